/*
 * Runs when the handler executes it and starts a new thread running InsertTask, so the single-row
 * insert happens off that handler's thread.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;

final class InsertStarter
implements Runnable
{
	final TransactionDatabase parent;
	private final ContentValues values;

	InsertStarter(TransactionDatabase transactiondatabase, ContentValues contentvalues)
	{
		super();
		parent = transactiondatabase;
		values = contentvalues;
	}

	public final void run()
	{
		Thread insertThread = new Thread(new InsertTask(this, values));
		insertThread.start();
	}
}
