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
	private Map indexByName;

	
	private TransactionColumns(String array[])
	{
		columns = array;
		indexByName = new HashMap();
		int temp1=0;
		for(; temp1<columns.length; ++temp1)
		{
			String temp2 = columns[temp1];
			indexByName.put(temp2, temp1);
		}
	}
	
	public final String getColumnString(Cursor cursor, String s)
	{
		String returnString="";
		Integer integer;
		integer = (Integer)indexByName.get(s);
		if(integer == null)
			return returnString;
		returnString = cursor.getString(integer.intValue());
		return returnString;
	}
	
	public final String[] getColumnNames()
	{
		return columns;
	}

}
