/*
 * Reads a life-point view response, taking life_point and stock as integers from inside <user> and
 * storing them through ViewLifepointXmlData.setData. Tags with those names outside <user> are
 * skipped. Both values must be present and 0 or more, or a DeveloperError is thrown.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ライフポイント閲覧XMLを解析して各種データをデータクラスに格納<br>
 * 
 */
public class ViewLifepointXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_USER = "user";
	private final String TAG_LIFE_POINT = "life_point";
	private final String TAG_STOCK = "stock";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		boolean isUserTagIn = false;
		// -1 is the unread marker: stock 0 is accepted, but a missing <stock> keeps -1 and fails
		// the check after the loop.
		int life_point = -1;
		int stock = -1;
		try {
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_USER)) {
						isUserTagIn = true;
					} else if (tagName.equals(TAG_LIFE_POINT)) {
						if (isUserTagIn) {
							mParser.next();
							// next() steps onto the element's text; a non-numeric value throws,
							// and the catch rethrows it as a DeveloperError.
							life_point = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_STOCK)) {
						if (isUserTagIn) {
							mParser.next();
							stock = Integer.parseInt(mParser.getText());
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_USER)) {
						isUserTagIn = false;
					}
				}
			}

			// パラメータ不正チェック
			if (life_point < 0 || stock < 0) throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((ViewLifepointXmlData) data).setData(life_point, stock);

		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "ViewLifepointXmlParser.parse() - ";

}
