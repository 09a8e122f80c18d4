/*
 * Holds one image's URI, type, pixel size, resolutions and raw bytes, and answers each Image
 * getter directly from the value the constructor received.
 */
package oracle.xdo.generator.pptmht;

import oracle.xdo.generator.Image;

public class PPTMHTImage extends Image
{
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/generator/pptmht/PPTMHTImage.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";
  
  private String mURI;
  private int mWidth;
  private int mHeight;
  private int mXResolution;
  private int mYResolution;
  private int mType;
  
  /**
   * Starts null and is never assigned in this class, so it stays null until a caller sets it.
   */
  public String mImageName=null;
  public byte[] mData=null;    

  /**
   * Keeps the data array itself rather than a copy, so later changes to the caller's array show
   * through getBytes.
   */
  public PPTMHTImage ( String uri, int type, int width, int height,
                       int xresolution, int yresolution, byte[] data )
  {
    mURI=uri;
    mWidth=width;
    mHeight=height;
    mXResolution=xresolution;
    mYResolution=yresolution;
    mType=type;
    mData=data;
  }

  @Override
  public String getURI ()
  {
    return mURI;
  }

  @Override
  public int getWidth ()
  {
    return mWidth;
  }

  @Override
  public int getHeight ()
  {
    return mHeight;
  }

  @Override
  public int getXResolution ()
  {
    return mXResolution;
  }
    
  @Override
  public int getYResolution ()
  {
    return mYResolution;
  }

  @Override
  public int getType ()
  {
    return mType;
  }

  public byte[] getBytes ()
  {
    return mData;
  }
}
