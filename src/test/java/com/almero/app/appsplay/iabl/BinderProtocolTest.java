/*
 * Checks that each method of IBillingService and IBillingListener, called through
 * IBillingServiceProxy or IBillingListenerProxy, reaches the matching method of a Stub with its
 * arguments unchanged. Both stubs append the method's tag and arguments to calls. The single test
 * compares that record with the expected list, which checks both the order of the calls and every
 * value at once.
 */
package com.almero.app.appsplay.iabl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A call through each proxy crosses a Parcel and reaches the Stub's onTransact with every argument intact. */
@RunWith(RobolectricTestRunner.class)
public class BinderProtocolTest {
	/**
	 * Each entry is a list of the method tag followed by the arguments in declaration order, so a
	 * swapped or dropped argument shows up as an unequal list.
	 */
	private final List<Object> calls = new ArrayList<>();

	private final IBillingListener.Stub listener = new IBillingListener.Stub() {
		@Override
		public void verifyResult(String a_szResultJson) {
			calls.add(Arrays.asList("verifyResult", a_szResultJson));
		}
	};

	private final IBillingService.Stub service = new IBillingService.Stub() {
		@Override
		public void requestCancelService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, IBillingListener callbackListener) {
			calls.add(Arrays.asList("cancel", nonce, requestId, packageName, versionCode, requestCode, cid, callbackListener));
		}
		@Override
		public void requestPurchaseService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) {
			calls.add(Arrays.asList("purchase", nonce, requestId, packageName, versionCode, requestCode, cid, orderId, callbackListener));
		}
		@Override
		public void requestTransactionListService(int nonce, long requestId, String packageName, String versionCode, int requestCode, IBillingListener callbackListener) {
			calls.add(Arrays.asList("transactions", nonce, requestId, packageName, versionCode, requestCode, callbackListener));
		}
		@Override
		public void requestSellingListService(int nonce, long requestId, String packageName, String versionCode, int requestCode, IBillingListener callbackListener) {
			calls.add(Arrays.asList("selling", nonce, requestId, packageName, versionCode, requestCode, callbackListener));
		}
		@Override
		public void requestUseFlagCommitService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) {
			calls.add(Arrays.asList("useflag", nonce, requestId, packageName, versionCode, requestCode, cid, orderId, callbackListener));
		}
	};

	@Test
	public void everyCallReachesTheStubWithItsArguments() throws Exception {
		// The proxy is given the Stub itself as its binder, so each call goes through the Stub's
		// onTransact.
		IBillingService proxy = new IBillingServiceProxy(service);
		// Every call uses its own nonce, request id, package, version and request code. A value
		// read from the wrong position, or left over from the previous call, therefore fails the
		// comparison. The purchase's nonce of -2 also checks that a negative int is carried.
		proxy.requestCancelService(1, 11L, "p1", "v1", 3, "item1", listener);
		proxy.requestPurchaseService(-2, 22L, "p2", "v2", 4, "item2", "order2", listener);
		proxy.requestTransactionListService(3, 33L, "p3", "v3", 1, listener);
		proxy.requestSellingListService(4, 44L, "p4", "v4", 2, listener);
		proxy.requestUseFlagCommitService(5, 55L, "p5", "v5", 6, "item5", "order5", listener);
		new IBillingListenerProxy(listener).verifyResult("{\"code\":\"200\"}");

		// Ints and longs are compared as boxed Integer and Long, so a long that came back as an
		// int would not equal 11L. The listener each method received must equal the Stub that was
		// passed in.
		assertEquals(Arrays.asList(
				Arrays.asList("cancel", 1, 11L, "p1", "v1", 3, "item1", listener),
				Arrays.asList("purchase", -2, 22L, "p2", "v2", 4, "item2", "order2", listener),
				Arrays.asList("transactions", 3, 33L, "p3", "v3", 1, listener),
				Arrays.asList("selling", 4, 44L, "p4", "v4", 2, listener),
				Arrays.asList("useflag", 5, 55L, "p5", "v5", 6, "item5", "order5", listener),
				Arrays.asList("verifyResult", "{\"code\":\"200\"}")), calls);
	}
}
