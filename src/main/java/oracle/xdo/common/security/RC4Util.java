/*
 * Implements RC4 directly: a 256-byte state is scrambled by the key, then each input byte is XORed
 * with the next keystream byte, overwriting in and returning that same array.
 */
package oracle.xdo.common.security;

public class RC4Util {

	public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/common/security/RC4Util.java /main/5 2010/09/28 15:16:42 usertwo Exp $";

	public static byte[] encrypt(byte[] in, byte[] key) {
		int x;
		int y;
		int xorIndex;
		byte[] state = new byte[256];
		int index1 = 0;
		int index2 = 0;
		int length = key.length;

		for (int i=0; i < 256; i++) 
			state[i] = (byte)i;

		for(int i=0; i < 256; i++) {
			// Masking with 0xff turns the signed byte sum into an index from 0 to 255; an empty
			// key throws here.
			index2 = ( (key[index1]) + (state[i]) + index2) & 0xff;

			byte b= state[index2];
			state[index2] = state[i];
			state[i] = b;

  			index1 = (index1 + 1) % length;
		}

		x = 0;
		y = 0;
		xorIndex = 0;

		for (int i = 0; i < in.length; i++) {
			x = (x + 1) & 0xff; 
			y = (state[x] + y) & 0xff;
 
			byte b = state[y];
			state[y] = state[x];
			state[x] = b;
 
			// Java bytes are signed, so the sum is masked to get
			// an unsigned 8-bit index into the state table.
			xorIndex = (state[x] +state[y]) & 0xff;
 
			in[i] = (byte) (in[i] ^ state[xorIndex]);
		}
		
		return in;
	}

	public static byte[] decrypt(byte[] in, byte[] key) {
		// Same operation, since XOR with the same keystream undoes itself.
		return encrypt(in, key);		
	}
}
