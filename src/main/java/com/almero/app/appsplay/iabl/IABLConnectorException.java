/*
 * Checked exception the connector throws from any forwarding call made while it holds no billing
 * client.
 */
package com.almero.app.appsplay.iabl;

/**
 * Thrown when IABLConnector is used before it was initialized.
 */
public class IABLConnectorException extends Exception{
	public IABLConnectorException()
	{
		
	}
	
	public IABLConnectorException(String message)
	{
		super(message);
	}
}
