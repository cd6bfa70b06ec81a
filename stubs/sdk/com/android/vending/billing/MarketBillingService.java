// Stand-in for the market's in-app billing service (API 2), answering as a market where nothing gets paid: every purchase is cancelled by the user.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Service {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_DEVELOPER_ERROR = 5;

	private static long sLastRequestId;

	@Override
	public IBinder onBind(Intent intent) {
		return new IMarketBillingService.Stub() {
			@Override
			public Bundle sendBillingRequest(Bundle request) {
				return MarketBillingService.this.sendBillingRequest(request);
			}
		};
	}

	/**
	 * Answers one request bundle. Requests that the market finishes later get a request id, and
	 * their result goes to the app's package as a RESPONSE_CODE broadcast.
	 */
	protected Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putInt("RESPONSE_CODE", RESULT_OK);
		} else if ("REQUEST_PURCHASE".equals(method) || "RESTORE_TRANSACTIONS".equals(method)
				|| "CONFIRM_NOTIFICATIONS".equals(method)) {
			long requestId = ++sLastRequestId;
			response.putInt("RESPONSE_CODE", RESULT_OK);
			response.putLong("REQUEST_ID", requestId);
			Intent result = new Intent("com.android.vending.billing.RESPONSE_CODE")
					.setPackage(request.getString("PACKAGE_NAME"))
					.putExtra("request_id", requestId);
			if ("REQUEST_PURCHASE".equals(method)) {
				// The checkout page: nothing is paid here, so the buyer leaves it and the request
				// comes back cancelled once the app opens it.
				result.putExtra("response_code", RESULT_USER_CANCELED);
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) requestId,
						result, PendingIntent.FLAG_IMMUTABLE));
			} else {
				// Nothing was ever bought, so there is no order to restore or confirm.
				result.putExtra("response_code", RESULT_OK);
				sendBroadcast(result);
			}
		} else {
			// GET_PURCHASE_INFORMATION included: this market never sends a notification id to ask about.
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}
}
