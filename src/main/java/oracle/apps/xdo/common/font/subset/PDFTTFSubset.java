package oracle.apps.xdo.common.font.subset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.font.TrueTypeFont;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.filter.DeflateFilter;
import oracle.apps.xdo.common.security.PDFStandardSecurity;
import oracle.apps.xdo.common.util.Hex;

/**
 * This class is for TrueType Embedding for PDF (Java version ).
 * @see TTFSubset 
 */
public class PDFTTFSubset
{
  public static final String RCS_ID ="$Header: /home/cvs/xdo/java/oracle/apps/xdo/common/font/subset/PDFTTFSubset.java,v 1.4 2004/01/13 00:43:52 devuser Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,"oracle.apps.xdo.common.font.subset");


  private boolean mIsSubsetted = false;
  private String  mEOL         = "\r\n";
  private TrueTypeFont mTT      = null;  // TT
  private TTFSubset    mSub     = null;  // subset object 
  private int     mType0No     = 0;  // object number of Type0 font
  private int     mCIDType2No  = 0;  // objec number of CID font
  private int     mFontDescNo  = 0;  // object number of FontDescriptor
  private int     mFontFile2No = 0;  // object number of FontFile2
  private int     mToUnicodeNo = 0;  // object number of ToUnicode
  private byte[]  mNewTT       = null;
  private String  mFontName    = null;
  private boolean mDoCompress  = true;
  private boolean mDoEncrypt   = false;
  private PDFStandardSecurity mSecurity = null;
  private char[]  mHex4        = new char[4];
  
  /**
   * Public constructor
   * @param aSub     TTFSubset object will be set up before this moment
   * @param aObjNo   Start object number, object numbers will be assigned
   *                 for 5 objects --> <CODE>aObjNo</CODE> to <CODE>aObjNo+4</CODE>
   */
  public PDFTTFSubset(TTFSubset aSub, int aObjNo)
  {
    // The five PDF objects take consecutive numbers: Type0 = aObjNo, CIDFontType2 = +1,
    // FontDescriptor = +2, FontFile2 = +3, ToUnicode = +4. The writers cross-reference each other
    // using these numbers.
    mSub          = aSub;
    mTT           = mSub.getTTF();
    mType0No      = aObjNo;
    mCIDType2No   = aObjNo + 1;
    mFontDescNo   = aObjNo +2;
    mFontFile2No  = aObjNo +3;
    mToUnicodeNo  = aObjNo +4;
  }

  /**
   * Public constructor
   * @param aTTF     TrueTypeFont object will be set up before this moment
   * @param aObjNo   Start object number, object numbers will be assigned
   *                 for 5 objects --> <CODE>aObjNo</CODE> to <CODE>aObjNo+4</CODE>
   */
  public PDFTTFSubset(TrueTypeFont aTTF, int aObjNo)
  {
    this(new TTFSubset(aTTF), aObjNo);
  }
  
  /**
   * Set Compression to FontFile and ToUnicode stream
   * @default true
   */
  public void doCompress(boolean ainput)
  {
    mDoCompress = ainput; 
  }

  /**
   * Set Encryption to FontFile and ToUnicode stream<BR>
   * If PDFStandardSecurity object is null, encryption is skipped.
   */
  public void setSecurity(PDFStandardSecurity aSecurity)
  {
    // Encryption is on exactly when a security object is supplied. Passing null turns it off
    // again.
    if (aSecurity != null )
    {
      mDoEncrypt = true;
      mSecurity = aSecurity;
    }  
    else 
    {
      mDoEncrypt = false;
      mSecurity = null; 
    }
  }
  
  /**
   * Set end of line char/char-code as a BYTE(not UCS2)
   * @default "\r\n" (CRLF)
   */
  public void setLineBreak(String aEOL)
  {
    // The line break is written as ISO-8859-1 bytes and is also used as the separator inside /W.
    mEOL = aEOL;
  }
  
  // Instance Method

  public int addChar(int aChar)
  {
    return mSub.addChar(aChar);
  }
  /**
   * Add all chars in String
   * @return retuns hex-String for ShowText.
   * @see TTFSubset#addChar
   */
  public String addString(String aString)
  {
    StringBuffer buf = new StringBuffer();
    int aLen = aString.length();
    for (int i=0; i < aLen ; i++ )
    {
      // Iterate by code point so that a surrogate pair is sent to the subset as one character. The
      // extra i++ below skips the low surrogate.
      int wUnicode = aString.codePointAt(i);
      // hex4c returns the shared mHex4 buffer, so it must be appended at once before the next call
      // overwrites it. For this reason the class is not for concurrent use.
      buf.append(hex4c(mSub.addChar(wUnicode)));
      if (Character.isSupplementaryCodePoint(wUnicode))
      {
        i++;
      }
    }
    return buf.toString();
  }

  
  /**
   * Write errors are logged and swallowed, so callers get no exception from these helpers. Text is
   * written as ISO-8859-1 bytes.
   */
  private void print(String aStr, OutputStream aOut)
  {
    try 
    {
      aOut.write(aStr.getBytes("iso-8859-1"));
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  private void printL(String aStr, OutputStream aOut)
  {
    try 
    {
      aOut.write(aStr.getBytes("iso-8859-1"));
      aOut.write(mEOL.getBytes("iso-8859-1"));
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  private void printB(byte[] aStr, OutputStream aOut)
  {
    try 
    {
      aOut.write(aStr);
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  /**
   * Do subset and set parameters for accessor methods to PDF element
   */
  private void doSubset() throws java.io.IOException 
  {
    mNewTT       = mSub.subset();
    mFontName    = getUniqueFontName();
    mIsSubsetted = true;
  }

  /**
   * Get PostScript FontName of subsetted font
   * @return like 'VAZULK+Arial-Unicode'
   */
  private String getUniqueFontName()
  {
    StringBuffer wStr = new StringBuffer();
    wStr.append('/');
    if (mSub.isSubset())
    {
      // A subset font gets six random uppercase letters plus '+' as a tag, as in 'ABCDEF+Arial'.
      // Because the tag is random, the name changes per instance. It is fixed once doSubset has
      // run.
      for (int i = 0; i < 6; i++)
        wStr.append((char)('A'+((int)(Math.random()*100))%26));
      wStr.append('+');
    }
    String wName = mTT.getFullName();
    for (int i = 0; i < wName.length(); i++)
    {
      char wChar = wName.charAt(i);
      // Spaces, control characters and the delimiters / ( ) # cannot appear raw in a PDF name, so
      // they are written as #xx hex escapes.
      if (wChar <= ' ' || wChar == '/' ||
          wChar == '(' || wChar == ')' || wChar == '#')
      {
        wStr.append('#');
        wStr.append(Hex.hex((int)wChar, 2));
      }
      else if (wChar < '!' || wChar > '~')
        wStr.append('Z'); //Can't handle non-ascii letter...
      else
        wStr.append((char)wChar);
    }
    return wStr.toString();
  }

  private void printWArray(OutputStream aOut) throws IOException
  {
    int wUPEm   = mTT.getUnitsPerEm();
    Vector wAdv = mSub.getAdvanceWidths();
    print("/W [", aOut);
    int wDiff = 1;
    for (int i = 0; i < wAdv.size(); i++)
    {
      int wValue = ((Integer)wAdv.elementAt(i)).intValue();
      // Glyphs whose advance equals units-per-em scale to exactly 1000. The /DW 1000 default
      // written by writeCIDType2 covers them, so they are left out of /W.
      if (wValue == wUPEm) continue;
      // Widths are scaled to the 1000-unit glyph space. For example, an advance of 1229 with 2048
      // units-per-em gives 1229*1000/2048 = 600. The index i is used as the CID.
      print(" " + i + " [" + (wValue*1000/wUPEm) + "]" , aOut);
      // Insert a line break after every 10 written entries to keep lines short.
      if ((wDiff%10) == 0) print(mEOL, aOut);
      wDiff++;
    }
    printL(" ]", aOut);
  }


  /**
   * Four-hex Unicode
   * @param aChar UCS2
   * @return hex value for this Unicode (Four-hex)
   */
  private String hex4(int aChar)
  {
    return new String(hex4c(aChar));
  }

  /**
   * Unicode as UTF-16BE hex (four hex per code unit)
   * @param aChar Unicode code point
   * @return hex value for this Unicode, eight hex for a supplementary char
   */
  private String hexUTF16(int aChar)
  {
    if (!Character.isSupplementaryCodePoint(aChar)) return hex4(aChar);
    char[] wUnits = Character.toChars(aChar);
    return hex4(wUnits[0]) + hex4(wUnits[1]);
  }
  
  /**
   * Four-hex Unicode
   * @param aChar UCS2
   * @return hex value(chars) for this Unicode (Four-hex)
   */
  private final char[] hex4c(int aChar)
  {
    // Only the low 16 bits are kept, giving four uppercase hex digits. For example, 300 becomes
    // "012C". Bits above 0xFFFF are dropped.
    int h3 = (aChar >> 12) & 0xF;
    int h2 = (aChar >> 8)  & 0xF;
    int h1 = (aChar >> 4)  & 0xF;
    int h0 = (aChar & 0xF);
    mHex4[0] = (char)(h3 > 9 ? (h3-10 +0x41) : (h3+0x30));
    mHex4[1] = (char)(h2 > 9 ? (h2-10 +0x41) : (h2+0x30));
    mHex4[2] = (char)(h1 > 9 ? (h1-10 +0x41) : (h1+0x30));
    mHex4[3] = (char)(h0 > 9 ? (h0-10 +0x41) : (h0+0x30));
    return mHex4;
  }


  
  
  /**
   * Generate ToUnicode Stream
   */  
  private byte[] getToUnicodeStream()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Unicode CMAP
    printL("/CIDInit /ProcSet findresource begin", baos);
    printL("12 dict begin begincmap /CIDSystemInfo", baos);
    printL("<< /Registry (Oracle) /Ordering(UCS) /Supplement 0 >> def", baos);
    printL("/CMapName /Oracle-Identity-UCS def", baos);
    printL("1 begincodespacerange", baos);
    printL("<0000> <FFFF>", baos);
    printL("endcodespacerange", baos);
    // start print
    Vector wChars = mSub.getCharcodes();
    int wSize   = wChars.size();
    // bfchar blocks are written in runs of at most 100 entries. For example, 250 codes produce two
    // blocks of 100 and one block of 50. Each entry maps CID i to the character code stored at
    // index i.
    int wFloors = wSize / 100;
    // One set has 100 code...
    for (int x=0; x < wFloors; x++)
    {
      printL("100 beginbfchar", baos);
      for (int i=x*100; i < x*100+100 ; i++)
      {
        int wValue = ((Integer)wChars.elementAt(i)).intValue();
        printL("<" + hex4(i) + "> <" + hexUTF16(wValue) + ">", baos);
      }
      printL("endbfchar", baos);
    }
    // remainders
    int wRest = wSize % 100;
    if (wRest != 0)
    {
      printL(wRest + " beginbfchar", baos);
      for (int i=wSize-wRest; i < wSize ; i++)
      {
        int wValue = ((Integer)wChars.elementAt(i)).intValue();
        printL("<" + hex4(i) + "> <" + hexUTF16(wValue) + ">", baos);
      }
      printL("endbfchar", baos);
    }
    // finish
    printL("endcmap", baos);
    printL("CMapName currentdict /CMap defineresource pop", baos);
    printL("end end", baos);
    return baos.toByteArray();
  }

  /**
   * The string is encrypted first and then escaped. Encrypted bytes can contain parentheses or
   * backslashes that would break the literal string. Returns null if ISO-8859-1 is unavailable.
   */
  private byte[] encryptAndEscape(String aStr, int aObjNo, int aGNo)
  {
    byte[] wBytes;
    try
    {
      wBytes = aStr.getBytes("ISO8859_1");
    }
    catch (UnsupportedEncodingException e)
    {
      Logger.log(e);
      return null;
    }
    wBytes = mSecurity.encrypt(wBytes, aObjNo, aGNo);
    wBytes = PDFString.escape(wBytes);
    return wBytes;
  }
  
  /**
   * WriteOut Type0 element, sub-routine for writeOut
   * @return used FileSize
   */
  public long writeType0(OutputStream aOut) 
          throws java.io.IOException
  {
    // Every writer subsets lazily on first use. The glyph set must therefore be complete before
    // any write call, because chars added later are not included.
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Dictionary
    printL(mType0No  + " 0 obj", baos);
    printL("<<", baos);
    printL("/Type /Font", baos);
    printL("/Subtype /Type0", baos);
    printL("/BaseFont " + mFontName, baos);
    printL("/Encoding /Identity-H", baos);
    printL("/DescendantFonts [ " + mCIDType2No + " 0 R ]", baos);
    printL("/ToUnicode " + mToUnicodeNo + " 0 R", baos);
    printL(">>", baos);
    printL("endobj", baos);
    
    byte[] wRet = baos.toByteArray();
    aOut.write(wRet);
    return wRet.length;
  }

  /**
   * WriteOut CID Type2 element, sub-routine for writeOut
   * @return used FileSize
   */
  public long writeCIDType2(OutputStream aOut) 
          throws java.io.IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Dictionary
    printL(mCIDType2No  + " 0 obj", baos);
    printL("<<", baos);
    printL("/Type /Font", baos);
    printL("/Subtype /CIDFontType2", baos);
    printL("/BaseFont " + mFontName, baos);
    printL("/FontDescriptor " + mFontDescNo + " 0 R", baos);
    if (mDoEncrypt)
    {
      print("/CIDSystemInfo << /Registry (", baos);
      printB(encryptAndEscape("Adobe", mCIDType2No, 0), baos);
      print(")/Ordering (", baos);
      printB(encryptAndEscape("Identity", mCIDType2No, 0), baos);
      printL(")/Supplement 0 >>", baos);
    }  
    else
      printL("/CIDSystemInfo << /Registry (Adobe)/Ordering (Identity)/Supplement 0 >>", baos);
    printL("/DW 1000", baos);
    printWArray(baos);
    printL(">>", baos);
    printL("endobj", baos);
    
    byte[] wRet = baos.toByteArray();
    aOut.write(wRet);
    return wRet.length;
  }

  /**
   * WriteOut Font Descriptor element, sub-routine for writeOut
   * @return used FileSize
   */
  public long writeFontDesc(OutputStream aOut) 
          throws java.io.IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // Dictionary
    int wUPEm = mTT.getUnitsPerEm();
    float wDWidth   = 0;
    int   wXHeight  = 0;
    int   wSCap     = 0;
    int   wPDFCode  = 0;
    int   wEffCode  = 0;
    // Font metrics are converted from font units to the 1000-unit glyph space, using integer
    // division as in the /W array.
    int  wAscVal    = mTT.getAscender()   * 1000 / wUPEm;
    int  wDescVal   = mTT.getDescender() * 1000 / wUPEm;
    int  wCapHeight = mTT.getCapHeight() * 1000 / wUPEm;
    boolean wFixed  = mTT.isFixedPitch();
    float wSlantVal = mTT.getItalicAngle();
    // Flag 0x0004 (symbolic) is always set. 0x0001 marks fixed pitch and 0x0040 marks italic when
    // the italic angle is non-zero.
    int wFlagsVal   = 0x0004;
    if (wFixed)
      wFlagsVal |= 0x0001;
    if (wSlantVal != 0.0)
      wFlagsVal |= 0x0040;
    TrueTypeFont.BoundingBox wBBox = mTT.getBoundingBox();
    int wXMin = wBBox.mXMin * 1000 / wUPEm;
    int wYMin = wBBox.mYMin * 1000 / wUPEm;
    int wXMax = wBBox.mXMax * 1000 / wUPEm;
    int wYMax = wBBox.mYMax * 1000 / wUPEm;
    int wStemVal = 0;
    printL(mFontDescNo  + " 0 obj", baos);
    printL("<<", baos);
    printL("/Type /FontDescriptor", baos);
    printL("/Ascent " + wAscVal, baos);
    printL("/CapHeight " + wCapHeight, baos);
    printL("/Descent " + wDescVal, baos);
    printL("/Flags " + wFlagsVal, baos);
    printL("/FontBBox [ " + wXMin + " " + wYMin + " " + wXMax + " " + wYMax + " ]", baos);
    printL("/FontName " + mFontName, baos);
    printL("/ItalicAngle " + wSlantVal, baos);
    printL("/StemV " + wStemVal, baos);
    printL("/FontFile2 " + mFontFile2No + " 0 R", baos);
    printL(">>", baos);
    printL("endobj", baos);
    
    byte[] wRet = baos.toByteArray();
    aOut.write(wRet);
    return wRet.length;
  }

  /**
   * WriteOut Font File2 element, sub-routine for writeOut
   * @return used FileSize
   */
  public long writeFontFile2(OutputStream aOut) 
          throws java.io.IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
 
    // Dictionary
    printL(mFontFile2No  + " 0 obj", baos);

    // Use Compressed Stream
    if (mDoCompress)
    {
      byte[] wComp      = DeflateFilter.deflate(mNewTT);
      // Compression happens before encryption, so a reader decrypts and then inflates. /Length
      // must be the size of the final encrypted bytes.
      if (mDoEncrypt) wComp = mSecurity.encrypt(wComp,mFontFile2No, 0);
      int wCompSize = wComp.length;
  
      printL("<< /Filter /FlateDecode" +
             " /Length " + wCompSize +
             " /Length1 " + mNewTT.length + " >>",
             baos);
      printL("stream", baos);
      printB(wComp, baos);
      // This adds an EOL after the stream data. It is not counted in /Length.
      printL("", baos);  //to give /CR/LF
      printL("endstream", baos);
    }
    else
    {
      // No compression
      byte[] wData     = mNewTT;
      if (mDoEncrypt) wData = mSecurity.encrypt(wData,mFontFile2No, 0);
      printL("<< /Length " + wData.length + " >>", baos);
      printL("stream", baos);
      printB(wData, baos);
      printL("", baos);
      printL("endstream", baos);
    }
    
    printL("endobj", baos);
    // The subset data is released after writing. A second call on the same instance would find
    // mNewTT null, so this object is written once only.
    mNewTT = null;    // release the font data
    byte[] wRet = baos.toByteArray();
    aOut.write(wRet);
    return wRet.length;
  }

  /**
   * WriteOut ToUnicode element, sub-routine for writeOut
   * @return used FileSize
   */
  public long writeToUnicode(OutputStream aOut) 
          throws java.io.IOException
  {
    if (!mIsSubsetted) doSubset();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    // Prepare ToUnicode
    byte[] wTU = getToUnicodeStream();

    printL(mToUnicodeNo  + " 0 obj", baos);
    if (mDoCompress)
    {
      byte[] wComp = DeflateFilter.deflate(wTU);
      if (mDoEncrypt)
        wComp = mSecurity.encrypt(wComp, mToUnicodeNo, 0);
      int wCompSize          = wComp.length;
  
      printL("<< /Filter /FlateDecode /Length " + wCompSize + " >>", baos);
      printL("stream", baos);
      printB(wComp, baos);
      printL("", baos);   //to give /CR/LF
      printL("endstream", baos);
    }
    else 
    {
      byte[] wData = wTU;

      if (mDoEncrypt)
        wData = mSecurity.encrypt(wData, mToUnicodeNo, 0);
      printL("<< /Length " + wData.length + " >>", baos);
      printL("stream", baos);
      printB(wData, baos);
      printL("", baos);   //to give /CR/LF
      printL("endstream", baos);
    }
    
    printL("endobj", baos);
    byte[] wRet = baos.toByteArray();
    aOut.write(wRet);
    return wRet.length;
  
  }
  
}
