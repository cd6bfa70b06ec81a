/*
 * Loads a bitmap into each LoadingImageView from the URL at the same position, spreading the work
 * over ten chains of AsyncTasks. Images are dealt round-robin into ten lanes; the first task of
 * each lane starts at once, and each task's onPostExecute starts the next task in its lane, so at
 * most ten downloads are in flight. Each task reuses a cached file when its size matches the
 * server's reported length, and otherwise downloads it through ResourceHelper. When a task ends
 * its lane and every task in all lanes has finished, the listener is called once, guarded by
 * mIsAllFinished. Calling execute again cancels the tasks of the previous run first.
 */
package jp.galbera.s_ojisama1.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.gui.premium.LoadingImageView;
import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.DisplayUtil;

public class ImageResourceManager {
	
	private static final int DOWNLOAD_IMAGE_TASK_PARALLEL_NUM = 10;
	public interface OnImageDownloadedListener{ void onDownloaded(); }
	
    /**
     * The outer index is the lane (image position % 10), and the inner index is the order within
     * that lane (position / 10).
     */
    private ArrayList<ArrayList<DownloadImageTask>> mDividedDownloadImageTaskList = new ArrayList<ArrayList<DownloadImageTask>>();
    private Context mContext;
    private Activity mActivity;
    private OnImageDownloadedListener mImageListener;
    private Matrix mMatrix;
    /**
     * Ensures the listener runs at most once per run. It is also set for an empty image list.
     */
    private boolean mIsAllFinished;


	public synchronized void execute(Activity activity, Context context,
			ArrayList<LoadingImageView> imageList,
			ArrayList<String> urlList,
			OnImageDownloadedListener imgListener) {
		cancelDownload();
        mActivity = activity;
		mContext = context;
		mImageListener = imgListener;
		mIsAllFinished = false;
		mMatrix = new Matrix();
		// Scale relative to a display density of 1.5; for example, a density of 3.0 gives a scale
		// of 2.
		float scale = DisplayUtil.getDisplayDesity(mActivity)/1.5F;
		mMatrix.postScale(scale, scale);
		startDownloadImageTask(imageList, urlList);
	}

	/**
	 * Returns true if any task was present to cancel. cancel(true) may interrupt a running
	 * download, and a cancelled task gets onCancelled instead of onPostExecute, so it does not
	 * start the next task in its lane. The lanes are emptied afterwards.
	 */
	public boolean cancelDownload(){
		boolean ret = false;
        if(mDividedDownloadImageTaskList != null){
        	for(ArrayList<DownloadImageTask> a:mDividedDownloadImageTaskList){
        		if(a != null){
        			for(DownloadImageTask t:a){
        				if(t != null){
	        				t.cancel(true);
	        				ret = true;
        				}
        			}
        		}
        	}
        	mDividedDownloadImageTaskList.clear();
        }
		DebugUtil.log("ResourceManager.cancelDownload() - ret = " + ret);
		return ret;
	}

	/**
	 * Returns the text after the first "code=" as the cache file name; for example,
	 * "...?code=abc.png" gives "abc.png". It returns null when "code=" is absent, and only the
	 * part up to a second "code=" is kept.
	 */
	private String trimUrlFileName(String url) {
		String fileName = null;
		if (url != null && !url.equals("")) {
			String[] fileArray = url.split("code=");
			if (fileArray != null && fileArray.length >= 2) {
				fileName = fileArray[1];
			}
		}
		return fileName;
	}

	/**
	 * urlList must have at least as many entries as imageList; extra URLs are ignored.
	 */
	private void startDownloadImageTask(ArrayList<LoadingImageView> imageList, ArrayList<String> urlList) {
		int index, remainder;
		mDividedDownloadImageTaskList.clear();
		for(int i=0; i<DOWNLOAD_IMAGE_TASK_PARALLEL_NUM; i++){
			mDividedDownloadImageTaskList.add(new ArrayList<DownloadImageTask>());
		}

		// With nothing to load, the listener is called right away so the caller is not left
		// waiting.
		if(imageList.isEmpty()){
			mIsAllFinished = true;
			if(mImageListener != null){
				mImageListener.onDownloaded();
			}
			return;
		}

		for(int i=0; i<imageList.size(); i++){
			String url = urlList.get(i);
			LoadingImageView imageView = imageList.get(i);
			// For example, image 23 goes to lane 3 at position 2, and runs after images 3 and 13
			// in that lane.
			remainder = i % DOWNLOAD_IMAGE_TASK_PARALLEL_NUM;
			index = i / DOWNLOAD_IMAGE_TASK_PARALLEL_NUM;
			mDividedDownloadImageTaskList.get(remainder).add(new DownloadImageTask(imageView, url, remainder, index));
		}
		
		for(int i=0; i<DOWNLOAD_IMAGE_TASK_PARALLEL_NUM; i++){
			ArrayList<DownloadImageTask> array = mDividedDownloadImageTaskList.get(i);
			if(array.size() > 0){
				array.get(0).execute();
			}
		}
		return;
	}


	private class DownloadImageTask extends AsyncTask<Void, Integer, Bitmap> {
		private LoadingImageView mImageView;
		private String mUrlStr;
		private int mIndex;
		private int mParallelIndex;
		/**
		 * Set only in onPostExecute, after the view has received its bitmap.
		 */
		private boolean mFinishFlag = false;


		DownloadImageTask(LoadingImageView imageView, String url, int parallelIndex, int index) {
			this.mImageView = imageView;
			this.mUrlStr = url;
			this.mParallelIndex = parallelIndex;
			this.mIndex = index;
		}
		
		boolean isFinished(){
			return mFinishFlag;
		}


		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap b = null;
			DebugUtil.err("checkPoint!! " + mUrlStr);
			String url = trimUrlFileName(mUrlStr);
			DebugUtil.err("checkPoint!! " + url);
			if (url == null || url.equals("")) {
				return null;
			}
			
			// -1 means no cached file. A cache whose size differs from the server length, or that
			// fails to decode, falls through to a fresh download.
			int cacheFileSize = ResourceHelper.getInstance().
					getImageCacheFileSize(url, mContext);
			if (cacheFileSize != -1) {
				int netResourceSize = ResourceHelper.getInstance()
						.getNetResourceFileSize(mUrlStr);
				if (cacheFileSize == netResourceSize) {
					b = ResourceHelper.getInstance().
							getImageCache(url, 0, 0, ImageResourceManager.this.mActivity);
					DebugUtil.log("ImageResourceManager.doInBackground() - "
							+ "キャッシュファイル:"+ url +"を読み込みました");
					if (b != null){
						return b;
					}
				}
			} 
			try {
				// A DeveloperError from the download is swallowed, and the task then yields null.
				ResourceHelper.getInstance().downloadImage(url, mUrlStr, mContext);
				DebugUtil.log("ImageResourceManager.doInBackground() - "
						+ mUrlStr + "からダウンロードし、"+ url +"から読み込みました");
				b = ResourceHelper.getInstance()
						.getImageCache(url, 0, 0, ImageResourceManager.this
								.mActivity);
				if (b != null){
					return b;
				}
			} catch(DeveloperError e){
			}
			return null;
		}

	    /**
	     * Runs on the UI thread. A null result is still set on the view, which leaves it without
	     * an image.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	if(result == null){
				DebugUtil.err("ImageResourceManager.doInBackground() - download failed "
								+ trimUrlFileName(mUrlStr));
	    	}else{
	    		DebugUtil.log("ImageResourceManager.onPostExecute - download success");
	    	}
	        // 画像をセット
	        mImageView.setImageBitmap(result);
	        DebugUtil.log("ImageResourceManager.onPostExecute - set bitmap to imageview success");
	        mFinishFlag = true;
	        
	        // mIndexにいる変数のmIndex+1番目の画像をDL実行
	        ArrayList<DownloadImageTask> array = mDividedDownloadImageTaskList.get(mParallelIndex);
	        int len = array.size();
	        int nextIndex = mIndex + 1;
	        // The last task in a lane checks every task in every lane. The inner break only ends
	        // the scan of one lane, but the flag stays false.
	        if(nextIndex >= len){
		        boolean mAllFinishFlag = true;
		        for(ArrayList<DownloadImageTask> a : mDividedDownloadImageTaskList){
		        	for(DownloadImageTask t:a){
		        		if(!t.isFinished()){
		        			mAllFinishFlag = false;
		        			break;
		        		}
		        	}
		        }
		        if(mAllFinishFlag){
		        	fin();
		        }
	        } else {
	        	array.get(nextIndex).execute();
	        }
	    }
	    
	    /**
	     * mIsAllFinished keeps the listener to a single call when several lanes end at nearly the
	     * same time. Clearing the lanes leaves nothing for a later cancelDownload to cancel.
	     */
	    synchronized void fin(){
	    	if(!mIsAllFinished){
	        	if(mImageListener != null){
	        		mImageListener.onDownloaded();
	        	}
				if(mDividedDownloadImageTaskList != null){
					mDividedDownloadImageTaskList.clear();
				}
	        	mIsAllFinished = true;
	        }
	    }

	}
}
