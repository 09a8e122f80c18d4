/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, either on whole byte arrays or
 * through wrapping streams. Each encrypting path draws a fresh random 16-byte IV and writes it
 * before the ciphertext. Each decrypting path reads the first 16 bytes back as the IV, so output
 * of either encrypting method can be fed to either decrypting method with the same key.
 */
package oracle.xdo.common.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class JCEAESUtil {

	public static byte[] encrypt(byte[] in, byte[] key) 
		throws NoSuchAlgorithmException, NoSuchPaddingException,
		InvalidKeyException, IllegalBlockSizeException, BadPaddingException,
		InvalidAlgorithmParameterException {

		byte[] iv = generateIV();
		Cipher c = getCipher(key, iv, Cipher.ENCRYPT_MODE);
		byte[] raw = c.doFinal(in);

		// The result is the IV plus the ciphertext, and padding rounds the input up to the next
		// multiple of 16, adding a full block when it is already aligned, so 20 bytes give
		// 32+16=48 and 32 bytes give 48+16=64.
		byte[] encrypted = new byte[raw.length + 16];
		System.arraycopy(iv, 0, encrypted, 0, 16);
		System.arraycopy(raw, 0, encrypted, 16, raw.length);

		return encrypted;
	}

	public static OutputStream getCipherOutputStream(OutputStream out, byte[] key) 
		throws NoSuchAlgorithmException, IOException, InvalidKeyException, NoSuchPaddingException, InvalidAlgorithmParameterException { 
	
		byte[] iv = generateIV();
		// The IV goes to out at once, before any data; the final padded block reaches out only
		// when the returned stream is closed.
		out.write(iv);
		Cipher c = getCipher(key, iv, Cipher.ENCRYPT_MODE);

		return new CipherOutputStream(out, c);
	}

	public static byte[] decrypt(byte[] in, byte[] key) 
		throws NoSuchAlgorithmException, NoSuchPaddingException, 
		InvalidKeyException, InvalidAlgorithmParameterException,
		IllegalBlockSizeException, BadPaddingException {

		byte[] iv = new byte[16];
		// Input shorter than 16 bytes makes this copy throw.
		System.arraycopy(in, 0, iv, 0, 16);

		Cipher c = getCipher(key, iv, Cipher.DECRYPT_MODE);
		byte[] output = c.doFinal(in, 16, in.length - 16);
		return output;
	}	

	public static InputStream getCipherInputStream(InputStream in, byte[] key) 
		throws NoSuchAlgorithmException, GeneralSecurityException, IOException {
		
		byte[] iv = new byte[16];
		// A single read may return fewer than 16 bytes, so read until the IV is filled.
		int n = 0;
		while (n < iv.length) {
			int r = in.read(iv, n, iv.length - n);
			// End of stream stops the loop, leaving any unread IV bytes at zero.
			if (r < 0) {
				break;
			}
			n += r;
		}

		Cipher c = getCipher(key, iv, Cipher.DECRYPT_MODE);

		return new CipherInputStream(in, c);
	}

	private static Cipher getCipher(byte[] key, byte[] iv, int mode) 
		throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {

		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKey sk = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		c.init(mode, sk, ivSpec);

		return c;
	}

	private static byte[] generateIV() throws NoSuchAlgorithmException {

		byte[] iv = new byte[16];
		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(iv);

		return iv;
	}
	
}
