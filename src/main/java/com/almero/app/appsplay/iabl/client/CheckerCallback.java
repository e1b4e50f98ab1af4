/*
 * Receives the outcome of BillingClient requests: a completed purchase, a transaction list, a
 * selling list, an error code or a cancelled purchase. Each request reports through the callback
 * that was handed to it, including rejections made before any service call.
 */
package com.almero.app.appsplay.iabl.client;

import java.util.ArrayList;

public interface CheckerCallback {
	
	/**
	 * Each code carries a fixed message that getMessage returns. BillingClient itself raises
	 * CHECK_IN_PROGRESS, ERROR_NOT_FIND_APPSPLAY, ERROR_REMOTE_EXCEPTION and
	 * ERROR_NOT_PURCHASED_ITEM.
	 */
	public enum CheckErrorCode
	{
		ERROR_SERVER_FAILURE("Server failure."),
		ERROR_INVALID_PACKAGE_NAME("Package is not register O&M."),
		ERROR_INVALID_ITEMID("Request item_id is invalid."),
		ERROR_NOT_PURCHASED_ITEM("No Purchased Item."),
		ERROR_NOT_PURCHASED_APP("No Purchased App."),
		ERROR_NOT_LOGIN("User have to sign-in to AppsPlay."),
		ERROR_NETWORK_CONNECT_PROBLEM("Network Error."),
		ERROR_VERIFY_FAIL("Signature verify failed."),
		ERROR_INVALID_PUBLIC_KEY("Supplied public key is invalid."),
		ERROR_INVALID_PRIVATE_KEY("Not Register private key."),
		ERROR_CREATE_SIGNATURE("Signature creation error."),
		ERROR_NOT_FIND_APPSPLAY("User have to download AppsPlay application."),
		ERROR_NOT_INSTALLED_PACKAGENAME("The package not installed."),
		ERROR_NOT_MATCH_DATA("RequestData And ResponseData do not match."),
		ERROR_JSON_PARSE_ERROR("Json Parsing Error."),
		ERROR_UNKNOWN_RESPONSE_CODE("Unknown response code."),
        ERROR_REMOTE_EXCEPTION("Service binding error."),
		CHECK_IN_PROGRESS("A previous check request is already in progress. Only one request is allowed at a time."),
		SUCCESS("No error.");
		
        String str;
        
        CheckErrorCode(String str)
        {
        	this.str = str;
        }
        
        public String getMessage()
        {
        	return this.str;
        }
    }
	
	void successPurchase(ContentData resultData);
	
	void resultTransactionList(ArrayList<ContentData> purchasedItemList);
	
	void resultSellingList(ArrayList<ContentData> purchasedItemList);
	
    void applicationError(CheckErrorCode errorCode);

	/**
	 * Called by processFail when isCancel is true, after which the request is finished.
	 */
	void cancelPurchase();
}
