/*
 * Holds the reply to starting a gold mission: a result code, a clear marker, the gold before and
 * after, and the gold needed. The code and clear values stay raw strings, e.g. "0" and "T", and
 * are not converted to numbers or booleans.
 */
package jp.galbera.s_ojisama1.net.data;

public class StartGoldMissionXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <code>0</code>
	protected String mCode;

	// <clear>T</clear>
	protected String mClear;

	// <beforeGold>27000</beforeGold>
	protected int mBeforeGold;
	
	// <currentGold>27000</currentGold>
	protected int mCurrentGold;
	
	// <needGold>2700</needGold>
	protected int mNeedGold;
	
	public void setData(String code, String clear, int beforeGold, int currentGold, int needGold) {
		mCode = code;
		mClear = clear;
		mBeforeGold = beforeGold;
		mCurrentGold = currentGold;
		mNeedGold = needGold;
	}

	public String getCode() {
		return mCode;
	}
	
	public String getClear() {
		return mClear;
	}

	public int getBeforeGold() {
		return mBeforeGold;
	}

	public int getCurrentGold() {
		return mCurrentGold;
	}
	
	public int getNeedGold() {
		return mNeedGold;
	}
	
	@Override
	public void appends(StringBuffer str) {
		// The five pairs run together with no separators before the single newline, e.g.
		// "code=0clear=T".
		str.append("code=" + mCode);
		str.append("clear=" + mClear);
		str.append("beforeGold=" + mBeforeGold);
		str.append("currentGold=" + mCurrentGold);
		str.append("needGold=" + mNeedGold);
        str.append("\n");
	}
}
