/*
 * Supplies a site id, a site key and a media id. The sandbox values are used only when
 * CommonConst.APPDRIVER_DEBUG and CommonConst.DEBUG are both true; when DEBUG is false, the
 * production values are returned whatever APPDRIVER_DEBUG holds.
 */
package jp.galbera.s_ojisama1.constant;

public class AppDriverConst {
	public static final int SITE_ID = 0; // 本番
	public static final String SITE_KEY = "YOUR_SITE_KEY"; // 本番

	public static final int SANDBOX_SITE_ID = 0; // サンドボックス
	public static final String SANDBOX_SITE_KEY = "YOUR_SANDBOX_SITE_KEY"; // サンドボックス

	public static final int getSiteId() {
		return CommonConst.APPDRIVER_DEBUG && CommonConst.DEBUG ? SANDBOX_SITE_ID : SITE_ID;
	}

	public static final String getSiteKey() {
		return CommonConst.APPDRIVER_DEBUG && CommonConst.DEBUG ? SANDBOX_SITE_KEY : SITE_KEY;
	}

	public static final int MEDIA_ID = 0; // 本番
	public static final int SANDBOX_MEDIA_ID = 0; // サンドボックス

	public static final int getMediaId() {
		return CommonConst.APPDRIVER_DEBUG && CommonConst.DEBUG ? SANDBOX_MEDIA_ID : MEDIA_ID;
	}
}
