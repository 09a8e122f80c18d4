package oracle.xdo.template.pdf.object.v6;

import java.io.RandomAccessFile;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * PDFBase is the super class of all the PDF objects.
 */

public abstract class PDFBase
{

  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/object/v6/PDFBase.java,v 1.3 2007/07/31 21:50:22 devuser Exp $";

  /**
   * Object Number
   */
  protected int mObjectNumber = -1;

  /**
   * Revision Number
   */
  protected int mRevisionNumber = -1;

  /**
   * Default Constructor
   */
  protected PDFBase()
  {
  }

  /**
   * Reads the object and revision numbers from the PDF object text.
   *
   * @param pdfObject
   */
  protected PDFBase(String pdfObject) throws InstantiationException
  {
    // Failures while parsing surface as InstantiationException, leaving both numbers at -1 if the
    // text holds no digits before "obj".
    parseObjectNumber(pdfObject);
  }

  /**
   * Reads the object and revision numbers from the PDF object bytes.
   *
   * @param pdfObject
   */
  protected PDFBase(byte[] pdfObject) throws InstantiationException
  {
    parseObjectNumber(pdfObject);
  }

  /**
   * parseObjectNumber
   *
   * @param pdfObject
   * @throws InstantiationException
   */
  private void parseObjectNumber(byte[] pdfObject) throws InstantiationException
  {
    // Scans only the text before the first "obj", splitting on bytes at or below a space; for "12
    // 0 obj" the object number becomes 12 and the revision 0.
    StringBuffer buffer = null;
    try
    {

      int objIdx = FPUtil.indexOf("obj", pdfObject);
      for (int i = 0; i < objIdx; i++)
      {
        char ch = (char)pdfObject[i];
        if (ch <= ' ')
        { // Identify White Space
          if (buffer != null)
          {
            // The first token becomes the object number and the second the revision; any tokens
            // after the second are never read.
            if (mObjectNumber != -1)
            {
              mRevisionNumber = Integer.parseInt(buffer.toString());
              return;
            }
            else
            {
              // A non-numeric token makes parseInt throw, and that is reported as
              // InstantiationException.
              mObjectNumber = Integer.parseInt(buffer.toString());
              buffer = null;
            } // end if-else
          } // end if
        }
        else
        {
          if (buffer == null)
          {
            buffer = new StringBuffer();
          } // end if
          buffer.append(ch);
        } // end if-else
      } // end for
    }
    catch (Throwable t)
    {
      Logger.log(t);
      throw new InstantiationException("PDFBase is not initialized.");
    }
    // end try-catch
  }

  /**
   * parseObjectNumber
   *
   * @param pdfObject
   * @throws InstantiationException
   */
  private void parseObjectNumber(String pdfObject) throws InstantiationException
  {
    StringBuffer buffer = null;
    try
    {
      // When "obj" is absent, indexOf returns -1, so the loop never runs and both numbers stay -1.
      int obj =  pdfObject.indexOf("obj");
      for (int i = 0; i < obj; i++)
      {
        char ch = pdfObject.charAt(i);
        if (ch <= ' ')
        { // Identify White Space
          if (buffer != null)
          {
            if (mObjectNumber != -1)
            {
              // This mirrors the byte[] version; the two overloads have to stay in step.
              mRevisionNumber = Integer.parseInt(buffer.toString());
              return;
            }
            else
            {
              mObjectNumber = Integer.parseInt(buffer.toString());
              buffer = null;
            } // end if-else
          } // end if
        }
        else
        {
          if (buffer == null)
          {
            buffer = new StringBuffer();
          } // end if
          buffer.append(ch);
        } // end if-else
      } // end for
    }
    catch (Throwable t)
    {
      Logger.log(t);
      throw new InstantiationException("PDFBase is not initialized.");
    }
    // end try-catch
  }

  public void setObjectNumber(int newObjectNumber)
  {
    mObjectNumber = newObjectNumber;
  }

  public void setRevisionNumber(int newRevNumber)
  {
    mRevisionNumber = newRevNumber;
  }

  public int getObjectNumber()
  {
    return mObjectNumber;
  }

  public int getRevisionNumber()
  {
    return mRevisionNumber;
  }

  public abstract String toString();

  protected abstract int encrypt(PDFStandardSecurity pdfStandardSecurity,
                                 RandomAccessFile fos);
}
