/*
 * Reads a token registration reply and passes the token_registered text to RegisterTokenXmlData. A
 * flag kept between <register> and </register> limits token_registered to that element, and the
 * same tag elsewhere is skipped. A missing or empty value, a parser error or a data object of the
 * wrong type all end as a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.RegisterTokenXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class RegisterTokenXmlParser extends BaseXmlParser {

    private final String TAG_REGISTER = "register";
    private final String TAG_TOKEN_REGISTERED = "token_registered";

    private final String LOG_HEADER = "RegisteredXmlParser.parse() - ";

    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // Set at the <register> start tag and cleared at its end tag.
        boolean isRegisterTagIn = false;

        // Empty by default, so the check after the loop can tell that no value was read.
        String token_registered = "";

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
                        isRegisterTagIn = true;
                        continue;
                    }

                    if(tag_name.equals(TAG_TOKEN_REGISTERED)) {
                        if(isRegisterTagIn) {
                            mParser.next();
                            // Takes the text event after the start tag. A later token_registered
                            // inside <register> replaces this value.
                            token_registered = mParser.getText();
                        }
                        continue;
                    }
                }

                if(mEventType == XmlPullParser.END_TAG) {
                    String tag_name = mParser.getName();

                    if(tag_name.equals(TAG_REGISTER)) {
                        isRegisterTagIn = false;
                        continue;
                    }
                }
            }

            if(
                token_registered.equals("")
                    ) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((RegisterTokenXmlData)data).setData(
                    token_registered
            );

        } catch (Exception e) {
            // This does not catch the error above, so it keeps a single LOG_HEADER.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Logged only when parsing and setData both succeed.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
