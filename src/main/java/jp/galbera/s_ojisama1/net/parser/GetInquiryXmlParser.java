/*
 * Reads inquiry replies into a list of GetInquiryXmlData.Reply objects and passes the list to
 * setData. Only reply start tags are tracked. A reply may therefore sit at the root or under a
 * wrapper such as replys, which matches no branch here. Each closing reply tag appends a Reply
 * built from the current id, subject, body and date. No required-tag check is made, so a response
 * without any reply stores a null list.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetInquiryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 受け取った投稿内容の結果データの解析クラス
 *
 */
public class GetInquiryXmlParser extends BaseXmlParser {
	 final private String TAG_REPLY = "reply";
	 final private String TAG_SUBJECT = "subject";
	 final private String TAG_BODY = "body";
	 final private String TAG_DATE = "date";
	 final private String ATTR_ID = "id";
	 final private String LOG_HEADER = "GetInquiryXmlParser.parse() - ";

	 /**
	  * Xmlの0文字目から始まる前提の解析処理。
	  * 解析に失敗した場合は`DeveloperError`を投げる。
	  *
	  * <pre>
	  * 以下のどちらの形式のxmlデータも解析できる<br>
	  *
	  * <replys>
	  *  <reply id="10">
	  *    <subject>hogehoge</subject>
	  *    <body>hugahuga</body>
	  *    <date>1366785648</date>
	  *  </reply>
	  * </replys>
	  *
	  * <reply id="10">
	  *    <subject>hogehoge</subject>
	  *    <body>hugahuga</body>
	  *    <date>1366785648</date>
	  * </reply>
	  * </pre>
	  *
	  * @param xmlData - 解析結果を格納するデータ
	  * @throws DeveloperError - 解析に失敗した場合
	  *
	  */
	 @Override
	 public void parse(BaseXmlData xmlData) throws DeveloperError {
		 DebugUtil.log("GetInquiryXmlParser.parse() - start");
		 // True between a reply start tag and its end tag; subject, body and date are read only in
		 // that span.
		 boolean isReplyTagIn = false;

		 // Allocated on the first reply start tag. It stays null when no reply appears, and
		 // setData then receives null.
		 ArrayList<GetInquiryXmlData.Reply> replys = null;
		 int id = -1;

		 try {
			 String subject = "";
			 String body = "";
			 // date is kept as raw text, for example "1366785648", with no conversion.
			 String date = "";

			 while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT)
			 {
				 if (this.mEventType == XmlPullParser.START_TAG)			// 開始タグ
			 	 {
					 String tagName = this.mParser.getName();				// タグ名を取得
					 this.parseError(tagName);								// 邪魔なタグ場合エラー

				 	 if( tagName.equals(this.TAG_REPLY)) {
						 isReplyTagIn = true;
						 if (replys == null) {
							 replys = new ArrayList<GetInquiryXmlData.Reply>();
						 }
						 // 属性値を取得
				         for (int i = 0; i < this.mParser.getAttributeCount(); i++) {
				             if (this.mParser.getAttributeName(i).equals(this.ATTR_ID)) {
				                 // A non-numeric id attribute makes parseInt throw, and the outer
				                 // catch turns it into a DeveloperError.
				                 id = Integer.parseInt(this.mParser.getAttributeValue(i));
				             }

				         }
				 	 }
				 	 else if( tagName.equals(this.TAG_SUBJECT)) {
						 if(isReplyTagIn){
							 this.mParser.next();
							 subject = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_BODY)) {
						 if(isReplyTagIn){
							 this.mParser.next();
							 body = this.mParser.getText();
						 }
				 	 }
				 	 else if( tagName.equals(this.TAG_DATE)) {
						 if(isReplyTagIn){
							 this.mParser.next();
							 date = this.mParser.getText();
						 }
				 	 }
				 }														// END　開始タグ
				 else if(this.mEventType == XmlPullParser.END_TAG) {	// 終了タグ
					 String tagName = this.mParser.getName();		// タグ名を取得
					 if( tagName.equals(this.TAG_REPLY)) {
						 isReplyTagIn = false;

						 // One Reply is added per closing reply tag. It is built as an inner
						 // instance of xmlData, which must be a GetInquiryXmlData.
						 replys.add( ((GetInquiryXmlData)xmlData).new Reply(id, subject, body, date));
					 }
				 }														// END　終了タグ
			 }

			 // 必須タグが抜けている場合エラーを投げる
			 // 何もやることがない
			 boolean necessaryCheck = true;

			 // 必須チェック
			 if(necessaryCheck) {
				((GetInquiryXmlData)xmlData).setData(replys);
			 }
			 else {
				 throw new DeveloperError(this.LOG_HEADER + "必須タグが指定されていません");
			 }
		 }
		 catch (Exception e){
			 // Any exception from parsing or casting is rethrown as DeveloperError, prefixed with
			 // the header.
			 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
		 }
		 DebugUtil.log("GetInquiryXmlParser.parse() - end");
	 }
}
