/*
 * Turns a premium response into a list of chapters, each holding the stories read from its story
 * elements. parse pulls events from mParser one at a time and keeps three flags so that child tags
 * count only at the right depth: chapter inside premium, story inside chapter, and the text fields
 * inside story. Story text gathers in locals until </story> wraps it into a Story in the current
 * chapter's list. </chapter> then hands that list to a new Chapter. Both objects are built through
 * the GetPremiumXmlData passed in, which also receives the finished list.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレミアム 情報 取得 パーサ.
 * 
 */
public class GetPremiumXmlParser extends BaseXmlParser {
	// タグ定義
	private final String TAG_PREMIUM = "premium";
	/**
	 * chapter and story take their number from the id attribute; the seven tags after story are
	 * text-only children read only while a story is open.
	 */
	private final String TAG_CHAPTER = "chapter";
	private final String TAG_STORY = "story";
	private final String TAG_STORY_CODE = "story_code";
	private final String TAG_STORY_READ = "story_read";
	private final String TAG_ITEM_CODE = "item_code";
	private final String TAG_ITEM_HAVE = "item_have";
	private final String TAG_BUTTON_IMAGE = "button_image";
	private final String TAG_STILL_IMAGE = "still_image";
	private final String TAG_BUTTON_IMAGE_WB = "button_image_wb";
	
	// 属性定義
	private final String ATTR_ID = "id";
	
	// ログヘッダ
	private final String LOG_HEADER = "GetPremiumXmlParser.parse() - ";

	/**
	 * Builds the chapter list from the premium > chapter > story structure. Any start tag outside
	 * the known set raises DeveloperError. Other exceptions, including NullPointerException and
	 * NumberFormatException, reach the caller as DeveloperError with this log header.
	 */
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		
		// 各タグの中にいるか保持
		boolean isPremiumTagIn = false;
		boolean isChapterTagIn = false;
		boolean isStoryTagIn = false;
		
		// Both lists stay null until their first start tag; a document with no chapter inside
		// premium passes null to setData.
		ArrayList<GetPremiumXmlData.Chapter> chapters = null;
		ArrayList<GetPremiumXmlData.Story> storys = null;
		
		// -1 until an id attribute is read; neither value is reset when its element ends.
		int c_id = -1;
		int s_id = -1;
		
		try {
			String story_code = "";
			String story_read = "";
			String item_code = "";
			String item_have = "";
			String button_image = "";
			String still_image = "";
			String button_image_wb = "";
			
			// Ends only at END_DOCUMENT; text and other event types fall through every branch
			// untouched.
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					
					parseError(tag);
					
					if (tag.equals(TAG_PREMIUM)) {
						isPremiumTagIn = true;
					} else if (tag.equals(TAG_CHAPTER)) {
						if (isPremiumTagIn) {
							isChapterTagIn = true;
							
							if (chapters == null) {
								chapters = new ArrayList<GetPremiumXmlData.Chapter>();
							}

							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									// 属性IDを取得します
									try {
										// Example: id="3" gives 3, while id="x" falls back to 10
										// instead of failing; the story id below has no such
										// fallback, so a non-numeric story id aborts the parse.
										c_id = Integer.parseInt(mParser.getAttributeValue(i));
									} catch (NumberFormatException e) {
										c_id = 10;
									}
								}
							}
						}
					} else if (tag.equals(TAG_STORY)) {
						if (isChapterTagIn) {
							isStoryTagIn = true;
							
							// storys is set back to null at each </chapter>, so the first story of
							// every chapter starts a fresh list.
							if (storys == null) {
								storys = new ArrayList<GetPremiumXmlData.Story>();
							}
							
							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									// 属性IDを取得します
									s_id = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tag.equals(TAG_STORY_CODE)) {
						if (isStoryTagIn) {
							// Steps onto the element's text event, so the outer loop's next call
							// lands on this child's end tag, which no end-tag branch acts on.
							mParser.next();
							story_code = mParser.getText();
						}
					} else if (tag.equals(TAG_STORY_READ)) {
						if (isStoryTagIn) {
							mParser.next();
							story_read = mParser.getText();
						}
					} else if (tag.equals(TAG_ITEM_CODE)) {
						if (isStoryTagIn) {
							mParser.next();
							item_code = mParser.getText();
						}
					} else if (tag.equals(TAG_ITEM_HAVE)) {
						if (isStoryTagIn) {
							mParser.next();
							item_have = mParser.getText();
						}
					} else if (tag.equals(TAG_BUTTON_IMAGE)) {
						if (isStoryTagIn) {
							mParser.next();
							button_image = mParser.getText();
						}
					} else if (tag.equals(TAG_STILL_IMAGE)) {
						if (isStoryTagIn) {
							mParser.next();
							still_image = mParser.getText();
						}
					} else if (tag.equals(TAG_BUTTON_IMAGE_WB)) {
						if (isStoryTagIn) {
							mParser.next();
							button_image_wb = mParser.getText();
						}
					} else {
						// Unlike the other parsers here, an unknown start tag aborts the whole
						// parse.
						throw new DeveloperError(LOG_HEADER + "無効なタグがあります:" + tag);
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tag = mParser.getName();
					
					if (tag.equals(TAG_PREMIUM)) {
						isPremiumTagIn = false;
					} else if (tag.equals(TAG_CHAPTER)) {
						isChapterTagIn = false;
						
						// The chapter takes the story list built since its start tag; nulling it
						// afterwards keeps the next chapter from appending to this one's list.
						chapters.add(((GetPremiumXmlData) xmlData).new Chapter(c_id, storys));
						
						storys = null;
					}  else if (tag.equals(TAG_STORY)) {
						isStoryTagIn = false;
						
						// Built from the latest values of the text locals, which are not cleared
						// between stories.
						storys.add(((GetPremiumXmlData) xmlData).new Story(s_id, story_code, story_read, item_code, item_have, button_image, still_image, button_image_wb));
					}
				}
			}
			
			// TODO 必須タグが指定されていない場合は例外を投げる
			boolean necessaryCheck = true;
			
			if (!necessaryCheck) {
				// 必須タグが指定されていません
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			
			// 組み立てたデータを保持します
			((GetPremiumXmlData) xmlData).setData(chapters);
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
