/*
 * Downloads one network resource into a .kpc file under Util.rootDirectoryPath, and can resume
 * from a byte offset set with setSkipsize. onPreExecute opens the GET connection, picks the file
 * name from ResourceManager.downloadState, opens the output file (appending when resuming) and
 * shows a progress popup stored in launcher.popup. doInBackground copies the body in 4 KB chunks,
 * publishes a percentage and returns a status string. onPostExecute removes the popup, calls
 * launcher.onDownloaded on success, and deletes the file on a size mismatch or any other unknown
 * result. onPause and onResume tear down and rebuild the popup, and cancellation stops the copy
 * loop and closes the streams.
 */
package jp.galbera.s_ojisama1.novel;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.ProgressPopup;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * Dialog cancel events reach the empty onCancel. The task is cancelled only through the popup's
 * yes button or an outside cancel call.
 */
class ResourceDownloader extends AsyncTask<String, Integer, String> implements DialogInterface.OnCancelListener {
	/** バッファサイズ */
	private static final int bufferSize = 4 * 1024;

	/** HTTPコネクション */
	private HttpURLConnection httpConnect = null;

	/** 入力ストリーム */
	private InputStream httpIn = null;

	/** 出力ファイルストリーム */
	private FileOutputStream httpOut = null;

	/** 出力ファイル */
	private File outputFile = null;

	/** リソースの名前 */
	private String netResourceName;

	/** リソースのURL */
	private String netResourceUrl;

	/** リソースのファイルサイズ */
	private long netResourceFileSize;

	/** ダウンロード中フラグ */
	public boolean downloading = false;

	/** ダウンロード継続フラグ。キャンセル時に落とされる */
	private boolean flag = false;

	/** ファイルのスキップサイズ */
	private long skipsize = 0;

	/** ランチャー */
	private CommonLauncher launcher;

	/**
	 * コンストラクタ
	 * 
	 * @param startLauncher
	 *            ランチャー
	 * @param netResourceName
	 *            リソースの名前
	 * @param netResourceUrl
	 *            リソースのURL
	 * @param netResourceFileSize
	 *            リソースのファイルサイズ
	 */
	public ResourceDownloader(CommonLauncher startLauncher, String netResourceName, String netResourceUrl, long netResourceFileSize) {
		super();
		launcher = startLauncher;
		this.netResourceName = netResourceName;
		this.netResourceUrl = netResourceUrl;
		this.netResourceFileSize = netResourceFileSize;
	}

	/**
	 * ファイルを得る。
	 * 
	 * @return ファイル
	 */
	public File getFile() {
		// Null until onPreExecute has passed the response-code check.
		return outputFile;
	}

	/**
	 * プログレスダイアログ生成
	 */
	private void createProgressDialog() {
		// The yes button cancels the task with interruption, which ends the copy loop and leads to
		// onCancelled.
		launcher.popup = new ProgressPopup(launcher.getContext(), new PopupListener() {
			@Override
			public void onClickYes(View v) {
				ResourceDownloader.this.cancel(true);
			}
		});
		launcher.popup.switchShow();

		// 共通ストーリー再生時は、ダウンロード対象が共通ストーリー本体か続きかでカウント表示を切り替える
		if (ResourceManager.netResourceUrl != null && ResourceManager.commonNetResourceUrl != null
				&& ResourceManager.netResourceUrl.equals(ResourceManager.commonNetResourceUrl) && netResourceUrl != null) {

			// During common-story playback, the popup shows count 1 for the common story itself
			// and count 2 for any follow-on part.
			if (netResourceUrl.equals(ResourceManager.commonNetResourceUrl)) {

				launcher.popup.setCount(1);
			} else {
				launcher.popup.setCount(2);
			}
		}
	}

	/**
	 * プログレスダイアログ削除
	 */
	public void deleteProgressDialog() {
		// Removes the popup only if it exists and is showing, and clears the launcher's reference.
		if (launcher.popup != null && launcher.popup.isShowing()) {
			DebugUtil.log("ResourceDownloader.deleteProgressDialog() - cancel");
			launcher.popup.hide();
			launcher.popup = null;
		}
	}

	public void onPause() {
		deleteProgressDialog();
	}

	/**
	 * The launcher is replaced so a rebuilt popup uses the new launcher's context.
	 */
	public void onResume(CommonLauncher service) {
		launcher = service;
		createProgressDialog();
	}

	/**
	 * 処理前の初期化処理
	 */
	@Override
	protected void onPreExecute() {
		try {
			DebugUtil.log("ResourceDownloader.onPreExecute() - start : netResourceUrl = "
					+ netResourceUrl);

			URL url = new URL(netResourceUrl);
			httpConnect = (HttpURLConnection) url.openConnection();

			httpConnect.setRequestMethod("GET");

			// 前回までDLしている部分をスキップさせる
			if (skipsize > 0) {
				// Requests bytes from skipsize through netResourceFileSize. For example, skipsize
				// 1000 and size 5000 give "bytes=1000-5000".
				httpConnect.setRequestProperty("Range", String.format("bytes=%d-%d", skipsize,
						netResourceFileSize));
			}

			// 接続
			httpConnect.connect();

			DebugUtil.log("ResourceDownloader.onPreExecute() - レスポンスコード ："
					+ httpConnect.getResponseCode());

			// Any status other than 200 or 206 clears the connection and streams so doInBackground
			// returns "notconnected". No file is created and no popup is shown.
			if (httpConnect.getResponseCode() != HttpURLConnection.HTTP_OK
					&& httpConnect.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				httpConnect.disconnect();
				httpConnect = null;
				httpIn = null;
				httpOut = null;
				return;
			}

			// 入力ストリーム取得
			httpIn = httpConnect.getInputStream();

			DebugUtil.log("ResourceDownloader.onPreExecute() - ファイルサイズ："
					+ httpConnect.getContentLength());

			String fileName = "";

			// The target file follows the launcher's current state. Default, which is state 0, is
			// the pre story named from pStoryCode.
			switch (ResourceManager.downloadState) {
			// 本ストーリ
			case 1: {
				fileName = ResourceManager.kpcFileName;
			}
				break;
			case 2: {
				fileName = ResourceManager.commonKpcFileName;
			}
				break;
			case 3: {
				fileName = ResourceManager.commonDiffKpcFileName;
			}
				break;
			case 4: {
				fileName = ResourceManager.commonDiff2KpcFileName;
			}
				break;
			case 5: {
				fileName = ResourceManager.commonDiff3KpcFileName;
			}
				break;
			case 6: {
				fileName = ResourceManager.commonDiff4KpcFileName;
			}
				break;
			default: {
				fileName = ResourceManager.pStoryCode + ".kpc";
			}
				break;
			}

			String path = Util.rootDirectoryPath + "/" + fileName;
			outputFile = new File(path);
			Util.makeParentDirs(outputFile);

			// A full 200 response carries the whole file, so the earlier part is not kept.
			if (httpConnect.getResponseCode() == HttpURLConnection.HTTP_OK) {
				skipsize = 0;
			}
			// Resuming appends to the partial file. A fresh download truncates it.
			if (skipsize > 0) {
				httpOut = new FileOutputStream(outputFile, true);
			} else {
				httpOut = new FileOutputStream(outputFile, false);
			}
		} catch (IOException e) {
			// エラーの場合
			e.printStackTrace();
			// Only the input stream and connection can be open here, because the output stream is
			// the last thing created in the try block.
			if (httpIn != null) {
				try {
					httpIn.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (httpConnect != null) {
				httpConnect.disconnect();
			}
			httpConnect = null;
			httpIn = null;
			httpOut = null;
			// Returning here skips the popup, just as the bad-status path does.
			return;
		}

		// popup生成
		createProgressDialog();
	}

	/**
	 * バックグラウンド処理
	 * 
	 * @param pArg
	 *            動的パラメータ配列
	 * @return 処理結果
	 */
	@Override
	protected String doInBackground(String... pArg) {

		String result;

		// Set only by a failed onPreExecute.
		if (httpConnect == null || httpIn == null || httpOut == null) {
			result = "notconnected";

		} else {
			downloading = true;
			long counter = 0;
			byte[] readBytes = new byte[bufferSize];
			int readSize = 0;
			try {
				// 途中から再開する場合はスキップ分から数える
				if (skipsize > 0) {
					// Counting starts from the resume offset so the percentage covers the whole
					// file.
					counter = skipsize;
				}
				flag = true;
				while (flag) {

					// ダウンロード途中にキャンセルされたら中断する
					if (isCancelled()) {
						// A cancelled task reports through onCancelled, not onPostExecute, so this
						// empty result is not examined.
						return "";
					}

					readSize = httpIn.read(readBytes);
					if (readSize <= 0) {
						break;
					}

					counter += readSize;

					httpOut.write(readBytes, 0, readSize);
					// Percentage of the expected size. For example, 50000 of 200000 bytes gives
					// 25, and a size of 0 or less shows 0.
					publishProgress((int) (netResourceFileSize > 0 ? counter * 100 / netResourceFileSize : 0));
				}
				publishProgress(100);

				close();

			} catch (IOException e) {
				e.printStackTrace();
				close();
				return "disconnected";
			}

			// The loop ended normally with flag still true, so success needs the file length to
			// equal the expected size exactly. A size of -1 always ends in "Illegalsize".
			if (!flag)
				result = "cancel";
			else if (outputFile.length() == netResourceFileSize)
				result = "success";
			else {
				DebugUtil.err("outputFile.length()=" + outputFile.length()
						+ ",netResourceFileSize=" + netResourceFileSize);
				result = "Illegalsize";
			}
		}

		return result;
	}

	/**
	 * リソースを閉じる。
	 */
	private void close() {
		// An IOException from an earlier close skips the later ones and leaves downloading true.
		try {
			httpOut.close();
			httpIn.close();
			httpConnect.disconnect();
			downloading = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * バックグラウンド処理の経過表示
	 * 
	 * @param pArg
	 *            動的パラメータ配列
	 * @see AsyncTask#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected void onProgressUpdate(Integer... pArg) {
		// The popup can be null after onPause, so progress is dropped until onResume rebuilds it.
		if (launcher.popup != null) {
			launcher.popup.setProgress(pArg[0]);
		}
	}

	/**
	 * バックグラウンド処理の完了表示
	 * 
	 * @param pArg
	 *            動的パラメータ配列
	 */
	@Override
	protected void onPostExecute(String pArg) {

		DebugUtil.log("onPostExecute:" + pArg);

		deleteProgressDialog();

		// Only success continues the launcher's sequence. Every other result leaves downloadState
		// where it was.
		if (pArg.equals("success")) {
			launcher.onDownloaded();
			DebugUtil.log("ResourceDownloader.onPostExecute() - success");
		} else if (pArg.equals("cancel")) {
			DebugUtil.log("ResourceDownloader.onPostExecute() - cancel");
		} else if (pArg.equals("notconnected")) {
			DebugUtil.err("ResourceDownloader.onPostExecute() - notconnected");
		} else if (pArg.equals("Illegalsize")) {
			DebugUtil.err("ResourceDownloader.onPostExecute() - illegalsize");
			Util.log("Illegalsize:" + outputFile.length());
			// Deleting the wrong-sized file means a later attempt starts from nothing.
			if (outputFile.exists()) {
				outputFile.delete();
			}
		} else {

			// ファイル削除
			if (outputFile.exists()) {
				outputFile.delete();
			}
			DebugUtil.err("ResourceDownloader.onPostExecute() - file download failed");
		}
	}

	/**
	 * リソースの名前を得る。
	 * 
	 * @return リソースの名前
	 */
	public String getNetResourceName() {
		return netResourceName;
	}

	/**
	 * ファイルのスキップサイズをセットする。
	 * 
	 * @param skipsize
	 */
	public void setSkipsize(long skipsize) {
		// Must be set before execute, because onPreExecute reads it when building the Range
		// header.
		this.skipsize = skipsize;
	}

	/**
	 * ダイアログのキャンセルイベントでは何もしない
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Clears flag, closes the streams and removes the popup. onPostExecute does not run for a
	 * cancelled task.
	 */
	@Override
	protected void onCancelled() {
		DebugUtil.log("ResourceDownloader.onCancelled()");
		flag = false;
		close();
		deleteProgressDialog();

	}
}
