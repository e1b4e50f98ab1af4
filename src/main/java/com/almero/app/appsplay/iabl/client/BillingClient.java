/*
 * Runs the client side of a one-request-at-a-time exchange with a bound billing service. Each
 * public request builds a SignedResponse stamped with a fresh random nonce and the current time,
 * and passes it to insertRequest. If the service is not bound yet, insertRequest binds it and
 * parks the request in pendingChecks; onServiceConnected then drains that queue through
 * runService. runService moves each request into checksInProgress and dispatches it by request
 * code, either to the remote service or to the purchase activity. resumeCheck and processFail find
 * a running request by its nonce and timestamp, and finishCheck removes it and unbinds once
 * nothing is left running.
 */
package com.almero.app.appsplay.iabl.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings.Secure;

import com.almero.app.appsplay.iabl.IBillingService;
import com.almero.app.appsplay.iabl.client.CheckerCallback.CheckErrorCode;
import com.almero.app.appsplay.iabl.client.util.Base64;
import com.almero.app.appsplay.iabl.client.util.ClientException;
import com.almero.app.appsplay.iabl.client.util.DebugPrint;
import com.almero.app.appsplay.iabl.client.util.RequestPreferences;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class BillingClient implements ServiceConnection {

	/**
	 * Source of every nonce; a nonce together with its timestamp is the key by which resumeCheck
	 * and processFail find a running request.
	 */
	private static final SecureRandom random = new SecureRandom();
	private IBillingService billingService = null;
	private final Context context;
	public String packageName;
	private final String versionCode;
	/**
	 * runService compares a purchase request's package name against these tags to pick direct
	 * service dispatch over the activity.
	 */
	private static final CharSequence purchasedTag = "com.almero.app.appsplay.purchased";
	private static final CharSequence notPurchasedItemTag = "com.almero.app.appsplay.notpurchaseditem";
	private static final CharSequence itemPayListTag = "com.almero.app.appsplay.itempaylist";
	private static final CharSequence itemListTag = "com.almero.app.appsplay.itemlist";
	private static final CharSequence invalidItemTag = "com.almero.app.appsplay.invaliditem";
	private static final CharSequence invalidPackageNameTag = "com.almero.app.appsplay.invalidpackagename";
	
	/**
	 * Decoded in the constructor, so an unusable key string fails construction rather than a later
	 * request.
	 */
	PublicKey publicKey;
	RequestValidator validator;
	
	Handler handler;
	/**
	 * Static, so every BillingClient instance shares the same limit of one request at a time;
	 * holds requests that have been dispatched and not yet finished.
	 */
	public static Set checksInProgress = new HashSet();
	/**
	 * Also static; holds requests admitted while the service was still binding, until
	 * onServiceConnected or a bound insertRequest drains them.
	 */
	public static Queue pendingChecks = new LinkedList();
	LicenseCache transactions;
	
	/**
	 * Key decoding runs first, so a bad key throws IllegalArgumentException before anything else
	 * is set up. The validator is keyed by the salt, the package name and the device's ANDROID_ID.
	 * The background looper started here is only stopped by shutdown.
	 */
	public BillingClient(Context context, String publicKey, byte[] salt) {
		this.context = context;
		this.publicKey = decodePublicKey(publicKey);
		this.packageName = this.context.getPackageName();
		this.versionCode = getVersionCode(context, this.packageName);
		this.validator = new RequestValidator(salt, this.context.getPackageName(), Secure.getString(this.context.getContentResolver(), Secure.ANDROID_ID));
		transactions = new LicenseCache(this.context, this.validator);
		
		HandlerThread handlerThread = new HandlerThread("background thread");
		handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());
	}

	/**
	 * Builds the same purchase request as requestPurchase, but under testPackageName with an empty
	 * item ID and payload. If the name equals one of the tags, runService sends it straight to the
	 * service instead of opening the activity.
	 */
	public final void requestPurchasePreDefined(String testPackageName, CheckerCallback callback){
		DebugPrint.print("IABL", "============ requestPurchasePreDefinedTest =============");
		int nonce = random.nextInt();
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
				testPackageName, this.versionCode, "", "", callback);
		boolean existTransactionList = transactions.hasValidLicense();
		DebugPrint.print("IABL", "requestPurchase :: existTransactionList="+existTransactionList);
		insertRequest(localSignedResponse);
	}

	public final void requestPurchase(String itemID, String payload, CheckerCallback callback)
	{
		DebugPrint.print("IABL", "============ requestPurchase =============");
		int nonce = random.nextInt();
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
				this.packageName, this.versionCode, itemID, payload, callback);
		boolean existTransactionList = transactions.hasValidLicense();
		DebugPrint.print("IABL", "requestPurchase :: existTransactionList="+existTransactionList);
		insertRequest(localSignedResponse);
	}
	
	/**
	 * Continues a purchase that is waiting in checksInProgress. If no running request matches both
	 * nonce and timestamp, nothing happens and no callback fires.
	 */
	public final void resumeCheck(int nonce, long timestamp, String orderId)
	{
		DebugPrint.print("IABL", "============ requestPurchaseCheck =============");
		SignedResponse localSignedResponse = null;
		boolean flag = false;
		synchronized(checksInProgress) {
			if(checksInProgress.isEmpty()) {
				flag = false;
			} else {
				Iterator itr = checksInProgress.iterator();
				while((!flag) && (itr.hasNext())) {
					SignedResponse localSignedResponse1 = (SignedResponse) itr.next();
		            if ((nonce == localSignedResponse1.getNonce()) && (timestamp == localSignedResponse1.getTimestamp()))
		            {
		              flag = true;
		              localSignedResponse = localSignedResponse1;
		            }
				}
			}
		}
		if ((flag) && (localSignedResponse != null))
	    {
			// The match has to leave checksInProgress before insertRequest runs, because
			// insertRequest rejects with CHECK_IN_PROGRESS while any check is running.
			checksInProgress.remove(localSignedResponse);
			
	    	int newNonce = random.nextInt();
			long timeStamp = Calendar.getInstance().getTimeInMillis();
			
			// After re-stamping, later resumeCheck or processFail calls for this request must use
			// the new nonce and timestamp.
			localSignedResponse.setNonce(newNonce);
			localSignedResponse.setTimestamp(timeStamp);
			localSignedResponse.setOrderId(orderId);
			localSignedResponse.prepareForService();
			insertRequest(localSignedResponse);
	    }
	}
	
	/**
	 * Ends a matched running request with cancelPurchase when isCancel is true, and with
	 * ERROR_NOT_PURCHASED_ITEM otherwise. An unmatched pair is ignored.
	 */
	public final void processFail(int nonce, long timestamp, boolean isCancel)
	{
		DebugPrint.print("IABL", "============ processFail =============");
		SignedResponse localSignedResponse = null;
		boolean flag = false;
		synchronized(checksInProgress) {
			if(checksInProgress.isEmpty()) {
				flag = false;
			} else {
				Iterator itr = checksInProgress.iterator();
				while((!flag) && (itr.hasNext())) {
					SignedResponse localSignedResponse1 = (SignedResponse) itr.next();
		            if ((nonce == localSignedResponse1.getNonce()) && (timestamp == localSignedResponse1.getTimestamp()))
		            {
		              flag = true;
		              localSignedResponse = localSignedResponse1;
		            }
				}
			}
		}
		if ((flag) && (localSignedResponse != null))
	    {
			if(isCancel) localSignedResponse.getCallback().cancelPurchase();
			else localSignedResponse.getCallback().applicationError(CheckErrorCode.ERROR_NOT_PURCHASED_ITEM);
			finishCheck(localSignedResponse);
	    }
	}
	
	/**
	 * Sends request code 1 to the service when isIdle is true or the cache holds no valid license.
	 * Only when neither holds does LicenseCache.queryTransactions answer the callback, and in that
	 * case no binding happens.
	 */
	public final void getTransactionList(CheckerCallback callback)
	{
		DebugPrint.print("IABL", "============ getTransactionList =============");
		if(isIdle())
		{
			int nonce = random.nextInt();
			long timeInMillis = Calendar.getInstance().getTimeInMillis();
			SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
					this.packageName, this.versionCode, 1, callback);
			insertRequest(localSignedResponse);
		}
		else if(!transactions.hasValidLicense())
		{
			int nonce = random.nextInt();
			long timeInMillis = Calendar.getInstance().getTimeInMillis();
			SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
					this.packageName, this.versionCode, 1, callback);
			insertRequest(localSignedResponse);
		}
		else
		{
			transactions.queryTransactions(callback);
		}
	}
	
	/**
	 * Asks the service for request code 2 under this app's own package name;
	 * requestSellingListPreDefined does the same for a given test package.
	 */
	public final void getSellingList(CheckerCallback callback)
	{
		DebugPrint.print("IABL", "============ getSellingList =============");
		int nonce = random.nextInt();
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
				this.packageName, this.versionCode, 2, callback);
		insertRequest(localSignedResponse);
	}
	
	public final void requestSellingListPreDefined(String testPackageName, CheckerCallback callback)
	{
		DebugPrint.print("IABL", "============ requestSellingListPreDefinedTest =============");
		int nonce = random.nextInt();
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		SignedResponse localSignedResponse = new SignedResponse(nonce, timeInMillis,
				testPackageName, this.versionCode, 2, callback);
		insertRequest(localSignedResponse);
	}
	
	/**
	 * True only when both queues are empty and RequestPreferences reports a started request. The
	 * preferences are opened before they are read.
	 */
	private synchronized boolean isIdle()
	{
		RequestPreferences.getInstance().open(this.context);
		if(pendingChecks.isEmpty() && checksInProgress.isEmpty())
		{
			return RequestPreferences.getInstance().isRequestStart();
		}
		return false;
	}

	/**
	 * Admits a request only when nothing is queued or running; otherwise the caller hears
	 * CHECK_IN_PROGRESS through its callback, and no exception is thrown. When unbound, a
	 * successful bind queues the request for onServiceConnected to send. A failed bind or any
	 * exception reports ERROR_NOT_FIND_APPSPLAY. When already bound, the request is queued and
	 * sent at once.
	 */
	private synchronized void insertRequest(SignedResponse request)
	{
		RequestPreferences.getInstance().open(this.context);
		DebugPrint.print("IABL", "insertRequestQue m_oPendingChecks="+pendingChecks.size()
				+",m_oChecksInProgress="+checksInProgress.size());
		if((pendingChecks.size() > 0) || (checksInProgress.size() > 0))
		{
			DebugPrint.print("IABL", "insertRequestQue Error==========");
			request.getCallback().applicationError(CheckErrorCode.CHECK_IN_PROGRESS);
			return;
		}
		else if(billingService == null)
		{
			DebugPrint.print("IABL", "Binding to licensing service.");
			try {
				Intent serviceIntent = new Intent(IBillingService.class.getName());
				serviceIntent.setPackage("com.almero.app.appsplay");
				boolean bindResult = this.context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
				DebugPrint.print("IABL", "insertRequestQue bindResult="+bindResult);
				if(bindResult)
				{
					RequestPreferences.getInstance().setRequestStart();
					pendingChecks.offer(request);
					DebugPrint.print("IABL", "insertRequestQue m_oPendingChecks="+pendingChecks.size());
				}
				else
				{
					DebugPrint.printError("IABL", "Could not bind to service.");
					this.context.unbindService(this);
					request.getCallback().applicationError(CheckErrorCode.ERROR_NOT_FIND_APPSPLAY);
				}
			} catch (Exception e) {
				DebugPrint.printError("IABL", "Exception occured when bind to service");
				e.printStackTrace();
				request.getCallback().applicationError(CheckErrorCode.ERROR_NOT_FIND_APPSPLAY);
			}
		}
		else
		{
			RequestPreferences.getInstance().setRequestStart();
			DebugPrint.print("IABL", "insertRequestQue before m_oPendingChecks="+pendingChecks.size());
			pendingChecks.offer(request);
			DebugPrint.print("IABL", "insertRequestQue m_oPendingChecks add m_oPendingChecks="+pendingChecks.size());
			runService();
		}
	}
	
	/**
	 * Callers hold this object's lock (insertRequest, onServiceConnected), which keeps polling and
	 * dispatch from interleaving with other requests.
	 */
	private void runService() {
		DebugPrint.print("IABL", "runService m_oPendingChecks ="+pendingChecks.size());
		SignedResponse response;
		while(true)
		{
			response = (SignedResponse)pendingChecks.poll();
			if(response == null) break;
			
			DebugPrint.print("IABL", "insertRequestQue m_oPendingChecks del");
		    try {
		    	// Added before the remote call so the listener, resumeCheck and processFail can
		    	// find it. If the call throws RemoteException, reportRemoteError removes it again.
		    	checksInProgress.add(response);
		    	switch(response.getRequestCode())
		    	{
		    	case 6:
		    		DebugPrint.print("IABL", "Calling REQUEST_CODE_USECOMMIT on service for "+response.getPackageName());
		    		billingService.requestUseFlagCommitService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
							response.getVersionCode(), response.getRequestCode(), response.getCid(), response.getOrderId(), new BillingResponseListener(this, response));
		    		break;
		    	case 2:
		    		DebugPrint.print("IABL", "Calling REQUEST_CODE_SELLING_LIST on service for "+response.getPackageName());
		    		billingService.requestSellingListService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
		        				response.getVersionCode(), response.getRequestCode(), new BillingResponseListener(this, response));
		    		break;
		    	case 1:
		    		DebugPrint.print("IABL", "Calling REQUEST_CODE_TRANSACTION_LIST on service for "+response.getPackageName());
		    		billingService.requestTransactionListService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
		        				response.getVersionCode(), response.getRequestCode(), new BillingResponseListener(this, response));
	                break;
		    	case 3:
		    		DebugPrint.print("IABL", "Calling REQUEST_CODE_CANCEL on service for "+response.getPackageName());
		    		billingService.requestCancelService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
							response.getVersionCode(), response.getRequestCode(), response.getCid(), new BillingResponseListener(this, response));
		    		break;
		    	case 0:
		    		DebugPrint.print("IABL", "Calling REQUEST_CODE_PURCHASE on service for "+response.getPackageName());
		    		// The predefined test package names go straight to the service; any other package opens the billing activity.
		    		if(response.getPackageName().equals(purchasedTag) || response.getPackageName().equals(notPurchasedItemTag)
		    				|| response.getPackageName().equals(invalidItemTag) || response.getPackageName().equals(invalidPackageNameTag))
		    		{
		    			response.prepareForService();
		    			billingService.requestPurchaseService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
								response.getVersionCode(), response.getRequestCode(), response.getCid(), response.getOrderId(), new BillingResponseListener(this, response));
		    		}
		    		else
		    		{
		    			// No listener is attached on this path, so the request stays in
		    			// checksInProgress until resumeCheck, processFail or shutdown ends it. The
		    			// extras carry the nonce and timestamp those calls match on.
		    			Intent intent = new Intent("com.almero.app.appsplay.iabl.billingservice.InAppBillingActivity");
						intent.setPackage("com.almero.app.appsplay");
						intent.putExtra("nonce", response.getNonce());
						intent.putExtra("timestamp", response.getTimestamp());
						intent.putExtra("packagename", response.getPackageName());
						intent.putExtra("versioncode", response.getVersionCode());
						intent.putExtra("requestcode", response.getRequestCode());
						intent.putExtra("cid", response.getCid());
						this.context.startActivity(intent);
		    		}
		    		break;
		    	case 4:
		    	case 5:
		    		DebugPrint.print("IABL",
							"BillingService :: requestPurchaseService() REQUEST_CODE_PURCHASE_INFO, REQUEST_CODE_PURCHASE_INFO_FORCE on service for "+response.getPackageName()+
							"validator.getOrderID()="+response.getOrderId());
		    		billingService.requestPurchaseService(response.getNonce(), response.getTimestamp(), response.getPackageName(),
		    				response.getVersionCode(), response.getRequestCode(), response.getCid(), response.getOrderId(), new BillingResponseListener(this, response));
	                break;
		    	}
		    	DebugPrint.print("IABL", "insertRequestQue m_oChecksInProgress Add");
		    } catch (RemoteException e) {
		    	e.printStackTrace();
		    	DebugPrint.printWarning("IABL", "RemoteException in checkLicense call.");
		    	reportRemoteError(response);
		    }
		}
	}
	
	/**
	 * Removing an absent request is harmless. The service is unbound only when this removal
	 * empties the running set, for example when the last of one running request finishes.
	 */
	synchronized void finishCheck(SignedResponse localSignedResponse) {
		DebugPrint.print("============finishCheck===========");
		checksInProgress.remove(localSignedResponse);
		if(checksInProgress.isEmpty())
		{
			cleanupService();
		}
	}
	
	/**
	 * Sends any requests that were queued while the bind was pending.
	 */
	public final synchronized void onServiceConnected(ComponentName component, IBinder binder)
	  {
		DebugPrint.printWarning("IABL", "Service connected.");
		billingService = IBillingService.Stub.asInterface(binder);
		runService();
	  }

	public final synchronized void onServiceDisconnected(ComponentName component)
	  {
		DebugPrint.printWarning("IABL", "Service unexpectedly disconnected.");
		// A request that waits for the service's answer gets none now; one whose purchase screen is open waits for the broadcast.
		for(Object check : checksInProgress.toArray())
		{
			if(((SignedResponse) check).getRequestCode() != 0)
			{
				reportRemoteError((SignedResponse) check);
			}
		}
		billingService = null;
	  }
	
	/**
	 * Finishing before the callback runs lets the callback submit a new request without being
	 * rejected as CHECK_IN_PROGRESS.
	 */
	private synchronized void reportRemoteError(SignedResponse response) {
		finishCheck(response);
		response.getCallback().applicationError(CheckErrorCode.ERROR_REMOTE_EXCEPTION);
	}
	
	/**
	 * Unbinding twice throws IllegalArgumentException, which is caught. The field is cleared
	 * either way, so the next request binds anew.
	 */
	private void cleanupService()
	{
		DebugPrint.print("==========================================================================");
		DebugPrint.print("==============================cleanupService===============================");
	    if (this.billingService != null) {
	    	try {
	    		DebugPrint.print("==============================cleanupService Success===============================");
	    		this.context.unbindService(this);
	    	} catch (IllegalArgumentException e) {
	    		DebugPrint.printError("IABL", "Unable to unbind from licensing service (already unbound)");
	    	}
	    	this.billingService = null;
	    }
	}
	
	/**
	 * Drops queued and running requests without notifying their callbacks, and stops the
	 * background looper, after which the handler no longer runs work.
	 */
	public final synchronized void shutdown()
	{
	    checksInProgress.clear();
	    pendingChecks.clear();
	    cleanupService();
	    handler.getLooper().quit();
	}

	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo RSA key. Bad Base64 or a bad key spec
	 * becomes IllegalArgumentException; a platform without RSA becomes RuntimeException.
	 */
	private static PublicKey decodePublicKey(String publicKey) {
		try {
			byte[] arrayOfByte = Base64.decode(publicKey);
			KeyFactory localKeyFactory = KeyFactory.getInstance("RSA");
			return localKeyFactory.generatePublic(new X509EncodedKeySpec(arrayOfByte));
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			throw new RuntimeException(localNoSuchAlgorithmException);
		} catch (ClientException localBase64DecoderException) {
			DebugPrint.printError("IABL", "Could not decode from Base64.");
			throw new IllegalArgumentException(localBase64DecoderException);
		} catch (InvalidKeySpecException localInvalidKeySpecException) {
			DebugPrint.printError("IABL", "Invalid key specification.");
			throw new IllegalArgumentException(localInvalidKeySpecException);
		}
	}

	/**
	 * Returns an empty string when the package manager does not know the package, so requests then
	 * carry an empty version code.
	 */
	private static String getVersionCode(Context context, String packageName) {
		String versionCode = "";
		try {
			PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			versionCode = String.valueOf(localPackageInfo.versionCode);
		} catch (NameNotFoundException localNameNotFoundException) {
			DebugPrint.printError("IABL", "Package not found. could not get version code.");
		}
		return versionCode;
	}
}
