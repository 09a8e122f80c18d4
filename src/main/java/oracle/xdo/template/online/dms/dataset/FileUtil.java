/*
 * Static helpers for storing strings in a RandomAccessFile in binary form and for closing streams
 * without throwing. writeStr and readStr form a pair: readStr expects exactly the layout writeStr
 * produces, so values must be read back in the order they were written. Each of the four close
 * helpers ignores null and calls close. On an exception it only logs a message, so these helpers
 * fit finally blocks where a close failure must not hide an earlier error.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.common.log.Logger;

public class FileUtil {

    public FileUtil() {
        super();

    }

    /**
     * The layout is a 4-byte length followed by two bytes per char. Null is written as length -1
     * with no chars, so "ab" takes 4 + 2 + 2 = 8 bytes.
     */
    public static void writeStr(RandomAccessFile file, String str) throws IOException {
        if (str == null) {
            file.writeInt(-1);
        } else {
            int len = str.length();
            file.writeInt(len);
            for (int i = 0; i < len; ++i) {
                char ch = str.charAt(i);
                file.writeChar(ch);
            }
        }
    }

    /**
     * Any negative length read back gives null, matching the -1 marker. Otherwise exactly len
     * chars are consumed, which leaves the file pointer just past the string.
     */
    public static String readStr(RandomAccessFile file) throws IOException {
        int len = file.readInt();
        if (len < 0) {
            return null;
        } else {
            StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; ++i) {
                char ch = file.readChar();
                sb.append(ch);
            }
            String result = sb.toString();
            sb.setLength(0);
            return result;
        }
    }

    public static void safeCloseOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Logger.log("safe close failed for outputstream",
                           4);
            }
        }
    }
    
    public static void safeCloseInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Logger.log("safe close failed for InputStream",
                           4);
            }
        }
    }

    public static void safeCloseXMLStreamWriter(XMLStreamWriter out) {
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Logger.log("safe close failed for XMLStreamWriter",
                           4);
            }
        }
    }
    
    public static void safeCloseXMLStreamReader(XMLStreamReader in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Logger.log("safe close failed for XMLStreamReader",
                           4);
            }
        }
    }

}
