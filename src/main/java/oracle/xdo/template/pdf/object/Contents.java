package oracle.xdo.template.pdf.object;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * The Content class represents the Contents Object of the PDF Document.
 *
 */
public class Contents extends PDFBaseObject
{
  public final static String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/Contents.java,v 1.4 2007/08/08 21:45:53 devuser1 Exp $";

  private StringBuffer   contentBodyBuffer = null;
  private boolean compress = false;

  /**
   *   Construct a Contents Object with a Object Identifier
   *
   *   @param   contentsId The object identifier
   */
  public Contents(String contentsId)
  {
    objId = contentsId;
    contentBodyBuffer = new StringBuffer();
  }

  /**
   *  Construct a Contents Object with a Object Identifier
   *  @param contentsId The object identifier
   *  @param compress Boolean value that indicates whether the content stream should be compressed.
   */
  public Contents(String contentsId, boolean compress)
  {
    objId = contentsId;
    contentBodyBuffer = new StringBuffer();
    this.compress = compress;
  }

  /**
   * Start a text object
   */
  public void beginText()
  {
    // Each operator ends with a carriage return so the next one starts on a new line in the
    // stream.
    contentBodyBuffer.append("BT\r");
  }


  /**
   * End a text object
   */
  public void endText()
  {
    contentBodyBuffer.append("ET\r");
  }

  /**
   * Sets the font to be used for showing text
   * @param fontInfo A string for the font name and size
   */
  public void setFont(String fontInfo)
  {
    contentBodyBuffer.append(fontInfo+" Tf"+"\r");
  }

  /**
   * Add the content which could not be really confined in the other method
   *
   * @param cont Any valid PDF operation
   */
  public void addContent(String cont)
  {
    contentBodyBuffer.append(cont+"\r");
  }

  /**
   * Draw of the text on the page
   * @param coordX X coordination where the text will be displayed
   * @param coordY Y coordination where the text will be displayed
   * @param text       The whole string of the text that will be written
   */
  public void drawText(String coordX, String coordY, String text)
  {
    // TD operation
    contentBodyBuffer.append(coordX+" "+coordY+" TD"+"\r");

    // Tj operation
    contentBodyBuffer.append(text+" Tj"+"\r");
  }

  /**
   * Draws the transformed text on the page
   * @param transformationMatrix Transformation matrix
   * @param text            The string of the text that will be written
   */
  public void drawTransformedText(float[] transformationMatrix, String text)
  {
    // The cm operator from FPUtil is written on its own line before the Tj that shows the text.
    contentBodyBuffer.append(FPUtil.generateCm(transformationMatrix));
    contentBodyBuffer.append("\r");
    contentBodyBuffer.append(text+" Tj"+"\r");
  }



  /**
   *   Method to construct Contents Object
   */
  protected void composeObj()
  {
    result.append(objId+EOL);
    result.append("\t<<"+EOL);

    if (compress)
    {
      // The buffer is compressed before /Length is written, so the length is that of the deflated
      // data.
      compress();
      result.append("\t\t/Length "+Integer.toString(contentBodyBuffer.length())+" /Filter /FlateDecode"+EOL);
    }
    else
    {
      result.append("\t\t/Length "+Integer.toString(contentBodyBuffer.length())+EOL);
    }

    result.append("\t>>"+EOL);
    result.append("stream"+EOL);
    // An EOL follows the data but is not counted in /Length.
    result.append(contentBodyBuffer.toString()+EOL);
    result.append("endstream"+EOL);
    result.append("endobj"+EOL);

    // Each call to composeObj compresses the current buffer again, so composing a compressed
    // object twice deflates already deflated data.
    setObjLength(result.length());
  }

  /** compresses the content stream */
  private void compress()
  {
    try
    {
      byte[] compressedData = DeflateFilter.deflate(contentBodyBuffer.toString().getBytes("iso-8859-1"));
      // ISO-8859-1 maps every byte to one char and back, so the binary data survives being stored
      // in a StringBuffer.
      contentBodyBuffer = new StringBuffer(new String(compressedData,"iso-8859-1"));
    }
    catch(Exception exc)
    {
      // for debugging
      Logger.log(exc);
    }
  }

}
