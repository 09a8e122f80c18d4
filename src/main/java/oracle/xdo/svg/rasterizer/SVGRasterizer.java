/*
 * Batch command-line tool that turns every SVG file in one fixed directory into a PNG. For each
 * file, main opens the input and output streams and calls svg2png, which wires a SAX parser to an
 * SVG document handler that draws onto a BufImgG2DWriter. Once parsing ends, svg2png takes the
 * writer's in-memory image and encodes it as PNG. Progress lines go to standard output, and any
 * exception is printed, which ends the whole run.
 */
package oracle.xdo.svg.rasterizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import oracle.xdo.svg.tog2d.g2dwriter.BufImgG2DWriter;
import oracle.xdo.svg.tog2d.parser.SVGG2DDocumentHandler;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xml.parser.v2.SAXParser;

public class SVGRasterizer {

    /**
     * Source directory scanned by main; PNG files go to its "out" subdirectory, which must already
     * exist.
     */
    public static final String filepath = "C:\\Documents and Settings\\jdoe\\Desktop\\svgtestcase\\dvt";

    /**
     * The image exists only after init has run on the writer; getBufferedImage returns null until
     * then. Drawing is driven entirely by the document handler's callbacks during parse.
     */
    private void svg2png(InputStream in, OutputStream out) throws Exception {
        BufImgG2DWriter g2d = new BufImgG2DWriter();
        SAXParser parser = new SAXParser();
        parser.setDocumentHandler(new SVGG2DDocumentHandler(g2d));
        // Handler and doctype must be set before parse(in) is called, since parsing runs all
        // callbacks at once.
        parser.setDoctype(FPUtil.getDummyDTD());
        parser.parse(in);
        BufferedImage bimg = g2d.getBufferedImage();
        ImageIO.write(bimg, "png", out);
    }


    public static void main(String[] arg) {
        InputStream is_svg = null;
        OutputStream os_png = null;

        try {

            // listFiles returns null when the path is not a readable directory; fs.length then
            // throws, and the catch block prints it.
            File[] fs = new File(filepath).listFiles();
            for (int i = 0; i < fs.length; i++) {
                String s = fs[i].getName();
                // Suffix match is case-sensitive, so a file named "A.SVG" is skipped.
                if (s.endsWith(".svg")) {
                    String inputfile = fs[i].getAbsoluteFile().toString();
                    // Keeps the full input name and appends ".png", so "chart.svg" becomes
                    // out\chart.svg.png.
                    String outputfile = filepath + "\\out\\" + s + ".png";

                    System.out.println("============");
                    System.out.println("processing..... " + inputfile);
                    is_svg = new FileInputStream(inputfile);
                    System.out.println("output    ..... " + outputfile);
                    os_png = new FileOutputStream(outputfile);

                    // A new rasterizer is created per file, so no drawing state carries over
                    // between inputs.
                    new SVGRasterizer()
                            .svg2png(is_svg, os_png);

                    is_svg.close();
                    os_png.close();
                }
            }
            System.out.println("done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
