/*
 * Holds app-wide switches and limits. The flags are non-final statics, so every reader sees any
 * change made at run time.
 */
package jp.galbera.s_ojisama1.constant;

public class CommonConst {
	public static boolean DEBUG = false; // リリース時はfalse
	public static boolean TEXT_DEBUG = false; // text設定チェック
	public static boolean TITLE_DEBUG = false;  // タイトル画面からの開始
	public static boolean MENU_DEBUG = true; // メニュー画面からの開始
	public static boolean NOVEL_MENU_DEBUG = true; // ノベルメニュー画面からの開始
	public static boolean EXPANSION_DOWNLOAD_DEBUG = false; // expansionDownload用
	public static boolean APP_PURCHASE_DEBUG = true;
	public static boolean SERVER_DEBUG = true; // サーバー接続切替用フラグ
	/**
	 * Has an effect only together with DEBUG: AppDriverConst picks sandbox values when both are
	 * true, so with DEBUG false the production values are used.
	 */
	public static boolean APPDRIVER_DEBUG = true; // AppDriver接続切替用フラグ

	public static boolean SCREEN_TOP_INITIAL = true;

	
	public static final int TICKET_CHARGE_MAX = 5;
	
	public static final int WORK_CONSUME_PHYSICAL = 25;
	
	public static final int PHYSICAL_RECOVER_MAX = 100;
	
	public static boolean KEEPS_BGM_PLAYING = false;
	
	public static final String PACKAGE_NAME = "jp.galbera.s_ojisama1"; // 本番

	
	public static int CHARACTER_NUM = 7;
	
	/**
	 * Formed once, at class load, by appending PACKAGE_NAME as the id query parameter of the store
	 * page address.
	 */
	public static String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id="+CommonConst.PACKAGE_NAME;
	
	// 全体にかかるdebugログのためのタグ名
	public static final String TAG_NAME = "S_OJISAMA";

	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static String LOBI_CLIENT_ID = "YOUR_LOBI_CLIENT_ID";

}
