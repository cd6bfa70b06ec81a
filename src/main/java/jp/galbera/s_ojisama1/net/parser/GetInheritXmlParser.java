/*
 * Extracts the code string from an inherit response. The text of a code element is taken only
 * while inside inherit, and if several appear, the last one wins. The value is stored with
 * setData, and a code that is empty or was never read raises a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetInheritXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 引継ぎコードデータの解析クラス
 *
 */
public class GetInheritXmlParser extends BaseXmlParser {
	 final private String TAG_INHERIT = "inherit";
	 final private String TAG_CODE = "code";
	 final private String LOG_HEADER = "GetInheritXmlParser.parse() - ";

	 /**
	  * Xmlの0文字目から始まる前提の解析処理。
	  * 要素がない場合、必須タグが存在しない場合は`DeveloperError`を投げる。
	  *
	  * <pre>
	  * <inherit>
	  *  <code></code>
	  * </inherit>
	  *
	  * </pre>
	  *
	  * @param xmlData - 解析結果を格納するデータ
	  * @throws DeveloperError - 必須タグがない、要素がないなどの場合
	  */
	 @Override
	 public void parse(BaseXmlData xmlData) throws DeveloperError {
		 DebugUtil.log("GetInheritXmlParser.parse() - start");
		 // Set by the inherit start tag and cleared by its end tag, so a code element outside
		 // inherit is ignored.
		 boolean isInheritTagIn = false;

		 try {
			 // The empty string doubles as "not found": if no code element is read inside inherit,
			 // the check below fails.
			 String code = "";
			 while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT)
			 {
				 if (this.mEventType == XmlPullParser.START_TAG)			// 開始タグ
			 	 {
					 String tagName = this.mParser.getName();				// タグ名を取得
					 this.parseError(tagName);								// 邪魔なタグ場合エラー

				 	 if(tagName.equals(this.TAG_INHERIT)) {
						 isInheritTagIn = true;
				 	 }
				 	 else if(tagName.equals(this.TAG_CODE)) {
						 if(isInheritTagIn){
							 // next() moves to the text event inside code, so getText returns its
							 // content.
							 this.mParser.next();
							 code = this.mParser.getText();
						 }
				 	 }
				 }														// END　開始タグ
				 else if(this.mEventType == XmlPullParser.END_TAG) {	// 終了タグ
					 String tagName = this.mParser.getName();		// タグ名を取得
					 if(tagName.equals(this.TAG_INHERIT)) {
						 isInheritTagIn = false;
					 }
				 }														// END　終了タグ
			 }

			 // 必須タグが抜けている場合エラーを投げる
			 boolean necessaryCheck = (code.equals("")) ? false : true;

			 // 必須チェック
			 if(necessaryCheck) {
				 ((GetInheritXmlData)xmlData).setData(code);
			 }
			 else {
				 throw new DeveloperError(this.LOG_HEADER + "必須タグが指定されていません");
			 }
		 }
		 catch (Exception e){
			 // Any exception, including an XmlPullParserException from malformed input, is
			 // rethrown as DeveloperError with the header.
			 throw new DeveloperError(this.LOG_HEADER + e.getMessage());
		 }
		 DebugUtil.log("GetInheritXmlParser.parse() - end");
	 }
}
