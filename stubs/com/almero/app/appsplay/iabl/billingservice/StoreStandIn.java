/*
 * STAND-IN for the store app, which can't be had here: its billing service, its purchase screen and
 * its purchase broadcast, played under Robolectric for the tests and the example. It is not part of
 * the library. It signs every answer with its own RSA key, sells what addItem gave it and records an
 * order only when a test's own call made it paid (setPaid); unpaid, it refuses every purchase.
 */
package com.almero.app.appsplay.iabl.billingservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.almero.app.appsplay.iabl.IBillingListener;
import com.almero.app.appsplay.iabl.IBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreStandIn extends IBillingService.Stub {
	private static final String PURCHASED = "com.almero.app.appsplay.purchased";
	private static final String NOT_PURCHASED_ITEM = "com.almero.app.appsplay.notpurchaseditem";
	private static final String INVALID_ITEM = "com.almero.app.appsplay.invaliditem";
	private static final String INVALID_PACKAGE_NAME = "com.almero.app.appsplay.invalidpackagename";

	private final Context context;
	private final KeyPair keys;
	private final String deviceId = UUID.randomUUID().toString();
	private final Map<String, String[]> catalogue = new LinkedHashMap<>();
	/** Each order: item id, order id. */
	private final List<String[]> orders = new ArrayList<>();
	private boolean paid = false;

	public StoreStandIn(Context context) throws GeneralSecurityException {
		this.context = context;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		Intent bind = new Intent(IBillingService.class.getName()).setPackage("com.almero.app.appsplay");
		shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
				bind, new ComponentName("com.almero.app.appsplay", getClass().getName()), this);
	}

	public String getPublicKey() {
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public void addItem(String iid, String title, String price, String ptype) {
		catalogue.put(iid, new String[] {iid, title, price, ptype});
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The purchase screen closes: cancelled, bought (paid and sold here) or refused. */
	public void answerPurchaseScreen(Intent started, boolean cancel) {
		Intent info = new Intent("android.intent.action.IN_APP_PURCHASE_INFO");
		info.putExtra("nonce", started.getIntExtra("nonce", -1));
		info.putExtra("timestamp", started.getLongExtra("timestamp", -1));
		String cid = started.getStringExtra("cid");
		if(cancel)
		{
			info.putExtra("resultcode", "1");
		}
		else if(paid && catalogue.containsKey(cid))
		{
			info.putExtra("resultcode", "0");
			info.putExtra("result_orderid", newOrder(cid)[1]);
		}
		else
		{
			info.putExtra("resultcode", "2");
		}
		context.sendBroadcast(info);
	}

	private String[] newOrder(String iid) {
		String[] order = {iid, UUID.randomUUID().toString()};
		orders.add(order);
		return order;
	}

	private JSONObject item(String iid) throws JSONException {
		String[] fields = catalogue.get(iid);
		return new JSONObject().put("iid", fields[0]).put("title", fields[1]).put("price", fields[2]).put("ptype", fields[3]);
	}

	private JSONObject order(String[] order) throws JSONException {
		return item(order[0]).put("order_id", order[1]).put("order_deviceid", deviceId);
	}

	/**
	 * Echoes the call, and with code 200 adds the data and its signature. The predefined invalid
	 * package name gets 372 from every request.
	 */
	private void answer(IBillingListener listener, int code, int nonce, long requestId, String packageName,
			String versionCode, int requestCode, Callable<JSONObject> data) {
		code = INVALID_PACKAGE_NAME.equals(packageName) ? 372 : code;
		try {
			JSONObject json = new JSONObject().put("code", String.valueOf(code))
					.put("res_msg", code == 200 ? "OK" : "Error " + code)
					.put("nonce", String.valueOf(nonce)).put("timestamp", String.valueOf(requestId))
					.put("request_code", String.valueOf(requestCode)).put("package_name", packageName)
					.put("iabl_version", versionCode);
			if(code == 200)
			{
				String original = data.call().toString();
				Signature signer = Signature.getInstance("SHA1withRSA");
				signer.initSign(keys.getPrivate());
				signer.update(original.getBytes(StandardCharsets.UTF_8));
				json.put("original_data", original).put("signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
			}
			listener.verifyResult(json.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void requestSellingListService(int nonce, long requestId, String packageName, String versionCode,
			int requestCode, IBillingListener callbackListener) {
		answer(callbackListener, 200, nonce, requestId, packageName, versionCode, requestCode, () -> {
			JSONArray items = new JSONArray();
			for(String iid : catalogue.keySet())
			{
				items.put(item(iid));
			}
			return new JSONObject().put("iteminfo_array", items);
		});
	}

	@Override
	public void requestTransactionListService(int nonce, long requestId, String packageName, String versionCode,
			int requestCode, IBillingListener callbackListener) {
		answer(callbackListener, 200, nonce, requestId, packageName, versionCode, requestCode, () -> {
			JSONArray items = new JSONArray();
			for(String[] order : orders)
			{
				items.put(order(order));
			}
			return new JSONObject().put("iteminfo_array", items).put("deviceid_array", new JSONArray().put(deviceId));
		});
	}

	/** Request code 4 or 5: the purchase info of the order of item iid with orderId. */
	@Override
	public void requestPurchaseService(int nonce, long requestId, String packageName, String versionCode,
			int requestCode, String iid, String orderId, IBillingListener callbackListener) {
		String[] found = null;
		int code;
		if(INVALID_ITEM.equals(packageName))
		{
			code = 371;
		}
		else if(NOT_PURCHASED_ITEM.equals(packageName))
		{
			code = 370;
		}
		else if(PURCHASED.equals(packageName))
		{
			if(paid && !catalogue.isEmpty())
			{
				found = newOrder(catalogue.keySet().iterator().next());
			}
			code = found == null ? 370 : 200;
		}
		else if(!catalogue.containsKey(iid))
		{
			code = 371;
		}
		else
		{
			for(String[] order : orders)
			{
				if(order[0].equals(iid) && order[1].equals(orderId))
				{
					found = order;
				}
			}
			code = found == null ? 370 : 200;
		}
		String[] purchase = found;
		answer(callbackListener, code, nonce, requestId, packageName, versionCode, requestCode,
				() -> order(purchase).put("deviceid_array", new JSONArray().put(deviceId)));
	}

	@Override
	public void requestCancelService(int nonce, long requestId, String packageName, String versionCode,
			int requestCode, String cid, IBillingListener callbackListener) {
	}

	@Override
	public void requestUseFlagCommitService(int nonce, long requestId, String packageName, String versionCode,
			int requestCode, String cid, String orderId, IBillingListener callbackListener) {
	}
}
