/* Stand-in for the maker's crypto toolkit: S/MIME algorithm identifiers. */
package oracle.security.crypto.smime;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;

public class Smime
{
  public static final AlgorithmIdentifier sha_1 = AlgID.sha1;
  public static final AlgorithmIdentifier dES_CBC = new AlgorithmIdentifier("1.3.14.3.2.7", 64);
  public static final AlgorithmIdentifier dES_EDE3_CBC = new AlgorithmIdentifier("1.2.840.113549.3.7", 192);
}
