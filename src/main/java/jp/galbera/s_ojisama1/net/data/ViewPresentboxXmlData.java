/*
 * Carries the latest date string and the Present entries from a present-box response, each entry
 * keeping its code, date and message as given, and writes them as debug text in appends.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewPresentboxXmlData
extends BaseXmlData {

	private static final long serialVersionUID = 1L;

	protected String mLatestDate;
	protected ArrayList<Present> mPresents;

	public void setData( String date, ArrayList<Present> presents ) {
		mLatestDate = date;
		mPresents = presents;
	}

	public String getLatestDate() {
		return mLatestDate;
	}

	public ArrayList<Present> getPresents() {
		return mPresents;
	}

	/**
	 * Inner class, so each Present is created through an enclosing ViewPresentboxXmlData and keeps
	 * a reference to it.
	 */
	public class Present
	implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private String	code;
		private String	date;
		private String	message;

		public Present( String code, String date, String message ) {
			this.code = code;
			this.date = date;
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		public String getDate() {
			return date;
		}

		public String getMessage() {
			return message;
		}
	}

	@Override
	public void appends( StringBuffer sbf ) {
		// With a null list only the newline is written; the "present:" label appears only when a
		// list was set.
		if (mPresents != null) {
			sbf.append( "present:" );
			for (Present present : mPresents) {
				sbf.append( "code=" + present.getCode() );
				sbf.append( "date=" + present.getDate() );
				sbf.append( "message=" + present.getMessage() );
			}
		}
		sbf.append( "\n" );
	}
}
