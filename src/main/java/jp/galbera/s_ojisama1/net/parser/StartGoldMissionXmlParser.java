/*
 * Reads a gold-mission start response and stores code, clear and three gold amounts in a
 * StartGoldMissionXmlData. parse scans mParser to the end of the document and reads these children
 * only while missionTag is set between the mission start and end tags. Gold amounts fall back to 0
 * on non-numeric text, so the required check tells a present but unreadable amount (0) from an
 * absent one (-1). Missing values raise DeveloperError, and other exceptions are rethrown as
 * DeveloperError with LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.StartGoldMissionXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ゴールドミッション開始のXMLパース
 */
public class StartGoldMissionXmlParser extends BaseXmlParser
{

	// ----- XML定義 -----

	/** ログのヘッダー */
	private final String LOG_HEADER = "StartGoldMissionXmlParser.parse() - ";

	/** missionタグ */
	private final String TAG_MISSION = "mission";
	/** codeタグ */
	private final String TAG_CODE = "code";
	/** clearタグ */
	private final String TAG_CLEAR = "clear";
	/** before_goldタグ */
	private final String TAG_BEFORE_GOLD = "before_gold";
	/** current_goldタグ */
	private final String TAG_CURRENT_GOLD = "current_gold";
	/** need_goldタグ */
	private final String TAG_NEED_GOLD = "need_gold";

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
			// -1 means the tag was never seen inside mission; the final check compares with == -1,
			// so any other negative value from the server passes.
			int before_gold = -1;
			int current_gold = -1;
			int need_gold = -1;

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
					else if (nowTag.equals(TAG_BEFORE_GOLD))
					{
						if (missionTag)
						{
							mParser.next();
							// Set to 0 before parsing so the tag counts as present even when its
							// text is not numeric. For example, text "abc" leaves before_gold at 0
							// and passes the check, while text "-1" parses to -1 and fails it as
							// if the tag were missing.
							before_gold = 0;
							try
							{
								before_gold = Integer.parseInt(mParser.getText());
							}
							catch (Exception e)
							{
								// 数値でない場合は0のまま
							}
						}
						continue;
					}
					else if (nowTag.equals(TAG_CURRENT_GOLD))
					{
						if (missionTag)
						{
							mParser.next();
							// Same fallback as before_gold: 0 when present but not numeric.
							current_gold = 0;
							try
							{
								current_gold = Integer.parseInt(mParser.getText());
							}
							catch (Exception e)
							{
								// 数値でない場合は0のまま
							}
						}
						continue;
					}
					else if (nowTag.equals(TAG_NEED_GOLD))
					{
						if (missionTag)
						{
							mParser.next();
							// Same fallback again; only a missing need_gold keeps -1.
							need_gold = 0;
							try
							{
								need_gold = Integer.parseInt(mParser.getText());
							}
							catch (Exception e)
							{
								// 数値でない場合は0のまま
							}
						}
						continue;
					}
				}
				else if (mEventType == XmlPullParser.END_TAG)
				{
					String nowTag = mParser.getName();
					if (nowTag.equals(TAG_MISSION))
					{
						missionTag = false;
					}
				}
			}

			// 必須タグのチェック
			if (code.equals("") || clear.equals("") || before_gold == -1 || current_gold == -1 || need_gold == -1)
			{
				// For example, a mission with code and clear but no need_gold keeps need_gold at
				// -1 and ends here.
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}

			((StartGoldMissionXmlData) data).setData(code, clear, before_gold, current_gold, need_gold);

		}
		catch (Exception e)
		{
			// This error passes as is; other exceptions are rethrown as DeveloperError with the
			// header.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
