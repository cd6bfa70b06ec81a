/*
 * Holds two raw strings, resetEventStory and resetPaParameter, which setData sets together;
 * neither value is parsed or checked here.
 */
package jp.galbera.s_ojisama1.net.data;

public class ResetEventStoryXmlData extends BaseXmlData {
	private static final long serialVersionUID = 1L;

	// <resetEventStory>
	protected String mResetEventStory;
	
	// <resetPaParameter>
	protected String mResetPaParameter;
	
	public void setData(String resetEventStory, String resetPaParameter) {
		mResetEventStory = resetEventStory;
		mResetPaParameter = resetPaParameter;
	}
	
	public String getResetEventStory() {
		return mResetEventStory;
	}
	
	public String getResetPaParameter() {
		return mResetPaParameter;
	}
	
    @Override
    public void appends(StringBuffer str) {
    	// Both pairs run together before the newline, e.g. "resetEventStory=xresetPaParameter=y".
    	str.append("resetEventStory=" + mResetEventStory);
    	str.append("resetPaParameter=" + mResetPaParameter);
        str.append("\n");
    }
}
