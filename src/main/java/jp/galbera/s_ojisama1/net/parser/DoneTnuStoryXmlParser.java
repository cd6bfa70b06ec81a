/*
 * Reads a story's code, done value and ticket count from the shared pull parser and stores them in
 * the DoneTnuStoryXmlData passed in. The event loop runs to END_DOCUMENT, reading the three
 * children only while a flag set by the story start tag is true. Each value is the text event
 * after its start tag. Both strings must be non-empty and the ticket must be at least 0 before
 * setData is called. Parser, number and cast exceptions come back as a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.DoneTnuStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class DoneTnuStoryXmlParser extends BaseXmlParser {
    private final String TAG_STORY = "story";
    private final String TAG_CODE = "code";
    private final String TAG_DONE = "done";
    private final String TAG_TICKET = "ticket";
    /**
     * Error messages and the start and end log lines from this parser all begin with this exact
     * text, so logs should be searched for this string.
     */
    private final String LOG_HEADER = "DoneThuStoryXmlParser.parse() - ";
    
    public DoneTnuStoryXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
        DebugUtil.log("DoneThuStoryXmlParser.parse() - start");
        
        // This flag is cleared by the story end tag, so a second story element can be read again,
        // with later values overwriting earlier ones.
        boolean isStoryTagIn = false;
        try {
            String code = "";
            String done = "";
            // The starting values "" and -1 are the "not seen" markers used by the required check.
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
                            // Advancing once lands on the text inside code. An empty code element
                            // lands on its end tag instead, and no code text is read.
                            code = this.mParser.getText();
                        }
                    }
                    else if (tag.equals(TAG_DONE)){
                        if(isStoryTagIn){
                            this.mParser.next();
                            done = this.mParser.getText();
                        }
                    }
                    else if (tag.equals(TAG_TICKET)){
                        if(isStoryTagIn){
                            this.mParser.next();
                            // The ticket must be a plain integer. A value such as "2 " throws, and
                            // the catch below fails the parse.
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
              
            ((DoneTnuStoryXmlData) xml).setData(code, done, ticket);
        }
        catch (Exception e) {
            // Casting to DoneTnuStoryXmlData happens inside the try, so a wrong data type is
            // reported here with the log header.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("DoneThuStoryXmlParser.parse() - end");
    }
}
