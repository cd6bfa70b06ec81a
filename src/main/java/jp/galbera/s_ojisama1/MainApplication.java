/*
 * Process-wide entry point: sets up the Nakamap SDK with the client id at start, holds static
 * character, event and story values shared across activities, and releases the sound-effect
 * singleton on terminate.
 */
package jp.galbera.s_ojisama1;

import android.app.Activity;
import android.app.Application;

import com.melvodor.nakamap.sdk.Nakamap;

import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.net.data.GetEventXmlData;
import jp.galbera.s_ojisama1.net.data.GetPremiumXmlData;
import jp.galbera.s_ojisama1.sound.Se;

public class MainApplication extends Application{
	
	/** キャラID */
	public static int mChara;
	/** イベント情報 */
	public static GetEventXmlData.Event mEvent;
	/** ストーリー情報 */
	public static GetPremiumXmlData.Story mStory;
	
	public static Activity mLaunchingActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// なかまっぷSDKセットアップ
		Nakamap.setup(getApplicationContext(), CommonConst.LOBI_CLIENT_ID, null);
	}
	
	@Override
	public void onTerminate(){
		Se.getInstance().release();
	}

}
