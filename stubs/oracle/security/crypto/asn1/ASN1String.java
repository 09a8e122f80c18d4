/* Stand-in for the maker's crypto toolkit: an ASN.1 character string (or other text value). */
package oracle.security.crypto.asn1;

public class ASN1String implements ASN1TaggedObject
{
  private final String mValue;

  public ASN1String(String value)
  {
    mValue = value;
  }

  public String getValue() { return mValue; }

  public String toString() { return mValue; }
}
