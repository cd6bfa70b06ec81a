/*
 * Reads the ending state from a response into a GetEndingXmlData: the current progress (done9_10,
 * mid_flow, mid_chapter, mid_code), the normal route (chapter, start_code) and the premium route
 * (item_code, item_have, start_code). Four flags track which section is open; current, normal and
 * premium are only opened inside ending, and each value tag is read only inside its section. After
 * END_DOCUMENT every field except mid_code must be filled, otherwise a DeveloperError is thrown.
 * Exceptions caught in the try are rethrown as DeveloperError prefixed with LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class GetEndingXmlParser extends BaseXmlParser {
	private final String TAG_ENDING = "ending";
	private final String TAG_CURRENT = "current";
	private final String TAG_DONE_9_10 = "done9_10";
	private final String TAG_MID_FLOW = "mid_flow";
	private final String TAG_MID_CHAPTER = "mid_chapter";
	private final String TAG_MID_CODE = "mid_code";
	private final String TAG_NORMAL = "normal";
	private final String TAG_CHAPTER = "chapter";
	private final String TAG_START_CODE = "start_code";
	private final String TAG_PREMIUM = "premium";
	private final String TAG_ITEM_CODE = "item_code";
	private final String TAG_ITEM_HAVE = "item_have";
	
	private final String LOG_HEADER = "GetEndingXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		boolean endingTagIn = false;
		boolean currentTagIn = false;
		boolean normalTagIn = false;
		boolean premiumTagIn = false;
		// Empty strings and -1 mark values not yet read, and the required check after the loop
		// relies on these markers.
		String done9_10 = "";
		String mid_flow = "";
		int mid_chapter = -1;
		String mid_code = "";
		int normal_chapter = -1;
		String normal_start_code = "";
		String premium_item_code = "";
		String premium_item_have = "";
		String premium_start_code = "";
		
		try {
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_ENDING)) {
						endingTagIn = true;
					} else if (tagName.equals(TAG_CURRENT)) {
						if (endingTagIn) {
							currentTagIn = true;
						}
					} else if (tagName.equals(TAG_NORMAL)) {
						if (endingTagIn) {
							normalTagIn = true;
						}
					} else if (tagName.equals(TAG_PREMIUM)) {
						if (endingTagIn) {
							premiumTagIn = true;
						}
					} else if (tagName.equals(TAG_DONE_9_10)) {
						if (currentTagIn) {
							mParser.next();
							done9_10 = mParser.getText();
						}
					} else if (tagName.equals(TAG_MID_FLOW)) {
						if (currentTagIn) {
							mParser.next();
							mid_flow = mParser.getText();
						}
					} else if (tagName.equals(TAG_MID_CHAPTER)) {
						if (currentTagIn) {
							mParser.next();
							// Set to 0 before parsing so that non-numeric text, or an empty
							// element whose getText is null, leaves 0 instead of -1; the tag being
							// present is then enough to pass the required check.
							mid_chapter = 0;
							try { mid_chapter = Integer.parseInt(mParser.getText()); } catch (NumberFormatException e) {}
						}
					} else if (tagName.equals(TAG_MID_CODE)) {
						if (currentTagIn) {
							mParser.next();
							mid_code = mParser.getText();
							// mid_code is not in the required check, so an empty element is turned
							// into an empty string rather than null before it reaches setData.
							if (mid_code == null) { mid_code = ""; }
						}
					} else if (tagName.equals(TAG_CHAPTER)) {
						if (normalTagIn) {
							mParser.next();
							normal_chapter = 0;
							try { normal_chapter = Integer.parseInt(mParser.getText()); } catch (NumberFormatException e) {}
						}
					} else if (tagName.equals(TAG_START_CODE)) {
						// start_code appears in both the normal and premium sections, and the open
						// section decides which field it fills, with normal checked first.
						// Example: <premium><start_code>p1</start_code></premium> sets only
						// premium_start_code.
						if (normalTagIn) {
							mParser.next();
							normal_start_code = mParser.getText();
						} else if (premiumTagIn) {
							mParser.next();
							premium_start_code = mParser.getText();
						}
					} else if (tagName.equals(TAG_ITEM_CODE)) {
						if (premiumTagIn) {
							mParser.next();
							premium_item_code = mParser.getText();
						}
					} else if (tagName.equals(TAG_ITEM_HAVE)) {
						if (premiumTagIn) {
							mParser.next();
							premium_item_have = mParser.getText();
						}
					}
					
				} else if (mEventType == XmlPullParser.END_TAG) {
					// Closing tags clear their flag without checking nesting, so each section ends
					// at the first matching close tag.
					String tagName = mParser.getName();
					if (tagName.equals(TAG_ENDING)) {
						endingTagIn = false;
					} else if (tagName.equals(TAG_CURRENT)) {
						currentTagIn = false;
					} else if (tagName.equals(TAG_NORMAL)) {
						normalTagIn = false;
					} else if (tagName.equals(TAG_PREMIUM)) {
						premiumTagIn = false;
					}
				}
			}
			
			if (done9_10.equals("") || mid_flow.equals("") || mid_chapter < 0 || normal_chapter < 0 || normal_start_code.equals("")
					|| premium_item_code.equals("") || premium_item_have.equals("") || premium_start_code.equals("")) {
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			((GetEndingXmlData) xmlData).setData(done9_10, mid_flow, mid_chapter, mid_code, normal_chapter, normal_start_code,
					premium_item_code, premium_item_have, premium_start_code);
		} catch (Exception e) {
			//無駄なラップです。
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
