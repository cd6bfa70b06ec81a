/*
 * Reads an event's title and used gold amount from the shared pull parser and stores them in the
 * DoneEventXmlData passed in. Tags are read only between the event start and end tags, each from
 * the text event after the tag. Unlike the other values, a used_gold that cannot be parsed does
 * not stop the parse, and title has no required check. The value check after the loop decides
 * whether setData runs. Other exceptions become a DeveloperError with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneEventXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneEventXmlParser extends BaseXmlParser {
    private final String TAG_EVENT = "event";
    private final String TAG_TITLE = "title";
    private final String TAG_USED_GOLD = "used_gold";
    private final String LOG_HEADER = "DoneEventXmlParser.parse() - ";
    
    public DoneEventXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("DoneEventXmlParser.parse() - start");
        
        boolean isEventTagIn = false;
        String title = "";
        // -1 stays in place when used_gold is missing, outside event, or not numeric.
        int usedGold = -1;
        try {
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_EVENT)){
                        isEventTagIn = true;
                    }
                    else if (tag.equals(TAG_TITLE)){
                        if(isEventTagIn){
                            this.mParser.next();
                            title = this.mParser.getText();
                        }
                    }
                    else if (tag.equals(TAG_USED_GOLD)){
                        if(isEventTagIn){
                            this.mParser.next();
                            // A NumberFormatException is swallowed here, so usedGold keeps its
                            // previous value, which is -1 if none was read. Other parser
                            // exceptions still reach the outer catch.
                            try{
                                usedGold = Integer.parseInt(this.mParser.getText());
                            }catch (NumberFormatException e) {
                            }
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_EVENT)){
                        isEventTagIn = false;
                    }
                }
            } 
            
            // Only values of -100 or below stop the parse. The -1 left by a missing or unreadable
            // used_gold, and any normal amount such as 250, reach setData. A title that was never
            // found is passed on as "".
            if (usedGold <= -100) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((DoneEventXmlData) xml).setData(title, usedGold);
        }
        catch (Exception e) {
            // The cast to DoneEventXmlData happens inside the try, so passing the wrong data type
            // is also reported through this catch.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("DoneEventXmlParser.parse() - end");
    }
}
