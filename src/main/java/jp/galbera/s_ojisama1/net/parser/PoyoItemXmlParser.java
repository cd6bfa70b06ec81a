/*
 * Reads an item response in one forward pass and stores it in a PoyoItemXmlData. Top-level tags
 * fill scalar locals, and each <item> inside <items> opens a fresh set of per-item values that
 * becomes a PoyoItem at its end tag. Flags for being inside <items> and inside an <item> decide
 * where the shared gold and receive tags go. After the document ends, name1 and name2 must be
 * present before setData runs; exceptions in the parsing are rethrown as a DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoItem;
import jp.galbera.s_ojisama1.net.data.PoyoItemXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PoyoItemXmlParser extends BaseXmlParser {
	private final String TAG_NAME1 = "name1";
	private final String TAG_NAME2 = "name2";
	private final String TAG_TARGET = "target";
	private final String TAG_GOLD = "gold";
	private final String TAG_COIN = "coin";
	private final String TAG_LOVE_POINT = "love_point";
	private final String TAG_RECEIVE = "receive";
	private final String TAG_ITEMS = "items";
	private final String TAG_ITEM = "item";
	private final String TAG_ITEM_NAME = "item_name";
	private final String TAG_NEED_LOVE_POINT = "need_love_point";
	private final String TAG_ITEM_TYPE = "item_type";
	private final String TAG_KPC_URL = "kpc_url";
	private final String TAG_VOICE = "voice";
	private final String TAG_IMAGE = "image";
	
	private final String ATTR_ID = "id";

	private final String LOG_HEADER = "PoyoItemXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError{
		DebugUtil.log(LOG_HEADER+"start");
		
		boolean isItemsTagIn = false;
		boolean isItemTagIn = false;
				
		String name1 = null;
		String name2 = null;
		int target = -1;
		int gold = -1;
		int coin = -1;
		int love_point = -1;
		// Unlike the numeric fields, the top-level receive defaults to an empty string rather than
		// -1.
		String receive = "";
		// Created at the first <item> inside <items>; with no such item it reaches setData as
		// null.
		ArrayList<PoyoItem> items = null;
		
		// Per-item values are reset at each <item> element, so a field a later item omits
		// gets its default value.
		int item_id = -1;
		String item_name = "";
		String item_image = "";
		int item_need_love_point = -1;
		String item_type = "";
		int item_gold = -1;
		String item_kpc_url = "";
		String voice = "";
		String item_receive = "";
				
		try{
		while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (mEventType == XmlPullParser.START_TAG) {
				String name = mParser.getName();
				// Every start-tag name goes to the inherited parseError before it is matched.
				parseError(name);

				//<items>
				if (name.equals(TAG_ITEMS)) {
					isItemsTagIn = true;
				} 
				//<item>
				else if (name.equals(TAG_ITEM)) {
					// An <item> outside <items> neither opens an item nor resets the per-item
					// values.
					if(isItemsTagIn){
						isItemTagIn = true;
						item_id = -1;
						item_name = "";
						item_image = "";
						item_need_love_point = -1;
						item_type = "";
						item_gold = -1;
						item_kpc_url = "";
						voice = "";
						item_receive = "";
						if(items == null){
							items = new ArrayList<PoyoItem>();
						}
						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if(mParser.getAttributeName(i).equals(ATTR_ID)){
								// A non-integer id is not caught here and ends the whole parse
								// through the outer catch.
								item_id = Integer.parseInt(mParser.getAttributeValue(i));
							}							
						}
					}
				} 
				//<name1>
				else if (name.equals(TAG_NAME1)) {
					// next() moves to the text inside the tag; for an empty element it lands on
					// the end tag, where getText returns null, so the required check below fails.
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
					try{
						target = Integer.parseInt(mParser.getText());	
					}catch(Exception e){}
				}
				//<gold>
				else if (name.equals(TAG_GOLD)) {
					mParser.next();
					// This tests isItemsTagIn, not isItemTagIn, so a <gold> anywhere inside
					// <items> sets item_gold; one written between items is then cleared by the
					// next <item> reset.
					if(isItemsTagIn){
						try{
							item_gold = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
					else{
						try{
							gold = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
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
					// There is no per-item slot here: a <love_point> inside an <item> also sets
					// the top-level love_point.
					mParser.next();
					try{
						love_point = Integer.parseInt(mParser.getText());
					}catch(Exception e){}
				}
				//<receive>
				else if (name.equals(TAG_RECEIVE)) {
					mParser.next();
					// Inside an item the text is that item's receive value; elsewhere, including
					// inside <items> but between items, it is the top-level one.
					if(isItemTagIn){
						item_receive = mParser.getText();
					}
					else{
						receive = mParser.getText();	
					}
				}
				//<item_name>
				else if (name.equals(TAG_ITEM_NAME)) {
					// Item-only tags are ignored outside an item; their text is then skipped by
					// the loop's next call.
					if(isItemTagIn){
						mParser.next();
						item_name = mParser.getText();	
					}
				}
				//<need_love_point>
				else if (name.equals(TAG_NEED_LOVE_POINT)) {
					if(isItemTagIn){
						mParser.next();
						try{
							item_need_love_point = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
				}
				//<item_type>
				else if (name.equals(TAG_ITEM_TYPE)) {
					if(isItemTagIn){
						mParser.next();
						item_type = mParser.getText();
					}
				}
				//<kpc_url>
				else if (name.equals(TAG_KPC_URL)) {
					if(isItemTagIn){
						mParser.next();
						item_kpc_url = mParser.getText();
					}
				}
				//<voice>
				else if (name.equals(TAG_VOICE)) {
					if(isItemTagIn){
						mParser.next();
						voice = mParser.getText();
					}
				}
				//<image>
				else if (name.equals(TAG_IMAGE)) {
					if(isItemTagIn){
						mParser.next();
						item_image = mParser.getText();						
					}
				}
			}
			else if (mEventType == XmlPullParser.END_TAG) {
				String name = mParser.getName();
				
				//<items>
				if (name.equals(TAG_ITEMS)) {
					isItemsTagIn = false;
				} 
				//<item>
				else if (name.equals(TAG_ITEM)) {
					isItemTagIn = false;
					// Each </item> adds one PoyoItem; for example <item
					// id="3"><item_name>Rose</item_name></item> yields id 3, name Rose,
					// need_love_point -1, gold -1 and empty strings for the rest.
					if(items != null){
						items.add(new PoyoItem(item_id,item_name,item_image,item_need_love_point,item_type,item_gold,item_kpc_url,voice,item_receive));	
					}
				} 
			}
		}//while

		//必須のタグがないものはエラー
		if(name1 == null || name2 == null){
			throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
		}
		
		//データ格納
		((PoyoItemXmlData) xmlData).setData(name1, name2, target, gold, coin, love_point, receive, items);
		}catch(Exception e){
			// DeveloperErrors, like the required-tag error, pass unchanged; other exceptions
			// are rewrapped.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}

		// Reached only when parsing succeeded, since every failure leaves through a throw.
		DebugUtil.log(LOG_HEADER+"end");
	}
}
