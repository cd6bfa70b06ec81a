/*
 * Waits for up to three animations to finish, then calls one listener's onAnimationEnd. The
 * constructor sets an end listener on each non-null animation, replacing any listener it had, and
 * counts a null animation as already finished.
 */
package jp.galbera.s_ojisama1.anim;

import android.view.animation.Animation;

/**
 * 3つのアニメーションを監視。
 *
 */
public class TripleAnimation {

	//	アニメーションと終了監視リスナー
	private Animation mAnim1;
	private Animation mAnim2;
	private Animation mAnim3;
	private SimpleAnimation mListener;

	//	アニメーション終了フラグ
	private boolean mAnim1End;
	private boolean mAnim2End;
	private boolean mAnim3End;

	public TripleAnimation(Animation anim1, Animation anim2, Animation anim3, SimpleAnimation listener) {
		this.mAnim1 = anim1;
		this.mAnim2 = anim2;
		this.mAnim3 = anim3;
		this.mListener = listener;
		onAnimAllEnd();
	}

	/**
	 * 全アニメーション終了監視&終了リスナー呼び出し
	 */
	private void onAnimAllEnd() {
		if(mAnim1 != null) {
			mAnim1.setAnimationListener(new SimpleAnimation() {
				@Override
				public void onAnimationEnd() {
					// Each end sets its own flag and fires the listener only when all three flags
					// are set. The flags are never reset, and if all three animations are null no
					// callback is ever made.
					mAnim1End = true;
					if(mAnim1End && mAnim2End && mAnim3End) {
						mListener.onAnimationEnd();
					}
				}
			});
		}
		else {
			mAnim1End = true;
		}
		if(mAnim2 != null) {
			mAnim2.setAnimationListener(new SimpleAnimation() {
				@Override
				public void onAnimationEnd() {
					mAnim2End = true;
					if(mAnim1End && mAnim2End && mAnim3End) {
						mListener.onAnimationEnd();
					}
				}
			});
		}
		else {
			mAnim2End = true;
		}
		if(mAnim3 != null) {
			mAnim3.setAnimationListener(new SimpleAnimation() {
				@Override
				public void onAnimationEnd() {
					mAnim3End = true;
					if(mAnim1End && mAnim2End && mAnim3End) {
						mListener.onAnimationEnd();
					}
				}
			});
		}
		else {
			mAnim3End = true;
		}
	}
}
