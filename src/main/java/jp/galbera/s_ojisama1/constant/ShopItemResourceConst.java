/*
 * Holds the shop's item image tables. Each table is split into rows by item category and indexed
 * as [category][item]. RES_ID holds the button images, RES_ID_ITEM the detail-screen item images,
 * RES_NAME_ITEM the names of those same item drawables, and RES_ID_NAME the detail-screen name
 * images. The category constants select the row, so RES_ID_ITEM[RECOVER][2] is the third recovery
 * item image. Rows differ in length, so the valid column range depends on both the category and
 * the table.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

/**
 * Rows in every table run in the same order: ticket, recovery, status, ending. Where both exist,
 * RES_NAME_ITEM holds at [row][column] the name of the drawable that RES_ID_ITEM references at
 * that same position.
 */
public class ShopItemResourceConst
{
	
	/**
	 * Row 0 of each table holds four ticket images.
	 */
	public static final int TICKET = 0;
	/**
	 * Row 1 holds four recovery images.
	 */
	public static final int RECOVER = 1;
	/**
	 * Row 2 has ten columns: columns 0 to 3 are the social images and 4 to 9 the parameter images,
	 * so parameter image n sits at column n + 3.
	 */
	public static final int STATUS = 2;
	/**
	 * Row 3 holds the ending images, with ending image n at column n - 1.
	 */
	public static final int ENDING = 3;
	public static final int OAD = 4;
	
	/**
	 * アイテムのボタン部分の画像のリソースを表すのブル配列
	 * チケット
	 * 回復アイテム
	 * ステータスアイテム
	 * エンディング
	 */
	public static final int[][] RES_ID = {
		{
		R.drawable.shop_item_ticket_1,
		R.drawable.shop_item_ticket_2,
		R.drawable.shop_item_ticket_3,
		R.drawable.shop_item_ticket_4
		},
		{
		R.drawable.shop_item_recover_1,
		R.drawable.shop_item_recover_2,
		R.drawable.shop_item_recover_3,
		R.drawable.shop_item_recover_4
		},
		{
		R.drawable.shop_item_social_1,
		R.drawable.shop_item_social_2,
		R.drawable.shop_item_social_3,
		R.drawable.shop_item_social_4,
		R.drawable.shop_item_parameter_1,
		R.drawable.shop_item_parameter_2,
		R.drawable.shop_item_parameter_3,
		R.drawable.shop_item_parameter_4,
		R.drawable.shop_item_parameter_5,
		R.drawable.shop_item_parameter_6
		},
		{
		R.drawable.shop_item_ending_1,
		R.drawable.shop_item_ending_2,
		R.drawable.shop_item_ending_3,
		R.drawable.shop_item_ending_4,
		R.drawable.shop_item_ending_5,
		R.drawable.shop_item_ending_6,
		R.drawable.shop_item_ending_7
		},
	};
	
	/**
	 * アイテム画像のリソース名の配列
	 */
	public static final String[][] RES_NAME_ITEM = 
	{
		{
		"shopdetail_image_item_ticket_1",
		"shopdetail_image_item_ticket_2",
		"shopdetail_image_item_ticket_3",
		"shopdetail_image_item_ticket_4"
		},
		{
		"shopdetail_image_item_recover_1",
		"shopdetail_image_item_recover_2",
		"shopdetail_image_item_recover_3",
		"shopdetail_image_item_recover_4"
		},
		{
		"shopdetail_image_item_social_1",
		"shopdetail_image_item_social_2",
		"shopdetail_image_item_social_3",
		"shopdetail_image_item_social_4",
		"shopdetail_image_item_parameter_1",
		"shopdetail_image_item_parameter_2",
		"shopdetail_image_item_parameter_3",
		"shopdetail_image_item_parameter_4",
		"shopdetail_image_item_parameter_5",
		"shopdetail_image_item_parameter_6",
		},
		{
		"shopdetail_image_item_ending_1",
		"shopdetail_image_item_ending_2",
		"shopdetail_image_item_ending_3",
		"shopdetail_image_item_ending_4",
		"shopdetail_image_item_ending_5",
		"shopdetail_image_item_ending_6",
		}
	};
	
	

	/**
	 * 各々アイテム画像のリソースＩＤ
	 * チケット
	 * 回復
	 * ステータス用
	 * エンディング
	 */
	public static final int[][] RES_ID_ITEM = 
	{
		{
		R.drawable.shopdetail_image_item_ticket_1,
		R.drawable.shopdetail_image_item_ticket_2,
		R.drawable.shopdetail_image_item_ticket_3,
		R.drawable.shopdetail_image_item_ticket_4
		},
		{
		R.drawable.shopdetail_image_item_recover_1,
		R.drawable.shopdetail_image_item_recover_2,
		R.drawable.shopdetail_image_item_recover_3,
		R.drawable.shopdetail_image_item_recover_4
		},
		{
		R.drawable.shopdetail_image_item_social_1,
		R.drawable.shopdetail_image_item_social_2,
		R.drawable.shopdetail_image_item_social_3,
		R.drawable.shopdetail_image_item_social_4,
		R.drawable.shopdetail_image_item_parameter_1,
		R.drawable.shopdetail_image_item_parameter_2,
		R.drawable.shopdetail_image_item_parameter_3,
		R.drawable.shopdetail_image_item_parameter_4,
		R.drawable.shopdetail_image_item_parameter_5,
		R.drawable.shopdetail_image_item_parameter_6
		},
		{
		R.drawable.shopdetail_image_item_ending_1,
		R.drawable.shopdetail_image_item_ending_2,
		R.drawable.shopdetail_image_item_ending_3,
		R.drawable.shopdetail_image_item_ending_4,
		R.drawable.shopdetail_image_item_ending_5,
		R.drawable.shopdetail_image_item_ending_6
		},
	};

	/**
	 * 各々アイテム詳細画面の名前画像のリソースＩＤテーブル
	 * チケット
	 * 回復
	 * ステータス
	 * エンディング
	 */
	public static final int[][] RES_ID_NAME = 
	{
		{
		R.drawable.shopdetail_image_name_item_ticket_1,
		R.drawable.shopdetail_image_name_item_ticket_2,
		R.drawable.shopdetail_image_name_item_ticket_3,
		R.drawable.shopdetail_image_name_item_ticket_4
		},
		{
		R.drawable.shopdetail_image_name_item_recover_1,
		R.drawable.shopdetail_image_name_item_recover_2,
		R.drawable.shopdetail_image_name_item_recover_3,
		R.drawable.shopdetail_image_name_item_recover_4
		},
		{
		R.drawable.shopdetail_image_name_item_social_1,
		R.drawable.shopdetail_image_name_item_social_2,
		R.drawable.shopdetail_image_name_item_social_3,
		R.drawable.shopdetail_image_name_item_social_4,
		R.drawable.shopdetail_image_name_item_parameter_1,
		R.drawable.shopdetail_image_name_item_parameter_2,
		R.drawable.shopdetail_image_name_item_parameter_3,
		R.drawable.shopdetail_image_name_item_parameter_4,
		R.drawable.shopdetail_image_name_item_parameter_5,
		R.drawable.shopdetail_image_name_item_parameter_6
		},
		{
		R.drawable.shopdetail_image_name_item_ending_1,
		R.drawable.shopdetail_image_name_item_ending_2,
		R.drawable.shopdetail_image_name_item_ending_3,
		R.drawable.shopdetail_image_name_item_ending_4,
		R.drawable.shopdetail_image_name_item_ending_5,
		R.drawable.shopdetail_image_name_item_ending_6
		}
	};
}
