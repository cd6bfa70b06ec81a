/*
 * Collects every present in a presentbox response as a list of Present objects and stores it on
 * the InputPresentXmlData passed in. parse follows pull events with two flags, and code and name
 * read inside a present gather in locals. Each </present> turns those locals and the current id
 * into a Present created through that data object. At least one present inside presentbox is
 * required.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.InputPresentXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレゼント 情報 取得 パーサ.
 * 
 */
public class InputPresentXmlParser extends BaseXmlParser {
	// タグ定義
	private final String TAG_PRESENTBOX = "presentbox";
	private final String TAG_PRESENT = "present";
	private final String TAG_CODE = "code";
	private final String TAG_NAME = "name";
	
	// 属性定義
	private final String ATTR_ID = "id";
	
	// ログヘッダ
	private final String LOG_HEADER = "InputPresentXmlParser.parse() - ";

	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		
		// 各タグの中にいるか保持
		boolean isPresentboxTagIn = false;
		boolean isPresentTagIn = false;
		
		// Stays null until the first present inside presentbox, which is what the check after the
		// loop relies on.
		ArrayList<InputPresentXmlData.Present> presents = null;
		// Declared outside the loop and never reset, so id keeps its last value until another id
		// attribute is read; it is -1 before the first.
		int id = -1;
		
		try {
			String code = "";
			String name = "";
			
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					
					parseError(tag);
					
					if (tag.equals(TAG_PRESENTBOX)) {
						isPresentboxTagIn = true;
					} else if (tag.equals(TAG_PRESENT)) {
						if (isPresentboxTagIn) {
							isPresentTagIn = true;
							
							if (presents == null) {
								presents = new ArrayList<InputPresentXmlData.Present>();
							}

							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									// 属性IDを取得します
									id = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tag.equals(TAG_CODE)) {
						// code and name count only while a present is open; the inner next lands
						// on the text, so the outer loop next sees the child's end tag.
						if (isPresentTagIn) {
							mParser.next();
							code = mParser.getText();
						}
					} else if (tag.equals(TAG_NAME)) {
						if (isPresentTagIn) {
							mParser.next();
							name = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tag = mParser.getName();
					
					if (tag.equals(TAG_PRESENTBOX)) {
						isPresentboxTagIn = false;
					} else if (tag.equals(TAG_PRESENT)) {
						isPresentTagIn = false;
						
						// Example: two present elements with ids 1 and 2 yield a two-element list
						// in document order.
						presents.add(((InputPresentXmlData) xmlData).new Present(id, code, name));
					}
				}
			}
			
			// 必須タグが指定されていない場合は例外を投げる
			boolean necessaryCheck = presents != null;
			
			// A response with no present inside presentbox leaves the list null and aborts here.
			if (!necessaryCheck) {
				// 必須タグが指定されていません
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			
			// 組み立てたデータを保持します
			((InputPresentXmlData) xmlData).setData(presents);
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
