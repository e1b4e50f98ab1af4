/*
 * Updates the transaction_table rows whose m_sIID and m_sOrderId both match, then queries those
 * same rows newest first. It sends the result on the handler as what 0 with a Cursor, or what 1
 * with the thrown Exception or Error.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

final class UpdateTask
implements Runnable
{
	final UpdateStarter parent;
	private final String iid;
	private final String orderId;
	private final ContentValues values;
	private final Handler handler;

	UpdateTask(UpdateStarter updatestarter, String iid, String orderId, ContentValues contentvalues, Handler handler)
	{
		super();
		parent = updatestarter;
		this.iid = iid;
		this.orderId = orderId;
		values = contentvalues;
		this.handler = handler;
	}

	public final void run()
	{
		String where_clause="m_sIID = ? AND m_sOrderId= ?";
		String[] where_args = {iid, orderId};
		// The update runs outside the try, so an exception thrown here ends the thread and no
		// message is sent.
		TransactionDatabase.database.update("transaction_table", values, where_clause, where_args);
		Message msg = null;
		try
		{
			String[] columnNames = TransactionColumns.INSTANCE.getColumnNames();
			// Uses the same where clause and arguments, so the cursor holds exactly the rows just
			// updated, or is empty when nothing matched.
			Cursor cursor = TransactionDatabase.database.query("transaction_table", columnNames, where_clause, where_args, null, null, "_id DESC", null);
			msg = Message.obtain(handler, 0, cursor);
		}
		catch(Exception exception)
		{
			msg = Message.obtain(handler, 1, exception);
		}
		catch(Error error)
		{
			msg = Message.obtain(handler, 1, error);
		}
		finally
		{
			if(handler != null && msg != null)
				handler.sendMessage(msg);
		}
	}
}
