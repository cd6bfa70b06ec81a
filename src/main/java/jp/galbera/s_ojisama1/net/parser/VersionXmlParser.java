/*
 * Scans the version server's XML for a <version> element anywhere in the document, parses its text
 * as a long and stores it with setVersion on the given VersionXmlData.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.VersionXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * Versionサーバから取得したXMLを解析し、バージョン情報のみを抜き出す<br>
 * 
 */
public class VersionXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_VERSION = "version";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		// -1 flags a missing tag; the check after the loop accepts any parsed value of 0 or more.
		long version = -1;
		try {
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_VERSION)) {
						// There is no enclosing-tag check here, so if <version> occurs more than
						// once the last one wins.
						mParser.next();
						version = Long.parseLong(mParser.getText());
					}
				}
			}

			// パラメータ不正チェック
			if (version < 0) throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((VersionXmlData) data).setVersion(version);

		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "VersionXmlParser.parse() - ";

}
