/*
 * Binder callback interface through which a remote billing service delivers a JSON result string.
 * Stub is the receiving side: it tags itself with the interface descriptor, and onTransact unpacks
 * transaction code 1 into verifyResult. asInterface returns the local object for a same-process
 * binder and otherwise wraps it in IBillingListenerProxy, which sends the same descriptor and
 * code.
 */
package com.almero.app.appsplay.iabl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBillingListener extends IInterface{
	public abstract void verifyResult(String a_szResultJson) throws RemoteException;

	public static abstract class Stub extends Binder implements IBillingListener{
		public Stub()
		{
			this.attachInterface(this, "com.almero.app.appsplay.iabl.IBillingListener");
		}
		
		public static IBillingListener asInterface(IBinder obj)
		{
			if(obj == null)
			{
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface("com.almero.app.appsplay.iabl.IBillingListener");
			if(iin != null && iin instanceof IBillingListener)
			{
				return (IBillingListener)iin;
			}
			
			return new IBillingListenerProxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int a_nCode, Parcel a_oDataIn, Parcel a_oDataOut, int flags) throws RemoteException {
			
			switch (a_nCode)
			{
				case INTERFACE_TRANSACTION:
				{
					a_oDataOut.writeString("com.almero.app.appsplay.iabl.IBillingListener");
					return true;
				}
				case 1: // verifyResult
				{
					// enforceInterface rejects a parcel whose token does not match this descriptor
					// before any field is read.
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingListener");
					String a_szResultJson = a_oDataIn.readString();
					this.verifyResult(a_szResultJson);
					a_oDataOut.writeNoException();
					return true;
				}
			}
			
			return super.onTransact(a_nCode, a_oDataIn, a_oDataOut, flags);
		}
	}
}
