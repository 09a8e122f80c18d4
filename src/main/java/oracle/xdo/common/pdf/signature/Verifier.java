package oracle.xdo.common.pdf.signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.security.crypto.asn1.ASN1Header;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1TaggedObject;
import oracle.security.crypto.cert.AttributeSet;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cms.CMS;
import oracle.security.crypto.cms.CMSContentInfo;
import oracle.security.crypto.cms.CMSDataContentInfo;
import oracle.security.crypto.cms.CMSSignedDataContentInfo;
import oracle.security.crypto.cms.CMSSignerInfo;
import oracle.security.crypto.cms.UnknownSignerException;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.Signature;

/**
 * Verifies the signed PDF document.<br>
 * <p>
 *	<code>
 *   Vector trusted = new Vector(1);
 *   trusted.addElement(new X509(new File("cert1.509")));
 *   Verifier verifier = new Verifier(signature, certificates);
 *   verifier.updateData(document_bytes);
 *   boolean result = verifier.verifyDocument();
 *   System.out.println("The document has " + (result==true?"not ":"") + "changed.");
 *   boolean result = verifier.verifyCertificates(trusted,null,null);
 *   System.out.println("The certificate could be verified against the trusted certificates : " + result);
 *	 </code>
 * </p>
 * 
 *
 */

public class Verifier
{
  public static final String RCS_ID = "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,
							     "oracle.xdo.common.pdf.signature");
  
	private Vector mCertificateChain			= null;

	private Signature				mSignature					= null;
	private byte[]					mSignatureValue				= null;
	private boolean					isProcessedVerification	= false;
	private boolean					isProcessedCertValidation = false;
	private boolean					isNotModified				= false;
	private boolean					isCertValid					= false;
	private MessageDigest			mMessageDigest				= null;
	private byte[]					mRSAData					= null;	// Encapsulated content data
	private byte[]					mDigestAttr					= null;
	private byte[]					mSigAuthAttr				= null;
	CMSSignedDataContentInfo		mSignedDataContentInfo		= null;

	/**
	 * A simplified constructor for signature verification
	 * 
	 * @param signedData
	 */
	public Verifier(byte[] signedData)
	{
		try
		{
			signedData = screenData(signedData);
			signedData = FPUtil.convertToBytes(signedData);
			ByteArrayInputStream is = new ByteArrayInputStream(signedData);

			mSignedDataContentInfo = new CMSSignedDataContentInfo(is);
			is.close();

			/** 
			 * PKCS#7 is parsed. PKCS#7 object include all the certificates
			 * contained in the PDF signature. They should be ordered start with
			 * signer, then chain up to the root CA which have no parent as shown below.
			 * 
			 * (0/1)---(0/1)---(0/1)---(0/1)---(0)
			 * 
			 * But certificates are not ordered when the PKCS#7 is parsed as headed by
			 * SignerIdentifier including authorityKeyIdentifier for signer like this.
			 * 
			 *     signer/intermediate         (0/1)
			 *                  /
			 *     signer/intermediate ...
			 *               /
			 *     signer/intermediate      (0/1)
			 *            /
			 *      signer   ...  broken link...
			 *          /
			 *      signer    (0/1)
			 *         ...
			 */
			mCertificateChain = mSignedDataContentInfo.getCertificates();

			X509 signerCertificate = getSignerCertificate(mSignedDataContentInfo);

			if (Logger.isEnabled(1))
			{
				printCertificateChain(mCertificateChain);
			}

			mCertificateChain = orderCertificates(signerCertificate,
												  mCertificateChain);

			//////////////////////////////////////
			// Get encapsulated data
			//////////////////////////////////////
			CMSContentInfo enclosed = mSignedDataContentInfo.getEnclosed();

			if (enclosed.getContentType().equals(CMS.id_data))
			{
				mRSAData = 
						((CMSDataContentInfo)(Object)enclosed).getData();
			}

			CMSSignerInfo signerInfo = null;

			try
			{
				signerInfo = mSignedDataContentInfo.getSignerInfo(signerCertificate);
			}
			catch (UnknownSignerException uex)
			{
				uex.printStackTrace();
			}
			catch (AlgorithmIdentifierException e)
			{
				e.printStackTrace();
			}

			AlgorithmIdentifier digestAlgID = null;
			String digestAlg = null;
			digestAlgID = signerInfo.getDigestAlgID();

			if (digestAlgID.equals(CMS.sha_1))
			{
				digestAlg = "SHA1";
			}
			else if (digestAlgID.equals(CMS.md5))
			{
				digestAlg = "MD5";
			}
			else
			{
				digestAlg = "SHA1"; // Default: SHA1
			}

			Logger.log("The digest algorithm ::: " + digestAlg,
					   1);
			mMessageDigest = MessageDigest.getInstance(digestAlg);

			AlgorithmIdentifier digestEncryptionAlgID = null;
			String digestEncryptionAlg = null;
			digestEncryptionAlgID = signerInfo.getDigestEncryptionAlgID();

			if (digestEncryptionAlgID.equals(CMS.rsaEncryption))
			{
				digestEncryptionAlg = "RSA";
			}
			else
			{
				digestEncryptionAlg = "RSA"; // Default: RSA
			}

			Logger.log("The Signature encryption algorithm ::: " +
					   digestEncryptionAlg, 1);
			mSignatureValue = signerInfo.getEncryptedDigest();
			mSigAuthAttr = getSignedAttributes(signerInfo);

			// Sets mSignature and Public Key of signer
			mSignature = getSignature(digestAlg, digestEncryptionAlg);
			mSignature.setPublicKey(signerCertificate.getPublicKey());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Vector orderCertificates(X509 signer, Vector certs)
	{
		int size = certs.size();
		Vector orderdCerts = new Vector(size);

		X509 intermedeate = signer;

		while (true)
		{
			if (intermedeate == null)
			{
				break;
			}

			orderdCerts.addElement(intermedeate);
			intermedeate = findNextChain(intermedeate, certs);
		} // end of while

		return orderdCerts;
	}

	private X509 findNextChain(X509 intermediate, Vector certificateChain)
	{
		int size = certificateChain.size();

		for (int i = 0; i < size; i++)
		{
			X509 temp = (X509)certificateChain.elementAt(i);
			if (intermediate.equals(temp))
				continue;

			intermediate.setIssuerCertificate(temp);

			try
			{
				if (intermediate.verifyCertSignature())
				{
					return temp; // Issuer
				}
			}
			catch (AuthenticationException ae)
			{
				continue;
			}
		}

		return null;
	}

	private X509 getSignerCertificate(CMSSignedDataContentInfo csdci)
		throws InvalidSignatureInfoException
	{
		try
		{
			Vector certificates = csdci.getCertificates();

			X509 certificate = null;

			int size = certificates.size();

			for (int i = 0; i < size; i++)
			{
				certificate = (X509)certificates.elementAt(i);

				try
				{
					csdci.getSignerInfo(certificate);
					// Certificate for signer is found
					return certificate;
				}
				catch (UnknownSignerException use)
				{
					continue;
				}
			}

			// Unable to find certificate for signerInfo
			throw new InvalidSignatureInfoException("A SignerInfo can't be found from the PKCS7 object");
		}
		catch (AlgorithmIdentifierException e)
		{
			throw new InvalidSignatureInfoException(e);
		}
	}

	private void printCertificateChain(Vector certificateChain)
	{
		int size = certificateChain.size();

		try
		{
			StringBuffer debugSb = null;
			X509 certificate = null;

			for (int i = 0; i < size; i++)
			{
				debugSb = new StringBuffer();
				certificate = (X509)certificateChain.elementAt(i);
				debugSb.append(i + "'s Certificate information")
						.append('\n');
				debugSb.append(certificate.toString()).append('\n');
				Logger.log(debugSb.toString(), 1);
			}
		}
		catch (Throwable t)
		{
			Logger.log(t, 1);
		}
	}

	private byte[] getSignedAttributes(CMSSignerInfo signerInfo)
		throws IOException
	{
		byte[] signedAttrBytes = null;

		AttributeSet sa = signerInfo.getSignedAttributes();

		if (sa != null) // SignedAttribute Handling
		{
			// AttributeSet is used to hold signed attributes. When attribute
			// data is serialized and signed, a SET, 0x31 is used instead of
			// [0] as 0xA0.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			sa.output(baos);
			signedAttrBytes = baos.toByteArray();
			baos.close();

			Vector valuesVector = null;
			ASN1TaggedObject taggedObject = null;
			StringBuffer debugSb = null;
			ASN1ObjectID oid = null;
			Enumeration types = sa.types();

			while (types.hasMoreElements())
			{
				oid = (ASN1ObjectID)types.nextElement();

				valuesVector = sa.getAttribute(oid).getValues();

				// Only the first value of each attribute is used
				taggedObject = (ASN1TaggedObject)valuesVector.elementAt(0);

				if (Logger.isEnabled(1))
				{
					debugSb = new StringBuffer();
					debugSb.append("SignedAttribute : " + oid.toString())
							.append(" , ");
					debugSb.append("value : ").append(((Object)taggedObject).toString());
					Logger.log(debugSb.toString(), 1);
				}

				if (oid.toString().endsWith("4}"))
				{
					// messageDigest
					mDigestAttr = ((ASN1OctetString)(Object)taggedObject).getValue();
				}
			}
		}

		return signedAttrBytes;
	}

	private Signature getSignature(String digestAlgorithm,
								   String digestEncryptionAlgorithm)
	{
		Signature mSignature = null;

		try
		{
			if ("RSA".equalsIgnoreCase(digestEncryptionAlgorithm))
			{
				if ("SHA1".equalsIgnoreCase(digestAlgorithm))
				{
					mSignature =
							Signature.getInstance(AlgID.sha_1WithRSAEncryption);
				}
				else if ("MD5".equalsIgnoreCase(digestAlgorithm))
				{
					mSignature =
							Signature.getInstance(AlgID.md5WithRSAEncryption);
				}
				else if ("MD2".equalsIgnoreCase(digestAlgorithm))
				{
					mSignature =
							Signature.getInstance(AlgID.md2WithRSAEncryption);
				}
			}
			else if ("DSA".equalsIgnoreCase(digestEncryptionAlgorithm))
			{
				if ("SHA1".equalsIgnoreCase(digestAlgorithm))
				{
					mSignature = Signature.getInstance(AlgID.dsaWithSHA1);
				}
				else if ("SHA".equalsIgnoreCase(digestAlgorithm))
				{
					mSignature = Signature.getInstance(AlgID.dsaWithSHA);
				}
			}
		}
		catch (AlgorithmIdentifierException aie)
		{
			Logger.log(aie);
		}

		return mSignature;
	}

	public Verifier(byte[] signatureValue, byte[] certificates)
		throws InvalidSignatureInfoException
	{
		try
		{
			mSignature = Signature.getInstance(AlgID.sha_1WithRSAEncryption);

			mSignatureValue =
					screenData(signatureValue); // Removes unnecessary pattern
			mSignatureValue =
					FPUtil.convertToBytes(
							mSignatureValue); // Converts hex pair string to bytes
			mSignatureValue = getBody(mSignatureValue);

			mCertificateChain = parseCertificateChain(certificates);

			X509 signer = (X509)mCertificateChain.elementAt(0);
			mSignature.setPublicKey(signer.getPublicKey());
		}
		catch (AlgorithmIdentifierException aie)
		{
			throw new InvalidSignatureInfoException(aie);
		}
		catch (InvalidKeyException ike)
		{
			throw new InvalidSignatureInfoException(ike);
		}
	}

	private byte[] screenData(byte[] data)
	{
		int start = -1;
		int end = -1;

		int length = data.length;

		// The data starts right after the first '<'
		for (int i = 0; i < length; i++)
		{
			if (data[i] == '<')
			{
				start = i + 1;
				break;
			}
		}

		// Skips '>' to find the end of the data. The "00" padding after the value stays: getBody
		// reads only the length that the value's ASN.1 header gives, and a value may itself end
		// in a zero byte.
		for (int i = length - 1; i > start; i--)
		{
			if (data[i] != '>')
			{
				end = i + 1;
				break;
			}
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(data, start, (end - start));
		return baos.toByteArray();
	}

	private Vector parseCertificateChain(byte[] certificateChain)
	{
		Vector certificates = null;

		try
		{
			ByteArrayOutputStream baos = null;

			int length = certificateChain.length;
			boolean handlingBlock = false;
			byte aByte = '\u0000';
			for (int i = 0; i < length; i++)
			{
				aByte = certificateChain[i];

				if (handlingBlock)
				{
					if (aByte == ')')
					{
						if (certificateChain[i - 1] == '\\')
						{
							// escaped ')
							baos.write(aByte);
						}
						else
						{
							byte[] derBytes =
									PDFString.unescape(baos.toByteArray());
							baos.close();

							if (certificates == null)
							{
								certificates = new Vector(3);
							}

							certificates.addElement(new X509(derBytes));

							baos = null;
							handlingBlock = false;
						}
					}
					else
					{
						baos.write(aByte);
					}
				}
				else
				{
					if (aByte == '(')
					{
						baos = new ByteArrayOutputStream();
						handlingBlock = true;
					}
					else
					{ // just ignore
					}
				}
			}
		}
		catch (Throwable t)
		{
			Logger.log(t);
		}

		return certificates;
	}

	private byte[] getBody(byte[] bytes)
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ASN1Header asn1Header = new ASN1Header(bais);

			int tag = asn1Header.getTag();
			int encodingMethodNumber = asn1Header.getEncodingMethod();
			String encodingMethod =
					asn1Header.encodingMethodToString(encodingMethodNumber);
			int length = 0;
			length = asn1Header.getBodyLength();

			byte[] body = asn1Header.readBody(bais);

			if (Logger.isEnabled(1))
			{
				StringBuffer debugSb = new StringBuffer();
				debugSb.append("tag : ").append(tag).append(" , ");
				debugSb.append("encodingMethodNumber : ").append(encodingMethodNumber).append(" , ");
				debugSb.append("encodingMethod : ").append(encodingMethod).append(" , ");
				debugSb.append("bodyLength : ").append(length);
				Logger.log(debugSb.toString(), 1);
			}

			return body;
		}
		catch (Throwable tw)
		{
			tw.printStackTrace();
			return null;
		}
	}

	/**
	 * @param signedBytesChunk parts of PDF document except ByteRange reserved
	 * portion.
	 */
	public void updateData(byte[] signedBytesChunk)
	{
		if (mRSAData == null && mDigestAttr == null)
		{
			mSignature.setDocument(signedBytesChunk);
		}
		else
		{
			mMessageDigest.update(signedBytesChunk);
		}
	}

	public boolean verifyDocument()
	{
		try
		{
			if(!isProcessedVerification)
			{
			if (mSigAuthAttr != null)
			{
				mSignature.setDocument(mSigAuthAttr);

				if (mRSAData != null) // encapsulated Data
				{
					byte[] digest = mMessageDigest.digest();
					mMessageDigest.update(digest);
				}

				byte[] authDigest = mMessageDigest.digest();

				boolean preTestResult = Arrays.equals(authDigest, mDigestAttr);

				mSignature.setSigBytes(mSignatureValue);

				boolean result = mSignature.verify();

				isNotModified = (preTestResult && result);
			}
			else
			{
				if (mRSAData != null)
				{
					mSignature.setDocument(mMessageDigest.digest());
				}

				mSignature.setSigBytes(mSignatureValue);
				boolean result = mSignature.verify();

				isNotModified = result;
			}
			isProcessedVerification = true;
			}
		}
		catch (Throwable t)
		{
			Logger.log(t);
		}

		return isNotModified;
	}

	public boolean verifyCertificates(Vector trustedCertificates,
									  Vector revocationLists,
									  Calendar date)
		throws CertificateNotYetValidException, CertificateExpiredException,
			   CertificateRevokedException, NoTrustedCertificateException,
			   NotVerifiedAgainstChainException,
			   NotVerifiedAgainstTrustedRoot
	{
		X509 certificate = null;

		try
		{
			if(!isProcessedCertValidation)
			{
				int trustedCerts = 0;
				try
				{
					trustedCerts = trustedCertificates.size();

					if (trustedCerts == 0)
					{
						// No trusted certificates are given
						throw new NullPointerException();
					}
				}
				catch (NullPointerException npe)
				{
					throw new NoTrustedCertificateException();
				}

				int parseChainLength = mCertificateChain.size();

				X509 trusted = null;

				for (int i = 0; i < parseChainLength; i++)
				{
					certificate = (X509)mCertificateChain.elementAt(i);

					if (i > 0 &&
						!isCertSigned((X509)mCertificateChain.elementAt(i - 1),
									  certificate))
					{
						// The chain is broken between this certificate and the previous one
						break;
					}

					if (!verifyCertificate(certificate, // Date Validation
									  revocationLists,
									  date))
					{
						break;
					}

					for (int j = 0; j < trustedCerts; j++)
					{
						trusted = (X509)trustedCertificates.elementAt(j);
						try
						{
							if (!verifyCertificate(trusted, revocationLists, null))
							{
								// The trusted certificate itself is not valid
								continue;
							}
						}
						catch (XDORuntimeException xre)
						{
							continue;
						}

						certificate.setIssuerCertificate(trusted);

						try
						{
							isCertValid = certificate.verifyCertSignature();
							if (isCertValid)
							{
								break;
							}
							else
							{
								if (i == parseChainLength - 1)
								{
									if (certificate.equals(trusted))
									{
										// The last certificate of the chain is itself trusted
										isCertValid = true;
										break;
									}
								}
							}
						}
						catch (AuthenticationException ae)
						{
							Logger.log(ae);
							continue;
						}
					}
					if (isCertValid)
					{
						break;
					}
					else
					{
						continue;
					}
				}

				isProcessedCertValidation = true;
			}
			if(!isCertValid) throw new NotVerifiedAgainstTrustedRoot();

		}

		catch (XDORuntimeException xre)
		{
			throw xre;
		}

		catch (Throwable t)
		{
			Logger.log(t);
			isCertValid = false;
		}

		return isCertValid;
	}

	private boolean isCertSigned(X509 certificate, X509 signer)
	{
		boolean result = false;

		try
		{
			certificate.setIssuerCertificate(signer);
			result = certificate.verifyCertSignature();
		}
		catch (Throwable t)
		{
			Logger.log(t);
		}

		return result;
	}

	private boolean verifyCertificate(X509 certificate,
									  Vector revocationLists,
									  Calendar date)
		throws CertificateNotYetValidException, CertificateExpiredException,
			   CertificateRevokedException
	{
		try
		{
			boolean result = certificate.verifyCertDate();

			if (!result)
			{
				throw new CertificateExpiredException();
			}

			boolean revocationCheck = true;

			if (revocationLists != null)
			{
				int revocationListCountAll = revocationLists.size();

				for (int index = 0; index < revocationListCountAll; index++)
				{
					certificate.setIssuerCRL((CRL)revocationLists
							.elementAt(index));
					revocationCheck = certificate.verifyCertCRL();

					if (!revocationCheck)
					{
						throw new CertificateRevokedException();
					}
				}
			}
			return true;
		}
		catch (XDORuntimeException xre)
		{
			throw xre;
		}
		catch (Throwable t)
		{
			Logger.log(t);
			return false;
		}
	}

	/***************************************
	 **  TESTING IN STANDALONE MODE  **
	 ***************************************/
	/**
	 * TESTING
	 * 
	 */
	public static void main(String[] args) throws Throwable
	{
		Logger.setLevel(1);
        verify_PKCS1_5();
	}

	/**
	 * classes509 lib based tester...
	 * 
	 */
	private static void verify_PKCS1_5() 
					throws IOException, 
						   InvalidSignatureInfoException
	{
		String fileName = "f1040_visibly_signed_with_sampleuser_by_xdo60.pdf";
		String dir = "D:/temp/testcases/signature/20061114/";

		String sourceFileName = dir + fileName;
		
		int[] offsets = new int[4];
		offsets[0] = 0;
		offsets[1] = 237553;
		offsets[2] = 237819;
		offsets[3] = 6887;

		int[] lengths = new int[4];
		lengths[0] = offsets[1];
		lengths[1] = offsets[2] - offsets[1];
		lengths[2] = offsets[3];

		RandomAccessFile raf = new RandomAccessFile(sourceFileName, "r");

		byte[] byterange0 = new byte[offsets[1]];
		raf.read(byterange0);

		raf.seek(offsets[2]);
		byte[] byterange1 = new byte[lengths[2]];
		raf.read(byterange1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(byterange0);
		baos.write(byterange1);
		byterange0 = null;
		byterange1 = null;

		int the_50 = 2596;
		byte[] certificateBytes = new byte[the_50];
		raf.seek(234945);
		raf.read(certificateBytes);

		int the_55 = 266;
		byte[] signatureValueBytes = new byte[the_55];
		raf.seek(237553);
		raf.read(signatureValueBytes);

		Verifier verifier = 
					new Verifier(signatureValueBytes, certificateBytes);
		verifier.updateData(baos.toByteArray());
		baos.close();

		boolean result = verifier.verifyDocument();
		String STATUS = result ? "not " : "";
		Logger.log("The document has " + STATUS + "been changed.", 1);

		// This should be provided by the PDF reader
		Vector trusted = new Vector(1);
		// Get it from file!
		trusted.addElement(new X509(new File("D:/temp/testcases/signature/certificates/Class2_PCA_G2_v2.509")));
		
		try
		{
			if (verifier.verifyCertificates(trusted, null, null))
			{
				Logger.log("The certificate could be verified against the trusted certificates.",
									   1);
			}
			else
			{
				Logger.log("The certificate can't be verified.", 1);
			}

			if (verifier.verifyCertificates(trusted, null, null))
			{
				Logger.log("The certificate could be verified against the trusted certificates.",
									   1);
			}
			else
			{
				Logger.log("The certificate can't be verified.", 1);
			}
		}
		catch (CertificateNotYetValidException cnyvex)
		{
			Logger.log(cnyvex);
		}
		catch (CertificateExpiredException cexpiredex)
		{
			Logger.log(cexpiredex);
		}
		catch (CertificateRevokedException credex)
		{
			Logger.log(credex);
		}
		catch (NoTrustedCertificateException ntcex)
		{
			Logger.log(ntcex);
		}
		catch (NotVerifiedAgainstChainException navex)
		{
			Logger.log(navex);
		}
		catch (NotVerifiedAgainstTrustedRoot tvex)
		{
			Logger.log(tvex);
		}

	}
	
	/**
	 * classes509 lib based tester...
	 * 
	 */
	private static void verify_PKCS1_4()
		throws IOException, InvalidSignatureInfoException
	{
		String fileName = "f1040_visibly_signed_with_sampleuser_by_xdo60.pdf";
		String dir = "D:/temp/testcases/signature/20061114/";

		String sourceFileName = dir + fileName;

		int[] offsets = new int[4];
		offsets[0] = 0;
		offsets[1] = 237553;
		offsets[2] = 237819;
		offsets[3] = 6887;

		int[] lengths = new int[4];
		lengths[0] = offsets[1];
		lengths[1] = offsets[2] - offsets[1];
		lengths[2] = offsets[3];

		RandomAccessFile raf = new RandomAccessFile(sourceFileName, "r");

		byte[] byterange0 = new byte[offsets[1]];
		raf.read(byterange0);

		raf.seek(offsets[2]);
		byte[] byterange1 = new byte[lengths[2]];
		raf.read(byterange1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(byterange0);
		baos.write(byterange1);
		byterange0 = null;
		byterange1 = null;

		int the_50 = 2596;
		byte[] certificateBytes = new byte[the_50];
		raf.seek(234945);
		raf.read(certificateBytes); 

		int the_55 = 266;
		byte[] signatureValueBytes = new byte[the_55];
		raf.seek(237553);
		raf.read(signatureValueBytes); 

		Verifier verifier =
				new Verifier(signatureValueBytes, certificateBytes);
		verifier.updateData(baos.toByteArray());
		baos.close();

		boolean result = verifier.verifyDocument();
		String STATUS = result ? "not " : "";
		Logger.log("The document has " + STATUS + "been changed.",
				   1);

		// This should be provided by the PDF reader
		Vector trusted = new Vector(1);
		// Get it from file!
		trusted.addElement(new X509(new File("D:/temp/testcases/signature/certificates/PCA1ss_v4.509.cer")));

		try
		{
			if (verifier.verifyCertificates(trusted, null, null))
			{
				Logger.log("The certificate could be verified against the trusted certificates.",
						   1);
			}
			else
			{
				Logger.log("The certificate can't be verified.",
						   1);
			}

			if (verifier.verifyCertificates(trusted, null, null))
			{
				Logger.log("The certificate could be verified against the trusted certificates.",
						   1);
			}
			else
			{
				Logger.log("The certificate can't be verified.",
						   1);
			}
		}
		catch (CertificateNotYetValidException cnyvex)
		{
			Logger.log(cnyvex);
		}
		catch (CertificateExpiredException cexpiredex)
		{
			Logger.log(cexpiredex);
		}
		catch (CertificateRevokedException credex)
		{
			Logger.log(credex);
		}
		catch (NoTrustedCertificateException ntcex)
		{
			Logger.log(ntcex);
		}
		catch (NotVerifiedAgainstChainException navex)
		{
			Logger.log(navex);
		}
		catch (NotVerifiedAgainstTrustedRoot tvex)
		{
			Logger.log(tvex);
		}

	}

	/**
	 * classes509 lib based tester...
	 *
	 */
	private static void verify_PKCS1_3() throws Throwable
	{
		String fileName = 
                "f1040_visibly_signed_with_sampleuser_by_xdo60_mod.pdf";
		String dir = "D:/temp/testcases/signature/20061114/";

		String sourceFileName = dir + fileName;

		int[] offsets = new int[4];
		offsets[0] = 0;
		offsets[1] = 237553;
		offsets[2] = 237819;
		offsets[3] = 6887;

		int[] lengths = new int[4];
		lengths[0] = offsets[1];
		lengths[1] = offsets[2] - offsets[1];
		lengths[2] = offsets[3];

		RandomAccessFile raf = new RandomAccessFile(sourceFileName, "r");

		byte[] byterange0 = new byte[offsets[1]];
		raf.read(byterange0);

		raf.seek(offsets[2]);
		byte[] byterange1 = new byte[lengths[2]];
		raf.read(byterange1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(byterange0);
		baos.write(byterange1);
		byterange0 = null;
		byterange1 = null;

		int the_50 = 2596;
		byte[] certificateBytes = new byte[the_50];
		raf.seek(234945);
		raf.read(certificateBytes);

		int the_55 = 266;
		byte[] signatureValueBytes = new byte[the_55];
		raf.seek(237553);
		raf.read(signatureValueBytes);

		Verifier verifier = 
					new Verifier(signatureValueBytes, certificateBytes);
		verifier.updateData(baos.toByteArray());
		baos.close();

		boolean result = verifier.verifyDocument();
		String STATUS = result ? "not " : "";
		Logger.log("The document has " + STATUS + "been changed.", 1);

	}
	
	/**
	 * classes509 lib based tester...
	 * 
	 */
	private static void verify_PKCS1_2() throws Throwable
	{
		String fileName = "f1040_visibly_signed_with_sampleuser_by_xdo60.pdf";
		String dir = "D:/temp/testcases/signature/20061114/";
		String sourceFileName = dir + fileName;

		int[] offsets = new int[4];
		offsets[0] = 0;
		offsets[1] = 237553;
		offsets[2] = 237819;
		offsets[3] = 6887;

		int[] lengths = new int[4];
		lengths[0] = offsets[1];
		lengths[1] = offsets[2] - offsets[1];
		lengths[2] = offsets[3];

		RandomAccessFile raf = new RandomAccessFile(sourceFileName, "r");

		byte[] byterange0 = new byte[offsets[1]];
		raf.read(byterange0);

		raf.seek(offsets[2]);
		byte[] byterange1 = new byte[lengths[2]];
		raf.read(byterange1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(byterange0);
		baos.write(byterange1);
		byterange0 = null;
		byterange1 = null;

		int the_50 = 2596;
		byte[] certificateBytes = new byte[the_50];
		raf.seek(234945);
		raf.read(certificateBytes); 

		int the_55 = 266;
		byte[] signatureValueBytes = new byte[the_55];
		raf.seek(237553);
		raf.read(signatureValueBytes); 

		Verifier verifier = new Verifier(signatureValueBytes, certificateBytes);
		verifier.updateData(baos.toByteArray());
		baos.close();

		boolean result = verifier.verifyDocument();
		String STATUS = result ? "not " : "";
		Logger.log("The document has " + STATUS + "been changed.", 1);

	}

	/**
	 * classes509 lib based tester...
	 * 
	 */
	private static void verify_PKCS1_1() throws Throwable
	{
		String fileName = "acrobat5_sign.pdf";
		String dir = "M:/doc_root/xdo_docs/6.0/signature/test/";
		String sourceFileName = dir + fileName;
		String targetFileName = dir + ".signature";

		int[] offsets = new int[4];
		offsets[0] = 0;
		offsets[1] = 92180;
		offsets[2] = 92446;
		offsets[3] = 4855;

		int[] lengths = new int[4];
		lengths[0] = offsets[1];
		lengths[1] = offsets[2] - offsets[1];
		lengths[2] = offsets[3];

		RandomAccessFile raf = new RandomAccessFile(sourceFileName, "r");

		byte[] byterange0 = new byte[offsets[1]];
		raf.read(byterange0);

		raf.seek(offsets[2]);
		byte[] byterange1 = new byte[lengths[2]];
		raf.read(byterange1);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(byterange0);
		baos.write(byterange1);
		byterange0 = null;
		byterange1 = null;

		int the_50 = 536;
		byte[] certificateBytes = new byte[the_50];
		raf.seek(91633);
		raf.read(certificateBytes);

		int the_55 = 266;
		byte[] signatureValueBytes = new byte[the_55];
		raf.seek(92180);
		raf.read(signatureValueBytes);

		Verifier verifier =
				new Verifier(signatureValueBytes,
								   certificateBytes);
		verifier.updateData(baos.toByteArray());
		baos.close();

		boolean result = verifier.verifyDocument();
		String STATUS = result ? "not " : "";
		Logger.log("The document has " + STATUS + "been changed.",
				   1);
	}
}
