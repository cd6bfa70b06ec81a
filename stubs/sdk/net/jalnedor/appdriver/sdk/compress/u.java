// Stand-in for the AppDriver ad SDK: target URL report.
package net.jalnedor.appdriver.sdk.compress;

final class u extends k {

	u(String targetURL) {
		super("targetU", targetURL);
	}
}
