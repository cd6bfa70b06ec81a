package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jalnedor.appdriver.sdk.ADAServiceOption;

/**
 * AppDriver SDK のインターフェース
 *
 */
public final class a {

	/**
	 * シングルトンインスタンス
	 */
	private static a instance = null;

	/**
	 * 非公開コンストラクタ
	 */
	private a() {
	}

	/**
	 * Offerwallをオープンする
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @return FrameLayout OfferWallを表示するView、表示できない場合はnull
	 */
	public static FrameLayout a(Activity activity, int mediaId, String identifier) {
		// Stays null if i.a(activity).a_7() is false, if request.a() is false, or if any Throwable
		// is caught. Callers must handle null.
		FrameLayout fs = null;
		try {
			Log.i("appdriver-log", "AppDriver SDK open OfferWall start");
			if (i.a(activity).a_7()) {
				Bundle contents = new Bundle();
				contents.putInt("media_id", mediaId);
				contents.putString("identifier", identifier);
				contents.putString("requestType", m.REWARD_INDEX_I.name());
				J request = new J(contents);
				if (request.a()) {
					fs = request.a_10(activity);
				}
			}
			Log.i("appdriver-log", "AppDriver SDK open OfferWall end");
		} catch (q e) {
			Log.e("appdriver-log", "AppDriver SDK open OfferWall failed!", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
		return fs;
	}

	/**
	 * 画面の向きを判定する
	 * @param context Context コンテキスト
	 * @return String orientation
	 */
	private static String a(Context context) {
		// Any orientation other than landscape, including undefined, is reported as "portrait".
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
	}

	/**
	 * Runs the task on a new single-thread executor, which is shut down once the task is handed
	 * over, so its thread ends with the task.
	 */
	static void executeOnce(Runnable task) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(task);
		executor.shutdown();
	}

	/**
	 * AppDriverSDKのインスタンスを取得する
	 * @return AppDriverSDKのインスタンス
	 */
	public static synchronized a a() {
		// Lazy singleton. It is synchronized so that concurrent first calls create only one
		// instance.
		if (instance == null)
			instance = new a();
		return instance;
	}

	/**
	 * AppDriverで使用される設定パラメータの登録を行う
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @param setupFlag int セットアップ種別
	 * @param option ADAServiceOption SDKオプション
	 */
	private void a(Activity activity, int mediaId, String identifier, int setupFlag, ADAServiceOption option) {
		try {
			// The application context is used for the background setup. The Activity is still
			// passed on so that b can read its launch Intent.
			Context applicationContext = activity.getApplicationContext();
			if (option != null) {
				// With an option, its mode, verbose flag, identifier and refresh time are applied.
				// Without one, 0 is passed in the mode position.
				i.a(applicationContext, mediaId, identifier, option.mode, setupFlag);
				i.a(applicationContext).a(option.verboseMode);
				i.a(applicationContext).a(option.identifier);
				i.a(applicationContext).a(option.refreshTime);
			} else {
				i.a(applicationContext, mediaId, identifier, 0, setupFlag);
			}
			// Setup runs on a new thread, so this method returns before setup has finished.
			executeOnce(new b(this, applicationContext, activity));
		} catch (q e) {
			Log.e("appdriver-log", "AppDriver SDK setup failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * サーバーへリクエストを送信する。
	 * @param activity Activity コンテキスト
	 * @param contents Bundle リクエストの内容
	 */
	private void a(Activity activity, Bundle contents) {
		// Each request gets its own single-thread executor, so no ordering between separate
		// requests is kept.
		executeOnce(new c(this, activity, contents));
	}

	/**
	 * マルチ成果を報告する
	 * @param context Context コンテキスト
	 */
	public static void sendMultiAchievement(Context context) {
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				int mode = i.a(applicationContext).b();
				h preferencesHandler = new h(applicationContext);
				String clickId = preferencesHandler.a("click_id", (String) null);
				String advertisement = preferencesHandler.a("advertisement", (String) null);
				// Bit 1 of mode gates this report. Both click_id and advertisement must already be
				// stored, or only a warning is logged.
				if ((mode & 1) == 1) {
					if (clickId != null && advertisement != null) {
						f task = processor.a(applicationContext);
						task.a(new x(advertisement, clickId));
						executeOnce(task);
					} else {
						Log.w("appdriver-log", "missing required parameter for multiAchieve request");
					}
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * 成果データをサーバに送信する
	 * @param context Context コンテキスト
	 * @param achieveId String achieve_id
	 */
	public static void a(Context context, String achieveId) {
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				int mode = i.a(applicationContext).b();
				// Only bit 1 of mode allows this report. Bit 2 alone is rejected with a warning.
				if ((mode & 1) == 1) {
					h preferencesHandler = new h(applicationContext);
					f task = new f(processor.a.get(), preferencesHandler.a());
					task.a(new s(achieveId));
					executeOnce(task);
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * 値を持った成果データをサーバに送信する
	 * @param context Context コンテキスト
	 * @param achieveId String achieve_id
	 * @param price String 値
	 */
	public static void a(Context context, String achieveId, String price) {
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				int mode = i.a(applicationContext).b();
				if ((mode & 1) == 1) {
					f task = processor.a(applicationContext);
					task.a(new s(achieveId, price));
					executeOnce(task);
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * 商品情報をサーバに送信する
	 * @param context Context コンテキスト
	 * @param itemId String 商品ID
	 * @param itemName String 商品名
	 * @param itemPrice float 商品金額
	 * @param itemQuantity int 商品数
	 * @param itemImage String 商品画像
	 */
	public static void a(Context context, String itemId, String itemName, float itemPrice, int itemQuantity, String itemImage) {
		// Only q is caught in this method, so any other Throwable reaches the caller.
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				f task = processor.a(applicationContext);
				int mode = i.a(applicationContext).b();
				// For example, mode 3 adds both w and y, and mode 2 adds only w. A positive mode
				// with neither bit still executes the task with nothing added.
				if (mode > 0) {
					if ((mode & 2) == 2) {
						task.a(new w(itemId, itemName, itemPrice, itemQuantity, itemImage));
					}
					if ((mode & 1) == 1) {
						task.a(new y(itemId, itemName, itemPrice, itemQuantity, itemImage));
					}
					executeOnce(task);
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		}
	}

	/**
	 * モード2の場合にtargetURLを指定したリクエストを送信する
	 * @param context Context コンテキスト
	 * @param targetURL String targetURL
	 */
	public static void c(Context context, String targetURL) {
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				int mode = i.a(applicationContext).b();
				// Runs only when bit 2 is set. Bit 1 alone is rejected.
				if ((mode & 2) == 2) {
					f task = processor.a(applicationContext);
					task.a(new u(targetURL));
					executeOnce(task);
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * モード2の場合にtargetURLを指定したリクエストを送信する
	 * @param context Context コンテキスト
	 * @param targetURL String targetURL
	 */
	public static void d(Context context, String targetURL) {
		r processor = new r(context);
		try {
			Context applicationContext = processor.a.get();
			if (applicationContext != null) {
				int mode = i.a(applicationContext).b();
				if ((mode & 2) == 2) {
					f task = processor.a(applicationContext);
					task.a(new v(targetURL));
					executeOnce(task);
				} else {
					Log.w("appdriver-log", "can not execute under indicated mode");
				}
			}
		} catch (q e) {
			Log.e("appdriver-log", "Communication failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	/**
	 * クロスウォール表示を行う
	 * @param activity Activity コンテキスト
	 * @param cross_media_id int クロスメディアID
	 */
	public final void a(Activity activity, int cross_media_id) {
		// The orientation is taken from the activity's configuration at the moment of the call.
		d(activity, cross_media_id, a(activity));
	}

	/**
	 * AppDriverで使用される設定パラメータの登録を行う
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 */
	public final void setup(Activity activity, int mediaId, String identifier) {
		// Passes setupFlag 0. The b(...) setup variants pass 1 and otherwise follow the same path.
		a(activity, mediaId, identifier, 0, null);
	}

	/**
	 * 成功報酬の確定を行う
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @param campaignId int campaign_id
	 */
	public final void a(Activity activity, int mediaId, String identifier, int campaignId) {
		Bundle contents = new Bundle();
		contents.putInt("media_id", mediaId);
		contents.putString("identifier", identifier);
		contents.putInt("campaign_id", campaignId);
		contents.putString("requestType", m.REWARD_RETRIEVE_R.name());
		a(activity, contents);
	}

	/**
	 * アイテム情報を送信する
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @param itemId String アイテムID
	 * @param itemPrice float アイテムの金額
	 * @param itemName String アイテムの名前
	 * @param itemImage String アイテム画像
	 */
	public final void a(Activity activity, int mediaId, String identifier,
			String itemId, float itemPrice, String itemName, String itemImage) {
		Bundle contents = new Bundle();
		contents.putInt("media_id", mediaId);
		contents.putString("identifier", identifier);
		contents.putString("item_identifier", itemId);
		contents.putFloat("item_price", itemPrice);
		contents.putString("item_name", itemName);
		contents.putString("item_image", itemImage);
		contents.putString("requestType", m.REWARD_INDEX_I.name());
		// Uses the same request type as opening the offerwall, with item fields added to the
		// bundle.
		a(activity, contents);
	}

	/**
	 * AppDriverで使用される設定パラメータの登録を行う
	 *
	 * @param activity
	 *            Activity コンテキスト
	 * @param mediaId
	 *            media_id
	 * @param identifier
	 *            識別子
	 * @param option
	 *            SDK動作時の各種設定を行う
	 */
	public final void a(Activity activity, int mediaId, String identifier, ADAServiceOption option) {
		a(activity, mediaId, identifier, 0, option);
	}

	/**
	 * インタースティシャル表示を行う
	 * @param activity Activity コンテキスト
	 * @param cross_media_id int クロスメディアID
	 */
	public final void b(Activity activity, int cross_media_id) {
		e(activity, cross_media_id, a(activity));
	}

	/**
	 * AppDriverで使用される設定パラメータの登録を行う
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 */
	public final void b(Activity activity, int mediaId, String identifier) {
		a(activity, mediaId, identifier, 1, null);
	}

	/**
	 * クリックを報告
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @param campaignId int campaign_id
	 */
	public final void b(Activity activity, int mediaId, String identifier, int campaignId) {
		Bundle contents = new Bundle();
		contents.putInt("media_id", mediaId);
		contents.putString("identifier", identifier);
		contents.putInt("campaign_id", campaignId);
		contents.putString("requestType", m.REWARD_CLICK_C.name());
		a(activity, contents);
	}

	/**
	 * AppDriverで使用される設定パラメータの登録を行う
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 * @param option ADAServiceOption SDK動作時の各種設定を行うオプション
	 */
	public final void b(Activity activity, int mediaId, String identifier, ADAServiceOption option) {
		a(activity, mediaId, identifier, 1, option);
	}

	/**
	 * インストール成果の報告を行う
	 * @param context Context コンテキスト
	 * @param achieveId String achieve_id
	 */
	public final void b(Context context, String achieveId) {
		// Sends the fixed value string "install" through the value-bearing achievement path.
		a(context, achieveId, "install");
	}

	/**
	 * Offerwallをオープンするリクエスト
	 * @param activity Activity コンテキスト
	 * @param mediaId int media_id
	 * @param identifier String 識別子
	 */
	public final void c(Activity activity, int mediaId, String identifier) {
		Bundle contents = new Bundle();
		contents.putInt("media_id", mediaId);
		contents.putString("identifier", identifier);
		contents.putString("requestType", m.REWARD_INDEX_I.name());
		a(activity, contents);
	}

	/**
	 * クロスウォール表示リクエスト
	 * @param activity Activity コンテキスト
	 * @param cross_media_id int クロスメディアID
	 * @param orientation String 画面の向き
	 */
	public final void d(Activity activity, int cross_media_id, String orientation) {
		Bundle contents = new Bundle();
		contents.putInt("cross_media_id", cross_media_id);
		contents.putString("orientation", orientation);
		contents.putString("requestType", m.REWARD_CROSSWALL_XI.name());
		a(activity, contents);
	}

	/**
	 * インタースティシャルの表示をする
	 * @param activity Activity コンテキスト
	 * @param cross_media_id int クロスメディアID
	 * @param orientation String 画面の向き
	 */
	public final void e(Activity activity, int cross_media_id, String orientation) {
		Bundle contents = new Bundle();
		contents.putInt("cross_media_id", cross_media_id);
		contents.putString("orientation", orientation);
		contents.putString("requestType", m.REWARD_INTERSTATIAL_SI.name());
		a(activity, contents);
	}
}
