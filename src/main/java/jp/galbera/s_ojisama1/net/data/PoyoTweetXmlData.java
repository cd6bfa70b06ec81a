/*
 * Holds the reply to a tweet request: a status string plus the updated love point and ranking.
 * setData stores them and appends writes them out as text.
 */
package jp.galbera.s_ojisama1.net.data;

public class PoyoTweetXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <status>
	protected String status;

	// <love_point>
	protected int love_point;

	// <ranking>
	protected int ranking;

	public void setData(String status, int love_point, int ranking) {
		this.status = status;
		this.love_point = love_point;
		this.ranking = ranking;
	}

	public String getStatus() {
		return status;
	}

	public int getLovePoint() {
		return love_point;
	}
	
	public int getRanking() {
		return ranking;
	}

	@Override
	public void appends(StringBuffer str) {
		// The status is written under the short key "st=", not the field name.
		str.append("st=" + status);
		str.append("love_point=" + love_point + "\n");
		str.append("ranking=" + ranking + "\n");
		str.append("\n");
	}
}
