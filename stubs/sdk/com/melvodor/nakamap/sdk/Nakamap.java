// Stand-in for the Nakamap chat SDK: one local chat account; the chat view is a plain activity.
package com.melvodor.nakamap.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * チャットSDKの入口。sharedClient()が返すインスタンスがクライアント。
 */
public final class Nakamap {
	/** 共有クライアント */
	private static Nakamap sClient;

	/** アプリケーションコンテキスト */
	final Context mContext;
	/** クライアントID */
	final String mClientId;
	/** 新規アカウントの名前 */
	String mNewAccountBaseName;
	/** チャットのアカウント名、サインイン前はnull */
	String mAccountName;
	/** 未読数 */
	private int mUnreadCount = 0;
	/** 未読監視中か */
	private boolean mObservingUnread = false;

	private Nakamap(Context context, String clientId, String newAccountBaseName) {
		mContext = context.getApplicationContext();
		mClientId = clientId;
		mNewAccountBaseName = newAccountBaseName;
	}

	/**
	 * SDKを初期化する
	 * @param context コンテキスト
	 * @param clientId クライアントID
	 * @param newAccountBaseName 新規アカウントの名前(null可)
	 */
	public static void setup(Context context, String clientId, String newAccountBaseName) {
		sClient = new Nakamap(context, clientId, newAccountBaseName);
	}

	/**
	 * 共有クライアントを返す
	 */
	public static Nakamap sharedClient() {
		if (sClient == null) {
			throw new IllegalStateException("Nakamap.setup has not been called");
		}
		return sClient;
	}

	/**
	 * チャット画面を開く。アカウントがなければ作ってサインインする。
	 */
	public static void showChatView() {
		Nakamap client = sharedClient();
		if (client.mAccountName == null) {
			client.mAccountName = client.mNewAccountBaseName != null ? client.mNewAccountBaseName : "";
		}
		Intent intent = new Intent(client.mContext, ChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		client.mContext.startActivity(intent);
	}

	/**
	 * サインイン済みか
	 */
	public static boolean isSignedIn() {
		return sClient != null && sClient.mAccountName != null;
	}

	/**
	 * 新規アカウントの名前を設定する
	 * @param name 名前
	 */
	public void setNewAccountBaseName(String name) {
		mNewAccountBaseName = name;
	}

	/**
	 * 未読の監視を始める
	 */
	public void startUnreadObserver() {
		mObservingUnread = true;
	}

	/**
	 * 未読の監視を止める
	 */
	public void stopUnreadObserver() {
		mObservingUnread = false;
	}

	/**
	 * バッジに表示する値。サインイン前は"!"、以降は未読数。
	 */
	public String badgeValue() {
		if (mAccountName == null) {
			return "!";
		}
		return String.valueOf(mObservingUnread ? mUnreadCount : 0);
	}
}
