/* Stand-in for the maker's crypto toolkit: a multipart/signed S/MIME body, signed with BouncyCastle's SMIMESignedGenerator, or read from a data source and checked with BouncyCastle's SMIMESigned. */
package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AuthenticationException;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class SmimeMultipartSigned extends MimeMultipart
{
  private final MimeBodyPart mContent;
  private final String mDigest;
  private final List mCerts = new ArrayList();

  public SmimeMultipartSigned(MimeBodyPart content, AlgorithmIdentifier digest)
  {
    mContent = content;
    mDigest = "1.3.14.3.2.26".equals(digest.getOID()) ? "SHA1" : "SHA256";
  }

  /** A signed body read from the data source (see MimeMultipart(DataSource)). */
  public SmimeMultipartSigned(DataSource ds) throws MessagingException
  {
    super(ds);
    mContent = null;
    mDigest = null;
  }

  /** Checks that a signature of the body is the certificate's. */
  public void verifySignature(X509Certificate cert) throws AuthenticationException
  {
    try
    {
      SignerInformationVerifier v = new JcaSimpleSignerInfoVerifierBuilder().build(cert);
      for (Object s : new SMIMESigned(this).getSignerInfos().getSigners())
        if (((SignerInformation) s).verify(v))
          return;
    }
    catch (Exception e)
    {
      throw new AuthenticationException("Signature not verified: " + e);
    }
    throw new AuthenticationException("No signature of " + cert.getSubjectX500Principal());
  }

  public void addCertificate(X509Certificate cert)
  {
    mCerts.add(cert);
  }

  /** Signs the content; the signed parts replace the parts of this multipart. */
  public void addSignature(PrivateKey key, X509Certificate cert) throws MessagingException
  {
    try
    {
      String keyAlg = key.getAlgorithm();
      SMIMESignedGenerator gen = new SMIMESignedGenerator();
      gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
        .build(mDigest + "with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg), key, cert));
      gen.addCertificates(new JcaCertStore(mCerts));
      MimeMultipart signed = gen.generate(mContent);
      while (getCount() > 0)
        removeBodyPart(0);
      while (signed.getCount() > 0)
      {
        javax.mail.BodyPart part = signed.getBodyPart(0);
        signed.removeBodyPart(0);
        addBodyPart(part);
      }
      contentType = signed.getContentType();
    }
    catch (MessagingException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new MessagingException("Signing failed", e);
    }
  }

  public String generateContentType()
  {
    return getContentType();
  }

  /** The content type; only the standard (non x-) names are made. */
  public String generateContentType(boolean standard)
  {
    return getContentType();
  }

  /** Writes the body parts, without headers. */
  public void writeTo(OutputStream out, String contentType) throws IOException, MessagingException
  {
    writeTo(out);
  }
}
