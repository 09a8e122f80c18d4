/* Stand-in for the maker's crypto toolkit: a CMS (PKCS#7) signed data, read with BouncyCastle. */
package oracle.security.crypto.cms;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifierException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.io.Streams;

public class CMSSignedDataContentInfo
{
  private final CMSSignedData mData;
  private final Vector mCerts = new Vector();

  public CMSSignedDataContentInfo(InputStream in) throws IOException, CMSException, GeneralSecurityException
  {
    mData = new CMSSignedData(complete(Streams.readAll(in)));
    for (Iterator i = mData.getCertificates().getMatches(null).iterator(); i.hasNext(); )
      mCerts.addElement(new X509(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder)i.next())));
  }

  /** The DER value without the zero padding that follows it in a PDF signature's contents. */
  private static byte[] complete(byte[] der)
  {
    int len = der[1] & 0xff, header = 2;
    if (len > 0x80)
    {
      int n = len & 0x7f;
      len = 0;
      for (int i = 0; i < n; i++)
        len = (len << 8) | (der[2 + i] & 0xff);
      header += n;
    }
    return Arrays.copyOf(der, header + len);
  }

  public Vector getCertificates() { return mCerts; }

  public CMSContentInfo getEnclosed()
  {
    ASN1ObjectID type = new ASN1ObjectID(mData.getSignedContentTypeOID());
    Object content = mData.getSignedContent() == null ? null : mData.getSignedContent().getContent();
    // data content: null when the signature is detached
    return CMS.id_data.equals(type) ? new CMSDataContentInfo((byte[])content) : new CMSContentInfo(type);
  }

  /** The signer info of the signer whose certificate this is. */
  public CMSSignerInfo getSignerInfo(X509 cert) throws UnknownSignerException, AlgorithmIdentifierException
  {
    for (Iterator i = mData.getSignerInfos().getSigners().iterator(); i.hasNext(); )
    {
      SignerInformation s = (SignerInformation)i.next();
      try
      {
        if (s.getSID().match(new X509CertificateHolder(cert.getJCACertificate().getEncoded())))
          return new CMSSignerInfo(s.toASN1Structure());
      }
      catch (Exception e)
      {
        throw new AlgorithmIdentifierException(e.toString());
      }
    }
    throw new UnknownSignerException("The certificate signed no signer info");
  }
}
