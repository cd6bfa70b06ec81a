/*
 * Reads a finished story's code, done value and ticket count from the shared pull parser and
 * stores them in the DoneStoryXmlData passed in. A flag set by the story start tag and cleared by
 * its end tag limits which children are read. Each value is the text event after its tag. All
 * three values are required: two non-empty strings and a ticket of 0 or more. Any parser, number
 * or cast exception becomes a DeveloperError that starts with the log header.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneStoryXmlParser extends BaseXmlParser {
    private final String TAG_STORY = "story";
    private final String TAG_CODE = "code";
    private final String TAG_DONE = "done";
    private final String TAG_TICKET = "ticket";
    private final String LOG_HEADER = "DoneStoryXmlParser.parse() - ";
    
    public DoneStoryXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("DoneStoryXmlParser.parse() - start");
        
        // This flag is set by story and cleared by its end tag. code, done and ticket tags outside
        // story are skipped.
        boolean isStoryTagIn = false;
        try {
            String code = "";
            String done = "";
            // -1 means the ticket has not been read. A ticket of 0 counts as present.
            int ticket = -1;
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    this.parseError(tag);
                    if (tag.equals(TAG_STORY)){
                        isStoryTagIn = true;
                    }
                    else if (tag.equals(TAG_CODE)){
                        if(isStoryTagIn){
                            this.mParser.next();
                            code = this.mParser.getText();
                        }
                    }
                    else if (tag.equals(TAG_DONE)){
                        if(isStoryTagIn){
                            this.mParser.next();
                            // done is kept as the raw string. Nothing here checks what the text
                            // says, only that it is not empty.
                            done = this.mParser.getText();
                        }
                    }
                    else if (tag.equals(TAG_TICKET)){
                        if(isStoryTagIn){
                            this.mParser.next();
                            // parseInt rejects text with spaces or an empty element, and that ends
                            // the whole parse.
                            ticket= Integer.parseInt(this.mParser.getText());
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_STORY)){
                        isStoryTagIn = false;
                    }
                }
            }
            
            // 必須データが無ければエラーとする
            if (code.equals("") || done.equals("") || ticket < 0) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
              
            ((DoneStoryXmlData) xml).setData(code, done, ticket);
        }
        catch (Exception e) {
            // The error carries the log header and the original message only.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("DoneStoryXmlParser.parse() - end");
    }
}
