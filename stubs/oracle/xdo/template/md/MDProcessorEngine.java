/*
 * Stand-in for the MD renderer engine (template + XML data -> Flash, SVG, PNG or JPEG), which is
 * not in this tree and is not rebuilt. It checks that both inputs can be read (the data must be
 * well-formed XML) and writes a plain placeholder of the asked format that names the template
 * and the data's root element.
 */
package oracle.xdo.template.md;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.XDOException;

public class MDProcessorEngine
{
  public void process(File template, File data, File out, int type) throws XDOException, IOException
  {
    if (!template.canRead())
      throw new IOException("Cannot read template " + template);
    String root;
    try
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data)
               .getDocumentElement().getTagName();
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
    String text = template.getName() + ": " + root;
    OutputStream os = new FileOutputStream(out);
    try
    {
      switch (type)
      {
        case 1: // Flash: an empty one-frame movie, 400 x 100 px
          os.write(new byte[] {'F', 'W', 'S', 10, 22, 0, 0, 0, 0x70, 0, 0x0f, (byte)0xa0, 0, 0,
                               0x3e, (byte)0x80, 0, 24, 1, 0, 0, 0});
          break;
        case 2:
          os.write(("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"100\">"
                    + "<text x=\"10\" y=\"50\">" + text.replace("&", "&amp;").replace("<", "&lt;")
                    + "</text></svg>").getBytes("UTF-8"));
          break;
        default:
          BufferedImage img = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = img.createGraphics();
          g.setColor(Color.WHITE);
          g.fillRect(0, 0, 400, 100);
          g.setColor(Color.BLACK);
          g.drawString(text, 10, 50);
          g.dispose();
          ImageIO.write(img, type == 3 ? "png" : "jpeg", os);
      }
    }
    finally
    {
      os.close();
    }
  }
}
