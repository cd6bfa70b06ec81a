// Stand-in for the Nakamap chat SDK: in-process broadcasts between the SDK and its views.
package com.melvodor.libnakamap.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * プロセス内のブロードキャストを管理する
 */
public final class NakamapBroadcastManager {
	private static NakamapBroadcastManager sInstance;

	/** 登録されたレシーバーとフィルター */
	private final ArrayList<Object[]> mReceivers = new ArrayList<Object[]>();

	private NakamapBroadcastManager() {
	}

	public static synchronized NakamapBroadcastManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NakamapBroadcastManager();
		}
		return sInstance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mReceivers.add(new Object[] {receiver, filter});
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		for (Iterator<Object[]> it = mReceivers.iterator(); it.hasNext();) {
			if (it.next()[0] == receiver) {
				it.remove();
			}
		}
	}
}
