/*
 * Reads the user's coin count from a response and stores it in a GetCoinXmlData. Events are read
 * until END_DOCUMENT, and a coin tag is counted only while a user element is open. Its text is
 * parsed as an int, and a missing or negative value ends in a DeveloperError instead of a setData
 * call.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetCoinXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class GetCoinXmlParser extends BaseXmlParser {
	private final String TAG_USER = "user";
	private final String TAG_COIN = "coin";
	
	private final String LOG_HEADER = "GetCoinXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		boolean userTagIn = false;
		int coin = -1;
		
		try {
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_USER)) {
						userTagIn = true;
					} else if (tagName.equals(TAG_COIN)) {
						if (userTagIn) {
							// Moves to the text event inside coin; if several coin tags occur
							// under user, the last one wins.
							mParser.next();
							coin = Integer.parseInt(mParser.getText());
						}
					}
					
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_USER)) {
						userTagIn = false;
					}
				}
			}
			
			//不正な XML であることを一応担保する。
			if (coin < 0) {
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			((GetCoinXmlData) xmlData).setData(coin);
		} catch (Exception e) {
			//無駄なラップです。
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
