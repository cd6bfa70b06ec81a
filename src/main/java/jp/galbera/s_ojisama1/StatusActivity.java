/*
 * Shows the player's status screen from data handed over by the previous screen, and routes its
 * buttons to other screens. In onCreate, four serialized objects are read from the Intent extras.
 * StartApp, ViewStory and CheckEditem data fill the text fields and the item image, and ViewStory
 * plus GetEnding data feed setTextProgress. Each button plays a sound effect first, and only in
 * its completion callback does it issue a request, fill a new data object and pass it to transit
 * or to the push settings popup. The popup is kept in a field so onBackPressedIntermidiate can
 * close it.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.episode.EpisodeResourceConst;
import jp.galbera.s_ojisama1.gui.status.PushSettingsPopup;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.CheckEditemXmlData;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventhistoryXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.PushStatusXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.GetEventhistoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.net.parser.PushStatusXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewLifepointXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ステータス画面を表示するActivityです。
 */

public class StatusActivity extends BaseActivity
{
	private Button			mBtnMenu;
	private Button			mBtnTicket;
	private Button			mBtnRecover;
	private Button			mBtnTarget;
	private Button			mBtnEventHistory;
	private ImageView		mImageTarget;
	private ImageView		mImageEditem;
	private TextView		mTextName;
	private TextView		mTextTicket;
	private TextView		mTextSocial;
	private TextView		mTextPhysical;
	private TextView		mTextParameter;
	private TextView		mTextCoin;
	private TextView		mTextGold;
	private TextView		mTextSilverTicket;
	private TextView		mTextGoldTicket;
	private TextView		mTextProgress;
	/**
	 * These are filled from Intent extras in onCreate, and getSerializableExtra yields null when
	 * an extra is missing. The first three must all be present for real values to be shown.
	 * mGetEndingData is optional and is only checked in setTextProgress.
	 */
	private StartAppXmlData mStartAppData;
	private ViewStoryXmlData mViewStoryData;
	private CheckEditemXmlData mCheckEditemData;
	private GetEndingXmlData mGetEndingData;
	/**
	 * Created on the first push settings response and reused afterwards. It stays null until then,
	 * which onBackPressedIntermidiate allows for.
	 */
	private PushSettingsPopup	mPopupPushSettings;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Intentから各データを取得
		Intent intent = getIntent();
		mStartAppData = (StartAppXmlData) intent.getSerializableExtra("ExtraStatusStartApp");
		mViewStoryData = (ViewStoryXmlData) intent.getSerializableExtra("ExtraViewStory");
		mCheckEditemData = (CheckEditemXmlData) intent.getSerializableExtra("ExtraCheckEditem");
		mGetEndingData = (GetEndingXmlData) intent.getSerializableExtra("ExtraGetEnding");

		// レイアウトをセット
		setContentView(R.layout.status);

		// View系インスタンスを初期化
		mBtnMenu = (Button) findViewById(R.id.status_btn_menu);
		mBtnTicket = (Button) findViewById(R.id.status_btn_ticket);
		mBtnRecover = (Button) findViewById(R.id.status_btn_recover);
		mBtnTarget = (Button) findViewById(R.id.status_btn_target);
		mBtnEventHistory = (Button) findViewById(R.id.status_btn_event_history);

		mImageTarget = (ImageView) findViewById(R.id.status_image_target);
		mImageEditem = (ImageView) findViewById(R.id.status_image_editem);

		mTextName = (TextView) findViewById(R.id.status_text_name);
		mTextTicket = (TextView) findViewById(R.id.status_text_ticket);
		mTextSocial = (TextView) findViewById(R.id.status_text_social);
		mTextPhysical = (TextView) findViewById(R.id.status_text_physical);
		mTextParameter = (TextView) findViewById(R.id.status_text_parameter);
		mTextCoin = (TextView) findViewById(R.id.status_text_coin);
		mTextGold = (TextView) findViewById(R.id.status_text_gold);
		mTextSilverTicket = (TextView) findViewById(R.id.status_text_silver_ticket);
		mTextGoldTicket = (TextView) findViewById(R.id.status_text_gold_ticket);
		mTextProgress = (TextView) findViewById(R.id.status_text_progress);

		// ヘッダの右上にメニューボタンを表示
		setHeaderRightButtonLayout(mBtnMenu);

		// メニューボタンにイベント処理を設定
		setOnClickTransit(mBtnMenu, "MenuActivity");

		// チケットボタン押下時のイベント処理を設定
		mBtnTicket.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
						new OnSeCompleteListener()
						{
							@Override
							public void onSeComplete()
							{

								// チケット画面のAPIを実行
								final ViewTicketXmlData data = new ViewTicketXmlData();
								// The response is parsed into data before the listener runs, so
								// TicketActivity receives the filled object. The -1 and null
								// arguments pass no special error kind or handler, unlike the
								// event history request.
								executeApi(ApiUrlRequest.getViewTicketUrl(CommonData.getUserId(getApplicationContext())),
										new ViewTicketXmlParser(), data,
										getApplicationContext(), -1, null,
										new XmlResourceManager.OnXmlDownloadedListener()
										{
											@Override
											public void onDownloaded()
											{
												transit("TicketActivity", "ExtraViewTicket", data);
											}
										});
							}
						});
			}
		});

		// 回復ボタン押下時のイベント処理を設定
		mBtnRecover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
						new OnSeCompleteListener()
						{
							@Override
							public void onSeComplete()
							{

								// 回復画面のAPIを実行
								final ViewLifepointXmlData data = new ViewLifepointXmlData();
								// Uses the same pattern as the ticket button: the parsed life
								// point data goes to RecoverActivity as ExtraViewLifepoint.
								executeApi(ApiUrlRequest.getViewLifepointUrl(CommonData.getUserId(getApplicationContext())),
										new ViewLifepointXmlParser(), data,
										getApplicationContext(), -1, null,
										new XmlResourceManager.OnXmlDownloadedListener()
										{
											@Override
											public void onDownloaded()
											{
												transit("RecoverActivity", "ExtraViewLifepoint", data);
											}
										});
							}
						});
			}
		});

		// ターゲット変更ボタンにイベント処理を設定
		setOnClickTransit(mBtnTarget, "TargetChangeActivity");

		// イベント履歴ボタン押下時のイベント処理を設定
		mBtnEventHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
						new OnSeCompleteListener()
						{
							@Override
							public void onSeComplete()
							{
								// イベント履歴画面のAPIを実行
								final GetEventhistoryXmlData data = new GetEventhistoryXmlData();
								// Passes DeveloperError.KIND_EVENT_NOT_EXIST with its own
								// listener. A response of that kind still opens
								// EventHistoryActivity, but with a null ExtraGetEventhistory
								// instead of data, so that screen must accept the extra being
								// absent.
								executeApi(
										ApiUrlRequest.getGetEventhistoryUrl(CommonData.getUserId(getApplicationContext()), "android"),
										new GetEventhistoryXmlParser(),
										data, getApplicationContext(),
										DeveloperError.KIND_EVENT_NOT_EXIST, new OnSpecialErrorListener()
										{
											@Override
											public void onOccurred()
											{

												DebugUtil.log("MenuActivity.onCreate() - イベント不存在");

												// データ無しでイベント履歴画面へ遷移
												transit("EventHistoryActivity", "ExtraGetEventhistory", null);
											}
										}, new XmlResourceManager.OnXmlDownloadedListener()
										{
											@Override
											public void onDownloaded()
											{

												// イベント履歴画面へ遷移
												transit("EventHistoryActivity",
														"ExtraGetEventhistory", data);
											}
										});
							}
						});
			}
		});

		// プッシュ通知設定ボタンにイベント処理を設定
		Button button = (Button) findViewById(R.id.status_btn_push_settings);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
						new OnSeCompleteListener()
						{
							@Override
							public void onSeComplete()
							{

								// 現在の設定状況を取得
								final PushStatusXmlData data = new PushStatusXmlData();
								// The second URL argument is null here. The response fills data
								// with the current settings before the popup shows them.
								executeApi(ApiUrlRequest.getPushStatusUrl(CommonData.getUserId(getApplicationContext()), null),
										new PushStatusXmlParser(), data,
										getApplicationContext(), -1, null,
										new XmlResourceManager.OnXmlDownloadedListener()
										{
											@Override
											public void onDownloaded()
											{
												// The popup is built on the first response only;
												// later presses show the same instance again with
												// fresh data.
												if (mPopupPushSettings == null)
												{
													mPopupPushSettings = new PushSettingsPopup(
															StatusActivity.this);
												}

												// 通知設定ポップアップを表示
												mPopupPushSettings.show(data);
											}
										});
							}
						});
			}
		});

		// ターゲット画像を設定
		final int[] RES_ID =
		{ R.drawable.menu_text_target_1, R.drawable.menu_text_target_2, R.drawable.menu_text_target_3,
				R.drawable.menu_text_target_4, R.drawable.menu_text_target_5, R.drawable.menu_text_target_6,
				R.drawable.menu_text_target_7 };
		// Stored target ids start at 1 while RES_ID starts at 0, so id 1 picks menu_text_target_1
		// at index 0 and id 7 picks index 6. A result below 0 leaves the image unset and without a
		// click listener.
		final int targetNum = CommonData.getTargetId(this) - 1;
		if (targetNum < 0)
		{
			// 選択済みターゲット無し
		}
		else
		{
			// 選択済みターゲット有り
			mImageTarget.setImageResource(RES_ID[targetNum]);
			mImageTarget.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b,
							new OnSeCompleteListener()
							{
								@Override
								public void onSeComplete()
								{

									final GetPremiumXmlData data = new GetPremiumXmlData();
									// targetNum + 1 restores the one-based target id for the URL,
									// while the zero-based targetNum is passed on as
									// ExtraPremiumCharacterNum. StillActivity adds 1 again to
									// build the same URL for its back button.
									executeApi(ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(getApplicationContext()), targetNum + 1),
											new GetPremiumXmlParser(), data,
											getApplicationContext(), -1, null,
											new XmlResourceManager.OnXmlDownloadedListener()
											{
												@Override
												public void onDownloaded()
												{
													transit("PremiumListActivity",
															"ExtraPremiumGetPremium", data,
															"ExtraPremiumCharacterNum", targetNum,
															true);
												}
											});
								}
							});
				}
			});
		}

		// ステータスの各パラメータを設定
		TextView[] textViews =
		{ mTextName, mTextTicket, mTextSocial, mTextPhysical, mTextParameter, mTextCoin, mTextGold, mTextSilverTicket,
				mTextGoldTicket, mTextProgress };
		// Sample values handed to DebugUtil.displayTextOutline in the same order as textViews.
		// When it returns true, the Intent data below is not used at all.
		String[] texts =
		{ "\u7530\u4e2d\u864e\u306e\u6b21\u90ce", "5", "99999",
				"100", "-100", "123456",
				"1234", "15", "16",
				"10-10" };
		if (DebugUtil.displayTextOutline(textViews, texts))
		{
			// デバッグ表示時はアイテム所持の画像を表示
			mImageEditem.setImageResource(R.drawable.status_image_have);
		}
		else if (mStartAppData != null && mViewStoryData != null && mCheckEditemData != null)
		{
			// Intentで取得データを使う
			String name = mStartAppData.getName1() + mStartAppData.getName2();
			// The name is the two name parts joined. The first character is wrapped in a font tag
			// with color #f9b46a and the rest in one with #000000. For a three-letter name ABC, A
			// gets the first color and BC the second; a one-character name gets only the first
			// tag.
			if (name != null && !name.equals(""))
			{
				String html = "<font color=#f9b46a>"
						+ name.substring(0, 1) + "</font>";
				if (name.length() >= 2)
				{
					html += "<font color=#000000>"
							+ name.substring(1, name.length()) + "</font>";
				}
				mTextName.setText(Html.fromHtml(html));
			}
			else
			{
				// 名前が存在しない場合のみ起こる
				mTextName.setText("N");
			}
			// Concatenating with an empty string turns each value into text whatever its type, so
			// setText always receives a string.
			mTextTicket.setText("" + mStartAppData.getStoryTicket());
			mTextSocial.setText("" + mStartAppData.getSocialPoint());
			mTextPhysical.setText("" + mStartAppData.getLifePoint());
			mTextParameter.setText("" + mStartAppData.getPaParamter());
			mTextCoin.setText("" + mStartAppData.getCoin());
			mTextGold.setText("" + mStartAppData.getGold());
			mTextSilverTicket.setText("" + mStartAppData.getSilverTicket());
			mTextGoldTicket.setText("" + mStartAppData.getGoldTicket());
			setTextProgress();
			// Only the exact string true selects the have image; null, an empty string or any
			// other value selects the not-have image.
			if (mCheckEditemData.getItem() == null || !mCheckEditemData.getItem().equals("true"))
			{
				mImageEditem.setImageResource(R.drawable.status_image_nothave);
			}
			else
			{
				mImageEditem.setImageResource(R.drawable.status_image_have);
			}
		}
		else
		{
			// Fallback when any of the three Intent objects is missing: every field shows the
			// literal N and the item image shows not-have.
			mTextName.setText("N");
			mTextTicket.setText("N");
			mTextSocial.setText("N");
			mTextPhysical.setText("N");
			mTextParameter.setText("N");
			mTextCoin.setText("N");
			mTextGold.setText("N");
			mTextSilverTicket.setText("N");
			mTextGoldTicket.setText("N");
			mTextProgress.setText("N");

			mImageEditem.setImageResource(R.drawable.status_image_nothave);
		}

		// メニュー系画面共通の設定
		setBgmParam(R.raw.bgm_menu, true);
	}

	/**
	 * Closes the push settings popup if it is showing and returns true only in that case.
	 * Otherwise it returns false and changes nothing.
	 */
	@Override
	protected boolean onBackPressedIntermidiate()
	{
		boolean ret = false;
		if (mPopupPushSettings != null && mPopupPushSettings.isShowing())
		{
			// プッシュ通知設定ポップアップのクローズ
			mPopupPushSettings.hide();
			ret = true;
		}
		return ret;
	}

	/**
	 * 進捗のテキストに値を設定します。
	 */
	private void setTextProgress()
	{

		// 現在の進捗をStoryProgress構造体で取得
		StoryManageConst.StoryProgress progress = (new StoryManageConst()).new StoryProgress();
		// Decodes the last read story code into chapter and story numbers held in progress. A
		// stored story counts from 0, so the branches below mostly show story + 1 as the episode.
		StoryManageConst.convertCodeToProgress(mViewStoryData.getLastReadStory(), progress);
		DebugUtil.log("StoryActivity.onCreate() - progress.chapter = " + progress.chapter
				+ ",progress.story = " + progress.story);
		// Branch order matters. A negative chapter shows N, story 0 shows 1-1 whatever the
		// chapter, and story 10 is handled before the general case. Otherwise chapter 2 story 4
		// shows 2-5. Chapters 10 through 13 show 10 - story + 1 with spaces, so chapter 11 story 3
		// gives 10 - 4. A chapter above 13 shows N.
		if (progress.chapter < 0)
		{

			// 未プレイ
			mTextProgress.setText("N");

		}
		else if (progress.story == 0)
		{

			// 進捗が0の時は1-1
			mTextProgress.setText("1-1");

		}
		else if (progress.story == 10)
		{

			// Story 10 is the end of a chapter, so the next chapter's first episode is shown:
			// chapter 3 story 10 gives 4-1. Chapter 10 or later gives 10-10.
			if (progress.chapter < 10)
			{

				// 次の章の1話目
				mTextProgress.setText((progress.chapter + 1) + "-1");

				// ミッションが無く、中継フラグが立っている場合は中継ストーリーの進捗を表示
				if (EpisodeResourceConst.getUnclearedMissionIndex(this, progress.chapter) < 0
						&& progress.chapter == 9 && mGetEndingData != null
						&& mGetEndingData.getMidFlow() != null && mGetEndingData.getMidFlow().equals("true"))
				{
					// Reached only at the end of chapter 9, with a negative uncleared mission
					// index and a mid flow value of exactly true. The mid code is decoded and its
					// story + 1 replaces the 9 + 1 label just set, so a mid story of 2 shows 10-3.
					StoryManageConst.StoryProgress mid = (new StoryManageConst()).new StoryProgress();
					StoryManageConst.convertCodeToProgress(mGetEndingData.getMidCode(), mid);
					mid.story += 1;
					mTextProgress.setText("10-" + mid.story);
				}

			}
			else
			{

				// 10章以降の最終話
				mTextProgress.setText("10-10");
			}

		}
		else if (progress.chapter < 10 && progress.story < 10)
		{

			// 通常は「chapter-story」
			mTextProgress.setText(progress.chapter + "-" + (progress.story + 1));

		}
		else if (progress.chapter <= 13)
		{

			// 中継章の場合「10 - story」
			mTextProgress.setText("10 - " + (progress.story + 1));
		}
		else
		{

			// 存在しない章の場合
			mTextProgress.setText("N");
		}
	}
}
