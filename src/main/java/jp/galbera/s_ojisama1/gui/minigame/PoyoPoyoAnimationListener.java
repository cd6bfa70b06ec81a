package jp.galbera.s_ojisama1.gui.minigame;

/**
 * なでなでアニメーションリスナー
 * 
 * 
 */
public interface PoyoPoyoAnimationListener {
	/**
	 * なでなでアニメーション終了
	 * 
	 */
	public void animationEnd();
}
