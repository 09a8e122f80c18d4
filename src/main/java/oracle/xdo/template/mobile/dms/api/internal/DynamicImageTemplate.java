/*
 * Extends FieldTemplate with an image's data field, alt-text field, width and height as strings,
 * an ID, and an external graphic URL flagged by isExternalUrl.
 */
package oracle.xdo.template.mobile.dms.api.internal;

public interface DynamicImageTemplate extends FieldTemplate
{
    public String getImageDataField();

    public String getAltTextDataField();

    public String getWidth();

    public String getHeight();

    public String getId();

    public boolean isExternalUrl();

    public String getExternalGraphicUrl();
}
