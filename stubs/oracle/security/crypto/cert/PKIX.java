/* Stand-in for the maker's crypto toolkit: object identifiers of certificate extensions. */
package oracle.security.crypto.cert;

import oracle.security.crypto.asn1.ASN1ObjectID;

public class PKIX
{
  public static final ASN1ObjectID id_ce_subjectAltName = new ASN1ObjectID("2.5.29.17");
}
