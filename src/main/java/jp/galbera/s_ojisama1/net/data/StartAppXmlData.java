/*
 * Holds the player state returned when the app starts: version, uuid, names, tutorial flag,
 * currencies and tickets, life, social and pa parameter values, the latest news, inquiry and
 * present markers, and the event id list. setData is the only setter and replaces all nineteen
 * values at once. Each value has a plain getter, and appends writes them out in field order.
 */
package jp.galbera.s_ojisama1.net.data;

public class StartAppXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <version>
	protected long mVersion;

	// <uuid>
	protected String mUuid;

	// <name1>
	protected String mName1;
	
	// <name2>
	protected String mName2;
	
	// <tutorial_flag>
	protected int mTutorialFlag;
	
	// <gold>
	protected int mGold;
	
	// <coin>
	protected int mCoin;
		
	// <story_ticket>
	protected int mStoryTicket;
	
	// <silver_ticket>
	protected int mSilverTicket;
	
	// <gold_ticket>
	protected int mGoldTicket;
	
	// <target>
	protected int mTarget;
	
	// <life_point>
	protected int mLifePoint;
	
	// <social_point>
	protected int mSocialPoint;
	
	// <pa_parameter>
	protected int mPaParameter;
	
	// <latest_news_id>0</latest_news_id> 
	protected String mLatestNewsId;
	
	// <latest_news_date></latest_news_date>
	protected String mLatestNewsDate;
	
	// <latest_inquiry_id>0</latest_inquiry_id>
	protected int mLatestInquiryId;
	
	// <latest_present_date></latest_present_date>
	protected String mLatestPresentDate;
	
	// <eventIds>,0,</eventIds>
	protected String mEventIds;
	
	/**
	 * Parameters match the fields one for one. Many neighbouring ints (gold, coin, the three
	 * tickets, target, life, social, pa parameter) share a type, so the compiler cannot catch them
	 * being swapped; call sites must keep this exact order.
	 */
	public void setData(long version, String uuid, String name1, String name2, int tutorial_flag, int gold, int coin,
			int storyTicket, int silverTicket, int goldTicket, int target, int lifePoint, int socialPoint, int paParameter,
			String latestNewsId, String latestNewsDate, int latestInquiryId, String latestPresentDate, String eventIds) {
		mVersion = version;
		mUuid = uuid;
		mName1 = name1;
		mName2 = name2;
		mTutorialFlag = tutorial_flag;
		mGold = gold;
		mCoin = coin;
		mStoryTicket = storyTicket;
		mSilverTicket = silverTicket;
		mGoldTicket = goldTicket;
		mTarget = target;
		mLifePoint = lifePoint;
		mSocialPoint = socialPoint;
		mPaParameter = paParameter;
		// The news id stays a String while the inquiry id is an int, matching the parameter types.
		// The date strings and the event id list are stored raw, with no parsing or validation.
		mLatestNewsId = latestNewsId;
		mLatestNewsDate = latestNewsDate;
		mLatestInquiryId = latestInquiryId;
		mLatestPresentDate = latestPresentDate;
		mEventIds = eventIds;
	}

	/**
	 * version is a long, unlike the int counters, so it can hold values beyond int range.
	 */
	public long getVersion() {
		return mVersion;
	}
	
	public String getUuid() {
		return mUuid;
	}

	public String getName1() {
		return mName1;
	}
	
	public String getName2() {
		return mName2;
	}
	
	public int getTutorialFlag() {
		return mTutorialFlag;
	}
	
	public int getGold() {
		return mGold;
	}
	
	public int getCoin() {
		return mCoin;
	}
	
	public int getStoryTicket() {
		return mStoryTicket;
	}
	
	public int getSilverTicket() {
		return mSilverTicket;
	}
	
	public int getGoldTicket() {
		return mGoldTicket;
	}
	
	public int getTarget() {
		return mTarget;
	}
	
	public int getLifePoint() {
		return mLifePoint;
	}
	
	public int getSocialPoint() {
		return mSocialPoint;
	}
	
	public int getPaParamter() {
		return mPaParameter;
	}
	
	public String getLatestNewsId() {
		return mLatestNewsId;
	}
	
	public String getLatestNewsDate() {
		return mLatestNewsDate;
	}
	
	public int getLatestInquiryId() {
		return mLatestInquiryId;
	}
	
	public String getLatestPresentDate() {
		return mLatestPresentDate;
	}
	
	public String getEventIds() {
		return mEventIds;
	}

    @Override
    public void appends(StringBuffer str) {
        // Every pair is appended with no separator and there is only one newline at the end, so
        // the whole record comes out as a single line such as "version=3uuid=u1name1=...".
        str.append("version=" + mVersion);
        str.append("uuid=" + mUuid);
        str.append("name1=" + mName1);
        str.append("name2=" + mName2);
        str.append("tutorial_flag=" + mTutorialFlag);
        str.append("gold=" + mGold);
        str.append("coin=" + mCoin);
        str.append("story_ticket=" + mStoryTicket);
        str.append("silver_ticket=" + mSilverTicket);
        str.append("gold_ticket=" + mGoldTicket);
        str.append("target=" + mTarget);
        str.append("life_point=" + mLifePoint);
        str.append("social_point=" + mSocialPoint);
        str.append("pa_parameter=" + mPaParameter);
        str.append("latest_news_id=" + mLatestNewsId);
        str.append("latest_news_date=" + mLatestNewsDate);
        str.append("latest_inquiry_id=" + mLatestInquiryId);
        str.append("latest_present_date=" + mLatestPresentDate);
        str.append("eventIds=" + mEventIds);
        str.append("\n");
    }
}
