package oracle.xdo.pdf2x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

/** Writes a one-page test PDF: the given content stream (Flate-compressed), font /F1 Helvetica. */
public class TestPDF
{
  public static final String CONTENT = "BT /F1 24 Tf 72 700 Td (Hello PDF2X) Tj ET\n"
    + "1 0 0 rg 72 600 200 50 re f 0 0 1 RG 4 w 72 500 m 300 550 l S";

  public static File write(File file) throws IOException
  {
    Deflater d = new Deflater();
    d.setInput(CONTENT.getBytes(StandardCharsets.ISO_8859_1));
    d.finish();
    byte[] buf = new byte[4096];
    byte[] data = java.util.Arrays.copyOf(buf, d.deflate(buf));
    String[] objs = {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
      "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
      "<< /Length " + data.length + " /Filter /FlateDecode >>\nstream\n" };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
    for (int i = 0; i < objs.length; i++)
    {
      xref.append(String.format("%010d 00000 n \n", out.size()));
      out.write(((i + 1) + " 0 obj\n" + objs[i]).getBytes(StandardCharsets.ISO_8859_1));
      if (i == 4) out.write(data);
      out.write(((i == 4 ? "\nendstream" : "") + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
    }
    int start = out.size();
    out.write((xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n")
              .getBytes(StandardCharsets.ISO_8859_1));
    Files.write(file.toPath(), out.toByteArray());
    return file;
  }
}
