/*
 * Reads a ticket response from the inherited pull parser and passes the ticket and stock counts to
 * ViewTicketXmlData.setData. It takes the integer text of ticket and stock elements only while
 * inside a user element. A value that is missing, negative or non-numeric ends in a
 * DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * チケット情報のXMLを解釈するクラス
 */
public class ViewTicketXmlParser extends BaseXmlParser {

    private final String TAG_USER = "user";
    private final String TAG_TICKET = "ticket";
    private final String TAG_STOCK = "stock";
    private final String LOG_HEADER = "ViewTicketXmlParser.parse() - ";

    /**
    * 解析したXMLのデータをDataクラスの各プロパティに設定します。
    * @param [out] obj Dataクラス
    */
    @Override
    public void parse(BaseXmlData obj) throws DeveloperError {
        DebugUtil.log(LOG_HEADER + "start");

        boolean is_user = false;

        try {
            // パラメータ
            int ticket = -1;
            // -1 marks "not seen", and the check after the loop relies on it.
            int stock = -1;

            while ( (mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT ){

                if (mEventType == XmlPullParser.START_TAG) {
                    String name = mParser.getName();
                    parseError(name);
                    if (name.equals(TAG_USER)) {
                        is_user = true;
                    } else if (name.equals(TAG_TICKET)) {
                        if (is_user) {
                            // Steps onto the element's text; an element with no number in it makes
                            // parseInt throw, which becomes DeveloperError below.
                            mParser.next();
                            ticket = Integer.parseInt(mParser.getText());
                        }
                    } else if (name.equals(TAG_STOCK)) {
                        if (is_user) {
                            mParser.next();
                            stock = Integer.parseInt(mParser.getText());
                        }
                    }
                } else if (mEventType == XmlPullParser.END_TAG) {
                    String name = mParser.getName();
                    if (name.equals(TAG_USER)) {
                        is_user = false;
                    }
                }
            }
            // Zero is accepted: ticket 5 with stock 0 passes, while an absent stock element keeps
            // -1 and fails.
            if (ticket < 0 || stock < 0) {
                throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
            }

            // Dataクラスにデータを入れる
            ((ViewTicketXmlData)obj).setData(ticket, stock);

        }catch (Exception ex) {
            // Exceptions reach callers as DeveloperError with this header; the check above
            // throws one directly.
            throw new DeveloperError(LOG_HEADER + ex.getMessage());
        }

        // Logged only when parsing and setData succeeded.
        DebugUtil.log(LOG_HEADER + "end");
    }
}
