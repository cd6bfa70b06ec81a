/*
 * Holds a menu entry's label, visibility and enabled flags; set updates label and visibility.
 */
package jp.galbera.s_ojisama1.novel;

class MenuItemData{
	public String text = "";
	public boolean visible = true;
	public boolean enabled = true;
	
	public MenuItemData(String menuLabel){
		text = menuLabel;
	}
	
	public void set(String label, boolean visible){
		text = label;
		this.visible = visible;
	}
}
