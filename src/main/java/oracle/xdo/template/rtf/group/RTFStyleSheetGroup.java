package oracle.xdo.template.rtf.group;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.table.RTFTableCell;
import oracle.xdo.template.rtf.table.RTFTableRow;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Element;

/**
 * It parses the &lt;stylesheet&gt; group. No starttag and endtag will be
 * created as the styles are just used as a resource.
 */
public final class RTFStyleSheetGroup
  extends RTFGroup
  implements XSLFOConstants
{
  public static final String PROPERTY_NAME = "stylesheet";

  protected Hashtable  mStyleSheets    = null;
  protected Hashtable  mLists          = null;
  protected RTFStyleSheet mCurrentStyleSheet = null;
  protected RTFStyleSheet mDefaultTableStyleSheet = null;


  /**
   * Constructor.
   */
  public RTFStyleSheetGroup()
  {
    super(PROPERTY_NAME);

    mStyleSheets = new Hashtable(10, (float)0.75);
    mLists       = new Hashtable(10, (float)0.75);
    mLevel       = 0;
  }

  public Hashtable getStyleSheets()
  {
    return mStyleSheets;
  }

  /**
   * Converts a stylesheet to a list.
   */
  public RTFList getStyleSheetAsList(int listid)
  {
    // The cache maps a list id to the style sheet that carried "ls"; the first call replaces that
    // entry with the built list, so later calls return the same RTFList.
    Integer key = new Integer(listid);
    Object ss;
    if (mLists.containsKey(key))
    {
      ss = mLists.get(key);
      if (ss instanceof RTFList )
        return (RTFList)ss;
      RTFList list = new RTFList();
      applyStyleSheet((RTFStyleSheet)ss, list);
      mLists.put(key, list);

      return list;
    }
    else
    {
      // Null means no style sheet declared this list id.
      return null;
    }
  }


  /**
   * Applies a style sheet.
   */
  protected static void applyStyleSheet(RTFStyleSheet ss,
                                        RTFProperty source)
  {
    // Elements are either plain keyword strings, where "{" and "}" open and close nested groups,
    // or RTFParamKeyword objects for keywords with a numeric parameter; they are replayed in
    // stored order.
    Vector elements = ss.getElements();
    RTFParamKeyword  p;
    for (int i=0; i<elements.size(); i++)
    {
      Object o = elements.elementAt(i);

      if (o instanceof String)
      {
        String s = (String)o;
        if ("{".equals(s))
          source.begingroup();
        else if ("}".equals(s))
          source.endgroup();
        else
          source.parseKeyword(s);
      }
      else
      {
        // Any element that is not a String is assumed to be an RTFParamKeyword; another type
        // throws ClassCastException.
        p = (RTFParamKeyword)o;
        source.parseKeyword(p.getKeyword(), p.getParameter());
      }
    }
  }


  /**
   * Applies the style by writing the base style and then the style itself.
   * @param styleid The style keyword.
   * @param source  A paragraph/text where the style properties are written to.
   * @return The name of the style.
   */
  public String applyStyleSheet(String styleid, RTFProperty source)
  {
    RTFStyleSheet rtfss;

    // The lookup key is the style keyword, not the display name; an unknown keyword applies
    // nothing and returns an empty string.
    if (mStyleSheets.containsKey(styleid) )
    {
      rtfss = (RTFStyleSheet)mStyleSheets.get(styleid);
      // if the style is based on another style
      if (rtfss.getSbasedon() != 222 )
      {
        // concat elements from root/parent style
        applyStyleSheet(rtfss.getBaseTemplate(), source);
      }
      // The style's own elements are replayed after the base style's, so its settings win over
      // inherited ones. Only one level of base style is applied here.
      applyStyleSheet(rtfss, source);

      return rtfss.getStyleSheetName();
    }

    return "";
  }


  /**
   * Applies the style by style name.
   */
  public void applyStyleSheetByName(String stylename, RTFProperty source)
  {
    // Matching by name is a linear, case-insensitive scan; if several styles share a name,
    // whichever the hashtable yields first is applied.
    Enumeration enu = mStyleSheets.elements();
    RTFStyleSheet ss = null;

    while (enu.hasMoreElements())
    {
      ss = (RTFStyleSheet)enu.nextElement();
      if (stylename.equalsIgnoreCase(ss.getStyleSheetName()))
      {
        applyStyleSheet(ss, source);
        break;
      }
    }
  }


  /**
   * Applies the table style to the row until the first tscell keyword,
   * then to the cell.
   */
  protected final static void applyTableStyleSheet(RTFStyleSheet ss,
                                                   RTFProperty row,
                                                   RTFProperty cell)
  {
    boolean rowfinished   = false;
    // Output starts on the row and moves to the cell at the first tscell keyword. That keyword is
    // written to both the row and the cell, and all later elements go only to the cell.
    RTFProperty source        = row;
    RTFParamKeyword  p;
    String keyword = null;

    Vector elements = ss.getElements();

    for (int i=0; i<elements.size(); i++)
    {
      Object o = elements.elementAt(i);

      if (o instanceof String)
      {
        // String elements are passed as keywords here, so "{" and "}" are not treated as group
        // markers the way the other applyStyleSheet treats them.
        keyword = (String)o;
        source.parseKeyword(keyword);
      }
      else // keyword with parameter
      {
        p = (RTFParamKeyword)o;
        keyword = p.getKeyword();
        source.parseKeyword(keyword, p.getParameter());
        if (!rowfinished && keyword.startsWith("tscell"))
        {
          rowfinished = true;
          source = cell;
          source.parseKeyword(keyword, p.getParameter());
        }
      }
    }
  }

  protected final static void setDefaultCellAttributes(Element cell)
  {
    // Sets the RTF default values on the cell so they are not
    // taken over from the row.
    cell.setAttribute("padding",             "0pt 0pt 0pt 0pt");
    // Empty border values overwrite any border the row would pass on, so the cell starts without
    // borders.
    cell.setAttribute("background-color",    "#ffffff");
    cell.setAttribute("color",               "#000000");
    cell.setAttribute("border-top",          "");
    cell.setAttribute("border-bottom",       "");
    cell.setAttribute("border-start-style",  "");
    cell.setAttribute("border-start-width",  "");
    cell.setAttribute("border-start-color",  "");
    cell.setAttribute("border-end-style",    "");
    cell.setAttribute("border-end-width",    "");
    cell.setAttribute("border-end-color",    "");
  }

  /**
   * Creates the table template under the wrapper element.
   * @param doc  The document
   * @param ss   The table style
   * @param rows The table rows which contains the styles rows/cells
   */
  public final static Element createAutoFormatTemplate(XMLDocument doc, RTFStyleSheet ss, Vector rows)
  {
    // Null is returned when there is no style, no rows, or no sub-styles, so callers must handle a
    // missing template.
    int tr = rows.size();

    if (
        (ss == null) ||
        (tr  == 0)
       )
    {
      return null;
    }

    // Sub-styles are sorted first so that later ones in the order override earlier ones when
    // applyAutoFormat replays them.
    ss.sortSubStyleSheets();
    Vector subStyles = ss.getSubStyleSheets();
    int size = subStyles.size();
    if (size == 0)
    {
      return null;
    }

    // Finds all TBLLK styles of the root style
    boolean hasFRS = ss.hasFirstRowStyle();
    boolean hasFCS = ss.hasFirstColStyle();
    boolean hasLRS = ss.hasLastRowStyle();
    boolean hasLCS = ss.hasLastColStyle();

    RTFTableRow   firstRow = (RTFTableRow)rows.elementAt(0);
    RTFTableRow   lastRow  = (RTFTableRow)rows.elementAt(tr -1);

    // If one of the root/sub styles specifies the format flag, set true.
    boolean thrs  = firstRow.getTbllkhdrrows();
    boolean thcs  = firstRow.getTbllkhdrcols();
    // The last-row and last-column flags also turn on when the style defines such a sub-style; a
    // header column also turns on last-column handling.
    boolean tlrs  =  lastRow.getTbllklastrow() || hasLRS;
    boolean tlcs  =  lastRow.getTbllklastcol() || hasLCS || thcs;


    // To keep the template small, one representative row/cell is taken
    // for each position:
    //
    // F1, F2:    the first   one and second if first one for the banding is excluded;
    // L1, L2:    the last    one and penult  if last  one for the banding is excluded;
    // Odd, Even: the odd and even rows/cells for the banding;
    /* R1: NW     FR F6     NE
     * R2: FC                LC
     * R3:                   LC
     * R4:         LR
     * R5: SW      LR        SE
     *               ...
     * R-1 FC                LC
     * R  SW       LR        SE
     */
    RTFTableRow   oddRow     = thrs? (tr>1? (RTFTableRow)rows.elementAt(1) : firstRow): firstRow;
    RTFTableRow   evenRow    = thrs? (tr>2? (RTFTableRow)rows.elementAt(2) : firstRow): (tr>1? (RTFTableRow)rows.elementAt(1) : firstRow);

    // Gets all the row/cell for the style properties.
    Vector firstCells = firstRow.getCells();
    Vector  lastCells = lastRow.getCells();
    Vector   oddCells = oddRow.getCells();
    Vector  evenCells = evenRow.getCells();
    int fcs        = firstCells.size();
    int lcs        = lastCells.size();
    int ocs        = oddCells.size();
    int ecs        = evenCells.size();

    // Each row used here must have at least one cell; an empty cell vector throws here.
    RTFTableCell nwcl = (RTFTableCell)firstCells.elementAt(0);        // NW cell
    RTFTableCell necl = (RTFTableCell)firstCells.elementAt(fcs -1);   // NE cell
    // Cell positions follow the same rule as rows: with a header column the odd cell is index 1
    // and the even cell is index 2, otherwise 0 and 1, falling back to 0 when the row is too
    // short.
    RTFTableCell froccl = (RTFTableCell)firstCells.elementAt(thcs?(fcs>1?1:0):0);  // First row,odd  cell
    RTFTableCell freccl = (RTFTableCell)firstCells.elementAt(thcs?(fcs>2?2:0):(fcs>1?1:0));  // first row,even cell
    RTFTableCell swcl = (RTFTableCell)lastCells.elementAt(0);         // SW cell
    RTFTableCell secl = (RTFTableCell)lastCells.elementAt(lcs -1);    // SE cell
    RTFTableCell lroccl = (RTFTableCell)lastCells.elementAt(thcs?(lcs>1?1:0):0);  // Last  row, odd  cell
    RTFTableCell lreccl = (RTFTableCell)lastCells.elementAt(thcs?(lcs>2?2:0):(lcs>1?1:0));  // Last  row, even cell
    RTFTableCell fcorcl = (RTFTableCell)oddCells.elementAt(0);        // First cell, odd  row
    RTFTableCell fcercl = (RTFTableCell)evenCells.elementAt(0);       // First cell, even row
    RTFTableCell lcorcl = (RTFTableCell)oddCells.elementAt(ocs -1);   // Last  cell, odd  row
    RTFTableCell lcercl = (RTFTableCell)evenCells.elementAt(ecs -1);  // Last  cell, even row
    RTFTableCell oroccl = (RTFTableCell)oddCells.elementAt(thcs?(ocs>1?1:0):0);  // Odd  row, odd  cell
    RTFTableCell oreccl = (RTFTableCell)oddCells.elementAt(thcs?(ocs>2?2:0):(ocs>1?1:0));  // Odd  row, even cell
    RTFTableCell eroccl = (RTFTableCell)evenCells.elementAt(thcs?(ecs>1?1:0):0);  // Even row, odd  cell
    RTFTableCell ereccl = (RTFTableCell)evenCells.elementAt(thcs?(ecs>2?2:0):(ecs>1?1:0));  // Even row, even cell


    Element tmpl = FOTemplate.createXSLElement(doc, "template");
    // Spaces are replaced because the style name becomes the XSL template name, for example "Light
    // Grid" becomes "Light_Grid".
    tmpl.setAttribute("name", ss.getStyleSheetName().replace(' ', '_'));
    ss.setAutoFormatElement(tmpl);

    // Add all parameters
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "r"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "c"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "tr"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "tc"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "rhd"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "h"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "nrs"));
    tmpl.appendChild(FOTemplate.createXSLParamElement(doc, "cnt"));

    Element table;
    Element body;
    Element xrow;
    table = FOTemplate.createFOElement(doc, "table");
    body  = FOTemplate.createFOElement(doc, "table-body");
    xrow  = FOTemplate.createFOElement(doc, "table-row");

    // xsl:choose takes the first matching when, so corners are added before edges and edges before
    // banded body cells. Reordering these blocks changes which style wins.
    Element choose  = FOTemplate.createXSLElement(doc, "choose");

    table.appendChild(body);        //  table/table-body/table-row
    body.appendChild(xrow);
    tmpl.appendChild(choose);

    // Fixed conditions
    StringBuffer exp = new StringBuffer(100);
    StringBuffer vosb = new StringBuffer(50);   // Vertical:   odd
    StringBuffer vesb = new StringBuffer(50);   //             even
    StringBuffer hosb = new StringBuffer(50);   // Horizontal: odd
    StringBuffer hesb = new StringBuffer(50);   //             even

    // When a first column or first row is styled, parity is counted from index 1. For example,
    // with hasFCS, c=1 gives (1-1) mod 2 = 0, which is odd banding.
    vosb.append("(($c - ").append(hasFCS? "1":"0").append(") mod 2)=0");
    vesb.append("(($c - ").append(hasFCS? "1":"0").append(") mod 2)=1");
    hosb.append("(($r - ").append(hasFRS? "1":"0").append(") mod 2)=0");
    hesb.append("(($r - ").append(hasFRS? "1":"0").append(") mod 2)=1");

    // NW/NE/SW/SE cells
    if (thrs && thcs)
    {
      exp.setLength(0);
      exp.append("($r = 0) and ($c = 0)");
      createWHENStatement(doc, choose, rows, xrow, exp, "NW cl", firstRow, nwcl, tr, ss);
    }
    if (thrs && tlcs)
    {
      exp.setLength(0);
      // ">=" is used together with "- 1", so any index at or past the last position counts as the
      // last one.
      exp.append("($r = 0) and ($c >= $tc - 1)");
      createWHENStatement(doc, choose, rows, xrow, exp, "NE cl", firstRow, necl, tr, ss);
    }
    if (tlrs && thcs)
    {
      exp.setLength(0);
      exp.append("($r >= $tr - 1) and ($c = 0)");
      createWHENStatement(doc, choose, rows, xrow, exp, "SW cl", lastRow, swcl, tr, ss);
    }
    if (tlrs && tlcs)
    {
      exp.setLength(0);
      exp.append("($r >= $tr - 1) and ($c >= $tc - 1)");
      createWHENStatement(doc, choose, rows, xrow, exp, "SE cl", lastRow, secl, tr, ss);
    }

    // First/Last Row
    if (thrs)
    {
      exp.setLength(0);
      exp.append("($r = 0) and (").append(vosb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "First Row, odd Cl", firstRow, froccl, tr, ss);

      exp.setLength(0);
      exp.append("($r = 0) and (").append(vesb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "First Row, even Cl", firstRow, freccl, tr, ss);
    }
    if (tlrs)
    {
      exp.setLength(0);
      exp.append("($r >= $tr - 1) and (").append(vosb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "Last Row, odd Cl", lastRow, lroccl, tr, ss);

      exp.setLength(0);
      exp.append("($r >= $tr - 1) and (").append(vesb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "Last Row, even Cl", lastRow, lreccl, tr, ss);
    }

    // first|last cl
    if (thcs)
    {
      exp.setLength(0);
      exp.append("($c = 0) and (").append(hosb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "First cl, odd Row", oddRow, fcorcl, tr, ss);

      exp.setLength(0);
      exp.append("($c = 0) and (").append(hesb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "First cl, even Row", evenRow, fcercl, tr, ss);
    }
    if (tlcs)
    {
      exp.setLength(0);
      exp.append("($c >= $tc - 1) and (").append(hosb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "Last cl, odd Row", oddRow, lcorcl, tr, ss);

      exp.setLength(0);
      exp.append("($c >= $tc - 1) and (").append(hesb.toString()).append(")");
      createWHENStatement(doc, choose, rows, xrow, exp, "Last cl, even Row", evenRow, lcercl, tr, ss);
    }


    // Banded body cells
    exp.setLength(0);
    exp.append("(").append(vosb.toString()).append(") and (").append(hosb.toString()).append(")");                    // OOO
    createWHENStatement(doc, choose, rows, xrow, exp, "V/odd, H/odd", oddRow, oroccl, tr, ss);

    exp.setLength(0);
    exp.append("(").append(vesb.toString()).append(") and (").append(hosb.toString()).append(")");                    // EOO
    createWHENStatement(doc, choose, rows, xrow, exp, "V/even, H/odd", oddRow, oreccl, tr, ss);

    exp.setLength(0);
    exp.append("(").append(vosb.toString()).append(") and (").append(hesb.toString()).append(")");                    // OEE
    createWHENStatement(doc, choose, rows, xrow, exp, "V/odd, H/even", evenRow, eroccl, tr, ss);

    exp.setLength(0);
    exp.append("(").append(vesb.toString()).append(") and (").append(hesb.toString()).append(")");                    // EEE
    createWHENStatement(doc, choose, rows, xrow, exp, "V/even, H/even", evenRow, ereccl, tr, ss);

    return tmpl;
  }


  /**
   * Appends a when element to the choose element.
   * @param xrow       The newly created table row which contains 1 cell content.
   */
  protected final static void createWHENStatement(XMLDocument doc, Element choose,
                                                  Vector rows, Element xrow,
                                                  StringBuffer exp,
                                                  String comment, RTFTableRow row, RTFTableCell cell,
                                                  int tr, RTFStyleSheet ss)
  {
    Element xcell = FOTemplate.createFOElement(doc, "table-cell");
    // Create the statement
    xrow.appendChild(xcell);


    // Transforms rows and cells 
    // For each when statement, create a new element because applyAutoFormat will
    // change the value (because it could apply multiple statements!!
    // and save the immutable sources
    RTFTableRow cloneRow  = (RTFTableRow  )row.clone();
    RTFTableCell cloneCell = (RTFTableCell)cell.clone();

    // Substitute effective styles
    int r = rows.indexOf(row);
    int c = row.getCells().indexOf(cell);
    if ( (r >= 0) && (c >= 0) )
    {
      applyAutoFormat(ss, cloneRow, cloneCell, r, c, tr, row.getCells().size(), r - row.getIrowband());
    }
    cloneRow.getTransformedFO(doc, xrow, xcell);
    cloneCell.getTransformedFO(doc, xrow, xcell);

    // Appends the when elements now.
    Element when;
    choose.appendChild(doc.createComment(comment.toString()));
    when = createWHENElement(doc, exp, xcell);
    choose.appendChild(when);
    Element xcomment = FOTemplate.createXSLElement(doc, "comment");
    xcomment.appendChild(new XMLText(comment));
    // The xsl:comment is inserted before the cell so the label appears in the transformed output
    // as well as in the stylesheet.
    when.insertBefore(xcomment, when.getFirstChild());
  }

  protected final static Element createWHENElement(XMLDocument doc, StringBuffer exp, Element cell)
  {
    // Adds attributes to the cell
    cell.setAttribute("number-rows-spanned", "{$nrs}");
    cell.setAttribute("height", "{$h}");

    // Copies the cell content
    Element ct;
    ct = FOTemplate.createXSLElement(doc, "copy-of");
    ct.setAttribute("select", "$cnt");
    cell.appendChild(ct);


    Element when = FOTemplate.createXSLElement(doc, "when");
    when.setAttribute("test", exp.toString());
    when.appendChild(cell);

    return when;
  }


  /**
   * Applies the table autoformat of the style sheet to the row and cell.
   * @param row the clone of row
   */
  public final static void applyAutoFormat(RTFStyleSheet ss,
                                           RTFTableRow  row,          // clone of row
                                           RTFTableCell cell,         // clone of cell
                                           int          r, int c,     // r, c the current position
                                           int          tr, int tc,   // total row, total cell
                                           int          rheader)
  {
    if (ss == null)
      return;

    Vector subStyles = ss.getSubStyleSheets();

    RTFStyleSheet subss;
    int           type;

    // Table style types
    /*
     * 1  FC Odd
     * 2  FC Even
     * 3  Band(Odd) Row
     * 4  Band(Even) Row
     * 5  First cell
     * 6  Last cell
     * 7  FR
     * 8  LR
     * 9  NW (First(LC + FR)
     * 10 NE
     * 11 SW
     * 12 SE (Last(LC + LR))
     *
     * They could be applied to the same cell.
     */
    int size = subStyles.size();

    if (size > 0)
    {
      // Sorted again in case users call it directly
      ss.sortSubStyleSheets();
      // apply the statement first as COMBINED!!
      applyTableStyleSheet(ss, row, cell);
      for(int i =0; i < subStyles.size(); i++)
      {
        subss = (RTFStyleSheet)subStyles.elementAt(i);
        type = subss.getTableStyleSheetType();
        switch(type)
        {
          case 1:
            // Odd column banding skips c=0 when a first-column style exists, because that cell
            // belongs to the first column.
            if (((c - (ss.hasFirstColStyle()? 1:0)) % 2) == 0 && ((c > 0)||(!ss.hasFirstColStyle())))
              applyStyleSheet(subss, cell);
            break;

          case 2:
            // If b1(first col style)=0,  c=0 is a normal cell
            //                 if    =1,  c=0 is a fc cell
            if (((c - (ss.hasFirstColStyle()? 1:0)) % 2) == 1)
              applyStyleSheet(subss, cell);
            break;

          case 3:
            // rheader moves the band origin so the banding counts rows from the first non-header
            // row.
            if (((r - rheader) % 2) == 0)
              applyStyleSheet(subss, cell);
            break;
            
          case 4:
            // If b1(first row style)=0,  r=0 is a normal row
            //                 if    =1,  r=0 is a first row
            if (((r - rheader) % 2) == 1 && ((r - rheader > 0)||(!ss.hasFirstRowStyle())))
              applyStyleSheet(subss, cell);
            break;

          case 5:
            if ((c == 0) && (row.getTbllkhdrcols()))
              applyStyleSheet(subss, cell);
            break;

          case 6:
            if ((c >= tc - 1) && (row.getTbllklastcol()))
              applyStyleSheet(subss, cell);
            break;

          case 7:
            if ((r == 0) && (row.getTbllkhdrrows()))
              applyStyleSheet(subss, cell);
            break;

          case 8:
            // This test, like cases 11 and 12, uses the raw r.
            if ((r >= (tr - 1)) && (row.getTbllklastrow()))
              applyStyleSheet(subss, cell);
            break;

          case 9:
            if (((r <= 0) && (c == 0)) &&
                (row.getTbllkhdrrows() && row.getTbllkhdrcols()))
              applyStyleSheet(subss, cell);
            break;

          case 10:
            if (((r <= 0) && (c >= tc - 1)) && 
                (row.getTbllkhdrrows() && row.getTbllklastcol()))
              applyStyleSheet(subss, cell);
            break;

          case 11:
            if (((r >= tr - 1) && (c == 0)) &&
                (row.getTbllklastrow() && row.getTbllkhdrcols()))
              applyStyleSheet(subss, cell);
            break;

          case 12:
            if (((r >= tr - 1) && (c >= tc - 1)) &&
                (row.getTbllklastrow() && row.getTbllklastcol()))
              applyStyleSheet(subss, cell);
            break;

          default:
            break;
        }
      }
    }
  }


  @Override
  public void handleText(String text)
  {
    // Text is sent only at the top style level; text inside nested groups is dropped.
    if (mLevel < 2)
      mCurrentStyleSheet.parseText(text);
  }


  @Override
  public boolean handleKeyword(String keyword)
  {
    return mCurrentStyleSheet.parseKeyword(keyword);
  }


  @Override
  public boolean handleKeyword(String keyword, int parameter)
  {
    // A style carrying "ls" is recorded for that list id so getStyleSheetAsList can build the list
    // on demand. A repeated id keeps only the last style.
    if ("ls".equals(keyword))
    {
      mLists.put(new Integer(parameter), mCurrentStyleSheet);
    }

    return mCurrentStyleSheet.parseKeyword(keyword, parameter);
  }


  @Override
  public void begingroup()
  {
    // Level 1 is a single style entry; deeper groups belong to that entry and are passed to it.
    mLevel++;
    // create new style sheet
    if (mLevel < 2)
      mCurrentStyleSheet = new RTFStyleSheet(mStyleSheets);
    else
    {
      // add next group to current style sheet group
      mCurrentStyleSheet.begingroup();
    }
  }


  @Override
  public void endgroup()
  {
    if (mLevel == 1 )
    {
      // Adds to the store, keyed by the style sheet keyword.
      String key = mCurrentStyleSheet.getStyleSheetKeyword();
      RTFStyleSheet ss = (RTFStyleSheet)mStyleSheets.get(key);
      // A second entry with an existing keyword is kept as a sub-style of the first one, which is
      // how table conditional styles attach to their table style.
      if (ss != null)
      {
        ss.addSubStyleSheet(mCurrentStyleSheet);
      }
      else
      {
        RTFStyleSheet rtfss = mCurrentStyleSheet;
        String sk = rtfss.getStyleSheetKeyword();
        // A tsEX style with no base style (sbasedon 222) is remembered as the default table style;
        // a later one replaces an earlier one.
        if (rtfss.getSbasedon() == 222 &&  sk.startsWith("tsEX"))
          mDefaultTableStyleSheet = rtfss;
        mStyleSheets.put(sk, mCurrentStyleSheet);
      }
    }
    else
    {
      mCurrentStyleSheet.endgroup();
    }

    mLevel--;
  }
}
