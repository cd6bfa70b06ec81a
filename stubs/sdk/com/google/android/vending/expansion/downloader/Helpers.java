// Stand-in for the APK expansion downloader library: expansion file names and where they are kept.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 拡張ファイルのヘルパー
 */
public final class Helpers {

	private Helpers() {
	}

	/**
	 * @return main.&lt;version&gt;.&lt;package&gt;.obb または patch.…
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * 拡張ファイルの置き場所
	 */
	static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	/**
	 * ファイルが期待した大きさで存在するか
	 * @param deleteFileOnMismatch 大きさが違えば消す
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(getSaveFilePath(c), fileName);
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
