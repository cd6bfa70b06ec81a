/*
 * Holds four int values, a work ID, gold, a social point and a life point, set in one setData call
 * and read through matching getters. All are 0 until setData runs.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * アルバイト
 * 
 */
public class DoneWorkXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;
    
    /**
     * workId
     */
    protected int mWorkId;

    /**
     * ゴールド
     */
    protected int mGold;

    /**
     * 名声値
     */
    protected int mSocialPoint;

    /**
     * ライフポイント
     */
    protected int mLifePoint;

    /**
     * インクリメントデータセット
     * 
     * @param workId workId
     * @param gold ゴールド
     * @param socialPoint 名声値
     * @param lifePoint ライフポイント
     */
    public void setData(int workId, int gold, int socialPoint, int lifePoint) {
        // Arguments are assigned in declaration order; because all four are ints, passing them in
        // the wrong order still compiles.
        mWorkId = workId;
        mGold = gold;
        mSocialPoint = socialPoint;
        mLifePoint = lifePoint;
    }

    /**
     * workIdgeterz
     * 
     * @return
     */
    public int getWorkId() {
        return mWorkId;
    }

    /**
     * ゴールドgeterz
     * 
     * @return
     */
    public int getGold() {
        return mGold;
    }

    /**
     * 名声値geterz
     * 
     * @return
     */
    public int getSocialPoint() {
        return mSocialPoint;
    }

    /**
     * ライフポイントgeterz
     * 
     * @return
     */
    public int getLifePoint() {
        return mLifePoint;
    }

    /**
     * With no separators, 2, 100, 5 and 3 give workId=2gold=100socialPoint=5lifePoint=3 followed
     * by a newline.
     */
    public void appends(StringBuffer str) {
        str.append("workId=" + mWorkId);
        str.append("gold=" + mGold);
        str.append("socialPoint=" + mSocialPoint);
        str.append("lifePoint=" + mLifePoint);
        str.append("\n");
    }
}
