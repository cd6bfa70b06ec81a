package jp.galbera.s_ojisama1.anim;

/**
 * 動的演出制御完了時の通知リスナ。
 */
public interface OnDynamicStagingListener {
	/**
	 * 動的演出の完了時に呼ばれる
	 */
	void onStagingEnd();
}
