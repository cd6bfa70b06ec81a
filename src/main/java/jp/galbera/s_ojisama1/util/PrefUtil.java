package jp.galbera.s_ojisama1.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
	/** 型コード：boolean */
	public static final int TYPE_BOOLEAN = 1;
	/** 型コード：int */
	public static final int TYPE_INT = 2;
	/** 型コード：long */
	public static final int TYPE_LONG = 3;
	/** 型コード：String */
	public static final int TYPE_STRING = 5;

	/**
	 * プリファレンス取得
	 * @param context Context
	 * @param prefName プリファレンスファイル名
	 * @param key キー
	 * @param type 型コード(1:boolean 2:int 3:long 5:String)
	 * @return 値 未保存の場合は型の初期値(false,0,0L,"")
	 */
	public static Object getPref(Context context, String prefName, String key, int type) {
		SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		switch (type) {
		case TYPE_BOOLEAN:
			return pref.getBoolean(key, false);
		case TYPE_INT:
			return pref.getInt(key, 0);
		case TYPE_LONG:
			return pref.getLong(key, 0L);
		case TYPE_STRING:
			return pref.getString(key, "");
		default:
			return null;
		}
	}

	/**
	 * プリファレンス保存
	 * @param context Context
	 * @param prefName プリファレンスファイル名
	 * @param key キー
	 * @param value 値(Boolean,Integer,Long,String)
	 */
	public static void setPref(Context context, String prefName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}
}
