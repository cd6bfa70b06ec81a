// Stand-in for the AppDriver ad SDK: options for its setup.
package net.jalnedor.appdriver.sdk;

/**
 * SDK動作時の各種設定
 */
public class ADAServiceOption {
	/** 動作モード(ビット1:成果通知、ビット2:アクセス解析) */
	public int mode = 0;
	/** 詳細ログを出すか */
	public boolean verboseMode = false;
	/** 識別子 */
	public String identifier = null;
	/** 更新間隔(ミリ秒) */
	public long refreshTime = 0;
}
