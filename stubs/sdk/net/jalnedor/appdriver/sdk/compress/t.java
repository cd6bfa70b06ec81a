// Stand-in for the AppDriver ad SDK: setup report.
package net.jalnedor.appdriver.sdk.compress;

final class t extends k {

	t() {
		super("setup");
	}
}
