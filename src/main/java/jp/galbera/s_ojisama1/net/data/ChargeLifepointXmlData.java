/*
 * Holds two int counts, a life point value and a stock value, set together by setData and read
 * through two getters. Both are 0 until setData runs.
 */
package jp.galbera.s_ojisama1.net.data;

public class ChargeLifepointXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * ライフポイントストック
     */
    protected int mLifePoint;

    /**
     * チケットストック(アレ?使うの??)
     */
    protected int mStock;

    /**
     * ライフチャージ
     * 
     * @param life_point ライフポイント
     * @param stock ストック
     */
    public void setData(int life_point, int stock) {
        mLifePoint = life_point;
        mStock = stock;
    }

    /**
     * life pointgeterz
     * 
     * @return
     */
    public int getLifePoint() {
        return mLifePoint;
    }

    /**
     * チケットストックgeterz
     * 
     * @return
     */
    public int getStock() {
        return mStock;
    }

    /**
     * With no separator, life point 5 and stock 2 give life_point=5stock=2 followed by a newline.
     */
    public void appends(StringBuffer str) {
        str.append("life_point=" + mLifePoint);
        str.append("stock=" + mStock);
        str.append("\n");
    }
}
