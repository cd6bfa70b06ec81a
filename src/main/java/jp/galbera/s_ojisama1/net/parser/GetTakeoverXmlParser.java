/*
 * Extracts a takeover code, plus an optional present's id, code and name, from a takeover response
 * and stores all four on the GetTakeoverXmlData passed in. parse follows pull events with two
 * flags, and the shared code tag is routed by whichever flag is set. Only the takeover code is
 * required. The present values keep their defaults of -1 and empty strings when absent.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetTakeoverXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 引き継ぎ情報 取得 パーサ.
 * 
 */
public class GetTakeoverXmlParser extends BaseXmlParser {
	// タグ定義
	private final String TAG_TAKEOVER = "takeover";
	private final String TAG_CODE = "code";
	private final String TAG_PRESENT = "present";
	private final String TAG_NAME = "name";
	
	// 属性定義
	private final String ATTR_ID = "id";
	
	// ログヘッダ
	private final String LOG_HEADER = "GetTakeoverXmlParser.parse() - ";

	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		
		// 各タグの中にいるか保持
		boolean isTakeoverTagIn = false;
		boolean isPresentTagIn = false;
		
		try {
			String takeover_code = "";
			// Stays -1 when no present tag appears or it carries no id attribute.
			int id = -1;
			String present_code = "";
			String name = "";
			
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					
					parseError(tag);
					
					if (tag.equals(TAG_TAKEOVER)) {
						isTakeoverTagIn = true;
					} else if (tag.equals(TAG_PRESENT)) {
						// present is accepted at any depth, not only inside takeover.
						isPresentTagIn = true;
						
						// A non-numeric id makes Integer.parseInt throw NumberFormatException,
						// which the generic catch turns into DeveloperError.
						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if (mParser.getAttributeName(i).equals(ATTR_ID)) {
								// 属性IDを取得します
								id = Integer.parseInt(mParser.getAttributeValue(i));
							}
						}
					} else if (tag.equals(TAG_CODE)) {
						// takeover is tested first, so a code inside a present that sits within an
						// open takeover is stored as takeover_code; present_code is filled only
						// when takeover is closed or never opened.
						if (isTakeoverTagIn) {
							mParser.next();
							takeover_code = mParser.getText();
						} else if (isPresentTagIn) {
							mParser.next();
							present_code = mParser.getText();
						}
					} else if (tag.equals(TAG_NAME)) {
						if (isPresentTagIn) {
							mParser.next();
							name = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tag = mParser.getName();
					
					if (tag.equals(TAG_TAKEOVER)) {
						isTakeoverTagIn = false;
					} else if (tag.equals(TAG_PRESENT)) {
						isPresentTagIn = false;
					}
				}
			}
			
			// 必須タグが指定されていない場合は例外を投げる
			if (takeover_code.equals("")) {
				// 必須タグが指定されていません
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			
			// 組み立てたデータを保持します
			((GetTakeoverXmlData) xmlData).setData(takeover_code, id, present_code, name);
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
