/*
 * Maps a character index and a 1-based image kind to the name of one of the minigame "poyo"
 * images. The kind constants run from 1 to 8, and the name table stores eight names per character
 * back to back, so getResourceName finds a name by arithmetic rather than by search.
 */
package jp.galbera.s_ojisama1.constant;

public class MinigameCharacterConst
{
	
	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 * 通常ポヨ
	 */
	public static final int MINIGAME_CHARACTER_KIND_NORMAL = 1;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 * 嬉しい表情
	 */
	public static final int MINIGAME_CHARACTER_KIND_HAPPY = 2;
	
	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 * 悲しい表情
	 */
	public static final int MINIGAME_CHARACTER_KIND_SAD = 3;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 */
	public static final int MINIGAME_CHARACTER_KIND_STROKE = 5;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 * 驚いた表情
	 */
	public static final int MINIGAME_CHARACTER_KIND_SUPRISE = 4;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 * 照れた表情
	 */
	public static final int MINIGAME_CHARACTER_KIND_EMBARRASSED = 6;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 */
	public static final int MINIGAME_CHARACTER_KIND_TOUCH = 7;

	/**
	 * ミニゲームに使用する「ポヨ」画像の種類
	 */
	public static final int MINIGAME_CHARACTER_KIND_TOUCH2 = 8;

	/**
	 * キャラごとの「ポヨ」画像の数
	 */
	public static final int MINIGAME_CHARACTER_NUM = 8;

	/**
	 * Holds seven blocks of eight names, 56 in all. The block order is the character index, and a
	 * name's position within its block is the kind minus one, so MINIGAME_CHARACTER_NUM must equal
	 * the block size.
	 */
	private static final String[] resName =
		{
		"tachipoyo01",
		"tachipoyo02",
		"tachipoyo03",
		"tachipoyo04",
		"tachipoyo05",
		"tachipoyo06",
		"tachipoyo07",
		"tachipoyo08",
		"hayapoyo01",
		"hayapoyo02",
		"hayapoyo03",
		"hayapoyo04",
		"hayapoyo05",
		"hayapoyo06",
		"hayapoyo07",
		"hayapoyo08",
		"matsupoyo01",
		"matsupoyo02",
		"matsupoyo03",
		"matsupoyo04",
		"matsupoyo05",
		"matsupoyo06",
		"matsupoyo07",
		"matsupoyo08",
		"saekipoyo01",
		"saekipoyo02",
		"saekipoyo03",
		"saekipoyo04",
		"saekipoyo05",
		"saekipoyo06",
		"saekipoyo07",
		"saekipoyo08",
		"jamespoyo01",
		"jamespoyo02",
		"jamespoyo03",
		"jamespoyo04",
		"jamespoyo05",
		"jamespoyo06",
		"jamespoyo07",
		"jamespoyo08",
		"sugipoyo01",
		"sugipoyo02",
		"sugipoyo03",
		"sugipoyo04",
		"sugipoyo05",
		"sugipoyo06",
		"sugipoyo07",
		"sugipoyo08",
		"kurasawapoyo01",
		"kurasawapoyo02",
		"kurasawapoyo03",
		"kurasawapoyo04",
		"kurasawapoyo05",
		"kurasawapoyo06",
		"kurasawapoyo07",
		"kurasawapoyo08"
		};
	
	/**
	 * 指定されたキャラと種類によったリソース名を返す
	 * nullで失敗
	 */
	public static String getResourceName(int charaNo, int kindNo)
	{
		String retVal = null;
		
		// The character must be at least 0 and below CommonConst.CHARACTER_NUM, and the kind must
		// be from 1 to 8; any other pair skips the lookup and returns null.
		if(
			charaNo >= 0
			&&
			charaNo < CommonConst.CHARACTER_NUM
			&&
			kindNo > 0
			&&
			kindNo <= MinigameCharacterConst.MINIGAME_CHARACTER_NUM
		)
		{
			// The kind is 1-based, hence the minus one: character 2 with kind 3 gives 2 * 8 + 2 =
			// 18, the third name of the third block.
			retVal = resName[charaNo * MinigameCharacterConst.MINIGAME_CHARACTER_NUM + (kindNo - 1)];
		}
		
		return retVal;
	}
}
