/*
 * Defines the string keys used as Intent extra names between screens, grouped by the screen they
 * serve. A value reaches the target screen only when the sending and the receiving code use the
 * same constant. Each value string is a distinct key, so two constants whose names look alike
 * still carry separate extras.
 */
package jp.galbera.s_ojisama1.constant;

public class ActivityParam {
	
	/**
	 * START_APP and STATUS_START_APP have different values, so an extra stored under one cannot be
	 * read under the other.
	 */
	public static final String START_APP = "ExtraStartApp";

	public static final String STATUS_START_APP = "ExtraStatusStartApp";

	public static final String GET_INQUIRY = "ExtraGetInquiry";
	public static final String GET_NEWS = "ExtraGetNews";
	public static final String VIEW_PRESENTBOX = "ExtraViewPresentbox";
	public static final String VIEW_TICKET = "ExtraViewTicket";
	public static final String CHARGE_TICKET = "ExtraChargeTicket";
	public static final String GET_TAKEOVER = "ExtraGetTakeover";
	public static final String GET_EVENT = "ExtraGetEvent";
	public static final String GET_EVENTHISTORY = "ExtraGetEventhistory";

	/**
	 *  ガチャ画面に渡す引数
	 */
	public static final String GACHA_PLAY_GACHA = "ExtraGachaPlayGacha";
	/**
	 * ガチャ種類
	 */
	public static final String KIND_GACHA = "ExtraKindGacha";


	// region プレミアム
	public static final String VIEW_LIFEPOINT = "ExtraViewLifepoint";
	public static final String PREMIUM_GET_PREMIUM = "ExtraPremiumGetPremium";
	public static final String CHARGE_LIFEPOINT = "ExtraChargeLifepoint";
	public static final String PREMIUM_CHARACTER_NUM = "ExtraPremiumCharacterNum"; // 選択したキャラクター
	// endregion

	// region お仕事
	public static final String WORK_PHYSICAL = "ExtraWorkPhysical";
	/**
	 * START_WORK and DONE_WORK are separate keys, and each must be read with the same constant
	 * that wrote it.
	 */
	public static final String START_WORK = "ExtraStartWork";
	public static final String DONE_WORK = "ExtraDoneWork";
	// endregion

	// region 依頼
	public static final String MISSION_RESULT = "ExtraMissionResult";
	public static final String MISSION_NUM = "ExtraMissionNum";
	// endregion

	// region ショップ
	public static String SHOP_INITIAL_ITEM_KIND = "ExtraShopInitialItemKind";
	/**
	 * These shop keys are static but not final, so a reassignment at run time changes the key for
	 * every later writer and reader.
	 */
	public static String SHOP_ITEM_KIND = "ExtraShopItemKind";
	public static String SHOP_ITEM_NUM = "ExtraShopItemNum";
	public static String SHOP_GET_COIN = "ExtraShopGetCoin";
	public static String SHOP_BUY_SHOP = "ExtraShopBuyShop"; // どのショップか
	// endregion

	// region StoryActivityなど
	public static final String DONE_EVENT = "ExtraDoneEvent";
	public static final String STORY_PREMIUM = "ExtraStoryPremium";
	public static final String STORY_VIEW_STORY = "ExtraStoryViewStory";
	/**
	 * Its value differs from STORY_VIEW_STORY's value, so these two constants name different
	 * extras.
	 */
	public static final String STATUS_VIEW_STORY = "ExtraViewStory";
	public static final String STILL_STORY_DATA = "ExtraStillStoryData";
	public static final String STORY_ENDING = "ExtraStoryEnding";
	/**
	 * Its value differs from STORY_ENDING's value, so these two constants name different extras.
	 */
	public static final String STATUS_GET_ENDING = "ExtraGetEnding";
	public static final String STORY_INITIAL_PAGE = "ExtraStoryInitialPage";
	public static final String STORY_IS_SELECTED_ENDING_PREMIUM = "ExtraStoryIsSelectedEndingPremium"; // ストーリー画面に遷移するとき、すでにエンディングプレミアムを選択したかどーか
	public static final String STATUS_CHECK_EDITEM = "ExtraCheckEditem";
	public static final String ENDING_SELECT = "ExtraEndingSelect";
	// endregion

	//region コイン不足
	public static final String COIN_LACK_DISPLAY = "ExtraCoinLackDisplay";
	/**
	 * Read this extra through the constant, since its value string does not follow the same
	 * spelling as the other keys.
	 */
	public static final String COIN_GET_COIN = "ExtranCoinGetCoin";
	//endregion

	//region ノベル
	public static final String NOVELFINISH_CODE = "ExtraNovelFinishCode"; // ノベルコード
	public static final String NOVELFINISH_PA = "ExtraNovelFinishPa"; // PA_NO
	public static final String NOVELFINISH_PCODE = "ExtraNovelFinishPcode"; // PCODE
	//endregion

	//region ExpansionDownload
	/** エクスパンションファイルダウンロード用、シナリオ画面からか */
	public static final String EVENT_DOWNLOAD_IS_SCENARIO = "EventScenarioIsScenario";
	/** エクスパンションファイルダウンロード用、ダウンロードするイベントナンバー */
	public static final String EVENT_ONE = "ExtraEventOne";
	/** エクスパンションファイルダウンロード用、イベント終了済みか */
	public static final String EVENT_ONE_DONE = "ExtraEventOneDone";
	public static final String EVENT_ONE_HISTORY = "ExtraEventOneHistory";
	/** エクスパンションファイルダウンロード用、イベントプレミアムリスト */
	public static final String EVENT_PREMIUM_LIST = "ExtraEventPremiumList";
	//endregion

}
