// Stand-in for the AppDriver ad SDK: a task that delivers its queued reports (to the log: no ad server here).
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * 報告タスク
 */
final class f implements Runnable {
	private final String a;
	private final String b;
	private final ArrayList<k> c = new ArrayList<k>();

	f(Context context, String identifier) {
		a = context.getPackageName();
		b = identifier;
	}

	/**
	 * 報告を追加する
	 */
	void a(k report) {
		c.add(report);
	}

	public void run() {
		for (k report : c) {
			Log.i("appdriver-log", "report " + report + " package=" + a + " identifier=" + b);
		}
	}
}
