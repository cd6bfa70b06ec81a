/*
 * Reads a work-start XML response, taking life_point, rate and gold as integers from inside <user>
 * and storing them through StartWorkXmlData.setData. A flag tracks whether the parser is between
 * the <user> tags, so same-named tags elsewhere are ignored. After END_DOCUMENT all three values
 * must have been read.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartWorkXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 仕事開始XMLを解析して各種データをデータクラスに格納<br>
 * 
 */
public class StartWorkXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_USER = "user";
	private final String TAG_LIFE_POINT = "life_point";
	private final String TAG_RATE = "rate";
	private final String TAG_GOLD = "gold";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		boolean isUserTagIn = false;
		// -1 means not read: a value parsed as 0 passes the check below, but a missing tag keeps
		// -1 and fails it; for example life_point 5, rate 0 and no gold throws.
		int life_point = -1;
		int rate = -1;
		int gold = -1;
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
							// Non-numeric text throws here and is rethrown by the catch as a
							// DeveloperError with its message.
							life_point = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_RATE)) {
						if (isUserTagIn) {
							mParser.next();
							rate = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_GOLD)) {
						if (isUserTagIn) {
							mParser.next();
							gold = Integer.parseInt(mParser.getText());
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
			if (life_point < 0 || rate < 0 || gold < 0) throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((StartWorkXmlData) data).setData(life_point, rate, gold);

		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "StartWorkXmlParser.parse() - ";

}
