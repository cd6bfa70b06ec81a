/*
 * Holds the minigame play-count recovery interval: 60 * 10 = 600 seconds.
 */
package jp.galbera.s_ojisama1.constant;

public class MinigameConst
{
	/**
	 * 1ゲームケーム回復に必要な秒数
	 */
	public static final int COUNT_RECOVER_TIME = 60 * 10;
	
	
}
