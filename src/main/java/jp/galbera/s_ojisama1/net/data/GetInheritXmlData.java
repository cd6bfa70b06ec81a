/*
 * Holds one code string that setData stores, getCode returns and appends writes after code=.
 */
package jp.galbera.s_ojisama1.net.data;

public class GetInheritXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected String			mCode;

	public void setData(String code)
	{
		mCode = code;
	}

	public String getCode()
	{
		return mCode;
	}

	public void appends(StringBuffer str)
	{
		str.append("code=" + mCode);
		str.append("\n");
	}
}
