/*
 * Mirrors the manifest's custom C2D_MESSAGE permission name as a string constant for code use.
 */
package jp.galbera.s_ojisama1;

/** AndroidManifest.xmlの設定に合わせて作ったダミークラス */
public final class Manifest{
	public static final class permission{
		public static final String C2D_MESSAGE = "jp.galbera.s_ojisama1.permission.C2D_MESSAGE";
	}
}
