package oracle.xdo.common.xml.table.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

import oracle.xdo.common.xml.table.XTConstants;

/**
 * Reads and writes strings, value types and properties in the binary table files: a string is
 * its length as an int (-1 for null) followed by its UTF-16 chars.
 */
public final class DataIO
{
  /**
   * values() is cached because it copies the array on every call. The stored byte is an index into
   * it, so reordering DTYPE breaks files already written.
   */
  private static final XTConstants.DTYPE[] DTYPES = XTConstants.DTYPE.values();

  private DataIO()
  {
  }

  public static void writeStr(DataOutput out, String s) throws IOException
  {
    if (s == null)
    {
      // -1 marks null, so it is told apart from "", which has length 0.
      out.writeInt(-1);
      return;
    }
    // The length counts UTF-16 chars, not bytes.
    out.writeInt(s.length());
    // char by char: RandomAccessFile.writeChars bypasses a buffered subclass's write()
    for (int i = 0; i < s.length(); i++)
      out.writeChar(s.charAt(i));
  }

  /**
   * @param sb a buffer to reuse; its content is replaced
   */
  public static String readStr(DataInput in, StringBuilder sb) throws IOException
  {
    int len = in.readInt();
    // Any negative length reads as null.
    if (len < 0)
      return null;
    // Cleared first, so earlier content of the buffer is not part of the result.
    sb.setLength(0);
    for (int i = 0; i < len; i++)
      sb.append(in.readChar());
    return sb.toString();
  }

  public static void writeDTYPE(DataOutput out, XTConstants.DTYPE type) throws IOException
  {
    // -1 stands for null; an ordinal above 127 would not fit the signed byte.
    out.writeByte(type == null ? -1 : type.ordinal());
  }

  public static XTConstants.DTYPE readDTYPE(DataInput in) throws IOException
  {
    int i = in.readByte();
    return i < 0 ? null : DTYPES[i];
  }

  /** The count as an int, then each key and value. */
  public static void writeProperties(DataOutput out, Properties props) throws IOException
  {
    // Includes keys from the defaults; only pairs whose key and value are both Strings are
    // written.
    Set<String> keys = props.stringPropertyNames();
    out.writeInt(keys.size());
    for (String key : keys)
    {
      writeStr(out, key);
      writeStr(out, props.getProperty(key));
    }
  }
}
