/*
 * Adapts Animation.AnimationListener so subclasses implement only a no-argument end callback. The
 * end event is forwarded, and start and repeat events are ignored.
 */
package jp.galbera.s_ojisama1.anim;

import android.view.animation.Animation;

/**
 * 終了時の処理のみ実装すればよい {@link Animation.AnimationListener} の抽象クラス。
 */
public abstract class SimpleAnimation implements Animation.AnimationListener {
	/**
	 * このメソッドでアニメーション終了時の処理を実装する
	 */
	public abstract void onAnimationEnd();

	@Override
	public void onAnimationEnd(Animation animation) {
		onAnimationEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
