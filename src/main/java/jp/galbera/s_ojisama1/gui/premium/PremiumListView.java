/*
 * Builds a vertical list with a header image for each of ten chapters, followed by rows of two
 * LoadingImageView buttons showing the disabled collection image. Each chapter gets one row except
 * the last, the ending, which gets two, for 22 buttons in all. Buttons are grouped per chapter in
 * mListImage. getCount repeats the same row rule so callers can size each group.
 */
package jp.galbera.s_ojisama1.gui.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class PremiumListView extends ScrollView {
	/**
	 * Rows per chapter, before the extra row that the last chapter gets.
	 */
	private final int ROW_COUNT = 1;
	private final int LINE_COUNT = 2;
	private final int[] CHAPTER_RES_ID = {
		R.drawable.premiumlist_image_chapter_1,
		R.drawable.premiumlist_image_chapter_2,
		R.drawable.premiumlist_image_chapter_3,
		R.drawable.premiumlist_image_chapter_4,
		R.drawable.premiumlist_image_chapter_5,
		R.drawable.premiumlist_image_chapter_6,
		R.drawable.premiumlist_image_chapter_7,
		R.drawable.premiumlist_image_chapter_8,
		R.drawable.premiumlist_image_chapter_9,
		R.drawable.premiumlist_image_chapter_ending,
	};

	/**
	 * One inner list per chapter in CHAPTER_RES_ID order, each holding that chapter's buttons row
	 * by row, left to right.
	 */
	private ArrayList<ArrayList<LoadingImageView>> mListImage;

	/** ボタンリスト取得
	 * 
	 * @return ボタンリスト
	 */
	public ArrayList<ArrayList<LoadingImageView>> getButtonList() {
		return mListImage;
	}
	
	public int getCount(int chapter) {
		int row = ROW_COUNT;
		// 9 is the last index of CHAPTER_RES_ID, so chapter 9 returns (1 + 1) * 2 = 4 and every
		// other chapter returns 2, matching what the constructor builds.
		if (chapter == 9) {
			row += 1;
		}
		return row * LINE_COUNT;
	}
	
	/** コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public PremiumListView(Context context, AttributeSet attr) {
		super(context, attr);

		mListImage = new ArrayList<ArrayList<LoadingImageView>>();

		setVerticalScrollBarEnabled(false);
		LinearLayout outLayout = new LinearLayout(context);
		outLayout.setOrientation(LinearLayout.VERTICAL);
		// Sizes are relative to a density of 1.5, so at 2.0 each button is 533 by 120 pixels.
		float density = DisplayUtil.getDisplayDesity(context) / 1.5F;
		
		for (int chapter = 0; chapter < CHAPTER_RES_ID.length; chapter++) {		
			ImageView chapterView = new ImageView(context);
			chapterView.setImageResource(CHAPTER_RES_ID[chapter]);
			outLayout.addView(chapterView);

			ArrayList<LoadingImageView> list = new ArrayList<LoadingImageView>();
			int rowCount = ROW_COUNT;
			if (chapter == CHAPTER_RES_ID.length - 1) {
				rowCount += 1;
			}

			for (int row = 0; row < rowCount; row++) {
	            LinearLayout inLayout = new LinearLayout(context);
	            inLayout.setOrientation(LinearLayout.HORIZONTAL);
	            inLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    		for (int i = 0; i < LINE_COUNT; i++) {
	    			LoadingImageView imageView = new LoadingImageView(context);
	    			imageView.setImageResource(R.drawable.premiumlist_collection_disabled);
	    			LayoutParams params = new LayoutParams((int)(400.0F * density), (int)(90.0F * density));
	    			inLayout.addView(imageView, params);
	    			list.add(imageView);
	    		}	
	    		outLayout.addView(inLayout);
			}
			mListImage.add(list);			
		}
		addView(outLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
