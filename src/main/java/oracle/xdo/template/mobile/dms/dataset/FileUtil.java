/*
 * Stores strings in a RandomAccessFile as a length followed by UTF-16 chars, and closes streams
 * and StAX readers and writers without throwing. writeStr and readStr must be used as a pair at
 * the same file position, because readStr expects exactly the int-plus-chars layout that writeStr
 * produces. The close helpers ignore a null argument and log any exception at level 4 instead of
 * passing it on.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.common.log.Logger;

public class FileUtil
{
    public static void writeStr(final RandomAccessFile f,
                                final String s) throws IOException
    {
        if (s == null)
        {
            // A length of -1 marks null, so readStr can tell null apart from the empty string,
            // which is written as length 0 with no chars after it.
            f.writeInt(-1);
        }
        else
        {
            final int len = s.length();
            f.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                final char ch = s.charAt(i);
                // Each char takes two bytes, so "ab" occupies 4 bytes of length plus 4 bytes of
                // chars, 8 bytes in all.
                f.writeChar(ch);
            }
        }
    }

    public static String readStr(final RandomAccessFile f) throws IOException
    {
        final int len = f.readInt();
        // Any negative length reads back as null, matching the -1 that writeStr writes for null.
        if (len < 0) return null;
        final StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
        {
            final char ch = f.readChar();
            sb.append(ch);
        }
        final String result = sb.toString();
        sb.setLength(0);
        return result;
    }

    public static void safeCloseOutputStream(final OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (final Exception e)
            {
                // The exception is logged and dropped, so a failed close in a cleanup path does
                // not hide an earlier exception or stop later closes.
                Logger.log("safe close failed for outputstream",
                           4);
            }
        }
    }


    public static void safeCloseInputStream(final InputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (final Exception e)
            {
                Logger.log("safe close failed for InputStream",
                           4);
            }
        }
    }

    public static void safeCloseXMLStreamWriter(final XMLStreamWriter out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (final Exception e)
            {
                Logger.log("safe close failed for XMLStreamWriter",
                           4);
            }
        }
    }


    public static void safeCloseXMLStreamReader(final XMLStreamReader in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (final Exception e)
            {
                Logger.log("safe close failed for XMLStreamReader",
                           4);
            }
        }
    }

}
