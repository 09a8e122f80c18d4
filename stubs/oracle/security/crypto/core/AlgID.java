/* Stand-in for the maker's crypto toolkit: algorithm identifiers by name (digest, content ciphers and signatures). */
package oracle.security.crypto.core;

public class AlgID
{
  public static final AlgorithmIdentifier sha1 = new AlgorithmIdentifier("1.3.14.3.2.26", 0);
  public static final AlgorithmIdentifier aes128_CBC = new AlgorithmIdentifier("2.16.840.1.101.3.4.1.2", 128);
  public static final AlgorithmIdentifier aes192_CBC = new AlgorithmIdentifier("2.16.840.1.101.3.4.1.22", 192);
  public static final AlgorithmIdentifier sha_1WithRSAEncryption = new AlgorithmIdentifier("1.2.840.113549.1.1.5", 0);
  public static final AlgorithmIdentifier md5WithRSAEncryption = new AlgorithmIdentifier("1.2.840.113549.1.1.4", 0);
  public static final AlgorithmIdentifier md2WithRSAEncryption = new AlgorithmIdentifier("1.2.840.113549.1.1.2", 0);
  public static final AlgorithmIdentifier dsaWithSHA1 = new AlgorithmIdentifier("1.2.840.10040.4.3", 0);
  public static final AlgorithmIdentifier dsaWithSHA = new AlgorithmIdentifier("1.3.14.3.2.13", 0);
  public static final AlgorithmIdentifier aes256_CBC = new AlgorithmIdentifier("2.16.840.1.101.3.4.1.42", 256);
}
