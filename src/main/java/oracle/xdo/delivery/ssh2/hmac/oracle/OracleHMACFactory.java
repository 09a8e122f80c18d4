/*
 * Supplies SSH MAC implementations by name and verifies a server's host-key signature. A static
 * map from algorithm name to class backs getSupportedMacs and newInstance, and newInstance creates
 * a fresh object by reflection for each request. verifyHostKey parses the SSH signature blob and
 * the host public key blob. It re-encodes a DSS signature into the ASN.1 form the signature engine
 * takes, passes an RSA signature through as is, and checks the result against the signed data.
 */
package oracle.xdo.delivery.ssh2.hmac.oracle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.DSAParams;
import oracle.security.crypto.core.DSAPublicKey;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.RSAPublicKey;
import oracle.security.crypto.core.Signature;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SimpleASNWriter;
import oracle.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;

public class OracleHMACFactory implements HMACFactory {

    //the name of this factory. Useful for debugging
    private static final String mFactoryName = "SSH Oracle HMAC Factory";

    //a map containing the implemented hmac algorithms
    private static Map mMacs = new HashMap();
    static {

        // The only entry maps hmac-sha1 to the HmacSha class in the jce package, so that class is
        // what newInstance returns for this name.
        mMacs.put("hmac-sha1", oracle.xdo.delivery.ssh2.hmac.jce.HmacSha.class);

    }

    //the default hmac algorithm
    private static String mDefaultAlgorithm = "hmac-sha1";

    public OracleHMACFactory() {

    }

    /**
     * Fetch the name of this factory. Some exceptions in it's life cycle
     * may make these names useful.
     */
    public String getFactoryName() {

        return mFactoryName;

    }

    /**
     * Initialize the Factory.<br>
     * Nothing to do here. Just complies with component interface.
     */
    public void initialize() {

    }

    /**
     * Get the default hashed digest for this session
     */
    public final String getDefaultHmac() {

        return mDefaultAlgorithm;

    }

    /**
     * Return implemented hmac algorithms.
     */
    public List getSupportedMacs() {

        // Returns a new list on every call, so callers may change it without affecting the map.
        return new ArrayList(mMacs.keySet());

    }

    /**
     * Return a SshHmac object that implements the algorithm
     * used in pMethodName.
     */
    public SshHmac newInstance(String pMethodName)
                                         throws Exception {
        SshHmac returnObject;

        try {

            // An unknown name makes get return null, so the call throws. That, like any failure to
            // instantiate, is reported as not supported.
            returnObject = (SshHmac)((Class)mMacs.get(pMethodName)).newInstance();

        } catch (Exception e) {

            throw new Exception(pMethodName + " is not supported!");
        }

        return returnObject;

    }

    /**
     * pSig holds two SSH strings, a format name followed by the raw signature. pKey holds the key
     * type name followed by its integers. The method returns true only if the signature over
     * pSigdata checks out under that key; read failures and unsupported key types throw instead.
     */
    public boolean verifyHostKey(byte[] pKey, byte[] pSig, byte[] pSigdata) throws Exception {

        String temp;
        byte[] header = null;
        byte[] signature2 = null;
        Signature sig2 = null;
        PublicKey pubkey = null;
        temp = "";
        ByteArrayReader bar = new ByteArrayReader(pSig);

        try {

            // The first string is the signature format name, which is used here only for logging.
            header = bar.readBinaryString();
            DeliveryUtil.log(this,"Header is " + new String(header, "ISO-8859-1"), 1,null);

            //get the signature
            byte[] temp1 = bar.readBinaryString();
            signature2 = new byte[temp1.length];

            DeliveryUtil.log(this,"Sig length is " + signature2.length, 1,null);

            // Copies the signature byte for byte into an array of its own.
            for (int i=0; i<signature2.length; i++) {

                    signature2[i] = (byte)temp1[i];

            }

            temp = "";
            // Builds a hex dump of the signature for the debug log.
            for (int i=0; i<signature2.length; i++) {

                    temp += Integer.toHexString(signature2[i] & 0xFF)+" ";

            }

            DeliveryUtil.log(this,"SSH: " + temp, 1,null);

        } catch (IOException e) {

            // An IOException is printed as a stack trace and then rethrown unchanged.
            e.printStackTrace();

            throw e;

        }

        byte[] encoded = null;
        KeySpec keySpec;
        PublicKey keyObject;

        //get the host key
        bar = new ByteArrayReader(pKey);

        String headerString = bar.readString();
        
        DeliveryUtil.log(this,"Header string is " + headerString, 1,null);
        
        // Branches on the key type named in the host key blob; only ssh-dss and ssh-rsa are
        // accepted.
        if (headerString.equals("ssh-dss")) {

            encoded = null;
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            SimpleASNWriter asn = new SimpleASNWriter();

            //asn1 encoding of dsa signature (INTEGER r, INTEGER s)
            asn.writeByte(2);
            // A DSS signature is 40 bytes, r followed by s, at 20 bytes each. If the first byte of
            // r has its high bit set, a zero byte is prepended so the ASN.1 INTEGER stays
            // positive. For example, a leading 0x9A gives 21 content bytes starting 00 9A, while a
            // leading 0x3C keeps 20.
            if (((signature2[0] & 0x80) == 0x80) && signature2[0] != 0x00) {

                r.write(0);
                r.write(signature2, 0, 20);

            } else {

                r.write(signature2, 0, 20);

            }

            asn.writeData(r.toByteArray());
            asn.writeByte(2);

            // The same sign rule is applied to s, which starts at offset 20.
            if (((signature2[20] & 0x80) == 0x80) && signature2[20] != 0x00) {

                s.write(0);
                s.write(signature2, 20, 20);

            } else {

                s.write(signature2, 20, 20);

            }

            asn.writeData(s.toByteArray());
            // Tag 48 is the ASN.1 SEQUENCE that wraps the two INTEGER elements (tag 2) built
            // above.
            SimpleASNWriter temp1 = new SimpleASNWriter();
            // wrap both integers in a SEQUENCE
            temp1.writeByte(48);
            temp1.writeData(asn.toByteArray());
            encoded = temp1.toByteArray();
            temp = "";
            for (int i=0; i<encoded.length; i++) {

                    temp += Integer.toHexString(encoded[i] & 0xFF)+" ";

            }

            DeliveryUtil.log(this,"Encoded: " + temp, 1,null);

            sig2 = Signature.getInstance(AlgID.dsaWithSHA1);

            try {

                // After the type name, the DSS key blob lists p, q, g and y in that order.
                BigInteger p = bar.readBigInteger();
                BigInteger q = bar.readBigInteger();
                BigInteger g = bar.readBigInteger();
                BigInteger y = bar.readBigInteger();
                keySpec = new DSAPublicKeySpec(y, p, q, g);
                keyObject = new DSAPublicKey(y, new DSAParams(p, q, g));

             } catch (Exception e) {

                // Read errors are rethrown as a plain Exception that keeps only the message.
                throw new Exception(e.getMessage());
             }//end ssh-dss

        } else {

            if (headerString.equals("ssh-rsa")) {

                // RSA signature bytes need no re-encoding and go to the engine exactly as read.
                encoded = signature2;
                sig2 = Signature.getInstance(AlgID.sha_1WithRSAEncryption);

                try {

                  // The RSA key blob gives the public exponent before the modulus, while the
                  // RSAPublicKey constructor takes the modulus first.
                  BigInteger e = bar.readBigInteger();
                  BigInteger n = bar.readBigInteger();
                  keyObject = new RSAPublicKey(n, e);

                } catch (Exception e) {

                    throw new Exception(e.getMessage());
                }

            } else {//we only support dss and rsa signature types

                throw new Exception("Unsupported signature format: " + headerString);

            }

        }

        DeliveryUtil.log(this,"Verifying......... via " + getFactoryName(), 1,null);

        // The engine is given the key, the signed data and the encoded signature, and verify then
        // decides the outcome.
        sig2.setPublicKey(keyObject);
        sig2.setDocument(pSigdata);
        sig2.setSigBytes(encoded);

        String result;

        if (sig2.verify())

            result = "VALID";

        else

            result = "INVALID";

        DeliveryUtil.log(this,result,1,null);

        // The returned result comes from a second verify call on the same inputs as the one that
        // was logged.
        return sig2.verify();

    }

}
