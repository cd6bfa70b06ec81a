/*
 * Saves and loads one Serializable object per file in app-private storage with Java serialization;
 * exceptions are logged through DebugUtil.err and reported as false or null.
 */
package jp.galbera.s_ojisama1.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ObjectOutputStream/ObjectInputStreamを使ったファイル保存/読み出し
 */
public class ObjectFileUtil {
	/**
	 * $[m:UNDOC[ Objectを指定ファイル名に保存する。]m$
	 *
	 * @see java.io.ObjectOutputStream
	 *
	 * @param context
	 *            コンテキスト
	 * @param obj
	 *            書き込み内容
	 * @param filename
	 *            ファイル名
	 * @return 成功true
	 */
	public static boolean save(Context context, Serializable obj, String filename) {
		boolean success = false;
		FileOutputStream fos = null;

		try {
			// MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
			// previous object.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.close();
			fos.close();
			// Set only after writeObject and both closes finish, so an error while flushing on
			// close still returns false.
			success = true;
		} catch (Exception e) {
			DebugUtil.err("ObjectFileUtil.save() - " + e);
		} finally {
			// Closes the stream here as well, for the case where an exception skipped the close
			// above.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					DebugUtil.err("ObjectFileUtil.save() - " + e);
				}
			}
		}
		return success;
	}

	/**
	 * $[m:UNDOC[ Objectを指定ファイル名から読み出す。]m$
	 *
	 * @see java.io.ObjectInputStream
	 *
	 * @param context
	 *            コンテキスト
	 * @param filename
	 *            ファイル名
	 * @return 読み出したObject、失敗時はnull
	 */
	public static Serializable load(Context context, String filename) {
		Serializable ret = null;
		FileInputStream fis = null;

		try {
			fis = context.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The caller must cast to the saved type; a missing file or an unreadable class lands
			// in the catch and yields null.
			ret = (Serializable) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			DebugUtil.err("ObjectFileUtil.load() - " + e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					DebugUtil.err("ObjectFileUtil.load() - " + e);
				}
			}
		}
		return ret;
	}
}
