/*
 * Maps work-result screen indexes to Android drawable resource IDs, with one array of title images
 * and one of content images, each ordered by the number in the resource name. A caller picks an
 * image with a zero-based index, so image number n sits at index n-1. The string prefix matches
 * the names of the content drawables, so a name can be built as the prefix followed by a number
 * such as 4 instead of reading the array.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.R;

/**
 * 仕事結果画面定数郡
 *
 */
public class WorkResultConstant {

	//コンテントヘッダー名
	public static final String RES_NAME_HEADER_CONTENT = "workresult_image_content_";

	/**
	 * Holds 35 title images, title_1 through title_35 in order, so valid indexes run from 0 to 34
	 * and index 0 gives workresult_image_title_1.
	 */
	public static final int[] RES_ID_TITLE = new int[]{R.drawable.workresult_image_title_1,
		R.drawable.workresult_image_title_2, R.drawable.workresult_image_title_3,
		R.drawable.workresult_image_title_4, R.drawable.workresult_image_title_5,
		R.drawable.workresult_image_title_6, R.drawable.workresult_image_title_7,
		R.drawable.workresult_image_title_8, R.drawable.workresult_image_title_9,
		R.drawable.workresult_image_title_10, R.drawable.workresult_image_title_11,
		R.drawable.workresult_image_title_12, R.drawable.workresult_image_title_13,
		R.drawable.workresult_image_title_14, R.drawable.workresult_image_title_15,
		R.drawable.workresult_image_title_16, R.drawable.workresult_image_title_17,
		R.drawable.workresult_image_title_18, R.drawable.workresult_image_title_19,
		R.drawable.workresult_image_title_20, R.drawable.workresult_image_title_21,
		R.drawable.workresult_image_title_22, R.drawable.workresult_image_title_23,
		R.drawable.workresult_image_title_24, R.drawable.workresult_image_title_25,
		R.drawable.workresult_image_title_26, R.drawable.workresult_image_title_27,
		R.drawable.workresult_image_title_28, R.drawable.workresult_image_title_29,
		R.drawable.workresult_image_title_30, R.drawable.workresult_image_title_31,
		R.drawable.workresult_image_title_32, R.drawable.workresult_image_title_33,
		R.drawable.workresult_image_title_34, R.drawable.workresult_image_title_35};


	/**
	 * Holds only 30 content images, content_1 through content_30, so valid indexes run from 0 to
	 * 29; an index that is valid for the title array, such as 32, throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	public static final int[] RES_ID_CONTENT = new int[]{R.drawable.workresult_image_content_1,
		R.drawable.workresult_image_content_2, R.drawable.workresult_image_content_3,
		R.drawable.workresult_image_content_4, R.drawable.workresult_image_content_5,
		R.drawable.workresult_image_content_6, R.drawable.workresult_image_content_7,
		R.drawable.workresult_image_content_8, R.drawable.workresult_image_content_9,
		R.drawable.workresult_image_content_10, R.drawable.workresult_image_content_11,
		R.drawable.workresult_image_content_12, R.drawable.workresult_image_content_13,
		R.drawable.workresult_image_content_14, R.drawable.workresult_image_content_15,
		R.drawable.workresult_image_content_16, R.drawable.workresult_image_content_17,
		R.drawable.workresult_image_content_18, R.drawable.workresult_image_content_19,
		R.drawable.workresult_image_content_20, R.drawable.workresult_image_content_21,
		R.drawable.workresult_image_content_22, R.drawable.workresult_image_content_23,
		R.drawable.workresult_image_content_24, R.drawable.workresult_image_content_25,
		R.drawable.workresult_image_content_26, R.drawable.workresult_image_content_27,
		R.drawable.workresult_image_content_28, R.drawable.workresult_image_content_29,
		R.drawable.workresult_image_content_30};



}
