/*
 * Reads images from the app's main APK expansion zip through the expansion zip library. Each
 * method opens the zip for a given main version with patch version 0, and returns null, or false
 * in the case of exists, when the zip is missing or cannot be read. The overloads that take no
 * version use defaultVersion.
 */
package jp.galbera.s_ojisama1.expansion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.galbera.s_ojisama1.util.DebugUtil;

public class ResourceHelper {

	//バージョン
	private static final int defaultVersion = 3;

	/**
	 * バージョンが存在するか
	 * @param context
	 * @param version
	 * @return
	 */
	public static boolean exists(Context context, int version){
		try {
			// Only a null result or an IOException counts as missing; the zip's entries are not
			// checked.
			ZipResourceFile expansionFile = APKExpansionSupport.
					getAPKExpansionZipFile(context, version, 0);
			if(expansionFile==null){
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Ext拡張から画像ファイルを読み込む
	 * @param context
	 * @param filePath
	 * @param mainVersion
	 * @return Bitmap
	 */
	public static Bitmap getBitmap(Context context, String filePath, int mainVersion){

		DebugUtil.log("ResourceHelper.getBitmap() - start");
		Bitmap bmp = null;
		try {
			ZipResourceFile expansionFile = APKExpansionSupport.
		    		getAPKExpansionZipFile(context, mainVersion, 0);
			if(expansionFile==null){
				DebugUtil.log("ResourceHelper.getBitmap() - zip is null");
				return null;
			}

			DebugUtil.log("ResourceHelper.getBitmap() - zip is not null");
			// For example, filePath "a/b" with version 12 gives entry
			// "main.12.jp.galbera.s_ojisama1/a/b.png" when that is the package name. Callers pass
			// the path without the ".png" extension.
			InputStream tmpIS = expansionFile.getInputStream("main."+mainVersion+"."+context.getPackageName()+File.separator+filePath+".png");
			// Checked because a missing entry comes back as a null stream; the method then returns
			// null without decoding.
			if(tmpIS==null){
				DebugUtil.log("ResourceHelper.getBitmap() - not found name="+filePath);
				return null;
			}
			try {
				// decodeStream returns null for data it cannot decode, so callers can get null
				// even when the entry exists; the finally block closes the stream in either case.
				bmp = BitmapFactory.decodeStream(tmpIS);
			} finally {
				tmpIS.close();
			}

			DebugUtil.log("ResourceHelper.getBitmap() - mainVersion="+mainVersion+",name="+filePath);

			return bmp;

		} catch (IOException e) {
			DebugUtil.err("ResourceHelper.getBitmap() - "+e);
			return null;
		}
	}

	public static Bitmap getBitmap(Context context, String filePath){
		return getBitmap(context, filePath, defaultVersion);
	}

	/**
	 * 全リソースファイルをZipResourceFileで取得
	 * @param context
	 * @param version
	 * @return
	 */
	public static File[] getAllFiles(Context context, int version){
		DebugUtil.log("ResourceHelper.getAllFiles() - start");
		try {
			ZipResourceFile expansionFile = APKExpansionSupport.
		    		getAPKExpansionZipFile(context, version, 0);
			if(expansionFile==null){
				DebugUtil.log("ResourceHelper.getAllFiles() - zip is null");
				return null;
			}
			DebugUtil.log("ResourceHelper.getAllFiles() - zip is not null");
			ZipResourceFile.ZipEntryRO arr[] = expansionFile.getAllEntries();

			// Every element of the returned array is null; only its length, the number of zip
			// entries, carries information.
			return new File[arr.length];
		} catch (IOException e) {
			DebugUtil.err("ResourceHelper.getAllFiles() - "+e);
			return null;
		}

	}

	/**
	 * 全リソースファイルをZipResourceFileで取得（デフォルトバージョン）
	 * @param context
	 * @return
	 */
	public static File[] getAllFiles(Context context){
		return getAllFiles(context, defaultVersion);
	}

}
