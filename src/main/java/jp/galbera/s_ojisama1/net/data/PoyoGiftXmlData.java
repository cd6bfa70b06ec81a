/*
 * Holds one response with two names, target, gold, coin, love point and ranking numbers, and a
 * list of PoyoGift entries. setData replaces everything at once, the getters read it back, and
 * appends lays it out over several lines as text.
 */
package jp.galbera.s_ojisama1.net.data;

import java.util.ArrayList;

public class PoyoGiftXmlData extends BaseXmlData
{
	private static final long		serialVersionUID	= 1L;
	protected String				name1;
	protected String				name2;
	protected int					target;
	protected int					gold;
	protected int					coin;
	protected int					love_point;
	protected int					ranking;
	protected ArrayList<PoyoGift>	gifts;

	/**
	 * The list is kept by reference.
	 */
	public void setData(String name1, String name2, int target, int gold, int coin, int love_point,
			int ranking, ArrayList<PoyoGift> gifts)
	{
		this.name1 = name1;
		this.name2 = name2;
		this.target = target;
		this.gold = gold;
		this.coin = coin;
		this.love_point = love_point;
		this.ranking = ranking;
		this.gifts = gifts;
	}

	public String getName1()
	{
		return name1;
	}

	public String getName2()
	{
		return name2;
	}

	public int getTarget()
	{
		return target;
	}

	public int getCoin()
	{
		return coin;
	}

	public int getLovePoint()
	{
		return love_point;
	}

	public int getRanking()
	{
		return ranking;
	}

	public ArrayList<PoyoGift> getGifts()
	{
		return gifts;
	}

	/**
	 * Lines break after coin, after ranking and after each gift, e.g. a single gift 5 named rose
	 * costing 10 coins for 3 points gives a gift: line, then id=5, gift_name=roseneed_coin=10,
	 * love_point=3; the gift header is skipped when the list is null.
	 */
	public void appends(StringBuffer str)
	{
		str.append("name1=" + name1);
		str.append("name2=" + name2);
		str.append("target=" + target);
		str.append("gold=" + gold);
		str.append("coin=" + coin + "\n");
		str.append("love_point=" + love_point);
		str.append("ranking=" + ranking + "\n");
		if (null != gifts)
		{
			str.append("gift:\n");
			for (PoyoGift gift : gifts)
			{
				str.append("id=" + gift.getId() + ", gift_name=" + gift.getGiftName());
				str.append("need_coin=" + gift.getNeedCoin() + ", love_point=" + gift.getLovePoint() + "\n");
			}
		}
		str.append("\n");
	}
}
