/*
 * Subclasses the downloader library's DownloaderService to hand it the Base64 public key, a
 * 20-byte salt and the name of the SoReceiver class returned as the alarm receiver.
 */
package jp.galbera.s_ojisama1.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import jp.galbera.s_ojisama1.SoReceiver;

/**
 * 拡張ファイルダウンロード用サービス
 * 
 */
public class DownloadService extends DownloaderService {

	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return SoReceiver.class.getName();
	}

}
