/*
 * Holds ending-kind codes and tables of drawable resource IDs for ending popups and buttons, plus
 * a lookup that turns a chapter number into a small ordinal from 0 to 2.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

/**
 * エンディングリソース設定定数クラス。
 */
public class EndingResourceConst {

	public static final int KIND_DIFFENSE = 0;		//防御エンド
	public static final int KIND_OFFENSE = 1;		//攻めエンド
	public static final int KIND_FRIEND = 2;		//友達エンド
	/**
	 * Only RES_ID_POPUP_SELECT has a fourth entry, so 3 is a valid index into that array alone.
	 */
	public static final int KIND_PREMIUM = 3;		//プレミアムエンド

	/**
	 * エンディング可能時画像リソースID
	 */
	public static final int[] RES_ID_POPUP_CAN_SELECT = 
	{
		R.drawable.popup_ending_deffense,
		R.drawable.popup_ending_offense,
		R.drawable.popup_ending_friend};

	/**
	 * エンディングポップアップ表示ボタン画像リソースID
	 */
	public static final int[] RES_ID_BTN_SELECT = 
	{
		R.drawable.popup_to_ending_deffense,
		R.drawable.popup_to_ending_offense,
		R.drawable.popup_to_ending_friend};

	/**
	 * エンディング選択時ポップアップ画像リソースID
	 */
	public static final int[] RES_ID_POPUP_SELECT = 
	{
		R.drawable.popup_select_ending_deffense,
		R.drawable.popup_select_ending_offense,
		R.drawable.popup_select_ending_friend,
		R.drawable.popup_select_ending_premium};
	
	/**
	 * Chapter 11 yields 1 and chapter 12 yields 2; any other value, including 0 or negatives,
	 * yields 0.
	 */
	public static int getNormalNum(int normalChapter)
	{
		int normalNum = 0;
		switch(normalChapter)
		{
		case 11:
			//１回目
			normalNum = 1;
			break;
		case 12:
			//2回目
			normalNum = 2;
			break;
		default:
			//初期化
			normalNum = 0;
			break;
		}
		
		return normalNum;
	}

}
