package oracle.xdo.template.pdf.object;

import java.io.InputStream;

import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * <P>This class implements 'Image XObject' class as per PDF specification.</P>
 */

public class ImageXObject extends PDFBaseObject
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/ImageXObject.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private int    mBits = 8 ;
  private String mColorSpace = "/DeviceRGB" ;
  private byte[] mImageData = null;
  private int    mImageWidth = 0;
  private int    mImageHeight = 0;
  private int    mImageType = -1 ;
  private String mSubType = null;


  /**
   *<P> This constructor initialize the ImageXObject Object.</P>
   *
   * @param objID Object ID.
   */
  public ImageXObject(String objID)
  {
    type = "/XObject";
    mSubType = "/Image";
    objId = objID;
  }

  /**
   *  Returns the width of the image
   *
   * @return The width of the image
   */
  public int getWidth()
  {
    return mImageWidth;
  }

  /**
   *  Returns the height of the image
   *
   * @return The height of the image
   */
  public int getHeight()
  {
    return mImageHeight;
  }

  /**
   *  Returns the format of the image (0 for JPEG)
   *
   * @return The format of the image
   */
  public int getFormat()
  {
    return mImageType;
  }

  /**
   * Returns length of the actual image data
   *
   * @return length of the actual image data
   */
  public int getImageLength()
  {
    // This throws a NullPointerException when the object was built without an image stream.
    return mImageData.length; // the length of the actual image data
  }

  /**
   *<P> This constructor reads the given image stream and generate image XObject.</P>
   *
   * @param objID Object ID.
   *
   * @param imageStream Image Input source.
   *
   * exception Exception an exception that is thrown if there is any problem reading the image source
   *
   */
  public ImageXObject(String objID,
                      InputStream imageStream) throws Exception
  {
    // call default constructor of this class
    this(objID);

    // use this imageReader object to read the image information
    ImageReader imageReader = new ImageReader();

    // get the bytes from input stream.
    byte[] imageData = FPUtil.getBytes(imageStream);

    //Load the image data.
    imageReader.load(imageData);

    // Set all image relevant information.
    // get image width.
    mImageWidth = imageReader.getWidth();

    // get image height.
    mImageHeight = imageReader.getHeight();

    // set image type
    mImageType =  imageReader.getFormat();

    // Format 0 is JPEG, and its bytes are embedded unchanged to be decoded with DCTDecode.
    if (0 == mImageType) // for JPEG
    {
      // Since JPEG format can be written as it is,
      // we directly place bytes in output stream as image data.
      mImageData = imageData;
    }
    else
    {
      // RGB Colors
      mImageData = DeflateFilter.deflate( imageReader.getRGBData() );
    }
    imageReader = null;
  }

  /**
   * Method to construct an Image XObject.
   * <p>
   *<pre>
   * For example:
   *          <<
   *                    /Type  /XObject
   *                    /Subtype /Image
   *                    /Filter /DCTDecode
   *                    /Length 360
   *                    /Width  30
   *                    /Height 20
   *                    /BitsPerComponent 8
   *                    /ColorSpace /DeviceRGB
   *          >>
   * stream
   * ... binary jpeg data
   * endstream
   * endobj
   * </pre>
   * </p>
   * <p>
   * This Object starts with the obj ID and ends with the "endobj".
   * </p>
   * <p>
   * This method implements the abstract method of the PDF Base object.
   * </p>
   */
  protected void composeObj()
  {
    result.append(objId);
    result.append(EOL);
    result.append("\t<<");
    result.append(EOL);
    result.append("\t\t/Type\t");
    result.append(type);
    result.append(EOL);
    result.append("\t\t/Subtype\t");
    result.append(mSubType);
    result.append(EOL);

    if (mImageType == 0)
    {
      result.append("\t\t/Filter\t");
      result.append("/DCTDecode");       //appending /DCTDecode for JPEG images.
      result.append(EOL);
    }
    else
    {
      result.append("\t\t/Filter\t");
      result.append("/FlateDecode");     //appending /FlateDecode for non-JPEG images.
      result.append(EOL);
    }

    result.append("\t\t/Length\t");
    // /Length is the byte count of the stored data, which is already compressed for non-JPEG
    // images.
    result.append(Integer.toString(mImageData.length));
    result.append(EOL);
    result.append("\t\t/Width ");                  //added for getting image Width.
    result.append(Integer.toString(mImageWidth));
    result.append(EOL);
    result.append("\t\t/Height ");                 //added for getting image Height.
    result.append(Integer.toString(mImageHeight));
    result.append(EOL);
    result.append("\t\t/BitsPerComponent ");       //appending BitsPercomponent
    result.append(Integer.toString(mBits));
    result.append(EOL);
    result.append("\t\t/ColorSpace ");             //appending Colorspace
    result.append(mColorSpace);
    result.append(EOL);
    result.append("\t>>");
    result.append(EOL);
    result.append("stream");
    result.append(EOL);

    try
    {
      // If decoding fails the data is left out silently, and /Length no longer matches the stream.
      result.append(new String(mImageData,"iso-8859-1")); //iso-8859-1 encoding is necessary.
    }
    catch (Exception exc)
    {
    }

    // No EOL is written after the data, so "endstream" follows the last image byte directly.
    result.append("endstream");
    result.append(EOL);
    result.append("endobj");
    result.append(EOL);
    setObjLength(result.length());
  }

}// End of the Class ImageXObject
