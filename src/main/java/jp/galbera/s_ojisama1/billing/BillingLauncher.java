/*
 * Handles in-app coin purchases. init builds a Handler, an observer and a BillingService,
 * registers the observer with ResponseHandler, and asks whether billing is supported. The
 * observer's support callback sets the flag that requestPurchase checks. When billing is
 * supported, that callback also starts a restore of past transactions, which is skipped once a
 * preference records a successful restore. A PURCHASED notice for an item id starting with "co" is
 * converted to a coin count, skipped if its notification id was already seen, and sent to the
 * add-coin API through mContext cast to BaseActivity. On success the coin text and title image are
 * updated and the notification is confirmed.
 */
package jp.galbera.s_ojisama1.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.BaseActivity;
import jp.galbera.s_ojisama1.CoinLackActivity;
import jp.galbera.s_ojisama1.R;
import jp.galbera.s_ojisama1.constant.ItemManageConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.gui.Popup;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.AddCoinXmlData;
import jp.galbera.s_ojisama1.net.parser.AddCoinXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.PrefUtil;

public class BillingLauncher {
	/**
	 * Stays false until onBillingSupported reports support, so requestPurchase refuses every
	 * purchase until that asynchronous answer has arrived.
	 */
	private boolean mIsBillingSupported = false;
	private BillingService mBillingService;
	private AppPurchaseObserver mPurchaseObserver;
	private Handler mHandler;
	private Context mContext;

	//完了通知済みのリスト
	private ArrayList<String> finishedNotifyList = new ArrayList<String>();
	
	/**
	 * Must run before any other call. The Handler is created on the calling thread, so the
	 * observer callbacks posted through it run on that same thread.
	 */
	public void init(Context context) {
		mContext = context;
		mHandler = new Handler();
		mPurchaseObserver = new AppPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(context);
		
		// ResponseHandler へ監視クラスを登録する
		ResponseHandler.register(mPurchaseObserver);
		
		// A false result here is only logged; mIsBillingSupported is set separately, by the
		// observer callback.
		if(!mBillingService.checkBillingSupported()) {
			DebugUtil.err("BillingLaucher.init() - not supported app billing");
		}
	}
	
	
	/**
	 * 開放処理
	 */
	@Override
	public void finalize() {
		// 拘束解除
		if(mBillingService != null){
			// Releases the service binding; mContext is cleared, so no later purchase result can
			// reach a screen.
			mBillingService.unbind();
		}
		mContext = null;
	}

	/**
	 * アイテム購入のリクエスト
	 * @param activity 待っている画面のActivity
	 * @param intemId
	 * @param textView
	 * @param imageView
	 */
	public void requestPurchase(Activity activity, String intemId, TextView textView, ImageView imageView) {
		DebugUtil.log("BillingLaucher.requestPurchase() - start");
		// A call made before the support callback has answered lands here and shows a debug
		// dialog, even on a device that supports billing.
		if(!mIsBillingSupported) {
			DebugUtil.err("BillingLaucher.requestPurchase() - not supported app billing");
			DebugUtil.showDebugDialog(activity, "アプリ内課金がサポートされていません");
		} else if(mBillingService == null) {
			DebugUtil.err("BillingLaucher.requestPurchase() - mBilling Service is null");
			DebugUtil.showDebugDialog(activity, "Billing Service is null");
		} else {
			// Each call replaces the views kept from the previous call; onDownloaded updates
			// whichever views were stored last.
			mTextCoin = textView; // コイン数表示用
			mImageTitle = imageView; // 表示更新用に保持しておく
			// A true result only means the request was sent; the outcome arrives later through
			// onPurchaseStateChange.
			if(!mBillingService.requestPurchase(activity, intemId)) {
				DebugUtil.err("BillingLaucher.requestPurchase() - request failed");
				DebugUtil.showDebugDialog(activity, "request failed");
			}
		}
	}

	/**
	 * BillingService.RestoreTransactions sent
	 * for the first time. This synchronizes the database with the server.
	 * trueの場合にはリストア処理を行わない
	 *
	 */
	private void restoreDatabase() {
		// The flag becomes true only in onRestoreTransactionsResponse on RESULT_OK, so a restore
		// is requested on each supported start until one succeeds.
		Boolean isRestored = (Boolean) PrefUtil.getPref(mContext,
				"PrefS_Ojisama", "PrefKeyIsRestoreTransactions", 1);
		if (!isRestored) {
			mBillingService.restoreTransactions();
			return;
		}
	}
	
	/**
	 * Created on the first connection error and reused for every later retry.
	 */
	private Popup mConnectErrorPopup;
	
	/**
	 * 
	 * @param id
	 * @param getCoinNum
	 * @param notificationId
	 * @param startId
	 */
	private synchronized void purchaseFinishTransaction(final String id, final int getCoinNum, final String notificationId, final int startId) {
		// Filled by AddCoinXmlParser during the API call, then read in onDownloaded.
		final AddCoinXmlData addResponseData = new AddCoinXmlData();
		((BaseActivity)mContext).executeApi(ApiUrlRequest
				.getAddCoinUrl(CommonData.getUserId(mContext),
				id), 
				new AddCoinXmlParser(), addResponseData, mContext,
				1, new BaseActivity.OnSpecialErrorListener() {

				// On a connection error the shared popup is shown, and OK repeats the whole call
				// with the same four arguments, so the user can keep retrying until the server
				// answers.
				@Override
				public void onOccurred() {
					if(mConnectErrorPopup == null) {
						mConnectErrorPopup = new Popup(mContext, 0, 
								R.drawable.popup_connecterror, R.drawable.popup_btn_ok, -1, new PopupListener() {
									@Override
									public void onClickYes(View view) {
										mConnectErrorPopup.hide();
										// 再試行
										purchaseFinishTransaction(id, getCoinNum, notificationId, startId);
									}
						});
					}
					mConnectErrorPopup.switchShow();
				}
		}, new XmlResourceManager.OnXmlDownloadedListener() {

				@Override
				public void onDownloaded() {
					// レスポンスエラー判定
					if (addResponseData.getAdd().equals("true")) {
						// コイン数表示の更新
						if (mTextCoin != null) {
							// The displayed total is the coin count the server returns, not a
							// local sum with getCoinNum.
							mTextCoin.setText("" + addResponseData.getCoin());
						}
						if(mImageTitle != null){
							mImageTitle.setImageResource(R.drawable.coinlack_title_normal);
						}
						// フラグ処理
						if(mBillingService != null){
							// Confirmation is sent only after the server reports add as "true";
							// when the add fails, the notification stays unconfirmed.
							mBillingService.confirmNotification(startId, notificationId);

							// 画面にポップアップ生成、コイン数などの情報も入れてやる
							if(mContext instanceof CoinLackActivity){
								((CoinLackActivity) mContext).showCoinCompletionPopup(getCoinNum);
							}
						}

						return;
					} else {
						// The notification id stays in finishedNotifyList, so this instance will
						// not resend the same notification id.
						DebugUtil.err("CoinLackActivity.onCreate() - コイン購入失敗");
						DebugUtil.showDebugDialog(mContext, "コインの購入に失敗しました");
					}
				}});
	}

	
	/**
	 * Both views are null until requestPurchase stores them; onDownloaded skips any view that is
	 * still null.
	 */
	private TextView mTextCoin;
	private ImageView mImageTitle;

	/**
	 * Receives billing callbacks through the Handler given at construction and turns them into
	 * flag changes, server calls and confirmations.
	 */
	private class AppPurchaseObserver extends PurchaseObserver {
		public AppPurchaseObserver(Handler handler) {
			super(handler);
		}

		// 課金サポート可否の通知
		@Override
		public void onBillingSupported(boolean supported) {
			if (supported) {
				// Requests a restore only while the preference shows that no restore has succeeded
				// yet.
				restoreDatabase(); 
				mIsBillingSupported = true;
				DebugUtil.log("BillingLaucher.AppPurchaseObserver.onBillingSupported() - supported app billing");
			} else {
				mIsBillingSupported = false;
				DebugUtil.err("BillingLaucher.AppPurchaseObserver.onBillingSupported() - not supported app billing");
			}
		}

		// 購入リクエストの返答受信
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				BillingConstant.ResponseCode responseCode) {
		}

		// リストアの返答受信
		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				BillingConstant.ResponseCode responseCode) {
			// Only RESULT_OK sets the preference; any other code leaves it unset, so the next
			// supported start tries again.
			if (responseCode == BillingConstant.ResponseCode.RESULT_OK) {
				DebugUtil.log("BillingLaucher.AppPurchaseObserver.onRestoreTransactionsResponse() - Success");
				//レスポンスOKなら復元を成功とする
				PrefUtil.setPref(mContext, "PrefS_Ojisama", "PrefKeyIsRestoreTransactions", true);
			} else {
				DebugUtil.err("BillingLaucher.AppPurchaseObserver.onRestoreTransactionsResponse() - Failed");
			} // RestoreTransactions
		
		}

		// 購入時のBilling状態通知
		@Override
		public void onPurchaseStateChange(BillingConstant.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String notificationId, int startId) {

			DebugUtil.log("BillingLaucher.AppPurchaseObserver.onPurchaseStateChange() - start");

			if (purchaseState == BillingConstant.PurchaseState.PURCHASED) {
				// itemIdがないと意味ないので
				if (itemId == null) {
					DebugUtil.err("BillingLauncher.AppPurchaseObserver.onPurchaseChange() - itemId is null");
				} else if(itemId.startsWith("co")){

					// itemIdからコイン数を取得
					final int getCoinNum = ItemManageConst.convertCoinManageNoToNum(itemId);
					// A result of -1 means the id is not a known coin product, so nothing is
					// credited or confirmed.
					if(getCoinNum != -1){
						// 処理済みのnotificationは再処理しない
						if(!finishedNotifyList.contains(notificationId)){
							// The id is recorded before the server call. For example, if two
							// PURCHASED callbacks carry notification id n, the first stores n and
							// calls the server, and the second finds n and does nothing.
							finishedNotifyList.add(notificationId);

							purchaseFinishTransaction(itemId, getCoinNum, notificationId, startId);
						}
					}
				}

			} else if(purchaseState == BillingConstant.PurchaseState.CANCELED){
				// 購入・・ダイアログキャンセル
				// フラグだけさげる
				if(mBillingService != null){
					// A canceled purchase is confirmed at once, with no server call.
					mBillingService.confirmNotification(startId, notificationId);
				}
			}
		}
	}

}
