/*
 * Contract for turning a string into an encoded form and back; decrypt may fail with
 * RequestException.
 */
package com.almero.app.appsplay.iabl.client;

import com.almero.app.appsplay.iabl.client.util.RequestException;

public interface StringCipher
{
	public abstract String encrypt(String s);

	public abstract String decrypt(String s)
	throws RequestException;
}
