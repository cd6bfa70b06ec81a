/*
 * Runs setup on the thread started by a.executeOnce. It first makes two calls on i.a(appContext),
 * then acts only if the mode from b() is non-zero. In that case it stores the launch Intent's
 * query parameters and sends one task that holds a request for each mode bit that is set.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * AppDriverSDKのsetup実行クラス
 *
 */
final class b implements Runnable {

	private a appDriver;
	private Context appContext;
	private Activity activity;

	b(a appDriver, Context appContext, Activity activity) {
		this.appDriver = appDriver;
		this.appContext = appContext;
		this.activity = activity;
	}

	public final void run() {
		Log.i("appdriver-log", "AppDriver SDK setup start");
		try {
			i.a(appContext).a_6();
			i.a(appContext).b_5();
			if (i.a(appContext).b() != 0) {
				// 起動Intentのパラメータを保存する
				Uri openUrl = activity.getIntent().getData();
				if (openUrl != null) {
					h preferencesHandler = new h(activity);
					preferencesHandler.a_6("click_id", openUrl.getQueryParameter("click_id"));
					// The query key cookie_identifier is stored under the name identifier.
					preferencesHandler.a_6("identifier", openUrl.getQueryParameter("cookie_identifier"));
					preferencesHandler.a_6("user", openUrl.getQueryParameter("user"));
					preferencesHandler.a_6("advertisement", openUrl.getQueryParameter("advertisement"));
				}
				r processor = new r(appContext);
				Context context = processor.a.get();
				if (context != null) {
					f task = processor.a(context);
					int mode = i.a(context).b();
					if (mode > 0) {
						// With mode 3 both bits are set, so t and s go into the same task.
						if ((mode & 2) == 2) task.a(new t());
						if ((mode & 1) == 1) task.a(new s());
						a.executeOnce(task);
					} else {
						Log.w("appdriver-log", "can not execute under indicated mode");
					}
				}
				// This line is logged only when the mode is non-zero.
				Log.i("appdriver-log", "AppDriver SDK setup end");
			}
		} catch (q e) {
			Log.e("appdriver-log", "AppDriver SDK setup failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}
}
