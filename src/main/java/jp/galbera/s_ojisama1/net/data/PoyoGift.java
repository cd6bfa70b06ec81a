package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;

/**
 * Top-level class, unlike the inner records, so it can be built without an enclosing object.
 */
public class PoyoGift implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private int					id;
	private String				gift_name;
	private int					need_coin;
	private int					love_point;

	/**
	 * The short parameter names follow field order: gift name, coins needed, love points.
	 */
	public PoyoGift(int _id, String _gn, int _nc, int _lp)
	{
		id = _id;
		gift_name = _gn;
		need_coin = _nc;
		love_point = _lp;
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
