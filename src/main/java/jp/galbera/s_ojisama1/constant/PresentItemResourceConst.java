/*
 * Defines the item kinds used for presents and a table indexed directly by kind. The kinds take
 * each value from 0 to 14 exactly once, and RES_ID_ITEM has 15 entries, so every kind constant is
 * a valid index into it.
 */
package jp.galbera.s_ojisama1.constant;

/**
 * The table follows the kind numbers, not the order in which the constants are declared, since
 * KIND_COIN is 0 but is declared after 1, 6 and 7. For example, KIND_GOLDTICKET is 7, so its entry
 * is the eighth in RES_ID_ITEM. Adding a kind means adding an entry at the matching position.
 */
public class PresentItemResourceConst
{
	
	/**
	 * アイテムの種類:「ストーリーチケット」
	 */
	public static final int KIND_STORYTICKET = 1;

	/**
	 * アイテムの種類:「シルバーチケット」
	 */
	public static final int KIND_SILVERTICKET = 6;

	/**
	 * アイテムの種類:「ゴールドチケット」
	 */
	public static final int KIND_GOLDTICKET = 7;

	/**
	 * アイテムの種類:「コイン」
	 */	
	public static final int KIND_COIN = 0;
	
	/**
	 * アイテムの種類:「ソーシャル」
	 */
	public static final int KIND_SOCIAL = 2;
	
	/**
	 * アイテムの種類:「回復」
	 */
	public static final int KIND_RECOVER = 3;

	/**
	 * アイテムの種類:「パラメータアップ」
	 */
	public static final int KIND_PAPARAMETERUP = 4;
	
	/**
	 * アイテムの種類:「パラメータダウン」
	 */
	public static final int KIND_PAPARAMETERDOWN = 5;

	/**
	 * アイテムの種類:「プレミアムアイテム１」
	 */
	public static final int KIND_PREMIUM1 = 8;
	
	/**
	 * アイテムの種類:「プレミアムアイテム２」
	 */
	public static final int KIND_PREMIUM2 = 9;

	/**
	 * アイテムの種類:「プレミアムアイテム３」
	 */
	public static final int KIND_PREMIUM3 = 10;

	/**
	 * アイテムの種類:「プレミアムアイテム４」
	 */
	public static final int KIND_PREMIUM4 = 11;

	/**
	 * アイテムの種類:「プレミアムアイテム５」
	 */
	public static final int KIND_PREMIUM5 = 12;

	/**
	 * アイテムの種類:「プレミアムアイテム６」
	 */
	public static final int KIND_PREMIUM6 = 13;

	/**
	 * アイテムの種類:「プレミアムアイテム７」
	 */
	public static final int KIND_PREMIUM7 = 14;
	
	/**
	 * 各々のアイテムのリソースＩＤ
	 * アイテムの種類(KIND_)と配列の番号は一致させる
	 */
	public static int[] RES_ID_ITEM = 
	{
		2130838847,
		2130838859,
		2130838858,
		2130838856,
		2130838850,
		2130838850,
		2130838857,
		2130838848,
		2130838851,
		2130838852,
		2130838853,
		2130838854,
		2130838855,
		2130838855,
		2130838855,
	};
	
}
