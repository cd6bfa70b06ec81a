/*
 * Holds the list of inquiry replies, each with an id, subject, body and date string; setData
 * stores the list by reference and getReplys returns that same list.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetInquiryXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	private ArrayList<Reply>	mReplys;

	public void setData(ArrayList<Reply> replys)
	{
		mReplys = replys;
	}

	public ArrayList<Reply> getReplys()
	{
		return mReplys;
	}

	public void appends(StringBuffer str)
	{
		if (mReplys != null)
		{
			for (Reply r : mReplys)
			{
				// Concatenation calls Reply's toString, which Reply does not override, so each
				// entry prints the default class name and hash code rather than its fields.
				str.append("reply:" + r);
			}
		}
		str.append("\n");
	}

	public class Reply implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private int					id;
		private String				subject;
		private String				body;
		private String				date;

		public Reply(int _id, String _subject, String _body, String _date)
		{
			id = _id;
			subject = _subject;
			body = _body;
			date = _date;
		}

		public int getId()
		{
			return id;
		}

		public String getSubject()
		{
			return subject;
		}

		public String getBody()
		{
			return body;
		}

		public String getDate()
		{
			return date;
		}
	}
}
