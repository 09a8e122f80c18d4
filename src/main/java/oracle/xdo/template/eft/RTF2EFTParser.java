package oracle.xdo.template.eft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.template.eft.def.EFTSeqDefinition;
import oracle.xdo.template.eft.func.EFTSQLFunctionConverter;
import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTF2XSLParser;
import oracle.xdo.template.rtf.RTFTextParser;
import oracle.xdo.template.rtf.StubFormatException;
import oracle.xdo.template.rtf.util.ContextPool;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns an eText RTF template into the XSL that writes the text file. The RTF is read as for a
 * layout template, but its tables are EFTTables: each one adds its records to the XSL through
 * getTransformedEFT, sharing the state kept in the context pool of the document. The XSL builds
 * the file in the variable MESSAGE, one record after the other, each followed by the new record
 * character (setting NEW RECORD CHARACTER, a line feed by default), and writes it at the end
 * with the characters of REPLACE CHARACTERS and INVALID CHARACTERS replaced.
 */
public class RTF2EFTParser extends RTF2XSLParser
{
  public static final String XDOEFT_NAMESPACE = "urn:xdo:eft";

  private Element mEFTParent;
  private Element mRootTemplate;
  private Vector mFOChildren = new Vector();
  private Vector mPeriodicSequenceNames = new Vector();

  public RTF2EFTParser() throws XDOException, StubFormatException
  {
    super();
  }

  public RTF2EFTParser(boolean debugMode) throws XDOException, StubFormatException
  {
    super();
    setDebugMode(debugMode);
  }

  public void generateXSL(InputStream is) throws XDOException, StubFormatException
  {
    // Each call builds a new stylesheet, so the contexts set up below belong to this document
    // only.
    mFoTemplate = new FOTemplate(mXslImportSeqId);
    mXslDocument = mFoTemplate.getDocument();
    mTextParser = new RTFTextParser(mFoTemplate, this, this);
    initParserContexts(mXslDocument);
    // Runs before generate, because the tables read from the RTF use the contexts set up here
    // while they are parsed.
    initEFTContexts();
    try
    {
      // The layout output goes to a buffer that is never kept. Only the XSL document is the
      // result.
      mPdfGenerator.open(new ByteArrayOutputStream(2048));
      generate(is);
      // Runs only when generate succeeds. On failure the finally block still drops the contexts.
      finishEFT();
    }
    finally
    {
      // Contexts are kept per document, so they are removed on every exit to keep them from
      // outliving this run.
      ContextPool.removeAllContexts(mXslDocument);
      // a definition left open is kept in the thread's context
      ThreadContext.contextRemove(EFTTable.EFTDEFINITION);
      try
      {
        // Errors from close are ignored so they cannot hide an exception thrown by generate.
        mPdfGenerator.close();
      }
      catch (Exception e) {}
    }
  }

  private void initEFTContexts()
  {
    Object doc = mXslDocument;
    // Default settings. The converter reads TEMPLATE TYPE from this table in setContext, and any
    // value not starting with DELIMITER means fixed-length handling.
    Hashtable gs = (Hashtable)ContextPool.getContext(doc, 7);
    gs.put("TEMPLATE TYPE", "FIXED_POSITION_BASED");
    gs.put("CASE CONVERSION", "UPPER");
    Boolean debug = Boolean.valueOf(isDebugMode());
    // The parser's debug flag is shared as context 23. The converter's debug mode reads context
    // 119 instead.
    ContextPool.addContext(doc, 23, debug);
    // the converter's own mode (reference expressions checked at run time) stays off
    ContextPool.addContext(doc, 119, Boolean.FALSE);
    ContextPool.addContext(doc, 101, new Integer(0));
    ContextPool.addContext(doc, 102, new Integer(0));
    ContextPool.addContext(doc, 111, new Integer(1));
    ContextPool.addContext(doc, 116, new Integer(0));
    // The converter reads context 120 as the character set code length. A value of 1 leaves
    // lengths unmultiplied when output is converted.
    ContextPool.addContext(doc, 120, new Integer(1));
    ContextPool.addContext(doc, 108, "");
    ContextPool.addContext(doc, 107, new Stack());
    // The converter reads 103, 104, 106, 114, 117 and 118 as Vectors and 105, 115, 125 and 126 as
    // Hashtables, so the types created here must match those casts.
    int[] vectors = {103, 104, 106, 114, 117, 118, 121};
    for (int i = 0; i < vectors.length; i++)
      ContextPool.addContext(doc, vectors[i], new Vector());
    int[] tables = {105, 115, 124, 125, 126};
    for (int i = 0; i < tables.length; i++)
      ContextPool.addContext(doc, tables[i], new Hashtable());
    // The converter only keeps the document here. Its setContext must still run before it parses
    // anything.
    ContextPool.addContext(doc, 110, new EFTSQLFunctionConverter(mXslDocument));

    // the layout parts of the stylesheet are dropped at the end
    Element root = mXslDocument.getDocumentElement();
    // Only the children that exist before any EFT element is added are recorded, and finishEFT
    // removes exactly these.
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
      mFOChildren.addElement(n);
    root.setAttribute("xmlns:xdoeft", XDOEFT_NAMESPACE);

    // counters are set once, before the data is read
    Element init = XSLFunction.appendTemplate(mXslDocument, root, "_INIT");
    // _INIT is shared as context 109. It is called once from the root template, before the
    // records.
    ContextPool.addContext(doc, 109, init);
    mRootTemplate = XSLFunction.createXSLElement(mXslDocument, "template");
    mRootTemplate.setAttribute("match", "/");
    root.appendChild(mRootTemplate);
    ContextPool.addContext(doc, 122, mRootTemplate);
    // MESSAGE is emptied before _INIT runs and before any record appends to it.
    XSLFunction.appendValueOf(mXslDocument, mRootTemplate, "xdoxslt:set_variable($_XDOCTX, 'MESSAGE', string(''))");
    XSLFunction.appendCall(mXslDocument, mRootTemplate, "_INIT");
    // The first table writes into the root template. Each closeTable then moves this to the
    // element that the table returned.
    mEFTParent = mRootTemplate;
  }

  private void finishEFT()
  {
    Element root = mXslDocument.getDocumentElement();
    // The layout children are removed first, so the xsl:output inserted below ends up as the first
    // child.
    for (int i = 0; i < mFOChildren.size(); i++)
      root.removeChild((Node)mFOChildren.elementAt(i));
    Hashtable gs = (Hashtable)ContextPool.getContext(mXslDocument, 7);

    Element output = XSLFunction.createXSLElement(mXslDocument, "output");
    output.setAttribute("method", "text");
    Object charset = gs.get("OUTPUT CHARACTER SET");
    // Without OUTPUT CHARACTER SET the text is written as utf-8. A given charset is trimmed first.
    output.setAttribute("encoding", charset == null ? "utf-8" : charset.toString().trim());
    // The order at the top becomes output, then the _XDOCTX param, then the _XDOEFTNL variable,
    // each inserted right after the one before it.
    root.insertBefore(output, root.getFirstChild());
    Element ctx = XSLFunction.createXSLElement(mXslDocument, "param");
    ctx.setAttribute("name", "_XDOCTX");
    ctx.setAttribute("select", "'#'");
    root.insertBefore(ctx, output.getNextSibling());
    Element nl = XSLFunction.createXSLElement(mXslDocument, "variable");
    nl.setAttribute("name", "_XDOEFTNL");
    // Single quotes are doubled as an XPath 2.0 string literal requires. For example, the setting
    // it's gives 'it''s'.
    nl.setAttribute("select", "'" + newRecordCharacter((String)gs.get("NEW RECORD CHARACTER")).replace("'", "''") + "'");
    root.insertBefore(nl, ctx.getNextSibling());

    Element brk = XSLFunction.appendTemplate(mXslDocument, root, "_RECORDBREAK");
    XSLFunction.appendValueOf(mXslDocument, brk, "xdoxslt:append_to($_XDOCTX, 'MESSAGE', string($_XDOEFTNL))");
    // RECORD_BREAK_LENGTH holds the number of characters the break added, for example 2 for CRLF.
    XSLFunction.appendValueOf(mXslDocument, brk,
      "xdoxslt:set_variable($_XDOCTX, 'RECORD_BREAK_LENGTH', string-length(string($_XDOEFTNL)))");
    // a filler block ends with as many records of its filler character as fill up its last BLOCK SIZE
    Element fill = XSLFunction.appendTemplate(mXslDocument, root, "_BLOCK_FILLER");
    String[] params = {"BLOCK_BEGIN", "BLOCK_END", "BLOCK_SPAN", "BLOCK_FILL_CHAR", "BLOCK_RECORD_LENGTH",
      "RECORD_BREAK_LENGTH", "BLOCK_RECORD_COUNTER"};
    for (int i = 0; i < params.length; i++)
      ((Element)fill.appendChild(XSLFunction.createXSLElement(mXslDocument, "param")))
        .setAttribute("name", params[i]);
    // mod binds tighter than the minus. With span 10 and counter 23 this gives (10 - 3) mod 10 = 7
    // filler records. With counter 20 it gives 10 mod 10 = 0, so none are added.
    fill = XSLFunction.appendForEach(mXslDocument, fill,
      "1 to (($BLOCK_SPAN - $BLOCK_RECORD_COUNTER mod $BLOCK_SPAN) mod $BLOCK_SPAN) idiv 1");
    XSLFunction.appendValueOf(mXslDocument, fill,
      "xdoxslt:append_to($_XDOCTX, 'MESSAGE', xdoxslt:lpad('', $BLOCK_RECORD_LENGTH, $BLOCK_FILL_CHAR))");
    XSLFunction.appendCall(mXslDocument, fill, "_RECORDBREAK");
    // Appended after all table output has been added, so MESSAGE is written once, with its
    // replacements, after the last record.
    XSLFunction.appendValueOf(mXslDocument, mRootTemplate,
      "xdoxslt:replace_strings($_XDOCTX, string(xdoxslt:get_variable($_XDOCTX, 'MESSAGE')))");

    Hashtable ns = (Hashtable)ContextPool.getContext(mXslDocument, 124);
    // Namespace prefixes collected in context 124 during parsing are declared on the stylesheet
    // root.
    for (Enumeration e = ns.keys(); e.hasMoreElements(); )
    {
      String prefix = (String)e.nextElement();
      root.setAttribute("xmlns:" + prefix, (String)ns.get(prefix));
    }

    Hashtable seqs = (Hashtable)ContextPool.getContext(mXslDocument, 105);
    // Only user-defined sequences with RESET AT LEVEL PERIODIC_SEQUENCE are listed. Other
    // sequences restart on every run.
    for (Enumeration e = seqs.elements(); e.hasMoreElements(); )
    {
      EFTSeqDefinition seq = (EFTSeqDefinition)e.nextElement();
      if (seq.isUserDefined() && "PERIODIC_SEQUENCE".equalsIgnoreCase(seq.getResetLevel()))
        mPeriodicSequenceNames.addElement(seq.getName());
    }
  }

  /** The layout parts of the stylesheet are not made; an open table is closed. */
  protected void finalize()
  {
    // A table still open when the object is collected is closed, and so still produces its
    // records.
    if (mCurrentTable != null)
      closeTable();
  }

  /** Line feed unless the setting names carriage return (CR), both (CRLF) or gives the text. */
  static String newRecordCharacter(String setting)
  {
    // For example, CRLF gives "\r\n", CARRIAGE RETURN gives "\r", and null or blank gives "\n".
    // Any other setting is returned untrimmed as the text itself.
    String s = setting == null ? "" : setting.trim().toUpperCase();
    boolean cr = s.startsWith("CARRIAGE") || s.startsWith("CR");
    boolean lf = s.length() == 0 || s.startsWith("LINE") || s.startsWith("LF") || s.endsWith("LF")
      || s.endsWith("LINEFEED") || s.endsWith("LINE FEED");
    if (!cr && !lf)
      return setting;
    return (cr ? "\r" : "") + (lf ? "\n" : "");
  }

  /** A table adds its records to the XSL; the element it returns is where the next one goes. */
  protected void closeTable()
  {
    // While an enclosing table is stacked, closing a table only makes the enclosing one current
    // again. Only a table with nothing stacked produces records.
    if (mTableStack.size() > 0)
    {
      mCurrentTable = (oracle.xdo.template.rtf.table.RTFTable)mTableStack.pop();
      return;
    }
    // The cast requires every table that reaches this point to implement EFTTransformable.
    mEFTParent = (Element)((EFTTransformable)mCurrentTable).getTransformedEFT(mXslDocument, mEFTParent, null, false);
    mCellQueue.resetCurrentCell();
    mCurrentTable = null;
  }

  /** Only the text in table cells counts. */
  protected void publishText()
  {
    // A table is closed first when the paragraph sits at a shallower nesting depth than the table.
    if (mCurrentTable != null && mCurrentTable.getLevel() > mCurrentParagraph.getItap())
      closeTable();
    // Row definition paragraphs are skipped. Text outside tables is cleared and does not reach the
    // output.
    if (mCurrentParagraph.getIntbl() && !mCurrentParagraph.getTrowd())
      mCellQueue.transformEFTCell(mXslDocument, mCurrentParagraph);
    else
      mCurrentParagraph.cleanText();
  }

  public void writeFO(PrintWriter out) throws IOException, XDOException
  {
    mXslDocument.print(out);
  }

  /** The sequences that go on from one run to the next (RESET AT LEVEL PERIODIC_SEQUENCE). */
  public Vector getPeriodicSequenceNames()
  {
    return mPeriodicSequenceNames;
  }
}
