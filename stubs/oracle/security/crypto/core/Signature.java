/* Stand-in for the maker's crypto toolkit: signs or verifies a document with the JCA. */
package oracle.security.crypto.core;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

public class Signature
{
  private final String mAlgorithm;
  private PrivateKey mPrivateKey;
  private PublicKey mPublicKey;
  private final ByteArrayOutputStream mDocument = new ByteArrayOutputStream();
  private byte[] mSigBytes;

  private Signature(String algorithm)
  {
    mAlgorithm = algorithm;
  }

  public static Signature getInstance(AlgorithmIdentifier alg) throws AlgorithmIdentifierException
  {
    String oid = alg.getOID();
    if (oid.equals(AlgID.sha_1WithRSAEncryption.getOID())) return new Signature("SHA1withRSA");
    if (oid.equals(AlgID.md5WithRSAEncryption.getOID())) return new Signature("MD5withRSA");
    if (oid.equals(AlgID.md2WithRSAEncryption.getOID())) return new Signature("MD2withRSA");
    if (oid.equals(AlgID.dsaWithSHA1.getOID()) || oid.equals(AlgID.dsaWithSHA.getOID()))
      return new Signature("SHA1withDSA");
    throw new AlgorithmIdentifierException("Unsupported signature algorithm " + oid);
  }

  public void setPrivateKey(PrivateKey key) { mPrivateKey = key; }

  public void setPublicKey(PublicKey key) throws InvalidKeyException
  {
    if (key == null)
      throw new InvalidKeyException("No public key");
    mPublicKey = key;
  }

  /** Adds data to the document to sign or verify. */
  public void setDocument(byte[] data) { mDocument.write(data, 0, data.length); }

  public void setSigBytes(byte[] sig) { mSigBytes = sig; }

  public byte[] sign() throws GeneralSecurityException
  {
    java.security.Signature s = java.security.Signature.getInstance(mAlgorithm);
    s.initSign(mPrivateKey.getJCAKey());
    s.update(mDocument.toByteArray());
    return s.sign();
  }

  public boolean verify() throws GeneralSecurityException
  {
    java.security.Signature s = java.security.Signature.getInstance(mAlgorithm);
    s.initVerify(mPublicKey.getJCAKey());
    s.update(mDocument.toByteArray());
    return s.verify(mSigBytes);
  }
}
