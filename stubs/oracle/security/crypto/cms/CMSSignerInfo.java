/* Stand-in for the maker's crypto toolkit: one signer of a CMS signed data, over BouncyCastle. */
package oracle.security.crypto.cms;

import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.core.AlgorithmIdentifier;

import org.bouncycastle.asn1.cms.SignerInfo;

public class CMSSignerInfo
{
  private final SignerInfo mInfo;

  CMSSignerInfo(SignerInfo info)
  {
    mInfo = info;
  }

  public AlgorithmIdentifier getDigestAlgID()
  {
    return CMS.algorithm(mInfo.getDigestAlgorithm().getAlgorithm().getId());
  }

  public AlgorithmIdentifier getDigestEncryptionAlgID()
  {
    return CMS.algorithm(mInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId());
  }

  public byte[] getEncryptedDigest() { return mInfo.getEncryptedDigest().getOctets(); }

  /** The signed attributes, or null. */
  public AttributeSet getSignedAttributes()
  {
    return mInfo.getAuthenticatedAttributes() == null ? null
      : new AttributeSet(mInfo.getAuthenticatedAttributes());
  }
}
