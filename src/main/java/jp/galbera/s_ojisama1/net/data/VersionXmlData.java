/*
 * Holds a single long version value. Unlike the other reply types it is set through setVersion
 * rather than setData, and appends prints it as "version=".
 */
package jp.galbera.s_ojisama1.net.data;

public class VersionXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <version>210</version>
	protected long mVersion;

	public void setVersion(long version) {
		mVersion = version;
	}
	
	public long getVersion() {
		return mVersion;
	}
	
	@Override
	public void appends(StringBuffer str) {
		str.append("version=" + mVersion);
        str.append("\n");
	}
}
