/*
 * Reads a finished-work response from the pull parser's event stream and stores the work's id,
 * gold and social point, plus the user's life point, into a DoneWorkXmlData. parse walks events
 * until END_DOCUMENT, and the work and user flags make a value tag count only inside its parent
 * element. After the loop it checks that all four values were found before calling setData.
 * Exceptions caught in the try are rethrown as a DeveloperError whose message starts with
 * LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneWorkXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneWorkXmlParser extends BaseXmlParser {
	private final String TAG_WORK = "work";
	private final String TAG_ID = "id";
	private final String TAG_GOLD = "gold";
	private final String TAG_SOCIAL_POINT = "social_point";
	
	private final String TAG_USER = "user";
	private final String TAG_LIFE_POINT = "life_point";
	
	private final String LOG_HEADER = "DoneWorkXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		boolean workTagIn = false;
		boolean userTagIn = false;
		// -1 marks a value not yet seen, and the check after the loop uses < 0, so a negative
		// number sent in the XML fails the same way as a missing tag, while 0 is accepted.
		int id = -1;
		int gold = -1;
		int socialPoint = -1;
		int lifePoint = -1;
		
		try {
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_WORK)) {
						workTagIn = true;
					} else if (tagName.equals(TAG_USER)) {
						userTagIn = true;
					} else if (tagName.equals(TAG_ID)) {
						if (workTagIn) {
							// Steps onto the event after the start tag and reads its text, so the
							// number must sit directly inside the element; for an empty element
							// the next event is END_TAG, getText returns null and parseInt throws.
							mParser.next();
							id = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_GOLD)) {
						if (workTagIn) {
							mParser.next();
							gold = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_SOCIAL_POINT)) {
						if (workTagIn) {
							mParser.next();
							socialPoint = Integer.parseInt(mParser.getText());
						}
					} else if (tagName.equals(TAG_LIFE_POINT)) {
						if (userTagIn) {
							mParser.next();
							lifePoint = Integer.parseInt(mParser.getText());
						}
					}
					
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_WORK)) {
						workTagIn = false;
					} else if (tagName.equals(TAG_USER)) {
						userTagIn = false;
					}
				}
			}
			// This DeveloperError passes the catch below unchanged; other exceptions are rethrown
			// there prefixed with LOG_HEADER. "end" is logged only when parsing succeeds.
			if (id < 0 || gold < 0 || socialPoint < 0 || lifePoint < 0) {
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			((DoneWorkXmlData) xmlData).setData(id, gold, socialPoint, lifePoint);
		} catch (Exception e) {
			//無駄なラップです。
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
	
}
