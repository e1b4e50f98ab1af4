/*
 * Runs on the handler that TransactionDatabase posted it to, and at once starts a new thread
 * running InsertAllTask, so the table replacement happens off that handler's thread.
 */
package com.almero.app.appsplay.iabl.client;

import java.util.ArrayList;

final class InsertAllStarter
implements Runnable
{
	final TransactionDatabase parent;
	private final ArrayList transactions;

	InsertAllStarter(TransactionDatabase transactiondatabase, ArrayList arraylist)
	{
		super();
		parent = transactiondatabase;
		transactions = arraylist;
	}

	public final void run()
	{
		Thread insertThread = new Thread(new InsertAllTask(this, transactions));
		insertThread.start();
	}
}
