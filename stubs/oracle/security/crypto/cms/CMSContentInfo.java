/* Stand-in for the maker's crypto toolkit: the content that a CMS signed data holds. */
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1ObjectID;

public class CMSContentInfo
{
  private final ASN1ObjectID mType;

  CMSContentInfo(ASN1ObjectID type)
  {
    mType = type;
  }

  public ASN1ObjectID getContentType() { return mType; }
}
