// Stand-in for the GCM client library: IntentService that turns push service intents into the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * GCMのインテントを処理するサービスの基底クラス
 */
public abstract class GCMBaseIntentService extends IntentService {
	/** 登録結果のアクション */
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	/** メッセージ受信のアクション */
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	/** 登録ID */
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	/** 登録解除 */
	static final String EXTRA_UNREGISTERED = "unregistered";
	/** エラー */
	static final String EXTRA_ERROR = "error";

	/**
	 * コンストラクタ
	 * @param senderIds 送信者ID
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegistrationId);
			} else if (error != null) {
				// Every error goes to onError. The GCM library instead retries a
				// SERVICE_NOT_AVAILABLE registration error with backoff.
				onError(context, error);
			}
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			// Every received message goes to onMessage. The library sends deleted-messages notices
			// to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}
}
