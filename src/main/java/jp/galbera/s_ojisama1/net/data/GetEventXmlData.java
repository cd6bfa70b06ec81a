/*
 * Carries the list of events for an event response, each Event bundling display texts, image and
 * download URLs, gold amounts and string flags, and writes them as text through appends. Event is
 * a non-static inner class, so the code that builds the list creates each Event through an
 * instance of this class and hands the list to setData; readers then walk getEvents. The list
 * field is protected, so subclasses can read or replace it directly.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GetEventXmlData extends BaseXmlData
{
	private static final long	serialVersionUID	= 1L;
	protected ArrayList<Event>	mEvents;

	/**
	 * Keeps the given list by reference without copying; a null list makes appends print only the
	 * prefix and the newline.
	 */
	public void setData(ArrayList<Event> events)
	{
		mEvents = events;
	}

	public ArrayList<Event> getEvents()
	{
		return mEvents;
	}

	public void appends(StringBuffer str)
	{
		str.append("events : ");
		if (mEvents != null)
		{
			// All fields of every event are appended with no separators between fields or events,
			// so several events run together on one line ended by the single newline below; null
			// strings print as null.
			for (Event e : mEvents)
			{
				str.append("id=" + e.getId());
				str.append("title=" + e.getTitle());
				str.append("personId=" + e.getPersonId());
				str.append("titleImageUrl=" + e.getTitleImageUrl());
				str.append("mainImageUrl=" + e.getMainImageUrl());
				str.append("mainHelpText=" + e.getMainHelpText());
				str.append("kpcUrl=" + e.getKpcUrl());
				str.append("requiredUrl=" + e.getRequiredGold());
				str.append("gold=" + e.getGold());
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
	 * A non-static inner class: construct it as outer.new Event(...), and it holds a hidden
	 * reference to the enclosing object, which Java serialization also writes.
	 */
	public class Event implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private int					id;
		private String				title;
		private int					personId;
		private String				titleImageUrl;
		private String				mainImageUrl;
		private String				mainHelpText;
		private String				kpcUrl;
		private int					requiredGold;
		private int					gold;
		private String				dlImageUrl;
		private String				dlItemUrlLow;
		private String				dlItemUrlHigh;
		private String				endHelpText;
		private String				doneFlag;
		private String				type;

		/**
		 * Takes fifteen arguments in a fixed order with many adjacent Strings of the same type, so
		 * swapped arguments still compile; keep the order matched to the field list above.
		 */
		public Event(int _id, String _title, int _personId, String _titleImageUrl, String _mainImageUrl,
		        String _mainHelpText, String _kpcUrl, int _requiredGold, int _gold, String _dlImageUrl,
		        String _dlItemUrlLow, String _dlItemUrlHigh, String _endHelpText, String _doneFlag, String _type)
		{
			id = _id;
			title = _title;
			personId = _personId;
			titleImageUrl = _titleImageUrl;
			mainImageUrl = _mainImageUrl;
			mainHelpText = _mainHelpText;
			kpcUrl = _kpcUrl;
			requiredGold = _requiredGold;
			gold = _gold;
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

		public String getTitleImageUrl()
		{
			return titleImageUrl;
		}

		public String getMainImageUrl()
		{
			return mainImageUrl;
		}

		public String getMainHelpText()
		{
			return mainHelpText;
		}

		public String getKpcUrl()
		{
			return kpcUrl;
		}

		public int getRequiredGold()
		{
			return requiredGold;
		}

		public int getGold()
		{
			return gold;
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
