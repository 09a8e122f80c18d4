package oracle.xdo.generator.pdf;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;

/** The encryption dictionary of the standard security handler. */
public class PDFEncrypt extends PDFDict
{
  private PDFStandardSecurity mSec;
  private int mLevel;

  /** @param level 0: RC4 40 bit, 1: RC4 128 bit, 2: AES 128 bit */
  public PDFEncrypt(int objNo, int genNo, PDFStandardSecurity sec, int level)
  {
    super(objNo, genNo);
    mSec = sec;
    mLevel = level;
  }

  /** The encryption dictionary itself is never encrypted. */
  public void setSecurity(PDFStandardSecurity security)
  {
  }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Filter/Standard/R " + mSec.getRevision() + "/P " + mSec.getPermissions()
                                       + "/O(" + lit(mSec.getO()) + ")/U(" + lit(mSec.getU()) + ")");
    // Level 2 defines an AES crypt filter with a 16-byte key for both streams and strings. Levels
    // 1 and 0 give key lengths in bits. Any other level falls back to the 40-bit form.
    if(mLevel == 2)
      sb.append("/V 4/Length 128/CF<</StdCF<</CFM/AESV2/Length 16/AuthEvent/DocOpen>>>>/StmF/StdCF/StrF/StdCF");
    else if(mLevel == 1)
      sb.append("/V 2/Length 128");
    else
      sb.append("/V 1/Length 40");
    return sb.toString();
  }

  /** The body of a literal string, escaped as the readers of the other PDF writers decode it. */
  private static String lit(byte[] b)
  {
    // ISO-8859-1 maps each byte to exactly one char, so the binary O and U values keep every byte
    // when turned into a String.
    return new String(PDFString.escape(b), java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
