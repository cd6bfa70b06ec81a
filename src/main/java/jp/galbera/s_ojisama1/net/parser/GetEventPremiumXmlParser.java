/*
 * Builds the premium event story list from a response: each chapter under premium holds the
 * stories under it, and the finished list of chapters is given to GetEventPremiumXmlData.setData.
 * Start tags open sections, read id attributes, or read the text of a story's child tags into
 * locals. The closing story tag turns those locals into a Story added to the current list, and the
 * closing chapter tag wraps that list in a Chapter. A start tag outside the known set throws, and
 * caught exceptions leave as DeveloperError prefixed with LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class GetEventPremiumXmlParser extends BaseXmlParser {
	private final String TAG_PREMIUM = "premium";
	private final String TAG_CHAPTER = "chapter";
	private final String TAG_STORY = "story";
	private final String TAG_STORY_CODE = "story_code";
	private final String TAG_STORY_READ = "story_read";
	private final String TAG_BUTTON_IMAGE = "button_image";
	private final String TAG_STILL_IMAGE = "still_image";
	private final String ATTR_ID = "id";
	
	private final String LOG_HEADER = "GetPremiumXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		boolean premiumTagIn = false;
		boolean chapterTagIn = false;
		boolean storyTagIn = false;
		
		ArrayList<GetEventPremiumXmlData.Chapter> chapters = null;
		ArrayList<GetEventPremiumXmlData.Story> storys = null;
		int chapter_id = -1;
		int story_id = -1;
		
		try {
			String story_code = "";
			String story_read = "";
			String button_image = "";
			String still_image = "";
			
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_PREMIUM)) {
						premiumTagIn = true;
					} else if (tagName.equals(TAG_CHAPTER)) {
						if (premiumTagIn) {
							chapterTagIn = true;
							
							if (chapters == null) {
								chapters = new ArrayList<GetEventPremiumXmlData.Chapter>();
							}
							
							//ID ゲット
							for (int i=0; i < mParser.getAttributeCount(); i++) {
								String attrName = mParser.getAttributeName(i);
								if (attrName.equals(ATTR_ID)) {
									try {
										chapter_id = Integer.parseInt(mParser.getAttributeValue(i));
									} catch (NumberFormatException e) {
										//数値でない ID は 10 とする
										chapter_id = 10;
									}
								}
							}
						}
					} else if (tagName.equals(TAG_STORY)) {
						if (chapterTagIn) {
							storyTagIn = true;
							
							if (storys == null) {
								storys = new ArrayList<GetEventPremiumXmlData.Story>();
							}
							//ID ゲット
							for (int i=0; i < mParser.getAttributeCount(); i++) {
								String attrName = mParser.getAttributeName(i);
								if (attrName.equals(ATTR_ID)) {
									// Unlike the chapter id, a non-numeric story id is not caught
									// here, so NumberFormatException aborts the whole parse.
									story_id = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tagName.equals(TAG_STORY_CODE)) {
						if (storyTagIn) {
							mParser.next();
							story_code = mParser.getText();
						}
					} else if (tagName.equals(TAG_STORY_READ)) {
						if (storyTagIn) {
							mParser.next();
							story_read = mParser.getText();
						}
					} else if (tagName.equals(TAG_BUTTON_IMAGE)) {
						if (storyTagIn) {
							mParser.next();
							button_image = mParser.getText();
						}
					} else if (tagName.equals(TAG_STILL_IMAGE)) {
						if (storyTagIn) {
							mParser.next();
							still_image = mParser.getText();
						}
					} else {
						throw new DeveloperError(LOG_HEADER + "無効なタグがあります:" + tagName);
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_PREMIUM)) {
						premiumTagIn = false;
					} else if (tagName.equals(TAG_CHAPTER)) {
						chapterTagIn = false;
						
						// Chapter and Story are inner classes, so they are created through the
						// xmlData instance; a chapter with no story tags gets a null list, because
						// storys is only created when a story opens.
						chapters.add(((GetEventPremiumXmlData) xmlData).new Chapter(chapter_id, storys));
						
						//チャプターがリストを保持するので、次のチャプターは新しいリストを使う
						storys = null;
					} else if (tagName.equals(TAG_STORY)) {
						storyTagIn = false;
						
						// Adds to the list created when this chapter's first story opened, using
						// the current values of the four text fields.
						storys.add(((GetEventPremiumXmlData) xmlData).new Story(story_id, story_code, story_read, button_image, still_image));
					}
				}
			}
			
			boolean necessaryCheck = true;
			
			if (!necessaryCheck) {
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			((GetEventPremiumXmlData) xmlData).setData(chapters);
		} catch (Exception e) {
			//無駄なラップです。
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
