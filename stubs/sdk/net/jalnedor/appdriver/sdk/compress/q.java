// Stand-in for the AppDriver ad SDK: its failure when the SDK is used before setup.
package net.jalnedor.appdriver.sdk.compress;

/**
 * SDK内部の例外
 */
final class q extends Exception {
	private static final long serialVersionUID = 1L;

	q(String message) {
		super(message);
	}
}
