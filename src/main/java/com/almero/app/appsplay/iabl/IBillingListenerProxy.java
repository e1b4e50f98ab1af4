/*
 * Sending side of IBillingListener for a binder in another process. verifyResult writes the
 * interface token and the JSON string, sends transaction code 1, and rethrows any exception the
 * remote side reported.
 */
package com.almero.app.appsplay.iabl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IBillingListenerProxy implements IBillingListener{
	private IBinder remote;
	
	IBillingListenerProxy(IBinder aremote)
	{
		remote = aremote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void verifyResult(String a_szResultJson) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingListener");
			_data.writeString(a_szResultJson);
            remote.transact(1, _data, _reply, 0);
            _reply.readException();
		}
		finally{
            // Parcels come from a shared pool, so both are recycled in finally even when transact
            // or readException throws.
            _reply.recycle();
            _data.recycle();
		}	
	}
}
