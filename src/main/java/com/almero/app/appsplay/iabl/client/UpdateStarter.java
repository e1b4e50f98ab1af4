/*
 * Carries an update's item id, order id, new values and reply handler from updateTransaction to
 * UpdateTask, which it starts on a new thread when the handler runs it.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;
import android.os.Handler;

final class UpdateStarter
implements Runnable
{
	final TransactionDatabase parent;
	private final String iid;
	private final String orderId;
	private final ContentValues values;
	private final Handler handler;

	UpdateStarter(TransactionDatabase transactiondatabase, String iid, String orderId, ContentValues contentvalues, Handler handler)
	{
		super();
		parent = transactiondatabase;
		this.iid = iid;
		this.orderId = orderId;
		values = contentvalues;
		this.handler = handler;
	}

	public final void run()
	{
		Thread updateThread = new Thread(new UpdateTask(this, iid, orderId, values, handler));
		updateThread.start();
	}
}
