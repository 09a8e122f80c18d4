package oracle.xdo.template.online.dms.api.internal;

/**
 * Interface for a specific image component in the report.
 *
 */
public interface ImageTemplate extends Template
{
    /**
     * Name of the data field bound to the image; an empty value marks a static image.
     */
    public String getFieldName();

    public String getWidth();

    public String getHeight();

    public String getContentType();

    public String getId();

    public String format();

    /**
     * Image bytes encoded as Base64 text for inline embedding.
     */
    public String getBase64ImageData();

}
