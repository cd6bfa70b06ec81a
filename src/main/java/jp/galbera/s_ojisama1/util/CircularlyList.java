package jp.galbera.s_ojisama1.util;

import java.util.ArrayList;

/**
 * ArrayListの拡張クラス<br>
 * 末尾まで設定すると先頭に戻る循環リスト<br>
 */
public class CircularlyList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * $[m:UNDOC[ 現在のマーク位置 ]m$
	 */
	private int mMarkPos;


	/**
	 * constructor.<br>
	 *
	 * @param capacity
	 *            リミット容量
	 */
	public CircularlyList(int capacity) {
		// Pre-filling with nulls makes size() equal capacity, so get() and set() index into slots
		// that already exist, and the mark wraps at capacity.
		this.ensureCapacity(capacity);
		for (int i = 0; i < capacity; i++) {
			add(null);
		}
	}

	/**
	 * $[m:UNDOC[ 現在のアイテムを取得する。 ]m$<br>
	 * $[m:UNDOC[ Indexはシフトしない]m$
	 *
	 * @return アイテム
	 */
	public T get() {
		return this.get(mMarkPos);
		// 次のアイテムをセットするときにIndexを動かすので
		// ここではIndexをシフトしない。
	}

	/**
	 * $[m:UNDOC[ 現在のアイテムに設定する。 ]m$<br>
	 * $[m:UNDOC[ Indexを自動的にシフトする]m$
	 *
	 * @param obj
	 *            アイテム
	 */
	public void set(T obj) {
		this.set(mMarkPos++, obj);
		// The mark wraps to 0 after the last slot. With capacity 3, successive writes go to slots
		// 0, 1, 2, then 0 again.
		if (mMarkPos == this.size()) {
			mMarkPos = 0;
		}
	}
}
