/*
 * Reads a tweet response, taking a status string and two integers, love_point and ranking, from
 * the pull parser and handing them to PoyoTweetXmlData. Tags are matched by name anywhere in the
 * document, and end tags are ignored. Only status is required: if it stays empty, parsing fails
 * with a DeveloperError. The numbers default to -1 when their tags are absent or not numeric.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoTweetXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PoyoTweetXmlParser extends BaseXmlParser {

    private final String TAG_STATUS = "status";
    private final String TAG_LOVE_POINT = "love_point";
    private final String TAG_RANKING = "ranking";

    /**
     * Prefix used on the log lines and on error messages from this parser.
     */
    private final String LOG_HEADER = "PoyoRankingXmlParser.parse() - ";

    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // Starts empty so that the check after the loop can detect an absent <status>.
        String status = "";
        int love_point = -1;
        int ranking = -1;

        try {
            while(true) {
                mEventType = mParser.next();
                if(mEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if(mEventType == XmlPullParser.START_TAG) {
                    String tag_name = mParser.getName();
                    parseError(tag_name);

                    // Takes the text of the event after the start tag, which for a text element is
                    // its leading text.
                    if(tag_name.equals(TAG_STATUS)) {
                        mParser.next();
                        status = mParser.getText();
                        continue;
                    }

                    if(tag_name.equals(TAG_LOVE_POINT)) {
                        mParser.next();
                        try {
                            love_point = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }

                        continue;
                    }

                    if(tag_name.equals(TAG_RANKING)) {
                        mParser.next();
                        try {
                            ranking = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }

                        continue;
                    }
                }
            }

            // Any non-empty status passes; its content is not checked here.
            if(status.equals("")) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((PoyoTweetXmlData)data).setData(
                    status,
                    love_point,
                    ranking
            );

        } catch (Exception e) {
            // Rethrows exceptions with LOG_HEADER prefixed; the one above passes as is.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Logged only when parsing and setData both succeed.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
