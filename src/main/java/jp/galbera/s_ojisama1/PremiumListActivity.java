/*
 * Shows the premium list screen for one character. onCreate reads a character number and a
 * serialized premium data object from the launching Intent, picks the header image from that
 * number, and walks every chapter's stories to give the list's image views a button image URL and
 * a click listener. The collected views and URLs go to the image manager together. Tapping a read
 * story opens the still screen with that story, and tapping an unread one shows a popup that is
 * built once and reused. A blinking mark hides while a finger is down and blinks again on release.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.gui.premium.PremiumListView;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * プレミアム一覧画面。<br/>
 */
public class PremiumListActivity extends BaseActivity {
	/** リスト表示 */
	private PremiumListView mList;
	/** 画面ヘッダー */
	private ImageView mImageHeader;
	/** 画面メニューボタン */
	private Button mBtnMenu;
	/** キャラクター番号 */
	private int mChara;
	
	/** 画像読み込み用インスタンス */
	private ImageResourceManager mManager;
	/** 画像マーク表示 */
	private ImageView mImageMark;
	/** プレミアムデータ */
	private GetPremiumXmlData mData;
	/** 未取得ポップアップ */
	private Popup mNotReadPopup;
	
	/**
	 * 画面を作成する
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* キャラクター番号取得 */
		Intent intent = getIntent();
		// With no extra the value is 0, which the header switch below treats like any value
		// outside 1–6.
		mChara = intent.getIntExtra("ExtraPremiumCharacterNum", 0);
		// The chapter loop below calls mData.getChapters() without a null check, so the launching
		// Intent must carry this extra.
		mData = (GetPremiumXmlData)intent.getSerializableExtra("ExtraPremiumGetPremium");
		
		// The layout must be set before the findViewById calls, which would otherwise return null.
		this.setContentView(R.layout.premiumlist);
		/* 部品配置 */
		mList        = (PremiumListView)this.findViewById(R.id.premiumlist_list);
		mImageHeader = (ImageView)this.findViewById(R.id.premiumlist_header);
		mBtnMenu     = (Button)this.findViewById(R.id.premiumlist_btn_menu);
		mImageMark   = (ImageView)this.findViewById(R.id.premiumlist_image_mark);
		
		
		/* 部品設定 */
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		
		/* キャラクター毎に画像設定 */
		switch(mChara) {
		// Character n from 1 to 6 uses header n+1, so mChara 3 shows premiumlist_header_4, and
		// every other value, including 0, falls to header_1.
		case 1: mImageHeader.setImageResource(R.drawable.premiumlist_header_2); break;
		case 2: mImageHeader.setImageResource(R.drawable.premiumlist_header_3); break;
		case 3: mImageHeader.setImageResource(R.drawable.premiumlist_header_4); break;
		case 4: mImageHeader.setImageResource(R.drawable.premiumlist_header_5); break;
		case 5: mImageHeader.setImageResource(R.drawable.premiumlist_header_6); break;
		case 6: mImageHeader.setImageResource(R.drawable.premiumlist_header_7); break;
		default: mImageHeader.setImageResource(R.drawable.premiumlist_header_1);
		}
		
		
		/* 画像取得 */
		mManager = new ImageResourceManager();
		
		/* 章毎の画像ボタンリスト */
		ArrayList<ArrayList<LoadingImageView>> listImageView = mList.getButtonList();
		// urlList and imageList are parallel: each branch adds to both in the same step, so URL k
		// belongs to view k.
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
		
		/* 章データ取得 */
		ArrayList<GetPremiumXmlData.Chapter> chapters = mData.getChapters();
		// A null chapter list leaves both lists empty, and the manager then gets nothing to load.
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); i++) {
				/* 章毎にデータ取得 */
				GetPremiumXmlData.Chapter chapter = chapters.get(i);
				// A null chapter is skipped, but the index i still advances, so the next chapter's
				// getCount(i) uses its own position.
				if (chapter != null) {
					/* 章ＩＤ取得 */
					int c_id = chapter.getId();
					
					/* ストーリーデータ取得(章毎に１～複数) */
					ArrayList<GetPremiumXmlData.Story> storys = chapter.getStorys();
					if (storys != null) {
						/* ストーリー毎にデータ取得 */
						for (int j =0; j < storys.size(); j++) {
							GetPremiumXmlData.Story story = storys.get(j);
							/* パズルを取得しているか確認(章ID10は所持に関わらず対象) */
							if (story != null 
									&& (story.getItemHave().equals("true") 
											|| c_id == 10)) {
								// The chapter id is 1-based into the button lists (c_id 1 uses
								// get(0)), and the story index wraps by the button count of
								// chapter position i, so with a count of 3, story j = 4 lands on
								// button 1. Stories of chapter 10 get here even when getItemHave()
								// is not "true".
								LoadingImageView view = listImageView.get(c_id - 1).get(j % mList.getCount(i));
								// Read state is a string compare, so only the exact text "true"
								// counts as read.
								if (story.getStoryRead().equals("true")) {
									/* ストーリー既読 */
									urlList.add(story.getButtonImage());
									// A listener that holds the story makes a tap open the still
									// screen.
									view.setOnClickListener(new PremiumOnClickListener(story));
									view.setLoading(R.drawable.premiumlist_collection_disabled);
									imageList.add(view);
								} else {
									/* ストーリー未読 */
									/* WB以外 */
									if (c_id >= 1 && c_id <= 9) {
										/* ストーリー未読の場合はwb背景（一部モザイク）*/
										urlList.add(story.getButtonImageWb());
										// A listener with a null story makes a tap show the
										// not-read popup instead. An unread story in a chapter
										// outside 1–9, such as 10, gets no URL, loading image or
										// listener.
										view.setOnClickListener(new PremiumOnClickListener(null));
										view.setLoading(R.drawable.premiumlist_collection_disabled);
										imageList.add(view);
									}
								}
							}
						}
					}
				}
			}
		}
		
		// All images load in one batch, which onDestroy cancels.
		mManager.execute(this, getApplicationContext(), imageList, urlList, null);
		
		// Blinking starts here and is stopped and restarted by the touch handling below.
		AnimUtil.setBlink(mImageMark);
		
		/* BGM設定 */
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	/**
	 * プレミアムリスト画面でのクリック
	 */
	private class PremiumOnClickListener implements View.OnClickListener {
		
		/**
		 * Null marks an unread story.
		 */
		GetPremiumXmlData.Story mStory;
		
		public PremiumOnClickListener(GetPremiumXmlData.Story story) {
			mStory = story;
		}
		
		@Override
		public void onClick(View arg0) {
			
			if (mStory != null) {
				// The story and the current character number are both passed on to the still
				// screen.
				transit("StillActivity", "ExtraStillStoryData", mStory, "ExtraPremiumCharacterNum", mChara, true);
			} else {
				/* ポップアップ表示 */
				if (mNotReadPopup == null) {
					// Created on the first unread tap only, and reused on later taps. Its single
					// button hides it.
					mNotReadPopup = new Popup(
							PremiumListActivity.this, 
							Popup.KIND_BUTTON_ONE, 
							R.drawable.popup_premium_not_read,
							R.drawable.popup_btn_ok,
							-1,
							new PopupListener() {
								@Override
								public void onClickYes(View v) {
									mNotReadPopup.hide();
								}
							});
				}
				// switchShow is called on every unread tap, whether the popup was just built or
				// already existed.
				mNotReadPopup.switchShow();
			}
		}
	}

	/**
	 * 各種データを解放する
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/* ダウンロードを中断する */
		if (mManager != null) {
			// mManager is null if onCreate stopped before creating it, hence the check.
			mManager.cancelDownload();
		}
	}

	/**
	 * バックキー処理。<br/>
	 * 未取得ポップアップ表示中：ポップアップを閉じる<br/>
	 * それ以外：バックキーは無効として何もしない<br/>
	 */
	@Override
	public void onBackPressed() {
		
		// super.onBackPressed is never called, so the back key cannot leave this screen and only
		// closes the popup when it is showing.
		DebugUtil.log("PremiumListActivity.onBackPressed() - start");

		if (mNotReadPopup != null && mNotReadPopup.isShowing()) {
			DebugUtil.log("PremiumListActivity.onBackPressed() - mNotReadPopup hide");
			mNotReadPopup.hide();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		// ACTION_MASK strips the pointer index bits. Only the first finger down and the last
		// finger up match, and extra fingers leave the mark as it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			setVisibleMarkBlink(mImageMark, true);
			break;
		case MotionEvent.ACTION_UP:
			setVisibleMarkBlink(mImageMark, false);
			break;
		}
		// The event is always passed on, so the list and buttons still receive every touch.
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * マークの点滅アニメーションの表示・非表示設定
	 * @param mark マーク画像
	 * @param isVisible タッチ中か否か(タッチ中はマークを隠す)
	 */
	private void setVisibleMarkBlink(View mark, boolean isVisible) {

		// isVisible true means a touch is in progress: the blink is cleared and the mark hidden,
		// and on release it is shown and the blink restarted from the start.
		if (isVisible) {
			mImageMark.clearAnimation();
			mImageMark.setVisibility(View.INVISIBLE);
		} else {
			mImageMark.setVisibility(View.VISIBLE);
			AnimUtil.setBlink(mImageMark);
		}
	}

}
