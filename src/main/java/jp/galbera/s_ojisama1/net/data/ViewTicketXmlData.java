/*
 * Holds the ticket and stock counts passed to setData after a ticket response is parsed; appends
 * writes both values on one debug line.
 */
package jp.galbera.s_ojisama1.net.data;

public class ViewTicketXmlData
extends BaseXmlData {

	private static final long serialVersionUID = 1L;

	protected int mTicket;
	protected int mStock;

	public void setData( int ticket, int stock ) {
		mTicket = ticket;
		mStock = stock;
	}

	public int getTicket() {
		return mTicket;
	}

	public int getStock() {
		return mStock;
	}

	@Override
	public void appends( StringBuffer sbf ) {
		sbf.append( "ticket=" + mTicket );
		sbf.append( "stock=" + mStock );
		sbf.append( "\n" );
	}
}
