/*
 * Wraps a PDF pattern resource dictionary in a java.awt ColorSpace so that pattern fills can pass
 * through code that expects colors. After setPatternDict, getPattern resolves a named pattern
 * stream, reads its /PatternType and builds a tiling or shading pattern, caching it by object and
 * generation number so repeated lookups share one instance. Pattern extends Color with a
 * placeholder value, so a pattern can be handed around as a Color while it keeps its PDF stream. A
 * tiling pattern can run its own content stream into an ARGB image at a chosen dpi, drawing with
 * the wrapped color space and an optional paint color. When a color space is wrapped, the
 * conversion methods delegate to it.
 */
package oracle.xdo.pdf2x.common.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;

import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2image.fonts.FontHandler;
import oracle.xdo.pdf2x.pdf2image.operators.GfxState;
import oracle.xdo.pdf2x.pdf2image.operators.OperatorHandler;

/**
 * Provides an ColorSpace that contains a Pattern object
 * during rendering.
 */

public class PatternColorSpace extends ColorSpace {
    /**
     * Named pattern resources; must be set through setPatternDict before getPattern is called.
     */
    private PDFDictionary mPatterns;
    /**
     * Wrapped space used for conversions and for a tiling pattern's paint color; null when built
     * with the no-argument constructor.
     */
    private ColorSpace mColorSpace;

    /**
     * Makes each pattern stream yield one Pattern object: for example, object 12 generation 0 is
     * stored under "12 0".
     */
    private Hashtable<String, Pattern> mPatternObjs
        = new Hashtable<String, Pattern>(); // key: "objno generationno" value: Pattern

    /**
     * Swing applet that only paints the given image at the top-left corner over a light gray
     * background.
     */
    private class ImageApplet extends JApplet {
        Image mImg;
        public void init() {
            setBackground(Color.LIGHT_GRAY);
        }
        public void setImage(Image img) {
            mImg = img;
        }
        public void paint(Graphics g) {
            g.drawImage(mImg,0,0,null);
        }
    }

    /**
     * Shows the image in a frame sized to the image, then blocks the calling thread, polling every
     * 100 ms, until the frame is no longer visible; closing the frame disposes it.
     */
    private void showImageDialog(Image img, String dialogTitle) {
        JFrame f = new JFrame(dialogTitle);
        ImageApplet applet = new ImageApplet();
        f.getContentPane().add("Center", applet);
        applet.setImage(img);
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.pack();
        Logger.log("Page dialog: width="+ img.getWidth(null)
                   + ",height=" + img.getHeight(null), 1);

        f.setSize(new Dimension(img.getWidth(null), img.getHeight(null)));
        f.setVisible(true);

        while(f.isVisible()) {// closed by the user
            try {
                Thread.currentThread().sleep(100);
            } catch(InterruptedException e) {}
        }
    }
    /**
     * Builds a three-component space with no wrapped space, so the conversions below take their
     * sRGB fallback paths.
     */
    public PatternColorSpace() {
        super(1000,
              3); // assuming that RGB (3 components) is the target colorspace

    }

    /**
     * Takes the type and component count of the given space and delegates each conversion to it.
     */
    public PatternColorSpace(ColorSpace cs) {
        super(cs.getType(),
              cs.getNumComponents());

        mColorSpace = cs;
    }

    public void setPatternDict(PDFDictionary dict) {
        mPatterns = dict;
    }

    public Pattern getPattern(String key) throws IOException {
        // The second argument asks for an indirect reference to be resolved, so the cache key
        // below comes from the referenced stream's own object and generation numbers.
        PDFStream patternObj = (PDFStream) mPatterns.get(key, true);

        if (patternObj == null)
            return null;

        int objNo = patternObj.getObjectNo();
        int genNo = patternObj.getGenerationNo();

        Pattern pattern = mPatternObjs.get(objNo + " " + genNo);

        // On a cache miss the type decides the subclass: 1 builds a TilingPattern and 2 builds a
        // ShadingPattern.
        if (pattern == null) {
            int patternType = ((PDFNumber) patternObj.get("/PatternType", true)).getIntValue();

            if (patternType == Pattern.TILING_PATTERN) {
                pattern = new TilingPattern(patternObj);
            }
            else if (patternType == Pattern.SHADING_PATTERN) {
                pattern = new ShadingPattern(patternObj);
            }

            mPatternObjs.put(objNo + " " + genNo, pattern);
        }

        return pattern;
    }

    /**
     * Base for both pattern kinds. As a non-static inner class, each instance belongs to one
     * PatternColorSpace and can read its wrapped space.
     */
    public class Pattern
        extends java.awt.Color
    {
        public final static int TILING_PATTERN = 1;
        public final static int SHADING_PATTERN = 2;

        protected PDFStream mPatternObj;
        protected int mPatternType;
        protected PDFArray mMatrix;

        protected Pattern(PDFStream patternObj) throws IOException {
            super(1); // dummy color value
            mPatternObj = patternObj;

            mPatternType = ((PDFNumber) patternObj.get("/PatternType", true)).getIntValue();
            mMatrix = (PDFArray) mPatternObj.get("/Matrix", true);
        }

        public int getType() { return mPatternType; }
        public PDFStream getStream() { return mPatternObj; }
    }

    /**
     * Pattern whose cell is drawn by its own content stream; the constructor reads the paint type,
     * tiling type, bounding box, step sizes and resources from the stream dictionary.
     */
    public class TilingPattern
        extends Pattern
    {
        private int mPaintType;
        public final static int PAINTTYPE_COLORED = 1;
        public final static int PAINTTYPE_UNCOLORED = 2;

        private int mTilingType;
        public final static int TILINGTYPE_CONSTANT_SPACING = 1;
        public final static int TILINGTYPE_NODISTORTION = 2;
        public final static int TILINGTYPE_CONSTANT_SPACING_AND_FASTER_TILING = 3;

        private PDFArray mBBox;
        private double mXStep;
        private double mYStep;

        private PDFDictionary mResources;

        /**
         * Components in the wrapped space, used as the drawing color when rendering; null until
         * setPaintColor is called.
         */
        private float[] mPaintColor;

        private TilingPattern(PDFStream patternObj) throws IOException {
            super(patternObj);

            mPaintType = ((PDFNumber) patternObj.get("/PaintType", true)).getIntValue();
            mTilingType = ((PDFNumber) patternObj.get("/TilingType", true)).getIntValue();

            mBBox = (PDFArray) mPatternObj.get("/BBox", true);
            mXStep = ((PDFNumber) patternObj.get("/XStep", true)).getValue();
            mYStep = ((PDFNumber) patternObj.get("/YStep", true)).getValue();

            mResources = (PDFDictionary) mPatternObj.get("/Resources", true);
        }

        public int getPaintType() {
            return mPaintType;
        }

        /**
         * Returns the outer object's wrapped space, which is shared by every pattern this
         * PatternColorSpace creates.
         */
        public ColorSpace getColorSpace() {
           return mColorSpace;
        }

        public int getTilingType() { return mTilingType; }

        public PDFArray getBBox() { return mBBox; }
        public double getXStep() { return mXStep; }
        public double getYStep() { return mYStep; }
        public PDFDictionary getResources() { return mResources; }

        public void setPaintColor(float[] paintColor) { mPaintColor = paintColor; }

        /**
         * Renders one pattern cell: the /BBox gives the region, dpi sets the pixel scale, and the
         * pattern's content stream is parsed and executed into a new image on every call.
         */
        public Image getPatternImage(int dpi) throws IOException {
            double llx = ((PDFNumber) mBBox.elemetAt(0, true)).getValue();
            double lly = ((PDFNumber) mBBox.elemetAt(1, true)).getValue();
            double urx = ((PDFNumber) mBBox.elemetAt(2, true)).getValue();
            double ury = ((PDFNumber) mBBox.elemetAt(3, true)).getValue();

            System.out.println(llx + " " + lly + " " + urx + " " + ury);

            // PDF units are 1/72 inch. For example, a BBox of [0 0 10 20] at 144 dpi gives a scale
            // of 2 and a 20 by 40 pixel image.
            double scale = dpi / 72.0;
            int imgw = new Double((urx - llx) * scale).intValue();
            int imgh = new Double((ury - lly) * scale).intValue();
            // The check runs only when both sizes are positive; non-positive sizes go on to the
            // BufferedImage constructor, which rejects them.
            if (imgw > 0 && imgh > 0
                && (long) imgw * (long) imgh > Integer.MAX_VALUE) {
                throw new IOException("Pattern image size out of range: width="
                                      + imgw + ",height=" + imgh);
            }
            BufferedImage img = new BufferedImage(imgw, imgh,
                                                  BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = (Graphics2D) img.getGraphics();

            g2d.scale(scale, scale);

            // region to draw
            g2d.setClip(new Rectangle2D.Double(0,
                                           0,
                                           urx - llx,
                                           ury - lly));

            // bottom-up
            AffineTransform ctm = g2d.getTransform();
            // Flips the y axis and moves the box origin: a point (x, y) maps to (x - llx, ury -
            // y), so the top-left corner of the box lands at pixel (0, 0). With the example above,
            // (0, 0) maps to (0, 20), which the scale of 2 turns into (0, 40).
            ctm.concatenate(new AffineTransform(1, 0, 0, -1, -llx, ury));
            g2d.setTransform(ctm);

            // The paint color is applied only when both the wrapped space and setPaintColor values
            // are present; otherwise the Graphics2D default color stays.
            if (mColorSpace != null && mPaintColor != null) {
                g2d.setColor(new Color(mColorSpace, mPaintColor, 1));
            }

            // Each rendering starts from a fresh graphics state and a font handler with empty
            // properties, and the pattern's own /Resources is used to resolve names in the stream.
            GfxState gfxState = new GfxState();
            OperatorHandler oh = new OperatorHandler(g2d, gfxState);
            FontHandler fontHandler = new FontHandler(new Properties());

            oh.setFontHandler(fontHandler);

            oh.setResources(mResources);
            Vector inst = null;
            ContentStreamParser csp = new ContentStreamParser(mPatternObj.getDecodedData());

            // Runs each parsed instruction in stream order until the parser returns null.
            while ((inst = csp.getNextInstruction()) != null)
                oh.process(inst);

            g2d.dispose();

            return img;
        }

    }

    /**
     * Keeps the /Shading object and /ExtGState dictionary for callers to render; it draws nothing
     * itself.
     */
    public class ShadingPattern
        extends Pattern
    {
        private PDFObject mShading;
        private PDFDictionary mExtGState;

        private ShadingPattern(PDFStream patternObj) throws IOException {
            super(patternObj);

            mShading = mPatternObj.get("/Shading", true);
            mExtGState = (PDFDictionary) mPatternObj.get("/ExtGState", true);
        }

        public PDFObject getShading() { return mShading; }
        public PDFDictionary getExtGState() { return mExtGState; }
    }

    public float[] toRGB(float[] colorvalue) {
        // Delegates when a space is wrapped. Without one, the values are passed through sRGB's
        // toRGB, and fromRGB then returns that result unchanged.
        if (mColorSpace != null)
            return mColorSpace.toRGB(colorvalue);

        ColorSpace l_cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        float[] l_rgb = l_cs.toRGB(colorvalue);
        return fromRGB(l_rgb);

    }

    public float[] fromRGB(float[] rgbvalue) {
        // With no wrapped space, the RGB values are returned as they are.
        if (mColorSpace != null)
            return mColorSpace.fromRGB(rgbvalue);
        return rgbvalue;
    }

    public float[] toCIEXYZ(float[] colorvalue) {
        // Delegates to the wrapped space when there is one.
        if (mColorSpace != null)
            return mColorSpace.toCIEXYZ(colorvalue);
        ColorSpace l_cs = ColorSpace.getInstance(ColorSpace.TYPE_RGB);
        return l_cs.toCIEXYZ(colorvalue);
    }

    public float[] fromCIEXYZ(float[] colorvalue) {
        // Without a wrapped space, the XYZ values are mapped into sRGB and returned through
        // fromRGB, which leaves them unchanged.
        if (mColorSpace != null)
            return mColorSpace.fromCIEXYZ(colorvalue);
        ColorSpace l_cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        float[] l_rgb = l_cs.fromCIEXYZ(colorvalue);
        return fromRGB(l_rgb);

    }
}
