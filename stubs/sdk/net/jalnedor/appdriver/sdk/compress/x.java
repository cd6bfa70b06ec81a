// Stand-in for the AppDriver ad SDK: multi-achievement report.
package net.jalnedor.appdriver.sdk.compress;

final class x extends k {

	x(String advertisement, String clickId) {
		super("multiAchieve", advertisement, clickId);
	}
}
