/*
 * Posted to the reply handler by queryTransactions; when run, it starts a thread that executes
 * QueryTask with that same handler.
 */
package com.almero.app.appsplay.iabl.client;

import android.os.Handler;

final class QueryStarter
implements Runnable
{
	final TransactionDatabase parent;
	private final Handler handler;

	QueryStarter(TransactionDatabase transactiondatabase, Handler handler)
	{
		super();
		parent = transactiondatabase;
		this.handler = handler;
	}

	public final void run()
	{
		Thread queryThread = new Thread(new QueryTask(this, handler));
		queryThread.start();
	}
}
