/*
 * A gift entry with an id, a name, a coin cost and a love point value, set only by the constructor
 * and read through getters. It has no setters, so changing a gift means building a new one;
 * PoyoGiftXmlData keeps a list of these.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;

public class PoyoGift implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private int					id;
	private String				gift_name;
	private int					need_coin;
	private int					love_point;

	public PoyoGift(int id, String gift_name, int need_coin, int love_point)
	{
		this.id = id;
		this.gift_name = gift_name;
		this.need_coin = need_coin;
		this.love_point = love_point;
	}

	public int getId()
	{
		return id;
	}

	public String getGiftName()
	{
		return gift_name;
	}

	public int getNeedCoin()
	{
		return need_coin;
	}

	public int getLovePoint()
	{
		return love_point;
	}
}
