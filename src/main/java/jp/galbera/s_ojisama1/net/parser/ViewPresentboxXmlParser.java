/*
 * Reads a present-box response: a latest_date inside <presentbox> and, for each <present> within
 * it, a code, date and message. These become ViewPresentboxXmlData.Present entries, which are
 * passed with the date to setData. Scope flags keep child tags from being read outside their
 * parent. Each </present> appends one entry built from the current local values.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ViewPresentboxXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレゼント箱閲覧XMLを解析して各種データをデータクラスに格納<br>
 * 
 */
public class ViewPresentboxXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_PRESENTBOX = "presentbox";
	private final String TAG_LATEST_DATE = "latest_date";
	private final String TAG_PRESENT = "present";
	private final String TAG_CODE = "code";
	private final String TAG_DATE = "date";
	private final String TAG_MESSAGE = "message";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		boolean isPresentboxTagIn = false;
		try {
			boolean isPresentTagIn = false;

			// Must end non-empty; together with presents being non-null, the check requires both a
			// <presentbox> and a non-empty <latest_date>.
			String latest_date = "";

			ArrayList<ViewPresentboxXmlData.Present> presents = null;
			// code, date and message are not cleared between presents, so a present missing one of
			// them reuses the previous entry's value.
			String code = "";
			String date = "";
			String message = "";

			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_PRESENTBOX)) {
						isPresentboxTagIn = true;
						// The list is created at <presentbox> itself, so a box with no presents
						// still yields an empty list and passes the check after the loop.
						if (presents == null) presents = new ArrayList<ViewPresentboxXmlData.Present>();
					} else if (tagName.equals(TAG_LATEST_DATE)) {
						if (isPresentboxTagIn) {
							mParser.next();
							latest_date = mParser.getText();
						}
					} else if (tagName.equals(TAG_PRESENT)) {
						if (isPresentboxTagIn) {
							// A <present> outside <presentbox> leaves this flag unset, so its
							// children are skipped; its end tag still appends an entry whenever
							// the list already exists.
							isPresentTagIn = true;
						}
					} else if (tagName.equals(TAG_CODE)) {
						if (isPresentTagIn) {
							mParser.next();
							code = mParser.getText();
						}
					} else if (tagName.equals(TAG_DATE)) {
						if (isPresentTagIn) {
							mParser.next();
							date = mParser.getText();
						}
					} else if (tagName.equals(TAG_MESSAGE)) {
						if (isPresentTagIn) {
							mParser.next();
							message = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_PRESENTBOX)) {
						isPresentboxTagIn = false;
					} else if (tagName.equals(TAG_PRESENT)) {
						isPresentTagIn = false;
						// The list exists only once a <presentbox> start tag has been seen, so a
						// </present> before that adds nothing.
						if (presents != null) {
							// messageがnullの場合は空文字にする
							if (message == null) message = "";
							// プレゼント情報を１件追加
							presents.add(((ViewPresentboxXmlData) data).new Present(code, date, message));
						}
					}
				}
			}

			// パラメータ不正チェック
			if (latest_date.equals("") || presents == null) throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((ViewPresentboxXmlData) data).setData(latest_date, presents);

		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "ViewPresentboxXmlParser.parse() - ";

}
