/*
 * Writes a PostScript definition of a PDF Type 1 font to the shared temporary output stream, and
 * then re-encodes it under the caller's PostScript font name. An embedded FontFile3 (CFF) stream
 * is converted to Type 1 by CFFFToType1, which also supplies the font name. An embedded FontFile
 * stream is copied as its clear-text part, then its encrypted part as hex or as raw bytes, then a
 * generated zero trailer. Without an embedded font, only the re-encoding is written, against the
 * BaseFont name. The PDF /Encoding entry becomes a forall procedure that copies the font
 * dictionary and replaces or patches its Encoding.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;

import oracle.xdo.common.io.ByteArray;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.common.fonts.CFFFToType1;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFName;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

public class Type1FontHandler {

  private TmpOutputStream mTmpOut;

  public Type1FontHandler(TmpOutputStream out) {
    mTmpOut = out;
  }

  public void convert(PDFObject font, String psFontName) throws IOException {
    mTmpOut.println("% Define font " + psFontName);

    // Write the font
    PDFObject fontDesc = font.get("/FontDescriptor", true);
    PDFStream fontFileStream;
    PDFName fontName = (PDFName)font.get("/BaseFont", true);

    PDFStream cffStream;
    if( fontDesc != null && (cffStream = (PDFStream)fontDesc.get("/FontFile3", true)) != null ) {
      // Convert CFF to Type1
      CFFFToType1 cff = new CFFFToType1(cffStream);
      // The font name stored in the CFF data replaces BaseFont, so the findfont below looks up the
      // font that the conversion has just defined.
      fontName = cff.getFontName();
      cff.convertToType1(mTmpOut);
    } else
    if( fontDesc != null && (fontFileStream = (PDFStream)fontDesc.get("/FontFile", true)) != null ) {
      // Length1 is the size of the clear-text part and Length2 the size of the encrypted part; the
      // loops below read the decoded data in exactly that order.
      int length1 = (int)((PDFNumber)fontFileStream.get("/Length1", true)).getValue();
      int length2 = (int)((PDFNumber)fontFileStream.get("/Length2", true)).getValue();

      ByteArray data = new ByteArray(fontFileStream.getDecodedData());

      int i;
      int ch;
      for(i = 0; i < length1; i++) {
        if( (ch = data.read()) == -1 ) {
          break;
        }
        mTmpOut.write(ch);
      }

      // The encrypted portion is binary unless its first 4 bytes are alphanumeric
      boolean binary = false;
      byte[] start = new byte[4];
      // These four bytes belong to the encrypted part, so they are later written out as part of
      // its count: the loops after them start i at 4, and the total written stays Length2.
      data.read(start);
      for(i = 0; i < 4; i++) {
        char c = (char)(start[i] & 0xff);
        if(!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
          binary = true;
          break;
        }
      }

      if(binary) {
        // Binary data is written as two hex digits per byte. A line break is added at every index
        // that is a multiple of 32, so the first line holds 32 bytes (4 + 28) and each later full
        // line holds 32 bytes, or 64 hex characters.
        for( i = 0;  i < 4;  i++) {
          mTmpOut.print(Hex.hex(start[i] & 0xff, 2));
        }

        for( ; i < length2; i++) {
          if( (ch = data.read()) == -1 ) {
            break;
          }
          if( i % 32 == 0) {
            mTmpOut.println("");
          }
          mTmpOut.print(Hex.hex(ch & 0xff, 2));
        }

        mTmpOut.println("");
      } else {
        for(i = 0;  i < 4;  i++) {
          // Data that is already in hex (ASCII) form is passed through unchanged, byte for byte.
          mTmpOut.write(start[i]);
        }

        for( ; i < length2; i++) {
          if((ch = data.read()) == -1) {
            break;
          }
          mTmpOut.write(ch);
        }
      }

      // Trailer: 512 zeros followed by cleartomark
      for(i = 0; i < 8; i++) {
        // Eight lines of 64 zeros give the 512 zeros, which are written here rather than copied
        // from the embedded file's own trailer.
        mTmpOut.println("0000000000000000000000000000000000000000000000000000000000000000");
      }

      mTmpOut.println("cleartomark");
    }

    // Re-encode the font
    mTmpOut.println(fontName + " findfont dup length dict begin");
    // The procedure assembled below has the form "{ 1 index /FID ne { 1 index /Encoding ne { def }
    // { ...new encoding... } ifelse } { pop pop } ifelse } forall". It copies every key except FID
    // and rebuilds only the Encoding value.
    mTmpOut.print("{ 1 index /FID ne ");

    PDFObject enc = font.get("/Encoding", true);
    if( enc != null ){
      mTmpOut.println("{ 1 index /Encoding ne { def }");

      String encname = enc.toString();
      if( encname.equals("/WinAnsiEncoding") ) {
        // A named encoding pops the font's current Encoding and stores the matching PDF encoding
        // array, which the output must already define.
        mTmpOut.println("{ pop PDFWinAnsiEncoding readonly def }");
      } else if( encname.equals("/MacRomanEncoding") ) {
        mTmpOut.println("{ pop PDFMacRomanEncoding readonly def }");
      } else if( encname.equals("/MacExpertEncoding") ) {
        mTmpOut.println("{ pop PDFMacExpertEncoding readonly def }");
      } else {
        mTmpOut.print("{ ");
        
        // Apply Differences array to the base encoding or a copy of the current font encoding.

        PDFObject baseEncName = enc.get("/BaseEncoding", true);

        // A known base name pops the font's current Encoding and pushes the named array; without a
        // known base name nothing is popped, so the font's own Encoding is the one copied.
        if( baseEncName != null ) {
          if( baseEncName.toString().equals("/WinAnsiEncoding") ) {
            mTmpOut.println("pop PDFWinAnsiEncoding ");
          } else if( baseEncName.toString().equals("/MacRomanEncoding") ) {
            mTmpOut.println("pop PDFMacRomanEncoding ");
          } else if( baseEncName.toString().equals("/MacExpertEncoding") ) {
            mTmpOut.println("pop PDFMacExpertEncoding ");
          }
          // Makes a writable copy of whichever encoding array is on the stack, so the puts below
          // do not change a shared or read-only array.
          mTmpOut.println("dup length array copy ");
        } else {
          mTmpOut.println("dup length array copy ");
        }
        
        // A missing Differences array is ignored.
        PDFArray differences = (PDFArray)enc.get("/Differences", true);

        if( differences != null ) {
          // A number sets the next code and each following name takes the current code, which then
          // increases by one; for example, [32 /space /exclam 65 /A] sets 32, 33 and 65.
          int code = 0;
          for(int i=0; i<differences.size(); i++ ) {
            PDFObject obj = differences.elemetAt(i, true);
            if( obj.isNumber() ) {
              code = (int)((PDFNumber)obj).getValue();
            } else if( obj.isName() ) {
              mTmpOut.println("dup " + code + " " + obj.toString() + " put");
              code++;
            }
          }
        }
        
        mTmpOut.println("readonly def }");
      }

      // Closes the Encoding test; without an /Encoding entry, the font's own encoding is kept
      // because the procedure only copies entries.
      mTmpOut.println("ifelse }");
    } else {
      // Keep the original encoding
      mTmpOut.print("{ def } ");
    }

    // Closes the FID test: FID entries are dropped by popping both key and value.
    mTmpOut.println("{ pop pop } ifelse } forall");
    mTmpOut.println("currentdict end");
    mTmpOut.println(psFontName + " exch definefont pop");
  }

}
