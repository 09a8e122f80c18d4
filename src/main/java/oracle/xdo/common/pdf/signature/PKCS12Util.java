/*
 * Creates or reads a PKCS#12 key store that holds an RSA private key and its certificate chain,
 * then exposes the key, certificate and chain. generatePKCS12 makes a 2048-bit key pair and a
 * self-signed certificate and writes them to the configured file; parsePKCS12 reads such a file
 * back. Both fill the same fields, so a later call replaces what an earlier one set. Both catch
 * every Throwable, log it and report failure as false.
 */
package oracle.xdo.common.pdf.signature;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Vector;

import oracle.security.crypto.cert.KeyPairPKCS12;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.KeyPair;
import oracle.security.crypto.core.PrivateKeyPKCS8;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.RSAKeyPairGenerator;
import oracle.security.crypto.core.RSAPrivateKey;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.xdo.common.log.Logger;

public class PKCS12Util {
    private String mPKCS12FileName = null;
    private String mPassword4PrivateKey = null;
    /**
     * Chain as stored in the key store; generatePKCS12 puts only the self-signed certificate in
     * it.
     */
    private Vector mCertificates = null;
    private KeyPairPKCS12 mKeyPairPKCS12 = null;

    /**
     * Signer certificate: the generated self-signed one, or the bottom certificate of the parsed
     * chain.
     */
    private X509 mCertificate = null;
    private RSAPrivateKey mPrivateKey = null;

    /**
     * Validity length passed to the X509 constructor for generated certificates; parsing does not
     * use it.
     */
    private final int mDaysToBeValid = 1825; // five years

    /**
     * The password protects the private key when writing and unlocks it when reading; no file is
     * touched until a method is called.
     */
    public PKCS12Util(String password4PrivateKey, String pkcs12FileName) {
        this.mPassword4PrivateKey = password4PrivateKey;
        this.mPKCS12FileName = pkcs12FileName;
    }

    public boolean generatePKCS12(String commonName, String ou, String o, String email, String country) {
        boolean isGenerated = false;

        try {
            //1. Generate the key pair
            RSAKeyPairGenerator keyPairGen = new RSAKeyPairGenerator();
            // Key size is fixed at 2048 bits.
            keyPairGen.initialize(2048, RandomBitsSource.getDefault());
            KeyPair cerKeyPair = keyPairGen.generateKeyPair();
            this.mPrivateKey = (RSAPrivateKey)cerKeyPair.getPrivate();

            // Subject and issuer are this same name, which makes the certificate self-signed; its
            // serial number is a random value from 0 to 10^11.
            X500Name x500Name = new X500Name();
            x500Name.addComponent("CN", commonName);
            x500Name.addComponent("OU", ou);
            x500Name.addComponent("O", o);
            x500Name.addComponent("Email", email);
            x500Name.addComponent("C", country);

            //2. Generate a self-signed certificate
            mCertificate =  new X509(x500Name, cerKeyPair.getPublic(), x500Name, cerKeyPair.getPrivate(), BigInteger.valueOf(Math.round(Math.random()*100000000000.0)), mDaysToBeValid);
            this.printCertificate(mCertificate);

            mCertificates = new Vector();
            mCertificates.addElement(mCertificate);

            //3. Generate PKCS#12 file
            PrivateKeyPKCS8 pki = new PrivateKeyPKCS8(mPrivateKey);
            mKeyPairPKCS12 = new KeyPairPKCS12(mPassword4PrivateKey, pki, mCertificates, pki.getMode());
            FileOutputStream fos = null;
            try{
                fos = new FileOutputStream(mPKCS12FileName);
                mKeyPairPKCS12.output(fos);
                // Closing here lets an error on close count as failure; the finally block closes
                // again, ignoring errors, so the file is released even when output throws.
                fos.close();
            } finally {
                if (fos != null ) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {}
                }
            }
            isGenerated = true;
        } catch (Throwable t) {
            Logger.log(t);
        }

        return isGenerated;
    }

    public boolean parsePKCS12() {
        boolean isParsed = false;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mPKCS12FileName);

            mKeyPairPKCS12 = new KeyPairPKCS12(mPassword4PrivateKey, fis);
            mCertificates = mKeyPairPKCS12.getCertificateChain();
            // The bottom certificate is taken as the signer.
            mCertificate = mKeyPairPKCS12.getBottomCert();

            int size = mCertificates.size();
            Logger.log(size+" of certificates are chained.", 1);

            X509 insureInfo = null;
            // When no bottom certificate is returned, this falls back to the first chain element;
            // once it is set, later elements leave it unchanged.
            for (int i = 0; i < size; i++) {
                insureInfo = (X509)mCertificates.elementAt(i);
                if (mCertificate == null) {
                    mCertificate = insureInfo;
                }
            }
            this.printCertificate(mCertificate);
            // The cast expects an RSA key; any other key type throws, is caught below and yields
            // false.
            mPrivateKey = (RSAPrivateKey)mKeyPairPKCS12.getPrivateKey();
            fis.close();
            isParsed = true;
        } catch (Throwable t) {
            Logger.log(t);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {}
            }
        }

        return   isParsed;
    }

    private void printCertificate(X509 cert) {
        // The certificate text is built only when level 1 logging is enabled.
        if (Logger.isEnabled(1)) {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append("---------------- Certificate ----------------").append('\n');
            strBuf.append(cert.toString());

            Logger.log(strBuf.toString(), 1);
        }
    }

    public RSAPrivateKey  getPrivateKey() {
        return mPrivateKey;
    }

    /**
     * Reads from the certificate, so a generate or parse call must have succeeded first.
     */
    public PublicKey  getPublicKey() {
        return mCertificate.getPublicKey();
    }

    public X509 getCertificate() {
        return   mCertificate;
    }

    public Vector  getCertificateChain() {
        return   mCertificates;
    }
}
