/*
 * A field template for a dynamic image, naming its image-data and alt-text fields, width, height
 * and ID, plus an external graphic URL and a flag for it.
 */
package oracle.xdo.template.online.dms.api.internal;

public interface DynamicImageTemplate extends FieldTemplate {

    String getImageDataField();
    String getAltTextDataField();
    String getWidth();
    String getHeight();
    String getId();
    boolean isExternalUrl();
    String getExternalGraphicUrl();

}
