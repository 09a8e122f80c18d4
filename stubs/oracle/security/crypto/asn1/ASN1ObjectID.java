/* Stand-in for the maker's crypto toolkit: an ASN.1 object identifier; toString() gives "{1 2 840 ...}". */
package oracle.security.crypto.asn1;

public class ASN1ObjectID implements ASN1TaggedObject
{
  private final String mOID;

  public ASN1ObjectID(String dotted)
  {
    mOID = dotted;
  }

  public String getOID() { return mOID; }

  public boolean equals(Object o)
  {
    return o instanceof ASN1ObjectID && mOID.equals(((ASN1ObjectID)o).mOID);
  }

  public int hashCode() { return mOID.hashCode(); }

  public String toString() { return "{" + mOID.replace('.', ' ') + "}"; }
}
