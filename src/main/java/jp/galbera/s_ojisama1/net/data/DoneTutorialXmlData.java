/*
 * Holds one string flag, set by setData and read by getFlagUpdate; appends writes
 * flag_update=<value> followed by a newline, and the value is null before setData.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * <ul>
 * <li>done_tutorial data</li>
 * </ul>
 * 
 */
public class DoneTutorialXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;

    /**
     * アップデート状況
     */
    protected String mFlagUpdate;

    /**
     * データセット
     * 
     * @param flag_update アップデート状況
     */
    public void setData(String flag_update) {
        mFlagUpdate = flag_update;
    }

    /**
     * アップデート状況geterz
     * 
     * @return
     */
    public String getFlagUpdate() {
        return mFlagUpdate;
    }

    public void appends(StringBuffer str) {
        str.append("flag_update=" + mFlagUpdate);
        str.append("\n");
    }
}
