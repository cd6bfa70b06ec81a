/*
 * Keeps the raw token_released string from a token release reply; appends prints it under the
 * shorter key "released".
 */
package jp.galbera.s_ojisama1.net.data;

public class ReleasedTokenXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <token_released>
	protected String mTokenReleased;
	
	public void setData(String released) {
		mTokenReleased = released;
	}
	
	public String getReleased() {
		return mTokenReleased;
	}
	
    @Override
    public void appends(StringBuffer str) {
    	str.append("released=" + mTokenReleased);
        str.append("\n");
    }
}
