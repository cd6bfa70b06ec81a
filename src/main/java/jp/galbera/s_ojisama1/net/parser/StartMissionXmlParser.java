/*
 * Reads a mission start response and stores code, clear, social_point and need_social_point in a
 * StartMissionXmlData. parse scans mParser events to the end of the document and accepts these
 * children only between the mission start and end tags, tracked by missionTag. Numbers are parsed
 * strictly, so non-numeric text aborts the parse. Missing or empty values raise DeveloperError,
 * and any other exception is rethrown as DeveloperError with LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartMissionXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ミッション開始のXMLパース
 */
public class StartMissionXmlParser extends BaseXmlParser
{

	// ----- XML定義 -----

	/** ログのヘッダー */
	private final String LOG_HEADER = "StartMissionXmlParser.parse() - ";

	/** missionタグ */
	private final String TAG_MISSION = "mission";
	/** codeタグ */
	private final String TAG_CODE = "code";
	/** clearタグ */
	private final String TAG_CLEAR = "clear";
	/** social_pointタグ */
	private final String TAG_SOCIAL_POINT = "social_point";
	/** need_social_pointタグ */
	private final String TAG_NEED_SOCIAL_POINT = "need_social_point";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError
	{
		DebugUtil.log(LOG_HEADER + "start");

		// missionタグ流入フラグ
		boolean missionTag = false;
		try
		{
			// dataクラスに設定するデータ
			String code = "";
			String clear = "";
			// -1 marks a value not found; the check tests == -1, so 0 and other negative values
			// pass.
			int social_point = -1;
			int need_social_point = -1;

			// XMLのタグごとにループ
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT)
			{

				// 開始タグの場合のみ
				if (mEventType == XmlPullParser.START_TAG)
				{

					String nowTag = mParser.getName();
					parseError(nowTag);

					if (nowTag.equals(TAG_MISSION))
					{
						missionTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_CODE))
					{
						if (missionTag)
						{
							mParser.next();
							code = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_CLEAR))
					{
						if (missionTag)
						{
							mParser.next();
							clear = mParser.getText();
						}
						continue;
					}
					else if (nowTag.equals(TAG_SOCIAL_POINT))
					{
						if (missionTag)
						{
							mParser.next();
							// With no local catch, a non-numeric value makes parseInt throw and
							// the outer catch turns it into DeveloperError, unlike the
							// gold-mission parser, which falls back to 0.
							social_point = Integer.parseInt(mParser.getText());
						}
						continue;
					}
					else if (nowTag.equals(TAG_NEED_SOCIAL_POINT))
					{
						if (missionTag)
						{
							mParser.next();
							need_social_point = Integer.parseInt(mParser.getText());
						}
						continue;
					}

				}
				else if (mEventType == XmlPullParser.END_TAG)
				{
					String nowTag = mParser.getName();
					if (nowTag.equals(TAG_MISSION))
					{
						// A second mission element would reopen the flag, and its children would
						// overwrite the values read earlier.
						missionTag = false;
					}
				}
			}

			// 必須タグのチェック
			if (code.equals("") || clear.equals("") || social_point == -1 || need_social_point == -1)
			{
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}

			((StartMissionXmlData) data).setData(code, clear, social_point, need_social_point);

		}
		catch (Exception e)
		{
			// The required-tag error above is not caught here and keeps a single header.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		// Reached only when the required check passed and setData returned without an exception.
		DebugUtil.log(LOG_HEADER + "end");
	}
}
