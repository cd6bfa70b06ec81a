/*
 * Text helpers: display width of half- and full-width characters, two-digit formatting, comparison
 * of date strings in two formats, and the last segment of a URL.
 */
package jp.galbera.s_ojisama1.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtil {
	/**
	 * 半角か
	 * @param c 文字
	 * @return 半角ならtrue
	 */
  public static boolean isHalfSize(char c) {
      // Every code unit up to '~' counts, control characters included.
      return (c <= '~'            // 半角文字
              || c == '\u00a5'    // 半角￥
              || c == '\u203e'    // 半角
              || ('\uff61' <= c && c <= '\uff9f') // 半角カナ記号
      );
  }

  /**
   * char配列の表示幅返却(半角文字か全角文字かで1,2のカウントをする)
   * @param chars 配列
   * @return 表示幅 arrayがnullの場合は-1
   */
  public static int getHalfSizeLength(char[] chars){
  	int length = 0;
  	if(chars==null){
  		length = -1;
  	}else{
  		// Half-width characters add 1 and all others add 2, so "aあ" gives 3.
  		for(char c : chars){
  			if(isHalfSize(c)){
  				length+=1;
  			}else{
  				length+=2;
  			}
  		}
  	}
  	return length;
  }

	/**
	 * 下2桁の文字列へ変換(0～9は0埋め)
	 */
	public static String getDigit2String(int val){
		String digit2Str = "";
		// Keeps the last two digits: 123 gives "23" and 7 gives "07", while -5 stays "-5".
		val = val % 100;
		if(val >=0 && val <=9){
			digit2Str += "0"+val;
		}else{
			digit2Str += val;
		}

		return digit2Str;
	}

	/**
	 * 時間の比較
	 * @param date1Str
	 * @param date2Str
	 * @return date1がdate2より未来のとき1、同じとき0、過去のとき-1
	 * @throws Exception 日付を解析できない場合
	 */
	public static int compareDateString(String date1Str,String date2Str)throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		int result = 0;

		// An empty string is earlier than any non-empty one, and two empty strings are equal;
		// neither argument may be null.
		if(date1Str.equals("")){
			if(!date2Str.equals("")){
				result = -1;
			}
		}else if(date2Str.equals("")){
			result = 1;
		}else {
			Date date1;
			Date date2;
			// Date型に変換
			try {
				date1 = sdf.parse(date1Str);
				date2 = sdf.parse(date2Str);
			} catch (Exception e) {
				try {
					// Retries both strings with the hyphen format including seconds; if this also
					// fails, its parse error is thrown.
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					date1 = sdf.parse(date1Str);
					date2 = sdf.parse(date2Str);
				} catch (Exception e2) {
					throw e2;
				}
			}
			if(date1.after(date2)){
				result = 1;
			}else if(date1.before(date2)){
				result = -1;
			}
		}
		return result;
	}

	public static String trimFileStringFromUrl(String lpUrl,String prefix){
	  String fileStr = lpUrl;
	  if(fileStr !=null && prefix!=null){
		  if(!fileStr.equals("") && !prefix.equals("")){
			  // prefix is a regex for split; "a=b=c" with "=" gives "c", and "x=" gives "x"
			  // because trailing empty parts are dropped.
			  String[] fileStrs = fileStr.split(prefix);
			  fileStr = fileStrs.length > 0 ? fileStrs[fileStrs.length-1] : "";
		  }else{
			  fileStr="";
		  }
	  }else{
		  // null
		  fileStr = null;
	  }

	  return fileStr;
	}
}
