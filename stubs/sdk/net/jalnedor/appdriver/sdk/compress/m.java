// Stand-in for the AppDriver ad SDK: request types.
package net.jalnedor.appdriver.sdk.compress;

/**
 * リクエスト種別
 */
enum m {
	REWARD_INDEX_I,
	REWARD_RETRIEVE_R,
	REWARD_CLICK_C,
	REWARD_CROSSWALL_XI,
	REWARD_INTERSTATIAL_SI
}
