/*
 * Lists drawable resources for the mission screens: title images in a flat array, description
 * images in a table with rows of four, and the name prefixes those drawables share. RES_ID_MISSION
 * has 28 entries, the same count as the 7 by 4 cells of MissionManageConst.MANAGED_NO. Its last
 * four entries repeat the drawables of entries 21 to 24. RES_ID_DESC has six rows, and each row
 * holds the drawables whose names end in _3, _5, _7 and _9 for that row's number.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

/**
 * Each header string equals the start of the drawable names listed here. Joining a header with a
 * suffix such as "1_3" rebuilds a listed name, for example mission_image_desc_1_3.
 */
public class MissionResourceConst
{
	
	/**
	 * 任務のタイトルのリソースＩＤ
	 */
	public static final int[] RES_ID_MISSION = 
	{
		R.drawable.mission_image_mission_1,
		R.drawable.mission_image_mission_2,
		R.drawable.mission_image_mission_3,
		R.drawable.mission_image_mission_4,
		R.drawable.mission_image_mission_5,
		R.drawable.mission_image_mission_6,
		R.drawable.mission_image_mission_7,
		R.drawable.mission_image_mission_8,
		R.drawable.mission_image_mission_9,
		R.drawable.mission_image_mission_10,
		R.drawable.mission_image_mission_11,
		R.drawable.mission_image_mission_12,
		R.drawable.mission_image_mission_13,
		R.drawable.mission_image_mission_14,
		R.drawable.mission_image_mission_15,
		R.drawable.mission_image_mission_16,
		R.drawable.mission_image_mission_17,
		R.drawable.mission_image_mission_18,
		R.drawable.mission_image_mission_19,
		R.drawable.mission_image_mission_20,
		R.drawable.mission_image_mission_21,
		R.drawable.mission_image_mission_22,
		R.drawable.mission_image_mission_23,
		R.drawable.mission_image_mission_24,
		R.drawable.mission_image_mission_21,
		R.drawable.mission_image_mission_22,
		R.drawable.mission_image_mission_23,
		R.drawable.mission_image_mission_24
	};
	
	/**
	 * ミッション番号ごとの説明画像のリソースＩＤ
	 */
	public static final int[][] RES_ID_DESC = 
	{
		{
		R.drawable.mission_image_desc_1_3,
		R.drawable.mission_image_desc_1_5,
		R.drawable.mission_image_desc_1_7,
		R.drawable.mission_image_desc_1_9
		},
		{
		R.drawable.mission_image_desc_2_3,
		R.drawable.mission_image_desc_2_5,
		R.drawable.mission_image_desc_2_7,
		R.drawable.mission_image_desc_2_9
		},
		{
		R.drawable.mission_image_desc_3_3,
		R.drawable.mission_image_desc_3_5,
		R.drawable.mission_image_desc_3_7,
		R.drawable.mission_image_desc_3_9
		},
		{
		R.drawable.mission_image_desc_4_3,
		R.drawable.mission_image_desc_4_5,
		R.drawable.mission_image_desc_4_7,
		R.drawable.mission_image_desc_4_9
		},
		{
		R.drawable.mission_image_desc_5_3,
		R.drawable.mission_image_desc_5_5,
		R.drawable.mission_image_desc_5_7,
		R.drawable.mission_image_desc_5_9
		},
		{
		R.drawable.mission_image_desc_6_3,
		R.drawable.mission_image_desc_6_5,
		R.drawable.mission_image_desc_6_7,
		R.drawable.mission_image_desc_6_9
		},
	};
	
	/**
	 * 説明画像のソース名のヘッダー部分
	 */
	public static final String RES_NAME_HEADER_DESC = "mission_image_desc_";

	/**
	 * タイトル画像のソース名のヘッダー部分
	 */
	public static final String RES_NAME_HEADER_MISSION = "mission_image_mission_";
	
}
