/*
 * Shows the present screen for a large event and provides the static entry that decides whether to
 * open it. That entry fetches the event story XML and picks the event whose id matches the stored
 * big event id. It saves that event and then opens either this screen or the chapter screen,
 * depending on the read state of two stories. The activity reloads the saved event in init on
 * every resume, so the special button reflects the current read state. The present image, story
 * URL and help text come from CommonData rather than from the event.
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
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.ViewEventStoryXmlData;
import jp.galbera.s_ojisama1.net.parser.ViewEventStoryXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

public class EventMissionDownloadBigActivity extends BaseActivity {

	private ViewEventStoryXmlData.Event mData;

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private BackgroundSlide mSlide;

	private ImageResourceManager mManager;

	private LoadingImageView mImageEvent;

	private Button mBtnMenu;
	private Button mBtnChapter;
	private Button mBtnSpecial;
	private Button mBtnHelp;


	private ListContentPopup mHelpPopup;

	/**
	 * XMLを取得してから該当イベントの場合にtransit
	 * @param activity
	 */
	public static void transitToEventMissionDownloadBigActivity(final BaseActivity activity, final boolean isClearPreviousActivity)
	{
		final ViewEventStoryXmlData data = new ViewEventStoryXmlData();
		// The stored big event id is turned into a String by concatenation for the request URL.
		activity.executeApi(ApiUrlRequest.getViewEventStory(CommonData.getUserId(activity), CommonData.getBigEventId(activity) + ""), new ViewEventStoryXmlParser(), data, activity, -1, null, new XmlResourceManager.OnXmlDownloadedListener() {

			@Override
			public void onDownloaded() {
				
				ViewEventStoryXmlData.Event ev = null;
				
				// 適切な大型イベントを取得
				ArrayList<ViewEventStoryXmlData.Event> events = data.getEvents();
				if(events != null)
				{
					for(ViewEventStoryXmlData.Event e: events)
					{
						// The loop has no break, so if several events share the id, the last one
						// wins.
						if(e != null && e.getId() == CommonData.getBigEventId(activity))
						{
							ev = e;
						}
					}
				}
				
				// 見つかったらバトンタッチ
				if(ev != null)
				{
					// オブジェクト保存
					if(ev.save(activity))
					{
						// personIdからイベントの進行状態を決める
						int person_id = CommonData.getEventMissionPersonId(activity);
						int kind = EventStoryManageConst.getBigEventKind(ev.getId());
						int chapter3;  // 特殊設定
						// Kinds flagged by isBigEventChapter3None use chapter 2 in place of 3, so
						// the two stories checked are chapters 2 and 3 instead of 3 and 4, each
						// with 4 as the third argument.
						if(EventStoryManageConst.isBigEventChapter3None(kind))
						{
							chapter3 = 2;
						}
						else
						{
							chapter3 = 3;
						}
						// Reading either of the two stories is enough to open the download screen,
						// whereas init needs both before it enables the special button.
						if(ev.getStoryReadState(EventStoryManageConst.getBigEventManageNo((person_id-1), chapter3, 4, kind)) > 0
								|| ev.getStoryReadState(EventStoryManageConst.getBigEventManageNo((person_id-1), chapter3+1, 4, kind)) > 0)
						{
							// ダウンロード画面へ
							activity.transit("EventMissionDownloadBigActivity", isClearPreviousActivity);
						}
						else
						{
							// チャプター選択画面へ
							EventChapterActivity.transitToEventChapter(activity, isClearPreviousActivity);
						}
					}
					else
					{
						DebugUtil.showDebugDialog(activity, "イベントストーリーデータ保存エラー");
					}
				}
				else
				{
					DebugUtil.showDebugDialog(activity, "イベントデータが不正です");
				}
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are looked up and wired in init, which runs from
		// onResume.
		setContentView(R.layout.event_mission_download_big);

		// BGM再生
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// init must run before the slide is created, because it assigns the two scroll views the
		// slide uses.
		init();

		// 背景をスライドさせる
		mSlide = new BackgroundSlide(this, mScrollBackground, mHscrollBackground);
		mSlide.execute();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// 背景スライド終了
		mSlide.cancel(false);
	}

	@Override
	public void onBackPressed()
	{
		if(mHelpPopup != null && mHelpPopup.isShowing())
		{
			mHelpPopup.hide();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void init()
	{
		// When the load yields null, person_id falls back to 0 and is_special stays false, so the
		// special button is hidden.
		mData = ViewEventStoryXmlData.load(this);
		mScrollBackground = (ScrollView)this.findViewById(R.id.event_mission_download_big_scroll_background);
		mHscrollBackground = (HorizontalScrollView)this.findViewById(R.id.event_mission_download_big_hscroll_background);
		mImageEvent = (LoadingImageView)this.findViewById(R.id.event_mission_download_big_image_event);
		mBtnMenu = (Button)this.findViewById(R.id.event_mission_download_big_btn_menu);
		mBtnChapter = (Button)this.findViewById(R.id.event_mission_download_big_btn_chapter);
		mBtnSpecial = (Button)this.findViewById(R.id.event_mission_download_big_btn_special);
		mBtnHelp = (Button)this.findViewById(R.id.event_mission_download_big_btn_help);

		setHeaderRightButtonLayout(mBtnMenu);

		// トランジット
		setOnClickTransit(mBtnMenu, "MenuActivity");



		// チャプター選択は常に可能
		mBtnChapter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {

						// チャプター選択画面へ
						EventChapterActivity.transitToEventChapter(EventMissionDownloadBigActivity.this, true);
					}
				});
			}
		});


		int person_id = (mData != null) ? mData.getPersonId() : 0;
		int chapter3;  // 特殊設定
		if(mData != null && EventStoryManageConst.isBigEventChapter3None(EventStoryManageConst.getBigEventKind(mData.getId())))
		{
			chapter3 = 2;
		}
		else
		{
			chapter3 = 3;
		}
		// 特定のストーリーをリードしたかどうかをフラグに
		boolean is_special = false;
		// Both stories, chapter3 and chapter3+1, must have a read state above zero.
		if(mData != null && mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo((person_id-1), chapter3, 4, EventStoryManageConst.getBigEventKind(mData.getId())))>0 && mData.getStoryReadState(EventStoryManageConst.getBigEventManageNo((person_id-1), chapter3+1, 4, EventStoryManageConst.getBigEventKind(mData.getId())))>0)
		{
			is_special = true;
		}

		if(is_special)
		{
			mBtnSpecial.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						public void onSeComplete() {

							// State 4 is recorded before the present story's novel is started.
							CommonData.setBigEventState(EventMissionDownloadBigActivity.this, 4);

							// The story URL comes from CommonData, not from the loaded event;
							// nothing happens when it is null.
							String url = CommonData.getBigEventPresentStoryUrl(getApplicationContext());

							if(url != null)
							{
								String manage_no = TextUtil.trimFileStringFromUrl(url, "=");
								if(manage_no != null){
									manage_no = manage_no.replace(".kpc", "");
								}

								NovelLauncher.getInstance(EventMissionDownloadBigActivity.this).start(manage_no, EventStoryManageConst.convertManageNoToKsFileName(manage_no), CommonData.getLname(EventMissionDownloadBigActivity.this), CommonData.getFname(EventMissionDownloadBigActivity.this), true, null);
							}
						}
					});
				}
			});
		}
		else
		{
			// 非表示に
			mBtnSpecial.setVisibility(View.INVISIBLE);
			// The button is hidden and disabled, so it neither shows nor reacts to a click.
			mBtnSpecial.setEnabled(false);
		}

		mBtnHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {
						showHelpPopup();
					}
				});
			}
		});

		// 画像非同期読み込み
		mManager = new ImageResourceManager();
		ArrayList<String> image_list = new ArrayList<String>();
		ArrayList<LoadingImageView> view_list = new ArrayList<LoadingImageView>();
		// The present image URL also comes from CommonData; an empty or null value skips the
		// loader.
		String url = CommonData.getBigEventPresentImageUrl(getApplicationContext());

		if(url != null && !url.equals(""))
		{
			image_list.add(url);
			mImageEvent.setLoading(-1);
			view_list.add(mImageEvent);

			mManager.execute(this, getApplicationContext(), view_list, image_list, null);
		}
	}

	private void showHelpPopup()
	{
		// A null help text is replaced by an empty string before the popup is built.
		String text = CommonData.getBigEventPresentHelpText(getApplicationContext());


		if(text == null)
		{
			text = "";
		}

		mHelpPopup = new ListContentPopup(this, new PopupListener() {

			public void onClickYes(View v) {
				mHelpPopup.hide();
			}
		}, "", "イベントについて", text);
		mHelpPopup.switchShow();
	}
}
