// Stand-in for the APK expansion downloader library: starts the download service and carries its messages to the client.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * ダウンロードサービスの起動と、サービスからクライアントへの通知
 */
public final class DownloaderClientMarshaller {
	/** 状態の変化 */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	/** 新しい状態 */
	public static final String PARAM_NEW_STATE = "newState";

	/** ダウンロード不要 */
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** ライセンス確認が必要(サービスを起動した) */
	public static final int LVL_CHECK_REQUIRED = 1;

	private DownloaderClientMarshaller() {
	}

	/**
	 * ダウンロードサービスを起動する。サービスはまずライセンスを確認する。
	 * @param notificationClient 通知をタップしたときに開くPendingIntent
	 */
	public static int startDownloadServiceIfRequired(Context context, android.app.PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startService(context, notificationClient, serviceClass);
	}

	/**
	 * ダウンロードサービスを起動する。サービスはまずライセンスを確認する。
	 * @param notificationClient 通知に使うIntent
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startService(context, notificationClient, serviceClass);
	}

	private static int startService(Context context, Parcelable notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		// No download has ever been licensed, so the licence has to be checked.
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
		context.startService(intent);
		// Always LVL_CHECK_REQUIRED, with the service started; the downloader library answers
		// NO_DOWNLOAD_REQUIRED, starting nothing, when its stored state shows the expansion files
		// are complete.
		return LVL_CHECK_REQUIRED;
	}

	/**
	 * サービスと接続するスタブを作る
	 */
	public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
		return new Stub(itf, downloaderService);
	}

	private static final class Stub implements IStub {
		private final IDownloaderClient mItf;
		private final Class<?> mDownloaderServiceClass;
		private boolean mBound = false;

		private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only state changes are passed on; the library's stub also turns progress
				// messages into onDownloadProgress calls.
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
					mItf.onDownloadStateChanged(msg.getData().getInt(PARAM_NEW_STATE));
				}
			}
		});

		private final ServiceConnection mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				mItf.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
			}
		};

		Stub(IDownloaderClient itf, Class<?> downloaderService) {
			mItf = itf;
			mDownloaderServiceClass = downloaderService;
		}

		@Override
		public Messenger getMessenger() {
			return mMessenger;
		}

		@Override
		public void connect(Context c) {
			Intent bindIntent = new Intent(c, mDownloaderServiceClass);
			mBound = c.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		}

		@Override
		public void disconnect(Context c) {
			if (mBound) {
				c.unbindService(mConnection);
				mBound = false;
			}
		}
	}
}
