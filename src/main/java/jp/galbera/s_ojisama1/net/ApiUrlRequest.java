/*
 * Turns ApiUrlConst endpoints into complete request addresses by appending a query string built
 * from the caller's arguments, using static methods that hold no state. Only some arguments are
 * URL-encoded as UTF-8: name1, name2, code and data for start.new, code for change.takeover and
 * done.inherit, and subject and body for send.inquiry. Every other value, uuid included, is
 * concatenated exactly as given, so a null argument becomes the text null. Most optional
 * parameters are left out when they are null or empty, and several methods add a fixed pf=android.
 */
package jp.galbera.s_ojisama1.net;

import java.net.URLEncoder;

public class ApiUrlRequest {
	
	public static String getVersionUrl()		
	{
		return ApiUrlConst.VERSION; 
	}

	public static String getStartAppUrl( String uuid )
	{
		// uuid is added unencoded and the platform is fixed, so uuid abc gives START_APP followed
		// by ?uuid=abc&pf=android.
		return  ApiUrlConst.START_APP + "?uuid=" + uuid  +  "&pf=android"; 
	}

	public static String getStartNewUrl( String name1 , String name2,String code, String data )
	{
		StringBuilder ret = new StringBuilder();
		try {

			// Java evaluates the target of each append before its argument. If encoding name2
			// throws, as URLEncoder.encode does on null, "&name2=" is already in the builder, and
			// the catch returns that partial address.
			ret.append(ApiUrlConst.START_NEW) .append("?name1=") .append(URLEncoder.encode(name1, "UTF-8")).append("&name2=") .append(URLEncoder.encode(name2, "UTF-8"));	
			// code and data are optional: a null or empty value leaves the parameter out rather
			// than sending it with no value.
			if(code !=null && !code.equals("")) {
				ret.append("&code=" + URLEncoder.encode(code, "UTF-8"));
			}
			if (data != null && !data.equals("")) {
				ret.append("&data=" + URLEncoder.encode(data, "UTF-8"));
			}
		} catch (Exception e) {

		}
		// Whatever was appended before a failure is returned, so the result is never null, though
		// it may be incomplete.
		return ret.toString(); 
	}

	public static String getGetInheritUrl( String uuid )
	{
		return  ApiUrlConst.GET_INHERIT + "?uuid=" + uuid; 
	}

	public static String getGetTakeoverUrl( String uuid )
	{
		return  ApiUrlConst.GET_TAKEOVER + "?uuid=" + uuid; 
	}

	public static String getChangeTakeoverUrl( String uuid,String code ){
		// Starts as null, so a failed encode, such as one caused by a null code, makes the method
		// return null rather than a partial address.
		String ret = null;
		try {
			ret = ApiUrlConst.CHANGE_TAKEOVER + "?uuid=" + uuid + "&code=" + URLEncoder.encode(code, "UTF-8");
		} catch (Exception e) {
			
		}
		return ret;
	}

	
	public static String getDoneTutorialUrl( String uuid )
	{
		return  ApiUrlConst.DONE_TUTORIAL + "?uuid=" + uuid; 
	}
	
	public static String getStartWorkUrl( String uuid )
	{
		return  ApiUrlConst.START_WORK + "?uuid=" + uuid; 
	}
	
	public static String getDoneWorkUrl( String uuid )
	{
			return  ApiUrlConst.DONE_WORK+ "?uuid=" + uuid; 
	}

	public static String getGetPremiumUrl( String uuid, int target)
	{
		// int values are appended as decimal text, so target 3 gives &target=3.
		return  ApiUrlConst.GET_PREMIUM + "?uuid=" + uuid+ "&target=" + target; 
	}

	public static String getViewTicketUrl( String uuid )
	{
		return  ApiUrlConst.VIEW_TICKET + "?uuid=" + uuid; 
	}
	
	public static String getViewLifepointUrl( String uuid )
	{
		return  ApiUrlConst.VIEW_LIFEPOINT+ "?uuid=" + uuid; 
	}

	public static String getChangeTargetUrl( String uuid, int target,  String mode)
	{
		return  ApiUrlConst.CHANGE_TARGET + "?uuid=" + uuid+ "&target=" + target+ "&mode=" + mode; 
	}

	public static String getGetNewsUrl( String sp , String uuid)
	{
			// Only null leaves sp out. An empty sp still sends ?sp=&uuid=..., and when sp is
			// present it comes before uuid.
			if( sp == null)
			{
				return  ApiUrlConst.GET_NEWS + "?uuid=" + uuid; 
			}
			else
			{
				return  ApiUrlConst.GET_NEWS + "?sp=" + sp + "&uuid=" + uuid; 
			}
	}

	public static String getGetInquiryUrl( String uuid )
	{
		return  ApiUrlConst.GET_INQUIRY + "?uuid=" + uuid; 
	}

	public static String getViewStoryUrl( String uuid )
	{
		return  ApiUrlConst.VIEW_STORY + "?uuid=" + uuid; 
	}
	
	public static String getGetStoryUrl( String code)
	{
		// Unlike most calls, this one sends no uuid, only code.
		return  ApiUrlConst.GET_STORY + "?code=" + code; 
	}
	
	public static String getDoneStoryUrl( String uuid,String code,String pa )
	{
		// code and pa are inserted raw, so a null pa gives &pa=null.
		return  ApiUrlConst.DONE_STORY + "?uuid=" + uuid+ "&code=" + code+ "&pa=" + pa; 
	}

	
	public static String getGetCoinUrl( String uuid)
	{
		return  ApiUrlConst.GET_COIN+ "?uuid=" + uuid; 
	}
	
	public static String getBuyShopUrl( String uuid,String item )
	{
		return  ApiUrlConst.BUY_SHOP + "?uuid=" + uuid+ "&item=" + item; 
	}
	
	public static String getPlayGachaUrl( String uuid, String mode )
	{
		return  ApiUrlConst.PLAY_GACHA + "?uuid=" + uuid+ "&mode=" + mode; 
	}
	
	public static String getChargeTicketUrl( String uuid, int charge )
	{
		return  ApiUrlConst.CHARGE_TICKET + "?uuid=" + uuid+ "&charge=" + charge; 
	}
	
	public static String getChargeLifepointUrl( String uuid )
	{
		return  ApiUrlConst.CHARGE_LIFEPOINT+ "?uuid=" + uuid; 
	}

	public static String getAddCoinUrl( String uuid, String item )
	{
		return  ApiUrlConst.ADD_COIN + "?uuid=" + uuid+ "&item=" + item; 
	}
	
	public static String getGetEndingUrl( String uuid )
	{
		return  ApiUrlConst.GET_ENDING + "?uuid=" + uuid; 
	}
	
	public static String getStartMissionUrl( String uuid, String code )
	{
		return  ApiUrlConst.START_MISSION + "?uuid=" + uuid +"&code=" + code; 
	}
	
	public static String getViewPresentboxUrl( String uuid )
	{
		return  ApiUrlConst.VIEW_PRESENTBOX + "?uuid=" + uuid; 
	}
	
	public static String getGetPresentUrl( String uuid, String item )
	{
		return  ApiUrlConst.GET_PRESENT + "?uuid=" + uuid+ "&item=" + item; 
	}
	
	public static String getInputPresentUrl( String uuid, String code, String debug )
	{
		StringBuffer ret = new StringBuffer();
		ret.append(ApiUrlConst.INPUT_PRESENT) .append("?uuid=") .append(uuid) .append("&code=") .append(code);
		// debug is added only when it is non-empty, and it is not URL-encoded.
		if (debug!=null && !debug.equals("")) {
			ret.append("&debug="+debug);
		}
		return ret.toString(); 
	}
	
	public static String getSendInquiryUrl( String uuid, String subject, String body )
	{
		StringBuffer ret = new StringBuffer();

		try {
			ret.append(ApiUrlConst.SEND_INQUIRY) .append("?uuid=") .append(uuid);
			// subject is optional but body is always attempted. If body is null, the encode throws
			// before anything is appended, so the address ends after uuid or subject.
			if(subject != null && !subject.equals("")){
				ret.append("&subject=" + URLEncoder.encode(subject, "UTF-8"));
			}
			ret.append("&body=" + URLEncoder.encode(body, "UTF-8"));
		} catch (Exception e) {
			
		}
		
		return ret.toString(); 
	}
	
	public static String getDoneInheritUrl( String code )
	{
		// As in getChangeTakeoverUrl, a failed encode leaves this null, and null is returned.
		String ret = null;
		try {
			ret = ApiUrlConst.DONE_INHERIT + "?code=" + URLEncoder.encode(code, "UTF-8");
		} catch (Exception e) {

		}
		return ret;
	}

	public static String getGetImageUrl( String uuid, String code )
	{
		return  ApiUrlConst.GET_IMAGE + "?uuid=" + uuid + "&code=" + code; 
	}
	
	public static String getCheckEditemUrl( String uuid )
	{
		return  ApiUrlConst.CHECK_EDITEM + "?uuid=" + uuid; 
	}
	
	//イベントの有無を確認する
	public static String getGetEventUrl( String uuid, String pf )
	{
		// Here pf comes from the caller instead of being fixed. A null or empty pf is left out,
		// and uuid stays first.
		if(pf != null && !pf.equals("")){
			return ApiUrlConst.GET_EVENT + "?uuid=" + uuid + "&pf=" + pf;
		}
		return  ApiUrlConst.GET_EVENT + "?uuid=" + uuid; 
	}
	
	//イベントを既読にする
	public static String getDoneEventUrl( String uuid, String pf, int eid )
	{
		if(pf != null && !pf.equals("")){
			// eid always comes last, after pf when pf is present.
			return ApiUrlConst.DONE_EVENT + "?uuid=" + uuid  + "&pf=" + pf +"&eid=" + eid ; 
		}
		return  ApiUrlConst.DONE_EVENT + "?uuid=" + uuid  + "&eid=" + eid ; 
	}
	
	//イベントヒストリーを取得する
	public static String getGetEventhistoryUrl( String uuid, String pf )
	{
		if(pf != null && !pf.equals("")){
			return ApiUrlConst.GET_EVENTHISTORY+ "?uuid=" + uuid +"&pf=" + pf;
		}
		
		return  ApiUrlConst.GET_EVENTHISTORY + "?uuid=" + uuid; 
	}
	
	public static String getGetEventPremiumUrl( String uuid )
	{
		return  ApiUrlConst.GET_EVENTPREMIUM + "?uuid=" + uuid; 
	}
	
	//pushに必要なTOKENを登録する
	public static String getRegisterTokenUrl( String uuid, String token )
	{
		// token is inserted unencoded, and the parameters are laid out the same way as in
		// getReleasedTokenUrl.
		return  ApiUrlConst.REGISTER_TOKEN + "?uuid=" + uuid  + "&token=" + token +"&pf=android"  ; 
	}
	
	//pushに必要なTOKENを削除する
	public static String getReleasedTokenUrl( String uuid, String token )
	{
		return  ApiUrlConst.RELEASED_TOKEN + "?uuid=" + uuid  + "&token=" + token +"&pf=android" ; 
	}
	
	public static String getStartGoldMissionUrl( String uuid, String code )
	{
		return  ApiUrlConst.START_GOLD_MISSION + "?uuid=" + uuid + "&code=" + code; 
	}
	
	
	public static String getDoneTnuStoryUrl( String uuid, String code, String pa )
	{
		return  ApiUrlConst.DONE_TNU_STORY + "?uuid=" + uuid + "&code=" + code+ "&pa=" + pa; 
	}
	
	public static String getResetEventStory( String uuid, String eid ) {
		// eid is a String here, unlike the int eid of getDoneEventUrl, and is inserted as given.
		return ApiUrlConst.RESET_EVENT_STORY + "?uuid=" + uuid + "&eid=" + eid +"&pf=android"; 
	}
	
	public static String getViewEventStory( String uuid, String eid ) {
		return ApiUrlConst.VIEW_EVENT_STORY + "?uuid=" + uuid + "&eid=" + eid +"&pf=android"; 
	}
	
	//Push設定変更/確認
	public static String getPushStatusUrl( String uuid, String cm){
		
		// A null or empty cm sends only uuid and the platform.
		if(cm != null && !cm.equals("")){
			return ApiUrlConst.PUSH_STATUS + "?uuid=" + uuid  + "&pf=android" + "&cm=" + cm; 
		}
		return  ApiUrlConst.PUSH_STATUS + "?uuid=" + uuid  + "&pf=android" ; 
	}
	
	//ポヨステータス取得
	public static String getPoyoStatusUrl( String uuid ){
		return ApiUrlConst.POYO_STATUS + "?uuid=" + uuid  + "&pf=android"; 
	}
	
	//ポヨタッチログ生成
	public static String getPoyoTouchUrl( String uuid, int touchId,int lovePoint) {
		// touchId and lovePoint go out under the short keys tn and gp, so touchId 2 and lovePoint
		// 10 give &tn=2&gp=10.
		return ApiUrlConst.POYO_TOUCH + "?uuid=" + uuid  + "&pf=android" + "&tn=" + touchId+ "&gp=" + lovePoint; 
	}
	
	//ポヨガチャ実行
	public static String getPoyoGiftUrl( String uuid, int giftId ){
		return  ApiUrlConst.POYO_GIFT + "?uuid=" + uuid  + "&pf=android" + "&gn=" + giftId; 
	}
	
	//ポヨ所持アイテムを更新
	public static String getPoyoItemUrl( String uuid,int itemId ){
		// itemId goes out under the key in, just as giftId goes out under gn in getPoyoGiftUrl.
		return  ApiUrlConst.POYO_ITEM + "?uuid=" + uuid  + "&pf=android" + "&in=" + itemId; 
	}
	
	//ポヨランキング
	public static String getPoyoRankingUrl( String uuid,String scope ){
		// scope is sent raw under the key t.
		return  ApiUrlConst.POYO_RANKING + "?uuid=" + uuid  + "&pf=android" + "&t=" + scope; 
	}
	
	//ポヨつぶやき
	public static String getPoyoTweetUrl( String uuid, boolean notice ){
		// A true notice appends f=tweet; false sends the same address without it.
		return  notice ? ApiUrlConst.POYO_TWEET + "?uuid=" + uuid  + "&pf=android" + "&f=tweet" : ApiUrlConst.POYO_TWEET + "?uuid=" + uuid  + "&pf=android"  ; 
	}
	
}
