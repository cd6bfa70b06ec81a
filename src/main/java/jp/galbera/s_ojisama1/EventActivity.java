/*
 * Shows one event passed in through the intent: it loads the event's main image, runs a sliding
 * background animation while the screen is visible, and offers a help popup and a challenge
 * button. The challenge button first plays a sound effect. When the sound finishes, it saves the
 * event's person id, event id, required gold and gold to preferences and publishes the event in
 * MainApplication.mEvent. It then either opens the next screen directly or first starts the
 * event's story through NovelLauncher. The help popup is kept in a field so that the back key can
 * close it instead of leaving the screen.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

public class EventActivity extends BaseActivity {
	/** スクロール背景[View:ScrollView] */
	private ScrollView mScrollBackground;
	/** 横スクロール背景[View:HorizontalScrollView] */
	private HorizontalScrollView mHscrollBackground;
	/** イベント画像[View:LoadingImageView] */
	private LoadingImageView mImageEvent;
	/** メニューボタン[View:Button] */
	private Button mBtnMenu;
	/** 挑戦ボタン[View:Button] */
	private Button mBtnChallenge;
	/** 作戦内容ボタン[View:Button] */
	private Button mBtnHelp;

	/** イメージマネージャ[Object:ImageResourceManager] */
	private ImageResourceManager mManager;

	/** 背景スライドアニメ[Object:BackgroundSlide] */
	private BackgroundSlide mSlide;

	/** イベント情報[Object:GetEventXmlData.Event] */
	private GetEventXmlData.Event mData;
	
	/** ヘルプポップアップ[Object:ListContentPopup] */
	private ListContentPopup mHelpPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// イベントデータ取得
		mData = (GetEventXmlData.Event) getIntent().getSerializableExtra("ExtraEventOne");

		DebugUtil.log("EventActivity.onCreate() - event_id=" + mData.getId() + ", person_id=" + mData.getPersonId() +
						", getGold=" + mData.getGold() + ", requiredGold=" + mData.getRequiredGold());

		// ユーザレイアウト設定
		setContentView(R.layout.event);

		// GUI関連初期化
		mScrollBackground = (ScrollView)findViewById(R.id.event_scroll_background);
		mHscrollBackground = (HorizontalScrollView)findViewById(R.id.event_hscroll_background);
		mImageEvent = (LoadingImageView)findViewById(R.id.event_image_event);
		mBtnMenu = (Button)findViewById(R.id.event_btn_menu);
		mBtnChallenge = (Button)findViewById(R.id.event_btn_challenge);
		mBtnHelp = (Button)findViewById(R.id.event_btn_help);

		// レイアウト設定
		setHeaderRightButtonLayout(mBtnMenu);

		// クリックイベント登録
		setOnClickTransit(mBtnMenu, "MenuActivity");
		mBtnChallenge.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// All four values must be valid before anything is saved: personId must be
						// above zero, and the ids and gold amounts must not be negative. For
						// example, personId 0 leads only to the debug dialog, and nothing is saved
						// or opened.
						if (mData != null && mData.getPersonId() > 0 && mData.getId() >= 0 && mData.getRequiredGold() >= 0 && mData.getGold() >= 0) {
							// イベントミッション情報をプリファレンスに保存
							// personId, eventId, 条件達成用ゴールド, 獲得ゴールドの4つを保存し、他のアクティビティで利用できるようにする
							CommonData.setEventMissionPersonId(getApplicationContext(), mData.getPersonId());
							CommonData.setEventMissionId(getApplicationContext(), mData.getId());
							CommonData.setEventMissionRequiredGold(getApplicationContext(), mData.getRequiredGold());
							CommonData.setEventMissionGold(getApplicationContext(), mData.getGold());
	
							// 就任時ストーリーが存在すれば再生
							MainApplication.mEvent = mData;
							String kpc = mData.getKpcUrl();
							// The story is skipped when the KPC URL is null or empty, or when the
							// tutorial flag for this event id is already set. The target screen
							// then depends only on the big event state: above zero opens the event
							// chapter, otherwise EventMissionActivity.
							if (kpc == null || kpc.equals("") || CommonData.getEventTutorialFlag(getApplicationContext(), mData.getId())) {
								if (CommonData.getBigEventState(getApplicationContext()) > 0) {
									EventChapterActivity.transitToEventChapter(EventActivity.this, true);
								} else {
									transit("EventMissionActivity");
								}
								return;
							} else {
								// The manage number is cut from the KPC URL by TextUtil using "="
								// as the separator. EventStoryManageConst then maps it to the
								// story file name passed to the launcher.
								String mNo = TextUtil.trimFileStringFromUrl(kpc, "=");
								// The event-playing flag is set before the launch. The next screen
								// opens only when start returns true; if it returns false, the
								// user stays on this screen and the flag remains set.
								CommonData.setIsEventPlaying(EventActivity.this, true);
								if (NovelLauncher.getInstance(EventActivity.this).start(mNo, EventStoryManageConst.convertManageNoToKsFileName(mNo), CommonData.getLname(EventActivity.this), CommonData.getFname(EventActivity.this), false, null)) {
									if (CommonData.getBigEventState(getApplicationContext()) > 0) {
										EventChapterActivity.transitToEventChapter(EventActivity.this, true);
									} else {
										transit("EventMissionActivity");
									}
								}
								return;
							}
						} else {
							// イベントデータ不正時
							DebugUtil.showDebugDialog(EventActivity.this, "イベントデータが不正です");
							return;
						}
					}
				});
			}
		});
		mBtnHelp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// SE再生
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						showHelpPopup();
					}
				});
			}
		});

		// イメージマネージャ初期化
		mManager = new ImageResourceManager();
		// These two lists are paired by index, so the single URL matches the single image view
		// given to the manager.
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
		if (mData != null) {
			String url = mData.getMainImageUrl();
			if (url != null && !url.equals("")) {
				urlList.add(mData.getMainImageUrl());
				// The loading state is set before execute, so the view shows it while the download
				// runs.
				mImageEvent.setLoading(-1);
				imageList.add(mImageEvent);
				mManager.execute(this, getApplicationContext(), imageList, urlList, null);
			}
		}
		
		// BGM設定
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
    public void onResume() {
        super.onResume();

        // Activityが表示されたら背景スライドアニメ開始
        mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
        mSlide.execute();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Activityが非表示になったら背景スライドアニメ終了
        mSlide.cancel(false);
    }

	@Override
	public void onBackPressed() {
		// While the help popup is showing, the back key only hides it; a second press leaves the
		// screen.
		if (mHelpPopup != null && mHelpPopup.isShowing()) { mHelpPopup.hide(); }
		else super.onBackPressed();
	}

	/**
	 * ヘルプポップアップ呼び出し
	 */
	private void showHelpPopup() {
		// The content falls back to an empty string when there is no event data or no help text,
		// so the popup never receives null.
		String content = "";
		if (mData != null) {
			content = mData.getMainHelpText();
			if (content == null) { content = ""; }
		}
		// Each call builds a new popup and replaces the field. Its yes button hides that popup.
		mHelpPopup = new ListContentPopup(this, new PopupListener() {
			@Override
			public void onClickYes(View v) {
				mHelpPopup.hide();
			}
		}, "", "イベントについて", content);
		mHelpPopup.switchShow();
	}
}
