/*
 * Builds a table from character code to glyph width out of a PDF font dictionary and turns a
 * string operand into a PostScript array of per-character widths. The constructor reads either the
 * simple-font /Widths array (scaled for Type 3 fonts) or the CID-font /DW and /W entries of the
 * first descendant font. For a Type0 font, it reads widths only when the encoding name contains
 * "Identity" and the descendant font is embedded. getWidthArrayFor decodes a literal or hex string
 * into one-byte or two-byte codes and looks each code up, using the default width for missing
 * codes. It returns null whenever no width array was parsed.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;
import java.util.Hashtable;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.Hex;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;

public class WidthArray {

  /**
   * Maps Integer character codes to Integer widths; later entries for the same code overwrite
   * earlier ones.
   */
  private Hashtable mWidths = new Hashtable();

  private boolean isWidthArrayDefined = false;

  /**
   * Width given to codes that have no table entry; /DW replaces it, and /Widths-based fonts keep
   * 1000.
   */
  private int mDefaultWidth = 1000;

  private String mSubtype;

  public WidthArray(PDFObject font, final String fontType) 
    throws IOException {

    mSubtype = fontType;

    // Type0 fonts with another encoding, or with a non-embedded descendant, return before any
    // table is parsed, so getWidthArrayFor returns null for them.
    if( fontType.equals("/Type0") ) {
      String encoding = font.get("/Encoding", true).toString();
      if( encoding.indexOf("Identity") < 0 ) {
        return;
      }

      PDFArray array = 
        (PDFArray) font.get("/DescendantFonts", true);
      // From here on, font refers to the descendant font, so /Widths, /DW and /W are read from it
      // rather than from the Type0 dictionary.
      font = array.elemetAt(0, true);
      PDFObject fontDesc = font.get("/FontDescriptor", true);
      if( fontDesc != null && fontDesc.get("/FontFile2", true) == null && fontDesc.get("/FontFile3", true) == null ) {
        // Descendant font is not embedded
        return;
      }
    }

    PDFArray Widths = (PDFArray) font.get("/Widths", true);

    if( Widths != null ) {
      parseWidths(font, Widths);
    } else {
      // /DW on its own does not mark the table as defined; only parseWidths or parseW does that.
      PDFNumber DW = (PDFNumber)font.get("/DW", true);
      if( DW != null ) {
        mDefaultWidth = (int)DW.getValue();
      }

      PDFArray W = (PDFArray)font.get("/W", true);
      if( W != null ) {
        parseW(font, W);
      }
    }

  }
  
  private void parseWidths(final PDFObject font, final PDFArray Widths) 
    throws IOException {

    int firstChar = 
      (int)((PDFNumber)font.get("/FirstChar", true)).getValue();

    // Type 3 widths are in glyph space, so the FontMatrix a entry is read to convert them; other
    // fonts keep the factor 1.
    double matrixA = 1;
    if( mSubtype.equals("/Type3") ) {
      PDFArray matrix = (PDFArray)font.get("/FontMatrix", true);
      matrixA = ((PDFNumber)matrix.elemetAt(0, true)).getValue();
    }

    for(int i=0; i<Widths.size(); i++ ) {
      // Entry i belongs to code FirstChar + i; for example, with FirstChar 32 the third width is
      // for code 34.
      int charcode = firstChar+i;
      int width = (int)((PDFNumber)Widths.elemetAt(i, true)).getValue();
      if( mSubtype.equals("/Type3") ) {
        // Scales the Type 3 glyph width by 1000 times the matrix a entry;
        // e.g. width 500 with [0.001 0 0 0.001 0 0] gives 500.
        width = new Double(1000.0 *
                           (width*matrixA)
                           ).intValue();
      }
      
      mWidths.put(new Integer(charcode), new Integer(width));
    }

    isWidthArrayDefined = true;
  }
  
  private void parseW(final PDFObject font, final PDFArray W) 
    throws IOException {

    for(int i=0; i<W.size(); i++ ) {
      int first = (int)((PDFNumber)W.elemetAt(i, true)).getValue();
      // Reads the element after the first code to choose between the two W entry forms; for
      // example, [1 [500 600] 10 12 300] gives 1→500, 2→600 and 10, 11, 12→300.
      PDFObject o = W.elemetAt(i+1, true);
      int last;
      int width;

      // Array entry: "first [w1 w2 ...]"; otherwise "first last w"
      if( o.getType() == PDFObject.TYPE_ARRAY ) {
        PDFArray wa = (PDFArray)o;
        for(int j=0; j<wa.size(); j++ ) {
          int charcode = first+j;
          width = (int)((PDFNumber)wa.elemetAt(j, true)).getValue();
          mWidths.put(new Integer(charcode), new Integer(width));
        }
        // The loop's own increment then skips the array as well, so the next pass starts at the
        // next first code.
        i++;  // Skip
      } else {
        last = (int)((PDFNumber)o).getValue();
        width = (int)((PDFNumber)W.elemetAt(i+2, true)).getValue();
        // Character codes looked up in getWidthArrayFor lie within 0..0xFFFF
        int from = Math.max(first, 0);
        int to = Math.min(last, 0xFFFF);
        for(int charcode=from; charcode<=to; charcode++ ) {
          mWidths.put(new Integer(charcode), new Integer(width));
        }
        // Together with the loop increment, this steps over first, last and width.
        i+=2;
      }
    }

    isWidthArrayDefined = true;
  }

  public String getWidthArrayFor(String operand) {
    // No /Widths or /W entry was parsed, so the caller gets null rather than an array of default
    // widths.
    if( !isWidthArrayDefined ) {
      return null;
    }
    
    final StringBuffer wa = new StringBuffer();

    wa.append("[");
    // The operand is a PDF string token, either literal "(...)" or hex "<...>"; after unescaping,
    // the loops skip the first and last characters.
    if( operand.charAt(0) == '(' ) {
      String s = operand;
      operand = PDFString.unescape(operand);
      
      Integer width;
      if( mSubtype.equals("/Type0") ) {
        for(int i=1; i<operand.length()-1; i++ ) {
          // Two-byte big-endian codes: the i++ inside the expression consumes the high byte, so
          // "(\000A)" gives 0*256+65 = 65.
          int charcode = (operand.charAt(i++) & 0xff)*256 + (operand.charAt(i) & 0xff);
          width = (Integer)mWidths.get(new Integer(charcode));
          if( width != null ) {
            wa.append(" " + width.toString());
          } else {
            wa.append(" " + mDefaultWidth);
          }
        }
      } else {
        for(int i=1; i<operand.length()-1; i++ ) {
          int charcode = operand.charAt(i);
          width = (Integer)mWidths.get(new Integer(charcode));
          if( width != null ) {
            wa.append(" " + width.toString());
          } else {
            wa.append(" " + mDefaultWidth);
          }
        }
      }
    } else {
      // Parses only the digits between the angle brackets.
      byte[] data = Hex.parse(operand.substring(1, operand.length()-1));
      
      if( data == null || data.length == 0 ) {
        return null;
      }

      Integer width;
      if( mSubtype.equals("/Type0") ) {
        // Pairs bytes into two-byte codes; an odd trailing byte is dropped by the integer
        // division.
        for(int i=0; i<data.length/2; i++ ) {
          int charcode = (data[i*2] & 0xff)*256 + (data[i*2+1] & 0xff);
          width = (Integer)mWidths.get(new Integer(charcode));
          if( width != null ) {
            wa.append(" " + width.toString());
          } else {
            wa.append(" " + mDefaultWidth);
          }
        }
      } else {
        // Each byte is its own code; for example, "<4142>" with only 65→722 defined gives "[ 722
        // 1000 ]".
        for(int i=0; i<data.length; i++ ) {
          int charcode = data[i] & 0xff;
          width = (Integer)mWidths.get(new Integer(charcode));
          if( width != null ) {
            wa.append(" " + width.toString());
          } else {
            wa.append(" " + mDefaultWidth);
          }
        }
      }
    }
    wa.append(" ]");

    return wa.toString();
  }
}
