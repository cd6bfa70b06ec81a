/*
 * Reads a new-start XML response with a pull parser and stores the results in the StartNewXmlData
 * passed to parse. It collects the user's uuid, two names and tutorial flag from inside <user>,
 * and a list of presents from <present> elements. Start tags copy element text into local
 * variables, and end tags close a scope or append a finished Present. After END_DOCUMENT the user
 * fields are checked and setData is called once.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartNewXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 新規開始XMLを解析して各種データをデータクラスに格納<br>
 * 
 */
public class StartNewXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_USER = "user";
	private final String TAG_UUID = "uuid";
	private final String TAG_NAME1 = "name1";
	private final String TAG_NAME2 = "name2";
	private final String TAG_TUTORIAL_FLAG = "tutorial_flag";
	private final String TAG_PRESENT = "present";
	private final String TAG_CODE = "code";
	private final String TAG_NAME = "name";

	// タグアトリビュート名定義
	private final String ATTR_ID = "id";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		// Scope flags gate the child tags: uuid, name1, name2 and tutorial_flag are read only
		// between the <user> start and end tags, and code and name only inside <present>.
		boolean isUserTagIn = false;
		try {
			boolean isPresentTagIn = false;

			String uuid = "";
			String name1 = "";
			String name2 = "";
			// -1 marks a flag not yet read, which the check after the loop rejects; a parsed 0 is
			// accepted.
			int tutorial_flag = -1;

			// Stays null when no <present> appears, and setData then receives null rather than an
			// empty list.
			ArrayList<StartNewXmlData.Present> presents = null;
			// id, code and name are not reset between presents, so a <present> lacking one of them
			// reuses the value from the previous present.
			int id = -1;
			String code = "";
			String name = "";

			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_USER)) {
						isUserTagIn = true;
					} else if (tagName.equals(TAG_PRESENT)) {
						isPresentTagIn = true;
						// 新しくプレゼント情報を作成
						if (presents == null)
							presents = new ArrayList<StartNewXmlData.Present>();

						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if (mParser.getAttributeName(i).equals(ATTR_ID)) {
								// A non-numeric id throws NumberFormatException, which the catch
								// below turns into a DeveloperError carrying its message.
								id = Integer.parseInt(mParser.getAttributeValue(i));
							}
						}
					} else if (tagName.equals(TAG_UUID)) {
						if (isUserTagIn) {
							// next() moves onto the element's text event so getText returns its
							// content; the outer loop then resumes and sees the closing tag.
							mParser.next();
							uuid = mParser.getText();
						}
					} else if (tagName.equals(TAG_NAME1)) {
						if (isUserTagIn) {
							mParser.next();
							name1 = mParser.getText();
						}
					} else if (tagName.equals(TAG_NAME2)) {
						if (isUserTagIn) {
							mParser.next();
							name2 = mParser.getText();
						}
					} else if (tagName.equals(TAG_TUTORIAL_FLAG)) {
						if (isUserTagIn) {
							mParser.next();
							tutorial_flag = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_CODE)) {
						if (isPresentTagIn) {
							mParser.next();
							code = mParser.getText();
						}
					} else if (tagName.equals(TAG_NAME)) {
						if (isPresentTagIn) {
							mParser.next();
							name = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_USER)) {
						isUserTagIn = false;
					} else if (tagName.equals(TAG_PRESENT)) {
						isPresentTagIn = false;
						// プレゼント情報を１件追加
						if (presents != null)
							presents.add(((StartNewXmlData) data).new Present(id, code, name));
					}
				}
			}

			// パラメータ不正チェック
			if (uuid.equals("") || name1.equals("") || name2.equals("") || tutorial_flag < 0)
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((StartNewXmlData) data).setData(uuid, name1, name2, tutorial_flag, presents);

		} catch (Exception e) {
			// Exceptions are rewrapped, but the missing-tag DeveloperError above passes unchanged
			// with LOG_HEADER once. The end log is written only on success.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "StartNewXmlParser.parse() - ";

}
