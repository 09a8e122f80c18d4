/*
 * Translates PDF content-stream instructions into PostScript text written to a shared
 * TmpOutputStream, so that a page can be replayed by a PostScript interpreter. printDefs must be
 * written first: it defines a PostScript procedure for each PDF operator name and the text,
 * colour, clipping and shading state those procedures share. Each instruction then reaches
 * process, which looks up the handler for its trailing keyword and calls it reflectively; most
 * handlers copy the operands back out in PostScript syntax. Fonts, colour spaces, patterns,
 * shadings and XObjects are resolved against the current resource dictionary. Nested content such
 * as form XObjects and pattern procedures runs through clones that share the stream and helper
 * handlers.
 */
package oracle.xdo.pdf2x.pdf2ps.operators;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFKeyword;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2ps.fonts.FontHandler;

/**
 * One instance handles one content stream with one resource dictionary; it keeps a Java-side copy
 * of only the current font name, and all other graphics and text state lives in the emitted
 * PostScript.
 */
public class OperatorHandler 
{
	public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/pdf2x/pdf2ps/operators/OperatorHandler.java /main/11 2016/03/25 18:32:46 devuser Exp $";
  
  /**
   * Cache from PDF operator string to handler Method; it starts with the operators whose names are
   * not legal Java identifiers, and process adds other entries on their first use.
   */
  Hashtable mMethods = new Hashtable();

  /**
   * Destination of all PostScript output; clones share it, so nested content is written inline at
   * the point where it is invoked.
   */
  private TmpOutputStream mTmpOut = null;
  /**
   * Current resource dictionary, read for XObject, Pattern and Shading entries; font and
   * colour-space subdictionaries are cached separately by setResources.
   */
  private PDFDictionary mResources = null;
  private PDFDictionary mFonts = null;
  private PDFDictionary mColorSpace = null;
  private ColorSpaceHandler mColorSpaceHandler = null;
  private FontHandler mFontHandler = null;
  /**
   * PostScript font name of the form /F plus object number, set by Tf and used by Tj to ask the
   * font handler for a width array.
   */
  private String mCurFontName = null;
  /**
   * Stack of font names saved by q and restored by Q, matching the gsave/grestore that the emitted
   * q and Q procedures perform in PostScript.
   */
  private Vector mLastFontNames = new Vector();
  private XObjectHandler mXObjectHandler = null;
  /**
   * Tells image handling where image data is taken from; pattern procedures switch their clone to
   * IMGSRC_STRING.
   */
  private int mImageDataSrcType = ImageHandler.IMGSRC_CURRENTFILE;
  
  /**
   * The constructor maps the operators whose PDF names contain * or quote characters to handlers
   * with spelled-out names; all other operators share their handler's name and are found by
   * reflection later.
   */
  public OperatorHandler(TmpOutputStream out)
  {
  	// Every handler takes the whole instruction vector, operands first and the operator keyword
  	// last, so one parameter signature fits all handlers.
  	Class[] params = {Vector.class};
    
    mTmpOut = out;
    try
    {
      mMethods.put("b*", getClass().getDeclaredMethod("bstar", params));
      mMethods.put("B*", getClass().getDeclaredMethod("Bstar", params));
      mMethods.put("f*", getClass().getDeclaredMethod("fstar", params));
      mMethods.put("T*", getClass().getDeclaredMethod("Tstar", params));
      mMethods.put("W*", getClass().getDeclaredMethod("Wstar", params));
      mMethods.put("'", getClass().getDeclaredMethod("apostrophe", params));
      mMethods.put("\"", getClass().getDeclaredMethod("doublequote", params));
    }
    catch (Exception e)
    {
    	// A failed lookup here only prints the trace; the matching operator would then fall back
    	// to a reflective lookup of its literal name in process.
    	e.printStackTrace();
    }
    
    // Each instance owns its own XObjectHandler writing to the same stream.
    mXObjectHandler = new XObjectHandler(mTmpOut);
  }
  
  /**
   * Builds a fresh handler for nested content: it shares the stream, font handler, colour-space
   * handler, image source type and resources, but starts with an empty font stack, no current
   * font, a new method cache and a new XObjectHandler.
   */
  public Object clone()
  {
  	OperatorHandler oh = new OperatorHandler(mTmpOut);
  	oh.setFontHandler(mFontHandler);
  	oh.setColorSpaceHandler(mColorSpaceHandler);
  	oh.setImageDataSourceType(mImageDataSrcType);
  	try
  	{
  		// Passing the same resources re-reads the Font and ColorSpace subdictionaries; callers may
  		// override them afterwards, as pattern painting does.
  		oh.setResources(mResources);
  	}
  	catch (IOException e)
  	{
  		e.printStackTrace();
  	}
  	return oh;
  }

  public void setFontHandler(FontHandler fontHandler)
  {
    mFontHandler = fontHandler;
  }
 
  public void setColorSpaceHandler(ColorSpaceHandler colorSpaceHandler)
  {
    mColorSpaceHandler = colorSpaceHandler;
  }
  
  /**
   * The argument must be a PDFDictionary, otherwise the cast throws; the Font and ColorSpace
   * subdictionaries are extracted once here and consulted by Tf and printCSDefn.
   */
  public void setResources(PDFObject resources) throws IOException
  {
    mResources = (PDFDictionary)resources;
    mFonts = (PDFDictionary)mResources.get("/Font", true);
    mColorSpace = (PDFDictionary)mResources.get("/ColorSpace", true);
  }
  
  public void setImageDataSourceType(int type)
  {
  	mImageDataSrcType = type;
  }
  
  public int getImageDataSourceType()
  {
  	return mImageDataSrcType;
  }
  
  /**
   * Dispatch step for one parsed instruction, for example a vector holding 10, 20 and the keyword
   * m ends up calling m and printing "10 20 m".
   */
  public void process(Vector instruction)
  {
  	// The operator keyword is always the last element; handlers read their operands by position
  	// from the front of the same vector.
  	String operator = ((PDFKeyword)instruction.elementAt(instruction.size() - 1)).toString();
  	Object[] args = {instruction};
  	Method method = (Method)mMethods.get(operator);
  	
    // Not yet cached: try a declared method whose name equals the operator. An operator without
    // such a method, such as an unknown keyword, is logged and dropped without writing anything.
    if (method == null)
    {
      try
      {
        Class[] params = {Vector.class};
	      method = getClass().getDeclaredMethod(operator, params);
      }
      catch (Exception e)
      {
        Logger.log(e, 5);
        return;
      }
      
      // Caching the resolved Method avoids repeating the reflective lookup for every occurrence of
      // common operators.
      mMethods.put(operator, method);
    }
    try
    {
      // Invoking from inside this class allows the handlers to stay private; any exception from a
      // handler, including a ClassCastException for an operand of the wrong type, is caught here.
      method.invoke(this, args);
    }
    catch (Exception e)
    {
      Logger.log(e, 5);
      Logger.log("operator:"+operator+" invokation failed.",
        5);
      // Logs every element of the failing instruction, operands and keyword, to help locate the
      // bad input.
      for(int i=0;i<instruction.size();i++)
      {
        PDFObject obj = (PDFObject)instruction.elementAt(i);
        Logger.log(obj.toString(),5);
      }
    }
  }

  /**
   * Writes the PostScript prologue that every later operator line relies on; output from any
   * handler is meaningless to the interpreter unless these definitions were emitted earlier in the
   * same job.
   */
  public void printDefs()
  {
  	mTmpOut.println("% PDF2PS parameter definitions");
  	// clippingPath holds the bounding box of the last clip as [llx lly urx ury]; clippingPathList
  	// is the stack of saved boxes pushed by q and popped by Q, and sh uses the box when a shading
  	// has no BBox.
  	mTmpOut.println("/clippingPath [0 0 0 0] def");
  	mTmpOut.println("/clippingPathList [clippingPath] def");
  	// initStates resets the text parameters and the separately tracked fill and stroke colours to
  	// their defaults; it is defined here but not executed by this method.
  	mTmpOut.println("/initStates");
  	mTmpOut.println("{");
  	mTmpOut.println("  /textMatrix [ 1 0 0 1 0 0 ] def");
  	mTmpOut.println("  /textCurFontName /Helvetica def");
  	mTmpOut.println("  /textCharSpace 0 def");
  	mTmpOut.println("  /textWordSpace 0 def");
  	mTmpOut.println("  /textLeading 0 def");
  	mTmpOut.println("  /textHScale 1 def");
  	mTmpOut.println("  /textFontSize 1 def");
  	mTmpOut.println("  /textMode 0 def");
  	mTmpOut.println("  /textRise 0 def");
  	mTmpOut.println("  /fillColorSpace currentcolorspace def");
  	mTmpOut.println("  /fillColor [0] def");
  	mTmpOut.println("  /fillColorSet false def");
  	mTmpOut.println("  /strokeColorSpace currentcolorspace def");
  	mTmpOut.println("  /strokeColor [0] def");
  	mTmpOut.println("  /strokeColorSet false def");
  	mTmpOut.println("} bind def");
  	// PostScript has a single current colour, so fill and stroke colours are stored separately and
  	// reapplied on demand; the two flags record which of them is currently live so setcolor is
  	// skipped when nothing changed.
  	mTmpOut.println("/setFillColor");
  	mTmpOut.println("{");
  	mTmpOut.println("  fillColorSet not {");
  	mTmpOut.println("  fillColorSpace setcolorspace fillColor aload pop setcolor");
    mTmpOut.println("  /fillColorSet true def /strokeColorSet false def");
  	mTmpOut.println("  } if");
  	mTmpOut.println("} bind def");
    mTmpOut.println("/setStrokeColor");
  	mTmpOut.println("{");
  	mTmpOut.println("  strokeColorSet not {");
  	mTmpOut.println("  strokeColorSpace setcolorspace strokeColor aload pop setcolor");
    mTmpOut.println("  /strokeColorSet true def /fillColorSet false def");
  	mTmpOut.println("  } if");
  	mTmpOut.println("} bind def");
  	
  	mTmpOut.println("% PDF Operator Definitions");
  	// Painting operators reapply the fill colour before fill or eofill and the stroke colour
  	// before stroke; gsave/grestore keeps the path alive between the fill and the stroke.
  	mTmpOut.println("/b { closepath gsave setFillColor fill grestore setStrokeColor stroke } bind def");
  	mTmpOut.println("/B { gsave setFillColor fill grestore setStrokeColor stroke } bind def");
  	mTmpOut.println("/b* { closepath gsave setFillColor eofill grestore setStrokeColor stroke } bind def");
  	mTmpOut.println("/B* { gsave setFillColor eofill grestore setStrokeColor stroke } bind def");
  	// BT resets the text matrix to identity through Tm, which also moves the current point to the
  	// origin.
  	mTmpOut.println("/BT { [1 0 0 1 0 0] Tm } bind def");
  	mTmpOut.println("/c { curveto } bind def");
  	mTmpOut.println("/cm { concat } bind def");
  	// cs and CS record the colour space as the fill or stroke space and make it current; dup keeps
  	// a copy on the stack for the definition.
  	mTmpOut.println("/cs { dup /fillColorSpace exch def setcolorspace } bind def");
  	mTmpOut.println("/CS { dup /strokeColorSpace exch def setcolorspace } bind def");
  	mTmpOut.println("/d { setdash } bind def");
  	mTmpOut.println("/d0 { setcharwidth } bind def");
  	mTmpOut.println("/d1 { setcachedevice } bind def");
  	mTmpOut.println("/ET {} bind def");
  	mTmpOut.println("/f { setFillColor fill } bind def");
  	mTmpOut.println("/f* { setFillColor eofill } bind def");
  	mTmpOut.println("/F { setFillColor fill } bind def");
    // The shorthand colour operators set the matching device space and pack their operands into an
    // array for scn or SCN; for example 0.5 g becomes [/DeviceGray] cs [0.5] scn.
    mTmpOut.println("/g { [/DeviceGray] cs 1 array astore scn } bind def");
    mTmpOut.println("/G { [/DeviceGray] CS 1 array astore SCN } bind def");
  	mTmpOut.println("/h { closepath } bind def");
  	mTmpOut.println("/i { setflat } bind def");
  	mTmpOut.println("/j { setlinejoin } bind def");
  	mTmpOut.println("/k { [/DeviceCMYK] cs 4 array astore scn } bind def");
  	mTmpOut.println("/K { [/DeviceCMYK] CS 4 array astore SCN } bind def");
  	mTmpOut.println("/J { setlinecap } bind def");
  	mTmpOut.println("/l { lineto } bind def");
  	mTmpOut.println("/m { moveto } bind def");
  	mTmpOut.println("/M { setmiterlimit } bind def");
  	mTmpOut.println("/n { newpath } bind def");
  	// q pushes the current clip box onto clippingPathList by unpacking the list, appending
  	// clippingPath and rebuilding it one element longer, then opens a gsave and a local dictionary
  	// so definitions made inside are discarded at Q.
  	mTmpOut.println("/q { clippingPathList aload pop clippingPath");
  	mTmpOut.println("  clippingPathList length 1 add array astore");
  	mTmpOut.println("  /clippingPathList exch def");
  	mTmpOut.println("  gsave 10 dict begin } bind def");
  	// Q mirrors q: it closes the dictionary, restores graphics state, takes the last saved box
  	// back as clippingPath and rebuilds the list one element shorter.
  	mTmpOut.println("/Q { end grestore");
  	mTmpOut.println("  clippingPathList aload pop");
  	mTmpOut.println("  /clippingPath exch def");
  	mTmpOut.println("  clippingPathList length 1 sub array astore");
  	mTmpOut.println("  /clippingPathList exch def } bind def");
  	// Rectangle from x y w h: after 4 2 roll the corner is moved to, then the sides are drawn
  	// relatively; 10 20 30 40 re traces 10,20 to 40,20 to 40,60 to 10,60 and closes.
  	mTmpOut.println("/re { 4 2 roll moveto 1 index 0 rlineto 0 exch rlineto neg 0 rlineto closepath } bind def");
  	mTmpOut.println("/rg { [/DeviceRGB] cs 3 array astore scn } bind def");
  	mTmpOut.println("/RG { [/DeviceRGB] CS 3 array astore SCN } bind def");
  	mTmpOut.println("/s { closepath setStrokeColor stroke } bind def");
  	mTmpOut.println("/S { setStrokeColor stroke } bind def");
  	mTmpOut.println("/sc { scn } bind def");
  	mTmpOut.println("/SC { SCN } bind def");
  	// scn takes an array of components, stores it as fillColor and sets it, marking the stroke
  	// colour as no longer current; SCN does the same for stroking.
  	mTmpOut.println("/scn { fillColorSet not { fillColorSpace setcolorspace } if");
    mTmpOut.println("  dup /fillColor exch def aload pop setcolor");
    mTmpOut.println("  /fillColorSet true def /strokeColorSet false def");
    mTmpOut.println(" } bind def");
  	mTmpOut.println("/SCN { strokeColorSet not { strokeColorSpace setcolorspace } if");
    mTmpOut.println("  dup /strokeColor exch def aload pop setcolor");
    mTmpOut.println("  /fillColorSet false def /strokeColorSet true def");
  	mTmpOut.println("} bind def");

	// T* moves to the next line by translating down by the leading.
	mTmpOut.println("/T* { 0 textLeading neg Td } bind def");
  	mTmpOut.println("/Tc { /textCharSpace exch def } bind def");
  	// Td builds a translation matrix from tx ty, premultiplies it onto textMatrix and passes the
  	// product to Tm, so the offset is measured in text space.
  	mTmpOut.println("/Td { matrix translate textMatrix matrix concatmatrix Tm } bind def");
  	// TD sets the leading to the negated ty before moving, so 0 -14 TD leaves textLeading at 14.
  	mTmpOut.println("/TD { dup neg TL Td } bind def");
  	mTmpOut.println("/Tf {");
  	mTmpOut.println("  /textFontSize exch def");
  	mTmpOut.println("  /textCurFontName exch def");
  	mTmpOut.println("} bind def");
  	mTmpOut.println("/Tj { % no width array specified");
  	mTmpOut.println("  % set font");
  	// The font matrix is [size*hscale 0 0 size 0 rise]; it is concatenated with the text matrix
  	// after its translation is zeroed, because the current point already carries the translation.
  	mTmpOut.println("  textFontSize textHScale mul 0 0 textFontSize 0 textRise 6 array astore");
  	mTmpOut.println("  textMatrix aload pop pop pop 0 0 6 array astore matrix concatmatrix");
  	mTmpOut.println("  textCurFontName findfont exch makefont setfont");
  	mTmpOut.println("  % fill and/or stroke");
  	// Text render modes 0 to 2 fill, stroke or both; mode 3 draws nothing and only drops the
  	// string; mode 4 and above fall back to filling.
  	mTmpOut.println("  textMode 0 eq { fillText } if");
  	mTmpOut.println("  textMode 1 eq { strokeText } if");
  	mTmpOut.println("  textMode 2 eq { dup gsave fillText grestore strokeText } if");
  	mTmpOut.println("  textMode 3 eq { pop } if % invisible");
  	mTmpOut.println("  textMode 4 ge { fillText } if % not supported");
  	mTmpOut.println("} bind def");
  	// Tj2 is the same as Tj but expects a width array on the stack above the string, so each mode
  	// consumes or duplicates two operands instead of one.
  	mTmpOut.println("/Tj2 { % width array specified");
  	mTmpOut.println("  % set font");
  	mTmpOut.println("  textFontSize textHScale mul 0 0 textFontSize 0 textRise 6 array astore");
  	mTmpOut.println("  textMatrix aload pop pop pop 0 0 6 array astore matrix concatmatrix");
  	mTmpOut.println("  textCurFontName findfont exch makefont setfont");
  	mTmpOut.println("  % fill and/or stroke");
  	mTmpOut.println("  textMode 0 eq { fillText2 } if");
  	mTmpOut.println("  textMode 1 eq { strokeText2 } if");
  	mTmpOut.println("  textMode 2 eq { 2 copy gsave fillText2 grestore strokeText2 } if");
  	mTmpOut.println("  textMode 3 eq { pop pop } if % invisible");
  	mTmpOut.println("  textMode 4 ge { fillText2 } if % not supported");
  	mTmpOut.println("} bind def");
  	// fillText calls awidthshow with word spacing added to character code 32 and character spacing
  	// added to every glyph, each transformed through textMatrix; 6 -1 roll brings the string,
  	// pushed earlier, to the top of the operand list.
  	mTmpOut.println("/fillText {");
  	mTmpOut.println("  setFillColor");
  	mTmpOut.println("  textWordSpace textHScale mul 0 textMatrix dtransform");
  	mTmpOut.println("  32");
  	mTmpOut.println("  textCharSpace textHScale mul 0 textMatrix dtransform");
  	mTmpOut.println("  6 -1 roll awidthshow");
  	mTmpOut.println("} bind def");
  	// fillText2 walks the string with cshow, discards the font's own widths and advances by the
  	// supplied widths instead, indexing warray with a running counter.
  	mTmpOut.println("/fillText2 {");
  	mTmpOut.println("  /warray exch def");
  	mTmpOut.println("  /counter 0 def");
  	mTmpOut.println("  setFillColor");
  	mTmpOut.println("  {");
  	mTmpOut.println("    pop pop");
  	mTmpOut.println("    /charcode exch def");
  	// Codes below 256 are shown as a one-byte string and larger codes as a two-byte string split
  	// into high and low bytes; for example 300 becomes bytes 1 and 44.
  	mTmpOut.println("    charcode 256 idiv 0 eq");
  	mTmpOut.println("    { /charStr ( ) def charStr 0 charcode put }");
  	mTmpOut.println("    { /charStr (  ) def charStr 0 charcode 256 idiv put charStr 1 charcode 256 mod put } ifelse");
  	mTmpOut.println("    gsave");
  	mTmpOut.println("    charStr show");
  	mTmpOut.println("    grestore");
  	mTmpOut.println("    % move to next position");
  	// Advance is width/1000 times font size plus character spacing, plus word spacing for code 32,
  	// scaled horizontally; width 500 at size 10 with no spacing moves 5 units.
  	mTmpOut.println("    warray counter get 1000 div textFontSize mul");
  	mTmpOut.println("    textCharSpace add");
  	mTmpOut.println("    charcode 32 eq { textWordSpace add } if");
  	mTmpOut.println("    textHScale mul 0 textMatrix dtransform rmoveto");
  	mTmpOut.println("    counter 1 add /counter exch def");
  	mTmpOut.println("  } exch cshow");
  	mTmpOut.println("} bind def");
  	// strokeText outlines each glyph with charpath and stroke, then advances by the font's own
  	// width followed by the spacing adjustment.
  	mTmpOut.println("/strokeText {");
  	mTmpOut.println("  setStrokeColor");
  	mTmpOut.println("  {");
  	mTmpOut.println("    /charHeight exch def");
  	mTmpOut.println("    /charWidth exch def");
  	mTmpOut.println("    /charcode exch def");
  	mTmpOut.println("    charcode 256 idiv 0 eq");
  	mTmpOut.println("    { /charStr ( ) def charStr 0 charcode put }");
  	mTmpOut.println("    { /charStr (  ) def charStr 0 charcode 256 idiv put charStr 1 charcode 256 mod put } ifelse");
  	mTmpOut.println("    gsave");
  	mTmpOut.println("    charStr false charpath stroke");
  	mTmpOut.println("    grestore");
  	mTmpOut.println("    % move to next position");
  	mTmpOut.println("    charWidth charHeight rmoveto");
  	mTmpOut.println("    textCharSpace");
  	mTmpOut.println("    charcode 32 eq { textWordSpace add } if");
  	mTmpOut.println("    textHScale mul 0 textMatrix dtransform rmoveto");
  	mTmpOut.println("  } exch cshow");
  	mTmpOut.println("} bind def");
  	mTmpOut.println("/strokeText2 {");
  	mTmpOut.println("  /warray exch def");
  	mTmpOut.println("  /counter 0 def");
  	mTmpOut.println("  setStrokeColor");
  	mTmpOut.println("  {");
  	mTmpOut.println("    pop pop");
  	mTmpOut.println("    /charcode exch def");
  	mTmpOut.println("    charcode 256 idiv 0 eq");
  	mTmpOut.println("    { /charStr ( ) def charStr 0 charcode put }");
  	mTmpOut.println("    { /charStr (  ) def charStr 0 charcode 256 idiv put charStr 1 charcode 256 mod put } ifelse");
  	mTmpOut.println("    gsave");
  	mTmpOut.println("    charStr false charpath stroke");
  	mTmpOut.println("    grestore");
  	mTmpOut.println("    % move to next position");
  	mTmpOut.println("    warray counter get 1000 div textFontSize mul");
  	mTmpOut.println("    textCharSpace add");
  	mTmpOut.println("    charcode 32 eq { textWordSpace add } if");
  	mTmpOut.println("    textHScale mul 0 textMatrix dtransform rmoveto");
  	mTmpOut.println("    counter 1 add /counter exch def");
  	mTmpOut.println("  } exch cshow");
  	mTmpOut.println("} bind def");
  	// A TJ number is a kerning offset in thousandths of text space: it is divided by 1000, negated
  	// and scaled, so -250 at font size 12 moves 3 units forward.
  	mTmpOut.println("/TJ { % Adjust text position");
  	mTmpOut.println("  1000 div neg textFontSize mul");
  	mTmpOut.println("  textHScale mul 0 textMatrix dtransform rmoveto");
  	mTmpOut.println("} bind def");
  	mTmpOut.println("/TL { /textLeading exch def } bind def");
  	// Tm stores the whole matrix as textMatrix and moves to its translation components e and f
  	// through the m procedure.
  	mTmpOut.println("/Tm { dup 4 get exch dup 5 get exch /textMatrix exch def m } bind def");
  	mTmpOut.println("/Tr { /textMode exch def } bind def");
  	mTmpOut.println("/Ts { /textRise exch def } bind def");
  	mTmpOut.println("/Tw { /textWordSpace exch def } bind def");
  	// Horizontal scaling arrives as a percentage and is stored as a factor, so 50 Tz gives 0.5.
  	mTmpOut.println("/Tz { 100 div /textHScale exch def } bind def");
  	// v uses the current point as the first control point; y repeats the end point as the second
  	// control point.
  	mTmpOut.println("/v { currentpoint 6 2 roll curveto } bind def");
  	mTmpOut.println("/w { setlinewidth } bind def");
  	// W records the path's bounding box as clippingPath for later shadings, then clips and clears
  	// the path.
  	mTmpOut.println("/W { pathbbox 4 array astore /clippingPath exch def clip newpath } bind def");
  	mTmpOut.println("/W* { pathbbox 4 array astore /clippingPath exch def eoclip newpath } bind def");
  	mTmpOut.println("/y { 2 copy curveto } bind def");
  	
    mTmpOut.println("% function support");
	  // Helper procedures used by the code that FunctionHandler writes for shading functions.
	  mTmpOut.println("/interpolate { 1 index sub 4 2 roll 1 index sub 3 2 roll exch div 4 1 roll exch 3 1 roll sub 3 2 roll mul add } bind def");
	  mTmpOut.println("/clipValue { 2 index 2 index gt { exch pop } { 3 2 roll pop } ifelse 1 index 1 index lt { pop } { exch pop } ifelse } bind def");
      
    mTmpOut.println("% shading support");
    // sh takes a shading dictionary, reads the bounds from BBox or else from clippingPath, paints
    // the Background if present, unpacks Coords into x0 y0 x1 y1 or, when there are six values, x0
    // y0 r0 x1 y1 r1, and defaults Extend to false and Domain to 0 1 before dispatching on
    // ShadingType.
    mTmpOut.println("/sh");
	  mTmpOut.println("{");
	  mTmpOut.println("gsave");
	  mTmpOut.println("dup /BBox known { dup /BBox get aload pop 4 3 roll /cx0 exch def 3 2 roll /cy0 exch def 2 1 roll /cx1 exch def /cy1 exch def }");
	  mTmpOut.println("{ clippingPath aload pop 4 3 roll /cx0 exch def 3 2 roll /cy0 exch def 2 1 roll /cx1 exch def /cy1 exch def } ifelse");
	  mTmpOut.println("dup /ColorSpace get setcolorspace");
	  mTmpOut.println("dup /Background known { dup /Background get aload pop setcolor cx0 cy0 cx1 cx0 sub cy1 cy0 sub re gsave fill grestore stroke } if");
	  // Six coordinates mean a radial shading and four an axial one; aload leaves the values below
	  // the length, so the rolls move each into its name.
	  mTmpOut.println("dup /Coords get aload length 6 eq {");
	  mTmpOut.println(" %type3");
	  mTmpOut.println(" 6 5 roll /x0 exch def 5 4 roll /y0 exch def");
	  mTmpOut.println(" 4 3 roll /r0 exch def 3 2 roll /x1 exch def");
	  mTmpOut.println(" 2 1 roll /y1 exch def /r1 exch def");
	  mTmpOut.println("} { ");
	  mTmpOut.println(" %type2");
	  mTmpOut.println(" 4 3 roll /x0 exch def 3 2 roll /y0 exch def");
	  mTmpOut.println(" 2 1 roll /x1 exch def /y1 exch def");
	  mTmpOut.println("} ifelse");
	  mTmpOut.println("dup /Function get /func exch def");
	  mTmpOut.println("dup /Extend known { dup /Extend get dup 0 get /extend0 exch def 1 get /extend1 exch def }{ /extend0 false def /extend1 false def} ifelse");
	  mTmpOut.println("dup /Domain known { dup /Domain get dup 0 get /t0 exch def 1 get /t1 exch def }{ /t0 0 def /t1 1 def } ifelse");
	  mTmpOut.println("dup /ShadingType get 3 eq { sh3 } { dup /ShadingType get 2 eq { sh2 } if } ifelse");
	  mTmpOut.println("grestore pop");
	  mTmpOut.println("} bind def");
	  // sh2 fills an axial shading as a sequence of thin strips. When the axis has horizontal
	  // extent, a slanted edge is stepped half a unit at a time in x; otherwise horizontal edges
	  // are stepped in y. The colour parameter advances by cdiff per strip.
	  mTmpOut.println("/sh2");
	  mTmpOut.println("{");
	  mTmpOut.println("x0 x1 sub /dx exch def");
	  mTmpOut.println("y0 y1 sub /dy exch def");
	  mTmpOut.println("dx abs 0 ne {");
	  mTmpOut.println("  y0 cy0 sub dx div dy mul x0 add /p0 exch def         % initial bottom x pos");
	  mTmpOut.println("  x0 cy1 y0 sub dx div dy mul sub /p1 exch def         % initial top x pos");
	  mTmpOut.println("  y1 cy0 sub dx div dy mul x1 add /pm exch def         % max bottom x pos");
	  mTmpOut.println("  /q0 cy0 def  % bottom y pos");
	  mTmpOut.println("  /q1 cy1 def  % top y pos");
	  mTmpOut.println("  /qm 0 def    % max y pos");
	  mTmpOut.println("  /xdiff x0 x1 gt { 0.5 } { -0.5 } ifelse def");
	  mTmpOut.println("  /ydiff 0 def");
	  mTmpOut.println("  /xcomp { x0 x1 gt { lt } { gt } ifelse } bind def");
	  mTmpOut.println("  /ycomp { pop pop false } bind def");
	  // With the default domain and a span of 100 units, cdiff is 1/200 = 0.005 per half-unit
	  // strip, so the parameter crosses the domain over the span.
	  mTmpOut.println("  1 pm p0 sub abs 2 mul div t1 t0 sub mul t0 add /cdiff exch def");
	  mTmpOut.println("} {");
	  // Vertical axis case: strips run across the full width of the bounds and step from y0
	  // towards y1.
	  mTmpOut.println("  /p0 cx0 def");
	  mTmpOut.println("  /p1 cx1 def");
	  mTmpOut.println("  /pm cx1 def");
	  mTmpOut.println("  /q0 y0 def");
	  mTmpOut.println("  /q1 y0 def");
	  mTmpOut.println("  /qm y1 def");
	  mTmpOut.println("  /xdiff 0 def");
	  mTmpOut.println("  /ydiff y0 y1 gt { 0.5 } { -0.5 } ifelse def");
	  mTmpOut.println("  /xcomp { pop pop false } bind def");
	  mTmpOut.println("  /ycomp { y0 y1 gt { lt } { gt } ifelse } bind def");
	  mTmpOut.println("  1 qm q0 sub abs 2 mul div t1 t0 sub mul t0 add /cdiff exch def");
	  mTmpOut.println("} ifelse");
	  mTmpOut.println("/cval t0 def");
	  mTmpOut.println("p0 q0 moveto");
	  mTmpOut.println("p1 q1 lineto");
	  // Each pass moves the leading edge, stops once it passes the limit, closes a strip and fills
	  // it with func at cval, using the end colours only when Extend allows painting outside the
	  // domain.
	  mTmpOut.println("{");
	  mTmpOut.println("  p0 xdiff sub /p0 exch def");
	  mTmpOut.println("  q0 ydiff sub /q0 exch def");
	  mTmpOut.println("  p0 pm xcomp { exit } if");
	  mTmpOut.println("  q0 qm ycomp { exit } if");
	  mTmpOut.println("  p1 xdiff sub /p1 exch def");
	  mTmpOut.println("  q1 ydiff sub /q1 exch def");
	  mTmpOut.println("  p1 q1 lineto");
	  mTmpOut.println("  p0 q0 lineto");
	  mTmpOut.println("  closepath");
	  mTmpOut.println("  ");
	  mTmpOut.println("  cval t0 lt ");
	  mTmpOut.println("  { extend0 { 0 func setcolor gsave fill grestore stroke } { newpath } ifelse } ");
	  mTmpOut.println("  { cval t1 gt { extend1 { 1 func setcolor gsave fill grestore stroke } { newpath } ifelse } ");
	  mTmpOut.println("    { cval func setcolor gsave fill grestore stroke } ifelse");
	  mTmpOut.println("  } ifelse ");
	  mTmpOut.println("  cval cdiff add /cval exch def");
	  mTmpOut.println("  p0 q0 moveto");
	  mTmpOut.println("  p1 q1 lineto");
	  mTmpOut.println("} loop");
	  mTmpOut.println("} bind def");
	  // sh3 draws a radial shading as circles whose centre and radius are interpolated by s from 0
	  // to 1, even-odd filling between successive circles so each ring takes the colour for its
	  // step.
	  mTmpOut.println("/sh3");
	  mTmpOut.println("{");
	  mTmpOut.println("/s 0 def");
	  // The step is 0.5 divided by the radius difference, giving rings about half a unit thick; r0
	  // 0 and r1 50 give a step of 0.01.
	  mTmpOut.println("r0 r1 sub abs 0.5 div 1 exch div /diff exch def");
	  mTmpOut.println("0 func setcolor");
	  mTmpOut.println("{");
	  // Past s = 1 the loop ends; with extend1 set, the area outside the final circle within the
	  // bounds is filled with the end colour first.
	  mTmpOut.println("s 1 gt {");
	  mTmpOut.println("  extend1 { 1 func setcolor cx0 cy0 cx1 cx0 sub cy1 cy0 sub re eofill x1 y1 r1 0 360 arc  exit }");
	  mTmpOut.println("  { exit } ifelse ");
	  mTmpOut.println("} if");
	  mTmpOut.println("x1 x0 sub s mul x0 add /x exch def");
	  mTmpOut.println("y1 y0 sub s mul y0 add /y exch def");
	  mTmpOut.println("r1 r0 sub s mul r0 add /r exch def");
	  mTmpOut.println("x y r 0 360 arc");
	  mTmpOut.println("s 0 eq { extend0 { gsave eofill grestore stroke x y r 0 360 arc } if } { gsave eofill grestore stroke x y r 0 360 arc } ifelse");
	  mTmpOut.println("s func setcolor");
	  mTmpOut.println("s diff add /s exch def");
	  mTmpOut.println("}");
	  mTmpOut.println("loop");
	  mTmpOut.println("1 func setcolor");
	  mTmpOut.println("x1 y1 r1 0 360 arc gsave eofill grestore stroke");
	  mTmpOut.println("} bind def");
  	mTmpOut.println("");
	  
  	// Named arrays of glyph names for the WinAnsi, MacRoman and MacExpert encodings, indexed by
  	// character code.
  	mTmpOut.println("/PDFWinAnsiEncoding");
  	mTmpOut.println("[ /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /space/exclam/quotedbl/numbersign/dollar/percent/ampersand/quotesingle");
  	mTmpOut.println("  /parenleft/parenright/asterisk/plus/comma/hyphen/period/slash");
  	mTmpOut.println("  /zero/one/two/three/four/five/six/seven");
  	mTmpOut.println("  /eight/nine/colon/semicolon/less/equal/greater/question");
  	mTmpOut.println("  /at/A/B/C/D/E/F/G");
  	mTmpOut.println("  /H/I/J/K/L/M/N/O");
  	mTmpOut.println("  /P/Q/R/S/T/U/V/W");
  	mTmpOut.println("  /X/Y/Z/bracketleft/backslash/bracketright/asciicircum/underscore");
  	mTmpOut.println("  /grave/a/b/c/d/e/f/g");
  	mTmpOut.println("  /h/i/j/k/l/m/n/o");
  	mTmpOut.println("  /p/q/r/s/t/u/v/w");
  	mTmpOut.println("  /x/y/z/braceleft/bar/braceright/asciitilde/bullet");
  	mTmpOut.println("  /Euro/bullet/quotesinglbase/florin/quotedblbase/ellipsis/dagger/daggerdbl");
  	mTmpOut.println("  /circumflex/perthousand/Scaron/guilsinglleft/OE/bullet/Zcaron/bullet");
  	mTmpOut.println("  /bullet/quoteleft/quoteright/quotedblleft/quotedblright/bullet/endash/emdash");
  	mTmpOut.println("  /tilde/trademark/scaron/guilsinglright/oe/bullet/zcaron/Ydieresis");
  	mTmpOut.println("  /space/exclamdown/cent/sterling/currency/yen/brokenbar/section");
  	mTmpOut.println("  /dieresis/copyright/ordfeminine/guillemotleft/logicalnot/hyphen/registered/macron");
  	mTmpOut.println("  /degree/plusminus/twosuperior/threesuperior/acute/mu/paragraph/periodcentered");
  	mTmpOut.println("  /cedilla/onesuperior/ordmasculine/guillemotright/onequarter/onehalf/threequarters/questiondown");
  	mTmpOut.println("  /Agrave/Aacute/Acircumflex/Atilde/Adieresis/Aring/AE/Ccedilla");
  	mTmpOut.println("  /Egrave/Eacute/Ecircumflex/Edieresis/Igrave/Iacute/Icircumflex/Idieresis");
  	mTmpOut.println("  /Eth/Ntilde/Ograve/Oacute/Ocircumflex/Otilde/Odieresis/multiply");
  	mTmpOut.println("  /Oslash/Ugrave/Uacute/Ucircumflex/Udieresis/Yacute/Thorn/germandbls");
  	mTmpOut.println("  /agrave/aacute/acircumflex/atilde/adieresis/aring/ae/ccedilla");
  	mTmpOut.println("  /egrave/eacute/ecircumflex/edieresis/igrave/iacute/icircumflex/idieresis");
  	mTmpOut.println("  /eth/ntilde/ograve/oacute/ocircumflex/otilde/odieresis/divide");
  	mTmpOut.println("  /oslash/ugrave/uacute/ucircumflex/udieresis/yacute/thorn/ydieresis] def");
  	
  	mTmpOut.println("/PDFMacRomanEncoding");
  	mTmpOut.println("[ /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /space/exclam/quotedbl/numbersign/dollar/percent/ampersand/quotesingle");
  	mTmpOut.println("  /parenleft/parenright/asterisk/plus/comma/hyphen/period/slash");
  	mTmpOut.println("  /zero/one/two/three/four/five/six/seven");
  	mTmpOut.println("  /eight/nine/colon/semicolon/less/equal/greater/question");
  	mTmpOut.println("  /at/A/B/C/D/E/F/G");
  	mTmpOut.println("  /H/I/J/K/L/M/N/O");
  	mTmpOut.println("  /P/Q/R/S/T/U/V/W");
  	mTmpOut.println("  /X/Y/Z/bracketleft/backslash/bracketright/asciicircum/underscore");
  	mTmpOut.println("  /grave/a/b/c/d/e/f/g");
  	mTmpOut.println("  /h/i/j/k/l/m/n/o");
  	mTmpOut.println("  /p/q/r/s/t/u/v/w");
  	mTmpOut.println("  /x/y/z/braceleft/bar/braceright/asciitilde/.notdef");
  	mTmpOut.println("  /Adieresis/Aring/Ccedilla/Eacute/Ntilde/Odieresis/Udieresis/aacute");
  	mTmpOut.println("  /agrave/acircumflex/adieresis/atilde/aring/ccedilla/eacute/egrave");
  	mTmpOut.println("  /ecircumflex/edieresis/iacute/igrave/icircumflex/idieresis/ntilde/oacute");
  	mTmpOut.println("  /ograve/ocircumflex/odieresis/otilde/uacute/ugrave/ucircumflex/udieresis");
  	mTmpOut.println("  /dagger/degree/cent/sterling/section/bullet/paragraph/germandbls");
  	mTmpOut.println("  /registered/copyright/trademark/acute/dieresis/notequal/AE/Oslash");
  	mTmpOut.println("  /infinity/plusminus/lessequal/greaterequal/yen/mu/partialdiff/summation");
  	mTmpOut.println("  /product/pi/integral/ordfeminine/ordmasculine/Omega/ae/oslash");
  	mTmpOut.println("  /questiondown/exclamdown/logicalnot/radical/florin/approxequal/Delta/guillemotleft");
  	mTmpOut.println("  /guillemotright/ellipsis/space/Agrave/Atilde/Otilde/OE/oe");
  	mTmpOut.println("  /endash/emdash/quotedblleft/quotedblright/quoteleft/quoteright/divide/lozenge");
  	mTmpOut.println("  /ydieresis/Ydieresis/fraction/currency/guilsinglleft/guilsinglright/fi/fl");
  	mTmpOut.println("  /daggerdbl/periodcentered/quotesinglbase/quotedblbase/perthousand/Acircumflex/Ecircumflex/Aacute");
  	mTmpOut.println("  /Edieresis/Egrave/Iacute/Icircumflex/Idieresis/Igrave/Oacute/Ocircumflex");
  	mTmpOut.println("  /apple/Ograve/Uacute/Ucircumflex/Ugrave/dotlessi/circumflex/tilde");
  	mTmpOut.println("  /macron/breve/dotaccent/ring/cedilla/hungarumlaut/ogonek/caron] def");
  	
  	mTmpOut.println("/PDFMacExpertEncoding");
  	mTmpOut.println("[ /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/space/exclamsmall/Hungarumlautsmall");
  	mTmpOut.println("  /centoldstyle/dollaroldstyle/dollarsuperior/ampersandsmall");
  	mTmpOut.println("  /Acutesmall/parenleftsuperior/parenrightsuperior");
  	mTmpOut.println("  /twodotenleader/onedotenleader/comma/hyphen/period");
  	mTmpOut.println("  /fraction/zerooldstyle/oneoldstyle/twooldstyle");
  	mTmpOut.println("  /threeoldstyle/fouroldstyle/fiveoldstyle/sixoldstyle");
  	mTmpOut.println("  /sevenoldstyle/eightoldstyle/nineoldstyle/colon/semicolon");
  	mTmpOut.println("  /.notdef/threequartersemdash/.notdef/questionsmall/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/Ethsmall/.notdef/.notdef");
  	mTmpOut.println("  /onequarter/onehalf/threequarters/oneeighth/threeeighths");
  	mTmpOut.println("  /fiveeighths/seveneighths/onethird/twothirds/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/.notdef/ff/fi/fl");
  	mTmpOut.println("  /ffi/ffl/parenleftinferior/.notdef/parenrightinferior");
  	mTmpOut.println("  /Circumflexsmall/hypheninferior/Gravesmall/Asmall/Bsmall");
  	mTmpOut.println("  /Csmall/Dsmall/Esmall/Fsmall/Gsmall/Hsmall/Ismall");
  	mTmpOut.println("  /Jsmall/Ksmall/Lsmall/Msmall/Nsmall/Osmall/Psmall");
  	mTmpOut.println("  /Qsmall/Rsmall/Ssmall/Tsmall/Usmall/Vsmall/Wsmall");
  	mTmpOut.println("  /Xsmall/Ysmall/Zsmall/colonmonetary/onefitted/rupiah");
  	mTmpOut.println("  /Tildesmall/.notdef/.notdef/asuperior/centsuperior");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/Aacutesmall/Agravesmall");
  	mTmpOut.println("  /Acircumflexsmall/Adieresissmall/Atildesmall/Aringsmall");
  	mTmpOut.println("  /Ccedillasmall/Eacutesmall/Egravesmall/Ecircumflexsmall");
  	mTmpOut.println("  /Edieresissmall/Iacutesmall/Igravesmall/Icircumflexsmall");
  	mTmpOut.println("  /Idieresissmall/Ntildesmall/Oacutesmall/Ogravesmall");
  	mTmpOut.println("  /Ocircumflexsmall/Odieresissmall/Otildesmall/Uacutesmall");
  	mTmpOut.println("  /Ugravesmall/Ucircumflexsmall/Udieresissmall/.notdef");
  	mTmpOut.println("  /eightsuperior/fourinferior/threeinferior/sixinferior");
  	mTmpOut.println("  /eightinferior/seveninferior/Scaronsmall/.notdef");
  	mTmpOut.println("  /centinferior/twoinferior/.notdef/Dieresissmall/.notdef");
  	mTmpOut.println("  /Caronsmall/osuperior/fiveinferior/.notdef/commainferior");
  	mTmpOut.println("  /periodinferior/Yacutesmall/.notdef/dollarinferior/.notdef");
  	mTmpOut.println("  /.notdef/Thornsmall/.notdef/nineinferior/zeroinferior");
  	mTmpOut.println("  /Zcaronsmall/AEsmall/Oslashsmall/questiondownsmall");
  	mTmpOut.println("  /oneinferior/Lslashsmall/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/Cedillasmall/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /.notdef/.notdef/OEsmall/figuredash/hyphensuperior");
  	mTmpOut.println("  /.notdef/.notdef/.notdef/.notdef/exclamdownsmall/.notdef");
  	mTmpOut.println("  /Ydieresissmall/.notdef/onesuperior/twosuperior");
  	mTmpOut.println("  /threesuperior/foursuperior/fivesuperior/sixsuperior");
  	mTmpOut.println("  /sevensuperior/ninesuperior/zerosuperior/.notdef/esuperior");
  	mTmpOut.println("  /rsuperior/tsuperior/.notdef/.notdef/isuperior/ssuperior");
  	mTmpOut.println("  /dsuperior/.notdef/.notdef/.notdef/.notdef/.notdef");
  	mTmpOut.println("  /lsuperior/Ogoneksmall/Brevesmall/Macronsmall/bsuperior");
  	mTmpOut.println("  /nsuperior/msuperior/commasuperior/periodsuperior");
  	mTmpOut.println("  /Dotaccentsmall/Ringsmall/.notdef/.notdef/.notdef/.notdef] def");
  	
  }
  
  /**
   * Truncates toward zero to three decimal places and formats the result, for example 1.23456
   * becomes 1.234 and -0.0009 becomes 0.0.
   */
  private String d2s(double d)
  {
    return Double.toString(((int)(d * 1000))/1000f);
  }
  
  // PDF operator handlers

  private void b(Vector inst)
  {
    // Path painting operators take no operands; the PostScript procedures of the same name do the
    // colour handling.
    mTmpOut.println("b");
  }
  
  private void B(Vector inst)
  {
    mTmpOut.println("B");
  }
  
  private void bstar(Vector inst)
  {
    mTmpOut.println("b*");
  }
  
  private void Bstar(Vector inst)
  {
    mTmpOut.println("B*");
  }
  
  /**
   * Marked-content operators produce no output, so tags and properties are dropped.
   */
  private void BDC(Vector inst)
  {
  }
  
  /**
   * Inline image and compatibility markers are written as PostScript comments, which keeps them
   * visible in the output without any effect.
   */
  private void BI(Vector inst)
  {
    mTmpOut.println("%BI");
  }
  
  private void BMC(Vector inst)
  {
  }
  
  private void BT(Vector inst)
  {
    mTmpOut.println("BT");
  }
  
  private void BX(Vector inst)
  {
    mTmpOut.println("%BX");
  }
  
  /**
   * Operands are written back in PDF order through PDFNumber.toString; the prologue's c procedure
   * maps directly to curveto.
   */
  private void c(Vector inst)
  {
    PDFNumber x1 = (PDFNumber)inst.elementAt(0);
    PDFNumber y1 = (PDFNumber)inst.elementAt(1);
    PDFNumber x2 = (PDFNumber)inst.elementAt(2);
    PDFNumber y2 = (PDFNumber)inst.elementAt(3);
    PDFNumber x3 = (PDFNumber)inst.elementAt(4);
    PDFNumber y3 = (PDFNumber)inst.elementAt(5);
    
    mTmpOut.println(x1 + " " + y1 + " " + x2 + " " + y2 + " " + x3 + " " + y3 + " c");
  }
  
  /**
   * The six matrix values are wrapped in brackets because the cm procedure passes a single array
   * to concat.
   */
  private void cm(Vector inst)
  {
    PDFNumber a = (PDFNumber)inst.elementAt(0);
    PDFNumber b = (PDFNumber)inst.elementAt(1);
    PDFNumber c = (PDFNumber)inst.elementAt(2);
    PDFNumber d = (PDFNumber)inst.elementAt(3);
    PDFNumber x = (PDFNumber)inst.elementAt(4);
    PDFNumber y = (PDFNumber)inst.elementAt(5);
    
    mTmpOut.println(
    		"[" + a + " " + b + " " + c + " " + d + " " + x + " " + y + "] cm");
  }
  
  /**
   * Writes a PostScript colour-space value for a cs or CS operand. The four device and pattern
   * family names become one-element arrays. Other names are looked up in the resource ColorSpace
   * dictionary: an indirect entry is defined once under the name /CS plus its object number and
   * then referenced by that name, while a direct entry is written inline. An array operand is
   * written inline; anything else is logged and nothing is written, which leaves the following cs
   * or CS without its operand.
   */
  private void printCSDefn(PDFObject csobj) throws IOException
  {
  	if(csobj.isName())
  	{
	    String csName = csobj.toString();
	    
	    if(csName.equals("/DeviceGray"))
	      mTmpOut.println("[/DeviceGray]");
	    else if(csName.equals("/DeviceRGB"))
	      mTmpOut.println("[/DeviceRGB]");
	    else if(csName.equals("/DeviceCMYK"))
	      mTmpOut.println("[/DeviceCMYK]");
	    else if(csName.equals("/Pattern"))
	      mTmpOut.println("[/Pattern]");
	    else
	    {
	      PDFObject cs = mColorSpace.get(csName, false);
	      
	      if(cs != null)
	      {
		      if(cs.isObjRef())
		      {
		        // Naming by object number lets a colour space shared across several streams map to
		        // one PostScript name; for object 7 the name is /CS7.
		        csName = "/CS" + ((PDFRef)cs).getRefObjectNo();
		        cs = ((PDFRef)cs).getObject();
		        mColorSpaceHandler.printCommonColorSpaceDef(cs, csName);
		        // The leading slash is dropped so PostScript executes the name and pushes the
		        // stored colour space rather than a literal name.
		        mTmpOut.println(csName.substring(1));
		      }
		      else
		        ColorSpaceHandler.printColorSpaceDef(cs, mTmpOut);
	      }
	      else
	      	Logger.log("Unknown colorspace: " + csName, 5);
	    }
  	}
  	else if(csobj.isArray())
  		ColorSpaceHandler.printColorSpaceDef(csobj, mTmpOut);
  	else
  		Logger.log("Unknown colorspace: " + csobj, 5);
  }
  
  /**
   * The colour-space definition must precede the keyword because the CS procedure consumes it from
   * the operand stack.
   */
  private void CS(Vector inst) throws IOException
  {
  	printCSDefn((PDFObject)inst.elementAt(0));
    mTmpOut.println("CS");
  }
  
  private void cs(Vector inst) throws IOException
  {
  	printCSDefn((PDFObject)inst.elementAt(0));
    mTmpOut.println("cs");
  }
  
  /**
   * The dash array is printed through PDFArray.toString and the phase follows, matching the
   * operand order that setdash takes.
   */
  private void d(Vector inst)
  {
    PDFArray dashArray = (PDFArray)inst.elementAt(0);
    PDFNumber dashPhase = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(dashArray + " " + dashPhase + " d");
  }
  
  private void d0(Vector inst)
  {
    PDFNumber wx = (PDFNumber)inst.elementAt(0);
    PDFNumber wy = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(wx + " " + wy + " d0");
  }
  
  private void d1(Vector inst)
  {
    PDFNumber wx = (PDFNumber)inst.elementAt(0);
    PDFNumber wy = (PDFNumber)inst.elementAt(1);
    PDFNumber llx = (PDFNumber)inst.elementAt(2);
    PDFNumber lly = (PDFNumber)inst.elementAt(3);
    PDFNumber urx = (PDFNumber)inst.elementAt(4);
    PDFNumber ury = (PDFNumber)inst.elementAt(5);
    
    mTmpOut.println(wx + " " + wy + " " + llx + " " + lly + " " + urx + " " 
      + ury + " d1");
  }
  
  /**
   * Paints a named XObject. The handler receives a clone so that the XObject's own resources and
   * nested font stack do not disturb this stream's state.
   */
  private void Do(Vector inst) throws IOException
  {
    PDFName objName = (PDFName)inst.elementAt(0);
    // The XObject subdictionary is read on every call rather than cached like Font and ColorSpace.
    PDFDictionary xObject = (PDFDictionary)mResources.get("/XObject", true);
    
    mXObjectHandler.printXObject(xObject.get(objName.toString(), true), (OperatorHandler)this.clone());
  }
  
  private void DP(Vector inst)
  {
  }
  
  private void EI(Vector inst)
  {
    mTmpOut.println("%EI");
  }
  
  private void EMC(Vector inst)
  {
  }
  
  private void ET(Vector inst)
  {
    mTmpOut.println("ET");
  }
  
  private void EX(Vector inst)
  {
    mTmpOut.println("%EX");
  }
  
  private void f(Vector inst)
  {
    mTmpOut.println("f");
  }
  
  private void F(Vector inst)
  {
    mTmpOut.println("F");
  }
  
  private void fstar(Vector inst)
  {
    mTmpOut.println("f*");
  }
  
  /**
   * Grey levels are passed through; the G and g procedures expand them into a DeviceGray colour
   * space and a one-element colour array.
   */
  private void G(Vector inst)
  {
    PDFNumber c0 = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(c0 + " G");
  }
  
  private void g(Vector inst)
  {
    PDFNumber c0 = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(c0 + " g");
  }
  
  /**
   * Extended graphics state is not translated; only a comment is written.
   */
  private void gs(Vector inst)
  {
    mTmpOut.println("%gs");
  }
  
  private void h(Vector inst)
  {
    mTmpOut.println("h");
  }
  
  private void i(Vector inst)
  {
    PDFNumber flatness = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(flatness + " i");
  }
  
  private void ID(Vector inst)
  {
    mTmpOut.println("%ID");
  }
  
  private void j(Vector inst)
  {
    PDFNumber style = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(style + " j");
  }
  
  private void J(Vector inst)
  {
    PDFNumber style = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(style + " J");
  }
  
  private void K(Vector inst)
  {
    PDFNumber c = (PDFNumber)inst.elementAt(0);
    PDFNumber m = (PDFNumber)inst.elementAt(1);
    PDFNumber y = (PDFNumber)inst.elementAt(2);
    PDFNumber k = (PDFNumber)inst.elementAt(3);
    
    mTmpOut.println(c + " " + m + " " + y + " " + k + " K");
  }
  
  private void k(Vector inst)
  {
    PDFNumber c = (PDFNumber)inst.elementAt(0);
    PDFNumber m = (PDFNumber)inst.elementAt(1);
    PDFNumber y = (PDFNumber)inst.elementAt(2);
    PDFNumber k = (PDFNumber)inst.elementAt(3);
    
    mTmpOut.println(c + " " + m + " " + y + " " + k + " k");
  }
  
  private void l(Vector inst)
  {
    PDFNumber x = (PDFNumber)inst.elementAt(0);
    PDFNumber y = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(x + " " + y + " l");
  }
  
  private void m(Vector inst)
  {
    PDFNumber x = (PDFNumber)inst.elementAt(0);
    PDFNumber y = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(x + " " + y + " m");
  }
  
  private void M(Vector inst)
  {
    PDFNumber ml = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(ml + " M");
  }
  
  private void MP(Vector inst)
  {
  }
  
  private void n(Vector inst)
  {
    mTmpOut.println("n");
  }
  
  /**
   * Saves the Java-side current font name alongside the PostScript gsave that the q procedure
   * performs, so widths stay in step with the restored font after Q.
   */
  private void q(Vector inst)
  {
    mLastFontNames.addElement(mCurFontName);
    mTmpOut.println("q");
  }
  
  private void Q(Vector inst)
  {
    mTmpOut.println("Q");
    // An unmatched Q still emits Q but leaves the current font name unchanged, since there is
    // nothing to pop.
    if(mLastFontNames.size() > 0)
    {
	    mCurFontName 
	    	= (String)mLastFontNames.elementAt(mLastFontNames.size() - 1);
	    mLastFontNames.removeElementAt(mLastFontNames.size() - 1);
	  }
  }
  
  /**
   * Corner, width and height are passed through in order to the re procedure.
   */
  private void re(Vector inst)
  {
    PDFNumber x1 = (PDFNumber)inst.elementAt(0);
    PDFNumber y1 = (PDFNumber)inst.elementAt(1);
    PDFNumber w = (PDFNumber)inst.elementAt(2);
    PDFNumber h = (PDFNumber)inst.elementAt(3);
    
    mTmpOut.println(x1 + " " + y1 + " " + w + " " + h + " re");
  }
  
  private void RG(Vector inst)
  {
    PDFNumber r = (PDFNumber)inst.elementAt(0);
    PDFNumber g = (PDFNumber)inst.elementAt(1);
    PDFNumber b = (PDFNumber)inst.elementAt(2);
    
    mTmpOut.println(r + " " + g + " " + b + " RG");
  }
  
  private void rg(Vector inst)
  {
    PDFNumber r = (PDFNumber)inst.elementAt(0);
    PDFNumber g = (PDFNumber)inst.elementAt(1);
    PDFNumber b = (PDFNumber)inst.elementAt(2);
    
    mTmpOut.println(r + " " + g + " " + b + " rg");
  }
  
  private void ri(Vector inst)
  {
    mTmpOut.println("%ri");
  }
  
  private void s(Vector inst)
  {
    mTmpOut.println("s");
  }
  
  private void S(Vector inst)
  {
    mTmpOut.println("S");
  }
  
  /**
   * Writes the colour operands of sc, SC, scn or SCN as one PostScript array, because the prologue
   * procedures take a single array. Numbers are copied as they are, so 0.2 0.4 0.6 sc becomes
   * "[0.2 0.4 0.6 ] sc". A name operand is a pattern from the resource Pattern dictionary and is
   * replaced by a PostScript pattern built with makepattern.
   */
  private void printColorDefn(Vector inst) throws IOException
  {
  	mTmpOut.print("[");
		// The upper bound excludes the final element, which is the operator keyword.
		for(int i = 0; i < inst.size() - 1; i++)
    {
      PDFObject c = (PDFObject)inst.elementAt(i);
      
      if(c.isName())
      {
      	PDFDictionary resources 
      		= (PDFDictionary)mResources.get("/Pattern", true);
      	PDFObject pattern = resources.get(c.toString(), true);
      	// PatternType is read as a number and truncated to int; only tiling patterns, type 1, are
      	// translated, and other types are logged and leave no entry in the array.
      	int patternType = (new Double(
          ((PDFNumber)pattern.get("/PatternType", true)).getValue())).intValue();
        
      	if(patternType == 1)
      	{
	      	mTmpOut.println("<<");
	      	mTmpOut.println("/PatternType 1");
	      	mTmpOut.println("/PaintType " + pattern.get("/PaintType", true));
	      	mTmpOut.println("/TilingType " + pattern.get("/TilingType", true));
	      	mTmpOut.println("/BBox " + pattern.get("/BBox", true));
	      	mTmpOut.println("/XStep " + pattern.get("/XStep", true));
	      	mTmpOut.println("/YStep " + pattern.get("/YStep", true));
	      	// PaintProc pops the pattern dictionary that PostScript passes to it, then holds the
	      	// pattern's content stream translated by a clone.
	      	mTmpOut.println("/PaintProc { pop");
	      	OperatorHandler oh = (OperatorHandler)clone();
	      	// The clone takes the pattern's own resources and the IMGSRC_STRING image source,
	      	// because its output becomes the body of a procedure.
	      	oh.setImageDataSourceType(ImageHandler.IMGSRC_STRING);
	      	oh.setResources(pattern.get("/Resources", true));
	      	ContentStreamParser csp 
	          = new ContentStreamParser((PDFStream)pattern);
	      	Vector procinst;
	      	
	        // Each instruction of the pattern stream is parsed and dispatched in order, writing
	        // directly into the procedure body.
	        while((procinst = csp.getNextInstruction()) != null)
	          oh.process(procinst);
	            	
	        mTmpOut.println("} bind");
	        mTmpOut.print(">> ");
	        
	        // The pattern Matrix goes to makepattern when present; otherwise the operator matrix
	        // pushes an identity matrix.
	        PDFObject matrix = pattern.get("/Matrix", true);
	        
	        if(matrix != null)
	        	mTmpOut.println(matrix.toString());
	        else
	        	mTmpOut.println("matrix");
	        	
	        // makepattern combines the pattern matrix with the current transformation, so
	        // initmatrix inside q and Q ties the pattern to default space and the surrounding
	        // state is restored afterwards.
	        mTmpOut.print("q initmatrix makepattern Q");
      	}
      	else
      		Logger.log("Unsupported pattern type: " + patternType, 
      			5);
      }
      else
      	mTmpOut.print("" + c.toString() + " ");
    }
    
    // The closing bracket and a trailing space are left for the caller, which appends the colour
    // operator on the same line.
    mTmpOut.print("] ");
  }
  
  /**
   * All four colour-setting operators share printColorDefn; the prologue maps sc to scn and SC to
   * SCN.
   */
  private void SC(Vector inst) throws IOException
  {
  	printColorDefn(inst);
  	mTmpOut.println("SC");
  }
  
  private void sc(Vector inst) throws IOException
  {
  	printColorDefn(inst);
  	mTmpOut.println("sc");
  }
  
  private void SCN(Vector inst) throws IOException
  {
  	printColorDefn(inst);
  	mTmpOut.println("SCN");
  }
  
  private void scn(Vector inst) throws IOException
  {
  	printColorDefn(inst);
  	mTmpOut.println("scn");
  }
  
  /**
   * Writes the named shading as an inline PostScript dictionary followed by the sh procedure from
   * the prologue. Only axial, type 2, and radial, type 3, shadings are translated; other types are
   * logged and written as a comment.
   */
  private void sh(Vector inst) throws IOException
  {
		PDFDictionary resources 
			= (PDFDictionary)mResources.get("/Shading", true);
		PDFName name = (PDFName)inst.elementAt(0);
		PDFObject shadingDict = resources.get(name.toString(), true);
		int type = (new Double(
			((PDFNumber)shadingDict.get("/ShadingType", true)).getValue())).
				intValue();
		
		if((type != 2) && (type != 3))
		{
			Logger.log("Unsupported shading type: " + type, 5);
			mTmpOut.println("%sh");
			return;
		}
		
		// Background, BBox, AntiAlias, Domain and Extend are written only when present, because
		// the sh procedure tests them with known and supplies defaults.
		mTmpOut.println("<<");
		mTmpOut.println("/ShadingType " + type);
		
		// The colour space is written inline by the static ColorSpaceHandler method, not through
		// the named definitions that printCSDefn uses.
		mTmpOut.print("/ColorSpace ");
		ColorSpaceHandler.printColorSpaceDef(
			shadingDict.get("/ColorSpace", true), mTmpOut);
		
		PDFArray background = (PDFArray)shadingDict.get("/Background", true);
		
		if(background != null)
			mTmpOut.println("/Background " + background);
			
		PDFArray bbox = (PDFArray)shadingDict.get("/BBox", true);
		
		if(bbox != null)
			mTmpOut.println("/BBox " + bbox);
			
		PDFObject antialias = shadingDict.get("/AntiAlias", true);
		
		if(antialias != null)
			mTmpOut.println("/AntiAlias " + antialias);
			
		mTmpOut.println("/Coords " + shadingDict.get("/Coords", true));
		
		PDFObject domain = shadingDict.get("/Domain", true);
		
		if(domain != null)
			mTmpOut.println("/Domain " + domain);
			
		PDFObject extend = shadingDict.get("/Extend", true);
		
		if(extend != null)
			mTmpOut.println("/Extend " + extend);
		
		PDFObject function = shadingDict.get("/Function", true);
		mTmpOut.print("/Function ");
		
		// An array of functions, one per colour component, becomes one procedure that feeds the
		// same input to each. With two functions it writes dup {f0} exec exch {f1} exec: t t
		// becomes c0 t, then c0 c1, leaving the outputs in component order.
		if(function.isArray())
		{
			mTmpOut.println("{");
			
			for(int i = 0; i < ((PDFArray)function).size(); i++)
			{
				if(i < ((PDFArray)function).size() - 1)
					mTmpOut.println("dup");
					
				mTmpOut.println("{");
				new FunctionHandler(mTmpOut).
					printFunction(((PDFArray)function).elemetAt(i, true));
				mTmpOut.println("} exec");
				
				if(i < ((PDFArray)function).size() - 1)
					mTmpOut.println("exch");
			}
			
			mTmpOut.println("} bind");
		}
		else
		{
			mTmpOut.println("{");			
			// A single function is wrapped in one procedure that maps the parameter to all colour
			// components.
			new FunctionHandler(mTmpOut).printFunction(function);
			mTmpOut.println("} bind");			
		}
			
		mTmpOut.println(">> sh");
  }
  
  private void Tstar(Vector inst)
  {
    mTmpOut.println("T*");
  }
  
  private void Tc(Vector inst)
  {
    PDFNumber charSpace = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(charSpace + " Tc");
  }
  
  private void Td(Vector inst)
  {
    PDFNumber tx = (PDFNumber)inst.elementAt(0);
    PDFNumber ty = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(tx + " " + ty + " Td");
  }
  
  private void TD(Vector inst)
  {
    PDFNumber tx = (PDFNumber)inst.elementAt(0);
    PDFNumber ty = (PDFNumber)inst.elementAt(1);
    
    mTmpOut.println(tx + " " + ty + " TD");
  }
  
  /**
   * Resolves a font resource name to a PostScript font: the entry must be an indirect reference,
   * otherwise the cast fails and process logs it. The font definition is written before the Tf
   * line so that findfont in the Tj procedure can locate it.
   */
  private void Tf(Vector inst) throws IOException
  {
    String fontName = inst.elementAt(0).toString();
    PDFNumber fontSize = (PDFNumber)inst.elementAt(1);
    PDFRef fontRef = (PDFRef)mFonts.get(fontName, false);
    
    if(fontRef != null)
    {
	    // The PostScript font name comes from the object number, so font object 12 becomes /F12
	    // whatever resource name refers to it.
	    String psFontName = "/F" + fontRef.getRefObjectNo();
	    
	    mFontHandler.printFontDef(fontRef.getObject(), psFontName);
	    mTmpOut.println(psFontName + " " + fontSize + " Tf");
	    // An undefined font leaves the previous current font in place, so later width lookups
	    // still use it.
	    mCurFontName = psFontName;
	  }
	  else
	  	Logger.log("Undefined font used: " + fontName, 5);
  }
  
  /**
   * Shows one string. Literal strings are unescaped and rewritten as hex, so "(Hi)" becomes
   * <4869>; hex strings pass through as they are. The font handler's width array, when it returns
   * one, selects the Tj2 procedure that advances by explicit widths.
   */
  private void Tj(Vector inst)
  {
    String str = inst.elementAt(0).toString();
    // The width lookup uses the string still in its original PDF form and the font set by the last
    // Tf.
    String warray = mFontHandler.getWidthArray(str, mCurFontName);
    
    if(str.charAt(0) == '(')
    {
    	str = PDFString.unescape(str);
  		mTmpOut.print("<");
  		
  		// The loop starts at 1 and stops before the last character to skip the enclosing
  		// parentheses, writing two hex digits per character.
  		for(int i = 1; i < str.length() - 1; i++)
  			mTmpOut.print(Hex.hex(str.charAt(i), 2));
  			
		  mTmpOut.println(">");
    }
    else
    	mTmpOut.println(str);    
    
    if(warray != null)
    	mTmpOut.println(warray + " Tj2");
    else
    	mTmpOut.println("Tj");
  }
  
  /**
   * Expands a TJ array into separate operations: each string goes through Tj and each number
   * becomes a TJ kerning move in the PostScript prologue.
   */
  private void TJ(Vector inst)
  {
    PDFArray a = (PDFArray)inst.elementAt(0);
    
    for(int i = 0; i < a.size(); i++)
    {
      PDFObject obj = null;
      
      try {
	      obj = a.elemetAt(i, true);
	    }
	    catch (IOException e) { }
	    
	    // type 2: string, type 1: number
	    if(obj.getType() == PDFObject.TYPE_STRING)
      {
        // The one-element vector holds only the string, which is all Tj reads.
        Vector inst2 = new Vector();
        
        inst2.addElement(obj);
        Tj(inst2);
      }
      else if(obj.getType() == PDFObject.TYPE_NUMBER)
	      mTmpOut.println(obj.toString() + " TJ");
    }
  }
  
  private void TL(Vector inst)
  {
    PDFNumber tl = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(tl + " TL");
  }
  
  /**
   * Matrix values are bracketed for the Tm procedure, which stores them as textMatrix and moves to
   * the translation.
   */
  private void Tm(Vector inst)
  {
    PDFNumber a = (PDFNumber)inst.elementAt(0);
    PDFNumber b = (PDFNumber)inst.elementAt(1);
    PDFNumber c = (PDFNumber)inst.elementAt(2);
    PDFNumber d = (PDFNumber)inst.elementAt(3);
    PDFNumber x = (PDFNumber)inst.elementAt(4);
    PDFNumber y = (PDFNumber)inst.elementAt(5);
    
    mTmpOut.println(
        "[" + a + " " + b + " " + c + " " + d + " " + x + " " + y + "] Tm");
  }
  
  private void Tr(Vector inst)
  {
    PDFNumber mode = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(mode + " Tr");
  }
  
  private void Ts(Vector inst)
  {
    PDFNumber rise = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(rise + " Ts");
  }
  
  private void Tw(Vector inst)
  {
    PDFNumber wordSpace = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(wordSpace + " Tw");
  }
  
  /**
   * The percentage is passed through; the Tz procedure converts it to a factor.
   */
  private void Tz(Vector inst)
  {
    PDFNumber hScale = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(hScale + " Tz");
  }
  
  /**
   * v has no first control point operand; the v procedure takes it from the current point.
   */
  private void v(Vector inst)
  {
    PDFNumber x2 = (PDFNumber)inst.elementAt(0);
    PDFNumber y2 = (PDFNumber)inst.elementAt(1);
    PDFNumber x3 = (PDFNumber)inst.elementAt(2);
    PDFNumber y3 = (PDFNumber)inst.elementAt(3);
    
    mTmpOut.println(x2 + " " + y2 + " " + x3 + " " + y3 + " v");
  }
  
  private void w(Vector inst)
  {
    PDFNumber width = (PDFNumber)inst.elementAt(0);
    
    mTmpOut.println(width + " w");
  }
  
  private void W(Vector inst)
  {
    mTmpOut.println("W");
  }
  
  private void Wstar(Vector inst)
  {
    mTmpOut.println("W*");
  }
  
  /**
   * y has no second control point operand; the y procedure copies the end point into it.
   */
  private void y(Vector inst)
  {
    PDFNumber x1 = (PDFNumber)inst.elementAt(0);
    PDFNumber y1 = (PDFNumber)inst.elementAt(1);
    PDFNumber x3 = (PDFNumber)inst.elementAt(2);
    PDFNumber y3 = (PDFNumber)inst.elementAt(3);
    
    mTmpOut.println(x1 + " " + y1 + " " + x3 + " " + y3 + " y");
  }
  
  /**
   * Apostrophe moves to the next line and shows the string, written as one line with the string
   * exactly as the parser returned it, without hex conversion or a width array.
   */
  private void apostrophe(Vector inst)
  {
    String str = inst.elementAt(0).toString();

    mTmpOut.println("T* " + str + " Tj");
  }
  
  /**
   * The double-quote operator sets word spacing and character spacing before the line move and the
   * show, in that order, so the new spacing applies to this string.
   */
  private void doublequote(Vector inst)
  {
    PDFNumber aw = (PDFNumber)inst.elementAt(0);
    PDFNumber ac = (PDFNumber)inst.elementAt(1);
    String str = inst.elementAt(2).toString();

    mTmpOut.println(aw + " Tw " + ac + " Tc T* " + str + " Tj");
  }
}
