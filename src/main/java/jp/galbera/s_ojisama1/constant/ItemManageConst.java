package jp.galbera.s_ojisama1.constant;

/**
 * Item management numbers sent to the server and used as billing product ids: the row is the
 * item kind and the column is the item number. Premium items are the side-story item codes of
 * StoryManageConst ("ps" silver / "pg" gold + chara(2) + chapter(2) + story(2) + "0").
 */
public class ItemManageConst
{

	/**
	 * アイテムの管理番号
	 * 行のインデックスが種別（0:コイン 1:チケット 2:ソーシャル 3:回復 4:パラメータ 5:エンディング）、
	 * 列のインデックスが番号に対応する
	 */
	public static final String[][] MANAGE_NO
	= new String[][]
	{
		new String[]{"co0000100","co0000300","co0000500","co0001100","co0002300","co0003500","co0006000","co0013000"},
		new String[]{"ti0000001","ti0000002","ti0000003","ti0000004"},
		new String[]{"so0000001","so0000002","so0000003","so0000004"},
		new String[]{"re0000001","re0000002","re0000003","re0000004"},
		new String[]{"pa0000001","pa0000002","pa0000003","pa0000004","pa0000005","pa0000006"},
		new String[]{"en0000001","en0000002","en0000003","en0000004","en0000005","en0000006","en0000007"},
	};

	/**
	 * アイテムの名前（MANAGE_NOと同じ並び）
	 */
	public static final String[][] NAME
	= new String[][]
	{
		new String[]{"100コイン","300コイン","500コイン","1100コイン","2300コイン","3500コイン","6000コイン","13000コイン"},
		new String[]{"ストーリーチケット１","ストーリーチケット２","ストーリーチケット３","ストーリーチケット４"},
		new String[]{"ソーシャルアイテム１","ソーシャルアイテム２","ソーシャルアイテム３","ソーシャルアイテム４"},
		new String[]{"回復アイテム１","回復アイテム２","回復アイテム３","回復アイテム４"},
		new String[]{"パラメータアイテム１","パラメータアイテム２","パラメータアイテム３","パラメータアイテム４","パラメータアイテム５","パラメータアイテム６"},
		new String[]{"エンディングアイテム１","エンディングアイテム２","エンディングアイテム３","エンディングアイテム４","エンディングアイテム５","エンディングアイテム６","エンディングアイテム７"},
	};

	/**
	 * 種別ごとのプレゼント画像の種類（PresentItemResourceConstのKIND_）、エンディングは画像なし（-1）
	 */
	private static final int[] PRESENT_KIND = {
		PresentItemResourceConst.KIND_COIN,
		PresentItemResourceConst.KIND_STORYTICKET,
		PresentItemResourceConst.KIND_SOCIAL,
		PresentItemResourceConst.KIND_RECOVER,
		PresentItemResourceConst.KIND_PAPARAMETERUP,
		-1,
	};

	/**
	 * 管理番号を取得する
	 * @param kind 種別
	 * @param num 番号
	 * @return 管理番号、範囲外のときはnull
	 */
	public static String getManageNo(int kind, int num)
	{
		if(kind < 0 || kind >= MANAGE_NO.length || num < 0 || num >= MANAGE_NO[kind].length)
		{
			return null;
		}
		return MANAGE_NO[kind][num];
	}

	/**
	 * コインの管理番号からコインの番号（0〜7）を取得する
	 * @param manageNo 管理番号
	 * @return 番号、見つからないときは-1
	 */
	public static int convertCoinManageNoToNum(String manageNo)
	{
		for(int i = 0; i < MANAGE_NO[0].length; i++)
		{
			if(MANAGE_NO[0][i].equals(manageNo))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * プレミアムアイテムの管理番号からGachaItemResourceConstのインデックスを取得する
	 * キャラごとに36件（シルバー0〜8、ゴールド18〜26、章の順）
	 * @param manageNo 管理番号 例："ps0101020"は0、"pg0102010"は19
	 * @return インデックス、プレミアムアイテムでないときは-1
	 */
	public static int convertPremiumManageNoToNum(String manageNo)
	{
		if(manageNo == null || !(manageNo.startsWith("ps") || manageNo.startsWith("pg")))
		{
			return -1;
		}
		int chara = Integer.parseInt(manageNo.substring(2, 4));
		int chapter = Integer.parseInt(manageNo.substring(4, 6));
		return (chara - 1) * 36 + (manageNo.startsWith("pg") ? 18 : 0) + (chapter - 1);
	}

	/**
	 * 管理番号からプレゼント画像のリソースIDを取得する
	 * @param manageNo 管理番号
	 * @return リソースID、不明なときは-1
	 */
	public static int getResIdFromManageNo(String manageNo)
	{
		int chara = getPremiumChara(manageNo);
		if(chara >= 1 && chara <= 7)
		{
			return PresentItemResourceConst.RES_ID_ITEM[PresentItemResourceConst.KIND_PREMIUM1 + chara - 1];
		}
		for(int i = 0; i < MANAGE_NO.length; i++)
		{
			for(int j = 0; j < MANAGE_NO[i].length; j++)
			{
				if(MANAGE_NO[i][j].equals(manageNo) && PRESENT_KIND[i] >= 0)
				{
					return PresentItemResourceConst.RES_ID_ITEM[PRESENT_KIND[i]];
				}
			}
		}
		return -1;
	}

	/**
	 * 管理番号からアイテムの名前を取得する
	 * @param manageNo 管理番号
	 * @return 名前、不明なときは""
	 */
	public static String getName(String manageNo)
	{
		int chara = getPremiumChara(manageNo);
		if(chara >= 1 && chara <= 7)
		{
			return "プレミアムアイテム" + (char)('０' + chara);
		}
		for(int i = 0; i < MANAGE_NO.length; i++)
		{
			for(int j = 0; j < MANAGE_NO[i].length; j++)
			{
				if(MANAGE_NO[i][j].equals(manageNo))
				{
					return NAME[i][j];
				}
			}
		}
		return "";
	}

	/**
	 * プレミアムアイテムのキャラ番号（1〜7）を取得する
	 * @param manageNo 管理番号
	 * @return キャラ番号、プレミアムアイテムでないときは-1
	 */
	private static int getPremiumChara(String manageNo)
	{
		if(convertPremiumManageNoToNum(manageNo) < 0)
		{
			return -1;
		}
		return Integer.parseInt(manageNo.substring(2, 4));
	}
}
