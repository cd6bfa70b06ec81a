/*
 * Debug helpers: logging under the "S_OJISAMA" tag and a text outline helper, both gated on
 * CommonConst.DEBUG, plus an error dialog and a UTF-8 stream reader.
 */
package jp.galbera.s_ojisama1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.galbera.s_ojisama1.constant.CommonConst;

public class DebugUtil {
	public static void log(String str){
		if(CommonConst.DEBUG){
			Log.d("S_OJISAMA",str);
		}
	}
	public static void err(String str){
		if(CommonConst.DEBUG){
			Log.e("S_OJISAMA",str);
		}
	}
	/**
	 * Reads the whole stream as UTF-8 line by line; line terminators are dropped, so "a\nb" comes
	 * back as "ab".
	 */
	public static String  inputStreamToString(InputStream inputStream)throws IOException{
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(
				inputStream,"UTF-8"));
		StringBuffer resultSb = new StringBuffer();
		String str;
		while ((str = bufferedReader.readLine()) != null){
			resultSb.append(str);
		}
		return resultSb.toString();
	}

	/**
	 * デバッグ用のDialogを表示
	 */
	public static void showDebugDialog(Context context, String message){
		// Only this log line depends on DEBUG; the dialog itself is shown in every build.
		DebugUtil.log("DebugUtil.showDebugDialog() - message="+message);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		mBuilder.setTitle("エラー");
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		mBuilder.show();
	}

	/**
	 * $[s:DebugUtil]TextViewに文字列と背景色を設定して輪郭を表示<br>
	 * 表示できたらtrue
	 */
	public static boolean displayTextOutline(TextView[] textViews,String[] texts){
		// Both flags must be set; otherwise nothing changes and false is returned, as it is for a
		// null array.
		if(CommonConst.DEBUG && CommonConst.TEXT_DEBUG){
			if(textViews!=null && texts!=null){

				// texts must hold at least as many entries as textViews, since view i reads
				// texts[i].
				for(int i=0;i<textViews.length;i++){
					textViews[i].setText(texts[i]);
					textViews[i].setBackgroundColor(0x88FF0000);
				}
				return true;
			}
		}

		return false;
	}
}
