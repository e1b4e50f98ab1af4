/*
 * Tests what the client does around a request: it refuses a second request while one is open, and
 * it handles a store that cannot be bound, fails or disconnects. It also handles answers whose
 * echoed fields, signature, codes or JSON are wrong. The binding cases replace the service
 * registered by the StoreStandIn of setUp. The answer cases skip the store: they register a
 * SignedResponse and hand JSON to a BillingResponseListener directly. In those cases echo builds
 * the answer fields, and signed swaps in a public key whose private half signs original_data.
 */
package com.almero.app.appsplay.iabl.client;

import static com.almero.app.appsplay.iabl.Recorder.describe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.almero.app.appsplay.iabl.IABLConnector;
import com.almero.app.appsplay.iabl.Recorder;
import com.almero.app.appsplay.iabl.billingservice.StoreStandIn;
import com.almero.app.appsplay.iabl.client.CheckerCallback.CheckErrorCode;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that every request rests on: one at a time, a store to bind, and answers that match and verify. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {
	private Activity activity;
	private final Recorder callback = new Recorder();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StoreStandIn store = new StoreStandIn(activity);
		store.addItem("sword", "Sword", "1000", "1");
		IABLConnector.init(activity, store.getPublicKey(), new byte[] {1, 2, 3, 4});
	}

	@After
	public void tearDown() {
		IABLConnector.destory();
	}

	@Test
	public void oneRequestAtATime() throws Exception {
		// The purchase stays open until its screen is answered, so the selling list asked for next
		// is refused with CHECK_IN_PROGRESS.
		IABLConnector.requestPurchase("sword", "", callback);
		IABLConnector.requestSellingList(callback);
		assertEquals(CheckErrorCode.CHECK_IN_PROGRESS, callback.next());
	}

	@Test
	public void noStoreToBind() throws Exception {
		// With the service action unbindable, binding fails and the client reports
		// ERROR_NOT_FIND_APPSPLAY.
		shadowOf(activity.getApplication()).declareActionUnbindable("com.almero.app.appsplay.iabl.IBillingService");
		IABLConnector.requestSellingList(callback);
		assertEquals(CheckErrorCode.ERROR_NOT_FIND_APPSPLAY, callback.next());
	}

	@Test
	public void answerSignedWithAnotherKeyFailsVerification() throws Exception {
		// A second StoreStandIn registers itself for the same intent with a new key pair, so its
		// answers are signed with a key other than the one given to init.
		new StoreStandIn(activity).addItem("sword", "Sword", "1000", "1");
		IABLConnector.requestSellingList(callback);
		assertEquals(CheckErrorCode.ERROR_VERIFY_FAIL, callback.next());
	}

	private void bindStore(IBinder binder) {
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.almero.app.appsplay.iabl.IBillingService").setPackage("com.almero.app.appsplay"),
				new ComponentName("com.almero.app.appsplay", "Store"), binder);
	}

	@Test
	public void storeThatFailsOrDiesMidRequestLetsTheNextRequestThrough() throws Exception {
		// A DeadObjectException from the binder must end the request with ERROR_REMOTE_EXCEPTION
		// and also free it; otherwise the second request below would get CHECK_IN_PROGRESS.
		bindStore(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				throw new DeadObjectException();
			}
		});
		IABLConnector.requestSellingList(callback);
		assertEquals(CheckErrorCode.ERROR_REMOTE_EXCEPTION, callback.next());
		bindStore(new Binder()); // a store that never answers
		IABLConnector.requestSellingList(callback);
		// Idling delivers the connection and the call to the silent binder; the disconnect then
		// fails the request that is still open.
		shadowOf(Looper.getMainLooper()).idle();
		IABLConnector.client.onServiceDisconnected(null);
		assertEquals(CheckErrorCode.ERROR_REMOTE_EXCEPTION, callback.next());
	}

	private Object answer(String json) throws Exception {
		return answer(2, json);
	}

	/** Hands the client's listener an answer to a request (nonce 7, timestamp 70, package p, version 3) of that request code. */
	private Object answer(int requestCode, String json) throws Exception {
		// The request is added to BillingClient.checksInProgress as if the client had sent it. Its
		// nonce 7, timestamp 70, package p and version "3" are the values that echo repeats.
		SignedResponse request = new SignedResponse(7, 70L, "p", "3", requestCode, callback);
		BillingClient.checksInProgress.add(request);
		new BillingResponseListener(IABLConnector.client, request).verifyResult(json);
		return callback.next();
	}

	/**
	 * The signature is not valid Base64, so an echo with code 200 fails verification, as the first
	 * assertion of echoedRequestMustMatch expects.
	 */
	private static JSONObject echo(int code) throws Exception {
		return new JSONObject().put("code", "" + code).put("res_msg", "").put("nonce", "7").put("timestamp", "70")
				.put("request_code", "2").put("package_name", "p").put("iabl_version", "3")
				.put("original_data", "{\"iteminfo_array\":[]}").put("signature", "not base64 !");
	}

	/** The client is given a key of the test's own, with which original_data is signed. */
	private String signed(int requestCode, String original) throws Exception {
		// A fresh RSA key pair is made on every call, and the client's publicKey is replaced with
		// its public half, so only this call's signature verifies.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		IABLConnector.client.publicKey = keys.getPublic();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(original.getBytes("UTF-8"));
		return echo(200).put("request_code", "" + requestCode).put("original_data", original)
				.put("signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)).toString();
	}

	@Test
	public void signedItemWithANumberOrWithoutItsOrderDevice() throws Exception {
		// The price arrives as the JSON number 1000 and still comes out as "1000".
		assertEquals("a|A|1000|1|||null\n", describe(answer(2,
				signed(2, "{\"iteminfo_array\":[{\"iid\":\"a\",\"title\":\"A\",\"price\":1000,\"ptype\":\"1\"}]}"))));
		// This is a request code 4 answer without order_deviceid, so the purchase device id falls
		// back to "NoID".
		ContentData bought = (ContentData) answer(4, signed(4, "{\"iid\":\"a\",\"title\":\"A\",\"price\":\"1000\","
				+ "\"ptype\":\"1\",\"order_id\":\"o\",\"deviceid_array\":[\"d\"]}"));
		assertEquals("NoID", bought.getPurchaseDeviceId());
	}

	@Test
	public void echoedRequestMustMatch() throws Exception {
		assertEquals(CheckErrorCode.ERROR_VERIFY_FAIL, answer(echo(200).toString()));
		String[][] mismatches = {{"nonce", "8"}, {"timestamp", "71"}, {"request_code", "1"},
				{"package_name", "q"}, {"iabl_version", "4"}};
		for(String[] mismatch : mismatches)
		{
			// Each single changed field gives ERROR_NOT_MATCH_DATA even though the signature is
			// bad, so the echoed fields are compared before the signature is verified.
			assertEquals(mismatch[0], CheckErrorCode.ERROR_NOT_MATCH_DATA,
					answer(echo(200).put(mismatch[0], mismatch[1]).toString()));
		}
	}

	@Test
	public void serverErrorCodes() throws Exception {
		Object[][] codes = {{360, CheckErrorCode.ERROR_INVALID_ITEMID}, {315, CheckErrorCode.ERROR_NETWORK_CONNECT_PROBLEM},
				{317, CheckErrorCode.ERROR_NOT_LOGIN}, {350, CheckErrorCode.ERROR_NOT_PURCHASED_APP},
				{371, CheckErrorCode.ERROR_INVALID_ITEMID}, {372, CheckErrorCode.ERROR_INVALID_PACKAGE_NAME},
				{373, CheckErrorCode.ERROR_INVALID_PRIVATE_KEY}, {374, CheckErrorCode.ERROR_CREATE_SIGNATURE},
				{600, CheckErrorCode.ERROR_SERVER_FAILURE}, {999, CheckErrorCode.ERROR_UNKNOWN_RESPONSE_CODE},
				{370, CheckErrorCode.ERROR_NOT_PURCHASED_ITEM}};
		for(Object[] code : codes)
		{
			// The echo's request_code 4 differs from the request's 2, yet the test expects the
			// server code to decide the error. So 360 and 371 both give ERROR_INVALID_ITEMID, and
			// the unlisted 999 gives ERROR_UNKNOWN_RESPONSE_CODE.
			assertEquals("" + code[0], code[1], answer(echo((Integer) code[0]).put("request_code", "4").toString()));
		}
	}

	@Test
	public void malformedAnswer() throws Exception {
		// Truncated JSON and a nonce that cannot be read as a number both end in
		// ERROR_JSON_PARSE_ERROR rather than a mismatch.
		assertEquals(CheckErrorCode.ERROR_JSON_PARSE_ERROR, answer("{\"code\":\"200\""));
		assertEquals(CheckErrorCode.ERROR_JSON_PARSE_ERROR, answer(echo(200).put("nonce", "seven").toString()));
	}
}
