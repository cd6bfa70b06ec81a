/*
 * Converts a mission management number into its row, the character, or its column, the number,
 * within a 7 by 4 table of string codes.
 */
package jp.galbera.s_ojisama1.constant;

public class MissionManageConst
{

	/**
	 * ミッションに使用する管理番号（ＤＢテーブルのＩＤではない）
	 * 行のインデックスがキャラ、列のインデックスが番号に対応する
	 */
	public static final String[][] MANAGED_NO
	= new String[][]
	{
		new String[]{"0001","0002","0003","0004"},
		new String[]{"0006","0007","0008","0009"},
		new String[]{"0011","0012","0013","0014"},
		new String[]{"0016","0017","0018","0019"},
		new String[]{"0021","0022","0023","0024"},
		
		new String[]{"0081","0082","0083","0084"},
		new String[]{"0211","0212","0213","0214"},
	};

	/**
	 * Returns the row index that holds manageNo, or -1 if no row holds it; for "0012" it returns
	 * 2. A null manageNo throws a NullPointerException at equals.
	 */
	public static int convertManageNoToChara(String manageNo)
	{
		int retVal = -1;
		
		for(int i = 0; i < MissionManageConst.MANAGED_NO.length; i++)
		{
			for(int j = 0; j < MissionManageConst.MANAGED_NO[i].length; j++)
			{
				if(manageNo.equals(MissionManageConst.MANAGED_NO[i][j]))
				{
					retVal = i;
					// This break leaves only the inner loop, so the outer scan still visits the
					// remaining rows.
					break;
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Runs the same scan but returns the column index, for example 1 for "0012", or -1 when the
	 * code is absent.
	 */
	public static int convertManageNoToNum(String manageNo)
	{
		int retVal = -1;
		
		for(int i = 0; i < MissionManageConst.MANAGED_NO.length; i++ )
		{
			for(int j = 0; j < MissionManageConst.MANAGED_NO[i].length; j++)
			{
				if(manageNo.equals(MissionManageConst.MANAGED_NO[i][j]))
				{
					retVal = j;
					break;
				}
			}
		}
		
		return retVal;
	}

}
