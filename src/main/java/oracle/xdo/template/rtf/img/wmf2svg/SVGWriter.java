/*
 * Builds an SVG document from drawing calls by buffering three parts: pattern definitions in
 * mDefsout, clip paths in mClipPaths and shapes and text in mBodyout. Nothing reaches the wrapped
 * writer until flush, except writeHeader, which prints straight to mOut and so must be called
 * first. Shapes are wrapped in <g> groups whose inline style comes from the pen and brush
 * currently selected in the WMFContext. start and textout open a new group only when none is open
 * or when mSwitchedG has been set. Bitmap patterns are converted to PNG by dib2png and embedded as
 * base64 data URIs inside <pattern> definitions. close nulls every stream, so no writing call may
 * follow it.
 */
package oracle.xdo.template.rtf.img.wmf2svg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.image.BMPImageDecoder;
import oracle.xdo.common.image.PNGImageEncoder;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.PDFPropertyProvider;

public class SVGWriter {
    /**
     * Final destination; only writeHeader, the flush steps and writeFooter print to it.
     */
    private PrintWriter mOut;
    /**
     * Collects <pattern> elements from appendPatternDef; flushDefs wraps them in <defs> only when
     * something was added.
     */
    protected StringWriter mDefsout;

    /**
     * Collects groups, text, images and paths in drawing order until flushBody copies them out.
     */
    protected StringWriter mBodyout;

    /**
     * Clip path definitions from createClipPath, emitted between the defs and the body.
     */
    protected StringBuffer mClipPaths = new StringBuffer(1024);

    /**
     * Pending path start that createPathString puts in front of every path's data until
     * resetMoveString clears it.
     */
    protected StringBuffer mMoveString = new StringBuffer(30);

    /**
     * Both clip path builders replace this with "CP" plus the counter, so the first one created is
     * also "CP0".
     */
    protected String mCurrentClipPath = "CP0";

    protected int mClipPathId = 0;
    /**
     * Field initialisers run top to bottom, so this joins "CP0" with the counter's initial 0 and
     * gives "CP00".
     */
    protected String mDefaultClipPath = mCurrentClipPath + mClipPathId;

    /**
     * When false, writeHeader and writeFooter emit nothing, and the output has no <svg> root or
     * global clip.
     */
    protected boolean mbRenderHeader = true;

    /**
     * True once a group has been opened in the body; writeEndG uses it to close that group at
     * flush.
     */
    private boolean mInG = false;

    /**
     * True means the next start must close the open group and open one with a freshly computed
     * style. Before any group is open it has no effect, because start opens a group anyway.
     */
    protected boolean mSwitchedG = true;

    protected int mPatternCount = 0;


    /**
     * The two buffers start empty, so a flush without drawing emits only the header's closing
     * tags.
     */
    public SVGWriter(Writer out) {
        mOut = new PrintWriter(out);
        mDefsout = new StringWriter();
        mBodyout = new StringWriter();
    }

    /**
     * Writes the parts in document order: defs, clip paths, body, then the open shape group, then
     * the header's group and svg. The buffers are not cleared, so a second call would repeat them.
     */
    public void flush() {
        flushDefs();
        flushClipPaths();
        flushBody();
        writeEndG();
        writeFooter();
    }

    public void setSwitchedG(boolean b) {
        mSwitchedG = b;
    }


    /**
     * ct is placed unescaped as the MIME type of the data URI. Coordinates are taken as output
     * units, with no mapping through the context.
     */
    public void writeImage(float x, float y, float w, float h, String ct,
                           String base64ImgData) {
        this.appendBody("<image x=\"" + x + "\" " + "y=\"" + y + "\" " +
                        "width=\"" + w + "\" " + "height=\"" + h + "\" " +
                        "xlink:href=\"data:" + ct + ";base64," + base64ImgData +
                        "\"" + "/>");
    }

    /**
     * Appends directly to the body without calling start, so the rectangle takes the style of
     * whatever group encloses it.
     */
    public void writeRect(float x, float y, float w, float h) {
        this.appendBody("<rect x=\"" + x + "\" " + "y=\"" + y + "\" " + "w=\"" +
                        w + "\" " + "h=\"" + h + "\"" + "/>");
    }

    public void writeRect(float x, float y, float w, float h,
                          String strokecolor, String fillcolor) {
        this.appendBody("<rect stroke=\"" + strokecolor + "\" fill=\"" +
                        fillcolor + "\" x=\"" + x + "\" y=\"" + y + "\" w=\"" +
                        w + "\" h=\"" + h + "\"" + "/>");
    }

    /**
     * Emits one <text> element styled from the selected font and the context's text color. When
     * underline is set, it also emits a filled rect of width stringWidth and height
     * underlineThickness, placed at (x, y + underlineOffset). A nonzero orient rotates both the
     * glyphs and the underline.
     */
    public void textout(boolean underline, int fillcolor,
                        WMFContext ctx, String text, float x, float y,
                        float underlineOffset, float stringWidth,
                        float underlineThickness, float orient) {
        // Text needs an enclosing group for writeEndG to balance, so a plain unstyled <g> is
        // opened when none is open.
        if (!mInG) {
            this.appendBody("<g>");
        }
        WMFObject mDecFont = ctx.getFontDecObj();
        WMFFont font = mDecFont.getFont();
        // Style bits are tested separately, so a style of 3 yields both bold and italic.
        boolean isBold = (font.getStyle() & WMFFont.STYLE_BOLD) > 0;
        boolean isItalic = (font.getStyle() & WMFFont.STYLE_ITALIC) > 0;
        // The font height is scaled like any vertical length: height 12 with a device/window ratio
        // of 0.5 and scale 1 gives 6.
        float fontSize = ctx.h(font.getHeight());
        String color = ctx.getTextColorString();
        String style = "";
        style += "font-family: " + font.getName() + "; ";
        style += "font-size: " + fontSize + "; ";
        style += "font-weight: " + (isBold ? "bold" : "normal") + "; ";
        style += "fill: " + color;
        if (isItalic)
            style += "; font-style: italic";
        // The switch flag is kept here, so a pending style switch still applies to the underline
        // group below or to the next shape.
        mInG = true;
        // The font name and the text come from the metafile, so both are escaped before going into
        // an attribute and element content.
        this.appendBody("<text style=\"" + escapeXml(style) + "\"" + " x=\"" + x + "\"" +
                        " y=\"" + y + "\"");
        // The SVG rotate attribute on text turns each glyph by this angle.
        if (orient != 0)
            this.appendBody(" rotate=\"" + orient + "\"");
        this.appendBody(">" + escapeXml(text) + "</text>");
        // The underline reuses the current group unless a style switch is pending, in which case a
        // new group with stroke and fill from the pen and brush is opened first.
        if (underline) {
            StringBuffer sb = new StringBuffer(100);
            if (mInG) {
                if (mSwitchedG) {
                    sb.append("</g>\n");
                    sb.append("<g style=\"" +
                              this.createStyleStringForOther(ctx, true) + "\"");
                    if(mOp2>=0){
                        sb.append(" op2=\""+mOp2+"\"");
                    }
                    sb.append(">");
                }
            } else {
                sb.append("<g style=\"" +
                          this.createStyleStringForOther(ctx, true) + "\"");
                if(mOp2>=0){
                    sb.append(" op2=\""+mOp2+"\"");
                }
                sb.append(">");
            }
            mInG = true;
            // Clearing the flag makes later shapes share this group until setSwitchedG(true) is
            // called.
            mSwitchedG = false;
            this.appendBody(sb.toString());

            String EQU = "=\"";
            String END = "\" ";
            String attr = "";
            // The rect is filled with the fillcolor argument, which goes through the same filter
            // as every other color.
            attr += "fill=\"" + ctx.getColorAsString(fillcolor) + "\" ";
            attr += "x" + EQU + x + END;
            attr += "y" + EQU + (y + underlineOffset) + END;
            attr += "w" + EQU + (stringWidth) + END;
            attr += "h" + EQU + (underlineThickness) + END;
            // The rotation pivots on the text origin (x, y), so the underline turns with the
            // rotated text.
            if (orient != 0)
                attr = new StringBuilder(attr).append(" transform=\"").append("rotate(").append(orient)
                .append(" ").append(x).append(" ").append(y).append(")").append(END).toString();
            this.appendBody("<rect " + attr + "/>");
        }
    }

    /**
     * Replaces the five XML special characters with entities. A null value becomes the text "null"
     * through String.valueOf.
     */
    private static String escapeXml(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Width and height are written in points, and the viewBox uses the same numbers, so one user
     * unit equals one point. For 100 by 50 the global clip path is "M 0 0 L 100 0 L 100 50  L 0 50
     * z". The namespace declarations are added only in debug mode. The group opened here is closed
     * by writeFooter.
     */
    public void writeHeader(float width, float height) {
        if (mbRenderHeader) {
            StringBuffer sb = new StringBuffer(100);
            sb.append("<svg ");
            if (Logger.isDebugMode()) {
                sb.append("xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
            }
            sb.append(" width=\"" + width + "pt" + "\"" + " height=\"" + height +
                      "pt\"" + " viewBox=\"0 0 " + width + ' ' + height +
                      "\">");
            sb.append("<clipPath id=\"GobalClip\">\n");
            sb.append("<path d=\"M 0 0 L " + width +
                      " 0 " + "L " + width + " " + height + "  L 0 " + height +
                      " z\"" + " clip-rule=\"evenodd\" />\n");
            sb.append("</clipPath>\n");
            sb.append("<g clip-path=\"url(#GobalClip)\">\n");
            mOut.print(sb.toString());
        }
    }

    private void writeFooter() {
        if (mbRenderHeader) {
            mOut.println("</g>");
            mOut.println("</svg>");
        }
    }

    /**
     * This closes only the last group; earlier groups were closed by start or textout when they
     * switched.
     */
    private void writeEndG() {
        if (mInG) {
            mOut.print("</g>");
        }
    }

    public String getCurrentClipPath() {
        return mCurrentClipPath;
    }


    /**
     * Post-increment, so ids run "WP0", "WP1", and so on.
     */
    public String getNextPatternID() {
        return "WP" + mPatternCount++;
    }

    /**
     * param entries from index 2 onward are 16-bit words, each written low byte first to form the
     * bitmap bytes. For example, 10 entries give 8 words and 16 bytes. Only the header is decoded
     * here, to get the width and height for the pattern size. A decode failure is logged, and the
     * dimensions are still read from the decoder.
     */
    public void createPatternByParam(short[] param,
                                     String patId) {
        byte[] bitmap = new byte[(param.length - 2) * 2];
        int j = 0;
        for (int i = 2; i < param.length; i++) {
            bitmap[j++] = (byte)(param[i] & 0xFF);
            bitmap[j++] = (byte)((param[i] >> 8) & 0xFF);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bitmap);
        BMPImageDecoder reader = new BMPImageDecoder(bais, bitmap.length);
        try {
            reader.decodeHeader();
            bais.close();
            bais = null;
        } catch (Exception e) {
            Logger.log(e, 5);
        } finally {
            bais = null;
        }

        float x = (float)reader.getWidth();
        float y = (float)reader.getHeight();
        appendPatternDef(x, y, patId, bitmap);
    }

    /**
     * dib2png hands back the very same array when conversion fails, so the identity test chooses
     * between the DIB and PNG MIME types. The pattern tile is 0.75 times the pixel size, while the
     * image keeps its pixel size: an 8 by 8 bitmap gives a 6 by 6 tile.
     */
    protected void appendPatternDef(float x, float y, String patId,
                                    byte[] bitmap) {
        byte[] png = dib2png(bitmap);
        String ct;
        if (png == bitmap) {
            ct = "image/dib";
        } else {
            ct = "image/png";
        }
        StringBuffer sb = new StringBuffer(png.length + 100);
        sb.append("<pattern x=\"0\" y=\"0\" w=\"" + 0.75F * x + "\" h=\"" +
                  .75F * y + "\" id=\"" + patId + "\">");
        sb.append("<image width=\"" + x + "\" height=\"" + y +
                  "\" xlink:href=\"data:" + ct + ";base64,");
        sb.append(Base64Util.encode(png) + "\"/>");
        sb.append("</pattern>");
        mDefsout.write(sb.toString());
    }
    /**
     * rect holds left, top, right and bottom in logical units. The path runs top left, top right,
     * bottom right, bottom left, then closes.
     */
    protected void createClipPath(float[] rect, WMFContext ctx) {
        // Each call takes a new id, makes it current and shares the counter with
        // createClipPathString. A counter of 3 yields "CP3" and leaves 4.
        mCurrentClipPath = "CP" + mClipPathId++;
        mClipPaths.append("<clipPath id=\"" + mCurrentClipPath + "\">");
        float x = rect[0];
        float y = rect[1];
        float x2 = rect[2];
        float y2 = rect[3];
        // Corners are mapped through ctx.x and ctx.y into output coordinates before they are
        // written.
        mClipPaths.append("<path d=\" M" +
                          String.valueOf(ctx.x(x)) + ',' + String.valueOf(ctx.y(y)) +
                          " L" + String.valueOf(ctx.x(x2)) + ',' + String.valueOf(ctx.y(y)) +
                          " L" + String.valueOf(ctx.x(x2)) + ',' + String.valueOf(ctx.y(y2)) +
                          " L" + String.valueOf(ctx.x(x)) + ',' + String.valueOf(ctx.y(y2)) +
                          " Z" + "\"/>");
        mClipPaths.append("</clipPath>\n");
    }

    /**
     * Each int is split into four bytes, lowest first, so 10 ints give 40 bytes. No header is
     * read, and the pattern size is fixed at 8 by 8.
     */
    public void createPatternByIntArray(int[] dib, String patId) {
        byte[] bitmap = new byte[dib.length * 4];
        int i = 0;
        int j = 0;
        for (i = 0; i < dib.length; i++) {
            bitmap[j++] = (byte)(dib[i] & 0xFF);
            bitmap[j++] = (byte)((dib[i] >> 8) & 0xFF);
            bitmap[j++] = (byte)((dib[i] >> 16) & 0xFF);
            bitmap[j++] = (byte)(dib[i] >> 24);
        }
        float x = 8.0f;
        float y = 8.0f;
        appendPatternDef(x, y, patId, bitmap);
    }

    /**
     * Three cases are possible. With no group open, a styled group is opened. With a group open
     * and a switch pending, that group is closed and a new one opened. With a group open and no
     * switch pending, nothing is appended and the shape inherits the existing style. An op2
     * attribute is added whenever mOp2 is 0 or more.
     */
    public void start(WMFContext ctx, boolean fill) {
        String s = "";
        if (mInG) {
            if (mSwitchedG) {
                s += "</g>\n";
                s += "<g style=\"" + this.createStyleStringForOther(ctx, fill) +
                     "\"";
                if(mOp2>=0){
                    s+=" op2=\""+mOp2+"\"";
                }
                s += ">";
            }
        } else {
            s += "<g style=\"" + this.createStyleStringForOther(ctx, fill) +
                 "\"";
            if(mOp2>=0){
                s+=" op2=\""+mOp2+"\"";
            }
            s += ">";
        }
        this.appendBody(s);
        mInG = true;
        mSwitchedG = false;
    }


    /**
     * The stroke width falls back to 1 logical unit when the pen width is 0 or less, then is
     * scaled by ctx.w. Pattern brushes refer to their <pattern> by url(#id). For a pen color of
     * 0x0000FF, no brush and a ratio of 1, the result is "stroke: #FF0000; stroke-width: 1.0;
     * fill: none; stroke-linecap: round".
     */
    private String createStyleStringForOther(WMFContext ctx, boolean needFill) {
        WMFObject mDecPen = ctx.getPenDecObj();
        WMFObject mDecBrush = ctx.getBrushDecObj();
        StringBuffer sb = new StringBuffer(50);
        // -2 marks a pen or brush that draws nothing
        if (mDecPen.getColor() != -2) {
            sb.append("stroke: " + ctx.getColorAsString(mDecPen.getColor()));
            if (mDecPen.getStyleString().length() > 0)
                sb.append("; " + "stroke-dasharray: " + mDecPen.getStyleString());
            sb.append("; " +
                      "stroke-width: " + ctx.w(mDecPen.getWidth() > 0 ?
                                               mDecPen.getWidth() : 1));
        } else {
            sb.append("stroke: none");
        }
        if (needFill && mDecBrush.getColor() != -2) {
            sb.append("; fill: ");
            if (mDecBrush.isPattern()) {
                sb.append("url(#" + mDecBrush.getPattern() + ")");
            } else {
                sb.append(ctx.getColorAsString(mDecBrush.getColor()));
            }
        } else {
            sb.append("; fill: none");
        }
        sb.append("; stroke-linecap: round");
        return sb.toString();
    }

    /**
     * Returns the markup rather than appending it. With close false, the d attribute and element
     * are left open for the caller to extend.
     */
    public String createPathString(String act, String cord, boolean close) {
        StringBuffer sb = new StringBuffer(100);

        sb.append("<path d=\"" + mMoveString.toString() + ' ' + act + " " +
                  cord);
        if (close)
            sb.append("\"/>");
        return sb.toString();
    }

    /**
     * Returns only the opening tag. The caller must add the contents and the closing tag, and the
     * new id becomes current.
     */
    public String createClipPathString() {
        mCurrentClipPath = "CP" + mClipPathId++;
        StringBuffer sb = new StringBuffer(100);
        sb.append("<clipPath id=\"" + mCurrentClipPath + "\">");
        return sb.toString();
    }


    /**
     * Decodes the DIB bytes and re-encodes them as PNG. Only IOException is caught, and it returns
     * the input array unchanged.
     */
    public static final byte[] dib2png(byte[] dib) {
        try {
            ByteArrayInputStream is =
                new ByteArrayInputStream(dib);
            ByteArrayOutputStream os =
                new ByteArrayOutputStream(dib.length * 2);
            PNGImageEncoder enc = new PNGImageEncoder(os);
            BMPImageDecoder dec = new BMPImageDecoder(is, dib.length);
            enc.encode(dec.decodeData(), dec.getWidth(), dec.getHeight());
            os.close();
            is.close();

            return os.toByteArray();
        } catch (IOException e) {
            Logger.log(e, 5);
            return dib;
        }
    }

    public void flushDefs() {
        String defs = mDefsout.toString();
        if (defs.length() > 0) {
            mOut.print("<defs>");
            mOut.print(defs);
            mOut.print("</defs>");
        }
    }

    public void flushClipPaths() {
        if (mClipPaths.length() > 0)
            mOut.print(mClipPaths);
    }

    public void flushBody() {
        mOut.print(mBodyout.toString());
    }

    /**
     * Flushing first pushes any buffered PrintWriter output through before closing, and
     * PrintWriter.close also closes the wrapped writer.
     */
    public void close() {
        mOut.flush();
        try {
            mOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mDefsout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mBodyout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mOut = null;
        mDefsout = null;
        mBodyout = null;
    }

    /**
     * All body markup passes through here, in the order it should appear.
     */
    public void appendBody(String string) {
        mBodyout.append(string);
    }

    public void setRenderHeader(boolean renderHeader) {
        mbRenderHeader = renderHeader;
    }

    public void resetMoveString() {
        mMoveString.setLength(0);
    }

    public void appendMoveString(String string) {
        mMoveString.append(string);
    }

    /**
     * -1 means no op2 attribute; any value of 0 or more is written on every group opened
     * afterwards.
     */
    private int mOp2 = -1;

    public void setOp2(int i) {
        mOp2 = i;
    }

    public int getOp2() {
        return mOp2;
    }

    private PDFPropertyProvider mPdfProvider = null;

    public PDFPropertyProvider getPropertyProvider() {
        return mPdfProvider;
    }

    public void setPropertyProvider(PDFPropertyProvider p) {
        mPdfProvider = p;
    }

    private float mX;
    private float mY;
    public void setLocation(float x, float y) {
        mX = x;
        mY = y;
    }
}
