/*
 * Keeps the raw token_registered string from a token registration reply; getRegistered returns it
 * unchanged and appends prints it.
 */
package jp.galbera.s_ojisama1.net.data;

public class RegisterTokenXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <token_registered>
	protected String mTokenRegistered;
	
	public void setData(String registered) {
		mTokenRegistered = registered;
	}
	
	public String getRegistered() {
		return mTokenRegistered;
	}
	
    @Override
    public void appends(StringBuffer str) {
    	str.append("token_registered=" + mTokenRegistered);
        str.append("\n");
    }
}
