/*
 * Shows the story progress screen: onCreate reads serialized story, premium and ending data plus
 * an initial page and a premium flag from the launching intent, derives the episode label, chapter
 * and ending position, and hands them to StorySlideView.setPagerParam. A background scroll is
 * created in onResume, cancelled in onPause and released in onDestroy. On first visit a chain of
 * three tutorial popups is shown; back steps backwards through it, and only the last popup records
 * the preference that stops it from showing again.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.ResizedImageView;
import jp.galbera.s_ojisama1.gui.episode.EpisodeResourceConst;
import jp.galbera.s_ojisama1.gui.story.StorySlideView;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class StoryActivity extends BaseActivity {

	private BackgroundSlide mSlide;

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;

	private Button mBtnMenu;

	private ResizedImageView mImageChapter;
	private TextView mTextEpisode;
	private TextView mTextTicket;
	private StorySlideView mSlideView;
	
	private Button mBtnArrowLeft;
	private Button mBtnArrowRight;

	// POPUP
	private Popup mTutorialPopup1;
	private Popup mTutorialPopup2;
	private Popup mTutorialPopup3;

	private ViewStoryXmlData mViewStoryData;
	private GetPremiumXmlData mPremiumData;
	private GetEndingXmlData mEndingData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// An absent extra leaves the field null; a null mViewStoryData selects the final branch,
		// where both labels show "N".
		mViewStoryData = (ViewStoryXmlData)intent.getSerializableExtra("ExtraStoryViewStory");
		mPremiumData = (GetPremiumXmlData)intent.getSerializableExtra("ExtraStoryPremium");
		mEndingData = (GetEndingXmlData)intent.getSerializableExtra("ExtraStoryEnding");

		// Defaults to 0; the value 9 makes the finished-chapter-9 and final-chapter cases open the
		// pager on chapter 10 instead of 9.
		int initialPage = intent.getIntExtra("ExtraStoryInitialPage", 0);
		boolean isPremium = intent.getBooleanExtra("ExtraStoryIsSelectedEndingPremium", false);

		// The layout must be set before any findViewById call below, or they return null.
		this.setContentView(R.layout.story);

		mScrollBackground = (ScrollView) this.findViewById(R.id.story_scroll_background);
		mHscrollBackground = (HorizontalScrollView) this.findViewById(R.id.story_hscroll_background);

		mBtnMenu = (Button) findViewById(R.id.story_btn_menu);

		mImageChapter = (ResizedImageView) findViewById(R.id.story_text_chapter);
		mTextEpisode = (TextView) findViewById(R.id.story_text_episode);
		mTextTicket = (TextView) findViewById(R.id.story_text_ticket);
		mSlideView = (StorySlideView) findViewById(R.id.story_slideView);

		mBtnArrowLeft = (Button) findViewById(R.id.story_arrow_left);
		mBtnArrowRight = (Button) findViewById(R.id.story_arrow_right);

		// 遷移ボタン設定
		this.setHeaderRightButtonLayout(mBtnMenu);
		this.setOnClickTransit(mBtnMenu, "MenuActivity");

		// 埋め込み文字部分を装飾
		if (DebugUtil.displayTextOutline(new TextView[] { mTextEpisode, mTextTicket }, new String[] { "10-10", "5" })) {
			// 埋め込み文字を持つViewへのテストモードでは、決められた文字列を設定して終了
			mSlideView.setPagerParam(mBtnArrowLeft, mBtnArrowRight, 0, mImageChapter, -1, -1, 0, 0, null, null, 0, 0);

		} else if (mViewStoryData != null) {

			mTextTicket.setText("" + mViewStoryData.getTicket());

			// chapterNum stays 0 in the unplayed and beyond-chapter-13 cases, and both ending
			// values stay 0 unless the chapter 9 ending branch sets them.
			int chapterNum = 0;
			int endingChapterNum = 0;
			int endingStoryNum = 0;

			// StoryProgress is an inner class, so it needs an enclosing StoryManageConst instance;
			// convertCodeToProgress fills its chapter and story from the last-read story code.
			StoryManageConst.StoryProgress progress = new StoryManageConst().new StoryProgress();
			StoryManageConst.convertCodeToProgress(mViewStoryData.getLastReadStory(), progress);
			DebugUtil.log("StoryActivity.onCreate() - progress.chapter = " + progress.chapter + ",progress.story = " + progress.story);

			if (progress.chapter < 0) {
				// 未プレイ状態
				mTextEpisode.setText("N");

			} else if (progress.story == 0) {
				// 0話目：第1話導入部へ
				mTextEpisode.setText("1-1");
				// Any chapter with story 0 shows "1-1" and opens chapter 1.
				chapterNum = 1;

			} else if (progress.story == 10) {
				// Story 10 means the chapter's last episode was read; below chapter 10 the label
				// points at episode 1 of the next chapter, e.g. chapter 3 gives "4-1".
				if (progress.chapter < 10) {
					// 次のチャプター導入部へ
					int nextChapter = progress.chapter + 1;
					mTextEpisode.setText("" + (nextChapter) + "-1");
					// When getUnclearedMissionIndex returns 0 or more, the pager stays on the finished chapter
					// instead of advancing. Otherwise chapterNum is left at 0.
					if(EpisodeResourceConst.getUnclearedMissionIndex(this, progress.chapter) >= 0){
						chapterNum = progress.chapter;
					}
					else{
						// Only chapter 9 runs the ending branch checks.
						if (progress.chapter == 9) {
							/**
							 * エンディング分岐処理
							 * 第9章のみエンディング分岐に関する確認処理を行う
							 */
							if(initialPage == 9){
								chapterNum = 10;
							}else{
								chapterNum = 9;
							}
							
							/** エンディング分岐 **/
							if(mEndingData != null){
								// 中途終了する場合のエピソード表記
								if(mEndingData.getMidFlow() != null && mEndingData.getMidFlow().equals("true")){
									// Mid-flow applies only when getMidFlow is non-null and equals
									// the string "true"; the chapter is the mid chapter minus one,
									// and the story is the mid code's story plus one, so a story
									// of 3 shows "10-4".
									endingChapterNum = mEndingData.getMidChapter()-1;
									StoryManageConst.StoryProgress midEndProgress = new StoryManageConst().new StoryProgress();
									StoryManageConst.convertCodeToProgress(mEndingData.getMidCode(), midEndProgress);
									endingStoryNum = midEndProgress.story+1;
									mTextEpisode.setText("10-" + endingStoryNum);
								}
								else{
									// Without mid-flow the ending starts at story 1, in chapter 12
									// when premium was chosen, otherwise in the normal chapter
									// minus one.
									endingStoryNum = 1;
									if(isPremium){
										endingChapterNum = 12;
									}
									else{
										// 通常ルートエンディングへ進むとき
										endingChapterNum = mEndingData.getNormalChapter()-1;
									}
								}								
							}
						} else {
							// Chapters 1 to 8 with no uncleared mission open the next chapter.
							chapterNum = progress.chapter + 1;
						}
					}
				} else {
					// Chapter 10 or later with story 10 shows the last episode label and picks
					// chapter 9 or 10 by initialPage.
					mTextEpisode.setText("10-10");

					if (initialPage == 9) {
						chapterNum = 10;
					} else {
						chapterNum = 9;
					}
				}
			} else if (progress.chapter < 10 && progress.story < 10) {
				// 次の話(1～9話)へ
				mTextEpisode.setText("" + progress.chapter + "-" + (progress.story + 1));
				// For example chapter 2 story 4 shows "2-5" and keeps the pager on chapter 2.
				chapterNum = progress.chapter;

			} else if (progress.chapter <= 13) {
				// 第10章以降の次の話へ
				mTextEpisode.setText("10 - " + (progress.story + 1));
				// Reached for chapters 10 to 13 (or a story above 10 in an earlier chapter);
				// chapter 11 story 2 shows "10 - 3" and the pager opens chapter 10.
				chapterNum = 10;

			} else {
				// 第14章以降の場合
				mTextEpisode.setText("N");
			}

			// PagerViewの表示内容を設定
			mSlideView.setPagerParam(
					  mBtnArrowLeft
					, mBtnArrowRight
					, chapterNum
					, mImageChapter
					, progress.chapter
					, progress.story
					, mViewStoryData.getTicket()
					, initialPage
					, mPremiumData.getChapters()
					, mViewStoryData.getPremiums()
					, endingChapterNum
					, endingStoryNum
			);

		} else {
			// With no story data the pager gets chapter 0, progress -1/-1 and null lists, the same
			// values the text test mode uses.
			mTextEpisode.setText("N");
			mTextTicket.setText("N");

			// PagerViewの表示内容を設定
			mSlideView.setPagerParam(
					mBtnArrowLeft
					, mBtnArrowRight
					, 0
					, mImageChapter
					, -1
					, -1
					, 0
					, 0
					, null
					, null
					, 0
					, 0
			);
		}

		this.setBgmParam(R.raw.bgm_menu, true);

		// チュートリアルポップアップ表示(まだチュートリアルしていない場合)
		if (!(Boolean) PrefUtil.getPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTutorialStory", PrefUtil.TYPE_BOOLEAN)) {
			// The stored Boolean is unboxed, and the tutorial runs only while it is false.
			showTutorialPopup();
		}
	}

	@Override
	public void onBackPressed() {
		DebugUtil.log("StoryActivity.onBackPressed() - start");

		// Back does nothing on the first tutorial popup, so it can only be left through its
		// button.
		if (mTutorialPopup1 != null && mTutorialPopup1.isShowing()) {
			// 何もしない

		} else if ( mTutorialPopup1 != null && mTutorialPopup2 != null && mTutorialPopup2.isShowing()) {
			// TUTORIAl2 ---> TUTORIAL1
			mTutorialPopup2.hide();
			// Back on popup 2 hides it and reopens popup 1; pressing next there builds a new popup
			// 2.
			mTutorialPopup1.switchShow();

		} else if ( mTutorialPopup2 != null && mTutorialPopup3 != null && mTutorialPopup3.isShowing()) {
			// TUTORIAl3 ---> TUTORIAL2
			mTutorialPopup3.hide();
			mTutorialPopup2.switchShow();

		} else {
			// With no tutorial popup showing, back runs the default handling.
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 背景スクロール開始
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A new BackgroundSlide is built on every resume, replacing the one cancelled in onPause.
		mSlide.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 背景スクロール終了
		mSlide.cancel(false);
	}

	@Override
	public void onDestroy() {
		// 背景スクロール終了
		mSlide.release();
		// The slide is released before the superclass tears the activity down.
		super.onDestroy();
	}

	/**
	* チュートリアルポップアップ表示
	*/
	private void showTutorialPopup() {
		// Popups are built lazily: popup 1 is shown now, its button builds popup 2, and popup 2's
		// button builds popup 3; leaving before popup 3's button leaves the preference false, so
		// the tutorial returns next time.
		mTutorialPopup1 = new Popup(this, Popup.KIND_BUTTON_ONE,
					R.drawable.popup_howtoproceed_story_3
				, R.drawable.popup_btn_next
				, -1
				, new PopupListener() {

					// Kept as a field of popup 1's listener so every popup 2 built by repeated
					// presses shares one listener.
					final PopupListener tutorialPopup2Listener = new PopupListener() {
						@Override
						public void onClickYes(View v) {
							mTutorialPopup2.hide();
							
							// One-button kind, so -1 is passed for the second button image.
							mTutorialPopup3 = new Popup(StoryActivity.this, Popup.KIND_BUTTON_ONE,
									 R.drawable.popup_howtoproceed_story_5
									,R.drawable.popup_btn_ok
									,-1
									,new PopupListener() {
										@Override
										public void onClickYes(View v) {
											mTutorialPopup3.hide();
											
											// 次からチュートリアルを表示しないようにする
											PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTutorialStory", true);
										}
					});
					mTutorialPopup3.switchShow();
				}
			};

			@Override
			public void onClickYes(View v) {
				mTutorialPopup1.hide();
				// A new popup 2 is assigned on each press, so onBackPressed always sees the latest
				// one.
				mTutorialPopup2 = new Popup(StoryActivity.this, Popup.KIND_BUTTON_ONE,
						 R.drawable.popup_howtoproceed_story_4
						,R.drawable.popup_btn_next
						,-1
						,tutorialPopup2Listener
					 );
					mTutorialPopup2.switchShow();
			}
		});

		mTutorialPopup1.switchShow();
	}
}
