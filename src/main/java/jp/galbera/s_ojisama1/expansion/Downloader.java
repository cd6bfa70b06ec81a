package jp.galbera.s_ojisama1.expansion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import jp.galbera.s_ojisama1.TopActivity;
import jp.galbera.s_ojisama1.gui.PopupListener;
import jp.galbera.s_ojisama1.gui.ProgressPopup;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class Downloader implements IDownloaderClient{

	private Context mContext;
	private IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;
	public ProgressPopup mProgressPopup = null;

	public Downloader(Context context){
		mContext = context;
	}

	/**
	 * Go through each of the APK Expansion files defined in the structure above
	 * and determine if the files are present and match the required size.
	 *
	 * @return true if they are present.
	 */
	private boolean expansionFilesDelivered(Context context) {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(context,
					xf.mIsMain, xf.mFileVersion);
			// Requires an exact size match. A file that is present but has a different length
			// counts as missing and triggers a download.
			if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false))
				return false;
		}
		return true;
	}

	static private class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * 拡張ファイルの定義（メインかどうか、バージョン、ファイルサイズ）
	 */
	private static final XAPKFile[] xAPKS = {
		//これがmainリソースになる
		new XAPKFile(true, 3, 687801613L)
		};

	/**
	 * Returns true when the caller should wait: a download was started or the package lookup
	 * failed. Returns false when the app can continue.
	 */
	public boolean downloadExpansionFilesIfRequired(Context context) {
		DebugUtil.log("TopActivity.downloadExpansionFilesIfRequired() - start");
		if (!expansionFilesDelivered(context)) {
			// Build an Intent to start this activity from the Notification
			Intent notifierIntent = new Intent(context, TopActivity.class);
			// Tapping the download notification brings TopActivity to the front instead of
			// stacking a new copy.
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			PendingIntent pendingIntent = PendingIntent
					.getActivity(
							context,
							0,
							notifierIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

			try {
				DebugUtil.log("TopActivity.downloadExpansionFilesIfRequired() - startDownload");
				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(context,
								pendingIntent,
								DownloadService.class);
				// If download has started, initialize this activity to show
				// download progress
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// Instantiate a member instance of IStub
					mDownloaderClientStub = DownloaderClientMarshaller
							.CreateStub(this, DownloadService.class);
					// The stub is created only on this path, so onResume and onStop do nothing
					// when no download was started.
					return true;
				} else {
					// If the download wasn't necessary, fall through to start
					// the app
					return false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				DebugUtil.err("TopActivity.downloadExpansionFilesIfRequired() - "+e);
				DebugUtil.showDebugDialog(context,"TopActivity.downloadExpansionFilesIfRequired() - "+e);
				return true;
			}
		} else {
			// The expansion files are already present, launch the game.
			return false;
		}
	}

	public void onResume(Context context) {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(context);
		}
	}

	public void onStop(Context context) {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(context);
		}
	}

	/**
	 * Critical implementation detail. In onServiceConnected we create the
	 * remote service and marshaler. This is how we pass the client information
	 * back to the service so the client can be properly notified of changes. We
	 * must do this every time we reconnect to the service.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		// This runs on every reconnect. The client messenger must be passed again each time, and a
		// new ProgressPopup replaces the previous one.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		mProgressPopup = new ProgressPopup(mContext, new PopupListener(){

			@Override
			public void onClickYes(View v) {
				if(mProgressPopup!=null){
					mProgressPopup.hide();
				}

			}

		});
	}

	@Override
	public void onDownloadStateChanged(int newState) {

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo pInfo) {
		// Progress that arrives before the first service connection is dropped, because the popup
		// does not exist yet.
		if(pInfo!=null&&mProgressPopup!=null){
			int percent = (int)(pInfo.mOverallProgress * 100 / pInfo.mOverallTotal);
			mProgressPopup.setProgress(percent);
		}
	}

}
