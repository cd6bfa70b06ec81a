package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>story data</li>
 * </ul>
 * 
 */
public class DoneStoryXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * ロケーションコード
     */
    protected String mCode;

    /**
     * 所持数
     */
    protected String mDone;

    /**
     * チケット
     */
    protected int mTicket;

    /**
     * ストーリークリアデータセット
     * 
     * @param code ロケーションコード
     * @param done 所持数
     * @param ticket チケット
     */
    public void setData(String code, String done, int ticket) {
        // code and done are Strings while ticket is an int, so the first two can be swapped
        // without a compile error.
        mCode = code;
        mDone = done;
        mTicket = ticket;
    }

    /**
     * ロケーションコードgeterz
     * 
     * @return
     */
    public String getCode() {
        return mCode;
    }

    /**
     * 所持数geterz
     * 
     * @return
     */
    public String getDone() {
        return mDone;
    }

    /**
     * チケットgeterz
     * 
     * @return
     */
    public int getTicket() {
        return mTicket;
    }

    /**
     * Example: code "c1", done "1" and ticket 2 give "code=c1done=1ticket=2" and a newline.
     */
    public void appends(StringBuffer str) {
        str.append("code=" + mCode);
        str.append("done=" + mDone);
        str.append("ticket=" + mTicket);
        str.append("\n");
    }
}
