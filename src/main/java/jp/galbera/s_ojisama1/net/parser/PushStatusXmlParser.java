/*
 * Reads push notification settings: the news, life and story_ticket values, counted only inside a
 * <push> element, and gives them as strings to PushStatusXmlData. A flag set at <push> and cleared
 * at </push> gates the three child tags, so the same names elsewhere are skipped. All three values
 * must be non-empty. If one is empty, or if the parser or the cast fails, a DeveloperError is
 * thrown.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PushStatusXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PushStatusXmlParser extends BaseXmlParser {

    private final String TAG_PUSH = "push";
    private final String TAG_NEWS = "news";
    private final String TAG_LIFE = "life";
    private final String TAG_STORY_TICKET = "story_ticket";

    private final String LOG_HEADER = "PushStatusXmlParser.parse() - ";

    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // True between <push> and </push>. If the document has several <push> elements, later
        // values overwrite earlier ones.
        boolean isPushTagIn = false;

        // Empty starting values let the check after the loop detect a missing child.
        String news = "";
        String life = "";
        String story_ticket = "";

        try {

            while(true) {
                mEventType = mParser.next();
                if(mEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if(mEventType == XmlPullParser.START_TAG) {
                    String tag_name = mParser.getName();
                    parseError(tag_name);

                    if(tag_name.equals(TAG_PUSH)) {
                        isPushTagIn = true;
                        continue;
                    }

                    if(tag_name.equals(TAG_NEWS)) {
                        // Outside <push> the start tag is skipped without advancing, and the loop
                        // then ignores its text event.
                        if(isPushTagIn) {
                            mParser.next();
                            news = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_LIFE)) {
                        if(isPushTagIn) {
                            mParser.next();
                            life = mParser.getText();
                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_STORY_TICKET)) {
                        if(isPushTagIn) {
                            mParser.next();
                            story_ticket = mParser.getText();
                        }
                        continue;
                    }
                }

                if(mEventType == XmlPullParser.END_TAG) {
                    String tag_name = mParser.getName();

                    if(tag_name.equals(TAG_PUSH)) {
                        isPushTagIn = false;
                        continue;
                    }
                }
            }

            // All three values must be non-empty. For example, news "1" and life "1" with no
            // story_ticket still throws.
            if(
                    news.equals("") ||
                    life.equals("") ||
                    story_ticket.equals("")
                    ) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((PushStatusXmlData)data).setData(
                    news,
                    life,
                    story_ticket
            );

        } catch (Exception e) {
            // Rethrows exceptions with LOG_HEADER added; the error above passes as is.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Logged only when parsing and setData both succeed.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
