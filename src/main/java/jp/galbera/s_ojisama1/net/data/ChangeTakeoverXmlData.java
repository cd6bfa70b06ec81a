package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>takeover config change data</li>
 * </ul>
 * 
 */
public class ChangeTakeoverXmlData extends BaseXmlData {
    /**
     * Kept at 1 so Intent-passed instances stay compatible while fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * takeoverがすでにあるか
     */
    protected String mChange;

    /**
     * 引継ぎコード
     */
    protected String mCode;

    /**
     * takeover config change データセット
     * 
     * @param change takeoverがすでにあるか
     * @param code 引継ぎコード
     */
    public void setData(String change, String code) {
        mChange = change;
        mCode = code;
    }

    /**
     * takeoverがすでにあるかgeterz
     * 
     * @return
     */
    public String getChange() {
        return mChange;
    }

    /**
     * 引継ぎコードgeterz
     * 
     * @return
     */
    public String getCode() {
        return mCode;
    }

    /**
     * Unlike the other data classes, these fields are comma separated. Example:
     * "change=1,code=abc" and a newline.
     */
    public void appends(StringBuffer str) {
        str.append("change=" + mChange);
        str.append(",code=" + mCode);
        str.append("\n");
    }
}
