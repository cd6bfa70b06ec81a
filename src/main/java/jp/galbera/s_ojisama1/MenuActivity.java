/*
 * Runs the main menu screen after app start-up. onCreate reads the StartAppXmlData extra, stores
 * parts of it in CommonData, wires each button so that a sound effect plays first and then one or
 * more API calls run through executeApi, with the filled data object handed to the next screen
 * through transit. onResume restarts the looping background slide animation, creates the billing
 * launcher once and refreshes the blinking New markers. A two-page tutorial popup is shown until
 * its second page is confirmed, and onBackPressed steps back through it. mData is the shared
 * source for names, counters, event ids and New checks, and every use of it tolerates null.
 */
package jp.galbera.s_ojisama1;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.nakamap.sdk.Nakamap;

import java.io.Serializable;
import java.util.ArrayList;

import jp.galbera.s_ojisama1.anim.AnimUtil;
import jp.galbera.s_ojisama1.anim.SimpleAnimation;
import jp.galbera.s_ojisama1.billing.BillingLauncher;
import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.menu.MenuListImageAdapter;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.CheckEditemXmlData;
import jp.galbera.s_ojisama1.net.data.GetEndingXmlData;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.net.data.GetInquiryXmlData;
import jp.galbera.s_ojisama1.net.data.GetNewsXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.data.GetTakeoverXmlData;
import jp.galbera.s_ojisama1.net.data.StartAppXmlData;
import jp.galbera.s_ojisama1.net.data.ViewLifepointXmlData;
import jp.galbera.s_ojisama1.net.data.ViewStoryXmlData;
import jp.galbera.s_ojisama1.net.data.ViewTicketXmlData;
import jp.galbera.s_ojisama1.net.parser.CheckEditemXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetEndingXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetEventXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetInquiryXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetNewsXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.net.parser.GetTakeoverXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewLifepointXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewStoryXmlParser;
import jp.galbera.s_ojisama1.net.parser.ViewTicketXmlParser;
import jp.galbera.s_ojisama1.notice.NewsCheckService;
import jp.galbera.s_ojisama1.novel.AppLauncher;
import jp.galbera.s_ojisama1.novel.MinigameLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

/**
 * メニュー画面アクティビティ
 */
public class MenuActivity extends BaseActivity {

	// アタッチドデータ
	private StartAppXmlData mData;		   // アプリ起動で使用されるデータ
	
	// 背景アニメ用
	private ImageView mBackground;	// アニメーション対象の背景画像
	
	// 課金
	private BillingLauncher mBilling;
	
	// View
	private Button mBtnEvent;
	private TextView mTextName;
	private ImageView mImageTarget; 	// ターゲット画像ボタン
	private Button mBtnTicket;

	private Button mBtnRecover;
	private Button mBtnTarget;
	private Button mBtnStatus;
	private Button mBtnUp;
	private Button mBtnDown;
	private ListView mList;
	
	private Button mBtnDescription;		/* 説明 */
	private Button mBtnInquiry;			/* 問い合わせ */
	private Button mBtnNews;			/* お知らせ */
	private Button mBtnIntroduction;	/* 引継ぎ */

	private TextView mTextTicket;		/* 所持チケット */
	private TextView mTextSocial;		/* 社交性 */
	private TextView mTextPhysical;		/* 体力 */
	private TextView mTextParameter;	/* パラメータ */
	
	private ImageView mImageEventNew;	/* イベントにNew表示 */
	private ImageView mImageInquiryNew;	/* お問い合わせにNew表示 */
	private ImageView mImageNewsNew;	/* お知らせにNew表示 */
	
	// チュートリアル
	private Popup mTutorialPopup1;
	private Popup mTutorialPopup2;
	
	/** ストーリー画面への遷移メソッド */
	public static void startTransit(BaseActivity context, String dataExtraName, Serializable data, String valueExtraName, int value, boolean keepBgmPlaying) {
		// Delegates to the AppLauncher singleton, passing one named Serializable extra and one
		// named int extra plus whether the current BGM should keep playing.
		AppLauncher.getInstance(context).start(context, dataExtraName, data, valueExtraName, value, keepBgmPlaying);
	}
	
	/** ストーリー画面への遷移メソッド */
	public static void startTransit(BaseActivity context) {
		// Default transit with no extras and a chara value of -1; it keeps the BGM playing.
		startTransit(context, null, null, null, -1, true);
	}
	
	/**
	 * The set-up order matters: flags are reset and mData stored before setContentView, views are
	 * looked up before listeners are attached, and the BGM and tutorial come last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The event-story, big-event and minigame states are reset to 0 each time the menu is
		// created.
		super.onCreate(savedInstanceState);
		
		// ステータスフラグ初期化
		CommonData.setEventStoryState(this, 0);
		CommonData.setBigEventState(this, 0);
		CommonData.setMinigameState(getApplicationContext(), 0);
		
		// 固有データ取得
		mData = (StartAppXmlData)getIntent().getSerializableExtra("ExtraStartApp");
		// ローカルにも格納しておく
		if (mData != null) {
			// Target id and both name parts are copied into CommonData here. Later code such as
			// the target image lookup and the background choice reads the target id back from
			// CommonData, not from mData.
			CommonData.setTargetId(this, mData.getTarget());
			CommonData.setLname(this, mData.getName1());
			CommonData.setFname(this, mData.getName2());
		}

		// メニューリスト
		setContentView(R.layout.menu);
		
		// Every lookup below assumes R.layout.menu contains these ids; a missing id would return
		// null and fail when its listener is attached.
		mBtnEvent = (Button)findViewById(R.id.menu_btn_event);
		mBtnTicket = (Button)findViewById(R.id.menu_btn_ticket);
		mBtnRecover = (Button)findViewById(R.id.menu_btn_recover);
		mBtnTarget = (Button)findViewById(R.id.menu_btn_target);
		mBtnStatus = (Button)findViewById(R.id.menu_btn_status);
		mList = (ListView)findViewById(R.id.menu_list);
		mBtnUp = (Button)findViewById(R.id.menu_arrow_up);
		mBtnDown = (Button)findViewById(R.id.menu_arrow_down);
		mImageTarget = (ImageView)findViewById(R.id.menu_image_target);	/* 上のキャラクター画像ボタン */
		mBtnDescription = (Button)findViewById(R.id.menu_btn_description);
		mBtnIntroduction = (Button)findViewById(R.id.menu_btn_introduction);
		mBtnInquiry = (Button)findViewById(R.id.menu_btn_inquiry);
		mBtnNews = (Button)findViewById(R.id.menu_btn_news);	
		
		/* 各種New表示 */
		mImageEventNew = (ImageView)findViewById(R.id.menu_image_event_new);
		mImageInquiryNew = (ImageView)findViewById(R.id.menu_image_inquiry_new);
		mImageNewsNew = (ImageView)findViewById(R.id.menu_image_news_new);
		
		// 表示用の最新配信日時データ　比較
		boolean isPresentNew = false;
		// The present marker is new only when the server's latest present date is later than the
		// stored one; the stored date is then advanced, so the same date marks the list only once.
		// A date that compareDateString cannot handle is logged and leaves isPresentNew false.
		if (mData != null) {
			try {
				if (TextUtil.compareDateString(mData.getLatestPresentDate(), CommonData.getUserLatestPresentDate(this)) > 0) {
					isPresentNew = true;
					// 表示用の配信日時データ更新
					CommonData.setLatestPresetnDate(this, mData.getLatestPresentDate());
				}
			} catch(Exception e) {
				DebugUtil.err("MenuActivity.onCreate() - present date format is incorrect");
			}
		}
		// リストアダプタ設定
		final MenuListImageAdapter adapter = new MenuListImageAdapter(this, isPresentNew);
		mList.setAdapter(adapter);
		mList.setFadingEdgeLength(0);
		mList.setDividerHeight(0);
		mList.setHorizontalFadingEdgeEnabled(false);
		mList.setVerticalFadingEdgeEnabled(false);
		mList.setVerticalScrollBarEnabled(false);
		
		// Starts near the middle of the list on a position that is a multiple of 7. For example, a
		// count of 1000 gives 500 - 500 % 7 = 500 - 3 = 497, and a count of 0 gives position 0.
		mList.setSelection(mList.getCount() / 2 - mList.getCount() / 2 % 7);
		
		/* 開催中イベントリストの取得 */
		mBtnEvent.setEnabled(false);
		mBtnEvent.setBackgroundResource(R.drawable.menu_btn_event_disabled);
		mImageEventNew.setVisibility(View.INVISIBLE);
		// The event button starts disabled, with its disabled image and no New marker, and is
		// enabled only when mData carries event ids.
		if (mData != null) {
			final String eventIds = mData.getEventIds();
			// A null, empty or lone "," id string keeps the button disabled.
			if (eventIds != null && !eventIds.equals("") && !eventIds.equals(",")) {
				mBtnEvent.setEnabled(true);
				mBtnEvent.setBackgroundResource(R.drawable.menu_btn_event);
				mBtnEvent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
							
							@Override
							public void onSeComplete() {
								// イベント一覧取得API実行
		            	    	final GetEventXmlData data = new GetEventXmlData();
		            	    	// The KIND_EVENT_NOT_EXIST error kind is routed to the special
		            	    	// listener instead of the normal download callback.
		            	    	executeApi(
		            	    			ApiUrlRequest.getGetEventUrl(CommonData.getUserId(getApplicationContext()), "android"),
		            	    			new GetEventXmlParser(), data, getApplicationContext(), DeveloperError.KIND_EVENT_NOT_EXIST, 
		            	    			new OnSpecialErrorListener() {
											@Override
											public void onOccurred() {
												// イベント不存在 -> イベント一覧へ
				                            	   DebugUtil.log("MenuActivity.onCreate() - イベント不存在");
				                            	   // When no event exists, the event list is still
				                            	   // opened, with a null ExtraGetEvent.
				                            	   transit("EventListActivity", "ExtraGetEvent", null);
											}
					                   }, new XmlResourceManager.OnXmlDownloadedListener() {

										@Override
										public void onDownloaded() {
											// After a successful download the list opens and every
											// parsable id in the comma list is marked as seen, so
											// isEventNew returns false for them on later menu
											// starts.
											transit("EventListActivity", "ExtraGetEvent", data);
											setUserEventFlag(eventIds);
										}
		            	    	});
							}
						});
					}
				});
				// The New marker blinks when at least one listed event id has not been marked as
				// seen.
				if (isEventNew(eventIds)){
					mImageEventNew.setVisibility(View.VISIBLE);
					AnimUtil.setBlink(mImageEventNew);
				}
			}
		}
		
		mBtnTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {

					@Override
					public void onSeComplete() {
						// チケット所有数取得API実行
						final ViewTicketXmlData data = new ViewTicketXmlData();
						// The -1 error kind and null special listener mean only the normal
						// download callback leads on; the filled ViewTicketXmlData then goes to
						// TicketActivity.
						executeApi(
								ApiUrlRequest.getViewTicketUrl(CommonData.getUserId(getApplicationContext())),
								new ViewTicketXmlParser(), data, getApplicationContext(), -1, null,
								new XmlResourceManager.OnXmlDownloadedListener() {
									
									@Override
									public void onDownloaded() {
										// チケット画面へ
										transit("TicketActivity", "ExtraViewTicket", data);
									}
								});
					}
				});

			}
		});
		
        // チケット回復ボタン
    	mBtnRecover.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
						// ライフポイント取得API実行
						final ViewLifepointXmlData data = new ViewLifepointXmlData();
						// Same pattern as the ticket button, but the life point data goes to
						// RecoverActivity under ExtraViewLifepoint.
						executeApi(
								ApiUrlRequest.getViewLifepointUrl(CommonData.getUserId(getApplicationContext())),
								new ViewLifepointXmlParser(), data, getApplicationContext(), -1, null,
								new XmlResourceManager.OnXmlDownloadedListener() {
									
									@Override
									public void onDownloaded() {
										// チケット回復画面へ
										transit("RecoverActivity", "ExtraViewLifepoint", data);
									}
								});
					}
				});
			}
		});    	
    	
    	/** ターゲット変更ボタン */
    	setOnClickTransit(mBtnTarget, "TargetChangeActivity");

	    // ステータス(あらすじ)
        mBtnStatus.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
				    	// あらすじ(ストーリー閲覧状況)取得API実行
				    	final ViewStoryXmlData data = new ViewStoryXmlData();
				    	// The status screen needs a chain of calls: story progress first, then the
				    	// ED item check, and, only when the last read story is the ending, the
				    	// ending data too. Each call starts inside the previous one's download
				    	// callback.
				    	executeApi(
				    			ApiUrlRequest.getViewStoryUrl(CommonData.getUserId(getApplicationContext())),
				    			new ViewStoryXmlParser(), data, getApplicationContext(), -1, 
				    			null, new XmlResourceManager.OnXmlDownloadedListener() {
				    			
				    			@Override
				    			public void onDownloaded() {
				    				
				    				// EDイベ既読(CheckEditem)取得API実行
				    				final CheckEditemXmlData checkData = new CheckEditemXmlData();
				    				// Runs only after ViewStory succeeded, so data is filled when
				    				// checkData is read in the inner callback.
				    				executeApi(
				    						ApiUrlRequest.getCheckEditemUrl(CommonData.getUserId(getApplicationContext())),
				    						new CheckEditemXmlParser(), checkData, getApplicationContext(), -1, null,
				    						new XmlResourceManager.OnXmlDownloadedListener(){
				    							@Override
				    							public void onDownloaded() {
				    								// ステータス画面へ（EDイベを見ていたらGetEndingも呼び出す）
				    								StoryManageConst.StoryProgress crtProgress = new StoryManageConst().new StoryProgress();
				    								// The last read story code is turned into chapter
				    								// and story numbers held in crtProgress.
				    								StoryManageConst.convertCodeToProgress(data.getLastReadStory(), crtProgress);
				    								// Chapter 9 story 10 is treated as having reached
				    								// the ending; in that case GetEnding is fetched and
				    								// passed as a fourth extra. Any other progress opens
				    								// StatusActivity with three extras and a null name
				    								// with -1 in the fourth slot.
				    								if (crtProgress.chapter == 9 && crtProgress.story == 10) { //ED迎えていたら
						            				   // エンディング再開有効化アクセス
						    				    	  final GetEndingXmlData endingData = new GetEndingXmlData();
						    				    	  // MenuActivity.this is passed as the context here,
						    				    	  // while the outer calls pass the application
						    				    	  // context.
						    				    	  executeApi(
						    				    			ApiUrlRequest.getGetEndingUrl(CommonData.getUserId(MenuActivity.this)),
						    				    			new GetEndingXmlParser(), endingData, MenuActivity.this, -1, null,
						    				    			new XmlResourceManager.OnXmlDownloadedListener() {
									    				    			
									    				    			@Override
									    				    			public void onDownloaded() {
											    				                // ステータス画面へ
											    				            	   transit("StatusActivity", "ExtraStatusStartApp", mData,
											    				            			"ExtraViewStory", data,
											    				            			"ExtraCheckEditem", checkData,
											    				            			"ExtraGetEnding", endingData,
											    				            			true);	
									    				    			}
									    				    		});
										    				    }	
				    								else {
							                            // ステータス画面へ
								            		   transit("StatusActivity", "ExtraStatusStartApp", mData,
								            				"ExtraViewStory", data,
								            				"ExtraCheckEditem", checkData,
								            				null, -1,
								            				true);
				    								}
				    							}
				    						});
						    			}
						    	});
					}
				});
			}
		});

        // 上カーソルボタン
        mBtnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both arrows only move the list through the adapter; no API call or sound is
				// involved.
				adapter.up(mList);				
			}
		});
        
        // 下カーソルボタン
        mBtnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.down(mList);
			}
		});
        
		// ミニゲーム画面へ遷移
		Button minigameBtn = (Button) findViewById(R.id.menu_btn_minigame);
    	minigameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
				    	// The minigame is started through the MinigameLauncher singleton once the
				    	// sound effect completes, not through transit.
				    	MinigameLauncher.getInstance(MenuActivity.this).start();
					}
				});
			}
		});
    	
		/** チャットボタン (nakamap版) **/
		final Button chatBtn = (Button)findViewById(R.id.menu_btn_chat);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					@Override
					public void onSeComplete() {
						// Opens the Nakamap SDK chat view; the account base name used there is set
						// at the end of onCreate.
						Nakamap.showChatView();		// nakamap_sdkのチャット画面
					}
				});
			}
		});
		
    	/** 説明ボタン */
    	setOnClickTransit(mBtnDescription, "DescriptionActivity");
		 	
    	
    	// 引き継ぎボタン
    	mBtnIntroduction.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
				    	// 引き継ぎ取得API実行
				    	final GetTakeoverXmlData data = new GetTakeoverXmlData();
				    	// The fetched takeover data is passed to IntroductionActivity under
				    	// ExtraGetTakeover.
				    	executeApi(
				    			ApiUrlRequest.getGetTakeoverUrl(CommonData.getUserId(getApplicationContext())),
				    			new GetTakeoverXmlParser(), data, getApplicationContext(), -1, 
				    			null, new XmlResourceManager.OnXmlDownloadedListener() {
				    				
					    			@Override
					    			public void onDownloaded() {
					                    // 引き継ぎ画面へ
					            	   transit("IntroductionActivity", "ExtraGetTakeover", data);
					    			}
					    	});
				}
				 });

			}
		});
    	// お問い合わせボタン
        mBtnInquiry.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
				    	// 問い合わせ一覧取得API実行
				    	final GetInquiryXmlData data = new GetInquiryXmlData();
				    	// A KIND_GET_INQUIRY error and a normal download both open
				    	// InquiryReplyActivity with the same data object; only the log differs.
				    	executeApi(
				    			ApiUrlRequest.getGetInquiryUrl(CommonData.getUserId(getApplicationContext())),
				    			new GetInquiryXmlParser(), data, getApplicationContext(), DeveloperError.KIND_GET_INQUIRY, 
				    			new OnSpecialErrorListener() {
								
								@Override
								public void onOccurred() {
									DebugUtil.log("MenuActivity.onCreate() - お問い合わせ返答取得失敗");
                            	   // On this error path, data holds whatever the parser filled,
                            	   // which may be nothing.
                            	   transit("InquiryReplyActivity", "ExtraGetInquiry", data);
								}
							}, new XmlResourceManager.OnXmlDownloadedListener() {
				    				
					    			@Override
					    			public void onDownloaded() {
				                        // NextActivity起動
				            	    	transit("InquiryReplyActivity", "ExtraGetInquiry", data);	
					    			}
					    	});	
				}
				});

			}
		});
        
    	// お知らせボタン
        mBtnNews.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
					
					@Override
					public void onSeComplete() {
						// お知らせ
						final GetNewsXmlData data = new GetNewsXmlData();
						// Paging starts from a count of 0, so the first request asks for page "1".
						getNews(data, 0);
					}
				});
			}
		});
        
        /* コンテンツ別の特殊表示 */
        // ターゲット画像ボタン
		int RES_ID[] = {
			R.drawable.menu_text_target_1,
			R.drawable.menu_text_target_2,
			R.drawable.menu_text_target_3,
			R.drawable.menu_text_target_4,
			R.drawable.menu_text_target_5,
			R.drawable.menu_text_target_6,
			R.drawable.menu_text_target_7
		};
		// Target ids start at 1, so the id maps to a 0-based index into RES_ID, which holds 7
		// entries. An id of 0 or less leaves the image and its click unset.
		final int targetNum = CommonData.getTargetId(this) - 1;
		if (targetNum >= 0){
			// The premium link below uses targetNum + 1 in the URL and passes the 0-based
			// targetNum as ExtraPremiumCharacterNum.
			mImageTarget.setImageResource(RES_ID[targetNum]);

			// 既購入追加課金へのリンク
			mImageTarget.setOnClickListener(new View.OnClickListener() {
	    		@Override
				public void onClick(View v) {
					Se.getInstance().play(getApplicationContext(), R.raw.appli01b, new OnSeCompleteListener() {
						
						@Override
						public void onSeComplete() {
					    	// プレミアムリスト(既購入商品確認)取得API実行
					    	final GetPremiumXmlData data = new GetPremiumXmlData();
					    	executeApi(
					    			ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(getApplicationContext()), targetNum + 1 ),
					    			new GetPremiumXmlParser(), data, getApplicationContext(), -1, 
					    			null, new XmlResourceManager.OnXmlDownloadedListener() {
					    				
						    			@Override
						    			public void onDownloaded() {
						            	   transit("PremiumListActivity", "ExtraPremiumGetPremium", data, "ExtraPremiumCharacterNum", targetNum, true); // このキャラのプレミアムリスト画面へ遷移
						    			}
						    	});
							
						}
					});
				}
			});
	       }
        
        /** 各種データの常時表示 */
		mTextName = (TextView) findViewById(R.id.menu_text_name);
		mTextTicket = (TextView) findViewById(R.id.menu_text_ticket);
		mTextSocial = (TextView) findViewById(R.id.menu_text_social);
		mTextPhysical = (TextView) findViewById(R.id.menu_text_physical);
		mTextParameter = (TextView) findViewById(R.id.menu_text_parameter);
		
		TextView[] textViews = {
			mTextName, mTextTicket, mTextSocial, mTextPhysical, mTextParameter		
		};
		String[] texts = {
			"田中虎の次郎", "5", "99999", "100", "-100"
		};
		
		// The real values are written only when DebugUtil.displayTextOutline returns false for
		// these views and texts.
		if (!DebugUtil.displayTextOutline(textViews, texts)) {
			if (mData != null) {
				// Both name parts are joined. An empty result shows "N".
				String name = mData.getName1() + mData.getName2();
				if (name == null || name.equals("")) {
					mTextName.setText("N");
				}
				else {
					// The first character gets the #f9b46a color and the rest black. For example,
					// a three-character name has 1 character colored and 2 in black; a
					// one-character name gets only the colored part.
					String html = "<font color=#f9b46a>" + name.substring(0, 1) + "</font>";
					if (name.length() >= 2) {
						html += "<font color=#000000>" +  name.substring(1, name.length()) + "</font>";
					}
					mTextName.setText(Html.fromHtml(html));
				}
				
				// Numbers are turned into text by concatenating them with an empty string.
				mTextTicket.setText("" + mData.getStoryTicket());
				mTextSocial.setText("" + mData.getSocialPoint());
				mTextPhysical.setText("" + mData.getLifePoint());
				mTextParameter.setText("" + mData.getPaParamter());
			} else {
				// Without start-up data every field shows "N".
				mTextName.setText("N");
				mTextTicket.setText("N");
				mTextSocial.setText("N");
				mTextPhysical.setText("N");
				mTextParameter.setText("N");
			}
		}
		
		/* 各種New表示 */
		mImageEventNew = (ImageView)findViewById(R.id.menu_image_event_new);
		// The three New marker views are looked up again; startNewBlink in onResume reads these
		// fields.
		mImageInquiryNew = (ImageView)findViewById(R.id.menu_image_inquiry_new);
		mImageNewsNew = (ImageView)findViewById(R.id.menu_image_news_new);
		
		// メニューＢＧＭ再生
		this.setBgmParam(R.raw.bgm_menu, true);
		
		// チュートリアル（2度目以降は不要）
		boolean isTutorialShowed = (Boolean) PrefUtil.getPref(this, "PrefS_Ojisama", "PrefKeyTutorialMenu", PrefUtil.TYPE_BOOLEAN);
		// The tutorial pref is set only when the second popup's OK is pressed, so leaving earlier
		// shows the tutorial again on the next menu start.
		if (!isTutorialShowed) {
			showTutorialPopup();
		}
		// Still and event playback flags are cleared, and the static story and chara on
		// MainApplication are reset to null and -1.
		CommonData.setIsStillPlaying(this, false);
		CommonData.setIsEventPlaying(this, false);
		MainApplication.mStory = null;
		MainApplication.mChara = -1;
		
		// nakamap ユーザ名指定
		if (mData != null) {
			// The Nakamap account base name is the concatenated name, set only when start-up data
			// exists.
			Nakamap.sharedClient().setNewAccountBaseName(mData.getName1() + mData.getName2());
		}
    }
    
	/**
	 * The billing launcher, created lazily in onResume, is finalized before the activity is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		if (mBilling != null) {
			mBilling.finalize();
		}
		
		super.onDestroy();
	}
    
    /* お知らせチェックサービスの定期起動を登録 */
	@SuppressWarnings("unused")
	private void scheduleNewsCheckService() {
    	// Registers a repeating alarm that starts NewsCheckService every 3 hours: 60 * 60 * 1000 *
    	// 3 = 10,800,000 ms.
    	DebugUtil.log("TopActivity.scheduleNewsCheckService() - start");
    	final Intent i = new Intent(MenuActivity.this, NewsCheckService.class);
    	// FLAG_UPDATE_CURRENT with request code -1 reuses any matching pending intent and updates
    	// its extras instead of creating a second one.
    	final PendingIntent pendingIntent = PendingIntent.getService(
    	        this,
    	        -1, // Service Request Code
    	        i,
    	        PendingIntent.FLAG_UPDATE_CURRENT
    	    );
    	
    	final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    	// An inexact RTC alarm lets the system batch firings and does not wake the device; the
    	// first firing is due now.
    	alarmManager.setInexactRepeating(
    	        AlarmManager.RTC,
    	        System.currentTimeMillis(),
    	        60L * 60L * 1000L * 3L, // 3時間ごと
    	        pendingIntent);
	}
    
    /** お知らせを遡って表示するまで再帰呼び出しして全取得 */
    public void getNews(final GetNewsXmlData data, final int allNewsNum) {
    	/* ページ処理　再帰的に呼ばれる */
    	executeApi(
    			ApiUrlRequest.getGetNewsUrl((allNewsNum + 1) + "", CommonData.getUserId(getApplicationContext())),
    			new GetNewsXmlParser(), data, getApplicationContext(), DeveloperError.KIND_GET_NEWS,
    			new OnSpecialErrorListener() {
					@Override
					public void onOccurred() {
						// お知らせデータ取得失敗
                	   DebugUtil.log("MenuActivity.onCreate() - ニュースデータ取得失敗");
                	   // A KIND_GET_NEWS error still opens NewsActivity with what has been
                	   // gathered in data so far.
                	   transit("NewsActivity", "ExtraGetNews", data);
					}
                   },
                   new XmlResourceManager.OnXmlDownloadedListener() {
    					
		    			@Override
		    			public void onDownloaded() {
		    				// The same data object is reused across pages, so messages holds the
		    				// running total. Paging stops when the list is null or its size did
		    				// not grow.
		    				ArrayList<GetNewsXmlData.Message> messages = data.getMessages();
		    				if (messages == null) {	// エラーだった場合
		    			    	transit("NewsActivity", "ExtraGetNews", data);
		    				} else if (allNewsNum == messages.size()) {	// 1件も新しい情報が増えていない
		    			    	// Example: a first call with 0 fills 10 messages, so the next
		    			    	// request asks for page "11"; if the size is still 10 afterwards,
		    			    	// NewsActivity opens.
		    			    	transit("NewsActivity", "ExtraGetNews", data);
			            	} else {	   	// 新しい情報が増えていたら再読みのため再起
			            		// A size that grew triggers another request starting after the
			            		// last message held.
			            		getNews(data, messages.size());
			            	}
		    			}
		    	});
    }
    
	/**
	 * Runs on every return to the menu, so the animation, the billing set-up check and the New
	 * markers are refreshed each time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// 背景画像のアニメーション開始
		try {
			// An OutOfMemoryError while loading the background is retried once after System.gc();
			// a second failure is only logged and the menu stays without the animation.
			startAnimation();
		} catch(OutOfMemoryError e) {
			DebugUtil.err("MenuActivity.onResume() - OutOfMemoryError1回目");
			System.gc();
			try {
				startAnimation();
			} catch(OutOfMemoryError e2) {
				DebugUtil.err("MenuActivity.onResume() - OutOfMemoryError2回目");
			}
		}
		
		// 課金処理の初期化
    	if (mBilling == null) {
    		// Billing is created and initialized only once per activity instance; onDestroy
    		// finalizes it.
    		mBilling = new BillingLauncher();
    		mBilling.init(this);
    	}
    	
    	// New表示点滅開始
    	startNewBlink();
	}
	
    /**
     * The background animation is cleared on pause, and onResume builds a fresh layer and
     * animation chain.
     */
    @Override
    public void onPause() {
    	super.onPause();
    	
    	if (mBackground != null) {
	    	// 背景画像のアニメーション停止
			mBackground.clearAnimation();
    	}
    }
    
    /**
     * Back presses are ignored while the first tutorial popup is showing.
     */
    @Override
    public void onBackPressed() {
    	
    	DebugUtil.log("MenuActivity.onBackPressed() - start");
    	
		// With page 1 showing, nothing happens.
		if (mTutorialPopup1 != null && mTutorialPopup1.isShowing()) {
			/* チュートリアルダイアログ表示中は何もしない */
		}
		/* チュートリアルダイアログ表示後の操作中のみ一段戻る */
		else if(mTutorialPopup1 == null || mTutorialPopup2 == null || !mTutorialPopup2.isShowing()) {
			// Normal back handling applies when no tutorial was created or page 2 is not showing.
			super.onBackPressed();
		}
		else {
			// With page 2 showing, it is hidden and page 1 is shown again; page 1's button then
			// builds a new page 2.
			mTutorialPopup2.hide();
			mTutorialPopup1.switchShow();
		}
    }
    
    /** チュートリアル表示 */
    private void showTutorialPopup() {

    	// 1枚目
    	mTutorialPopup1 = new Popup(
				this,
				Popup.KIND_BUTTON_ONE,
				R.drawable.popup_howtoproceed_story_1,
				R.drawable.popup_btn_next,
				-1,
				new PopupListener() {
					@Override
	    			public void onClickYes(View v) {
						// Page 2 is built only when page 1's button is pressed, so mTutorialPopup2
						// stays null until then.
						mTutorialPopup1.hide();
						
				    	// 2枚目
				    	mTutorialPopup2 = new Popup(
								MenuActivity.this,
								Popup.KIND_BUTTON_ONE,
								R.drawable.popup_howtoproceed_story_2,
								R.drawable.popup_btn_ok,
								-1,
								new PopupListener() {
									
									@Override
					    			public void onClickYes(View v) {
										// The pref is written only here, after the final OK.
										mTutorialPopup2.hide();
										// ２回目以降は出さない
										PrefUtil.setPref(getApplicationContext(), "PrefS_Ojisama", "PrefKeyTutorialMenu", true);
					    			}
								});
						// Page 2 is shown after page 1 is hidden, so only one popup is visible at
						// a time.
						mTutorialPopup2.switchShow();
					}
				}
		);
		// Page 1 is shown immediately from onCreate.
		mTutorialPopup1.switchShow();
    }
    
    // 背景画像アニメーションの開始    
    private void startAnimation() {
    
    	// The views added by the previous onResume are removed first, so layers do not pile up
    	// over repeated resumes.
    	LinearLayout layout = (LinearLayout)findViewById(R.id.menu_layout);
    	// 前回のonResumeで追加したレイヤーを外す
    	layout.removeAllViews();
    	
    	// 白背景
    	layout.setBackgroundColor(Color.WHITE);
    	
    	// 下地レイヤー
    	LinearLayout baseLayer = new LinearLayout(this);
    	// The base layer fills the menu layout, and mBackground is added into it after the image
    	// is chosen.
    	baseLayer.setBackgroundResource(R.drawable.menu_background_base);
    	baseLayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	layout.addView(baseLayer);
    	
    	// 背景画像アニメーション対象
    	mBackground = new ImageView(this);
    	
    	// Target ids 1 to 6 use bundled drawables. A higher id loads "menu_background_" plus the
    	// id through setKpcBitmapWithResizing; for example, id 7 gives "menu_background_7".
    	try {
			// 選択キャラにより背景画像変更
			int bgRes[] = {
				R.drawable.menu_background_1,
				R.drawable.menu_background_2,
				R.drawable.menu_background_3,
				R.drawable.menu_background_4,
				R.drawable.menu_background_5,
				R.drawable.menu_background_6,
			};
			// num is 0-based; an id of 0 or less gives a negative index, and the exception it
			// throws is caught below.
			int num = CommonData.getTargetId(this) - 1;
			if (num < bgRes.length) {
				mBackground.setImageResource(bgRes[CommonData.getTargetId(this) - 1]);
			} else {
				setKpcBitmapWithResizing(mBackground, "menu_background_" + (num + 1));
			}
    	} catch (Exception e) {
    		// Any failure while setting the image returns before mBackground is added or animated,
    		// leaving only the base layer.
    		return;
    	}
    	mBackground.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	baseLayer.addView(mBackground);
    	
    	/* アニメーション設定 */
    	final int SLIDE_FADE_OUT_START_MILLISOCONDS = 40000;	/* フェードアウトするまでの時間 */
    	// The slide lasts 40 s, the fade-out 3 s, the transparent repositioning 3 s and the
    	// fade-in 3 s.
    	final int SLIDE_FADE_OUT_STARTED_MILLISOCONDS = 3000;	/* フェードアウト時間 */
    	final int FADEIN_MILLISENCONDS = 3000;					/* フェードインの期間 */
    	final int WAIT_MILLISENCONDS = 3000;					/* フェードイン開始までの待機期間 */
    	
    	int width = DisplayUtil.getDisplayWidth(this);	/* 画面幅 */
    	
    	float beforeX = 0.0f;	/* 開始時点 */
    	// All positions are scaled from an 800-pixel-wide layout. On an 800 px screen the image
    	// slides 270 px left over 40 s, which is 0.00675 px per ms.
    	float afterX = -width * 270.0f / 800.0f;	/* 表示終了まで移動したい距離 */
    	// The position after the fade-out keeps the same speed for 3 more seconds; on 800 px, -270
    	// - 0.00675 * 3000 = -290.25.
    	float afterAfterX = afterX - (-afterX / SLIDE_FADE_OUT_START_MILLISOCONDS) * SLIDE_FADE_OUT_STARTED_MILLISOCONDS; /* フェードアウト終了時の位置 */
    	// The fade-in ends 210 px right of the start on an 800 px screen.
    	float beforeReturnX = width * 210.0f / 800.0f;	/* フェードイン終了時の位置 */
    	// The fade-in starts 3 seconds of travel further right, 210 + 20.25 = 230.25 on 800 px, so
    	// the 3 s fade-in moves left at the same speed as the slide.
    	float afterReturnX = beforeReturnX + ((beforeX - afterX) / SLIDE_FADE_OUT_START_MILLISOCONDS) * WAIT_MILLISENCONDS; /* フェードイン開始直前の位置 */
    	
    	// 左へ移動
    	TranslateAnimation animSlide = new TranslateAnimation(0, afterX, 0, 0);
    	// The first slide runs only once; later loops go from set1 through animSlide3 and back to
    	// set1.
    	animSlide.setDuration(SLIDE_FADE_OUT_START_MILLISOCONDS);
    	
    	// 途中フェードアウト
    	AnimationSet set1 = new AnimationSet(false);
    	AlphaAnimation animOut = new AlphaAnimation(1, 0);	// フェードアウト
    	TranslateAnimation animSlide2 = new TranslateAnimation(afterX, afterAfterX, 0, 0);	// ちょっとスライドしつつ
    	set1.addAnimation(animOut);
    	set1.addAnimation(animSlide2);
    	// The set's duration applies to both the fade and the extra slide, so they end together;
    	// fill-after keeps the image transparent and in place when set1 ends.
    	set1.setDuration(SLIDE_FADE_OUT_STARTED_MILLISOCONDS);
    	set1.setFillAfter(true);

    	
    	// 透明待機
    	AlphaAnimation animOut2 = new AlphaAnimation(1, 0);
    	// animOut2 is configured but never started by the chain below.
    	animOut2.setDuration(SLIDE_FADE_OUT_STARTED_MILLISOCONDS);
    	animOut2.setFillAfter(true);
    	
    	// 次の開始位置までスライド
    	AnimationSet set2 = new AnimationSet(false);
    	// A 0-to-0 alpha keeps the image invisible while it jumps from the far left to the fade-in
    	// start.
    	AlphaAnimation animStop1 = new AlphaAnimation(0, 0);	// 透明で固定
    	TranslateAnimation animReturn = new TranslateAnimation(afterAfterX, afterReturnX, 0, 0);	// 位置だけ移す
    	set2.addAnimation(animStop1);
    	set2.addAnimation(animReturn);
    	set2.setDuration(WAIT_MILLISENCONDS);
    	set2.setFillAfter(true);
    	    	    	
    	// フェードイン
    	AnimationSet set3 = new AnimationSet(false);
    	AlphaAnimation animIn = new AlphaAnimation(0, 1);	// 透明が不透明に
    	// Fading in while moving from afterReturnX to beforeReturnX keeps the speed continuous.
    	// This set has no fill-after; animSlide3 starts from the same beforeReturnX.
    	TranslateAnimation animKeep1 = new TranslateAnimation(afterReturnX, beforeReturnX, 0, 0);	// スライドしつつ
    	set3.addAnimation(animIn);
    	set3.addAnimation(animKeep1);
    	set3.setDuration(FADEIN_MILLISENCONDS);
    	
    	// フェードイン開始位置保持
    	AlphaAnimation animIn2 = new AlphaAnimation(0, 1);	// 透明が不透明に
    	animIn2.setDuration(FADEIN_MILLISENCONDS);
    	// animSlide3 covers the distance from beforeReturnX back to afterX at the original speed.
    	TranslateAnimation animSlide3 = new TranslateAnimation(beforeReturnX, afterX, 0, 0);	// 距離に従って速度変更して移動
    	// The duration is the distance divided by the speed; on 800 px, 480 / 0.00675 gives about
    	// 71,111 ms, whatever the screen width, since both values scale with width.
    	int fadeInDuration = (int)((beforeReturnX - afterX) / ((beforeX - afterX) / SLIDE_FADE_OUT_START_MILLISOCONDS));
    	animSlide3.setDuration(fadeInDuration);
    	
    	// アニメーション連結
    	animSlide.setAnimationListener(new SimpleAnimation(){
			@Override
			public void onAnimationEnd() {
				DebugUtil.log("MenuActivity.startAnimation() - set1");
				mBackground.startAnimation(set1);
			}
    	});
    	
    	set1.setAnimationListener(new SimpleAnimation(){
			@Override
			public void onAnimationEnd() {
				DebugUtil.log("MenuActivity.startAnimation() - set2");
				mBackground.startAnimation(set2);
			}
    	});
    	
    	set2.setAnimationListener(new SimpleAnimation(){
			@Override
			public void onAnimationEnd() {
				DebugUtil.log("MenuActivity.startAnimation() - set3");
				mBackground.startAnimation(set3);
			}
    	});
    	
    	set3.setAnimationListener(new SimpleAnimation(){
			@Override
			public void onAnimationEnd() {
				DebugUtil.log("MenuActivity.startAnimation() - animSlide3");
				mBackground.startAnimation(animSlide3);
			}
    	});
    	
    	// After the long slide the chain goes back to set1, so fade out, reposition, fade in and
    	// slide repeat until onPause clears the animation.
    	animSlide3.setAnimationListener(new SimpleAnimation(){
			@Override
			public void onAnimationEnd() {
				DebugUtil.log("MenuActivity.startAnimation() - set1");
				mBackground.startAnimation(set1);
			}
    	});
    	
    	// メニューのBG初回起動
    	mBackground.startAnimation(animSlide);
    	// The chain starts with the one-time 40 s slide from the start position.
    	DebugUtil.log("MenuActivity.startAnimation() - animSlide first start");
    }
    
    /**
     *  お知らせ・お問い合わせ返信などのNew表示
     */
    private void startNewBlink() {
    	
    	// 非表示に
    	mImageInquiryNew.setVisibility(View.INVISIBLE);
    	// Both markers start hidden on each resume; without start-up data they stay hidden.
    	mImageNewsNew.setVisibility(View.INVISIBLE);
    	
    	// 固有データからNEW判定
		boolean isNew;
		// isNew starts false, and any exception below leaves it false.
		if (mData != null) {
			isNew = false;

			// With no stored news date, the check falls back to ids. A null server id, or one
			// larger than the stored id, counts as new; a non-numeric id throws and is logged.
			String userLatestDate = CommonData.getUserLatestNewsDate(this);
			try {
				// With a stored date, news is new only when the server's latest news date is
				// later.
				if (userLatestDate.equals("")) {
					String mDataNewsId = mData.getLatestNewsId();
					if (mDataNewsId != null && Integer.parseInt(mDataNewsId) <= CommonData.getUserLatestNewsId(this)) {
						isNew = false;
					}
					else {
						isNew = true;
					}
				}
				else if (TextUtil.compareDateString(mData.getLatestNewsDate(), userLatestDate) > 0) {
					// The date comparison decides only when a stored date exists; equal or older
					// dates leave isNew false.
					isNew = true;
				}
			} catch(Exception e) {
				// A bad date or number is logged and no news marker is shown.
				DebugUtil.err("MenuActivity.onCreate() - news date format is incorrect");
			}
			
			// お知らせ
			if (isNew) {
				// Storing the server's date right after showing the marker means a later resume
				// with the same mData finds the dates equal and keeps the marker hidden.
				mImageNewsNew.setVisibility(View.VISIBLE);
				AnimUtil.setBlink(mImageNewsNew);
				
				CommonData.setLatestNewsDate(this, mData.getLatestNewsDate());

			}
			// お問い合わせ
			if (mData.getLatestInquiryId() > CommonData.getUserLatestInquiryId(this)) {
				// The inquiry marker uses an integer id comparison and stores the new id, so each
				// higher id is flagged once.
				mImageInquiryNew.setVisibility(View.VISIBLE);
				AnimUtil.setBlink(mImageInquiryNew);

				CommonData.setLatestInquiryId(this, mData.getLatestInquiryId());
			}
		}
    }
    
    /** イベント新規判定 */
    private boolean isEventNew(String eventStr)
    {
    	// Any unseen id returns true at once; otherwise the result stays false.
    	boolean result = false;
    	if(eventStr != null && !eventStr.equals("")) {
    		// Ids are split on commas, so "3,5" checks 3 and 5; empty pieces fail to parse and are
    		// logged.
    		String events[] = eventStr.split(",");
    		if(events != null) {
    			for(String event : events) {
    				try {
    					// Unparsable pieces throw here and are skipped after logging.
    					int id = Integer.parseInt(event);
    					if(!CommonData.getUserEventFlag(this, id)) {
    						return true;
    					}
    				}
    				catch(Exception e) {
    	    			DebugUtil.err("MenuActivity.isEventNew() - " + e.getMessage());
    				}
    			}
    		}
    	}
    	
    	return result;
    }
    
    /** イベント既読 */
    private void setUserEventFlag(String eventStr)
    {
    	// Mirrors isEventNew's parsing, so every id that method can flag as new is the same id
    	// that gets marked here.
    	if(eventStr != null && !eventStr.equals("")) {
    		String events[] = eventStr.split(",");
    		if(events != null) {
    			for(String event : events) {
    				try {
    					// Each parsable id gets its seen flag set to true in CommonData.
    					int id = Integer.parseInt(event);
    					CommonData.setUserEventFlag(this, id, true);
    				}
    				catch(Exception e) {
    	    			// An unparsable piece is logged and the remaining ids are still processed.
    	    			DebugUtil.err("MenuActivity.setUserEventFlag() - " + e.getMessage());
    				}
    			}
    		}
    	}
    }
}
