/* Stand-in for the maker's crypto toolkit: reads and writes S/MIME bodies for the mail code (named in its mailcap entries), handing on to BouncyCastle's handlers. */
package oracle.security.crypto.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.bouncycastle.mail.smime.handlers.multipart_signed;
import org.bouncycastle.mail.smime.handlers.pkcs7_mime;
import org.bouncycastle.mail.smime.handlers.pkcs7_signature;
import org.bouncycastle.mail.smime.handlers.x_pkcs7_mime;
import org.bouncycastle.mail.smime.handlers.x_pkcs7_signature;

public class SmimeDataContentHandler implements DataContentHandler
{
  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[0];
  }

  public Object getTransferData(DataFlavor flavor, DataSource ds)
  {
    return null;
  }

  public Object getContent(DataSource ds) throws IOException
  {
    DataContentHandler h = handler(ds.getContentType());
    return h != null ? h.getContent(ds) : ds.getInputStream();
  }

  public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException
  {
    DataContentHandler h = handler(mimeType);
    if (obj instanceof SmimeEnveloped)
      ((SmimeEnveloped) obj).writeTo(os);
    else if (h != null)
      h.writeTo(obj, mimeType, os);
    else if (obj instanceof byte[])
      os.write((byte[]) obj);
    else if (obj instanceof InputStream)
    {
      byte[] buf = new byte[8192];
      for (int n; (n = ((InputStream) obj).read(buf)) != -1;)
        os.write(buf, 0, n);
    }
    else
      throw new IOException("Unsupported content for " + mimeType);
  }

  private static DataContentHandler handler(String type)
  {
    String t = type.toLowerCase();
    if (t.startsWith("multipart/signed"))
      return new multipart_signed();
    if (t.startsWith("application/x-pkcs7-signature"))
      return new x_pkcs7_signature();
    if (t.startsWith("application/pkcs7-signature"))
      return new pkcs7_signature();
    if (t.startsWith("application/x-pkcs7-mime"))
      return new x_pkcs7_mime();
    if (t.startsWith("application/pkcs7-mime"))
      return new pkcs7_mime();
    return null;
  }
}
