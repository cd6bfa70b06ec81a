/*
 * Reads a token release reply and passes the token_released text to ReleasedTokenXmlData. The
 * enclosing element is <register>, the same as in the registration reply. A flag kept between
 * <register> and </register> limits token_released to that element. An empty or missing value, a
 * parser error or a data object of the wrong type ends as a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ReleasedTokenXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ReleasedTokenXmlParser extends BaseXmlParser {

    private final String TAG_REGISTER = "register";
    private final String TAG_TOKEN_RELEASED = "token_released";

    private final String LOG_HEADER = "RegisteredXmlParser.parse() - ";

    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // Tracks the <register> element: set at its start tag and cleared at its end tag.
        boolean isReleasedTagIn = false;

        // Stays empty unless token_released appears inside <register>, and the check after the
        // loop rejects an empty value.
        String token_released = "";

        try {

            while(true) {
                mEventType = mParser.next();
                if(mEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if(mEventType == XmlPullParser.START_TAG) {
                    String tag_name = mParser.getName();
                    parseError(tag_name);

                    if(tag_name.equals(TAG_REGISTER)) {
                        isReleasedTagIn = true;
                        continue;
                    }

                    if(tag_name.equals(TAG_TOKEN_RELEASED)) {
                        if(isReleasedTagIn) {
                            mParser.next();
                            // Takes the text event right after the start tag, and a later
                            // token_released inside <register> replaces it.
                            token_released = mParser.getText();
                        }
                        continue;
                    }
                }

                if(mEventType == XmlPullParser.END_TAG) {
                    String tag_name = mParser.getName();

                    if(tag_name.equals(TAG_REGISTER)) {
                        isReleasedTagIn = false;
                        continue;
                    }
                }
            }

            if(
                token_released.equals("")
                    ) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((ReleasedTokenXmlData)data).setData(
                    token_released
            );

        } catch (Exception e) {
            // This does not catch the error above, so it keeps a single LOG_HEADER.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Logged only when parsing and setData both succeed.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
