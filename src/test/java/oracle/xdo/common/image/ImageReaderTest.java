/*
 * Checks that ImageReader.load recognises PNG, GIF, BMP, TIFF, JPEG, PNM and a RAW format from the
 * bytes alone. It must report the format code and size and return RGB data with one byte per
 * channel. Most inputs are a 3 x 2 image written by ImageIO. The PNM, RAW, version 5 BMP and
 * progressive JPEG inputs are built by hand or from edited ImageIO metadata. Pixels are compared
 * with a tolerance of 8 per channel.
 */
package oracle.xdo.common.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ImageReaderTest {
  /**
   * The pixels are in row order: red, green, blue on the first row, then white, black and mid
   * gray.
   */
  static final int[] PX = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0, 0x808080 }; // 3 x 2

  @Test
  void decodesEveryFormat() throws Exception {
    BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, 3, 2, PX, 0, 3);
    String[] types = { "png", "gif", "bmp", "tiff", "jpeg" };
    // Expected format codes, matched to types by position: png 2, gif 1, bmp 3, tiff 4, jpeg 0.
    int[] formats = { 2, 1, 3, 4, 0 };
    for (int t = 0; t < types.length; t++) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertTrue(ImageIO.write(img, types[t], out), types[t]);
      byte[] data = out.toByteArray();
      // JPEG is lossy: compare with the JDK's decoding of the same file
      check(data, formats[t], t == 4 ? ImageIO.read(new java.io.ByteArrayInputStream(data)).getRGB(0, 0, 3, 2, null, 0, 3) : PX);
    }
    ByteArrayOutputStream pnm = new ByteArrayOutputStream();
    pnm.write("P6\n3 2\n255\n".getBytes());
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(raw);
    // The RAW header is the magic, then width 3 and height 2 as big-endian ints, then four more
    // bytes. The pixels follow as a Deflate stream.
    d.write(RAWImageDecoder.RAW_MAGIC);
    d.writeInt(3); d.writeInt(2); d.write(new byte[] { 3, 8, 0, 0 });
    DeflaterOutputStream z = new DeflaterOutputStream(raw);
    // Each pixel goes as three bytes, R then G then B, both into the binary P6 body and into the
    // compressed RAW stream.
    for (int c : PX) {
      byte[] rgb = { (byte)(c >> 16), (byte)(c >> 8), (byte)c };
      pnm.write(rgb);
      z.write(rgb);
    }
    z.write(new byte[4]);
    z.close();
    check(pnm.toByteArray(), ImageReader.FORMAT_PNM, PX);
    check(raw.toByteArray(), ImageReader.FORMAT_RAW, PX);
    // Five bytes that match no known header make load return false rather than throw.
    assertFalse(new ImageReader().load(new byte[] { 1, 2, 3, 4, 5 }));
  }

  @Test
  void decodesPlainPnmWithCommentAndSpaces() throws Exception {
    StringBuilder pnm = new StringBuilder("P3\n# written by an editor\n3  2\n255\n");
    for (int c : PX)
      pnm.append(c >> 16).append("  ").append((c >> 8) & 0xff).append(" \n ").append(c & 0xff).append("\n\n");
    check(pnm.toString().getBytes(), ImageReader.FORMAT_PNM, PX);
  }

  @Test
  void decodesBmpWithV5Header() throws Exception {
    BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, 3, 2, PX, 0, 3);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "bmp", out);
    byte[] v3 = out.toByteArray();
    // the same image behind a 124-byte info header, as many editors write it
    byte[] v5 = new byte[v3.length + 84];
    // The 54 bytes copied first are the 14-byte file header and the 40-byte info header. The pixel
    // data moves to offset 138, which is 54 + 84.
    System.arraycopy(v3, 0, v5, 0, 54);
    System.arraycopy(v3, 54, v5, 138, v3.length - 54);
    // Adds 84 to the low bytes of the file size (offset 2) and the pixel data offset (offset 10),
    // and sets the info header size (offset 14) to 124. A sum above 127 turns negative as a signed
    // byte but keeps the correct unsigned value.
    v5[2] += 84; v5[10] += 84; v5[14] = 124;
    check(v5, 3, PX);
  }

  @Test
  void decodesProgressiveJpegWithRestartsAndLetterIds() throws Exception {
    int w = 48, h = 32; // the six colors in 16 x 16 squares, one a block of 4 MCUs
    int[] px = new int[w * h];
    // i % w / 16 is the square column (0 to 2) and i / w / 16 is the square row (0 or 1). For
    // example, x 20, y 0 picks PX[1] (green), and x 40, y 16 picks PX[5].
    for (int i = 0; i < w * h; i++) px[i] = PX[i % w / 16 + 3 * (i / w / 16)];
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, w, h, px, 0, w);
    ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam p = wr.getDefaultWriteParam();
    p.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
    IIOMetadata md = wr.getDefaultImageMetadata(new ImageTypeSpecifier(img), p);
    String fmt = "javax_imageio_jpeg_image_1.0";
    Element root = (Element) md.getAsTree(fmt);
    NodeList cs = root.getElementsByTagName("componentSpec");
    for (int i = 0; i < 3; i++) // component ids 'Y', 'C', 'c'
      ((Element) cs.item(i)).setAttribute("componentId", "" + (int) "YCc".charAt(i));
    IIOMetadataNode dri = new IIOMetadataNode("dri"); // a restart marker every MCU
    dri.setAttribute("interval", "1");
    Element seq = (Element) root.getElementsByTagName("markerSequence").item(0);
    seq.insertBefore(dri, seq.getFirstChild());
    md.setFromTree(fmt, root);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
      wr.setOutput(ios);
      // Writes with no stream metadata and the edited image metadata, in the progressive mode set
      // on p.
      wr.write(null, new IIOImage(img, null, md), p);
    }
    ImageReader r = new ImageReader();
    assertTrue(r.load(out.toByteArray()));
    byte[] rgb = r.getRGBData();
    for (int i = 0; i < w * h * 3; i++)
      assertEquals((px[i / 3] >> (16 - 8 * (i % 3))) & 0xff, rgb[i] & 0xff, 8, "byte " + i);
  }

  /**
   * Loads the data, then checks the format code, the 3 x 2 size, each RGB byte against px within
   * 8, and that the gray data has one byte per pixel.
   */
  private static void check(byte[] data, int format, int[] px) {
    ImageReader r = new ImageReader();
    assertTrue(r.load(data), "format " + format);
    assertEquals(format, r.getFormat());
    assertEquals(3, r.getWidth());
    assertEquals(2, r.getHeight());
    byte[] rgb = r.getRGBData();
    for (int i = 0; i < PX.length * 3; i++)
      assertEquals((px[i / 3] >> (16 - 8 * (i % 3))) & 0xff, rgb[i] & 0xff, 8, "format " + format + " byte " + i);
    assertEquals(6, r.getGrayData().length);
  }
}
