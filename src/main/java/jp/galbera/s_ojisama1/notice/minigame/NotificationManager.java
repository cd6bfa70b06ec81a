package jp.galbera.s_ojisama1.notice.minigame;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import jp.galbera.s_ojisama1.R;

/**
 * おじぽよの回数が全回復したことを
 * Notificationで通知する．
 */
public class NotificationManager {
	/**
	 * The same ID is passed to both cancel and notify, so each new notice replaces the previous
	 * one instead of stacking.
	 */
	private static final int ID = 6;
	private static final int ICON_DUMMY = R.drawable.icon;
	private static final String MESSAGE = "おじぽよの回数が全回復しました";
	/**
	 * Created on the first getInstance call; the class keeps no other state.
	 */
	private static NotificationManager mInstance = null;

	public static NotificationManager getInstance() {
		if (mInstance == null) mInstance = new NotificationManager();
		return mInstance;
	}

	private NotificationManager() {
	}
	
	/**
	 * 回復通知を表示する
	 */
	@TargetApi(16)
	public void start(Context context) {

		//通知用インスタンスの初期化
		android.app.NotificationManager mManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		//通知時にアクティビティを起動する為に設定
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("s-ojisama://"));
		
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);

    	Notification notification = null; //通知領域
		
		try {
			// Probes for the Builder class by name; a ClassNotFoundException sends control to the
			// legacy branch below.
			Class.forName("android.app.Notification$Builder");
			Notification.Builder builder = new Notification.Builder(context);
			// 通知の設定
			builder
			.setSmallIcon(R.drawable.icon)
			.setLargeIcon(BitmapFactory.decodeResource(
					context.getResources(),
					android.R.drawable.btn_default))
					.setTicker(MESSAGE)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(MESSAGE)
					.setContentText(MESSAGE)
					.setContentIntent(contentIntent)
					;
			// Notificationの生成
			try {
				// A NoSuchMethodError here means Builder exists but lacks build(), so
				// getNotification() produces the notification instead.
				notification = builder.build();
			} catch(NoSuchMethodError e) {
				// build()が無い場合は古いメソッドを使う
				notification = builder.getNotification();
			}
		} catch (ClassNotFoundException e) {
			// Legacy path: fields are set directly, and FLAG_AUTO_CANCEL makes a tap dismiss the
			// notice, matching setAutoCancel(true) above.
			notification = new Notification();
		    notification.icon = R.drawable.icon;
		    notification.tickerText = MESSAGE;
		    notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		    notification.when = System.currentTimeMillis();
		    notification.setLatestEventInfo(
		            context,
		            MESSAGE,
		            MESSAGE,
		            contentIntent
		            );
			// Android 2.3-
		}		

		//以前の通知を削除
		mManager.cancel(ID);
		//現在の通知を設定する
		mManager.notify(ID, notification);
	}
}
