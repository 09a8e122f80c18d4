/*
 * Turns the flow-generator calls into an ODT package. open writes the stored mimetype entry and
 * sets up a body stack of renderers that write into a temporary buffer; paragraphs and tables go
 * to that stack, or to the open table on top of it. A header or footer is captured on a separate
 * stack that uses the styles.xml style manager, and becomes part of the master page made by the
 * next newPage(PageInfo). PageStatus carries that master page, or a plain break, to the next body
 * paragraph or table. close assembles content.xml, styles.xml, meta.xml and the settings, and
 * writes the manifest last.
 */
package oracle.xdo.flowgenerator.odt;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.odt.table.ODTTable;
import oracle.xdo.flowgenerator.odt.table.TableRender;
import oracle.xdo.generator.util.XMLEscape;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * Writes the flowing document as an OpenDocument text (ODT): the body in content.xml, a master
 * page for each page setup with its header and footer in styles.xml, the pictures, settings,
 * meta data and manifest.
 */
public class ODTGenerator implements FlowGenerator
{
  /**
   * Namespace declarations and the ODF version, shared by the root elements of content.xml,
   * styles.xml and meta.xml.
   */
  private static final String NS =
    " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
    + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
    + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
    + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\""
    + " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
    + " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\""
    + " xmlns:xlink=\"http://www.w3.org/1999/xlink\""
    + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
    + " xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\""
    + " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\""
    + " office:version=\"1.2\"";

  private OutputStream mOutput;
  /**
   * True only when open(String) created the stream, so that close closes it; a caller's stream is
   * only flushed.
   */
  private boolean mCloseOutput;
  private ZIPWriter mZip;
  /**
   * Filled by entry(), by the paragraph renderers (newStack hands them this object) and by close,
   * and written last.
   */
  private ManifestXml mManifest = new ManifestXml();
  /**
   * One instance is shared with every ParagraphRender, so setProperties after open still reaches
   * renderers made earlier.
   */
  private ODTGenProps mProps = new ODTGenProps();
  /**
   * Each renderer takes the locale when its stack is made, so setLocale after open affects only
   * header and footer stacks started later.
   */
  private String mLocale = "en-US";
  private String mTitle;
  private ListStyleManager mListStyles;
  private Vector mErrors = new Vector();

  /**
   * Styles of the body, written into content.xml; mStylesStyles holds the header, footer, page
   * layout and master page styles for styles.xml.
   */
  private StyleManager mContentStyles = new StyleManager(false);
  private StyleManager mStylesStyles = new StyleManager(true);
  /**
   * Buffer holding the office:text body; close reads it back and decodes it as UTF-8.
   */
  private TmpOutputStream mBody;
  private ODTObjectStack mBodyStack;
  /**
   * The stack that content goes to: mBodyStack, or a header/footer stack between startHeader and
   * endHeader.
   */
  private ODTObjectStack mStack;
  private PageStatus mPageStatus = new PageStatus();
  /**
   * Keeps the first newPage() from asking for a break, so the document does not begin with an
   * empty page.
   */
  private boolean mFirstPage = true;
  private int mInitialPageNumber = -1;
  /** The header and footer (style:header / style:footer elements) for the next master page. */
  private String mHeader = "";
  private String mFooter = "";
  /**
   * The kind ("header" or "footer") opened by startHeader, which endHeader must match.
   */
  private String mHeaderKind;

  public void open(String filename) throws IOException
  {
    open(new FileOutputStream(filename));
    // Set after open(OutputStream), which resets it to false.
    mCloseOutput = true;
  }

  public void open(OutputStream os)
  {
    mOutput = os;
    mCloseOutput = false;
    mZip = new ZIPWriter(os);
    try
    {
      // the media type comes first and is stored, so that the package is recognized
      byte[] type = "application/vnd.oasis.opendocument.text".getBytes("US-ASCII");
      ZipEntry e = new ZipEntry("mimetype");
      // A STORED entry carries its size and CRC-32 in its header, so both are computed from the
      // bytes before putNextEntry.
      e.setMethod(ZipEntry.STORED);
      e.setSize(type.length);
      CRC32 crc = new CRC32();
      crc.update(type);
      e.setCrc(crc.getValue());
      mZip.putNextEntry(e);
      mZip.write(type);
      mZip.closeEntry();
    }
    catch (IOException ex)
    {
      // A failure is logged and listed in getErrors; the body stack is still set up so that later
      // calls have somewhere to write.
      Logger.log(ex);
      mErrors.addElement(ex.getMessage());
    }
    mBody = newOutput();
    mBodyStack = newStack(mBody, mContentStyles);
    mStack = mBodyStack;
  }

  private static TmpOutputStream newOutput()
  {
    TmpOutputStream out = new TmpOutputStream();
    out.setEncoding("UTF-8");
    return out;
  }

  private ODTObjectStack newStack(TmpOutputStream out, StyleManager styles)
  {
    // The paragraph and table renderers write to the same buffer with the same style manager, so
    // cells and paragraphs share one set of automatic styles.
    ParagraphRender pr = new ParagraphRender(out, mProps, mLocale, mManifest, mZip);
    pr.setStyleManager(styles);
    TableRender tr = new TableRender(pr, out, mLocale);
    tr.setStyleManager(styles);
    return new ODTObjectStack(pr, tr);
  }

  public void newPage(PageInfo pi)
  {
    // Without page info only a break is made, with the current master page.
    if (pi == null)
    {
      newPage();
      return;
    }
    mStack = mBodyStack;
    // With a pending header, the top margin is the header's distance from the edge and the
    // header-style margin below it fills the rest of the gap; the footer works the same way at the
    // bottom.
    String layout = "<style:page-layout-properties fo:page-width=\"" + pi.getPageWidth()
      + "pt\" fo:page-height=\"" + pi.getPageHeight() + "pt\" fo:margin-top=\""
      + (mHeader.length() > 0 ? pi.getHeaderFromEdge() : pi.getTopMargin())
      + "pt\" fo:margin-bottom=\"" + (mFooter.length() > 0 ? pi.getFooterFromEdge() : pi.getBottomMargin())
      + "pt\" fo:margin-left=\"" + pi.getStartMargin() + "pt\" fo:margin-right=\"" + pi.getEndMargin() + "pt\""
      + (pi.getPageWidth() > pi.getPageHeight() ? " style:print-orientation=\"landscape\"" : "")
      + (pi.getDirection() == PageInfo.DIRECTION_RTL ? " style:writing-mode=\"rl-tb\"" : "") + "/>";
    // Example: top margin 72 and header 36 from the edge give 72 - 36 - 14 = 22pt below the
    // header; a result below 0 becomes 0.
    if (mHeader.length() > 0)
      layout += "<style:header-style><style:header-footer-properties fo:min-height=\"0pt\" fo:margin-bottom=\""
        + Math.max(0, pi.getTopMargin() - pi.getHeaderFromEdge() - 14) + "pt\"/></style:header-style>";
    if (mFooter.length() > 0)
      layout += "<style:footer-style><style:header-footer-properties fo:min-height=\"0pt\" fo:margin-top=\""
        + Math.max(0, pi.getBottomMargin() - pi.getFooterFromEdge() - 14) + "pt\"/></style:footer-style>";
    // The page layout and master page go into the styles.xml style manager, and the returned
    // layout name links the master page to its layout.
    String layoutName = mStylesStyles.addPageLayout(layout);
    String master = mStylesStyles.addMasterPage(" style:page-layout-name=\"" + layoutName + "\">"
                                                + mHeader + mFooter);
    // The header and footer are used once; a later page setup has none unless they are set again.
    mHeader = "";
    mFooter = "";
    // The next body paragraph or table starts this master page without an extra break.
    mPageStatus.set(master, false);
    mFirstPage = false;
  }

  public void newPage()
  {
    mStack = mBodyStack;
    // Later pages keep the current master page and ask for a break before the next paragraph or
    // table; the name is null if no page setup has been given yet.
    if (!mFirstPage)
      mPageStatus.set(mPageStatus.getMasterPageName(), true);
    mFirstPage = false;
  }

  private void startHeader(String kind)
  {
    // A second start while a header or footer is already open is logged and ignored.
    if (mStack != mBodyStack)
    {
      Logger.log("start " + kind + " / end " + kind + " does not match.", 5);
      return;
    }
    mHeaderKind = kind;
    // A fresh buffer and the styles.xml style manager, so the header's styles land in styles.xml
    // beside the master page that will hold it.
    mStack = newStack(newOutput(), mStylesStyles);
  }

  private void endHeader(String kind)
  {
    // An end with no header open, or an end of the other kind, is logged and leaves the current
    // stack as it is.
    if (mStack == mBodyStack || !kind.equals(mHeaderKind))
    {
      Logger.log("start " + kind + " / end " + kind + " does not match.", 5);
      return;
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try
    {
      TmpOutputStream out = mStack.getParagraphRender().getOutput();
      out.outputTo(b);
      // The captured XML is wrapped in style:header or style:footer and kept until the next
      // newPage(PageInfo).
      String xml = "<style:" + kind + ">" + new String(b.toByteArray(), "UTF-8") + "</style:" + kind + ">";
      if (kind.equals("header"))
        mHeader = xml;
      else
        mFooter = xml;
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
    // Returns to the body even when reading the buffer failed, so later content is not lost into
    // the header stack.
    mStack = mBodyStack;
  }

  public void startHeader() { startHeader(HEADER_TYPE_NORMAL); }
  /**
   * The header type is not used; every kind becomes the single header element. The same holds for
   * footer types below.
   */
  public void startHeader(int headerType) { startHeader("header"); }
  public void endHeader() { endHeader("header"); }
  /**
   * Drops only the pending header; master pages already made keep theirs.
   */
  public void clearHeader() { mHeader = ""; }
  public void startFooter() { startFooter(FOOTER_TYPE_NORMAL); }
  public void startFooter(int footerType) { startHeader("footer"); }
  public void endFooter() { endHeader("footer"); }
  public void clearFooter() { mFooter = ""; }

  private PageStatus pageStatus()
  {
    // Page status applies only in the body; content inside a header or footer gets null.
    return mStack == mBodyStack ? mPageStatus : null;
  }

  public void addParagraph(Paragraph p)
  {
    // With no open table the paragraph is written directly; otherwise the innermost open table
    // object takes it.
    if (mStack.empty())
    {
      mStack.getParagraphRender().render(p, pageStatus());
      // Clearing after use makes the master page or break apply to this paragraph only.
      if (mStack == mBodyStack)
        mPageStatus.clear();
    }
    else
      ((FlowGenerator)mStack.peek()).addParagraph(p);
  }

  /**
   * Each list item is one paragraph of its label, a tab and its first body paragraph, indented by
   * the label offset; the other body paragraphs and nested lists follow.
   */
  public void addList(List list)
  {
    Vector items = list.getListItems();
    for (int i = 0; i < items.size(); i++)
    {
      ListItem item = (ListItem)items.elementAt(i);
      Vector bodies = item.getListBody();
      for (int j = 0; j < bodies.size(); j++)
      {
        Object body = bodies.elementAt(j);
        if (body instanceof List)
        {
          // Nested lists are flattened into more paragraphs, with margins taken from the nested
          // list's own values.
          addList((List)body);
          continue;
        }
        Paragraph para = (Paragraph)body;
        Paragraph p = para.cloneMe();
        // Example: list start 36, item indent 0, paragraph start 0 and label offset 18 give a
        // margin of 54; with the -18 first-line indent the label starts at 36 and the tab moves
        // the text to 54.
        p.setStartMargin(list.getStartMargin() + item.getLeftIndent() + para.getStartMargin()
                         + item.getLabelOffset());
        if (j == 0 && item.getListLabel() != null)
        {
          p.setFirstLineIndent(-item.getLabelOffset());
          // The label contents, then a tab, then the paragraph's own contents are appended to the
          // clone, in that order.
          p.getContents().addAll(item.getListLabel().getContents());
          p.getContents().addElement(new Tab(para.getCurrentFont()));
        }
        p.getContents().addAll(para.getContents());
        addParagraph(p);
      }
    }
  }

  public void startTable(TableAttribute ta)
  {
    // Only the outermost table is pushed here, together with the page status; a nested table is
    // started by the table that is open.
    if (mStack.empty())
      mStack.push(new ODTTable(ta, mStack, pageStatus()));
    else
      ((FlowGenerator)mStack.peek()).startTable(ta);
  }

  private FlowGenerator top(String what)
  {
    // Row, cell and end calls made outside any table are logged and dropped.
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct: " + what + " outside a table.", 5);
      return null;
    }
    return (FlowGenerator)mStack.peek();
  }

  public void endTable() { FlowGenerator g = top("end of table"); if (g != null) g.endTable(); }
  public void startRow() { startRow(null); }
  public void startRow(RowAttribute ra) { FlowGenerator g = top("row"); if (g != null) g.startRow(ra); }
  public void endRow() { FlowGenerator g = top("end of row"); if (g != null) g.endRow(); }
  public void startCell(CellAttribute ca) { FlowGenerator g = top("cell"); if (g != null) g.startCell(ca); }
  public void endCell() { FlowGenerator g = top("end of cell"); if (g != null) g.endCell(); }

  public Font getFont(String name, int style, float size, int fgcolor)
  {
    return new Font(name, style, size, fgcolor);
  }

  public Font getFont(String name, int style, float size, int fgcolor, int bgcolor)
  {
    return new Font(name, style, size, fgcolor, bgcolor);
  }

  public void setLocale(String locale)
  {
    // Null keeps the previous locale.
    if (locale != null)
      mLocale = locale;
  }

  public void setProperties(Properties props)
  {
    mProps.setProperties(props);
  }

  public void setDocumentTitle(String docTitle)
  {
    mTitle = docTitle;
  }

  public void setInitialPageNumber(int initialPgNum)
  {
    mInitialPageNumber = initialPgNum;
  }

  public void setDefaultTabWidth(float width)
  {
  }

  public void setListStyles(ListStyleManager listStyles)
  {
    mListStyles = listStyles;
  }

  public ListStyleManager getListStyles()
  {
    return mListStyles;
  }

  public void startHtmlDiv(String dir, Properties cssProperties)
  {
  }

  public void endHtmlDiv()
  {
  }

  public Vector getErrors()
  {
    return mErrors;
  }

  private void entry(String name, String xml) throws IOException
  {
    mZip.putNextEntry(new ZipEntry(name));
    // Every XML entry gets a UTF-8 declaration and is listed in the manifest as text/xml.
    mZip.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" + xml);
    mZip.closeEntry();
    mManifest.addFileEntry("text/xml", name);
  }

  public void close()
  {
    // This only logs; the package is still written from what has been buffered.
    if (!mStack.empty() || mStack != mBodyStack)
      Logger.log("close() is called in the middle of table, list or header.", 5);
    try
    {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      mBody.outputTo(body);
      // Font faces and automatic styles are read after the whole body has been rendered, so they
      // include every style its paragraphs and tables asked for.
      entry("content.xml", "<office:document-content" + NS + "><office:font-face-decls>"
            + mContentStyles.getFontFaceDecls() + "</office:font-face-decls><office:automatic-styles>"
            + mContentStyles.getAutomaticStyles() + "</office:automatic-styles><office:body><office:text>"
            + new String(body.toByteArray(), "UTF-8") + "</office:text></office:body></office:document-content>");
      // Defines the Standard paragraph style; the master pages come from every newPage(PageInfo)
      // call.
      entry("styles.xml", "<office:document-styles" + NS + "><office:font-face-decls>"
            + mStylesStyles.getFontFaceDecls() + "</office:font-face-decls><office:styles>"
            + "<style:style style:name=\"Standard\" style:family=\"paragraph\" style:class=\"text\"/>"
            + "</office:styles><office:automatic-styles>" + mStylesStyles.getAutomaticStyles()
            + "</office:automatic-styles><office:master-styles>" + mStylesStyles.getMasterStyles()
            + "</office:master-styles></office:document-styles>");
      // The title element is written only when a title was set, and the title is escaped.
      entry("meta.xml", "<office:document-meta" + NS + "><office:meta>"
            + (mTitle != null ? "<dc:title>" + XMLEscape.escape(mTitle) + "</dc:title>" : "")
            + "</office:meta></office:document-meta>");
      SettingsXml settings = new SettingsXml();
      settings.outputTo(mZip);
      mManifest.addFileEntry(settings);
      // The manifest is written last, so it lists every entry added before it, including the
      // settings.
      mManifest.outputTo(mZip);
      // finish completes the ZIP before the stream is closed or flushed.
      mZip.finish();
      if (mCloseOutput)
        mOutput.close();
      else
        mOutput.flush();
    }
    catch (IOException e)
    {
      // Write errors are logged and also listed in getErrors.
      Logger.log(e);
      mErrors.addElement(e.getMessage());
    }
  }
}
