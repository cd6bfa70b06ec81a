// Stand-in for the GCM client library: registration state kept on the device, registration ids issued locally.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

/**
 * GCMへの登録を行うユーティリティ
 */
public final class GCMRegistrar {
	/** 登録IDを保存するプリファレンス名 */
	private static final String PREFERENCES = "com.google.android.gcm";
	/** 登録IDのキー */
	private static final String PROPERTY_REG_ID = "regId";
	/** 登録結果を受け取るレシーバーの権限 */
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";

	private GCMRegistrar() {
	}

	/**
	 * 端末がGCMを使えるか確認する
	 * @param context コンテキスト
	 */
	public static void checkDevice(Context context) {
		// Only the API level is checked; the GCM library also throws when package
		// com.google.android.gsf is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * マニフェストにGCMの権限とレシーバーが宣言されているか確認する
	 * @param context コンテキスト
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permissionName);
		}
		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get receivers for package " + packageName);
		}
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				if (PERMISSION_GCM_INTENTS.equals(receiver.permission)) {
					return;
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_GCM_INTENTS);
	}

	/**
	 * 保存されている登録IDを返す
	 * @param context コンテキスト
	 * @return 登録ID、未登録の場合は""
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * GCMに登録する。登録IDはGCMIntentServiceのonRegisteredに届く。
	 * @param context コンテキスト
	 * @param senderIds 送信者ID
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		// The push service answers a registration with this intent.
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.addCategory(context.getPackageName());
		// The id is a random UUID made here and sent straight to GCMIntentService; the GCM library
		// instead asks the GCM service with the sender ids and gets the id later by broadcast.
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		GCMBroadcastReceiver.runIntentInService(context, intent);
	}

	/**
	 * 登録IDを保存する
	 */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
