/*
 * Tells whether a keyword's bytes occur in a stream, using a window as long as the keyword that
 * slides forward by a skip looked up from its last byte. On success the stream is left just past
 * the match, which callers use to find its offset. The scan exists twice, once per input type.
 */
package oracle.xdo.template.flash;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import oracle.xdo.common.io.RandomAccessFileOrMemory;

public class BMSearch {

    public static boolean search(RandomAccessFileOrMemory in,
                                 String keyword) throws IOException {
        // ISO-8859-1 maps each char to one byte, so the window and key lengths agree.
        byte key[] = keyword.getBytes("ISO-8859-1");
        byte buf[] = new byte[key.length];

        int keyLen = key.length;
        Hashtable skipTable = new Hashtable();
        // Each key byte maps to its distance from the key's end; later occurrences overwrite
        // earlier ones, so for "<data>" 'a' gets 1, '<' gets 5 and '>' gets 0.
        for(int i=0; i < keyLen; i++) {
            Byte b = new Byte(key[i]);
            int skip = (keyLen-i-1);
            skipTable.put((Object)b, (Object)new Integer(skip));
        }
        // Starting with the full key length makes the first read fill the whole window.
        int shift = keyLen;

        while (true) {

            int size = shiftAndRead(buf, shift, in);
            // A short read means the data ran out before a match, and the search returns false.
            if (size != shift) break;

            Integer s = (Integer)skipTable.get(
                      (Object)(new Byte(buf[keyLen-1])));
            // A last byte absent from the key lets the window jump its full length.
            if (s == null) {
                shift = keyLen;
                continue;
            } else {
                shift = s.intValue();
            }
            // Only when the last byte equals the key's last byte is the full window compared; a
            // mismatch advances by one.
            if (shift==0) {
                if (BMSearch.match(key, buf, keyLen)) return true;
                else shift=1;
            }
        }
        return false;
    }

    // shift buffer data to left, and read new data from file
    private static int shiftAndRead(byte data[], int shift,
                                    RandomAccessFileOrMemory in)
            throws IOException {
        int len = data.length;
        for(int i=shift; i < len; i++) {
            data[i-shift] = data[i];
        }
        int size = in.read(data, len-shift, shift);
        return size;
    }

    public static boolean search(InputStream in, String keyword)
            throws IOException {
        byte key[] = keyword.getBytes("ISO-8859-1");
        byte buf[] = new byte[key.length];

        int keyLen = key.length;
        Hashtable skipTable = new Hashtable();
        for(int i=0; i < keyLen; i++) {
            Byte b = new Byte(key[i]);
            int skip = (keyLen-i-1);
            skipTable.put((Object)b, (Object)new Integer(skip));
        }
        int shift = keyLen;

        while (true) {

            int size = shiftAndRead(buf, shift, in);
            if (size != shift) break;

            Integer s = (Integer)skipTable.get(
                (Object)(new Byte(buf[keyLen-1])));
            if (s == null) {
                shift = keyLen;
                continue;
            } else {
                shift = s.intValue();
            }
            if (shift==0) {
                if (BMSearch.match(key, buf, keyLen)) return true;
                else shift=1;
            }
        }
        return false;
    }

    private static int shiftAndRead(byte data[], int shift, InputStream in)
            throws IOException {
        int len = data.length;
        for(int i=shift; i < len; i++) {
            data[i-shift] = data[i];
        }
        int size = 0;
        // Loops because a stream read may return fewer bytes than asked; -1 stops it early with a
        // short count.
        while (size < shift) {
            int n = in.read(data, len-shift+size, shift-size);
            if (n < 0) break;
            size += n;
        }
        return size;
    }

    private static boolean match(byte d1[], byte d2[], int len) {
        for (int i=0; i<len; i++) {
            if (d1[i]!=d2[i]) return false;
        }
        return true;
    }
}
