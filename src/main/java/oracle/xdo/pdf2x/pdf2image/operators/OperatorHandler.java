package oracle.xdo.pdf2x.pdf2image.operators;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.color.ColorSpace;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.common.FunctionHandler;
import oracle.xdo.pdf2x.common.PDF2XUtils;
import oracle.xdo.pdf2x.common.color.CMYKColorSpace;
import oracle.xdo.pdf2x.common.color.PatternColorSpace;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFBoolean;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFKeyword;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf2image.fonts.FontHandler;

/**
 * This class handles operators of a PDF page.
 */
public class OperatorHandler {
	/*
	 * The graphics state.
	 */
	private GfxState mGfxState = null;
	
	/*
	 * The mapping table between an operator name and the method.
	 * Key is a String expressing an operator name, and the value is
	 * a Method for the operator.
	 * Methods are cached here once they have been looked up by name.
	 */
	private Hashtable mMethods = new Hashtable();
	/*
	 * The dictionary, which are retrieved a resouces.
	 */
	private PDFDictionary mResources = null;
	/*
	 * The dictionary, which are retrieved fonts.
	 */
	private PDFDictionary mFonts = null;
	/*
	 * The dictionary, which are retrieved color space.
	 */
	private PDFDictionary mColorSpace = null;
	/*
	 * Font handler, which has current font state.
	 */
	private FontHandler mFontHandler = null;
	/*
	 * XObject handler, which is used once a Do operator is called.
	 */
	private XObjectHandler mXObjectHandler = null;
	/*
	 * Graphics2D.
	 */
	private Graphics2D mG2D;
	
	private GeneralPath mPath = new GeneralPath();
	private GeneralPath mGlyphPath;
	/*
	 * Patterns in the resources. 
	 */
	private PDFDictionary mPattern;
	
	/*
	 * Function handler
	 */
	private FunctionHandler mFunctionHandler = null;
	
	/**
	 * The constructor of this class.
	 * @param g2d the graphics context.
	 * @param gfxState the graphics state.
	 */
	public OperatorHandler(Graphics2D g2d, GfxState gfxState) {
		mG2D = g2d;
		mGfxState = gfxState;
		
		// Operator names that are not legal Java identifiers are mapped by hand to named methods;
		// every other operator is resolved by reflection on first use in process.
		Class[] params = {Vector.class};
		try {
			mMethods.put("b*", getClass().getDeclaredMethod("bstar", params));
			mMethods.put("B*", getClass().getDeclaredMethod("Bstar", params));
			mMethods.put("f*", getClass().getDeclaredMethod("fstar", params));
			mMethods.put("T*", getClass().getDeclaredMethod("Tstar", params));
			mMethods.put("W*", getClass().getDeclaredMethod("Wstar", params));
			mMethods.put("'", getClass().getDeclaredMethod("apostrophe", params));
			mMethods.put("\"", getClass().getDeclaredMethod("doublequote", params));
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		mXObjectHandler = new XObjectHandler(mG2D, mGfxState);
		mFunctionHandler = new FunctionHandler();
	}

	@Override
	public Object clone() {
		// The copy shares the same Graphics2D and graphics state, so drawing done through it by an
		// XObject affects this page directly; only the path, glyph clip and method cache are
		// fresh.
		OperatorHandler oh = new OperatorHandler(mG2D, mGfxState);
		oh.setFontHandler(mFontHandler);
		try {
			oh.setResources(mResources);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The function handler is shared rather than recreated, so a copy uses the same instance
		// as its source.
		oh.mFunctionHandler = mFunctionHandler;
		return oh;
	}

	/**
	 * Set font handler.
	 * @param fontHandler font handler.
	 */
	public void setFontHandler(FontHandler fontHandler) {
		this.mFontHandler = fontHandler;
	}

	/**
	 * Set resources.
	 * @param resources the PDFObject, which must be a PDFDictionary including resources.
	 * @throws IOException PDF file access problem.
	 */
	public void setResources(PDFObject resources) throws IOException {
		// The resources must be a dictionary; any of the Font, ColorSpace and Pattern entries may
		// be absent and then leave the matching field null.
		mResources = (PDFDictionary)resources;
		mFonts = (PDFDictionary)mResources.get("/Font", true);
		mColorSpace = (PDFDictionary)mResources.get("/ColorSpace", true);
		mPattern = (PDFDictionary)mResources.get("/Pattern", true);
	}

	/**
	 * Process an instruction.
	 * @param instruction an instruction, whose last element is the operator keyword.
	 */
	public void process(Vector instruction) {
		// The operator keyword is always the last element of the instruction; operands precede it
		// in content-stream order, so handlers read them from index 0.
		String operator = ((PDFKeyword)instruction.elementAt(instruction.size()-1)).toString();
		
		Object[] args = {instruction};
		// A cached Method is reused directly; a name that failed lookup is not cached and is
		// looked up again on every occurrence.
		Method method = (Method)mMethods.get(operator);
		if (method == null) {
			try {
				Class[] params = {Vector.class};
				method = this.getClass().getDeclaredMethod(operator, params);
			}
			catch(Exception e) {
				Logger.log(e, 5);
				return;
			}
			// Only private methods may serve as operators, so public members such as process,
			// clone or setResources can never be invoked by a content-stream keyword of the same
			// name.
			if (!Modifier.isPrivate(method.getModifiers())) {
				Logger.log("Unknown operator: " + operator, 5);
				return;
			}
			mMethods.put(operator, method);
		}
		
		try {
			// Exceptions thrown by a handler are logged together with every element of the
			// instruction and never propagate, so one bad operator does not stop the rest of the
			// page.
			method.invoke(this, args);
		}
		catch(Exception e) {
			Logger.log(e, 5);
			Logger.log("operator:" + operator + " invokation failed.", 5);
			for (int i=0; i < instruction.size(); i++) {
				PDFObject obj = (PDFObject)instruction.elementAt(i);
				Logger.log(obj.toString(), 5);
			}
		}
	}
	/**
	 * Truncates toward zero to three decimals, e.g. 1.23456 gives 1.234 and -1.23456 gives -1.234.
	 */
	private String d2s(double d) {
		return Double.toString((int)(d * 1000.0) / 1000.0f);
	}
	/* operators */
	private void b(Vector inst) throws IOException {// b Path fill then stroke.(non-zero rule)
		mPath.closePath();
		mPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mG2D.setColor(mGfxState.getStrokeColor());
		mG2D.draw(mPath);
		mPath.reset();
	}
	private void B(Vector inst) throws IOException {// B Path fill then stroke.(non-zero rule)
		mPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mG2D.setColor(mGfxState.getStrokeColor());
		mG2D.draw(mPath);
		mPath.reset();
	}
	private void bstar(Vector inst) throws IOException {// b* Path fill then stroke. (even-odd rule)
		mPath.closePath();
		mPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mG2D.setColor(mGfxState.getStrokeColor());
		mG2D.draw(mPath);
		mPath.reset();
	}
	private void Bstar(Vector inst) throws IOException {// B* Path fill then stroke. (even-odd rule)
		mPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mG2D.setColor(mGfxState.getStrokeColor());
		mG2D.draw(mPath);
		mPath.reset();
	}
	private void BDC(Vector inst) {// BDC mark-tag property-tag Begin marked content.

	}
	private void BI(Vector inst) {// BI -        Begin inline image object.

	}
	private void BMC(Vector inst) {// BMC tag         Begin marked content.

	}
	private void BT(Vector inst) {// BT -                Begin text object.
		mGfxState.setTextTransform(new AffineTransform());
		mGfxState.setTextLineTransform(new AffineTransform());
		mGlyphPath = null;
	}
	private void BX(Vector inst) {// BX -                 Begin compatibility section.

	}
	private void c(Vector inst) {// c (x1 y1 x2 y2 x3 y3)c Append curve to current path.
		PDFNumber x1 = (PDFNumber)inst.elementAt(0);
		PDFNumber y1 = (PDFNumber)inst.elementAt(1);
		PDFNumber x2 = (PDFNumber)inst.elementAt(2);
		PDFNumber y2 = (PDFNumber)inst.elementAt(3);
		PDFNumber x3 = (PDFNumber)inst.elementAt(4);
		PDFNumber y3 = (PDFNumber)inst.elementAt(5);
		mPath.curveTo(
				x1.getValue(),y1.getValue(),
				x2.getValue(),y2.getValue(),
				x3.getValue(),y3.getValue());
	}
	private void cm(Vector inst) {// cm ( a b c d e f )cm Concatenate matrix to current transformation matrix.
		double a = ((PDFNumber)inst.elementAt(0)).getValue();
		double b = ((PDFNumber)inst.elementAt(1)).getValue();
		double c = ((PDFNumber)inst.elementAt(2)).getValue();
		double d = ((PDFNumber)inst.elementAt(3)).getValue();
		double x = ((PDFNumber)inst.elementAt(4)).getValue();
		double y = ((PDFNumber)inst.elementAt(5)).getValue();
		
		// The new matrix is applied before the existing transform, so its coordinates are in the
		// current user space, as PDF requires for cm.
		AffineTransform ctm = mG2D.getTransform();
		ctm.concatenate(new AffineTransform(a,b,c,d,x,y));
		mG2D.setTransform(ctm);
	}
	private void CS(Vector inst) throws IOException {// CS name         Set color space for stroking operations.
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
		else if (mColorSpace != null) {
			PDFObject obj = null;
			if (mColorSpace != null) {
				obj = mColorSpace.get(inst.elementAt(0).toString(), true);
			}
			if (obj != null) {
				cs = PDF2XUtils.convertColorSpace(obj);
			}
		}

		// A Pattern space needs the resource Pattern dictionary to resolve names later used by
		// SCN.
		if (cs != null && cs instanceof PatternColorSpace) {
			((PatternColorSpace)cs).setPatternDict(mPattern);
		}
		if (cs != null) {
			mGfxState.setStrokeColorSpace(cs);
		}
		else {
			Logger.log("Undefined colorspace used: " + inst.elementAt(0).toString(), 5);
		}
	}
	private void cs(Vector inst) throws IOException {// cs name         Set color space for non-stroking operations.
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
		else if (mColorSpace != null) {
			PDFObject obj = null;
			if (mColorSpace != null) {
				obj= mColorSpace.get(inst.elementAt(0).toString(), true);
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
			Logger.log("Undefined colorspace used: " + inst.elementAt(0).toString(), 5);
		}
	}
	private void d(Vector inst) throws IOException {// d dashArray,dashPhase set line dash pattern.
		PDFArray dashArray = (PDFArray)inst.elementAt(0);
		PDFNumber dashPhase = (PDFNumber)inst.elementAt(1);
		float[] dash = null;
		// An empty dash array leaves dash null, which BasicStroke treats as a solid line.
		if (dashArray.size() > 0) {
			dash = new float[dashArray.size()];
			for (int i=0; i < dashArray.size(); i++) {
				dash[i] = (float)((PDFNumber)dashArray.elemetAt(i, true)).getValue();
			}
		}
		// Every stroke setter rebuilds a BasicStroke from the current one, so it assumes the
		// Graphics2D stroke is always a BasicStroke.
		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke(source.getLineWidth(), source.getEndCap(), source.getLineJoin(), source.getMiterLimit(), dash, (float)dashPhase.getValue()));
	}
	private void d0(Vector inst) {// d0 Wx Wy set type 3 font char width
	
	}
	private void d1(Vector inst) {// d1 Wx Wy llx lly urx ury Set cache device, Type 3 font glyph.

	}
	private void Do(Vector inst) throws IOException {// Do name     Paint specified XObject.
		PDFName objName = (PDFName)inst.elementAt(0);
		PDFDictionary xObject = (PDFDictionary)mResources.get("/XObject", true);
		
		PDFObject obj = xObject.get(objName.toString(), true);
		// The XObject is drawn with a copy of this handler so its content stream gets its own path
		// and method table.
		mXObjectHandler.printXObject(obj, (OperatorHandler)clone());
	}
	private void DP(Vector inst) {// DP tag property-tag Define marked-content point with property list.

	}
	private void EI(Vector inst) {// EI -                End inline image object.

	}
	private void EMC(Vector inst) {// EMC tag          End marked content.
		
	}
	private void ET(Vector inst) {// ET -                End text object.
		// Text clip modes (4 to 7) collect glyph outlines during the text object; the clip is
		// applied only here at ET, with the nonzero rule.
		if (mGlyphPath != null) {
			mGlyphPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
			mG2D.clip(mGlyphPath);
		}
	}
	private void EX(Vector inst) {// EX -                End compatibility section.

	}
	private void f(Vector inst) throws IOException {// f Path fill (non-zero rule)
		mPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mPath.reset();
	}
	private void F(Vector inst) throws IOException {// F Path fill (non-zero rule)
		f(inst);
	}
	private void fstar(Vector inst) throws IOException {// f* Path fill (even-odd rule)
		mPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		mG2D.setColor(mGfxState.getNonStrokeColor());
		mG2D.fill(mPath);
		mPath.reset();
	}
	private void G(Vector inst) {// G gray set color for stroking (single)

		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		mGfxState.setStrokeColorSpace(cs);
		// Gray is converted to sRGB before storing, so the stored color is always an RGB Color.
		float[] sRGB = cs.toRGB(new float[]{new Double(((PDFNumber)inst.elementAt(0)).getValue()).floatValue()});
		mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void g(Vector inst) {// g gray set color for nonstroking (single)
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		mGfxState.setNonStrokeColorSpace(cs);
		float[] sRGB = cs.toRGB(new float[]{new Double(((PDFNumber)inst.elementAt(0)).getValue()).floatValue()});
		mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void gs(Vector inst) throws IOException {// gs dictName Set parameter from graphics state parameter dictionary.
	//TODO parse parameters of ExtGState 
		
		PDFDictionary dict = null;
		PDFDictionary gstates = (PDFDictionary)mResources.get("/ExtGState", true);
		if (gstates != null) {
			dict = (PDFDictionary)gstates.get(inst.elementAt(0).toString(), true);
		}
	}
	private void h(Vector inst) {// h close subpath.
		mPath.closePath();
	}
	private void i(Vector inst) {// i float set flatness tolerance.

	}
	private void ID(Vector inst) {// ID begin inline image data
	
	}
	private void j(Vector inst) {// j linejoin style Set line join style.
		// Any value other than 1 or 2 falls back to miter join; case 2 reaches the default only to
		// break.
		int style = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
		int lineJoin = BasicStroke.JOIN_MITER;
		switch (style) {
			case 1:
				lineJoin = BasicStroke.JOIN_ROUND;
				break;
			case 2:
				lineJoin = BasicStroke.JOIN_BEVEL;
			default:
				break;
		}
		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke(source.getLineWidth(), source.getEndCap(), lineJoin, source.getMiterLimit(), source.getDashArray(), source.getDashPhase()));
	}
	private void J(Vector inst) {// J linecap style Set line cap style.(butt,round,projection)
		// Any value other than 1 or 2 falls back to butt cap.
		int style = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
		int lineCap = BasicStroke.CAP_BUTT;
		switch (style) {
			case 1:
				lineCap = BasicStroke.CAP_ROUND;
				break;
			case 2:
				lineCap = BasicStroke.CAP_SQUARE;
			default:
				break;
		}
		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke(source.getLineWidth(), lineCap, source.getLineJoin(), source.getMiterLimit(), source.getDashArray(), source.getDashPhase()));
	}
	private void K(Vector inst) {// K cyan magenta yellow black Set color for stroking.(cmyk)
		PDFNumber c = (PDFNumber)inst.elementAt(0);
		PDFNumber m = (PDFNumber)inst.elementAt(1);
		PDFNumber y = (PDFNumber)inst.elementAt(2);
		PDFNumber k = (PDFNumber)inst.elementAt(3);
		
		ColorSpace cs = new CMYKColorSpace();
		mGfxState.setStrokeColorSpace(cs);
		float[] sRGB = cs.toRGB(new float[]{(float)c.getValue(),(float)m.getValue(),(float)y.getValue(),(float)k.getValue()});
		mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void k(Vector inst) {// k cyan magenta yellow black set color for nonstroking
		PDFNumber c = (PDFNumber)inst.elementAt(0);
		PDFNumber m = (PDFNumber)inst.elementAt(1);
		PDFNumber y = (PDFNumber)inst.elementAt(2);
		PDFNumber k = (PDFNumber)inst.elementAt(3);
		ColorSpace cs = new CMYKColorSpace();
		mGfxState.setNonStrokeColorSpace(cs);
		float[] sRGB = cs.toRGB(new float[]{(float)c.getValue(),(float)m.getValue(),(float)y.getValue(),(float)k.getValue()});
		mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void l(Vector inst) throws IOException {// l  x y append straight line from current point
		PDFNumber x = (PDFNumber)inst.elementAt(0);
		PDFNumber y = (PDFNumber)inst.elementAt(1);
		mPath.lineTo(x.getValue(),y.getValue());
	}
	private void m(Vector inst) {// m x y move current point
		PDFNumber x = (PDFNumber)inst.elementAt(0);
		PDFNumber y = (PDFNumber)inst.elementAt(1);
		mPath.moveTo(x.getValue(),y.getValue());
	}
	private void M(Vector inst) {// M float set miter limit
		double ml = ((PDFNumber)inst.elementAt(0)).getValue();
		float miterLimit = (float)ml;

		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke(source.getLineWidth(), source.getEndCap(), source.getLineJoin(), miterLimit, source.getDashArray(), source.getDashPhase()));
	}
	private void MP(Vector inst) {// MP tag      define marked content point

	}
	private void n(Vector inst) {// n        End path without filling or stroking it.
		mPath.reset();
	}
	private void q(Vector inst) {// q ()     Save graphics state (push on stack).
		mGfxState.save(mG2D);
	}
	private void Q(Vector inst) {// Q               Restore graphics state(pop stack).
		mGfxState.restore(mG2D);
	}
	private void re(Vector inst) {// re x y width height add rectangle.
		PDFNumber x1 = (PDFNumber)inst.elementAt(0);
		PDFNumber y1 = (PDFNumber)inst.elementAt(1);
		PDFNumber w = (PDFNumber)inst.elementAt(2);
		PDFNumber h = (PDFNumber)inst.elementAt(3);

		// The rectangle is a closed subpath; a negative width or height just draws it in the other
		// direction.
		mPath.moveTo(x1.getValue(), y1.getValue());
		mPath.lineTo(x1.getValue() + w.getValue(), y1.getValue());
		mPath.lineTo(x1.getValue() + w.getValue(), y1.getValue() + h.getValue());
		mPath.lineTo(x1.getValue(), y1.getValue() + h.getValue());
		mPath.closePath();
	}
	private void RG(Vector inst) {// RG red green blue Set RGB color for stroking
		PDFNumber r = (PDFNumber)inst.elementAt(0);
		PDFNumber g = (PDFNumber)inst.elementAt(1);
		PDFNumber b = (PDFNumber)inst.elementAt(2);
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		mGfxState.setStrokeColorSpace(cs);
		float[] sRGB = cs.toRGB(new float[]{(float)r.getValue(), (float)g.getValue(), (float)b.getValue()});
		mGfxState.setStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void rg(Vector inst) {// rg red green blue Set RGB color for nonstroking
		PDFNumber r = (PDFNumber)inst.elementAt(0);
		PDFNumber g = (PDFNumber)inst.elementAt(1);
		PDFNumber b = (PDFNumber)inst.elementAt(2);
		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		mGfxState.setNonStrokeColorSpace(cs);
		float[] sRGB = cs.toRGB(new float[]{(float)r.getValue(), (float)g.getValue(), (float)b.getValue()});
		mGfxState.setNonStrokeColor(new Color(sRGB[0], sRGB[1], sRGB[2]));
	}
	private void ri(Vector inst) {// ri intent Set color rendering intent

	}
	private void s(Vector inst) throws IOException {// s close and stroke path
		mPath.closePath();
		S(inst);
	}
	private void S(Vector inst) throws IOException {// S Stroke path
		//TODO put default stroke color
		mG2D.setColor(mGfxState.getStrokeColor());
		mG2D.draw(mPath);
		mPath.reset();
	}
	private void SC(Vector inst) throws IOException {// SC color... set color for stroking

		// The operand count sets the component count, so it must match the current stroke color
		// space.
		float[] color = new float[inst.size()-1];
		for (int i=0; i < inst.size()-1; i++) {
			color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
		}
		ColorSpace cs = mGfxState.getStrokeColorSpace();
		//TODO special for pattern.

		float[] rgb = cs.toRGB(color);
		mGfxState.setStrokeColor(new Color(rgb[0], rgb[1], rgb[2]));
	}
	private void sc(Vector inst) throws IOException {//sc color... set color for non-stroking

		float[] color = new float[inst.size()-1];
		for (int i=0; i < inst.size()-1; i++) {
			color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
		}
		
		ColorSpace cs = mGfxState.getNonStrokeColorSpace();
		//TODO special for pattern.
		float[] rgb = cs.toRGB(color);
		mGfxState.setNonStrokeColor(new Color(rgb[0], rgb[1], rgb[2]));
	}
	private void SCN(Vector inst) throws IOException {//SCN [color pattern] set color for stroking

	
		ColorSpace cs = mGfxState.getStrokeColorSpace();
		if (cs instanceof PatternColorSpace) {
			// For a pattern, the name is the operand just before the keyword; any numbers before
			// it are the tint used only by uncolored tiling patterns (paint type 2).
			PatternColorSpace.Pattern pattern = ((PatternColorSpace)cs).getPattern(inst.elementAt(inst.size()-2).toString());

			// tiling pattern
			if (pattern.getType() == 1) {
				if (((PatternColorSpace.TilingPattern)pattern).getPaintType() == 2) {
					float[] color = new float[inst.size()-2];
					for (int i=0; i < inst.size()-2; i++) {
						color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
					}
					((PatternColorSpace.TilingPattern)pattern).setPaintColor(color);
				}
			}
			mGfxState.setStrokeColor(pattern);
		}
		else {
			float[] color = new float[inst.size()-1];
			for (int i=0; i < inst.size()-1; i++) {
				color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
			}
			
			// Outside a pattern space, the operands are used as components of the current space,
			// with full opacity.
			mGfxState.setStrokeColor(new Color(cs, color, 1.0f));
		}
	}
	private void scn(Vector inst) throws IOException {// scn [color pattern]  Set color for nonstroking
		
		ColorSpace cs = mGfxState.getNonStrokeColorSpace();
		if (cs instanceof PatternColorSpace) {
			PatternColorSpace.Pattern pattern = ((PatternColorSpace)cs).getPattern(inst.elementAt(inst.size()-2).toString());
			// tiling pattern
			if (pattern.getType() == 1) {
				if (((PatternColorSpace.TilingPattern)pattern).getPaintType() == 2) {
					float[] color = new float[inst.size()-2];
					for (int i=0; i < inst.size()-2; i++) {
						color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
					}
					((PatternColorSpace.TilingPattern)pattern).setPaintColor(color);
				}
			}
			mGfxState.setNonStrokeColor(pattern);
		}
		else {
			float[] color = new float[inst.size()-1];
			for (int i=0; i < inst.size()-1; i++) {
				color[i] = (float)((PDFNumber)inst.elementAt(i)).getValue();
			}
			mGfxState.setNonStrokeColor(new Color(cs, color, 1.0f));
		}
	}
	private void sh(Vector inst) throws IOException {// sh name        Paint area defined by shading pattern.

		PDFDictionary resources = (PDFDictionary)mResources.get("/Shading", true);
		PDFName name = (PDFName)inst.elementAt(0);
		PDFObject shadingDict = resources.get(name.toString(), true);
		
		int type = new Double(((PDFNumber)shadingDict.get("/ShadingType", true)).getValue()).intValue();
		if (type == 2) {
			ColorSpace cs = ColorSpaceHandler.convertColorSpace(shadingDict.get("/ColorSpace", true));
			PDFArray background = (PDFArray)shadingDict.get("/Background", true);
			PDFArray bbox = (PDFArray)shadingDict.get("/BBox", true);

			//TODO correction of coordinate system.
			Shape clip = mG2D.getClip();
			if (bbox != null) {
				double x0 = ((PDFNumber)bbox.elemetAt(0, true)).getValue();
				double y0 = ((PDFNumber)bbox.elemetAt(1, true)).getValue();
				double x1 = ((PDFNumber)bbox.elemetAt(2, true)).getValue();
				double y1 = ((PDFNumber)bbox.elemetAt(3, true)).getValue();
				GeneralPath rect = new GeneralPath();
				rect.moveTo(x0, y0); rect.lineTo(x1, y0); rect.lineTo(x1, y1); rect.lineTo(x0, y1); rect.closePath();
				mG2D.setClip(rect);
			}
			PDFArray coords = (PDFArray)shadingDict.get("/Coords", true);
			double x0 = ((PDFNumber)coords.elemetAt(0, true)).getValue();
			double y0 = ((PDFNumber)coords.elemetAt(1, true)).getValue();
			double x1 = ((PDFNumber)coords.elemetAt(2, true)).getValue();
			double y1 = ((PDFNumber)coords.elemetAt(3, true)).getValue();
			GeneralPath rect = new GeneralPath();
			rect.moveTo(x0, y0); rect.lineTo(x1, y0); rect.lineTo(x1, y1); rect.lineTo(x0, y1); rect.closePath();
			PDFArray domain = (PDFArray)shadingDict.get("/Domain", true);
			// Without a Domain, the function is evaluated at 0 and 1 for the two end colors.
			double min = 0, max = 1.0d;
			if (domain != null) {
				min = ((PDFNumber)domain.elemetAt(0, true)).getValue();
				max = ((PDFNumber)domain.elemetAt(1, true)).getValue();
			}
			PDFArray extend = (PDFArray)shadingDict.get("/Extend", true);
			boolean extendStart = false, extendEnd = false;
			if (extend != null) {
				extendStart = ((PDFBoolean)extend.elemetAt(0, true)).getValue();
				extendEnd = ((PDFBoolean)extend.elemetAt(1, true)).getValue();
			}
			
			PDFObject function = shadingDict.get("/Function", true);
		
			double[]c1Values;
			double[]c2Values;
			// An array of functions yields one component each, taking the first output of every
			// function; a single function yields all components at once.
			if (function.isArray()) {
				PDFArray funcArray = (PDFArray)function;
				c1Values = new double[funcArray.size()];
				c2Values = new double[funcArray.size()];
				for (int i=0; i < funcArray.size(); i++) {
					PDFObject func = funcArray.elemetAt(i, true);
					c1Values[i] = mFunctionHandler.getValue(func, new double[]{min})[0];
					c2Values[i] = mFunctionHandler.getValue(func, new double[]{max})[0];
				}
			}
			else {
				c1Values = mFunctionHandler.getValue(function, new double[]{min});
				c2Values = mFunctionHandler.getValue(function, new double[]{max});
			}
			
			float[] fc1 = new float[c1Values.length];
			for (int i=0; i < c1Values.length; i++) {
				fc1[i] = (float)c1Values[i];
			}
			
			float[] fc2 = new float[c2Values.length];
			for (int i=0; i < c2Values.length; i++) {
				fc2[i] = (float)c2Values[i];
			}
			
			Color c1 = new Color(cs, fc1, 1.0f), c2 = new Color(cs, fc2, 1.0f);
			// The gradient extends its end colors beyond both end points, so the Extend flags
			// read above do not change the result.
			Paint gradient = new GradientPaint((float)x0, (float)y0, c1, (float)x1, (float)y1, c2, false);
			
			mG2D.setPaint(gradient);
			// The fill covers the saved clip; if no clip was set it covers the device area.
			Shape area = clip;
			if (area == null) {
				try {
					area = mG2D.getTransform().createInverse().createTransformedShape(mG2D.getDeviceConfiguration().getBounds());
				}
				catch (NoninvertibleTransformException e) {
					Logger.log(e, 5);
				}
			}
			if (area != null) {
				mG2D.fill(area);
			}
			mG2D.setPaint(null);
			mG2D.setClip(clip);
			
		}
		else {
			Logger.log("Unsupported shading type: " + type + ", name: " + name, 5);
		}
		
	}
	private void Tstar(Vector inst) {// T*                  Move to start of next line.
		AffineTransform tlm = mGfxState.getTextLineTransform();
		// Leading is added as stored, with no sign change.
		tlm.translate(0, mGfxState.getTextLeading());
		mGfxState.setTextLineTransform(tlm);
		mGfxState.setTextTransform(tlm);
	}
	private void Tc(Vector inst) {// Tc charSpacing Set character spacing

		PDFNumber charSpace = (PDFNumber)inst.elementAt(0);
		mGfxState.setCharSpace(charSpace.getValue());
	}
	private void Td(Vector inst) {// Td tx ty        Move text position.

		double tx = ((PDFNumber)inst.elementAt(0)).getValue();
		double ty = ((PDFNumber)inst.elementAt(1)).getValue();
		
		AffineTransform tlm = mGfxState.getTextLineTransform();
		tlm.translate(tx, ty);
		mGfxState.setTextLineTransform(tlm);
		
		mGfxState.setTextTransform(tlm);
	}
	private void TD(Vector inst) {// TD tx ty        Move text position, and set leading = ty.

		double tx = ((PDFNumber)inst.elementAt(0)).getValue();
		double ty = ((PDFNumber)inst.elementAt(1)).getValue();
		mGfxState.setTextLeading(ty);
		
		AffineTransform tlm = mGfxState.getTextLineTransform();
		tlm.translate(tx, ty);
		mGfxState.setTextLineTransform(tlm);
		
		mGfxState.setTextTransform(tlm);
	}
	private void Tf(Vector inst) throws IOException {// Tf font size    Set text font and size.
		String fontName = inst.elementAt(0).toString();
		PDFNumber fontSize = (PDFNumber)inst.elementAt(1);
		
		PDFRef fontRef = (PDFRef)mFonts.get(fontName, false);
		if (fontRef != null) {
			mGfxState.setTextFont(fontRef.getObject());
			mGfxState.setTextFontSize((float)fontSize.getValue());
		}
		else {
			Logger.log("Undefined font used: " + fontName, 5);
		}
	}
	private void Tj(Vector inst) throws IOException {// Tj string     Show text string.

		PDFObject fontObj = mGfxState.getTextFont();
		Font font = mFontHandler.convertFont(fontObj);
		float fontSize = mGfxState.getTextFontSize();
		font = font.deriveFont(fontSize);
	
		String fontSubtype = fontObj.get("/Subtype", true).toString();
		String str = inst.elementAt(0).toString();
		int[] glyphCodes = null;
		float[] warray = null;
			
		if (fontSubtype.equals("/Type0")) {
			if (str.charAt(0) == '(') {
				String s = str; 
				str = PDFString.unescape(str);
				// Two bytes make one glyph code, e.g. bytes 0x01 0x2A give 1*256+42 = 298; the
				// loop starts at 1 to skip the opening parenthesis.
				glyphCodes = new int[(str.length()-2)/2]; 
				for(int i=1;i<str.length()-2;i++){
					glyphCodes[(i-1)/2] = (255 & str.charAt(i++))*256 + (255 & str.charAt(i));
				}
				warray = mFontHandler.getWidthArray(glyphCodes, fontObj.getObjectNo());
			}
			else {
				byte[] data = Hex.parse(str.substring(1, str.length()-1));
				if (data != null && data.length > 0) {
					glyphCodes = new int[data.length / 2];
					for(int i=0; i < data.length/2; i++) {
						glyphCodes[i] = (data[i*2] & 0xff) * 256 + (data[i*2+1] & 0xff);
					}
					warray = mFontHandler.getWidthArray(glyphCodes, fontObj.getObjectNo());
				}
				else {
					warray = new float[0];
				}
			}
		}
		else {
			StringBuffer buf = new StringBuffer();
			if (str.charAt(0) == '(') {
				String s = str; 
				str = PDFString.unescape(str);
				buf.append(str.substring(1, str.length()-1));
			}
			else {
				byte[] data =Hex.parse(str.substring(1, str.length()-1));
				if (data != null && data.length > 0) {
					for(int i=0; i < data.length; i++) {
						buf.append((char)data[i]);
					}
				}
			}
			str = buf.toString();
			warray = mFontHandler.getWidthArray(str, fontObj.getObjectNo());
		}
		

		AffineTransform ctm = mG2D.getTransform();
		AffineTransform trm = new AffineTransform();
		trm.concatenate(ctm);
		trm.concatenate(mGfxState.getTextTransform());
		trm.translate(0, mGfxState.getTextRise());
		mG2D.setTransform(trm);
		// ttou is the scale the text matrix adds over the CTM; the line width is divided by it so
		// stroked glyphs keep the line width set in user space.
		double ttou = trm.getScaleX() / ctm.getScaleX();
		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke(source.getLineWidth() / (float)ttou, source.getEndCap(), source.getLineJoin(), source.getMiterLimit()));
		
		double hscale = mGfxState.getHorizontalScaling();
		double charSpace = mGfxState.getCharSpace();
		double wordSpace = mGfxState.getWordSpace();
		int renderMode = mGfxState.getTextRenderingMode();

		// Modes outside 0 to 7 restore the transform and stroke and draw nothing.
		if (renderMode < 0 || renderMode > 7) {
			mG2D.setTransform(ctm);
			mG2D.setStroke(source);
			Logger.log("Unknown text rendering mode: " + renderMode, 5);
			return;
		}
		FontRenderContext frc = mG2D.getFontRenderContext();
		int sLen = 0;
		if (glyphCodes != null) {
			sLen = glyphCodes.length;
		}
		else {
			sLen = str.length();
		}
		for (int i=0; i < sLen; i++) {
			GlyphVector gv;
			if (glyphCodes != null) {
				gv = font.createGlyphVector(frc, new int[]{glyphCodes[i]});
			}
			else {
				gv = font.createGlyphVector(frc, new char[]{str.charAt(i)});
			}
			
			// flip the glyph vertically and apply horizontal scaling
			AffineTransform gtm = new AffineTransform(1.0f,0,0,-1.0f, 0, 0);
			gtm.scale(hscale/100d, 1);
			gv.setGlyphTransform(0, gtm);
			Shape ts = gv.getOutline();
			// Even modes (0, 2, 4, 6) fill the glyph.
			if ((renderMode & 1) <= 0) {
				mG2D.setColor(mGfxState.getNonStrokeColor());
				mG2D.fill(ts);
			}
			if (renderMode == 1 || renderMode == 2 || renderMode == 5 || renderMode == 6) {
				mG2D.setColor(mGfxState.getStrokeColor());
				mG2D.draw(ts);
			}
			// Modes 4 to 7 add the glyph to the clip path that ET applies.
			if (renderMode > 3) {//TODO should collate within the text object.
				if (mGlyphPath == null) {
					mGlyphPath = new GeneralPath();
				}
				AffineTransform gpos = new AffineTransform(mGfxState.getTextTransform());
				gpos.translate(0, mGfxState.getTextRise());
				mGlyphPath.append(gpos.createTransformedShape(ts), false);
			}
			double advance;
			// Widths from the font are used only when there is exactly one per glyph; otherwise
			// the glyph's own logical bounds give the advance.
			if (warray.length == sLen) {
				advance = warray[i]*fontSize*hscale/100d;
			}
			else {
				Rectangle2D vb = gv.getLogicalBounds();
				advance = vb.getMaxX() - vb.getMinX();
			}
			advance += charSpace*hscale/100d;
			// Word spacing is added only for a space character; with glyph codes this reads the
			// raw string at the same index.
			if (str.charAt(i) == ' ') {
				advance += wordSpace*hscale/100d;
			}
			AffineTransform tm = mGfxState.getTextTransform();

			// Both the stored text matrix and the live device transform move by the advance so the
			// next glyph starts where this one ended.
			tm.translate(advance, 0);
			mGfxState.setTextTransform(tm);
			trm.translate(advance, 0);
			mG2D.setTransform(trm);
		}
		

		//reset to previous state
		mG2D.setTransform(ctm);
		mG2D.setStroke(source);
	}
	private void TJ(Vector inst) throws IOException {// TJ array         Show text, allowing individual glyph positioning
		PDFArray a = (PDFArray)inst.elementAt(0);
		for (int i=0; i < a.size(); i++) {
			PDFObject obj = null;
			try {obj =	a.elemetAt(i, true);}catch(IOException e){}
			// string
			if (obj.getType() == PDFObject.TYPE_STRING) {
				Vector inst2 = new Vector();
				inst2.addElement(obj);
				Tj(inst2);
			}
			// number
			else if (obj.getType() == PDFObject.TYPE_NUMBER) {
				// TJ numbers are thousandths of text space and move left when positive, e.g. 250
				// at size 12 moves -3.0.
				double advance = - ((PDFNumber)obj).getValue() /1000d  * mGfxState.getTextFontSize();
				AffineTransform tm = mGfxState.getTextTransform();
				tm.translate(advance, 0);
				mGfxState.setTextTransform(tm);
			}
		}
	}
	private void TL(Vector inst) {// TL leading        Set text leading.
		double tl = ((PDFNumber)inst.elementAt(0)).getValue();
		mGfxState.setTextLeading(-tl);
	}
	private void Tm(Vector inst) {// Tm a b c d e f    Set text line transformation matrix.
		double a = ((PDFNumber)inst.elementAt(0)).getValue();
		double b = ((PDFNumber)inst.elementAt(1)).getValue();
		double c = ((PDFNumber)inst.elementAt(2)).getValue();
		double d = ((PDFNumber)inst.elementAt(3)).getValue();
		double e = ((PDFNumber)inst.elementAt(4)).getValue();
		double f = ((PDFNumber)inst.elementAt(5)).getValue();
		AffineTransform tm = new AffineTransform(a,b,c,d,e,f);
		mGfxState.setTextLineTransform(tm);
		mGfxState.setTextTransform(tm);
	}
	private void Tr(Vector inst) {// Tr renderMode  Set text rendering mode.
		int mode = new Double(((PDFNumber)inst.elementAt(0)).getValue()).intValue();
		mGfxState.setTextRenderingMode(mode);
	}
	private void Ts(Vector inst) {// Ts rise        Set text rise
		double rise = ((PDFNumber)inst.elementAt(0)).getValue();
		mGfxState.setTextRise(rise);
	}
	private void Tw(Vector inst) {// Tw wordSpacing Set word spacing.
		double wordSpace = ((PDFNumber)inst.elementAt(0)).getValue();
		mGfxState.setWordSpace(wordSpace);
	}
	private void Tz(Vector inst) {// Tz scale       Set horizontal scaling.
		double hScale = ((PDFNumber)inst.elementAt(0)).getValue();
		mGfxState.setHorizontalScaling(hScale);
	}
	private void v(Vector inst) {// v  (x2 y2 x3 y3) append curve to current path.
		PDFNumber x2 = (PDFNumber)inst.elementAt(0);
		PDFNumber y2 = (PDFNumber)inst.elementAt(1);
		PDFNumber x3 = (PDFNumber)inst.elementAt(2);
		PDFNumber y3 = (PDFNumber)inst.elementAt(3);
		// For v, the first control point is the current point, so a current point must exist.
		Point2D curPos = mPath.getCurrentPoint();
		mPath.curveTo(
				curPos.getX(),curPos.getY(),
				x2.getValue(),y2.getValue(),
				x3.getValue(),y3.getValue());
	}
	private void w(Vector inst) {// w lineWidth    Set line width.
		double width = ((PDFNumber)inst.elementAt(0)).getValue();
		BasicStroke source = (BasicStroke)mG2D.getStroke();
		mG2D.setStroke(new BasicStroke((float)width, source.getEndCap(), source.getLineJoin(), source.getMiterLimit(), source.getDashArray(), source.getDashPhase()));
	}
	private void W(Vector inst) throws IOException {// W        Set clipping path using nonzero winding number rule.
		mPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		mG2D.clip(mPath);
	}
	private void Wstar(Vector inst) throws IOException {// W* eoClip        Set clipping path using even-odd rule.
		mPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		mG2D.clip(mPath);
	}
	private void y(Vector inst) {// y  (x1 y1 x3 y3) append curve to current path.
		PDFNumber x1 = (PDFNumber)inst.elementAt(0);
		PDFNumber y1 = (PDFNumber)inst.elementAt(1);
		PDFNumber x3 = (PDFNumber)inst.elementAt(2);
		PDFNumber y3 = (PDFNumber)inst.elementAt(3);
		Point2D curPos = mPath.getCurrentPoint();
		// For y, the second control point equals the end point.
		mPath.curveTo(
				x1.getValue(),y1.getValue(),
				x3.getValue(),y3.getValue(),
				x3.getValue(),y3.getValue());
	}
	
	private void apostrophe(Vector inst) throws IOException {// '
		// The text string is the first operand, so Tj reads it at index 0.
		Tstar(inst);
		Tj(inst);

	}
	private void doublequote(Vector inst) throws IOException {// "
		PDFNumber aw = (PDFNumber)inst.elementAt(0);
		PDFNumber ac = (PDFNumber)inst.elementAt(1);
		String text = inst.elementAt(2).toString();
		
		// Each call reads index 0; removing an operand after each call shifts the next one to the
		// front, so Tw gets aw, Tc gets ac and Tj gets the string.
		Tw(inst);
		inst.remove(0);
		Tc(inst);
		inst.remove(0);
		Tstar(inst);
		Tj(inst);
	}
}
