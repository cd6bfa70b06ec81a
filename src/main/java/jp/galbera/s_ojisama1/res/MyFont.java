/*
 * Builds Typeface objects for text views. getTypefaceFromRaw copies a raw resource into a cache
 * file named after the current time in milliseconds, makes a Typeface from that file path, then
 * deletes the file. getMinigameTypeface loads a bundled asset font directly. Failures in the raw
 * path return null, and both streams are closed in the finally block through tryClose.
 */
package jp.galbera.s_ojisama1.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * カスタムフォント処理
 */
public class MyFont {
	/**
	 * rawフォルダからフォントを読み込みTypefaceを生成
	 * @param ctx 
	 * @param resId res/rawフォルダのリソースID
	 * @return Typeface
	 */
	public static Typeface getTypefaceFromRaw(Context ctx, int resId){
		Typeface ret=null;
		InputStream is=null;
		BufferedOutputStream fos=null;
		try{
			is = ctx.getResources().openRawResource(resId);
			String tmpFilePath = ctx.getCacheDir() + "/tmp"+System.currentTimeMillis()+".raw";
			fos = new BufferedOutputStream(new FileOutputStream(tmpFilePath));
			// The whole resource is read into a buffer sized by available(), and the loop stops as
			// soon as read returns 0 or -1.
			byte[] buf = new byte[is.available()];
			int size;
			while((size = is.read(buf))>0) fos.write(buf,0,size);
			// Flushing before createFromFile puts all buffered bytes in the file before it is
			// read.
			fos.flush();
			ret = Typeface.createFromFile( tmpFilePath );
			// The file is only needed while the Typeface is created, so it is deleted right away.
			new File(tmpFilePath).delete();
		} catch(Resources.NotFoundException e){
		} catch(IOException e){
		} finally {
			tryClose(is);
			tryClose(fos);
		}
		// Null when the resource ID is unknown or any I/O step throws.
		return ret;
	}
	public static Typeface getMinigameTypeface(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fuuc.TTC");
	}
	public static void setMinigameTypeface(TextView text, Typeface tf) {
		if(text == null || tf == null) return;
		text.setTypeface(tf);
	}
	private static void tryClose(Closeable o){
		if(o != null){
			try {
				o.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
