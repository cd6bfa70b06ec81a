/*
 * Reads a user's ticket and stock counts from the shared pull parser and stores them in the
 * ChargeTicketXmlData passed in. A flag set by the user start tag and cleared by its end tag
 * limits which ticket and stock tags are read. Each number is the text event after its tag. Both
 * counts start at -1 and must be 0 or more after END_DOCUMENT, or the parse fails. Any exception
 * from parsing or the cast is reported as a DeveloperError that starts with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ChargeTicketXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ChargeTicketXmlParser extends BaseXmlParser {
    private final String TAG_USER = "user";
    private final String TAG_TICKET = "ticket";
    private final String TAG_STOCK = "stock";
    private final String LOG_HEADER = "ChargeTicketXmlParser.parse() - ";
    
    public ChargeTicketXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("ChargeTicketXmlParser.parse() - start");
        
        // The ticket and stock values start at -1, which means "absent" to the check after the
        // loop.
        boolean isUserTagIn = false;
        int ticket = -1;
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
                    else if (tag.equals(TAG_TICKET)){
                        // A ticket tag outside user is skipped. A second ticket inside user
                        // overwrites the first one.
                        if(isUserTagIn){
                            this.mParser.next();
                            ticket= Integer.parseInt(this.mParser.getText());
                        }
                    }
                    else if (tag.equals(TAG_STOCK)){
                        if(isUserTagIn){
                            // next() is expected to land on the number's text. An empty stock
                            // element reaches its end tag here and parseInt fails.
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
            
            // For example, ticket 2 and stock 0 pass this check, while a missing ticket keeps -1
            // and fails it.
            if (ticket < 0 || stock < 0) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((ChargeTicketXmlData) xml).setData(ticket, stock);
        }
        catch (Exception e) {
            // The thrown error keeps only the caught message. The original exception type and
            // stack are not passed on.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("ChargeTicketXmlParser.parse() - end");
    }
}
