/*
 * Relays broadcasts to services. Each billing broadcast is rebuilt as a new intent addressed
 * explicitly to BillingService, copying only the extras that branch reads. A connectivity change
 * is handed to the expansion downloader library, which may start DownloadService.
 */
package jp.galbera.s_ojisama1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import jp.galbera.s_ojisama1.billing.BillingConstant;
import jp.galbera.s_ojisama1.billing.BillingService;
import jp.galbera.s_ojisama1.expansion.DownloadService;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class SoReceiver extends BroadcastReceiver {
    /**
     * Entry point for asynchronous Billing messages and connectivity changes.
     * PURCHASE_STATE_CHANGED, IN_APP_NOTIFY and RESPONSE_CODE messages are
     * forwarded to the {@link BillingService} class; IN_APP_NOTIFY is turned
     * into a GET_PURCHASE_INFORMATION request. A connectivity change starts
     * the expansion file download service if required.
     *
     * @param context
     *            the context
     * @param intent
     *            the received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // In each branch the extras of the incoming intent are read before the intent variable is
        // reassigned to the outgoing one. Reversing that order would lose them.
        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            DebugUtil.log("SoReceiver.onReceive() - Purchase state changed");
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
            intent.setClass(context, BillingService.class);
            intent.putExtra("inapp_signed_data", signedData);
            intent.putExtra("inapp_signature", signature);
            context.startService(intent);
        }
        else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            DebugUtil.log("SoReceiver.onReceive() - Notify");
            String notifyId = intent.getStringExtra("notification_id");

            // The notification id is re-sent under the app's own action name rather than the one
            // received.
            intent = new Intent("jp.galbera.s_ojisama1.GET_PURCHASE_INFORMATION");
            intent.setClass(context, BillingService.class);
            intent.putExtra("notification_id", notifyId);
            context.startService(intent);
        }
        else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            DebugUtil.log("SoReceiver.onReceive() - Response Code");
            // Missing extras default to request id -1 and the ordinal of RESULT_ERROR, so an
            // incomplete broadcast is forwarded as an error.
            long requestId = intent.getLongExtra("request_id", -1);
            int responseCodeIndex = intent.getIntExtra("response_code",
                    BillingConstant.ResponseCode.RESULT_ERROR.ordinal());
            intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
            intent.setClass(context, BillingService.class);
            intent.putExtra("request_id", requestId);
            intent.putExtra("response_code", responseCodeIndex);
            context.startService(intent);
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            DebugUtil.log("SoReceiver.onReceive() - Connectivity Changed");
            try {
                // A NameNotFoundException from the library is logged, and the broadcast is
                // otherwise dropped.
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                        DownloadService.class);
            } catch (PackageManager.NameNotFoundException e) {
                DebugUtil.err("SoReceiver.onReceive() - " + e);
            }
        }
        else {
            // Any other action is only logged.
            DebugUtil.err("SoReceiver.onReceive() - unexpected action: " + action);
        }
    }
}
