// Stand-in for the AppDriver ad SDK: the settings registered by setup.
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.util.Log;

/**
 * 設定パラメータ
 */
final class i {
	/** 登録された設定 */
	private static i a;

	private final int mMediaId;
	private final String mIdentifier;
	private final int mMode;
	private final int mSetupFlag;
	private boolean mVerbose = false;
	private String mUserIdentifier = null;
	private long mRefreshTime = 0;
	/** setupが終わったか */
	private volatile boolean mReady = false;

	private i(int mediaId, String identifier, int mode, int setupFlag) {
		mMediaId = mediaId;
		mIdentifier = identifier;
		mMode = mode;
		mSetupFlag = setupFlag;
	}

	/**
	 * 登録された設定を返す
	 * @throws q setup前の場合
	 */
	static synchronized i a(Context context) throws q {
		if (a == null) {
			throw new q("AppDriver SDK is not set up");
		}
		return a;
	}

	/**
	 * 設定を登録する
	 * @param setupFlag 0:本番、1:サンドボックス
	 */
	static synchronized void a(Context context, int mediaId, String identifier, int mode, int setupFlag) {
		a = new i(mediaId, identifier, mode, setupFlag);
	}

	void a(boolean verbose) {
		mVerbose = verbose;
	}

	void a(String identifier) {
		mUserIdentifier = identifier;
	}

	void a(long refreshTime) {
		mRefreshTime = refreshTime;
	}

	/**
	 * setupが終わっているか
	 */
	boolean a_7() {
		return mReady;
	}

	/**
	 * setupの一段目: 設定を記録する
	 */
	void a_6() {
		Log.i("appdriver-log", "setup " + (mSetupFlag == 1 ? "sandbox" : "production") + " id=" + mMediaId
				+ " key=" + mIdentifier + " mode=" + mMode
				+ (mVerbose ? " user=" + mUserIdentifier + " refresh=" + mRefreshTime : ""));
	}

	/**
	 * setupの二段目: 使える状態にする
	 */
	void b_5() {
		mReady = true;
	}

	/**
	 * 動作モード
	 */
	int b() {
		return mMode;
	}
}
