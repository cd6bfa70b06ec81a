/*
 * Runs the mini-game screen: a character image, a name, love point and ranking texts taken from a
 * PoyoStatusXmlData downloaded before launch, and up to five star icons backed by
 * MinigameCountData. In stroke mode, a run of quick taps on the character plays a bounce
 * animation, and after a randomly chosen number of taps a touch request is sent; its reply updates
 * love point and ranking, spends one star and starts the recovery clock. Stars come back one per
 * 600 seconds, counted from a comma-separated base date kept in CommonData, and updateView applies
 * that recovery on every resume. Static methods reach the live screen through mInstance and
 * mHandler, which onCreate sets; onDestroy clears mInstance. The status data is serialized to a
 * private file on pause and read back on resume.
 */
package jp.galbera.s_ojisama1;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Random;

import jp.galbera.s_ojisama1.constant.MinigameCharacterConst;
import jp.galbera.s_ojisama1.constant.MinigameMessageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.data.MinigameCountData;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.minigame.GivePopup;
import jp.galbera.s_ojisama1.gui.minigame.HelpPopup;
import jp.galbera.s_ojisama1.gui.minigame.PoyoPoyoAnimation;
import jp.galbera.s_ojisama1.gui.minigame.PoyoPoyoAnimationListener;
import jp.galbera.s_ojisama1.gui.minigame.RankingPopup;
import jp.galbera.s_ojisama1.gui.minigame.Reward2Popup;
import jp.galbera.s_ojisama1.gui.minigame.Reward2PopupListener;
import jp.galbera.s_ojisama1.gui.minigame.RewardPopup;
import jp.galbera.s_ojisama1.gui.minigame.SpeakPopup;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.PoyoStatusXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoTouchXmlData;
import jp.galbera.s_ojisama1.net.parser.PoyoStatusXmlParser;
import jp.galbera.s_ojisama1.net.parser.PoyoTouchXmlParser;
import jp.galbera.s_ojisama1.notice.minigame.RecoverNotifyManager;
import jp.galbera.s_ojisama1.novel.NovelLauncher;
import jp.galbera.s_ojisama1.novel.ResourceManager;
import jp.galbera.s_ojisama1.novel.Util;
import jp.galbera.s_ojisama1.res.MyFont;
import jp.galbera.s_ojisama1.sound.Se;
import jp.galbera.s_ojisama1.twitter.TwitterUtils;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * ミニゲームアクティビティー
 */
public class MinigameActivity extends BaseActivity {
	/** オブジェクトの参照 */
	private static MinigameActivity mInstance = null;
	/** ハンドラの参照 */
	private static Handler mHandler = null;
	/** 表現の種類 */
	private int mFeelKind;
	/** ポヨスケのデータ */
	private PoyoStatusXmlData mXmlData;
	/** ストローク操作時か */
	private boolean mIsStrokeMode;
	/** タッチ処理中状態をブロックしているか */
	private boolean mIsProcessing;
	/** タッチするごとの処理 */
	private Runnable mRunnable;
	/** 時の星の数 */
	private static int mCount;
	/** タッチ回数 */
	private int mTouchCount;
	/** タッチ必要回数 */
	private int mTouchNeedCount;

	/** Api呼び出し用
	 * @see Twitter */
	public static Twitter sTwitter = null;
	/** Api呼び出し用
	 * @see RequestToken */
	public static RequestToken sRequestToken = null;

	/** ポヨスケのデータを表す定数のキー */
	private static final String INTENT_EXTRA_XML_DATA = "MinigameXmlData";
	/** ミニゲーム開始時の状態を表す定数のキー */
	private static final String INTENT_EXTRA_LAUNCH_STATE = "MinigameLaunchState";

	/** データのファイル名 */
	private static final String XML_DATA_FILE_NAME = "b511.dat";

	/** 報酬ポップアップ */
	private RewardPopup mPopupReward;
	/** 報酬ポップアップ2 */
	private Reward2Popup mPopupReward2;
	/** しゃべるポップアップ */
	private SpeakPopup mPopupSpeak;
	/** プレゼントポップアップ */
	private GivePopup mPopupGive;
	/** ランキングポップアップ */
	private RankingPopup mPopupRanking;
	/** ヘルプポップアップ */
	private HelpPopup mPopupHelp;

	/**
	 * アクティビティ遷移<br>
	 * （遷移前-ノベル画面）
	 */
	public static void startTransit(BaseActivity act) {
		// Opens no activity itself; it starts NovelLauncher with the stored last and first names
		// and the two ids exactly as given.
		NovelLauncher.getInstance(act).start("000101610", null,
				CommonData.getLname(act.getApplicationContext()),
				CommonData.getFname(act.getApplicationContext()), true,
				"000101710");
	}

	/**
	 * アクティビティ遷移<br>
	 * （遷移前-メニュー画面）
	 */
	public static void transit(final BaseActivity act) {
		// Launch state 0 opens the screen with the greeting message rather than the reward popup.
		MinigameActivity.transit(act, 0);
	}

	/**
	 * アクティビティ遷移<br>
	 * （遷移前-メニュー画面）
	 * @param act
	 * @param launchState - ポヨスケ開始時の状態
	 */
	public static void transit(final BaseActivity act, final int launchState) {
		// A null activity makes this a no-op. Otherwise the status is fetched first, and the
		// screen opens only from the download callback, so onCreate always receives a filled data
		// object as an extra.
		if (act != null) {
			/* Download poyo status */
			final PoyoStatusXmlData data = new PoyoStatusXmlData();
			act.executeApi(ApiUrlRequest.getPoyoStatusUrl(CommonData
					.getUserId(act.getApplicationContext())),
					new PoyoStatusXmlParser(), data, act, -1, null,
					new XmlResourceManager.OnXmlDownloadedListener() {
						@Override
						public void onDownloaded() {
							// Only state 1 is put into the intent; any other value opens the
							// screen with the default extra, which onCreate reads as 0.
							if (launchState == 1) {
								act.transit("MinigameActivity",
										INTENT_EXTRA_XML_DATA, data,
										INTENT_EXTRA_LAUNCH_STATE, 1, false);
							} else {
								act.transit("MinigameActivity",
										INTENT_EXTRA_XML_DATA, data, false);
							}
						}
					});
		}
	}

	/**
	 * ポヨスケのデータを取得します
	 */
	public static PoyoStatusXmlData getXmlData() {
		// Returns null when no screen is alive, because onDestroy clears mInstance.
		return mInstance != null ? mInstance.mXmlData : null;
	}

	/**
	 * ポヨスケのデータをセットします
	 */
	public static void setXmlData(final PoyoStatusXmlData xmlData) {
		// Silently ignored when no screen exists, so callers can't count on the value being kept.
		if (mInstance != null) {
			mInstance.mXmlData = xmlData;
		}
	}

	/**
	 * 報酬ポップアップを表示します
	 */
	public static void showRewardPopupStatic() {
		if (mInstance != null) {
			mInstance.showRewardPopup();
		}
	}

	/**
	 * ポヨスケの回数と時などの表示を更新します
	 */
	public static void updateView() {
		// Every member read below goes through mInstance, so nothing happens before onCreate or
		// after onDestroy. The synchronized block stops two calls from recovering the same elapsed
		// time twice.
		if (mInstance != null) {
			synchronized (mInstance) {
				/* 回復の基準日時を取得 */
				final String pDateStr = CommonData
						.getMinigamePhysicalBaseDate(mInstance
								.getApplicationContext());
				DebugUtil.log("updateView() - 更新前のphysicalBaseDate="
						+ pDateStr);
				// A null base date leaves the stars and the clock untouched; an empty one means
				// the clock has stopped.
				if (pDateStr != null) {
					if (pDateStr.equals("")) {
						/* 基準日時が空の場合は回数を最大まで回復させる */
						for (int i = 0; i < 5; i++) {
							// Five increments always reach the maximum, since updateCountData
							// refuses to go past 5 and returns the stored value unchanged at the
							// cap.
							mCount = mInstance.updateCountData(true);
						}
						// Star icons may only be changed on the UI thread, so the redraw is posted
						// through the handler saved in onCreate.
						if (mHandler == null) {
							return;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								/* 時の星表示 */
								mInstance.showStar(mCount);
							}
						});
						return;
					}

					// The format is year, month, day, hour, minute, second. The month is
					// Calendar's zero-based field, both when it is written here and when
					// requestTouchServer writes it, so it round-trips without an offset.
					final String pDateStrs[] = pDateStr.split(",");
					// A string with fewer than six fields is left as it is, and no recovery
					// happens.
					if (pDateStrs != null && pDateStrs.length >= 6) {
						/* 前回の日時を取得 */
						final Calendar physicalBaseDate = Calendar
								.getInstance();
						try {
							physicalBaseDate.set(Calendar.YEAR,
									Integer.parseInt(pDateStrs[0]));
							physicalBaseDate.set(Calendar.MONTH,
									Integer.parseInt(pDateStrs[1]));
							physicalBaseDate.set(Calendar.DATE,
									Integer.parseInt(pDateStrs[2]));
							physicalBaseDate.set(Calendar.HOUR_OF_DAY,
									Integer.parseInt(pDateStrs[3]));
							physicalBaseDate.set(Calendar.MINUTE,
									Integer.parseInt(pDateStrs[4]));
							physicalBaseDate.set(Calendar.SECOND,
									Integer.parseInt(pDateStrs[5]));
						} catch (final Exception e) {
							// An unparsable field aborts the whole update without clearing the
							// stored string, so the same bad value is met again on the next
							// resume.
							return;
						}

						/* 現在の日時を取得 */
						final Calendar nowDate = Calendar.getInstance();

						/* 経過時間の計算 */
						float dt = (float) ((nowDate.getTimeInMillis() - physicalBaseDate
								.getTimeInMillis()) / 1000.0);
						/* 回復回数を算出（10分で1回） */
						int recovered = ((int) dt) / 600;
						/* （5回でストップ） */
						if (recovered > 5) {
							// The cap keeps the loop short; updateCountData would stop at 5
							// anyway.
							recovered = 5;
						}
						/* 経過分だけ1回ずつ処理を繰り返す */
						final int recoveredCount = recovered;

						/* 時の星数を読み込み */
						mCount = MinigameCountData.read(mInstance);
						// Each full 600 seconds since the base date restores one star, at most
						// five, and updateCountData stops at 5 anyway. Example: 25 minutes elapsed
						// gives dt = 1500 and recovered = 2, so the stored count rises by two.
						for (int i = 0; i < recoveredCount; i++) {
							mCount = mInstance.updateCountData(true);
						}

						if (mHandler == null) {
							return;
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								/* 時の星表示 */
								mInstance.showStar(mCount);
							}
						});

						// A full bar stops the clock by storing an empty base date. A clock set in
						// the future (dt of zero or less) is reset the same way, which also sends
						// the next call down the refill-to-five branch.
						if (dt <= 0 || mCount == 5) {
							CommonData.setMinigamePhysicalBaseDate(mInstance
									.getApplicationContext(), "");
							return;
						} else if (mCount == 0) {
							// With zero stars and nothing recovered the base date stays put, so
							// the elapsed time keeps counting toward the first star.
							return;
						}

						/* 回復した回数分だけ、10分を足した日時を作る */
						physicalBaseDate.add(Calendar.SECOND, recoveredCount * 600);

						/* 日時を設定 */
						final String baseDateStr = physicalBaseDate.get(Calendar.YEAR)
								+ ","
								+ physicalBaseDate.get(Calendar.MONTH)
								+ ","
								+ physicalBaseDate.get(Calendar.DATE)
								+ ","
								+ physicalBaseDate.get(Calendar.HOUR_OF_DAY)
								+ ","
								+ physicalBaseDate.get(Calendar.MINUTE)
								+ ","
								+ physicalBaseDate.get(Calendar.SECOND);
						// Written back in the same six-field format that the parser above expects.
						CommonData.setMinigamePhysicalBaseDate(mInstance
								.getApplicationContext(), baseDateStr);
						DebugUtil.log("updateView() - 更新後のphysicalBaseDate="
								+ baseDateStr);

						/* 日時更新 */
						final Calendar newNowDate = Calendar.getInstance();
						// Recomputed against the moved base date, so the notification gets the
						// time spent toward the next star rather than the total elapsed time.
						dt = (float) ((newNowDate.getTimeInMillis() - physicalBaseDate
								.getTimeInMillis()) / 1000.0);

						/* 通知更新 */
						RecoverNotifyManager.update(mInstance, dt, mCount);
					}
				}
			}
		}
	}

	/**
	 * アニメーションを再生し、指定の値をパラメータに設定します
	 * @param love - 表示するラブポイント
	 * @param total_love - 設定するラブポイント合計
	 * @param ranking - 設定するランキング
	 * @param coin - 設定するコイン数
	 * @param isMessage - メッセージを表示するか
	 */
	public static void runPointUpAnimationStatic(final int love,
			final int total_love, final int ranking, final int coin,
			final boolean isMessage) {
		// The data fields are set before the animation, because runPointUpAnimation redraws the
		// love and ranking texts from mXmlData.
		if (mInstance != null) {
			if (mInstance.mXmlData != null) {
				mInstance.mXmlData.setLovePoint(total_love);
				mInstance.mXmlData.setRanking(ranking);
				// A negative coin value leaves the stored coins unchanged.
				if (coin >= 0) {
					mInstance.mXmlData.setCoin(coin);
				}
			}
			// isTouch false makes the animation pick a random face without consuming the love
			// value for a server request.
			mInstance.runPointUpAnimation(love, false, isMessage);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.galbera.s_ojisama1.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why the title is removed
		// here, ahead of choosing a layout.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 画面密度に応じたレイアウトを設定 */
		if (DisplayUtil.getDisplayDesity(this) <= 1.5f) {
			// Densities up to 1.5 get the low layout and anything higher the high one; both must
			// define every view id used below.
			setContentView(R.layout.minigame_low);
		} else {
			setContentView(R.layout.minigame_high);
		}
		// The static references are set before any static entry point or posted runnable can need
		// them.
		mInstance = this;
		mHandler = new Handler();
		Util.packageName = getPackageName();

		/* インテントからデータを取得 */
		mXmlData = (PoyoStatusXmlData) getIntent().getSerializableExtra(
				INTENT_EXTRA_XML_DATA);

		// mTouchNeedCount of -1 means no tap sequence is in progress; the first tap in stroke mode
		// starts one.
		mIsStrokeMode = false;
		mIsProcessing = false;
		mFeelKind = -1;
		mTouchNeedCount = -1;

		// loadText needs mXmlData, which has just been read from the intent, so it has to come
		// after the extra is read.
		loadResource();
		setVisibleMenuButton(false);
		setOnClickListener();

		/* ミニゲーム遷移時の処理を行う */
		CommonData.setMinigameState(getApplicationContext(), 1);

		/* テキストをロード */
		loadText();

		/* 起動時のメッセージを設定して表示 */
		final int state = getIntent().getIntExtra(INTENT_EXTRA_LAUNCH_STATE, 0);
		// State 1 opens the reward popup in place of the greeting, so the timed greeting and its
		// sound are skipped.
		if (state == 1) {
			showRewardPopup();
		} else {
			final Handler handler = new Handler();
			// The greeting waits 500 ms. showMessage with a negative kind chooses a time-of-day
			// message.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Se.getInstance()
							.play(getApplicationContext(), R.raw.ojipoyose3);
					showMessage(-1, true);
				}
			}, 500);
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(final Intent intent) {
		// Only intents whose data URI starts with the configured callback URL are handled; any
		// other new intent is ignored.
		if (intent != null && intent.getData() != null
				&& intent.getData().toString()
						.startsWith(getString(R.string.twitter_callback_url))) {
			final String verifier = intent.getData().getQueryParameter(
					"oauth_verifier");
			// The token exchange is a network call, so it runs in the background, and the result
			// comes back on the UI thread in onPostExecute.
			final AsyncTask<String, Void, AccessToken> task = new AsyncTask<String, Void, AccessToken>() {
				@Override
				protected AccessToken doInBackground(final String... params) {
					// sTwitter and sRequestToken must already hold the client and the request
					// token. If either is null the exception is caught below, null is returned and
					// the failure toast appears.
					try {
						return sTwitter.getOAuthAccessToken(sRequestToken,
								params[0]);
					} catch (final TwitterException e) {
						e.printStackTrace();
					} catch (final Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(final AccessToken accessToken) {
					if (accessToken != null) {
						successOAuth(accessToken);
					} else {
						showToast("twitter認証失敗");
					}
				}
			};
			task.execute(verifier);
		}
	}

	/**
	 * twitter認証成功時の処理
	 * @param accessToken
	 */
	private void successOAuth(final AccessToken accessToken) {
		// 保存
		TwitterUtils.storeAccessToken(this, accessToken);
		// The speak popup gets its resume callback so it can continue now that a token is stored.
		if (mPopupSpeak != null) {
			mPopupSpeak.onResume();
		}
	}

	/**
	 * トースト表示
	 */
	private void showToast(final String text) {
		// A short toast, used here only for the authorization failure.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.galbera.s_ojisama1.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		/* 永続化を試行 */
		try {
			// Status data is saved in a private file because it is dropped from memory below. A
			// write failure is ignored, and the data is then lost for this session.
			final FileOutputStream fos = openFileOutput(XML_DATA_FILE_NAME,
					MODE_PRIVATE);
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mXmlData);
			oos.close();
		} catch (final Exception e) {
			/* DO NOTHING */
		}
		/* データを破棄（再開時にファイルから復元する） */
		mXmlData = null;

		/* アニメーションをクリア */
		((ImageView) findViewById(R.id.minigame_image_chara)).clearAnimation();

		// The reward popup gets its pause callback so it can stop its own work while the screen is
		// hidden.
		if (mPopupReward != null) {
			mPopupReward.onPause();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.galbera.s_ojisama1.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Non-null only right after onCreate; after a pause, the data comes back from the file
		// written in onPause. If that read fails, mXmlData stays null, and the character image and
		// name-based features find no data.
		if (mXmlData == null) {
			/* 永続化データの復元を試行 */
			FileInputStream fis = null;
			try {
				fis = openFileInput(XML_DATA_FILE_NAME);
				final ObjectInputStream ois = new ObjectInputStream(fis);
				final PoyoStatusXmlData xd = (PoyoStatusXmlData) ois
						.readObject();
				if (xd != null) {
					mXmlData = xd;
				}
				ois.close();
			} catch (final Exception e) {
				/* DO NOTHING */
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (final Exception e) {
						/* DO NOTHING */
					}
				}
			}
		}

		/* BG画像を設定 */
		final Resources resources = getResources();
		// The background bitmap is reloaded on every resume; a null bitmap keeps whatever
		// background the layout already has.
		Bitmap bmBg = ResourceManager.loadBitmap(resources,
				"minigame_image_background", 1.0f);
		if (bmBg != null) {
			final BitmapDrawable background = new BitmapDrawable(resources,
					bmBg);
			if (background != null) {
				// setBackground exists from API level 16, so older devices need the older
				// setBackgroundDrawable call.
				if (Build.VERSION.SDK_INT < 16) {
					((LinearLayout) findViewById(R.id.minigame_layout_background))
							.setBackgroundDrawable(background);
				} else {
					((LinearLayout) findViewById(R.id.minigame_layout_background))
							.setBackground(background);
				}
			}
		}
		// Resets the face to normal and then applies star recovery for the time the screen was
		// away.
		loadCharacterResource(MinigameCharacterConst.MINIGAME_CHARACTER_KIND_NORMAL);
		updateView();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.galbera.s_ojisama1.BaseActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Popups are released first; clearing mInstance next makes every static entry point a
		// no-op from here on.
		DebugUtil.log("MinigameActivity.onDestory");
		/* アセットを破棄 */
		release();
		mInstance = null;
		Util.packageName = null;
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back closes the topmost popup in a fixed order; only when none handles it does the
		// activity close.
		if (mPopupSpeak != null && mPopupSpeak.isShowing()) {
			mPopupSpeak.hide();
			return;
		} else if (mPopupGive != null) {
			// The give popup gets the first chance to handle back itself, for example inside a
			// nested view, before it is simply hidden.
			if (mPopupGive.onBackPressed())
				return;
			else if (mPopupGive.isShowing()) {
				mPopupGive.hide();
				return;
			}
		}

		// While the second reward popup is showing, back is swallowed and the activity stays open.
		if (mPopupReward != null && mPopupReward.isShowing()) {
			mPopupReward.hide();
		} else if (mPopupReward2 != null && mPopupReward2.isShowing()) {
			/* 報酬ポップアップ2の表示中は何もしない */
		} else if (mPopupRanking != null && mPopupRanking.isShowing()) {
			mPopupRanking.hide();
		} else if (mPopupHelp != null && mPopupHelp.isShowing()) {
			mPopupHelp.hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * このクラスの持つポップアップをすべて破棄する
	 */
	public void release() {
		// Each popup is created lazily, so any of them may still be null here.
		if (mPopupSpeak != null) {
			mPopupSpeak.release();
		}
		if (mPopupGive != null) {
			mPopupGive.release();
		}
		if (mPopupReward != null) {
			mPopupReward.release();
		}
		if (mPopupReward2 != null) {
			mPopupReward2.release();
		}
		if (mPopupRanking != null) {
			mPopupRanking.release();
		}
		if (mPopupHelp != null) {
			mPopupHelp.release();
		}
	}

	/**
	 * プレゼントポップアップを閉じます
	 */
	public void hideGivePopup() {
		// Lets other code close the give popup; it does nothing if the popup was never created.
		if (mPopupGive != null) {
			mPopupGive.hide();
		}
	}

	/**
	 * アセットをロードします
	 */
	private void loadResource() {
		/* リソースをロード */
		((ImageView) findViewById(R.id.minigame_image_message))
				.setImageResource(R.drawable.minigame_image_message);
		((ImageView) findViewById(R.id.minigame_image_balloon))
				.setImageResource(R.drawable.minigame_image_balloon);
		((ImageView) findViewById(R.id.minigame_image_star1))
				.setImageResource(R.drawable.minigame_image_star);
		((ImageView) findViewById(R.id.minigame_image_star2))
				.setImageResource(R.drawable.minigame_image_star);
		((ImageView) findViewById(R.id.minigame_image_star3))
				.setImageResource(R.drawable.minigame_image_star);
		((ImageView) findViewById(R.id.minigame_image_star4))
				.setImageResource(R.drawable.minigame_image_star);
		((ImageView) findViewById(R.id.minigame_image_star5))
				.setImageResource(R.drawable.minigame_image_star);
		((Button) findViewById(R.id.minigame_btn_stroke))
				.setBackgroundResource(R.drawable.minigame_btn_stroke);
		((Button) findViewById(R.id.minigame_btn_speak))
				.setBackgroundResource(R.drawable.minigame_btn_speak);
		((Button) findViewById(R.id.minigame_btn_give))
				.setBackgroundResource(R.drawable.minigame_btn_give);
		((Button) findViewById(R.id.minigame_btn_return))
				.setBackgroundResource(R.drawable.minigame_btn_return);
		((Button) findViewById(R.id.minigame_btn_reward))
				.setBackgroundResource(R.drawable.minigame_btn_reward);
		((Button) findViewById(R.id.minigame_btn_ranking))
				.setBackgroundResource(R.drawable.minigame_btn_ranking);
		((Button) findViewById(R.id.minigame_btn_help))
				.setBackgroundResource(R.drawable.minigame_btn_help);
		// Chooses the background music for this screen, set to loop.
		setBgmParam(R.raw.bgm_minigame, true);
	}

	/**
	 * 表情に応じたキャラクタ画像をロードします
	 */
	private void loadCharacterResource(final int feelKind) {
		// Without status data the current image stays. The character index is target - 1, so
		// targets count from 1.
		if (mXmlData != null) {
			final int target = mXmlData.getTarget();
			final String filename = MinigameCharacterConst.getResourceName(
					target - 1, feelKind);
			if (filename != null) {
				final Bitmap bmChara = ResourceManager.loadBitmap(
						getResources(), filename, 1.0f);
				if (bmChara != null) {
					((ImageView) findViewById(R.id.minigame_image_chara))
							.setImageBitmap(bmChara);
				}
			}
		}
	}

	/**
	 * ボタンの表示・非表示を切り替えます
	 */
	private void setVisibleMenuButton(final boolean visible) {
		// INVISIBLE rather than GONE keeps the layout from shifting when the three buttons are
		// toggled.
		final int v = visible ? View.VISIBLE : View.INVISIBLE;
		((Button) findViewById(R.id.minigame_btn_reward)).setVisibility(v);
		((Button) findViewById(R.id.minigame_btn_ranking)).setVisibility(v);
		((Button) findViewById(R.id.minigame_btn_help)).setVisibility(v);
	}

	/**
	 * テキストをロードします
	 */
	private void loadText() {
		/* フォントを読み込む */
		final Typeface tf = MyFont.getMinigameTypeface(this);
		/* フォントを適用 */
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_name_caption), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_love_caption), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_ranking_caption), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_physical_caption),
				tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_name), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_love), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_ranking), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_message), tf);
		MyFont.setMinigameTypeface(
				(TextView) findViewById(R.id.minigame_text_balloon), tf);

		// The two name parts are joined without a separator. "Error" appears if the data or either
		// part is missing.
		final String name;
		if (mXmlData != null && mXmlData.getName1() != null
				&& mXmlData.getName2() != null) {
			name = mXmlData.getName1() + mXmlData.getName2();
		} else {
			name = "Error";
		}
		((TextView) findViewById(R.id.minigame_text_name)).setText(name);

		// The star count comes from MinigameCountData, not from the downloaded status.
		loadLoveRankingText();

		/* 時の星数を読み込み */
		final int count = MinigameCountData.read(this);
		showStar(count);
	}

	/**
	 * ラブポイントとランキングのテキストを表示します
	 */
	private void loadLoveRankingText() {
		// -1 marks missing data and is shown as "Error".
		int love = -1;
		int rank = -1;
		if (mXmlData != null) {
			love = mXmlData.getLovePoint();
			rank = mXmlData.getRanking();
		}
		String loveStr;
		if (love >= 0) {
			loveStr = love + "";
		} else {
			loveStr = "Error";
		}
		((TextView) findViewById(R.id.minigame_text_love)).setText(loveStr);
		String rankStr;
		// Rank 0 shows a blank before the suffix; only negative ranks show "Error".
		if (rank > 0) {
			rankStr = rank + "";
		} else if (rank == 0) {
			rankStr = " ";
		} else {
			rankStr = "Error";
		}
		((TextView) findViewById(R.id.minigame_text_ranking))
				.setText(rankStr + "位");
	}

	/**
	 * クリックリスナーを設定します
	 */
	private void setOnClickListener() {
		((ImageView) findViewById(R.id.minigame_image_chara)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Taps count only in stroke mode and while no earlier tap is still blocking input.
				DebugUtil.log("MinigameActivity#touch - start");
				/* ストロークモード時のみタッチを受け付ける */
				if (mIsStrokeMode && !mIsProcessing) {
					DebugUtil.log("MinigameActivity#touch - enabled");
					/* 処理中ブロック */
					mIsProcessing = true;
					/* 処理のリセット */
					if (mRunnable != null) {
						// Each accepted tap cancels any pending unblock and posts a fresh one, so
						// taps closer than 300 ms apart are dropped.
						mHandler.removeCallbacks(mRunnable);
					}
					/* 0.3秒以内のタッチは無視する */
					mRunnable = new Runnable() {
						@Override
						public void run() {
							mIsProcessing = false;
						}
					};
					mHandler.postDelayed(mRunnable, 300);

					/* 時の星が足りていたら回数に応じた処理 */
					if (MinigameCountData.read(MinigameActivity.this) >= 1) {
						final int count = getTouchNeedCount();

						// The first tap starts a sequence with a need of 5 to 7; each later tap
						// lowers it by one. Example: need 5 is set, then the next taps read 5, 4,
						// 3, 2, 1, so the sixth tap in a row sends the request.
						if (count <= 0) {
							mTouchCount = 0;
							setTouchNeedCount(new Random().nextInt(3) + 5);
						} else {
							mTouchCount++;
							setTouchNeedCount(count - 1);
						}

						/* SEを再生 */
						Se.getInstance().play(getApplicationContext(),
								R.raw.ojipoyose4);
						// From the third tap after the start the character shows the second touch
						// face.
						if (mTouchCount >= 3) {
							loadCharacterResource(MinigameCharacterConst.MINIGAME_CHARACTER_KIND_TOUCH2);
						} else {
							loadCharacterResource(MinigameCharacterConst.MINIGAME_CHARACTER_KIND_TOUCH);
						}

						/* アニメーション開始 */
						final ImageView imageChara = (ImageView) findViewById(R.id.minigame_image_chara);
						final PoyoPoyoAnimation anim = PoyoPoyoAnimation.getInstance();
						// When the bounce ends, the face returns to normal and the need goes back
						// to -1, so a pause long enough for the animation to finish restarts the
						// count.
						anim.startPoyo(imageChara, new PoyoPoyoAnimationListener() {
							@Override
							public void animationEnd() {
								DebugUtil.log("MinigameActivity#touch - 表情と回数をリセットしました");
								loadCharacterResource(MinigameCharacterConst.MINIGAME_CHARACTER_KIND_NORMAL);
								setTouchNeedCount(-1);
							}
						});

						// count holds the value read before it was lowered, so 1 means this tap
						// completes the sequence.
						if (count == 1) {
							DebugUtil.log("MinigameActivity#touch - requestTouchServer()");
							/* 通信開始 */
							anim.setIsCancelReq(true);
							// While the request runs, input stays blocked for up to 10 seconds;
							// showMessage clears the block 3 seconds after the response arrives.
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, 10000);
							requestTouchServer();
						}
					} else {
						DebugUtil.showDebugDialog(MinigameActivity.this,
								getNoMoreTouchErrorMessage());
					}
				}
			}
		});

		/* 戻るボタンにリスナを設定 */
		((Button) findViewById(R.id.minigame_btn_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				/* SEを再生 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				// Leaves the mini game through the base class's menu transition.
				transitToMenu(null, -1, false);
			}
		});
		/* リワードボタン */
		((Button) findViewById(R.id.minigame_btn_reward)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				// The reward, ranking and help buttons are hidden at start and appear only after
				// the menu button toggles them.
				showReward2Popup();
			}
		});
		/* ランキングボタン */
		((Button) findViewById(R.id.minigame_btn_ranking)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				showRankingPopup();
			}
		});
		/* ヘルプボタン */
		((Button) findViewById(R.id.minigame_btn_help)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				showHelpPopup();
			}
		});
		/* ストロークボタンにリスナを設定 */
		((Button) findViewById(R.id.minigame_btn_stroke)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				/* SEを再生 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				// Toggling stroke mode off stops taps from being counted; it does not reset a
				// sequence already in progress.
				switchStrokeMode();
			}
		});
		/* しゃべるボタンにリスナを設定 */
		((Button) findViewById(R.id.minigame_btn_speak)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				/* SEを再生 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				// The speak popup opens with an empty string.
				showSpeakPopup("");
			}
		});
		/* プレゼントボタンにリスナを設定 */
		((Button) findViewById(R.id.minigame_btn_give)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				/* SEを再生 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				showGivePopup();
			}
		});
		/* メニューボタンにリスナを設定 */
		((Button) findViewById(R.id.minigame_btn_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				/* SEを再生 */
				Se.getInstance().play(getApplicationContext(), R.raw.appli01b);
				// The reward button's visibility stands for all three menu buttons, since
				// setVisibleMenuButton always sets them together.
				if (((Button) findViewById(R.id.minigame_btn_reward)).getVisibility() == View.VISIBLE) {
					setVisibleMenuButton(false);
				} else {
					setVisibleMenuButton(true);
				}
			}
		});
	}

	/**
	 * タッチの必要回数を取得する
	 * @return タッチ必要回数
	 */
	private int getTouchNeedCount() {
		// Synchronized because the animation end callback also resets this value.
		synchronized (this) {
			return mTouchNeedCount;
		}
	}

	/**
	 * タッチの必要回数をセットする
	 * @param count - セット回数
	 */
	private void setTouchNeedCount(final int count) {
		synchronized (this) {
			mTouchNeedCount = count;
		}
	}

	/**
	 * メッセージを表示します
	 * @param feelKind - 表現の種類（マイナスの場合は開始時の時間帯メッセージ）
	 * @param isMessage - メッセージを表示するか
	 */
	private void showMessage(final int feelKind, final boolean isMessage) {
		/* メッセージを設定して表示 */
		if (isMessage) {
			/* 表示設定 */
			((TextView) findViewById(R.id.minigame_text_message)).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.minigame_image_message)).setVisibility(View.VISIBLE);

			final int targetId = CommonData.getTargetId(getApplicationContext());
			String str;
			// A negative kind picks a message by time of day and one of four random variants; a
			// kind of 0 or more picks the touch message for that face.
			if (feelKind < 0) {
				/* 起動のメッセージの場合 ※時間帯を調べる */
				int kind;
				final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Hour buckets: 0-4 gives 0, 5-8 gives 1, 9-11 gives 2, 12-14 gives 3, 15-17 gives
				// 4, and 18-23 gives 5. Example: at 13:40 the kind is 3.
				if (hour < 5)
					kind = 0;
				else if (hour < 9)
					kind = 1;
				else if (hour < 12)
					kind = 2;
				else if (hour < 15)
					kind = 3;
				else if (hour < 18)
					kind = 4;
				else
					kind = 5;

				final int no = new Random().nextInt(4);
				str = MinigameMessageConst.getStartMessage(targetId - 1, kind, no);
			} else {
				/* タッチの場合 */
				str = MinigameMessageConst.getTouchMessage(targetId - 1, feelKind);
			}
			// A null lookup leaves the previous text in place.
			if (str != null) {
				((TextView) findViewById(R.id.minigame_text_message)).setText(str);
			}
		}

		// This cleanup runs even when isMessage is false. After 3 seconds it hides the message,
		// restores the normal face and unblocks taps.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final PoyoPoyoAnimation anim = PoyoPoyoAnimation.getInstance();
				anim.setIsCancelReq(false);

				((TextView) findViewById(R.id.minigame_text_message)).setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.minigame_image_message)).setVisibility(View.INVISIBLE);
				loadCharacterResource(MinigameCharacterConst.MINIGAME_CHARACTER_KIND_NORMAL);
				mIsProcessing = false;
			}
		}, 3000);
	}

	/**
	 * 時の星を表示します
	 * @param count - 回数
	 */
	private void showStar(final int count) {
		// Example: count 3 shows stars 1 to 3 and hides 4 and 5. Counts of 5 or more show all
		// five, and counts of 0 or less show none.
		final ImageView[] iv = {
				(ImageView) findViewById(R.id.minigame_image_star1),
				(ImageView) findViewById(R.id.minigame_image_star2),
				(ImageView) findViewById(R.id.minigame_image_star3),
				(ImageView) findViewById(R.id.minigame_image_star4),
				(ImageView) findViewById(R.id.minigame_image_star5) };
		for (int i = 0; i < iv.length; i++) {
			if (count > i) {
				iv[i].setVisibility(View.VISIBLE);
			} else {
				iv[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Touchサーバ通信を行う
	 */
	private void requestTouchServer() {
		/* 好感度をランダムで設定する */
		final int love = getLovePoint();

		// getLovePoint has just set mFeelKind, so both the id and the love value come from the
		// same random draw. Example: target 2 with face 3 gives (2 - 1) * 10 + 3 + 1 = 14.
		final int touchId = (CommonData
				.getTargetId(getApplicationContext()) - 1) * 10 + mFeelKind + 1;
		/* Download touch */
		final PoyoTouchXmlData data = new PoyoTouchXmlData();
		// If the server rejects the touch with the mini-game error kind, the special error
		// listener shows the no-more-strokes dialog instead of the success path.
		executeApi(ApiUrlRequest
				.getPoyoTouchUrl(
						CommonData.getUserId(getApplicationContext()),
						touchId, love),
				new PoyoTouchXmlParser(), data, this,
				DeveloperError.KIND_MINIGAME_INVALID_TOUCH,
				new OnSpecialErrorListener() {
					@Override
					public void onOccurred() {
						/* タッチ回数が尽きた場合のエラー */
						DebugUtil.showDebugDialog(MinigameActivity.this,
								getNoMoreTouchErrorMessage());
					}
				}, new XmlResourceManager.OnXmlDownloadedListener() {
					@Override
					public void onDownloaded() {
						// The server's love point and ranking replace the local ones before the
						// texts are redrawn at the end of this callback.
						if (mXmlData != null) {
							mXmlData.setLovePoint(data.getLovePoint());
							mXmlData.setRanking(data.getRanking());
						}
						/* カウントを1減らす */
						final int count = updateCountData(false);

						/* 星を表示 */
						showStar(count);

						/* 回復時間の更新 */
						/* 回復への経過日時を取得 */
						String baseDateStr;
						final Calendar physicalBaseDate = Calendar.getInstance();
						baseDateStr = CommonData.getMinigamePhysicalBaseDate(getApplicationContext());
						boolean reset = false;
						// The clock restarts at now only when no valid base date is stored. A
						// clock that is already running keeps its original base date, so spending
						// a star doesn't delay a recovery in progress.
						if (baseDateStr == null || baseDateStr.equals("") || baseDateStr.equals("-1")) {
							reset = true;
						}
						final String pDateStrs[] = baseDateStr != null ? baseDateStr.split(",") : null;
						if (pDateStrs == null || pDateStrs.length < 6) {
							reset = true;
						}
						if (!reset) {
							try {
								physicalBaseDate.set(Calendar.YEAR, Integer.parseInt(pDateStrs[0]));
								physicalBaseDate.set(Calendar.MONTH, Integer.parseInt(pDateStrs[1]));
								physicalBaseDate.set(Calendar.DATE, Integer.parseInt(pDateStrs[2]));
								physicalBaseDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(pDateStrs[3]));
								physicalBaseDate.set(Calendar.MINUTE, Integer.parseInt(pDateStrs[4]));
								physicalBaseDate.set(Calendar.SECOND, Integer.parseInt(pDateStrs[5]));
							} catch (final Exception e) {
								reset = true;
							}
						}
						if (reset) {
							/* 日時を設定 */
							baseDateStr = physicalBaseDate.get(Calendar.YEAR) + ","
									+ physicalBaseDate.get(Calendar.MONTH) + ","
									+ physicalBaseDate.get(Calendar.DATE) + ","
									+ physicalBaseDate.get(Calendar.HOUR_OF_DAY) + ","
									+ physicalBaseDate.get(Calendar.MINUTE) + ","
									+ physicalBaseDate.get(Calendar.SECOND);
							// The clock starts from the moment of this successful touch.
							CommonData.setMinigamePhysicalBaseDate(mInstance.getApplicationContext(), baseDateStr);
						}

						/* 現在の日時を取得 */
						final Calendar nowDate = Calendar.getInstance();
						/* 経過時間の計算 */
						final float dt = (float) ((nowDate.getTimeInMillis() - physicalBaseDate.getTimeInMillis()) / 1000.0);

						/* 通知更新 */
						RecoverNotifyManager.update(MinigameActivity.this, dt, count);

						/* ポイント上昇アニメーションを再生 */
						runPointUpAnimation(love, true, true);
					}
				}, true);
	}

	/**
	 * カウントを更新します
	 * @param isUp - 増やす場合はtrue
	 */
	private int updateCountData(final boolean isUp) {
		// The count is kept between 0 and 5. At either bound nothing is written, and the stored
		// value is returned unchanged.
		int count = MinigameCountData.read(this);
		if (isUp && count < 5 || !isUp && count > 0) {
			if (isUp) {
				count++;
				// The value is written and then read back, so the caller gets what storage holds.
				MinigameCountData.write(this, count);
			} else {
				count--;
				MinigameCountData.write(this, count);
			}
			DebugUtil.log("MinigameActivity#updateCountData - " + count + "を書き込みました");
			/* カウントを再取得 */
			count = MinigameCountData.read(this);
		}
		return count;
	}

	private String getNoMoreTouchErrorMessage() {
		// Shown both locally, when no stars are left, and when the server rejects a touch.
		return "これ以上なでる事はできません。回数が回復するまでしばらくお待ちください";
	}

	/**
	 * ポイントが増加するアニメーションを再生させます
	 * @param love
	 * @param isTouch
	 * @param isMessage
	 */
	private void runPointUpAnimation(final int love, final boolean isTouch,
			final boolean isMessage) {
		/* SEを再生 */
		Se.getInstance().play(getApplicationContext(), R.raw.ojipoyose2);

		// For non-touch calls the returned value is dropped; the call only picks a random face for
		// the balloon and message.
		if (!isTouch) {
			/* 表現の種類をランダムで設定する */
			getLovePoint();
		}

		/* 表情などを設定 */
		showBalloonMessage(love, isMessage);
		// Redraws love and ranking from mXmlData, which callers update before this point.
		loadLoveRankingText();
	}

	/**
	 * タッチで上昇するポイントを取得します
	 */
	private int getLovePoint() {
		// The face is 0 to 4 and the points are 2 * face + 1 or + 2, so 1 to 10. Example: face 3
		// gives 7 or 8.
		mFeelKind = new Random().nextInt(5);
		return mFeelKind * 2 + 1 + new Random().nextInt(2);
	}

	/**
	 * ポイント変動時の表情などを設定し、アニメーションを開始します
	 * @param love - 設定するラブポイント
	 * @param isMessage - メッセージを表示するか
	 */
	private void showBalloonMessage(final int love, final boolean isMessage) {
		final TextView tv = (TextView) findViewById(R.id.minigame_text_balloon);
		final FrameLayout fl = (FrameLayout) findViewById(R.id.minigame_flayout_love_balloon);

		// A negative love value shows an empty balloon.
		if (love >= 0) {
			tv.setText(love + "");
		} else {
			tv.setText("");
		}
		fl.setVisibility(View.VISIBLE);

		showMessage(mFeelKind, isMessage);
		// Face images for points start two kinds after the base index, so face 0 loads kind 2.
		loadCharacterResource(mFeelKind + 2);

		/* アニメーションを設定 */
		final float density = DisplayUtil.getDisplayDesity(this);
		final AnimationSet set = new AnimationSet(true);
		// The rise is 20 px at density 1.5 and scales with density. Example: at density 3.0 the
		// balloon rises 40 px while fading from opaque to clear over 1.5 s.
		final TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, (int) (-20 * density / 1.5));
		set.addAnimation(tAnim);
		final AlphaAnimation aAnim = new AlphaAnimation(1, 0);
		set.addAnimation(aAnim);
		set.setDuration(1500);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// At the end of the balloon animation the bounce animation is flagged to cancel,
				// and the balloon is hidden until the next point gain.
				final PoyoPoyoAnimation anim = PoyoPoyoAnimation.getInstance();
				anim.setIsCancelReq(true);
				fl.setVisibility(View.INVISIBLE);
			}
		});
		fl.startAnimation(set);
	}

	/**
	 * ストロークモードを切り替えてボタンの表示を変更します
	 */
	private void switchStrokeMode() {
		// The button image shows the current mode: the pressed image while stroking is on.
		mIsStrokeMode = !mIsStrokeMode;
		if (mIsStrokeMode) {
			((Button) findViewById(R.id.minigame_btn_stroke)).setBackgroundResource(R.drawable.minigame_btn_stroke_pressed);
		} else {
			((Button) findViewById(R.id.minigame_btn_stroke)).setBackgroundResource(R.drawable.minigame_btn_stroke_up);
		}
	}

	/**
	 * しゃべるポップアップを表示します
	 * @param str - ポップアップに渡す文字列
	 */
	private void showSpeakPopup(final String str) {
		// Each popup is created on first use and reused afterward, which is why release and
		// onBackPressed check for null.
		if (mPopupSpeak == null) {
			mPopupSpeak = new SpeakPopup(this);
		}
		mPopupSpeak.show(str);
	}

	/**
	 * プレゼントポップアップを表示します
	 */
	private void showGivePopup() {
		if (mPopupGive == null) {
			mPopupGive = new GivePopup(this);
		}
		mPopupGive.show();
	}

	/**
	 * 報酬ポップアップを表示します
	 */
	private void showRewardPopup() {
		if (mPopupReward == null) {
			mPopupReward = new RewardPopup(this);
		}
		mPopupReward.show();
	}

	/**
	 * 報酬ポップアップ2を表示します
	 */
	private void showReward2Popup() {
		if (mPopupReward2 == null) {
			mPopupReward2 = new Reward2Popup(this);
		}
		// Pressing OK calls this method again, which shows the same popup instance with a new
		// listener.
		mPopupReward2.show(new Reward2PopupListener() {
			@Override
			public void onClickOk() {
				showReward2Popup();
			}
		});
	}

	/**
	 * ランキングを表示します
	 */
	private void showRankingPopup() {
		// Created once and shown on every button press.
		if (mPopupRanking == null) {
			mPopupRanking = new RankingPopup(this);
		}
		mPopupRanking.show();
	}

	/**
	 * ヘルプを表示します
	 */
	private void showHelpPopup() {
		// Created once and shown on every button press; back hides it.
		if (mPopupHelp == null) {
			mPopupHelp = new HelpPopup(this);
		}
		mPopupHelp.show();
	}
}
