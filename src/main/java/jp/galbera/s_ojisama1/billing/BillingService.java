/*
 * Sends billing requests to the market's billing service and handles the market intents that reach
 * onStartCommand. Each request is a BillingRequest subclass. runRequest sends it at once while a
 * binder is held; otherwise it binds and queues the request in a static list that
 * onServiceConnected sends in order. A request whose send returns a non-negative request id stays
 * in a static map until an ACTION_RESPONSE_CODE intent removes it and passes the code on. Restore
 * and purchase-information requests register a random nonce, and a PURCHASE_STATE_CHANGED payload
 * is accepted only if its nonce was registered. Results reach the app through ResponseHandler's
 * static methods.
 */
package jp.galbera.s_ojisama1.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import jp.galbera.s_ojisama1.billing.BillingConstant.PurchaseState;
import jp.galbera.s_ojisama1.billing.BillingConstant.ResponseCode;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * マーケットの課金サービスへリクエストを送り、SoReceiver から渡されるマーケットの通知を処理する。
 * BillingLauncher が作るインスタンスと、システムが起動するインスタンスの両方が使うので、状態は static に持つ。
 */
public class BillingService extends Service implements ServiceConnection {
	// マーケットの課金サービス(接続中のみ)
	private static IMarketBillingService mService;
	// 接続を待っているリクエスト
	private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	// 送信済みで RESPONSE_CODE を待っているリクエスト
	private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	// 応答を待っている nonce
	private static HashSet<Long> mKnownNonces = new HashSet<Long>();
	/**
	 * Every value drawn here is added to mKnownNonces before the request carrying it is sent.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * マーケットへのリクエスト。未接続のときは接続してから送る。
	 */
	abstract class BillingRequest {
		/**
		 * The start id of the onStartCommand call that created this request, or -1 for requests
		 * made directly. handleCommand calls stopSelf only for non-negative ids.
		 */
		private final int mStartId;

		public BillingRequest(int startId) {
			mStartId = startId;
		}

		public int getStartId() {
			return mStartId;
		}

		/**
		 * 送信する。未接続なら接続を始め、接続後に送る。
		 * @return 送信できた、または接続待ちにできたら true
		 */
		public boolean runRequest() {
			// The live binder is tried first. A new bind starts only when there is no binder or
			// the send threw RemoteException.
			if (runIfConnected()) {
				return true;
			}
			// If bindService returns false the service cannot be reached, so the request is
			// dropped and false is returned.
			if (bindToMarketBillingService()) {
				// The request is queued even when an earlier bind is still pending, so several
				// requests can wait for one connection.
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		/**
		 * 接続中なら送信する
		 * @return 送信したら true
		 */
		public boolean runIfConnected() {
			if (mService != null) {
				try {
					// run() returns the market's request id when a RESPONSE_CODE will follow, and
					// -1 otherwise.
					long requestId = run();
					if (requestId >= 0) {
						// Stored so that handleCommand can find this request when its
						// RESPONSE_CODE arrives later in a separate intent.
						mSentRequests.put(requestId, this);
					}
					return true;
				} catch (RemoteException e) {
					DebugUtil.err("BillingService.BillingRequest.runIfConnected() - " + e);
					// Clearing the binder makes the next send bind again. Returning false lets
					// runRequest bind and queue this same request.
					mService = null;
				}
			}
			return false;
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(BillingConstant.BILLING_REQUEST_METHOD, method);
			request.putInt(BillingConstant.BILLING_REQUEST_API_VERSION, BillingConstant.API_VERSION);
			// Every request carries the method name, API version and this app's package name.
			// Subclasses add their own keys to this bundle.
			request.putString(BillingConstant.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * リクエストを送る
		 * @return RESPONSE_CODE を待つリクエストID、待たないときは -1
		 */
		abstract protected long run() throws RemoteException;

		/**
		 * マーケットから RESPONSE_CODE が届いたとき
		 */
		protected void responseCodeReceived(ResponseCode responseCode) {
		}
	}

	/**
	 * 課金がサポートされているか問い合わせる
	 */
	class CheckBillingSupported extends BillingRequest {
		public CheckBillingSupported() {
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			int responseCode = response.getInt(BillingConstant.BILLING_RESPONSE_RESPONSE_CODE);
			// The answer comes back synchronously in the returned bundle, and only RESULT_OK, at
			// ordinal 0, counts as supported.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK.ordinal());
			return BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	/**
	 * アイテムを購入する。購入画面は待っている画面の Activity から開く。
	 */
	class RequestPurchase extends BillingRequest {
		private final Activity mActivity;
		private final String mProductId;

		public RequestPurchase(Activity activity, String itemId) {
			super(-1);
			mActivity = activity;
			mProductId = itemId;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(BillingConstant.BILLING_REQUEST_ITEM_ID, mProductId);
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(BillingConstant.BILLING_RESPONSE_PURCHASE_INTENT);
			// Without a purchase intent no purchase screen can be opened.
			if (pendingIntent == null) {
				DebugUtil.err("BillingService.RequestPurchase.run() - no purchase intent");
				// The failure code goes through the same callback that a later RESPONSE_CODE would
				// use. Returning -1 keeps this request out of mSentRequests.
				responseCodeReceived(ResponseCode.valueOf(response.getInt(BillingConstant.BILLING_RESPONSE_RESPONSE_CODE)));
				return BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			// The observer opens the purchase screen before the request id is returned. The
			// request is therefore registered for its RESPONSE_CODE only after the screen has
			// started.
			ResponseHandler.buyPageIntentResponse(mActivity, pendingIntent, new Intent());
			// If the bundle has no REQUEST_ID, the result is -1 and no RESPONSE_CODE will ever be
			// matched to this request.
			return response.getLong(BillingConstant.BILLING_RESPONSE_REQUEST_ID,
					BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * 購入済みのアイテムをマーケットから復元する
	 */
	class RestoreTransactions extends BillingRequest {
		public RestoreTransactions() {
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			// generateNonce records the nonce before sending, so the restored orders that arrive
			// later by PURCHASE_STATE_CHANGED pass the nonce check.
			request.putLong(BillingConstant.BILLING_REQUEST_NONCE, generateNonce());
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(BillingConstant.BILLING_RESPONSE_REQUEST_ID,
					BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * 通知の処理済みをマーケットへ伝える
	 */
	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			// The start id of the intent that delivered the notification is kept, so that start is
			// stopped when this confirmation's RESPONSE_CODE arrives.
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray(BillingConstant.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(BillingConstant.BILLING_RESPONSE_REQUEST_ID,
					BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	/**
	 * 通知された注文の内容をマーケットに問い合わせる。答えは PURCHASE_STATE_CHANGED で届く。
	 */
	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// The nonce ties the PURCHASE_STATE_CHANGED reply to this request;
			// purchaseStateChanged drops any reply whose nonce is not registered.
			request.putLong(BillingConstant.BILLING_REQUEST_NONCE, generateNonce());
			request.putStringArray(BillingConstant.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			return response.getLong(BillingConstant.BILLING_RESPONSE_REQUEST_ID,
					BillingConstant.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	public void setContext(Context context) {
		// Attaching a base context lets an instance made with new, outside the system's service
		// lifecycle, call bindService, unbindService and getPackageName.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound. All work arrives through onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent, startId);
		// With START_NOT_STICKY the intent is not delivered again if the process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * SoReceiver から渡されたマーケットの通知を処理する
	 */
	private void handleCommand(Intent intent, int startId) {
		String action = intent.getAction();
		DebugUtil.log("BillingService.handleCommand() - " + action);
		if (BillingConstant.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
			String notifyId = intent.getStringExtra(BillingConstant.NOTIFICATION_ID);
			// Each intent asks about a single notification id.
			new GetPurchaseInformation(startId, new String[] { notifyId }).runRequest();
		} else if (BillingConstant.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(startId, intent.getStringExtra(BillingConstant.INAPP_SIGNED_DATA));
		} else if (BillingConstant.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing request id becomes -1, which is never stored as a key, so such an intent
			// is ignored.
			long requestId = intent.getLongExtra(BillingConstant.INAPP_REQUEST_ID, -1);
			int responseCodeIndex = intent.getIntExtra(BillingConstant.INAPP_RESPONSE_CODE,
					ResponseCode.RESULT_ERROR.ordinal());
			// The request is removed rather than read, so each request id is answered only once. A
			// duplicate RESPONSE_CODE finds nothing and is ignored.
			BillingRequest request = mSentRequests.remove(requestId);
			if (request != null) {
				request.responseCodeReceived(ResponseCode.valueOf(responseCodeIndex));
				// Requests made directly from code carry -1, so only intent-driven requests stop
				// the service start they came from.
				if (request.getStartId() >= 0) {
					stopSelf(request.getStartId());
				}
			}
		}
	}

	/**
	 * 注文の一覧(JSON)を ResponseHandler へ渡す。自分が送った nonce の答えだけを受け付ける。
	 */
	private void purchaseStateChanged(int startId, String signedData) {
		if (signedData == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject(signedData);
			// The nonce is removed on its first use, so a second payload with the same nonce is
			// rejected. A missing nonce reads as 0.
			if (!mKnownNonces.remove(data.optLong("nonce"))) {
				DebugUtil.err("BillingService.purchaseStateChanged() - unknown nonce");
				return;
			}
			JSONArray orders = data.optJSONArray("orders");
			// A missing orders array produces no callbacks. The null test is part of the loop
			// condition.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				// getInt, getString and getLong throw JSONException when a field is missing. That
				// ends the loop: earlier orders have already been reported and later ones are not.
				JSONObject order = orders.getJSONObject(i);
				ResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getLong("purchaseTime"),
						order.optString("notificationId", null), startId);
			}
		} catch (JSONException e) {
			DebugUtil.err("BillingService.purchaseStateChanged() - " + e);
		}
	}

	private static long generateNonce() {
		// The nonce is registered in the shared set before it leaves this method, so a reply can
		// never arrive before its nonce is known.
		long nonce = RANDOM.nextLong();
		mKnownNonces.add(nonce);
		return nonce;
	}

	private boolean bindToMarketBillingService() {
		Intent intent = new Intent(BillingConstant.MARKET_BILLING_SERVICE_ACTION);
		// Setting the package limits the bind to the market app. BIND_AUTO_CREATE starts the
		// market's service if it is not running.
		intent.setPackage(BillingConstant.MARKET_PACKAGE_NAME);
		return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		BillingRequest request;
		// Queued requests are sent in order. If one fails, runIfConnected clears mService and the
		// loop stops, leaving that request and the ones behind it in the queue.
		while ((request = mPendingRequests.peek()) != null && request.runIfConnected()) {
			mPendingRequests.remove();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// With the binder gone, later requests bind again instead of calling a dead connection.
		mService = null;
	}

	/**
	 * 課金がサポートされているか問い合わせる。答えは ResponseHandler から届く。
	 */
	public boolean checkBillingSupported() {
		// True means the request was sent or queued, not that billing is supported. The answer
		// arrives later through ResponseHandler.
		return new CheckBillingSupported().runRequest();
	}

	/**
	 * アイテムの購入をリクエストする
	 * @param activity 購入画面を開く Activity
	 * @param itemId アイテムID(コインの管理番号)
	 */
	public boolean requestPurchase(Activity activity, String itemId) {
		return new RequestPurchase(activity, itemId).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	/**
	 * 通知を処理済みにする
	 */
	public boolean confirmNotification(int startId, String notificationId) {
		return new ConfirmNotifications(startId, new String[] { notificationId }).runRequest();
	}

	/**
	 * マーケットの課金サービスとの接続を解除する
	 */
	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this instance holds no binding.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// このインスタンスは接続していない
		}
		// mService is static, so clearing it here affects every instance.
		mService = null;
	}
}
