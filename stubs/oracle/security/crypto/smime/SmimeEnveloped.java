/* Stand-in for the maker's crypto toolkit: an enveloped (encrypted) S/MIME body, made with BouncyCastle's CMS generator when written. */
package oracle.security.crypto.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.core.AlgorithmIdentifier;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SmimeEnveloped
{
  private final MimeBodyPart mContent;
  private final AlgorithmIdentifier mAlg;
  private final List mRecipients = new ArrayList();

  public SmimeEnveloped(MimeBodyPart content, AlgorithmIdentifier alg)
  {
    mContent = content;
    mAlg = alg;
  }

  public void addRecipient(X509Certificate cert)
  {
    mRecipients.add(cert);
  }

  public String generateContentType()
  {
    return "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
  }

  /** The content type; only the standard (non x-) name is made. */
  public String generateContentType(boolean standard)
  {
    return generateContentType();
  }

  public void writeTo(OutputStream out, String contentType) throws IOException
  {
    writeTo(out);
  }

  /** Writes the DER encoded CMS EnvelopedData of the content. */
  public void writeTo(OutputStream out) throws IOException
  {
    try
    {
      // the entity is written with its content type
      if (mContent.getHeader("Content-Type") == null)
        mContent.setHeader("Content-Type", mContent.getDataHandler().getContentType());
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      mContent.writeTo(body);
      BouncyCastleProvider bc = new BouncyCastleProvider();
      CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
      for (int i = 0; i < mRecipients.size(); i++)
        gen.addRecipientInfoGenerator(
          new JceKeyTransRecipientInfoGenerator((X509Certificate) mRecipients.get(i)).setProvider(bc));
      out.write(gen.generate(new CMSProcessableByteArray(body.toByteArray()),
        new JceCMSContentEncryptorBuilder(new ASN1ObjectIdentifier(mAlg.getOID()), mAlg.getKeySize())
          .setProvider(bc).build()).getEncoded());
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IOException("Encryption failed", e);
    }
  }
}
