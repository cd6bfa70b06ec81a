// Stand-in for the Nakamap chat SDK: looks up the SDK's resources by name in the app's package.
package com.melvodor.nakamap.sdk;

/**
 * リソース名からIDを引く
 */
public final class ResourceIdResolver {

	private ResourceIdResolver() {
	}

	/**
	 * @param type リソースの種類("layout", "id", "anim"…)
	 * @param name リソース名
	 * @return リソースID、見つからなければ0
	 */
	public static int getResourceId(String type, String name) {
		Nakamap client = Nakamap.sharedClient();
		return client.mContext.getResources().getIdentifier(name, type, client.mContext.getPackageName());
	}
}
