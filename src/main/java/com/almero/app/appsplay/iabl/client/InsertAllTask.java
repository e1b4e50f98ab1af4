/*
 * Replaces the whole transaction_table on the thread that InsertAllStarter started: it deletes
 * every row, then inserts each list element in list order. Every element must be a ContentValues.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;

import java.util.ArrayList;

final class InsertAllTask
implements Runnable
{
	final InsertAllStarter parent;
	private final ArrayList transactions;

	InsertAllTask(InsertAllStarter insertallstarter, ArrayList arraylist)
	{
		super();
		parent = insertallstarter;
		transactions = arraylist;
	}

	public final void run()
	{
		TransactionDatabase.deleteAllRows("transaction_table");
		for(int i = 0; i < transactions.size(); i++)
			TransactionDatabase.insertRow((ContentValues)transactions.get(i), "transaction_table");

	}
}
