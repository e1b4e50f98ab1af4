/*
 * Defines the binder contract between this app and a billing service, with five calls: cancel,
 * purchase, transaction list, selling list and use-flag commit. Every call carries a nonce, a
 * request id, the package name, a version code and a request code. Some calls add a cid and an
 * order id, and all end with an IBillingListener binder through which the service answers. Stub
 * maps codes 1 to 5 onto the five methods in declaration order, and IBillingServiceProxy sends the
 * same codes, so field order must change in both files together.
 */
package com.almero.app.appsplay.iabl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote interface of the billing service.
 */
public interface IBillingService extends IInterface{

	/**
	 * The transaction codes are written as literals in onTransact and in the proxy. Reordering
	 * these declarations therefore does not renumber the calls.
	 */
	void requestCancelService(int nonce, long requestId, String packageName, String versionCode, int requestCode, String cid, IBillingListener callbackListener) throws RemoteException;
	void requestPurchaseService(int nonce, long requestId,	String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) throws RemoteException;
	void requestTransactionListService(int nonce, long requestId,	String packageName, String versionCode, int requestCode, IBillingListener callbackListener) throws RemoteException;
	void requestSellingListService(int nonce, long requestId,	String packageName, String versionCode, int requestCode, IBillingListener callbackListener) throws RemoteException;
	void requestUseFlagCommitService(int nonce, long requestId,	String packageName, String versionCode, int requestCode, String cid, String orderId, IBillingListener callbackListener) throws RemoteException;

	public static abstract class Stub extends Binder implements IBillingService{
		public Stub()
		{
			this.attachInterface(this, "com.almero.app.appsplay.iabl.IBillingService");
		}
		
		
		/**
		 * Returns null for a null binder and the local object for a same-process service.
		 * Otherwise it returns a proxy that parcels each call.
		 */
		public static IBillingService asInterface(IBinder obj)
		{
			if(obj == null)
			{
				return null;
			}
			
			android.os.IInterface iin = obj.queryLocalInterface("com.almero.app.appsplay.iabl.IBillingService");
			if(iin != null && iin instanceof IBillingService)
			{
				return (IBillingService)iin;
			}
			
			return new IBillingServiceProxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int a_nCode, Parcel a_oDataIn, Parcel a_oDataOut, int flags) throws RemoteException
				{
			switch (a_nCode)
			{
				// Answers the framework's descriptor query with the same string passed to
				// attachInterface.
				case INTERFACE_TRANSACTION :
				{
					a_oDataOut.writeString("com.almero.app.appsplay.iabl.IBillingService");
					return true;
				}
				case 1: // requestCancelService
				{
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingService");
					
					// Fields are read in the exact order the proxy writes them: int nonce, long
					// request id, package name, version code, int request code, then cid. One
					// mismatch would shift every later read.
					int _nonce = a_oDataIn.readInt();
					long _requestId = a_oDataIn.readLong();
					String _packageName = a_oDataIn.readString();
					String _versionCode = a_oDataIn.readString();
					int _requestCode = a_oDataIn.readInt();
					String _cid = a_oDataIn.readString();
					
					// The listener binder is read last and is null when the caller passed none.
					// asInterface then returns null, and the implementation receives a null
					// listener.
					IBillingListener callbackListener = IBillingListener.Stub.asInterface(a_oDataIn.readStrongBinder());
					
					requestCancelService(_nonce, _requestId, _packageName, _versionCode, _requestCode, _cid, callbackListener);
					// writeNoException marks success in the reply, so the proxy's readException
					// returns normally.
					a_oDataOut.writeNoException();
					
					return true;
				}
				case 2: // requestPurchaseService
				{
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingService");
					
					int _nonce = a_oDataIn.readInt();
					long _requestId = a_oDataIn.readLong();
					String _packageName = a_oDataIn.readString();
					String _versionCode = a_oDataIn.readString();
					int _requestCode = a_oDataIn.readInt();
					String _cid = a_oDataIn.readString();
					// Purchase adds the order id after cid. The transaction and selling list calls
					// carry neither string, so their listener follows the request code directly.
					String _orderId = a_oDataIn.readString();
					
					IBillingListener callbackListener = IBillingListener.Stub.asInterface(a_oDataIn.readStrongBinder());
					
					requestPurchaseService(_nonce, _requestId, _packageName, _versionCode, _requestCode, _cid, _orderId, callbackListener);
					a_oDataOut.writeNoException();
					
					return true;
				}
				case 3: // requestTransactionListService
				{
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingService");
					
					int _nonce = a_oDataIn.readInt();
					long _requestId = a_oDataIn.readLong();
					String _packageName = a_oDataIn.readString();
					String _versionCode = a_oDataIn.readString();
					int _requestCode = a_oDataIn.readInt();
					
					IBillingListener callbackListener = IBillingListener.Stub.asInterface(a_oDataIn.readStrongBinder());
					
					requestTransactionListService(_nonce, _requestId, _packageName, _versionCode, _requestCode, callbackListener);
					a_oDataOut.writeNoException();
					
					return true;
				}
				case 4: // requestSellingListService
				{
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingService");
					
					int _nonce = a_oDataIn.readInt();
					long _requestId = a_oDataIn.readLong();
					String _packageName = a_oDataIn.readString();
					String _versionCode = a_oDataIn.readString();
					int _requestCode = a_oDataIn.readInt();
					
					IBillingListener callbackListener = IBillingListener.Stub.asInterface(a_oDataIn.readStrongBinder());
					
					requestSellingListService(_nonce, _requestId, _packageName, _versionCode, _requestCode, callbackListener);
					a_oDataOut.writeNoException();
					
					return true;
				}
				case 5: // requestUseFlagCommitService
				{
					a_oDataIn.enforceInterface("com.almero.app.appsplay.iabl.IBillingService");
					
					int _nonce = a_oDataIn.readInt();
					long _requestId = a_oDataIn.readLong();
					String _packageName = a_oDataIn.readString();
					String _versionCode = a_oDataIn.readString();
					int _requestCode = a_oDataIn.readInt();
					String _cid = a_oDataIn.readString();
					String _orderId = a_oDataIn.readString();
					
					IBillingListener callbackListener = IBillingListener.Stub.asInterface(a_oDataIn.readStrongBinder());
					
					requestUseFlagCommitService(_nonce, _requestId, _packageName, _versionCode, _requestCode, _cid, _orderId, callbackListener);
					a_oDataOut.writeNoException();
					
					return true;
				}
			
			}
			// Unknown codes fall through to Binder's default handling rather than being treated as
			// one of the five calls.
			return super.onTransact(a_nCode, a_oDataIn, a_oDataOut, flags);
		}
	}
}
