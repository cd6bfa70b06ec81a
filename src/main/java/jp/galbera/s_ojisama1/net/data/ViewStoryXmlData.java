/*
 * Carries the last-read story string, a ticket count and a list of Premium codes from a story
 * response, and appends writes them on one debug line.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewStoryXmlData
extends BaseXmlData {

	private static final long serialVersionUID = 1L;

	protected String mLastReadStory;
	protected int mTicket;
	protected ArrayList<Premium> mPremiums;

	public void setData( String last_read_story, int ticket, ArrayList<Premium> premiums ) {
		mLastReadStory = last_read_story;
		mTicket = ticket;
		mPremiums = premiums;
	}

	public String getLastReadStory() {
		return mLastReadStory;
	}

	public int getTicket() {
		return mTicket;
	}

	public ArrayList<Premium> getPremiums() {
		return mPremiums;
	}

	/**
	 * Inner class wrapping one code string; each instance needs an enclosing ViewStoryXmlData.
	 */
	public class Premium
	implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private String	code;

		public Premium( String code ) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}

	@Override
	public void appends( StringBuffer sbf ) {
		sbf.append( "lastReadStory=" + mLastReadStory );
		sbf.append( ",ticket=" + mTicket );
		sbf.append( ",premiums : " );
		// A null premium list still writes the ",premiums : " label, with nothing after it before
		// the newline.
		if (mPremiums != null) {
			for (Premium premium : mPremiums) {
				sbf.append( "code=" + premium.getCode() );
			}
		}
		sbf.append( "\n" );
	}
}
