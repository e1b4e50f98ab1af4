package com.almero.app.appsplay.iabl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface of the billing service.
 */
public interface IBillingService extends IInterface{

	void requestCancelService(int nonce, long requestId, String packageName, String productID, int itemsCount, String payload, IBillingListener callbackListener) throws RemoteException;
	void requestPurchaseService(int nonce, long requestId,	String packageName, String productID, int itemsCount, String orderId, String payload, IBillingListener callbackListener) throws RemoteException;
	void requestTransactionListService(int nonce, long requestId,	String packageName, String productID, int itemsCount, IBillingListener callbackListener) throws RemoteException;
	void requestSellingListService(int nonce, long requestId,	String packageName, String productID, int itemsCount, IBillingListener callbackListener) throws RemoteException;
	void requestUseFlagCommitService(int nonce, long requestId,	String packageName, String productID, int itemsCount, String orderId, String payload, IBillingListener callbackListener) throws RemoteException;

}
