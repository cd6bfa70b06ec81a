/*
 * Finds story packs (zip files with the .kpc extension) under Util.rootDirectoryPath, drives their
 * download, and reads scenarios, images and sounds out of them, falling back to bundled assets.
 * All state is static. Callers fill in the public URL, size and file-name fields, downloadState
 * picks one set of them, and selectState copies that set into mUrl, mSize and mName before
 * downloadedResource or preGetNetResource use it. One ResourceDownloader task is held at a time,
 * and the lifecycle methods forward to it only while it is held. Every lookup by name rescans all
 * .kpc files in the directory, so a newly downloaded pack is found without any reload step.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ノベルのリソース管理。<br>
 * ストーリーパック（&lt;code&gt;.kpc：シナリオ・画像・音声ファイルのzip）を
 * Util.rootDirectoryPath にダウンロードし、その中身と同梱アセットを読み込む。
 */
public class ResourceManager {

	/** ダウンロード状態 0:プレ 1:本ストーリ 2:共通ストーリ 3〜6:共通の続きストーリ */
	public static int downloadState = 0;

	/**
	 * Download URL for each value of downloadState, in the order selectState maps them: pre-story,
	 * main story, common story, then the four continuations. A null or empty URL makes
	 * downloadedResource return 0.
	 */
	public static String netResourceUrl = "";
	public static String pNetResourceUrl = "";
	public static String commonNetResourceUrl = "";
	public static String commonDiffNetResourceUrl = "";
	public static String commonDiff2NetResourceUrl = "";
	public static String commonDiff3NetResourceUrl = "";
	public static String commonDiff4NetResourceUrl = "";

	/** ファイルサイズ（-1:取得できず） */
	public static int netResourceFileSize = 0;
	/**
	 * Expected byte sizes for the same states. A downloaded file counts as complete only when its
	 * length equals this value, and a negative size makes downloadedResource return 0.
	 */
	public static int pNetResourceFileSize = 0;
	public static int commonNetResourceFileSize = 0;
	public static int commonDiffNetResourceFileSize = 0;
	public static int commonDiff2NetResourceFileSize = 0;
	public static int commonDiff3NetResourceFileSize = 0;
	public static int commonDiff4NetResourceFileSize = 0;

	/**
	 * Names of the pack files saved in the root directory for states 1 to 6. The pre-story state
	 * builds its name from pStoryCode instead.
	 */
	public static String kpcFileName = null;
	public static String commonKpcFileName = null;
	public static String commonDiffKpcFileName = null;
	public static String commonDiff2KpcFileName = null;
	public static String commonDiff3KpcFileName = null;
	public static String commonDiff4KpcFileName = null;

	/** 起動ks */
	public static String ksFileName = null;
	/** プレのストーリーコード */
	public static String pStoryCode = null;
	/** 姓 */
	public static String lName = null;
	/** 名 */
	public static String fName = null;

	/**
	 * The application context is taken in getReady, so this static reference does not hold on to
	 * an Activity. loadStream needs it to be set.
	 */
	private static Context mContext = null;

	/** ダウンロード中のタスク */
	private static ResourceDownloader mDownloader = null;

	/** downloadState が指すリソースのURL・サイズ・ファイル名 */
	private static String mUrl;
	private static int mSize;
	private static String mName;

	/**
	 * リソースを読み込む準備
	 */
	public static void getReady(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * リソースを読み込む準備（1:アプリ 2:ミニゲーム）
	 */
	public static void getReady(Context context, int mode) {
		getReady(context);
	}

	/**
	 * downloadState が指すリソースを mUrl, mSize, mName に取る
	 */
	private static void selectState() {
		// Any value outside 1 to 6, including the initial 0, falls to the default branch and
		// selects the pre-story pack named pStoryCode plus ".kpc". For example, pStoryCode "p01"
		// gives "p01.kpc".
		switch (downloadState) {
		case 1:
			mUrl = netResourceUrl;
			mSize = netResourceFileSize;
			mName = kpcFileName;
			break;
		case 2:
			mUrl = commonNetResourceUrl;
			mSize = commonNetResourceFileSize;
			mName = commonKpcFileName;
			break;
		case 3:
			mUrl = commonDiffNetResourceUrl;
			mSize = commonDiffNetResourceFileSize;
			mName = commonDiffKpcFileName;
			break;
		case 4:
			mUrl = commonDiff2NetResourceUrl;
			mSize = commonDiff2NetResourceFileSize;
			mName = commonDiff2KpcFileName;
			break;
		case 5:
			mUrl = commonDiff3NetResourceUrl;
			mSize = commonDiff3NetResourceFileSize;
			mName = commonDiff3KpcFileName;
			break;
		case 6:
			mUrl = commonDiff4NetResourceUrl;
			mSize = commonDiff4NetResourceFileSize;
			mName = commonDiff4KpcFileName;
			break;
		default:
			mUrl = pNetResourceUrl;
			mSize = pNetResourceFileSize;
			mName = pStoryCode + ".kpc";
			break;
		}
	}

	/**
	 * downloadState が指すリソースがダウンロード済みか
	 * 
	 * @return 1:ダウンロード済み 2:ダウンロードが必要 0:URLまたはサイズが指定されていない
	 */
	public static int downloadedResource() {
		// This must run first, because mUrl, mSize and mName otherwise still describe whatever
		// state was selected last.
		selectState();
		if (mUrl == null || mUrl.equals("") || mSize < 0) {
			return 0;
		}
		File file = new File(Util.rootDirectoryPath, mName);
		// A partial file fails the length test. With mSize 1000 and 600 bytes on disk the result
		// is 2, the same as when the file is missing.
		if (file.exists() && file.length() == mSize) {
			return 1;
		}
		return 2;
	}

	/**
	 * downloadState が指すリソースのダウンロードを開始する（途中までのファイルがあれば続きから）
	 */
	public static void preGetNetResource(CommonLauncher launcher) {
		selectState();
		// A missing file has length 0, so the length test below can still run safely.
		File file = new File(Util.rootDirectoryPath, mName);
		mDownloader = new ResourceDownloader(launcher, mName, mUrl, mSize);
		// The existing length is passed on only when it is shorter than the expected size. For
		// example, 600 of 1000 bytes on disk gives a skip size of 600. A file of equal or greater
		// length, or a negative mSize, leaves the skip size unset.
		if (file.length() < mSize) {
			mDownloader.setSkipsize(file.length());
		}
		mDownloader.execute();
	}

	/**
	 * ダウンロード終了
	 */
	public static void endGetNetResource() {
		// Dropping the reference makes later onCancel and onPause calls do nothing.
		mDownloader = null;
	}

	public static void onCancel() {
		if (mDownloader != null) {
			// Passing true lets AsyncTask interrupt the worker thread if it is running.
			mDownloader.cancel(true);
		}
	}

	public static void onPause() {
		if (mDownloader != null) {
			mDownloader.onPause();
		}
	}

	public static void onResume(CommonLauncher launcher) {
		// The new launcher is handed over only while the task is still running. A finished or
		// never-started task is left alone.
		if (mDownloader != null && mDownloader.getStatus() == AsyncTask.Status.RUNNING) {
			mDownloader.onResume(launcher);
		}
	}

	/**
	 * SDカード上のファイル
	 * 
	 * @return ない場合は null
	 */
	public static Object getSDResource(String name) {
		File file = new File(Util.rootDirectoryPath, name);
		// Returns the File itself, typed as Object, or null when no file of that name exists in
		// the root directory.
		return file.exists() ? file : null;
	}

	/**
	 * シナリオを読む。SDカード上（macro.ks）、ダウンロードしたストーリーパック、同梱アセットの順に探す。
	 */
	public static BufferedReader loadScenario(String name, Context context) throws IOException {
		InputStream is;
		File file = new File(Util.rootDirectoryPath, name);
		// Packs are searched only when no loose file of that name exists, so a file placed
		// directly in the root directory overrides the same name inside a pack.
		byte[] data = file.exists() ? null : loadKpcData(name);
		if (file.exists()) {
			is = new FileInputStream(file);
		} else if (data != null) {
			is = new ByteArrayInputStream(data);
		} else {
			is = context.getAssets().open(name);
		}
		// Every source, whether file, pack entry or asset, is decoded as UTF-8.
		return new BufferedReader(new InputStreamReader(is, "UTF-8"));
	}

	/**
	 * ストーリーパック内の画像
	 * 
	 * @param name
	 *            拡張子なしのファイル名
	 * @return ない場合は null
	 */
	public static Bitmap loadBitmap(Resources res, String name, float scale) {
		// The name has no extension. For example, "bg01" matches an entry "bg01.png" in any pack.
		byte[] data = loadKpcData(name);
		if (data == null) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Scaling is skipped at exactly 1.0. Otherwise each side is multiplied and truncated, so a
		// 100 by 75 image at scale 0.5 becomes 50 by 37. An undecodable entry leaves bmp null, and
		// null is returned.
		if (bmp != null && scale != 1.0f) {
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale),
					(int) (bmp.getHeight() * scale), true);
		}
		return bmp;
	}

	/**
	 * ストーリーパック内の音声の MediaPlayer
	 * 
	 * @param filename
	 *            拡張子なしのファイル名
	 * @return ない、または再生できない場合は null
	 */
	public static MediaPlayer loadSound(Context context, String filename) {
		byte[] data = loadKpcData(filename);
		if (data == null) {
			return null;
		}
		try {
			// MediaPlayer はファイルから読むので、キャッシュに書き出す（BGMとSEが同じファイルを使わないよう名前ごと）
			File file = new File(context.getCacheDir(), filename);
			// Each call overwrites any cache file with the same name.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(file.getPath());
				// prepare is synchronous, so the returned player is ready to start. On failure the
				// native player is released before the error reaches the outer catch, which logs
				// it and returns null.
				mp.prepare();
			} catch (Exception e) {
				mp.release();
				throw e;
			}
			return mp;
		} catch (Exception e) {
			DebugUtil.err("ResourceManager.loadSound() - " + e.toString());
			return null;
		}
	}

	/**
	 * 同梱ファイルのストリーム
	 */
	public static InputStream loadStream(String name) throws IOException {
		// Opens bundled assets only, never packs. getReady must have been called first, or
		// mContext is still null.
		return mContext.getAssets().open(name);
	}

	/**
	 * ダウンロードしたストーリーパックから、名前（または拡張子を除いた名前）の一致するファイルを読む
	 * 
	 * @return ない場合は null
	 */
	private static byte[] loadKpcData(String name) {
		// listFiles returns null when the root directory does not exist or cannot be read, and
		// that counts as not found.
		File[] files = new File(Util.rootDirectoryPath).listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			if (!file.getName().endsWith(".kpc")) {
				continue;
			}
			try {
				ZipFile zip = new ZipFile(file);
				try {
					Enumeration<? extends ZipEntry> entries = zip.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						// An entry matches on its full name or on the name followed by a dot, so
						// "bg01" matches "bg01.png" but not "bg010.png".
						if (entry.getName().equals(name) || entry.getName().startsWith(name + ".")) {
							InputStream is = zip.getInputStream(entry);
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buf = new byte[4096];
							int len;
							while ((len = is.read(buf)) > 0) {
								out.write(buf, 0, len);
							}
							// The first match wins. Packs are checked in listFiles order, which
							// Java does not define.
							return out.toByteArray();
						}
					}
				} finally {
					// The finally block also runs on the early return, so the zip is closed after
					// a match too.
					zip.close();
				}
			} catch (IOException e) {
				// 途中までのファイルは読めない
				DebugUtil.log("ResourceManager.loadKpcData() - " + file.getName() + " " + e.toString());
			}
		}
		return null;
	}
}
