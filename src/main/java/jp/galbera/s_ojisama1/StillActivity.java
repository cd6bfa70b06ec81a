/*
 * Shows one premium still image for a story and lets the player replay that story or go back to
 * the premium list. The story and a zero-based character number come from Intent extras. The image
 * is downloaded into the background view, and the download is cancelled in onDestroy. A touch on
 * the screen reveals the button layout, a Handler hides it again 3 seconds later, and pausing or
 * pressing the play button cancels that pending hide.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.constant.StoryManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.ImageResourceManager;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.net.parser.GetPremiumXmlParser;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.sound.OnSeCompleteListener;
import jp.galbera.s_ojisama1.sound.Se;

public class StillActivity extends BaseActivity
{
	private Button					mBtnBack;
	private Button					mBtnPlay;
	private LinearLayout			mLayout;
	private LoadingImageView		mImageBackground;
	private ImageView				mImageView;
	/**
	 * Runnables posted here run on the thread that created the activity. mRunnable is made once in
	 * waitToVanish and reused. mRunFlag is true from scheduling until vanish runs.
	 */
	private Handler					mHandler	= new Handler();
	private Runnable				mRunnable;
	private boolean					mRunFlag;

	private ImageResourceManager	mManager;
	private int						mChara;
	private GetPremiumXmlData.Story	mStory;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 各種設定データを取得
		Intent intent = getIntent();
		// Zero-based character number, 0 when the extra is missing. The header switch maps 1 to
		// still_header_2 and so on up to 6; 0 and any other value give still_header_1.
		mChara = intent.getIntExtra("ExtraPremiumCharacterNum", 0);
		mStory =
				(GetPremiumXmlData.Story) intent.getSerializableExtra("ExtraStillStoryData");

		// レイアウトを設定
		setContentView(R.layout.still);

		// レイアウト等を取得
		mImageBackground = (LoadingImageView) findViewById(R.id.still_image_background);
		mLayout = (LinearLayout) findViewById(R.id.still_layout);
		mImageView = (ImageView) findViewById(R.id.still_header);
		mBtnBack = (Button) findViewById(R.id.still_btn_back);
		mBtnPlay = (Button) findViewById(R.id.still_btn_play);

		// ヘッダーの表紙絵を選択
		switch (mChara)
		{
		case 1:
			mImageView.setImageResource(R.drawable.still_header_2);
			break;
		case 2:
			mImageView.setImageResource(R.drawable.still_header_3);
			break;
		case 3:
			mImageView.setImageResource(R.drawable.still_header_4);
			break;
		case 4:
			mImageView.setImageResource(R.drawable.still_header_5);
			break;
		case 5:
			mImageView.setImageResource(R.drawable.still_header_6);
			break;
		case 6:
			mImageView.setImageResource(R.drawable.still_header_7);
			break;
		default:
			mImageView.setImageResource(R.drawable.still_header_1);
			break;
		}

		// イメージのダウンロード実行
		if (mStory != null)
		{
			// The single-entry image view and URL lists are paired by position. When mStory is
			// null nothing is downloaded.
			mManager = new ImageResourceManager();
			ArrayList<LoadingImageView> imageList = new ArrayList<LoadingImageView>();
			imageList.add(mImageBackground);

			// loading処理
			mImageBackground.setLoading(-1);

			ArrayList<String> urlList = new ArrayList<String>();
			urlList.add(mStory.getStillImage());
			mManager.execute(this, getApplicationContext(), imageList, urlList, null);
		}

		// ヘッダの右上ボタンを表示
		setHeaderRightButtonLayout(mBtnBack);

		// 戻るボタンにイベント処理を設定
		mBtnBack.setOnClickListener(new View.OnClickListener()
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
								// プレミアム画像一覧画面のAPIを実行し、プレミアム画像一覧画面へ遷移
								final GetPremiumXmlData data = new GetPremiumXmlData();
								// mChara + 1 rebuilds the one-based id for the request, while the
								// zero-based mChara goes back as ExtraPremiumCharacterNum,
								// matching how StatusActivity opens the list.
								executeApi(ApiUrlRequest.getGetPremiumUrl(CommonData.getUserId(getApplicationContext()), mChara + 1),
										new GetPremiumXmlParser(), data,
										getApplicationContext(), -1, null,
										new XmlResourceManager.OnXmlDownloadedListener()
										{
											@Override
											public void onDownloaded()
											{
												transit("PremiumListActivity",
														"ExtraPremiumGetPremium", data,
														"ExtraPremiumCharacterNum", mChara,
														true);
											}
										});
							}
						});
			}
		});

		// 再生ボタンにタッチイベント処理を設定
		mBtnPlay.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Only ACTION_UP is consumed with true. Other actions return false, so the
				// button's normal touch handling still runs.
				boolean ret = true;
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP)
				{
					// ストーリーを再生
					if (mStory == null)
					{
						// キャンセル
					}
					else
					{
						// Replay starts only when the story code maps to a KS file name. The
						// still-playing flag and the story and character in MainApplication are
						// set before launch so the return path can find them.
						String lname = CommonData.getLname(StillActivity.this);
						String fname = CommonData.getFname(StillActivity.this);
						NovelLauncher launcher = NovelLauncher.getInstance(StillActivity.this);
						String ksFileName =
								StoryManageConst.convertPremiumKsFileName(mStory.getStoryCode());

						// KSファイル名が存在する場合
						if (ksFileName != null)
						{
							// 静止画鑑賞からの再生中であることを記録
							CommonData.setIsStillPlaying(StillActivity.this, true);

							// 再生終了後に戻るためのストーリーとキャラクターを保持
							MainApplication.mStory = mStory;
							MainApplication.mChara = mChara;

							launcher.start(mStory.getStoryCode(), ksFileName, lname, fname, true, null);
						}
					}
				}
				else
				{
					if (action == MotionEvent.ACTION_DOWN)
					{
						// Pressing the button cancels a pending hide, so the layout stays visible
						// while it is held.
						if (mRunFlag)
						{
							mHandler.removeCallbacks(mRunnable);
						}
						// サウンド再生
						Se.getInstance().play(getApplicationContext(), R.raw.appli07b);
					}
					ret = false;
				}
				return ret;
			}
		});
		setBgmParam(R.raw.bgm_menu, true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The layout starts hidden on every resume and is shown only by a screen touch.
		mLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Cancels the pending hide so it does not run while the activity is paused.
		if (mRunFlag)
		{
			mHandler.removeCallbacks(mRunnable);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The download starts only once, in onCreate, so it is cancelled when the screen closes.
		if (mManager != null)
		{
			mManager.cancelDownload();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only ACTION_DOWN restarts the hide timer. Returning false leaves the event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// ボタンを表示して3秒後に消去する
			waitToVanish();
		}
		return false;
	}

	/**
	 * 画面に表示されたボタンを、3秒後に消去します。
	 */
	private void waitToVanish()
	{

		// ボタンを表示
		mLayout.setVisibility(View.VISIBLE);
		if (mRunnable == null)
		{
			mRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					vanish();
				}
			};
		}
		// Removing before posting means repeated touches restart the 3000 ms countdown instead of
		// queueing several hides.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 3000);
		mRunFlag = true;
	}

	/**
	 * 画面に表示されたボタンを消去します。
	 */
	private void vanish()
	{

		// ボタンを非表示
		mLayout.setVisibility(View.INVISIBLE);
		// Cleared so that onPause and the play button skip removeCallbacks once the hide has run.
		mRunFlag = false;
	}
}
