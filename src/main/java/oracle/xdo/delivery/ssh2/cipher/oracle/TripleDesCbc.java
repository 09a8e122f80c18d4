/*
 * Wraps a CBC-mode triple-DES (DES_EDE) block cipher behind the SshCipher interface and builds it
 * the same way as the Blowfish wrapper. init sets up the cipher, IV, key and direction, and
 * transform then encrypts or decrypts buffers. getBlockSize and transform depend on the cipher
 * created in init, so they fail if called before it.
 */
package oracle.xdo.delivery.ssh2.cipher.oracle;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.BlockCipher;
import oracle.security.crypto.core.CBCAlgorithmIdentifier;
import oracle.security.crypto.core.CoderException;
import oracle.security.crypto.core.DES_EDE;
import oracle.security.crypto.core.Padding;
import oracle.security.crypto.core.SymmetricKey;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

public class TripleDesCbc extends SshCipher {

    /**
     * Protected and static, so all instances share it and subclasses can see it; getAlgorithmName
     * reports whatever it currently holds.
     */
    protected static String mAlgorithmName = "3des-cbc";
    private BlockCipher mCipher;
    private int mCipherMode;

    public TripleDesCbc() {

    }

    public String getAlgorithmName() {

        return mAlgorithmName;

    }

    public int getBlockSize() {

        return mCipher.getBlockSize();

    }

    /**
     * Takes the first block of pIv and the first 24 bytes of pKeydata, which are the three 8-byte
     * DES keys of EDE3. The copies sit outside the try, so arrays that are too short raise an
     * IndexOutOfBoundsException directly rather than an SshException. Only failures from
     * initialize are wrapped.
     */
    public void init(int pMode, byte[] pIv, byte[] pKeydata)
        throws SshException {

        mCipher = new DES_EDE();

        // Use only first 8 bytes of iv, and buffer for padding,
        // if necessary.
        byte[] tempIV = new byte[mCipher.getBlockSize()];
        System.arraycopy(pIv, 0, tempIV, 0, tempIV.length);

        // Use first 24 bytes of key data as key.
        byte[] actualKey = new byte[24];
        System.arraycopy(pKeydata, 0, actualKey, 0, actualKey.length);

        CBCAlgorithmIdentifier cbcAlgID = new CBCAlgorithmIdentifier(AlgID.DES_EDE3_CBC,
                                                                     tempIV);
        try {
            mCipher.initialize(cbcAlgID, new SymmetricKey(actualKey), Padding.NONE);
        } catch (Exception e) {
            throw new SshException("Exception in initializing cipher " + e.getMessage());
        }

        // The mode is recorded only after initialize succeeds; 0 and 1 are the only values that
        // transform acts on.
        mCipherMode = pMode;

    }

    public byte[] transform(byte[] pData, int pOffset, int pLen)
        throws SshException {

        try {

            byte[] returnData;
            // mode 0 encrypts, mode 1 decrypts
            switch (mCipherMode) {
                case 0:

                    returnData = mCipher.encode(pData, pOffset, pLen);

                    break;
                case 1:

                    returnData = mCipher.decode(pData, pOffset, pLen);

                    break;
                // Any other mode returns null and raises no error.
                default:
                    returnData = null;
            }

            return returnData;

        } catch (CoderException ex) {
            // Coding failures from the library are rethrown as an SshException that keeps only the
            // message.
            throw new SshException("Exception occured in encrypting/decrypting " + ex.getMessage());
        }

    }

}
