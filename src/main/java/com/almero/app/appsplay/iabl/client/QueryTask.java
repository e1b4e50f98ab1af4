/*
 * Reads every transaction_table row, newest first by _id, in TransactionColumns' column order, and
 * reports back on the handler: what 0 carries the Cursor, what 1 carries the thrown Exception or
 * Error.
 */
package com.almero.app.appsplay.iabl.client;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

final class QueryTask
implements Runnable
{
	final QueryStarter parent;
	private final Handler handler;

	QueryTask(QueryStarter querystarter, Handler handler)
	{
		super();
		parent = querystarter;
		this.handler = handler;
	}

	public final void run()
	{
		Message msg = null;
		try
		{
			String columnNames[] = TransactionColumns.INSTANCE.getColumnNames();
			Cursor cursor=TransactionDatabase.database.query("transaction_table", columnNames, null, null, null, null, "_id DESC", null);
			msg = Message.obtain(handler, 0, cursor);
		} catch (Exception exception) {
			msg = Message.obtain(handler, 1, exception);
		} catch (Error error) {
			msg = Message.obtain(handler, 1, error);
		}finally{
			// With a null handler the query still runs but its result is dropped. The cursor is
			// not closed here, so closing it is left to whoever receives the message.
			if (handler != null && msg != null)
				handler.sendMessage(msg);
		}
	}
}
