/*
 * Declares string constants for collection field definitions: attribute keys (name, type, visible,
 * editable, displayName) and the values a type key may hold.
 */
package oracle.xdo.generator.pdf.portfolio;

public interface CollectionFieldConstants 
{

    public static final String COLLECTION_FIELD_NAME = "name";
    
    /**
     * The TYPE_ constants that follow are values for this key, not further keys.
     */
    public static final String COLLECTION_FIELD_TYPE = "type";
    
    public static final String COLLECTION_FIELD_TYPE_TEXT = "text";
    
    public static final String COLLECTION_FIELD_TYPE_DATE = "date";

    public static final String COLLECTION_FIELD_TYPE_NUMBER = "number";

    public static final String COLLECTION_FIELD_TYPE_FILENAME = "filename";

    public static final String COLLECTION_FIELD_TYPE_DESC = "desc";

    public static final String COLLECTION_FIELD_TYPE_MODDATE = "modDate";

    public static final String COLLECTION_FIELD_TYPE_CREATIONDATE = "creationDate";

    public static final String COLLECTION_FIELD_TYPE_SIZE = "size";

        
    /**
     * Defined as the text constant rather than a literal, so changing the text value also changes
     * the default.
     */
    public static final String COLLECTION_FIELD_TYPE_DEFAULT = 
        COLLECTION_FIELD_TYPE_TEXT;

    public static final String COLLECTION_FIELD_VISIBLE = "visible";

    public static final String COLLECTION_FIELD_EDITABLE = "editable";

    public static final String COLLECTION_FIELD_DISPLAYNAME = "displayName";
}
