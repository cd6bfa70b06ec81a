/*
 * Reads a reset-event-story response from the inherited pull parser mParser and hands its two
 * values to a ResetEventStoryXmlData. parse walks events until the document ends, using the
 * reset_storyTag flag so that reset_event_story and reset_pa_parameter are only taken while inside
 * reset_story. Both values must end up non-empty or a DeveloperError is thrown. Any exception in
 * the try block, including a data object of another type, leaves as a DeveloperError prefixed with
 * LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ResetEventStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * イベントストーリーリセットのXMLパース
 */
public class ResetEventStoryXmlParser extends BaseXmlParser
{

	// ----- XML定義 -----

	/** ログのヘッダー */
	private final String LOG_HEADER = "ResetEventStoryXmlParser.parse() - ";

	/** reset_event_storyタグ */
	private final String TAG_EVENT_STORY = "reset_event_story";
	/** reset_pa_parameterタグ */
	private final String TAG_PA_PARAMETER = "reset_pa_parameter";

	/** reset_storyタグ */
	private final String TAG_RESET_STORY = "reset_story";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError
	{
		DebugUtil.log(LOG_HEADER + "start");

		// Set on the reset_story start tag and cleared on its end tag; matching children seen
		// outside that element are ignored.
		boolean reset_storyTag = false;
		try
		{
			// dataクラスに設定するデータ
			String reset_event_story = "";
			// The empty initial values serve as the not-found markers for the required check after
			// the loop, so a tag that is present but has empty text fails the same way as a
			// missing one.
			String reset_pa_parameter = "";

			// XMLのタグごとにループ
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT)
			{

				// 開始タグの場合のみ
				if (mEventType == XmlPullParser.START_TAG)
				{

					String nowTag = mParser.getName();
					parseError(nowTag);

					if (nowTag.equals(TAG_RESET_STORY))
					{
						reset_storyTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_EVENT_STORY))
					{
						if (reset_storyTag)
						{
							// Steps from the start tag onto its text event; the loop's next call
							// to next() then moves on past the text.
							mParser.next();
							reset_event_story = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_PA_PARAMETER))
					{
						if (reset_storyTag)
						{
							mParser.next();
							reset_pa_parameter = mParser.getText();
						}
						continue;
					}

				}
				else if (mEventType == XmlPullParser.END_TAG)
				{
					String nowTag = mParser.getName();
					if (nowTag.equals(TAG_RESET_STORY))
					{
						// Children that come after reset_story has closed are skipped, even if
						// they reuse the same tag names.
						reset_storyTag = false;
					}
				}
			}

			// 必須タグのチェック
			if (reset_event_story.equals("") || reset_pa_parameter.equals(""))
			{
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}

			((ResetEventStoryXmlData) data).setData(reset_event_story, reset_pa_parameter);

		}
		catch (Exception e)
		{
			// The required-tag error thrown above is not caught here and keeps a single header.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
