/*
 * Reads a news response into GetNewsXmlData.Message objects and passes them to addData. Two flags
 * track news and message: a message counts only inside news, and date, title and content are read
 * only inside a counted message. Each matching closing message tag appends a Message, with the id
 * attribute kept as a string. No required-tag check is made, so a response without messages passes
 * null to addData.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetNewsXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 受け取った新着データの解析クラス
 *
 */
public class GetNewsXmlParser extends BaseXmlParser {
	 final private String TAG_NEWS = "news";
	 final private String TAG_MESSAGE = "message";
	 final private String TAG_DATE = "date";
	 final private String TAG_TITLE = "title";
	 final private String TAG_CONTENT = "content";
	 final private String ATTR_ID = "id";
	 final private String LOG_HEADER = "GetNewsXmlParser.parse() - ";

	 /**
	  * Xmlの0文字目から始まる前提の解析処理。
	  * 解析に失敗した場合は`DeveloperError`を投げる。
	  *
	  * <pre>
	  * <news>
	  *  <message id="">
	  *   <date>Thursday 15:58, 17 Aug 2006</date>
	  *   <title>なんか</title>
	  *   <content>ギフトが貰えるみたいよ</content>
	  *  </message>
	  * </news>
	  *
	  * </pre>
	  *
	  * @param xmlData - 解析結果を格納するデータ
	  * @throws DeveloperError - 解析に失敗した場合
	  *
	  */
	 @Override
	 public void parse(BaseXmlData xmlData) throws DeveloperError {
		 DebugUtil.log("GetNewsXmlParser.parse() - start");
		 boolean isNewsTagIn = false;
		 // isMessageTagIn is set only when a message opens inside news, and the end-tag branch
		 // also requires it, so a message outside news adds nothing.
		 boolean isMessageTagIn = false;

		 // Created on the first message inside news; stays null if none is found.
		 ArrayList<GetNewsXmlData.Message> messages = null;

		 try {
			 // Unlike the other parsers, id stays a string, so an empty or non-numeric value such
			 // as id="" is accepted as it is.
			 String id = "";
			 String date = "";
			 String title = "";
			 String content = "";

			 while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT)
			 {
				 if (this.mEventType == XmlPullParser.START_TAG)			// 開始タグ
			 	 {
					 String tagName = this.mParser.getName();				// タグ名を取得
					 this.parseError(tagName);								// 邪魔なタグ場合エラー

				 	 if( tagName.equals(this.TAG_NEWS)) {
						 isNewsTagIn = true;
				 	 }
				 	 else if( tagName.equals(this.TAG_MESSAGE)) {
						 if(isNewsTagIn){
							 isMessageTagIn = true;
							 if (messages == null) {
								 messages = new ArrayList<GetNewsXmlData.Message>();
							 }
							 // 属性値を取得
					         for (int i = 0; i < this.mParser.getAttributeCount(); i++) {
					             if (this.mParser.getAttributeName(i).equals(this.ATTR_ID)) {
					                 id = this.mParser.getAttributeValue(i);
					             }
							}
						}
				 	 }
				 	 else if( tagName.equals(this.TAG_DATE)) {
						 if(isMessageTagIn){
							 // next() moves to the text event inside the element; for example,
							 // <title>Sale</title> gives "Sale".
							 this.mParser.next();
							 date = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_TITLE)) {
						 if(isMessageTagIn){
							 this.mParser.next();
							 title = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_CONTENT)) {
						 if(isMessageTagIn){
							 this.mParser.next();
							 content = this.mParser.getText();
						 }
				 	 }
				 }														// END　開始タグ
				 else if(this.mEventType == XmlPullParser.END_TAG) {	// 終了タグ
					 String tagName = this.mParser.getName();		// タグ名を取得
					 if(tagName.equals(this.TAG_NEWS)) {
						 isNewsTagIn = false;
					 }
				 	 else if( tagName.equals(this.TAG_MESSAGE) && isMessageTagIn) {
						 isMessageTagIn = false;

						 // The Message is built as an inner instance of xmlData, which must be a
						 // GetNewsXmlData, or the cast fails and is wrapped below.
						 messages.add( ((GetNewsXmlData)xmlData).new Message(id, date, title, content));
					 }
				 }														// END　終了タグ
			 }

			 // 必須タグが抜けている場合エラーを投げる
			 // 何もやることがない
			 boolean necessaryCheck = true;

			 // 必須チェック
			 if(necessaryCheck) {
				((GetNewsXmlData)xmlData).addData(messages);
			 }
			 else {
				 throw new DeveloperError(this.LOG_HEADER + "必須タグが指定されていません");
			 }
		 }
		 catch (Exception e){
			 // Any exception in the loop is reported as a DeveloperError, with the header placed
			 // before the original message.
			 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
		 }
		 DebugUtil.log("GetNewsXmlParser.parse() - end");
	 }
}
