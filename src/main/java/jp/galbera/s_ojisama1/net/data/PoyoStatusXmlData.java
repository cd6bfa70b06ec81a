/*
 * Holds one parsed status reply: two names, target, gold, coin, love point, ranking, tweet text
 * and image, and lists of items and gifts. setData fills every field at once. After that, coin,
 * love point, ranking and items can be replaced one at a time through their setters, while the
 * other fields stay as setData left them. appends writes all values, gold included, followed by
 * one block for each item and each gift.
 */
package jp.galbera.s_ojisama1.net.data;

import java.util.ArrayList;

public class PoyoStatusXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <name1>
	protected String name1;

	// <name2>
	protected String name2;

	// <target>
	protected int target;
	
	// <coin>
	protected int coin;

	// <love_point>
	protected int love_point;

	// <ranking>
	protected int ranking;

	// <tweet_text>
	protected String tweet_text;
	
	// <tweet_image>
	protected String tweet_image;

	// <item>出力情報
	protected ArrayList<PoyoItem> items;

	// <gift>
	protected ArrayList<PoyoGift> gifts;

	// <gold>
	protected int gold;

	/**
	 * The argument order differs from the field order: gold comes fourth, right after target. Both
	 * lists are kept by reference, not copied.
	 */
	public void setData(String name1, String name2, int target, int gold, int coin, int love_point, int ranking, 
			String tweet_text, String tweet_image, ArrayList<PoyoItem> items, ArrayList<PoyoGift> gifts) {
		this.name1 = name1;
		this.name2 = name2;
		this.target = target;
		this.gold = gold;
		this.coin = coin;
		this.love_point = love_point;
		this.ranking = ranking;
		this.tweet_text = tweet_text;
		this.tweet_image = tweet_image;
		this.items = items;
		this.gifts = gifts;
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
	
	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	public int getLovePoint() {
		return love_point;
	}
	
	public void setLovePoint(int love_point) {
		this.love_point = love_point;
	}

	public int getRanking() {
		return ranking;
	}
	
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	
	public String getTweetText() {
		return tweet_text;
	}

	public String getTweetImage() {
		return tweet_image;
	}

	public ArrayList<PoyoItem> getItems() {
		return items;
	}
	public ArrayList<PoyoGift> getGifts() {
		return gifts;
	}

	/**
	 * Replaces only the item list; gifts can be changed only by calling setData again.
	 */
	public void setItems(ArrayList<PoyoItem> items) {
		this.items = items;
	}

	@Override
	public void appends(StringBuffer str) {
		// name1, name2, target, gold and coin are written with no separators before the first
		// newline, e.g. "target=1gold=20coin=5".
		str.append("name1=" + name1);
		str.append("name2=" + name2);
		str.append("target=" + target);
		str.append("gold=" + gold);
		str.append("coin=" + coin + "\n");
		str.append("love_point=" + love_point);
		str.append("ranking=" + ranking + "\n");
		str.append("tweet_text=" + tweet_text + "\n");
		str.append("tweet_image=" + tweet_image + "\n");
		// Each list block is skipped when its list is null; an empty list prints only its header.
		if (items != null) {
			str.append("item:\n");
			for (PoyoItem item : items) {
				// The item id and name are followed directly by need_love_point, with no comma or
				// newline between them; gift entries below do the same with need_coin.
				str.append("id=" + item.getId() + ", item_name=" + item.getItemName());
				str.append("need_love_point=" + item.getNeedLovePoint() + ", item_type=" + item.getItemType() + ", gold=" + item.getGold() + "\n");
				str.append("kpc_url=" + item.getKpcUrl() + ", voice=" + item.getVoice() + "\n");
				str.append("receive=" + item.getReceive() + "\n");
			}
		}
		if (gifts != null) {
			str.append("gift:\n");
			for (PoyoGift gift : gifts) {
				str.append("id=" + gift.getId() + ", gift_name=" + gift.getGiftName());
				str.append("need_coin=" + gift.getNeedCoin() + ", love_point=" + gift.getLovePoint() + "\n");
			}
		}
		str.append("\n");
	}
}
