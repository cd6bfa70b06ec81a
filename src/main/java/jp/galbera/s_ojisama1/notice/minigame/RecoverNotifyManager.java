package jp.galbera.s_ojisama1.notice.minigame;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 *  おじぽよ全快通知マネージャ
 *  
 * 	最大値に到達するための時間を計算して，アラームを設定するだけのモジュール
 *  index=0 が1回だけ復活した際の通知を行うための情報
 *  index=1 が全快した際の通知を行うための情報
 */
public class RecoverNotifyManager {

	/**
	 * おじぽよを消費したタイミングでチェックする
	 * 
	 * @param context
	 * @param totalTime 過ぎた時間の総計(秒)
	 * @param consumedCount 消費した回数
	 */	
	public static void update(Context context, float totalTime, int consumedCount) {
		update(context, totalTime, consumedCount, false);
	}
	
	/**
	 * おじぽよを消費したタイミングでチェックする
	 * 
	 * @param context
	 * @param totalTime 過ぎた時間の総計(秒)
	 * @param consumedCount 消費した回数
	 * @param rebuild 保存済みの時間で再設定する場合true
	 */	
	public static void update(Context context, float totalTime, int consumedCount, boolean rebuild) {
		/*
		 * index=0 は一回だけ復活
		 * index=1 は全快
		 */
		
		//index=0は一時的通知用
		if (CommonData.getMinigamePhysicalRecoverMillis(context, 0) > 0) {
			//既に設定済みの場合は保存済みの時間で再設定
			set(context, 0, totalTime, -1, true);
		} else {
			//新しい時間を設定する
			set(context, 0, totalTime, -1, false);
		}		
		if (!set(context, 1, totalTime, consumedCount, rebuild)) return;
	}

	/**
	 * 上記関数の内部関数
	 * 
	 * @param context
	 * @param index 0-1
	 * @param consumedCount 消費した回数
	 * @param rebuild 保存済みの時間で再設定する場合true
	 */	
	private static boolean set(Context context, int index, float totalTime, int consumedCount, boolean rebuild){

		AlarmManager am = null;
		//サービスを使う場合
		Intent intent = new Intent(context, RecoverNotifyService.class);
		//インデックスをデータとして設定
		intent.setData(Uri.parse("jp.galbera.s_ojisama1#" + index + ""));
		//サービスを使う場合
		PendingIntent sender = PendingIntent.getService(context, index, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long next = 0;
		
		if (rebuild) {
			//保存済みの時間を使う．無ければ終了
			next = CommonData.getMinigamePhysicalRecoverMillis(context, index);
			DebugUtil.log("RecoverNotifyManager#set() - index=" + index + ", isReset=true, millis=" + next);
			// A stored value of zero or less, such as -1 after the service cleared it, schedules
			// nothing and returns false.
			if (next <= 0) return false;
		} else {
			
			//回復待ち時間を設定
			float time = -1;
			
			if (index == 0) {
				//一定時間で回復する為，とにかく最初を設定
				float baseTime = 600.0f;
				time = baseTime - totalTime;//100秒たっていれば500秒
			} else if (index == 1) {
				//一定時間で回復する為，とにかく最初を設定
				float baseTime = 600.0f;
				time = baseTime - totalTime;//100秒たっていれば500秒 //最初の回復タイミングまでの時間を計算
					
				// With totalTime 100 and consumedCount 2 this gives 500 + 600 * 2 = 1700 seconds.
				time += baseTime * (5  - consumedCount - 1);//残りの回復回数分を足す
			}
			
			//最大値なら抜ける．違えば設定
			if (time <= 0.1) return false;

			//合計を足しこみ
			next = Calendar.getInstance().getTimeInMillis() + (int)(1000.0f * time);

			DebugUtil.log("RecoverNotifyManager#set() - index=" + index + "isReset=false, millis=" + next);
			
			//時間の保存
			CommonData.setMinigamePhysicalRecoverMillis(context, index, next);			
		}

		// am
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (sender != null) {
			DebugUtil.log("RecoverNotifyManager#set() - am" + "に" + "セット");
			// Setting an alarm for the same PendingIntent replaces any earlier alarm for this
			// index.
			am.set(AlarmManager.RTC_WAKEUP, next, sender);
		}
		
		return true;
	}
}
