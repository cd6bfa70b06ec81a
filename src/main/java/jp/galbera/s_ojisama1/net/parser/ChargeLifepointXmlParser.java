/*
 * Reads a user's life point and stock counts from the shared pull parser and stores them in the
 * ChargeLifepointXmlData passed in. parse walks every event to END_DOCUMENT and reads life_point
 * and stock only between the user start and end tags. Both counts must be zero or more before
 * setData is called. Parse, number and cast exceptions are rewrapped as a DeveloperError that
 * starts with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ChargeLifepointXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ChargeLifepointXmlParser extends BaseXmlParser {
    private final String TAG_USER = "user";
    private final String TAG_LIFE_POINT = "life_point";
    private final String TAG_STOCK = "stock";
    private final String LOG_HEADER = "ChargeLifepointXmlParser.parse() - ";
    
    public ChargeLifepointXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("ChargeLifepointXmlParser.parse() - start");
        
        // -1 marks a count as not yet read. Zero is a valid count and passes the later check.
        boolean isUserTagIn = false;
        int life_point = -1;
        int stock = -1;
        try {
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_USER)){
                        isUserTagIn = true;
                    }
                    else if (tag.equals(TAG_LIFE_POINT)){
                        if(isUserTagIn){
                            // The value is the text event right after the start tag. Text with
                            // spaces, such as " 5", or an empty element makes parseInt throw, and
                            // that stops the whole parse.
                            this.mParser.next();
                            life_point= Integer.parseInt(this.mParser.getText());
                        }
                    }
                    else if (tag.equals(TAG_STOCK)){
                        if(isUserTagIn){
                            this.mParser.next();
                            stock = Integer.parseInt(this.mParser.getText());
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_USER)){
                        isUserTagIn = false;
                    }
                }
            } 
            
            // For example, life_point 3 with no stock tag leaves stock at -1 and fails here. A
            // life_point tag outside user is never read, so it also ends here.
            if (life_point < 0 || stock < 0) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((ChargeLifepointXmlData) xml).setData(life_point, stock);
        }
        catch (Exception e) {
            // Passing a data object that is not a ChargeLifepointXmlData causes a
            // ClassCastException, which is rewrapped here the same way as parse errors.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("ChargeLifepointXmlParser.parse() - end");
    }
}
