/* Stand-in for the maker's crypto toolkit: an ASN.1 SEQUENCE; also turns BouncyCastle's ASN.1 values into these classes. */
package oracle.security.crypto.asn1;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ASN1Sequence implements oracle.security.crypto.asn1.ASN1TaggedObject
{
  private final Vector mElements = new Vector();

  public ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq)
  {
    for (int i = 0; i < seq.size(); i++)
      mElements.addElement(toObject(seq.getObjectAt(i)));
  }

  public Object elementAt(int i) { return mElements.elementAt(i); }

  public int size() { return mElements.size(); }

  /** The value as one of the classes of this package. */
  public static Object toObject(ASN1Encodable e)
  {
    ASN1Primitive p = e.toASN1Primitive();
    if (p instanceof ASN1ObjectIdentifier)
      return new ASN1ObjectID(((ASN1ObjectIdentifier)p).getId());
    if (p instanceof org.bouncycastle.asn1.ASN1OctetString)
      return new ASN1OctetString(((org.bouncycastle.asn1.ASN1OctetString)p).getOctets());
    if (p instanceof ASN1String)
      return new oracle.security.crypto.asn1.ASN1String(((ASN1String)p).getString());
    if (p instanceof org.bouncycastle.asn1.ASN1Sequence)
      return new ASN1Sequence((org.bouncycastle.asn1.ASN1Sequence)p);
    if (p instanceof ASN1TaggedObject)
      return new ASN1GenericConstructed((ASN1TaggedObject)p);
    return new oracle.security.crypto.asn1.ASN1String(p.toString());
  }
}
