package oracle.xdo.common.font;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.log.Logger;

/**
 * Parse PostScript Type 1 Font (PFB File).
 *
 * The PFB file is divided into three or more sections.
 *
 * Section 1 contains ASCII text, should be a header comment such as
 * %!PS-AdobeFont-1.0: Times New Roman 002.001
 *
 * Section 2 contains binary, which is the actual font data in a proprietary
 * binary format.
 *
 * Section 3 is ASCII text, which should start with the string
 * "0000000000000".
 * 
 */
public class PFBFontParser {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/PFBFontParser.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
  protected PFBFontData mData;

  public PFBFontParser() {
    super();
  }

  public PFBFontData getFontData() {
    return mData;
  }


  /**
   * Parse a PFB file specified by the pfbFile.
   *
   @param pfbFile File object pointing to a pfb file.
   @exception XDORuntimeException Any exceptions during parsing.
   */
  public void parse(File pfbFile) throws XDORuntimeException {
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(pfbFile);

      parse(fis);

      fis.close();

    } catch (Exception e) {
      // Every failure, I/O or format, is logged and rethrown unchecked with its message.
      Logger.log(e);
      throw new XDORuntimeException(e.getMessage());
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Parse PFB font data from an input stream.
   */
  public void parse(InputStream is) throws Exception {
    BufferedInputStream bis = new BufferedInputStream(is, 1024);
    DataInputStream dis = new DataInputStream(bis);
    int fontType;

    // Peek at the first byte to check what type of PFB file.
    dis.mark(4);
    // The byte is read and then reset, so the chosen parser starts again at byte 0 and checks the
    // header byte itself. An empty stream gives -1 and takes the raw path.
    fontType = dis.read();
    dis.reset();

    // Each call replaces the result of any earlier parse.
    mData = new PFBFontData();

    if (fontType == PFBFontData.MAGIC_PC) {
      mData.setType(PFBFontData.TYPE_PC);
      parsePCPFB(dis);
    } else {
      mData.setType(PFBFontData.TYPE_RAW);
      parseRawPFB(dis);
    }
  }

  // Swap the byte order of a 32-bit value.
  private final static int LE(int i) {
    // DataInputStream.readInt is big-endian, while segment lengths are little-endian. Bytes 10 27
    // 00 00 read as 0x10270000 and swap to 0x2710, which is 10000.
    return ((i << 24) & 0xffffff00) |
           ((i << 8) & 0xff0000) |
           ((i >> 8) & 0xff00) |
           ((i >> 24) & 0xff);
  }

  /**
   * Each segment is the byte 0x80, a type byte and a 4-byte little-endian length, followed by that
   * many bytes.
   */
  protected void parsePCPFB(DataInputStream dis) throws Exception {
    int type;
    int header;
    int length;
    byte[] buffer;

    // Section 1
    header = dis.read();

    if (header != PFBFontData.MAGIC_PC) {
      throw new IOException("Invalid PC PFB header in Section 1: 0x" +
                            Integer.toHexString(header));
    }

    type = dis.read();
    length = LE(dis.readInt());
    buffer = readSection(dis, length);
    mData.setSection1(buffer);

    // Section 2
    header = dis.read();

    if (header != PFBFontData.MAGIC_PC) {
      throw new IOException("Invalid PC PFB header in Section 2: 0x" +
                            Integer.toHexString(header));
    }

    int binaryType = dis.read();
    length = LE(dis.readInt());
    ByteArrayOutputStream binary = new ByteArrayOutputStream();
    binary.write(readSection(dis, length));

    // Section 3; the binary part may be split across several segments of the same type before it.
    while (true) {
      // At end of stream read returns -1, which fails this check and is reported as 0xffffffff.
      header = dis.read();

      if (header != PFBFontData.MAGIC_PC) {
        throw new IOException("Invalid PC PFB header in Section 3: 0x" +
                              Integer.toHexString(header));
      }

      type = dis.read();
      // The first segment of another type begins section 3. Its header and type are already
      // consumed, so only its length remains to read.
      if (type != binaryType)
        break;
      length = LE(dis.readInt());
      binary.write(readSection(dis, length));
    }
    mData.setSection2(binary.toByteArray());

    length = LE(dis.readInt());
    buffer = readSection(dis, length);
    mData.setSection3(buffer);
  }

  // Read a section of the given length, growing the buffer as data arrives.
  private static byte[] readSection(DataInputStream dis, int length)
    throws IOException {
    // A length above 2^31 - 1 arrives here negative after the byte swap.
    if (length < 0) {
      throw new IOException("Invalid PC PFB section length: " + length);
    }

    byte[] chunk = new byte[8192];
    // Capacity is capped at one chunk, so a large declared length allocates nothing up front. The
    // buffer grows as bytes arrive.
    ByteArrayOutputStream bos =
      new ByteArrayOutputStream(Math.min(length, chunk.length));
    int remaining = length;

    while (remaining > 0) {
      // read may return fewer bytes than asked, so the loop runs until the declared length is met.
      // A length of 0 yields an empty array.
      int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) {
        throw new EOFException();
      }
      bos.write(chunk, 0, n);
      remaining -= n;
    }

    return bos.toByteArray();
  }

  protected void parseRawPFB(DataInputStream dis) throws Exception {
    throw new IOException("Raw PFB is not suppported yet");
  }

  public final static void main(String [] args) {
    PFBFontParser parser = new PFBFontParser();

    parser.parse(new File(args[0]));

    PFBFontData data = parser.getFontData();

    // Print info about the font file.
    System.out.println(data);

    // Dump Section 2 (Binary part) in decoded format
    System.out.println(new String(data.getDecryptedSection2()));
  }
}
