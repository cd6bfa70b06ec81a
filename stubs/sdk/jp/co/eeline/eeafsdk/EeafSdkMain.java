// Stand-in for the EEAF ad-conversion SDK: records each conversion and active-user report in the log instead of sending it.
package jp.co.eeline.eeafsdk;

import android.content.Context;
import android.util.Log;

/**
 * 成果通知SDK
 */
public final class EeafSdkMain {
	/** ログのタグ */
	private static final String TAG = "EeafSdk";
	private EeafSdkMain() {
	}

	/**
	 * 初期化する
	 * @param context コンテキスト
	 */
	public static void adInit(Context context) {
		Log.i(TAG, "adInit package=" + context.getPackageName());
	}

	/**
	 * 成果を通知する
	 * @param context コンテキスト
	 * @param eeafNum 成果番号
	 * @param discountCode 割引コード
	 */
	public static void sendConversion(Context context, String eeafNum, String discountCode) {
		report(context, "conversion eeafNum=" + eeafNum + " discountCode=" + discountCode);
	}

	/**
	 * 金額付きで成果を通知する
	 * @param context コンテキスト
	 * @param eeafNum 成果番号
	 * @param discountCode 割引コード
	 * @param price 金額
	 */
	public static void sendConversion(Context context, String eeafNum, String discountCode, int price) {
		report(context, "conversion eeafNum=" + eeafNum + " discountCode=" + discountCode + " price=" + price);
	}

	/**
	 * アクティブユーザーを通知する
	 * @param context コンテキスト
	 */
	public static void sendActiveUser(Context context) {
		report(context, "activeUser");
	}

	private static void report(Context context, String what) {
		Log.i(TAG, what + " package=" + context.getPackageName());
	}
}
