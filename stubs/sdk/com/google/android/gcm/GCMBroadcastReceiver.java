// Stand-in for the GCM client library: receiver that hands push service intents to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GCMからのインテントを受け取り、アプリのGCMIntentServiceで処理させるレシーバー
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		runIntentInService(context, intent);
	}

	/**
	 * インテントを &lt;パッケージ名&gt;.GCMIntentService に渡す
	 */
	static void runIntentInService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
