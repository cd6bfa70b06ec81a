/*
 * Holds one int coin value, set by setData and read by getCoin; appends writes coin=<value>
 * followed by a newline, and the value is 0 before setData.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>gacha_add data</li>
 * </ul>
 */
public class GetCoinXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * ガチャ情報
     */
    protected int mCoin;

    /**
     * インクリメントデータセット
     * 
     * @param coin ガチャ情報
     */
    public void setData(int coin) {
        mCoin = coin;
    }

    /**
     * ガチャ情報geterz
     * 
     * @return
     */
    public int getCoin() {
        return mCoin;
    }

    public void appends(StringBuffer str) {
        str.append("coin=" + mCoin);
        str.append("\n");
    }
}
