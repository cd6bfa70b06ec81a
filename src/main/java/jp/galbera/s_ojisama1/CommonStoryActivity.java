/*
 * Shows the ten common-story episodes as a two-column grid of buttons. Only episodes up to the
 * stored progress are enabled, and tapping one launches the novel after its sound effect finishes.
 * The inner adapter maps each grid cell to an episode number and uses the clamped progress passed
 * in from onCreate. A background slide task is created on every resume, cancelled on pause and
 * released on destroy, so those callbacks rely on that order. A tutorial popup appears on each
 * visit until its OK button writes the preference flag.
 */
package jp.galbera.s_ojisama1;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.story.StoryResourceConst;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class CommonStoryActivity extends BaseActivity {

	/**
	 * Grid size in density-independent units; onCreate multiplies both by the screen density, so
	 * at density 2.0 the grid is 712 by 438 pixels.
	 */
	private final int BASE_WIDTH = 356;
	private final int BASE_HEIGHT = 219;
	
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private BackgroundSlide mSlide;
	private LinearLayout mLayout;
	
	/** チュートリアルポップアップ */
	private Popup mPopup;
	
	/** コモンストーリー最大話数 */
	private final int STORY_MAX_NUM = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_story);
		
		mScrollBackground = (ScrollView) findViewById(R.id.common_story_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.common_story_hscroll_background);
		mLayout = (LinearLayout) findViewById(R.id.common_story_layout);
		
		int currentProgress = CommonData.getCommonStoryProgress(getApplicationContext());
		// Clamps the stored progress into 0..STORY_MAX_NUM-1 so it can safely be compared with
		// episode numbers that index the resource arrays: a stored -1 becomes 0 and 12 becomes 9.
		if (currentProgress < 0) {
			currentProgress = 0;
		} else if (currentProgress >= STORY_MAX_NUM) {
			currentProgress = STORY_MAX_NUM - 1;
		}
		
		GridView gridview = new GridView(this);
		gridview.setAdapter(new CommonStoryImageAdapter(this, currentProgress));
		gridview.setNumColumns(2);
		// An empty BitmapDrawable as the selector keeps the grid from drawing its default
		// highlight over the buttons.
		gridview.setSelector(new BitmapDrawable());
		float density = DisplayUtil.getDisplayDesity(this);
		mLayout.addView(gridview, new FrameLayout.LayoutParams((int) (BASE_WIDTH * density), (int) (BASE_HEIGHT * density)));
		
		// チュートリアル表示
		boolean isShowedTutorial = (Boolean) PrefUtil.getPref(this, "PrefS_Ojisama",
				"PrefKeyTutorialCommonStory", PrefUtil.TYPE_BOOLEAN);
		// The flag is written only from the popup's OK button, so closing the popup with back
		// shows the tutorial again on the next visit.
		if (!isShowedTutorial) {
			showTutorialPopup();
		}
		
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh slide task is made on each resume because onPause cancels the previous one;
		// onPause and onDestroy both assume mSlide was set here.
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mSlide.cancel(false);
	}
	
	@Override
	public void onDestroy() {
		mSlide.release();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the tutorial popup first and only leaves the screen when no popup is
		// showing.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 複数ストーリー管理アダプタ
	 */
	public class CommonStoryImageAdapter extends BaseAdapter {
		private Context mContext;
		
		/** ストーリーボタン */
		private Button mBtnStory;
		/** NEW! */
		private ImageView mImageNew;
		/** 進捗(番号) */
		private int mProgress;
		
		/**
		 * The progress must already be clamped to 0..9, because getView compares episode numbers
		 * against it and indexes resource arrays with those numbers.
		 */
		public CommonStoryImageAdapter(Context context, int progress) {
			mContext = context;
			mProgress = progress;
		}
		
		public int getCount() {
			return STORY_MAX_NUM;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			// Fills the grid column by column: even positions (left column) get episodes 0..4 and
			// odd positions (right column) get 5..9, e.g. position 3 gives 1 + 5 = 6 and position
			// 4 gives 2.
			return position % 2 == 0 ? (position / 2) : (position / 2) + (STORY_MAX_NUM / 2);
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				// Inflates only when no recycled view is offered; a recycled view keeps the state
				// of another cell, which is why the badge is reset below.
				convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.story_button_content, null);
			}
			
			// These fields are reassigned on every call, so they only ever refer to the cell bound
			// last; the click handler relies on the captured position instead.
			mBtnStory = (Button) convertView.findViewById(R.id.story_button_content_image);
			mImageNew = (ImageView) convertView.findViewById(R.id.story_button_content_new);
			
			// 初期化
			mImageNew.setVisibility(View.INVISIBLE);
			// Clearing the animation stops a blink left over from a recycled cell that previously
			// showed NEW.
			mImageNew.clearAnimation();
			
			// クリック処理
			if ((int) getItemId(position) <= mProgress) {
				// 進捗より前なら進捗に応じたストーリーを設定
				mBtnStory.setBackgroundResource(StoryResourceConst.RES_ID_STORY[(int) getItemId(position)]);
				mBtnStory.setEnabled(true);
				mBtnStory.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DebugUtil.log("CommonStoryActivity.getView() - position = " + position);
						// SE再生
						Se.getInstance().play(mContext, R.raw.appli01b, new OnSeCompleteListener() {
							@Override
							public void onSeComplete() {
								// 選択したコモンストーリー番号を保存
								CommonData.setCommonStoryNum(mContext, (int) getItemId(position));
								
								String lnameString  = CommonData.getLname(mContext);
								String fnameString  = CommonData.getFname(mContext);
								// The episode number is saved just before launch, so the stored
								// number matches the script file picked from the same index.
								NovelLauncher.getInstance(mContext).start("000101410", StoryManageConst.COMMON_DIVIDED_KS_FILE_NAME[(int) getItemId(position)], 
										lnameString, fnameString, true, null);
							}
						});
					}
				});
			} else {
				// Disabled cells set no new listener; setEnabled(false) keeps a listener left from
				// an earlier binding of a recycled view from firing.
				mBtnStory.setBackgroundResource(StoryResourceConst.RES_ID_STORY_DISABLED[(int) getItemId(position)]);
				mBtnStory.setEnabled(false);
			}
			
			// Only the episode equal to the progress, the newest unlocked one, gets the blinking
			// NEW badge.
			if (getItemId(position) == mProgress) {
				mImageNew.setImageResource(R.drawable.common_new);
				mImageNew.setVisibility(View.VISIBLE);
				AnimUtil.setBlink(mImageNew);
			}

			return convertView;
		}
	}
	
	/**
	 * チュートリアルポップアップを表示する。
	 */
	private void showTutorialPopup() {
		// Uses the single-button kind, so no second button image is given (-1); the popup is kept
		// in mMPopup's field so back can close it.
		mPopup = new Popup(this, Popup.KIND_BUTTON_ONE, R.drawable.popup_tutorial, R.drawable.popup_btn_ok, -1, new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mPopup.hide();
				// 初回チュートリアル表示をしたので以降は表示しない
				PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama",
						"PrefKeyTutorialCommonStory", true);
			}
		});
		mPopup.switchShow();
	}
	
}
