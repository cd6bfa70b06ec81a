/*
 * Shows the download screen for one event present, fed by a current event or a history event
 * passed in the intent. A scenario flag picks between two layouts. In scenario mode the buttons
 * record a story state, save the event and start a novel or open a still screen. Otherwise they
 * hand a download URL and the event id to ApkManager. Every button waits for its sound effect to
 * finish before acting. The background slide runs only between onResume and onPause.
 */
package jp.galbera.s_ojisama1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.BackgroundSlide;
import jp.galbera.s_ojisama1.constant.EventStoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.ListContentPopup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ApkManager;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetEventPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEventPremiumXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.ObjectFileUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

public class EventMissionDownloadActivity extends BaseActivity {

	/**
	 * Event from the "ExtraEventOne" extra; may be null when the history extra is used instead.
	 */
	private GetEventXmlData.Event mData;
	/**
	 * History event from the "ExtraEventOneHistory" extra; which of the two fields wins depends on
	 * the branch that reads them.
	 */
	private GetEventhistoryXmlData.Event mData2;

	private ScrollView mScrollBackground;
	private HorizontalScrollView mHscrollBackground;
	private BackgroundSlide mSlide;

	private ImageResourceManager mManager;

	private LoadingImageView mImageEvent;

	private Button mBtnMenu;
	private TextView mTextExplain;
	private TextView mTextLow;
	private TextView mTextHigh;
	private Button mBtnDownload;
	private Button mBtnDownload2;
	private Button mBtnHelp;

	/**
	 * Chooses the layout in onCreate and the branch taken by both download buttons; false when the
	 * extra is absent.
	 */
	private boolean mIsScenario;

	/**
	 * Only the most recent help popup is kept, so onBackPressed hides that one.
	 */
	private ListContentPopup mHelpPopup;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 受け取り
		mData = (GetEventXmlData.Event)getIntent().getSerializableExtra("ExtraEventOne");
		mData2 = (GetEventhistoryXmlData.Event)getIntent().getSerializableExtra("ExtraEventOneHistory");
		mIsScenario = getIntent().getBooleanExtra("EventScenarioIsScenario", false);

		if(mIsScenario)
		{
			setContentView(R.layout.event_mission_download_scenario);
		}
		else
		{
			setContentView(R.layout.event_mission_download);
		}

		mScrollBackground = (ScrollView)this.findViewById(R.id.event_mission_download_scroll_background);
		mHscrollBackground = (HorizontalScrollView)this.findViewById(R.id.event_mission_download_hscroll_background);
		mImageEvent = (LoadingImageView)this.findViewById(R.id.event_mission_download_image_event);
		mBtnMenu = (Button)this.findViewById(R.id.event_mission_download_btn_menu);
		mTextExplain  = (TextView)this.findViewById(R.id.event_mission_download_text_explain);
		mTextLow = (TextView)this.findViewById(R.id.event_mission_download_text_low);
		mTextHigh = (TextView)this.findViewById(R.id.event_mission_download_text_high);
		mBtnDownload = (Button)this.findViewById(R.id.event_mission_download_btn_download);
		mBtnDownload2 = (Button)this.findViewById(R.id.event_mission_download_btn_download2);
		mBtnHelp = (Button)this.findViewById(R.id.event_mission_download_btn_help);

		// プラスなしかどうかのフラグ
		boolean is_none = false;
		// In scenario mode is_none stays false and the visibility changes below are skipped, so
		// the scenario layout alone decides what shows.
		if(!mIsScenario)
		{
			// mData is checked before mData2 here, while the non-scenario download handlers and
			// the image loader prefer mData2.
			if(mData != null)
			{
				if(mData.getDlItemUrlHigh() == null || mData.getDlItemUrlHigh().equals(""))
				{
					is_none = true;
				}
				else
				{
					// The URL's last character marks a missing high item: a URL ending in "=",
					// such as "...?item=", has no value after the parameter, so it counts as none.
					String last = mData.getDlItemUrlHigh().substring(mData.getDlItemUrlHigh().length()-1);
					if(last == null || last.equals("") || last.equals("="))
					{
						is_none = true;
					}
				}
			}
			else if(mData2 != null)
			{
				if(mData2.getDlItemUrlHigh() == null || mData2.getDlItemUrlHigh().equals(""))
				{
					is_none = true;
				}
				else
				{
					String last = mData2.getDlItemUrlHigh().substring(mData2.getDlItemUrlHigh().length()-1);
					if(last == null || last.equals("") || last.equals("="))
					{
						is_none = true;
					}
				}
			}
		}


		// 表示調整
		if(!mIsScenario)
		{
			// Both branches set the same explanation text and differ only in visibility.
			if(is_none)
			{
				mTextExplain.setText("下記の「ダウンロード」ボタンを押し、プレゼントをゲットしてください。");
				mTextLow.setVisibility(View.INVISIBLE);
				mTextHigh.setVisibility(View.INVISIBLE);
				// GONE frees the second button's layout space, while the two labels stay INVISIBLE
				// and keep theirs.
				mBtnDownload2.setVisibility(View.GONE);
			}
			else
			{
				mTextExplain.setText("下記の「ダウンロード」ボタンを押し、プレゼントをゲットしてください。");
				mTextLow.setVisibility(View.VISIBLE);
				mTextHigh.setVisibility(View.VISIBLE);
				mBtnDownload2.setVisibility(View.VISIBLE);
			}
		}

		setHeaderRightButtonLayout(mBtnMenu);

		// トランジット
		setOnClickTransit(mBtnMenu, "MenuActivity");

		mBtnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The action runs inside the sound-complete callback, so nothing happens until the
				// effect has finished playing.
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {
						if(mIsScenario)
						{
							String url = null;
							if(mData != null)
							{
								url = mData.getDlItemUrlLow();
								// The first button stores state 1 for a current event or 2 for a
								// history event, and saves the event object to its own file before
								// the novel starts.
								CommonData.setEventStoryState(EventMissionDownloadActivity.this, 1);
								ObjectFileUtil.save(EventMissionDownloadActivity.this, mData, "ev201.dat");
							}
							else if(mData2 != null)
							{
								url = mData2.getDlItemUrlLow();
								CommonData.setEventStoryState(EventMissionDownloadActivity.this, 2);
								ObjectFileUtil.save(EventMissionDownloadActivity.this, mData2, "ev202.dat");
							}

							if(url != null)
							{
								// The segment taken from the URL at "=" loses its ".kpc" suffix,
								// so a segment "x01.kpc" starts the novel with manage number
								// "x01".
								String manage_no = TextUtil.trimFileStringFromUrl(url, "=");
								if(manage_no != null){
									manage_no = manage_no.replace(".kpc", "");
								}
								// ノベル起動
								NovelLauncher.getInstance(EventMissionDownloadActivity.this).start(manage_no, EventStoryManageConst.convertManageNoToKsFileName(manage_no), CommonData.getLname(EventMissionDownloadActivity.this), CommonData.getFname(EventMissionDownloadActivity.this), true, null);
							}
						}
						else
						{
							// Non-scenario download: the id and low URL come from the history
							// event when present, otherwise from the current event.
							ApkManager m = new ApkManager();
							int id = 0;
							String uri = null;
							if(mData2 != null)
							{
								id = mData2.getId();
								uri = mData2.getDlItemUrlLow();
							}
							else if(mData != null)
							{
								id = mData.getId();
								uri = mData.getDlItemUrlLow();
							}
							else
							{
								// With neither event there is nothing to download, so the click
								// does nothing.
								return;
							}
							m.execute(EventMissionDownloadActivity.this, uri, id);
						}
					}
				});
			}
		});

		mBtnDownload2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					public void onSeComplete() {
						// The scenario branch of the second button also derives the manage number
						// from the low URL, but stores states 3 or 4 instead.
						if(mIsScenario)
						{
							String url = null;
							if(mData != null)
							{
								url = mData.getDlItemUrlLow();
								CommonData.setEventStoryState(EventMissionDownloadActivity.this, 3);
								ObjectFileUtil.save(EventMissionDownloadActivity.this, mData, "ev201.dat");
							}
							else if(mData2 != null)
							{
								url = mData2.getDlItemUrlLow();
								CommonData.setEventStoryState(EventMissionDownloadActivity.this, 4);
								ObjectFileUtil.save(EventMissionDownloadActivity.this, mData2, "ev202.dat");
							}

							if(url != null)
							{
								String manage_no = TextUtil.trimFileStringFromUrl(url, "=");
								if(manage_no != null){
									manage_no = manage_no.replace(".kpc", "");
								}
								// A final copy is needed so the anonymous listener below can read
								// it.
								final String manageNo = manage_no;

								// プレミアム情報を取得し、該当ストーリーのスチル画面へ
								final GetEventPremiumXmlData data = new GetEventPremiumXmlData();
								XmlResourceManager.OnXmlDownloadedListener listener = new XmlResourceManager.OnXmlDownloadedListener() {
									
									@Override
									public void onDownloaded() {
										// With no chapters the listener returns and the screen
										// stays as it is.
										if(data == null || data.getChapters() == null)
										{
											return;
										}
										for(GetEventPremiumXmlData.Chapter c : data.getChapters())
										{
											if(c != null && c.getStorys() != null)
											{
												for(GetEventPremiumXmlData.Story s : c.getStorys())
												{
													// Stories are matched by comparing their story code
													// with the manage number.
													if(s != null && s.getStoryCode() != null && manageNo != null)
													{
														if(s.getStoryCode().equals(manageNo))
														{
															// The loop does not stop after a match, so every
															// story whose code equals manageNo triggers its own
															// transit.
															transit("EventStillActivity", "ExtraStillStoryData", s, true);
														}
													}
												}
											}
										}
									}
								};
								executeApi(ApiUrlRequest.getGetEventPremiumUrl(CommonData.getUserId(getApplicationContext())), new GetEventPremiumXmlParser(), data, getApplicationContext(), -1, null, listener);
							}
						}
						else
						{
							ApkManager m = new ApkManager();
							int id = 0;
							String uri = null;
							if(mData2 != null)
							{
								id = mData2.getId();
								// The second button sends the high URL, the one that the is_none
								// check found present.
								uri = mData2.getDlItemUrlHigh();
							}
							else if(mData != null)
							{
								id = mData.getId();
								uri = mData.getDlItemUrlHigh();
							}
							else
							{
								return;
							}
							m.execute(EventMissionDownloadActivity.this, uri, id);
						}
					}
				});
			}
		});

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
		// The two lists pair views with URLs by index; at most one pair is added here.
		ArrayList<String> image_list = new ArrayList<String>();
		ArrayList<LoadingImageView> view_list = new ArrayList<LoadingImageView>();
		String url =null;
		if(mData2 != null)
		{
			url = mData2.getDlImageUrl();
		}
		else if(mData != null)
		{
			url = mData.getDlImageUrl();
		}

		// With no image URL the loader is never started and the image view is left as laid out.
		if(url != null && !url.equals(""))
		{
			image_list.add(url);
			mImageEvent.setLoading(-1);
			view_list.add(mImageEvent);

			mManager.execute(this, getApplicationContext(), view_list, image_list, null);
		}

		// BGM再生
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
		// Back closes an open help popup first and only leaves the screen when no popup is
		// showing.
		if(mHelpPopup != null && mHelpPopup.isShowing())
		{
			mHelpPopup.hide();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void showHelpPopup()
	{
		String text = "";
		// Help text prefers the history event; a null text becomes empty so the popup always gets
		// a string.
		if(mData2 != null)
		{
			text = mData2.getEndHelpText();
		}
		else if(mData != null)
		{
			text = mData.getEndHelpText();
		}

		if(text == null)
		{
			text = "";
		}

		// A new popup is built on each request, and its Yes button hides it.
		mHelpPopup = new ListContentPopup(this, new PopupListener() {

			public void onClickYes(View v) {
				mHelpPopup.hide();
			}
		}, "", "イベントについて", text);
		mHelpPopup.switchShow();
	}
}
