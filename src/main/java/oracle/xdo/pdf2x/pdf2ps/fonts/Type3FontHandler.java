/*
 * Writes a PostScript Type 3 font built from a PDF Type 3 font dictionary. The encoding is built
 * from the optional base encoding and the Differences array. Each CharProcs content stream is
 * parsed and turned into a PostScript procedure by an OperatorHandler that writes to the same
 * output stream, so the glyph code lands directly inside the open procedure braces. BuildGlyph and
 * BuildChar then look up and run those procedures by glyph name and by character code.
 */
package oracle.xdo.pdf2x.pdf2ps.fonts;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.pdf2x.pdf.parser.ContentStreamParser;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFArray;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf2ps.operators.OperatorHandler;

public class Type3FontHandler {

  private TmpOutputStream mTmpOut;

  private OperatorHandler mOperatorHandler;

  public Type3FontHandler(TmpOutputStream out) {
    mTmpOut = out;
    // The operator handler shares this output stream, so every operator it processes is written in
    // place inside the glyph procedure currently being emitted.
    mOperatorHandler = new OperatorHandler(mTmpOut);
  }

  public void convert(PDFObject font, String psFontName ) throws IOException {
    mTmpOut.println("% Define font " + psFontName);

    // Opens the font dictionary that definefont receives at the end; every def before "currentdict
    // end" goes into it.
    mTmpOut.println("20 dict begin");
    mTmpOut.println("/FontType 3 def");

    PDFObject fontName = font.get("/FontName", true);
    if( fontName != null ) 
      mTmpOut.println("/FontName " + fontName + " def");

    // The PDF arrays are written through their string form, and the FontMatrix scales glyph-space
    // units from the CharProcs into text space.
    mTmpOut.println("/FontMatrix " + font.get("/FontMatrix", true) + " def");
    mTmpOut.println("/FontBBox " + font.get("/FontBBox", true) + " def");
    
    // Encoding must exist. Without /BaseEncoding all codes start as /.notdef
    mTmpOut.println("/Encoding 256 array");
    PDFObject enc = font.get("/Encoding", true);
    PDFObject baseEncName = enc.get("/BaseEncoding", true);
    if( baseEncName != null ) {
      if( baseEncName.toString().equals("/WinAnsiEncoding") ) {
        mTmpOut.print("PDFWinAnsiEncoding");
      } else if( baseEncName.toString().equals("/MacRomanEncoding") ) {
        mTmpOut.print("PDFMacRomanEncoding");
      } else if( baseEncName.toString().equals("/MacExpertEncoding")) {
        mTmpOut.print("PDFMacExpertEncoding");
      } else {
        Logger.log("Unknown encoding " + baseEncName, 5);
      }
      // The new 256-entry array is under the named base array on the stack, so exch puts them in
      // source-then-destination order for copy, which fills the new array with the base names.
      mTmpOut.println(" exch copy");
    } else {
      mTmpOut.println("0 1 255 {1 index exch /.notdef put} for");
    }
   
    PDFArray differences = (PDFArray)enc.get("/Differences", true);
    if( differences != null ) {
      // Works like a PDF Differences array: a number sets the code, and each following name is put
      // at that code, which then increases by one.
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
    mTmpOut.println("readonly def");

    PDFDictionary charProcs = (PDFDictionary)font.get("/CharProcs", true);
    final Vector<String> charNames = new Vector<>();
    // The glyph names are collected first so the CharProcs dictionary can be sized by their count
    // before any procedure is written.
    Enumeration keys = charProcs.keys(); 
    while( keys.hasMoreElements() ) {
      charNames.addElement(keys.nextElement().toString());
    }

    PDFObject resources = font.get("/Resources", true);
    if( resources != null ) {
      // Resources are set before the glyph streams are processed, so that operators that name
      // resources can resolve them.
      mOperatorHandler.setResources(resources);
    }

    mTmpOut.println("/CharProcs " + charNames.size() + 
                    " dict def CharProcs begin");

    for(int i=0; i<charNames.size(); i++ ) {
      String name = charNames.elementAt(i);
      // Opens a procedure named after the glyph; the output the operator handler writes for this
      // glyph's content stream becomes its body.
      mTmpOut.println(name + " {");

      PDFObject contents = charProcs.get(name, true);
      ContentStreamParser csp = 
        new ContentStreamParser(((PDFStream)contents).getDecodedData());
      Vector inst;
      while( (inst = csp.getNextInstruction()) != null ) {
        mOperatorHandler.process(inst);
      }
      
      mTmpOut.println("} bind def");
    }
    mTmpOut.println("end");

    mTmpOut.println("/BuildGlyph {");
    // BuildGlyph receives the font dictionary and a glyph name; names missing from CharProcs fall
    // back to /.notdef.
    mTmpOut.println("exch /CharProcs get exch ");
    // print leaves no line break, so the following /BuildChar starts on the same line; the slash
    // still separates it from "def" as a new token.
    mTmpOut.print("2 copy known not {pop /.notdef} if get exec } bind def");

    // BuildChar turns the character code into a glyph name through the Encoding array, then calls
    // this font's BuildGlyph with the font dictionary and that name.
    mTmpOut.println("/BuildChar { 1 index /Encoding get exch get");
    mTmpOut.println("1 index /BuildGlyph get exec } bind def");

    mTmpOut.println("currentdict end " + psFontName + " exch definefont pop");
  }

}
