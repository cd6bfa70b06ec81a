// Stand-in for the AppDriver ad SDK: one report queued on a task.
package net.jalnedor.appdriver.sdk.compress;

import java.util.Arrays;

/**
 * 報告の基底クラス
 */
abstract class k {
	private final String a;

	k(String type, Object... params) {
		a = type + Arrays.toString(params);
	}

	@Override
	public String toString() {
		return a;
	}
}
