// Stand-in for the APK expansion downloader library: download progress.
package com.google.android.vending.expansion.downloader;

/**
 * ダウンロードの進み具合
 */
public class DownloadProgressInfo {
	/** 全体のバイト数 */
	public long mOverallTotal;
	/** ダウンロード済みのバイト数 */
	public long mOverallProgress;
}
