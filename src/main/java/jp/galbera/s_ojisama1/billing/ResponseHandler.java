/*
 * Passes market responses from BillingService to a single observer held in a static field. Each
 * relay method does nothing while no observer is registered, so responses that arrive then are
 * lost. register replaces any earlier observer, and passing null stops delivery.
 */
package jp.galbera.s_ojisama1.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import jp.galbera.s_ojisama1.billing.BillingConstant.PurchaseState;
import jp.galbera.s_ojisama1.billing.BillingConstant.ResponseCode;

/**
 * BillingService が受けたマーケットの応答を、登録された {@link PurchaseObserver} へ渡す。
 * BillingService はシステムが起動した別インスタンスのこともあるので、static で仲介する。
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * 応答を受け取る監視クラスを登録する
	 */
	public static synchronized void register(PurchaseObserver observer) {
		// The observer registered last receives every later response.
		sPurchaseObserver = observer;
	}

	/**
	 * 課金サポート可否の応答
	 */
	static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	/**
	 * マーケットの購入画面を開く
	 */
	static void buyPageIntentResponse(Activity activity, PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(activity, pendingIntent, intent);
		}
	}

	/**
	 * 注文の状態の通知。数量はマーケットから届かないので 1 とする。
	 */
	static void purchaseResponse(PurchaseState purchaseState, String productId, long purchaseTime,
			String notificationId, int startId) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
					notificationId, startId);
		}
	}

	/**
	 * 購入リクエストへの RESPONSE_CODE
	 */
	static void responseCodeReceived(BillingService.RequestPurchase request, ResponseCode responseCode) {
		// Java picks this overload or the RestoreTransactions one from the compile-time type of
		// request, which each subclass's responseCodeReceived supplies.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * リストアへの RESPONSE_CODE
	 */
	static void responseCodeReceived(BillingService.RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
