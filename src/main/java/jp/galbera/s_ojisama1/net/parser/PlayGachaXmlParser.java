/*
 * Reads one gacha result and hands nine values to the PlayGachaXmlData passed in: mode, pay and
 * value, an optional item's id, code and name, and the current coin, gold and get_gold counts.
 * parse keeps three flags so that item children count only inside item and the counts only inside
 * current, and both of these must sit inside gacha. Numeric text goes through Integer.parseInt, so
 * non-numeric text ends the parse as DeveloperError through the generic catch.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PlayGachaXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

/**
 * ガチャ 結果 取得 パーサ.
 * 
 */
public class PlayGachaXmlParser extends BaseXmlParser {
	// タグ定義
	private final String TAG_GACHA = "gacha";
	private final String TAG_MODE = "mode";
	private final String TAG_PAY = "pay";
	private final String TAG_VALUE = "value";
	private final String TAG_ITEM = "item";
	private final String TAG_CODE = "code";
	private final String TAG_NAME = "name";
	private final String TAG_CURRENT = "current";
	private final String TAG_COIN = "coin";
	private final String TAG_GOLD = "gold";
	private final String TAG_GET_GOLD = "get_gold";
	
	// 属性定義
	private final String ATTR_ID = "id";
	
	// ログヘッダ
	private final String LOG_HEADER = "PlayGachaXmlParser.parse() - ";

	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError {
		DebugUtil.log(LOG_HEADER + "start");
		
		// 各タグの中にいるか保持
		boolean isGachaTagIn = false;
		boolean isItemTagIn = false;
		boolean isCurrentTagIn = false;
		
		try {
			String mode = "";
			String pay = "";
			// Numeric fields start at -1 so the check after the loop treats any negative as
			// missing: <coin>0</coin> passes, while <coin>-3</coin> fails like an absent coin.
			// Item id, code and name are not checked and may keep these defaults.
			int value = -1;
			int id = -1;
			String code = "";
			String name = "";
			int coin = -1;
			int gold = -1;
			int get_gold = -1;
			
			while (true) {
				mEventType = mParser.next();
				if (mEventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if (mEventType == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					
					parseError(tag);
					
					if (tag.equals(TAG_GACHA)) {
						isGachaTagIn = true;
					} else if (tag.equals(TAG_MODE)) {
						if (isGachaTagIn) {
							mParser.next();
							mode = mParser.getText();
						}
					} else if (tag.equals(TAG_PAY)) {
						if (isGachaTagIn) {
							mParser.next();
							pay = mParser.getText();
						}
					} else if (tag.equals(TAG_VALUE)) {
						if (isGachaTagIn) {
							mParser.next();
							// Integer.parseInt accepts no surrounding spaces, so <value> 5</value>
							// throws and becomes DeveloperError.
							value = Integer.parseInt(mParser.getText());
						}
					} else if (tag.equals(TAG_ITEM)) {
						if (isGachaTagIn) {
							isItemTagIn = true;
							
							for (int i = 0; i < mParser.getAttributeCount(); i++) {
								if (mParser.getAttributeName(i).equals(ATTR_ID)) {
									// 属性IDを取得します
									id = Integer.parseInt(mParser.getAttributeValue(i));
								}
							}
						}
					} else if (tag.equals(TAG_CODE)) {
						if (isItemTagIn) {
							mParser.next();
							code = mParser.getText();
						}
					} else if (tag.equals(TAG_NAME)) {
						if (isItemTagIn) {
							mParser.next();
							name = mParser.getText();
						}
					} else if (tag.equals(TAG_CURRENT)) {
						// current only opens a block; no text of its own is read.
						if (isGachaTagIn) {
							isCurrentTagIn = true;
						}
					} else if (tag.equals(TAG_COIN)) {
						if (isCurrentTagIn) {
							mParser.next();
							// These three counts are taken only while current is open; outside it
							// the same tags are skipped.
							coin = Integer.parseInt(mParser.getText());
						}
					} else if (tag.equals(TAG_GOLD)) {
						if (isCurrentTagIn) {
							mParser.next();
							gold = Integer.parseInt(mParser.getText());
						}
					} else if (tag.equals(TAG_GET_GOLD)) {
						if (isCurrentTagIn) {
							mParser.next();
							get_gold = Integer.parseInt(mParser.getText());
						}
					}
				} else if (mEventType == XmlPullParser.END_TAG) {
					String tag = mParser.getName();
					
					if (tag.equals(TAG_GACHA)) {
						// Leaving gacha also closes item, while isCurrentTagIn is cleared only by
						// </current>.
						isGachaTagIn = false;
						isItemTagIn = false;
					} else if (tag.equals(TAG_ITEM)) {
						isItemTagIn = false;
					} else if (tag.equals(TAG_CURRENT)) {
						isCurrentTagIn = false;
					}
				}
			}
			
			// 必須タグが指定されていない場合は例外を投げる
			if (mode.equals("")|| pay.equals("") || value < 0 || coin < 0 || gold < 0 || get_gold < 0) {
				// 必須タグが指定されていません
				throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
			}
			
			// 組み立てたデータを保持します
			((PlayGachaXmlData) xmlData).setData(mode, pay, value, id, code, name, coin, gold, get_gold);
		} catch (XmlPullParserException e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		} catch (IOException e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		} catch (Exception e) {
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}
		
		DebugUtil.log(LOG_HEADER + "end");
	}

}
