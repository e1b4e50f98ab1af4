/*
 * Works on the client's transactions store directly. A predefined paid purchase is written to the
 * database, and the use flag is set on its row. A transaction list fetched from the store then
 * replaces the stored rows. With a purchase left open, requestTransactionList must answer from the
 * database with exactly those rows.
 */
package com.almero.app.appsplay.iabl.client;

import static com.almero.app.appsplay.iabl.Recorder.describe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.almero.app.appsplay.iabl.IABLConnector;
import com.almero.app.appsplay.iabl.Recorder;
import com.almero.app.appsplay.iabl.billingservice.StoreStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * While a request is in progress, the transaction list comes from the encrypted local database, and the
 * use flag is set on the stored row of an item and order.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionCacheTest {
	private final Recorder callback = new Recorder();

	@After
	public void tearDown() {
		IABLConnector.destory();
	}

	/** The database's writes run on threads of their own: reads it until its newest rows are the expected ones. */
	private void awaitStored(String expected) throws Exception {
		String stored = "";
		for(int i = 0; i < 50 && !stored.startsWith(expected); i++)
		{
			IABLConnector.client.transactions.queryTransactions(callback);
			stored = describe(callback.next());
		}
		assertEquals(expected, stored.substring(0, Math.min(stored.length(), expected.length())));
	}

	@Test
	public void listWhileAPurchaseIsOpenComesDecryptedFromTheDatabase() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StoreStandIn store = new StoreStandIn(activity);
		store.addItem("sword", "Sword", "1000", "1");
		store.setPaid(true);
		IABLConnector.init(activity, store.getPublicKey(), new byte[] {9, 8, 7, 6});
		IABLConnector.requestPurchasePreDefinedTest("com.almero.app.appsplay.purchased", callback);
		ContentData bought = (ContentData) callback.next();
		awaitStored("sword|Sword|1000|1|" + bought.getOrderId() + "|" + bought.getPurchaseDeviceId()
				+ "|" + bought.getDeviceIdList() + "\n");
		// updateUseFlag answers with the updated row, whose order id must be the purchase's.
		IABLConnector.client.transactions.updateUseFlag("sword", bought.getOrderId(), "Y", callback);
		assertEquals(bought.getOrderId(), ((ContentData) callback.next()).getOrderId());
		// renamed in the store, so that the list it sends is told apart from the purchase stored before
		store.addItem("sword", "Sword II", "1000", "1");

		IABLConnector.requestTransactionList(callback);
		String fromStore = describe(callback.next());
		awaitStored(fromStore);
		// The open purchase keeps a request in progress, so the transaction list asked for next is
		// read from the database and must equal the store's list saved by awaitStored.
		IABLConnector.requestPurchase("sword", "", callback);
		while(shadowOf(activity).getNextStartedActivity() == null)
		{
			shadowOf(Looper.getMainLooper()).idle();
		}
		IABLConnector.requestTransactionList(callback);
		assertEquals(fromStore, describe(callback.next()));
	}
}
