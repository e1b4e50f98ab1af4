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

	UpdateStarter(TransactionDatabase transactiondatabase, String iid1, String s, ContentValues contentvalues, Handler handler1)
	{
		super();
		parent = transactiondatabase;
		iid = iid1;
		orderId = s;
		values = contentvalues;
		handler = handler1;
	}

	public final void run()
	{
		Thread updateThread = new Thread(new UpdateTask(this, iid, orderId, values, handler));
		updateThread.start();
	}
}
