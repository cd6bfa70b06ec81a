// Stand-in for the APK expansion downloader library: the download service; its licence check is always refused, so it downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * 拡張ファイルのダウンロードサービス。ダウンロードの前にライセンスを確認する。
 */
public abstract class DownloaderService extends Service {
	/** 通知をタップしたときのPendingIntent */
	public static final String EXTRA_PENDING_INTENT = "EPI";

	/** 現在の状態 */
	private int mState;
	/** クライアント */
	private Messenger mClientMessenger;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClientMessenger = msg.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public void onCreate() {
		super.onCreate();
		// The licence server stand-in refuses every check: no file is ever licensed for download.
		Log.w("DownloaderService", "licence check refused for " + getPackageName());
		// Here every start ends unlicensed; the downloader library checks the licence with the
		// licensing server and downloads the files once it is granted.
		mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
		sendState();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	/**
	 * 現在の状態をクライアントに通知する
	 */
	private void sendState() {
		if (mClientMessenger == null) {
			return;
		}
		Message message = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED);
		Bundle params = new Bundle();
		params.putInt(DownloaderClientMarshaller.PARAM_NEW_STATE, mState);
		message.setData(params);
		try {
			mClientMessenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
