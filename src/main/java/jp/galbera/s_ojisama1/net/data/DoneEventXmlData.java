/*
 * Holds a title string and an int gold amount, set together by setData. The fields are private, so
 * subclasses can reach them only through the getters.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * quest data
 * 
 */
public class DoneEventXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * クエストタイトル
     */
    private String mTitle;

    /**
     * 消費に使ったゴールド
     */
    private int mUsedGold;

    /**
     * クエストクリアデータセット
     * 
     * @param title
     * @param usedGold
     */
    public void setData(String title, int usedGold) {
        mTitle = title;
        mUsedGold = usedGold;
    }

    /**
     * title
     * 
     * @return
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 消費ゴールド
     * 
     * @return
     */
    public int getUsedGold() {
        return mUsedGold;
    }

    /**
     * With no separator, title "A" and gold 30 give title=AusedGold=30 followed by a newline.
     */
    public void appends(StringBuffer str) {
        str.append("title=" + mTitle);
        str.append("usedGold=" + mUsedGold);
        str.append("\n");
    }
}
