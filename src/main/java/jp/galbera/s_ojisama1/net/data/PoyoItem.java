/*
 * An item entry with an id, name, image, required love points, an item type, a gold value, a URL,
 * a voice reference and a receive string, set only by the constructor and exposed through getters.
 * It has no setters, so changing an item means building a new one; PoyoItemXmlData holds a list of
 * these and writes out every field.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;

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
	 * The last three parameters are all strings, so their order matters.
	 */
	public PoyoItem(int id, String item_name, String image, int need_love_point, String item_type,
	        int gold, String kpc_url, String voice, String receive)
	{
		this.id = id;
		this.item_name = item_name;
		this.image = image;
		this.need_love_point = need_love_point;
		this.item_type = item_type;
		this.gold = gold;
		this.kpc_url = kpc_url;
		this.voice = voice;
		this.receive = receive;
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
