/* Stand-in for the maker's crypto toolkit: one name of a subject alternative name extension. */
package oracle.security.crypto.cert;

import oracle.security.crypto.asn1.ASN1Sequence;

public class GeneralName
{
  /** The kinds of names, in the order of their tags. */
  public enum Type
  {
    OTHER_NAME, RFC822_NAME, DNS_NAME, X400_ADDRESS, DIRECTORY_NAME, EDI_PARTY_NAME, URI,
    IP_ADDRESS, REGISTERED_ID
  }

  private final Type mType;
  private final Object mValue;

  public GeneralName(org.bouncycastle.asn1.x509.GeneralName name)
  {
    mType = Type.values()[name.getTagNo()];
    mValue = ASN1Sequence.toObject(name.getName());
  }

  public Type getType() { return mType; }

  /** The name: for an other name, the sequence of its type and value. */
  public Object getValue() { return mValue; }

  public String toString() { return mType + ": " + mValue; }
}
