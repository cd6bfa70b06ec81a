package jp.galbera.s_ojisama1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import jp.co.eeline.eeafsdk.EeafSdkMain;
import jp.galbera.s_ojisama1.constant.CommonConst;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * Base class for every screen. It keeps at most one tracked activity in
 * MainApplication.mLaunchingActivity, records when the app leaves the foreground for the DAU
 * count, and builds explicit intents that finish the current screen.
 */
public class TransitableActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 同時に2つのアクティビティを表示させない対策
		if (this instanceof TopActivity) {
			// Only TopActivity finishes the previously tracked screen. Other screens just take its
			// place.
			if (MainApplication.mLaunchingActivity != null) {
				MainApplication.mLaunchingActivity.finish();
			}
		}
		
		// Set after the previous screen has been finished. Its later onDestroy sees a different
		// reference and does not clear this one.
		MainApplication.mLaunchingActivity = this;
		CommonData.setIsBackgroundForDau(this, false); // DAU計算用
	}
	
	@Override
	public void onDestroy() {
		// Cleared only if no newer screen has replaced this one, so a late onDestroy cannot null
		// out the current activity.
		if (MainApplication.mLaunchingActivity == this) {
			MainApplication.mLaunchingActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onUserLeaveHint() {
		DebugUtil.log("TransitableActivity#onUserLeaveHint()");
		
		// トップ画面以外はホームキーを押すなど、アプリを離れたことを記録
		if (!(this instanceof TopActivity)) {
			// TopActivity never sets the flag, so returning to the title does not send an active
			// user here. The title sends it itself in its transitions.
			CommonData.setIsBackgroundForDau(this, true); // DAU計算用
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// トップ画面以外でバックグラウンドから復帰した場合はアクティブユーザーを送信
		if (!(this instanceof TopActivity) && CommonData.getIsBackgroundForDau(this)) {
			// Sent once per return from the background. The flag is cleared right after, so later
			// resumes do not send again.
			EeafSdkMain.sendActiveUser(this);
			DebugUtil.log("TransitableActivity#onResume() sendActivityUser");
			CommonData.setIsBackgroundForDau(this, false); // DAU計算用
		}
	}
	
	/**
	 * ActivityをStringのクラス名で指定して呼び出すためのwrapperです。
	 * 現在のActivityを終了させます。
	 * @param activityName 遷移先Activityのクラス名（パッケージ名は省略）
	 */
	public void transit(String activityName) {
		// Both keys are null, so no extras are added. The BGM is kept playing.
		transit(activityName, null, 0, null, 0);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * Extraデータは付随しない版です。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, boolean keepBgmPlaying) {
		// No extras are added. Only the BGM choice is passed on.
		transit(activityName, null, 0, null, 0, keepBgmPlaying);		
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringName キー文字列
	 * @param extraValue 値
	 */
	public void transit(String activityName, String extraStringName, Serializable extraValue) {
		// By default the BGM keeps playing.
		transit(activityName, extraStringName, extraValue, true);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringName キー文字列
	 * @param extraValue 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringName, Serializable extraValue, boolean keepBgmPlaying) {
		transit(activityName, extraStringName, extraValue, null, -1, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * 引数が合わない場合はこのメソッドを間に挟むと良いです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringName キー文字列
	 * @param extraSerializableValue 値
	 * @param extraPrimitiveString2 キー文字列
	 * @param extraPrimitiveValue2 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringName, Serializable extraSerializableValue, String extraPrimitiveString2, int extraPrimitiveValue2, boolean keepBgmPlaying) {
		// The int pair goes into the second int slot. The first slot gets a null key, so its -1 is
		// never added.
		transit(activityName, null, -1, extraPrimitiveString2, extraPrimitiveValue2, extraStringName, extraSerializableValue, null, null, null, null, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * 引数が合わない場合はこのメソッドを間に挟むと良いです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringName キー文字列
	 * @param extraSerializableValue 値
	 * @param extraPrimitiveString2 キー文字列
	 * @param extraSerializableValue2 値
	 * @param extraString3 キー文字列
	 * @param extraIntValue3 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringName, Serializable extraSerializableValue, String extraPrimitiveString2, Serializable extraSerializableValue2, String extraString3, int extraIntValue3, boolean keepBgmPlaying) {
		// The second Serializable pair goes into slot 6. The int pair goes into slot 2.
		transit(activityName, null, -1, extraString3, extraIntValue3, extraStringName, extraSerializableValue, null, null, null, null, extraPrimitiveString2, extraSerializableValue2, null, null, null, null, null, false, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraInt1 値
	 * @param extraString2 キー文字列
	 * @param extraInt2 値
	 */
	public void transit(String activityName, String extraString1, int extraInt1, String extraString2, int extraInt2) {
		// By default the BGM keeps playing.
		transit(activityName, extraString1, extraInt1, extraString2, extraInt2, true);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraInt1 値
	 * @param extraString2 キー文字列
	 * @param extraInt2 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraString1, int extraInt1, String extraString2, int extraInt2, boolean keepBgmPlaying) {
		// Slots 3 to 5 get null keys, so only the two int extras can be added.
		transit(activityName, extraString1, extraInt1, extraString2, extraInt2, null, null, null, null, null, null, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraString1Value 値
	 * @param extraString2 キー文字列
	 * @param extraString2Value 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraString1, String extraString1Value, String extraString2, String extraString2Value, boolean keepBgmPlaying) {
		// Both int slots get null keys, so their -1 values are never added.
		transit(activityName, null, -1, null, -1, null, null, extraString1, extraString1Value, extraString2, extraString2Value, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraString1Value 値
	 * @param extraString2 キー文字列
	 * @param extraString2Value 値
	 * @param extraString3 キー文字列
	 * @param extraString3Value 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraString1, String extraString1Value, String extraString2, String extraString2Value, String extraString3, String extraString3Value, boolean keepBgmPlaying) {
		// The third String pair goes into slot 7, which is only available on the full overload.
		transit(activityName, null, -1, null, -1, null, null, extraString1, extraString1Value, extraString2, extraString2Value, null, null, extraString3, extraString3Value, null, null, null, false, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraStringInt1 値
	 * @param extraString2 キー文字列
	 * @param extraStringInt2 値
	 * @param extraString3 キー文字列
	 * @param extraStringSerializable3 値
	 * @param extraString4 キー文字列
	 * @param extraString4Value 値
	 * @param extraString5 キー文字列
	 * @param extraString5Value 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraString1, int extraStringInt1, String extraString2, int extraStringInt2, String extraString3, Serializable extraStringSerializable3, String extraString4, String extraString4Value, String extraString5, String extraString5Value, boolean keepBgmPlaying) {
		// Slots 6 to 9 get null keys. The false for extraBool9 is never added.
		transit(activityName, extraString1, extraStringInt1, extraString2, extraStringInt2, extraString3, extraStringSerializable3, extraString4, extraString4Value, extraString5, extraString5Value, null, null, null, null, null, null, null, false, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringSerializable1 キー文字列
	 * @param extraValue1 値
	 * @param extraString2 キー文字列
	 * @param extraValue2 値
	 * @param extraString3 キー文字列
	 * @param extraValue3 値
	 * @param extraString4 キー文字列
	 * @param extraIntValue4 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringSerializable1, Serializable extraValue1, String extraString2, Serializable extraValue2, String extraString3, Serializable extraValue3, String extraString4, int extraIntValue4, boolean keepBgmPlaying) {
		// The int pair goes into slot 2. The three Serializable pairs go into slots 3, 6 and 8.
		transit(activityName, null, -1, extraString4, extraIntValue4, extraStringSerializable1, extraValue1, null, null, null, null, extraString2, extraValue2, null, null, extraString3, extraValue3, null, false, keepBgmPlaying);
	}
	
	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringSerializable1 キー文字列
	 * @param extraValue1 値
	 * @param extraString2 キー文字列
	 * @param extraValue2 値
	 * @param extraString3 キー文字列
	 * @param extraValue3 値
	 * @param extraString4 キー文字列
	 * @param extraIntValue4 値
	 * @param extraString5 キー文字列
	 * @param extraBool5 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringSerializable1, Serializable extraValue1, String extraString2, Serializable extraValue2, String extraString3, Serializable extraValue3, String extraString4, int extraIntValue4, String extraString5, boolean extraBool5, boolean keepBgmPlaying) {
		// Same mapping as the overload above, with the boolean pair added in slot 9.
		transit(activityName, null, -1, extraString4, extraIntValue4, extraStringSerializable1, extraValue1, null, null, null, null, extraString2, extraValue2, null, null, extraString3, extraValue3, extraString5, extraBool5, keepBgmPlaying);
	}

	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraString1 キー文字列
	 * @param extraInt1 値
	 * @param extraString2 キー文字列
	 * @param extraInt2 値
	 * @param extraString3 キー文字列
	 * @param extraString3Value 値
	 * @param extraString4 キー文字列
	 * @param extraString4Value 値
	 * @param extraString5 キー文字列
	 * @param extraString5Value 値
	 * @param extraString6 キー文字列
	 * @param extraString6Value 値
	 * @param extraString7 キー文字列
	 * @param extraString7Value 値
	 * @param extraString8 キー文字列
	 * @param extraString8Value 値
	 * @param extraString9 キー文字列
	 * @param extraBool9 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraString1, int extraInt1, String extraString2, int extraInt2, String extraString3, Serializable extraString3Value, String extraString4, String extraString4Value, String extraString5, String extraString5Value, String extraString6, Serializable extraString6Value, String extraString7, String extraString7Value, String extraString8, Serializable extraString8Value, String extraString9, boolean extraBool9, boolean keepBgmPlaying) {
		// 共通constにBGMを継続させるかどうかをセット
		CommonConst.KEEPS_BGM_PLAYING = keepBgmPlaying;
		
		Intent intent = new Intent();
		// activityName must be a simple class name inside this package. The package prefix is
		// added here.
		intent.setClassName("jp.galbera.s_ojisama1", "jp.galbera.s_ojisama1." + activityName);

		// 1対目
		if (extraString1 != null)
			intent.putExtra(extraString1, extraInt1);
		// Each extra is added only when its key is non-null. Values are not checked, and a
		// repeated key keeps the value added last.
		if (extraString2 != null)
			intent.putExtra(extraString2, extraInt2);
		
		// 2対目
		if (extraString3 != null)
			intent.putExtra(extraString3, extraString3Value);
		if (extraString4 != null)
			intent.putExtra(extraString4, extraString4Value);
		if (extraString5 != null)
			intent.putExtra(extraString5, extraString5Value);
		
		// 3対目
		if (extraString6 != null)
			intent.putExtra(extraString6, extraString6Value);
		if (extraString7 != null)
			intent.putExtra(extraString7, extraString7Value);
		
		// 4対目
		if (extraString8 != null)
			intent.putExtra(extraString8, extraString8Value);
		if (extraString9 != null)
			intent.putExtra(extraString9, extraBool9);
		
		// The current screen always finishes after starting the next, so back does not return to
		// it.
		startActivity(intent);
		finish();
	}

	/**
	 * Activityの遷移を行う時に呼びだされるメソッドです。
	 * @param activityName 遷移先Activityの名前（Stringなので型は持たない）
	 * @param extraStringSerializable1 キー文字列
	 * @param extraValue1 値
	 * @param extraString2 キー文字列
	 * @param extraValue2 値
	 * @param extraString3 キー文字列
	 * @param extraValue3 値
	 * @param extraString4 キー文字列
	 * @param extraValue4 値
	 * @param keepBgmPlaying BGMを継続して再生する場合はtrue、リセットする場合はfalse
	 */
	public void transit(String activityName, String extraStringSerializable1, Serializable extraValue1, String extraString2, Serializable extraValue2, String extraString3, Serializable extraValue3, String extraString4, Serializable extraValue4, boolean keepBgmPlaying) {
		// 共通constにBGMを継続させるかどうかをセット
		CommonConst.KEEPS_BGM_PLAYING = keepBgmPlaying;
		
		// Same steps as the overload above, but with four Serializable pairs.
		Intent intent = new Intent();
		intent.setClassName("jp.galbera.s_ojisama1", "jp.galbera.s_ojisama1." + activityName);
		
		// 1対目
		if (extraStringSerializable1 != null)
			intent.putExtra(extraStringSerializable1, extraValue1);
		if (extraString2 != null)
			intent.putExtra(extraString2, extraValue2);
		
		// 2対目
		if (extraString3 != null)
			intent.putExtra(extraString3, extraValue3);
		if (extraString4 != null)
			intent.putExtra(extraString4, extraValue4);
		
		// The current screen always finishes after starting the next one.
		startActivity(intent);
		finish();
	}
	
}
