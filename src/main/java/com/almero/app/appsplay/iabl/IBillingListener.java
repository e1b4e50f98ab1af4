package com.almero.app.appsplay.iabl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBillingListener extends IInterface{
	public abstract void verifyResult(String a_szXml) throws RemoteException;
}
