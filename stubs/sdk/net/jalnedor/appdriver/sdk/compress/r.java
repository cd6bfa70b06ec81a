// Stand-in for the AppDriver ad SDK: makes report tasks for a context.
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 報告処理
 */
final class r {
	/** コンテキスト */
	final WeakReference<Context> a;

	r(Context context) {
		a = new WeakReference<Context>(context);
	}

	/**
	 * 保存された識別子で報告タスクを作る
	 */
	f a(Context context) {
		return new f(context, new h(context).a());
	}
}
