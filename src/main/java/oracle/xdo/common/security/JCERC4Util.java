/*
 * Wraps the JCE RC4 cipher for whole byte arrays and for streams, building a new cipher from the
 * key on each call through one private factory. Unlike the AES helper, nothing is written before
 * the output, and since RC4 has no padding the ciphertext is as long as the plaintext.
 */
package oracle.xdo.common.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class JCERC4Util {

	public static byte[] encrypt(byte[] in, byte[] key) 
		throws NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		
		Cipher c = getCipher(key, Cipher.ENCRYPT_MODE);
		byte[] encrypted = c.doFinal(in);
	
		return encrypted;
	}	

	public static OutputStream getCipherOutputStream(OutputStream out, byte[] key) 
		throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException { 
	
		Cipher c = getCipher(key, Cipher.ENCRYPT_MODE);
		// Bytes pass through the cipher as they are written; closing the returned stream finishes
		// the cipher and closes out.
		return new CipherOutputStream(out, c);
	}

	public static byte[] decrypt(byte[] in, byte[] key) 
		throws NoSuchAlgorithmException, NoSuchPaddingException, 
		InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
			
		Cipher c = getCipher(key, Cipher.DECRYPT_MODE);
		byte[] output = c.doFinal(in);

		return output;
	}	

	public static InputStream getCipherInputStream(InputStream in, byte[] key) 
		throws NoSuchAlgorithmException, GeneralSecurityException {

		Cipher c = getCipher(key, Cipher.DECRYPT_MODE);
		// The returned stream decrypts lazily as it is read, consuming in directly.
		return new CipherInputStream(in, c);
	}

	private static Cipher getCipher(byte[] key, int mode) 
		throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		// Key bytes are used as given; the provider rejects lengths it does not support with
		// InvalidKeyException at init.
		SecretKey sk = new SecretKeySpec(key, "RC4");
		Cipher c = Cipher.getInstance("RC4");
		// RC4 is symmetric, so the same mode serves both directions.
		(c).init(Cipher.DECRYPT_MODE, sk);

		return c;
	}

}
