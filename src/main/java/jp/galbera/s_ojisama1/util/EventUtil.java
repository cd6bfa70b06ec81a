/*
 * Classifies a URL by the text after its last "=": null gives false, text containing "apk" gives
 * false, and anything else gives true.
 */
package jp.galbera.s_ojisama1.util;

public class EventUtil {
	/**
	 * kpcファイルなのかどうか？
	 * @param imgUrl 画像URL
	 * @return apkファイル以外ならtrue、nullまたはapkファイルならfalse
	 */
	public static boolean isUrlKpcString(String imgUrl){
	  String fileStr = TextUtil.trimFileStringFromUrl(imgUrl, "=");
	  boolean rtn = false;
	  if(fileStr!=null){
		  if(fileStr.contains("apk")){
			  // apk ファイル
			  rtn = false;
		  }else if(fileStr.contains("kpc")){
			  rtn = true;
		  }else{
			  rtn = true;
		  }
	  }
	  return rtn;
	}

}
