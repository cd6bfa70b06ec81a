package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>gacha_add data</li>
 * </ul>
 */
public class AddCoinXmlData extends BaseXmlData {
    /**
     * Passed through Intents as Serializable, so change this id if the field layout changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * インクリメントされたか
     */
    protected String mAdd;

    /**
     * ガチャ情報
     */
    protected int mCoin;

    /**
     * インクリメントデータセット
     * 
     * @param add インクリメントされたか
     * @param coin ガチャ情報
     */
    public void setData(String add, int coin) {
        mAdd = add;
        mCoin = coin;
    }

    /**
     * インクリメントされたかgeterz
     * 
     * @return
     */
    public String getAdd() {
        return mAdd;
    }

    /**
     * ガチャ情報geterz
     * 
     * @return
     */
    public int getCoin() {
        return mCoin;
    }

    /**
     * Writes add, then coin, and ends with a newline. Example: add=1 and coin=30 give
     * "add=1coin=30".
     */
    public void appends(StringBuffer str) {
        str.append("add=" + mAdd);
        str.append("coin=" + mCoin);
        str.append("\n");
    }
}
