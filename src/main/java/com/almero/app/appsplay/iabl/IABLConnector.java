/*
 * Holds one shared BillingClient in a static field and routes every billing request and every
 * purchase outcome through it. init must run before any other call. Each request method forwards
 * to the client, or throws IABLConnectorException while the field is null. PurchaseInfoReceiver
 * reaches the protected handlers to report broadcast results. destory shuts the client down and
 * clears the field, so a later init builds a new one.
 */
package com.almero.app.appsplay.iabl;

import android.content.Context;

import com.almero.app.appsplay.iabl.client.BillingClient;
import com.almero.app.appsplay.iabl.client.CheckerCallback;
import com.almero.app.appsplay.iabl.client.util.DebugPrint;

public class IABLConnector {
	private static final CharSequence PURCHASED = "com.almero.app.appsplay.purchased";
	private static final CharSequence NOT_PURCHASED_ITEM = "com.almero.app.appsplay.notpurchaseditem";
	private static final CharSequence ITEM_PAY_LIST = "com.almero.app.appsplay.itempaylist";
	private static final CharSequence ITEM_LIST = "com.almero.app.appsplay.itemlist";
	private static final CharSequence INVALID_ITEM = "com.almero.app.appsplay.invaliditem";
	private static final CharSequence INVALID_PACKAGE_NAME = "com.almero.app.appsplay.invalidpackagename";
	/**
	 * Shared by all static methods. It is null before init and after destory, which is the state
	 * every forwarding method checks. Being public and non-final, outside code can also read or
	 * replace it directly.
	 */
	public static BillingClient client;
	
	/**
	 * Creates the billing client if it does not exist yet.
	 */
	public static void init(Context context, String a_aPublicKey, byte[] a_aSalt)
	{
		// A second call with a different key or salt is ignored while a client exists, so destory
		// must run first to rebuild with new values.
		if(client == null)
		{
			client = new BillingClient(context, a_aPublicKey, a_aSalt);
		}
	}
	
	/**
	 * Sends a purchase request for the given product.
	 */
	public static void requestPurchase(String a_szProductId, String a_szPayload, CheckerCallback callback) throws IABLConnectorException
	{
		// Like every forwarding method here, this checks the field at call time, so a call after
		// destory fails the same way as one made before init.
		if(client != null)
		{
			client.requestPurchase(a_szProductId, a_szPayload, callback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	/**
	 * Requests the transaction list.
	 */
	public static void requestTransactionList(CheckerCallback a_oCallback)throws IABLConnectorException
	{
		if(client != null)
		{
			client.getTransactionList(a_oCallback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	/**
	 * Requests the selling list.
	 */
	public static void requestSellingList(CheckerCallback a_oCallback)throws IABLConnectorException
	{
		if(client != null)
		{
			client.getSellingList(a_oCallback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	/**
	 * Forwards a successful purchase result with its order id to the client.
	 */
	protected static void handlePurchaseResult(int a_nNonce, long requestId, String orderId) throws IABLConnectorException
	{
		// Reached from PurchaseInfoReceiver when the broadcast result code is "0". The nonce and
		// request id come from the broadcast extras and are -1 when those extras are absent.
		if(client != null)
		{
			client.resumeCheck(a_nNonce, requestId, orderId);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	/**
	 * PurchaseInfoReceiver passes isCancel as true for result code "1" and false for "2"; both
	 * cases go to the same processFail call.
	 */
	protected static void handlePurchaseFail(int a_nNonce, long requestId, boolean isCancel) throws IABLConnectorException
	{
		if(client != null)
		{
			client.processFail(a_nNonce, requestId, isCancel);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	
	
	
	/**
	 * Forwards to the client's predefined purchase request, which unlike requestPurchase carries
	 * no payload.
	 */
	public static void requestPurchasePreDefinedTest(String a_szProductId, CheckerCallback a_oCallback)throws IABLConnectorException
	{
		if(client != null)
		{
			client.requestPurchasePreDefined(a_szProductId, a_oCallback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	public static void requestSellingListPreDefinedTest(String a_szProductId, CheckerCallback a_oCallback)throws IABLConnectorException
	{
		if(client != null)
		{
			client.requestSellingListPreDefined(a_szProductId, a_oCallback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
	}
	
	
	
	/*
	 * the product id is ignored; the regular transaction list is requested
	 */
	public static void requestTransactionListPreDefinedTest(String a_szProductId, CheckerCallback a_oCallback)throws IABLConnectorException
	{
		if(client != null)
		{
			client.getTransactionList(a_oCallback);
		}
		else
		{
			throw new IABLConnectorException("IABLConnector is not init !!");
		}
		
	}
	
	/**
	 * Shuts the client down before clearing the field, so no later call reaches a shut-down
	 * client. Calling it again while the field is null does nothing.
	 */
	public static void destory()
	{
		if(client != null)
		{
			DebugPrint.print("IABLConnector destory =============");
			client.shutdown();
			client = null;
		}

	}
}
