/*
 * Writes one paragraph as WordprocessingML markup into the output of a DOCX part. render and
 * renderInList first emit a w:pPr block built by printpPr, then pass each content chunk to
 * printChunk, which dispatches on the chunk's type code to a printer for text, fields, links,
 * bookmarks, images, comments, tabs or breaks. Run formatting comes from the static getrPr, and
 * text is split into bidirectional runs so right-to-left pieces carry w:rtl. Bookmark numbers are
 * kept in a per-instance map so both ends of one link destination share a number, while image ids
 * and comment entries come from the SequentialNumber and CommentsXml handed in. renderInList lets
 * several source paragraphs share one w:p, so callers must flag the first and last of each group.
 */
package oracle.xdo.flowgenerator.docx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oracle.xdo.common.util.SequentialNumber;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.VerticalAlign;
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
import oracle.xdo.flowgenerator.docx.parts.CommentsXml;
import oracle.xdo.flowgenerator.docx.parts.Part;
import oracle.xdo.generator.util.Color;
import oracle.xdo.generator.util.XMLEscape;

/**
 * Renders paragraphs and their inline chunks for one output part; an instance keeps bookmark
 * numbering across every paragraph it renders, so one instance per part keeps bookmark ids
 * consistent within it.
 */
public class ParagraphRender extends Render {
    private MediaManager mMediaManager;
    /**
     * Number handed to the next bookmark name not seen before; starts at 0 and grows by one per
     * new name.
     */
    private int mNextLinkID = 0;
    /**
     * Maps a converted link id name to its Integer bookmark number, so a bookmark's start and end
     * resolve to the same w:id.
     */
    private HashMap mLinkIDs;
    /**
     * Counter supplied by the caller; each image takes its next value.
     */
    private SequentialNumber mImageIDs;
    /**
     * Collects comment bodies written elsewhere; printComment only writes the anchors that point
     * at them.
     */
    private CommentsXml mComments;

    public ParagraphRender(Part    curPart,
                           DOCXGenProps gprops,
                           String  locale,
                           MediaManager media,
                           SequentialNumber imageIDs,
                           CommentsXml comments) {

        // mOutPart, mOut and mLocale are inherited from Render; the output stream is taken once
        // from the part, and later print calls go to it.
        this.mOutPart  = curPart;
        this.mOut       = curPart.getOutput();
        this.mLocale    = locale;

        mNextLinkID = 0;
        mLinkIDs = new HashMap();

        mMediaManager = media;
        mImageIDs = imageIDs;

        mComments = comments;

    }

    private void printChunk(Chunk c, boolean isRTLPara) {
        switch (c.getType()) {
        // Codes 0 to 12, 14 and 15 each have a printer; any other code, 13 included, falls to the
        // default and writes nothing for that chunk.
        case 0 :
            printText((Text) c, isRTLPara);
            break;
        case 1 :
            printPageNumber((PageNumber) c);
            break;
        case 2 :
            printLeader((Leader) c);
            break;
        case 3 :
            printLinkSrc((LinkSrc) c);
            break;
        case 4 :
            printLinkDest((LinkDest) c);
            break;
        case 5 :
            printLinkURI((LinkURI) c);
            break;
        case 6 :
            printPageRef((PageRef) c);
            break;
        case 7 :
            printImage((Image) c);
            break;
        case 8 :
            printTextField((TextField) c);
            break;
        case 9 :
            printTotalNumberOfPages((TotalNumberOfPages) c);
            break;
        case 10 :
            printLineBreak((LineBreak) c);
            break;
        case 11 :
            printComment((Comment) c);
            break;
        case 12 :
            printTab((Tab) c);
            break;
        case 14:
            printDropDownField((DropDownField) c);
            break;
        case 15:
            printCheckBoxField((CheckBoxField) c);
            break;
        default :
        }
    }

    private void printComment(Comment c) {
        Font font = c.getFont();
        String rPr = getrPr(font, null);

        // The CommentsXml call stores the text, author and formatting and returns the id that ties
        // the anchors below to that stored comment.
        int id = mComments.addComment( c.getComment(),
                                       c.getAuthorID(),
                                       rPr );


        // Range start and end are written back to back, so the comment is attached to an empty
        // range at this point; the reference run that follows carries the same id.
        print("<w:commentRangeStart w:id=\"" + id + "\"/>");
        print("<w:commentRangeEnd w:id=\""   + id + "\"/>");
        print("<w:r>");

        print("<w:rPr>");
        print("<w:rStyle w:val=\"CommentReference\"/>");
        print("</w:rPr>");

        print("<w:commentReference w:id=\"" + id + "\"/>");
        print("</w:r>");
    }

    private void printImage(Image c) {
        // A new ImageRender is made per image, writing to the same part and media manager; the id
        // is drawn from the shared counter before rendering.
        ImageRender ir = new ImageRender(mOutPart, mMediaManager);
        ir.render(c, mImageIDs.next());
    }

    private void printPageRef(PageRef c) {

        Font font   = c.getFont();
        String rPr  = getrPr(font, null);
        // Passed through idStr so the PAGEREF target matches the bookmark name printLinkDest
        // writes for the same link id.
        String linkID = idStr(c.getLinkID());

        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"begin\"/>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:instrText>PAGEREF " + linkID + "</w:instrText>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"separate\"/>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        // Cached result shown until the field is updated: begin, instruction, separate, this value
        // and end make up one complex field, each piece in its own run with the same rPr.
        print("<w:t>0</w:t>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"end\"/>");
        print("</w:r>");
    }

    private void printLinkURI(LinkURI c) {

        // Link type 0 opens a hyperlink and any other type closes it; the closing chunk writes a
        // bare end tag, so chunks must arrive as matched open and close pairs.
        if (c.getLinkType() == 0) {
          String uri = c.getURI();
          // Registers the URI as an external hyperlink relationship on the current part and uses
          // the returned rId, so the address lives in the part's relationships rather than in the
          // element.
          String rId = mOutPart.addRel("http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink",
                                        uri,"External");
          String target = c.getTarget();
          if (target == null) {
            print("<w:hyperlink r:id=\""+rId+"\" "+
                  "w:history=\"1\">");
          } else {
            print("<w:hyperlink r:id=\""+rId+"\" "+
                  "w:tgtFrame=\"" + target + "\" "+
                  "w:history=\"1\">");
          }
        } else { // end <a>
          print("</w:hyperlink>");
        }

    }

    private void printLinkSrc(LinkSrc c) {

        if (c.getLinkType() == 0) {
            // Internal link: the anchor name goes through idStr so it equals the w:name of the
            // matching bookmark.
            print("<w:hyperlink w:anchor=\""+idStr(c.getLinkID())+"\" "+
                   "w:history=\"1\">");
        } else { // end <a>
             print("</w:hyperlink>");
        }

    }

    private void printLinkDest(LinkDest c) {

        // Both the start and end chunk call getIDNo with the same converted name, so they share a
        // number; e.g. the first destination "a-1" becomes "a_1" and gets 0, its end chunk looks
        // up "a_1" and reuses 0, and the next new name gets 1.
        String idName = idStr(c.getLinkID());
        int    idNo   = getIDNo(idName);

        if (c.getLinkType() == 0) {
            print("<w:bookmarkStart w:id=\""+idNo+"\" "+
                  "w:name=\""+idName+"\"/>");
        } else { // end <a>
            print("<w:bookmarkEnd w:id=\""+idNo+"\"/>");
        }
    }

    private String idStr(String id) {
        // Internal link ids contain "-"s, whereas DOCX doesn't
        // like those, so we will convert them to "_"
        return id.replace('-', '_');
    }

    private int getIDNo(String name) {
        // A null lookup means the name is new; it takes mNextLinkID, which is then advanced, and
        // otherwise the stored Integer is unboxed and returned.
        Integer idNo = (Integer)mLinkIDs.get(name);
        if (idNo == null) {
            int id = mNextLinkID++;
            mLinkIDs.put(name, Integer.valueOf(id));
            return id;
        } else {
            return idNo;
        }
    }

    private void printCheckBoxField(CheckBoxField c) {

        Font font   = c.getFont();
        String rPr  = getrPr(font, null);

        String fieldName    = c.getFieldName();
        boolean checked     = c.getDefaultValue();

        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"begin\">");
        print("<w:ffData>");
        print("<w:name w:val=\""+fieldName+"\"/>");
        print("<w:enabled/>");
        print("<w:calcOnExit w:val=\"0\"/>");
        print("<w:checkBox>");
        print("<w:sizeAuto/>");
        // The default is written as 0 every time; the model's default value only decides whether
        // w:checked is added.
        print("<w:default w:val=\"0\"/>");
        if (checked) {
            print("<w:checked/>");
        }
        print("</w:checkBox>");
        print("</w:ffData>");
        print("</w:fldChar>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:instrText>FORMCHECKBOX</w:instrText>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"end\"/>");
        print("</w:r>");
    }


    private void printTextField(TextField c) {

        Font font   = c.getFont();
        String rPr  = getrPr(font, null);

        String fieldName    = c.getFieldName();
        // Escaped once and reused both inside the w:default attribute and as the visible result
        // text between separate and end.
        String defaultText  = XMLEscape.escape(c.getDefaultText());
        String helpText     = XMLEscape.escape(c.getHelpText());

        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"begin\">");
        print("<w:ffData>");
        print("<w:name w:val=\""+fieldName+"\"/>");
        print("<w:enabled/>");
        print("<w:calcOnExit w:val=\"0\"/>");
        print("<w:statusText w:type=\"text\" w:val=\""+helpText+"\"/>");
        print("<w:textInput>");
        print("<w:default w:val=\""+defaultText+"\"/>");
        print("</w:textInput>");
        print("</w:ffData>");
        print("</w:fldChar>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:instrText>FORMTEXT</w:instrText>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"separate\"/>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        // The displayed result is the default text, so the field shows its default before any user
        // input.
        print("<w:t>"+defaultText+"</w:t>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"end\"/>");
        print("</w:r>");
    }

    private void printDropDownField(DropDownField c) {

        Font font   = c.getFont();
        String rPr  = getrPr(font, null);

        String fieldName        = c.getFieldName();
        int    defaultValue     = c.getDefaultValue();
        String[] listItems      = c.getListItems();

        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"begin\">");
        print("<w:ffData>");
        print("<w:name w:val=\""+fieldName+"\"/>");
        print("<w:enabled/>");
        print("<w:calcOnExit w:val=\"0\"/>");
        print("<w:ddList>");

        // A result is written only for a non-zero default index, so index 0 is left implicit.
        if (defaultValue != 0) {
            print("<w:result w:val=\""+defaultValue+"\"/>");
        }

        for (int i=0; i<listItems.length; i++) {
            String item = listItems[i];

            // Null and empty items are skipped, so the written list can be shorter than listItems;
            // e.g. {"A", "", "B"} writes only A and B. listItems itself must not be null.
            if ((item != null) && (!item.equals(""))) {
                print("<w:listEntry w:val=\""+
                      XMLEscape.escape(listItems[i])+
                      "\"/>");
            }
        }

        print("</w:ddList>");
        print("</w:ffData>");
        print("</w:fldChar>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:instrText>FORMDROPDOWN</w:instrText>");
        print("</w:r>");
        print("<w:r>");
        print(rPr);
        print("<w:fldChar w:fldCharType=\"end\"/>");
        print("</w:r>");
    }


    private void printPageNumber(PageNumber c) {


        Font font       = c.getFont();
        String rPr      = getrPr(font, null);

        print("<w:r>");
            print(rPr);
            print("<w:fldChar w:fldCharType=\"begin\"/>");
        print("</w:r>");
        print("<w:r>");
            print(rPr);
            // PAGE field in complex form; the cached result 1 below is shown until the page number
            // is recomputed.
            print("<w:instrText xml:space=\"preserve\"> PAGE   \\* MERGEFORMAT </w:instrText>");
        print("</w:r>");
        print("<w:r>");
            print(rPr);
            print("<w:fldChar w:fldCharType=\"separate\"/>");
        print("</w:r>");
        print("<w:r>");
            print(rPr);
            print("<w:t>1</w:t>");
        print("</w:r>");
        print("<w:r>");
            print(rPr);
            print("<w:fldChar w:fldCharType=\"end\"/>");
        print("</w:r>");

    }

    private void printTotalNumberOfPages(TotalNumberOfPages c) {


        Font font       = c.getFont();
        String rPr      = getrPr(font, null);

        // NUMPAGES uses the simple-field form, with one run holding the cached result 1 and the
        // chunk's formatting.
        print("<w:fldSimple w:instr=\" NUMPAGES   \\* MERGEFORMAT \">");
        print("<w:r>");
            print(rPr);
            print("<w:t>1</w:t>");
        print("</w:r>");
        print("</w:fldSimple>");

    }

    public static String getHighlightColorString(int color) {
        // Only exact RGB matches get a name and every other value returns "none"; e.g. 0x00FF0000
        // gives "red" while 0x00FE0000 gives "none".
        String colStr = "none";
        switch (color) {
            case 0x00000000: colStr = "black"; break;
            case 0x00000080: colStr = "darkBlue"; break;
            case 0x000000FF: colStr = "blue"; break;
            case 0x00008000: colStr = "darkGreen"; break;
            case 0x00008080: colStr = "darkCyan"; break;
            case 0x0000FF00: colStr = "green"; break;
            case 0x0000FFFF: colStr = "cyan"; break;
            case 0x00800000: colStr = "darkRed"; break;
            case 0x00800080: colStr = "darkMagenta"; break;
            case 0x00808000: colStr = "darkYellow"; break;
            case 0x00808080: colStr = "darkGray"; break;
            case 0x00C0C0C0: colStr = "lightGray"; break;
            case 0x00FF0000: colStr = "red"; break;
            case 0x00FF00FF: colStr = "magenta"; break;
            case 0x00FFFF00: colStr = "yellow"; break;
            case 0x00FFFFFF: colStr = "white"; break;
            default:
        }
        return colStr;
    }

    public static String getrPr(Font font, VerticalAlign valign) {
        return getrPr(font, valign, false);
    }

    public static String getrPr(Font font, VerticalAlign valign, boolean isRTLRun) {

        StringBuffer attr = new StringBuffer();

        // A w:rPr element is returned in every case; with a null font, null valign and no RTL flag
        // it is an empty w:rPr pair.
        attr.append("<w:rPr>");

        if (font != null) {

            int      style   = font.getStyle();
            String   family  = font.getFamily();

            // Times New Roman sets no eastAsia font, while every other family fills all four
            // slots; family must be non-null.
            if (family.equals("Times New Roman")) {
                attr.append("<w:rFonts w:ascii=\""   + family + "\" "+
                                   "w:hAnsi=\""   + family + "\" "+
                                   "w:cs=\""      + family + "\"/>");
            } else {
                attr.append("<w:rFonts w:ascii=\""   + family + "\" "+
                                   "w:hAnsi=\""   + family + "\" "+
                                   "w:eastAsia=\""+ family + "\" "+
                                   "w:cs=\""      + family + "\"/>");
            }

            // should set both styles and CS equivalents
            if ((style & 1) != 0) {
                // Style bits as tested here: 1 bold, 2 italic, 4 underline, 8 strike, 0x10 vanish.
                // The appends follow the sequence order the WordprocessingML schema gives rPr
                // children, so a new property belongs at its schema position.
                attr.append("<w:b/><w:bCs/>");
            }
            if ((style & 2) != 0) {
                attr.append("<w:i/><w:iCs/>");
            }
            if ((style & 8) != 0) {
                attr.append("<w:strike/>");
            }
            if ((style & 0x10) != 0) {    // vanish
                attr.append("<w:vanish/>");
            }

            // Text colour is written in every case whenever a font is present.
            String color = Color.toHexString(font.getColor());
            attr.append("<w:color w:val=\"" + color + "\"/>");

            // w:sz counts half-points, and the cast truncates; e.g. 10.5 gives 21 and 10.3 gives
            // 20.
            int size = (int) (font.getSize() * 2);
            attr.append("<w:sz w:val=\"" + size + "\"/>");

            int bgcolor = font.getBGColor();
            // -1 means no background; any other value goes through the highlight name table, which
            // may yield "none".
            if (bgcolor != -1) {
                String bgColorStr = getHighlightColorString(bgcolor);
                attr.append("<w:highlight w:val=\"" + bgColorStr + "\"/>");
            }

            if ((style & 4) != 0) {
                attr.append("<w:u w:val=\"single\"/>");
            }
        } // end font != null

        // Only align codes 3 and 4 produce w:vertAlign; every other code leaves it out.
        if (valign != null) {
            int align = valign.getAlign();
            switch ( align )
            {
              case 3:
                attr.append("<w:vertAlign w:val=\"subscript\"/>");
                break;
              case 4:
                attr.append("<w:vertAlign w:val=\"superscript\"/>");
                break;
            }
        }

        // Added last so w:rtl follows the other properties, as the schema order requires.
        if (isRTLRun) {
            attr.append("<w:rtl/>");
        }

        attr.append("</w:rPr>");

        return attr.toString();
    }


    private void printText(Text c, boolean isRTLPara) {

        String  text        = c.getText();
        Font    font        = c.getFont();
        VerticalAlign valign = c.getVAlign();
        // Both variants are built once per chunk so each split run just picks one instead of
        // rebuilding properties.
        String  rPr         = getrPr(font, valign, false);    // for LTR runs
        String  RTLrPr      = getrPr(font, valign,      true);    // for RTL runs

        // The splitter uses the paragraph's base direction; each returned RunString says whether
        // its piece is right-to-left, which selects RTLrPr or rPr.
        ArrayList runs = BidiRunSplitter.splitIntoRuns(text, isRTLPara);
        for (int i = 0; i < runs.size(); i++)
        {
            RunString str = (RunString) runs.get(i);
            printRun(str.getText(), str.isRTL() ? RTLrPr : rPr);
        }
    }


    private void printRun(String text, String rPr)
    {
        String s =  XMLEscape.escape(text);

        print("<w:r>");
        print(rPr);

        // Leading or trailing spaces or tabs need xml:space="preserve", otherwise that edge
        // whitespace of w:t may be discarded; runs without them use the plain element.
        if (s.startsWith(" ") || s.endsWith(" ") ||
            s.startsWith("\t")|| s.endsWith("\t")) {
            print("<w:t xml:space=\"preserve\">"+s+"</w:t>");
        } else {
            print("<w:t>"+s+"</w:t>");
        }


        print("</w:r>");

    }


    private void printTab(Tab c) {


        Font font       = c.getFont();
        String rPr      = getrPr(font, null);

        print("<w:r>");
            print(rPr);
            print("<w:tab/>");
        print("</w:r>");
    }

    private void printLeader(Leader c) {
        // A leader is a bare tab with no run properties; its dots come from the dotted tab stop
        // printTabs adds when hasLeader finds a leader chunk.
        print("<w:r>");
            print("<w:tab/>");
        print("</w:r>");
    }

    private void printLineBreak(LineBreak c) {

        print("<w:r>");
            print("<w:br/>");
        print("</w:r>");
    }

    /**
     * Format a border as DOCX border attributes
     * @param style border style
     * @param width border width
     * @param color border color
     * @return border att string, or null when no border is drawn
     */
    protected String getBorderString(int style, float width, int color) {

        String val = null;    // <w:val>

        // Styles 0 and 1 map to no border, codes without a case fall back to "single", and double
        // and triple also rescale the width.
        switch (style) {

        case 0:
        case 1:
            val = null; break;

        case 2:
            val = "dotted"; break;

        case 3:
            val = "dashed"; break;

        case 5:
            val = "dotDash";break;

        case 6:
            val = "dotDotDash";break;

        case 7:
            val = "single"; break;

        case 8:
            // Width is divided by 3 for double (and by 5 for triple below) before the eighth-point
            // conversion; e.g. double at 1.5 becomes 0.5 and sz 4.
            val = "double"; width/=3f;break;

        case 4:
            val = "dashSmallGap"; break;

        case 13:
            val = "triple";width/=5f; break;

        default:
            val = "single"; break;
        }

        // default value
        if ((val == null) || (width <= 0)) {
            // A border needs a style that maps to a value and a positive width after any division;
            // e.g. style 7 with width 0 returns null.
            return null;
        }

        // convert points to eighths of a point
        int sz = Math.round(width*8);
        // A negative colour writes w:color="auto"; any other value is written as hex.
        if (color >= 0) {
            String colStr = Color.toHexString(color);

            return "w:val=\""+val+"\" "+
                   "w:sz=\""+sz+"\" "+
                   "w:space=\"1\" "+
                   "w:color=\""+colStr+"\"";

        } else {

            return "w:val=\""+val+"\" "+
                   "w:sz=\""+sz+"\" "+
                   "w:space=\"1\" "+
                   "w:color=\"auto\"";
        }
    }

    private void printBorders(Paragraph para, StringBuffer pPr) {

        // Start and end borders are written as w:left and w:right below regardless of paragraph
        // direction.
        String topBorderString      = getBorderString(para.getTopBorderType(),
                                                  para.getTopBorderWidth(),
                                                  para.getTopBorderColor());

        String bottomBorderString   = getBorderString(para.getBottomBorderType(),
                                                  para.getBottomBorderWidth(),
                                                  para.getBottomBorderColor());


        String startBorderString    = getBorderString(para.getStartBorderType(),
                                                  para.getStartBorderWidth(),
                                                  para.getStartBorderColor());


        String endBorderString      = getBorderString(para.getEndBorderType(),
                                                  para.getEndBorderWidth(),
                                                  para.getEndBorderColor());

        // No w:pBdr element is written unless at least one side has a border.
        if ( (topBorderString == null) &&
             (bottomBorderString == null) &&
             (startBorderString == null) &&
             (endBorderString == null)
           )
            return;

        pPr.append("<w:pBdr>");

        if (topBorderString != null) {
            pPr.append("<w:top "+topBorderString+" />");
        }

        if (bottomBorderString != null) {
            pPr.append("<w:bottom "+bottomBorderString+" />");
        }

        if (startBorderString != null) {
            pPr.append("<w:left "+startBorderString+" />");
        }

        if (endBorderString != null) {
            pPr.append("<w:right "+endBorderString+" />");
        }

        pPr.append("</w:pBdr>");
    }



    private void printTabs(Paragraph para, StringBuffer pPr, boolean hasLeader) {

        float[] tabStops        = para.getTabStops();
        int[]   tabStopTypes    = para.getTabStopTypes();
        int[]   tabStopStyles   = para.getTabStopStyles();

        // With no tab stops, a leader still needs a dotted stop to fill to, so a default one at
        // position 6000 is written; otherwise nothing is added.
        if ((tabStops == null) || (tabStops.length == 0)) {
            if (hasLeader) { // set a default dotted tab stop for the leader
                pPr.append("<w:tabs>"+
                           "<w:tab w:leader=\"dot\" w:pos=\"6000\"/>"+
                           "</w:tabs>");
            }
            return;
        }

        pPr.append("<w:tabs>");

        for (int i=0; i<tabStops.length; i++) {
            int pos  = twips(tabStops[i]);
            int type = tabStopTypes[i];
            int style = tabStopStyles[i];

            pPr.append("<w:tab");

            switch (type) {
            case 0:
                pPr.append(" w:val=\"left\""); break;
            case 1:
                pPr.append(" w:val=\"center\""); break;
            case 2:
                pPr.append(" w:val=\"right\""); break;
            case 3:
                pPr.append(" w:val=\"decimal\""); break;
            case 4:
                pPr.append(" w:val=\"bar\""); break;
            default:
            }

            // Bar tabs get no leader; other types take one from style 1 to 4, and style 0 or
            // unknown codes add none. tabStopTypes and tabStopStyles must be at least as long as
            // tabStops.
            if (type != 4) {
                switch (style) {
                case 1:
                    pPr.append(" w:leader=\"dot\""); break;
                case 2:
                    pPr.append(" w:leader=\"underscore\""); break;
                case 3:
                    pPr.append(" w:leader=\"middleDot\""); break;
                case 4:
                    pPr.append(" w:leader=\"hyphen\""); break;
                default:
                }
            }

            pPr.append(" w:pos=\""+pos+"\"/>");
        }

        // Only the last listed stop is compared; e.g. with a leader chunk and a last stop
        // converting to 2880, an extra dotted stop at 6000 is appended after the others.
        if (hasLeader && (twips(tabStops[tabStops.length-1]) < 6000)) {
            pPr.append("<w:tab w:leader=\"dot\" w:pos=\"6000\"/>");
        }

        pPr.append("</w:tabs>");
    }

    private boolean hasLeader(Vector contents) {
        for (int i=0; i<contents.size(); i++) {
            Chunk c = (Chunk) contents.elementAt(i);
            // Type code 2 is the one printChunk sends to printLeader.
            if (c.getType() == 2) return true;
        }
        return false;
    }

    public void render(Paragraph para) {

        // Properties are written right after the opening tag and before any content; the direction
        // printpPr returns decides how each text chunk is split into runs.
        println("<w:p>");

        //Print paragraph properties
        boolean isRTLPara = printpPr(para, -1, -1);

        // Print paragraph content
        Vector contents = para.getContents();
        for (int i=0; i<contents.size(); i++) {
            Chunk c = (Chunk) contents.elementAt(i);
            printChunk(c, isRTLPara);
        }
        println("</w:p>");
    }

    public void renderInList(Paragraph para, int listStyle, int listLevel,
                             boolean isFirstPara, boolean isLastPara) {

        boolean isRTLPara = false;
        // Only the first paragraph of a group opens w:p and writes properties, including list
        // numbering; later ones keep isRTLPara false, so their text is split with a left-to-right
        // base.
        if (isFirstPara)
        {
            println("<w:p>");
            isRTLPara = printpPr(para, listStyle, listLevel);
        }

        // Paragraph content
        Vector contents = para.getContents();
        for (int i=0; i<contents.size(); i++) {
            Chunk c = (Chunk) contents.elementAt(i);
            printChunk(c, isRTLPara);
        }

        if (isLastPara)
        {
            println("</w:p>");
        } else {
            // Non-last paragraphs end with a line-break run instead of closing, so a group of
            // three produces one w:p holding two w:br runs.
            print("<w:r><w:br/></w:r>");
        }

    }

    private boolean printpPr(Paragraph para, int listStyle, int listLevel)
    {
        float   spaceBefore         = para.getSpaceBefore();
        float   spaceAfter          = para.getSpaceAfter();
        float   startMargin         = para.getStartMargin();
        float   endMargin           = para.getEndMargin();
        float   firstLineIndent     = para.getFirstLineIndent();
        float   lineHeight          = para.getLineHeight();

        int     lineSpacingType     = para.getLineLineSpacingType();
        int     bgColor             = para.getBackgroundColor();
        int     align               = para.getAlignment();
        boolean keepTogether        = para.getKeepTogether();
        boolean keepWithNext        = para.getKeepWithNext();

        boolean inList              = false;
        // A negative listStyle, as render passes with -1, means not in a list; otherwise listStyle
        // becomes w:numId and listLevel w:ilvl.
        if (listStyle >= 0) {
            inList = true;
        }

        boolean isRTLPara = false;     // LTR by default
        // Direction 0 is left-to-right, 1 right-to-left, and 2 follows isBidiLocale; any other
        // code keeps the left-to-right default.
        switch (para.getDirection())
        {
          case 0:
            isRTLPara = false;
            break;
          case 1:
            isRTLPara = true;
            break;
          case 2:
            if (isBidiLocale())
            {
              isRTLPara = true;
            } else {
              isRTLPara = false;
            }
            break;
        }

        StringBuffer pPr = new StringBuffer();

        if (keepWithNext) {
            pPr.append("<w:keepNext/>");
        }
        if (keepTogether) {
            pPr.append("<w:keepLines/>");
        }

        // Defines the properties for a numbered list
        if (inList) {
            pPr.append("<w:numPr>");
            pPr.append("<w:ilvl w:val=\""+listLevel+"\"/>");
            pPr.append("<w:numId w:val=\""+listStyle+"\"/>");
            pPr.append("</w:numPr>");
        }


        // Print paragraph borders
        printBorders(para, pPr);

        // Paragraph tabs
        Vector contents = para.getContents();
        printTabs(para, pPr, hasLeader(contents));

        if (isRTLPara) {
            pPr.append("<w:bidi/>");
        }

        // Spacing
        StringBuffer buf = new StringBuffer();
        // Zero values are treated as unset, and w:spacing is written only if at least one
        // attribute was collected.
        if (spaceBefore != 0) {
            buf.append(" w:before=\""+twips(spaceBefore)+"\"");
        }
        if (spaceAfter != 0) {
            buf.append(" w:after=\""+twips(spaceAfter)+"\"");
        }


        // Line spacing types 1, 2 and 3 map to auto, atLeast and exact rules with lineHeight
        // converted by twips; other types leave line spacing unset.
        switch (lineSpacingType) {
        case 1:
            buf.append(" w:line=\""+twips(lineHeight)+"\""+
                         " w:lineRule=\"auto\"");
            break;
        case 2:
            buf.append(" w:line=\""+twips(lineHeight)+"\""+
                        " w:lineRule=\"atLeast\"");
            break;
        case 3:
            buf.append(" w:line=\""+twips(lineHeight)+"\""+
                          " w:lineRule=\"exact\"");
            break;
        default:
        }

        if (buf.length() > 0) {
            pPr.append("<w:spacing"+buf.toString()+"/>");
        }

        // Indentaion
        buf = new StringBuffer();
        if (firstLineIndent != 0) {
            buf.append(" w:firstLine=\""+twips(firstLineIndent)+"\"");
        }
        if (startMargin != 0) {
            buf.append(" w:left=\""+twips(startMargin)+"\"");
        }

        if (endMargin != 0) {
            buf.append(" w:right=\""+twips(endMargin)+"\"");
        }
        // Indentation is left out entirely for list paragraphs, even when margins or a first-line
        // indent are set.
        if ((buf.length() > 0) && !inList) {
            pPr.append("<w:ind"+buf.toString()+"/>");
        }

        // Alignment 1 is right, 2 center, 3 right except in right-to-left paragraphs, 4 justified;
        // 0 and other codes write no w:jc.
        switch (align) {
        case 1:
            pPr.append("<w:jc w:val=\"right\" />");
            break;
        case 2:
            pPr.append("<w:jc w:val=\"center\" />");
            break;
        case 3:
         // Right alignment for RTL paragraphs means LEFT
            if (isRTLPara) {
                 pPr.append("<w:jc w:val=\"left\" />");
             } else {
                 pPr.append("<w:jc w:val=\"right\" />");
            }
            break;
        case 4:
            pPr.append("<w:jc w:val=\"both\" />");
            break;
        default:
        }

        // Paragraph background color
        if (bgColor >= 0) {
            // A negative background colour writes no shading; otherwise a clear pattern is filled
            // with the colour.
            String colStr = Color.toHexString(bgColor);
            pPr.append("<w:shd w:val=\"clear\" w:color=\"auto\" "+
                        "w:fill=\""+colStr+"\" />");
        }

        // Text attributes
        String textAttr = getrPr(para.getCurrentFont(),null);
        // This rPr inside pPr formats the paragraph mark, using the paragraph's current font with
        // no vertical alignment.
        pPr.append(textAttr);

        // Written as a single string so the properties land after the w:p open tag; the direction
        // is returned for the caller's chunk loop.
        print("<w:pPr>"+pPr.toString()+"</w:pPr>");

        return isRTLPara;
    }

    public void renderMarginParagraph(float size) {
        // Writes an empty paragraph whose only property is the mark's size in half-points, e.g. 6
        // gives sz 12, so the empty line's height follows that font size.
        int sz = (int) (size * 2);

        print("<w:p>");
        print("<w:pPr>");

        print("<w:rPr>");
        print("<w:sz w:val=\"" + sz + "\"/>");
        print("</w:rPr>");

        print("</w:pPr>");
        print("</w:p>");
    }

}
