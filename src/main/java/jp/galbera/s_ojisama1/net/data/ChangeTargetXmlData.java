/*
 * Holds two int IDs and one string flag, set together by setData and read through three getters.
 * Before setData runs, the IDs are 0 and the flag is null.
 */
package jp.galbera.s_ojisama1.net.data;

public class ChangeTargetXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * 元のターゲットID
     */
    protected int mOldTarget;
    
    /**
     * 変更後のターゲットID
     */
    protected int mNewTarget;
    
    /**
     * インクリメントされたか
     */
    protected String mChange;

    /**
     * インクリメントデータセット
     * 
     * @param oldTarget 元のターゲットID
     * @param newTarget 新しいターゲットID
     * @param change インクリメントされたか
     */
    public void setData(int oldTarget, int newTarget, String change) {
        mOldTarget = oldTarget;
        mNewTarget = newTarget;
        mChange = change;
    }

    /**
     * 元のターゲットIDgeterz
     * 
     * @return
     */
    public int getOldTarget() {
        return mOldTarget;
    }

    /**
     * 変更後ターゲットIDgeterz
     * 
     * @return
     */
    public int getNewTarget() {
        return mNewTarget;
    }

    /**
     * インクリメントされたかgeterz
     * 
     * @return
     */
    public String getChange() {
        return mChange;
    }

    /**
     * The entries have no separators, so old 3, new 7 and change "1" give
     * old_target=3new_target=7change=1 followed by a newline.
     */
    public void appends(StringBuffer str) {
        str.append("old_target=" + mOldTarget);
        str.append("new_target=" + mNewTarget);
        str.append("change=" + mChange);
        str.append("\n");
    }
}
