/*
 * Keeps one shared list of the transaction_table column names, in the same order as the CREATE
 * TABLE in TransactionDatabase, plus a map from name to index. That index is a position in this
 * list, so getColumnString reads the right column only from a cursor queried with
 * getColumnNames(), as QueryTask and UpdateTask do. An unknown name returns "" instead of
 * throwing.
 */
package com.almero.app.appsplay.iabl.client;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public final class TransactionColumns
{
	public static final TransactionColumns INSTANCE = new TransactionColumns((new String[] {
		"_id", "m_sIID", "m_sTitle", "m_sPrice", "m_sPurchaseType", "m_sUseFlag", 
		"m_sPurchaseDeviceId","m_sOrderId","m_sDeviceIdList"
	}));
	private String columns[];
	private Map<String, Integer> indexByName;

	
	private TransactionColumns(String array[])
	{
		columns = array;
		indexByName = new HashMap<>();
		for(int index = 0; index<columns.length; ++index)
		{
			indexByName.put(columns[index], index);
		}
	}
	
	public final String getColumnString(Cursor cursor, String columnName)
	{
		Integer index = indexByName.get(columnName);
		if(index == null)
			return "";
		return cursor.getString(index);
	}
	
	/**
	 * Returns the internal array itself, so writing to it changes the column order of every query.
	 */
	public final String[] getColumnNames()
	{
		return columns;
	}

}
