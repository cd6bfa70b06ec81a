/*
 * Shows how much gold an event mission requires and runs the challenge when its button is tapped.
 * The mission id, the required gold and the player's gold are read from CommonData. Once the click
 * sound finishes, an active big event state sends a start-gold-mission request, and the response
 * picks the clear or fail screen. Otherwise a done-event request is sent when the player has
 * enough gold, and the fail screen is opened when they do not. The isBtnChallenge flag blocks a
 * second tap until the current attempt finishes.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.DoneEventXmlData;
import jp.galbera.s_ojisama1.net.data.StartGoldMissionXmlData;
import jp.galbera.s_ojisama1.net.parser.DoneEventXmlParser;
import jp.galbera.s_ojisama1.net.parser.StartGoldMissionXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class EventMissionActivity extends BaseActivity {

	// ビュー系
	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private Button mBtnMenu;
	private TextView mTextGold;
	private Button mBtnChallenge;
	
	// スライダー
	private BackgroundSlide mSlide;
	
	// ユニークデータ
	private int mId;
	private int mRequiredGold;
	private int mGold;
	/**
	 * Set on tap and cleared in each completion path below, so only one sound-and-request sequence
	 * runs at a time.
	 */
	private boolean isBtnChallenge = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = CommonData.getEventMissionId(getApplicationContext());
		mRequiredGold = CommonData.getEventMissionRequiredGold(getApplicationContext());
		mGold = CommonData.getEventMissionGold(getApplicationContext());
		DebugUtil.log("EventMissionActivity.onCreate() - mId = " + mId);
		// ビュー設定
		setContentView(R.layout.event_mission);
		mScrollBackground = (ScrollView) findViewById(R.id.event_mission_scroll_background);
		mHscrollBackground = (HorizontalScrollView) findViewById(R.id.event_mission_hscroll_background);
		mBtnMenu = (Button) findViewById(R.id.event_mission_btn_menu);
		mTextGold = (TextView) findViewById(R.id.event_mission_text_gold);
		mBtnChallenge = (Button) findViewById(R.id.event_mission_btn_challenge);
		// A negative required gold shows "N" instead of a number.
		if (mRequiredGold >= 0) {
			mTextGold.setText(mRequiredGold + "");
		} else {
			mTextGold.setText("N");
		}
		setHeaderRightButtonLayout(mBtnMenu);
		setOnClickTransit(mBtnMenu, "MenuActivity");
		// 挑戦する！ボタン
		mBtnChallenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made while a challenge is still running are ignored.
				if (!isBtnChallenge) {
					isBtnChallenge = true;
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						@Override
						public void onSeComplete() {
							// The big event path is chosen first and ignores the gold comparison
							// entirely.
							if (CommonData.getBigEventState(getApplicationContext()) > 0) {
								// ゴールドミッション開始リクエスト送信
								final StartGoldMissionXmlData data = new StartGoldMissionXmlData();
								// The mission id is sent as a string here, with error kind -1 and
								// no special error listener, unlike the done-event request below.
								executeApi(ApiUrlRequest.getStartGoldMissionUrl(CommonData.getUserId(getApplicationContext()), "" + mId), new StartGoldMissionXmlParser(), data, getApplicationContext(), -1, null, new XmlResourceManager.OnXmlDownloadedListener() {
									@Override
									public void onDownloaded() {
										// イベントデータチェック
										DebugUtil.log("EventMissionActivity.onCreate() - ゴールドミッション通知完了 - mId = " + mId);
										// Only the exact string "true" counts as cleared; a null
										// or any other value opens the fail screen.
										if (data.getClear() != null && data.getClear().equals("true")) {
											// クリアした場合
											transit("EventMissionClearActivity");
										} else {
											// クリアできなかった場合
											transit("EventMissionFailActivity");
										}
										isBtnChallenge = false;
									}
								});
							} else if (mId >= 0 && mRequiredGold >= 0 && mGold >= mRequiredGold) {
								// イベント完了リクエスト送信
								final DoneEventXmlData data = new DoneEventXmlData();
								// Reached when id and required gold are non-negative and gold
								// covers the cost; for example, required 100 and gold 150 takes
								// this path, while gold 80 opens the fail screen.
								executeApi(ApiUrlRequest.getDoneEventUrl(CommonData.getUserId(getApplicationContext()), "android", mId), new DoneEventXmlParser(), data, getApplicationContext(), DeveloperError.KIND_EVENT_NOT_EXIST, new BaseActivity.OnSpecialErrorListener() {
									@Override
									public void onOccurred() {
										DebugUtil.err("EventMissionActivity.onCreate() - イベント不存在");
										DebugUtil.showDebugDialog(EventMissionActivity.this, "イベントが存在しません");
										// Clearing the flag after the dialog lets the player try
										// again.
										isBtnChallenge = false;
									}
								}, new XmlResourceManager.OnXmlDownloadedListener() {
									@Override
									public void onDownloaded() {
										DebugUtil.log("EventMissionActivity.onCreate() - イベント完了通知送信完了 - mId = " + mId);
										// A negative used-gold value opens no screen; the activity
										// stays as it is and only the button is re-enabled.
										if (data.getUsedGold() >= 0) {
											// ゴールド減点成功
											transit("EventMissionClearActivity");
										}
										isBtnChallenge = false;
									}
								});
							} else {
								// Clearing the flag right after transit re-enables the button if
								// the user comes back to this screen.
								transit("EventMissionFailActivity");
								isBtnChallenge = false;
							}
						}
					});
				}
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
