/*
 * Shows a character image in an ImageView for a character number and a mood. Numbers 0 to 5 load
 * drawables by resource ID. Higher numbers pass a resource name to the activity's name-based
 * loader. The mood picks the column in either table.
 */
package jp.galbera.s_ojisama1.anim;

import android.widget.ImageView;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.R;

/**
 * 背景のおじさまのイメージ表示を行う
 */
public class BackgroundCharacter {
	/** 通常状態 */
	public static final int KIND_NORMAL = 0;
	/** 喜び状態 */
	public static final int KIND_HAPPY = 1;
	/** 悲しみ状態 */
	public static final int KIND_SAD = 2;

	/**
	 * Rows are character numbers 0 to 5. Columns follow KIND_NORMAL, KIND_HAPPY and KIND_SAD, so
	 * the kind constants double as column indexes.
	 */
	private static final int[][] RES_ID_CHARA = {				// 各キャラクターに対応するリソースIDリスト
		{R.drawable.common_chara_1_1, R.drawable.common_chara_1_2, R.drawable.common_chara_1_3},
		{R.drawable.common_chara_2_1, R.drawable.common_chara_2_2, R.drawable.common_chara_2_3},
		{R.drawable.common_chara_3_1, R.drawable.common_chara_3_2, R.drawable.common_chara_3_3},
		{R.drawable.common_chara_4_1, R.drawable.common_chara_4_2, R.drawable.common_chara_4_3},
		{R.drawable.common_chara_5_1, R.drawable.common_chara_5_2, R.drawable.common_chara_5_3},
		{R.drawable.common_chara_6_1, R.drawable.common_chara_6_2, R.drawable.common_chara_6_3}
	};

	/**
	 * Row 0 serves character number 6, because display subtracts 6 before indexing this table.
	 */
	private static final String[][] RES_NAME_CHARA = {			// 各キャラクターに対応するリソース名リスト
		{"common_chara_7_1", "common_chara_7_2", "common_chara_7_3"},
	};

	/**
	 * 指定された {@link ImageView} に対して指定状態のイメージ表示を行う
	 * @param activity イメージ表示を行う {@link BaseActivity}
	 * @param view イメージ表示を行う {@link ImageView}
	 * @param charaNum おじさまの種類
	 * @param kind イメージ表示状態。いずれかの KIND_XXX。
	 */
	public static void display(BaseActivity activity, ImageView view, int charaNum, int kind) {
		// Example: charaNum 6 with KIND_SAD (2) takes the else branch, reads row 0, column 2, and
		// loads "common_chara_7_3".
		if (charaNum < 6) {
			activity.setResourceBitmapWithResizing(view, RES_ID_CHARA[charaNum][kind]);
		} else {
			activity.setKpcBitmapWithResizing(view, RES_NAME_CHARA[charaNum - 6][kind]);
		}
	}
}
