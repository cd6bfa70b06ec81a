/*
 * Result screen shown after an event mission is cleared. It takes its event from the static
 * MainApplication.mEvent, and a big event state in CommonData changes both the clear button's
 * artwork and its target. After the click sound, a big event opens the story screen; otherwise the
 * held event opens the download screen, with a kpc variant. Without an event, the button shows a
 * debug dialog. The character image comes from the mission person id.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.galbera.s_ojisama1.anim.BackgroundCharacter;
import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.EventUtil;

public class EventMissionClearActivity extends BaseActivity {
	
	// ビュー系
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private ImageView mImageChara;
	private Button mBtnClear;
	
	// スライダー
	private BackgroundSlide mSlide;
	
	// データ
	private GetEventXmlData.Event mData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static hand-off is read once and then cleared, so a later creation of this activity
		// finds null and leaves mData null.
		if (MainApplication.mEvent != null) {
			mData = MainApplication.mEvent;
			MainApplication.mEvent = null;
		}
		// ビュー設定
		setContentView(R.layout.event_mission_clear);
		mScrollBackground = (ScrollView) findViewById(R.id.event_mission_clear_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.event_mission_clear_hscroll_background);
		mBtnMenu = (Button) findViewById(R.id.event_mission_clear_btn_menu);
		mImageChara = (ImageView) findViewById(R.id.event_mission_clear_image_chara);
		mBtnClear = (Button) findViewById(R.id.event_mission_clear_btn_clear);
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		// クリアボタンのリソースを場合分け
		if (CommonData.getBigEventState(getApplicationContext()) > 0) {
			// Only big events change the button art; otherwise the layout's own background is
			// kept.
			mBtnClear.setBackgroundResource(R.drawable.missionresult_btn_novel);
		}
		// クリアボタンメソッド
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						if (CommonData.getBigEventState(getApplicationContext()) > 0) {
							// The big event state is checked again at click time, so the story
							// screen wins even when mData is set.
							EventStoryActivity.transitToEventStory(EventMissionClearActivity.this, null, -1, true, true);
						} else if (mData != null) {
							// kpc URLs get the scenario flag and the two trailing true arguments;
							// other URLs get a plain transit.
							if (EventUtil.isUrlKpcString(mData.getDlItemUrlLow())) {
								transit("EventMissionDownloadActivity", "ExtraEventOne", mData, null, null, null, null, null, -1, "EventScenarioIsScenario", true, true); // kpcファイルはダウンロード後再生
							}
							else {
								transit("EventMissionDownloadActivity", "ExtraEventOne", mData);
							}
						} else {
							DebugUtil.showDebugDialog(EventMissionClearActivity.this, "イベントデータが不正です");
						}
					}
				});
			}
		});
		// キャラクタ画像設定
		int charaNum = CommonData.getEventMissionPersonId(getApplicationContext()) - 1;
		// The stored person id is one-based and is turned into a zero-based index, so person 1
		// becomes 0.
		BackgroundCharacter.display(this, mImageChara, charaNum, BackgroundCharacter.KIND_HAPPY);
		// BGM
		setBgmParam(R.raw.bgm_menu, true);
		// 効果音
		Se.getInstance().play(this, R.raw.appli08);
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

}
