/*
 * Shared helper for network and cache I/O. It fetches XML through ServerAccessClient and hands it
 * to a caller-supplied parser, saves images into the app's external files directory, decodes and
 * optionally rescales cached images, and reads sizes from a HEAD request or from a cache file. The
 * image managers compare the two sizes to decide whether a cache file is current before calling
 * downloadImage and then getImageCache. A single instance is created lazily and keeps no state
 * between calls.
 */
package jp.galbera.s_ojisama1.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.parser.BaseXmlParser;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ResourceHelper {

	static public final int FILE_STREAM_LEN = 1024;
	private final String LOG_HEADER = "ResourceHelper.downloadXml() - ";

	private static ResourceHelper mInstance;

	public static ResourceHelper getInstance(){
		if(mInstance == null){
			mInstance = new ResourceHelper();
		}
		return mInstance;
	}

	private ResourceHelper() {

	}

	/**
	 * GET form of downloadXml.
	 */
	public boolean downloadXml(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context)
			throws DeveloperError {
		return downloadXml(apiUrl, parser, data, context, false);
	}

	public boolean downloadXml(String apiUrl, BaseXmlParser parser, BaseXmlData data, Context context, boolean isPost)
			throws DeveloperError {
		DebugUtil.log("ResourceManger.downloadXml("+apiUrl+") - start");
		boolean ret = true;
		
		// The method either returns true or throws DeveloperError; bad arguments, a missing
		// network connection and stream errors all surface as exceptions.
		if(apiUrl == null || apiUrl.equals("") || parser == null || data == null){
			throw new DeveloperError(LOG_HEADER + "パラメータがnullまたは空です");
		}
		// インターネットに接続されているかどうかの判定
		if(context != null){
			if (!ServerAccessClient.getInstance().isConnectedNetwork(context)) {
				throw new DeveloperError(DeveloperError.KIND_CONNECT, LOG_HEADER + "ネットワーク接続エラー");
			}
		}

		BufferedInputStream is = null;
		try {
			if(isPost){
				is = new BufferedInputStream(ServerAccessClient.getInstance().doPostRequest(apiUrl));
			} else {
				is = new BufferedInputStream(ServerAccessClient.getInstance().doGetRequest(apiUrl));
			}
			// In debug builds the whole response is logged and the stream is reset to the mark, so
			// the parser still reads from the start. If more than 1 MiB is read past the mark,
			// reset throws and the call fails with DeveloperError.
			if(CommonConst.DEBUG){
				final int ENOUGH_LARGE_SIZE = 1024 * 1024; // InputStreamに Mark をつける際、MARK以降に読み込めるバイト数
				try {
					is.mark(ENOUGH_LARGE_SIZE);                    // Inputstream に Mark をつける
					DebugUtil.log(LOG_HEADER + DebugUtil.inputStreamToString(is));
					is.reset();							// MARKに戻す
				} catch (IOException e) {
					throw new DeveloperError(LOG_HEADER + e.getMessage());
				}
			}
			parser.doParse(is, data);
		} finally {
			// A failure while closing becomes a DeveloperError, which replaces any exception
			// already leaving the try block.
			try {
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				throw new DeveloperError(LOG_HEADER + e.getMessage());
			}
		}
		DebugUtil.log("ResourceManger.downloadXml("+apiUrl+") - end");
		return ret;
	}

	/**
	 * Saves the body of urlStr as cacheFileName in the external files directory. A blank URL or a
	 * null stream returns without creating a file.
	 */
	public void downloadImage(String cacheFileName, String urlStr, Context context)
			throws DeveloperError {
		DebugUtil.log("ResourceManger.downloadImage("+cacheFileName+") - start");
		InputStream is = null;
		FileOutputStream out = null;
		File cacheFile = null;
		try {
			if (urlStr == null || urlStr.equals("")) {
				DebugUtil.log("ResourceHelper.downloadImage() - "
						+ "URL is Blank. No Image Bitmap Displayed");
				return;
			}
			is = ServerAccessClient.getInstance().doGetRequest(urlStr);
			if (is == null) {
				DebugUtil.log("ResourceHelper.downloadImage() - "
						+ "URL Not Found. No Image Bitmap Displayed");
				return;
			}
			try {
				cacheFile = new File(context.getExternalFilesDir(null),
						cacheFileName);
				out = new FileOutputStream(cacheFile);
			} catch (FileNotFoundException e) {
				DebugUtil.err("ResourceHelper.downloadImage() - " + "UnhandledError occured");
			}

			// Covers a file that could not be opened, after the error was logged in the catch
			// above.
			if (is == null || out == null) {
				DebugUtil.err("ResourceHelper.downloadImage() - " + "UnhandledError occured");
				return;
			}
			byte[] buf = new byte[FILE_STREAM_LEN];
			int len = 0;
			try {
				while ((len = is.read(buf, 0, FILE_STREAM_LEN)) != -1) {
					out.write(buf, 0, len); // 読み出したら、書き込む
				}
			} catch (IOException e) {
				// A failed read deletes the partial file, so a later size check finds no cache
				// rather than a truncated one.
				DebugUtil.err("ResourceHelper.downloadImage() - " + "UnhandledError occured");
				try {
					out.close();
				} catch (IOException e2) {
				}
				cacheFile.delete();
			}

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
		DebugUtil.log("ResourceHelper.downloadImage("+cacheFileName+") - end");
	}

	/**
	 * With width 0 the decoded bitmap is returned unscaled and height is ignored. A nonzero width
	 * requires that context is an Activity. Any failure to open or decode the file yields null.
	 */
	public Bitmap getImageCache(String fileName, int width, int height, Context context) {
		DebugUtil.log("ResourceHelper.getImageCache("+fileName+") - start");
		Bitmap bmp = null;
		FileInputStream fis = null;
		try {
			File file = new File(context.getExternalFilesDir(null),
					fileName);
			fis = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(fis);
		} catch(NullPointerException e){
			DebugUtil.err("ResourceHelper.getImageCache() - NullPointerException");
		} catch (FileNotFoundException e) {
			DebugUtil.err("ResourceHelper.getImageCache() - FileNotFoundException");
		}finally {
			try {
				if (fis != null) { fis.close(); }
			} catch (IOException e) {
			}
		}

		Bitmap bmp2 = null;
		if(bmp != null){
			if(width == 0){
				bmp2 = bmp;
			}else{
			    Matrix matrix = new Matrix();
			    DisplayMetrics metrics = new DisplayMetrics();
			    //Metricsを設定
			    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

				// Each axis is scaled to its target times the density factor; for example, a
				// target of 300 for a 200-pixel width at scaledDensity 3.0 gives
				// (300/200)*(3.0/1.5) = 3.0. When both factors are exactly 1, the original bitmap
				// is returned.
				float resize_scale_width = (width / (float)(bmp.getWidth())) * (metrics.scaledDensity/1.5F);
				float resize_scale_height = (height / (float)(bmp.getHeight())) * (metrics.scaledDensity/1.5F);
			    
			    if(resize_scale_width == 1.0f && resize_scale_height == 1.0f ){
			    	bmp2 = bmp;
			    }else{//横幅と高さ両方を基準にする
			    	matrix.postScale(resize_scale_width, resize_scale_height);
					bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), matrix, true);
			    }
			}
		}
		DebugUtil.log("ResourceHelper.getImageCache("+fileName+") - end");
		return bmp2;
	}

	/**
	 * Sends a HEAD request and, on status 200 or 206, returns Content-Length, which is itself -1
	 * when the header is absent. Any other status or an IOException gives -1.
	 */
	public int getNetResourceFileSize(String _url)  {
		int result = -1;
		try {
			DebugUtil.log("ResourceHelper.getNetResourceFileSize() - start : netResourceUrl = " + _url);
			URL url = new URL(_url);
			HttpURLConnection httpConnect = (HttpURLConnection) url.openConnection();
			httpConnect.setRequestMethod("HEAD");
			httpConnect.connect();

			if(httpConnect.getResponseCode() == 200 || httpConnect.getResponseCode() == 206){
				result = httpConnect.getContentLength();
				DebugUtil.log("ResourceHelper.getNetResourceFileSize() - "
						+ "ファイルサイズ：" +result);
			}
		} catch (IOException e) {
			DebugUtil.err("ResourceHelper.getNetResourceFileSize() - " + e.toString());
			result = -1;
		}
		return result;
	}

	/**
	 * Takes available() on a newly opened file as its length in bytes. A missing file or any
	 * exception gives -1.
	 */
	public int getImageCacheFileSize(String fileName, Context context) {
		DebugUtil.log("ResourceHelper.getImageCacheFileSize("+fileName+") - start");
		int result = -1;
		FileInputStream fis = null;
		try {
			File file = new File(context.getExternalFilesDir(null),
					fileName);
			fis = new FileInputStream(file);
			result = fis.available();
		} catch(NullPointerException e){
			DebugUtil.err("ResourceHelper.getImageCacheFileSize() - NullPointerException");
		} catch (FileNotFoundException e) {
			DebugUtil.err("ResourceHelper.getImageCacheFileSize() - FileNotFoundException");
		} catch (Exception e) {
			DebugUtil.err("ResourceHelper.getImageCacheFileSize() - Exception");
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
		return result;
	}
}
