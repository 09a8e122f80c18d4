/*
 * Extracts translatable text from FO documents built from RTF templates into translation units,
 * and merges translated units back into them. extractTransUnits walks fo:block elements and turns
 * their inline text into units with XLIFFXMLTranscoder. It keeps the units in the document's
 * ContextPool and tags each block with xdofo:xliff-id and xdofo:xliff-idx. extractXLIFF renders a
 * set of units, filtered by XLIFFProperty rules, into an XLIFF document. applyXLIFF reads the same
 * two block attributes to find each block's unit, writes the translation into the block's inlines,
 * and then rewrites xsl:import hrefs for the target language and territory. A separate check
 * writes a report of table cells whose translatable text is split over several blocks.
 */
package oracle.apps.xdo.template.rtf.xliff;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.xliff.CommonXLIFFUtil;
import oracle.apps.xdo.common.xliff.TransUnit;
import oracle.apps.xdo.template.rtf.FOTemplate;
import oracle.apps.xdo.template.rtf.RTFProperty;
import oracle.apps.xdo.template.rtf.XSLFOConstants;
import oracle.apps.xdo.template.rtf.field.RTFField;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class provides XLIFF support functions for RTF templates.
 * <ol>
 * <li>Allow translation catalogs to be extracted from RTF templates.
 * <li>Merge translation catalogs into RTF templates when generating FO
 * templates
 * </ol>
 */
public class XLIFFUtil extends CommonXLIFFUtil implements XSLFOConstants {

  public static final String RCS_ID =
    "$Header: /export/home/devuser/cvsroot/ej/java/rtf/xliff/XLIFFUtil.java,v 1.29 2005/08/16 22:39:54 jdoe Exp $";

  /**
   * Evaluated once when the class is initialised, which registers RCS_ID with VersionInfo under
   * this package name.
   */
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.rtf.xliff");

  protected static final boolean _OLD_TRANSLATE = false;
  protected static final boolean _NEW_TRANSLATE = true;

  /**
   * Returns a fixed file URL and reads no state.
   */
  public static final String getXliffFile() {
    return "file:/tmp/xliff.xml";
  }

  protected static final String wrapConvertFunc(final String str) {
    final StringBuffer sb = new StringBuffer(str.length()+40);
    sb.append("xdoxslt:").append("string_to_nodelist(")
      .append("$").append("_XDOFOTRANSUNITS").append(", string(").append(str).append("))");
    return sb.toString();
  }

  /**
   * Append note info for debug.
   */
  public static final void appendXLIFFNote(final Element fo, final String note) {
    // An absent attribute reads as an empty string, so the first note is stored without a leading
    // separator. With an existing "a" and a note "{x}", the result is "a, (x)".
    final String existingNote = fo.getAttribute("xdofo:xliff-note");
    final StringBuffer nBuf = new StringBuffer(existingNote.length()+note.length()+2);
    if( existingNote.length() > 0 ) {
      nBuf.append(existingNote).append(", ");
    }
    nBuf.append(note.replace('{','(').replace('}',')'));
    fo.setAttribute("xdofo:xliff-note", nBuf.toString());
  }

  /**
   * Extract translatable strings in the document.
   * Replace translated strings with referrers.
   */
  public static final void extractTransUnits(final XMLDocument doc) {
    // Units accumulate in the table and the sequence already held in the document's context, so a
    // second call adds to the first call's results instead of starting over. The Hashtable gives
    // lookup by id, and the Vector keeps document order for extractXLIFF.
    Hashtable transUnits =
      (Hashtable)ContextPool.getContext(doc, 10);
    Vector transUnitSeq =
      (Vector)ContextPool.getContext(doc, 43);
    if( transUnitSeq == null ) {
      transUnitSeq = new Vector(5);
    }
    if( transUnits == null ) {
      transUnits = new Hashtable(5);
    }

    // Extract all the out of context XLIFF Strings
    final NodeList nodes = doc.getElementsByTagName("fo:block");

    StringBuffer sb = new StringBuffer(3*1024); // 3K buffer
    StringBuffer xliffNote = new StringBuffer(100);

    String transUnit = null;

    String nodeAttr = null;
    XLIFFProperty prop = new XLIFFProperty();
    // The rules are loaded from the document itself, so canTranslate depends on properties stored
    // in its context.
    prop.loadProperties(doc);

    int nodelen = nodes.getLength();
    for(int i=0; i < nodelen; i++) {
      final XMLElement node = (XMLElement)nodes.item(i);
      // Contains nested table
      if( (node.getChildrenByTagName("fo:table").getLength() > 0) ||
          (node.getChildrenByTagName("xdofo:horizontal-break-table").getLength() > 0) ) {
        continue;
      }
      final NodeList targets = node.getElementsByTagName("fo:inline");
      if( targets.getLength() <= 0 ) {
        continue;
      }
      // Returns the space-separated positions of the inlines that have text, such as "0 2". An
      // empty result means no inline has text, so the block is skipped.
      final String xliffIdx =
        getTranslatableInlineIndice(targets);

      if( xliffIdx == null ) {
        Logger.log("Untranslatable string found in RTF Template - Multiple Properties", 5);
        node.setAttribute("xdofo:xliff-err", "Multiple Properties");
        continue;
      }
      if( xliffIdx.length() <= 0 ) {
        continue;
      }

      nodeAttr = node.getAttribute("xdofo:xliff-note");

      // Element 0 is the source text, used for the length and rule checks. Element 1 is the string
      // that gets hashed into the unit id. Any further elements are the placeholder tokens.
      Vector targStrVec =
        XLIFFXMLTranscoder.nodeToString(targets, xliffIdx, nodeAttr);

      // String too long
      String str = (String)targStrVec.elementAt(0);
      int strlen = -1;
      try {
        // The limit is measured in UTF-8 bytes, so multibyte text reaches it sooner. Character
        // count is used only if the encoding call fails.
        strlen = str.getBytes("utf-8").length;
      }
      catch(Exception e) {
        strlen = str.length();
      }
      if( strlen > 4000 ) {
        // The substring is safe here because the text is over 4000 units long.
        Logger.log("Untranslatable string - due to HyperHub's limitation, text length is too long, limit is 4000 chars: [" +
                     str.substring(0, 10) + "...]",
                   5);
        node.setAttribute("xdofo:xliff-err", "Text Too Long ("+str.length()+" chars)");
        continue;
      }

      // create new AbstractTransUnits
      xliffNote.setLength(0);
      xliffNote.append("Text located: ").append(getRegionInfo(node));
      // Tokens are numbered from 1, starting at element 2. A vector of size 4 gives ", token &1
      // ,&2:" followed by the block's xliff-note, or "anonymous placeholder(s)" when that note is
      // empty.
      if( targStrVec.size() > 2 ) {
        xliffNote.append(", token ");
        for(int vec=2; vec<targStrVec.size(); vec++) {
          xliffNote.append( (vec>2? " ," : "" ))
            .append('&').append(vec-1);
        }
        xliffNote.append(":").append(nodeAttr.length() > 0? nodeAttr : "anonymous placeholder(s)");
      }

      // check translatable strings
      // rule 1: can be translated
      // rule 2: has place holder
      boolean translatable = prop.canTranslate(str);
      // A string that fails the rules but has a placeholder still gets an id and block attributes.
      // It is not added to the unit table, because only translatable strings reach the conflict
      // loop.
      if( translatable || XLIFFProperty.hasPlaceHolder(str) ) {
        transUnit = RTFField.hashValueHex((String)targStrVec.elementAt(1));
      }
      else {
        Logger.log("Untranslatable string - Against Rule: " + str, 1);
        continue;
      }

      // add TransUnit
      String transUnitKey = transUnit;
      int cnt = 1;
      final String targetString = (String)targStrVec.elementAt(1);
      // remove source & target string
      targStrVec.removeElementAt(1);
      targStrVec.removeElementAt(0);

      if( translatable ) { // find conflict
        // To resolve conflict, appending "_[0-9]+" to the transUnit.
        while( transUnits.containsKey(transUnitKey) ) {
          XLIFFTransUnit tmpTransUnit = (XLIFFTransUnit)transUnits.get(transUnitKey);
          String orgStr = tmpTransUnit.getSourceValue();
          if( str.equals(orgStr) ) { // same value, append to the transunit name.
            transUnitKey = transUnit + "_" + cnt++;
            continue;
          }
          transUnitKey = transUnit = getHashValue(targetString) + "$"
              + transUnit;
        }

        XLIFFTransUnit xliffTransUnit =
          new XLIFFTransUnit(transUnitKey, str, xliffNote.toString(), -1, targStrVec);
        transUnits.put(transUnitKey, xliffTransUnit);
        transUnitSeq.addElement(xliffTransUnit);
        // Marks the unit ignorable only when the block's attribute is exactly "true".
        final String skipAttr = node.getAttribute("xdofo:xliff-ignore");
        if( "true".equals(skipAttr) ) {
          xliffTransUnit.setIgnorable(true);
        }
      }

      // These two attributes are the only link applyXLIFF uses to find this block's unit and the
      // inlines to rewrite.
      node.setAttribute("xdofo:xliff-id", transUnitKey);
      node.setAttribute("xdofo:xliff-idx", xliffIdx);
    }

    // store it in the context
    ContextPool.addContext(doc, 43, transUnitSeq);
    ContextPool.addContext(doc, 10, transUnits);
    sb = null;
    transUnit = null;
  }

  protected static final String createTransUnit(final Hashtable transUnits,
                                                final Vector splittedStrs,
                                                final String status) {
    // The vector is changed in place. Its first element is removed, and the rest becomes the
    // unit's token list.
    final String str = (String)splittedStrs.elementAt(0);

    splittedStrs.removeElementAt(0);
    // The key hashes the normalised string, while the unit keeps the raw string as its source.
    final String hval = RTFField.hashValueHex(normalizeTransString(str));

    // Only strings shorter than 4000 characters are put in the table, but the hash is returned
    // either way.
    if( str.length() < 4000 ) {
      final XLIFFTransUnit xliffTransUnit =
        new XLIFFTransUnit(hval,
                           str,
                           "",
                           -1,
                           splittedStrs);
      transUnits.put(hval, xliffTransUnit);
    }
    else {
      getStringChunks(str, 2000);
    }
    return hval;
  }

  /**
   * Cuts str into pieces of maxlen characters. A piece that does not end in a space is extended up
   * to and including the next space, or to the end. For "hello world foo" with maxlen 4, this
   * gives "hello ", "world " and "foo".
   */
  protected static final Vector getStringChunks(final String str,
                                           final int maxlen) {
    int begN = 0;
    final int endN = str.length();
    final StringBuffer sb = new StringBuffer(maxlen+30);
    final Vector res = new Vector(str.length()%maxlen+1);
    char tmpc = ' ';
    String tmps = null;
    while( begN < endN ) {
      sb.setLength(0);
      tmps = str.substring(begN, Math.min(begN+maxlen, endN));
      sb.append(tmps);
      begN += maxlen;
      if( begN < endN ) {
        // Extends the piece one character at a time. begN moves past each added character, so the
        // next piece starts right after the space.
        if( !tmps.endsWith(" ") ) {
          do {
            sb.append((tmpc = str.charAt(begN++)));
          } while( (tmpc != ' ') && (begN < endN) );
        }
      }
      res.addElement(sb.toString());
    }
    return res;
  }

  /**
   * Scan inline tags.
   */
  protected static final String getTranslatableInlineIndice(final NodeList inlines) {
    // Collects the positions of the inlines that have text, separated by spaces. attrSet only
    // marks whether a position has been written yet, so no space goes before the first one.
    int count = inlines.getLength();
    int lastseq = -1;
    int text_cnt = -1;
    XMLElement inline;
    StringBuffer res = new StringBuffer(10);
    String attrSet = null;

    for(int i=0; i < count; i++) {
      inline = (XMLElement)inlines.item(i);
      if( inline.getText().length() > 0 ) {
        if( attrSet == null ) {
          attrSet = inline.getAttribute("xdofo:use-attribute-sets");
          res.append(String.valueOf(i));
        }
        else {
          res.append(' ').append(String.valueOf(i));
        }
      }
    }
    return (res == null? null : res.toString());
  }

  private static final void updateLanguageAndTerritory(final NodeList imports,
                                           final String language,
                                           String territory) {
    String href = null;
    int count = imports.getLength();
    for(int i=0; i < count; i++) {
      Element importElem= (Element)imports.item(i);
      href = importElem.getAttribute("href");
      // Only hrefs with the two XDO-style prefixes are rewritten. Other imports are left as they
      // are.
      if( href.startsWith("xdo://") || href.startsWith("rtf2xsl://xdo_//") ) {
        importElem.setAttribute("href",
                                parseXDOHRef(href, language, territory));
      }
    }
  }

  private static final String parseXDOHRef(final String ref,
                                           final String language,
                                           final String territory) {
    try {
      final StringBuffer buffer = new StringBuffer(ref.length()+20);
      int pos = ref.indexOf(".");
      pos = ref.indexOf(".", pos+1);
      buffer.append(ref.substring(0, pos+1));
      buffer.append(language).append(".").append(territory);
      if( ref.length() > (pos+6) ) {
        buffer.append(ref.substring(pos+6));
      }
      return buffer.toString();
    } catch (Exception e) {
      Logger.log(e, 5);
      return ref;
    }
  }

  public static final void applyXLIFF(final XMLDocument doc, final XMLDocument xliff,
                                      final String language, final String territory) {
    // Converts the XLIFF document into a table of units keyed by id, then uses the table-based
    // merge.
    applyXLIFF(doc, XLIFF2TransUnits(xliff), language, territory);
  }

  /**
   * Merge translation catalog with the document
   * @param doc XML Document which needs to merge translation
   */
  public static final void applyXLIFF(final XMLDocument doc,
                                      final Hashtable transUnits,
                                      final String language,
                                      final String territory) {
    // With an empty table no blocks are touched, but the import hrefs are still rewritten below.
    if( transUnits.size() > 0 ) {
      // Looks up blocks by namespace URI, so any prefix bound to the XSL-FO namespace is matched.
      final NodeList blocks =
        doc.getElementsByTagName("block", "http://www.w3.org/1999/XSL/Format");
      final int count = blocks.getLength();
      XMLElement block;
      String blockId, xliffIdx;

      for(int i=0; i < count; i++) {
        block = (XMLElement)blocks.item(i);
        blockId = block.getAttribute("xdofo:xliff-id");
        xliffIdx = block.getAttribute("xdofo:xliff-idx");

        // Only blocks tagged by extractTransUnits carry both attributes. The others read as empty
        // strings and are skipped.
        if( !"".equals(blockId) && !"".equals(xliffIdx) ) {
          // Fall back to the base id without the "_n" suffix or hash prefix
          if( !transUnits.containsKey(blockId) ) {
            // Undoes the renaming done in extractTransUnits. "H_2" falls back to "H", and "G$H"
            // falls back to "H". The "_" cut is tried first, so "G$H_1" first becomes "G$H" and
            // then "H".
            int pos = blockId.indexOf("_");
            if( pos > 0 ) {
              blockId = blockId.substring(0, pos);
            }
            if( !transUnits.containsKey(blockId) ) {
              pos = blockId.lastIndexOf("$");
              if( pos > 0 ) {
                blockId = blockId.substring(pos+1, blockId.length());
              }
            }
          }
          if( !transUnits.containsKey(blockId) ) {
            Logger.log("Missing translation unit for block: [" + blockId + "]", 1);
          }
          else {
            // Only the inlines listed in xliffIdx are rewritten, using the positions saved during
            // extraction.
            XLIFFXMLTranscoder.stringToNode(block.getElementsByTagName("inline", "http://www.w3.org/1999/XSL/Format"),
                                            xliffIdx,
                                            (TransUnit)transUnits.get(blockId));
          }
        }
      }
    }
    // Replace language and  territory
    final NodeList imports =
      doc.getElementsByTagName("import", "http://www.w3.org/1999/XSL/Transform");
    if( imports.getLength() > 0 ) {
      updateLanguageAndTerritory(imports, language, territory);
    }
  }

  /**
   * Verify if the source XML supports XLIFF translation
   */
  private static final boolean isTranslatableTemplate(final XLIFFHeaderInfo header) {
    // Accepts every header, so the extractXLIFF methods filter only on unit count and
    // canTranslate.
    return true;
  }

  public static final XMLDocument extractXLIFF(XMLDocument template,
                                               Vector transUnits,
                                               boolean correctness,
                                               Hashtable props) {

    // add trans
    if( props != null ) {
      // Every key must be an Integer, or the cast fails. Each value is stored under that context
      // slot before extraction, so the header and rules can read it.
      Enumeration iter = props.keys();
      Integer key;
      while( iter.hasMoreElements() ) {
        key = (Integer)iter.nextElement();
        ContextPool.addContext(template, key.intValue(), props.get(key));
      }
    }
    return extractXLIFF(template, transUnits, correctness);
  }

  /**
   * Extract translatable strings (XLIFF Elements) from the XML document
   * which contains translation logic.
   */
  public static final XMLDocument extractXLIFF(XMLDocument template,
                                               Vector transUnits,
                                               boolean correctness) {
    XMLDocument xliff = new XMLDocument();
    xliff.setEncoding("utf-8");
    XMLElement root;
    // The header is built from the template's context, including the product name property, and
    // generateXLIFFHeader returns the element that units are appended to.
    final XLIFFHeaderInfo header = new XLIFFHeaderInfo(template);
    header.setProductName(ContextPool.getProperty(template, "xliff_product_name"));
    root = header.generateXLIFFHeader(xliff);

    XLIFFElem transUnit = null;
    XLIFFTransUnit atu;//AbstractTransUnit

    // check rules
    XLIFFProperty prop = new XLIFFProperty();
    prop.loadProperties(template);

    // Units are emitted in the order of the Vector, and any unit whose source fails canTranslate
    // is left out of the XLIFF.
    if( (transUnits.size() > 0) && isTranslatableTemplate(header)) {
      final int size = transUnits.size();
      for(int i=0; i < size; i++) {
        atu = (XLIFFTransUnit)transUnits.elementAt(i);
        String srcStr = atu.getSourceValue();

        if( prop.canTranslate(srcStr) ) {
          transUnit = makeTransUnit(xliff, atu, prop);
          root.appendChild(transUnit);
        }
      }
    }
    return xliff;
  }

  /**
   * Walks up from cell to the nearest ancestor with the same tag as table and checks that it is
   * that very element. A row inside a nested table therefore reports false for the outer table.
   * The cell must lie inside such an element.
   */
  private static final boolean isDirect(final XMLElement table, final XMLElement cell) {
    final String tableTag = table.getTagName();
    Element parentElem = (Element)cell.getParentNode();
    while( !tableTag.equals(parentElem.getTagName())  ) {
      parentElem = (Element)parentElem.getParentNode();
    }
    return parentElem == table;
  }

  /**
   * Writes the invalid table headers found in the document to a file.
   */
  public static final void outputInvalidTableHeaders(final XMLDocument doc,
                                                     final String fileName) throws IOException {
    PrintWriter outp = null;
    try {
      // The report is built before the file is opened, so an exception during the scan leaves no
      // file behind.
      Vector detail = getInvalidTableHeaders(doc);
      outp = new PrintWriter(new FileWriter(fileName));

      int size = detail.size();
      if( size > 0 ) {
        StringBuffer sb = new StringBuffer(1024);
        String[] tmps;
        // Writes the group count, then each group's texts joined by " \NL " between separators.
        // The buffer is reset after each group so texts do not carry over.
        outp.println(String.valueOf(size) + " error(s) found\n");
        for(int j=0; j < size; j++) {
          tmps = (String[])detail.elementAt(j);
          outp.println("error #" + (j+1));
          outp.println("------------------------");
          sb.append(tmps[0]);
          for(int i=1; i < tmps.length; i++) {
            sb.append(" \\NL ").append(tmps[i]);
          }
          outp.println(sb.toString());
          outp.println("========================\n");
          sb.setLength(0);
        }
      }
      else {
        outp.println("no error found");
      }
    }
    catch(IOException e) {
      // IOException is rethrown, and the finally block still closes the writer; errors on close
      // are ignored.
      throw e;
    }
    finally {
      if( outp != null ) {
        try {
          outp.close();
        }
        catch(Exception e) { /* ignore */ }
      }
    }


  }

  /**
   * Returns true as soon as one character is a Unicode letter. Digits and punctuation alone give
   * false.
   */
  private static final boolean hasAlphabetic(final String str) {
    boolean res = false;
    final int len = str.length();
    for(int i=0; i < len; i++) {
      if( Character.isLetter(str.charAt(i)) ) {
        res = true;
        break;
      }
    }
    return res;
  }

  /**
   * Collects groups of translatable texts split over several blocks in table cells.
   */
  private static final Vector getInvalidTableHeaders(final XMLDocument doc) {
    XLIFFProperty prop = new XLIFFProperty();
    prop.loadProperties(doc);

    Vector detail = new Vector(100);
    final Element docRoot = doc.getDocumentElement();

    // Looks at every table, nested or not. isDirect then keeps only the rows and cells that belong
    // to the table being visited, so no cell is examined twice.
    final NodeList tables = docRoot.getElementsByTagName("fo:table");
    final int size = tables.getLength();
    Vector fields = new Vector(10);

    XMLElement table;

    for(int i=0; i < size; i++) {
      table = (XMLElement)tables.item(i);

      final NodeList rowlist = table.getElementsByTagName("fo:table-row");
      final int rowCount = rowlist.getLength();
      XMLElement row;

      NodeList cells;
      XMLElement cell;
      int cellCount;

      NodeList blocks;
      int blockCount = 0;

      for(int j=0; j < rowCount; j++) {
        row = (XMLElement)rowlist.item(j);
        if( !isDirect(table, row) ) {
          continue;
        }
        cells = row.getElementsByTagName("fo:table-cell");
        cellCount = cells.getLength();

        for(int k=0; k < cellCount; k++) {
          cell = (XMLElement)cells.item(k);
          // Cells with a nested table are skipped, because their blocks are checked through that
          // inner table.
          if( (!isDirect(row, cell)) || (cell.getElementsByTagName("fo:table").getLength() > 0) ) {
            continue;
          }
          blocks = cell.getElementsByTagName("fo:block");
          blockCount = blocks.getLength();
          // Text split over blocks needs at least two blocks.
          if( blockCount <= 1 ) {
            continue;
          }

          XMLElement prevBlock = (XMLElement)blocks.item(0);
          XMLElement currBlock;
          fields.addElement(prevBlock);

          for(int ct = 1; ct < blockCount; ct++) {
            currBlock = (XMLElement)blocks.item(ct);
            // A change of parent ends the current run of sibling blocks. parseBlockGroup checks
            // the run and empties fields, so the next run starts fresh.
            if( currBlock.getParentNode() != prevBlock.getParentNode() ) {
              parseBlockGroup(detail, fields, prop);
            }
            fields.addElement(currBlock);
            prevBlock = currBlock;
          }
          // Checks the last run in the cell, which leaves fields empty for the next cell.
          parseBlockGroup(detail, fields, prop);
        }
      }
    }
    return detail;
  }

  private static final void parseBlockGroup(final Vector detail,
                                            final Vector fields,
                                            final XLIFFProperty prop) {
    final int fieldSize = fields.size();
    StringBuffer text = new StringBuffer(1024);
    int txtcount = 0;
    boolean translatable = false;
    // A lone block cannot hold split text. fields is still cleared below in that case.
    if( fieldSize > 1 ) {
      NodeList inlines;
      NodeList txts;
      XMLElement inline;
      final Vector groupText = new Vector(fieldSize);
      String txt;
      for(int b=0; b < fieldSize; b++) {
        inlines = ((XMLElement)fields.elementAt(b)).getElementsByTagName("fo:inline");

        for(int a=0; a < inlines.getLength(); a++) {
          // Only direct Text children are joined. Text inside nested elements of an inline is not
          // included.
          txts = (NodeList)inlines.item(a).getChildNodes();
          text.setLength(0);
          for(int i=0; i < txts.getLength(); i++) {
            // get "#PCDATA"
            Node tmpTxt = txts.item(i);
            if( tmpTxt instanceof Text ) {
              txt = tmpTxt.getNodeValue();
              if( txt != null ) {
                text.append(txt);
              }
            }
          }
          txt = text.toString();
          // The flag records whether any text seen since the last reset has a letter. It decides
          // whether a run is reported when a non-translatable text ends it, or at the end.
          translatable |= hasAlphabetic(txt);
          if( txt.trim().length() <= 0 ) {
            continue;
          }

          // Consecutive texts that pass the rules form a run. A text that fails them closes the
          // run, and only a run of two or more texts is recorded.
          if( prop.canTranslate(txt) ) { //translatable
            groupText.addElement(txt);
          } else {
            if( translatable ) {
              parseSingleGroup(detail, groupText);
            }
            translatable = false;
          }
        }

      }
      if( translatable ) {
        parseSingleGroup(detail, groupText);
      }
    }
    // Always emptied, because the caller reuses the same Vector for the next group.
    fields.removeAllElements();
  }

  private static final void parseSingleGroup(final Vector detail, final Vector groupText) {
    // A single text is not split, so only groups of two or more are recorded. The group is cleared
    // in both cases.
    if( groupText.size() > 1 ) {
      final String[] tmpRes = new String[groupText.size()];
      for(int i=0; i < tmpRes.length; i++) {
        tmpRes[i] = (String)groupText.elementAt(i);
      }
      detail.addElement(tmpRes);
    }
    groupText.removeAllElements();
    return;
  }

  public static final void mergeTransUnits(InputStream rtfTemplate, Hashtable transUnits,
                                          OutputStream outp, String lang, String territory)
    throws Exception {
    DOMParser parser = new DOMParser();
    parser.parse(rtfTemplate);
    XMLDocument doc = parser.getDocument();
    applyXLIFF(doc, transUnits, lang, territory);
    // Output is UTF-8, and closing the writer also closes outp.
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(outp, "utf-8"));
    doc.print(pw);
    pw.close();
    pw = null;
    doc = null;
  }

  /**
   * Builds a location label by walking up to the enclosing flow, static-content or template.
   * Tables and lists are added at the front, and headers and footers at the end. A block in a
   * table-header inside a table gives "/table/table header". The text after the first '-' in
   * flow-name is then put in front, so "region-body" gives "body/table/table header". With no '-',
   * "template" is used.
   */
  private static final String getRegionInfo(final Element fo) {
    Element parentNode = (Element)fo.getParentNode();
    StringBuffer info = new StringBuffer(100);
    String nodeTag = parentNode.getTagName();
    while( !( nodeTag.endsWith("flow") ||
              nodeTag.endsWith("static-content") ||
              nodeTag.endsWith("template") ) ) {
      if( nodeTag.endsWith(":table-header") ) {
        info.append("/table header");
      }
      else if( nodeTag.endsWith(":table-footer") ) {
        info.append("/table footer");
      }
      else if( nodeTag.endsWith(":table") ) {
        info.insert(0, "/table");
      }
      else if( nodeTag.endsWith(":list-block") ) {
        info.insert(0, "/list");
      }
      parentNode = (Element)parentNode.getParentNode();
      if( parentNode == null ) {
        break;
      }
      nodeTag = parentNode.getTagName();
    }
    if( parentNode != null ) {
      final String fname = parentNode.getAttribute("flow-name");
      int pos =fname.indexOf("-");
      if( pos >= 0 ) {
        info.insert(0, fname.substring(pos+1, fname.length()));
      }
      else {
        info.insert(0, "template");
      }
    }
    return info.toString();
  }

  /**
   * Expects two file paths: an XSL document and an XLIFF document. It merges them with a fixed
   * language and territory and writes the result through RTFProperty.
   */
  public static final void main(String[] argv) throws Exception {
    DOMParser xsl_parser = new DOMParser();
    DOMParser xliff_parser = new DOMParser();
    xsl_parser.parse(new FileInputStream(argv[0]));
    xliff_parser.parse(new FileInputStream(argv[1]));

    XMLDocument xsl = xsl_parser.getDocument();
    XMLDocument xliff = xliff_parser.getDocument();

    applyXLIFF(xsl, xliff, "JP", "Japan");
    RTFProperty.forceOutput(xsl);
  }

 /**
  * Has no effect on the document.
  */
  public static final void createTransHeader(final XMLDocument doc,
                                final Element root) {
    root.getParentNode();
    root.getNextSibling();
  }

  /**
   * Appends an xsl:template named _XDOFOTRANSLATE that takes the parameters uid, os and um. Its
   * only choice, when true(), outputs $os, so a call to it returns the os value it was given.
   */
  public static void createTransTemplate(XMLDocument doc,
                                         XMLElement root) {

    Element transTmplElem = FOTemplate.createXSLElement(doc, "template");
    transTmplElem.setAttribute("name", "_XDOFOTRANSLATE");

    transTmplElem.appendChild(FOTemplate.createXSLParamElement(doc,
                                                               "uid"));
    transTmplElem.appendChild(FOTemplate.createXSLParamElement(doc,
                                                               "os"));
    transTmplElem.appendChild(FOTemplate.createXSLParamElement(doc,
                                                               "um"));

    final Element chooseElem = FOTemplate.createXSLElement(doc, "choose");


    Element withParamElem = FOTemplate.createXSLElement(doc, "with-param");
    withParamElem.setAttribute("name", "ctx");
    withParamElem.setAttribute("select", ".");

    Element testElem = null;

    testElem = FOTemplate.createXSLWhenElement(doc, "true()");

    final Element texts = FOTemplate.createXSLValueOfElement(doc, "$os");
    chooseElem.appendChild(testElem);
    testElem.appendChild(texts);

    transTmplElem.appendChild(chooseElem);
    root.appendChild(transTmplElem);
  }


  public static final XMLDocument extractXLIFF(XMLDocument docElem,
                                  Hashtable transUnitHt,
                                   boolean stringCheck,
                                   Hashtable props) {
    // add trans
    if( props != null ) {
      // Every key must be an Integer. The values are put into the document's context before
      // extraction, as in the Vector variant.
      Enumeration iter = props.keys();
      Integer key;
      while( iter.hasMoreElements() ) {
        key = (Integer)iter.nextElement();
        ContextPool.addContext(docElem, key.intValue(), props.get(key));
      }
    }
    return extractXLIFF(docElem, transUnitHt, stringCheck);
  }

  /**
   * Create XLIFF document from transunits which has been extracted from
   * the source RTF Template.
   */
  public static final XMLDocument extractXLIFF(XMLDocument docElem,
                                   Hashtable transUnitHt,
                                   boolean stringCheck) {
    XMLDocument xliffRoot = new XMLDocument();
    xliffRoot.setEncoding("utf-8");
    XMLElement bodyElem;
    XLIFFHeaderInfo header = new XLIFFHeaderInfo(docElem);
    header.setProductName(ContextPool.getProperty(docElem, "xliff_product_name"));
    bodyElem = header.generateXLIFFHeader(xliffRoot);

    XLIFFElem transUnitElem = null;
    XLIFFTransUnit transUnitObj;//AbstractTransUnit

    // check rule
    XLIFFProperty prop = new XLIFFProperty();
    prop.loadProperties(docElem);
    // Units are emitted in Hashtable enumeration order, which is not document order, and only
    // sources that pass canTranslate are included.
    if( (!transUnitHt.isEmpty()) && isTranslatableTemplate(header)) {
      final Enumeration iter = transUnitHt.keys();
      String key;
      while( iter.hasMoreElements() ) {
        key = (String)iter.nextElement();
        transUnitObj = (XLIFFTransUnit)transUnitHt.get(key);
        if( prop.canTranslate(transUnitObj.getSourceValue()) ) {
          transUnitElem = makeTransUnit(xliffRoot, transUnitObj, prop);
          bodyElem.appendChild(transUnitElem);
        }
      }
    }
    return xliffRoot;
  }

}
