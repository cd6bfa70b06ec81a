/*
 * Stores a single minigame count in a private app file, encrypted with AES in CBC mode under a key
 * that getKey derives from a fixed password and salt. write turns the count into decimal text,
 * encrypts it and overwrites the file; read reverses those steps and accepts only counts from 0 to
 * COUNT_MAX. Both methods catch and log every exception, so a failed write stores nothing new and
 * a failed read yields 0.
 */
package jp.galbera.s_ojisama1.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import jp.galbera.s_ojisama1.util.DebugUtil;

public class MinigameCountData {

	//定数
	//AESのCBC、PKCS5パディングで暗号化
	private static final String METHOD = "AES/CBC/PKCS5Padding";
    /**
     * Upper bound checked by read; a decrypted value above it, such as 6, is discarded and read
     * returns 0.
     */
    private static final int COUNT_MAX=5;	//回数上限！
    private static final String PROTECTED_DATA_FILENAME="PS_OS_DD";

    //ソルト
    private static final byte[] SALT = {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00
    };
    //初期ベクタCBCの場合に必要
    private static final byte[] INITAIL_VECTOR = {
            (byte) 0x10, (byte) 0x4a, (byte) 0x47, (byte) 0xb0,
            (byte) 0x20, (byte) 0x65, (byte) 0xd1, (byte) 0x48,
            (byte) 0x75, (byte) 0xf2, (byte) 0x00, (byte) 0xe3,
            (byte) 0x46, (byte) 0x41, (byte) 0xf4, (byte) 0x16
    };

    /**
     * パスワードとなる文字列を取得
     * @return
     */
    private static String getPasswordSeed(){
    	return "PASSWORD_SEED_PLACEHOLDER";
    }


	/**
	 * 書き込み
	 * @param context
	 * @param count
	 */
	public static void write(Context context, int count) {
		try {
			Cipher encCipher = Cipher.getInstance(METHOD);
		    encCipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(INITAIL_VECTOR));	//暗号化用初期化
		    // The count becomes decimal text in the platform default charset before encryption, so
		    // 3 is stored as the encrypted form of "3", padded to one 16-byte AES block.
		    byte[] encStr = encCipher.doFinal((count+"").getBytes());	//暗号化

			//保存
			FileOutputStream outData = context.openFileOutput(PROTECTED_DATA_FILENAME, Context.MODE_PRIVATE);
			outData.write(encStr);
			outData.close();
		} catch (Exception e) {
			DebugUtil.log( "MinigameCountData#write() - "+e.toString());
		}
	}

	/**
	 * 読み込み
	 * @param context
	 */
	public static int read(Context context) {
		DebugUtil.log( "MinigameCountData#read() - start");
		try {
			Cipher decCipher = Cipher.getInstance(METHOD);
	        decCipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(INITAIL_VECTOR));

	        DebugUtil.log( "MinigameCountData#read() - 1");

	        //デフォルトファイル
			FileInputStream inData = context.openFileInput(PROTECTED_DATA_FILENAME);
			byte[] b = new byte[inData.available()];
			inData.read(b);
			inData.close();

			DebugUtil.log( "MinigameCountData#read() - 2");
			// A wrong key or an altered file makes doFinal throw, which lands in the catch block
			// and yields 0.
			byte[] retDecStr = decCipher.doFinal(b);//復号化
			String retDecStrText = new String(retDecStr);
			int tmp = Integer.parseInt(retDecStrText);
			DebugUtil.log( "MinigameCountData#read() - 3");
			//回数を動かさないようにチェック
			if(tmp>=0&&tmp<=COUNT_MAX){
				return tmp;
			}
		} catch (Exception e) {
			DebugUtil.log( "MinigameCountData#read() - "+e.toString());
		}
		// Reached on first run when the file does not exist yet, and whenever decryption, parsing
		// or the range check fails.
		return 0;
	}

	/**
     * 暗号化キーの作成
     * @return キーの作成に失敗した場合はnull、成功した場合はSecretkey
     */
    private static SecretKey getKey() {
        SecretKey skey = null;
        try {
            // パスワード、ソルト、ハッシュの反復回数、キー長からキー情報を作成します。
        	String password = getPasswordSeed() + "PASSWORD_SUFFIX_PLACEHOLDER";
            char[] ca = password.toCharArray();  //パスワード
            byte[] salt = SALT;    // ソルト
            // Iteration count, salt and key length must stay the same for write and read, or data
            // written earlier can no longer be decrypted.
            int interationCount = 1024;    // ハッシュの反復回数
            int length = 256;              // キー長（ビット）

            // キー情報からキーを作成します。
            KeySpec spec = new PBEKeySpec(ca, salt, interationCount, length);
            SecretKeyFactory keyfactory = SecretKeyFactory
                    .getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            skey = keyfactory.generateSecret(spec);

        } catch (Exception e) {

        }
        // Stays null if the key factory fails; callers then fail in Cipher.init and fall into
        // their own catch blocks.
        return skey;
    }
}
