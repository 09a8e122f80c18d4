/*
 * Hands out hmac-sha1 MACs and checks the server's host key signature. verifyHostKey reads the
 * format name and raw signature from the signature blob, and the key type and parameters from the
 * key blob. It then builds a JCE public key and a SHA-1 verifier for DSA or RSA and checks the
 * signed data against the signature.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SimpleASNWriter;
import oracle.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;

/**
 * MAC and host key signature factory over the JCE: hmac-sha1, and ssh-dss / ssh-rsa
 * signatures with SHA-1 (RFC 4253 section 6.6).
 */
public class JCEHMACFactory implements HMACFactory
{
  public String getFactoryName()
  {
    return "SSH JCE HMAC Factory";
  }

  public SshHmac newInstance(String pMethodName) throws Exception
  {
    // Any name but exactly hmac-sha1 throws, null included.
    if (!"hmac-sha1".equals(pMethodName))
      throw new Exception(pMethodName + " is not supported!");
    return new HmacSha();
  }

  public boolean verifyHostKey(byte[] pKey, byte[] pSig, byte[] pSigdata) throws Exception
  {
    ByteArrayReader sig = new ByteArrayReader(pSig);
    String sigFormat = sig.readString();
    byte[] sigBlob = sig.readBinaryString();
    ByteArrayReader key = new ByteArrayReader(pKey);
    String keyType = key.readString();
    DeliveryUtil.log(this, "Host key type is " + keyType + ", signature format is " + sigFormat, 1, null);
    // A mismatched or unknown type throws; false comes back only when the signature check itself
    // fails.
    if (!keyType.equals(sigFormat))
      throw new Exception("Signature format " + sigFormat + " does not match host key type " + keyType);
    Signature verifier;
    PublicKey pub;
    if ("ssh-dss".equals(keyType))
    {
      // ssh-dss sends p, q, g, y in that order, while DSAPublicKeySpec takes y first.
      BigInteger p = key.readBigInteger();
      BigInteger q = key.readBigInteger();
      BigInteger g = key.readBigInteger();
      BigInteger y = key.readBigInteger();
      pub = KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(y, p, q, g));
      verifier = Signature.getInstance("SHA1withDSA");
      // the blob is r and s, 20 bytes each; the JCE wants SEQUENCE { INTEGER r, INTEGER s }
      SimpleASNWriter ints = new SimpleASNWriter();
      // Pass i = 0 takes r and pass i = 20 takes s. BigInteger(1, part) reads each as positive,
      // and toByteArray then adds a leading zero when the top bit is set, so an r starting with
      // 0x80 becomes 21 bytes, as a DER INTEGER needs.
      for (int i = 0; i < 40; i += 20)
      {
        byte[] part = new byte[20];
        System.arraycopy(sigBlob, i, part, 0, 20);
        ints.writeByte(2);
        ints.writeData(new BigInteger(1, part).toByteArray());
      }
      SimpleASNWriter seq = new SimpleASNWriter();
      seq.writeByte(48);
      seq.writeData(ints.toByteArray());
      sigBlob = seq.toByteArray();
    }
    else if ("ssh-rsa".equals(keyType))
    {
      // ssh-rsa sends e before n, the reverse of RSAPublicKeySpec's order; its signature blob goes
      // to the verifier unchanged.
      BigInteger e = key.readBigInteger();
      BigInteger n = key.readBigInteger();
      pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, e));
      verifier = Signature.getInstance("SHA1withRSA");
    }
    else
    {
      throw new Exception("Unsupported signature format: " + keyType);
    }
    verifier.initVerify(pub);
    verifier.update(pSigdata);
    return verifier.verify(sigBlob);
  }
}
