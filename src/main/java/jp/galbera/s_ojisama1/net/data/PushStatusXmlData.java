/*
 * Holds three push settings (news, life and ticket) as raw strings such as "1"; they are not
 * parsed into numbers or booleans.
 */
package jp.galbera.s_ojisama1.net.data;

public class PushStatusXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <news>1</news>
	protected String mNews;

	// <life>1</life>
	protected String mLife;

	// <ticket>1</ticket>
	protected String mTicket;
	
	public void setData(String news, String life, String ticket) {
		mNews = news;
		mLife = life;
		mTicket = ticket;
	}
	
	public String getNews() {
		return mNews;
	}

	public String getLife() {
		return mLife;
	}
	
	public String getTicket() {
		return mTicket;
	}
	
	@Override
	public void appends(StringBuffer str) {
		// The three pairs are written with no separators, e.g. "news=1life=0ticket=1".
		str.append("news=" + mNews);
		str.append("life=" + mLife);
		str.append("ticket=" + mTicket);
		str.append("\n");
	}
}
