/*
 * Tests pass a Recorder as the callback of their requests and then call next, which returns the
 * callbacks in the order they arrived. describe turns a received list into one line per item for
 * assertEquals.
 */
package com.almero.app.appsplay.iabl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almero.app.appsplay.iabl.client.CheckerCallback;
import com.almero.app.appsplay.iabl.client.ContentData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A CheckerCallback that queues what it receives: a ContentData, a list, an error code or "cancel". */
public class Recorder implements CheckerCallback {
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

	@Override public void successPurchase(ContentData resultData) { received.add(resultData); }
	@Override public void resultTransactionList(ArrayList<ContentData> list) { received.add(list); }
	@Override public void resultSellingList(ArrayList<ContentData> list) { received.add(list); }
	@Override public void applicationError(CheckErrorCode errorCode) { received.add(errorCode); }
	@Override public void cancelPurchase() { received.add("cancel"); }

	/** The next callback, idling the main looper (and its clock) while the client's threads work. */
	public Object next() throws InterruptedException {
		// Polls before idling, so a callback that is already queued returns at once. Each empty
		// round waits 10 ms of real time and moves the looper clock on by 50 ms. The 200 rounds
		// therefore allow about 2 s of waiting and 10 s of looper time before the AssertionError.
		for(int i = 0; i < 200; i++)
		{
			Object next = received.poll(10, TimeUnit.MILLISECONDS);
			if(next != null)
			{
				return next;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		throw new AssertionError("no callback");
	}

	/** Each item as "iid|title|price|ptype|orderId|purchaseDeviceId|deviceIds". */
	public static String describe(Object list) {
		StringBuilder text = new StringBuilder();
		// Takes the list as Object so that next's result can be passed in directly. A null field
		// prints as "null" and an empty one as nothing, as in "sword|Sword|1000|1|||null".
		for(Object each : (ArrayList<?>) list)
		{
			ContentData item = (ContentData) each;
			text.append(item.getIID()).append('|').append(item.getTitle()).append('|').append(item.getPrice())
					.append('|').append(item.getPurchaseType()).append('|').append(item.getOrderId()).append('|')
					.append(item.getPurchaseDeviceId()).append('|').append(item.getDeviceIdList()).append('\n');
		}
		return text.toString();
	}
}
