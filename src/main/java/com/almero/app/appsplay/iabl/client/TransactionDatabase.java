/*
 * SQLite helper for the IABL.db file, which holds transaction_table; the single instance and its
 * open database are kept in static fields. getInstance must run before anything else, because
 * insertRow, deleteAllRows and the task classes use database directly. Each read or write method
 * posts a starter to a handler to run 100 ms later, and the starter starts a new thread for the
 * work. Queries and updates send their result to replyTo as a Message, while inserts report
 * nothing.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.almero.app.appsplay.iabl.client.util.DebugPrint;

import java.util.ArrayList;

final class TransactionDatabase extends SQLiteOpenHelper
{
	/**
	 * Assigned by every getInstance call and null until the first one.
	 */
	static SQLiteDatabase database;
	static TransactionDatabase instance;
	public static Context context = null;

	public static TransactionDatabase getInstance(Context context)
	{
		TransactionDatabase.context = context;
		if(instance == null)
			instance = new TransactionDatabase(context);
		// Each call tries for a writable database first; only on SQLiteException does it fall back
		// to the readable one.
		try
		{
			database = instance.getWritableDatabase();
		}
		catch(SQLiteException sqliteexception)
		{
			database = instance.getReadableDatabase();
		}
		return instance;
	}

	private TransactionDatabase(Context context)
	{
		// Schema version 2. Opening a file with an older version runs onUpgrade, which drops and
		// recreates the table and so discards every stored row.
		super(context, "IABL.db", null, 2);
	}

	public final void onCreate(SQLiteDatabase db)
	{
		DebugPrint.print("=====================Create DB================");
		db.execSQL("CREATE TABLE transaction_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  m_sIID TEXT,  m_sTitle TEXT,  m_sPrice TEXT,  m_sPurchaseType TEXT,  m_sUseFlag TEXT,  m_sPurchaseDeviceId TEXT,  m_sOrderId TEXT,  m_sDeviceIdList TEXT);");
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		DebugPrint.print("=====================onUpgrade DB=====oldVersion=" + oldVersion + ",newVersion=" + newVersion);
		db.execSQL("DROP TABLE transaction_table;");
		onCreate(db);
	}

	public final void queryTransactions(final Handler replyTo)
	{
		replyTo.postDelayed(new QueryStarter(this, replyTo), 100L);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this method and insertTransaction
	 * must be called from a thread that has one.
	 */
	public final void replaceAllTransactions(ArrayList transactions)
	{
		(new Handler()).postDelayed(new InsertAllStarter(this, transactions), 100L);
	}

	public final void insertTransaction(ContentValues values)
	{
		(new Handler()).postDelayed(new InsertStarter(this, values), 100L);
	}

	public final void updateTransaction(ContentValues values, String iID, String orderId, final Handler replyTo)
	{
		replyTo.postDelayed(new UpdateStarter(this, iID, orderId, values, replyTo), 100L);
	}

	/**
	 * Static and uses database directly, so it relies on getInstance having run first.
	 */
	public static void insertRow(ContentValues values, String table_name)
	{
		database.insert(table_name, null, values);
	}

	static int deleteAllRows(String table_name)
	{
		return database.delete(table_name, null, null);
	}

}
