/*
 * Builds small PDF files for the converters' tests, entirely in memory before a single write to
 * disk. The public methods lay out object dictionaries in a list, plus a map from list index to
 * raw stream bytes. The private writer numbers the objects from 1, records each object's byte
 * offset in the cross-reference table and ends with the trailer. Plain pages get
 * Deflate-compressed contents, while the encrypted variant encrypts strings and content with
 * PDFStandardSecurity under the number of the object that holds them.
 */
package oracle.xdo.pdf2x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;

import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.common.util.Hex;

/** Writes a test PDF: the given content stream (Flate-compressed), font /F1 Helvetica. */
public class TestPDF
{
  /**
   * Draws "Hello PDF2X" in 24-point /F1 at 72,700, then fills a red 200 by 50 rectangle and
   * strokes a blue 4-point line from 72,500 to 300,550.
   */
  public static final String CONTENT = "BT /F1 24 Tf 72 700 Td (Hello PDF2X) Tj ET\n"
    + "1 0 0 rg 72 600 200 50 re f 0 0 1 RG 4 w 72 500 m 300 550 l S";

  public static File write(File file) throws IOException
  {
    return write(file, CONTENT);
  }

  /** One page for each content stream; a null one gives a page without /Contents. */
  public static File write(File file, String... contents) throws IOException
  {
    List<String> objs = new ArrayList<String>();
    objs.add("<< /Type /Catalog /Pages 2 0 R >>");
    StringBuilder kids = new StringBuilder();
    // Catalog and Pages take objects 1 and 2, and each page then takes three (page, font,
    // content), so page p is object 3 + 3p: two pages give "3 0 R 6 0 R".
    for (int p = 0; p < contents.length; p++)
      kids.append(p == 0 ? "" : " ").append(3 + 3 * p).append(" 0 R");
    objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + contents.length + " >>");
    Map<Integer, byte[]> streams = new HashMap<Integer, byte[]>();
    for (int p = 0; p < contents.length; p++)
    {
      int n = 3 + 3 * p;
      objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 "
               + (n + 1) + " 0 R >> >>" + (contents[p] == null ? "" : " /Contents " + (n + 2) + " 0 R") + " >>");
      objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
      // A null content still gets an empty stream object, which is simply not referenced, so later
      // pages keep the 3 + 3p numbering.
      Deflater d = new Deflater();
      d.setInput((contents[p] == null ? "" : contents[p]).getBytes(StandardCharsets.ISO_8859_1));
      d.finish();
      byte[] buf = new byte[4096];
      byte[] data = Arrays.copyOf(buf, d.deflate(buf));
      // The key is the stream's zero-based list index, taken before the add; for the first page
      // that is 4, which the writer emits as object 5, the n + 2 named in /Contents.
      streams.put(objs.size(), data);
      objs.add("<< /Length " + data.length + " /Filter /FlateDecode >>\nstream\n");
    }
    return write(file, objs, streams, "");
  }

  /**
   * One page, RC4-encrypted with an empty user password: the page's resources, in which each hex
   * string is encrypted, and its unfiltered content stream.
   */
  public static File writeEncrypted(File file, String resources, String content) throws IOException
  {
    // The same 16 bytes feed the key derivation and become both entries of the trailer's /ID,
    // which a reader needs in order to derive the same key.
    byte[] id = "0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1);
    // The 2, -4 and 40 line up with /R 2, /P -4 and /Length 40 in the /Encrypt dictionary below.
    PDFStandardSecurity sec = new PDFStandardSecurity("", "owner", id, 2, -4, 40);
    Matcher m = Pattern.compile("<([0-9A-Fa-f]+)>").matcher(resources);
    StringBuffer res = new StringBuffer();
    while (m.find())
      m.appendReplacement(res, "<" + Hex.dump(sec.encrypt(Hex.parse(m.group(1)), 3, 0)) + ">");
    m.appendTail(res);
    // Content goes into object 4 with no /Filter, so its bytes are only encrypted, not compressed.
    byte[] data = sec.encrypt(content.getBytes(StandardCharsets.ISO_8859_1), 4, 0);
    String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources " + res + " /Contents 4 0 R >>",
      "<< /Length " + data.length + " >>\nstream\n", "<< /Filter /Standard /V 1 /R 2 /Length 40 /O <"
      + Hex.dump(sec.getO()) + "> /U <" + Hex.dump(sec.getU()) + "> /P -4 >>"};
    String fid = "<" + Hex.dump(id) + ">";
    return write(file, Arrays.asList(objs), Collections.singletonMap(3, data),
                 " /Encrypt 5 0 R /ID [" + fid + fid + "]");
  }

  /** Writes the objects, numbered from 1, each with its stream data where it has one, and the trailer's further entries. */
  private static File write(File file, List<String> objs, Map<Integer, byte[]> streams, String trailer) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Entry 0 is the required free entry, so the count and /Size are one more than the number of
    // objects.
    StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
    out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
    for (int i = 0; i < objs.size(); i++)
    {
      byte[] stream = streams.get(i);
      // The offset is taken before the "obj" header is written, so it points at the object's first
      // byte; ten digits keep every entry at 20 bytes.
      xref.append(String.format("%010d 00000 n \n", out.size()));
      out.write(((i + 1) + " 0 obj\n" + objs.get(i)).getBytes(StandardCharsets.ISO_8859_1));
      if (stream != null) out.write(stream);
      out.write(((stream != null ? "\nendstream" : "") + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
    }
    // startxref must give the offset of the xref keyword, which is where the body ends.
    int start = out.size();
    out.write((xref + "trailer\n<< /Size " + (objs.size() + 1) + " /Root 1 0 R" + trailer + " >>\nstartxref\n" + start
               + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
    Files.write(file.toPath(), out.toByteArray());
    return file;
  }
}
