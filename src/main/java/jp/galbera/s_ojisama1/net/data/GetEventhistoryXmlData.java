/*
 * Holds a list of history events, each with an id, title, person id, three download URLs, an
 * ending text, a done flag and a type. setData stores the list by reference, getEvents returns it,
 * and appends writes every field of every event as text.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEventhistoryXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected ArrayList<Event>	mEvents;

	public void setData(ArrayList<Event> events)
	{
		mEvents = events;
	}

	public ArrayList<Event> getEvents()
	{
		return mEvents;
	}

	/**
	 * The events prefix is written even when the list is null; each event's fields then run
	 * together with no separators, ending in one newline.
	 */
	public void appends(StringBuffer str)
	{
		str.append("events : ");
		if (mEvents != null)
		{
			for (Event e : mEvents)
			{
				str.append("id=" + e.getId());
				str.append("title=" + e.getTitle());
				str.append("personId=" + e.getPersonId());
				str.append("dlImageUrl=" + e.getDlImageUrl());
				str.append("dlItemUrlLow=" + e.getDlItemUrlLow());
				str.append("dlItemUrlHigh=" + e.getDlItemUrlHigh());
				str.append("endHelpText=" + e.getEndHelpText());
				str.append("doneFlag=" + e.getDoneFlag());
				str.append("type=" + e.getType());
			}
		}
		str.append("\n");
	}

	/**
	 * Non-static inner class, so it must be created through an enclosing instance and carries a
	 * hidden link to it, including when serialized.
	 */
	public class Event implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private int					id;
		private String				title;
		private int					personId;
		private String				dlImageUrl;
		private String				dlItemUrlLow;
		private String				dlItemUrlHigh;
		private String				endHelpText;
		private String				doneFlag;
		private String				type;

		/**
		 * Nine arguments with several neighboring Strings; the order must follow the field list,
		 * since mixed-up strings still compile.
		 */
		public Event(int _id, String _title, int _personId, String _dlImageUrl, String _dlItemUrlLow,
		        String _dlItemUrlHigh, String _endHelpText, String _doneFlag, String _type)
		{
			id = _id;
			title = _title;
			personId = _personId;
			dlImageUrl = _dlImageUrl;
			dlItemUrlLow = _dlItemUrlLow;
			dlItemUrlHigh = _dlItemUrlHigh;
			endHelpText = _endHelpText;
			doneFlag = _doneFlag;
			type = _type;
		}

		public int getId()
		{
			return id;
		}

		public String getTitle()
		{
			return title;
		}

		public int getPersonId()
		{
			return personId;
		}

		public String getDlImageUrl()
		{
			return dlImageUrl;
		}

		public String getDlItemUrlLow()
		{
			return dlItemUrlLow;
		}

		public String getDlItemUrlHigh()
		{
			return dlItemUrlHigh;
		}

		public String getEndHelpText()
		{
			return endHelpText;
		}

		public String getDoneFlag()
		{
			return doneFlag;
		}

		public String getType()
		{
			return type;
		}
	}
}
