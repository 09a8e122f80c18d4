package oracle.xdo.common.pdf.signature;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.X509;
import oracle.xdo.common.log.Logger;

/**
 * Verification view of one named signature field; the Verifier is built lazily and reused.
 */
public class SignatureField {
    private Verifier mVerifier = null;
    private boolean mDataSupplied = false;
    private String mSigFieldName = null;
    private SignatureFields mSignatureFields = null;

    protected SignatureField(String sigFieldName, SignatureFields signatureFields) {
        mSigFieldName = sigFieldName;
        mSignatureFields = signatureFields;
    }

    /**
     * Extract the pdf portion of the revision indicated by the field name
     * @return the PDF byte array of the revision indicated by the field name
     */
    public byte[] extractRevision() {
        return mSignatureFields.extractRevision(mSigFieldName);
    }

    /**
     * Retrieve the revision number corresponding to the given field.
     * @return the revision number
     */
    public int getRevision() {
        return mSignatureFields.getRevision(mSigFieldName);
    }

    private byte[] mCertificates = null;

    /**
     * Uses the embedded certificates when present, otherwise only the signature value. Failures
     * are logged and reported as false.
     */
    private boolean initVerifier() {
        boolean success = false;

        try {
            mCertificates =  mSignatureFields.getCertificates(mSigFieldName);
            byte[] signatureValue = mSignatureFields.getSignatureValue(mSigFieldName);

            if (mCertificates == null) {
                mVerifier = new Verifier(signatureValue);
            } else {
                mVerifier = new Verifier(signatureValue, mCertificates);
            }

            success = true;
        } catch (Throwable t) {
            Logger.log(t);
        }

        return   success;
    }

    /**
     * Verify the signature integrity.
     * @return true if the signature checksums and the signed ranges matches
     */
    public boolean verifyDocument() {
        // The signed content is fed to the verifier once, whichever method created it.
        if (mVerifier == null) {
            if (!initVerifier()) {
                return false;
            }
        }
        if (!mDataSupplied) {
            byte[] pdfContent =  mSignatureFields.getPDFDocumentToBeVerified(mSigFieldName);
            mVerifier.updateData(pdfContent);
            mDataSupplied = true;
        }

        return mVerifier.verifyDocument();
    }

    /**
     * If the signature's signer certificate is trusted then will return true.
     * The inputted certificate list is utilized to construct and verify the signer's certificate chain.
     *
     * @param trustedCertificates the certificate list used to construct and verify the signer's certificate chain
     * @param crls                the certificate revocation list (CRL list) used for the certificate verification
     * @return true if certificate verification succeeds
     */
    public boolean verifyCertificates(Vector trustedCertificates, Vector crls) throws CertificateNotYetValidException,
        CertificateExpiredException, CertificateRevokedException, NoTrustedCertificateException,
        NotVerifiedAgainstChainException, NotVerifiedAgainstTrustedRoot {
        if (mVerifier == null) {
            // Result ignored; if init fails, mVerifier stays null and the final call throws
            // NullPointerException.
            initVerifier();
        }

        Vector trustedCertList = new Vector();
        Vector crlList = new Vector();

        if (trustedCertificates == null) {
            // A null list and a list whose files all fail to load both end in this exception.
            throw (new NoTrustedCertificateException());
        }

        int trustedCertsSize = trustedCertificates.size();
        for (int i = 0; i < trustedCertsSize ; i++) {
            try {
                File tcf = (File)trustedCertificates.elementAt(i);
                // Unreadable trusted certificate files are logged and skipped, not fatal.
                trustedCertList.addElement(new X509(tcf));
            } catch (Throwable t) {
                Logger.log(t, 1);
            }
        }

        if (trustedCertList.size() == 0) {
            throw (new NoTrustedCertificateException());
        }

        if (crls == null  ||  crls.size() == 0) {
            // Null is passed on when no CRLs are given, so no revocation list is applied.
            crlList = null;
        } else {
            int crlSize = crls.size();
            for (int i = 0; i < crlSize; i++) {
                try {
                    File file = (File)crls.elementAt(i);
                    crlList.addElement(new CRL(file));
                } catch (Throwable t) {
                    Logger.log(t, 1);
                    // Unlike trusted certificates, any single unreadable CRL fails the whole
                    // check.
                    return false;
                }
            }
        }

        // The current time is used as the check date, not a time taken from the signature.
        Calendar signedDate = new GregorianCalendar();

        return mVerifier.verifyCertificates(trustedCertList, crlList, signedDate);
    }
}
