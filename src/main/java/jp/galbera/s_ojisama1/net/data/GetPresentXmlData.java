/*
 * Holds one receive string that setData stores, getReceive returns and appends writes after
 * receive=.
 */
package jp.galbera.s_ojisama1.net.data;

public class GetPresentXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected String			mReceive;

	public void setData(String receive)
	{
		mReceive = receive;
	}

	public String getReceive()
	{
		return mReceive;
	}

	public void appends(StringBuffer str)
	{
		str.append("receive=" + mReceive);
		str.append("\n");
	}
}
