/* Stand-in for the maker's crypto toolkit: a private key and its certificate chain in a PKCS#12 file, through the JCA's PKCS12 key store. */
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PrivateKeyPKCS8;
import oracle.security.crypto.core.RSAPrivateKey;

public class KeyPairPKCS12
{
  private static final String ALIAS = "key";

  private final char[] mPassword;
  private final KeyStore mStore;
  private String mAlias = ALIAS;

  /** Reads a PKCS#12 file. */
  public KeyPairPKCS12(String password, InputStream in) throws IOException, GeneralSecurityException
  {
    mPassword = password.toCharArray();
    mStore = KeyStore.getInstance("PKCS12");
    mStore.load(in, mPassword);
    for (Enumeration e = mStore.aliases(); e.hasMoreElements(); )
    {
      String a = (String)e.nextElement();
      if (mStore.isKeyEntry(a))
      {
        mAlias = a;
        break;
      }
    }
  }

  /** A key and its chain (X509s, the key's own certificate first), to write with output(). */
  public KeyPairPKCS12(String password, PrivateKeyPKCS8 key, Vector chain, int mode)
    throws IOException, GeneralSecurityException
  {
    mPassword = password.toCharArray();
    mStore = KeyStore.getInstance("PKCS12");
    mStore.load(null, null);
    Certificate[] certs = new Certificate[chain.size()];
    for (int i = 0; i < certs.length; i++)
      certs[i] = ((X509)chain.elementAt(i)).getJCACertificate();
    mStore.setKeyEntry(ALIAS, key.getPrivateKey().getJCAKey(), mPassword, certs);
  }

  public Vector getCertificateChain() throws GeneralSecurityException
  {
    Vector v = new Vector();
    Certificate[] certs = mStore.getCertificateChain(mAlias);
    for (int i = 0; certs != null && i < certs.length; i++)
      v.addElement(new X509((X509Certificate)certs[i]));
    return v;
  }

  /** The certificate of the key (the bottom of the chain). */
  public X509 getBottomCert() throws GeneralSecurityException
  {
    Certificate c = mStore.getCertificate(mAlias);
    return c == null ? null : new X509((X509Certificate)c);
  }

  public PrivateKey getPrivateKey() throws GeneralSecurityException
  {
    java.security.PrivateKey k = (java.security.PrivateKey)mStore.getKey(mAlias, mPassword);
    return "RSA".equals(k.getAlgorithm()) ? new RSAPrivateKey(k) : new PrivateKey(k);
  }

  public void output(OutputStream out) throws IOException, GeneralSecurityException
  {
    mStore.store(out, mPassword);
  }
}
