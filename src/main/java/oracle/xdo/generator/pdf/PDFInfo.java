/*
 * Info dictionary with an optional producer and title and, unless turned off, creation and
 * modification dates set to the time of output.
 */
package oracle.xdo.generator.pdf;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The document information dictionary. */
public class PDFInfo extends PDFObject
{
  private String  mProducer;
  private String  mTitle;
  private boolean mDates = true;

  public PDFInfo(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void setProducer(String producer) { mProducer = producer; }

  /**
   * A null title is ignored, so an earlier title is kept.
   */
  public void setTitle(String title) { if(title != null) mTitle = title; }

  public void includeCreationAndModDate(boolean include) { mDates = include; }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    printL(getIDString() + "obj");
    print("<<");
    if(mProducer != null) { print("/Producer("); printT(mProducer); print(")"); }
    if(mTitle != null) { print("/Title("); printT(mTitle); print(")"); }
    if(mDates)
    {
      // Local time without a time zone offset, and both dates share this one value.
      String d = "D:" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
      print("/CreationDate("); printT(d); print(")/ModDate("); printT(d); print(")");
    }
    printL(">>");
    printL("endobj");
    byte[] b = getBytes();
    out.write(b);
    return b.length;
  }
}
