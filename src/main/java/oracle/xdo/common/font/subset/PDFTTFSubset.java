/*
 * Turns a TrueType font and the text set against it into the PDF objects of an embedded Type0
 * font: the Type0 dictionary, its CIDFontType2 descendant, the font descriptor, the FontFile2
 * stream, a ToUnicode CMap and an optional CIDSet. Text goes in through addString and addChar,
 * which register characters with the TTFSubset and return four-hex-digit codes for use under
 * Identity-H; complex scripts are first shaped with the AWT font into glyph runs and position
 * offsets. The first write call subsets the font once and fixes the font name, so all text must be
 * added before any object is written. Each write method emits one "N 0 obj ... endobj" block under
 * object numbers counted from the constructor's start value, compressing and encrypting streams as
 * configured, and returns its byte count.
 */
package oracle.xdo.common.font.subset;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.lang.ScriptUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.common.util.Hex;

/**
 * PDFTTFSubset - Creates the PDF objects of a Type0 font embedded from a TTF file.
 * 
 * Usage:
 * 1. construct an instance by passing a TTFSubset and the starting object number.
 * 2. call addString / addChar with the text to be encoded
 * 3. call the write methods to get the parts of the font (Type0, CIDFontType2,
 *    FontDescriptor, FontFile2, ToUnicode and optionally CIDSet).
 *
 * The subset TTF is obtained from TTFSubset::subset() on the first call to a write method.
 *
 * To encrypt, set a PDFStandardSecurity instance with setSecurity().
 */

public class PDFTTFSubset 
{
  
  /**
   * Becomes true once the first write call has run doSubset, so the subset bytes and the font name
   * are computed only once.
   */
  private boolean mIsSubsetted = false;
  private String  mEOL         = "\r\n";

  //---<internals>----//
  private TrueTypeFont	mTT;
  private TTFSubset	mSub;
  private int		mNumGlyphs;
  private int		mType0No,
    			mCIDType2No,
    			mFontDescNo,
    			mFontFile2No,
    			mToUnicodeNo,
    			mCIDSetNo;

  // internal :
  private byte[]	mNewTT;
  
  /**
   * Set by doSubset and written as /BaseFont and /FontName in the Type0, CIDFontType2 and
   * descriptor objects, so all three carry the same name.
   */
  private String	mFontName=null;
  private boolean	mDoCompress = true;
  private boolean	mDoEncrypt = false;
  private PDFStandardSecurity mSecurity = null;
  private boolean   mGenCIDSet = false;
  private boolean   mGenCIDToGIDMap = false;
  /**
   * Scratch buffer reused by hex4c on every call, so its contents are valid only until the next
   * hex conversion.
   */
  private char[]     mHex4 = new char[4];

  public PDFTTFSubset 
    (
     TTFSubset sub,
     int startNumber
    )
   {
     this.mSub = sub;
     this.mTT = sub.getTTF();
     // If the glyph count cannot be read, the error is logged and mNumGlyphs stays 0, which makes
     // the shaping path of addString skip every glyph.
     try { this.mNumGlyphs = mTT.getNumGlyphs(); } catch(IOException ioe) { Logger.log(ioe); }

     // Six consecutive object numbers are reserved from startNumber, the last for CIDSet even if
     // it is never written; each object refers to its siblings by these numbers.
     this.mType0No = startNumber;
     this.mCIDType2No = startNumber + 1;
     this.mFontDescNo = startNumber + 2;
     this.mFontFile2No = startNumber + 3;
     this.mToUnicodeNo = startNumber + 4;
     this.mCIDSetNo = startNumber + 5;
   }

  /**
   * Wraps the font in a new TTFSubset, so no characters are registered yet.
   */
  public PDFTTFSubset (TrueTypeFont tt, int startNo) { this(new TTFSubset(tt), startNo); }
  
 /**
  * Set doCompress true/false. Default Compress
  * Affects only when written to stream.
  */
  public void doCompress(boolean doComp) { this.mDoCompress = doComp; }  

  /**
   * Set PDFStandardSecurity security handler, if encryption is necessary.
   */
  public void setSecurity(PDFStandardSecurity sec) { 
    // A null handler switches encryption off; a non-null one makes every stream and the
    // CIDSystemInfo strings encrypted with their object number and generation 0.
    if (sec != null) {
      this.mDoEncrypt = true;
      this.mSecurity = sec;
    } else {
      this.mDoEncrypt = false;
      this.mSecurity = null;
    }
  }

  /**
   * Appended by printL after every line, including the lines inside the ToUnicode stream, so it
   * changes both object layout and stream bytes.
   */
  public void setLineBreak(String eol) { this.mEOL = eol; }

  /**
   * Add a character (UCS code) to subset.
   * @return code to be put into PDF stream
   */
  public int addChar(int ucs) { return mSub.addChar(ucs); }


  /**
   * Add a string to subset. Return hex codes which encode the string.
   * If the string contains a complex block, it is shaped and an array of hex strings,
   * Integers (horizontal move) and Integer pairs (moves with vertical offset) is returned.
   */
  public Object addString(String str) {

    // Counts UTF-16 units; in the plain path a supplementary character consumes two units but
    // yields one code.
    int numGlyphs = str.length();
    Font awtFont = null;

    // If str has complex block, implement shaping. The shaped string has Glyphcodes instead of ucs
    if (ScriptUtil.hasComplexBlock(str) && ((awtFont = mTT.getAwtFont()) != null))
    {
      // At size 1000, glyph positions come out in thousandths of text space, the same unit as the
      // numeric adjustments built below.
      awtFont = awtFont.deriveFont((float)1000);
      GlyphVector glyphVector = awtFont.layoutGlyphVector(new FontRenderContext(null,false,false),str.toCharArray(),0,str.length(),0);

      // Collects a TJ-style result: hex strings, a plain Integer for a horizontal jump and an
      // Integer[2] of x and y offsets for a vertical change.
      java.util.Vector array = new java.util.Vector();
      StringBuffer buf = new StringBuffer();
      // strWidth is the x where the next glyph would sit if shaping moved nothing; lastX and lastY
      // hold the position of the last vertical change.
      double xPos, strWidth = 0, lastX=0, lastY=0;

      for (int i=0; i < glyphVector.getNumGlyphs(); i++) {
	int glIdx = glyphVector.getGlyphCode(i);
	int charIndex = glyphVector.getGlyphCharIndex(i);
	// Only the code point at the glyph's reported char index is recorded for it, so a glyph shaped
	// from several characters maps to that one.
	int ucs = str.codePointAt(charIndex);

	Point2D pos = glyphVector.getGlyphPosition(i);
	double charWidth = glyphVector.getGlyphLogicalBounds(i).getBounds2D().getWidth(); // may be larger
	// Glyph codes at or above the font's glyph count are dropped before any position or width is
	// accounted for.
	if (glIdx >= mNumGlyphs) continue;

	// A break happens when the glyph is not where the running width predicts. Example: strWidth
	// 500 and a glyph at x 480 on the same y close the run, add Integer 20 and set strWidth to
	// 480. If the first glyph is already offset, the array starts with an empty string.
	if ((pos.getX() != strWidth) || (pos.getY() != lastY)) {
	  array.add(buf.toString()); // add to array
	  buf = new StringBuffer();
	  if (pos.getY() != lastY) {
	    array.add(new Integer[] {new Integer((int)(pos.getX() - lastX)),new Integer((int)(pos.getY() - lastY))});
	    lastX = pos.getX();
	    lastY = pos.getY();
	  }
	  else array.add(new Integer((int)(strWidth - pos.getX())));
	  strWidth = pos.getX();
	}

	// Registers the character together with its shaped glyph index; append copies the shared hex
	// buffer at once, before the next conversion overwrites it.
	int valid = mSub.addChar(ucs,glIdx);
	buf.append(this.hex4c(valid));
	// The logical width advances the predicted position, so the next unshifted glyph causes no
	// break.
	strWidth += charWidth;
      }
      // Without any position break the plain hex string is returned, the same type as the
      // non-complex path.
      if (array.size() > 0) {
	array.add(buf.toString());
	return array.toArray(new Object[array.size()]);
      }
      else return buf.toString();
    } else { // Code below for a non complex block

      StringBuffer buf = new StringBuffer();

      for (int i=0; i < numGlyphs; i++) {
	// Example: a string holding one supplementary character has length 2; codePointAt(0) returns
	// the full code point and the i++ below skips its low surrogate.
	int ucs = str.codePointAt(i);
	int valid = mSub.addChar(ucs);
	buf.append(this.hex4c(valid));
	if (Character.isSupplementaryCodePoint(ucs)) { i++; }
      }
      return buf.toString();
    }
  }

  
 /**
  * Instruct to generate /CIDSet table.
  */
  public void generateCIDSet(boolean f) { this.mGenCIDSet = f; }
  /**
   * When set, writeCIDType2 adds /CIDToGIDMap /Identity.
   */
  public void generateCIDToGIDMap(boolean f) { this.mGenCIDToGIDMap = f; }

 /**
  * Set proper character index(mapped to ucs) for missing character to be used for
  * unprinted characters.
  */
  public void setMissingCharIdx(int i) { mSub.setMissingCharIdx(i); }

  /**
   * ISO-8859-1 turns each char below 256 into one byte, keeping object text and stream bytes
   * aligned; an IOException is logged rather than thrown.
   */
  private void print(String str,OutputStream out) 
  {
    try { out.write(str.getBytes("iso-8859-1")); }
    catch(IOException e) { Logger.log(e); }
  }

  private void printL(String str,OutputStream out) 
  { 
    try {
      out.write(str.getBytes("iso-8859-1"));
      out.write(mEOL.getBytes("iso-8859-1"));
    }
    catch(IOException e) { Logger.log(e); }
  }

  private void printB(byte[] buf,OutputStream out) { 
    try { out.write(buf); }
    catch(IOException e) { Logger.log(e); }
  }

  
  /**
   * Characters added after this runs are not in the embedded font program.
   */
  private void doSubset() throws IOException
  {
    this.mNewTT = mSub.subset();
    this.mFontName = getUniqueFontName();
    this.mIsSubsetted = true;
  }

  
  /**
   * Builds a PDF name: a random six-letter tag and '+' when TTFSubset reports a subset, then the
   * full font name with spaces, controls and the delimiters / ( ) # written as '#' plus Hex.hex of
   * the code with width 2, other printable ASCII kept and anything above 0x7E replaced by 'Z'.
   */
  private String getUniqueFontName()
  {
    StringBuffer buf = new StringBuffer();
    buf.append('/');
    
    if (mSub.isSubset())
    {
      for (int i=0; i<6; i++)
      {
        // Math.random()*100 lies from 0 to under 100, so modulo 26 gives 0 to 25, a letter from A
        // to Z.
        int c = 'A' + (int)((Math.random() * 100) % 26);
        buf.append((char)c);
      }
      buf.append('+');
    }

    String fullName = mTT.getFullName();
    for (int i=0;i<fullName.length();i++)
    {
      int c = fullName.charAt(i);
      if (c <= 0x20 || c == '/' || c == '(' || c == ')' || c == '#')
      {
        buf.append('#');
        buf.append(Hex.hex(c,2));
      }
      else if (c >= 0x21 && c <= 0x7E)
        buf.append((char)c);
      else
        buf.append('Z');
    }
    return buf.toString();
  }

  /**
   * Widths equal to one em are left out because /DW 1000 covers them. Example: advance 1024 with
   * unitsPerEm 2048 is written as 500; the position in the vector is written as the CID.
   */
  private void printWArray(OutputStream out) throws IOException 
  {

    int unitsPerEm = mTT.getUnitsPerEm();
    Vector awidths = mSub.getAdvanceWidths();
    print("/W [",out);
    int j = 1;
    for (int i=0;i<awidths.size();i++)
    {
      int aw = ((Integer)awidths.elementAt(i)).intValue();
      if (aw != unitsPerEm){
        print(" " + i + " [" + (aw * 1000 / unitsPerEm) + "]",out);
        // A line break after every tenth written entry keeps the array lines short.
        if((j%10)==0) print(mEOL,out);
        j++; }
    }
    printL(" ]",out);
  }


  private String hex4(int n){
    return new String(this.hex4c(n));
  }

  // UTF-16BE hex of a code point: eight hex digits for a supplementary char
  private String hexUTF16(int n){
    if (!Character.isSupplementaryCodePoint(n)) return hex4(n);
    char[] units = Character.toChars(n);
    return hex4(units[0]) + hex4(units[1]);
  }

  // prints 4 Hex digit by using a shared char[]
  private final char[] hex4c(int n){
    // Only the low 16 bits are used, with uppercase A to F. Example: 0x1A3F gives '1','A','3','F'
    // and 26 gives '0','0','1','A'.
    int n3 = (n>>12)&0x000f;
    int n2 = (n>>8 )&0x000f;
    int n1 = (n>>4 )&0x000f;
    int n0 = (n    )&0x000f;
    mHex4[0] = (char)((n3 > 0x09)? (n3 - 0x0a) + 0x41 : n3 + 0x30);
    mHex4[1] = (char)((n2 > 0x09)? (n2 - 0x0a) + 0x41 : n2 + 0x30);
    mHex4[2] = (char)((n1 > 0x09)? (n1 - 0x0a) + 0x41 : n1 + 0x30);
    mHex4[3] = (char)((n0 > 0x09)? (n0 - 0x0a) + 0x41 : n0 + 0x30);
    return mHex4;
  }


  /**
   * The CMap maps each code, its index in TTFSubset's charcode vector, to its Unicode value
   * written as one or two UTF-16 units.
   */
  private byte[] getToUnicodeStream()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    printL("/CIDInit /ProcSet findresource begin",out);
    printL("12 dict begin begincmap /CIDSystemInfo",out);
    printL("<< /Registry (Oracle) /Ordering(UCS) /Supplement 0 >> def",out);
    printL("/CMapName /Oracle-Identity-UCS def",out);
    printL("1 begincodespacerange",out);
    printL("<0000> <FFFF>",out);
    printL("endcodespacerange",out);
   
    Vector charcodes = mSub.getCharcodes();
    int numCodes = charcodes.size();
    // A bfchar block holds at most 100 entries. Example: 250 codes give two full blocks for codes
    // 0 to 199 and one "50 beginbfchar" block for 200 to 249.
    int count = (numCodes / 100);
    int i,j,c;

    for (i=0;i<count;i++)
    {
      printL("100 beginbfchar",out);
      for (j=i*100;j<(i*100)+100;j++)
      {
        c = ((Integer)charcodes.elementAt(j)).intValue();
        printL("<" + hex4(j) + "> <" + hexUTF16(c) + ">",out);
      }
      printL("endbfchar",out);
    }
    
    count = numCodes % 100;
    if (count !=0)
    {
      printL(count + " beginbfchar",out);
      for (i=numCodes-count;i<numCodes;i++)
      {
        c = ((Integer)charcodes.elementAt(i)).intValue();
        printL("<" + hex4(i) + "> <" + hexUTF16(c) + ">",out);
      }
      printL("endbfchar",out);
    }

    printL("endcmap",out);
    printL("CMapName currentdict /CMap defineresource pop",out);
    printL("end end",out);

    byte[] toUnicode = out.toByteArray();
    return toUnicode;
  }    

  /**
   * Bitmap with one set bit per glyph of the subset, most significant bit first. Example: 19
   * glyphs give FF FF E0, since 0xFF shifted left by 8 minus 3 keeps the top three bits; for a
   * multiple of 8 the shift is 8 and that byte is 0.
   */
  private byte[] getCIDSetStream() throws IOException 
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int i;
    int numCodes = mSub.getNumGlyphs();
    // All 8192 bytes are written whatever the glyph count, the unused tail as zeros.
    byte[] buf = new byte[8192];

    for (i=0;i<numCodes/8;i++)
      buf[i] = (byte)0xFF;
    buf[i] = (byte)((0xFF << (8-(numCodes%8)))&0xFF);
    out.write(buf);

    return out.toByteArray();
  }

  /**
   * Needs mSecurity set; it is called only when mDoEncrypt is true. Bytes are encrypted with the
   * object and generation number, then escaped for a literal string; null comes back if the
   * encoding is unavailable.
   */
  private byte[] encryptAndEscape(String str,int objNo,int genNo)
  {
    byte[] b;

    try { b=str.getBytes("ISO8859_1"); }
    catch (UnsupportedEncodingException e) { Logger.log(e); return null; }

    b = mSecurity.encrypt(b,objNo,genNo);
    b = PDFString.escape(b);
    return b;
  }


 /*
  * @return number of bytes written
  * @throws IOException 
  */  
  public long writeType0(OutputStream out) throws IOException
  {
    // Each write method subsets on first use, so the objects can be written in any order.
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    printL(mType0No + " 0 obj",obj);
    printL("<<",obj);
    printL("/Type /Font",obj);
    printL("/Subtype /Type0",obj);
    printL("/BaseFont " + mFontName,obj);
    // Identity-H makes the two-byte codes from addString the CIDs themselves.
    printL("/Encoding /Identity-H",obj);
    printL("/DescendantFonts [ " + mCIDType2No + " 0 R ]",obj);
    printL("/ToUnicode " + mToUnicodeNo + " 0 R",obj);
    printL(">>",obj);
    printL("endobj",obj);
    
    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
  }

 /**
  * @see writeType0()
  */
  public long writeCIDType2(OutputStream out) throws IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    printL(mCIDType2No + " 0 obj",obj);
    printL("<<",obj);
    printL("/Type /Font",obj);
    printL("/Subtype /CIDFontType2",obj);
    printL("/BaseFont " + mFontName,obj);
    printL("/FontDescriptor " + mFontDescNo + " 0 R",obj);

    // Identity mapping makes each CID equal the glyph index in the embedded program.
    if (mGenCIDToGIDMap) printL("/CIDToGIDMap /Identity", obj);

    // In an encrypted document these strings are encrypted with this object's number, so they are
    // written as escaped bytes rather than plain text.
    if (mDoEncrypt) {
      print("/CIDSystemInfo << /Registry (",obj);
      printB(encryptAndEscape("Adobe",mCIDType2No,0),obj);
      print(")/Ordering (",obj);
      printB(encryptAndEscape("Identity",mCIDType2No,0),obj);
      printL(")/Supplement 0 >>",obj);
    }
    else {
      printL("/CIDSystemInfo << /Registry (Adobe)/Ordering (Identity)/Supplement 0 >>",obj);
    }

    printL("/DW 1000",obj);

    // Only widths that differ from the /DW default are listed.
    printWArray(obj);

    printL(">>",obj);
    printL("endobj",obj);

    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
  }

  public long writeFontDesc(OutputStream out) throws IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    int unitsPerEm = mTT.getUnitsPerEm();
    float italicAngle = 0.0f;
    int capHeight = 0;
    int descent = 0;
    int ascent =0;
    int flags = 0;

    // Metrics are scaled from font units to 1000 per em with integer division. Example: ascender
    // 1854 at 2048 units per em gives 905.
    ascent = mTT.getAscender() * 1000 / unitsPerEm;
    descent = mTT.getDescender() * 1000 / unitsPerEm;
    capHeight = mTT.getCapHeight() * 1000 / unitsPerEm;
    boolean isFixedPitch = mTT.isFixedPitch();
    italicAngle = mTT.getItalicAngle();

    // flags: Symbolic (bit 3), FixedPitch (bit 1), Italic (bit 7)
    flags = 4;
    if (isFixedPitch) flags = flags | 0x01;
    if (italicAngle != 0.0f) flags = flags | 0x40;

    TrueTypeFont.BoundingBox bbox = mTT.getBoundingBox();
    int llx = bbox.mXMin * 1000 / unitsPerEm;
    int lly = bbox.mYMin * 1000 / unitsPerEm;
    int urx = bbox.mXMax  * 1000 / unitsPerEm;
    int ury = bbox.mYMax * 1000 / unitsPerEm;

    // No stem width is derived; 0 is written.
    int stemV = 0;

    printL(mFontDescNo + " 0 obj",obj);
    printL("<<",obj);
    printL("/Type /FontDescriptor",obj);
    printL("/Ascent " + ascent, obj);
    printL("/CapHeight " + capHeight, obj);
    printL("/Descent " + descent, obj);
    printL("/Flags " + flags,obj);

    printL("/FontBBox [ " + llx + " " + lly + " " + urx + " " + ury + " ]",obj);
    printL("/FontName " + mFontName,obj);
    printL("/ItalicAngle " + italicAngle,obj);
    printL("/StemV " + stemV,obj);

    // The reference resolves only if writeCIDSet is also called, so both must be used together.
    if (mGenCIDSet == true)
      printL("/CIDSet " + mCIDSetNo + " 0 R", obj);

    printL("/FontFile2 " + mFontFile2No + " 0 R",obj);
    printL(">>",obj);
    printL("endobj",obj);

    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
  }

  public long writeFontFile2(OutputStream out) throws IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    printL(mFontFile2No + " 0 obj",obj);

    if (mDoCompress)
    {
      // Compression comes before encryption, so /Length is the size of the final stream bytes
      // while /Length1 stays the uncompressed font size.
      byte[] compressed = DeflateFilter.deflate(mNewTT);
      if (mDoEncrypt)
        compressed = mSecurity.encrypt(compressed,mFontFile2No,0);

      printL("<< /Filter /FlateDecode /Length " + compressed.length + " /Length1 " + mNewTT.length + " >>",obj);
      printL("stream",obj);
      printB(compressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }
    else
    {
      byte[] uncompressed = mNewTT;
      if (mDoEncrypt)
        uncompressed = mSecurity.encrypt(uncompressed,mFontFile2No,0);

      printL("<< /Length " + uncompressed.length + " >>",obj);
      printL("stream",obj);
      printB(uncompressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }

    printL("endobj",obj);
    // The subset bytes are released here, so the font program can be written only once per
    // instance.
    this.mNewTT=null; // free
    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
  }

  public long writeToUnicode(OutputStream out) throws IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    // Built from the charcodes registered in the subset at the time of this call.
    byte[] toUnicode = getToUnicodeStream();
    printL(mToUnicodeNo + " 0 obj",obj);

    if (mDoCompress)
    {
      byte[] compressed = DeflateFilter.deflate(toUnicode);
      if (mDoEncrypt)
        compressed = mSecurity.encrypt(compressed,mToUnicodeNo,0);

      printL("<< /Filter /FlateDecode /Length " + compressed.length + " >>",obj);
      printL("stream",obj);
      printB(compressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }  
    else
    {
      byte[] uncompressed = toUnicode;
      if (mDoEncrypt)
        uncompressed = mSecurity.encrypt(uncompressed,mToUnicodeNo,0);

      printL("<< /Length " + uncompressed.length + " >>",obj);
      printL("stream",obj);
      printB(uncompressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }
    printL("endobj",obj);

    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
  }

  public long writeCIDSet(OutputStream out) throws IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream obj = new ByteArrayOutputStream();
    // The glyph count comes from the subset, so the bitmap covers the glyphs TTFSubset reports.
    byte[] cidSet = getCIDSetStream();
    printL(mCIDSetNo + " 0 obj",obj);

    if (mDoCompress)
    {
      byte[] compressed = DeflateFilter.deflate(cidSet);
      if (mDoEncrypt)
        compressed = mSecurity.encrypt(compressed,mCIDSetNo,0);

      printL("<< /Filter /FlateDecode /Length " + compressed.length + " >>",obj);
      printL("stream",obj);
      printB(compressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }  
    else
    {
      byte[] uncompressed = cidSet;
      if (mDoEncrypt)
        uncompressed = mSecurity.encrypt(uncompressed,mCIDSetNo,0);

      printL("<< /Length " + uncompressed.length + " >>",obj);
      printL("stream",obj);
      printB(uncompressed,obj);
      printL("",obj);
      printL("endstream",obj);
    }
    printL("endobj",obj);
    
    byte[] b = obj.toByteArray();
    out.write(b);
    return b.length;
    
  }

}
