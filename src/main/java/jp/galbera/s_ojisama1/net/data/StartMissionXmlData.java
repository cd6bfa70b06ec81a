/*
 * Holds the reply to starting a mission: a raw result code, a raw clear marker such as "T", the
 * current social point and the social point needed. setData sets all four and the getters return
 * them unchanged.
 */
package jp.galbera.s_ojisama1.net.data;

public class StartMissionXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <code></code>
	protected String mCode;

	// <clear>T</clear>
	protected String mClear;

	// <socialPoint>27000</socialPoint>
	protected int mSocialPoint;
	
	// <needSocialPoint>27000</needSocialPoint>
	protected int mNeedSocialPoint;
	
	public void setData(String code, String clear, int socialPoint, int needSocialPoint) {
		mCode = code;
		mClear = clear;
		mSocialPoint = socialPoint;
		mNeedSocialPoint = needSocialPoint;
	}

	public String getCode() {
		return mCode;
	}
	
	public String getClear() {
		return mClear;
	}

	public int getSocialPoint() {
		return mSocialPoint;
	}

	public int getNeedSocialPoint() {
		return mNeedSocialPoint;
	}
	
	@Override
	public void appends(StringBuffer str) {
		// The pairs have no separators, e.g. "code=1clear=TsocialPoint=5".
		str.append("code=" + mCode);
		str.append("clear=" + mClear);
		str.append("socialPoint=" + mSocialPoint);
		str.append("needSocialPoint=" + mNeedSocialPoint);
        str.append("\n");
	}
}
