/*
 * Reads the change and code texts from inside a takeover element, after BaseXmlParser.doParse has
 * checked the set root, and stores both in ChangeTakeoverXmlData. parseError sees each start tag
 * first, so an error or maintenance reply throws before any data is stored.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.ChangeTakeoverXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class ChangeTakeoverXmlParser
extends BaseXmlParser {

	private final String TAG_TAKEOVER	= "takeover";
	private final String TAG_CHANGE		= "change";
	private final String TAG_CODE		= "code";
	
	private final String LOG_HEADER = "ChangeTakeoverXmlParser.parse() - ";
	
	@Override
	public void parse( BaseXmlData xmlData )
	throws DeveloperError {
		DebugUtil.log( LOG_HEADER + "start" );
		
		boolean flag_takeover = false;
		try {
			String change = "";
			String code = "";
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError( tagName );
					// The takeover flag gates both fields: change and code tags outside a takeover
					// element are skipped, and a repeated tag inside one replaces the earlier
					// text.
					if (tagName.equals( TAG_TAKEOVER )) {
						flag_takeover = true;
					} else if (tagName.equals( TAG_CHANGE )) {
						if (flag_takeover) {
							mParser.next();
							change = mParser.getText();
						}
					} else if (tagName.equals( TAG_CODE ) && flag_takeover) {
						mParser.next();
						code = mParser.getText();
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals( TAG_TAKEOVER )) {
						flag_takeover = false;
					}
				}
			}
			// Both values are required; either one left as the empty string throws ERROR_NECESSARY
			// under this parser's header.
			if (change.equals( "" ) || code.equals( "" )) {
				throw new DeveloperError( LOG_HEADER + ERROR_NECESSARY );
			}
			( (ChangeTakeoverXmlData)xmlData ).setData( change, code );
		} catch (Exception e) {
			// parseError's errors pass as is; other exceptions become this header plus their
			// message.
			throw new DeveloperError( LOG_HEADER + e.getMessage() );
		}
		DebugUtil.log( LOG_HEADER + "end" );
	}
}
