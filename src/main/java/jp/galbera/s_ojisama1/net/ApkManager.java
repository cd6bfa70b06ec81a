/*
 * Downloads an APK into the app's internal files directory on a background task while a horizontal
 * progress dialog shows the percentage, and on success opens the saved file with an ACTION_VIEW
 * intent typed as a package archive. execute first asks ResourceHelper for the size the server
 * reports, then builds and starts the inner task. The task reads the outer fields for context, URL
 * and event id, and clears the outer task reference when it finishes or is cancelled.
 */
package jp.galbera.s_ojisama1.net;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.galbera.s_ojisama1.util.DebugUtil;

public class ApkManager {
	
	private Context mContext;
	private String mUrl;
	private int mEventId;
	private DownloadApkTask mTask;
	
	/**
	 * A null or empty URL does nothing. The length from getNetResourceFileSize is -1 when the
	 * server gives no usable size, and the task then skips percentage updates.
	 */
	public synchronized void execute(Context context, String url, int eventId) {
		DebugUtil.log("ApkManager.execute(url=" + url + "eventId=" + eventId + ")");
		if (url != null && !url.equals("")) {
			mContext = context;
			mUrl = url;
			mEventId = eventId;
			int len = ResourceHelper.getInstance().getNetResourceFileSize(
					url);
			DebugUtil.log("ApkManager.execute() - url= " + mUrl + ",eventId = "
					+ mEventId + ",len = " + len);
			mTask = new DownloadApkTask(len);
			mTask.execute();
		}
	}

	private class DownloadApkTask extends AsyncTask<Void, Integer, Long> {
		/**
		 * PATH is computed when the task is constructed, so mContext must already be set, which
		 * execute does before creating the task.
		 */
		private String PATH = mContext.getFilesDir() + "/";
		private ProgressDialog mDialog;
		private int mLen;
		private String filePath;
		
		/**
		 * The saved file name is the text after the last "=" in the URL; for example, a URL ending
		 * in "?file=ev3.apk" gives PATH + "ev3.apk". A URL with no "=" is used whole as the name.
		 */
		public DownloadApkTask(int len) {
			mLen = len;
			String[] urlSplit = mUrl.split("=");
			if(urlSplit != null){
				filePath = PATH + urlSplit[urlSplit.length - 1];
			} else {
				filePath = PATH + "ev" + mEventId + ".apk";
			}
		}

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage("ダウンロード中です");
			mDialog.setIndeterminate(false);
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDialog.setMax(100);
            mDialog.show();
		}

		@Override
		protected Long doInBackground(Void... params) {
			URL url;
			try {
				url = new URL(mUrl);
	            File directory = new File(PATH);
	            directory.mkdirs();
	            File destFile = new File(filePath);
	            // The file is made readable by all users because the installer activity opens it
	            // through the file Uri built in onPostExecute.
	            destFile.createNewFile();
	            destFile.setReadable(true, false);
	            URLConnection connect = url.openConnection();
	            InputStream is = connect.getInputStream();
	            BufferedInputStream bis = new BufferedInputStream(is);
	            int count = 0;
	            byte[] buff = new byte[5 * 1024];
	            FileOutputStream fos = null;
	            try {
	            fos = new FileOutputStream(destFile);
	            while (true) {
	                int len = bis.read(buff);
	                if (len == -1) {
	                    break;
	                } else {
	                    fos.write(buff, 0, len);    // 出力を繰り返す
	                    count += len;               // 処理済データ長
	                    DebugUtil.log("ApkManager#doInBackground - mLen = " + mLen + ", count = " + count);
	                    // Percentage is bytes so far times 100 divided by the total; for example,
	                    // 2560 of 10240 bytes gives 25. With no known length the dialog stays at
	                    // its last value until onPostExecute sets 100.
	                    if(mLen > 0){
	                    	publishProgress(count*100/mLen);
	                    }
	                }
	            }
	            } finally {
	            	// The nested finally closes the network stream even when closing the file
	            	// throws.
	            	try {
	            		if (fos != null) {
	            			fos.close();
	            		}
	            	} finally {
	            		bis.close();
	            	}
	            }
			} catch (IOException ex) {
				DebugUtil.log("DownloadApkTask.doInBackground() - " + ex.getMessage());
				// A result of 0 marks failure and 1 marks success; onPostExecute starts the
				// installer only on 1.
				return Long.valueOf(0);
			}
			return Long.valueOf(1);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Values outside 0..100 are ignored, so a wrong server length can't push the bar past
			// its maximum.
			if(mDialog != null && mLen > 0 && values[0] >= 0 && values[0] <= 100){
				mDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			if(mDialog != null){
				mDialog.setProgress(100);
				mDialog.dismiss();
			}
			mTask = null;
			
			// If no activity handles the package-archive type, the ActivityNotFoundException is
			// caught and nothing else happens.
			if (result.longValue() == 1) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(new File(filePath)),
							"application/vnd.android.package-archive");
					mContext.startActivity(i);
				} catch(ActivityNotFoundException e){
				}
			}
		}

		@Override
		protected void onCancelled() {
			if(mDialog != null){
				mDialog.dismiss();
			}
			mTask = null;
		}
	}
}
