/*
 * Reads a target-change response from the shared pull parser and stores the old target number, the
 * new target number and a text into the ChangeTargetXmlData passed in. parse steps through every
 * event up to END_DOCUMENT, setting a flag on the target start tag and clearing it on the matching
 * end tag, so child values count only while inside target. Each value is the text event that
 * follows its start tag. After the loop, the starting values -1 and "" show which values never
 * arrived. Parser, number and cast exceptions come back as a DeveloperError that carries the log
 * header and the original message.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ChangeTargetXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ChangeTargetXmlParser extends BaseXmlParser {
    private final String TAG_TARGET = "target";
    private final String TAG_OLD_TARGET = "old_target";
    private final String TAG_NEW_TARGET = "new_target";
    private final String TAG_CHANGE = "change";
    private final String LOG_HEADER = "ChangeTargetXmlParser.parse() - ";
    
    public ChangeTargetXmlParser() {}

    @Override
    public void parse(BaseXmlData xml) throws DeveloperError {
    	DebugUtil.log("ChangeTargetXmlParser.parse() - start");
    	
        // These starting values mean "not seen". The required-value check after the loop depends
        // on them, so changing them changes which responses are rejected.
        boolean isTargetTagIn = false;
        int old_target = -1;
        int new_target = -1;
        try {
            String change = "";
            // XMLのパース処理
            while ((this.mEventType = this.mParser.next()) != XmlPullParser.END_DOCUMENT) {
                if (this.mEventType == XmlPullParser.START_TAG) {
                    String tag = this.mParser.getName();
                    // Every start tag name goes to the base class's parseError before it is
                    // matched, including tags this parser ignores.
                    this.parseError(tag);
                    // ルートタグ
                    if (tag.equals(TAG_TARGET)){
                        isTargetTagIn = true;
                    }
                    //古いターゲット情報
                    else if (tag.equals(TAG_OLD_TARGET)){
                        if(isTargetTagIn){
                            // One next() moves onto the element's text. If the element is empty,
                            // this lands on its end tag instead, parseInt throws, and the whole
                            // parse fails.
                            this.mParser.next();
                            old_target= Integer.parseInt(this.mParser.getText());
                        }
                    }
                    //新しいターゲット情報
                    else if (tag.equals(TAG_NEW_TARGET)){
                        if(isTargetTagIn){
                            this.mParser.next();
                            new_target= Integer.parseInt(this.mParser.getText());
                        }
                    }
                    //文言
                    else if (tag.equals(TAG_CHANGE)){
                        if(isTargetTagIn){
                            this.mParser.next();
                            change = this.mParser.getText();
                        }
                    }
                }
                else if (this.mEventType == XmlPullParser.END_TAG) {
                    if (this.mParser.getName().equals(TAG_TARGET)){
                        isTargetTagIn = false;
                    }
                }
            } 
            
            // 必要項目が指定されていなければエラーとする
            if (old_target < 0 || new_target < 0 || change.equals("")) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }
            
            ((ChangeTargetXmlData) xml).setData(old_target, new_target, change);
        }
        catch (Exception e) {
            // Only the message of the caught exception is kept, not its type or stack. A
            // NumberFormatException for text "abc" ends as the log header followed by the parseInt
            // message.
            throw new DeveloperError(LOG_HEADER + e.getMessage());
        } 
        
        DebugUtil.log("ChangeTargetXmlParser.parse() - end");
    }
}
