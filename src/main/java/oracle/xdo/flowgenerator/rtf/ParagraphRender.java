/*
 * Writes the RTF markup for one paragraph into the shared output stream. render and renderInList
 * first print the paragraph-level control words: table nesting, alignment, line spacing, spacing,
 * margins, borders, shading, keep flags and tab stops. They then walk the paragraph's chunk
 * vector, and printChunk sends each chunk to its printer by type code. Chunk printers wrap the
 * character formatting from getTextAttr in groups, and getTextAttr draws font and color numbers
 * from the shared font and color tables. render stores the paragraph and cell attribute in fields
 * that getTextAttr, printLeader and closeParagraph later read. Top-level paragraphs end with \par,
 * either here or in closeParagraph.
 */
package oracle.xdo.flowgenerator.rtf;

import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.CheckBoxField;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.Comment;
import oracle.xdo.flowgenerator.chunks.DropDownField;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.Leader;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.PageRef;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TextField;
import oracle.xdo.flowgenerator.chunks.TotalNumberOfPages;

public class ParagraphRender extends Render {
  /**
   * Paragraph from the most recent render call, or null before the first one; printLeader reads
   * its alignment and closeParagraph takes its current font for the closing \par.
   */
  private Paragraph mCurPara = null;
  private FontTable mFontTable;
  private ColorTable mColorTable;
  private RTFGenProps mProps;
  /**
   * Cell attributes passed to the last render call, or null; getTextAttr uses them to drop a
   * highlight that equals the cell background.
   */
  private CellAttribute mCellAttr;
  /**
   * Stays -1 until setStartPageNumber is called; any value of 1 or below makes
   * printTotalNumberOfPages emit a plain NUMPAGES field.
   */
  private int mStartPageNo = -1;

  public ParagraphRender(FontTable          ftable, 
                         ColorTable         ctable,
                         TmpOutputStream    out,
                         RTFGenProps        props,
                         String             locale) {
    // getTextAttr and render add entries to these same font and color table objects, and callers
    // can reach them again through the two getters.
    mOut = out;
    mFontTable = ftable;
    mColorTable = ctable;
    mLocale = locale;
    mProps = props;
  }
  
  public FontTable getFontTable() {
     return mFontTable;
  }

  public ColorTable getColorTable() {
     return mColorTable;
  }
  
  /**
   * Dispatches on the numeric code from getType; code 13 and any unlisted code have no case, so
   * such chunks print nothing.
   */
  private void printChunk(Chunk c) {
    switch (c.getType()) {
       case 0:
          printText((Text)c);
          break;
        case 1:
          printPageNumber((PageNumber)c);
          break;
        case 2:
          printLeader((Leader)c);
          break;
        case 3:
          printLinkSrc((LinkSrc)c);
          break;
        case 4:
          printLinkDest((LinkDest)c);
          break;
        case 5:
          printLinkURI((LinkURI)c);
          break;
        case 6:
          printPageRef((PageRef)c);
          break;
        case 7:
          printImage((Image)c);
          break;
        case 8:
          printTextField((TextField)c);
          break;
        case 9:
           printTotalNumberOfPages((TotalNumberOfPages)c);
           break;
       case 10:
           printLineBreak((LineBreak)c);
           break;
       case 11:
           printComment((Comment)c);
           break;
       case 12:
           printTab((Tab)c);
           break;
       case 14:
          printDropDownField((DropDownField)c);
          break;
       case 15:
          printCheckBoxField((CheckBoxField)c);
          break;
    }
  }

  protected void setStartPageNumber(int startPgNo) {
    mStartPageNo = startPgNo;
  }
  
  /**
   * Debug helper that logs one line per chunk at level 1; for links, type 0 is logged as the start
   * marker and any other type as the end.
   */
  private void dumpChunks(Vector contents) {
    Logger.log("--- Start chunk ---", 1);
    for (int i=0;i<contents.size();i++) {
      Chunk c = (Chunk)contents.elementAt(i);
      switch (c.getType()) {
        case 0:
           String text;
           text = ((Text) c).getText();
           Logger.log("TEXT:" + text, 1);
          break;
        case 1:
          Logger.log("PAGENUMBER", 1);
          break;
        case 2:
          Logger.log("LEADER", 1);
          break;
        case 3:
          if (((LinkSrc) c).getLinkType() == 0) {
            Logger.log("LINKSRC(start):" + ((LinkSrc) c).getLinkID(), 1);
          } else {
            Logger.log("LINKSRC(end):" + ((LinkSrc) c).getLinkID(), 1);
          }
          break;
        case 4:
          if (((LinkDest) c).getLinkType() == 0) {
            Logger.log("LINKDEST(start):" + ((LinkDest) c).getLinkID(), 1);
          } else {
            Logger.log("LINKDEST(end):" + ((LinkDest) c).getLinkID(), 1);
          }
          break;
        case 5:
          Logger.log("LINKURI", 1);
          break;
        case 6:
          Logger.log("PAGEREF", 1);
          break;
        case 7:
          Logger.log("IMAGE", 1);
          break;
        case 8:
          Logger.log("TEXTFIELD", 1);
          break;
        case 9:
          Logger.log("TOTALNUMPAGES", 1);
          break;
        case 14:
          Logger.log("DROPDOWN", 1);
          break;
        case 15:
          Logger.log("CHECKBOX", 1);
          break;
      }
    }
    Logger.log("--- End chunk ---", 1);
  }

/*
  *   This method checks contents and determines whether the paragraph contains
  *   leaders or not. If it contains a leader, the property of tab character
  *   of the paragraph adds dots. 
  */
  private void checkContents(Vector contents) {
    // Only the first leader chunk (type 2) matters, because the method returns as soon as it
    // prints; with no leader nothing is printed.
    for (int i=0;i<contents.size();i++) {
       Chunk c = (Chunk)contents.elementAt(i);
       if (c.getType() == 2) {
          // 6000 is a fixed tab position in twips, and the trailing space ends the control word
          // before chunk text begins.
          print("\\tldot\\tx6000 ");  //  \tldot property adds dot after tab character
          return;
       }
    }    
  }
 
  private void printLineBreak(LineBreak c) {
    // \line breaks the line without starting a new paragraph, so paragraph formatting carries on.
    print("\\line ");
  }

  private void printImage(Image c) {
    // Each image gets a fresh ImageRender that writes to the same stream with the same properties.
    ImageRender ir = new ImageRender(mOut, mProps);
    ir.render(c);
  }

  private void printTextField(TextField c) {
    Font font = c.getFont();
    String textAttr = getTextAttr(font);
    
    // The fldinst group holds FORMTEXT with the font attributes, the formfield group holds name,
    // default text and status text, and fldrslt repeats the default text as the visible result.
    println("{\\field");
    println("{\\*\\fldinst {" + textAttr + " FORMTEXT}");
    println("{\\*\\formfield");
    println("{\\fftype0\\ffownstat\\fftypetxt0");
    println("{\\*\\ffname " + escape(c.getFieldName()) + "}");
    println("{\\*\\ffdeftext " + escape(c.getDefaultText()) + "}");
    println("{\\*\\ffstattext " + escape(c.getHelpText()) + "}}}}");
    println("{\\fldrslt {" + textAttr + " " + escape(c.getDefaultText())+"}}}");
  }

  private void printDropDownField(DropDownField c) {
    Font font = c.getFont();
    String textAttr = getTextAttr(font);
    String[] listItems = c.getListItems();

    println("{\\field\\fldpriv");
    println("{\\*\\fldinst {" + textAttr + " FORMDROPDOWN}");
    println("{\\*\\formfield");
    // The chunk's default value goes straight into \ffres, while \ffdefres is always written as 0.
    println("{\\fftype2\\ffres" + c.getDefaultValue() + "\\fftypetxt0\\ffhaslistbox");
    println("{\\*\\ffname " + escape(c.getFieldName()) + "}\\ffdefres0");
    // Each list item becomes its own \ffl entry, in array order.
    for (int i=0; i<listItems.length; i++) {
      String item = listItems[i];
      println("{\\*\\ffl " + escape(item) + "}");
    }
    // The three braces close the fftype group, the formfield destination and the fldinst group;
    // the field result group is empty and the last brace closes \field.
    println("}}}{\\fldrslt }}");

  }

  private void printCheckBoxField(CheckBoxField c) {
    Font font = c.getFont();
    String textAttr = getTextAttr(font);
    int defaultValue;
    // A true default gives \ffres1 and a false one gives \ffres25.
    if (c.getDefaultValue())
      defaultValue = 1;
    else
      defaultValue = 25;
    println("{\\field\\fldpriv");
    println("{\\*\\fldinst {" + textAttr + " FORMCHECKBOX}");
    println("{\\*\\formfield");
    // \ffhps20 sets the check box size instead of letting it follow the text.
    println("{\\fftype1\\ffres" + defaultValue + "\\fftypetxt0\\ffhps20");
    println("{\\*\\ffname " + escape(c.getFieldName()) + "}\\ffdefres0");
    println("}}}{\\fldrslt }}");

  }

  //  Print a comment as a hidden annotation
  private void printComment(Comment c) {
     Font font = c.getFont();
     String textAttr = getTextAttr(font);

     // \v hides the anchor text and \fs16 sets it to 8 pt; \atnid carries the author id and \chatn
     // marks where the annotation is attached.
     println("{\\v\\fs16 {\\atnid " + c.getAuthorID() + "}\\chatn");
     // \pard inside the annotation resets paragraph formatting, so the note does not inherit the
     // surrounding paragraph's settings.
     println("{\\*\\annotation \\pard" + textAttr + " " + escape(c.getComment()) + "}");
     println("}");
  }

   // print \tab to the output buffer for a tab character
   private void printTab(Tab tab) {
      Font font = tab.getFont();
      String textAttr = getTextAttr(font);

      // The braces limit the font attributes to this one tab character; with no font the group
      // holds only \tab.
      print("{");
      if (textAttr.equals(""))
        print("\\tab");
      else
        print(getTextAttr(font) + "\\tab");
    
      
      print("}");
   }

  private void printLeader(Leader c) {
    // Both alignments emit the same tab; any dot fill comes from the tab definition that
    // checkContents prints.
    if (mCurPara.getAlignment() == 4) {
       print("\\tab ");
    } else {
       print("\\tab ");
    }
  }

  private void printPageRef(PageRef c) {
   // idStr turns hyphens into underscores, so this reference matches the bookmark names
   // printLinkDest writes; the 0 in fldrslt is the shown result until the field is updated.
   String linkID = idStr(c.getLinkID());
    Font font = c.getFont();
   println("{" + getTextAttr(font) +
           " {\\field{\\*\\fldinst PAGEREF " + linkID + "}" +
           "{\\fldrslt 0}}}");
  }

  private void printTotalNumberOfPages(TotalNumberOfPages c) {
     Font font = c.getFont();

     // A start page of 1 or less gives a plain NUMPAGES field. Otherwise a formula field adds
     // mStartPageNo - 1: a start page of 5 on a 10-page document gives =NUMPAGES+4, or 14.
     if( mStartPageNo <= 1 ) {
       println("{" + getTextAttr(font) +
               " {\\field{\\*\\fldinst NUMPAGES}{\\fldrslt 1}}}");
     } else {
       println("{" + getTextAttr(font) +
               " {\\field{\\*\\fldinst {=}" +
               "{\\field{\\*\\fldinst {NUMPAGES}}{\\fldrslt {1}}}{+"+
               String.valueOf(mStartPageNo - 1)+
               "}}{\\fldrslt {1}}}}");
     }
  }

   private void printLinkURI(LinkURI c) {

    // Type 0 opens the field and leaves fldrslt open, so the chunks that follow become the link
    // text; any other type prints "}}" to close fldrslt and the field.
    if(c.getLinkType() == 0)
    {
      String target = c.getTarget();
      if(target == null)
      {
        // Double quotes in the URI become %22 so they cannot end the quoted argument early.
        print("{\\field " + "{\\*\\fldinst HYPERLINK " + "\"" + (c.getURI()).replaceAll("\"", "%22") + "\"" + "}" + "{\\fldrslt ");
      }
      else
      {
        // The Java literal yields \\t in the RTF, which the field reads as its \t switch naming
        // the target frame.
        print("{\\field " + "{\\*\\fldinst HYPERLINK " + "\""
                          + (c.getURI()).replaceAll("\"", "%22") + "\"" +
                          " \\\\t " + "\"" + c.getTarget()+ "\"" + "}" +
                          "{\\fldrslt ");
      }
    }
    else
      print("}}");

  }

  private String idStr(String id) {
    // A null id would throw here.
    return id.replace('-', '_');
  }
    
  private void printLinkSrc(LinkSrc c) {

    // Type 0 opens an internal hyperlink whose \l switch points at a bookmark, and its fldrslt
    // stays open for the link text; other types close it.
    if (c.getLinkType() == 0)
      print("{\\field " + "{\\*\\fldinst HYPERLINK " + "\\\\l "
            + (idStr(c.getLinkID())).replaceAll("\"", "%22") + "}" +
            "{\\fldrslt ");
    else
      print("}}");
  }

  private void printLinkDest(LinkDest c) {
    // Start and end markers must come in pairs with the same id to enclose the bookmarked span.
    if (c.getLinkType() == 0)
      print("{\\*\\bkmkstart "+idStr(c.getLinkID())+"}");
    else
      print("{\\*\\bkmkend "+idStr(c.getLinkID())+"}");
  }
  
 /**
  * A null font gives an empty string, which callers test so they can skip empty groups. The
  * control words always follow this order: hidden, font number, size, bold, italic, underline,
  * strike, color, highlight. A 10.5 pt bold font gives \f<n>\fs21\b\cf<c>.
  */
 public String getTextAttr(Font font) {
    StringBuffer attr = new StringBuffer();
    if (font != null) {
      int style = font.getStyle();

      // Style bit 0x10 maps to \v, which hides the text.
      if ((style & 0x10) != 0)
        attr.append("\\v");
      
      attr.append("\\f" + mFontTable.getFontNo(font.getFamily()));
      String fontGenericFamily = font.getGenericFamily();
      
      // Only the first word of a multi-word generic family is kept, so "sans serif" becomes
      // "sans".
      if(fontGenericFamily.length() > 1 && fontGenericFamily.contains(" ")) {
         fontGenericFamily = fontGenericFamily.substring(0, fontGenericFamily.indexOf(" "));
      }

      // Side effect: each call records the family's generic family in the font table, even when
      // the caller then prints nothing.
      mFontTable.setFontGenericFamily(font.getFamily(), fontGenericFamily);

      // font-size is multiplied 2. Since the unit is 1/2 pt.
      attr.append("\\fs" + (int) (font.getSize() * 2f));      

      if ((style & 1) != 0)
        attr.append("\\b");

      if ((style & 2) != 0)
        attr.append("\\i");

      if ((style & 4) != 0)
        attr.append("\\ul");

      if ((style & 8) != 0)
        attr.append("\\strike");

      // A color index is always written, even when the font uses the default color.
      int color = mColorTable.getColorNo(font.getColor());
      attr.append("\\cf" + color);

      int bgcolor = font.getBGColor();
      // A background of -1 means none; a highlight equal to the enclosing cell's background is
      // skipped because the cell shading already shows it.
      if ( bgcolor != -1 &&
          (mCellAttr == null || bgcolor != mCellAttr.getBackGroundColor()) )
           attr.append("\\highlight" +
                       mColorTable.getColorNo(bgcolor));
    }
    return attr.toString();
  }

  private void printRTFText(String str) {
    print(escape(str));
  }

  private void printText(Text c) {
    String text = c.getText();
    Font font = c.getFont();
    String textAttr =  getTextAttr(font);

    // getTextAttr has already run above, so its font table side effect happens even for empty
    // text.
    if ((text == null) || (text.equals(""))) return;

    if (textAttr.equals("")) {
       printRTFText(text);
    } else {
       print("{" + textAttr + " ");
       printRTFText(text);
       print("}");
    }
  }

  private void printPageNumber(PageNumber pgn) {
    Font font = pgn.getFont();
    // \chpgn prints the current page number, grouped so the font attributes apply only to it.
    print("{" + getTextAttr(font) + " \\chpgn}");
  }

  /**
   * Paragraph properties are printed first and end with a single space, then checkContents runs,
   * then the chunks are printed in order.
   */
  public void render(Paragraph para, int nestLevel, CellAttribute ca) {
    float spaceBefore = para.getSpaceBefore();
    float spaceAfter = para.getSpaceAfter();
    float startMargin = para.getStartMargin();
    float endMargin = para.getEndMargin();

    String topBorderString =
           getBorderString(para.getTopBorderType(),
                        para.getTopBorderWidth());
    String bottomBorderString =
           getBorderString(para.getBottomBorderType(),
                        para.getBottomBorderWidth());
    String startBorderString =
           getBorderString(para.getStartBorderType(),
                        para.getStartBorderWidth());
    String endBorderString =
           getBorderString(para.getEndBorderType(),
                        para.getEndBorderWidth());
    float firstLineIndent = para.getFirstLineIndent();
    float lineHeight = para.getLineHeight();
    int lineSpacingType = para.getLineLineSpacingType();
    int topBorderColor = para.getTopBorderColor();
    int bottomBorderColor = para.getBottomBorderColor();
    int startBorderColor = para.getStartBorderColor();
    int endBorderColor = para.getEndBorderColor();
    int bgColor = para.getBackgroundColor();

    int align = para.getAlignment();
    float tabStops[] = para.getTabStops();
    int   tabStopTypes[] = para.getTabStopTypes();
    int   tabStopStyles[] = para.getTabStopStyles();
    boolean keepTogether = para.getKeepTogether();
    boolean keepWithNext = para.getKeepWithNext();

    // These fields must be set before any chunk is printed, because getTextAttr and printLeader
    // read them.
    mCellAttr = ca;
    mCurPara = para;
    
    Vector contents = para.getContents();

    //  start paragraph and make it not a part of a cell
    if (nestLevel == 0) {
       print("\\pard\\itap0");
    //  start paragraph and make it a part of a cell
    } else if (nestLevel == 1) {
       print("\\pard\\intbl");       
    //  start paragraph and make it a part of a nested cell
    } else {
       print("\\pard\\intbl\\itap" + nestLevel);  
    }

    if (isBidiLocale())
      print("\\rtlpar");
    
    // Under a bidi locale alignment 1 maps to \ql, otherwise to \qr; alignment 3 is always \qr.
    // Any other value prints nothing and keeps the \pard default.
    switch (align) {
    case 1:
      if (isBidiLocale())
        print("\\ql");
      else
        print("\\qr");
      break;
    case 2:
      print("\\qc");
      break;
    case 3:
      print("\\qr");
      break;
    case 4:
      print("\\qj");
      break;
    }

    if (firstLineIndent != 0) {
       print("\\fi" + twips(firstLineIndent));
    }

    // Type 0 resets spacing with \sl0. Type 1 gives a multiple of single spacing with \slmult1,
    // type 2 a positive "at least" height, and type 3 a negative value meaning an exact height.
    switch (lineSpacingType) {
    case 0:
      print("\\sl0");
      break;
    case 1:
      print("\\sl" + twips(lineHeight));
      print("\\slmult1");
      break;
    case 2:
      print("\\sl" + twips(lineHeight));
      print("\\slmult0");
      break;
    case 3:
      print("\\sl-" + twips(lineHeight));
      print("\\slmult0");
      break;
    }

    printParagrahSpace(spaceBefore, spaceAfter);
    printParagrahMargin(startMargin, endMargin);

    // A border color of 0 or below writes no \brdrcf, so the default border color applies; each
    // border is 20 twips from the text.
    if (topBorderString != null) {
      print("\\brdrt" + topBorderString + "\\brsp20");
      if (topBorderColor >0)
        print("\\brdrcf" + mColorTable.getColorNo(topBorderColor));
    }
    if (bottomBorderString != null) {
      print("\\brdrb" + bottomBorderString + "\\brsp20");
      if (bottomBorderColor >0)
        print("\\brdrcf" + mColorTable.getColorNo(bottomBorderColor));
    }

    if (startBorderString != null) {
      print("\\brdrl" + startBorderString + "\\brsp20");
      if (startBorderColor >0)
        print("\\brdrcf" + mColorTable.getColorNo(startBorderColor));
    }

    if (endBorderString != null) {
      print("\\brdrr" + endBorderString + "\\brsp20");
      if (endBorderColor >0)
        print("\\brdrcf" + mColorTable.getColorNo(endBorderColor));
    }

    // Shading uses only positive colors; a color of 0 or below leaves no background.
    if (bgColor > 0) {
      print("\\cbpat" + mColorTable.getColorNo(bgColor));
    } 
  
    if (keepWithNext)
      print("\\keepn"); 

    if (keepTogether)
      print("\\keep");

    // For each stop the leader style comes first, then the alignment type, then the position. Type
    // 4 is a bar tab written with \tb, with no \tx. The type and style arrays are indexed
    // alongside tabStops, so they must be at least as long.
    if (tabStops != null) {
       for (int i=0; i<tabStops.length; i++) {
          boolean genTx = true;
          switch (tabStopStyles[i]) {
            case 1:
               print("\\tldot");
               break;
            case 2:
               print("\\tlul");
               break;
            case 3:
               print("\\tlmdot");
               break;
            case 4:
               print("\\tlhyph");
               break;
          }

          switch (tabStopTypes[i]) {
           case 1:
              print("\\tqc");
              break;
            case 2:
               print("\\tqr");
               break;
            case 3:
               print("\\tqdec");
               break;
            case 4:
               print("\\tb" + twips(tabStops[i]));
               genTx = false;
               break;
          }
          if (genTx) {
             print("\\tx" + twips(tabStops[i]));
          }
       }
    }

    // The space ends the last control word so the content text that follows is not read as part of
    // it.
    print(" ");

    // Determine if a paragraph contains leaders
    checkContents(contents);
    
    for (int i=0;i<contents.size();i++) {
      Chunk c = (Chunk)contents.elementAt(i);
      printChunk(c);
    }
    
    // Only top-level paragraphs are ended here; inside a table the paragraph stays open.
    if (nestLevel == 0)
       printPar(para.getCurrentFont());
  }

  public void printPar(Font font) {
    
    // With a font, \par is placed inside the attribute group so the paragraph mark takes that
    // formatting.
    String textAttr = (font == null)? "" : getTextAttr(font);
    if (textAttr.equals(""))
       println("\\par");
    else
    println("{" + textAttr+"\\par}");
  }
  
  /**
   * Prints only spacing, alignment, keep flags and tab stops, with no \pard, nesting, margins,
   * borders or shading. It leaves mCurPara and mCellAttr as the last render call set them.
   */
  public void renderInList(Paragraph para, boolean generateListText) {
    float spaceBefore = para.getSpaceBefore();
    float spaceAfter = para.getSpaceAfter();
    int lineSpacingType = para.getLineLineSpacingType();
    float lineHeight = para.getLineHeight();
    boolean keepTogether = para.getKeepTogether();
    boolean keepWithNext = para.getKeepWithNext();

    // Bookmarks are printed ahead of the list text and removed from the paragraph's own vector.
    // The i-- keeps the index on the element that moved up, so two adjacent bookmarks are both
    // taken.
    if (generateListText) {
      // print all LinkDest items ahead of the list text and drop them from the contents
      Vector contents = para.getContents();
      for (int i = 0; i < contents.size(); i++) {
        Chunk c = (Chunk) contents.elementAt(i);
        if (c.getType() == 4) {
          printLinkDest((LinkDest)c);
          contents.removeElementAt(i);
          i--;
        }
      }
      // This group stays open while the chunks print, so they become the list text; the final
      // "\tab}" closes it.
      print("{\\listtext");
    }

    switch (lineSpacingType) {
    case 0:
      print("\\sl0");
      break;
    case 1:
      print("\\sl" + twips(lineHeight));
      print("\\slmult1");
      break;
    case 2:
      print("\\sl" + twips(lineHeight));
      print("\\slmult0");
      break;
    case 3:
      print("\\sl-" + twips(lineHeight));
      print("\\slmult0");
      break;
    }

    printParagrahSpace(spaceBefore, spaceAfter);

    int align = para.getAlignment();
    // Only alignment 1 under a bidi locale and alignment 4 print anything here; other values add
    // no alignment word.
    switch (align) {
       case 1:
          if (isBidiLocale())
            print("\\ql");
          break;
       case 4:
          print("\\qj");
          break;
    }    
     
    if (keepWithNext)
       print("\\keepn");
    if (keepTogether)
       print("\\keep");

    float tabStops[] = para.getTabStops();
    int   tabStopTypes[] = para.getTabStopTypes();
    int   tabStopStyles[] = para.getTabStopStyles();

    if (tabStops != null) {
       for (int i=0; i<tabStops.length; i++) {
          boolean genTx = true;
          switch (tabStopStyles[i]) {
            case 1:
               print("\\tldot");
               break;
            case 2:
               print("\\tlul");
               break;
            case 3:
               print("\\tlmdot");
               break;
            case 4:
               print("\\tlhyph");
               break;
          }
          
          switch (tabStopTypes[i]) {
            case 1:
               print("\\tqc");
               break;
            case 2:
                print("\\tqr");
               break;
            case 3:
               print("\\tqdec");
               break;
            case 4:
                print("\\tb" + twips(tabStops[i]));
                genTx = false;
                break;
          }
          
          if (genTx)
             print("\\tx" + twips(tabStops[i]));
       }
    }


    Vector contents = para.getContents();
    for (int i=0;i<contents.size();i++) {
      Chunk c = (Chunk)contents.elementAt(i);
      printChunk(c);
    }

    if (generateListText)
       print("\\tab}");
  }
  
  public void renderMarginParagraph(float size, int nestLevel) {
    // Prints a spacer paragraph holding one non-breaking space in font 0, sized size * 2 half
    // points, so its height follows size. A size of 6 gives \fs12. No \par is printed.
    if (nestLevel == 0) {
       print("\\pard\\itap0 {\\f0\\fs" +
            (int)(size * 2f) + " \\~}");
    } else if (nestLevel == 1) {
       print("\\pard\\intbl {\\f0\\fs" +
             (int)(size * 2f) + " \\~}");
    } else {
       print("\\pard\\intbl\\itap" + nestLevel + " {\\f0\\fs" +
             (int)(size * 2f) + " \\~}");
    }
    
  }

  private void printParagrahSpace(float spaceBefore, float spaceAfter) {
    // Zero values are skipped, so no \sb or \sa appears for them.
    if (spaceBefore != 0) {
       print("\\sb" + twips(spaceBefore));
    }
    if (spaceAfter != 0) {
       print("\\sa" + twips(spaceAfter));
    }
  }

  private void printParagrahMargin(float startMargin, float endMargin) {
    // Zero margins are skipped; nonzero ones become left and right indents in twips.
    if (startMargin != 0) {
       print("\\lin" + twips(startMargin));
    }
    if (endMargin != 0) {
       print("\\rin" + twips(endMargin));
    }
  }

  public void closeParagraph(int nestLevel) {
    //  \par is expected at the end of the paragraph if it is not a part of a paragraph 
    //  inside a table.

    if (nestLevel == 0) 
       printPar((mCurPara==null? null:
          mCurPara.getCurrentFont()));
  }
}
