/*
 * Reads a gift response from the inherited pull parser in one forward pass and stores the result
 * in a PoyoGiftXmlData. Top-level tags fill scalar locals, while each <gift> inside <gifts>
 * gathers per-gift values that become a PoyoGift when its end tag arrives. Two flags record
 * whether the cursor is inside <gifts> and inside a <gift>, so a love_point tag can feed either
 * the current gift or the top level. After the document ends, name1 and name2 must be present
 * before setData runs, and exceptions in the parsing are rethrown as a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoGift;
import jp.galbera.s_ojisama1.net.data.PoyoGiftXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PoyoGiftXmlParser extends BaseXmlParser {
	private final String TAG_NAME1 = "name1";
	private final String TAG_NAME2 = "name2";
	private final String TAG_TARGET = "target";
	private final String TAG_GOLD = "gold";
	private final String TAG_COIN = "coin";
	private final String TAG_LOVE_POINT = "love_point";
	private final String TAG_RANKING = "ranking";
	private final String TAG_GIFTS = "gifts";
	private final String TAG_GIFT = "gift";
	private final String TAG_GIFT_NAME = "gift_name";
	private final String TAG_NEED_COIN = "need_coin";
	
	private final String ATTR_ID = "id";

	private final String LOG_HEADER = "PoyoGiftXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError{
		DebugUtil.log(LOG_HEADER+"start");
		
		boolean isGiftsTagIn = false;
		boolean isGiftTagIn = false;
				
		String name1 = null;
		String name2 = null;
		// Numeric fields start at -1 and keep it when their tag is absent or its text is not an
		// integer, because those parse errors are swallowed below.
		int target = -1;
		int gold = -1;
		int coin = -1;
		int love_point = -1;
		int ranking = -1;
		// Created at the first <gift> inside <gifts>; with no such gift it reaches setData as
		// null.
		ArrayList<PoyoGift> gifts = null;
		
		// Per-gift values are not reset at each <gift>, so a gift lacking a child tag reuses the
		// previous gift's value.
		int gift_id = -1;
		String gift_name = "";
		int gift_need_coin = -1;
		int gift_love_point = -1;
				
		try{
		while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (mEventType == XmlPullParser.START_TAG) {
				String name = mParser.getName();
				// Every start-tag name goes to the inherited parseError before it is matched.
				parseError(name);

				//<gifts>
				if (name.equals(TAG_GIFTS)) {
					isGiftsTagIn = true;
				} 
				//<gift>
				else if (name.equals(TAG_GIFT)) {
					if(isGiftsTagIn){
						isGiftTagIn = true;
						if(gifts == null){
							gifts = new ArrayList<PoyoGift>();
						}
						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if(mParser.getAttributeName(i).equals(ATTR_ID)){
								// A non-integer id is not caught here, so it ends the whole parse
								// through the outer catch.
								gift_id = Integer.parseInt(mParser.getAttributeValue(i));
							}							
						}
					}
				} 
				//<name1>
				else if (name.equals(TAG_NAME1)) {
					// next() moves to the text inside the tag; for an empty element it lands on
					// the end tag, where getText returns null, so name1 stays null and the
					// required check fails.
					mParser.next();
					name1 = mParser.getText();
				}
				//<name2>
				else if (name.equals(TAG_NAME2)) {
					mParser.next();
					name2 = mParser.getText();
				}
				//<target>
				else if (name.equals(TAG_TARGET)) {
					mParser.next();
					// For example <target>12</target> sets 12, while <target>abc</target> leaves
					// -1.
					try{
						target = Integer.parseInt(mParser.getText());	
					}catch(Exception e){}
				}
				//<gold>
				else if (name.equals(TAG_GOLD)) {
					mParser.next();
					try{
						gold = Integer.parseInt(mParser.getText());
					}catch(Exception e){}
				}
				//<coin>
				else if (name.equals(TAG_COIN)) {
					mParser.next();
					try{
						coin = Integer.parseInt(mParser.getText());
					}catch(Exception e){}
				}
				//<love_point>
				else if (name.equals(TAG_LOVE_POINT)) {
					mParser.next();
					// isGiftTagIn is true only for a <gift> inside <gifts>; there love_point
					// belongs to the gift, elsewhere to the top level.
					if(isGiftTagIn){
						try{
							gift_love_point = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
					else{
						try{
							love_point = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
				}
				//<ranking>
				else if (name.equals(TAG_RANKING)) {
					mParser.next();
					try{
						ranking = Integer.parseInt(mParser.getText());
					}catch(Exception e){}
				}
				//<gift_name>
				else if (name.equals(TAG_GIFT_NAME)) {
					// Outside a gift the text is not consumed here; the loop's next call reaches
					// it and skips it.
					if(isGiftTagIn){
						mParser.next();
						gift_name = mParser.getText();	
					}
				}
				//<need_coin>
				else if (name.equals(TAG_NEED_COIN)) {
					if(isGiftTagIn){
						mParser.next();
						try{
							gift_need_coin = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
				}
			} 
			else if (mEventType == XmlPullParser.END_TAG) {
				String name = mParser.getName();
				
				//<gifts>
				if (name.equals(TAG_GIFTS)) {
					isGiftsTagIn = false;
				} 
				//<gift>
				else if (name.equals(TAG_GIFT)) {
					isGiftTagIn = false;
					if(gifts != null){
						gifts.add(new PoyoGift(gift_id,gift_name,gift_need_coin,gift_love_point));	
					}
				} 
			}
		}//while

		//必須のタグがないものはエラー
		if(name1 == null || name2 == null){
			throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
		}
		
		//データ格納
		((PoyoGiftXmlData) xmlData).setData(name1, name2, target, gold, coin, love_point, ranking, gifts);
		}catch(Exception e){
			// A DeveloperError, like the required-tag error above, passes unchanged; other
			// exceptions are rethrown as a DeveloperError with this prefix.
			throw new DeveloperError(LOG_HEADER + e.getMessage());	
		}

		DebugUtil.log(LOG_HEADER+"end");
	}
}
