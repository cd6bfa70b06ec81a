// Stand-in for the APK expansion downloader library: requests from a client to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * ダウンロードサービスへの要求
 */
public interface IDownloaderService {
	/**
	 * クライアントのMessengerを渡し、現在の状態を通知させる
	 */
	void onClientUpdated(Messenger clientMessenger);
}
