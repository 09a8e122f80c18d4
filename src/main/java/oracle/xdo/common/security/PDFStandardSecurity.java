package oracle.xdo.common.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.xdo.common.log.Logger;

/**
 * PDF standard security handler: derives the O and U strings and the file key from the passwords,
 * then a per-object key for RC4 or AES.
 */
public final class PDFStandardSecurity {

	public static int ALGORITHM_RC4 = 0;

	public static int ALGORITHM_AES = 1;

	//Algorithm
	private int mAlgorithm = ALGORITHM_RC4;
	
	// Padding string.
	private static final byte[] mPad = { (byte)0x28, (byte)0xbf, (byte)0x4e, (byte)0x5e,
			(byte)0x4e, (byte)0x75, (byte)0x8a, (byte)0x41, (byte)0x64, (byte)0x00,
			(byte)0x4e, (byte)0x56, (byte)0xff, (byte)0xfa, (byte)0x01, (byte)0x08,
			(byte)0x2e, (byte)0x2e, (byte)0x00, (byte)0xb6, (byte)0xd0, (byte)0x68,
			(byte)0x3e, (byte)0x80, (byte)0x2f, (byte)0x0c, (byte)0xa9, (byte)0xfe,
			(byte)0x64, (byte)0x53, (byte)0x69, (byte)0x7a };

	// User password
	private String mUserPass;

	// Owner Password
	private String mOwnerPass;

	// Permissions
	private int mPermissions;

	// Document ID
	private byte[] mFileID;

	// Revision Number
	private int mRevision;

	// Key length
	private int mKeyLen;

	// O
	private byte[] mO;

	// U
	private byte[] mU;

	// The Encryption Key
	private byte[] mEncryptionKey;

	// Used as a hashing algorithm
	private MessageDigest mMD5;

	/**
	 * Defaults to encrypted metadata and RC4.
	 */
	public PDFStandardSecurity(String userPass, String ownerPass,
			byte[] fileID, int revision, int permissions, int keyLen) {		
			
			this(userPass, ownerPass, fileID, revision, permissions, keyLen, true, ALGORITHM_RC4);		
	}

	public PDFStandardSecurity(String userPass, String ownerPass,
			byte[] fileID, int revision, int permissions, int keyLen, boolean metadataEncrypted) {
			
			this(userPass, ownerPass, fileID, revision, permissions, keyLen, metadataEncrypted, ALGORITHM_RC4);	
	
	}

	/**
	 * Fields stay null if MD5 is unavailable, since the constructor returns early after logging.
	 */
	public PDFStandardSecurity(String userPass, String ownerPass,
			byte[] fileID, int revision, int permissions, int keyLen, boolean metadataEncrypted, int algorithm) {

		// Gets the input paramters
		mUserPass = userPass;
		mOwnerPass = ownerPass;
		mFileID = fileID;
		mRevision = revision;
		mPermissions = permissions;
		mKeyLen = keyLen;
		mAlgorithm = algorithm;

		// Creates a digest based on the MD5 encryption method.
		try {
			mMD5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.log("Unexpected error!! MD5 does not supported.", 5);
			return;
		}

		// Computes O caluse
		mO = computeO(mRevision, userPass, ownerPass);

		// Computes the encryption key
		mEncryptionKey = computeEncryptionKey(mRevision, mPad,
				userPass, mO, permissions, fileID, metadataEncrypted);

		// Computes U Clause
		mU = computeU(mRevision, mPad, fileID, mEncryptionKey);

	}

	/**
	 * Opens an existing document: O comes from the file instead of being computed, and no owner
	 * password is held.
	 */
	public PDFStandardSecurity(String userPass, byte[] O,
			byte[] fileID, int revision, int permissions, int keyLen, boolean metadataEncrypted){
		
		this(userPass, O, fileID, revision, permissions, keyLen, metadataEncrypted, ALGORITHM_RC4);

	}

	public PDFStandardSecurity(String userPass, byte[] O,
			byte[] fileID, int revision, int permissions, int keyLen, boolean metadataEncrypted, int algorithm){

		// Gets the input paramters
		mUserPass = userPass;
		mOwnerPass = null;
		mFileID = fileID;
		mRevision = revision;
		mPermissions = permissions;
		mKeyLen = keyLen;
		mO = O;
		mAlgorithm = algorithm;

		// Creates a digest based on the MD5 encryption method.
		try {
			mMD5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Logger.log("Unexpected error!! MD5 does not supported.", 5);
			return;
		}

		// Computes the encryption key
		mEncryptionKey = computeEncryptionKey(mRevision, mPad,
				userPass, mO, permissions, fileID, metadataEncrypted);

		// Computes U Clause
		mU = computeU(mRevision, mPad, fileID, mEncryptionKey);

	}

	/**
	 * Full-length comparison; false as soon as lengths differ.
	 */
	private static boolean equals(byte[] b1, byte[] b2) {
		int len1 = b1.length;
		int len2 = b2.length;
		
		if ( len1 != len2 ) return false;
		
		for (int i = 0; i < len1; i++) {

			if (b1[i] != b2[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares only the first len bytes; both arrays must be at least that long.
	 */
	private static boolean equals(byte[] b1, byte[] b2, int len) {
		for (int i = 0; i < len; i++)
			if (b1[i] != b2[i])
				return false;
		return true;
	}

	/**
		Each time a document is presented, the viewer performs
		the algorithm and compares the result with the encrypted
		U string in the encryption dictionary for the document.
		If the values are the same, the user password is correct.
		@param U	the 'U' string in the document
		@return true if the password is correct.
	*/
	public boolean authenticateUserPassword(byte[] U) {
		// From revision 3 on only the first 16 bytes of U are meaningful, as computeU35 fills just
		// those bytes of its 32-byte result.
		if (mRevision >= 3)
			if (equals(U, mU, 16))
				return true;
			else
				return false;
		else if (equals(U, mU))
			return true;
		else
			return false;
	}
	
	public boolean authenticateOwnerPassword(String ownerPass) {		
		// Recomputes O from the stored user password and the candidate owner password and compares
		// with the O in use.
		byte[] O = computeO(mRevision, mUserPass, ownerPass);
		
		if ( equals(O, mO) ) return true;
		
		return false;
	}

	/**
		@return Revision
	*/

	public int getRevision() {
		return mRevision;
	}
	
	/**
		@return Permission
	*/
	public int getPermissions() {
		return mPermissions;
	}

	/**
		@return keyLength
	*/
	public int getKeyLen() {
		return mKeyLen;
	}

	/**
		@return U string
	*/
	public byte[] getU() {
		return mU;
	}

	/**
		@return O string
	*/
	public byte[] getO() {
		return mO;
	}

/**
		@return Encryption Key
*/
	public byte[] getEncryptionKey() {
		return mEncryptionKey;
	}

	/**
	 * Per-object key: MD5 of the file key, the low 3 bytes of the object number and the low 2 of
	 * the generation, little-endian, plus four extra bytes for AES.
	 */
	private byte[] generateEncryptionKey(int objNo, int genNo) {
		int n = mKeyLen / 8;
		
		ByteArrayOutputStream ba = new ByteArrayOutputStream();

		try {
			ba.write(mEncryptionKey);
			ba.write((byte)objNo);
			ba.write((byte)(objNo >> 8));
			ba.write((byte)(objNo >> 16));
			ba.write((byte)genNo);
			ba.write((byte)(genNo >> 8));

			if (mAlgorithm == ALGORITHM_AES) {
				ba.write((byte) 0x73);
				ba.write((byte) 0x41);
				ba.write((byte) 0x6c);
				ba.write((byte) 0x54);
			}

		} catch (IOException e) {
			Logger.log(e);
		}

		byte[] digest = mMD5.digest(ba.toByteArray());
		// Length is file key bytes plus 5, capped at 16; a 40-bit key gives 10 bytes and a 128-bit
		// key gives 16.
		int keyLen = n + 5;
		if ( keyLen > 16 ) keyLen = 16;

		byte[] key = new byte[keyLen];
		System.arraycopy(digest, 0, key, 0, keyLen);

		return key;
	}

        /**
                Encrypt the data stream.

		@param data stream to be encrypted
		@param objNo Object Number
		@param genNo Generation Number
		@return encrypted stream
        */
	public byte[] encrypt(byte[] data, int objNo, int genNo) {

		byte[] key = generateEncryptionKey(objNo, genNo);

		if (mAlgorithm == ALGORITHM_AES) {
			return AESEncrypt(data, key);
		} 
		
		return RC4Encrypt(data, key);
	}

	public OutputStream getCipherOutputStream(OutputStream out, int objNo, int genNo) {
		byte[] key = generateEncryptionKey(objNo, genNo);
		
		if (mAlgorithm == ALGORITHM_AES) {
			return getAESOutputStream(out, key);
		}

		return getRC4OutputStream(out, key);
	}

	/**
		Decrypt the data stream
		@param data encrypted data stream
		@param objNo Object Number
		@param genNo Generation Number
		@return decrypted stream
	*/
	public byte[] decrypt(byte[] data, int objNo, int genNo) {
		
		byte[] key = generateEncryptionKey(objNo, genNo);

		if (mAlgorithm == ALGORITHM_AES) {
			return AESDecrypt(data, key);
		} 
		
		return RC4Decrypt(data, key);
	}	

	public InputStream getCipherInputStream(InputStream in, int objNo, int genNo) {
		byte[] key = generateEncryptionKey(objNo, genNo);
		
		if (mAlgorithm == ALGORITHM_AES) {
			return getAESInputStream(in, key);
		}

		return getRC4InputStream(in, key);
	}

	/**
		Pad or truncates the user password in order to get the
		necessary pass key.
		@param pass User password

    */
	private byte[] padPass(String pass) {
		// Result is always 32 bytes: password bytes first, then the start of the pad string.
		byte[] padded = new byte[32];

		if (pass == null)
			pass = "";

		// An empty or null password becomes the pad string itself.
		if (pass.equals("")) {
			System.arraycopy(mPad, 0, padded, 0, 32);
			return padded;
		}

		byte[] original;
		try {
			original = pass.getBytes("ISO8859_1");
		} catch (UnsupportedEncodingException e) {
			Logger.log("Unexpected exception: ISO8859_1 not supported.", 5);
			// Callers get null here, which would then fail inside MD5 or RC4.
			return null;
		}

		int n = original.length;
		// Passwords longer than 32 bytes are cut to 32.
		if (n >= 32) {
			System.arraycopy(original, 0, padded, 0, 32);
		} else {
			System.arraycopy(original, 0, padded, 0, n);
			System.arraycopy(mPad, 0, padded, n, 32 - n);
		}

		return padded;
	}

	/**
	 * The wrappers below log any failure and return null, so callers must be ready for null.
	 */
	private byte[] RC4Encrypt(byte[] data, byte[] key) {
		try {
			return JCERC4Util.encrypt(data, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
		
	}

	private byte[] RC4Decrypt(byte[] data, byte[] key) {
		try {
			return JCERC4Util.decrypt(data, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private OutputStream getRC4OutputStream(OutputStream out, byte[] key) {
		try {
			return JCERC4Util.getCipherOutputStream(out, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private InputStream getRC4InputStream(InputStream in, byte[] key) {
		try {
			return JCERC4Util.getCipherInputStream(in, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private byte[] AESEncrypt(byte[] data, byte[] key) {
		try {
			return JCEAESUtil.encrypt(data, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private byte[] AESDecrypt(byte[] data, byte[] key) {
		try {
			return JCEAESUtil.decrypt(data, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private OutputStream getAESOutputStream(OutputStream out, byte[] key) {
		try {
			return JCEAESUtil.getCipherOutputStream(out, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	private InputStream getAESInputStream(InputStream in, byte[] key) {
		try {
			return JCEAESUtil.getCipherInputStream(in, key);
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * XORs every key byte with the same small value, used for the rounds keyed 1 to 19.
	 */
	private byte[] XORKey(byte[] key, int val) {
		byte[] newKey = new byte[key.length];

		for (int i = 0; i < key.length; i++ ) {
			newKey[i] = (byte)(key[i] ^ val);
		}

		return newKey;
	}

	/**
		Computes the O clause value based on user and owner's passwords
		and revision number
		@param revision revision number
		@param userPass user password
		@param ownerPass owner password. If this value is null, user password
		is used to create owner password.
		@return O string
	*/
	private byte[] computeO(int revision, String userPass, String ownerPass) {
		byte[] padded;

		// Initializes with owner's password or user's password
		// if owner's password is null.
		if (ownerPass == null || ownerPass.equals("")) {
			padded = padPass(userPass);
		} else {
			padded = padPass(ownerPass);
		}

		// Creates the digest.
		byte[] digest = mMD5.digest(padded);

		byte[] key;

		// For revision 3 or higher, md5 digest needs to be iterated
		// 50 times.
		if (revision >= 3) {
			// Revision 3 and up rehashes the digest 50 more times and keeps 16 bytes; older
			// revisions keep 5 bytes.
			for (int i = 0; i < 50; i++) {
				digest = mMD5.digest(digest);
			}

			key = new byte[16];
			System.arraycopy(digest, 0, key, 0, 16);
		} else {
			key = new byte[5];
			System.arraycopy(digest, 0, key, 0, 5);
		}
		
		// Encrypts the pad string based on RC4 method
		byte[] result = RC4Encrypt(padPass(userPass), key);		

		// Encrypts the result 19 times (total 20 times) when revision >= 3.
		if (revision >= 3) {
			// Round i uses the key XORed with i, so rounds 1 to 19 follow the first plain-key
			// round, 20 in all.
			for (int i = 1; i <= 19; i++) {
				result = RC4Encrypt(result, XORKey(key, i));
			}
		}

		return result;		
	}

	/**
	 * Before revision 3, U is the pad string RC4-encrypted with the file key, 32 bytes.
	 */
	private byte[] computeU34(byte[] pad, byte[] encriptionKey) {
		return RC4Encrypt(pad, encriptionKey);
	}

	private byte[] computeU35(byte[] pad, byte[] fileID, byte[] encriptionKey) {
		// Feeds MD-5 with padded password bytes and document ID.
		// Then gets MD-5 digest out of it.
		mMD5.update(pad);
		// The digest covers the pad and then the file ID in that order.
		byte[] digest = mMD5.digest(fileID);			
		byte[] tmp;

		// Encrypts the digest with RC4 with the given key
		// 20 times. Initially, digest is encrypted with an original
		// key, then the key is XORed with 19 integer values between 1
		// and 19 and encrypted with those modified keys.
		tmp = RC4Encrypt(digest, encriptionKey);
		for (int i = 1; i<= 19; i++) 
			tmp = RC4Encrypt(tmp, XORKey(encriptionKey, i));
		// Only the first 16 bytes hold the result; the other 16 stay zero.
		byte[] result= new byte[32];
		System.arraycopy(tmp, 0, result, 0, 16);
		
		return result;
	}

	private byte[] computeU(int revision, byte[] pad, byte[] fileID, byte[] encriptionKey) {
		byte[] result;

		if (revision >= 3) {
			result = computeU35(pad, fileID, encriptionKey);
		} else {	
			result = computeU34(pad, encriptionKey);
		}
				
		return result;
	}

	/**
		Creates the encryption key based on the revision number, pad, user password,
		O string, permissions and document ID.
		@param pad 32-byte pad string
		@param userPass User password
		@param o O string
		@param permissions Permissions
		@param fileID Document ID
		
	*/
	private byte[] computeEncryptionKey(int revision, byte[] pad, 
		String userPass, byte[] o, int permissions, byte[] fileID, boolean metadataEncrypted)
	{
		// Hash order is padded password, O, permissions as 4 little-endian bytes, file ID, then
		// 0xFFFFFFFF only if metadata is left in the clear.
		byte []b = new byte[4];

		// Feeds padded password bytes to MD-5
		mMD5.update(padPass(userPass));
		
		// Feeds O string bytes to MD-5
		mMD5.update(o);
		
		// Feeds the permission bytes to MD-5
		b[0] = (byte)permissions;
		b[1] = (byte)(permissions >> 8);
		b[2] = (byte)(permissions >> 16);
		b[3] = (byte)(permissions >> 24);
		mMD5.update(b);
		
		// Feeds document ID to MD-5
		byte[] digest;

		// Feeds 0xffffffff bytes into the digest when metadata is not encrypted.
 	    if (revision >= 4 && !metadataEncrypted) {
			byte[] f = {	(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff };
		    mMD5.update(fileID);
		    digest = mMD5.digest(f);
 	   } else {
 	       digest = mMD5.digest(fileID);
	    }

		// Iterates 50 times if the revision number is 3 or higher.
		if (revision >= 3) {
			for (int i = 0; i < 50; i++) {
				digest = mMD5.digest(digest);
			}	
		}

		// Gets the first n bytes of the previous digest based on the key length.
		
		byte[] result = new byte[mKeyLen / 8];
		// Keeps keyLen / 8 bytes, so keyLen above 128 throws from arraycopy, since an MD5 digest
		// is 16 bytes.
		System.arraycopy(digest, 0, result, 0, mKeyLen / 8);
			
		return result;
	}
}
