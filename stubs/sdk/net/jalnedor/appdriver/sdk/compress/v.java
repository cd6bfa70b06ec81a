// Stand-in for the AppDriver ad SDK: target URL report.
package net.jalnedor.appdriver.sdk.compress;

final class v extends k {

	v(String targetURL) {
		super("targetV", targetURL);
	}
}
