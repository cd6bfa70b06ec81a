/*
 * Reads an events response from the inherited pull parser mParser into a list of
 * GetEventXmlData.Event objects and hands that list to the given GetEventXmlData. The parse method
 * walks start and end tags in one pass. The events and event tags set two flags, and each leaf tag
 * inside an open event stores its text in a local variable. Each closing event tag builds one
 * Event from the current locals. The list is stored only if at least one event opened inside
 * events; otherwise, and on any exception, a DeveloperError is thrown.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 受け取ったイベントデータの解析クラス
 *
 */
public class GetEventXmlParser extends BaseXmlParser {
	 /**
	  * Element and attribute names are matched exactly and case-sensitively with String.equals
	  * against mParser.getName().
	  */
	 final private String TAG_EVENTS = "events";
	 final private String TAG_EVENT = "event";
	 final private String TAG_TITLE = "title";
	 final private String TAG_PERSON_ID = "person_id";
	 final private String TAG_TITLE_IMAGE_URL = "title_image_url";
	 final private String TAG_MAIN_IMAGE_URL = "main_image_url";
	 final private String TAG_MAIN_HELP_TEXT = "main_help_text";
	 final private String TAG_KPC_URL = "kpc_url";
	 final private String TAG_REQUIRED_GOLD = "required_gold";
	 final private String TAG_GOLD = "gold";
	 final private String TAG_DL_IMAGE_URL = "dl_image_url";
	 final private String TAG_DL_ITEM_URL_LOW = "dl_item_url_low";
	 final private String TAG_DL_ITEM_URL_HIGH = "dl_item_url_hgih";
	 final private String TAG_END_HELP_TEXT = "end_help_text";
	 final private String TAG_DONE_FLAG = "done_flag";
	 final private String TAG_TYPE = "type";
	 final private String ATTR_ID = "id";
	 /**
	  * Prefix for the DeveloperError messages raised here, so the text names the parser that
	  * failed.
	  */
	 final private String LOG_HEADER = "GetEventXmlParser.parse() - ";

	 /**
	  * Xmlの0文字目から始まる前提の解析処理。
	  * 要素がない場合、必須タグが存在しない場合は`DeveloperError`を投げる。
	  *
	  * <pre>
	  * <events>
	  *  <event id="10">
	  *   <title></title>
	  *   <person_id></person_id>
	  *   <title_image_url></title_image_url>
	  *   <main_image_url></main_image_url>
	  *   <main_help_text></main_help_text>
	  *   <kpc_url></kpc_url>
	  *   <required_gold></required_gold>
	  *   <gold></gold>
	  *   <dl_image_url></dl_image_url>
	  *   <dl_item_url_low></dl_item_url_low>
	  *   <dl_item_url_hgih></dl_item_url_hgih>
	  *   <end_help_text></end_help_text>
	  *   <done_flag></done_flag>
	  *   <type></type>
	  *  </event>
	  * </events>
	  *
	  * </pre>
	  *
	  * @param xmlData - 解析結果を格納するデータ
	  * @throws DeveloperError - 必須タグがない、要素がないなどの場合
	  *
	  */
	 @Override
	 public void parse(BaseXmlData xmlData) throws DeveloperError {
		 DebugUtil.log("GetEventXmlParser.parse() - start");
		 // isEventsTagIn is set by the events tag, and isEventTagIn is set by an event tag only
		 // while inside events. Leaf tags are read only when isEventTagIn is true, so the same
		 // names outside an event are skipped.
		 boolean isEventsTagIn = false;
		 boolean isEventTagIn = false;

		 // Stays null until the first event inside events. If it is still null after the loop, the
		 // missing-tag error below is raised.
		 ArrayList<GetEventXmlData.Event> events = null;
		 // The defaults, -1 for numbers and null for strings, are what the Event receives for any
		 // field whose tag has not been read.
		 int id = -1;
		 String title = null;
		 int personId = -1;
		 String titleImageUrl = null;
		 String mainImageUrl = null;
		 String mainHelpText = null;
		 String kpcUrl = null;
		 int requiredGold = -1;
		 int gold = -1;
		 String dlImageUrl = null;
		 String dlItemUrlLow = null;
		 String dlItemUrlHigh = null;
		 String endHelpText = null;
		 String doneFlag = null;
		 String type = null;

		 try {
			 // mEventType and mParser are inherited from BaseXmlParser. The loop runs until
			 // END_DOCUMENT, so the whole stream is consumed in one call.
			 while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT)
			 {
				 if (this.mEventType == XmlPullParser.START_TAG)			// 開始タグ
			 	 {
					 String tagName = this.mParser.getName();				// タグ名を取得
					 this.parseError(tagName);								// 邪魔なタグ場合エラー

				 	 if( tagName.equals(this.TAG_EVENTS)) {
						 isEventsTagIn = true;
				 	 }
				 	 else if( tagName.equals(this.TAG_EVENT)) {
						 if(isEventsTagIn) {
							 isEventTagIn = true;
							 if (events == null) {
								 events = new ArrayList<GetEventXmlData.Event>();
							 }
							 // 属性値を取得
					         for (int i = 0; i < this.mParser.getAttributeCount(); i++) {
					             if (this.mParser.getAttributeName(i).equals(this.ATTR_ID)) {
					                 id = Integer.parseInt(this.mParser.getAttributeValue(i));
					             }
					         }
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_TITLE)) {
						 if(isEventTagIn){
							 // next() moves from the start tag to the text event inside it, so
							 // getText returns the element content; for example,
							 // <title>Spring</title> gives "Spring".
							 this.mParser.next();
							 title = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_PERSON_ID)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 // Unlike gold, a non-numeric person_id is not given a default: the
							 // NumberFormatException becomes a DeveloperError and parsing stops.
							 try {
								 personId = Integer.parseInt(this.mParser.getText());
							 }
							 catch(NumberFormatException e) {
								 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
							 }
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_TITLE_IMAGE_URL)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 titleImageUrl = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_MAIN_IMAGE_URL)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 mainImageUrl = this.mParser.getText();
						 }
					 }
				 	 else if( tagName.equals(this.TAG_MAIN_HELP_TEXT)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 mainHelpText = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_KPC_URL)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 kpcUrl = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_REQUIRED_GOLD)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 // Set to 0 before parsing so that text that is not a number yields 0
							 // instead of failing. For example, "abc" gives 0, "300" gives 300,
							 // and a missing tag leaves -1.
							 requiredGold = 0;
							 try {
								 requiredGold = Integer.parseInt(this.mParser.getText());
							 }
							 catch(NumberFormatException e) {
								 // 数値でない場合は0のまま
							 }
						 }
					 }
				 	 else if( tagName.equals(this.TAG_GOLD)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 // Same rule as required_gold: non-numeric text gives 0, and a missing
							 // tag leaves -1.
							 gold = 0;
							 try {
								 gold = Integer.parseInt(this.mParser.getText());
							 }
							 catch(NumberFormatException e) {
								 // 数値でない場合は0のまま
							 }
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_DL_IMAGE_URL)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 dlImageUrl = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_DL_ITEM_URL_LOW)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 dlItemUrlLow = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_DL_ITEM_URL_HIGH)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 dlItemUrlHigh = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_END_HELP_TEXT)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 endHelpText = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_DONE_FLAG)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 doneFlag = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_TYPE)) {
						 if(isEventTagIn){
							 this.mParser.next();
							 type = this.mParser.getText();
						 }
				 	 }
				 }														// END　開始タグ
				 else if(this.mEventType == XmlPullParser.END_TAG) {	// 終了タグ
					 String tagName = this.mParser.getName();		// タグ名を取得
					 if(tagName.equals(this.TAG_EVENTS)) {
						 isEventsTagIn = false;
					 }
				 	 else if( tagName.equals(this.TAG_EVENT)) {
						 isEventTagIn = false;

						 // The closing event tag is where one Event is built from the locals
						 // collected so far. It is created as an inner-class instance of xmlData,
						 // so xmlData must be a GetEventXmlData, or the cast throws
						 // ClassCastException, which is wrapped below.
						 events.add( ((GetEventXmlData)xmlData).new Event(id, title, personId, titleImageUrl, mainImageUrl, mainHelpText, kpcUrl, requiredGold, gold, dlImageUrl, dlItemUrlLow, dlItemUrlHigh, endHelpText, doneFlag,  type));
					 }
				 }														// END　終了タグ
			 }

			 // 必須タグが抜けている場合エラーを投げる
			 boolean necessaryCheck = (events == null) ? false : true;

			 // 必須チェック
			 if(necessaryCheck) {
			 	((GetEventXmlData)xmlData).setData(events);
			 }
			 else {
				 // Reached when no event element opened inside events, for example an empty events
				 // element. Once the list is allocated it always holds at least one entry, because
				 // it is created only when an event opens inside events.
				 throw new DeveloperError(this.LOG_HEADER + "必須タグが指定されていません");
			 }
		 }
		 catch (Exception e){
			 // Any exception from the loop, number parsing or casting is rethrown as
			 // DeveloperError, with the header placed before the original message.
			 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
		 }
		 // Logged only on success, because each failure path throws before this line.
		 DebugUtil.log("GetEventXmlParser.parse() - end");
	 }
}
