// Stand-in for the AppDriver ad SDK: a request to its server (to the log: no ad server here).
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * サーバーへのリクエスト
 */
final class c implements Runnable {
	private final a a;
	private final String b;
	private final Bundle c;

	c(a owner, Activity activity, Bundle contents) {
		a = owner;
		b = activity.getPackageName();
		c = contents;
	}

	public void run() {
		StringBuilder params = new StringBuilder();
		for (String key : c.keySet()) {
			params.append(' ').append(key).append('=').append(c.get(key));
		}
		Log.i("appdriver-log", "request package=" + b + params);
	}
}
