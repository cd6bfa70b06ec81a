/*
 * Holds the reply for a new player: uuid, two names, tutorial flag and a list of Present entries,
 * each with an id, code and name. setData stores all of it and the getters return it. appends
 * prints the single values comma-separated, followed by one "present:" group for each entry.
 */
package jp.galbera.s_ojisama1.net.data;

import java.io.Serializable;
import java.util.ArrayList;

public class StartNewXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <uuid>
	protected String mUuid;

	// <name1>
	protected String mName1;
	
	// <name2>
	protected String mName2;
	
	// <tutorial_flag>1</tutorial_flag>
	protected int mTutorialFlag;
	
	// <present><id>1</id><code>R</code><name>仕組みだ</name></present>
	protected ArrayList<Present> mPresents;
	
	/**
	 * The presents list is stored by reference. A null list is allowed; appends then skips the
	 * present section.
	 */
	public void setData(String uuid, String name1, String name2, int tutorial_flag, ArrayList<Present> presents) {
		mUuid = uuid;
		mName1 = name1;
		mName2 = name2;
		mTutorialFlag = tutorial_flag;
		mPresents = presents;
	}

	public String getUuid() {
		return mUuid;
	}

	public String getName1() {
		return mName1;
	}
	
	public String getName2() {
		return mName2;
	}
	
	public int getTutorialFlag() {
		return mTutorialFlag;
	}

	public ArrayList<Present> getPresent() {
		return mPresents;
	}
	
    @Override
    public void appends(StringBuffer str) {
        str.append("uuid=" + mUuid);
        str.append(",name1=" + mName1);
        str.append(",name2=" + mName2);
        str.append(",tutorial_flag=" + mTutorialFlag);
        if (mPresents != null) {
        	// The private Present fields are read directly, which Java allows from the enclosing
        	// class. Entries follow each other with no separator, e.g.
        	// "present:id=1,code=R,name=Apresent:id=2,...".
        	for (Present p : mPresents) {
        		str.append("present:");
        		str.append("id=" + p.id);
        		str.append(",code=" + p.code);
        		str.append(",name=" + p.name);
        	}
        }
        str.append("\n");
    }
    
	/**
	 * As a non-static inner class, each Present keeps a reference to the StartNewXmlData it was
	 * created from and must be built from an instance of that class.
	 */
	public class Present implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private String code;
		private String name;

		public Present(int _id, String _code, String _name) {
			id = _id;
			code = _code;
			name = _name;
		}
		
		public int getId() {
			return id;
		}
		
		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}
	}
}
