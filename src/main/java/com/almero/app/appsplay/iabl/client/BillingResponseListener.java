/*
 * Receives the raw JSON result of a billing request through a binder callback, checks it against
 * the SignedResponse that started it, and turns it into callbacks. verifyResult only posts a
 * VerifyResultTask to the BillingClient's handler, so parsing runs on that handler's thread rather
 * than the calling thread. parseResponse compares the echoed fields, verifies the signature over
 * original_data for every request code except 6, and then passes the parsed payload to
 * handleResponse or the failure to notifyError. Both of those call finishCheck on the client
 * before they call the request's callback.
 */
package com.almero.app.appsplay.iabl.client;

import com.almero.app.appsplay.iabl.IBillingListener;
import com.almero.app.appsplay.iabl.client.util.DebugPrint;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BillingResponseListener extends IBillingListener.Stub
{
	/**
	 * The request this listener answers; its nonce, timestamp, codes, package name and version are
	 * what each response must echo, and its callback receives every result.
	 */
	final SignedResponse request;
	/**
	 * Supplies the handler, public key, transaction cache and finishCheck that this class uses.
	 */
	final BillingClient checker;
	/**
	 * Request code of the most recently parsed response, set to -1 when parsing throws; it is
	 * written only in this class.
	 */
	private int lastRequestCode;

	public BillingResponseListener(BillingClient billingclient, SignedResponse signedresponse)
	{
		super();
		checker = billingclient;
		request = signedresponse;
	}

	@Override
	public final synchronized void verifyResult(String s)
	{
		// The method returns as soon as the task is posted, so the caller never sees the parse
		// result or any exception from it.
		checker.handler.post(new VerifyResultTask(this, s));
	}

	/**
	 * Returns true only when a 200 response passes every check and its request code is 0, 1, 2, 4,
	 * 5 or 6. Most false returns also report through notifyError, but request code 3 or any
	 * unlisted code, and status 370 outside request code 4, return false with no callback.
	 */
	boolean parseResponse(String resultdata)
	{
		// These stay empty for request code 6, which never reads signed data.
		String str_signedData = "";
		String str_signature = "";
		try {
			JSONObject json=new JSONObject(resultdata);
			// Every field arrives as a JSON string and is parsed here, so a missing key or
			// non-numeric text (for example "abc" for nonce) jumps to the catch. Error responses
			// must also carry all of these keys, or they are reported as ERROR_JSON_PARSE_ERROR
			// instead of their own status.
			int res_code = Integer.parseInt(json.getString("code"));
			String res_msg = json.getString("res_msg");
			
			int nonce = Integer.parseInt(json.getString("nonce"));
			long timestamp = Long.parseLong(json.getString("timestamp"));
			int requestCode = Integer.parseInt(json.getString("request_code"));
			// Recorded before any check, so it holds the code even of a response that is later
			// rejected.
			lastRequestCode = requestCode;
			String packagename = json.getString("package_name");
			String versionCode = json.getString("iabl_version");
			
			// 200 is the only status that goes on to the echo and signature checks; every other
			// status is mapped to an error below.
			if(res_code == 200)
			{
				// Each echoed field must equal what the request sent. The first mismatch reports
				// ERROR_NOT_MATCH_DATA and returns, so the fields after it are not compared.
				if(nonce != request.getNonce())
				{
					DebugPrint.printError("IABL", "Nonce doesn't match.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_MATCH_DATA);
					return false;
				}
				if(timestamp != request.getTimestamp())
				{
					DebugPrint.printError("IABL", "timestamp doesn't match.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_MATCH_DATA);
					return false;
				}
				if(requestCode != request.getRequestCode())
				{
					DebugPrint.printError("IABL", "requestCode doesn't match.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_MATCH_DATA);
					return false;
				}
				if(!packagename.equals(request.getPackageName()))
				{
					DebugPrint.printError("IABL", "Package name doesn't match.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_MATCH_DATA);
					return false;
				}
				if(!versionCode.equals(request.getVersionCode()))
				{
					DebugPrint.printError("IABL", "Version codes don't match.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_MATCH_DATA);
					return false;
				}
			
			
				// Request code 6 carries no signed payload. For every other code the signature
				// over original_data is checked with the client's public key, and any result other
				// than SUCCESS is passed on as the error.
				if(requestCode != 6)
				{
					str_signature = json.getString("signature");
					str_signedData = json.getString("original_data");
					DebugPrint.print("IABL", "requestCode =" + requestCode + ",str_signedData=" + str_signedData + ",str_signature=" + str_signature);
					CheckerCallback.CheckErrorCode checkerErrorCode = SignedResponse.verifySignature(checker.publicKey, str_signedData, str_signature);
					if(!checkerErrorCode.equals(CheckerCallback.CheckErrorCode.SUCCESS))
					{
						notifyError(checkerErrorCode);
						return false;
					}
				}
				// Payloads are parsed only after verification, and from the same original_data
				// string that was verified. Code 0 returns true without any callback.
				switch(requestCode)
				{
				case 0: // '\0'
					break;
				case 1: // '\001'
					ArrayList arraylist = parseTransactionList(new JSONObject(str_signedData));
					handleResponse(requestCode, arraylist);
					break;
				case 2: // '\002'
					ArrayList arraylist1 = parseSellingList(new JSONObject(str_signedData));
					handleResponse(requestCode, arraylist1);
					break;
				// Code 3 shares the default branch and returns false without calling finishCheck
				// or the callback here.
				case 3: // '\003'
				default:
					return false;
				case 4: // '\004'
				case 5: // '\005'
					ContentData oContentData = parsePurchaseData(new JSONObject(str_signedData));
					handleResponse(requestCode, oContentData);
					break;
				// Code 6 hands on the request's own cid, not a value from the response.
				case 6: // '\006'
					handleResponse(requestCode, request.getCid());
					break;
				}
			}else
			{
				// Each known non-200 status maps to one CheckErrorCode. Unlisted statuses report
				// ERROR_UNKNOWN_RESPONSE_CODE and break out to the return false after the switch.
				switch(res_code)
				{
				case 360: 
					DebugPrint.printWarning("IABL", "Request item_id is invalid.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_INVALID_ITEMID);
					return false;
				case 370: 
					// For status 370, only request code 4 reports ERROR_NOT_PURCHASED_ITEM;
					// request code 5 only logs, so its callback is not called.
					if(requestCode == 4)
					{
						DebugPrint.printWarning("IABL", "Error contacting licensing server.");
						notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_PURCHASED_ITEM);
					} else
					if(requestCode == 5)
						DebugPrint.print("because requestCode is BillingRequest.REQUEST_CODE_PURCHASE_INFO_FORCE, Pass Error PopUp!");
					return false;
				case 315: 
					DebugPrint.printWarning("IABL", "Error contacting licensing server.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NETWORK_CONNECT_PROBLEM);
					return false;
				case 317: 
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_LOGIN);
					return false;
				case 350: 
					DebugPrint.printWarning("IABL", "Request item_id is invalid.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_NOT_PURCHASED_APP);
				return false;
				case 371: 
					DebugPrint.printWarning("IABL", "Request item_id is invalid.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_INVALID_ITEMID);
					return false;
				case 372: 
					notifyError(CheckerCallback.CheckErrorCode.ERROR_INVALID_PACKAGE_NAME);
				return false;
				case 373: 
					DebugPrint.printWarning("IABL", "Request item_id is invalid.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_INVALID_PRIVATE_KEY);
				return false;
				case 374: 
					DebugPrint.printWarning("IABL", "Request item_id is invalid.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_CREATE_SIGNATURE);
				return false;
				case 600: 
					DebugPrint.printWarning("IABL", "An error has occurred on the licensing server.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_SERVER_FAILURE);
				return false;
				default: 
			     	DebugPrint.printError("IABL", "Unknown response code for license check.");
					notifyError(CheckerCallback.CheckErrorCode.ERROR_UNKNOWN_RESPONSE_CODE);
					break;
				}
				return false;
			}
			
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			DebugPrint.printError("IABL", "JSONException!! parse Error!!");
			lastRequestCode = -1;
			notifyError(CheckerCallback.CheckErrorCode.ERROR_JSON_PARSE_ERROR);
			return false;	
		}

		return true;
	}

	/**
	 * Calls finishCheck first and then acts by request code. Code 1 caches the list before giving
	 * it to the callback. Codes 4 and 5 cache the single license and then call successPurchase.
	 * Code 2 only calls the callback. Code 6 sets the use flag of the cid and order to "Y" and
	 * passes the callback along.
	 */
	private void handleResponse(int requestCode, Object res)
	{
		checker.finishCheck(request);
		switch(requestCode)
		{
		case 0: // '\0'
			ContentData data = (ContentData)res;
			DebugPrint.print("IABL", "handleResponse successPurchase!!!!");
			checker.transactions.cacheLicense(data);
			break;

		case 1: // '\001'
			checker.transactions.cacheContentDataList((ArrayList)res);
			request.getCallback().resultTransactionList((ArrayList)res);
			break;

		case 2: // '\002'
			request.getCallback().resultSellingList((ArrayList)res);
			break;

		case 4: // '\004'
		case 5: // '\005'
			DebugPrint.print("IABL", "handleResponse successPurchase!!!!");
			data = (ContentData)res;
			checker.transactions.cacheLicense(data);
			request.getCallback().successPurchase(data);
			break;

		case 6: // '\006'
			String sCid = (String)res;
			checker.transactions.updateUseFlag(sCid, request.getOrderId(), "Y", request.getCallback());
			break;

		case 3: // '\003'
		}
	}

	/**
	 * Calls finishCheck before applicationError, the same order that handleResponse uses.
	 */
	private void notifyError(CheckerCallback.CheckErrorCode errorcode)
	{
		checker.finishCheck(request);
		request.getCallback().applicationError(errorcode);
	}

	/**
	 * Builds one ContentData from a signed purchase payload. iid, title, price, ptype, order_id
	 * and deviceid_array are required and throw JSONException when absent; only order_deviceid
	 * falls back to "NoID".
	 */
	private static ContentData parsePurchaseData(JSONObject json) throws JSONException
	{
		ContentData oContentData = new ContentData();
		DebugPrint.print("parsePurchaseData=setIID-" + json.getString("iid"));
		DebugPrint.print("parsePurchaseData=setTitle-" + json.getString("title"));
		DebugPrint.print("parsePurchaseData=setOriginalPrice-" + json.getString("price"));
		DebugPrint.print("parsePurchaseData=setPurchaseType-" + json.getString("ptype"));
		oContentData.setIID(json.getString("iid"));
		oContentData.setTitle(json.getString("title"));
		oContentData.setPrice(json.getString("price"));
		oContentData.setPurchaseType(json.getString("ptype"));
		oContentData.setOrderId(json.getString("order_id"));
		DebugPrint.print("parsePurchaseData=setPurchaseDeviceId-" + json.optString("order_deviceid"));
		String order_deviceid = "NoID";
		try
		{
			order_deviceid = json.getString("order_deviceid");
		}
		catch(JSONException jsonexception) { /* keep the default id */ }
		oContentData.setPurchaseDeviceId(order_deviceid);
		// Elements are read as strings in array order; an empty array gives an empty list.
		JSONArray oJSONNChildArray = json.getJSONArray("deviceid_array");
		ArrayList deviceid_array = new ArrayList();
		for(int idx = 0; idx < oJSONNChildArray.length(); idx++)
		{
			deviceid_array.add(oJSONNChildArray.getString(idx));
			DebugPrint.print("parsePurchaseData=deviceid(" + idx + ")-" + oJSONNChildArray.getString(idx));
		}

		oContentData.setDeviceIdList(deviceid_array);

		return oContentData;
	}

	/**
	 * Produces one ContentData per iteminfo_array entry. The top-level deviceid_array is copied
	 * whole into every item, so three items and two device ids give three items that each list the
	 * same two ids. Both arrays are required even when iteminfo_array is empty.
	 */
	private static ArrayList parseTransactionList(JSONObject parseData) throws JSONException
	{
		ArrayList resultArray = new ArrayList();
		JSONArray oJSONParentArray = parseData.getJSONArray("iteminfo_array");
		JSONArray deviceIDArray = parseData.getJSONArray("deviceid_array");
		for(int idx = 0; idx < oJSONParentArray.length(); idx++)
		{
			ContentData oContentData = new ContentData();
			oContentData.setIID(((JSONObject)oJSONParentArray.get(idx)).getString("iid"));
			oContentData.setTitle(((JSONObject)oJSONParentArray.get(idx)).getString("title"));
			oContentData.setPrice(((JSONObject)oJSONParentArray.get(idx)).getString("price"));
			oContentData.setPurchaseType(((JSONObject)oJSONParentArray.get(idx)).getString("ptype"));
			// Uses the same "NoID" fallback as parsePurchaseData when an item has no
			// order_deviceid.
			String order_deviceid = "NoID";
			try
			{
				order_deviceid = ((JSONObject)oJSONParentArray.get(idx)).getString("order_deviceid");
			}
			catch(JSONException jsonexception) { /* keep the default id */ }
			oContentData.setPurchaseDeviceId(order_deviceid);
			oContentData.setOrderId(((JSONObject)oJSONParentArray.get(idx)).getString("order_id"));

			ArrayList deviceid_array = new ArrayList();
			for(int idDevice = 0; idDevice < deviceIDArray.length(); idDevice++)
			{
				deviceid_array.add(deviceIDArray.getString(idDevice));
			}

			oContentData.setDeviceIdList(deviceid_array);
			resultArray.add(oContentData);
		}
		return resultArray;
	}

	/**
	 * Reads only iid, title, price and ptype for each item; order, device and use-flag fields are
	 * left unset.
	 */
	private static ArrayList parseSellingList(JSONObject parseData) throws JSONException
	{
		ArrayList sellingList = new ArrayList();
		JSONArray oJSONParentArray = parseData.getJSONArray("iteminfo_array");
		for(int idxTr = 0; idxTr < oJSONParentArray.length(); idxTr++)
		{
			
			JSONObject oJSONObject = (JSONObject)oJSONParentArray.get(idxTr);
			ContentData oContentData = new ContentData();
			// This loop only logs each key and value; it sets no field.
			Iterator<String> it = oJSONObject.keys();
			while(it.hasNext()) { 
				String key = it.next();
				String value = oJSONObject.getString(key);
				DebugPrint.print("oJSONObject Key=-" + key + ";value=" + value);
			}
			DebugPrint.print("oJSONObject=-" + oJSONObject.toString());
			DebugPrint.print("parseSellingListData=setCID-" + oJSONObject.getString("iid"));
			DebugPrint.print("parseSellingListData=setTitle-" + oJSONObject.getString("title"));
			DebugPrint.print("parseSellingListData=setOriginalPrice-" + oJSONObject.getString("price"));
			DebugPrint.print("parseSellingListData=setPurchaseType-" + oJSONObject.getString("ptype"));
			oContentData.setIID(oJSONObject.getString("iid"));
			oContentData.setTitle(oJSONObject.getString("title"));
			oContentData.setPrice(oJSONObject.getString("price"));
			oContentData.setPurchaseType(oJSONObject.getString("ptype"));
			sellingList.add(oContentData);
		}

		return sellingList;
	}

}
