/*
 * Gathers news messages from several addData calls into one list and writes them as text through
 * appends.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetNewsXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	private ArrayList<Message>	mMessages;

	/**
	 * The first non-null list is adopted by reference and later lists are copied element by
	 * element into it, so the caller's first list grows too; e.g. addData(A=[m1]) then
	 * addData(B=[m2,m3]) leaves A as [m1,m2,m3]. Null arguments are skipped, and duplicates are
	 * kept.
	 */
	public void addData(ArrayList<Message> messages)
	{
		if (null != mMessages)
		{
			if (null != messages)
			{
				for (Message m : messages)
				{
					mMessages.add(m);
				}
			}
		}
		else
		{
			mMessages = messages;
		}
	}

	public ArrayList<Message> getMessages()
	{
		return mMessages;
	}

	public void appends(StringBuffer str)
	{
		if (mMessages != null)
		{
			for (Message m : mMessages)
			{
				str.append("message:" + m);
			}
		}
		str.append("\n");
	}

	public class Message implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private String				id;
		private String				date;
		private String				title;
		private String				content;

		public Message(String _id, String _date, String _title, String _content)
		{
			id = _id;
			date = _date;
			title = _title;
			content = _content;
		}

		public String getId()
		{
			return id;
		}

		public String getDate()
		{
			return date;
		}

		public String getTitle()
		{
			return title;
		}

		public String getContent()
		{
			return content;
		}
	}
}
