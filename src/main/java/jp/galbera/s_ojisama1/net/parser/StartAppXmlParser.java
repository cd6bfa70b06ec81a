/*
 * Reads the app-start response and passes nineteen values to StartAppXmlData.setData in one call.
 * parse scans mParser events to the end of the document, with five flags (user, news, inquiry,
 * present, event) marking which parent element is open, so shared child names such as latest_id
 * and latest_date are routed by their parent. Each value starts at a sentinel. After the loop,
 * version and the user fields must have moved off their sentinels or a DeveloperError is thrown,
 * while the news, inquiry, present and event values are optional and keep their defaults. Other
 * exceptions, such as non-numeric user values or a wrong data type, are rethrown as
 * DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * アプリ起動時のXMLパース
 */
public class StartAppXmlParser extends BaseXmlParser
{

	///// XML定義 /////

	/** ログのヘッダー */
	private final String LOG_HEADER = "StartAppXmlParser.parse() - ";

	/** versionタグ */
	private final String TAG_VERSION = "version";

	/** userタグ */
	private final String TAG_USER = "user";
	/** uuidタグ */
	private final String TAG_UUID = "uuid";
	/** name1タグ */
	private final String TAG_NAME1 = "name1";
	/** name2タグ */
	private final String TAG_NAME2 = "name2";
	/** tutorial_flagタグ */
	private final String TAG_TUTORIAL_FLAG = "tutorial_flag";
	/** goldタグ */
	private final String TAG_GOLD = "gold";
	/** coinタグ */
	private final String TAG_COIN = "coin";
	/** story_ticketタグ */
	private final String TAG_STORY_TICKET = "story_ticket";
	/** silver_ticket */
	private final String TAG_SILVER_TICKET = "silver_ticket";
	/** gold_ticket */
	private final String TAG_GOLD_TICKET = "gold_ticket";
	/** targetタグ */
	private final String TAG_TARGET = "target";
	/** life_pointタグ */
	private final String TAG_LIFE_POINT = "life_point";
	/** social_pointタグ */
	private final String TAG_SOCIAL_POINT = "social_point";
	/** pa_parameterタグ */
	private final String TAG_PA_PARAMETER = "pa_parameter";

	/** newsタグ */
	private final String TAG_NEWS = "news";
	/** news > latest_id タグ */
	private final String TAG_LATEST_ID = "latest_id";

	/** inquiryタグ */
	private final String TAG_INQUIRY = "inquiry";

	/** presentタグ */
	private final String TAG_PRESENT = "present";
	/** present > latest_date タグ */
	private final String TAG_LATEST_DATE = "latest_date";

	/** eventタグ */
	private final String TAG_EVENT = "event";
	/** event > event_ids タグ */
	private final String TAG_EVENT_IDS = "event_ids";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError
	{
		DebugUtil.log(LOG_HEADER + "start");

		// 各タグ流入フラグ
		boolean userTag = false;
		// These flags are not a stack: each is set on its parent's start tag and stays true until
		// a matching end tag clears it.
		boolean newsTag = false;
		boolean inquiryTag = false;
		boolean presentTag = false;
		boolean eventTag = false;

		try
		{
			// dataクラスに設定するデータ
			long version = -1;
			// uuid, name1 and name2 fail the check when empty, so a present but empty tag counts
			// as missing.
			String uuid = "";
			String name1 = "";
			String name2 = "";
			int tutorial_flag = -1;
			int gold = -1;
			int coin = -1;
			int story_ticket = -1;
			int silver_ticket = -1;
			int gold_ticket = -1;
			int target = -1;
			int life_point = -1;
			int social_point = -1;
			// pa_parameter uses a lower sentinel because the final check only rejects values below
			// -100. For example, a sent -100 or -50 is accepted, while the untouched -10000, or
			// any value of -101 or lower, fails.
			int pa_parameter = -10000;
			// These optional values are not in the required check and reach setData unchanged when
			// their tags are absent.
			String latest_news_id = "";
			String latest_news_date = "";
			int latest_inquiry_id = -1;
			String latest_present_date = "";
			String event_ids = "";

			int tmpInt;

			// XMLのタグごとにループ
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT)
			{

				// 開始タグの場合のみ
				if (mEventType == XmlPullParser.START_TAG)
				{

					String nowTag = mParser.getName();
					parseError(nowTag);

					// A parent tag only sets its flag; its children arrive as later start tags and
					// are matched below.
					if (nowTag.equals(TAG_USER))
					{
						userTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_NEWS))
					{
						newsTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_INQUIRY))
					{
						inquiryTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_PRESENT))
					{
						presentTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_EVENT))
					{
						eventTag = true;
						continue;
					}

					// version is read whatever parent is open; Long.parseLong throws on
					// non-numeric text, which the outer catch turns into DeveloperError.
					if (nowTag.equals(TAG_VERSION))
					{
						mParser.next();
						version = Long.parseLong(mParser.getText());
						continue;
					}
					else if (nowTag.equals(TAG_UUID))
					{
						if (userTag)
						{
							mParser.next();
							uuid = mParser.getText();
						}
					}
					else if (nowTag.equals(TAG_NAME1))
					{
						if (userTag)
						{
							mParser.next();
							name1 = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_NAME2))
					{
						if (userTag)
						{
							mParser.next();
							name2 = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_TUTORIAL_FLAG))
					{
						if (userTag)
						{
							mParser.next();
							// Non-numeric text makes parseInt throw, which aborts the whole parse
							// through the outer catch rather than leaving the field at -1.
							tmpInt = Integer.parseInt(mParser.getText());
							tutorial_flag = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_GOLD))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							gold = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_COIN))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							coin = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_STORY_TICKET))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							story_ticket = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_SILVER_TICKET))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							silver_ticket = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_GOLD_TICKET))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							gold_ticket = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_TARGET))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							target = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_LIFE_POINT))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							life_point = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_SOCIAL_POINT))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							social_point = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_PA_PARAMETER))
					{
						if (userTag)
						{
							mParser.next();
							tmpInt = Integer.parseInt(mParser.getText());
							pa_parameter = tmpInt;
						}
						continue;
					}
					else if (nowTag.equals(TAG_LATEST_ID))
					{
						// latest_id belongs to news or inquiry; news is tested first, so if both
						// flags are true the value goes to latest_news_id, kept as text.
						if (newsTag)
						{
							mParser.next();
							try
							{
								latest_news_id = mParser.getText();
							}
							catch (NumberFormatException e)
							{
							}
						}
						else if (inquiryTag)
						{
							mParser.next();
							try
							{
								// Unlike the user fields, a non-numeric inquiry latest_id is
								// swallowed here and latest_inquiry_id stays at -1.
								latest_inquiry_id = Integer.parseInt(mParser.getText());
							}
							catch (NumberFormatException e)
							{
								// 数値でない場合は初期値のまま
							}
						}
						continue;
					}
					else if (nowTag.equals(TAG_LATEST_DATE))
					{
						// latest_date is routed to present before news; outside both parents it is
						// skipped.
						if (presentTag)
						{
							mParser.next();
							latest_present_date = mParser.getText();
						}
						else if (newsTag)
						{
							mParser.next();
							latest_news_date = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_EVENT_IDS))
					{
						if (eventTag)
						{
							mParser.next();
							event_ids = mParser.getText();
						}
						continue;
					}

				}
				else if (mEventType == XmlPullParser.END_TAG)
				{
					String nowTag = mParser.getName();
					if (nowTag.equals(TAG_USER))
					{
						userTag = false;
					}
					else if (nowTag.equals(TAG_NEWS))
					{
						// Closing either news or inquiry clears both flags, so a latest_id after
						// either one closes is ignored until one of them reopens.
						newsTag = false;
						inquiryTag = false;
					}
					else if (nowTag.equals(TAG_INQUIRY))
					{
						newsTag = false;
						inquiryTag = false;
					}
					else if (nowTag.equals(TAG_PRESENT))
					{
						presentTag = false;
					}
					else if (nowTag.equals(TAG_EVENT))
					{
						eventTag = false;
					}
				}
			}

			// 必須タグのチェック
			if (version < 0 || uuid.equals("") || name1.equals("") || name2.equals("") || tutorial_flag < 0 || gold < 0
					|| coin < 0 || story_ticket < 0 || silver_ticket < 0 || gold_ticket < 0 || target < 0 || life_point < 0
					|| social_point < 0 || pa_parameter < -100)
			{
				// For example, a response with every user field but no version tag leaves version
				// at -1 and ends here.
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}

			((StartAppXmlData) data).setData(version, uuid, name1, name2, tutorial_flag, gold, coin, story_ticket, silver_ticket, gold_ticket, target,
					life_point, social_point, pa_parameter, latest_news_id, latest_news_date, latest_inquiry_id, latest_present_date, event_ids);

		}
		catch (Exception e)
		{
			// The error above passes as is; exceptions, like a failed cast of data, are rethrown
			// as DeveloperError with the header.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}

}
