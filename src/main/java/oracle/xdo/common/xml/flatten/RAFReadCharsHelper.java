/*
 * Reads a count of chars from a RandomAccessFile into a reusable per-thread buffer and returns
 * them as a String; readChars gets or creates the calling thread's helper and sizes its buffer,
 * then _readChars fills it.
 */
package oracle.xdo.common.xml.flatten;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Single threaded implementation of char reader **/ 
class RAFReadCharsHelper {
	/** once per thread cache **/
	private final static ThreadLocal<RAFReadCharsHelper> sInstance = new ThreadLocal<RAFReadCharsHelper>();
	
	/** buffer to read into **/
	char [] mValBuff;
	
public RAFReadCharsHelper() {
	super();
	mValBuff = new char[1024];
}

public static String readChars(final int lng, final RandomAccessFile file) throws IOException {
	RAFReadCharsHelper obj = sInstance.get();
	if(obj == null) {
		obj = new RAFReadCharsHelper();
		sInstance.set(obj);
	}
	if(lng > obj.mValBuff.length) {
		int size = obj.mValBuff.length;
		// The size doubles from the current length until it fits, so a request for 3000 chars
		// grows the buffer from 1024 to 2048 to 4096.
		while( size < lng  ) {
			size *= 2;
		}
		obj.mValBuff = new char[size];
	}
	
	return obj._readChars(lng, file);
}

private String _readChars(final int lng, final RandomAccessFile file) throws IOException {
	for (int i = 0; i < lng;i++) {
		mValBuff[i] = file.readChar();
	}
	return String.valueOf(mValBuff, 0, lng);
}

} // end RAFReadCharsHelper
