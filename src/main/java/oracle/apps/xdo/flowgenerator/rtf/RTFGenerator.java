/*
 * Builds an RTF document from a stream of flow calls: paragraphs, lists, tables, page breaks,
 * headers and footers. Body content is rendered into a temporary buffer as calls arrive, while
 * header and footer content goes into separate buffers, one per page type, that are spliced into
 * the body at the next section break. Buffers are switched by repointing mTmpOut and every
 * renderer together. Table, row and cell calls, and content inside an open table, are forwarded to
 * the top of an object stack. The RTF preamble (font table, color table, info, document defaults,
 * list table, revision flags) is written to the real stream only in close(), and the body buffer
 * is then copied after it. open() must come before any content call, and close() ends the document
 * and resets the settings.
 */
package oracle.apps.xdo.flowgenerator.rtf;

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

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.config.ConfigLocation;
import oracle.apps.xdo.common.image.ImageReader;
import oracle.apps.xdo.common.io.TmpOutputStream;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.tmp.TmpFile;
import oracle.apps.xdo.flowgenerator.CellAttribute;
import oracle.apps.xdo.flowgenerator.FlowGenerator;
import oracle.apps.xdo.flowgenerator.Font;
import oracle.apps.xdo.flowgenerator.List;
import oracle.apps.xdo.flowgenerator.ListStyleManager;
import oracle.apps.xdo.flowgenerator.PageInfo;
import oracle.apps.xdo.flowgenerator.Paragraph;
import oracle.apps.xdo.flowgenerator.RowAttribute;
import oracle.apps.xdo.flowgenerator.TableAttribute;
import oracle.apps.xdo.flowgenerator.chunks.Image;
import oracle.apps.xdo.flowgenerator.rtf.table.RTFFTable;
import oracle.apps.xdo.flowgenerator.rtf.table.TableRender;
import oracle.apps.xdo.generator.pdf.PropsUtil;

public class RTFGenerator implements FlowGenerator
{
    public static final String RCS_ID = "$Header$";
    /**
     * Registers RCS_ID with VersionInfo when the class is loaded.
     */
    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.flowgenerator.rtf");

    /**
     * Values of mStatus, telling which buffer receives content; startHeader/endHeader and
     * startFooter/endFooter check it to catch calls that are not paired.
     */
    private static final int S_IN_BODY = 0;
    private static final int S_IN_HEADER = 1;
    private static final int S_IN_FOOTER = 2;
    private int mStatus = S_IN_BODY;
    /**
     * Non-empty while a table is open; every content, row and cell call is then forwarded to its
     * top element instead of being rendered here.
     */
    private RTFObjectStack mStack = null;
    private ParagraphRender mParaRender = null;
    private TableRender mTableRender = null;
    private ListRender mListRender = null;
    /**
     * Current write target; it is always the same object as mBodyOut or one of the header/footer
     * buffers, and the three renderers are kept pointing at it by setTmpOutputs.
     */
    private TmpOutputStream mTmpOut = null;
    /**
     * Body buffer, held in memory or in a temporary file depending on the temp-dir property.
     */
    private TmpOutputStream mBodyOut = null;
    /**
     * Each header/footer buffer stays null until content of that page type is started, and is
     * consumed and set back to null by printHeaderAndFooter at the next section break; while any
     * is non-null, the next newPage() opens a new section.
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
     * Line ending appended by println as ISO-8859-1 bytes.
     */
    private String EOL = "\r\n";

    private String mOutputFilePath;
    private OutputStream mOut;
    /**
     * True only after open(String), where this class created the file stream and so closes it in
     * close().
     */
    private boolean mCloseStreamWhenDone = false;
    private FontTable mFontTable;
    private ColorTable mColorTable;
    /**
     * Page settings of the current section; null until the first newPage(PageInfo), which then
     * writes document-level page settings instead of a break.
     */
    private PageInfo mCurPageInfo = null;
    /**
     * True right after a plain \page break with nothing added since; startTable uses it to put an
     * empty paragraph before a table.
     */
    private boolean mNoContentsAfterPageBreak = false;

    private RTFGenProps mProps;
    private String mLocale = "en-US";
    private String mDocumentTitle;
    /**
     * Default tab width in points; -1 means unset and no \deftab is written.
     */
    private float mDefaultTabWidth;
    private ListStyleManager mListStyleManager;
    /**
     * Page number to restart at; -1 means none, and any value of 0 or more forces a section break
     * at the next newPage() and is then reset to -1.
     */
    private int mInitialPageNumber = -1;

    public RTFGenerator()
    {
        initProperties();
    }

    /**
     * Resets per-document settings; called by the constructor and at the end of close() so the
     * instance can be reused. A fresh RTFGenProps replaces the old one, so properties must be set
     * again for each document; mListStyleManager and mInitialPageNumber are left as they are.
     */
    private void initProperties()
    {
        mProps = new RTFGenProps();
        mStatus = S_IN_BODY;
        mLocale = "en-US";
 
        mDocumentTitle = null;
        mCurPageInfo = null;
        mDefaultTabWidth = -1;
    }

    /**
     * Creates the per-document state. With no temp dir the body is buffered in memory; otherwise
     * in a temp file, falling back to memory if the file can't be created. Font and color tables
     * are new for each document, and all renderers start out writing to the body buffer.
     */
    private void initDocument()
    {
        // initialize tmp output streams..
        try
        {
            if (mProps.mSystemTempDir == null)
            {
                // no temporary directory specified. use memory for buffer.
                mBodyOut = new TmpOutputStream();
                Logger.log("Use memory for temporary storage.", 1);
            } 
            else
            {
                // create a temporary file in temp directory.
                File f = TmpFile.createTmpFile("xdo", ".tmp", mProps.mSystemTempDir);
                mBodyOut = new TmpOutputStream(f);
                Logger.log("Temporary file created: " + f.getPath(), 1);
            }
        } 
        catch (IOException e)
        {
            Logger.log("Error happened when creating a temporary file.", 5);
            mBodyOut = new TmpOutputStream();
        }
        mTmpOut = mBodyOut;

        mFontTable = new FontTable(); 
        mColorTable = new ColorTable();

        // initialize renderers
        mParaRender = new ParagraphRender(mFontTable, mColorTable, mTmpOut, mProps, mLocale);
        mTableRender = new TableRender(mParaRender, mTmpOut, mLocale);
        mListRender = new ListRender(mParaRender, mTmpOut, mLocale);

        // initialize object stack
        mStack = new RTFObjectStack(mParaRender, mTableRender, mListRender);
    }

    /**
     * Logs the environment and effective properties, only when level-1 logging is enabled.
     */
    private void debugOut()
    {
        // for debug..
        if (Logger.isEnabled(1))
        {
            String sep = File.separator;
            String javaHome = System.getProperty("java.home");
            String fontDir = ConfigLocation.getXDOFontDir();
            String xdoTop = ConfigLocation.getXDOTOP();
            String propsPath = ConfigLocation.getPath(0);
            String debugPath = ConfigLocation.getPath(2);
            Properties sysProps = mProps.getProperties();

            Logger.log("[ RTF GENERATOR ]---------------------------------------------", 1);
            Logger.log("XDO version   = Oracle BI Publisher 10.1.3.4.2", 1);
            Logger.log("java.home     = " + javaHome, 1);
            Logger.log("XDO_TOP       = " + xdoTop, 1); 
            Logger.log("Config Path   = " + propsPath, 1);
            Logger.log("Debug Cfg Path= " + debugPath, 1);
            Logger.log("Font dir      = " + fontDir, 1);
            Logger.log("Locale        = " + mLocale, 1);
            PropsUtil.log(sysProps, " RTF GENERATOR PROPERTIES ");
        }
    }

    /**
     * Splits "first,other" at the first comma into a two-element array; each part is trimmed and a
     * blank part becomes null. Examples: "2,3" gives ["2","3"], ",3" gives [null,"3"], "4" gives
     * ["4",null], null gives [null,null]. The result is never null.
     */
    private String[] spiltBinTray(String binTray)
    {
        String[] r = new String[2];
        if (binTray == null)
        {
            return r;
        }
        String first, second;
        int pos = binTray.indexOf(',');
        if (pos >= 0)
        {
            first = binTray.substring(0, pos).trim();
            if (first.length() <= 0)
            {
                first = null;
            }
            r[0] = first;
            second = binTray.substring(pos + 1).trim();
            if (second.length() <= 0)
            {
                second = null;
            }
            r[1] = second;
        } 
        else
        {
            first = binTray.trim();
            if (first.length() <= 0)
            {
                first = null;
            }
            r[0] = first;
        }
        return r;
    }

    /**
     * Writes to a new buffered file stream at filePath, which close() will close.
     */
    public void open(String filePath) throws IOException
    {
        mOut = new BufferedOutputStream(new FileOutputStream(filePath));
        mCloseStreamWhenDone  = true;
        mOutputFilePath = filePath;

        initDocument();
        debugOut();
    }

    /**
     * Writes to a caller-supplied stream, which close() flushes into but leaves open.
     */
    public void open(OutputStream out)
    {
        mOut = out;
        mCloseStreamWhenDone = false;
        mOutputFilePath = null;

        initDocument();
        debugOut();
    }

    /**
     * Writes \colortbl. The bare ";" is the default entry at index 0, so the loop starts at 1 and
     * skips element 0 of the vector. Each entry is 0xRRGGBB; for example 0x336699 is written as
     * \red51\green102\blue153.
     */
    private void printColorTable(OutputStream out) throws IOException
    {
        println("{\\colortbl", out);
        println(";", out);

        Vector colors = mColorTable.getAllColors();
        for (int i=1; i<colors.size(); i++)
        {
            int c = ((Integer)colors.elementAt(i)).intValue();
            int r = (c >> 16) & 0xff;
            int g = (c >> 8) & 0xff;
            int b = c & 0xff;
            println("\\red"+r+"\\green"+g+"\\blue"+b+";", out);
        }
        println("}", out);
    }

    /**
     * Writes the \info group; the title is escaped and left out when null.
     */
    private void printInfo(OutputStream out) throws IOException
    {
        println("{\\info", out);
        if (mDocumentTitle != null)
        {
            println("{\\title " + Render.escapeInfo(mDocumentTitle) + "}", out);
        }
        println("{\\doccomm Generated by Oracle BI Publisher 10.1.3.4.2}", out);
        println("}", out);
    }


    /**
     * Parses a "name:size" setting into text attributes via the paragraph renderer. "Arial:10"
     * gives Arial at 10; "Arial" or "Arial:" keep the 12-point default; an unparsable size falls
     * back to 12, and a size of 0.1 or less becomes 1. With no name, as in ":10", or before the
     * renderer exists, it returns null.
     */
    private String getDefaultFontString(String defFont)
    {
        String ret = null;
        if (defFont != null)
        {
            String name = null;
            float size = 12.0F;
            String sizestr = null;

            int pos = defFont.indexOf(':');
            if (pos > 0)
            {
                // fontname and size are specified.
                name = defFont.substring(0, pos).trim();
                if ((pos + 1) < defFont.length())
                {
                    sizestr = defFont.substring(pos + 1);
                }
            } 
            else if (pos == 0 && defFont.length() > 1)
            {
                sizestr = defFont.substring(pos + 1);
            }
            else
            {
                // no colon found
                if (defFont.trim().length() > 0)
                {
                    name = defFont.trim();
                }
            }
            if (sizestr != null)
            {
                try
                {
                    size = Float.valueOf(sizestr).floatValue();
                    if (size <= 0.1F)
                    {
                        size = 1.0F;
                    }
                } catch (NumberFormatException e)
                {
                    size = 12.0F;
                }
            }
            if (name != null && name.length() > 0)
            {
                Font f = getFont(name, 0, size, 0);
                if (mParaRender != null)
                {
                    ret = mParaRender.getTextAttr(f);
                }
            }
        }
        return ret;
    }

    /**
     * Builds an RTF hex escape \'hh from a value. 5 gives \'05 and 26 gives \'1a; above 255 only
     * the first two hex digits are kept, so 300 ("12c") gives \'12.
     */
    public String twoDigitHexStr(int val)
    { 
        String v = Integer.toHexString(val);
        StringBuffer sb = new StringBuffer("\\'");
        if (v.length() == 1)
        {
            sb.append("0");
        }
        else if (v.length() > 2)
        {
            v = v.substring(0,2);
        }
        sb.append(v);
        return sb.toString();
    }

    /**
     * Writes \listtable: first one \listpicture group holding every list image, then one \list per
     * template with one \listlevel per level style, then \listoverridetable mapping each list id
     * to its template. The mListStyleManager must be non-null.
     */
    public void printListStyles(OutputStream out)
    {
        println("{\\*\\listtable", out);

        String listLevelFormatCode, listLevelAlign, listLevelStartAt, listLevelText, listLevelCharFollow;
        Float listLevelFirstLineIndent, listLevelLeftIndent, listLevelBeforeIndent, listLevelListTab, listLevelSpace, listLevelIndent;
        Font font;
        Integer imageId;

        // One counter numbers both \listtemplateid and \leveltemplateid, so every list and level
        // gets a distinct number starting at 1.
        int listId = 1;

        // print all list pictures
        Vector listImgs = mListStyleManager.getListImages();
        // Images are rendered into a scratch buffer first; if an IOException is raised before
        // outputTo, the picture group is left out and the error is only logged.
        TmpOutputStream tmpbuf = new TmpOutputStream();
        try
        {
            tmpbuf.print("{\\*\\listpicture");
            for (int i = 0; i < listImgs.size(); i++)
            {
                Image img = (Image)listImgs.elementAt(i);
                tmpbuf.print("{\\*\\shppict");
                ImageRender imgRender = new ImageRender(tmpbuf, mProps);
                imgRender.render(img);
                tmpbuf.print("}");
            }
            tmpbuf.print("}");
            tmpbuf.outputTo(out);
            tmpbuf.close();
        }
        catch (IOException e)
        {
            Logger.log(e);
        }

        Enumeration e = mListStyleManager.getTemplateIDs();
        while (e.hasMoreElements())
        {
            int lid = ((Integer)e.nextElement()).intValue();
            // The counter, not lid, goes into \listtemplateid; lid is written later as \listid.
            println("{\\list\\listtemplateid" + listId, out);
            listId++;

            Vector v = mListStyleManager.getListLevelStylesForTemplate(lid);
            for (int i = 0; i < v.size(); i++)
            {
                Hashtable ht = (Hashtable)v.elementAt(i);
                listLevelFormatCode = (String)ht.get(ListStyleManager.LIST_LEVEL_FORMAT_CODE);
                listLevelAlign = (String)ht.get(ListStyleManager.LIST_LEVEL_HEADER_ALIGN);
                listLevelStartAt = (String)ht.get(ListStyleManager.LIST_LEVEL_START_AT);
                listLevelText = (String)ht.get(ListStyleManager.LIST_LEVEL_HEADER_TEXT);
                listLevelFirstLineIndent = (Float)ht.get(ListStyleManager.LIST_LEVEL_FIRST_LINE_INDENT);
                listLevelLeftIndent = (Float)ht.get(ListStyleManager.LIST_LEVEL_LEFT_INDENT);
                listLevelBeforeIndent = (Float)ht.get(ListStyleManager.LIST_LEVEL_BEFORE_INDENT);
                listLevelListTab = (Float)ht.get(ListStyleManager.LIST_LEVEL_LIST_TAB);
                listLevelSpace = (Float)ht.get(ListStyleManager.LIST_LEVEL_SPACE);
                listLevelIndent = (Float)ht.get(ListStyleManager.LIST_LEVEL_INDENT);
                listLevelCharFollow = (String)ht.get(ListStyleManager.LIST_LEVEL_CHAR_FOLLOW);
                font = (Font)ht.get(ListStyleManager.LIST_LEVEL_FONT);
                imageId = (Integer)ht.get(ListStyleManager.LIST_LEVEL_IMAGE);

                StringBuffer sb = new StringBuffer();
                sb.append("{\\listlevel");
                // The same format code is written as both \levelnfc and \levelnfcn.
                if (listLevelFormatCode != null)
                {
                    sb.append("\\levelnfc");
                    sb.append(listLevelFormatCode);
                    sb.append("\\levelnfcn");
                    sb.append(listLevelFormatCode);
                }
                // Maps the alignment keyword to a justification control; any other keyword writes
                // nothing.
                if (listLevelAlign != null)
                {
                    if (listLevelAlign.equals("before"))
                    {
                        sb.append("\\leveljcn0");
                    }
                    else if (listLevelAlign.equals("center"))
                    {
                        sb.append("\\leveljcn1");
                    }
                    else if (listLevelAlign.equals("after"))
                    {
                        sb.append("\\leveljcn02");
                    }
                    else if (listLevelAlign.equals("left"))
                    {
                        sb.append("\\leveljc0");
                    }
                    else if (listLevelAlign.equals("right"))
                    {
                        sb.append("\\leveljc2");
                    }
                }
                // Maps the text after the number: tab to 0, space to 1, none to 2; other values
                // write nothing.
                if (listLevelCharFollow != null)
                {
                    if (listLevelCharFollow.equals("tab"))
                    {
                        sb.append("\\levelfollow0");
                    }
                    else if (listLevelCharFollow.equals("space"))
                    {
                        sb.append("\\levelfollow1");
                    }
                    else if (listLevelCharFollow.equals("none"))
                    {
                        sb.append("\\levelfollow2");
                    }
                }
                if (listLevelStartAt != null)
                {
                    sb.append("\\levelstartat");
                    sb.append(listLevelStartAt);
                }
                if (listLevelSpace != null)
                {
                    sb.append("\\levelspace");
                    sb.append(twips(listLevelSpace.floatValue()));
                }
                if (listLevelIndent != null)
                {
                    sb.append("\\levelindent");
                    sb.append(twips(listLevelIndent.floatValue()));
                }

                // The level text is split on spaces. A "#n" token becomes the placeholder \'0n for
                // level n, and any other token is escaped as literal text. The length prefix is
                // the token count, which matches the character count only when each literal token
                // is one character. Example: "#0 ." gives \'02\'00. with \levelnumbers \'01. A "#"
                // token whose rest is not a number throws NumberFormatException out of this
                // method.
                if (listLevelText != null)
                {
                    sb.append("\r\n{\\leveltext\\leveltemplateid");
                    sb.append(listId);
                    listId++;
                    int c = 0;
                    StringBuffer buf = new StringBuffer();
                    StringTokenizer st = new StringTokenizer(listLevelText, " ");
                    Vector numbers = new Vector(1);
                    Object orint = null;
                    int count = 0;
                    while (st.hasMoreTokens())
                    {
                        String s = st.nextToken();
                        if (s.startsWith("#"))
                        {
                            buf.append(twoDigitHexStr(Integer.parseInt(s.substring(1))));
                            // Positions in \levelnumbers are 1-based, counting the length byte as
                            // position 0.
                            int z = count + 1;
                            numbers.addElement(new Integer(z));
                        }
                        else
                        {
                            buf.append(Render.escape(s));
                        }
                        count++;
                    }
                    sb.append(twoDigitHexStr(count));
                    sb.append(buf.toString());
                    sb.append(";}");

                    sb.append("\r\n{\\levelnumbers");
                    for (c = 0; c < numbers.size(); c++)
                    {
                        Integer i2 = (Integer)numbers.elementAt(c);
                        sb.append(twoDigitHexStr(i2.intValue()));
                    }
                    sb.append(";}\r\n");
                }
                // Refers to a picture in the \listpicture group by its index.
                if (imageId != null)
                {
                    sb.append("\\levelpicture");
                    sb.append(imageId);
                }
                if (listLevelFirstLineIndent != null)
                {
                    sb.append("\\fi");
                    sb.append(twips(listLevelFirstLineIndent.floatValue()));
                }
                if (listLevelLeftIndent != null)
                {
                    sb.append("\\li");
                    sb.append(twips(listLevelLeftIndent.floatValue()));
                }
                if (listLevelBeforeIndent != null)
                {
                    sb.append("\\lin");
                    sb.append(twips(listLevelBeforeIndent.floatValue()));
                }
                if (listLevelListTab != null)
                {
                    // \jclisttab together with \tx sets the tab that follows the list number.
                    sb.append("\\jclisttab");
                    sb.append("\\tx");
                    sb.append(twips(listLevelListTab.floatValue()));
                }
                // The level's font attributes come from the same paragraph renderer used for body
                // text.
                sb.append(mParaRender.getTextAttr(font));
                sb.append("}");
                println(sb.toString(), out);
            }
            // Every list gets an empty name; \listid carries the manager's template id.
            println("{\\listname ;}\\listid" + lid, out);
            println("}", out);
        }
        println("}", out);

        // now print overrides list
        println("{\\*\\listoverridetable", out);
        // Each override's \ls is the list id that paragraphs refer to, and its \listid points back
        // to the template.
        Enumeration e1 = mListStyleManager.getListIDs();
        while (e1.hasMoreElements())
        {
            StringBuffer sb = new StringBuffer();
            int id = ((Integer)e1.nextElement()).intValue();
            int lid = mListStyleManager.getTemplateIDForListID(id);
            sb.append("{\\listoverride\\listid");
            sb.append(lid);
            sb.append("\\listoverridecount0\\ls");
            sb.append(id);
            sb.append("}");
            println(sb.toString(), out);
        }
        println("}", out);
    }

    /**
     * Writes the final document: preamble to mOut, then the buffered body, then the closing brace.
     * An open table is only logged, not closed. Header/footer buffers still pending, because no
     * section break followed them, are closed without being written. IOExceptions are logged
     * rather than thrown, and settings are reset at the end.
     */
    public void close()
    {
        if (!mStack.empty())
        {
            Logger.log("close() is called in the middle of table or list.", 5);
        }
        try
        {
            // pre-processing..
            String defFont = null;
            if (mProps.mDocDefaultFont != null)
            {
                // Null when no default font is configured or it has no name; then no default text
                // attributes are written.
                defFont = getDefaultFontString(mProps.mDocDefaultFont);
            }

            // print header 
            println("{\\rtf1\\ansi\\deff0 ", mOut);
            
            // print font table, color table, document information..
            mFontTable.printRTFFontTable(mOut);
            printColorTable(mOut);
            printInfo(mOut);

            // print document info
            println("\\formshade\\viewkind1\\viewbksp1\\uc1\\dntblnsbdb", mOut);
            if (defFont != null)
            {
                println(defFont, mOut);
            }
            // \deftab is written only when set and different from 720 twips, the RTF default: 36
            // pt is skipped, 18 pt writes \deftab360.
            if (mDefaultTabWidth != -1)
            {
                int defTab = twips(mDefaultTabWidth);
                if (defTab !=  720)
                {
                    println("\\deftab" + twips(mDefaultTabWidth), mOut);
                }
            }

            // print list styles
            if (mListStyleManager != null)
            {
                printListStyles(mOut);
            }

            // print tracking info
            if (mProps.mProtectTrackedChanges)
            {
                println("\\revisions\\revprot", mOut);
            }
            else if (mProps.mTrackChanges)
            {
                println("\\revisions", mOut);
            }

            // now dump tmp buffer..
            mTmpOut.outputTo(mOut);

            // close tmp buffers..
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
            if (mHeaderLeftOut != null)
            {
                mHeaderLeftOut.close();
                mHeaderLeftOut = null;
            }
            if (mHeaderRightOut != null)
            {
                mHeaderRightOut.close();
                mHeaderRightOut = null;
            }
            if (mFooterOut != null)
            {
                mFooterOut.close();
                mFooterOut = null;
            }
            if (mFooterFirstOut != null)
            {
               mFooterFirstOut.close();
               mFooterFirstOut = null;
            }
            if (mFooterLeftOut != null)
            {
                mFooterLeftOut.close();
                mFooterLeftOut = null;
            }
            if (mFooterRightOut != null)
            {
                mFooterRightOut.close();
                mFooterRightOut = null;
            }
                        
            println("}", mOut);
            if (mCloseStreamWhenDone)
            {
                mOut.close();
            }
        } catch (IOException e)
        {
            // just log it..
            Logger.log(e);
        }
        initProperties();
    }

    /**
     * Writes s as ISO-8859-1 bytes; characters outside that set become '?', and write errors are
     * logged, not thrown, so callers never see them.
     */
    private void print(String s, OutputStream out)
    {
        try
        {
            out.write(s.getBytes("ISO8859_1"));
        } catch (IOException e)
        {
            Logger.log(e);
        }
    }

    /**
     * Same as print, followed by the CRLF line ending.
     */
    private void println(String s, OutputStream out)
    {
        try
        {
            out.write(s.getBytes("ISO8859_1"));
            out.write(EOL.getBytes("ISO8859_1"));
        } catch (IOException e)
        {
            Logger.log(e);
        }
    }

    /**
     * Converts points to twips (20 per point), truncating toward zero: 72.5 gives 1450 and 0.04
     * gives 0.
     */
    private int twips(float sz)
    {
        return (int)(sz * 20);
    }

    /**
     * Any content clears the page-break flag. At top level the paragraph is rendered straight into
     * the current target; inside a table it goes to the table on top of the stack.
     */
    public void addParagraph(Paragraph para)
    {
        mNoContentsAfterPageBreak = false;

        if (mStack.empty())
        {
            mParaRender.render(para, 0, null);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.addParagraph(para);
        }
    }

    /**
     * Same routing as addParagraph, with the list renderer at top level.
     */
    public void addList(List list)
    {
        mNoContentsAfterPageBreak = false;

        if (mStack.empty())
        {
            mListRender.render(list, 0);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.addList(list);
        }
    }

    /**
     * Writes page settings as document-level controls; used only for the first newPage(PageInfo).
     * Only direction 0 maps the start margin to the left. A page wider than tall also gets the
     * landscape flag; for example 842 x 595 pt writes \paperw16840\paperh11900 and \lndscpsxn.
     * Columns are written only when there are more than one, and header/footer distances only when
     * not FROM_EDGE_DEFAULT.
     */
    private void printDocumentPageInfo(PageInfo pi)
    {
        float pw = pi.getPageWidth();
        float ph = pi.getPageHeight();
        float mt = pi.getTopMargin();
        float mb = pi.getBottomMargin();
        float mi = pi.getStartMargin();
        float mo = pi.getEndMargin();
        int pg = pi.getDirection();
        String binTrayInfo = pi.getBinTray();
        if (binTrayInfo != null)
        {
            String[] trays = spiltBinTray(binTrayInfo);
            if (trays != null)
            {
                String firstTray = trays[0];
                String otherTray = trays[1];
                String trayInfo = "";
                if (firstTray != null)
                {
                    trayInfo = "\\binfsxn" + firstTray;
                }
                if (otherTray != null)
                {
                    trayInfo += "\\binsxn" + otherTray;
                }
                if (trayInfo.length() > 0)
                {
                    print(trayInfo, mTmpOut);
                }
            }
        }

        float left, right;
        if (pg == 0)
        {
            // The start margin is the left margin.
            left = mi;
            right = mo;
        } 
        else
        {
            // The start margin is the right margin.
            right = mi;
            left = mo;
        }
        String qryPageAttr;
        if (pw > ph)
        {
            qryPageAttr = "\\paperw" + twips(pw) + "\\paperh" + twips(ph) + "\\margt" + twips(mt) +
                          "\\margb" + twips(mb) + "\\margl" + twips(left) + "\\margr" + twips(right) + "\\lndscpsxn";
        } 
        else
        {
            qryPageAttr = "\\paperw" + twips(pw) + "\\paperh" + twips(ph) + "\\margt" + twips(mt) + 
                          "\\margb" + twips(mb) + "\\margl" + twips(left) + "\\margr" + twips(right);
        }
        println(qryPageAttr, mTmpOut);

        // set multiple columns
        int columns = pi.getColumnCount();
        float gap = pi.getColumnGap();
        if (columns > 1)
        {
            String sqry = "\\cols" + columns + "\\colsx" + twips(gap);
            println(sqry, mTmpOut);
        }

        printBackground(pi, mTmpOut);

        float headerY = pi.getHeaderFromEdge();
        float footerY = pi.getFooterFromEdge();
        if (headerY != PageInfo.FROM_EDGE_DEFAULT)
        {
            print("\\headery" + twips(headerY), mTmpOut);
        }
        if (footerY != PageInfo.FROM_EDGE_DEFAULT)
        {
            print("\\footery" + twips(footerY), mTmpOut);
        }
    }

    /**
     * Same layout rules as printDocumentPageInfo, but written with the section-level controls
     * (\pgwsxn, \margtsxn and so on) for pages after a section break.
     */
    private void printSectionPageInfo(PageInfo pi)
    {
        float pw = pi.getPageWidth();
        float ph = pi.getPageHeight();
        float mt = pi.getTopMargin();
        float mb = pi.getBottomMargin();
        float mi = pi.getStartMargin();
        float mo = pi.getEndMargin();
        int pg = pi.getDirection();
        String binTrayInfo = pi.getBinTray();
        if (binTrayInfo != null)
        {
            String[] trays = spiltBinTray(binTrayInfo);
            if (trays != null)
            {
                String firstTray = trays[0];
                String otherTray = trays[1];
                String trayInfo = "";
                if (firstTray != null)
                {
                    trayInfo = "\\binfsxn" + firstTray;
                }
                if (otherTray != null)
                {
                    trayInfo += "\\binsxn" + otherTray;
                }
                if (trayInfo.length() > 0)
                {
                    print(trayInfo, mTmpOut);
                }
            }
        }

        float left, right;
        if (pg == 0)
        {
            // The start margin is the left margin.
            left = mi;
            right = mo;
        } 
        else
        {
            // The start margin is the right margin.
            right = mi;
            left = mo;
        }
        String qryPageAttr;
        if (pw > ph)
        {
            qryPageAttr = "\\pgwsxn" + twips(pw) + "\\pghsxn" + twips(ph) + "\\margtsxn" + twips(mt) +
                          "\\margbsxn" + twips(mb) + "\\marglsxn" + twips(left) + "\\margrsxn" + twips(right) + "\\lndscpsxn";
        } 
        else
        {
            qryPageAttr = "\\pgwsxn" + twips(pw) + "\\pghsxn" + twips(ph) + "\\margtsxn" + twips(mt) + 
                          "\\margbsxn" + twips(mb) + "\\marglsxn" + twips(left) + "\\margrsxn" + twips(right);
        }
        println(qryPageAttr, mTmpOut);

        // set multiple columns
        int columns = pi.getColumnCount();
        float gap = pi.getColumnGap();
        if (columns > 1)
        {
            String sqry = "\\cols" + columns + "\\colsx" + twips(gap);
            println(sqry, mTmpOut);
        }

        printBackground(pi, mTmpOut);

        float headerY = pi.getHeaderFromEdge();
        float footerY = pi.getFooterFromEdge();
        if (headerY != PageInfo.FROM_EDGE_DEFAULT)
        {
            print("\\headery" + twips(headerY), mTmpOut);
        }
        if (footerY != PageInfo.FROM_EDGE_DEFAULT)
        {
            print("\\footery" + twips(footerY), mTmpOut);
        }
    }

    /**
     * Moves every pending header/footer buffer into the target as a group, then closes it and sets
     * it to null, so the next section starts with none pending. The default header or footer is
     * written only if it holds content; first, left and right ones are written even when empty. A
     * first-page buffer sets \titlepg and a left or right one sets \facingp; these are written
     * between startInsert(pos) and endInsert(), with pos marked before any group was added.
     */
    private void printHeaderAndFooter(TmpOutputStream mTmpOut)
    {
        boolean firstinsert = false;
        boolean facing = false;
        try
        {
            int pos = mTmpOut.mark();

            if (mHeaderOut     != null)
            {
                if (mHeaderOut.getCurrentPosition() != 0)
                {
                    mTmpOut.print("{\\header ");
                    mHeaderOut.outputTo(mTmpOut);
                    mTmpOut.println("}");
                }
                mHeaderOut.close();
                mHeaderOut = null;
            } 
            if (mHeaderFirstOut != null)
            {
                mTmpOut.print("{\\headerf ");
                mHeaderFirstOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                firstinsert = true;
                mHeaderFirstOut.close();
                mHeaderFirstOut = null;
            }
            if (mHeaderLeftOut != null)
            {
                mTmpOut.print("{\\headerl ");
                mHeaderLeftOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                facing = true;
                mHeaderLeftOut.close();
                mHeaderLeftOut = null;
            }
            if (mHeaderRightOut != null)
            {
                mTmpOut.print("{\\headerr ");
                mHeaderRightOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                facing = true;
                mHeaderRightOut.close();
                mHeaderRightOut = null;
            }

            if (mFooterOut     != null)
            {
                if (mFooterOut.getCurrentPosition() != 0)
                {
                    mTmpOut.print("{\\footer ");
                    mFooterOut.outputTo(mTmpOut);
                    mTmpOut.println("}");
                }
                mFooterOut.close();
                mFooterOut = null;
            }
            if (mFooterFirstOut != null)
            {
                mTmpOut.print("{\\footerf ");
                mFooterFirstOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                firstinsert = true;
                mFooterFirstOut.close();
                mFooterFirstOut = null;
            }
            if (mFooterLeftOut != null)
            {
                mTmpOut.print("{\\footerl ");
                mFooterLeftOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                facing = true;
                mFooterLeftOut.close();
                mFooterLeftOut = null;
            }
            if (mFooterRightOut != null)
            {
                mTmpOut.print("{\\footerr ");
                mFooterRightOut.outputTo(mTmpOut);
                mTmpOut.println("}");
                facing = true;
                mFooterRightOut.close();
                mFooterRightOut = null;
            }

            mTmpOut.startInsert(pos);
            if (firstinsert)
            {
                print("\\titlepg", mTmpOut);
                firstinsert = false;
            }

            if (facing)
            {
                print("\\facingp", mTmpOut);
                facing = false;
            }

            mTmpOut.endInsert();
                    
        } catch (IOException e)
        {
            Logger.log(e);
        }
    }

    /**
     * Reorders 0xRRGGBB into 0xBBGGRR for the shape fillColor value: red 0xFF0000 becomes 255,
     * while 0x00FF00 stays the same.
     */
    private int convertXDOColorToRTFColor(int c)
    {
        int b = c & 0xff;
        int g = (c >> 8) & 0xff;
        int r = (c >> 16) & 0xff;
        return ( b << 16 ) + (g << 8) + r;
    }

    /**
     * A negative background color means none; otherwise a full-page filled \background shape is
     * written. An image is handled separately through the header buffer.
     */
    private void printBackground(PageInfo pi, TmpOutputStream out)
    {
        Image img = pi.getBackgroundImage();
        int color = pi.getBackgroundColor();

        if (color >= 0)
        {
            color = convertXDOColorToRTFColor(color);
            println("{\\*\\background", out);
            println("{\\shp{\\*\\shpinst", out);
            println("{\\sp{\\sn shapeType}{\\sv 1}}", out);
            println("{\\sp{\\sn fillColor}{\\sv " + color + "}}", out);
            println("{\\sp{\\sn fFilled}{\\sv 1}}", out);
            println("{\\sp{\\sn lineWidth}{\\sv 0}}", out);
            println("{\\sp{\\sn fLine}{\\sv 0}}", out);
            println("{\\sp{\\sn bWMode}{\\sv 9}}", out);
            println("{\\sp{\\sn fBackground}{\\sv 1}}", out);
            println("}}}", out);
        }
        if (img != null)
        {
           printBackgroundImage(img, pi);
        }
    }

    /**
     * Loads the image from its URI if set, otherwise from its bytes, and logs and returns on
     * failure. The image is scaled to fit the area inside the margins, keeping its aspect ratio: a
     * 500 x 700 area with a 1000 x 500 image gives 500 x 250. The shape goes into the default
     * header buffer, creating it if needed, marked behind the text. The page-info callers then run
     * printHeaderAndFooter, so it is written in the same section.
     */
    private void printBackgroundImage(Image img, PageInfo pi)
    {
        ImageReader reader = new ImageReader();
        boolean ret;

        if (img.getURI() != null)
        {
            ret = reader.load(img.getURI());
        }
        else
        {
            ret = reader.load(img.getData());
        }
        if (!ret)
        {
            Logger.log("Failed to load background image", 5);
            return;
        }

        float imgWidth = reader.getWidth();
        float imgHeight = reader.getHeight();

        float putWidth = pi.getPageWidth() - pi.getStartMargin() - pi.getEndMargin();
        float putHeight = pi.getPageHeight() - pi.getTopMargin() - pi.getBottomMargin();

        float realWidth, realHeight, offx, offy;
        
        if ((putWidth/putHeight) < (imgWidth/imgHeight))
        {
            realWidth = putWidth;
            realHeight = (putWidth * imgHeight) / imgWidth;
        }
        else
        {
            realWidth = (putHeight * imgWidth) / imgHeight;
            realHeight = putHeight;
        }
        // The offset is half the difference between opposite margins, for the position given by
        // posh/posv below.
        offx = (pi.getStartMargin() - pi.getEndMargin()) / 2; 
        offy = (pi.getTopMargin() - pi.getBottomMargin()) / 2;

        if (mHeaderOut == null)
        {
            mHeaderOut = new TmpOutputStream();
        }

        mHeaderOut.println("{\\shp{\\*\\shpinst\\shpwr3\\shpleft"+twips(offx)+"\\shptop"+twips(offy)+"\\shpright"+twips(realWidth+offx)+"\\shpbottom"+twips(realHeight+offy));
        mHeaderOut.println("{\\sp{\\sn shapeType}{\\sv 75}}");
        mHeaderOut.println("{\\sp{\\sn fFlipH}{\\sv 0}}");
        mHeaderOut.println("{\\sp{\\sn fFlipV}{\\sv 0}}");
        mHeaderOut.println("{\\sp{\\sn pib}");
        mHeaderOut.println("{\\sv ");
        ImageRender ir = new ImageRender(mHeaderOut, mProps);
        ir.render(img);
        mHeaderOut.println("}}");
        mHeaderOut.println("{\\sp{\\sn pibFlags}{\\sv 2}}");
        mHeaderOut.println("{\\sp{\\sn pictureContrast}{\\sv 19661}}");
        mHeaderOut.println("{\\sp{\\sn pictureBrightness}{\\sv 22938}}");
        mHeaderOut.println("{\\sp{\\sn posh}{\\sv 2}}{\\sp{\\sn posrelh}{\\sv 0}}");
        mHeaderOut.println("{\\sp{\\sn posv}{\\sv 2}}{\\sp{\\sn posrelv}{\\sv 0}}");
        mHeaderOut.println("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
        mHeaderOut.println("}}");
    }

    /**
     * Forces output back to the body and ends any open header or footer. If header/footer content
     * or an initial page number is pending, it opens a new section that repeats the current page
     * settings and carries the new headers; otherwise it writes a plain page break and sets the
     * page-break flag.
     */
    public void newPage()
    {
        if (!mStack.empty())
        {
            Logger.log("newPage() is called in the middle of table or list.", 5);
        }

        setTmpOutputs(mBodyOut);
        mStatus = S_IN_BODY;

        if (  (mHeaderOut != null)
            ||(mHeaderFirstOut != null)
            ||(mHeaderLeftOut != null)
            ||(mHeaderRightOut != null)
            ||(mFooterOut != null)
            ||(mFooterFirstOut != null)
            ||(mFooterLeftOut != null)
            ||(mFooterRightOut != null)
            ||(mInitialPageNumber >= 0)
            )
        {
            // header/footer contents or the initial page number have been set since last page break.
            // we have to create a new section.
            println("\\pard\\sect\\sectd", mTmpOut);
            if (mCurPageInfo != null)
            {
                printSectionPageInfo(mCurPageInfo);
            }
            println("\\sectdefaultcl", mTmpOut);
            mNoContentsAfterPageBreak = false;
            if (mInitialPageNumber >= 0)
            {
                // Restarting numbering is a section property, which is why a pending page number
                // alone forces a new section here.
                println("\\pgnrestart\\pgnstarts" + String.valueOf(mInitialPageNumber), mTmpOut);
                mInitialPageNumber = -1; // reset settings
            }
            printHeaderAndFooter(mTmpOut);
        } 
        else
        {
            // we are still in same page settings..
            // just put page break as paragraph.
            println("\\pard\\page", mTmpOut);
            mNoContentsAfterPageBreak = true;
        }
    }

    /**
     * A null pi acts like newPage(). The first call writes document-level settings and any pending
     * headers without a break. An unchanged pi (by equals) with no pending headers gives a plain
     * page break. Anything else opens a new section, which also applies a pending initial page
     * number. pi then becomes the current page settings.
     */
    public void newPage(PageInfo pi)
    {
        if (pi == null)
        {
            newPage();
            return;
        }

        if (!mStack.empty())
        {
            Logger.log("newPage() is called in the middle of table or list.", 5);
        }

        setTmpOutputs(mBodyOut);
        if (mCurPageInfo == null)
        {
            printDocumentPageInfo(pi);
            printHeaderAndFooter(mTmpOut);
        } 
        else if (  mHeaderOut == null
                 && mHeaderFirstOut == null
                 && mHeaderLeftOut == null
                 && mHeaderRightOut == null
                 && mFooterOut == null
                 && mFooterFirstOut == null
                 && mFooterLeftOut == null
                 && mFooterRightOut == null
                 && mCurPageInfo.equals(pi) )
        {
            // pageinfo is not changed, and no header/footer contents.
            println("\\pard\\page", mTmpOut);
            mNoContentsAfterPageBreak = true;
        } 
        else
        {
            // page info or header/footer has been changed. we have to create a new section.
            println("\\pard\\sect\\sectd", mTmpOut);
            mNoContentsAfterPageBreak = false;
            if (mInitialPageNumber >= 0)
            {
                println("\\pgnrestart\\pgnstarts" + String.valueOf(mInitialPageNumber), mTmpOut);
                mInitialPageNumber = -1; // reset settings
            }
            printSectionPageInfo(pi);
            println("\\sectdefaultcl", mTmpOut);
            printHeaderAndFooter(mTmpOut);
        }
        mCurPageInfo = pi;
        mStatus = S_IN_BODY;
    }

    /**
     * Renderers receive the locale only in open(), and close() resets it to en-US, so it must be
     * set before each open().
     */
    public void setLocale(String locale)
    {
        mLocale = locale;
    }

    /*-------------------------------------------------
     *
     * RTFGenerator parameters
     *
     */

    public void setProperties(Properties props)
    {
        // copy properties to mProps
        mProps.setProperties(props);
    }

    public void setDocumentTitle(String title)
    {
        mDocumentTitle = title;
    }

    /**
     * Applied at the next section break; a negative value means no restart.
     */
    public void setInitialPageNumber(int pageNum)
    {
        mInitialPageNumber = pageNum;
    }

    /**
     * Width in points; close() resets it to unset.
     */
    public void setDefaultTabWidth(float width)
    {
        mDefaultTabWidth = width;
    }

    /**
     * Not reset by close(), so it stays in effect for later documents on this instance.
     */
    public void setListStyles(ListStyleManager lsm)
    {
        mListStyleManager = lsm;
    }

    public ListStyleManager getListStyles()
    {
        return mListStyleManager;
    }

    /**
     * Uses -1 as the background color.
     */
    public Font getFont(String name, int style, float size, int color)
    {
        return getFont(name, style, size, color, -1);
    }

    /**
     * The name "fallback", in any case, is replaced by Arial; other names are passed through
     * unchanged.
     */
    public Font getFont(String name, int style, float size, int color, int bgcolor)
    {
        // the fallback font is mapped to Arial
        if (name.equalsIgnoreCase("fallback"))
        {
            name = "Arial";
        }
        return new Font(name, style, size, color, bgcolor);
    }

    /*-------------------------------------------------
     *
     * TABLE, ROW and CELL handlings
     *
     */

    public void startTable(TableAttribute ta)
    {
        // RTF needs a paragraph between a page break and a table that directly follows it, so an
        // empty one is written and the flag cleared.
        if (mNoContentsAfterPageBreak)
        {
            // put an empty paragraph when a table follows a page break directly.
            println("\\par", mTmpOut);
            mNoContentsAfterPageBreak = false;
        }

        // At top level a new RTFFTable writing to the current target is pushed; a nested table is
        // started by the table already on top.
        if (mStack.empty())
        {
            RTFFTable tbl = new RTFFTable(ta, mTmpOut, mStack);
            mStack.push(tbl);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.startTable(ta);
        }
    }

    /**
     * With no open table the call is only logged; otherwise the table on top of the stack handles
     * it.
     */
    public void endTable() 
    {
        if (mStack.empty())
        {
            Logger.log("Table structure is not correct. startTable()/endTable() does not match.", 5);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.endTable();
        }
    }

    /**
     * Starts a row with no row attributes.
     */
    public void startRow()
    {
        startRow(null);
    }

    /**
     * Row and cell calls are only valid inside a table: with an empty stack they are logged and
     * ignored, otherwise forwarded to the top table.
     */
    public void startRow(RowAttribute ra)
    {
        if (mStack.empty())
        {
            Logger.log("Table structure is not correct. startTable() called without startTable().", 5);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.startRow(ra);
        }
    }

    public void endRow()
    {
        if (mStack.empty())
        {
            Logger.log("Table structure is not correct. endRow() called without startTable().", 5);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.endRow();
        }
    }

    public void startCell(CellAttribute ca)
    {
        if (mStack.empty())
        {
            Logger.log("Table structure is not correct. startCell() called without startTable().", 5);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.startCell(ca);
        }
    }

    public void endCell()
    {
        if (mStack.empty())
        {
            Logger.log("Table structure is not correct. startCell() called without startTable().", 5);
        } 
        else
        {
            FlowGenerator fg = (FlowGenerator)mStack.peek();
            fg.endCell();
        }
    }

    // <div> handling does nothing in RTF output.
    public void startHtmlDiv(String id, Properties styleProps)
    {
    }

    public void endHtmlDiv()
    {
    }

    /*-------------------------------------------------
     *
     * Header and Footer handlings
     *
     */

    private void setTmpOutputs(TmpOutputStream out)
    {
        mTmpOut = out;
        mParaRender.setOutput(out);
        mTableRender.setOutput(out);
        mListRender.setOutput(out);
    }

    public void startHeader()
    {
        startHeader(0);
    }

    /**
     * Page types: 0 is the default, 1 the first page, 2 right pages, 3 left pages. Type 4 (last
     * page) is written to a throwaway buffer and lost. Any other type leaves output on the body
     * but still enters header state. Starting the same type again before a section break appends
     * to its existing buffer. Only allowed from the body state.
     */
    public void startHeader(int pagetype)
    {
        if (mStatus != S_IN_BODY)
        {
            Logger.log("start header / end header does not match.", 5);
            return;
        }
        switch (pagetype)
        {
            case 0:
                if (mHeaderOut == null)
                {
                    mHeaderOut = new TmpOutputStream();
                }
                setTmpOutputs(mHeaderOut);
                break;
            case 1:
                if (mHeaderFirstOut == null)
                {
                    mHeaderFirstOut = new TmpOutputStream();
                }
                setTmpOutputs(mHeaderFirstOut);
                break;
            case 2:
                if (mHeaderRightOut == null)
                {
                     mHeaderRightOut = new TmpOutputStream();
                }
                setTmpOutputs(mHeaderRightOut);
                break;
            case 3:
                if (mHeaderLeftOut == null)
                {
                    mHeaderLeftOut = new TmpOutputStream();
                }
                setTmpOutputs(mHeaderLeftOut);
                break;
            case 4:
                Logger.log("Warning: Last page header/footer is not supported in RTF output.", 1);
                setTmpOutputs(new TmpOutputStream());
                break;
            default:
                break;
        }
        mStatus = S_IN_HEADER;

    }
    /**
     * Ends header state and returns output to the body buffer; a call outside header state is
     * logged and ignored.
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
     * Leaves an empty default header buffer; printHeaderAndFooter writes no group for it, but its
     * presence makes the next newPage() open a new section.
     */
    public void clearHeader()
    {
        startHeader();
        endHeader();
    }

    public void startFooter()
    {
        startFooter(0);
    }

    /**
     * Mirrors startHeader for footers, using the same page-type codes and the same body-state
     * check.
     */
    public void startFooter(int pagetype)
    {
        if (mStatus != S_IN_BODY)
        {
            Logger.log("start footer / end footer does not match.", 5);
            return;
        }
        switch (pagetype)
        {
            case 0:
                if (mFooterOut == null)
                {
                    mFooterOut = new TmpOutputStream();
                }
                setTmpOutputs(mFooterOut);
                break;
            case 1:
                if (mFooterFirstOut == null)
                {
                    mFooterFirstOut = new TmpOutputStream();
                }
                setTmpOutputs(mFooterFirstOut);
                break;
            case 2:
                if (mFooterRightOut == null)
                {
                     mFooterRightOut = new TmpOutputStream();
                }
                setTmpOutputs(mFooterRightOut);
                break;
            case 3:
                if (mFooterLeftOut == null)
                {
                    mFooterLeftOut = new TmpOutputStream();
                }
                setTmpOutputs(mFooterLeftOut);
                break;
            case 4:
                Logger.log("Warning: Last page header/footer is not supported in RTF output.", 1);
                setTmpOutputs(new TmpOutputStream());
                break;
            default:
                break;
        }
        mStatus = S_IN_FOOTER;
    }

    /**
     * Ends footer state and returns output to the body buffer; a call outside footer state is
     * logged and ignored.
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
     * Leaves an empty default footer buffer that writes no group but forces a section at the next
     * newPage().
     */
    public void clearFooter()
    {
        startFooter();
        endFooter();
    }

}
