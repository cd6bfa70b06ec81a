package jp.galbera.s_ojisama1.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import java.lang.reflect.Method;

import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
 * messages to this application so that we can update the UI.
 */
abstract public class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Handler handler) {
		mHandler = handler;
	}
	
	/**
	 * This is the callback that is invoked when Android Market sends a response
	 * to an in-app billing request.
	 * 
	 * @param request the request that we are responding to
	 * @param responseCode the result of the request
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			BillingConstant.ResponseCode responseCode);
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			BillingConstant.ResponseCode responseCode);
	
	public abstract void onPurchaseStateChange(BillingConstant.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String notificationId, int startId);

	/**
	 * This is called when there is an in-app billing supported response.
	 * @param supported true if in-app billing is supported.
	 */
	public abstract void onBillingSupported(boolean supported);


	// 購入のWindow用
	void startBuyPageActivity(Activity activity, PendingIntent pendingIntent, Intent intent) {

		try {
			mStartIntentSender = activity.getClass().getMethod(
					"startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			
			mStartIntentSender = null;
		}

		if (mStartIntentSender != null) {
			// activity.startIntentSender(pendingIntent.getIntentSender(),
			// intent, 0, 0, 0) をリフレクションで呼び出す
			try {
				
				mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
				mStartIntentSenderArgs[1] = intent;
				mStartIntentSenderArgs[2] = Integer.valueOf(0);
				mStartIntentSenderArgs[3] = Integer.valueOf(0);
				mStartIntentSenderArgs[4] = Integer.valueOf(0);
				mStartIntentSender.invoke(activity, mStartIntentSenderArgs);
			} catch (Exception e) {
				DebugUtil.err("error starting activity");
			}
		} else {
			try {
				// startIntentSender が取得できない場合は PendingIntent を直接送る
				pendingIntent.send(activity, 0 /* code */, intent);
			} catch (PendingIntent.CanceledException e) {
				DebugUtil.err("error starting activity");
			}
		}
	}

	void postPurchaseStateChange(final BillingConstant.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String notificationId, final int startId) {
		// Handler のスレッドで onPurchaseStateChange を呼び出す
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity,
						purchaseTime, notificationId, startId);
			}
		});
	}

	// startIntentSender をリフレクションで取得するためのシグネチャ
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
			IntentSender.class, Intent.class, int.class, int.class, int.class };
	private Method mStartIntentSender;
	private Object[] mStartIntentSenderArgs = new Object[5];
}
