/*
 * Holds one response with two names, target, gold, coin and love point numbers, a receive string
 * and a list of PoyoItem entries, all replaced together by setData. The getters return the stored
 * values and the same list object, and appends lays everything out over several lines as text.
 */
package jp.galbera.s_ojisama1.net.data;

import java.util.ArrayList;

public class PoyoItemXmlData extends BaseXmlData
{
	private static final long		serialVersionUID	= 1L;
	protected String				name1;
	protected String				name2;
	protected int					target;
	protected int					gold;
	protected int					coin;
	protected int					love_point;
	protected String				receive;
	protected ArrayList<PoyoItem>	items;

	/**
	 * The list is kept by reference.
	 */
	public void setData(String name1, String name2, int target, int gold, int coin, int love_point,
			String receive, ArrayList<PoyoItem> items)
	{
		this.name1 = name1;
		this.name2 = name2;
		this.target = target;
		this.gold = gold;
		this.coin = coin;
		this.love_point = love_point;
		this.receive = receive;
		this.items = items;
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

	public String getReceive()
	{
		return receive;
	}

	public ArrayList<PoyoItem> getItems()
	{
		return items;
	}

	public void appends(StringBuffer str)
	{
		str.append("name1=" + name1);
		str.append("name2=" + name2);
		str.append("target=" + target);
		str.append("gold=" + gold);
		str.append("coin=" + coin + "\n");
		str.append("love_point=" + love_point);
		// This receive belongs to the response itself; each item also carries its own receive,
		// written further down.
		str.append("receive=" + receive + "\n");
		if (null != items)
		{
			str.append("item:\n");
			for (PoyoItem item : items)
			{
				str.append("id=" + item.getId() + ", item_name=" + item.getItemName());
				str.append("need_love_point=" + item.getNeedLovePoint() + ", item_type=" + item.getItemType() + ", gold="
				        + item.getGold() + "\n");
				str.append("kpc_url=" + item.getKpcUrl() + ", voice=" + item.getVoice() + "\n");
				str.append("receive=" + item.getReceive() + "\n");
				// The image entry ends without a newline, so the next item's id= continues on the
				// same line, and the last item's image is ended by the newline added after the
				// loop.
				str.append("image=" + item.getImage());
			}
		}
		str.append("\n");
	}
}
