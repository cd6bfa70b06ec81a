/*
 * Carries the result of one gacha play: mode and payment strings, a value, the item won as id,
 * code and name, and coin, gold and gained-gold counts. setData fills all nine fields at once,
 * each has its own getter, and appends writes them as text.
 */
package jp.galbera.s_ojisama1.net.data;

public class PlayGachaXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected String			mMode;
	protected String			mPay;
	protected int				mValue;
	protected int				mItemId;
	protected String			mItemCode;
	protected String			mItemName;
	protected int				mCoin;
	protected int				mGold;
	protected int				mGetGold;

	/**
	 * The neighboring ints coin, gold and getGold can be swapped without a compile error, so
	 * callers must follow this exact order.
	 */
	public void setData(String mode, String pay, int value, int itemId, String itemCode, String itemName, int coin, int gold, int getGold)
	{
		mMode = mode;
		mPay = pay;
		mValue = value;
		mItemId = itemId;
		mItemCode = itemCode;
		mItemName = itemName;
		mCoin = coin;
		mGold = gold;
		mGetGold = getGold;
	}

	public String getMode()
	{
		return mMode;
	}

	public String getPay()
	{
		return mPay;
	}

	public int getValue()
	{
		return mValue;
	}

	public int getItemId()
	{
		return mItemId;
	}

	public String getItemCode()
	{
		return mItemCode;
	}

	public String getItemName()
	{
		return mItemName;
	}

	public int getCoin()
	{
		return mCoin;
	}

	public int getGold()
	{
		return mGold;
	}

	public int getGetGold()
	{
		return mGetGold;
	}

	public void appends(StringBuffer str)
	{
		str.append("mode=" + mMode);
		str.append("pay=" + mPay);
		str.append("value=" + mValue);
		str.append("itemId=" + mItemId);
		str.append("itemCode=" + mItemCode);
		str.append("itemName=" + mItemName);
		str.append("coin=" + mCoin);
		str.append("gold=" + mGold);
		str.append("getGolde=" + mGetGold);
		str.append("\n");
	}
}
