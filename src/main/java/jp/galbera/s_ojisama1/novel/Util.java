/*
 * Holds the storage root that ResourceManager reads packs from, plus small helpers.
 * setRootDirctory must run before any pack lookup, because rootDirectoryPath starts out null.
 */
package jp.galbera.s_ojisama1.novel;

import android.os.Environment;

import java.io.File;

import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ノベル再生の共通処理（SDカード上の保存先など）
 */
public class Util {

	/** SDカード上の保存先（末尾の「/」なし） */
	public static String rootDirectoryPath = null;

	/** リソースを参照するアプリのパッケージ名 */
	public static String packageName = null;

	/**
	 * SDカード上にパッケージ名の保存先を決めて作成する。
	 * 
	 * @param packageName
	 *            パッケージ名
	 */
	public static void setRootDirctory(String packageName) {
		// For package "a.b", the path is the external storage root followed by "/a.b".
		rootDirectoryPath = Environment.getExternalStorageDirectory() + "/" + packageName;
		new File(rootDirectoryPath).mkdirs();
	}

	/**
	 * ファイルを置くフォルダを作成する。
	 * 
	 * @param file
	 *            ファイル
	 */
	public static void makeParentDirs(File file) {
		file.getParentFile().mkdirs();
	}

	/**
	 * ログ出力
	 */
	public static void log(String str) {
		DebugUtil.log(str);
	}
}
