/*
 * Holds one IPP attribute: its value tag, name, optional language, value and the id of the group
 * it is written in. The getters for name, language and value return an empty string in place of
 * null. The group id starts at 0x01 unless the four-argument constructor or setAttributeSetId
 * changes it.
 */
package oracle.xdo.delivery.ipp;

public class IPPAttribute {
    
    private int mValueTag;
    private String mName;
    private String mLang;
    private Object mValue;
    /**
     * 0x01 equals TAG_OPERATION_ATTRIBUTES, so an attribute built with the three-argument
     * constructor belongs to the operation group.
     */
    private int mAttrSetId = 0x01;
    
    public IPPAttribute(int pValueTag, String pName, Object pValue) {
        mValueTag = pValueTag;
        mName = pName;
        mValue = pValue;
    }
    
    public IPPAttribute(int pValueTag, String pName, Object pValue, int pAttrSetId) {
        mValueTag = pValueTag;
        mName = pName;
        mValue = pValue;
        mAttrSetId = pAttrSetId;
    }
    
    
    public String getName() {
        return mName != null? mName: "";
    }
    
    public void setName(String pName) {
        mName = pName;
    }
    
    public Object getValue() {
        // A null value comes back as the String "", whatever type the value tag names.
        return mValue != null ? mValue : "";
    }
    
    public void setValue(Object pValue) {
        mValue = pValue;
    }
    
    public int getValueTag() {
        return mValueTag;
    }
    
    public void setValueTag(int pValueTag) {
        mValueTag = pValueTag;
    }
    
    public int getAttributeSetId() {
        return mAttrSetId;
    }
    
    public void setAttributeSetId(int pAttrSetId) {
        mAttrSetId = pAttrSetId;
    }
    
    public String getLanguage() {
        return mLang != null ? mLang: "";
    }
    
    /**
     * Only this setter fills mLang; neither constructor does.
     */
    public void setLangauge(String pLanguage) {
        mLang = pLanguage;
    }
}
