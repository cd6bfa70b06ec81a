/*
 * Holds two int counts, a ticket value and a stock value, set together by setData and read through
 * two getters. Both are 0 until setData runs.
 */
package jp.galbera.s_ojisama1.net.data;

public class ChargeTicketXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * ticketストック
     */
    protected int mTicket;

    /**
     * チケットストック(アレ?使うの??)
     */
    protected int mStock;

    /**
     * インクリメントデータセット
     * 
     * @param ticket チケット
     * @param stock チケットストック
     */
    public void setData(int ticket, int stock) {
        mTicket = ticket;
        mStock = stock;
    }

    /**
     * チケットgeterz
     * 
     * @return
     */
    public int getTicket() {
        return mTicket;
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
     * With no separator, ticket 4 and stock 1 give ticket=4stock=1 followed by a newline.
     */
    public void appends(StringBuffer str) {
        str.append("ticket=" + mTicket);
        str.append("stock=" + mStock);
        str.append("\n");
    }
}
