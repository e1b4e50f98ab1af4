/*
 * Sends IBillingService calls to a billing service in another process. Each method takes two
 * pooled parcels and writes the interface token and its arguments in the order Stub reads them. It
 * then performs a transaction with the method's code from 1 to 5, rethrows any remote exception
 * found in the reply, and recycles both parcels. Flags are 0, so the calling thread blocks until
 * the service returns.
 */
package com.almero.app.appsplay.iabl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class IBillingServiceProxy implements IBillingService{
	private IBinder remote;
	
	IBillingServiceProxy(IBinder aremote)
	{
		remote = aremote;
	}
	
	@Override
	public IBinder asBinder() {
		// Returns the wrapped remote binder rather than this object, so passing the proxy into
		// another parcel hands over the original binder.
		return remote;
	}

	@Override
	public void requestCancelService(int nonce, long requestId,	String packageName, String versionCode, int requestCode, String cid, IBillingListener callbackListener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingService");
			_data.writeInt(nonce);
			_data.writeLong(requestId);
			_data.writeString(packageName);
			_data.writeString(versionCode);
			_data.writeInt(requestCode);
			_data.writeString(cid);
			// A null listener is written as a null binder, which the receiving Stub turns back
			// into a null IBillingListener.
			_data.writeStrongBinder((callbackListener != null) ? callbackListener.asBinder():null);

			remote.transact(1, _data, _reply, 0);
			
			// readException throws when the remote side wrote an exception instead of
			// writeNoException. Otherwise nothing more is read, since all five methods return
			// void.
			_reply.readException();
			
		}
		finally{
			// Recycling in finally returns both parcels to the pool even when transact throws
			// RemoteException, as it does when the service process has died.
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void requestPurchaseService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingService");
			_data.writeInt(nonce);
			_data.writeLong(requestId);
			_data.writeString(packageName);
			_data.writeString(versionCode);
			_data.writeInt(requestCode);
			_data.writeString(cid);
			// The order id goes after cid, the same position Stub reads it from for codes 2 and 5.
			_data.writeString(orderId);
			_data.writeStrongBinder((callbackListener != null) ? callbackListener.asBinder():null);

			remote.transact(2, _data, _reply, 0);
			
			_reply.readException();
			
		}
		finally{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void requestTransactionListService(int nonce, long requestId, String packageName, String versionCode, int requestCode, IBillingListener callbackListener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingService");
			_data.writeInt(nonce);
			_data.writeLong(requestId);
			_data.writeString(packageName);
			_data.writeString(versionCode);
			_data.writeInt(requestCode);
			// The list requests write no cid or order id, so the listener binder follows the
			// request code directly.
			_data.writeStrongBinder((callbackListener != null) ? callbackListener.asBinder():null);

			remote.transact(3, _data, _reply, 0);
			
			_reply.readException();
			
		}
		finally{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void requestSellingListService(int nonce, long requestId, String packageName, String versionCode, int requestCode, IBillingListener callbackListener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingService");
			_data.writeInt(nonce);
			_data.writeLong(requestId);
			_data.writeString(packageName);
			_data.writeString(versionCode);
			_data.writeInt(requestCode);
			_data.writeStrongBinder((callbackListener != null) ? callbackListener.asBinder():null);

			remote.transact(4, _data, _reply, 0);
			
			_reply.readException();
			
		}
		finally{
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void requestUseFlagCommitService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		
		try {
			_data.writeInterfaceToken("com.almero.app.appsplay.iabl.IBillingService");
			_data.writeInt(nonce);
			_data.writeLong(requestId);
			_data.writeString(packageName);
			_data.writeString(versionCode);
			_data.writeInt(requestCode);
			_data.writeString(cid);
			_data.writeString(orderId);

			_data.writeStrongBinder((callbackListener != null) ? callbackListener.asBinder():null);

			remote.transact(5, _data, _reply, 0);
			
			_reply.readException();
			
		}
		finally{
			_reply.recycle();
			_data.recycle();
		}
	}



}
