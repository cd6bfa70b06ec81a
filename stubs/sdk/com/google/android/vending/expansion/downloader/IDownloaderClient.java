// Stand-in for the APK expansion downloader library: callbacks from the download service to its client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * ダウンロードサービスからの通知を受けるクライアント
 */
public interface IDownloaderClient {
	/** ライセンスが確認できずダウンロードできない */
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
