/* Stand-in for the maker's crypto toolkit: reads the tag and length of a DER value, then its body. */
package oracle.security.crypto.asn1;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASN1Header
{
  private final int mTag;
  private final boolean mConstructed;
  private final int mLength;

  public ASN1Header(InputStream in) throws IOException
  {
    int b = in.read();
    if (b < 0)
      throw new IOException("No ASN.1 value");
    mTag = b & 0x1f;
    mConstructed = (b & 0x20) != 0;
    int len = in.read();
    if (len > 0x80)
    {
      int n = len & 0x7f;
      len = 0;
      for (int i = 0; i < n; i++)
        len = (len << 8) | in.read();
    }
    mLength = len;
  }

  public int getTag() { return mTag; }

  /** 1 for a constructed value, 0 for a primitive one. */
  public int getEncodingMethod() { return mConstructed ? 1 : 0; }

  public String encodingMethodToString(int method) { return method == 1 ? "constructed" : "primitive"; }

  public int getBodyLength() { return mLength; }

  public byte[] readBody(InputStream in) throws IOException
  {
    byte[] body = new byte[mLength];
    new DataInputStream(in).readFully(body);
    return body;
  }
}
