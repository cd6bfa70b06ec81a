/*
 * Holds one parsed ranking reply: a type label, a target value, the player's own rank and a list
 * of Ranking rows. setData sets all of them together and the getters read them back. appends
 * writes the same values as text, with one pair of lines per row.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PoyoRankingXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <type>タッチポイントランキング</type>
	protected String type;

	// <target>
	protected int target;

	// <my_rank>
	protected int my_rank;

	// <ranking>
	protected ArrayList<Ranking> rankings;
	
	/**
	 * The list is stored by reference, not copied, so later changes made by the caller also show
	 * through getRankings.
	 */
	public void setData(String type, int target, int my_rank, ArrayList<Ranking> rankings) {
		this.type = type;
		this.target = target;
		this.my_rank = my_rank;
		this.rankings = rankings;
	}

	public String getType() {
		return type;
	}

	public int getTarget() {
		return target;
	}

	public int getMyRank() {
		return my_rank;
	}
	
	public ArrayList<Ranking> getRankings() {
		return rankings;
	}
	
	@Override
	public void appends(StringBuffer str) {
		// These three pairs have no separators between them: type "A", target 2 and my_rank 5 give
		// "type=Atarget=2my_rank=5".
		str.append("type=" + type);
		str.append("target=" + target);
		str.append("my_rank=" + my_rank);
		// A null list skips the whole ranking block, while an empty list prints only the
		// "ranking:" header.
		if (rankings != null) {
			str.append("ranking:\n");
			for (Ranking ranking : rankings) {
				str.append("rank=" + ranking.getRank() + ", name1=" + ranking.getName1() + "\n");
				str.append("name2=" + ranking.getName2() + ", love_point=" + ranking.getLovePoint() + "\n");
			}
		}
		str.append("\n");
	}
	
	/**
	 * This is a non-static inner class, so each row keeps a reference to the PoyoRankingXmlData it
	 * was created from and must be built through an instance of that class.
	 */
	public class Ranking implements Serializable {
		private static final long serialVersionUID = 1L;
		private int rank;
		private String name1;
		private String name2;
		private int love_point;

		public Ranking(int rank, String name1, String name2, int love_point) {
			this.rank = rank;
			this.name1 = name1;
			this.name2 = name2;
			this.love_point = love_point;
		}
		
		public int getRank() {
			return rank;
		}

		public String getName1() {
			return name1;
		}

		public String getName2() {
			return name2;
		}

		public int getLovePoint() {
			return love_point;
		}
	}
}
