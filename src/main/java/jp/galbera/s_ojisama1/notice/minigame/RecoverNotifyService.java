/*
 * Handles the alarm intents set by RecoverNotifyManager, whose data URI ends in "#" plus an index.
 * Index 0 (one recovery) clears saved time 0 and refreshes the minigame screen. Index 1 (full
 * recovery) clears saved time 1 and posts the NotificationManager notice only when no matching app
 * process is in the foreground. Any other or unparsable index is ignored.
 */
package jp.galbera.s_ojisama1.notice.minigame;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;

import java.util.List;

import jp.galbera.s_ojisama1.MinigameActivity;
import jp.galbera.s_ojisama1.data.CommonData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class RecoverNotifyService extends IntentService {

	public RecoverNotifyService() {
		super("RecoverNotifyService");
	}

	/*
	 * サービスのイベント処理
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		//0=初めて復活, 1=全快
		int notifyIndex = -1;

		//Intentからインデックスを読む
		String strNotifyIndex = intent.getData().toString();
		//意味ないデータがくっついているので削除
		if (strNotifyIndex != null && strNotifyIndex.contains("jp.galbera.s_ojisama1#"))
			strNotifyIndex = strNotifyIndex.replace("jp.galbera.s_ojisama1#", "");

		// A string that is not a number leaves notifyIndex at -1, so the intent is dropped without
		// effect.
		try {
			//インデックスを読み込み
			notifyIndex = Integer.parseInt(strNotifyIndex);
		} catch (Exception e) {
		}


		//どの通知を受信したかは一応チェックが必要
		if (notifyIndex >= 0) {
			
			if (notifyIndex == 0) {
				//一回だけ復活した通知なので保存された時間を-1にし，ステータス画面を更新
				DebugUtil.log("RecoverNotifyService#onHandleIntent() - 通常回復通知を受信しました");
				// -1 marks the slot as unused, because RecoverNotifyManager treats saved values <=
				// 0 as unset.
				CommonData.setMinigamePhysicalRecoverMillis(getBaseContext(), 0, -1);
				MinigameActivity.updateView();
				
			} else if (notifyIndex == 1) {
			
				//保存された時間のデータを抹消する
				CommonData.setMinigamePhysicalRecoverMillis(getBaseContext(), 1, -1);
				
				//アプリがフォアグラウンドでない場合は最大数に達した通知を行う 
				if (!isForeground()) {
					DebugUtil.log("RecoverNotifyService#onHandleIntent() - 全回復通知を受信しました");
					NotificationManager.getInstance().start(getBaseContext());
				}
			}
		}
	}
	
	/**	
	 * RecoverNotifyServiceで呼び出しチェック
	 * 
	 * アプリがフォアグランド状態かどうかを判定します.
	 *
	 * @return boolean フォアグランド状態にある場合はtrue
	 */
	private boolean isForeground() {
		// Matches running processes by name against the package name; only a process with that
		// exact name and foreground importance returns true.
		final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
		for (final ActivityManager.RunningAppProcessInfo info : processInfoList) {
			if (info.processName.equals(this.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
