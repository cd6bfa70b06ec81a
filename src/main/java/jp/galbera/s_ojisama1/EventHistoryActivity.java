/*
 * Shows the past events passed in the "ExtraGetEventhistory" intent extra as a list with one title
 * per row. Tapping a row plays a click sound, and the callback then picks the next screen from
 * that event. Type B events first store their id, present image URL, help text and story URL in
 * CommonData, then open the big event download screen. Other events go to
 * EventMissionDownloadActivity, with extra scenario arguments when the low item URL passes
 * EventUtil.isUrlKpcString. The background slide is created fresh in every onResume and cancelled
 * in onPause.
 */
package jp.galbera.s_ojisama1;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.EventUtil;

public class EventHistoryActivity extends BaseActivity {
	
	// ビュー系
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private ListView mListHistory;
	
	// スライダー
	private BackgroundSlide mSlide;
	
	// データ
	private GetEventhistoryXmlData mData;
	
	// アダプタ
	private EventHistoryAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra can be absent, which leaves mData null; the adapter is then given a null list
		// and shows zero rows.
		mData = (GetEventhistoryXmlData) getIntent().getSerializableExtra("ExtraGetEventhistory");
		// ビュー設定
		setContentView(R.layout.event_history);
		mScrollBackground = (ScrollView) findViewById(R.id.event_history_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.event_history_hscroll_background);
		mBtnMenu = (Button) findViewById(R.id.event_history_btn_menu);
		mListHistory = (ListView) findViewById(R.id.event_history_list);
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		// リストの要素を設定
		if (mData != null) {
			mAdapter = new EventHistoryAdapter(this, mData.getEvents());
		} else {
			mAdapter = new EventHistoryAdapter(this, null);
		}
		// A zero fading edge and a scrollbar that never fades keep the list edges and scroll
		// position visible at all times.
		mListHistory.setFadingEdgeLength(0);
		mListHistory.setScrollbarFadingEnabled(false);
		mListHistory.setAdapter(mAdapter);
		// リスト選択メソッド
		mListHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				DebugUtil.log("EventHistoryActivity.onCreate() - onItemClick(position = " + position + ")");
				// All routing runs inside onSeComplete rather than directly in onItemClick, so
				// each step below waits for that callback.
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// The list is read again at click time, and the row position is used as an
						// index into it, so row i maps to events.get(i), just as the adapter built
						// it.
						if (mData != null) {
							ArrayList<GetEventhistoryXmlData.Event> events = mData.getEvents();
							// This size check guards the get() below; a position past the end
							// falls through to the debug dialog.
							if (events != null && events.size() > position) {
								GetEventhistoryXmlData.Event event = events.get(position); // positionはonItemClickの引数
								if (event != null) {
									String type = event.getType(); // イベントタイプ取得
									// Only "B" or "b" counts as a big event; a null or any other
									// type takes the kpc or normal branch.
									if (type != null && (type.equals("B") || type.equals("b"))) { // タイプがB
										// 大イベント
										CommonData.setBigEventState(EventHistoryActivity.this, 1);
										// イベント
										DebugUtil.log("EventHistoryActivity.onCreate() - onItemClick() - event.getId() =" + event.getId());
										// CommonData keeps these values for the big event screens
										// that follow; they are all written before the transit
										// call.
										CommonData.setBigEventId(EventHistoryActivity.this, event.getId());
										// プレゼント画像URL
										CommonData.setBigEventPresentImageUrl(getApplicationContext(), event.getDlImageUrl());
										// ヘルプテキスト
										CommonData.setBigEventPresentHelpText(getApplicationContext(), event.getEndHelpText());
										// ストーリーURL
										CommonData.setBigEventPresentPresentStoryUrl(getApplicationContext(), event.getDlItemUrlLow());
										// 大イベントダウンロード画面へ
										EventMissionDownloadBigActivity.transitToEventMissionDownloadBigActivity(EventHistoryActivity.this, true);
									}  else if (EventUtil.isUrlKpcString(event.getDlItemUrlLow())) {
										// The kpc test comes before the plain transit, so kpc URLs
										// always get the scenario flag and the two trailing true
										// arguments.
										transit("EventMissionDownloadActivity", "ExtraEventOneHistory", event, null, null, null, null, null, -1, "EventScenarioIsScenario", true, true); // kpcファイルはダウンロード後再生
									}
									else { // その他は通常のイベント
										transit("EventMissionDownloadActivity", "ExtraEventOneHistory", event); // DoneFlagに関係なくダウンロードする
									}
								}
								// This return also runs when the element itself is null, so a null
								// entry does nothing and shows no dialog.
								return;
							}
						}
						// Reached only when mData or its event list is null, or when the position
						// is out of range.
						DebugUtil.showDebugDialog(EventHistoryActivity.this, "イベント履歴のデータが不正です");
					}
				});
			}
		});
		// BGM
		setBgmParam(R.raw.bgm_menu, true);
	}
	
	@Override
	public void onResume() {
		// 親のメソッド
		super.onResume();
		// 背景移動
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		// A new BackgroundSlide is made on each resume because onPause cancels the previous one.
		mSlide.execute();
	}

	/**
	 * mSlide is set in onResume, which the Android lifecycle always runs before onPause, so it is
	 * not null here.
	 */
	@Override
	public void onPause() {
		// 親のメソッド
		super.onPause();
		// 背景移動
		mSlide.cancel(false);
	}
	
	/**
	 * Backs the ListView; it holds the same list reference that the click handler indexes by
	 * position.
	 */
	private class EventHistoryAdapter extends BaseAdapter {

        ArrayList<GetEventhistoryXmlData.Event> events;
        LayoutInflater mInflater;
        TextView mText;

        public EventHistoryAdapter(Context context, ArrayList<GetEventhistoryXmlData.Event> eventList) {
        	mInflater = (LayoutInflater) EventHistoryActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.events = eventList;
        }

        public int getCount() {
            // A null list gives a count of 0, so getItem and getView are never called with it.
            return events != null ? events.size() : 0;
        }

        /**
         * Returns the event title, or "" when the list or that element is null, so a null entry
         * shows as a blank row.
         */
        public String getItem(int position) {
        	if (events != null) {
        		GetEventhistoryXmlData.Event event = events.get(position);
				if (event != null) {
					return event.getTitle();
				}
        	}
        	return "";
        }

        public long getItemId(int position) {
            // The row position doubles as the id; clicks are matched to events by position, not by
            // this id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = mInflater.inflate(R.layout.event_history_content, null);
            // mText is overwritten for each row, so it only ever holds the most recently built
            // row's TextView.
            mText = (TextView)view.findViewById(R.id.event_history_content_title);
        	mText.setText(getItem(position));
            return view;
        }

    }

}
