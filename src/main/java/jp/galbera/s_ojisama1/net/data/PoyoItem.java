package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;

/**
 * Top-level record, so it can be built without an enclosing object. item_type, voice and receive
 * stay as the received strings.
 */
public class PoyoItem implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	private int					id;
	private String				item_name;
	private String				image;
	private int					need_love_point;
	private String				item_type;
	private int					gold;
	private String				kpc_url;
	private String				voice;
	private String				receive;

	/**
	 * The short parameter names follow field order: item name, image, needed love points, item
	 * type, gold, kpc url, voice, receive. The last three are all strings, so their order matters.
	 */
	public PoyoItem(int _id, String _in, String _im, int _nlp, String _it, int _g, String _ku, String _v,
	        String _re)
	{
		id = _id;
		item_name = _in;
		image = _im;
		need_love_point = _nlp;
		item_type = _it;
		gold = _g;
		kpc_url = _ku;
		voice = _v;
		receive = _re;
	}

	public int getId()
	{
		return id;
	}

	public String getItemName()
	{
		return item_name;
	}

	public String getImage()
	{
		return image;
	}

	public int getNeedLovePoint()
	{
		return need_love_point;
	}

	public String getItemType()
	{
		return item_type;
	}

	public int getGold()
	{
		return gold;
	}

	public String getKpcUrl()
	{
		return kpc_url;
	}

	public String getVoice()
	{
		return voice;
	}

	public String getReceive()
	{
		return receive;
	}
}
