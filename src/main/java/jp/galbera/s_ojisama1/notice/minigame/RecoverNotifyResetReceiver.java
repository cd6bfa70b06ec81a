/*
 * Re-arms the recovery alarms on each broadcast, reusing saved trigger times; index 1 stays unset
 * when none is saved.
 */
package jp.galbera.s_ojisama1.notice.minigame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecoverNotifyResetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RecoverNotifyManager.update(context, 0.0f, 0, true); //回数はrebuild=trueの為に0
	}
}
