/*
 * Reads an inquiry-send response and stores the text of receive, taken only inside inquiry, in a
 * SendInquiryXmlData. parse scans mParser events to the end of the document, switching inquiryTag
 * on at the inquiry start tag and off at its end tag. An empty or missing receive raises
 * DeveloperError. Other exceptions, such as a data object of another type, are rethrown as
 * DeveloperError with LOG_HEADER.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.SendInquiryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * 問い合わせ送信のXMLパース
 */
public class SendInquiryXmlParser extends BaseXmlParser
{

	// ----- XML定義 -----

	/** ログのヘッダー */
	private final String LOG_HEADER = "SendInquiryXmlParser.parse() - ";

	/** inquiryタグ */
	private final String TAG_INQUIRY = "inquiry";
	/** receiveタグ */
	private final String TAG_RECEIVE = "receive";

	@Override
	public void parse(BaseXmlData data) throws DeveloperError
	{
		DebugUtil.log(LOG_HEADER + "start");

		boolean inquiryTag = false;
		try
		{
			// dataクラスに設定するデータ
			String receive = "";

			// XMLのタグごとにループ
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT)
			{

				// 開始タグの場合のみ
				if (mEventType == XmlPullParser.START_TAG)
				{

					String nowTag = mParser.getName();
					// Called on each start tag before its name is matched, so it sees every
					// element, including those this parser ignores.
					parseError(nowTag);

					if (nowTag.equals(TAG_INQUIRY))
					{
						inquiryTag = true;
						continue;
					}
					else if (nowTag.equals(TAG_RECEIVE))
					{
						if (inquiryTag)
						{
							mParser.next();
							// If receive appears more than once inside inquiry, the last value
							// read wins.
							receive = mParser.getText();
						}
						continue;
					}

				}
				else if (mEventType == XmlPullParser.END_TAG)
				{
					String nowTag = mParser.getName();
					if (nowTag.equals(TAG_INQUIRY))
					{
						inquiryTag = false;
					}
				}
			}

			// 必須タグのチェック
			if (receive.equals(""))
			{
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}

			((SendInquiryXmlData) data).setData(receive);

		}
		catch (Exception e)
		{
			// The required-tag error above passes unchanged; other exceptions leave as
			// DeveloperError.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		DebugUtil.log(LOG_HEADER + "end");
	}
}
