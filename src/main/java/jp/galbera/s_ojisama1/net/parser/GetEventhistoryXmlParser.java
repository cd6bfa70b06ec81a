/*
 * Reads an event history response into GetEventhistoryXmlData.Event objects, using the same
 * one-pass flag scheme as the event parser but with fewer fields and a stricter tag check. Any
 * start tag that is not in the known list raises a DeveloperError at once. Each closing event tag
 * appends an Event built from the current locals. The list goes to setData, and a response with no
 * event inside events is rejected with a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 受け取ったイベントヒストリデータの解析クラス
 *
 */
public class GetEventhistoryXmlParser extends BaseXmlParser {

	 final private String TAG_EVENTS = "events";
	 final private String TAG_EVENT = "event";
	 final private String TAG_TITLE = "title";
	 final private String TAG_PERSON_ID = "person_id";
	 final private String TAG_DL_IMAGE_URL = "dl_image_url";
	 final private String TAG_DL_ITEM_URL_LOW = "dl_item_url_low";
	 final private String TAG_DL_ITEM_URL_HIGH = "dl_item_url_hgih";
	 final private String TAG_END_HELP_TEXT = "end_help_text";
	 final private String TAG_DONE_FLAG = "done_flag";
	 final private String TAG_TYPE = "type";
	 final private String ATTR_ID = "id";
	 final private String LOG_HEADER = "GetEventhistoryXmlParser.parse() - ";

	 /**
	  * Xmlの0文字目から始まる前提の解析処理。
	  * 要素がない場合、必須タグが存在しない場合、無効なタグがある場合は`DeveloperError`を投げる。
	  *
	  * <pre>
	  *
	  * <events>
	  *  <event id="10">
	  *   <title></title>
	  *   <person_id></person_id>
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
		 DebugUtil.log("GetEventhistoryXmlParser.parse() - start");
		 boolean isEventsTagIn = false;
		 // Leaf values are stored only while isEventTagIn is true, and only an event start tag
		 // seen inside events sets it.
		 boolean isEventTagIn = false;

		 // Null until the first event inside events. If it is still null after the loop, the
		 // missing-tag error is raised.
		 ArrayList<GetEventhistoryXmlData.Event> events = null;
		 int id = -1;
		 String title = null;
		 // -1 is what the Event receives if no numeric person_id has been read.
		 int person_id = -1;
		 String dlImageUrl = null;
		 String dlItemUrlLow = null;
		 String dlItemUrlHigh = null;
		 String endHelpText = null;
		 String doneFlag = null;
		 String type = null;

		 try {
			 while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT)
			 {
				 if (this.mEventType == XmlPullParser.START_TAG)			// 開始タグ
			 	 {
					 String tagName = this.mParser.getName();				// タグ名を取得
					 this.parseError(tagName);								// 邪魔なタグ場合エラー

				 	 if(tagName.equals(this.TAG_EVENTS)) {
						 isEventsTagIn = true;
				 	 }
				 	 else if(tagName.equals(this.TAG_EVENT)) {
						 if(isEventsTagIn){
							 isEventTagIn = true;
							 if (events == null) {
								 events = new ArrayList<GetEventhistoryXmlData.Event>();
							 }

							 // 属性値を取得
							 for (int i = 0; i < this.mParser.getAttributeCount(); i++) {
					             if (this.mParser.getAttributeName(i).equals(this.ATTR_ID)) {
					                 // A non-numeric id makes parseInt throw, and the outer catch
					                 // reports it as a DeveloperError.
					                 id = Integer.parseInt(this.mParser.getAttributeValue(i));
					             }
							}
						}
					}
					 else if(tagName.equals(this.TAG_TITLE)) {
							 if(isEventTagIn){
								 this.mParser.next();
								 title = this.mParser.getText();
							 }
				 	 }
				 	 else if(tagName.equals(this.TAG_PERSON_ID)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 try {
							 // Any parse failure, including non-numeric or empty text, is
							 // swallowed, so person_id keeps its earlier value; with no earlier
							 // value it stays -1.
							 person_id = Integer.parseInt(this.mParser.getText());
						 }
						 catch(Exception e) {
							 // 数値でない場合は前の値のまま
						 }
					 }
			 	 }
					 else if(tagName.equals(this.TAG_DL_IMAGE_URL)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 dlImageUrl = this.mParser.getText();
					 }
			 	 }
					 else if(tagName.equals(this.TAG_DL_ITEM_URL_LOW)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 dlItemUrlLow = this.mParser.getText();
					 }
			 	 }
					 else if(tagName.equals(this.TAG_DL_ITEM_URL_HIGH)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 dlItemUrlHigh = this.mParser.getText();
					 }
			 	 }
					 else if(tagName.equals(this.TAG_END_HELP_TEXT)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 endHelpText = this.mParser.getText();
					 }
			 	 }
					 else if(tagName.equals(this.TAG_DONE_FLAG)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 doneFlag = this.mParser.getText();
					 }
			 	 }
					 else if(tagName.equals(this.TAG_TYPE)) {
					 if(isEventTagIn){
						 this.mParser.next();
						 type = this.mParser.getText();
					 }
			 		}
			 	 else {
				 // Any start tag name other than the ten listed above is rejected. An element such
				 // as main_image_url, which the event format accepts, therefore fails this parser.
				 throw new DeveloperError("GetEventhistoryXmlParser.parse() - 無効なタグがあります:" + tagName);
			 	 }
			 }														// END 開始タグ
				 else if(this.mEventType == XmlPullParser.END_TAG) {	// 終了タグ
					 String tagName = this.mParser.getName();		// タグ名を取得
						 if(tagName.equals(this.TAG_EVENTS)) {
						 isEventsTagIn = false;
						 }
					 else if(tagName.equals(this.TAG_EVENT)) {
						 isEventTagIn = false;

						 // One Event is added per closing event tag. It is created as an inner
						 // instance of xmlData, which must therefore be a GetEventhistoryXmlData.
						 events.add( ((GetEventhistoryXmlData)xmlData).new Event(id, title, person_id, dlImageUrl, dlItemUrlLow, dlItemUrlHigh, endHelpText, doneFlag,  type));
					 }
				 }														// END 終了タグ
			 }

			 // 必須タグが抜けている場合エラーを投げる
			 boolean necessaryCheck = (events == null) ? false : true;

			 // 必須チェック
			 if(necessaryCheck) {
				((GetEventhistoryXmlData)xmlData).setData(events);
			 }
			 else {
				 // Built with KIND_EVENT_NOT_EXIST when no event element opened inside events, for
				 // example when the events element is empty.
				 throw new DeveloperError(DeveloperError.KIND_EVENT_NOT_EXIST, this.LOG_HEADER + "必須タグが指定されていません");
			 }
		 }
		 catch (Exception e){
			 // Wraps any exception from the loop, prefixing the header to the original message
			 // text.
			 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
		 }
		 DebugUtil.log("GetEventhistoryXmlParser.parse() - end");
	 }
}
