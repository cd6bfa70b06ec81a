/*
 * Reads the receive text from a presentbox response and stores it on the GetPresentXmlData passed
 * in. parse walks the pull events and notes when it is inside presentbox, so a receive element
 * anywhere else is ignored. Unknown start tags are skipped rather than rejected.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetPresentXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレゼント 情報 取得 パーサ.
 * 
 */
public class GetPresentXmlParser extends BaseXmlParser {
	// タグ定義
	private final String TAG_PRESENT = "presentbox";
	private final String TAG_RECEIVE = "receive";
	
	// ログヘッダ
	private final String LOG_HEADER = "GetPresentXmlParser.parse() - ";

	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		
		// 各タグの中にいるか保持
		boolean isPresentTagIn = false;
		
		try {
			// Starts empty so the check after the loop can tell that no receive text was read
			// inside presentbox.
			String receive = "";
			
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					
					parseError(tag);
					
					if (tag.equals(TAG_PRESENT)) {
						isPresentTagIn = true;
					} else if (tag.equals(TAG_RECEIVE)) {
						if (isPresentTagIn) {
							// Steps onto the text event; if several receive elements appear, the
							// last one read wins.
							mParser.next();
							receive = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tag = mParser.getName();
					
					if (tag.equals(TAG_PRESENT)) {
						isPresentTagIn = false;
					}
				}
			}
			
			// 必須タグが指定されていない場合は例外を投げる
			if (receive.equals("")) {
				// 必須タグが指定されていません
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			
			// 組み立てたデータを保持します
			((GetPresentXmlData) xmlData).setData(receive);
		} catch (XmlPullParserException e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		} catch (IOException e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		
		DebugUtil.log(LOG_HEADER + "end");
	}

}
