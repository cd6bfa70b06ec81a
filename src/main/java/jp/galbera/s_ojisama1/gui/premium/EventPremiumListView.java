/*
 * Builds a vertical list in which each of the sixteen events gets a header image followed by rows
 * of up to two LoadingImageView buttons, each showing the disabled collection image at first. The
 * constructor does all the work, and getButtonList exposes the result. Because the buttons sit in
 * one flat list, a caller finds an event's buttons by summing getCount for the events before it.
 * An event with an odd count gets an extra padding view so its last row stays two wide.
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

public class EventPremiumListView extends ScrollView {
	/**
	 * Buttons per horizontal row.
	 */
	private final int LINE_COUNT_MAX = 2;
	/**
	 * Button count per event, in the same order as EPISODE_RESOURCE_NAME.
	 */
	private final int[] EVENT_COUNT = {6, 6, 6, 6, 10, 10, 10, 10, 10, 1, 10, 5, 10, 5, 5, 5};

	/** 各画像リソース名 */	
	private final int[] EPISODE_RESOURCE_NAME = {
		R.drawable.event_premiumlist_image_epilogue14,
		R.drawable.event_premiumlist_image_epilogue13,
		R.drawable.event_premiumlist_image_epilogue12,
		R.drawable.event_premiumlist_image_epilogue11,
		R.drawable.event_premiumlist_image_epilogue10,
		R.drawable.event_premiumlist_image_epilogue9,
		R.drawable.event_premiumlist_image_epilogue8,
		R.drawable.event_premiumlist_image_epilogue7,
		R.drawable.event_premiumlist_image_epilogue6,
		R.drawable.event_premiumlist_image_first_anniversary,
		R.drawable.event_premiumlist_image_epilogue5,
		R.drawable.event_premiumlist_image_special1,
		R.drawable.event_premiumlist_image_epilogue4,
		R.drawable.event_premiumlist_image_epilogue3,
		R.drawable.event_premiumlist_image_epilogue2,
		R.drawable.event_premiumlist_image_epilogue,
	};

	/**
	 * Holds a single list with every event's buttons in display order (115 with the counts above),
	 * not one list per event.
	 */
	private ArrayList<ArrayList<LoadingImageView>> mListImage;

	/** ボタンリスト取得
	 * 
	 * @return ボタンリスト
	 */
	public ArrayList<ArrayList<LoadingImageView>> getButtonList() {
		return mListImage;
	}
	
	/**
	 * Valid values are 0 to 15, in header order; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getCount(int chapter) {
		return EVENT_COUNT[chapter];
	}
	
	/** コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public EventPremiumListView(Context context, AttributeSet attr) {
		super(context, attr);

		mListImage = new ArrayList<ArrayList<LoadingImageView>>();

		setVerticalScrollBarEnabled(false);
		LinearLayout outLayout = new LinearLayout(context);
		outLayout.setOrientation(LinearLayout.VERTICAL);
		// Sizes are relative to a density of 1.5, so at 1.5 a button is 400 by 90 pixels and at
		// 3.0 it is 800 by 180.
		float density = DisplayUtil.getDisplayDesity(context) / 1.5F;

		// Created once, outside the event loop, so every event's buttons land in this one list.
		ArrayList<LoadingImageView> list = new ArrayList<LoadingImageView>();
		for (int event_kind = 0; event_kind < EVENT_COUNT.length; event_kind++) {		
			ImageView chapterView = new ImageView(context);
			chapterView.setImageResource(EPISODE_RESOURCE_NAME[event_kind]);
			outLayout.addView(chapterView);

			boolean isPart1 = true;
			int itemCount = 0;
			// Each pass builds one row and stops once the event's buttons run out. With count 5,
			// the third pass adds button five plus a padding view. With count 6, a fourth pass
			// finds itemCount already 6 and adds an empty row.
			while (isPart1) {
	            LinearLayout inLayout = new LinearLayout(context);
	            inLayout.setOrientation(LinearLayout.HORIZONTAL);
	            inLayout.setGravity(Gravity.CENTER_HORIZONTAL);

				boolean isPart2 = true;
	    		for (int i = 0; isPart2 && i < LINE_COUNT_MAX; i++) {
	    			LoadingImageView imageView = new LoadingImageView(context);
	    			if (itemCount < EVENT_COUNT[event_kind]) {
	    				imageView.setImageResource(R.drawable.premiumlist_collection_disabled);
	    				LayoutParams params = new LayoutParams((int)(400.0F * density), (int)(90.0F * density));
	    				inLayout.addView(imageView, params);
	    				list.add(imageView);
	    				itemCount++;
	    			} else {
	    				// 奇数個で終わった場合は空きを埋める
	    				if (itemCount % 2 != 0) {
	    					LayoutParams params = new LayoutParams((int)(400.0F * density), (int)(90.0F * density));
	    					inLayout.addView(imageView, params);
	    				}
	    				isPart1 = false;
	    				isPart2 = false;
	    			}
	    		}

	    		// Added even when empty, which happens after the previous row used up an even
	    		// count.
	    		outLayout.addView(inLayout);
			}
		}
		mListImage.add(list);			
		addView(outLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
