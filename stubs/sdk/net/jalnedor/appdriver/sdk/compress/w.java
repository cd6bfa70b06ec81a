// Stand-in for the AppDriver ad SDK: item report (mode bit 2).
package net.jalnedor.appdriver.sdk.compress;

final class w extends k {

	w(String itemId, String itemName, float itemPrice, int itemQuantity, String itemImage) {
		super("item2", itemId, itemName, itemPrice, itemQuantity, itemImage);
	}
}
