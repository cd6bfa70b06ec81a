/*
 * Looks up the script file name for an in-minigame story from its management ID. It uses two
 * parallel 18-entry arrays in which matching positions form one pair.
 */
package jp.galbera.s_ojisama1.constant;

public class MinigameStoryConst
{
	/**
	 * ミニゲーム中のストーリーの数
	 */
	private static final int MINIGAME_STORY_NUM = 18;

	/**
	 * ミニゲーム中のストーリーの管理ＩＤ
	 */
	private static final String[] MANAGE_NO = 
		{
		"003801110",
		"003802110",
		"003803110",
		"003804110",
		"003805110",
		"003806110",
		"003807110",
		"003808110",
		"003809110",
		
		"003810110",
		"003811110",
		"003812110",
		"003813110",
		"003814110",
		"003815110",
		"003816110",
		"003817110",
		"003818110"
		};
	
	/**
	 * ミニゲーム中のストーリーのKSファイル名
	 */
	private static final String[] KS_FILE_NAME = 
		{
		"minigame1story1-1.ks",
		"minigame1story1-2.ks",
		"minigame1story1-3.ks",
		"minigame1story1-4.ks",
		"minigame1story1-5.ks",
		"minigame1story1-6.ks",
		"minigame1story1-7.ks",
		"minigame1story1-8.ks",
		"minigame1story1-9.ks",
		
		"minigame1story1-10.ks",
		"minigame1story1-11.ks",
		"minigame1story1-12.ks",
		"minigame1story1-13.ks",
		"minigame1story1-14.ks",
		"minigame1story1-15.ks",
		"minigame1story1-16.ks",
		"minigame1story1-17.ks",
		"minigame1story1-18.ks"
		};
	
	/**
	 * ミニゲーム中のストーリーの管理ＩＤよりKSファイル名を探しNULLで不明を返す
	 */
	public static String getKsFileNameWithManageNo(String manageNo)
	{
		String retVal = null;
		
		// Null or empty input skips the scan and returns null directly.
		if(manageNo != null && !manageNo.equals(""))
		{
			// The loop is bounded by MINIGAME_STORY_NUM rather than the array length, so both
			// arrays must keep at least that many entries.
			for(int i = 0; i < MinigameStoryConst.MINIGAME_STORY_NUM; i++)
			{
				if(manageNo.equals(MinigameStoryConst.MANAGE_NO[i]))
				{
					// For example, "003805110" matches index 4 and yields "minigame1story1-5.ks".
					retVal = MinigameStoryConst.KS_FILE_NAME[i];
					break;
				}
			}
		}
		
		return retVal;
	}
}
