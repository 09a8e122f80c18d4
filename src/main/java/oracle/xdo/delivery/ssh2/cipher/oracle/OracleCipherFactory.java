package oracle.xdo.delivery.ssh2.cipher.oracle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.CipherFactory;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

/**
 *  This is a static factory class, responsible to return a
 *  SshCipher object that corresponds to the string
 *  rep of the cipher algorithm needed.
 */

public class OracleCipherFactory implements CipherFactory {

    //the name of our factory
    private static final String mFactoryName = "SSH Oracle Cipher Factory";

    //the static data
    private static HashMap mCiphers = new HashMap();

    static {

        // Keys are SSH algorithm names. Values are classes, so newInstance builds a fresh cipher
        // with its own state for every request.
        mCiphers.put("blowfish-cbc", BlowfishCbc.class);
        mCiphers.put("3des-cbc", TripleDesCbc.class);
       
    }

    private static String mDefaultCipher = "blowfish-cbc";
    /**
     * This must come after the static block, because static initializers run in textual order and
     * the list copies the map's keys at that moment. Its order follows HashMap iteration, not
     * insertion.
     */
    private static ArrayList mSupported =
        new ArrayList(mCiphers.keySet());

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
     * Get the default cipher for this session
     */
    public String getDefaultCipher() {

        return mDefaultCipher;

    }

    /**
     * Return implemented ciphers.
     */
    public List getSupportedCiphers() {

        // This is the shared static list itself, so a caller that modifies it changes what every
        // later caller sees.
        return mSupported;

    }

    /**
     * Return a SshCipher object that implements the algorithm
     * used in palgorithmName.
     *
     * @param palgorithmName - a string naming the algorithm to use.
     * @return a SshCipher object.
     * @throws SshException iff the algorithm named is unrecognized.
     * @see oracle.xdo.delivery.ssh2.cipher.SshCipher
     */
    public SshCipher newInstance(String palgorithmName)
                                         throws SshException {

        SshCipher returnObject;
        try {
           // An unknown name makes get return null, and the call then throws NullPointerException.
           // Catching Throwable maps that, and any instantiation failure, to the same "not
           // supported" SshException.
           returnObject =  (SshCipher)((Class)mCiphers.get(palgorithmName)).newInstance();

        } catch (Throwable t) {

            throw new SshException(palgorithmName + " is not supported!");

        }

        return returnObject;

    }
}
