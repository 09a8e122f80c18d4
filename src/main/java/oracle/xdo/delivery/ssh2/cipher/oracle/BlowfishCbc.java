/*
 * Wraps a CBC-mode Blowfish block cipher behind the SshCipher interface. init builds the cipher
 * from an IV and key material and fixes the direction, and transform then encrypts or decrypts
 * buffers. init must run before getBlockSize or transform, because both use the cipher that init
 * creates.
 */
package oracle.xdo.delivery.ssh2.cipher.oracle;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.BlockCipher;
import oracle.security.crypto.core.Blowfish;
import oracle.security.crypto.core.CBCAlgorithmIdentifier;
import oracle.security.crypto.core.CoderException;
import oracle.security.crypto.core.Padding;
import oracle.security.crypto.core.SymmetricKey;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

public class BlowfishCbc extends SshCipher {
    
    private static final String mAlgorithmName = "blowfish-cbc";
    /**
     * Null until init runs, so getBlockSize and transform throw a NullPointerException if they are
     * called before it.
     */
    private BlockCipher mCipher;
    private int mCipherMode;

    public BlowfishCbc() {
    }

    public int getBlockSize() {
      
      return mCipher.getBlockSize();

    }

    public String getAlgorithmName() {
      
      return mAlgorithmName;

    }

    /**
     * Copies only the first block of piv (8 bytes for Blowfish) and the first 16 bytes of
     * pkeydata. If either array is shorter, arraycopy throws, and the catch turns that into an
     * SshException, just as it does any library error.
     */
    public void init(int pmode, byte[] piv, byte[] pkeydata)
                                           throws SshException {

      try {

        mCipher = new Blowfish();

        // Use only first 8 bytes of iv, and buffer for padding,
        // if necessary.
        byte[] tempIV = new byte[mCipher.getBlockSize()];
        System.arraycopy(piv, 0, tempIV, 0, tempIV.length);
 
        // Use first 16 bytes of key data as key.
        byte[] actualKey = new byte[16];
        System.arraycopy(pkeydata, 0, actualKey, 0, actualKey.length);

        CBCAlgorithmIdentifier cbcAlgID = 
                             new CBCAlgorithmIdentifier(AlgID.blowfishCBC, tempIV);
        // Padding.NONE means the cipher adds no padding of its own to the data it transforms.
        mCipher.initialize(cbcAlgID, new SymmetricKey(actualKey), Padding.NONE);

        mCipherMode = pmode;

      } catch (Exception ex ) {

        throw new SshException ("Exception in initializing Cipher " + ex.getMessage());

      }

    }

    public byte[] transform(byte[] pData, int pOffset, int pLen)
                                           throws SshException {

      byte[] returnData;
      try {

        // mode 0 encrypts, mode 1 decrypts
        switch (mCipherMode) {

          case 0 :
            returnData = mCipher.encode(pData, pOffset, pLen);
            break;

          case 1 :
            returnData = mCipher.decode(pData, pOffset, pLen);
            break;

          // Any mode other than 0 or 1 makes transform return null without raising an error.
          default : 
           returnData = null;
        
        }
      } catch (CoderException ex) {
        // Library coding failures reach the caller as an SshException that carries only the
        // original message text.
        throw new SshException("Exception in transforming data " + ex.getMessage());
      }
  
      return returnData;
  
    }

}
