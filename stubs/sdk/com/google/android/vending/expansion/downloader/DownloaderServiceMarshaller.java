// Stand-in for the APK expansion downloader library: sends a client's requests to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * ダウンロードサービスへの要求をメッセージにする
 */
public final class DownloaderServiceMarshaller {
	/** クライアントの更新 */
	public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
	/** クライアントのMessenger */
	public static final String PARAM_MESSENGER = "messenger";

	private DownloaderServiceMarshaller() {
	}

	public static IDownloaderService CreateProxy(final Messenger msg) {
		// The library's proxy also sends abort, pause, continue, flag and status requests; this
		// stub's proxy forwards only client updates.
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				Bundle params = new Bundle();
				params.putParcelable(PARAM_MESSENGER, clientMessenger);
				message.setData(params);
				try {
					msg.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
