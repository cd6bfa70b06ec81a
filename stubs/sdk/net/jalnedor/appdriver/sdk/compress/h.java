// Stand-in for the AppDriver ad SDK: its stored launch parameters.
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDKのプリファレンス
 */
final class h {
	private final SharedPreferences a;

	h(Context context) {
		a = context.getSharedPreferences("appdriver", Context.MODE_PRIVATE);
	}

	void a_6(String key, String value) {
		a.edit().putString(key, value).commit();
	}

	String a(String key, String defValue) {
		return a.getString(key, defValue);
	}

	/**
	 * 保存された識別子
	 */
	String a() {
		return a("identifier", null);
	}
}
