/*
 * Holds one string, set by setData and returned by getUuid; appends writes it as uuid=<value>
 * followed by a newline.
 */
package jp.galbera.s_ojisama1.net.data;

/**
 * 秘伝継承用
 * 
 */
public class DoneInheritXmlData extends BaseXmlData {
    private static final long serialVersionUID = 1L;
    
    /**
     * uuid
     */
    protected String mUuid;

    /**
     * 秘伝継承データセット
     * 
     * @param uuid
     */
    public void setData(String uuid) {
        mUuid = uuid;
    }

    /**
     * UUID
     * 
     * @return
     */
    public String getUuid() {
        return mUuid;
    }

    public void appends(StringBuffer str) {
        str.append("uuid=" + mUuid);
        str.append("\n");
    }
}
