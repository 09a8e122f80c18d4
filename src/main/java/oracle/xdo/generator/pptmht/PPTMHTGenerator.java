/*
 * Turns the drawing calls of Generator into slide markup: each page becomes a slide whose VML
 * shapes (text boxes, lines, rectangles, images) and HTML text divs go to a temporary writer, and
 * close() writes the header, presentation, contents, stylesheet and file-list parts onto the
 * output stream in that order. Shape markup is routed through startInsert at a mark taken right
 * after each slide header, while text divs are appended in call order. PageProps holds the drawing
 * state (font, color, line width, text cursor) and a temp file where base64 image parts collect
 * until the slide ends. Calls must come in order: properties, then open, then newPage before any
 * drawing, and close last, because open builds the parts and newPage sets the mark.
 */
package oracle.xdo.generator.pptmht;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;

/**
 * Font registration and lookup go to one PPTMHTFontFactory. It is filled either through the
 * register* overrides or through font.* keys in setProperties, and initProperties empties it.
 */
public class PPTMHTGenerator extends Generator {
    public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/generator/pptmht/PPTMHTGenerator.java /main/8 2010/11/10 10:29:41 jdoe Exp $";


    /**
     * Drawing state of the slide being built. Only one instance exists for the whole document, so
     * font, color, line width and text position carry over from slide to slide; endPage resets
     * only the image temp file.
     */
    public static class PageProps {
        public Font mFont;
        public float mFontSize;
        /**
         * drawLine treats exactly 0.75 as the default and then leaves strokeweight out of the
         * markup.
         */
        public float mLineWidth = 0.75f;
        /**
         * Color value as produced by Color.getColor; drawText omits the color style when it equals
         * Color.BLACK, while lines and rectangles always write it through Color.toString.
         */
        public int mColor = 0;
                    // x position of the current text
        public float mTextX;
                    // y position of the current text 
        public float mTextY;
                    // text-line height
        public float mTextLineHeight = 0.0f;

        /**
         * Temp file holding this slide's encoded image parts; stays null until the first image
         * with data is drawn on the slide.
         */
        private File mImageFiles = null;
        private OutputStream mImageFilesOut = null;

        /**
         * Creates the temp file in tmpDir and its buffered stream only on first use, so repeated
         * calls on one slide return the same stream and image parts pile up in draw order.
         */
        public OutputStream getImageFilesOut(String tmpDir) 
                                            throws IOException
        {
            if(mImageFiles == null){
                mImageFiles = TmpFile.createTmpFile("xdo", ".tmp", tmpDir);
            }
            if(mImageFilesOut == null){
                mImageFilesOut = 
                    new BufferedOutputStream(new FileOutputStream(mImageFiles));
            }
            return mImageFilesOut;
        }
        
        public void writeImages(TmpWriter out)
        throws IOException
        {
            // A slide without new image data has no file, so nothing is copied.
            if(mImageFiles == null) return;

            // The buffered stream is closed before reading so its last buffered bytes reach the
            // file; otherwise the copy could miss the tail.
            mImageFilesOut.close();

            BufferedInputStream in = null;
            try{
                in = new BufferedInputStream(new FileInputStream(mImageFiles));

                // Copies in 2048-byte chunks; a 5000-byte file goes out as 2048, 2048 and 904
                // bytes.
                byte [] buf = new byte[2048];
                int size;
                while( (size = in.read(buf)) != -1){
                    out.write(buf, 0, size);
                }
            }
            finally{
                // The input is closed even when a write to out throws.
                if(in != null) in.close();
            }
        }
        

        /**
         * called at the end of our page processing
         */
        public void endPage()
        throws IOException
        {
            // Deletes the file and clears both fields so the next slide's first image opens a
            // fresh file; writeImages has to run before this call, since the file is gone
            // afterwards.
            if(mImageFiles != null){
                mImageFiles.delete();
                mImageFiles = null;

                mImageFilesOut.close();
                mImageFilesOut = null;
            }
        }
    }

    /**
     * One counter serves every shape of the document and is never reset per slide, so IDs stay
     * unique across slides: the first call returns "_x0000_s0", the next "_x0000_s1".
     */
    public class ShapeID {
        private int mID = 0;
        public String getNewID(){
            String idStr = "_x0000_s"+mID;
            mID++;
            return idStr;
        }
    }

    /**
     * Final destination; nothing is written to it until close.
     */
    private OutputStream mOut=null;
    /**
     * True only when open(String) created the stream, so close closes just streams this class
     * opened.
     */
    private boolean mCloseStreamWhenDone=false;
    private String mTmpDir;
    /**
     * Writer of the contents part; every slide header, shape, text div, footer and image part goes
     * through it.
     */
    private TmpWriter mTmpOut=null;
    /**
     * "_x0000_t75" image type for the <image-v:shape> tag
     */
    private boolean mImageShapeTypeDefined = false;
    /**
     * Set by the first newPage and never cleared; tells newPageSub and close that a slide is open
     * and still needs its footer and images.
     */
    private boolean mPageStarted = false;

    private PPTMHTHeader mHeader;
    private PPTMHTPres mPres;
    private PPTMHTContents mContents;
    private PPTMHTStylesheet mStylesheet;
    private PPTMHTFileList mFileList;

    private PPTMHTProps mProps = new PPTMHTProps();
    private PageProps mPageProps = new PageProps();
    private ShapeID mShapeID = new ShapeID();

    private PPTMHTFontFactory mFontFactory = new PPTMHTFontFactory();

    /**
     * Images created by getImage(byte[]) under "memory@n" keys; getImage(uri) looks here first.
     * Dropped in close.
     */
    private Hashtable mImages;
    /**
     * Created by open; close adds Integer 2 when writing the output fails, and getErrors returns
     * it.
     */
    private Vector mErrors;

    @Override
    public void registerTrueTypeFont(String family, int style, 
                                     String path, int ttcno)
    {
        mFontFactory.registerTrueTypeFont(family, style, path, ttcno);
    }

    @Override
    public void registerType1Font(String family, int style, String fontname)
    {
        mFontFactory.registerType1Font(family, style, fontname);
    }

    @Override
    public void registerType1CustomFont(String family, int style, 
                                        String pfbPath, String pfmPath)
    {
        mFontFactory.registerType1CustomFont(family, style, pfbPath, pfmPath);
    }
    
    @Override
    public boolean isRegistered(String family, int style) 
    {
        return mFontFactory.isRegistered(family, style);
    }
    
    @Override
    public Font getFont(String family, int style, float size)
    {
        return mFontFactory.getFont(family, style, size);
    }

    @Override
    public void setCoordinateSystem(int coordinateSyetem)
    {
        // not used
    }

    @Override
    public void setTextPosition(float x, float y)
    {
        mPageProps.mTextX = x;
        mPageProps.mTextY = y;
    }

    @Override
    public void setFont(Font font)
    {
        mPageProps.mFont = font;
    }
    
    /**
     * Replaces the four markup characters and U+00A0 with entities and copies everything else;
     * "a<b" becomes "a&lt;b". A null s fails with NullPointerException at s.length().
     */
    public static String escape(String s)
    {        
        StringBuffer buf = new StringBuffer();
        int len = s.length();
        for(int i=0; i<len; i++){
            char c = s.charAt(i);
            switch(c){
            case '<':
                buf.append("&lt;");
                break;

            case '>':
                buf.append("&gt;");
                break;

            case '&':
                buf.append("&amp;");
                break;

            case '"':
                buf.append("&quot;");
                break;
                
            case 0x00A0:  // nbsp
                buf.append("&nbsp;");
                break;


            default:
                buf.append(c);
                break;
            }
        }
        
        return buf.toString();
    }

    /**
     * Writer position recorded by newPageSub right after the current slide header; every
     * startInsert on the slide targets it.
     */
    private int mMarkShapeDef;
    
    @Override
    public void drawText(String str)
    {
        // The ID is taken first because both the shape and the div written below carry it, which
        // ties the text to its box.
        String shapeID = mShapeID.getNewID();

        Font font = mPageProps.mFont;
        String fontFamily = font.getFamilyName();
        float fontSize = font.getSize();
        int style = font.getStyle();

        // [shape]
        float xMargin=7.0f, yMargin=3.68f;
        // The box is moved left by the margin and up by the margin plus ascent plus descent. With
        // mTextX=100, mTextY=200, ascent 9 and descent 3, x=93 and y=200-3.68-9-3=184.32.
        float x = mPageProps.mTextX - xMargin;
        float y = mPageProps.mTextY - yMargin 
            - font.getAscent() - font.getDescent();

        // Box width is the measured text width plus both side margins, height is the font size
        // plus both vertical margins; a 12pt font gives height 12+7.36=19.36.
        float areaW = font.getMetrics(str).mWidth + xMargin*2;
        float areaH = fontSize + yMargin*2;


        // The shape goes to the slide's mark, while the div below is appended at the current end
        // of the writer.
        mTmpOut.startInsert(mMarkShapeDef);
        mTmpOut.println("<v:shape id=\""+shapeID+"\" type=\"#_x0000_t202\" style='position:absolute;");
        mTmpOut.println("  left:"+x+"pt;top:"+y+"pt;width:"
                        +areaW+"pt;height:"+areaH+"pt;mso-wrap-style:none;");
        mTmpOut.println("  v-text-anchor:top-baseline' filled=\"f\" fillcolor=\"#bbe0e3 [4]\" stroked=\"f\"");
        mTmpOut.println("  strokecolor=\"black [1]\">");
        mTmpOut.println("  <v:fill color2=\"white [0]\"/>");
        mTmpOut.println("  <v:shadow color=\"gray [2]\"/>");
        mTmpOut.println("  <v:textbox style='mso-fit-shape-to-text:t'/>");
        mTmpOut.println("</v:shape>");
        mTmpOut.endInsert();



        // [text in a shape]
        mTmpOut.println("<div v:shape=\""+shapeID+"\" class=O style='mso-char-wrap:0;");
        mTmpOut.print("font-size:"+fontSize+"pt;font-family:"+fontFamily+";");
        if(mPageProps.mColor != Color.BLACK){
            mTmpOut.print("color:"+Color.toString(mPageProps.mColor)+";");
        }
        mTmpOut.print("'>");

        // style bit 1 = bold, bit 2 = italic
        if((style & 1) != 0){
            mTmpOut.print("<b>");
        }
        if((style & 2) != 0){
            mTmpOut.print("<i>");
        }

        // Only the first character is handled this way: "  ab" prints "&nbsp;" followed by the
        // escaped " ab".
        if(str.length()!=0 && str.charAt(0) == ' '){
            mTmpOut.print("&nbsp;"); // space at the beginning does not seem to ignored
            str = str.substring(1);
        }
        mTmpOut.print(HTMLEscape.escape(str, true));

        // Tags close in the reverse of opening order, so bold italic text becomes
        // <b><i>text</i></b>.
        if((style & 2) != 0){
            mTmpOut.print("</i>");
        }
        if((style & 1) != 0){
            mTmpOut.print("</b>");
        }
        
        mTmpOut.println("</div>");
    }

    @Override
    public void setTextLineHeight(float lineheight)
    {
        mPageProps.mTextLineHeight = lineheight;
    }

    @Override
    public void newLine()
    {
        // Moves the cursor down one line: with y=200 and a line height of 14, the next text starts
        // at y=214.
        mPageProps.mTextY += mPageProps.mTextLineHeight;
    }

    /**
     * Order matters: the footer closes the slide markup, the image parts are copied in after it,
     * and only then does PageProps.endPage delete the temp file that writeImages reads.
     */
    private void endPage()
    throws IOException
    {
        // Output the page-footer
        PPTMHTPageFooter pf = new PPTMHTPageFooter();
        pf.output(mTmpOut);

        mPageProps.writeImages(mTmpOut);
        mPageProps.endPage();
    }

    private void newPageSub()
    {
        // The very first page has no earlier slide to finish. An IOException while finishing is
        // logged and the new slide still starts.
        if(mPageStarted){
            try{
                endPage();
            }
            catch(IOException e){
                Logger.log(e);
            }
        }

        String slideName = mFileList.addSlide();
        PPTMHTPageHeader ph = new PPTMHTPageHeader(slideName);
        ph.output(mTmpOut);
        // The mark is taken right after the header so that this slide's shapes are inserted there.
        // The shapetype flag is cleared so the first image on the new slide writes its own
        // shapetype.
        mMarkShapeDef = mTmpOut.mark(); 
        mImageShapeTypeDefined = false;
        mPres.addSlide();

        mPageStarted = true;
    }

    @Override
    public void newPage(float width, float height)
    {
        newPageSub();
        mPres.setPageSize(width, height);
    }

    @Override
    public void newPage()
    {
        newPageSub();
    }

    @Override
    public void drawSVG(float x, float y, float width, float height, String svg)
    {
        // Only logs the call with the SVG text; nothing is drawn.
        Logger.log("drawSVG() called." + svg, 1);
    }

    @Override
    public void drawLine(float x0, float y0, float x1, float y1)
    {
        String shapeID = mShapeID.getNewID();
        String color = Color.toString(mPageProps.mColor);

        mTmpOut.startInsert(mMarkShapeDef);
        mTmpOut.println("<v:line id=\"" + shapeID + "\" style='position:absolute' from=\"" + x0 + "pt," + y0 + "pt\"");
        mTmpOut.print("  to=\"" + x1 + "pt," + y1 + "pt\" coordsize=\"21600,21600\" strokecolor=\"" + color+"\"");
        // 0.75 is exactly representable, so the comparison holds for the default; a width of 2
        // writes strokeweight="2.0pt".
        if(mPageProps.mLineWidth == 0.75){  // 0.75 is the default when not specified.
            mTmpOut.println(">");
        }
        else{
            mTmpOut.println(" strokeweight=\""+mPageProps.mLineWidth+"pt\">");
        }
        mTmpOut.println("  <v:shadow color=\"gray [2]\"/>");
        mTmpOut.println("</v:line>");
        mTmpOut.endInsert();
    }

    @Override
    public void drawRect(float x, float y, float width, float height)
    {
        String shapeID = mShapeID.getNewID();
        String color = Color.toString(mPageProps.mColor);

        // Outline only: filled="f" and the current color is used just for the stroke.
        mTmpOut.startInsert(mMarkShapeDef);
        mTmpOut.println("<v:rect id=\"" + shapeID + "\"");
        mTmpOut.println("  style='position:absolute;left:" + x + "pt;top:" + y + "pt;width:" + width + "pt;height:" + height + "pt;");
        mTmpOut.println("  mso-wrap-style:none;v-text-anchor:middle' filled=\"f\" fillcolor=\"#bbe0e3 [4]\" strokecolor=\"" + color + "\">");
        mTmpOut.println("  <v:fill color2=\"white [0]\"/>");
        mTmpOut.println("  <v:shadow color=\"gray [2]\"/>");
        mTmpOut.println("</v:rect>");
        mTmpOut.endInsert();
    }

    @Override
    public void fillRect(float x, float y, float width, float height)
    {
        String shapeID = mShapeID.getNewID();
        String color = Color.toString(mPageProps.mColor);

        // Fill and stroke both use the current color, unlike drawRect.
        mTmpOut.startInsert(mMarkShapeDef);
        mTmpOut.println("<v:rect id=\"" + shapeID + "\"");
        mTmpOut.println("  style='position:absolute;left:" + x + "pt;top:" + y + "pt;width:" + width + "pt;height:" + height + "pt;");
        mTmpOut.println("  mso-wrap-style:none;v-text-anchor:middle' fillcolor=\"" + color + "\" strokecolor=\"" + color + "\">");
        mTmpOut.println("  <v:fill color2=\"white [0]\"/>");
        mTmpOut.println("  <v:shadow color=\"gray [2]\"/>");
        mTmpOut.println("</v:rect>");
        mTmpOut.endInsert();
    }

    @Override
    public void drawPath(float[] x, float[] y, int numPoints)
    {
        // not implemented
    }

    @Override
    public void fillPath(float[] x, float[] y, int numPoints)
    {
        // not implemented
    }

    @Override
    public void fillPathEO(float[] x, float[] y, int numPoints)
    {
        // not implemented
    }

    @Override
    public void setGray(float level)
    {
        // A gray level is the same value for red, green and blue.
        mPageProps.mColor = Color.getColor(level, level, level);
    }

    @Override
    public void setColor(float r, float g, float b)
    {
        mPageProps.mColor = Color.getColor(r, g, b);
    }

    @Override
    public void setColor(int r, int g, int b)
    {
        mPageProps.mColor = Color.getColor(r, g, b);
    }

    @Override
    public void setLineWidth(float width)
    {
        mPageProps.mLineWidth = width;
    }

    private void initDocument()
        throws IOException
    {
        mErrors = new Vector();

        // Without a configured temp dir, java.io.tmpdir is used and also stored back into mProps.
        if(mProps.mSystemTempDir == null){
            mProps.mSystemTempDir = System.getProperty("java.io.tmpdir");
            Logger.log("system-temp-dir is not specified. Use java.io.tmpdir(" + mProps.mSystemTempDir + ") instead.", 
                       5);
        }
        mTmpDir = mProps.mSystemTempDir;
        Logger.log("Temp Dir=" + mTmpDir, 1);
        
        // All five output parts are created fresh on each open, with the current properties and
        // temp dir.
        mHeader = new PPTMHTHeader(mProps);
        mPres = new PPTMHTPres(mTmpDir);
        mContents = new PPTMHTContents(mTmpDir);
        mStylesheet = new PPTMHTStylesheet();
        mFileList = new PPTMHTFileList(mTmpDir);
        mImages = new Hashtable();

        // Slide markup is written straight into the contents part's writer, which close later
        // emits third.
        mTmpOut = mContents.getTmpWriter();
    }

    /**
     * The output will be generated to the file <i>filepath</i>.
     * @param filepath name of the output file.
     * @see #open(java.io.OutputStream)
     * @see #close()
     */
    @Override
    public void open(String filepath) 
        throws IOException
    {
        mOut = new BufferedOutputStream(new FileOutputStream(filepath));
        // The generator owns this stream and closes it in close.
        mCloseStreamWhenDone = true;
        initDocument();
    }

    /**
     * The output will be generated onto the specified output stream <i>out</i>.
     * Please note that this method does NOT close the stream when the
     * generation is done. You have to close the stream by your self.
     * @param out output stream to which the output is to be generated.
     * @see #open(java.lang.String)
     * @see #close()
     */
    @Override
    public void open(OutputStream out)
    {
        mOut = out;
        mCloseStreamWhenDone = false;
        // An IOException from initDocument is logged, since this override declares no checked
        // exceptions.
        try{
            initDocument();
        }
        catch(IOException e){
            Logger.log(e);
        }
        
    }

    /**
     * Flush the contents of the document.
     * In this call, the output will be generated to
     * the destination defined int the call of the <i>open</i> method.
     * @see #open(java.lang.String)
     * @see #open(java.io.OutputStream)
     */
    @Override
    public void close()
    {
        try{
            // The last slide has no following newPage, so its footer and images are written here.
            if(mPageStarted){
                endPage();
            }

            // Fixed part order of the output: header, presentation, contents, stylesheet, file
            // list.
            mHeader.outputTo(mOut);
            mPres.outputTo(mOut);
            mContents.outputTo(mOut);
            mStylesheet.outputTo(mOut);
            mFileList.outputTo(mOut);

            mImages = null;

            // A caller-supplied stream is left open for the caller to close.
            if(mCloseStreamWhenDone){
                mOut.close();
            }
        }
        catch(IOException e){
            Logger.log(e);
            // Error code 2 is recorded so callers can find the failure through getErrors.
            mErrors.addElement(new Integer(2));
        }
    }

    private PPTMHTImage createImage(String uri, byte[] data)
    {
        ImageReader im = new ImageReader();
        boolean ret;
        // With no bytes given, the image is loaded from the URI; otherwise the bytes are decoded
        // and the URI only labels the image.
        if(data == null){
            ret = im.load(uri);
        }
        else{
            ret = im.load(data);
        }
        // Both a failed load and an SVG image yield null, so callers receive no image for either.
        if(ret == false || im.getFormat() == ImageReader.FORMAT_SVG) return null;

        int format = im.getFormat();
        PPTMHTImage image = new PPTMHTImage(
                                uri, format, im.getWidth(), im.getHeight(),
                                im.getXResolution(), im.getYResolution(),
                                im.getBytes());
        return image;
    }

    @Override
    public Image getImage(String uri)
    {
        Logger.log("getImage(uri) called.", 1);
        if(uri == null){
            Logger.log("getImage(): Null uri specified.", 5);
            return null;
        }

        // An image already in the table is returned as is; otherwise it is loaded from the URI.
        PPTMHTImage image = (PPTMHTImage)mImages.get(uri);
        if(image == null){
            image = createImage(uri, null);
            if(image == null){
                Logger.log("Failed to load the image: " + uri, 5);
            }
        }

        return image;
    }

    @Override
    public Image getImage(byte[] data)
    {
        Logger.log("getImage(byte[]) called.", 1);

        // The key counts stored images: with two images already stored, this one becomes
        // "memory@2".
        String uri = "memory@"+mImages.size();
        if(data == null){
            Logger.log("getImage(): data is null.", 5);
            return null;
        }

        PPTMHTImage image = createImage(uri, data);

        if(image == null){
            Logger.log("Failed to load the image.", 5);
        }
        else{
            // Only successful loads are stored, so the table grows by one per stored image and the
            // next key differs.
            mImages.put(uri, image);
        }

        return image;
    }

    @Override
    public void drawImage(float x, float y, float width, float height, 
                          Image image)
    {
        Logger.log("drawImage() called.", 1);
        // The image shape type is written once per slide, at the slide's shape mark when it first
        // draws an image; later image shapes on that slide refer to it by "#_x0000_t75".
        if(mImageShapeTypeDefined == false){
            // create the <image-v:shape> type to reuse
            mTmpOut.startInsert(mMarkShapeDef);
            mTmpOut.println("<v:shapetype id=\"_x0000_t75\"");
            mTmpOut.println("  coordsize=\"21600,21600\" o:spt=\"75\" o:preferrelative=\"t\"   path=\"m@4@5l@4@11@9@11@9@5xe\"");
            mTmpOut.println("  filled=\"f\" stroked=\"f\">");
            mTmpOut.println("  <v:stroke joinstyle=\"miter\"/>");
            mTmpOut.println("  <v:formulas>");
            mTmpOut.println("   <v:f eqn=\"if lineDrawn pixelLineWidth 0\"/>");
            mTmpOut.println("   <v:f eqn=\"sum @0 1 0\"/>");
            mTmpOut.println("   <v:f eqn=\"sum 0 0 @1\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @2 1 2\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @3 21600 pixelWidth\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @3 21600 pixelHeight\"/>");
            mTmpOut.println("   <v:f eqn=\"sum @0 0 1\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @6 1 2\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @7 21600 pixelWidth\"/>");
            mTmpOut.println("   <v:f eqn=\"sum @8 21600 0\"/>");
            mTmpOut.println("   <v:f eqn=\"prod @7 21600 pixelHeight\"/>");
            mTmpOut.println("   <v:f eqn=\"sum @10 21600 0\"/>");
            mTmpOut.println("  </v:formulas>");
            mTmpOut.println("  <v:path o:extrusionok=\"f\" gradientshapeok=\"t\" o:connecttype=\"rect\"/>");
            mTmpOut.println("  <o:lock v:ext=\"edit\" aspectratio=\"t\"/>");
            mTmpOut.println("</v:shapetype>");
            mTmpOut.endInsert();
            mImageShapeTypeDefined = true;
        }

        String shapeID = mShapeID.getNewID();
        // The image must be one created by this generator's getImage; any other Image type fails
        // the cast.
        PPTMHTImage pImage = (PPTMHTImage)image;
        String imageName = pImage.mImageName;

        // mData is non-null only on an image's first draw. After it is written, mData is cleared
        // and mImageName keeps the file-list name, so later draws, even on later slides, only add
        // another shape that reuses that name.
        if(pImage.mData != null){
            // add the image to the file-list
            imageName = mFileList.addImage(pImage);
            try{
                ByteArrayInputStream in = new ByteArrayInputStream(pImage.mData);

                // output the image to a temp place
                OutputStream out = mPageProps.getImageFilesOut(mTmpDir);

                // write the image header first
                PrintWriter pout = new PrintWriter(out);
                // Each image part is a boundary line plus headers, a blank line, the base64 body
                // and two CRLFs. The content type is the name's last three characters, so a name
                // ending in "png" gives "image/png".
                pout.println("------=_NextPart_01C6E7B4.78A1B170");
                pout.println("Content-Location: file:///C:/B1341081/aaa_files/"+imageName);
                pout.println("Content-Transfer-Encoding: base64");
                pout.println("Content-Type: image/"+imageName.substring(imageName.length()-3));
                pout.println("");
                // The PrintWriter is flushed before Base64Util writes to the same stream, so the
                // headers come before the body.
                pout.flush();

                Base64Util.encode(in, out);
                out.flush();
                out.write("\r\n".getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            catch(Exception e){
                // A failure while writing the part is only logged; the data is still released and
                // the shape is still emitted.
                Logger.log(e);
            }

            // release the memory for the image
            pImage.mData = null;
            pImage.mImageName = imageName;
        }

        // use the shapetype
        mTmpOut.startInsert(mMarkShapeDef);
        // The shape uses the shared "#_x0000_t75" shapetype and points at the image by its
        // file-list name.
        mTmpOut.println("<v:shape id=\"" + shapeID + "\" type=\"#_x0000_t75\" style='position:absolute;");
        mTmpOut.println("  left:" + x + "pt;top:" + y + "pt;width:" + width + "pt;height:" + height + "pt'>");
        mTmpOut.println("  <v:imagedata src=\"" + imageName + "\" o:title=\"image\"/>");
        mTmpOut.println("</v:shape>");
        mTmpOut.endInsert();
    }

    @Override
    public void setLinkSrc(String linkID, 
                           float x, float y, float width, float height, 
                           int usePdfNamedDest)
    {
        // not supported
    }

    @Override
    public void setLinkDest(String linkID, float x, float y, int usePdfNamedDest)
    {
        // not supported
    }

    @Override
    public void setLinkURI(float x, float y, float width, float height, String uri)
    {
        // not supported
    }

    private void setFont(String key, String val)
    {
        // Expects "font.<family>.<style>.<weight>": "font.Arial.italic.bold" gives family Arial,
        // style italic, weight bold. A family containing a dot would be split across tokens.
        StringTokenizer st = new StringTokenizer(key, ".");

        String family, style, weight;
        // style bits: 1 = bold, 2 = italic
        int styleVal = 0;
        try{
            st.nextToken(); // "font" string

            family = st.nextToken();
            style = st.nextToken();
            weight = st.nextToken();

            // Style bits combine: "italic" with "bold" gives 3, "normal" with "bold" gives 1, any
            // other pair gives 0.
            if( style.equals("italic") ){
                styleVal |= 2;
            }
            if( weight.equals("bold") ){
                styleVal |= 1;
            }
        }
        catch(NoSuchElementException ex){
            // A key with fewer than four dot-separated tokens is logged and skipped.
            Logger.log("Invalid font property: " + key + "=" + val, 1);
            return;
        }


        // "type1." is 6 characters long, so the rest is the font name; a "type1custom." value does
        // not match here because its sixth character is 'c', not '.'.
        if(val.startsWith("type1.")){
            String name = val.substring(6);
            // A "*" registers every matching style value: both wildcards register 0 to 3; style
            // "*" with bold registers 1 and 3, with any other weight 0 and 2; weight "*" with
            // italic registers 2 and 3, with any other style 0 and 1.
            if(style.equals("*") && weight.equals("*")){
                mFontFactory.registerType1Font(family, 0, name);
                mFontFactory.registerType1Font(family, 1, name);
                mFontFactory.registerType1Font(family, 2, name);
                mFontFactory.registerType1Font(family, 3, name);
            }
            else if(style.equals("*")){
                if(weight.equals("bold")){
                    mFontFactory.registerType1Font(family, 1, name);
                    mFontFactory.registerType1Font(family, 3, name);
                }
                else{
                    mFontFactory.registerType1Font(family, 0, name);
                    mFontFactory.registerType1Font(family, 2, name);
                }
            }
            else if(weight.equals("*")){
                if(style.equals("italic")){
                    mFontFactory.registerType1Font(family, 2, name);
                    mFontFactory.registerType1Font(family, 3, name);
                }
                else{
                    mFontFactory.registerType1Font(family, 0, name);
                    mFontFactory.registerType1Font(family, 1, name);
                }
            }
            else{
                mFontFactory.registerType1Font(family, styleVal, name);
            }
        }
        else if(val.startsWith("type1custom.")){
            String pfbPath = null;
            String pfmPath = null;
            // Strips the 12-character prefix; "type1custom.pfb=a.pfb;pfm=a.pfm" gives pfbPath
            // "a.pfb" and pfmPath "a.pfm", and a missing entry stays null.
            String str = val.substring(12);

            // value must be "pfb=XXX;pfm=YYY"
            st = new StringTokenizer(str, ";");
            while(st.hasMoreElements()){
                str = st.nextToken();

                if(str.startsWith("pfb=")){
                    pfbPath = str.substring("pfb=".length());
                }
                else if(str.startsWith("pfm=")){
                    pfmPath = str.substring("pfm=".length());
                }
            }

            if(style.equals("*") && weight.equals("*")){
                mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
                mFontFactory.registerType1CustomFont(family, 1, pfbPath, pfmPath);
                mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
                mFontFactory.registerType1CustomFont(family, 3, 
                                                     pfbPath, pfmPath);
            }
            else if(style.equals("*")){
                if(weight.equals("bold")){
                    mFontFactory.registerType1CustomFont(family, 1, 
                                                         pfbPath, pfmPath);
                    mFontFactory.registerType1CustomFont(family, 3, 
                                                         pfbPath, pfmPath);
                }
                else{
                    mFontFactory.registerType1CustomFont(family, 0, 
                                                         pfbPath, pfmPath);
                    mFontFactory.registerType1CustomFont(family, 2, 
                                                         pfbPath, pfmPath);
                }
            }
            else if(weight.equals("*")){
                if(style.equals("italic")){
                    mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
                    mFontFactory.registerType1CustomFont(family, 3, 
                                                         pfbPath, pfmPath);
                }
                else{
                    mFontFactory.registerType1CustomFont(family, 0, 
                                                         pfbPath, pfmPath);
                    mFontFactory.registerType1CustomFont(family, 1, 
                                                         pfbPath, pfmPath);
                }
            }
            else{
                mFontFactory.registerType1CustomFont(family, styleVal, pfbPath, pfmPath);
            }
        }
        else if(val.startsWith("truetype.")){
            // Strips the 9-character prefix, then splits on parentheses: "truetype.(a.ttc)(1)"
            // gives path "a.ttc" and ttcno 1, while "truetype.(a.ttf)" gives ttcno 0.
            String path = val.substring(9);
            int ttcno;
            // val == "(path)"
            // val == "(path)(ttcno)"
            st = new StringTokenizer(path, "()");
            path = st.nextToken();
            if(st.hasMoreElements()){
                ttcno = Integer.parseInt(st.nextToken());
            }
            else{
                ttcno = 0;
            }

            if(style.equals("*") && weight.equals("*")){
                mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
                mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
                mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
                mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
            }
            else if(style.equals("*")){
                if(weight.equals("bold")){
                    mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
                    mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
                }
                else{
                    mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
                    mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
                }
            }
            else if(weight.equals("*")){
                if(style.equals("italic")){
                    mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
                    mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
                }
                else{
                    mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
                    mFontFactory.registerTrueTypeFont(family, 1, path, ttcno);
                }
            }
            else{
                mFontFactory.registerTrueTypeFont(family, styleVal, path, ttcno);
            }
        }
        else{
            // A value with none of the three known prefixes is logged and ignored.
            Logger.log("Invalid font property: " + key + "=" + val, 1);
        }
    }

    @Override
    public void initProperties()
    {
        // Empties the font registry and resets all other properties.
        mFontFactory.clear();
        mProps.init();
    }

    @Override
    public void setProperties(Properties props)
    {
        Enumeration e = props.keys();
        while( e.hasMoreElements() ){
            String key = (String)e.nextElement();
            String val = (String)props.get(key);

            // Keys starting with "font." register fonts; every other key is stored in mProps.
            if( key.startsWith("font.") ){
                setFont(key, val);
            }
            else{
                mProps.setProperty(key, val);
            }
        }
    }

    @Override
    public Properties getProperties()
    {
        // The registered fonts come first, and the other properties are then added to the same
        // Properties object.
        Properties props = mFontFactory.getRegisteredFonts();
        mProps.getProperties(props);
        return props;
    }


    /* unsupported functions */

    @Override
    public void startRotation(float angle, float centerX, float centerY, float moveX, float moveY)
    {
    }

    @Override
    public void endRotation()
    {
    }

    /**
     * draw a flash. (Not implemented)
     */
    @Override
    public void drawFlash(float x, float y, float width, float height, byte[] swf)
    {
    }

    /**
     * start area clip.
     */
    @Override
    public void startClip(float x, float y, float width, float height)
    {
    }

    /**
     * end clip.
     */
    @Override
    public void endClip()
    {
    }

    @Override
    public void setLocale(String locale)
    {
    }


    @Override
    public void setDashPattern(int[] dashArray, int dashPhase)
    {
    }

    @Override
    public void newOutline(String thisID,
                           String parentID, 
                           String title, 
                           int titleStyle, 
                           int titleColor,
                           String internalLink,
                           String externalLink,
                           int showContent,
                           int usePdfNamedDest)
    {
    }

    @Override
    public Vector getErrors()
    {
        // Stays null until open has run initDocument.
        return mErrors;
    }
}
