/* Stand-in for the maker's crypto toolkit: a tagged (context-specific) ASN.1 value and what it holds. */
package oracle.security.crypto.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

public class ASN1GenericConstructed implements ASN1TaggedObject
{
  private final Object mContent;

  public ASN1GenericConstructed(org.bouncycastle.asn1.ASN1TaggedObject tagged)
  {
    ASN1Encodable inner = tagged.getBaseObject();
    mContent = ASN1Sequence.toObject(inner);
  }

  public Object elementAt(int i)
  {
    return mContent instanceof ASN1Sequence ? ((ASN1Sequence)mContent).elementAt(i) : mContent;
  }
}
