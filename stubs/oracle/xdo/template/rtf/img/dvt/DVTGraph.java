/*
 * Stand-in for the maker's chart renderer (graph): it does not draw the chart, it gives a
 * plain picture of the requested size holding the chart's title, so that reports with charts
 * can be produced.
 */
package oracle.xdo.template.rtf.img.dvt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class DVTGraph
{
    private static final Pattern TITLE = Pattern.compile("<(?:\\w+:)?Title[^>]*\\btext=\"([^\"]*)\"");

    /**
     * The chart as an SVG document (contentType image/svg+xml) or as base64 PNG data
     * (image/png).
     */
    public String draw(String graphXml, int width, int height, boolean antiAlias, String contentType,
                       String outputType, Properties props, Locale locale) throws IOException
    {
        Matcher m = TITLE.matcher(graphXml == null ? "" : graphXml);
        String title = m.find() ? m.group(1) : "";
        if ("image/png".equals(contentType))
        {
            BufferedImage img = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.GRAY);
            g.drawRect(0, 0, width - 1, height - 1);
            g.setColor(Color.BLACK);
            g.drawString(title, 4, 16);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
        String text = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\">" +
               "<rect x=\"0\" y=\"0\" width=\"" + width + "\" height=\"" + height +
               "\" fill=\"white\" stroke=\"gray\"/><text x=\"4\" y=\"16\">" + text + "</text></svg>";
    }
}
