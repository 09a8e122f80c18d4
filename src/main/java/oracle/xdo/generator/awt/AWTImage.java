/*
 * Holds one image's URI, type code, pixel size and an optional AWT image, all set once in the
 * constructor and returned unchanged by the getters. Both resolution getters report
 * ImageReader.RESOLUTION_NOT_DEFINED.
 */
package oracle.xdo.generator.awt;

import oracle.xdo.common.image.ImageReader;
import oracle.xdo.generator.Image;

public class AWTImage extends Image
{
    private String mURI;
    private int mWidth;
    private int mHeight;
    private int mType;
    /**
     * May be null, as AWTGenerator.getImage(String) passes; AWTGenerator.drawImage then loads the
     * image again from mURI.
     */
    private java.awt.Image mAWTImage;

    public AWTImage(String uri, int type, int width,int height,java.awt.Image awtImg){
        mURI = uri;
        mWidth = width;
        mHeight = height;
        mType = type;
        mAWTImage = awtImg;
    }

    public String getURI(){
        return  mURI;
    }
    public int getWidth(){
        return mWidth;
    }
    public int getHeight(){
        return  mHeight;
    }
    public int getType(){
        return  mType;
    }
    public java.awt.Image getAWTImage(){
        return mAWTImage;
    }

    public int getXResolution() {
        // No info is available.
        return ImageReader.RESOLUTION_NOT_DEFINED;
    }

    public int getYResolution() {
        // No info is available.
        return ImageReader.RESOLUTION_NOT_DEFINED;
    }
}
