/* Stand-in for the maker's crypto toolkit: a compressed S/MIME body (CMS CompressedData, zlib), made with BouncyCastle's CMS generator when written. */
package oracle.security.crypto.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.ZlibCompressor;

public class SmimeCompressed
{
  private final MimeBodyPart mContent;

  public SmimeCompressed(MimeBodyPart content)
  {
    mContent = content;
  }

  /** The body part that is compressed. */
  public MimeBodyPart getEnclosedBodyPart()
  {
    return mContent;
  }

  public String generateContentType(boolean standard)
  {
    return "application/pkcs7-mime; smime-type=compressed-data; name=smime.p7m";
  }

  /** Writes the DER encoded CMS CompressedData of the body part (headers and content). */
  public void writeTo(OutputStream out, String contentType) throws IOException, MessagingException
  {
    // the entity is written with its content type
    if (mContent.getHeader("Content-Type") == null)
      mContent.setHeader("Content-Type", mContent.getDataHandler().getContentType());
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    mContent.writeTo(body);
    try
    {
      out.write(new CMSCompressedDataGenerator()
        .generate(new CMSProcessableByteArray(body.toByteArray()), new ZlibCompressor()).getEncoded());
    }
    catch (CMSException e)
    {
      throw new IOException("Compression failed", e);
    }
  }
}
