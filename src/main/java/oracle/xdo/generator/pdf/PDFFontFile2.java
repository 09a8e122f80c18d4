/*
 * Font file stream: a TrueType subset writes itself, while a Type 1 font is read from its PFB file
 * segment by segment. The segment payloads are appended to the stream, and their sizes are
 * recorded as Length1 to Length3 before the stream is written.
 */
package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.xdo.common.font.subset.PDFTTFSubset;

/** An embedded font program: a Type 1 font from a PFB file, or a TrueType subset. */
public class PDFFontFile2 extends PDFStream
{
  private String       mPFBPath;
  private PDFTTFSubset mSub;

  public PDFFontFile2(int objNo, int genNo, String pfbPath)
  {
    super(objNo, genNo, 0);
    mPFBPath = pfbPath;
  }

  public PDFFontFile2(int objNo, int genNo, PDFTTFSubset sub)
  {
    super(objNo, genNo, 0);
    mSub = sub;
  }

  public long output(OutputStream out) throws IOException
  {
    if(mSub != null)
      return mSub.writeFontFile2(out);
    // A PFB file is a row of segments: 0x80, type (1 text, 2 binary, 3 end), 4-byte length.
    int[] len = new int[3];
    InputStream in = new FileInputStream(mPFBPath);
    try
    {
      byte[] head = new byte[6];
      int seg = 0;
      // Reading stops at the end segment (type 3), at a header that does not start with 0x80, or
      // at a short read.
      while(in.read(head, 0, 2) == 2 && (head[0] & 255) == 0x80 && head[1] != 3)
      {
        if(in.read(head, 2, 4) != 4) break;
        // The length is little-endian; for example, the bytes 10 02 00 00 give 528.
        int n = (head[2] & 255) | (head[3] & 255) << 8 | (head[4] & 255) << 16 | (head[5] & 255) << 24;
        byte[] b = new byte[n];
        int off = 0;
        while(off < n)
        {
          int r = in.read(b, off, n - off);
          if(r < 0) break;
          off += r;
        }
        append(b, 0, off);
        // The first segment counts toward Length1, the second toward Length2, and any later ones
        // toward Length3.
        len[Math.min(seg++, 2)] += off;
      }
    }
    finally
    {
      in.close();
    }
    setAdditionalEntries("/Length1 " + len[0] + "/Length2 " + len[1] + "/Length3 " + len[2]);
    return super.output(out);
  }
}
