/*
 * Maps minigame item management numbers to image resource names through two parallel arrays. The
 * entry at a given position in manageNo pairs with the entry at the same position in resName.
 */
package jp.galbera.s_ojisama1.constant;

public class MinigameItemConst
{

	/**
	 * アイテムの管理番号
	 */
	public static final int[] manageNo =
	{
	1,
	2,
	3,
	11,
	12,
	13,
	21,
	22,
	23,
	31,
	32,
	33,
	41,
	42,
	43,
	51,
	52,
	53,
	61,
	62,
	63
	};
	
	//管理番号に対応するリソース名
	public static final String[] resName = 
	{
	"minigame_item1",
	"minigame_item2",
	"minigame_item3",
	"minigame_item1",
	"minigame_item12",
	"minigame_item13",
	"minigame_item1",
	"minigame_item22",
	"minigame_item23",
	"minigame_item1",
	"minigame_item32",
	"minigame_item33",
	"minigame_item1",
	"minigame_item42",
	"minigame_item43",
	"minigame_item1",
	"minigame_item52",
	"minigame_item53",
	"minigame_item1",
	"minigame_item62",
	"minigame_item63"
	};
	
	/**
	 * １番号あたりの最大数
	 */
	public static final int ONE_NO_MAX = 3;

	
	/**
	 * 管理番号に対応するリソース名を返す
	 * 見つからなければnull
	 */
	public static String getResourceName(int itemId)
	{
		String retVal = null;
		
		// Scans all 21 entries in order and stops at the first match; its position gives the name.
		// For example, itemId 12 sits at index 4 and yields the fifth name.
		for(int i = 0; i < manageNo.length; i++)
		{
			if(itemId == manageNo[i])
			{
				retVal = resName[i];
				break;
			}
		}
		
		// Null when itemId is not in manageNo.
		return retVal;
	}

	
}
