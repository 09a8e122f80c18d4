/* Stand-in for the maker's crypto toolkit: CMS object and algorithm identifiers. */
package oracle.security.crypto.cms;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;

public class CMS
{
  public static final ASN1ObjectID id_data = new ASN1ObjectID("1.2.840.113549.1.7.1");
  public static final AlgorithmIdentifier sha_1 = AlgID.sha1;
  public static final AlgorithmIdentifier md5 = new AlgorithmIdentifier("1.2.840.113549.2.5", 0);
  public static final AlgorithmIdentifier rsaEncryption = new AlgorithmIdentifier("1.2.840.113549.1.1.1", 0);

  /** The constant of that identifier, else a new one. */
  static AlgorithmIdentifier algorithm(String oid)
  {
    AlgorithmIdentifier[] known = { sha_1, md5, rsaEncryption };
    for (int i = 0; i < known.length; i++)
      if (known[i].getOID().equals(oid))
        return known[i];
    return new AlgorithmIdentifier(oid, 0);
  }
}
