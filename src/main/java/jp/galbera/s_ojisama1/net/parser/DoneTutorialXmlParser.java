/*
 * Reads a tutorial flag_update string from the shared pull parser and stores it in the
 * DoneTutorialXmlData passed in. The loop runs every event to END_DOCUMENT and reads flag_update
 * only between the tutorial start and end tags, from the text event after the tag. If nothing is
 * read, the value stays empty and the parse fails. Parser and cast exceptions become a
 * DeveloperError with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneTutorialXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneTutorialXmlParser extends BaseXmlParser {
    private final String TAG_TUTORIAL = "tutorial";
    private final String TAG_FLAG_UPDATE = "flag_update";
    private final String LOG_HEADER = "DoneTutorialXmlParser.parse() - ";
    
    public DoneTutorialXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("DoneTutorialXmlParser.parse() - start");
        
        // This flag is set on the tutorial start tag and cleared on its end tag. While it is
        // false, flag_update tags are ignored.
        boolean isTutorialTagIn = false;
        try {
            String flag_update = "";
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_TUTORIAL)){
                        isTutorialTagIn = true;
                    }
                    else if (tag.equals(TAG_FLAG_UPDATE)){
                        if(isTutorialTagIn){
                            this.mParser.next();
                            // The flag is kept as a raw string. Its content is not checked, only
                            // whether it is empty.
                            flag_update = this.mParser.getText();
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_TUTORIAL)){
                        isTutorialTagIn = false;
                    }
                }
            }
            
            // For example, a response with flag_update only outside tutorial leaves the string as
            // "" and fails here.
            if (flag_update.equals("")) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((DoneTutorialXmlData) xml).setData(flag_update);
        }
        catch (Exception e) {
            // Only the message of the caught exception is kept, placed after the log header.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("DoneTutorialXmlParser.parse() - end");
    }
}
