/*
 * Reads a story response from the inherited pull parser in one pass and passes the results to
 * ViewStoryXmlData.setData. It collects the last-read story and the ticket count found inside
 * story, and the codes of premium elements found inside item. Flags set on start tags and cleared
 * on end tags decide which text is captured, so the same tag name outside its parent is ignored.
 * Every failure, a missing required value included, reaches the caller as DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ストーリー情報のXMLを解釈するクラス
 */
public class ViewStoryXmlParser extends BaseXmlParser {

    private final String TAG_STORY = "story";
    private final String TAG_LAST_READ_STORY = "last_read_story";
    private final String TAG_TICKET = "ticket";
    private final String TAG_ITEM = "item";
    private final String TAG_PREMIUM = "premium";
    private final String TAG_CODE = "code";
    private final String LOG_HEADER = "ViewStoryXmlParser.parse() - ";

    /**
    * 解析したXMLのデータをDataクラスの各プロパティに設定します。
    * @param [out] obj Dataクラス
    */
    @Override
    public void parse(BaseXmlData obj) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        // Scope flags stay true between a parent's start and end tags, so child elements are only
        // read inside the right parent.
        boolean is_story = false;
        boolean is_item = false;

        try {
            // パラメータ
            boolean is_child = false;
            String last_read_story = "";
            // -1 and the empty string mark "not seen" for the check after the loop; premiums stays
            // null when no premium appears inside item.
            int ticket = -1;
            ArrayList<ViewStoryXmlData.Premium> premiums = null;
            String code = "";

            while ( (mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT ){

                if (mEventType == XmlPullParser.START_TAG) {
                    String name = mParser.getName();
                    parseError(name);
                    if (name.equals(TAG_STORY)) {
                        is_story = true;
                    } else if (name.equals(TAG_ITEM)) {
                        is_item = true;
                    } else if (name.equals(TAG_PREMIUM)) {
                        if (is_item) {
                            is_child = true;
                            if (premiums == null) {
                                premiums = new ArrayList<ViewStoryXmlData.Premium>();
                            }
                        }
                    } else if (name.equals(TAG_LAST_READ_STORY)) {
                        if (is_story) {
                            // Advancing one event moves onto the element's text; the outer loop
                            // then meets this element's end tag, which matches none of the handled
                            // names.
                            mParser.next();
                            last_read_story = mParser.getText();
                        }
                    } else if (name.equals(TAG_TICKET)) {
                        if (is_story) {
                            mParser.next();
                            // A non-numeric or empty ticket makes parseInt throw, and the catch
                            // below turns that into DeveloperError.
                            ticket = Integer.parseInt(mParser.getText());
                        }
                    } else if (name.equals(TAG_CODE)) {
                        if (is_child) {
                            mParser.next();
                            code = mParser.getText();
                        }
                    }
                } else if (mEventType == XmlPullParser.END_TAG) {
                    String name = mParser.getName();
                    if (name.equals(TAG_STORY)) {
                        is_story = false;
                    } else if (name.equals(TAG_ITEM)) {
                        is_item = false;
                    } else if (name.equals(TAG_PREMIUM)) {
                        is_child = false;
                        // Each closing premium appends one Premium built from the code read most
                        // recently; Premium is an inner class, so it is created through the data
                        // object.
                        premiums.add(((ViewStoryXmlData)obj).new Premium(code));
                    }
                }
            }
            // A ticket of 0 passes; only a ticket still at -1 or below, or an empty
            // last_read_story, fails.
            if (last_read_story.equals("") || ticket < 0) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            // Dataクラスにデータを入れる
            ((ViewStoryXmlData)obj).setData(last_read_story, ticket, premiums);

        }catch (Exception ex) {
            // Exceptions are rewrapped with the header; the required-tag error passes unchanged.
            // Callers only see DeveloperError.
            throw new DeveloperError(LOG_HEADER + ex.getMessage());
        }

        // Reached only on success, since every failure path throws.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
