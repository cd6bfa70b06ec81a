/*
 * Reads the add text and the coin number that follow the set root, after BaseXmlParser.doParse has
 * placed the parser there, and stores them in AddCoinXmlData. parseError sees every start tag
 * first, so an error or maintenance reply throws.
 */
package jp.galbera.s_ojisama1.net.parser;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.AddCoinXmlData;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class AddCoinXmlParser
extends BaseXmlParser {

	private final String TAG_COIN	= "coin";
	private final String TAG_ADD	= "add";
	
	private final String LOG_HEADER = "AddCoinXmlParser.parse() - ";
	
	@Override
	public void parse( BaseXmlData xmlData )
	throws DeveloperError {
		DebugUtil.log( LOG_HEADER + "start" );
		
		boolean flag_coin = false;
		try {
			String add = "";
			int coin = -1;
			while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
				if (mEventType == XmlPullParser.START_TAG) {
					String tagName = mParser.getName();
					parseError( tagName );
					if (tagName.equals( TAG_COIN )) {
						// The first coin start tag only sets the flag, and a nested one seen while
						// it is set holds the number: <coin><add>ok</add><coin>5</coin></coin>
						// gives add "ok" and coin 5. Any closing coin tag clears the flag, so an
						// add after it is not read.
						if (flag_coin) {
							// まず１個目がスタートのタグを取得し、２個めでデータを取得する
							mParser.next();
							coin = Integer.parseInt( mParser.getText() );
						}
						flag_coin = true;
					} else if (tagName.equals( TAG_ADD ) && flag_coin) {
						mParser.next();
						add = mParser.getText();
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tagName = mParser.getName();
					if (tagName.equals( TAG_COIN )) {
						flag_coin = false;
					}
				}
			}
			// A coin still at -1, or one parsed as a negative number, fails just like missing add
			// text.
			if (add.equals( "" ) || coin < 0) {
				throw new DeveloperError( LOG_HEADER + ERROR_NECESSARY );
			}
			( (AddCoinXmlData)xmlData ).setData( add, coin );
		} catch (Exception e) {
			// Errors from parseError and the check above pass as is; other exceptions are rethrown
			// with only this header and the message.
			throw new DeveloperError( LOG_HEADER + e.getMessage() );
		}
		DebugUtil.log( LOG_HEADER + "end" );
	}
}
