/* Stand-in for the maker's crypto toolkit: an X.509 certificate, read or made with the JCA and BouncyCastle, that checks itself against an issuer and a CRL. */
package oracle.security.crypto.cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cert.ext.SubjectAltNameExtension;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.PublicKey;

import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class X509
{
  private final X509Certificate mCert;
  private X509 mIssuer;
  private CRL mIssuerCRL;

  public X509(X509Certificate cert)
  {
    mCert = cert;
  }

  public X509(byte[] der) throws IOException
  {
    this(read(new ByteArrayInputStream(der)));
  }

  public X509(File file) throws IOException
  {
    this(read(file));
  }

  /** A certificate of subject's key, signed with the issuer's private key, valid from now. */
  public X509(X500Name subject, PublicKey subjectKey, X500Name issuer, PrivateKey issuerKey,
              BigInteger serial, int days) throws Exception
  {
    Date from = new Date();
    Date to = new Date(from.getTime() + days * 86400000L);
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer.getBCName(), serial,
      from, to, subject.getBCName(), subjectKey.getJCAKey());
    mCert = new JcaX509CertificateConverter().getCertificate(
      b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey.getJCAKey())));
  }

  private static X509Certificate read(File file) throws IOException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      return read(in);
    }
    finally
    {
      in.close();
    }
  }

  private static X509Certificate read(InputStream in) throws IOException
  {
    try
    {
      return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException(e.toString());
    }
  }

  public X509Certificate getJCACertificate() { return mCert; }

  public Date getNotBeforeDate() { return mCert.getNotBefore(); }

  public PublicKey getPublicKey() { return new PublicKey(mCert.getPublicKey()); }

  public X500Name getSubject()
  {
    return new X500Name(org.bouncycastle.asn1.x500.X500Name.getInstance(
      mCert.getSubjectX500Principal().getEncoded()));
  }

  /** The extension of that identifier (only the subject alternative name is known), or null. */
  public Object getExtension(ASN1ObjectID oid) throws IOException
  {
    byte[] v = mCert.getExtensionValue(oid.getOID());
    if (v == null || !oid.equals(PKIX.id_ce_subjectAltName))
      return null;
    byte[] inner = org.bouncycastle.asn1.ASN1OctetString.getInstance(v).getOctets();
    return new SubjectAltNameExtension(GeneralNames.getInstance(inner));
  }

  public void setIssuerCertificate(X509 issuer) { mIssuer = issuer; }

  public void setIssuerCRL(CRL crl) { mIssuerCRL = crl; }

  /** Whether the issuer set with setIssuerCertificate signed this certificate. */
  public boolean verifyCertSignature() throws AuthenticationException
  {
    if (mIssuer == null)
      throw new AuthenticationException("No issuer certificate");
    if (!mCert.getIssuerX500Principal().equals(mIssuer.mCert.getSubjectX500Principal()))
      return false;
    try
    {
      mCert.verify(mIssuer.mCert.getPublicKey());
      return true;
    }
    catch (java.security.SignatureException e)
    {
      return false;
    }
    catch (GeneralSecurityException e)
    {
      throw new AuthenticationException(e.toString());
    }
  }

  /** Whether the certificate is valid now. */
  public boolean verifyCertDate()
  {
    try
    {
      mCert.checkValidity();
      return true;
    }
    catch (GeneralSecurityException e)
    {
      return false;
    }
  }

  /** False when the CRL set with setIssuerCRL revokes the certificate. */
  public boolean verifyCertCRL()
  {
    return mIssuerCRL == null || !mIssuerCRL.getJCACRL().isRevoked(mCert);
  }

  public void output(OutputStream out) throws IOException
  {
    try
    {
      out.write(mCert.getEncoded());
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException(e.toString());
    }
  }

  public boolean equals(Object o)
  {
    return o instanceof X509 && mCert.equals(((X509)o).mCert);
  }

  public int hashCode() { return mCert.hashCode(); }

  public String toString() { return mCert.toString(); }
}
