/*
 * Inserts one ContentValues row into transaction_table through TransactionDatabase's shared static
 * database, on the thread that InsertStarter started.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;

final class InsertTask
implements Runnable
{
	final InsertStarter parent;
	private final ContentValues values;

	InsertTask(InsertStarter insertstarter, ContentValues contentvalues)
	{
		super();
		parent = insertstarter;
		values = contentvalues;
	}

	public final void run()
	{
		TransactionDatabase.insertRow(values, "transaction_table");
	}
}
