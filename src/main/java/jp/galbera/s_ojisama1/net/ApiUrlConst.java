/*
 * Builds the remote API's endpoint addresses once, during class initialisation, by joining one
 * base address with a dotted path for each call. getBaseUrl picks the base: the system property
 * when it is set, else the debug host when CommonConst.DEBUG and SERVER_DEBUG are both true, else
 * the normal host. Each public constant holds a complete address, and ApiUrlRequest adds query
 * strings to these constants. The property and the flags must already be set when the class is
 * first used, because changing them afterwards does not change the constants.
 */
package jp.galbera.s_ojisama1.net;

import jp.galbera.s_ojisama1.constant.CommonConst;

public class ApiUrlConst {

	/**
	 * Returns a prefix that each path is appended to directly, so any base, including one taken
	 * from the property, must end with a slash: a base ending in "api" without the slash would
	 * turn version into "apiversion".
	 */
	private static final String getBaseUrl(){
		// A set jp.galbera.s_ojisama1.api.base (e.g. a local stand-in's base) replaces both hosts.
		String base = System.getProperty("jp.galbera.s_ojisama1.api.base");
		// The property takes priority over the debug flags: when it is set, neither CommonConst
		// flag is checked.
		if(base != null) return base;
		 // デバッグ && サーバーデバッグ
		if(CommonConst.DEBUG && CommonConst.SERVER_DEBUG){			
			return "https://debug.game-api.example/api/";
		}else{
			return "https://game-api.example/api/";
			
		}
	}
	/**
	 * Each constant calls getBaseUrl again while the class initialises. The paths have no leading
	 * slash because the base already ends with one.
	 */
	public static final String VERSION = getBaseUrl() + "version";
	public static final String START_APP = getBaseUrl() + "start.app";
	public static final String START_NEW = getBaseUrl() + "start.new";
	public static final String GET_INHERIT = getBaseUrl() + "get.inherit";
	public static final String GET_TAKEOVER = getBaseUrl() + "get.takeover";
	public static final String CHANGE_TAKEOVER = getBaseUrl() + "change.takeover";
	public static final String DONE_TUTORIAL = getBaseUrl() + "done.tutorial";
	public static final String START_WORK = getBaseUrl() + "start.work";
	public static final String DONE_WORK = getBaseUrl() + "done.work";
	public static final String GET_PREMIUM = getBaseUrl() + "get.premium";
	public static final String VIEW_TICKET = getBaseUrl() + "view.ticket";
	public static final String VIEW_LIFEPOINT = getBaseUrl() + "view.lifepoint";
	public static final String CHANGE_TARGET = getBaseUrl() + "change.target";
	public static final String GET_NEWS = getBaseUrl() + "get.news";
	public static final String GET_INQUIRY = getBaseUrl() + "get.inquiry";
	public static final String VIEW_STORY = getBaseUrl() + "view.story";
	public static final String GET_STORY = getBaseUrl() + "get.story";
	public static final String DONE_STORY = getBaseUrl() + "done.story";
	public static final String GET_COIN = getBaseUrl() + "get.coin";
	public static final String BUY_SHOP = getBaseUrl() + "buy.shop";
	public static final String PLAY_GACHA = getBaseUrl() + "play.gacha";
	public static final String CHARGE_TICKET = getBaseUrl() + "charge.ticket";
	public static final String CHARGE_LIFEPOINT = getBaseUrl() + "charge.lifepoint";
	public static final String ADD_COIN = getBaseUrl() + "add.coin";
	public static final String GET_ENDING = getBaseUrl() + "get.ending";
	public static final String START_MISSION = getBaseUrl() + "start.mission";
	public static final String VIEW_PRESENTBOX = getBaseUrl() + "view.presentbox";
	public static final String GET_PRESENT = getBaseUrl() + "get.present";
	public static final String INPUT_PRESENT = getBaseUrl() + "input.present";
	public static final String SEND_INQUIRY = getBaseUrl() + "send.inquiry";
	public static final String DONE_INHERIT = getBaseUrl() + "done.inherit";
	public static final String GET_IMAGE = getBaseUrl() + "get.image";
	public static final String CHECK_EDITEM = getBaseUrl() + "check.editem";
	public static final String GET_EVENT = getBaseUrl() + "get.event";
	public static final String DONE_EVENT = getBaseUrl() + "done.event";
	public static final String GET_EVENTHISTORY = getBaseUrl() + "get.eventhistory";
	public static final String GET_EVENTPREMIUM = getBaseUrl() + "get.eventpremium";
	public static final String REGISTER_TOKEN = getBaseUrl() + "register.token";
	public static final String RELEASED_TOKEN = getBaseUrl() + "released.token";
	public static final String START_GOLD_MISSION = getBaseUrl() + "start.gold.mission";
	public static final String DONE_TNU_STORY = getBaseUrl() + "done.tnu.story";
	public static final String RESET_EVENT_STORY = getBaseUrl() + "reset.event.story";
	public static final String VIEW_EVENT_STORY = getBaseUrl() + "view.event.story";
	public static final String PUSH_STATUS = getBaseUrl() + "push.status";
	public static final String POYO_STATUS = getBaseUrl() + "poyo.status";
	public static final String POYO_TOUCH = getBaseUrl() + "poyo.touch"; 
	public static final String POYO_GIFT = getBaseUrl() + "poyo.gift";
	public static final String POYO_ITEM = getBaseUrl() + "poyo.item";
	public static final String POYO_RANKING = getBaseUrl() + "poyo.ranking";
	public static final String POYO_TWEET = getBaseUrl() + "poyo.tweet";

}
