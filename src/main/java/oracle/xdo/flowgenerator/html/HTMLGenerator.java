package oracle.xdo.flowgenerator.html;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.flowgenerator.html.table.HTMLFTable;
import oracle.xdo.flowgenerator.html.table.TableRender;
import oracle.xdo.generator.pdf.PropsUtil;

/**
 * HTML document generator.
 *
 */
public class HTMLGenerator implements FlowGenerator
{
  public final static String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/html/HTMLGenerator.java /main/12 2016/06/06 12:43:32 devuser Exp $";

  protected static final int S_IN_BODY = 0;

  // In Header/Footer Region
  private static final int S_IN_HEADER = 1;
  private static final int S_IN_FOOTER = 2;

  // internal session status
  protected int mStatus;

  // stack object to store HTMLTable object
  protected HTMLObjectStack mStack = null;

  // To render paragraph
  private ParagraphRender mParaRender = null;

  // To render tables
  private TableRender mTableRender = null;

  // To render list
  private ListRender mListRender = null;

  // To render CSS
  protected CSS mCSS = null;

  // End-of-Line character
  private String EOL = "\r\n";

  private String mOutputFilePath;

  /**
   * output stream to output the final result.
   */
  protected OutputStream mOut;

  /**
   * temp stream to store documents. The temporary content will be copied into
   * the above mOut at close().
   */
  protected TmpWriter mTmpOut;

  /**
   * temp writer for document body.
   */
  protected TmpWriter mBodyOut = null;

  /**
   * temp writer for header.
   */
  private TmpWriter mHeaderOut = null;

  /**
   * temp writer for first header.
   */
  private TmpWriter mHeaderFirstOut = null;

  /**
   * temp writer for footer.
   */
  private TmpWriter mFooterOut = null;
  /**
   * temp writer for last footer.
   */
  private TmpWriter mFooterLastOut = null;

  private boolean mIsFirstPage;
  private boolean mCloseStreamWhenDone = false;

  // HTML Generator property
  protected HTMLGenProps mProps;

  // Property for page layout
  private String mLocale;
  private String mDocumentTitle;
  private PageInfo mCurPageInfo;

  /**
   * True if we need to add the JavaScript support for show/hide/autohide
   * functions. Default is set to false.
   */
  private boolean mIsAddShowHideJavaScript = false;

  /**
   * Constructor.
   */
  public HTMLGenerator()
  {
    initProperties();
  }

  /**
   * Configure properties with default values.
   */
  protected void initProperties()
  {
    mProps = new HTMLGenProps();

    mLocale = "en-US";
    mDocumentTitle = null;
    mStatus = S_IN_BODY;
    mCurPageInfo = null;
  }

  /**
   * Initialize Document
   */
  protected void initDocument()
  {
    try
    {
      // With no temp directory the body is buffered in memory. If creating the temp file fails,
      // the body is buffered in memory as well.
      if (mProps.mSystemTempDir == null)
      {
        // in memory
        mBodyOut = new TmpWriter(mProps.mOutputJavaCharset);
        Logger.log("Use memory for temporary storage.", 1);
      }
      else
      {
        // in temporary file
        File tmp = TmpFile.createTmpFile("xdo", ".tmp",
                                         mProps.mSystemTempDir);
        mBodyOut = new TmpWriter(tmp, mProps.mOutputJavaCharset);
        Logger.log("Temporary file created: " + tmp.getPath(), 1);
      }
    }
    catch (IOException ex)
    {
      Logger.log("Error happened when creating a temporary file.", 5);
      mBodyOut = new TmpWriter(mProps.mOutputJavaCharset);
    }

    // Body content goes to mBodyOut until a header or footer region redirects output;
    // setTmpOutputs switches every render together so they never write to different buffers.
    mTmpOut = mBodyOut;

    // Accessibility output is honored only for XHTML; any other output type drops the lang
    // attribute even if the property asked for it.
    if (!mProps.mOutputType.equals("xhtml"))
    {
      mProps.mAccessible = false;
    }

    // validation for conflicts
    if (mProps.mOutputType.equals("pseudo-excel"))
    {
      mProps.mCSSEmbedding = "embed-to-header";
    }

    if (mProps.mCSSEmbedding.equals("embed-to-element"))
    {
      mCSS = null;
    }
    else if (mProps.mCSSEmbedding.equals("embed-to-header"))
    {
      mCSS = new CSS(mProps, false);
    }
    else if (mProps.mCSSEmbedding.equals("externalize"))
    {
      mCSS = new CSS(mProps, true);
    }
    else
    {
      Logger.log("Wrong property value(html-css-embedding):" +
          mProps.mCSSEmbedding, 5);
      mCSS = null;
    }

    // The renders are built over the current mTmpOut and share the same CSS object, so styles
    // gathered while rendering are all present when close() writes the head.
    mParaRender = new ParagraphRender(mTmpOut, mProps, mCSS, mLocale);
    mTableRender = new TableRender(mTmpOut, mParaRender, mProps, mCSS,
                                   mLocale);
    mListRender = new ListRender(mTmpOut, mTableRender, mProps, mCSS,
                                 mLocale);
    mStack = new HTMLObjectStack(mParaRender, mTableRender, mListRender);
    mIsFirstPage = true;
  }

  /**
   * Output String to out.
   * Do not add newline.
   * @param s  String to be written to out.
   */
  protected void print(String s, OutputStream out)
  {
    try
    {
      out.write(s.getBytes(mProps.mOutputJavaCharset));
    }
    catch (IOException ex)
    {
      Logger.log(ex);
    }
  }

  /**
   * Output String to out with newline.
   * @param s  String to be written to out.
   */
  private void println(String s, OutputStream out)
  {
    try
    {
      out.write(s.getBytes(mProps.mOutputJavaCharset));
      out.write(EOL.getBytes(mProps.mOutputJavaCharset));
    }
    catch (IOException ex)
    {
      Logger.log(ex);
    }
  }

  /**
   * To add a paragraph.
   * @param para Paragraph object to be added.
   */
  public void addParagraph(Paragraph para)
  {
    if (mStack.empty())
    {
      mParaRender.render(para);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.addParagraph(para);
    }
  }

  /**
   * To add a list.
   * @param list List object to be added.
   */
  public void addList(List list)
  {
    if (mStack.empty())
    {
      mListRender.render(list);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.addList(list);
    }
  }

  /**
   * Print header.
   */
  protected void printHeader(TmpWriter out)
  {
    if (!mProps.mShowHeader)
    {
      return;
    }

    ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    // A first-page header wins: when present it is written once and the regular header is
    // discarded, so later newPage calls write no header at all.
    if (mHeaderFirstOut != null)
    {
      try
      {
        mHeaderFirstOut.outputTo(tmp);
        // Header content is copied through a byte buffer and decoded with the output charset
        // because the target is a TmpWriter that takes strings.
        out.print(tmp.toString(mProps.mOutputJavaCharset));
        mHeaderFirstOut.close();
        mHeaderFirstOut = null;

        // if HeaderFirst Exists, Header will not be used.
        if (mHeaderOut != null)
        {
          mHeaderOut.close();
          mHeaderOut = null;
        }
      }
      catch (IOException ex)
      {
        Logger.log(ex);
      }
      return;
    }

    // First Header isn't found.
    if (mHeaderOut != null)
    {
      try
      {
        mHeaderOut.outputTo(tmp);
        out.print(tmp.toString(mProps.mOutputJavaCharset));
        mHeaderOut.close();
        mHeaderOut = null;
      }
      catch (IOException ex)
      {
        Logger.log(ex);
      }
    }
  }

  /**
   * Print the last footer, or the regular footer if there is no last footer,
   * when the document is closed.
   */
  protected void printFooterWhenClose(OutputStream out)
  {
    if (!mProps.mShowFooter)
    {
      return;
    }

    // A last footer replaces the regular footer at close; the regular one is discarded, not
    // written as well.
    if (mFooterLastOut != null)
    {
      try
      {
        mFooterLastOut.outputTo(out);
        mFooterLastOut.close();
        mFooterLastOut = null;
        // if LastFooter Exists, Footer will not be used.
        if (mFooterOut != null)
        {
          mFooterOut.close();
          mFooterOut = null;
        }
      }
      catch (IOException ex)
      {
        Logger.log(ex);
      }
      return;
    }

    // Last Footer isn't found.
    if (mFooterOut != null)
    {
      try
      {
        mFooterOut.outputTo(out);
        mFooterOut.close();
        mFooterOut = null;
      }
      catch (IOException ex)
      {
        Logger.log(ex);
      }
    }
  }

  /**
   * Print footer.
   */
  private void printFooter(TmpWriter out)
  {
    if (!mProps.mShowFooter)
    {
      return;
    }

    if (mFooterOut != null)
    {
      ByteArrayOutputStream tmp = new ByteArrayOutputStream();
      try
      {
        mFooterOut.outputTo(tmp);
        out.print(tmp.toString(mProps.mOutputJavaCharset));
        mFooterOut.close();
        mFooterOut = null;
      }
      catch (IOException ex)
      {
        Logger.log(ex);
      }
    }
  }

  /**
   * new Page.
   */
  public void newPage()
  {
    // Page breaks inside an open table, list or div are only logged; output still switches back to
    // the body, which can leave the nested object writing elsewhere.
    if (!mStack.empty())
    {
      Logger.log("newPage() is called in the middle of table" +
          " or list.", 5);
    }

    setTmpOutputs(mBodyOut);
    // Each new page repeats the stored header into the body. Because printHeader clears the header
    // after writing, a header is emitted only once unless startHeader is called again.
    printHeader(mBodyOut);
    mStatus = S_IN_BODY;
  }

  /**
   * new Page. With HTML page specific information.
   */
  public void newPage(PageInfo info)
  {
    if (!mStack.empty())
    {
      Logger.log("newPage() is called in the middle of table" +
          " or list.", 5);
    }

    mCurPageInfo = info;
    newPage();
  }

  /**
   * Logs environment and properties when debug logging is enabled.
   */
  private void debugOut()
  {
    if (Logger.isEnabled(1))
    {
      String sep = File.separator;
      String javaHome = System.getProperty("java.home");
      String fontDir = ConfigLocation.getXDOFontDir();
      String XDO_TOP = ConfigLocation.getXDOTOP();
      String cfgPath = ConfigLocation.getPath(0);
      String dbgPath =
          ConfigLocation.getPath(2);
      java.util.Properties props =
          mProps.getProperties();

      Logger.log("[ HTML GENERATOR ]---------------------------------------------",
          1);
      Logger.log("XDO version   = Oracle BI Publisher 12.2.1.4.0", 1);
      Logger.log("java.home     = " + javaHome, 1);
      Logger.log("XDO_TOP       = " + XDO_TOP, 1);
      Logger.log("Config Path   = " + cfgPath, 1);
      Logger.log("Debug Cfg Path= " + dbgPath, 1);
      Logger.log("Font dir      = " + fontDir, 1);
      Logger.log("Locale        = " + mLocale, 1);

      PropsUtil.log(props, " HTML GENERATOR PROPERTIES ");
    }
  }

  /**
   * Open the output stream.
   * @param out OutputStream object.
   */
  public void open(OutputStream out)
  {

    mOut = out;
    // The caller's stream is left open at close(); only a file stream opened by this class is
    // closed.
    mCloseStreamWhenDone = false;
    mOutputFilePath = null;

    initDocument();
    debugOut();
  }

  /**
   * Open the file to output.
   * @param filepath path to the output filename.
   */
  public void open(String filepath) throws IOException
  {
    mOut = new BufferedOutputStream(new FileOutputStream(filepath));
    mCloseStreamWhenDone = true;
    mOutputFilePath = filepath;

    initDocument();

    debugOut();
  }

  /**
   * Close the stream.
   */
  public void close()
  {
    if (!mStack.empty())
    {
      Logger.log("close() is called in the middle of table" +
          " or list.", 5);
    }

    try
    {
      // The HTML head is written only at close, after the whole body is buffered, because the CSS
      // collected during rendering and the show/hide script flag must be known before the head is
      // written.
      printHTMLHeader(mOut);

      // mTmpOut is copied rather than mBodyOut, so closing while a header or footer region is
      // still open outputs that region instead of the body.
      mTmpOut.outputTo(mOut);

      printFooterWhenClose(mOut);

      printHTMLTrailer(mOut);

      // With externalized CSS, the stylesheet file is written after the page that links to it.
      if (mProps.mCSSEmbedding.equals("externalize"))
      {
        mCSS.outputToTmpFile();
      }
      closeStreams();
    }
    catch (IOException ex)
    {
      Logger.log(ex);
    }

    // Properties are reset so the instance can be reused, but any properties the caller had set
    // must be applied again before the next open.
    initProperties();
  }

  /**
   * Release temporal resources.
   */
  protected void closeStreams() throws IOException
  {
    if (mBodyOut != null)
    {
      mBodyOut.close();
      mBodyOut = null;
    }
    if (mHeaderOut != null)
    {
      mHeaderOut.close();
      mHeaderOut = null;
    }
    if (mHeaderFirstOut != null)
    {
      mHeaderFirstOut.close();
      mHeaderFirstOut = null;
    }
    if (mFooterOut != null)
    {
      mFooterOut.close();
      mFooterOut = null;
    }
    if (mFooterLastOut != null)
    {
      mFooterLastOut.close();
      mFooterLastOut = null;
    }
    // Only open(String) sets this flag, so a caller-owned mOut is flushed but not closed.
    if (mCloseStreamWhenDone)
    {
      mOut.close();
    }
    else
    {
      mOut.flush();
    }
  }

  /**
   * Print HTML Header
   * called in close()
   */
  protected void printHTMLHeader(OutputStream out)
  {
    if (mProps.mOutputBodyOnly)
    {
      return;
    }

    if (mProps.mOutputType.equals("xhtml"))
    {
      println("<?xml version=\"1.0\" encoding=\"" +
              mProps.mOutputIANACharset +
              "\"?>", out);
      println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 " +
              "Strict//EN\"", out);
      println("    \"http://www.w3.org/TR/xhtml1/DTD/" +
              "xhtml1-strict.dtd\">",
              out);
    }

    print("<html", out);
    // output bidi attribute
    if (LocaleUtil.isBidi(mLocale))
    {
      print(" dir=\"rtl\"", out);
    }

    // Lang attribute for Accessibility
    if (mProps.mAccessible)
    {
      print(" lang=\"" + mLocale + "\"", out);
    }

    if (mProps.mOutputType.equals("xhtml"))
    {
      println(" xmlns=\"http://www.w3.org/1999/xhtml\">", out);
    }
    else
    {
      println(">", out);
    }

    // Output <!-- Generated by Oracle BI
    if (mProps.mHideVersionNumber)
    {
      println("<!-- Generated by Oracle BI Publisher -->", out);
    }
    else
    {
      println("<!-- Generated by Oracle BI Publisher 12.2.1.4.0 -->", out);
    }

    // Output HTML Header Section
    println("<head>", out);
    println("<meta http-equiv=\"Content-Type\" content=\"text/html;" +
            " charset=" +
            mProps.mOutputIANACharset +
            "\"/>", out);
    if (mDocumentTitle != null)
    {
      // print <title> content</title>
      if (mProps.mReplaceSmartQuotes)
      {
        DefaultCharMap map = new DefaultCharMap();
        // Smart-quote replacement overwrites the stored title, so the mapping is applied to the
        // already-mapped value if the header is written again.
        mDocumentTitle = map.map(mDocumentTitle);
      }
      println("<title>" + mParaRender.escape(mDocumentTitle, true) +
              "</title>", out);
    }
    else
    {
      println("<title></title>", out);
    }

    if (!mProps.mCSSEmbedding.equals("embed-to-element"))
    {
      if (mProps.mCSSEmbedding.equals("embed-to-header"))
      {
        // write css styles
        println("<style type=\"text/css\" id=\"internalStyle\">", out);
        mCSS.outputTo(out);
        println("</style>", out);
      }
      else if (mProps.mCSSEmbedding.equals("externalize"))
      {
        // write css link
        println("<link rel=\"stylesheet\" type=\"text/css\"" +
                " charset=\"" +
                mProps.mOutputIANACharset + "\"" +
                " href=\"" + mCSS.getCSSURI() + "\"/>",
                out);
      }
    }
    println("</head>", out);

    // output body tag with style
    StringBuffer style = new StringBuffer();
    if (mCurPageInfo != null)
    {
      // sets background color, if set
      int bgColor = mCurPageInfo.getBackgroundColor();
      Image bgImage = mCurPageInfo.getBackgroundImage();

      // A negative background color means unset; getFont passes -1 for the same purpose.
      if (bgColor >= 0)
      {
        style.append("background-color:" +
                     mParaRender.colorString(bgColor) + ";");
      }
      if (bgImage != null)
      {
        // sets background image
        style.append("background-image: url(\'" +
                     bgImage.getURI() +
                     "\');background-position: center top;");
      }
    }
    // The script is emitted only when startHtmlDiv was called at some point; it toggles elements
    // whose ids are the root id plus the suffixes _C, _HS and _HH.
    if (mIsAddShowHideJavaScript)
    {
      println("<script>\n" +
              "function showhidetrigger(rootId)\n" +
              "{\n" +
              "  var elemCont = document.getElementById(rootId + '_C');\n" +
              "  var elemShow = document.getElementById(rootId + '_HS');\n" +
              "  var elemHide = document.getElementById(rootId + '_HH');\n" +
              "  if (elemCont.style.display == null || " +
              "elemCont.style.display == '' || elemCont.style.display == 'block')\n" +
              "  {\n" +
              "    elemCont.style.display = 'none';\n" +
              "    elemShow.style.display = 'block';\n" +
              "    elemHide.style.display = 'none';\n" +
              "  }\n" +
              "  else\n" +
              "  {\n" +
              "    elemCont.style.display = 'block';\n" +
              "    elemShow.style.display = 'none';\n" +
              "    elemHide.style.display = 'block';\n" +
              "  }\n" +
              "  \n" +
              "  return false;\n" +
              "}\n" +
              "</script>\n", out);
    }
    println("<body" + mParaRender.styleString(style) + ">", out);
  }


  /**
   * Print HTML Trailer
   * called in close()
   */
  protected void printHTMLTrailer(OutputStream out)
  {
    if (mProps.mOutputBodyOnly)
    {
      return;
    }

    println("</body>", out);
    println("</html>", out);
  }

  /**
   * To set the environment language.
   * @param locale Locale as String, eg.ja-JP, en-US.
   */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  /**
   * To set properties.
   * @param props Properties object to be set.
   */
  public void setProperties(Properties props)
  {
    mProps.setProperties(props);
  }

  /**
   * To set document title.
   * @param title Document title in String.
   */
  public void setDocumentTitle(String title)
  {
    mDocumentTitle = title;
  }

  /**
   * To set initial page number.
   * @param pageNum Page number.
   */
  public void setInitialPageNumber(int pageNum)
  {
  }

  /**
   * To set default tab width.
   * @param defaultTabWidth Tab width.
   */
  public void setDefaultTabWidth(float defaultTabWidth)
  {
  }

  /**
   * To set list styles.
   * @param listStyleManager List manager which defines the list styles.
   */
  public void setListStyles(ListStyleManager listStyleManager)
  {
  }

  /**
   * To get list styles.
   * @return ListStyleManager in use.
   */
  public ListStyleManager getListStyles()
  {
    return null;
  }

  /**
   * To get font information.
   * @param family FontFamily in String format.
   * @param style Style of the font.
   * @param size Size of the font.
   * @param color Color of the font in int value.
   * @return Font Object
   */
  public Font getFont(String family, int style, float size, int color)
  {
    return getFont(family, style, size, color, -1);
  }

  /**
   * To get font information.
   * @param family FontFamily in String format.
   * @param style Style of the font.
   * @param size Size of the font.
   * @param color Color of the font in integer value.
   * @param bgColor Background Color of the font in integer value.
   * @return Font Object
   */
  public Font getFont(String family, int style, float size,
                      int color, int bgColor)
  {
    // The family name "fallback" (in any letter case) is replaced by Arial; a null family throws
    // here.
    if (family.equalsIgnoreCase("fallback"))
    {
      family = "Arial";
    }
    return new Font(family, style, size, color, bgColor);
  }

  /**
   * To start a table.
   * @param ta Table attribute.
   */
  public void startTable(TableAttribute ta)
  {
    // Only the outermost table is created here. When a table, list or div is already open, the
    // object on top of the stack receives the call and handles nesting.
    if (mStack.empty())
    {
      HTMLFTable table = new HTMLFTable(ta, mTmpOut, mStack);
      mStack.push(table);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.startTable(ta);
    }
  }

  /**
   * To end a table.
   */
  public void endTable()
  {
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct. startTable()/" +
          "endTable() does not match.", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.endTable();
    }
  }

  /**
   * To start a row.
   */
  public void startRow()
  {
    startRow(null);
  }


  /**
   * To start a row.
   */
  public void startRow(RowAttribute ra)
  {
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct. startTable() " +
          "called without startTable().", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.startRow(ra);
    }
  }

  /**
   * To end a row.
   */
  public void endRow()
  {
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct. endRow() " +
          "called without startTable().", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.endRow();
    }
  }

  /**
   * To start a cell.
   */
  public void startCell(CellAttribute ca)
  {
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct. startCell() " +
          "called without startTable().", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.startCell(ca);
    }
  }

  /**
   * To end a cell.
   */
  public void endCell()
  {
    if (mStack.empty())
    {
      Logger.log("Table structure is not correct. startCell() " +
          "called without startTable().", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.endCell();
    }
  }


  // used only internally
  protected void setTmpOutputs(TmpWriter out)
  {
    mTmpOut = out;
    mParaRender.setOutput(mTmpOut);
    mTableRender.setOutput(mTmpOut);
    mListRender.setOutput(mTmpOut);
  }

  /**
   * To start a header. PageType null is used.
   */
  public void startHeader()
  {
    startHeader(0);
  }

  /**
   * To start a header. PageType is specified.
   * If page type has consistancy with document type,
   * then the corresponding page type will be created.
   * A page of the specified header will be generated at 'newPage'.
   */
  public void startHeader(int headerType)
  {
    // Headers cannot be nested, and they cannot start inside a footer; a mismatched call is logged
    // and ignored.
    if (mStatus != S_IN_BODY)
    {
      Logger.log("start header / end header does not match.", 5);
      return;
    }
    // Type 0 is the regular header and type 1 the first-page header. Starting one again discards
    // its earlier content.
    if (headerType == 0)
    {
      if (mHeaderOut != null)
      {
        try
        {
          mHeaderOut.close();
        }
        catch (IOException ex)
        {
          Logger.log(ex);
        }
      }
      mHeaderOut = new TmpWriter(mProps.mOutputJavaCharset);
      mStatus = S_IN_HEADER;
      setTmpOutputs(mHeaderOut);
    }
    else if (headerType == 1)
    {
      if (mHeaderFirstOut != null)
      {
        try
        {
          mHeaderFirstOut.close();
        }
        catch (IOException ex)
        {
          Logger.log(ex);
        }
      }
      mHeaderFirstOut = new TmpWriter(mProps.mOutputJavaCharset);
      mStatus = S_IN_HEADER;
      setTmpOutputs(mHeaderFirstOut);
    }
    else
    {
      //Log warning and write the header into a writer that is never output
      Logger.log("Warning: Odd/Even/Last header is not supported in HTML output",
          1);

      // Unsupported header types are still accepted so that endHeader matches, but their content
      // goes to a writer that is never output.
      TmpWriter out = new TmpWriter(mProps.mOutputJavaCharset);
      setTmpOutputs(out);
      mStatus = S_IN_HEADER;
    }
  }


  /**
   * To end a header.
   */
  public void endHeader()
  {
    if (mStatus != S_IN_HEADER)
    {
      Logger.log("start header / end header does not match.", 5);
      return;
    }

    mStatus = S_IN_BODY;
    setTmpOutputs(mBodyOut);
  }

  /**
   * To clear a header
   */
  public void clearHeader()
  {
    // Starting and immediately ending a header leaves an empty header buffer that replaces the
    // previous one.
    startHeader();
    endHeader();
  }


  /**
   * To start a footer.
   */
  public void startFooter()
  {
    startFooter(0);
  }

  /**
   * To start a footer. PageType is specified.
   * If page type has consistancy with document type,
   * then the corresponding page type will be created.
   * A page of the specified footer will be generated at 'newPage'.
   */
  public void startFooter(int footerType)
  {
    if (mStatus != S_IN_BODY)
    {
      Logger.log("start footer / end footer does not match.", 5);
      return;
    }

    if (footerType == 0)
    {
      // Redefining the footer first writes the current footer into the body, so each footer
      // appears before the point where it is replaced. For type 4 this writes the regular footer,
      // not the previous last footer.
      if (mFooterOut != null)
      {
        printFooter(mBodyOut);
      }
      mFooterOut = new TmpWriter(mProps.mOutputJavaCharset);
      mStatus = S_IN_FOOTER;
      setTmpOutputs(mFooterOut);
    }
    else if (footerType == 4)
    {
      if (mFooterLastOut != null)
      {
        printFooter(mBodyOut);
      }
      mFooterLastOut = new TmpWriter(mProps.mOutputJavaCharset);
      mStatus = S_IN_FOOTER;
      setTmpOutputs(mFooterLastOut);
    }
    else
    {
      //Log warning and write the footer into a writer that is never output
      Logger.log("First/Odd/Even footer is not supported in HTML output",
          1);

      TmpWriter out = new TmpWriter(mProps.mOutputJavaCharset);
      setTmpOutputs(out);
      mStatus = S_IN_FOOTER;
    }
  }
  
  /**
   * To end a footer.
   */
  public void endFooter()
  {
    if (mStatus != S_IN_FOOTER)
    {
      Logger.log("start footer / end footer does not match.", 5);
      return;
    }

    mStatus = S_IN_BODY;
    setTmpOutputs(mBodyOut);
  }

  /**
   * To clear a footer.
   */
  public void clearFooter()
  {
    startFooter();
    endFooter();
  }

  /**
   * To start a Html Div.
   * @param id Id of the div
   * @param attributes Attribute map of the div
   */
  public void startHtmlDiv(String id, Properties attributes)
  {
    // the show/hide script is needed once any div is used
    mIsAddShowHideJavaScript = true;
    
    if (mStack.empty())
    {
      HTMLFDiv div = new HTMLFDiv(id, attributes, mTmpOut, mStack);
      mStack.push(div);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.startHtmlDiv(id, attributes);
    }
  }
  
  /**
   * To end a HtmlDiv.
   */
  public void endHtmlDiv()
  {
    if (mStack.empty())
    {
      Logger.log("DIV structure is not correct. startHtmlDiv()/" + 
          "endHtmlDiv() does not match.", 5);
    }
    else
    {
      FlowGenerator cur = (FlowGenerator)mStack.peek();
      cur.endHtmlDiv();
    }
  }

  /** Gets errors occurred during the conversion.
   * @return A vector of errors occurred during the conversion.
   */
  public Vector getErrors()
  {
    // There are no errors for this generator.
    return new Vector();
  }

}
