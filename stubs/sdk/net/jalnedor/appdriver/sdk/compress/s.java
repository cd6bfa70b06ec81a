// Stand-in for the AppDriver ad SDK: achievement report.
package net.jalnedor.appdriver.sdk.compress;

final class s extends k {

	s() {
		super("achieve");
	}

	s(String achieveId) {
		super("achieve", achieveId);
	}

	s(String achieveId, String price) {
		super("achieve", achieveId, price);
	}
}
