package oracle.xdo.template.pdf.scalable;

import oracle.xdo.common.log.Logger;

/**
 * A cross-reference entry of a PDF: object and generation number, flag ('n' in use, 'f' free,
 * 'o' in an object stream), offset and length in the file, and the object data once read
 * (String or bytes).
 */
public class PDFObjectInfo
{
  private int mObjectNumber;
  private int mGenerationNumber;
  private char mFlag;
  /**
   * -1 means the offset is not known.
   */
  private long mOffset = -1L;
  private int mLength;
  private Object mData;
  private PDFObject mPDFObject;

  public int getObjectNumber() { return mObjectNumber; }
  public void setObjectNumber(int n) { mObjectNumber = n; }
  public int getGenerationNumber() { return mGenerationNumber; }
  public void setGenerationNumber(int n) { mGenerationNumber = n; }
  public char getFlag() { return mFlag; }
  public void setFlag(char flag) { mFlag = flag; }
  public long getOffset() { return mOffset; }
  public void setOffset(long offset) { mOffset = offset; }
  public int getLength() { return mLength; }
  public void setLength(int length) { mLength = length; }
  public Object getData() { return mData; }

  public void setData(Object data)
  {
    mData = data;
    // The cached object belongs to the old data, so it is dropped and parsed again on the next
    // getPDFObject.
    mPDFObject = null;
  }

  /**
   * The object parsed from its data (the same instance until the data is set again), or null
   * when there is no data or it can't be parsed.
   */
  public PDFObject getPDFObject()
  {
    if (mPDFObject == null && mData != null)
    {
      try
      {
        // Byte data is parsed as bytes and any other data through toString. A failure is logged,
        // gives null, and is tried again on the next call.
        mPDFObject = mData instanceof byte[] ? new PDFObject((byte[])mData)
                                             : new PDFObject(mData.toString());
      }
      catch (InstantiationException e)
      {
        Logger.log(e);
      }
    }
    return mPDFObject;
  }
}
