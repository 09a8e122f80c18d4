/*
 * Writes an RTF document through the flow-generator interface. open() creates a buffered body
 * stream and a paragraph, table and list renderer, and all of them write to one shared current
 * stream. addParagraph, addList, the table calls and newPage feed content into that stream, and
 * while the object stack is not empty these calls are forwarded to its top element. Header and
 * footer content is redirected into separate temporary streams between the start and end calls and
 * is spliced into the body at the next section. close() writes the prolog (font, colour, info and
 * list tables, document settings) to the real output, copies the buffered body after it and closes
 * the outer group.
 */
package oracle.xdo.flowgenerator.rtf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.TmpOutputStream;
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
import oracle.xdo.flowgenerator.rtf.table.RTFFTable;
import oracle.xdo.flowgenerator.rtf.table.TableRender;
import oracle.xdo.generator.pdf.PropsUtil;

public class RTFGenerator implements FlowGenerator {
  /**
   * Writing states. startHeader and startFooter only act from S_IN_BODY, and each end call only
   * acts from its own state, so header and footer blocks cannot nest.
   */
  private static final int S_IN_BODY = 0;
  private static final int S_IN_HEADER = 1;
  private static final int S_IN_FOOTER = 2;
  private int mStatus = S_IN_BODY;
  /**
   * Holds the open tables. When it is not empty, content and table calls go to its top element
   * instead of being rendered at document level.
   */
  private RTFObjectStack mStack = null;
  private ParagraphRender mParaRender = null;
  private TableRender mTableRender = null;
  private ListRender mListRender = null;

  /**
   * Stream that all three renderers currently write to. Change it only through setTmpOutputs so
   * this field and the renderers keep pointing at the same stream.
   */
  private TmpOutputStream mTmpOut = null;
  /**
   * Buffered document body, created in initDocument and written after the prolog in close().
   */
  private TmpOutputStream mBodyOut = null;
  /**
   * Pending header and footer streams, one per type: plain (0), first page (1), right (2) and left
   * (3). Each stays non-null from its start call until printHeaderAndFooter writes and closes it.
   * While any one is non-null, newPage opens a new section instead of a plain page break.
   */
  private TmpOutputStream mHeaderOut = null;
  private TmpOutputStream mHeaderFirstOut = null;
  private TmpOutputStream mHeaderLeftOut = null;
  private TmpOutputStream mHeaderRightOut = null;
  private TmpOutputStream mFooterOut = null;
  private TmpOutputStream mFooterFirstOut = null;
  private TmpOutputStream mFooterLeftOut = null;
  private TmpOutputStream mFooterRightOut = null;

  /**
   * Line ending appended by println.
   */
  private String EOL = "\r\n";
  private String mOutputFilePath;
  private OutputStream mOut;
  /**
   * True only when open(String) created the stream, so close() closes only a stream this generator
   * opened itself.
   */
  private boolean mCloseStreamWhenDone = false;
  private FontTable mFontTable;
  private ColorTable mColorTable;

  /**
   * Page geometry from the last newPage(PageInfo). It is null until the first such call, and that
   * first call writes document-level rather than section-level settings.
   */
  private PageInfo mCurPageInfo = null;

  // True right after a plain page break with no content yet;
  // a table started then needs a preceding paragraph break.
  private boolean mNoContentsAfterPageBreak = false;

  /**
   * The same object is handed to the paragraph and image renderers, so setProperties after open
   * still changes the settings they see.
   */
  private RTFGenProps mProps;
  private String mLocale = "en-US";
  private String mDocumentTitle;
  /**
   * Default tab width in points. -1 means unset, and \deftab is then left out.
   */
  private float mDefaultTabWidth;
  /**
   * Set by setListStyles. When it is null, close() writes no list tables.
   */
  private ListStyleManager mListStyleManager;
  private int mInitialPageNumber = -1;  // -1 means not set

  public RTFGenerator() {
    initProperties();
  }

  /**
   * Resets per-document state. close() calls this too, so after close the generator has fresh
   * properties, body status, locale, and no title, page info or tab width.
   */
  private void initProperties() {
    mProps = new RTFGenProps();
    mStatus = S_IN_BODY;
    mLocale = "en-US";
    mDocumentTitle = null;
    mCurPageInfo = null;
    mDefaultTabWidth = -1.0f;
  }

  private void initDocument() {
    try {
      // With no temp directory configured, the body is buffered in memory. If creating the file
      // fails, the same memory fallback is used, so open never fails for this reason.
      if (mProps.mSystemTempDir == null) {
        mBodyOut = new TmpOutputStream();
        Logger.log("Use memory for temporary storage.", 1);
      } else {
        File tmp = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
        mBodyOut = new TmpOutputStream(tmp);
        Logger.log("Temporary file created: "+tmp.getPath(), 1);
      }
    } catch (IOException e) {
      Logger.log("Error happened when creating a temporary file.", 5);
      mBodyOut = new TmpOutputStream();
    }
    // The body stream starts as the current target. Header and footer streams replace it only
    // between their start and end calls.
    mTmpOut = mBodyOut;
    mFontTable = new FontTable();
    mColorTable = new ColorTable();
    // The renderers receive the locale and the shared font and colour tables here. A setLocale
    // call made after open therefore does not reach them.
    mParaRender = new ParagraphRender(mFontTable, mColorTable, mTmpOut, mProps, mLocale);
    mTableRender = new TableRender(mParaRender, mTmpOut, mLocale);
    mListRender = new ListRender(mParaRender, mTmpOut, mLocale);
    // The stack gets the same three renderers that top-level content uses.
    mStack = new RTFObjectStack(mParaRender, mTableRender, mListRender);
  }

  private void debugOut() {
    // Gathers and logs the environment and effective properties only when level 1 logging is
    // enabled.
    if (Logger.isEnabled(1)) {
      String sep = File.separator;
      String javaHome = System.getProperty("java.home");
      String fontDir = ConfigLocation.getXDOFontDir();
      String XDO_TOP = ConfigLocation.getXDOTOP();
      String cfgPath = ConfigLocation.getPath(0);
      String dbgPath = ConfigLocation.getPath(2);
      Properties props = mProps.getProperties();

      Logger.log("[ RTF GENERATOR ]---------------------------------------------", 1);
      Logger.log("XDO version   = Oracle BI Publisher 12.2.1.4.0", 1);
      Logger.log("java.home     = " + javaHome, 1);
      Logger.log("XDO_TOP       = " + XDO_TOP, 1);
      Logger.log("Config Path   = " + cfgPath, 1);
      Logger.log("Debug Cfg Path= " + dbgPath, 1);
      Logger.log("Font dir      = " + fontDir, 1);
      Logger.log("Locale        = " + mLocale, 1);
      PropsUtil.log(props, " RTF GENERATOR PROPERTIES ");
    }
  }

  /**
   * Splits a bin tray setting at its first comma into a first-page tray and an other-pages tray,
   * trimming each part and turning empty parts into null. For example, "1, 2" gives {"1","2"},
   * ",2" gives {null,"2"}, "3" gives {"3",null} and null gives {null,null}. The returned array
   * itself is never null.
   */
  private String[] spiltBinTray(String binTray) {
    String[] result = new String[2];
    if (binTray == null)
      return result;

    int idx = binTray.indexOf(',');
    if (idx >= 0) {
      String s1 = binTray.substring(0, idx).trim();
      if (s1.length() <= 0) s1 = null;
      result[0] = s1;

      String s2 = binTray.substring(idx+1).trim();
      if (s2.length() <= 0) s2 = null;
      result[1] = s2;
    } else {
      String s1 = binTray.trim();
      if (s1.length() <= 0) s1 = null;
      result[0] = s1;
    }

    return result;
  }

  @Override
  public void open(String filepath) throws IOException {
    // Opening by path makes this generator the owner of the stream, so close() will close it.
    mOut = new BufferedOutputStream(new FileOutputStream(filepath));
    mCloseStreamWhenDone = true;
    mOutputFilePath = filepath;
    initDocument();
    debugOut();
  }

  /**
   * The caller keeps ownership of this stream: close() writes the document into it but leaves it
   * open.
   */
  @Override
  public void open(OutputStream out) {
    mOut = out;
    mCloseStreamWhenDone = false;
    mOutputFilePath = null;
    initDocument();
    debugOut();
  }
  
  /**
   * Writes the colour table. The bare ';' fills RTF colour index 0, so the loop starts at vector
   * index 1. Each packed 0xRRGGBB integer is split into bytes, so 0x336699 gives
   * \red51\green102\blue153.
   */
  private void printColorTable(OutputStream out) throws IOException {
    println("{\\colortbl", out);
    println(";", out);
    Vector colors = mColorTable.getAllColors();
    for (int i=1; i<colors.size(); i++) {
      int color = ((Integer)colors.elementAt(i)).intValue();
      int r = (color >> 16) & 0xFF;
      int g = (color >>  8) & 0xFF;
      int b = (color      ) & 0xFF;
      println("\\red"+r+"\\green"+g+"\\blue"+b+";", out);
    }
    println("}", out);
  }
  
  /**
   * Writes the info group: the escaped title when one was set, and a document comment whose
   * version suffix depends on the hide-version property.
   */
  private void printInfo(OutputStream out) throws IOException {
    println("{\\info", out);
    if (mDocumentTitle != null) {
      println("{\\title "+Render.escapeInfo(mDocumentTitle)+"}", out);
    }
    if(mProps.mHideVersionNumber) {
      println("{\\doccomm Generated by Oracle BI Publisher}", out);
    }
    else {
      println("{\\doccomm Generated by Oracle BI Publisher 12.2.1.4.0}", out);
    }
    println("}", out);
  }

  /**
   * Parses a default-font setting of the form name:size into an RTF text attribute string through
   * the paragraph renderer. "Arial:10" gives Arial at 10pt, and "Arial" or "Arial:" give 12pt. An
   * unparsable size falls back to 12, and a size of 0.1 or less becomes 1. A string with no name,
   * such as ":10", yields null, as does a null setting.
   */
  private String getDefaultFontString(String fontInfoStr) {
    String fontStr = null;
    if (fontInfoStr == null) return fontStr;
    // check the setting string
    int colonIdx = fontInfoStr.indexOf(":");// the index of the colon
    String fontNameStr = null;
    String fontSizeStr = null;
    float fontSize = 12.0f;
    if(colonIdx > 0) {
      fontNameStr = fontInfoStr.substring(0,colonIdx).trim();
      if (colonIdx + 1 < fontInfoStr.length()) {
        fontSizeStr = fontInfoStr.substring(colonIdx + 1);
      }
    }
    else if(colonIdx == 0 && fontInfoStr.length() > 1) {
      fontSizeStr = fontInfoStr.substring(colonIdx + 1);
    }
    else if (fontInfoStr.trim().length() > 0) {
      fontNameStr = fontInfoStr.trim();
    }
    if(fontSizeStr != null) {
      try {
        fontSize = Float.valueOf(fontSizeStr);
        if(fontSize <= 0.1f) {
          fontSize = 1.0f;
        }
      }
      catch (NumberFormatException ex) {
        fontSize = 12.0f;
      }
    }
    if(fontNameStr != null && fontNameStr.length() > 0 ) {
      Font font = getFont(fontNameStr, 0, fontSize, 0);
      if (mParaRender != null) {
        fontStr = mParaRender.getTextAttr(font);
      }
    }

    return fontStr;
  }

  /**
   * Formats a value as an RTF hex escape with exactly two digits. For example, 5 gives \'05 and
   * 255 gives \'ff, while 300 (hex 12c) keeps only its leading digits and gives \'12.
   */
  public String twoDigitHexStr(int value) {
    String hexStr = Integer.toHexString(value);
    // keep at most two hex digits since the value is written as a single byte
    StringBuffer hexBuffer = new StringBuffer("\\'");

    if (hexStr.length() == 1) {
      hexBuffer.append("0");
    } else if (hexStr.length() > 2) {
      hexStr = hexStr.substring(0, 2);
    }
    hexBuffer.append(hexStr);
    return hexBuffer.toString();
  }

  /**
   * Writes the list table and then the list override table from the list style manager. Picture
   * bullets are emitted first, inside one listpicture group, in the order getListImages returns
   * them. A single counter supplies both the \listtemplateid and the \leveltemplateid values, so
   * every template and every level with header text gets a distinct number, starting at 1.
   */
  public void printListStyles(OutputStream out) {
    println("{\\*\\listtable", out);
    int randomInt =  1;
    Vector listImages = mListStyleManager.getListImages();
    TmpOutputStream tmpImageStream = new TmpOutputStream();
      
    try {
      tmpImageStream.print("{\\*\\listpicture");
      for(int i=0; i<listImages.size(); i++){
        Image listImage = (Image) listImages.elementAt(i);
        tmpImageStream.print("{\\*\\shppict");
        
        ImageRender ir = new ImageRender(tmpImageStream, mProps); 
        ir.render(listImage);
          
        tmpImageStream.print("}");
      }
      tmpImageStream.print("}");
      // The picture group is buffered and copied out whole. An IOException here is logged, and the
      // list definitions are still written.
      tmpImageStream.outputTo(out);
      tmpImageStream.close();
    }
    catch (IOException e) {
      Logger.log(e);
    }
    Enumeration templates = mListStyleManager.getTemplateIDs();
    while (templates.hasMoreElements()) {
      int templateID = ((Integer)templates.nextElement()).intValue();
      // \listtemplateid takes the running counter, while the \listid written after the levels is
      // the manager's own template ID.
      println("{\\list\\listtemplateid" + randomInt, out);

      randomInt++;

      Vector listLevels = mListStyleManager.getListLevelStylesForTemplate(templateID);
      
      for (int i=0; i<listLevels.size(); i++) {
        Hashtable listLevelStyle = (Hashtable)listLevels.elementAt(i);
        String formatCode = (String)listLevelStyle.get(ListStyleManager.LIST_LEVEL_FORMAT_CODE);
        String headerAlign = (String)listLevelStyle.get(ListStyleManager.LIST_LEVEL_HEADER_ALIGN);
        String startAt = (String)listLevelStyle.get(ListStyleManager.LIST_LEVEL_START_AT);
        String headerText = (String)listLevelStyle.get(ListStyleManager.LIST_LEVEL_HEADER_TEXT);
        Float firstLineIndent = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_FIRST_LINE_INDENT);
        Float leftIndent = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_LEFT_INDENT);
        Float beforeIndent = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_BEFORE_INDENT);
        Float listTab = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_LIST_TAB);
        Float space = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_SPACE);
        Float indent = (Float)listLevelStyle.get(ListStyleManager.LIST_LEVEL_INDENT);
        String charFollow = (String)listLevelStyle.get(ListStyleManager.LIST_LEVEL_CHAR_FOLLOW);
        Font font = (Font)listLevelStyle.get(ListStyleManager.LIST_LEVEL_FONT);
        Integer listImageID = (Integer)listLevelStyle.get(ListStyleManager.LIST_LEVEL_IMAGE);

        StringBuffer levelStyle = new StringBuffer();
        levelStyle.append("{\\listlevel");
        if (formatCode != null) {
          levelStyle.append("\\levelnfc");
          levelStyle.append(formatCode);
          levelStyle.append("\\levelnfcn");
          levelStyle.append(formatCode);
        }
        if (headerAlign != null) {
          // The logical values before, center and after map to \leveljcn, and the physical values
          // left and right map to \leveljc. Any other value writes no alignment.
          if (headerAlign.equals("before")) {
            levelStyle.append("\\leveljcn0");
          } else if (headerAlign.equals("center")) {
            levelStyle.append("\\leveljcn1");
          } else if (headerAlign.equals("after")) {
            levelStyle.append("\\leveljcn02");
          } else if (headerAlign.equals("left")) {
            levelStyle.append("\\leveljc0");
          } else if (headerAlign.equals("right")) {
            levelStyle.append("\\leveljc2");
          }
        }
        // Character that follows the number: tab gives 0, space gives 1, none gives 2. Other
        // values write nothing.
        if (charFollow != null) {
          if (charFollow.equals("tab")) {
            levelStyle.append("\\levelfollow0");
          } else if (charFollow.equals("space")) {
            levelStyle.append("\\levelfollow1");
          } else if (charFollow.equals("none")) {
            levelStyle.append("\\levelfollow2");
          }
        }
        if (startAt != null) {
          levelStyle.append("\\levelstartat");
          levelStyle.append(startAt);
        }

        // Spacing and indent values are in points and are written as truncated twips, so 12.5pt
        // becomes 250.
        if (space != null) {
          levelStyle.append("\\levelspace");
          levelStyle.append(twips(space.floatValue()));
        }
        if (indent != null) {
          levelStyle.append("\\levelindent");
          levelStyle.append(twips(indent.floatValue()));
        }
        // The level text is built from the header text split on spaces: even-indexed tokens are
        // content and odd ones are the spaces between them. A token #n becomes placeholder byte n
        // and records its 1-based content position for \levelnumbers, and other tokens are escaped
        // text. The length byte is len/2+1. For "#0 ." the tokens are "#0", " " and ".", so len is
        // 3 and the output is \'02\'00. with \levelnumbers \'01.
        if (headerText != null) {
          levelStyle.append("\r\n{\\leveltext\\leveltemplateid");
          levelStyle.append(randomInt);
          randomInt++;

          int len = 0;
          StringBuffer hText = new StringBuffer();
          StringTokenizer st = new StringTokenizer(headerText, " ", true);
          Vector numPositions = new Vector(1);
          String hexStr = null;
          len = 0;

          while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (len % 2 == 1) {
              // odd tokens are the space delimiters; skip them
            } else {
              if (token.startsWith("#")) {
                token = token.substring(1);
                // A #token that is not an integer makes parseInt throw NumberFormatException out
                // of this method.
                int value = Integer.parseInt(token);
                hexStr = twoDigitHexStr(value);
                hText.append(hexStr);
                numPositions.addElement(new Integer(len/2 + 1) );
              } else {
                hText.append(Render.escape(token));
              }
            }
            len++;
          }

          hexStr = twoDigitHexStr(len/2 + 1);
          levelStyle.append(hexStr);
          levelStyle.append(hText.toString());
          levelStyle.append(";}");
          levelStyle.append("\r\n{\\levelnumbers");
          for (int t = 0; t < numPositions.size(); t++) {
            int position = ((Integer)numPositions.elementAt(t)).intValue();
            hexStr = twoDigitHexStr(position);
            levelStyle.append(hexStr);
          }
          levelStyle.append(";}\r\n");
        }

        if(listImageID != null) {
          levelStyle.append("\\levelpicture");
          levelStyle.append(listImageID);
        }

        if (firstLineIndent != null) {
          levelStyle.append("\\fi");
          levelStyle.append(twips(firstLineIndent.floatValue()));
        }
        if (leftIndent != null) {
          levelStyle.append("\\li");
          levelStyle.append(twips(leftIndent.floatValue()));
        }
        if (beforeIndent != null) {
          levelStyle.append("\\lin");
          levelStyle.append(twips(beforeIndent.floatValue()));
        }
        if (listTab != null) {
          levelStyle.append("\\jclisttab");
          levelStyle.append("\\tx");
          levelStyle.append(twips(listTab.floatValue()));
        }
        // Each level ends with the text attributes the paragraph renderer gives for the level's
        // font.
        String textFontAttr = mParaRender.getTextAttr(font);
        levelStyle.append(textFontAttr);

        levelStyle.append("}");
        println(levelStyle.toString(), out);
      }
      println("{\\listname ;}\\listid" + templateID, out);

      println("}", out);
    }
    println("}", out);
    // Each list ID becomes an override that points at its template's \listid and is numbered by
    // \ls with the list ID itself.
    println("{\\*\\listoverridetable", out);
    Enumeration lists = mListStyleManager.getListIDs();
    while (lists.hasMoreElements()) {
      StringBuffer listData = new StringBuffer();
      int listID = ((Integer)lists.nextElement()).intValue();
      int templateID = mListStyleManager.getTemplateIDForListID(listID);
      listData.append("{\\listoverride\\listid");
      listData.append(templateID);
      listData.append("\\listoverridecount0\\ls");
      listData.append(listID);
      listData.append("}");
      println(listData.toString(), out);
    }
    println("}", out);
  }

  /**
   * Assembles the final document in order: prolog to the real output, then the buffered body, then
   * the closing brace. An IOException is logged and skips the remaining steps, but initProperties
   * still runs afterwards.
   */
  @Override
  public void close() {
    // Closing with open tables only logs a warning; nothing on the stack is unwound.
    if (!mStack.empty()) {
      Logger.log("close() is called in the middle of table or list.", 5);
    }
    try {
      String docDefaultFontStr = null;
      if (mProps.mDocDefaultFont != null) {
        docDefaultFontStr = getDefaultFontString(mProps.mDocDefaultFont);
      }
      // \deff0 makes entry 0 of the font table the default font.
      println("{\\rtf1\\ansi\\deff0 ", mOut);
      mFontTable.printRTFFontTable(mOut);
      printColorTable(mOut);
      printInfo(mOut);
      // optional form field protection
      if(mProps.mProtectForms) {
        // protect the forms in the RTF output
        print("\\formprot", mOut);
      }
      println("\\formshade\\viewkind1\\viewbksp1\\uc1\\dntblnsbdb", mOut);

      if(docDefaultFontStr != null) {
        println(docDefaultFontStr, mOut);
      }
      // -1 means unset. A width of 36pt converts to 720 twips and is not written.
      if(mDefaultTabWidth != -1.0f) {
        int defaultTabWidth = twips(mDefaultTabWidth);
        if(defaultTabWidth != 720) {
          // 720 twips is the RTF default tab width; skip it in that case
          println("\\deftab" + twips(mDefaultTabWidth), mOut);
        }
      }

      // List tables are written only when a style manager was set.
      if (mListStyleManager != null) {
        printListStyles(mOut);
      }

      // tracked changes protection
      if(mProps.mProtectTrackedChanges) {
        println("\\revisions\\revprot", mOut);
      } else if(mProps.mTrackChanges) {
        println("\\revisions", mOut);
      }
      // print the body 
      mTmpOut.outputTo(mOut);

      // Header and footer streams that are still pending, because no section followed them, are
      // closed here without being written.
      if(mBodyOut != null) {
        mBodyOut.close();
        mBodyOut = null;
      }
      
      if (mHeaderOut != null) {
        mHeaderOut.close();
        mHeaderOut = null;
      }
      if (mHeaderFirstOut != null) {
        mHeaderFirstOut.close();
        mHeaderFirstOut = null;
      }
      if (mHeaderLeftOut != null) {
        mHeaderLeftOut.close();
        mHeaderLeftOut = null;
      }
      if (mHeaderRightOut != null) {
        mHeaderRightOut.close();
        mHeaderRightOut = null;
      }
      if (mFooterOut != null) {
        mFooterOut.close();
        mFooterOut = null;
      }
      if (mFooterFirstOut != null) {
        mFooterFirstOut.close();
        mFooterFirstOut = null;
      }
      if (mFooterLeftOut != null) {
        mFooterLeftOut.close();
        mFooterLeftOut = null;
      }
      if (mFooterRightOut != null) {
        mFooterRightOut.close();
        mFooterRightOut = null;
      }
      println("}", mOut);

      // A stream passed to open(OutputStream) is left open for the caller.
      if (mCloseStreamWhenDone) {
        mOut.close();
      }
    } catch (IOException e) {
      Logger.log(e);
    }
    initProperties();
  }

  /**
   * Writes text as ISO-8859-1 bytes, so characters outside that set turn into '?'. Write errors
   * are logged, not thrown.
   */
  private void print(String s, OutputStream out) {
    try {
      out.write(s.getBytes("ISO8859_1"));
    } catch (IOException e) {
      Logger.log(e);
    }
  }

  private void println(String s, OutputStream out) {
    try {
      out.write(s.getBytes("ISO8859_1"));
      out.write(EOL.getBytes("ISO8859_1"));
    } catch (IOException e) {
      Logger.log(e);
    }
  }
  
  /***********************************************************************
   * Convert points to twips
   ***********************************************************************/
  private int twips(float points) { return (int)(points * 20); }
  
  @Override
  public void addParagraph(Paragraph para) {
    // Any content clears the page-break flag, so a table that follows gets no extra \par.
    mNoContentsAfterPageBreak = false;
    // At document level the paragraph is rendered directly at nesting level 0. Inside a table, the
    // top stack object receives it.
    if (mStack.empty()) {
      mParaRender.render(para, 0, null);
    } else {
      ((FlowGenerator)mStack.peek()).addParagraph(para);
    }
  }

  @Override
  public void addList(List list) {
    mNoContentsAfterPageBreak = false;
    if (mStack.empty()) {
      mListRender.render(list, 0);
    } else {
      ((FlowGenerator)mStack.peek()).addList(list);
    }
  }
  
  /**
   * Writes the document-wide page settings for the first page info: paper size and margins in
   * twips, bin trays, columns, background and header/footer distances. Start and end margins map
   * to left and right for direction 0 and are swapped otherwise. A page wider than it is tall also
   * gets the landscape keyword.
   */
  private void printDocumentPageInfo(PageInfo info) {
    float pageWidth = info.getPageWidth();
    float pageHeight = info.getPageHeight();
    float topMargin = info.getTopMargin();
    float bottomMargin = info.getBottomMargin();
    float startMargin = info.getStartMargin();
    float endMargin = info.getEndMargin();
    int direction = info.getDirection();
    String[] binTray = spiltBinTray(info.getBinTray());

    if (binTray != null) {
      String binTrayFirst = binTray[0];
      String binTrayOther = binTray[1];
      String binDef = "";

      if (binTrayFirst != null) binDef = "\\binfsxn"+binTrayFirst;
      if (binTrayOther != null) binDef += "\\binsxn"+binTrayOther;

      // Bin definitions are written only when at least one tray is given. For example, "1,2" gives
      // \binfsxn1\binsxn2.
      if (binDef.length() > 0) print(binDef, mTmpOut);
    }
    
    float leftMargin, rightMargin;
    if (direction == 0) {
      leftMargin = startMargin;
      rightMargin = endMargin;
    } else {
      rightMargin = startMargin;
      leftMargin = endMargin;
    }
    
    String pageDef;
    if (pageWidth > pageHeight) {
      pageDef = "\\paperw"+twips(pageWidth)+
                "\\paperh"+twips(pageHeight)+
                "\\margt"+twips(topMargin)+
                "\\margb"+twips(bottomMargin)+
                "\\margl"+twips(leftMargin)+
                "\\margr"+twips(rightMargin)+
                "\\lndscpsxn";
    } else {
      pageDef = "\\paperw"+twips(pageWidth)+
                "\\paperh"+twips(pageHeight)+
                "\\margt"+twips(topMargin)+
                "\\margb"+twips(bottomMargin)+
                "\\margl"+twips(leftMargin)+
                "\\margr"+twips(rightMargin);
    }
    
    println(pageDef, mTmpOut);
    
    int columnCount = info.getColumnCount();
    float columnGap = info.getColumnGap();
    // Column settings are written only for two or more columns. A gap of 18pt becomes \colsx360.
    if (columnCount > 1) {
      println("\\cols"+columnCount+"\\colsx"+twips(columnGap), mTmpOut);
    }

    // Insert in the background code for the whole document
    // (outside of the section heading so that background
    // code will display for whole doc) 
    printBackground(info, mTmpOut);

    // header/footer distance from the page edge, if defined
    float headerFromEdge = info.getHeaderFromEdge();
    float footerFromEdge = info.getFooterFromEdge();
    
    // FROM_EDGE_DEFAULT means no explicit distance, and the keyword is then left out.
    if (headerFromEdge != PageInfo.FROM_EDGE_DEFAULT) {
      print("\\headery"+twips(headerFromEdge), mTmpOut);
    }
    if (footerFromEdge != PageInfo.FROM_EDGE_DEFAULT) {
      print("\\footery"+twips(footerFromEdge), mTmpOut);
    }
  }
  
  /**
   * Section-level counterpart of printDocumentPageInfo, writing \pgwsxn, \pghsxn and the
   * \marg...sxn keywords for the section just opened. It also runs printBackground, so a
   * background image is added to the pending header again for every new section.
   */
  private void printSectionPageInfo(PageInfo info) {
    float pageWidth = info.getPageWidth();
    float pageHeight = info.getPageHeight();
    float topMargin = info.getTopMargin();
    float bottomMargin = info.getBottomMargin();
    float startMargin = info.getStartMargin();
    float endMargin = info.getEndMargin();
    int direction = info.getDirection();
    String[] binTray = spiltBinTray(info.getBinTray());

    if (binTray != null) {
      String binTrayFirst = binTray[0];
      String binTrayOther = binTray[1];
      String binDef = "";

      if (binTrayFirst != null) binDef = "\\binfsxn"+binTrayFirst;
      if (binTrayOther != null) binDef += "\\binsxn"+binTrayOther;

      if (binDef.length() > 0) print(binDef, mTmpOut);
    }
    
    float leftMargin, rightMargin;
    if (direction == 0) {
      leftMargin = startMargin;
      rightMargin = endMargin;
    } else {
      rightMargin = startMargin;
      leftMargin = endMargin;
    }
    
    String pageDef;
    if (pageWidth > pageHeight) {
      pageDef = "\\pgwsxn"+twips(pageWidth)+
                "\\pghsxn"+twips(pageHeight)+
                "\\margtsxn"+twips(topMargin)+
                "\\margbsxn"+twips(bottomMargin)+
                "\\marglsxn"+twips(leftMargin)+
                "\\margrsxn"+twips(rightMargin)+
                "\\lndscpsxn";
    } else {
      pageDef = "\\pgwsxn"+twips(pageWidth)+
                "\\pghsxn"+twips(pageHeight)+
                "\\margtsxn"+twips(topMargin)+
                "\\margbsxn"+twips(bottomMargin)+
                "\\marglsxn"+twips(leftMargin)+
                "\\margrsxn"+twips(rightMargin);
    }
    
    println(pageDef, mTmpOut);
    
    int columnCount = info.getColumnCount();
    float columnGap = info.getColumnGap();
    if (columnCount > 1) {
      println("\\cols"+columnCount+"\\colsx"+twips(columnGap), mTmpOut);
    }

    // Insert in the background code for the 
    // Section heading 
    printBackground(info, mTmpOut);

    // header/footer distance from the page edge, if defined
    float headerFromEdge = info.getHeaderFromEdge();
    float footerFromEdge = info.getFooterFromEdge();
    
    if (headerFromEdge != PageInfo.FROM_EDGE_DEFAULT) {
      print("\\headery"+twips(headerFromEdge), mTmpOut);
    }
    if (footerFromEdge != PageInfo.FROM_EDGE_DEFAULT) {
      print("\\footery"+twips(footerFromEdge), mTmpOut);
    }
  }

  /**
   * Moves the pending header and footer streams into out as RTF destination groups and closes
   * them, so each pending block is used by one section only. The plain header and footer are
   * written only when non-empty, while the first, left and right variants are written even when
   * empty. Then \titlepg (a first-page variant is present) and \facingp (a left or right variant
   * is present) are inserted at the mark taken before the groups.
   */
  private void printHeaderAndFooter(TmpOutputStream out) {
    boolean isLeftOrRightHeaderDefined = false;
    boolean isFirstHeaderDefined  = false;
    try {
      int mark = out.mark();
      if (mHeaderOut != null) {
        if (mHeaderOut.getCurrentPosition() != 0) {
          out.print("{\\header ");
          mHeaderOut.outputTo(out);
          out.println("}");
        }
        mHeaderOut.close();
        mHeaderOut = null;
      }
      if (mHeaderFirstOut != null) {
        out.print("{\\headerf ");
        mHeaderFirstOut.outputTo(out);
        out.println("}");
        isFirstHeaderDefined = true;
        mHeaderFirstOut.close();
        mHeaderFirstOut = null;
      }
      if (mHeaderLeftOut != null) {
        out.print("{\\headerl ");
        mHeaderLeftOut.outputTo(out);
        out.println("}");
        isLeftOrRightHeaderDefined = true;
        mHeaderLeftOut.close();
        mHeaderLeftOut = null;
      }
      if (mHeaderRightOut != null) {
        out.print("{\\headerr ");
        mHeaderRightOut.outputTo(out);
        out.println("}");
        isLeftOrRightHeaderDefined = true;
        mHeaderRightOut.close();
        mHeaderRightOut = null;
      }
      if (mFooterOut != null) {
        if (mFooterOut.getCurrentPosition() != 0) {
          out.print("{\\footer ");
          mFooterOut.outputTo(out);
          out.println("}");
        }
        mFooterOut.close();
        mFooterOut = null;
      }
      if (mFooterFirstOut != null) {
        out.print("{\\footerf ");
        mFooterFirstOut.outputTo(out);
        out.println("}");
        isFirstHeaderDefined = true;
        mFooterFirstOut.close();
        mFooterFirstOut = null;
      }
      if (mFooterLeftOut != null) {
        out.print("{\\footerl ");
        mFooterLeftOut.outputTo(out);
        out.println("}");
        isLeftOrRightHeaderDefined = true;
        mFooterLeftOut.close();
        mFooterLeftOut = null;
      }
      if (mFooterRightOut != null) {
        out.print("{\\footerr ");
        mFooterRightOut.outputTo(out);
        out.println("}");
        isLeftOrRightHeaderDefined = true;
        mFooterRightOut.close();
        mFooterRightOut = null;
      }

      out.startInsert(mark);
      if (isFirstHeaderDefined) {
        print("\\titlepg", mTmpOut);
        isFirstHeaderDefined = false;
      }
      if (isLeftOrRightHeaderDefined) {
        print("\\facingp", mTmpOut);
        isLeftOrRightHeaderDefined = false;
      }
      out.endInsert();

    } catch (IOException e) {
      Logger.log(e);
    }

  }
  
  /**
   * Swaps the red and blue bytes of a packed colour, giving the form written to the fillColor
   * shape property. For example, 0x336699 becomes 0x996633.
   */
  private int convertXDOColorToRTFColor(int color) {
    int r = (color >> 16) & 0xFF;
    int g = (color >>  8) & 0xFF;
    int b = (color      ) & 0xFF;
    return (b << 16) + (g << 8) + r;
  }
  
  
  /***********************************************************************
   * Print Background color and image 
   ***********************************************************************/
  private void printBackground(PageInfo info, TmpOutputStream out) {
    Image      bg_image;
    int        bg_color;
    bg_image = info.getBackgroundImage();
    bg_color = info.getBackgroundColor();

    // A negative colour means no background colour. Otherwise a background shape filled with that
    // colour is written into out.
    if (bg_color >= 0) {
      bg_color = convertXDOColorToRTFColor(bg_color);
      println("{\\*\\background", out);
        println("{\\shp{\\*\\shpinst", out);
          println("{\\sp{\\sn shapeType}{\\sv 1}}", out);
          println("{\\sp{\\sn fillColor}{\\sv "+bg_color+"}}", out);
          println("{\\sp{\\sn fFilled}{\\sv 1}}", out);
          println("{\\sp{\\sn lineWidth}{\\sv 0}}", out);
          println("{\\sp{\\sn fLine}{\\sv 0}}", out);
          println("{\\sp{\\sn bWMode}{\\sv 9}}", out);
          println("{\\sp{\\sn fBackground}{\\sv 1}}" , out);
        println("}}}", out);
    }

    // The image does not go into out: printBackgroundImage adds it to the pending plain header.
    if (bg_image != null) {

      printBackgroundImage(bg_image, info);

    }

  }

  /***********************************************************************
   * print background image
   ***********************************************************************/
  
  private void printBackgroundImage(Image image, PageInfo info) 
  {
      
    // Loads the image from its URI, or from its data when there is no URI, only to learn its size.
    // A load failure logs a message and adds nothing.
    ImageReader im = new ImageReader();
    boolean ret;

    if (image.getURI() != null) {
      ret = im.load(image.getURI());
    } else {
      ret = im.load(image.getData());
    }

    if (!ret) {
      Logger.log("Failed to load background image", 5);
      return;
    }
    float iw, ih;
    iw = im.getWidth(); // image width/height
    ih = im.getHeight();

    float aw, ah;  // "area" width and height (page dimensions
                  // less margins);
    aw = info.getPageWidth() - info.getStartMargin() - info.getEndMargin();
    ah = info.getPageHeight() - info.getTopMargin() - info.getBottomMargin();
  
    float tw, th; // target width/height -- determine based on the aspect ratio
                  // of the image and the area 
    if( aw/ah < iw/ih ){
      tw = aw;
      th = aw*ih/iw ;
    }
    else {
      tw = ah*iw/ih;
      th = ah;
    }

    float dx, dy; // when we center the image we need to compensate for any
                  // difference in L/R or T/B margins
    dx = (info.getStartMargin() - info.getEndMargin()) / 2; 
    // For example, a top margin of 100 and a bottom margin of 60 give dy 20, written as
    // \shptop400.
    dy = (info.getTopMargin() - info.getBottomMargin()) / 2;
  
    // The shape goes into the plain header stream, created if needed, so it is emitted with the
    // next header group and shows on every page of that section.
    if (mHeaderOut == null) {
      mHeaderOut = new TmpOutputStream();
    }
    // start the shape  (coordinates are in twips)
    mHeaderOut.println( "{\\shp{\\*\\shpinst\\shpwr3"+
                        "\\shpleft"+twips(dx)+
                        "\\shptop"+twips(dy)+
                        "\\shpright"+twips(tw+dx)+
                        "\\shpbottom"+twips(th+dy)
                         );
    mHeaderOut.println("{\\sp{\\sn shapeType}{\\sv 75}}"); //picture shape type
    mHeaderOut.println("{\\sp{\\sn fFlipH}{\\sv 0}}");
    mHeaderOut.println("{\\sp{\\sn fFlipV}{\\sv 0}}");
    mHeaderOut.println("{\\sp{\\sn pib}");
    mHeaderOut.println("{\\sv ");

    // render the image here
    ImageRender ir = new ImageRender(mHeaderOut, mProps);

    // The image data is rendered inside the value group of the pib property.
    ir.render(image);
    
    mHeaderOut.println("}}");

    mHeaderOut.println("{\\sp{\\sn pibFlags}{\\sv 2}}");
    mHeaderOut.println("{\\sp{\\sn pictureContrast}{\\sv 19661}}");
    mHeaderOut.println("{\\sp{\\sn pictureBrightness}{\\sv 22938}}");
    mHeaderOut.println("{\\sp{\\sn posh}{\\sv 2}}{\\sp{\\sn posrelh}{\\sv 0}}"); // center horizontally
    mHeaderOut.println("{\\sp{\\sn posv}{\\sv 2}}{\\sp{\\sn posrelv}{\\sv 0}}"); // center vertically
    mHeaderOut.println("{\\sp{\\sn fBehindDocument}{\\sv 1}}"); // place behind the document text
    mHeaderOut.println("}}");
  }
  
  /**
   * Breaks to a new page using the current page settings. With no pending header or footer and no
   * page number restart, a plain \page is enough. Otherwise a new section is opened, and the page
   * info, background and pending headers and footers are written for it.
   */
  @Override
  public void newPage() {
    if (!mStack.empty()) {
      Logger.log("newPage() is called in the middle of table or list.", 5);
    }
    // Output returns to the body and the status to S_IN_BODY, even if a header or footer block was
    // left open.
    setTmpOutputs(mBodyOut);
    mStatus = S_IN_BODY;
    if (mHeaderOut == null && mHeaderFirstOut == null &&
        mHeaderLeftOut == null && mHeaderRightOut == null &&
        mFooterOut == null && mFooterFirstOut == null &&
        mFooterLeftOut == null && mFooterRightOut == null &&
        mInitialPageNumber < 0) {
      println("\\pard\\page", mTmpOut);
      mNoContentsAfterPageBreak = true;
    } else {
      println("\\pard\\sect\\sectd", mTmpOut);
      // \sectd resets the section, so the current page geometry is written again
      if (mCurPageInfo != null) {
        printSectionPageInfo(mCurPageInfo);
      }
      println("\\sectdefaultcl", mTmpOut);
      mNoContentsAfterPageBreak = false;
      // A pending restart number is written once and then cleared.
      if (mInitialPageNumber >= 0) {
        println("\\pgnrestart\\pgnstarts"+String.valueOf(mInitialPageNumber), mTmpOut);
        mInitialPageNumber = -1;
      }
      printHeaderAndFooter(mTmpOut);
    }
  }

  /**
   * A null info behaves like newPage(). The first info writes document-level settings and any
   * pending headers and footers. Later calls use a plain \page only when nothing is pending and
   * the info equals the current one; otherwise they start a section with the new settings.
   */
  @Override
  public void newPage(PageInfo info) {
    if (info == null) {
      newPage();
      return;
    }
    if (!mStack.empty()) {
      Logger.log("newPage() is called in the middle of table or list.", 5);
    }
    setTmpOutputs(mBodyOut);
    if (mCurPageInfo == null) {
      printDocumentPageInfo(info);
      printHeaderAndFooter(mTmpOut);
      // RTF page numbering starts at 1 by default, so on the first page a restart is written only
      // for numbers above 1. Any pending value is cleared either way.
      if (mInitialPageNumber > 1) {
        println("\\pgnrestart\\pgnstarts"+String.valueOf(mInitialPageNumber), mTmpOut);
      }
      mInitialPageNumber = -1;
    } else {
      if (mHeaderOut == null && mHeaderFirstOut == null &&
          mHeaderLeftOut == null && mHeaderRightOut == null &&
          mFooterOut == null && mFooterFirstOut == null &&
          mFooterLeftOut == null && mFooterRightOut == null &&
          mCurPageInfo.equals(info)) {
        println("\\pard\\page", mTmpOut);
        mNoContentsAfterPageBreak = true;
      } else {
        println("\\pard\\sect\\sectd", mTmpOut);
        mNoContentsAfterPageBreak = false;
        if (mInitialPageNumber >= 0) {
          println("\\pgnrestart\\pgnstarts"+String.valueOf(mInitialPageNumber), mTmpOut);
          mInitialPageNumber = -1;
        }
        printSectionPageInfo(info);
        println("\\sectdefaultcl", mTmpOut);
        printHeaderAndFooter(mTmpOut);
      }
    }

    // Kept so later newPage() calls can rewrite the settings for new sections and newPage(info)
    // can compare against them.
    mCurPageInfo = info;
    mStatus = S_IN_BODY;
  }

  /**
   * Only renderers created by a later open() see this locale; debugOut also logs it.
   */
  @Override
  public void setLocale(String locale) {
    mLocale = locale;
  }
  
  @Override
  public void setProperties(Properties props) {
    mProps.setProperties(props);
  }
  
  @Override
  public void setDocumentTitle(String title) {
    mDocumentTitle = title;
  }
  
  /**
   * Values below 1 clear the pending restart. The paragraph renderer gets the start number only
   * when it is above 1, and -1 otherwise, and only once open() has created the renderer.
   */
  @Override
  public void setInitialPageNumber(int pageNum) {
    if (pageNum >= 1) {
      mInitialPageNumber = pageNum;
    } else {
      mInitialPageNumber = -1;
    }
    if (mParaRender != null) {
      if (pageNum > 1) {
        mParaRender.setStartPageNumber(pageNum);
      } else {
        mParaRender.setStartPageNumber(-1);
      }
    }
  }

  @Override
  public void setDefaultTabWidth(float defaultTabWidth) {
    mDefaultTabWidth = defaultTabWidth;
  }

  @Override
  public void setListStyles(ListStyleManager listStyleManager) {
    mListStyleManager = listStyleManager;
  }

  @Override
  public ListStyleManager getListStyles() {
    return mListStyleManager;
  }
  
  @Override
  public Font getFont(String family, int style, float size, int color) {
    return getFont(family, style, size, color, -1);
  }

  /**
   * The family name "fallback", in any letter case, is replaced by Arial. The four-argument form
   * passes -1 as the background colour.
   */
  @Override
  public Font getFont(String family, int style, float size, int color, int bgcolor) {
    if (family.equalsIgnoreCase("fallback")) {
      family = "Arial";
    }
    return new Font(family, style, size, color, bgcolor);
  }

  /**
   * A table at document level becomes a new RTFFTable that writes to the current stream and is
   * pushed on the stack. A table started inside another one is passed on to the top object's
   * startTable.
   */
  @Override
  public void startTable(TableAttribute ta) {
    // insert a paragraph break if necessary
    if (mNoContentsAfterPageBreak) {
      println("\\par", mTmpOut);
      mNoContentsAfterPageBreak = false;
    }
    if (mStack.empty()) {
      RTFFTable table = new RTFFTable(ta, mTmpOut, mStack);
      mStack.push(table);
    } else {
      ((FlowGenerator)mStack.peek()).startTable(ta);
    }
  }
  
  @Override
  public void endTable() {
    // Mismatched table structure calls are only logged; they never throw.
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. startTable()/endTable() does not match.", 5);
    } else {
      ((FlowGenerator)mStack.peek()).endTable();
    }
  }

  @Override
  public void startRow() {
    // Starts a row with no attributes.
    startRow(null);
  }

  @Override
  public void startRow(RowAttribute ra) {
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. startTable() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).startRow(ra);
    }
  }
  
  @Override
  public void endRow() {
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. endRow() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).endRow();
    }
  }
  
  @Override
  public void startCell(CellAttribute ca) {
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. startCell() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).startCell(ca);
    }
  }
  
  @Override
  public void endCell() {
    if (mStack.empty()) {
      Logger.log("Table structure is not correct. startCell() called without startTable().", 5);
    } else {
      ((FlowGenerator)mStack.peek()).endCell();
    }
  }
    
  @Override
  public void startHtmlDiv(String id, Properties attributes) {
    // ignore the div start tag.
    // nothing to do in the case of RTF
  }
  
  @Override
  public void endHtmlDiv() {
    // ignore the div end tag.
    // nothing to do in the case of RTF
  }
  
  /**
   * Points this generator and all three renderers at one stream. Changing only mTmpOut would leave
   * the renderers writing to the old stream.
   */
  private void setTmpOutputs(TmpOutputStream out) {
    mTmpOut = out;
    mParaRender.setOutput(out);
    mTableRender.setOutput(out);
    mListRender.setOutput(out);
  }
  
  @Override
  public void startHeader() {
    startHeader(0);
  }
  
  /**
   * Redirects output into the stream for the given header type: 0 plain, 1 first page, 2 right, 3
   * left. Type 4 writes into a throwaway stream. Any other number keeps the current output but
   * still enters the header state.
   */
  @Override
  public void startHeader(int headerType) {
    // A call made during another header or footer block logs and changes nothing.
    if (mStatus != S_IN_BODY) {
      Logger.log("start header / end header does not match.", 5);
      return;
    }
    
    switch (headerType) {
    case 0:
      // Starting a type that already has a stream goes on writing into that stream.
      if (mHeaderOut == null) {
        mHeaderOut = new TmpOutputStream();
      }
      setTmpOutputs(mHeaderOut);
      break;
    case 1:
      if (mHeaderFirstOut == null) {
        mHeaderFirstOut = new TmpOutputStream();
      }
      setTmpOutputs(mHeaderFirstOut);
      break;
    case 2:
      if (mHeaderRightOut == null) {
        mHeaderRightOut = new TmpOutputStream();
      }
      setTmpOutputs(mHeaderRightOut);
      break;
    case 3:
      if (mHeaderLeftOut == null) {
        mHeaderLeftOut = new TmpOutputStream();
      }
      setTmpOutputs(mHeaderLeftOut);
      break;
    case 4: {
      // last page header is not supported; its content goes to a discarded stream
      Logger.log("Warning: Last page header/footer is not supported in RTF output.", 1);
      setTmpOutputs(new TmpOutputStream());
      break;
    }
    default:
      break;
    }
    mStatus = S_IN_HEADER;
  }
  
  @Override
  public void endHeader() {
    // Acts only in the header state, and then always returns output to the body stream.
    if (mStatus != S_IN_HEADER) {
      Logger.log("start header / end header does not match.", 5);
      return;
    }
    mStatus = S_IN_BODY;
    setTmpOutputs(mBodyOut);
  }
  
  /**
   * Leaves an empty plain header stream pending, or leaves an already pending plain header
   * untouched. An empty plain header writes no group at the next section, but because it is
   * non-null it still makes newPage start a section.
   */
  @Override
  public void clearHeader() {
    startHeader();
    endHeader();
  }

  @Override
  public void startFooter() {
    startFooter(0);
  }
  
  /**
   * Footer types use the same numbering as headers: 0 plain, 1 first page, 2 right, 3 left, and 4
   * discarded.
   */
  @Override
  public void startFooter(int footerType) {
    if (mStatus != S_IN_BODY) {
      Logger.log("start footer / end footer does not match.", 5);
      return;
    }
    
    switch (footerType) {
    case 0:
      if (mFooterOut == null) {
        mFooterOut = new TmpOutputStream();
      }
      setTmpOutputs(mFooterOut);
      break;
      
    case 1:
      if (mFooterFirstOut == null) {
        mFooterFirstOut = new TmpOutputStream();
      }
      setTmpOutputs(mFooterFirstOut);
      break;
    case 2:
      if (mFooterRightOut == null) {
        mFooterRightOut = new TmpOutputStream();
      }
      setTmpOutputs(mFooterRightOut);
      break;
    case 3:
      if (mFooterLeftOut == null) {
        mFooterLeftOut = new TmpOutputStream();
      }
      setTmpOutputs(mFooterLeftOut);
      break;
    case 4: {
      // last page footer is not supported; its content goes to a discarded stream
      Logger.log("Warning: Last page header/footer is not supported in RTF output.", 1);
      setTmpOutputs(new TmpOutputStream());
      break;
    }
    default:
      break;
    }

    mStatus = S_IN_FOOTER;
  }
  
  @Override
  public void endFooter() {
    if (mStatus != S_IN_FOOTER) {
      Logger.log("start footer / end footer does not match.", 5);
      return;
    }
    mStatus = S_IN_BODY;
    setTmpOutputs(mBodyOut);
  }
  
  /**
   * Works like clearHeader for the plain footer: the stream stays pending and forces a section at
   * the next newPage.
   */
  @Override
  public void clearFooter() {
    startFooter();
    endFooter();
  }
  
  /**
   * Returns a new, empty vector on every call; this generator records no errors.
   */
  @Override
  public Vector getErrors() {
    return new Vector();
  }
}
