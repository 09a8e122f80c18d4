/*
 * Computes and checks SSH packet MACs with HMAC-SHA1. init keys the HMAC, generate hashes a
 * sequence number followed by packet data, and verify recomputes the MAC over a packet whose tag
 * is appended and compares the two. init must be called before any other method, because the HMAC
 * object it creates is otherwise null.
 */
package oracle.xdo.delivery.ssh2.hmac.oracle;

import java.io.IOException;
import java.security.MessageDigest;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.HMAC;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;

/**
* An implementation of HMAC-SHA1 that uses
* Oracle Security Crypto Core.
 */

public class HmacSha implements SshHmac {

    private HMAC mHmac;

    public HmacSha() {

    }

    public int getMacLength() {

        return mHmac.getDigestLength();

    }

    /**
     * The sequence number is fed in first as four big-endian bytes taken from its low 32 bits; for
     * example, 258 becomes 00 00 01 02. Any higher bits of the long are dropped.
     */
    public byte[] generate(long pSequenceNo, byte[] pData, int pOffset, int pLen) {

        byte[] sequenceBytes = new byte[4];
        sequenceBytes[0] = (byte)(pSequenceNo >> 24);
        sequenceBytes[1] = (byte)(pSequenceNo >> 16);
        sequenceBytes[2] = (byte)(pSequenceNo >> 8);
        sequenceBytes[3] = (byte)(pSequenceNo >> 0);

        mHmac.update(sequenceBytes);
        mHmac.update(pData, pOffset, pLen);
        mHmac.computeCurrent();
        
        //returning bits as bytes
        return mHmac.getDigestBits();

    }

    /**
     * Uses exactly the first 20 bytes of pKeydata. A shorter array makes arraycopy throw, and that
     * exception passes through unchanged rather than as the provider message.
     */
    public void init(byte[] pKeydata)
                                        throws Exception {

      try {

        byte[] key = new byte[20];
        System.arraycopy(pKeydata, 0, key, 0, 20);

        mHmac = new HMAC(AlgID.hmacSHA, key);
        mHmac.init();

      } catch (AlgorithmIdentifierException ex) {

        throw new Exception("No provider exists for the HmacSha1 algorithm");

      }

    }

    /**
     * pData must end with the MAC. Its last getMacLength bytes are the received tag, and
     * everything before them is hashed. MessageDigest.isEqual compares the whole arrays, so a
     * length difference also yields false.
     */
    public boolean verify(long pSequenceNo, byte[] pData)
                               throws IOException {

        int len = getMacLength();
        byte[] generated = generate(pSequenceNo, pData, 0, pData.length - len);
        byte[] received = new byte[len];
        System.arraycopy(pData, pData.length - len, received, 0, len);
        boolean result = MessageDigest.isEqual(generated, received);

        return result;

    }

}
