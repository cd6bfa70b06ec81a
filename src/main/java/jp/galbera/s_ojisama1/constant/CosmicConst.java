/*
 * Holds one site id string, which production and development builds share.
 */
package jp.galbera.s_ojisama1.constant;

public class CosmicConst {
	// cosmic site(本番/開発共通)
	public static final String SITE_ID = "YOUR_COSMIC_SITE_ID";
}
