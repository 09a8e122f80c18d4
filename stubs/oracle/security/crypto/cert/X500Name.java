/* Stand-in for the maker's crypto toolkit: an X.500 name, built up component by component, over BouncyCastle. */
package oracle.security.crypto.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class X500Name
{
  private X500NameBuilder mBuilder;
  private org.bouncycastle.asn1.x500.X500Name mName;

  public X500Name()
  {
    mBuilder = new X500NameBuilder(BCStyle.INSTANCE);
  }

  public X500Name(org.bouncycastle.asn1.x500.X500Name name)
  {
    mName = name;
  }

  /** Adds a component by its short name (CN, OU, O, C, Email...). */
  public void addComponent(String type, String value)
  {
    ASN1ObjectIdentifier oid = "Email".equalsIgnoreCase(type) ? BCStyle.EmailAddress
      : BCStyle.INSTANCE.attrNameToOID(type);
    mBuilder.addRDN(oid, value);
    mName = null;
  }

  public org.bouncycastle.asn1.x500.X500Name getBCName()
  {
    if (mName == null)
      mName = mBuilder.build();
    return mName;
  }

  public String getCommonName()
  {
    RDN[] cn = getBCName().getRDNs(BCStyle.CN);
    return cn.length == 0 ? null : IETFUtils.valueToString(cn[0].getFirst().getValue());
  }

  public String toString() { return getBCName().toString(); }
}
