/*
 * Holds one string value, set by setData and read by getBuy; appends writes it as buy=<value>
 * followed by a newline.
 */
package jp.galbera.s_ojisama1.net.data;

public class BuyShopXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * 実行したか
     */
    protected String mBuy;

    /**
     * インクリメントデータセット
     * 
     * @param buy 実行したか
     */
    public void setData(String buy) {
        mBuy = buy;
    }

    /**
     * 実行したかgeterz
     * 
     * @return
     */
    public String getBuy() {
        return mBuy;
    }

    public void appends(StringBuffer str) {
        str.append("buy=" + mBuy);
        str.append("\n");
    }
}
