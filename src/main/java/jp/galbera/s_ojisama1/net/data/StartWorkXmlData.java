/*
 * Holds three integers returned when work starts: life point, rate and gold. setData sets them
 * together, the getters read them and appends writes them out.
 */
package jp.galbera.s_ojisama1.net.data;

public class StartWorkXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <lifePoint>210</lifePoint>
	protected int mLifePoint;

	// <rate>3280</rate>
	protected int mRate;

	// <gold>3500</gold>
	protected int mGold;
	
	public void setData(int lifePoint, int rate, int gold) {
		mLifePoint = lifePoint;
		mRate = rate;
		mGold = gold;
	}
	
	public int getLifePoint() {
		return mLifePoint;
	}

	public int getRate() {
		return mRate;
	}
	
	public int getGold() {
		return mGold;
	}
	
	@Override
	public void appends(StringBuffer str) {
		// There are no separators: lifePoint 210, rate 3280 and gold 3500 print
		// "lifePoint=210rate=3280gold=3500".
		str.append("lifePoint=" + mLifePoint);
		str.append("rate=" + mRate);
		str.append("gold=" + mGold);
        str.append("\n");
	}
}
