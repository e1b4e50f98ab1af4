/*
 * Runs one session of the billing client against a StoreStandIn under Robolectric and prints each
 * answer: the selling list, then a purchase of sword, then the transaction list, then destory. The
 * anonymous CheckerCallback turns every callback into a line on the received queue. printNext
 * idles the main looper between polls until the next line appears. The calls are made strictly one
 * after another, each waiting for its answer, because the client refuses a new request while one
 * is still open.
 */
package com.almero.app.appsplay.iabl.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.almero.app.appsplay.iabl.IABLConnector;
import com.almero.app.appsplay.iabl.billingservice.StoreStandIn;
import com.almero.app.appsplay.iabl.client.CheckerCallback;
import com.almero.app.appsplay.iabl.client.ContentData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, outside the test suite: an app's Activity, played under Robolectric, sells
 * through the store stand-in and prints what each callback receives. The store stays unpaid.
 * Run: mvn -B test -Dtest=StoreExample
 */
@RunWith(RobolectricTestRunner.class)
public class StoreExample {
	/**
	 * Holds one line per callback, in the order the callbacks arrived; printNext takes them out
	 * one at a time.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	private final CheckerCallback callback = new CheckerCallback() {
		@Override public void successPurchase(ContentData item) { received.add("successPurchase: " + describe(item)); }
		@Override public void resultTransactionList(ArrayList<ContentData> items) { received.add("resultTransactionList: " + describe(items)); }
		@Override public void resultSellingList(ArrayList<ContentData> items) { received.add("resultSellingList: " + describe(items)); }
		@Override public void applicationError(CheckErrorCode errorCode) { received.add("applicationError: " + errorCode.getMessage()); }
		@Override public void cancelPurchase() { received.add("cancelPurchase"); }
	};

	/**
	 * Formats a single ContentData as "iid (title, price) order id". A list is formatted as its
	 * size followed by each element, formatted by a recursive call, so a two-item list starts with
	 * "2 item(s); ". Any other object fails the ArrayList cast.
	 */
	private static String describe(Object items) {
		if(items instanceof ContentData)
		{
			ContentData item = (ContentData) items;
			return item.getIID() + " (" + item.getTitle() + ", " + item.getPrice() + ") order " + item.getOrderId();
		}
		StringBuilder text = new StringBuilder(((ArrayList<?>) items).size() + " item(s)");
		for(Object item : (ArrayList<?>) items)
		{
			text.append("; ").append(describe(item));
		}
		return text.toString();
	}

	/** Lets the main looper and its clock run until the callback arrives, and prints it. */
	private void printNext() throws InterruptedException {
		String next = null;
		while(next == null)
		{
			// Each round moves the looper's clock on by 50 ms and then waits up to 10 ms of real
			// time for a callback.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			next = received.poll(10, TimeUnit.MILLISECONDS);
		}
		System.out.println(next);
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StoreStandIn store = new StoreStandIn(activity);
		store.addItem("sword", "Sword", "1000", "1");
		store.addItem("shield", "Shield", "500", "1");
		// The client is given the store's own public key so that the store's signed answers
		// verify.
		IABLConnector.init(activity, store.getPublicKey(), "example salt".getBytes("UTF-8"));

		IABLConnector.requestSellingList(callback);
		printNext();

		IABLConnector.requestPurchase("sword", "example payload", callback);
		// The purchase answers only after its screen closes, so the looper is idled until the
		// client has started the screen's activity.
		Intent screen = null;
		while(screen == null)
		{
			shadowOf(Looper.getMainLooper()).idle();
			screen = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("purchase screen: " + screen.getAction() + " for " + screen.getStringExtra("cid"));
		// The store is never setPaid, so closing the screen without cancelling refuses the
		// purchase, and the next printed line is an applicationError rather than successPurchase.
		store.answerPurchaseScreen(screen, false);
		printNext();

		IABLConnector.requestTransactionList(callback);
		printNext();

		// After destory every request throws IABLConnectorException, so this ends the session.
		IABLConnector.destory();
		System.out.println("destory: done");
	}
}
