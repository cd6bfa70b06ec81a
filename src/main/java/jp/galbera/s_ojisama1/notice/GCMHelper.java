/*
 * Sends the device's push registration key to the server, or removes it, through
 * XmlResourceManager, and records in CommonData whether the server holds it. Each method builds
 * its request URL from the stored user id and the key. The listener then reads the result object
 * that the parser filled in.
 */
package jp.galbera.s_ojisama1.notice;

import android.content.Context;

import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.net.ApiUrlRequest;
import jp.galbera.s_ojisama1.net.XmlResourceManager;
import jp.galbera.s_ojisama1.net.data.RegisterTokenXmlData;
import jp.galbera.s_ojisama1.net.data.ReleasedTokenXmlData;
import jp.galbera.s_ojisama1.net.parser.RegisterTokenXmlParser;
import jp.galbera.s_ojisama1.net.parser.ReleasedTokenXmlParser;

public class GCMHelper {
	/**
	 * Googleから取得したRegistrationKeyをサーバーに送信 
	 */
	public static void sendRegistrationKeyToServer(final Context context,String key){
		// Final so the anonymous listener can read what the parser stored in it.
		final RegisterTokenXmlData data = new RegisterTokenXmlData();
		XmlResourceManager xrm = new XmlResourceManager();
		xrm.executeApi(
            ApiUrlRequest.getRegisterTokenUrl(CommonData.getUserId(context), key),
            new RegisterTokenXmlParser(), data, context,
            // 送信結果を受け取るリスナー
            new XmlResourceManager.OnXmlDownloadedListener() {
                @Override
                public void onDownloaded() {
                    // Only an exact "true" marks the key as sent; null or any other value leaves
                    // the stored flag unchanged.
                    if (data.getRegistered() != null
                    		&&
                        data.getRegistered().equals("true")) {
                        CommonData.setSentServerGcmKey(context, true);
                    }
                }
            }, -1, null, -1, null, true
        );
	}
	
	/**
	 * Googleから取得したRegistrationKeyをサーバーから削除
	 */
	public static void releaseRegistrationKeyFromServer(final Context context, String key){
		final ReleasedTokenXmlData data = new ReleasedTokenXmlData();
		XmlResourceManager xrm = new XmlResourceManager();
		xrm.executeApi(
            ApiUrlRequest.getReleasedTokenUrl(CommonData.getUserId(context), key),
            new ReleasedTokenXmlParser(), data, context,
            // 送信結果を受け取るリスナー
            new XmlResourceManager.OnXmlDownloadedListener() {
                @Override
                public void onDownloaded() {
                    if (data.getReleased() != null
                    		&&
                        data.getReleased().equals("true")) {
                        // A confirmed release stores false, the reverse of the registration path;
                        // any other reply changes nothing.
                        CommonData.setSentServerGcmKey(context, false);
                    }
                }
            }, -1, null, -1, null, true
        );
	}
}
