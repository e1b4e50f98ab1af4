/*
 * Runs each public request of IABLConnector against a fresh StoreStandIn that sells sword and
 * shield, and takes the answers in order from one Recorder. setUp builds an Activity and a store,
 * whose constructor registers itself as the billing service, then calls init with that store's
 * public key. tearDown calls destory so that the next test's init starts from scratch. Purchases
 * use two helpers: openPurchaseScreen waits for the client to start the purchase screen, and
 * buyPaid answers that screen as a paid store and returns the bought item.
 */
package com.almero.app.appsplay.iabl;

import static com.almero.app.appsplay.iabl.Recorder.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.almero.app.appsplay.iabl.billingservice.StoreStandIn;
import com.almero.app.appsplay.iabl.client.CheckerCallback.CheckErrorCode;
import com.almero.app.appsplay.iabl.client.ContentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job as an app calls it, through IABLConnector, with the store stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	private Activity activity;
	private StoreStandIn store;
	private final Recorder callback = new Recorder();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = new StoreStandIn(activity);
		store.addItem("sword", "Sword", "1000", "1");
		store.addItem("shield", "Shield", "500", "2");
		// Answers signed by any other key fail verification, as ResponseRulesTest shows with a
		// second store.
		IABLConnector.init(activity, store.getPublicKey(), "salt of the app".getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		IABLConnector.destory();
	}

	/** Starts a purchase and returns the purchase screen's intent that the client started. */
	private Intent openPurchaseScreen(String itemId) throws Exception {
		IABLConnector.requestPurchase(itemId, "payload", callback);
		for(int i = 0; i < 100; i++)
		{
			Intent started = shadowOf(activity).getNextStartedActivity();
			if(started != null)
			{
				return started;
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		throw new AssertionError("no purchase screen");
	}

	private ContentData buyPaid(String itemId) throws Exception {
		// setPaid must come first, because the store decides between bought and refused at the
		// moment answerPurchaseScreen runs.
		store.setPaid(true);
		store.answerPurchaseScreen(openPurchaseScreen(itemId), false);
		return (ContentData) callback.next();
	}

	@Test
	public void sellingListIsTheCatalogue() throws Exception {
		IABLConnector.requestSellingList(callback);
		// Catalogue items carry no order, so the order id and purchase device id print empty and
		// the device id list prints null. The ptype is the one given to addItem.
		assertEquals("sword|Sword|1000|1|||null\nshield|Shield|500|2|||null\n", describe(callback.next()));
		// The store answers this predefined package name with code 372 to every request, which the
		// client reports as ERROR_INVALID_PACKAGE_NAME.
		IABLConnector.requestSellingListPreDefinedTest("com.almero.app.appsplay.invalidpackagename", callback);
		assertEquals(CheckErrorCode.ERROR_INVALID_PACKAGE_NAME, callback.next());
	}

	@Test
	public void paidPurchaseGoesThroughTheScreenBroadcastAndPurchaseInfo() throws Exception {
		Intent screen = openPurchaseScreen("shield");
		assertEquals("com.almero.app.appsplay.iabl.billingservice.InAppBillingActivity", screen.getAction());
		assertEquals("com.almero.app.appsplay", screen.getPackage());
		assertEquals("shield", screen.getStringExtra("cid"));
		// nonce and timestamp are the extras that answerPurchaseScreen copies into its broadcast.
		assertTrue(screen.hasExtra("nonce") && screen.hasExtra("timestamp"));
		store.setPaid(true);
		store.answerPurchaseScreen(screen, false);
		ContentData bought = (ContentData) callback.next();
		assertEquals("shield|Shield|500", bought.getIID() + "|" + bought.getTitle() + "|" + bought.getPrice());
		IABLConnector.requestTransactionList(callback);
		// The order id in the transaction list must be the one the store recorded for this
		// purchase.
		assertEquals(bought.getOrderId(), ((ContentData) ((java.util.List<?>) callback.next()).get(0)).getOrderId());
	}

	@Test
	public void purchaseScreenCancelledRefusedOrUnknownItem() throws Exception {
		// When the screen is cancelled, the client calls cancelPurchase. When the store is unpaid,
		// it refuses with result code 2 and the client reports ERROR_NOT_PURCHASED_ITEM.
		store.answerPurchaseScreen(openPurchaseScreen("sword"), true);
		assertEquals("cancel", callback.next());
		store.answerPurchaseScreen(openPurchaseScreen("sword"), false);
		assertEquals(CheckErrorCode.ERROR_NOT_PURCHASED_ITEM, callback.next());
		store.setPaid(true);
		// Even when paid, the store refuses an empty item id the same way, because it is not in
		// the catalogue.
		store.answerPurchaseScreen(openPurchaseScreen(""), false);
		assertEquals(CheckErrorCode.ERROR_NOT_PURCHASED_ITEM, callback.next());
	}

	@Test
	public void predefinedPurchaseAnswers() throws Exception {
		store.setPaid(true);
		// For this predefined package name, a paid store makes a new order for the first catalogue
		// item, sword, and no purchase screen is opened.
		IABLConnector.requestPurchasePreDefinedTest("com.almero.app.appsplay.purchased", callback);
		assertEquals("sword", ((ContentData) callback.next()).getIID());
		IABLConnector.requestPurchasePreDefinedTest("com.almero.app.appsplay.notpurchaseditem", callback);
		assertEquals(CheckErrorCode.ERROR_NOT_PURCHASED_ITEM, callback.next());
		// The store's codes 370, 371 and 372 map to the three errors checked here.
		IABLConnector.requestPurchasePreDefinedTest("com.almero.app.appsplay.invaliditem", callback);
		assertEquals(CheckErrorCode.ERROR_INVALID_ITEMID, callback.next());
		IABLConnector.requestPurchasePreDefinedTest("com.almero.app.appsplay.invalidpackagename", callback);
		assertEquals(CheckErrorCode.ERROR_INVALID_PACKAGE_NAME, callback.next());
	}

	@Test
	public void transactionListHasTheRecordedOrders() throws Exception {
		ContentData first = buyPaid("sword");
		ContentData second = buyPaid("shield");
		IABLConnector.requestTransactionList(callback);
		String list = describe(callback.next());
		// Orders are listed in the order they were made, so sword comes first and shield on a
		// later line.
		assertTrue(list, list.startsWith("sword|Sword|1000|1|" + first.getOrderId() + "|"));
		assertTrue(list, list.contains("\nshield|Shield|500|2|" + second.getOrderId() + "|"));
		// The store answers this predefined name like any other package, so its list must equal
		// the one just received.
		IABLConnector.requestTransactionListPreDefinedTest("com.almero.app.appsplay.itempaylist", callback);
		assertEquals(list, describe(callback.next()));
	}

	@Test
	public void everyCallAfterDestoryThrows() {
		// After destory, each of the six request methods must throw IABLConnectorException with a
		// message instead of calling back. The loop calls one method per pass, so a method that
		// does not throw is named in the failure.
		IABLConnector.destory();
		for(int call = 0; call < 6; call++)
		{
			try {
				switch(call)
				{
				case 0: IABLConnector.requestPurchase("sword", "", callback); break;
				case 1: IABLConnector.requestTransactionList(callback); break;
				case 2: IABLConnector.requestSellingList(callback); break;
				case 3: IABLConnector.requestPurchasePreDefinedTest("x", callback); break;
				case 4: IABLConnector.requestSellingListPreDefinedTest("x", callback); break;
				default: IABLConnector.requestTransactionListPreDefinedTest("x", callback); break;
				}
				fail("call " + call + " after destory");
			} catch (IABLConnectorException expected) {
				assertNotNull(expected.getMessage());
			}
		}
	}
}
