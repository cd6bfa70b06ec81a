/*
 * Holds the four values of a takeover response: a takeover code, a numeric id, a present code and
 * a name. setData sets all four together, and each is read through its own getter.
 */
package jp.galbera.s_ojisama1.net.data;

public class GetTakeoverXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected String			mTakeoverCode;
	protected int				mId;
	protected String			mPresentCode;
	protected String			mName;

	public void setData(String takeover_code, int id, String present_code, String name)
	{
		mTakeoverCode = takeover_code;
		mId = id;
		mPresentCode = present_code;
		mName = name;
	}

	public String getTakeoverCode()
	{
		return mTakeoverCode;
	}

	public int getId()
	{
		return mId;
	}

	public String getPresentCode()
	{
		return mPresentCode;
	}

	public String getName()
	{
		return mName;
	}

	public void appends(StringBuffer str)
	{
		// Fields after the first are comma-separated, and null strings print as null.
		str.append("takeover_codee=" + mTakeoverCode);
		str.append(",id=" + mId);
		str.append(",present_code=" + mPresentCode);
		str.append(",name=" + mName);
		str.append("\n");
	}
}
