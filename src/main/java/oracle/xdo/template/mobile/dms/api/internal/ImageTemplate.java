package oracle.xdo.template.mobile.dms.api.internal;

/** 
 * Consumer interface for Static (binary) Image template.
 */
public interface ImageTemplate extends Template
{ 
    /** 
     * Gets the value of the name attribute. 
     * 
     * @return  the value of the name attribute. 
     */ 
    public String getFieldName();    

    /** 
     * Gets the value of the width attribute. 
     * 
     * @return  the value of the width attribute. 
     */ 
    public String getWidth();
    
    /** 
     * Gets the value of the height attribute. 
     * 
     * @return  the value of the height attribute. 
     */
    public String getHeight();

    /** 
     * Gets the value of the contentType attribute. 
     * 
     * @return  the value of the contentType attribute. 
     */
    public String getContentType();    

    /** 
     * Gets the value of the id attribute. 
     * 
     * @return  the value of the id attribute. 
     */
    public String getId();

    /** 
     * Formats the image, for HTML and PDF output
     * 
     * @return  the formatted image , complete value for the src attribute. 
     */
    public String format();  
    
    /** 
     * Gets the Base 64 encoded Image Data
     * 
     * @return  the base 64 image data 
     */
    public String getBase64ImageData();



}
