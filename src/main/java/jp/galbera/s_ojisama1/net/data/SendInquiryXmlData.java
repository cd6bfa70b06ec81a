/*
 * Keeps the raw receive string from an inquiry submission reply; getReceive returns it and appends
 * prints it.
 */
package jp.galbera.s_ojisama1.net.data;

public class SendInquiryXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <receive>
	protected String mReceive;

	public void setData(String receive) {
		mReceive = receive;
	}

	public String getReceive() {
		return mReceive;
	}

    @Override
    public void appends(StringBuffer str) {
        str.append("receive=" + mReceive);
        str.append("\n");
    }
}
