/*
 * Reads a touch response from the base class's pull parser and passes two names and five integers
 * to PoyoTouchXmlData in one setData call. Each start tag goes through parseError and is then
 * matched against seven tag names regardless of nesting, so a later occurrence of a tag overwrites
 * an earlier one. End tags are ignored. After END_DOCUMENT both names must be non-null, and any
 * failure ends as a DeveloperError with LOG_HEADER in its message.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoTouchXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * Keeps nothing between calls; all values live in locals of parse.
 */
public class PoyoTouchXmlParser extends BaseXmlParser {

    private final String TAG_NAME1 = "name1";
    private final String TAG_NAME2 = "name2";
    private final String TAG_TARGET = "target";
    private final String TAG_GOLD = "gold";
    private final String TAG_COIN = "coin";
    private final String TAG_LOVE_POINT = "love_point";
    private final String TAG_RANKING = "ranking";

    /**
     * Prefix for the start and end log lines and for the error messages.
     */
    private final String LOG_HEADER = "PoyoTouchXmlParser.parse() - ";

    /**
     * Drains the parser up to END_DOCUMENT. data must be a PoyoTouchXmlData, or the cast fails
     * inside the try and is rethrown as a DeveloperError.
     */
    @Override
    public void parse(BaseXmlData data) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // The ints stay -1 when a tag is absent or not numeric. The strings start null.
        String name1 = null;
        String name2 = null;
        int target = -1;
        int gold = -1;
        int coin = -1;
        int love_point = -1;
        int ranking = -1;

        try {
            while(true) {
                // Handles one event per pass, and each matched tag ends in continue.
                mEventType = mParser.next();
                if(mEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                if(mEventType == XmlPullParser.START_TAG) {
                    String tag_name = mParser.getName();
                    parseError(tag_name);

                    if(tag_name.equals(TAG_NAME1)) {
                        // Reads only the first event after the start tag, so only the element's
                        // leading text is stored.
                        mParser.next();
                        name1 = mParser.getText();
                        continue;
                    }

                    if(tag_name.equals(TAG_NAME2)) {
                        mParser.next();
                        name2 = mParser.getText();
                        continue;
                    }

                    if(tag_name.equals(TAG_TARGET)) {
                        mParser.next();
                        // For example, "7" stores 7, while "x" throws NumberFormatException, which
                        // is swallowed here.
                        try {
                            target = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_GOLD)) {
                        mParser.next();
                        try {
                            gold = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }
                        continue;
                    }

                    if(tag_name.equals(TAG_COIN)) {
                        mParser.next();
                        try {
                            coin = Integer.parseInt(mParser.getText());
                        } catch (Exception e) {

                        }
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

            // An absent name tag leaves null and fails, as does an empty element, which yields
            // null.
            if(
                    name1 == null ||
                    name2 == null
                    ) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            ((PoyoTouchXmlData)data).setData(
                    name1,
                    name2,
                    target,
                    gold,
                    coin,
                    love_point,
                    ranking
            );

        } catch (Exception e) {
            // This does not catch the DeveloperError thrown above, so its message is unchanged.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        }

        // Logged only when parsing and setData both succeed.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
