/*
 * Reads a user's uuid string from the shared pull parser and stores it in the DoneInheritXmlData
 * passed in. The loop runs to END_DOCUMENT and takes the uuid only between the user start and end
 * tags, from the text event after the uuid tag. If no uuid is found, the value stays empty and the
 * parse fails. Pull parser and cast exceptions become a DeveloperError with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneInheritXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneInheritXmlParser extends BaseXmlParser {
    private final String TAG_USER = "user";
    private final String TAG_UUID = "uuid";
    private final String LOG_HEADER = "DoneInheritXmlParser.parse() - ";
    
    public DoneInheritXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("DoneInheritXmlParser.parse() - start");
        
        // This flag is true only between user tags, so a uuid tag elsewhere in the response is
        // ignored.
        boolean isUserTagIn = false;
        try {
            String uuid = "";
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_USER)){
                        isUserTagIn = true;
                    }
                    else if (tag.equals(TAG_UUID)){
                        if(isUserTagIn){
                            // The uuid is the text event after the tag, and its surrounding
                            // whitespace is kept. A later uuid inside user replaces an earlier
                            // one.
                            this.mParser.next();
                            uuid = this.mParser.getText();
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_USER)){
                        isUserTagIn = false;
                    }
                }
            }
            
            // An empty uuid element moves next() onto its end tag, so uuid is not read as "" and
            // the failure can come from the text read instead of this check.
            if (uuid.equals("")) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((DoneInheritXmlData) xml).setData(uuid);
        }
        catch (Exception e) {
            // The thrown error keeps only the caught message, prefixed by the log header. The
            // exception type is not kept.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("DoneInheritXmlParser.parse() - end");
    }
}
