/*
 * Builds a list of events from an event-story XML response and hands it to
 * ViewEventStoryXmlData.setData. Each event carries its gold, person_id, pa_parameter and status
 * plus its own lists of stories and missions. Three scope flags nest the tags: <story> and
 * <mission> count only inside <event>, and their child tags only inside those. Start tags fill
 * local variables, and end tags turn them into Story, Mission and Event objects. Because </story>
 * and </mission> come before </event>, each event's lists are complete when the Event is built.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ViewEventStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * イベントストーリ閲覧XMLを解析して各種データをデータクラスに格納<br>
 * 
 */
public class ViewEventStoryXmlParser extends BaseXmlParser {

	// XMLタグ定義
	private final String TAG_EVENT = "event";
	private final String TAG_GOLD = "gold";
	private final String TAG_PERSON_ID = "person_id";
	private final String TAG_PA_PARAMETER = "pa_parameter";
	private final String TAG_STATUS = "status";
	private final String TAG_STORY = "story";
	private final String TAG_CODE = "code";
	private final String TAG_STORY_READ = "story_read";
	private final String TAG_MISSION = "mission";
	private final String TAG_NEED_GOLD = "need_gold";
	private final String TAG_CLEAR_FLAG = "clear_flag";

	// タグアトリビュート名定義
	private final String ATTR_ID = "id";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");

		boolean isEventTagIn = false;
		boolean isStoryTagIn = false;
		boolean isMissionTagIn = false;

		// Created at the first <event> and never reset; the only validation is that it exists, so
		// any document with at least one <event> start tag passes.
		ArrayList<ViewEventStoryXmlData.Event> events = null;
		// Event values start at -1 but are not reset between events, so an event that omits a tag,
		// or whose text fails to parse, keeps the previous event's value.
		int eid = -1;
		int gold = -1;
		int person_id = -1;
		int pa_parameter = -1;
		int status = -1;

		ArrayList<ViewEventStoryXmlData.Story> storys = null;
		int sid = -1;

		try {
			String code = "";
			String storyRead = "";

			ArrayList<ViewEventStoryXmlData.Mission> missions = null;
			int mid = -1;
			int need_gold = -1;
			// clear_flag starts null and, like code, storyRead and need_gold, carries over to a
			// later story or mission that omits it.
			String clear_flag = null;

			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError(tagName);
					if (tagName.equals(TAG_EVENT)) {
						isEventTagIn = true;
						if (events == null) events = new ArrayList<ViewEventStoryXmlData.Event>();

						// イベントストーリリストを初期化
						storys = null;
						missions = null;

						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if (mParser.getAttributeName(i).equals(ATTR_ID)) {
								eid = Integer.parseInt(mParser.getAttributeValue(i));
							}
						}
					} else if (tagName.equals(TAG_GOLD)) {
						if (isEventTagIn) {
							mParser.next();
							// A non-numeric value is swallowed here, leaving the earlier value,
							// whereas a bad id attribute on an event, story or mission aborts the
							// whole parse through the outer catch.
							try {
								gold = Integer.parseInt(mParser.getText());
							} catch (Exception e) {
							}
						}
					} else if (tagName.equals(TAG_PERSON_ID)) {
						if (isEventTagIn) {
							mParser.next();
							try {
								person_id = Integer.parseInt(mParser.getText());
							} catch (Exception e) {
							}
						}
					} else if (tagName.equals(TAG_PA_PARAMETER)) {
						if (isEventTagIn) {
							mParser.next();
							try {
								pa_parameter = Integer.parseInt(mParser.getText());
							} catch (Exception e) {
							}
						}
					} else if (tagName.equals(TAG_STATUS)) {
						if (isEventTagIn) {
							mParser.next();
							try {
								status = Integer.parseInt(mParser.getText());
							} catch (Exception e) {
							}
						}
					} else if (tagName.equals(TAG_STORY)) {
						if (isEventTagIn) {
							isStoryTagIn = true;
							if (storys == null) storys = new ArrayList<ViewEventStoryXmlData.Story>();
							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									sid = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tagName.equals(TAG_CODE)) {
						if (isStoryTagIn) {
							mParser.next();
							code = mParser.getText();
						}
					} else if (tagName.equals(TAG_STORY_READ)) {
						if (isStoryTagIn) {
							mParser.next();
							storyRead = mParser.getText();
						}
					} else if (tagName.equals(TAG_MISSION)) {
						if (isEventTagIn) {
							isMissionTagIn = true;
							if (missions == null) missions = new ArrayList<ViewEventStoryXmlData.Mission>();
							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									mid = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tagName.equals(TAG_NEED_GOLD)) {
						if (isMissionTagIn) {
							mParser.next();
							try {
								need_gold = Integer.parseInt(mParser.getText());
							} catch (Exception e) {
							}
						}
					} else if (tagName.equals(TAG_CLEAR_FLAG)) {
						if (isMissionTagIn) {
							mParser.next();
							// clear_flag is kept as raw text, with no conversion.
							clear_flag = mParser.getText();
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals(TAG_EVENT)) {
						isEventTagIn = false;
						// イベント情報をリストに追加
						events.add(((ViewEventStoryXmlData) data).new Event(eid, gold, person_id, pa_parameter, status,
								storys, missions));
					} else if (tagName.equals(TAG_STORY)) {
						isStoryTagIn = false;
						// イベントストーリ情報をリストに追加
						storys.add(((ViewEventStoryXmlData) data).new Story(sid, code, storyRead));
					} else if (tagName.equals(TAG_MISSION)) {
						isMissionTagIn = false;
						// イベントミッション情報をリストに追加
						missions.add(((ViewEventStoryXmlData) data).new Mission(mid, need_gold, clear_flag));
					}
				}
			}

			// パラメータ不正チェック
			if (events == null) throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");

			// データクラスにデータをセット
			((ViewEventStoryXmlData) data).setData(events);

		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

	// ログヘッダ
	private final String	LOG_HEADER	= "ViewEventStoryXmlParser.parse() - ";

}
