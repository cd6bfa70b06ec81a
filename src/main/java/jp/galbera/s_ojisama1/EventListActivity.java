/*
 * Builds a vertical column of clickable title images from the events in the "ExtraGetEvent" extra,
 * after sorting them by id, highest first. ImageResourceManager loads the images from two parallel
 * lists, one of image views and one of URLs. Each click listener keeps an index into the sorted
 * event list. After the click sound finishes, type B events store big event data in CommonData and
 * open EventActivity. Events whose done flag is "true" open the download screen, with a kpc
 * variant; events with any other non-null flag open EventActivity.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;
import jp.galbera.s_ojisama1.util.EventUtil;

public class EventListActivity extends BaseActivity {

	// ビュー系
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private ScrollView mScroll;
	private LinearLayout mLayout;
	
	// リソースマネージャ
	ImageResourceManager mManager;
	
	// スライダー
	private BackgroundSlide mSlide;
	
	// データ
	private GetEventXmlData mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = (GetEventXmlData) getIntent().getSerializableExtra("ExtraGetEvent");
		// ビュー設定
		setContentView(R.layout.event_list);
		mScrollBackground = (ScrollView) findViewById(R.id.eventlist_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.eventlist_hscroll_background);
		mBtnMenu = (Button) findViewById(R.id.eventlist_btn_menu);
		mScroll = (ScrollView) findViewById(R.id.eventlist_scroll);
		mLayout = (LinearLayout) findViewById(R.id.eventlist_layout);
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		// リソース設定
		if (mData != null) {
			ArrayList<GetEventXmlData.Event> events = mData.getEvents();
			if (events != null) {
				// IDの大きい順に並べ替える
				Collections.sort(events, new Comparator<GetEventXmlData.Event>() {
					public int compare(GetEventXmlData.Event lhs, GetEventXmlData.Event rhs) {
						// Sorts in descending order, so ids 3, 7, 5 become 7, 5, 3. A null on
						// either side compares as equal.
						return (lhs != null && rhs != null) ? rhs.getId() - lhs.getId() : 0;
					}
				});
				mManager = new ImageResourceManager();
				ArrayList<String> urlList = new ArrayList<String>();
				ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
				float density = DisplayUtil.getDisplayDesity(this);
				int len = events.size();
				// The scrollbar is kept from fading only when there are more than two entries.
				if (len > 2) {
					mScroll.setScrollbarFadingEnabled(false);
				}
				// Null events are skipped but i still advances, so each listener index matches a
				// position in the events list, not the view's position in mLayout.
				for (int i = 0; i < len; i++) {
					GetEventXmlData.Event event = events.get(i);
					if (event != null) {
						LoadingImageView view = new LoadingImageView(this);
						// Each image is 344 × 120 density-scaled units; at density 2.0 that is 688
						// × 240 pixels.
						mLayout.addView(view, new ViewGroup.LayoutParams(
								(int)(344 * density),
								(int)(180 * density / 1.5f)));
						view.setLoading(-1);
						// The listener stores i, and onClick later uses it to look up the event in
						// mData.getEvents().
						view.setOnClickListener(new OnClickImageListener(i));
						// URLs and views are added in pairs, so the nth URL belongs to the nth
						// view passed to the manager.
						urlList.add(event.getTitleImageUrl());
						imageList.add(view);
						event.getTitleImageUrl();
					}
				}
				// ロード
				mManager.execute(this, getApplicationContext(), imageList, urlList, null);
			}
		}
		// BGM
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume() {
		// 親のメソッド
		super.onResume();
		// 背景移動
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause() {
		// 親のメソッド
		super.onPause();
		// 背景移動
		mSlide.cancel(false);
	}
	
	/**
	 * クリックリスナー
	 */
	private class OnClickImageListener implements View.OnClickListener {
		
		int index;
		
		public OnClickImageListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
				@Override
				public void onSeComplete() {
					// The index was taken from the list sorted in onCreate, so the lookup here
					// depends on that same ordering.
					if (mData != null) {
						ArrayList<GetEventXmlData.Event> events = mData.getEvents();
						if (events != null) {
							if (events.size() > index) {
								GetEventXmlData.Event event = events.get(index);
								if (event != null) {
									String flag = event.getDoneFlag();
									// A null done flag skips every transit and falls through to
									// the debug dialog, even for type B events.
									if (flag != null) {
										String type = event.getType(); // イベントタイプ取得
										// The type B test comes before the done flag check, so big
										// events open EventActivity whatever their flag says.
										if (type != null && (type.equals("B") || type.equals("b"))) { // タイプがB
											// 大イベント
											CommonData.setBigEventState(EventListActivity.this, 1);
											// イベント
											CommonData.setBigEventId(EventListActivity.this, event.getId());
											// プレゼント画像URL
											CommonData.setBigEventPresentImageUrl(getApplicationContext(), event.getDlImageUrl());
											// ヘルプテキスト
											CommonData.setBigEventPresentHelpText(getApplicationContext(), event.getEndHelpText());
											// ストーリーURL
											CommonData.setBigEventPresentPresentStoryUrl(getApplicationContext(), event.getDlItemUrlLow());
											// イベント画面へ
											transit("EventActivity", "ExtraEventOne", event);
										} else if (flag.equals("true")) {
											// Only finished events reach the download screen; kpc
											// URLs also get the scenario flag and the two trailing
											// true arguments.
											if (EventUtil.isUrlKpcString(event.getDlItemUrlLow())) {
												transit("EventMissionDownloadActivity", "ExtraEventOne", event, null, null, null, null, null, -1, "EventScenarioIsScenario", true, true); // kpcファイルはダウンロード後再生
											}
											else { // その他は通常のイベント
												transit("EventMissionDownloadActivity", "ExtraEventOne", event);
											}
										} else {
											// Any non-null flag other than "true" opens the event
											// screen itself.
											transit("EventActivity", "ExtraEventOne", event);
										}
										return;
									}
								}
							}
						}
					}
					// Reached when the data, list or element is missing, the index is out of
					// range, or the done flag is null.
					DebugUtil.showDebugDialog(EventListActivity.this, "イベントデータが不正です");
				}
			});
		}
	}
	
}
