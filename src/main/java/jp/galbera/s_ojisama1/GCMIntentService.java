/*
 * Receives push-messaging callbacks for the sender ID handed to the base class. On registration
 * and unregistration it passes the registration ID to GCMHelper so the server can add or drop it.
 * When a message arrives, it reads the "message" extra and shows it as a status-bar notification,
 * but only while the app is not in the foreground. The notification is built with
 * Notification.Builder where that class exists, and through the legacy Notification fields
 * otherwise.
 */
package jp.galbera.s_ojisama1;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.notice.GCMHelper;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * GCMサービス
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * コンストラクタ
	 */
	public GCMIntentService() {
		// The sender ID given to the base class decides which sender's messages and registration
		// callbacks reach this service.
		super(CommonConst.GCM_SENDER_ID);
	}

	/**
	 * GCMに登録完了時に呼ばれる
	 * @param pContext コンテキスト
	 * @param pRegistId 登録ID
	 */
	@Override
	public void onRegistered(Context pContext, String pRegistId) {
		DebugUtil.log("GCMIntentService#onRegistered - registrationId=" + pRegistId);

		// 取得したIDをサーバーに投げる
		GCMHelper.sendRegistrationKeyToServer(pContext, pRegistId);
	
	}

	/**
	 * GCMから登録解除された時に呼ばれる
	 * @param pContext コンテキスト
	 * @param pRegistId 登録ID
	 */
	@Override
	protected void onUnregistered(Context pContext, String pRegistId) {
		DebugUtil.log("GCMIntentService#onUnregistered - registrationId=" + pRegistId);
		
		// 登録IDをサーバーから削除する
		GCMHelper.releaseRegistrationKeyFromServer(pContext, pRegistId);
	}

	/**
	 * 通信エラーが発生した時に呼ばれる
	 * @param pContext コンテキスト
	 * @param pErrorId エラーID
	 */
	@Override
	public void onError(Context pContext, String pErrorId) {
		// Errors are only logged here, so a failed registration does not reach the server.
		DebugUtil.err("GCMIntentService#onError - errorId=" + pErrorId);
	}

	/**
	 * メッセージを受け取った時に呼ばれる
	 * @param pContext コンテキスト
	 * @param pIntent インテント
	 */
	@Override
	@TargetApi(16)
	protected void onMessage(Context pContext, Intent pIntent) {
		// メッセージ抽出
		String msg = pIntent.getStringExtra("message");
		// getStringExtra returns null when the message carries no "message" extra, and that null
		// is passed on as the ticker and body text.
		DebugUtil.log("GCMIntentService#onMessage - " + msg);

		// アプリ起動中ならスルー
		if(CommonData.getAppForeground(getApplicationContext())) return;
		
		// 通知を作成
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification noti;

		// 通知をタップされた先のIntent
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("s-ojisama://"));
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

		// 対応バージョンの場合
		try  {
			// This reflection probe throws ClassNotFoundException on platforms that lack Builder,
			// which sends control to the legacy branch below.
			Class.forName("android.app.Notification$Builder");
			Notification.Builder builder = new Notification.Builder(pContext);
			builder.setSmallIcon(R.drawable.icon)
				.setTicker(msg)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pending)
				.setContentTitle(getResources().getText(R.string.app_name))
				.setContentText(msg);
			// build() is newer than the Builder class itself, so a platform that has Builder but
			// not build() throws NoSuchMethodError and falls back to getNotification().
			try{
				noti = builder.build();
			}catch(NoSuchMethodError e){
				noti = builder.getNotification();
			}
		} 
		// 対応してない場合
		catch(ClassNotFoundException cle){
			// Notification.FLAG_AUTO_CANCEL を入れるとクリック後に通知を消す
			noti = new Notification();
			// The legacy path sets fields by hand to match the Builder path: the same icon,
			// ticker, timestamp and content, with FLAG_AUTO_CANCEL in place of
			// setAutoCancel(true).
			noti.icon = R.drawable.icon;
			noti.tickerText = msg;
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			noti.when = System.currentTimeMillis();
			noti.setLatestEventInfo(pContext, 
					getResources().getText(R.string.app_name), 
					msg, 
					pending
					);
	        
		}
		// The notification ID is fixed at 1, so each new message replaces the previous
		// notification rather than stacking.
		notiManager.notify( 1 , noti);
	}

}
