/*
 * Runs on the client's handler and drops the response unless its request is still in
 * BillingClient.checksInProgress, so a response that arrives after that request has left the set
 * is ignored. Otherwise it parses the response and then calls finishCheck whatever the outcome.
 */
package com.almero.app.appsplay.iabl.client;

import com.almero.app.appsplay.iabl.client.util.DebugPrint;

final class VerifyResultTask
implements Runnable
{
	final BillingResponseListener listener;
	private final String resultData;

	VerifyResultTask(BillingResponseListener billingresponselistener, String s)
	{
		super();
		listener = billingresponselistener;
		resultData = s;
	}

	@Override
	public final void run()
	{
		DebugPrint.print("IABL", "verifyResult Received response.");
		if(!BillingClient.checksInProgress.contains(listener.request))
		{
			return;
		} else
		{
			DebugPrint.print("IABL", "verifyResult m_oChecksInProgress.a_sResultData=" + resultData);
			listener.parseResponse(resultData);
			// This also covers parse paths that return without calling handleResponse or
			// notifyError.
			listener.checker.finishCheck(listener.request);
			return;
		}
	}

}
