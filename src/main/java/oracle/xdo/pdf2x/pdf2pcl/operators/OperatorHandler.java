/*
 * Translates parsed PDF page-content operators into PCL and HP-GL/2 commands on a single
 * TmpOutputStream. process receives one instruction at a time (operands followed by the operator
 * keyword), finds the private handler of the same name by reflection, with an explicit table for
 * operators whose names are not identifiers, and invokes it. Path-building, color, text-state and
 * graphics-state operators only update the shared GfxState. Painting and text-showing operators
 * read that state and write output: paths and rotated or outlined text go through HP-GL/2 blocks,
 * and plain right-angle text is placed with PCL cursor commands and printed by the FontHandler.
 * setResources and setFontHandler must be called before operators that use fonts, color spaces,
 * patterns, ExtGStates or XObjects.
 */
package oracle.xdo.pdf2x.pdf2pcl.operators;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.common.FunctionHandler;
import oracle.xdo.pdf2x.common.PDF2XUtils;
import oracle.xdo.pdf2x.common.color.CMYKColorSpace;
import oracle.xdo.pdf2x.common.color.PatternColorSpace;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFKeyword;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf2pcl.PDF2PCLUtils;
import oracle.xdo.pdf2x.pdf2pcl.fonts.FontHandler;
import oracle.xdo.pdf2x.pdf2pcl.operators.path.CubicBezierCurve;
import oracle.xdo.pdf2x.pdf2pcl.operators.path.Line;
import oracle.xdo.pdf2x.pdf2pcl.operators.path.PathSegment;

/**
 * A class that processes PDF content stream operators and writes PCL / HP-GL/2 output.
 * Besides the standard operators it supports
 * <ul>
 *   <li>raw PCL embedded in shown text between &lt;pcl&gt; and &lt;/pcl&gt; tags</li>
 *   <li>Text rendering mode</li>
 * </ul>
 */
public class OperatorHandler {

    public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/pdf2pcl/operators/OperatorHandler.java /main/10 2015/11/11 13:33:26 devuser Exp $";
    
    /**
     * Charset used to turn the control part of embedded PCL into bytes before it is written raw.
     */
    private final static String ENCODING = "us-ascii"; 
    /**
     * Cache from operator name to handler Method. The constructor seeds the punctuation operators,
     * and process adds any other name after its first successful lookup, so reflection runs once
     * per name for each handler instance.
     */
    Hashtable mMethods = new Hashtable();
    /**
     * Every command goes to this stream. The XObjectHandler and any clone write to the same one,
     * so output order follows call order.
     */
    private TmpOutputStream mTmpOut = null;
    /**
     * Shared with the XObjectHandler and with clones. It holds the current path, colors, matrices
     * and text state that painting reads back.
     */
    private GfxState mGfxState = null;
    /**
     * setResources caches the Font, ColorSpace and Pattern sub-dictionaries of this dictionary in
     * the next fields. ExtGState and XObject are looked up in it again on each use.
     */
    private PDFDictionary mResources = null;
    private PDFDictionary mFonts = null;
    private PDFDictionary mColorSpace = null;
    private FontHandler mFontHandler = null;
    private XObjectHandler mXObjectHandler = null;
    private PDFDictionary mPattern = null;
    private FunctionHandler mFunctionHandler = null;
    /**
     * Markers recognised inside shown text. Raw PCL sits between the pcl tags, an optional control
     * block holds bytes written unchanged, and the esc and sp tags stand for the escape character
     * and a space.
     */
    private static final String PCLMODE_START = "<pcl>";
    private static final String PCLMODE_END = "</pcl>";
    private static final String CONTROL_START = "<control>";
    private static final String CONTROL_END = "</control>";
    private static final String ESC_TAG = "<esc/>";
    private static final String ESC_STR = Character.toString((char)0x1B);
    private static final String SPACE_TAG = "<sp/>";
    private static final String SPACE_STR = " ";
    /**
     * When true, colors go out as RGB pen and PCL color definitions. When false, they are reduced
     * to pen choices and gray shading levels.
     */
    private boolean mColorSupported = false;
    /**
     * Only set, returned and copied by clone in this class.
     */
    private int mResolution = 600;
    /**
     * Path captured by W or W*, waiting to become the clip. n, strokePath and fillPath hand it to
     * GfxState only after the path has been processed and then reset it to null, because a PDF
     * clip takes effect only after the operator that ends the path.
     */
    private Vector mCurClipPath = null;
    
    /**
     * Binds the handler to one output stream and graphics state and builds the XObject and
     * function helpers around them. Fonts and resources are not set here.
     */
    public OperatorHandler(TmpOutputStream out, GfxState gfxState) {
        // Every handler takes the whole instruction vector as its only parameter, so lookups
        // always use this signature.
        Class[] params = {Vector.class};
        mTmpOut = out;
        
        // operators whose names are not valid Java identifiers are mapped explicitly
        try {
            mMethods.put("b*", getClass().getDeclaredMethod("bstar", params));
            mMethods.put("B*", getClass().getDeclaredMethod("Bstar", params));
            mMethods.put("f*", getClass().getDeclaredMethod("fstar", params));
            mMethods.put("T*", getClass().getDeclaredMethod("Tstar", params));
            mMethods.put("W*", getClass().getDeclaredMethod("Wstar", params));
            mMethods.put("'",  getClass().getDeclaredMethod("apostrophe", params));
            mMethods.put("\"", getClass().getDeclaredMethod("doublequote", params));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        mGfxState = gfxState;
        mXObjectHandler = new XObjectHandler(mTmpOut, mGfxState);
        mFunctionHandler = new FunctionHandler();
    }
    
    /**
     * Builds a fresh handler over the same stream and graphics state. It shares the font handler,
     * function handler and resources and copies the color and resolution settings, but starts with
     * an empty method cache and no pending clip. Do passes such a copy to the XObjectHandler.
     */
    public Object clone() {
        OperatorHandler oh = new OperatorHandler(mTmpOut, mGfxState);
        oh.setFontHandler(mFontHandler);
        try {
            oh.setResources(mResources);
        }
        catch (IOException e) {
            Logger.log(e);
        }
        // Private fields of the copy are set directly, because only color support and resolution
        // have public setters and the function handler has none.
        oh.mColorSupported = mColorSupported;
        oh.mResolution     = mResolution;
        oh.mFunctionHandler = mFunctionHandler;
        return oh;
    }
    
    public void setFontHandler(FontHandler fontHandler) {
        mFontHandler = fontHandler;
    }
    
    /**
     * The argument must be a non-null PDFDictionary, because it is cast and read at once.
     * Sub-dictionaries that are absent stay null, so CS and cs then recognise only device and
     * Pattern names.
     */
    public void setResources(PDFObject resources) throws IOException {
        mResources = (PDFDictionary)resources;
        mFonts = (PDFDictionary)mResources.get("/Font", true);
        mColorSpace = (PDFDictionary)mResources.get("/ColorSpace", true);
        mPattern = (PDFDictionary)mResources.get("/Pattern", true);
    }
    
    /**
     * Dispatches one instruction. The last element is the operator keyword and the earlier
     * elements are its operands in stream order.
     */
    public void process(Vector instruction) {
        String operator = ((PDFKeyword)instruction.elementAt(instruction.size()-1)).toString();
        Object[] args = {instruction};
        
        // Punctuation operators come from the constructor's table. Any other name is resolved as a
        // method of this class.
        Method method = (Method)mMethods.get(operator);
        if (method == null) {
            try {
                Class[] params = {Vector.class};
                method = getClass().getDeclaredMethod(operator, params);
            }
            catch (Exception e) {
                Logger.log(e, 5);
                return;
            }
            // Only successful lookups are cached.
            mMethods.put(operator, method);
        }
        try {
            method.invoke(this, args);
        }
        catch (Exception e) {
            Logger.log(e, 5);
            Logger.log("operator:" + operator + " invokation failed.", 5);
            for (int i=0; i<instruction.size(); i++) {
                PDFObject obj = (PDFObject)instruction.elementAt(i);
                Logger.log(obj.toString(), 5);
            }
        }
    }
    
    /**
     * Truncates toward zero to three decimals through an int and a float. For example, 1.23456
     * becomes 1234 and then 1.234. A product beyond the int range is clamped by the cast.
     */
    private String d2s(double d) {
        return Double.toString((int)(d*1000) / 1000.0f);
    }
    
    ////////////////////////////////////////////////////////
    
    private void b(Vector inst) throws IOException {
        // PDF b: the subpath is closed first so both the fill and the stroke see it closed. 1
        // selects the nonzero rule for FP, and the stroke follows so its outline lies over the
        // fill.
        mGfxState.h();
        fillPath(1);
        strokePath();
        mGfxState.clearPath();
    }
    

    /**
     * Same as b without closing. The fill still closes its polygon, but the stroke keeps the open
     * end.
     */
    private void B(Vector inst) throws IOException {
        fillPath(1);
        strokePath();
        mGfxState.clearPath();
    }

    /**
     * Even-odd variant of b, because 0 selects the even-odd rule for FP.
     */
    private void bstar(Vector inst) throws IOException {
        mGfxState.h();
        fillPath(0);
        strokePath();
        mGfxState.clearPath();
    }

    /**
     * Even-odd variant of B, with no close before painting.
     */
    private void Bstar(Vector inst) throws IOException {
        fillPath(0);
        strokePath();
        mGfxState.clearPath();
    }

    /**
     * This handler and the other ones that log "not supported" write nothing to the output. They
     * cover marked content, inline images, compatibility sections, rendering intent, flatness and
     * shading.
     */
    private void BDC(Vector inst) {
        Logger.log("Operator not supported: BDC", 1);
    }

    private void BI(Vector inst) {
        Logger.log("Operator not supported: BI", 1);
    }

    private void BMC(Vector inst) {
        Logger.log("Operator not supported: BMC", 1);
    }

    /**
     * Each text object starts from the text state that initTextState establishes, not from the
     * previous BT block.
     */
    private void BT(Vector inst) {
        mGfxState.initTextState();
    }

    private void BX(Vector inst) {
        Logger.log("Operator not supported: BX", 1);
    }

    /**
     * Operands are the two control points and then the end point. GfxState builds the curve from
     * its current point.
     */
    private void c(Vector inst) {
        PDFNumber x1 = (PDFNumber)inst.elementAt(0);
        PDFNumber y1 = (PDFNumber)inst.elementAt(1);
        PDFNumber x2 = (PDFNumber)inst.elementAt(2);
        PDFNumber y2 = (PDFNumber)inst.elementAt(3);
        PDFNumber x3 = (PDFNumber)inst.elementAt(4);
        PDFNumber y3 = (PDFNumber)inst.elementAt(5);
        mGfxState.c(x1.getValue(), y1.getValue(), x2.getValue(), y2.getValue(), x3.getValue(), y3.getValue());
    }
    
    /**
     * Operands a b c d e f are concatenated onto the current transformation matrix held by
     * GfxState.
     */
    private void cm(Vector inst) {
        double a = ((PDFNumber)inst.elementAt(0)).getValue();
        double b = ((PDFNumber)inst.elementAt(1)).getValue();
        double c = ((PDFNumber)inst.elementAt(2)).getValue();
        double d = ((PDFNumber)inst.elementAt(3)).getValue();
        double x = ((PDFNumber)inst.elementAt(4)).getValue();
        double y = ((PDFNumber)inst.elementAt(5)).getValue();
        mGfxState.concatCTM(a, b, c, d, x, y);
    }

    /**
     * Sets the stroking color space. Device family names map straight to Java or package color
     * spaces. Any other name is resolved in the resource ColorSpace dictionary and converted by
     * PDF2XUtils.
     */
    private void CS(Vector inst) throws IOException {
        String name = inst.elementAt(0).toString();
        ColorSpace cs = null;
        if (name.equals("/DeviceGray")) {
            cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        }
        else if (name.equals("/DeviceRGB")) {
            cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        }
        else if (name.equals("/DeviceCMYK")) {
            cs = new CMYKColorSpace();
        }
        else if (name.equals("/Pattern")) {
            cs = new PatternColorSpace();
        }
        else {
            // With no ColorSpace resource dictionary, only the four names above can resolve.
            PDFObject obj = null;
            if (mColorSpace != null) {
                obj = mColorSpace.get(inst.elementAt(0).toString(), true);
            }
            if (obj != null) {
                cs = PDF2XUtils.convertColorSpace(obj);
            }
        }
        // A Pattern space needs the page's Pattern dictionary so that SCN can later find named
        // patterns in it. mPattern is null when the resources have none.
        if (cs != null && cs instanceof PatternColorSpace) {
            ((PatternColorSpace)cs).setPatternDict(mPattern);
        }
        // An unresolved name leaves the previous stroke color space in place and is logged at
        // level 5.
        if (cs != null) {
            mGfxState.setStrokeColorSpace(cs);
        }
        else {
            Logger.log("Undefined colorspace used: "+inst.elementAt(0).toString(),
                       5);
        }
    }

    /**
     * Counterpart of CS for the non-stroking color space used by fills and text. Keep the two in
     * step when changing either.
     */
    private void cs(Vector inst) throws IOException {
        String name = inst.elementAt(0).toString();
        ColorSpace cs = null;
        if (name.equals("/DeviceGray")) {
            cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        }
        else if (name.equals("/DeviceRGB")) {
            cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        }
        else if (name.equals("/DeviceCMYK")) {
            cs = new CMYKColorSpace();
        }
        else if (name.equals("/Pattern")) {
            cs = new PatternColorSpace();
        }
        else {
            PDFObject obj = null;
            if (mColorSpace != null) {
                obj = mColorSpace.get(inst.elementAt(0).toString(), true);
            }
            if (obj != null) {
                cs = PDF2XUtils.convertColorSpace(obj);
            }
        }
        if (cs != null && cs instanceof PatternColorSpace) {
            ((PatternColorSpace)cs).setPatternDict(mPattern);
        }
        if (cs != null) {
            mGfxState.setNonStrokeColorSpace(cs);
        }
        else {
            Logger.log("Undefined colorspace used: "+inst.elementAt(0).toString(),
                       5);
        }
    }

    /**
     * The first operand is the dash array and the second the phase. An empty array makes
     * strokePath write a bare LT, which is a solid line.
     */
    private void d(Vector inst) throws IOException {
        PDFArray dashArray = (PDFArray)inst.elementAt(0);
        double[] da = new double[dashArray.size()];
        for (int i=0; i<dashArray.size(); i++) {
            da[i] = ((PDFNumber)dashArray.elemetAt(i, true)).getValue();
        }
        // Array entries are resolved one by one because an element may be an indirect reference.
        mGfxState.setDashArray(da);
        
        PDFNumber dashPhase = (PDFNumber)inst.elementAt(1);
        // The phase is stored through getIntValue, not as the raw double.
        mGfxState.setDashPhase(dashPhase.getIntValue());
    }

    /**
     * Glyph metric operators d0 and d1 are accepted and ignored.
     */
    private void d0(Vector inst) {
    }

    private void d1(Vector inst) {
    }

    /**
     * Looks the name up in the resource XObject dictionary. The resolved object goes to the
     * XObjectHandler together with a copy of this handler made by clone.
     */
    private void Do(Vector inst) throws IOException {
        PDFName objName = (PDFName)inst.elementAt(0);
        // Without an XObject dictionary the next line throws, and process logs that failure.
        PDFDictionary xObject = (PDFDictionary)mResources.get("/XObject", true);
        mXObjectHandler.printXObject(xObject.get(objName.toString(), true), (OperatorHandler)clone());
    }

    private void DP(Vector inst) {
        Logger.log("Operator not supported: DP", 1);
    }

    private void EI(Vector inst) {
        Logger.log("Operator not supported: EI", 1);
    }

    private void EMC(Vector inst) {
        Logger.log("Operator not supported: EMC", 1);
    }

    /**
     * Nothing is buffered during a text object, because each show operator writes its output at
     * once.
     */
    private void ET(Vector inst) {
    }

    private void EX(Vector inst) {
        Logger.log("Operator not supported: EX", 1);
    }

    /**
     * Fills with the nonzero rule and then discards the path, so the next construction starts
     * empty.
     */
    private void f(Vector inst) throws IOException {
        fillPath(1);
        mGfxState.clearPath();
    }

    /**
     * PDF defines F as equivalent to f.
     */
    private void F(Vector inst) throws IOException {
        f(inst);
    }

    /**
     * Even-odd fill, with no stroke.
     */
    private void fstar(Vector inst) throws IOException {
        fillPath(0);
        mGfxState.clearPath();
    }

    /**
     * Sets the stroke space to Java's gray space. The single gray operand is converted to sRGB for
     * the stored Color, so every shade has equal red, green and blue.
     */
    private void G(Vector inst) {
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        mGfxState.setStrokeColorSpace(cs);
        // The operand is narrowed from double to float for the Java color conversion.
        float[] sRGB = cs.toRGB(new float[]{
            new Double(((PDFNumber)inst.elementAt(0)).getValue()).floatValue()});
        mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    /**
     * Non-stroking version of G, used for fills and for PCL text color.
     */
    private void g(Vector inst) {
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        mGfxState.setNonStrokeColorSpace(cs);
        float[] sRGB = cs.toRGB(new float[]{
            new Double(((PDFNumber)inst.elementAt(0)).getValue()).floatValue()});
        mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    /**
     * Applies a named ExtGState dictionary by passing it whole to GfxState.setDict. A missing
     * ExtGState dictionary or name is ignored without logging.
     */
    private void gs(Vector inst) throws IOException {
        PDFDictionary dict = null;
        PDFDictionary gstates = (PDFDictionary)mResources.get("/ExtGState", true);
        if (gstates != null) {
            dict = (PDFDictionary)gstates.get(inst.elementAt(0).toString(), true);
        }
        if (dict != null) {
            // GfxState reads whatever entries it supports from the dictionary.
            mGfxState.setDict(dict);
        }
    }

    /**
     * Closes the current subpath without painting.
     */
    private void h(Vector inst) {
        mGfxState.h();
    }

    private void i(Vector inst) {
        Logger.log("Operator not supported: i", 1);
    }

    private void ID(Vector inst) {
        Logger.log("Operator not supported: ID", 1);
    }

    /**
     * The operand is truncated to an int. strokePath and fillPath translate joins 0, 1 and 2 and
     * write no join entry for any other value.
     */
    private void j(Vector inst) {
        int style = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
        mGfxState.setLineJoin(style);
    }

    /**
     * The operand is truncated to an int. Caps 0, 1 and 2 get an LA line-end entry, and other
     * values get none.
     */
    private void J(Vector inst) {
        int style = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
        mGfxState.setLineCap(style);
    }

    /**
     * CMYKColorSpace becomes the stroke space, so a later SC is read as four components. The
     * operands are converted to RGB for the stored Color.
     */
    private void K(Vector inst) {
        PDFNumber c = (PDFNumber)inst.elementAt(0);
        PDFNumber m = (PDFNumber)inst.elementAt(1);
        PDFNumber y = (PDFNumber)inst.elementAt(2);
        PDFNumber k = (PDFNumber)inst.elementAt(3);
        ColorSpace cs = new CMYKColorSpace();
        mGfxState.setStrokeColorSpace(cs);
        // The order is c, m, y, k, as the operands appear.
        float[] sRGB = cs.toRGB(new float[]{
            (float)c.getValue(), (float)m.getValue(), (float)y.getValue(), (float)k.getValue()});
        mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    /**
     * Non-stroking version of K.
     */
    private void k(Vector inst) {
        PDFNumber c = (PDFNumber)inst.elementAt(0);
        PDFNumber m = (PDFNumber)inst.elementAt(1);
        PDFNumber y = (PDFNumber)inst.elementAt(2);
        PDFNumber k = (PDFNumber)inst.elementAt(3);
        ColorSpace cs = new CMYKColorSpace();
        mGfxState.setNonStrokeColorSpace(cs);
        float[] sRGB = cs.toRGB(new float[]{
            (float)c.getValue(), (float)m.getValue(), (float)y.getValue(), (float)k.getValue()});
        mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    /**
     * Adds a straight segment from the current point to x, y.
     */
    private void l(Vector inst) throws IOException {
        PDFNumber x = (PDFNumber)inst.elementAt(0);
        PDFNumber y = (PDFNumber)inst.elementAt(1);
        mGfxState.l(x.getValue(), y.getValue());
    }

    /**
     * Starts a new subpath at x, y.
     */
    private void m(Vector inst) {
        PDFNumber x = (PDFNumber)inst.elementAt(0);
        PDFNumber y = (PDFNumber)inst.elementAt(1);
        mGfxState.m(x.getValue(), y.getValue());
    }

    /**
     * The miter limit is written unchanged as LA kind 3 on the next stroke or fill.
     */
    private void M(Vector inst) {
        double ml = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setMiterLimit(ml);
    }

    private void MP(Vector inst) {
        Logger.log("Operator not supported: MP", 1);
    }

    /**
     * Ends the path without painting. A preceding W or W* installs its clip here, before the path
     * is cleared.
     */
    private void n(Vector inst) throws IOException {
        // The clip must be taken before clearPath, because mCurClipPath refers to the path that
        // clearPath discards.
        if (mCurClipPath != null) {
            mGfxState.setClip(mCurClipPath);
            mCurClipPath = null;
        }
        mGfxState.clearPath();
    }

    /**
     * Save and restore are delegated entirely to GfxState. mCurClipPath is not part of what is
     * saved.
     */
    private void q(Vector inst) {
        mGfxState.save();
    }

    /**
     * Restores whatever GfxState saved at the matching q.
     */
    private void Q(Vector inst) {
        mGfxState.restore();
    }

    /**
     * Operands are the corner x, y and then width and height. GfxState adds the rectangle as a
     * subpath.
     */
    private void re(Vector inst) {
        PDFNumber x1 = (PDFNumber)inst.elementAt(0);
        PDFNumber y1 = (PDFNumber)inst.elementAt(1);
        PDFNumber w = (PDFNumber)inst.elementAt(2);
        PDFNumber h = (PDFNumber)inst.elementAt(3);
        mGfxState.re(x1.getValue(), y1.getValue(), w.getValue(), h.getValue());
    }

    /**
     * Sets the stroke space to sRGB and stores the three operands as a Color. For example, 1 0 0
     * gives pure red.
     */
    private void RG(Vector inst) {
        PDFNumber r = (PDFNumber)inst.elementAt(0);
        PDFNumber g = (PDFNumber)inst.elementAt(1);
        PDFNumber b = (PDFNumber)inst.elementAt(2);
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        mGfxState.setStrokeColorSpace(cs);
        // Converting sRGB to RGB leaves the values unchanged, so the components pass through as
        // floats.
        float[] sRGB = cs.toRGB(new float[]{(float)r.getValue(), (float)g.getValue(), (float)b.getValue()});
        mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    /**
     * Non-stroking version of RG.
     */
    private void rg(Vector inst) {
        PDFNumber r = (PDFNumber)inst.elementAt(0);
        PDFNumber g = (PDFNumber)inst.elementAt(1);
        PDFNumber b = (PDFNumber)inst.elementAt(2);
        ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        mGfxState.setNonStrokeColorSpace(cs);
        float[] sRGB = cs.toRGB(new float[]{(float)r.getValue(), (float)g.getValue(), (float)b.getValue()});
        mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
    }

    private void ri(Vector inst) {
        Logger.log("Operator not supported: ri", 1);
    }

    /**
     * Closes the subpath, strokes it and clears the path.
     */
    private void s(Vector inst) throws IOException {
        mGfxState.h();
        strokePath();
        mGfxState.clearPath();
    }

    /**
     * Strokes without closing and clears the path.
     */
    private void S(Vector inst) throws IOException {
        strokePath();
        mGfxState.clearPath();
    }

    /**
     * Writes one HP-GL/2 block for the current path. It enters GL mode, sets the input window from
     * the clip, selects the pen, writes pen width, line attributes and line type, and then traces
     * every segment. Coordinates are points scaled to plotter units at 1016 per inch, so 72 pt
     * becomes 1016.
     */
    private void strokePath() throws IOException {
        // ESC%0B enters HP-GL/2 and the closing ESC%0A returns to PCL, so each stroke is a
        // self-contained block.
        printCommand("%0B");
        clipPath();
        printGLStrokeColor();
        // Line width goes through GfxState.scale in both directions and only the x result is used.
        // For example, a width that scales to 2 gives PW0.7056.
        double[] lw = mGfxState.scale(mGfxState.getLineWidth(), mGfxState.getLineWidth());
        mTmpOut.print("PW"+(lw[0]*0.3528)+";"); // points to millimetres (25.4/72)
        // LA entries: kind 1 is the line end, where PDF butt 0 maps to 1, round 1 to 4 and
        // projecting 2 to 2. Kind 2 is the join, where miter 0 maps to 1, round 1 to 4 and bevel 2
        // to 5. Kind 3 is the miter limit.
        mTmpOut.print("LA");
        switch (mGfxState.getLineCap()) {
        case 0: mTmpOut.print("1,1,"); break;
        case 1: mTmpOut.print("1,4,"); break;
        case 2: mTmpOut.print("1,2,"); break;
        }
        switch (mGfxState.getLineJoin()) {
        case 0: mTmpOut.print("2,1,"); break;
        case 1: mTmpOut.print("2,4,"); break;
        case 2: mTmpOut.print("2,5,"); break;
        }
        // The miter limit entry is always written, even when no cap or join entry was.
        mTmpOut.print("3,"+mGfxState.getMiterLimit());
        mTmpOut.print(";");
        // Only the first two dash entries are used, and a one-entry array repeats e1 as the gap. A
        // first entry of zero or less leaves LT without arguments, which means a solid line.
        double[] dashArray = mGfxState.getDashArray();
        double dashPhase = mGfxState.getDashPhase();
        mTmpOut.print("LT");
        if (dashArray.length > 0) {
           double e1 = dashArray[0];
           if (e1 > 0) {
               double e2 = dashArray.length > 1 ? dashArray[1] : e1;
               // The share of the cycle that is drawn picks the line type. Below 0.4 gives type 1,
               // 0.4 to 0.6 gives type 2, and above 0.6 gives type 3. For example, [6 2] gives p =
               // 0.75 and type 3.
               double p = e1 / (e1+e2);
               int pattern = 1;
               if (p >= 0.4 && p <= 0.6) {
                   pattern = 2;
               }
               else if (p > 0.6) {
                   pattern = 3;
               }
               mTmpOut.print(pattern+"");
               // The pattern length is (e1+e2) times the x component of GfxState.transform(1,0),
               // divided by 2.54, with mode 1. For example, [6 2] with a unit result gives 8/2.54,
               // about 3.15.
               double xscale = mGfxState.transform(1, 0)[0];
               mTmpOut.print(","+((e1+e2) * xscale / 2.54)+",1");
           }
        }
        mTmpOut.print(";");
        
        // The path is a Vector of subpaths, each of which is a Vector of PathSegments. Null
        // entries are skipped.
        Vector path = mGfxState.getCurrentPath();
        if (path != null) {
            for (int i=0; i<path.size(); i++) {
                Vector subpath = (Vector)path.elementAt(i);
                if (subpath != null) {
                    double[] end = null;
                    for (int j=0; j<subpath.size(); j++) {
                        PathSegment seg = (PathSegment)subpath.elementAt(j);
                        double[] start = seg.getStartPos();
                        // A pen-up move is written only when a segment does not begin where the
                        // previous one ended, so connected segments draw as one pen-down run. end
                        // is reset for each subpath, so every subpath starts with a move.
                        if (end == null || (start[0] != end[0] || start[1] != end[1])) {
                            mTmpOut.print("PU;PA"+(start[0]/72.0*1016.0)+","+(start[1]/72.0*1016.0)+";");
                        }
                        end = seg.getEndPos();
                        if (seg instanceof Line) {
                            mTmpOut.print("PD"+(end[0]/72.0*1016.0)+","+(end[1]/72.0*1016.0)+";");
                        }
                        else if (seg instanceof CubicBezierCurve) {
                            // A curve needs the pen down first. BZ then gets control positions 1
                            // to 3 in absolute plotter units, and position 0 is not written
                            // because the pen is already at the segment start.
                            double[][] pos = ((CubicBezierCurve)seg).getCtlPos();
                            mTmpOut.print("PD;");
                            mTmpOut.print("BZ"+(pos[1][0]/72.0*1016.0)+","+(pos[1][1]/72.0*1016.0)+","+
                                          (pos[2][0]/72.0*1016.0)+","+(pos[2][1]/72.0*1016.0)+","+
                                          (pos[3][0]/72.0*1016.0)+","+(pos[3][1]/72.0*1016.0)+";");
                        }
                    }
                }
            }
        }
        // A clip captured by W becomes active only after the path that defines it has been drawn.
        if (mCurClipPath != null) {
            mGfxState.setClip(mCurClipPath);
            mCurClipPath = null;
        }
        // Returns to PCL mode so that following PCL text commands are interpreted correctly.
        printCommand("%0A");
    }
 
    /**
     * windingRule is written straight into FP: 1 gives nonzero for f, b and B, and 0 gives
     * even-odd for f*, b* and B*. Like strokePath it writes the GL block, input window, pen and
     * line attributes, but it records each polygon in polygon mode (PM0) and fills it with PM2
     * followed by FP.
     */
    private void fillPath(int windingRule) throws IOException {
        printCommand("%0B");
        clipPath();
        printGLFillColor();
        // The width comes from GfxState.transform here, not from scale as in strokePath.
        double[] lw = mGfxState.transform(mGfxState.getLineWidth(), mGfxState.getLineWidth());
        mTmpOut.print("PW"+(lw[0]*0.3528)+";"); // points to millimetres (25.4/72)
        mTmpOut.print("LA");
        switch (mGfxState.getLineCap()) {
        case 0: mTmpOut.print("1,1,"); break;
        case 1: mTmpOut.print("1,4,"); break;
        case 2: mTmpOut.print("1,2,"); break;
        }
        switch (mGfxState.getLineJoin()) {
        case 0: mTmpOut.print("2,1,"); break;
        case 1: mTmpOut.print("2,4,"); break;
        case 2: mTmpOut.print("2,5,"); break;
        }
        mTmpOut.print("3,"+mGfxState.getMiterLimit());
        mTmpOut.print(";");
        
        Vector path = mGfxState.getCurrentPath();
        
        if (path != null) {
            for (int i=0; i<path.size(); i++) {
                Vector subpath = (Vector)path.elementAt(i);
                if (subpath != null) {
                    double[] end = null;
                    for (int j=0; j<subpath.size(); j++) {
                        PathSegment seg = (PathSegment)subpath.elementAt(j);
                        double[] start = seg.getStartPos();
                        // A gap inside a subpath closes and fills the polygon built so far before
                        // a new one starts at the gap. The first segment of each subpath only
                        // opens a polygon, because end is reset per subpath.
                        if (end == null || (start[0] != end[0] || start[1] != end[1])) {
                            if (end != null) {
                                mTmpOut.print("PM2;");
                                mTmpOut.print("FP"+windingRule+";");
                            }
                            // PM0 is written after the pen-up move, so the move itself is not part
                            // of the polygon edge.
                            mTmpOut.print("PU;PA"+(start[0]/72.0*1016.0)+","+(start[1]/72.0*1016.0)+";PM0;");
                        }
                        end = seg.getEndPos();
                        if (seg instanceof Line) {
                            mTmpOut.print("PD"+(end[0]/72.0*1016.0)+","+(end[1]/72.0*1016.0)+";");
                        }
                        else if (seg instanceof CubicBezierCurve) {
                            double[][] pos = ((CubicBezierCurve)seg).getCtlPos();
                            mTmpOut.print("PD;");
                            mTmpOut.print("BZ"+(pos[1][0]/72.0*1016.0)+","+(pos[1][1]/72.0*1016.0)+","+
                                          (pos[2][0]/72.0*1016.0)+","+(pos[2][1]/72.0*1016.0)+","+
                                          (pos[3][0]/72.0*1016.0)+","+(pos[3][1]/72.0*1016.0)+";");
                        }
                    }
                }
            }
        }
        
        // The final PM2 and FP fill the last polygon. They are written even when the path is null.
        mTmpOut.print("PM2;");
        mTmpOut.print("FP"+windingRule+";");
        if (mCurClipPath != null) {
            mGfxState.setClip(mCurClipPath);
            mCurClipPath = null;
        }
        printCommand("%0A");
    }

    /**
     * Every element except the trailing keyword is a component. The count must match the current
     * stroke space: one for gray, three for RGB, four for CMYK.
     */
    private void SC(Vector inst) throws IOException {
        float[] color = new float[inst.size()-1];
        for (int i=0; i<inst.size()-1; i++) {
            color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
        }
        // The stroke space set by CS, G, RG or K decides how the components are read and converted
        // to RGB.
        ColorSpace cs = mGfxState.getStrokeColorSpace();
        float[] rgb = cs.toRGB(color);
        mGfxState.setStrokeColor(new Color(rgb[0], rgb[1], rgb[2]));
    }

    /**
     * Non-stroking version of SC, using the space set by cs, g, rg or k.
     */
    private void sc(Vector inst) throws IOException {
        float[] color = new float[inst.size()-1];
        for (int i=0; i<inst.size()-1; i++) {
            color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
        }
        ColorSpace cs = mGfxState.getNonStrokeColorSpace();
        float[] rgb = cs.toRGB(color);
        mGfxState.setNonStrokeColor(new Color(rgb[0], rgb[1], rgb[2]));
    }

    /**
     * In a Pattern space, the element just before the keyword is the pattern name, and the Pattern
     * object itself becomes the stroke color. In any other space, the numbers build a Color in
     * that space with alpha 1, without the RGB conversion SC does.
     */
    private void SCN(Vector inst) throws IOException {
        ColorSpace cs = mGfxState.getStrokeColorSpace();
        // The current stroke space, not the operand count, decides how the operands are read.
        if (cs instanceof PatternColorSpace) {
            PatternColorSpace.Pattern pattern = 
                ((PatternColorSpace)cs).getPattern(inst.elementAt(inst.size()-2).toString());
            // uncolored tiling pattern: the color comes with the operator
            if (pattern.getType() == 1) {
                // For a tiling pattern (type 1) with paint type 2, the numbers before the name are
                // stored on the pattern as its paint color.
                if (((PatternColorSpace.TilingPattern)pattern).getPaintType() == 2) {
                    float[] color = new float[inst.size()-2];
                    for (int i=0; i<inst.size()-2; i++) {
                        color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
                    }
                    ((PatternColorSpace.TilingPattern)pattern).setPaintColor(color);
                }
            }
            mGfxState.setStrokeColor(pattern);
        }
        else {
            // Here the last element is the keyword, so every element before it is a component.
            float[] color = new float[inst.size()-1];
            for (int i=0; i<inst.size()-1; i++) {
                color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
            }
            mGfxState.setStrokeColor(new Color(cs, color, 1));
        }
    }

    /**
     * Non-stroking version of SCN, used for fills and text.
     */
    private void scn(Vector inst) throws IOException {
        ColorSpace cs = mGfxState.getNonStrokeColorSpace();
        if (cs instanceof PatternColorSpace) {
            PatternColorSpace.Pattern pattern = 
                ((PatternColorSpace)cs).getPattern(inst.elementAt(inst.size()-2).toString());
            // uncolored tiling pattern: the color comes with the operator
            if (pattern.getType() == 1) {
                if (((PatternColorSpace.TilingPattern)pattern).getPaintType() == 2) {
                    float[] color = new float[inst.size()-2];
                    for (int i=0; i<inst.size()-2; i++) {
                        color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
                    }
                    ((PatternColorSpace.TilingPattern)pattern).setPaintColor(color);
                }
            }
            mGfxState.setNonStrokeColor(pattern);
        }
        else {
            float[] color = new float[inst.size()-1];
            for (int i=0; i<inst.size()-1; i++) {
                color[i] = (float)(((PDFNumber)inst.elementAt(i)).getValue());
            }
            mGfxState.setNonStrokeColor(new Color(cs, color, 1));
        }
    }

    private void sh(Vector inst) throws IOException {
        Logger.log("Operator not supported: sh", 1);
    }

    /**
     * Moves to the next line by the stored leading, and the text matrix becomes the new line
     * matrix, which drops any offset from text already shown. Leading is stored negated (see TL),
     * so TL 14 followed by T* moves down 14.
     */
    private void Tstar(Vector inst) {
        mGfxState.translateTextLineMatrix(0, mGfxState.getLeading());
        double[] tlm = mGfxState.getTextLineMatrix();
        mGfxState.setTextMatrix(tlm[0], tlm[1], tlm[2], tlm[3], tlm[4], tlm[5]);
    }

    private void Tc(Vector inst) {
        PDFNumber charSpace = (PDFNumber)inst.elementAt(0);
        mGfxState.setCharSpace(charSpace.getValue());
    }

    /**
     * Moves the line start by tx, ty and resets the text matrix to it. For example, Td 0 -14 moves
     * down 14 units.
     */
    private void Td(Vector inst) {
        double tx = ((PDFNumber)inst.elementAt(0)).getValue();
        double ty = ((PDFNumber)inst.elementAt(1)).getValue();
        mGfxState.translateTextLineMatrix(tx, ty);
        double[] tlm = mGfxState.getTextLineMatrix();
        mGfxState.setTextMatrix(tlm[0], tlm[1], tlm[2], tlm[3], tlm[4], tlm[5]);
    }

    /**
     * Also stores ty as the leading. Because TL stores -tl, TD 0 -14 leaves a leading of -14, the
     * same as TL 14.
     */
    private void TD(Vector inst) {
        double tx = ((PDFNumber)inst.elementAt(0)).getValue();
        double ty = ((PDFNumber)inst.elementAt(1)).getValue();
        mGfxState.setLeading(ty);
        mGfxState.translateTextLineMatrix(tx, ty);
        double[] tlm = mGfxState.getTextLineMatrix();
        mGfxState.setTextMatrix(tlm[0], tlm[1], tlm[2], tlm[3], tlm[4], tlm[5]);
    }

    /**
     * Operands are the font resource name and the size. An unknown name is logged at level 5 and
     * the previous font remains.
     */
    private void Tf(Vector inst) throws IOException {
        String fontName = inst.elementAt(0).toString();
        PDFNumber fontSize = (PDFNumber)inst.elementAt(1);
        // The entry is read without resolving, cast to a reference and then resolved with
        // getObject.
        PDFRef fontRef = (PDFRef)mFonts.get(fontName, false);
        if (fontRef != null) {
            mGfxState.setFont(fontRef.getObject(), fontSize.getValue());
        }
        else {
            Logger.log("Undefined font used: "+inst.elementAt(0).toString(),
                       5);
        }
    }

    /**
     * Shows one PDF string. Literal strings are unescaped and lose their parentheses. Hex strings
     * become glyph codes, which are printed directly while the text converted from them is used to
     * find the pcl tags.
     */
    private void Tj(Vector inst) throws IOException {
        String str = inst.elementAt(0).toString();
        // The font handler size is the transformed font size times the horizontal scaling
        // percentage. For example, Tz 50 at a transformed size of 20 gives 10.
        float fontSize = (float)mGfxState.getTransformedFontSize();
        double th = mGfxState.getHorizontalScaling();
        if (th != 100) {
            fontSize *= (float)(th / 100.0);
        }
        mFontHandler.setFont(mGfxState.getFont());
        mFontHandler.setFontSize(fontSize);
        Object sobj = null;
        int[] glyphs = null;
        // The first character shows the string kind, because toString keeps the PDF delimiters.
        if (str.charAt(0) == '(') {
            str = PDFString.unescape(str);
            str = str.substring(1, str.length()-1);
        }
        else if (str.charAt(0) == '<') {
            // The angle brackets are stripped before parsing.
            str = str.substring(1, str.length()-1);
            byte[] buf = Hex.parse(str);
            // An unparsable hex string is treated as empty.
            if (buf == null) {
                buf = new byte[0];
            }
            PDFObject encoding = mGfxState.getFont().get("/Encoding", true);
            // With an Identity encoding, each glyph takes two bytes, high byte first, so 0041
            // gives glyph 65. An odd trailing byte is dropped by the integer division.
            if (encoding != null && encoding.toString().startsWith("/Identity")) {
                glyphs = new int[buf.length / 2];
                for (int i=0; i<glyphs.length; i++) {
                    glyphs[i] = ((((int)buf[i*2])&0xFF)<<8) | (((int)buf[i*2+1]))&0xFF;
                }
            }
            else {
                // Other encodings use one unsigned byte per glyph, masked to 0 to 255.
                glyphs = new int[buf.length];
                for (int i=0; i<glyphs.length; i++) {
                    glyphs[i] = (int)(buf[i])&0xFF;
                }
            }
            // The text form is used only for tag searches and, for glyph input, to decide what
            // counts as a space.
            str = mFontHandler.convertToText(glyphs);
        }
        int sidx = 0;
        float advance = 0;
        boolean pclmode = false;
        // For example, ab<pcl><control><esc/>X</control>xyz</pcl>cd prints ab as text, writes the
        // escape character and X raw, prints xyz as raw PCL at the text position, and then prints
        // cd as text.
        int pclstart = str.indexOf(PCLMODE_START);
        // Text before the opening tag is printed normally. A tag at index 0 has nothing before it.
        if (pclstart > 0) {
            if (glyphs != null) {
                printText(glyphs, 0, pclstart);
            }
            else {
                printText(str, 0, pclstart);
            }
            sidx = pclstart+PCLMODE_START.length();
        }
        // From here on, sidx marks how far the embedded section has been consumed.
        if (pclstart >= 0) {
            sidx = pclstart+PCLMODE_START.length();
            // The control block is searched only after the opening tag. If its closing tag is
            // missing, nothing is written and sidx stays just after the opening tag.
            int cmdstart = str.indexOf(CONTROL_START, sidx);
            if (cmdstart >= 0) {
                String pclcode = null;
                int cmdend = str.indexOf(CONTROL_END, cmdstart+CONTROL_START.length());
                if (cmdend >= 0) {
                    pclcode = str.substring(cmdstart+CONTROL_START.length(), cmdend);
                    sidx = cmdend+CONTROL_END.length();
                    // Only the control block gets the escape substitution, so raw command bytes
                    // can be expressed in plain text.
                    pclcode = pclcode.replace(ESC_TAG, ESC_STR);
                    pclcode.trim();
                }
                if (pclcode != null && pclcode.length() > 0) {
                    // The control bytes go straight to the stream, with no cursor positioning.
                    mTmpOut.write(pclcode.getBytes(ENCODING));
                }
            }
            // The raw PCL is printed after a cursor move to the text position in decipoints, using
            // the text rotation as print direction. The text position is not advanced by it.
            int pclend = str.indexOf(PCLMODE_END, sidx);
            if (pclend >= 0) {
                String pclstr = str.substring(sidx, pclend);
                pclstr = pclstr.replace(SPACE_TAG, SPACE_STR);
                if (pclstr != null && pclstr.length() > 0) {
                    // The current text position, not the end of the preceding text, sets where the
                    // raw PCL lands.
                    double[] curPos = mGfxState.getTextPos();
                    int[] pos = PDF2PCLUtils.toDecipoints(curPos[0], curPos[1]);
                    printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                    mTmpOut.print(pclstr);
                }
                // The remainder after the closing tag is shown through the normal text routing.
                if (glyphs != null) {
                    printText(glyphs, pclend+PCLMODE_END.length(), glyphs.length-(pclend+PCLMODE_END.length()));
                }
                else {
                    printText(str, pclend+PCLMODE_END.length(), str.length()-(pclend+PCLMODE_END.length()));
                }
            }
            else {
                // no closing tag: the rest of the string is passed through as PCL text
                String pclstr = str.substring(sidx).replace(SPACE_TAG, SPACE_STR);
                double[] curPos = mGfxState.getTextPos();
                int[] pos = PDF2PCLUtils.toDecipoints(curPos);
                printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                mTmpOut.print(pclstr);
            }
        }
        else {
            // A string without tags is printed whole.
            if (glyphs != null) {
                printText(glyphs, 0, glyphs.length);
            }
            else {
                printText(str, 0, str.length());
            }
        }
    }
    
    /**
     * Fill mode 0 and invisible mode 3 at a rotation that is a multiple of 90 go to PCL text,
     * because the PCL print direction command accepts only right angles. Other modes or rotations
     * go through HP-GL/2 labels.
     */
    private void printText(String str, int startIdx, int length) throws IOException {
        // Character 160, the non-breaking space, is printed as an ordinary space.
        str = str.replace((char)160, ' ');
        int rmode = mGfxState.getRender();
        double rotate = mGfxState.getTextRotation();
        double[] slant  = mGfxState.getTextSlant();
        // plain fill or invisible text at right angles goes out as PCL text, the rest through HP-GL/2
        if ((rmode == 0 || rmode == 3)
            && rotate%90 == 0 
            && (slant[0] == 0 || rotate%90 == 0)) {
            printTextPCL(str, startIdx, length);
        }
        else {
            printTextGL(str, startIdx, length);
        }
    }

    /**
     * Same routing as the String overload for glyph codes, which are printed without any character
     * replacement.
     */
    private void printText(int[] glyphs, int startIdx, int length) throws IOException {
        int rmode = mGfxState.getRender();
        double rotate = mGfxState.getTextRotation();
        double[] slant  = mGfxState.getTextSlant();
        if ((rmode == 0 || rmode == 3)
            && rotate%90 == 0 
            && (slant[0] == 0 || rotate%90 == 0)) {
            printTextPCL(glyphs, startIdx, length);
        }
        else {
            printTextGL(glyphs, startIdx, length);
        }
    }

    /**
     * tc, tw and tr are character spacing, word spacing and rise mapped through scaleText. Spacing
     * is also scaled by the horizontal scaling percentage. With no spacing the run is printed in
     * one call, and otherwise each character is placed and printed on its own so the spacing can
     * be added.
     */
    private void printTextPCL(String str, int startIdx, int length) throws IOException {
        double th = mGfxState.getHorizontalScaling();
        double tc = mGfxState.scaleText(mGfxState.getCharSpace(), 0)[0] * th / 100.0;
        double tw = mGfxState.scaleText(mGfxState.getWordSpace(), 0)[0] * th / 100.0;
        double tr = mGfxState.scaleText(0, mGfxState.getRise())[1];
        // Render mode 3 is the only invisible mode routed here by printText.
        int rmode = mGfxState.getRender();
        TmpOutputStream out = mTmpOut;
        // invisible text is written to a scratch stream
        if (rmode == 3) {
            out = new TmpOutputStream();
        }

        // Color is set before any positioning, so every glyph of this run uses the current
        // non-stroking color.
        Color c = mGfxState.getNonStrokeColor();
        printPCLColor(c);
            
        // Text whose position lies outside the page rectangle is skipped and does not advance the
        // position.
        if (tc == 0 && tw == 0) {
            double[] curPos = mGfxState.getTextPos();
            if (curPos[0] >= 0 && curPos[1] >= 0
                && curPos[0] <= mGfxState.getPageWidth() 
                && curPos[1] <= mGfxState.getPageHeight()) {
                if (tr != 0) {
                    curPos[1] = curPos[1] - tr;
                }
                // Rise is subtracted from y before conversion to decipoints.
                int[] pos = PDF2PCLUtils.toDecipoints(curPos);
                printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                float advance = mFontHandler.printText(out, str, startIdx, length);
                // The advance returned by the font handler is scaled by font size over transformed
                // font size before it moves the text matrix. For example, 12 with size 10 and
                // transformed size 20 gives 6.
                advance = (float)(advance / mGfxState.getTransformedFontSize());
                advance = (float)(advance * mGfxState.getFontSize());
                mGfxState.setTextOffset(advance, 0);
                // reset print direction
                printCommand("&a0P");
            }
        }
        else {
            double fontSize = mGfxState.getTransformedFontSize();
            // Each character gets its own cursor move, so spacing added to one advance shifts
            // every later character.
            for (int i=startIdx; i<startIdx+length; i++) {
                String substr = str.substring(i, i+1);
                double[] curPos = mGfxState.getTextPos();
                if (curPos[0] >= 0 && curPos[1] >= 0
                    && curPos[0] <= mGfxState.getPageWidth() 
                    && curPos[1] <= mGfxState.getPageHeight()) {
                    if (tr != 0) {
                        curPos[1] = curPos[1] - tr;
                    }
                    int[] pos = PDF2PCLUtils.toDecipoints(curPos);
                    printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                    float advance = mFontHandler.printText(out, substr, 0, 1);
                    // tc is added before the rescale, in the same units as the font handler's
                    // advance.
                    advance = (float)(advance + tc);
                    //If a character code of 32 was used to show the text, Tw shall also be added.
                    if (substr != null && substr.length() > 0 && substr.charAt(0) == ' ') {
                        advance = (float)(advance + tw);
                    }
                    advance = (float)(advance / mGfxState.getTransformedFontSize());
                    advance = (float)(advance * mGfxState.getFontSize());
                    mGfxState.setTextOffset(advance, 0);
                    // reset print direction
                    printCommand("&a0P");
                }
            }
        }
        // On monochrome output, the pattern state set by printPCLColor is put back to opaque solid
        // black after the text.
        if (!mColorSupported) {
            printCommand("*v1n0T");
        }
    }
    
    /**
     * HP-GL/2 label path for rotated, slanted or stroked text. y is flipped against the page
     * height before conversion to plotter units, and the render mode picks the pen and character
     * fill. Invisible modes 3 and 7 send the glyphs to a scratch stream, so only mode and
     * direction commands reach the page.
     */
    private void printTextGL(String str, int startIdx, int length) throws IOException {
        double th = mGfxState.getHorizontalScaling();
        double tc = mGfxState.scaleText(mGfxState.getCharSpace(), 0)[0] * th / 100.0;
        double tw = mGfxState.scaleText(mGfxState.getWordSpace(), 0)[0] * th / 100.0;
        double tr = mGfxState.scaleText(0, mGfxState.getRise())[1];
        int rmode = mGfxState.getRender();
        TmpOutputStream out = mTmpOut;
        // DI later takes its run and rise values from the two elements of getTextRise.
        double[] rise = mGfxState.getTextRise();
        double[] slant = mGfxState.getTextSlant();
        // Without spacing, the whole run is one label in one GL block.
        if (tc == 0 && tw == 0) {
            double[] curPos = mGfxState.getTextPos();
            if (curPos[0] >= 0 && curPos[1] >= 0
                && curPos[0] <= mGfxState.getPageWidth() 
                && curPos[1] <= mGfxState.getPageHeight()) {
                if (tr != 0) {
                    curPos[1] = curPos[1] - tr;
                }
                
                // Flips y against the page height after the rise has been applied.
                curPos[1] = mGfxState.getPageHeight() - curPos[1];

                // The font is selected before ESC%0B, on the stream the label is written to.
                mFontHandler.selectFont(out);
                
                printCommand("%0B");
                switch (rmode) {
                case 0:
                case 4:
                    printGLFillColor();
                    out.print("CF2;"); // character fill mode 2: filled
                    break;
                case 1:
                case 5:
                    printGLStrokeColor();
                    out.print("CF1;"); // character fill mode 1: edged
                    break;
                case 2:
                case 6:
                    printGLFillColor();
                    out.print("CF3,1;"); // character fill mode 3: filled and edged
                    break;
                case 3:
                case 7:
                    // The color and character-fill commands are skipped for invisible modes,
                    // because the scratch stream replaces out.
                    out = new TmpOutputStream();
                }
                // DI goes to the real stream even for invisible text, so the label direction is
                // always updated.
                mTmpOut.print("DI"+rise[0]+","+rise[1]+";");
                out.print("PU;PA"+(curPos[0]/72.0*1016.0)+","+(curPos[1]/72.0*1016.0)+";"); // move pen position

                // The pen move and the label share out, so invisible text moves nothing on the
                // page.
                float advance = mFontHandler.printText(out, str, startIdx, length, true);
                printCommand("%0A");
                advance = (float)(advance / mGfxState.getTransformedFontSize());
                advance = (float)(advance * mGfxState.getFontSize());
                mGfxState.setTextOffset(advance, 0);
            }
        }
        else {
            // Per-character variant used when character or word spacing is set. Each character
            // gets its own GL block and a pen move computed with ptogl.
            double fontSize = mGfxState.getTransformedFontSize();
            double startX = mGfxState.getTextPos()[0];
            for (int i=startIdx; i<startIdx+length; i++) {
                String substr = str.substring(i, i+1);
                double[] curPos = mGfxState.getTextPos();
                if (curPos[0] >= 0 && curPos[1] >= 0
                    && curPos[0] <= mGfxState.getPageWidth() 
                    && curPos[1] <= mGfxState.getPageHeight()) {
                    if (tr != 0) {
                        curPos[1] = curPos[1] - tr;
                    }
                    
                    curPos[1] = mGfxState.getPageHeight() - curPos[1];
                    
                    mFontHandler.selectFont(mTmpOut);
                    
                    printCommand("%0B");
                    switch (rmode) {
                    case 0:
                    case 4:
                        printGLFillColor();
                        out.print("CF2;"); // character fill mode 2: filled
                        break;
                    case 1:
                    case 5:
                        printGLStrokeColor();
                        out.print("CF1;"); // character fill mode 1: edged
                        break;
                    case 2:
                    case 6:
                        printGLFillColor();
                        out.print("CF3,1;"); // character fill mode 3: filled and edged
                        break;
                    case 3:
                    case 7:
                        out = new TmpOutputStream();
                    }
                    mTmpOut.print("DI"+rise[0]+","+rise[1]+";");
                    // The pen move goes to the real stream here, and only the glyph goes to out.
                    mTmpOut.print("PU;PA"+ptogl(curPos[0])+","+ptogl(curPos[1])+";"); // move pen position
    
                    float advance = mFontHandler.printText(out, substr, 0, 1, true);
                    printCommand("%0A");
                    // The spacing is added in the handler's units before the same rescale as in
                    // the single-run branch.
                    advance = (float)(advance + tc);
                    //If a character code of 32 was used to show the text, Tw shall also be added.
                    if (substr != null && substr.length() > 0 && substr.charAt(0) == ' ') {
                        advance = (float)(advance + tw);
                    }
                    advance = (float)(advance / mGfxState.getTransformedFontSize());
                    advance = (float)(advance * mGfxState.getFontSize());
                    mGfxState.setTextOffset(advance, 0);
                }
            }
        }
    }
    
    /**
     * Glyph-code counterpart of printTextPCL(String), with the same spacing, rise, bounds and
     * advance rules.
     */
    private void printTextPCL(int[] glyphs, int startIdx, int length) throws IOException {
        double th = mGfxState.getHorizontalScaling();
        double tc = mGfxState.scaleText(mGfxState.getCharSpace(), 0)[0] * th / 100.0;
        double tw = mGfxState.scaleText(mGfxState.getWordSpace(), 0)[0] * th / 100.0;
        double tr = mGfxState.scaleText(0, mGfxState.getRise())[1];
        int rmode = mGfxState.getRender();
        TmpOutputStream out = mTmpOut;
        if (rmode == 3) {
            out = new TmpOutputStream();
        }

        Color c = mGfxState.getNonStrokeColor();
        printPCLColor(c);
            
        if (tc == 0 && tw == 0) {
            double[] curPos = mGfxState.getTextPos();
            if (curPos[0] >= 0 && curPos[1] >= 0
                && curPos[0] <= mGfxState.getPageWidth() 
                && curPos[1] <= mGfxState.getPageHeight()) {
                if (tr != 0) {
                    curPos[1] = curPos[1] - tr;
                }
                int[] pos = PDF2PCLUtils.toDecipoints(curPos);
                printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                float advance = mFontHandler.printText(out, glyphs, startIdx, length);
                advance = (float)(advance / mGfxState.getTransformedFontSize());
                advance = (float)(advance * mGfxState.getFontSize());
                mGfxState.setTextOffset(advance, 0);
                // reset print direction
                printCommand("&a0P");
            }
        }
        else {
            double fontSize = mGfxState.getTransformedFontSize();
            for (int i=startIdx; i<startIdx+length; i++) {
                double[] curPos = mGfxState.getTextPos();
                if (curPos[0] >= 0 && curPos[1] >= 0
                    && curPos[0] <= mGfxState.getPageWidth() 
                    && curPos[1] <= mGfxState.getPageHeight()) {
                    if (tr != 0) {
                        curPos[1] = curPos[1] - tr;
                    }
                    int[] pos = PDF2PCLUtils.toDecipoints(curPos);
                    printCommand("&a"+pos[1]+"v"+pos[0]+"h"+mGfxState.getTextRotation()+"P");
                    // Each code is printed on its own so character and word spacing can be added
                    // between glyphs.
                    float advance = mFontHandler.printText(out, new int[]{glyphs[i]}, 0, 1);
                    advance = (float)(advance + tc);
                    //If a character code of 32 was used to show the text, Tw shall also be added.
                    String str = mFontHandler.convertToText(new int[]{glyphs[i]});
                    // Word spacing applies when the single code converts to text starting with a
                    // space, whatever the code value is.
                    if (str != null && str.length() > 0 && str.charAt(0) == ' ') {
                        advance = (float)(advance + tw);
                    }
                    advance = (float)(advance / mGfxState.getTransformedFontSize());
                    advance = (float)(advance * mGfxState.getFontSize());
                    mGfxState.setTextOffset(advance, 0);
                    // reset print direction
                    printCommand("&a0P");
                }
            }
        }
    }
    
    /**
     * Glyph-code counterpart of printTextGL(String), with the same render mode, direction and
     * advance handling.
     */
    private void printTextGL(int[] glyphs, int startIdx, int length) throws IOException {
        double th = mGfxState.getHorizontalScaling();
        double tc = mGfxState.scaleText(mGfxState.getCharSpace(), 0)[0] * th / 100.0;
        double tw = mGfxState.scaleText(mGfxState.getWordSpace(), 0)[0] * th / 100.0;
        double tr = mGfxState.scaleText(0, mGfxState.getRise())[1];
        int rmode = mGfxState.getRender();
        TmpOutputStream out = mTmpOut;
        double[] rise = mGfxState.getTextRise();
        double[] slant = mGfxState.getTextSlant();
        if (tc == 0 && tw == 0) {
            double[] curPos = mGfxState.getTextPos();
            if (curPos[0] >= 0 && curPos[1] >= 0
                && curPos[0] <= mGfxState.getPageWidth() 
                && curPos[1] <= mGfxState.getPageHeight()) {
                if (tr != 0) {
                    curPos[1] = curPos[1] - tr;
                }
                
                curPos[1] = mGfxState.getPageHeight() - curPos[1];

                mFontHandler.selectFont(out);
                
                printCommand("%0B");
                switch (rmode) {
                case 0:
                case 4:
                    printGLFillColor();
                    out.print("CF2;"); // character fill mode 2: filled
                    break;
                case 1:
                case 5:
                    printGLStrokeColor();
                    out.print("CF1;"); // character fill mode 1: edged
                    break;
                case 2:
                case 6:
                    printGLFillColor();
                    out.print("CF3,1;"); // character fill mode 3: filled and edged
                    break;
                case 3:
                case 7:
                    out = new TmpOutputStream();
                }
                mTmpOut.print("DI"+rise[0]+","+rise[1]+";");
                out.print("PU;PA"+(curPos[0]/72.0*1016.0)+","+(curPos[1]/72.0*1016.0)+";"); // move pen position

                float advance = mFontHandler.printText(out, glyphs, startIdx, length, true);
                printCommand("%0A");
                advance = (float)(advance / mGfxState.getTransformedFontSize());
                advance = (float)(advance * mGfxState.getFontSize());
                mGfxState.setTextOffset(advance, 0);
            }
        }
        else {
            double fontSize = mGfxState.getTransformedFontSize();
            double startX = mGfxState.getTextPos()[0];
            for (int i=startIdx; i<startIdx+length; i++) {
                double[] curPos = mGfxState.getTextPos();
                if (curPos[0] >= 0 && curPos[1] >= 0
                    && curPos[0] <= mGfxState.getPageWidth() 
                    && curPos[1] <= mGfxState.getPageHeight()) {
                    if (tr != 0) {
                        curPos[1] = curPos[1] - tr;
                    }
                    
                    curPos[1] = mGfxState.getPageHeight() - curPos[1];
                    
                    mFontHandler.selectFont(mTmpOut);
                    
                    printCommand("%0B");
                    switch (rmode) {
                    case 0:
                    case 4:
                        printGLFillColor();
                        out.print("CF2;"); // character fill mode 2: filled
                        break;
                    case 1:
                    case 5:
                        printGLStrokeColor();
                        out.print("CF1;"); // character fill mode 1: edged
                        break;
                    case 2:
                    case 6:
                        printGLFillColor();
                        out.print("CF3,1;"); // character fill mode 3: filled and edged
                        break;
                    case 3:
                    case 7:
                        out = new TmpOutputStream();
                    }
                    mTmpOut.print("DI"+rise[0]+","+rise[1]+";");
                    mTmpOut.print("PU;PA"+ptogl(curPos[0])+","+ptogl(curPos[1])+";"); // move pen position
    
                    float advance = mFontHandler.printText(out, new int[]{glyphs[i]}, 0, 1, true);
                    printCommand("%0A");
                    advance = (float)(advance + tc);
                    //If a character code of 32 was used to show the text, Tw shall also be added.
                    String str = mFontHandler.convertToText(new int[]{glyphs[i]});
                    if (str != null && str.length() > 0 && str.charAt(0) == ' ') {
                        advance = (float)(advance + tw);
                    }
                    advance = (float)(advance / mGfxState.getTransformedFontSize());
                    advance = (float)(advance * mGfxState.getFontSize());
                    mGfxState.setTextOffset(advance, 0);
                }
            }
        }
    }
    
    /**
     * Strings are shown one at a time through Tj. Numbers are adjustments in thousandths of text
     * space and are subtracted from the position, so -250 at font size 12 moves the position 3
     * units forward.
     */
    private void TJ(Vector inst) throws IOException {
        PDFArray a = (PDFArray)inst.elementAt(0);
        for (int i=0; i<a.size(); i++) {
            PDFObject obj = null;
            try {
                obj = a.elemetAt(i, true);
            }
            catch (IOException ioe) {
                
            }
            // Each string is wrapped in a one-element instruction, because Tj reads its string at
            // index 0.
            if (obj.getType() == PDFObject.TYPE_STRING) {
                Vector inst2 = new Vector();
                inst2.addElement(obj);
                Tj(inst2);
            }
            else if (obj.getType() == PDFObject.TYPE_NUMBER){
                // Uses the untransformed font size, so the adjustment stays in text space like
                // other offsets.
                double advance = ((PDFNumber)obj).getValue();
                advance = advance / 1000.0 * mGfxState.getFontSize();
                mGfxState.setTextOffset(-advance, 0);
            }
        }
    }

    /**
     * Leading is stored negated, so T* and TD can translate by it directly.
     */
    private void TL(Vector inst) {
        double tl = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setLeading(-tl);
    }

    /**
     * Sets both the text matrix and the line matrix, so a later T* or Td starts from this point.
     */
    private void Tm(Vector inst) {
        double a = ((PDFNumber)inst.elementAt(0)).getValue();
        double b = ((PDFNumber)inst.elementAt(1)).getValue();
        double c = ((PDFNumber)inst.elementAt(2)).getValue();
        double d = ((PDFNumber)inst.elementAt(3)).getValue();
        double e = ((PDFNumber)inst.elementAt(4)).getValue();
        double f = ((PDFNumber)inst.elementAt(5)).getValue();
        mGfxState.setTextMatrix(a, b, c, d, e, f);
        mGfxState.setTextLineMatrix(a, b, c, d, e, f);
    }

    /**
     * The mode decides PCL or HP-GL/2 routing in printText and the character fill in the GL path.
     * Fractions are truncated.
     */
    private void Tr(Vector inst) {
        int mode = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
        mGfxState.setRender(mode);
    }

    private void Ts(Vector inst) {
        double rise = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setRise(rise);
    }

    private void Tw(Vector inst) {
        double wordSpace = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setWordSpace(wordSpace);
    }

    private void Tz(Vector inst) {
        double hScale = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setHorizontalScaling(hScale);
    }

    /**
     * PDF v: the current point acts as the first control point, and the operands are the second
     * control point and the end point.
     */
    private void v(Vector inst) {
        PDFNumber x2 = (PDFNumber)inst.elementAt(0);
        PDFNumber y2 = (PDFNumber)inst.elementAt(1);
        PDFNumber x3 = (PDFNumber)inst.elementAt(2);
        PDFNumber y3 = (PDFNumber)inst.elementAt(3);
        mGfxState.v(x2.getValue(), y2.getValue(), x3.getValue(), y3.getValue());
    }

    private void w(Vector inst) {
        double width = ((PDFNumber)inst.elementAt(0)).getValue();
        mGfxState.setLineWidth(width);
    }

    /**
     * Marks the current path as the pending clip. It is applied by n, or after the next stroke or
     * fill has been processed.
     */
    private void W(Vector inst) throws IOException {
        mCurClipPath = mGfxState.getCurrentPath();
    }

    /**
     * Recorded exactly as W.
     */
    private void Wstar(Vector inst) throws IOException {
        mCurClipPath = mGfxState.getCurrentPath();
    }

    /**
     * Writes an IW input window covering the bounding box of the clipping path in plotter units,
     * or a bare IW to reset the window when there is no clip.
     */
    private void clipPath() throws IOException {
        Vector path = mGfxState.getClippingPath();
        double llx = 0, lly = 0, urx = 0, ury = 0;
        // Only the start point of a run and the end point of each line count toward the box, and
        // curve segments add only their start points.
        if (path != null) {
            for (int i=0; i<path.size(); i++) {
                Vector subpath = (Vector)path.elementAt(i);
                if (subpath != null) {
                    double[] end = null;
                    for (int j=0; j<subpath.size(); j++) {
                        PathSegment seg = (PathSegment)subpath.elementAt(j);
                        double[] start = seg.getStartPos();
                        if (end == null || (start[0] != end[0] || start[1] != end[1])) {
                            // A bound still equal to 0 counts as unset, so the first point
                            // assigned fills it.
                            if (llx ==0 || llx > start[0]) {
                                llx = start[0];
                            }
                            if (lly ==0 || lly > start[1]) {
                                lly = start[1];
                            }
                        }
                        if (seg instanceof Line) {
                            end = seg.getEndPos();
                            if (urx ==0 || urx < end[0]) {
                                urx = end[0];
                            }
                            if (ury ==0 || ury < end[1]) {
                                ury = end[1];
                            }
                        }
                        else if (seg instanceof CubicBezierCurve) {
                            
                        }
                    }
                }
            }
            // For example, a rectangle from 10,20 to 110,70 gives about
            // IW141.1,282.2,1552.2,987.8.
            mTmpOut.print("IW"+(llx/72.0*1016.0)+","+(lly/72.0*1016.0)+","+(urx/72.0*1016.0)+","+(ury/72.0*1016.0)+";"); // set input window
        }
        else {
            // Without a clipping path, the input window is reset.
            mTmpOut.print("IW;"); // clear input window
        }
    }

    /**
     * PDF y: the end point also serves as the second control point, and the operands are the first
     * control point and the end point.
     */
    private void y(Vector inst) {
        PDFNumber x1 = (PDFNumber)inst.elementAt(0);
        PDFNumber y1 = (PDFNumber)inst.elementAt(1);
        PDFNumber x3 = (PDFNumber)inst.elementAt(2);
        PDFNumber y3 = (PDFNumber)inst.elementAt(3);
        mGfxState.y(x1.getValue(), y1.getValue(), x3.getValue(), y3.getValue());
    }

    /**
     * The string is the first element, so the same vector serves T*, which ignores it, and Tj.
     */
    private void apostrophe(Vector inst) throws IOException {
        Tstar(inst);
        Tj(inst);
    }

    /**
     * Operands are aw, ac and the string. Tw reads element 0, which is then removed so Tc reads ac
     * at index 0. After a second removal, Tj finds the string at index 0. The caller's vector is
     * changed in place.
     */
    private void doublequote(Vector inst) throws IOException {
        PDFNumber aw = (PDFNumber)inst.elementAt(0);
        PDFNumber ac = (PDFNumber)inst.elementAt(1);
        String text = inst.elementAt(2).toString();
        // Tw and Tc read only index 0, which is why the elements are removed in this order.
        Tw(inst);
        inst.remove(0);
        Tc(inst);
        inst.remove(0);
        Tstar(inst);
        Tj(inst);
    }

    /**
     * Chooses between RGB pen and color commands and gray shading for all later output of this
     * handler.
     */
    public void setColorSupport(boolean colorSupported) {
        mColorSupported = colorSupported;
    }
    
    public boolean getColorSupport() {
        return mColorSupported;
    }
    
    /**
     * Only stored here and copied by clone.
     */
    public void setResolution(int resolution) {
        mResolution = resolution;
    }
    
    public int getResolution() {
        return mResolution;
    }
    
    ////////////////////////////////////////////////////////
    private void printCommand(String commandStr) throws IOException {
        // Every PCL escape sequence, including the GL mode switches, is the ESC byte followed by
        // the command text.
        mTmpOut.write(27);
        mTmpOut.print(commandStr);
    }

    /**
     * Color output redefines pen 0 with RGB components from 0 to 255 and selects it. The
     * transparency mode follows the stroke alpha: TR1 below 1 and TR0 otherwise.
     */
    private void printGLStrokeColor() {
        Color c = mGfxState.getStrokeColor();
        if (mColorSupported) {
           mTmpOut.print("SP0;"); // Select pen 0
           mTmpOut.print("PC0,"+(c.getRed())+","+c.getGreen()+","+c.getBlue()+";"); // Pen definition (Pen Number=0, red value, green value, blue value)
        }
        else {
           // The gray value is scaled to a percentage, where 100 is white. Only exactly white
           // selects pen 0, and any other gray strokes with pen 1.
           int g = (int)(PDF2XUtils.rgbToGray(c) * 100.0f);
           if (g == 100)
               mTmpOut.print("SP0;");
           else
               mTmpOut.print("SP1;");
        }
        // Alpha is only compared against 1, and partial values are not graded.
        if (mGfxState.getStrokeAlpha() < 1.0) {
            mTmpOut.print("TR1;");
        }
        else {
            mTmpOut.print("TR0;");
        }

    }

    /**
     * Same pen handling as printGLStrokeColor, but for the non-stroking color and alpha.
     */
    private void printGLFillColor() {
        Color c = mGfxState.getNonStrokeColor();
        if (mColorSupported) {
           mTmpOut.print("SP0;"); // Select pen 0
           mTmpOut.print("PC0,"+(c.getRed())+","+c.getGreen()+","+c.getBlue()+";"); // Pen definition (Pen Number=0, red value, green value, blue value)
        }
        else {
           // Monochrome always uses pen 1 with fill type 10, whose shading level is 100 minus the
           // gray percentage. For example, gray 0.25 gives FT10,75, and white gives FT10,0.
           int g = (int)(PDF2XUtils.rgbToGray(c) * 100.0f);
           mTmpOut.print("SP1;"); // Select pen 1
           mTmpOut.print("FT10,"+(100-g)+";"); // Fill Type 10 (shading level)
        }
        if (mGfxState.getNonStrokeAlpha() < 1.0) {
            mTmpOut.print("TR1;");
        }
        else {
            mTmpOut.print("TR0;");
        }
    }
    
    /**
     * Color output defines color index 1 from the RGB values and makes it the foreground color.
     */
    private void printPCLColor(Color c) throws IOException {
        if (mColorSupported) {
            printCommand("*v"+c.getRed()+"a"+c.getGreen()+"b"+c.getBlue()+"c"+"1i"+"1S");
        }
        else {
            // For monochrome, white selects the solid white pattern. Other grays select a shading
            // pattern at 100 minus the gray percentage, so gray 0.4 gives a 60 percent level.
            int g = (int)(PDF2XUtils.rgbToGray(c) * 100.0f);
            if (g == 100)
                printCommand("*v0n1T");
            else {
                printCommand("*v0n");
                printCommand("*c"+(100-g)+"G"); // set shading level
                printCommand("*v2T");
            }
        }
    }

    /**
     * Converts points to plotter units at 1016 per inch, so 36 pt gives 508.
     */
    private static double ptogl(double point) {
        return ((point/72.0) * 1016.0);
    }
}
