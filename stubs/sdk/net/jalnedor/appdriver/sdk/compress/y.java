// Stand-in for the AppDriver ad SDK: item report (mode bit 1).
package net.jalnedor.appdriver.sdk.compress;

final class y extends k {

	y(String itemId, String itemName, float itemPrice, int itemQuantity, String itemImage) {
		super("item1", itemId, itemName, itemPrice, itemQuantity, itemImage);
	}
}
