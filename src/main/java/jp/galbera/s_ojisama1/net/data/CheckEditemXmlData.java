/*
 * Holds one string value, set by setData and read by getItem; until setData runs it is null.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>check_eitem data</li>
 * </ul>
 * 
 */
public class CheckEditemXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * インクリメントされたか
     */
    protected String mItem;

    /**
     * インクリメントデータセット
     * 
     * @param item インクリメントされたか
     */
    public void setData(String item) {
        mItem = item;
    }

    /**
     * インクリメントされたかgeterz
     * 
     * @return
     */
    public String getItem() {
        return mItem;
    }

    /**
     * Before setData this writes item=null.
     */
    public void appends(StringBuffer str) {
        str.append("item=" + mItem);
        str.append("\n");
    }
}
