/*
 * Maps story management numbers to script file names and sorts them into groups by their position
 * in a fixed table. STORY_MANAGE_NO is scanned linearly for an exact match. The position of a
 * match selects the file name at the same position in STORY_KS_FILE_NAME, and each is* predicate
 * tests whether the number sits inside a fixed index range of that table. For the large events,
 * getBigEventManageNo and getBigEventKsFileName compute the number and file name arithmetically
 * from character, chapter, story and kind instead of reading the tables. getBigEventProgress
 * inverts such a number back to a 1–25 step by trying every step, and getBigEventKind maps an
 * episode number to the kind those methods take.
 */
package jp.galbera.s_ojisama1.constant;

import jp.galbera.s_ojisama1.util.DebugUtil;
import jp.galbera.s_ojisama1.util.TextUtil;

/**
 * Holds only static members and no instance state, so its methods can be called in any order; the
 * arrays are only read here.
 */
public class EventStoryManageConst {
	/**
	 * Exclusive upper bound on chara in getBigEventManageNo and getBigEventKsFileName, so valid
	 * values are 0 to 6.
	 */
	public static final int CHARACTER_NUM = 7;
	/**
	 * Exclusive upper bound on chapter (0 to 4). getBigEventManageNo also uses it as the
	 * multiplier when packing chapter and story into one number, while getBigEventProgress unpacks
	 * by STORY_NUM, so the two must stay equal for the inverse to hold.
	 */
	public static final int CHAPTER_NUM = 5;
	/**
	 * Exclusive upper bound on story (0 to 4); CHAPTER_NUM * STORY_NUM = 25 is the last progress
	 * step getBigEventProgress tries.
	 */
	public static final int STORY_NUM = 5;

	/**
	 * Lookup keys whose positions matter. convertManageNoToKsFileName returns the file name at the
	 * same position, and each is* method tests a hard-coded index range. Inserting or removing an
	 * entry therefore shifts every later position relative to those ranges and to the file name
	 * table. Only exact string equality is used, so a caller's number must match an entry
	 * character for character.
	 */
	public static final String[] STORY_MANAGE_NO = {
		"000201110","000202110","000203110","000204110","000205110",
		"000301110","000302110","000303110","000304110","000305110",
		"000301120","000302120","000303120","000304120","000305120",
		"000401110","000402110","000403110","000404110","000405110",
		"000401120","000402120","000403120","000404120","000405120",
		"000501110","000502110","000503110","000504110","000505110",
		"000501120","000502120","000503120","000504120","000505120",
		"000601110","000602110","000603110","000604110","000605110",
		"000601120","000602120","000603120","000604120","000605120",
		"000720110","000725110",
		"000819110","000825110",
		"000920110","000925110","001020110","001025110",
		"001119110","001125110","001201110","001202110",
		"001203110","001204110","001205110","001301110",
		"001302110","001303110","001304110","001305110",
		"001301120","001302120","001303120","001304120",
		"001305120","001418110","001518110","001618110",
		"001718110","001818110","001423110","001523110",
		"001623110","001723110","001823110","001901120",
		"002001110","002002110","002003110","002004110",
		"002005110","002001120","002002120","002003120",
		"002004120","002005120","002115110","002213110",
		"002315110","002415110","002514110","002119110",
		"002219110","002319110","002419110","002519110",
		"002601110","002602110","002603110","002604110",
		"002605110","002601120","002602120","002603120",
		"002604120","002605120","002714110","002813110",
		"002913110","003013110","003113110","002718110",
		"002818110","002918110","003019110","003119110",
		"003201110","003202110","003203110","003204110",
		"003205110","003201120","003202120","003203120",
		"003204120","003205120","003313110","003415110",
		"003515110","003614110","003715110","003319110",
		"003419110","003520110","003619110","003720110",
		"003901110","003902110","003903110","003904110",
		"003905110","003901120","003902120","003903120",
		"003904120","003905120","004013110","004113110",
		"004215110","004315110","004414110","004018110",
		"004119110","004218110","004319110","004419110",
		"004501110","004502110","004503110","004504110",
		"004505110","004501120","004502120","004503120",
		"004504120","004505120","004614110","004715110",
		"004814110","004914110","005015110","004620110",
		"004719110","004820110","004919110","005019110",
		"005101110","005102110","005103110","005104110",
		"005105110","005106110","005107110","005108110",
		"005109110","005110110","005111110","005112110",
		"005101120","005102120","005103120","005104120",
		"005105120","005106120","005107120","005108120",
		"005109120","005110120","005111120","005112120",
		"005201110","005202110","005203110","005204110",
		"005205110","005206110","005207110","005208110",
		"005209110","005210110","005211110","005212110",
		"005201120","005202120","005203120","005204120",
		"005205120","005206120","005207120","005208120",
		"005209120","005210120","005211120","005212120"
	};

	/**
	 * File names read by position: the entry at index i is what convertManageNoToKsFileName
	 * returns for STORY_MANAGE_NO[i]. getBigEventKsFileName does not consult this table; it builds
	 * its names directly.
	 */
	public static final String[] STORY_KS_FILE_NAME = {
		"eventstory1-1.ks","eventstory1-2.ks","eventstory1-3.ks","eventstory1-4.ks","eventstory1-5.ks",
		"event2story0-1.ks","event2story0-2.ks","event2story0-3.ks","event2story0-4.ks","event2story0-5.ks",
		"event2story1-1.ks","event2story2-1.ks","event2story3-1.ks","event2story4-1.ks","event2story5-1.ks",
		"event3story0-1.ks","event3story0-2.ks","event3story0-3.ks","event3story0-4.ks","event3story0-5.ks",
		"event3story1-1.ks","event3story2-1.ks","event3story3-1.ks","event3story4-1.ks","event3story5-1.ks",
		"event4story0-1.ks","event4story0-2.ks","event4story0-3.ks","event4story0-4.ks","event4story0-5.ks",
		"event4story1-1.ks","event4story2-1.ks","event4story3-1.ks","event4story4-1.ks","event4story5-1.ks",
		"tachiharaevent5story0-1.ks","hayamaevent5story0-1.ks","matsumotoevent5story0-1.ks","saekievent5story0-1.ks","jamesevent5story0-1.ks",
		"tachiharaevent5story6-1.ks","hayamaevent5story6-1.ks","matsumotoevent5story6-1.ks","saekievent5story6-1.ks","jamesevent5story6-1.ks",
		"tachiharaevent5story4-5.ks","tachiharaevent5story5-5.ks","hayamaevent5story4-4.ks","hayamaevent5story5-5.ks","matsumotoevent5story4-5.ks",
		"matsumotoevent5story5-5.ks","saekievent5story4-5.ks","saekievent5story5-5.ks","jamesevent5story4-4.ks","jamesevent5story5-5.ks",
		"tachipresent1story1-1.ks","hayamapresent1story1-1.ks","matsumotopresent1story1-1.ks","saekipresent1story1-1.ks","jamespresent1story1-1.ks",
		"tachiharaevent6story0-1.ks","hayamaevent6story0-1.ks","matsumotoevent6story0-1.ks","saekievent6story0-1.ks","jamesevent6story0-1.ks",
		"tachiharaevent6story6-1.ks","hayamaevent6story6-1.ks","matsumotoevent6story6-1.ks","saekievent6story6-1.ks","jamesevent6story6-1.ks",
		"tachiharaevent6story4-3.ks","hayamaevent6story4-3.ks","matsumotoevent6story4-3.ks","saekievent6story4-3.ks","jamesevent6story4-3.ks",
		"tachiharaevent6story5-3.ks","hayamaevent6story5-3.ks","matsumotoevent6story5-3.ks","saekievent6story5-3.ks","jamesevent6story5-3.ks",
		"event7story1-1.ks",
		"tachiharaevent8story0-1.ks","hayamaevent8story0-1.ks","matsumotoevent8story0-1.ks","saekievent8story0-1.ks","jamesevent8story0-1.ks",
		"tachiharaevent8story5-1.ks","hayamaevent8story5-1.ks","matsumotoevent8story5-1.ks","saekievent8story5-1.ks","jamesevent8story5-1.ks",
		"tachiharaevent8story3-5.ks","hayamaevent8story3-3.ks","matsumotoevent8story3-5.ks","saekievent8story3-5.ks","jamesevent8story3-4.ks",
		"tachiharaevent8story4-4.ks","hayamaevent8story4-4.ks","matsumotoevent8story4-4.ks","saekievent8story4-4.ks","jamesevent8story4-4.ks",
		"tachiharaevent9story0-1.ks","hayamaevent9story0-1.ks","matsumotoevent9story0-1.ks","saekievent9story0-1.ks","jamesevent9story0-1.ks",
		"tachiharaevent9story5-1.ks","hayamaevent9story5-1.ks","matsumotoevent9story5-1.ks","saekievent9story5-1.ks","jamesevent9story5-1.ks",
		"tachiharaevent9story3-4.ks","hayamaevent9story3-3.ks","matsumotoevent9story3-3.ks","saekievent9story3-3.ks","jamesevent9story3-3.ks",
		"tachiharaevent9story4-3.ks","hayamaevent9story4-3.ks","matsumotoevent9story4-3.ks","saekievent9story4-4.ks","jamesevent9story4-4.ks",
		"tachiharaevent10story0-1.ks","hayamaevent10story0-1.ks","matsumotoevent10story0-1.ks","saekievent10story0-1.ks","jamesevent10story0-1.ks",
		"tachiharaevent10story5-1.ks","hayamaevent10story5-1.ks","matsumotoevent10story5-1.ks","saekievent10story5-1.ks","jamesevent10story5-1.ks",
		"tachiharaevent10story3-3.ks","hayamaevent10story3-5.ks","matsumotoevent10story3-5.ks","saekievent10story3-4.ks","jamesevent10story3-5.ks",
		"tachiharaevent10story4-4.ks","hayamaevent10story4-4.ks","matsumotoevent10story4-5.ks","saekievent10story4-4.ks","jamesevent10story4-5.ks",
		"tachiharaevent11story0-1.ks","hayamaevent11story0-1.ks","matsumotoevent11story0-1.ks","saekievent11story0-1.ks","jamesevent11story0-1.ks",
		"tachiharaevent11story5-1.ks","hayamaevent11story5-1.ks","matsumotoevent11story5-1.ks","saekievent11story5-1.ks","jamesevent11story5-1.ks",
		"tachiharaevent11story3-3.ks","hayamaevent11story3-3.ks","matsumotoevent11story3-5.ks","saekievent11story3-5.ks","jamesevent11story3-4.ks",
		"tachiharaevent11story4-3.ks","hayamaevent11story4-4.ks","matsumotoevent11story4-3.ks","saekievent11story4-4.ks","jamesevent11story4-4.ks",
		"tachiharaevent12story0-1.ks","hayamaevent12story0-1.ks","matsumotoevent12story0-1.ks","saekievent12story0-1.ks","jamesevent12story0-1.ks",
		"tachiharaevent12story5-1.ks","hayamaevent12story5-1.ks","matsumotoevent12story5-1.ks","saekievent12story5-1.ks","jamesevent12story5-1.ks",
		"tachiharaevent12story3-4.ks","hayamaevent12story3-5.ks","matsumotoevent12story3-4.ks","saekievent12story3-4.ks","jamesevent12story3-5.ks",
		"tachiharaevent12story4-5.ks","hayamaevent12story4-4.ks","matsumotoevent12story4-5.ks","saekievent12story4-4.ks","jamesevent12story4-4.ks",
		"event13story0-1.ks","event13story0-2.ks","event13story0-3.ks","event13story0-4.ks","event13story0-5.ks",
		"event13story0-6.ks","event13story0-7.ks","event13story0-8.ks","event13story0-9.ks","event13story0-10.ks",
		"event13story0-11.ks","event13story0-12.ks","event13story1-1.ks","event13story2-1.ks","event13story3-1.ks",
		"event13story4-1.ks","event13story5-1.ks","event13story6-1.ks","event13story7-1.ks","event13story8-1.ks",
		"event13story9-1.ks","event13story10-1.ks","event13story11-1.ks","event13story12-1.ks","event14story0-1.ks",
		"event14story0-2.ks","event14story0-3.ks","event14story0-4.ks","event14story0-5.ks","event14story0-6.ks",
		"event14story0-7.ks","event14story0-8.ks","event14story0-9.ks","event14story0-10.ks","event14story0-11.ks",
		"event14story0-12.ks","event14story1-1.ks","event14story2-1.ks","event14story3-1.ks","event14story4-1.ks",
		"event14story5-1.ks","event14story6-1.ks","event14story7-1.ks","event14story8-1.ks","event14story9-1.ks",
		"event14story10-1.ks","event14story11-1.ks","event14story12-1.ks"
	};

	/**
	 * Scans STORY_MANAGE_NO from index 0 and returns the file name at the first matching index, or
	 * null when the number is null, empty or absent. Because the first match wins, a duplicate
	 * entry later in the table is never reached.
	 */
	public static String convertManageNoToKsFileName( String storyManageNo ){
		String ksFileName = null;
		int index = 0;

		// Null or empty input returns null without scanning.
		if( storyManageNo == null || storyManageNo.equals("") ){
			return ksFileName;
		}

		// Any exception inside the scan is swallowed and ksFileName is returned as it stands,
		// which is still null at that point, so a failure reads the same as "not found".
		try{
			for( index=0; index<EventStoryManageConst.STORY_MANAGE_NO.length; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					ksFileName = EventStoryManageConst.STORY_KS_FILE_NAME[index];
					break;
				}
			}
		}catch( Exception e ){
		}

		return ksFileName;
	}

	/**
	 * True when the number equals one of STORY_MANAGE_NO[10] through [14]; START is inclusive and
	 * END exclusive. For example, "000303120" sits at index 12, so it returns true.
	 */
	public static boolean isEpilogue1( String storyManageNo ){
		final int EPILOGUE_START = 10;
		final int EPILOGUE_END = 15;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		// Null or empty input is false without scanning.
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		// The flag is set to true only just before the break, so an exception swallowed here can
		// only occur before a match and the method then returns false.
		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan as isEpilogue1 over indices 20 to 24; "000403120" is at index 22 and returns true.
	 */
	public static boolean isEpilogue2( String storyManageNo ){
		final int EPILOGUE_START = 20;
		final int EPILOGUE_END = 25;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over indices 30 to 34; "000501120" at index 30 returns true.
	 */
	public static boolean isEpilogue3( String storyManageNo ){
		final int EPILOGUE_START = 30;
		final int EPILOGUE_END = 35;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over the ten indices 45 to 54, which hold entries with several different leading
	 * codes: "000720110" at 45 and "001125110" at 54 both return true.
	 */
	public static boolean isEpilogue4( String storyManageNo ){
		final int EPILOGUE_START = 45;
		final int EPILOGUE_END = 55;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same loop as the isEpilogue methods, over indices 55 to 59; "001201110" at index 55 returns
	 * true.
	 */
	public static boolean isSpecial1( String storyManageNo ){
		final int EPILOGUE_START = 55;
		final int EPILOGUE_END = 60;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over indices 70 to 79; "002001110" at index 71 returns true.
	 */
	public static boolean isEpilogue5( String storyManageNo ){
		final int EPILOGUE_START = 70;
		final int EPILOGUE_END = 80;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * The range is the single index 80 (START 80, END 81), so this is an equality test against
	 * STORY_MANAGE_NO[80], which holds "002005120".
	 */
	public static boolean isFirstAnniversary( String storyManageNo ){
		final int EPILOGUE_START = 80;
		final int EPILOGUE_END = 81;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}
	
	/**
	 * Same scan over indices 91 to 100; "002601110" at 91 and "002605120" at 100 both return true.
	 */
	public static boolean isEpilogue6( String storyManageNo ){
		final int EPILOGUE_START = 91;
		final int EPILOGUE_END = 101;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over indices 111 to 120; "003201110" at 111 returns true.
	 */
	public static boolean isEpilogue7( String storyManageNo ){
		final int EPILOGUE_START = 111;
		final int EPILOGUE_END = 121;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over indices 131 to 140; "003901110" at 131 returns true.
	 */
	public static boolean isEpilogue8( String storyManageNo ){
		final int EPILOGUE_START = 131;
		final int EPILOGUE_END = 141;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over indices 151 to 160; "004501110" at 151 returns true.
	 */
	public static boolean isEpilogue9( String storyManageNo ){
		final int EPILOGUE_START = 151;
		final int EPILOGUE_END = 161;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}
	
	/**
	 * Same scan over indices 171 to 180; "005101110" at 171 returns true.
	 */
	public static boolean isEpilogue10( String storyManageNo ){
		final int EPILOGUE_START = 171;
		final int EPILOGUE_END = 181;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over the six indices 193 to 198; "005111120" at 193 returns true.
	 */
	public static boolean isEpilogue11( String storyManageNo ){
		final int EPILOGUE_START = 193;
		final int EPILOGUE_END = 199;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over the six indices 199 to 204, starting right where isEpilogue11 ends;
	 * "005205110" at 199 returns true.
	 */
	public static boolean isEpilogue12( String storyManageNo ){
		final int EPILOGUE_START = 199;
		final int EPILOGUE_END = 205;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over the six indices 217 to 222.
	 */
	public static boolean isEpilogue13( String storyManageNo ){
		final int EPILOGUE_START = 217;
		final int EPILOGUE_END = 223;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	/**
	 * Same scan over the six indices 223 to 228, starting right where isEpilogue13 ends.
	 */
	public static boolean isEpilogue14( String storyManageNo ){
		final int EPILOGUE_START = 223;
		final int EPILOGUE_END = 229;

		boolean isEpilogue = false;
		int index = EPILOGUE_START;
		if( storyManageNo == null || storyManageNo.equals("") ){
			return isEpilogue;
		}

		try{
			for( index=EPILOGUE_START; index<EPILOGUE_END; index++ ){
				if( storyManageNo.equals( EventStoryManageConst.STORY_MANAGE_NO[index] ) ){
					isEpilogue = true;
					break;
				}
			}
		}catch( Exception e ){
		}

		return isEpilogue;
	}

	//キャラクター（0〜）、章（0〜），話（0〜）、種別（0〜6）から、管理Noを取得
	public static String getBigEventManageNo( int chara, int chapter, int story, int kind ){
		// Stays null for any out-of-range chara, chapter, story or kind. Otherwise the result is
		// "00", then a two-character character code, then a two-character chapter/story code, then
		// "110".
		String manageNo = null;

		if( chara < 0 || chara >= EventStoryManageConst.CHARACTER_NUM || chapter < 0 || chapter >= EventStoryManageConst.CHAPTER_NUM || story < 0 || story >= EventStoryManageConst.STORY_NUM ){
			return manageNo;
		}

		// Base character code per kind, to which chara is added: kind 0 covers codes 7 to 13 and
		// kind 1 covers 14 to 20.
		int bigEvent9Start = 0;
		if( kind == 0 ){
			bigEvent9Start = 7;
		}else if( kind == 1 ){
			bigEvent9Start = 14;
		}else if( kind == 2 ){
			bigEvent9Start = 21;
		}else if( kind == 3 ){
			bigEvent9Start = 27;
		}else if( kind == 4 ){
			bigEvent9Start = 33;
		}else if( kind == 5 ){
			bigEvent9Start = 40;
		}else if( kind == 6 ){
			bigEvent9Start = 46;
		}else{
			return manageNo;
		}
		String charaCode = TextUtil.getDigit2String( bigEvent9Start + chara );	//キャラコード(2byte)
		// Packs chapter and story into one value from 1 to 25: chapter 0, story 0 gives 1, and
		// chapter 2, story 3 gives 2*5 + 4 = 14.
		String chapterAndStory = TextUtil.getDigit2String( (chapter * CHAPTER_NUM) + (story + 1) );	//章話コード(2byte) 章、話とも0〜
		// For chara 3, chapter 2, story 3 and kind 1, the two codes come from 17 and 14 and are
		// placed between "00" and "110".
		manageNo = "00" + charaCode + chapterAndStory + "110";

		return manageNo;
	}

	//キャラクター（0〜）、章（0〜），話（0〜）、種別（0〜6）から、KSファイル名を取得
	public static String getBigEventKsFileName( int chara, int chapter, int story, int kind ){
		// Returns null for any out-of-range chara, chapter, story or kind, using the same checks
		// as getBigEventManageNo.
		String ksFileName = null;

		if( chara < 0 || chara >= EventStoryManageConst.CHARACTER_NUM || chapter < 0 || chapter >= EventStoryManageConst.CHAPTER_NUM || story < 0 || story >= EventStoryManageConst.STORY_NUM ){
			return ksFileName;
		}

		// chara 1 to 4 each get their own prefix, while 0, 5 and 6 share one, so those three give
		// the same file name for the same chapter, story and kind.
		String charaName = null;
		if( chara == 1 ){
			charaName = "hayama";
		}else if( chara == 2 ){
			charaName = "matsumoto";
		}else if( chara == 3 ){
			charaName = "saeki";
		}else if( chara == 4 ){
			charaName = "james";
		}else{	//0, 5, 6
			charaName = "tachihara";
		}
		
		// Event number per kind. 7 is skipped, so kinds 0 to 6 map to 5, 6, 8, 9, 10, 11 and 12.
		int bigEventNo = 0;
		if( kind == 0 ){
			bigEventNo = 5;
		}else if( kind == 1 ){
			bigEventNo = 6;
		}else if( kind == 2 ){
			bigEventNo = 8;
		}else if( kind == 3 ){
			bigEventNo = 9;
		}else if( kind == 4 ){
			bigEventNo = 10;
		}else if( kind == 5 ){
			bigEventNo = 11;
		}else if( kind == 6 ){
			bigEventNo = 12;
		}else{
			return ksFileName;
		};

		// Chapter and story are shifted to 1-based. For example, chara 2, kind 2, chapter 3, story
		// 4 gives the chara-2 prefix followed by "event8story4-5.ks".
		ksFileName = charaName + "event" + bigEventNo + "story" + (1 + chapter) + "-" + (story + 1) + ".ks";

		return ksFileName;
	}
	
	//管理Noから、大型イベントの何章何話（１〜２５）かを取得する。該当なしは-1
	public static int getBigEventProgress( int chara, String manageNo, int kind ){
		// Null gives -1 at once. An empty or unknown number passes through all 25 steps without a
		// match and also gives -1.
		if( manageNo == null ){
			return -1;
		}
		
		int chapter = 0;
		int story = 0;

		// Stays -1 unless some step's number equals manageNo.
		int progress = -1;
		// Walks p = 1..25 and splits each value back into chapter and story, the inverse of the
		// numbering in getBigEventManageNo. For example, p = 9 gives chapter 1, story 3.
		for( int p = 1; p <= CHAPTER_NUM * STORY_NUM; p++ ){
			chapter = (p - 1) / STORY_NUM;
			story = (p - 1) % STORY_NUM;
			// Rebuilds the number for each step, so a lookup costs up to 25 string builds, and the
			// first equal step is the one returned.
			String candidateNo = getBigEventManageNo( chara, chapter, story, kind );
			// chapter and story are always in range here, so a null means chara or kind is
			// invalid. In that case each of the 25 steps logs once before -1 is returned.
			if( candidateNo == null ){
				DebugUtil.err( "EventStoryManageConst.getBigEventProgress null, charaNo="+chara+", p="+p );
			}else if( candidateNo.equals( manageNo ) ){
				progress = p;
				break;
			}
		}

		return progress;
	}
	
	//イベントIDから大型イベント種別（0〜6）を取得する。該当なしは-1
	public static int getBigEventKind( int episodeNo ){
		// Stays -1 when episodeNo falls in none of the ranges below.
		int kind = -1;
		// Each kind owns five consecutive episode numbers, from 49–53 for kind 0 up to 121–125 for
		// kind 6. For example, 93 gives 3, while numbers between the ranges such as 54 or 74 give
		// -1.
		if( episodeNo >= 49 && episodeNo <= 53 ){
			kind = 0;
		}else if( episodeNo >= 69 && episodeNo <= 73 ){
			kind = 1;
		}else if( episodeNo >= 81 && episodeNo <= 85 ){
			kind = 2;
		}else if( episodeNo >= 91 && episodeNo <= 95 ){
			kind = 3;
		}else if( episodeNo >= 101 && episodeNo <= 105 ){
			kind = 4;
		}else if( episodeNo >= 111 && episodeNo <= 115 ){
			kind = 5;
		}else if( episodeNo >= 121 && episodeNo <= 125 ){
			kind = 6;
		}
		
		return kind;
	}
	
	/**
	 * True for kinds 2 to 6, which are event numbers 8 to 12 in getBigEventKsFileName. False for
	 * 0, 1 and anything else, including the -1 that getBigEventKind returns when nothing matches.
	 */
	public static boolean isBigEventChapter3None( int kind ){
		if( kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 6 ){
			return true;
		}else{
			return false;
		}
	}
}
