/*
 * Reads a ranking response in one forward pass and stores it in a PoyoRankingXmlData. Top-level
 * tags give the type, target and my_rank, while each <data> inside <ranking> gathers a rank
 * attribute plus name1, name2 and love_point and becomes a Ranking at its end tag. The same
 * xmlData instance is cast both to build each inner Ranking and to take the final setData call.
 * type and a non-negative target are required, and exceptions in the parsing are rethrown as a
 * DeveloperError.
 */
package jp.galbera.s_ojisama1.net.parser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import jp.galbera.s_ojisama1.error.DeveloperError;
import jp.galbera.s_ojisama1.net.data.BaseXmlData;
import jp.galbera.s_ojisama1.net.data.PoyoRankingXmlData;
import jp.galbera.s_ojisama1.util.DebugUtil;

public class PoyoRankingXmlParser extends BaseXmlParser {
	private final String TAG_TYPE = "type";
	private final String TAG_TARGET = "target";
	private final String TAG_RANKING = "ranking";
	private final String TAG_MY_RANK = "my_rank";
	private final String TAG_DATA = "data";
	private final String TAG_NAME1 = "name1";
	private final String TAG_NAME2 = "name2";
	private final String TAG_LOVE_POINT = "love_point";
	
	private final String ATTR_RANK = "rank";

	private final String LOG_HEADER = "PoyoRankingXmlParser.parse() - ";
	
	@Override
	public void parse(BaseXmlData xmlData) throws DeveloperError{
		DebugUtil.log(LOG_HEADER+"start");
		
		boolean isRankingTagIn = false;
		boolean isDataTagIn = false;
				
		String type = null;
		int target = -1;
		int my_rank = -1;
		// Created at the first <data> inside <ranking>; with no such entry it reaches setData as
		// null.
		ArrayList<PoyoRankingXmlData.Ranking> rankings = null;
		
		// Per-entry values are not reset between <data> elements, so an entry lacking a field
		// reuses the previous entry's value.
		int rank = -1;
		String name1 = "";
		String name2 = "";
		int love_point = -1;		
				
		try{
		while ((mEventType = mParser.next()) != XmlPullParser.END_DOCUMENT) {
			if (mEventType == XmlPullParser.START_TAG) {
				String name = mParser.getName();
				parseError(name);

				//<ranking>
				if (name.equals(TAG_RANKING)) {
					isRankingTagIn = true;
				} 
				//<data>
				else if (name.equals(TAG_DATA)) {
					if(isRankingTagIn){
						isDataTagIn = true;
						if(rankings == null){
							rankings = new ArrayList<PoyoRankingXmlData.Ranking>();
						}
						for (int i = 0; i < mParser.getAttributeCount(); i++) {
							if(mParser.getAttributeName(i).equals(ATTR_RANK)){
								try{
									// Here a non-integer rank is swallowed, leaving rank at its
									// previous value or -1.
									rank = Integer.parseInt(mParser.getAttributeValue(i));
								}catch(Exception e){}
							}							
						}
					}
				} 
				//<type>
				else if (name.equals(TAG_TYPE)) {
					// For an empty <type/> element next() lands on the end tag, getText returns
					// null, and the required check fails.
					mParser.next();
					type = mParser.getText();
				}
				//<target>
				else if (name.equals(TAG_TARGET)) {
					mParser.next();
					try{
						target = Integer.parseInt(mParser.getText());	
					}catch(Exception e){}
				}
				//<my_rank>
				else if (name.equals(TAG_MY_RANK)) {
					mParser.next();
					try{
						my_rank = Integer.parseInt(mParser.getText());
					}catch(Exception e){}
				}
				//<name1>
				else if (name.equals(TAG_NAME1)) {
					// name1 and name2 are per-entry here; outside a <data> they are ignored and
					// their text is skipped by the loop.
					if(isDataTagIn){
						mParser.next();
						name1 = mParser.getText();	
					}
				}
				//<name2>
				else if (name.equals(TAG_NAME2)) {
					if(isDataTagIn){
						mParser.next();
						name2 = mParser.getText();	
					}
				}
				//<love_point>
				else if (name.equals(TAG_LOVE_POINT)) {
					if(isDataTagIn){
						mParser.next();
						try{
							love_point = Integer.parseInt(mParser.getText());
						}catch(Exception e){}
					}
				}
			} 
			else if (mEventType == XmlPullParser.END_TAG) {
				String name = mParser.getName();
				
				//<ranking>
				if (name.equals(TAG_RANKING)) {
					isRankingTagIn = false;
				} 
				//<data>
				else if (name.equals(TAG_DATA)) {
					isDataTagIn = false;
					if(rankings != null){
						// Ranking is an inner class, so each entry is created on the xmlData
						// instance; a wrong xmlData type fails here with ClassCastException.
						rankings.add(((PoyoRankingXmlData) xmlData).new Ranking(rank,name1,name2,love_point));	
					}
				} 
			}
		}//while

		//必須のタグがないものはエラー
		if(type == null || target < 0){
			throw new DeveloperError(LOG_HEADER + "必須タグが指定されていません");
		}
		
		//データ格納
		((PoyoRankingXmlData) xmlData).setData(type, target, my_rank, rankings);
		}catch(Exception e){
			// DeveloperErrors pass unchanged; other exceptions become a DeveloperError with this
			// prefix. Either way the "end" log is skipped.
			throw new DeveloperError(LOG_HEADER + e.getMessage());
		}

		DebugUtil.log(LOG_HEADER+"end");
	}	

}
