package oracle.xdo.common.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ImageReaderTest {
  static final int[] PX = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0, 0x808080 }; // 3 x 2

  @Test
  void decodesEveryFormat() throws Exception {
    BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, 3, 2, PX, 0, 3);
    String[] types = { "png", "gif", "bmp", "tiff", "jpeg" };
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
    d.write(RAWImageDecoder.RAW_MAGIC);
    d.writeInt(3); d.writeInt(2); d.write(new byte[] { 3, 8, 0, 0 });
    DeflaterOutputStream z = new DeflaterOutputStream(raw);
    for (int c : PX) {
      byte[] rgb = { (byte)(c >> 16), (byte)(c >> 8), (byte)c };
      pnm.write(rgb);
      z.write(rgb);
    }
    z.write(new byte[4]);
    z.close();
    check(pnm.toByteArray(), ImageReader.FORMAT_PNM, PX);
    check(raw.toByteArray(), ImageReader.FORMAT_RAW, PX);
    assertFalse(new ImageReader().load(new byte[] { 1, 2, 3, 4, 5 }));
  }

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
