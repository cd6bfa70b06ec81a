// Stand-in for the AppDriver ad SDK: public entry points handing on to the SDK's compress package.
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.jalnedor.appdriver.sdk.compress.a;

/**
 * AppDriver SDK
 */
public final class ADAService {

	private ADAService() {
	}

	/**
	 * 設定パラメータを登録する
	 * @param activity Activity
	 * @param siteId サイトID
	 * @param siteKey サイトキー
	 */
	public static void setup(Activity activity, int siteId, String siteKey) {
		a.a().setup(activity, siteId, siteKey);
	}

	/**
	 * サンドボックス用の設定パラメータを登録する
	 * @param activity Activity
	 * @param siteId サイトID
	 * @param siteKey サイトキー
	 */
	public static void setupInSandbox(Activity activity, int siteId, String siteKey) {
		a.a().b(activity, siteId, siteKey);
	}

	/**
	 * オファーウォールを開く
	 * @param activity Activity
	 * @param mediaId メディアID
	 * @param identifier 識別子
	 */
	public static void openOfferWall(Activity activity, int mediaId, String identifier) {
		FrameLayout offerWall = a.a(activity, mediaId, identifier);
		if (offerWall != null) {
			activity.addContentView(offerWall, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
