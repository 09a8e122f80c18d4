/* Stand-in for the maker's crypto toolkit: the signed attributes of a CMS signer, over BouncyCastle. */
package oracle.security.crypto.cert;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.AttributeTable;

public class AttributeSet
{
  /** One attribute: its values. */
  public static class Attribute
  {
    private final Vector mValues = new Vector();

    Attribute(org.bouncycastle.asn1.cms.Attribute a)
    {
      ASN1Set set = a.getAttrValues();
      for (int i = 0; i < set.size(); i++)
        mValues.addElement(ASN1Sequence.toObject(set.getObjectAt(i)));
    }

    public Vector getValues() { return mValues; }
  }

  private final ASN1Set mSet;
  private final AttributeTable mTable;

  public AttributeSet(ASN1Set set)
  {
    mSet = set;
    mTable = new AttributeTable(set);
  }

  public Enumeration types()
  {
    Vector v = new Vector();
    org.bouncycastle.asn1.ASN1EncodableVector all = mTable.toASN1EncodableVector();
    for (int i = 0; i < all.size(); i++)
      v.addElement(new ASN1ObjectID(
        org.bouncycastle.asn1.cms.Attribute.getInstance(all.get(i)).getAttrType().getId()));
    return v.elements();
  }

  public Attribute getAttribute(ASN1ObjectID oid)
  {
    org.bouncycastle.asn1.cms.Attribute a =
      mTable.get(new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid.getOID()));
    return a == null ? null : new Attribute(a);
  }

  /** Writes the attributes as the DER SET that the signature is made over. */
  public void output(OutputStream out) throws IOException
  {
    out.write(mSet.getEncoded(ASN1Encoding.DER));
  }
}
