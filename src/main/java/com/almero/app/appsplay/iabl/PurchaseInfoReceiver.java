/*
 * Turns purchase-info broadcasts into connector callbacks. For the matching action it reads the
 * nonce, the request id from the timestamp extra, the result code and the order id. Result code
 * "0" goes to handlePurchaseResult, "1" to handlePurchaseFail as a cancel and "2" to
 * handlePurchaseFail as a plain failure. Any other code, including a missing one, does nothing.
 */
package com.almero.app.appsplay.iabl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.appsplay.iabl.client.util.DebugPrint;

/**
 * Receives in-app purchase info broadcasts and forwards the result to IABLConnector.
 */

public class PurchaseInfoReceiver extends BroadcastReceiver {

	private final String ACTION_PURCHASE_INFO = "android.intent.action.IN_APP_PURCHASE_INFO";
	
	@Override
	public void onReceive(Context a_oContext, Intent a_oIntent) {
		DebugPrint.print("PurchaseInfoReceiver a_oIntent.getAction() " + a_oIntent.getAction());
		// Comparing with the constant as the receiver keeps a null action from throwing.
		if(ACTION_PURCHASE_INFO.equals(a_oIntent.getAction()))
		{
			// Missing extras default to -1 for the nonce and the request id, and these defaults
			// are passed on unchanged.
			int a_nonce = a_oIntent.getIntExtra("nonce", -1);
			long a_requestId = a_oIntent.getLongExtra("timestamp", -1);
			String resultCode = a_oIntent.getStringExtra("resultcode");
			String orderId = a_oIntent.getStringExtra("result_orderid");
			DebugPrint.print("PurchaseInfoReceiver aresultCode =" + resultCode);
			if("0".equals(resultCode))
			{
				// When the connector has no client, before init or after destory, the exception is
				// only printed and the result is dropped.
				try {
					IABLConnector.handlePurchaseResult(a_nonce, a_requestId, orderId);

				} catch (IABLConnectorException e) {
					e.printStackTrace();
				}
				
			}
			else if("1".equals(resultCode))
			{
				try {
					IABLConnector.handlePurchaseFail(a_nonce, a_requestId, true);
				} catch (IABLConnectorException e) {
					e.printStackTrace();
				}
			}
			else if("2".equals(resultCode))
			{
				try {
					IABLConnector.handlePurchaseFail(a_nonce, a_requestId, false);
				} catch (IABLConnectorException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
