package jp.galbera.s_ojisama1.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * {@link android.view.animation.Animation} のUtilクラス。
 */
public class AnimUtil {
	/**
	 * 指定された {@link View} を点滅させる
	 * @param view 対象 {@link View}
	 */
	public static void setBlink(View view) {
		// Fades from fully opaque to fully transparent over 1000 ms. The fade repeats without end
		// until the view's animation is cleared or replaced.
		AlphaAnimation animBlink = new AlphaAnimation(1.0f, 0.0f);
		animBlink.setDuration(1000);
		animBlink.setRepeatCount(AlphaAnimation.INFINITE);
		view.startAnimation(animBlink);
	}
}
