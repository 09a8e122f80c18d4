/*
 * Computes a SHA-1 digest over strings encoded as UTF-8 and renders it as hexadecimal. The calls
 * must come in order: init creates the digest and clears the old hash, updateString feeds text,
 * finish sets the hash, and only then can toHexString run.
 */
package oracle.xdo.common.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest of text (UTF-8), as hexadecimal: init(), updateString()..., finish(), then
 * toHexString().
 */
public class SHA1
{
  private MessageDigest mDigest;
  private byte[] mHash;

  public void init()
  {
    try
    {
      mDigest = MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e.toString());
    }
    mHash = null;
  }

  public void updateString(String s)
  {
    try
    {
      mDigest.update(s.getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  public void finish()
  {
    // digest() also resets the MessageDigest, so further updateString calls start a new hash.
    mHash = mDigest.digest();
  }

  public String toHexString()
  {
    return toHexString(false);
  }

  public String toHexString(boolean uppercase)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < mHash.length; i++)
      sb.append(Character.forDigit((mHash[i] >> 4) & 0xf, 16)).append(Character.forDigit(mHash[i] & 0xf, 16));
    return uppercase ? sb.toString().toUpperCase() : sb.toString();
  }
}
