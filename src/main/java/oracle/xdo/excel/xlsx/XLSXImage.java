package oracle.xdo.excel.xlsx;

/**
 * Class to hold image information to be written to XLSX.
 */
public class XLSXImage
{
    /**
     * This object holds either a URI or raw bytes. When both are set, drawImage uses the URI and
     * ignores the data.
     */
    private String mImageURI = null;
    private byte[] mImageData = null;
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;
    /**
     * Images with the same non-null ID share one media part inside the same writer. A null ID
     * always writes a new copy.
     */
    private String mID = null;

    /**
     * Create XLSXImage object.
     * @param uri URI of image
     * @param data Image data(byte array). Used only if URI is null
     * @param width Width of image(in points)
     * @param height Height of image(in points)
     * @param id ID of the image(To make sure not to duplicate image)
     */
    public XLSXImage(String uri, byte[]data, float width, float height, String id)
    {
        mImageURI = uri;
        mImageData = data;
        mWidth = width;
        mHeight = height;
        mID = id;
    }

    /**
     * Set image URI.
     * @param uri URI
     */
    public void setImageURI(String uri)
    {
        mImageURI = uri;
    }

    /**
     * Get image URI.
     * @return URI
     */
    public String getImageURI()
    {
        return mImageURI;
    }

    /**
     * Set image data.
     * @param data Image data(byte array)
     */
    public void setImageData(byte[] data)
    {
        mImageData = data;
    }

    /**
     * Get image data.
     * @return Image data(byte array)
     */
    public byte[] getImageData()
    {
        return mImageData;
    }

    /**
     * Set image size.
     * @param width Width of image(in points)
     * @param height Height of image(in points)
     */
    public void setSize(float width, float height)
    {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Get width of the image.
     * @return width of the image(in points)
     */
    public float getWidth()
    {
        return mWidth;
    }

    /**
     * Get height of the image.
     * @return height of the image(in points)
     */
    public float getHeight()
    {
        return mHeight;
    }

    /**
     * Set image ID.
     * @param id ID
     */
    public void setID(String id)
    {
        mID = id;
    }

    /**
     * Get image ID.
     * @return ID
     */
    public String getID()
    {
        return mID;
    }
    
}
