/* Stand-in for the maker's crypto toolkit: an ASN.1 OCTET STRING. */
package oracle.security.crypto.asn1;

public class ASN1OctetString implements ASN1TaggedObject
{
  private final byte[] mValue;

  public ASN1OctetString(byte[] value)
  {
    mValue = value;
  }

  public byte[] getValue() { return mValue; }
}
