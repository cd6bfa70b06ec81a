/*
 * Reads one item string from inside the ending element of the shared pull parser's document and
 * stores it in the CheckEditemXmlData passed in. The loop runs to END_DOCUMENT and tracks whether
 * it is between the ending tags. An item that is never found, or found only outside ending, leaves
 * the string empty and the parse fails. Parser and cast exceptions come back as a DeveloperError
 * with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.CheckEditemXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class CheckEditemXmlParser extends BaseXmlParser {
    private final String TAG_ENDING = "ending";
    private final String TAG_ITEM = "item";
    private final String LOG_HEADER = "CheckEditemXmlParser.parse() - ";
    
    public CheckEditemXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("CheckEditemXmlParser.parse() - start");
        
        // This flag is set by the ending start tag and cleared by its end tag. While it is false,
        // item tags are skipped.
        boolean isEndingTagIn = false;
        try {
            String item = "";
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_ENDING)){
                        isEndingTagIn = true;
                    }
                    else if (tag.equals(TAG_ITEM)){
                        if(isEndingTagIn){
                            // The item text is the event after the start tag. When several item
                            // tags appear inside ending, the last one's text is kept.
                            this.mParser.next();
                            item = this.mParser.getText();
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_ENDING)){
                        isEndingTagIn = false;
                    }
                }
            }
            
            // Only an empty string is rejected here. Text made of whitespace passes and is stored
            // as it is.
            if (item.equals("")) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((CheckEditemXmlData) xml).setData(item);
        }
        catch (Exception e) {
            // Exceptions from the pull parser or the cast to CheckEditemXmlData are all reported
            // through this one error type, with the log header in front.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("CheckEditemXmlParser.parse() - end");
    }
}
