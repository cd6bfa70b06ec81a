/*
 * Reads the buy text inside a shop element, after BaseXmlParser.doParse has checked the set root,
 * and passes it to BuyShopXmlData.setData. parseError checks each start tag first, so an error or
 * maintenance reply throws.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.BuyShopXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class BuyShopXmlParser
extends BaseXmlParser {

	private final String TAG_SHOP	= "shop";
	private final String TAG_BUY	= "buy";
	
	private final String LOG_HEADER = "BuyShopXmlParser.parse() - ";
	
	@Override
	public void parse( BaseXmlData xmlData )
	throws DeveloperError {
		DebugUtil.log( LOG_HEADER + "start" );
		
		boolean flag_shop = false;
		try {
			String buy = "";
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError( tagName );
					// The flag is true between a shop start tag and its closing tag; a buy tag
					// outside it is ignored, and a later buy inside replaces an earlier one.
					if (tagName.equals( TAG_SHOP )) {
						flag_shop = true;
					} else if (tagName.equals( TAG_BUY ) && flag_shop) {
						mParser.next();
						buy = mParser.getText();
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals( TAG_SHOP )) {
						flag_shop = false;
					}
				}
			}
			// An absent buy tag leaves the empty string and fails here.
			if (buy.equals( "" )) {
				throw new DeveloperError( LOG_HEADER + ERROR_NECESSARY );
			}
			( (BuyShopXmlData)xmlData ).setData( buy );
		} catch (Exception e) {
			// Errors from parseError and the check pass as is; other exceptions become this header
			// plus their message.
			throw new DeveloperError( LOG_HEADER + e.getMessage() );
		}
		DebugUtil.log( LOG_HEADER + "end" );
	}
}
