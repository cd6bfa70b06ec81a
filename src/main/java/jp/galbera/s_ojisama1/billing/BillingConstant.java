/*
 * Constants for talking to the market's in-app billing service. The two enums turn the market's
 * integer result codes and purchase states into named values by position, so their order must not
 * change. The strings are the bind action and package, the intent actions and extras that carry
 * market notifications into BillingService, and the bundle keys sent and read for each billing
 * request.
 */
package jp.galbera.s_ojisama1.billing;

/**
 * アプリ内課金(マーケットの課金サービス)で使う定数
 */
public class BillingConstant {
	/**
	 * マーケットが返す結果コード。並び順(ordinal)がマーケットの数値コードになる。
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		// 範囲外のコードは RESULT_ERROR とする
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// Example: code 3 gives RESULT_BILLING_UNAVAILABLE. Both 7 and -1 fall outside the
			// seven values and become RESULT_ERROR, so an unknown code is always handled as a
			// failure.
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/**
	 * 注文の状態。並び順(ordinal)がマーケットの purchaseState になる。
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		// 範囲外の状態は CANCELED とする
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// Example: 2 gives REFUNDED. Both 3 and -1 give CANCELED, so an unknown state is never
			// treated as a purchase.
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	// マーケットの課金サービスへの接続
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	// SoReceiver から BillingService へ渡されるアクション
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String ACTION_GET_PURCHASE_INFORMATION = "jp.galbera.s_ojisama1.GET_PURCHASE_INFORMATION";

	// インテントの extra
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	// マーケットへのリクエスト
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	/**
	 * Every request carries this value, which makeRequestBundle puts under
	 * BILLING_REQUEST_API_VERSION.
	 */
	public static final int API_VERSION = 2;

	// マーケットからの応答
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * run() returns this value when no RESPONSE_CODE is awaited. Because it is negative,
	 * runIfConnected does not record the request in mSentRequests.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
