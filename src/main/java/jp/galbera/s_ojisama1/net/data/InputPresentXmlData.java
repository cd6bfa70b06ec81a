/*
 * Holds a list of presents, each an id, code and name, stored by setData and returned by
 * getPresents; appends writes the list as text.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class InputPresentXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	private ArrayList<Present>	mPresents;

	public void setData(ArrayList<Present> presents)
	{
		mPresents = presents;
	}

	public ArrayList<Present> getPresents()
	{
		return mPresents;
	}

	public void appends(StringBuffer str)
	{
		if (mPresents != null)
		{
			for (Present p : mPresents)
			{
				// Present does not override toString, so concatenation prints the default class
				// name and hash code for each entry, not its id, code or name.
				str.append("present:" + p);
			}
		}
		str.append("\n");
	}

	public class Present implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private int					id;
		private String				code;
		private String				name;

		public Present(int _id, String _code, String _name)
		{
			id = _id;
			code = _code;
			name = _name;
		}

		public int getId()
		{
			return id;
		}

		public String getCode()
		{
			return code;
		}

		public String getName()
		{
			return name;
		}
	}
}
