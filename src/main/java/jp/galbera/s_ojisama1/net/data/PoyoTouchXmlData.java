/*
 * Holds the result of one touch request: the two names, target, gold, coin, love point and
 * ranking. setData sets them in one call, the getters read them, and appends writes them as
 * key=value text.
 */
package jp.galbera.s_ojisama1.net.data;

public class PoyoTouchXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <name1>
	protected String name1;

	// <name2>
	protected String name2;

	// <target>
	protected int target;

	// <gold>
	protected int gold;
	
	// <coin>
	protected int coin;

	// <love_point>
	protected int love_point;

	// <ranking>
	protected int ranking;

	/**
	 * gold is stored here and printed by appends, but no getter returns it.
	 */
	public void setData(String name1, String name2, int target, int gold, int coin, int love_point, int ranking) {
		this.name1 = name1;
		this.name2 = name2;
		this.target = target;
		this.gold = gold;
		this.coin = coin;
		this.love_point = love_point;
		this.ranking = ranking;
	}

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	public int getTarget() {
		return target;
	}

	public int getCoin() {
		return coin;
	}

	public int getLovePoint() {
		return love_point;
	}
	
	public int getRanking() {
		return ranking;
	}

	@Override
	public void appends(StringBuffer str) {
		// Null names print as "null". Only coin and ranking end a line, so target 1 and gold 20
		// print as "target=1gold=20".
		str.append("name1=" + name1);
		str.append("name2=" + name2);
		str.append("target=" + target);
		str.append("gold=" + gold);
		str.append("coin=" + coin + "\n");
		str.append("love_point=" + love_point);
		str.append("ranking=" + ranking + "\n");
		str.append("\n");
	}
}
