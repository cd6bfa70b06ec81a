/*
 * Holds the life point and stock counts passed to setData from a parsed response; appends writes
 * both values on one debug line.
 */
package jp.galbera.s_ojisama1.net.data;

public class ViewLifepointXmlData
extends BaseXmlData {

	private static final long serialVersionUID = 1L;

	protected int mLifePoint;
	protected int mStock;

	public void setData( int life_point, int stock ) {
		mLifePoint = life_point;
		mStock = stock;
	}

	public int getLifePoint() {
		return mLifePoint;
	}

	public int getStock() {
		return mStock;
	}

	@Override
	public void appends( StringBuffer sbf ) {
		sbf.append( "life_point=" + mLifePoint );
		sbf.append( "stock=" + mStock );
		sbf.append( "\n" );
	}
}
