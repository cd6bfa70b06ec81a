// Stand-in for the APK expansion zip library: finds the app's obb files on external storage.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 拡張ファイル(obb)を開く
 */
public final class APKExpansionSupport {

	private APKExpansionSupport() {
	}

	/**
	 * main と patch の obb をひとつのzipとして開く
	 * @param ctx コンテキスト
	 * @param mainVersion mainのバージョン(0なら使わない)
	 * @param patchVersion patchのバージョン(0なら使わない)
	 * @return どちらのファイルもなければnull
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		ZipResourceFile zip = null;
		if (mainVersion > 0) {
			File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
			if (main.isFile()) {
				zip = new ZipResourceFile(main.getPath());
			}
		}
		if (patchVersion > 0) {
			File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
			if (patch.isFile()) {
				if (zip == null) {
					zip = new ZipResourceFile(patch.getPath());
				} else {
					zip.addPatchFile(patch.getPath());
				}
			}
		}
		return zip;
	}
}
