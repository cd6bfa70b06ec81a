/*
 * Holds nine values from one response: seven strings and two int chapter numbers. They are set all
 * at once by setData and read through one getter each. appends joins every value, labelled with
 * its server-style name, into the text that toString returns. Nothing is checked or converted, so
 * whatever the caller passes is stored as is.
 */
package jp.galbera.s_ojisama1.net.data;

public class GetEndingXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * 9_10 済みか?
     */
    protected String mDone9_10;

    /**
     * 2段階フロー
     */
    protected String mMidFlow;

    /**
     * 2段階末端チャプター
     */
    protected int mMidChapter;

    /**
     * 2段階フロー用渡すコード
     */
    protected String mMidCode;

    /**
     * 通常末端チャプター
     */
    protected int mNormalChapter;

    /**
     * 残りチケットで局を周回する用開始コード
     */
    protected String mNormalStartCode;

    /**
     * 秘伝お届け先アイテムコード(userイテム)
     */
    protected String mPremiumItemCode;

    /**
     * 秘伝お届け先を所持しているか?
     */
    protected String mPremiumItemHave;

    /**
     * 秘伝をお届けするために使う開始コード
     */
    protected String mPremiumStartCode;

    /**
     * データセット
     * 
     * @param done9_10 9_10 済みか?
     * @param mid_flow 2段階フロー
     * @param mid_chapter 2段階末端チャプター
     * @param mid_code 2段階フロー用渡すコード
     * @param normal_chapter 通常末端チャプター
     * @param normal_start_code 残りチケットで局を周回する用開始コード
     * @param premium_item_code 秘伝お届け先アイテムコード(userイテム)
     * @param premium_item_have 秘伝お届け先を所持しているか?
     * @param premium_start_code 秘伝をお届けするために使う開始コード
     */
    public void setData(String done9_10, String mid_flow, int mid_chapter, String mid_code, int normal_chapter,
            String normal_start_code, String premium_item_code, String premium_item_have, String premium_start_code) {
        // Arguments map one to one onto the fields, in order. The ints are the third and fifth
        // arguments, so reordering the string arguments still compiles and silently stores values
        // in the wrong fields.
        mDone9_10 = done9_10;
        mMidFlow = mid_flow;
        mMidChapter = mid_chapter;
        mMidCode = mid_code;
        mNormalChapter = normal_chapter;
        mNormalStartCode = normal_start_code;
        mPremiumItemCode = premium_item_code;
        mPremiumItemHave = premium_item_have;
        mPremiumStartCode = premium_start_code;
    }

    /**
     * 9_10 済みか?geterz
     * 
     * @return
     */
    public String getDone9_10() {
        // Returns null until setData runs; the two int getters return 0 until then.
        return mDone9_10;
    }

    /**
     * 2段階フロー geterz
     * 
     * @return
     */
    public String getMidFlow() {
        return mMidFlow;
    }

    /**
     * 2段階末端チャプター geterz
     * 
     * @return
     */
    public int getMidChapter() {
        return mMidChapter;
    }

    /**
     * 2段階フロー用渡すコード geterz
     * 
     * @return
     */
    public String getMidCode() {
        return mMidCode;
    }

    /**
     * 通常末端チャプター geterz
     * 
     * @return
     */
    public int getNormalChapter() {
        return mNormalChapter;
    }

    /**
     * 残りチケットで局を周回する用開始コードgeterz
     * 
     * @return
     */
    public String getNormalStartCode() {
        return mNormalStartCode;
    }

    /**
     * 秘伝お届け先アイテムコードgetter
     * 
     * @return
     */
    public String getPremiumItemCode() {
        return mPremiumItemCode;
    }

    /**
     * 秘伝お届け先を所持しているか?geterz
     * 
     * @return
     */
    public String getPremiumItemHave() {
        return mPremiumItemHave;
    }

    /**
     * 秘伝をお届けするために使う開始コードgeterz
     * 
     * @return
     */
    public String getPremiumStartCode() {
        return mPremiumStartCode;
    }

    /**
     * The labels are written back to back with no separators. For example, done9_10 "1", mid_flow
     * "0" and mid_chapter 3 begin the text as done9_10=1mid_flow=0mid_chapter=3, and one newline
     * ends the whole entry.
     */
    public void appends(StringBuffer str) {
        str.append("done9_10=" + mDone9_10);
        str.append("mid_flow=" + mMidFlow);
        str.append("mid_chapter=" + mMidChapter);
        str.append("mid_code=" + mMidCode);
        str.append("normal_chapter=" + mNormalChapter);
        str.append("normal_start_code=" + mNormalStartCode);
        str.append("premium_item_code=" + mPremiumItemCode);
        str.append("premium_item_have=" + mPremiumItemHave);
        str.append("premium_start_code=" + mPremiumStartCode);
        str.append("\n");
    }
}
