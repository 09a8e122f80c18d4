/* Stand-in for the maker's crypto toolkit: a certificate revocation list, read with the JCA. */
package oracle.security.crypto.cert;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

public class CRL
{
  private final X509CRL mCRL;

  public CRL(File file) throws IOException, GeneralSecurityException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      mCRL = (X509CRL)CertificateFactory.getInstance("X.509").generateCRL(in);
    }
    finally
    {
      in.close();
    }
  }

  public X509CRL getJCACRL() { return mCRL; }
}
