/*
 * Copies an XML document from a file or stream to a file or stream through a SAX parser, leaving
 * out every element whose path matches a registered filter, together with its whole subtree. A
 * caller sets one input and one output, adds filter paths, and may turn on space trimming before
 * calling process. process reads the input's XML declaration to choose the output encoding and
 * writes that declaration first. ContentHandlerImpl then rebuilds the tags and escaped text as the
 * parser reports them, with ElementInfo tracking the current path. Afterwards clear() closes what
 * this class opened and resets every setting. Collected parse errors and warnings end in an
 * XDOException.
 */
package oracle.xdo.common.xml.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.AttributeParser;
import oracle.xdo.common.xml.flatten.Utils;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Filter XML data file. While filtering, it looks for the specified XPaths,
 * which allows to discard data in XML data file. It does not use a DOM parser 
 * and uses a SAX parser, which results in faster processing.
 */
public class XMLFilterElement {
  private static final String CRLF = "\r\n";
  private static final String UTF8 = "UTF-8";
  private static final String XML_LINE1 = "<?xml version = '1.0' encoding = 'UTF-8'?>" + CRLF;

  /**
   * This is the encoding of the output writer, taken from the input's declaration; it stays UTF-8
   * when no encoding is found.
   */
  private String mXmlDataEncoding = UTF8;
  /**
   * This line is written as the first line of output, before any parsed content.
   */
  private String mXML1Line = XML_LINE1;

  private boolean mTrimSpaces = false;

  private InputStream mInStream;
  private File mInFile;

  private File mOutFile;
  private OutputStream mOutStream;

  /**
   * Holds resources opened during one run; cleanAndCloseAll closes the streams, readers and
   * writers among them and deletes any File entries.
   */
  private ArrayList<Object> mToBeClosed = new ArrayList<Object>();
  /**
   * Filter paths are compared by exact string equality with paths built by ElementInfo, such as
   * /root/item, so they must be written in that plain form.
   */
  private ArrayList<String> mFilterElement = new ArrayList<String>();

  public XMLFilterElement() {
  }

  public void addFilterElement(String xpath) {
    mFilterElement.add(xpath);
  }

  /**
   * Each setData and setOutput form rejects only its other form; calling the same form again
   * replaces the earlier value.
   */
  public void setData(File f) throws XDOException {
    if (mInStream != null) {
      throw new XDOException("Trying to call twice, setData(InputStream is) has already been called.");
    }
    mInFile = f;
  }

  public void setData(InputStream is) throws XDOException {
    if (mInFile != null) {
      throw new XDOException("Trying to call twice, setData(File f) has already been called.");
    }
    mInStream = is;
  }

  public void setOutput(OutputStream os) throws XDOException {
    if (mOutFile != null) {
      throw new XDOException("Trying to call twice, setOutput(File f) has already been called.");
    }
    mOutStream = os;
  }

  public void setOutput(File f) throws XDOException {
    if (mOutStream != null) {
      throw new XDOException("Trying to call twice, setOutput(OutputStream os) has already been called.");
    }
    mOutFile = f;
  }

  /**
   * Wraps a stream without mark support in a 32 KB buffer, reads the leading declaration, and
   * rewinds so the parser still receives the whole document.
   */
  private InputStream inputAnalyze(InputStream inStream) {
    InputStream newIS = inStream;
    if (!inStream.markSupported()) {
      newIS = new BufferedInputStream(inStream, 32768);
      mToBeClosed.add(newIS);
    }
    // The 132-byte mark limit covers the at most 128 characters captureXML1Line reads, so the
    // reset that follows can rewind past them.
    newIS.mark(132);
    String txt = captureXML1Line(newIS);
    if (txt != null) {
      mXML1Line = txt + CRLF;
      // The text from the encoding attribute onward is handed to AttributeParser, and its value
      // becomes the output encoding.
      int pos = txt.indexOf("encoding");
      if (pos >= 0) {
        AttributeParser ap = new AttributeParser(txt, pos);
        mXmlDataEncoding = ap.getValue();
      }
    }

    try {
      newIS.reset();
    } catch (IOException ioe) {
    }
    return newIS;
  }

  /**
   * Returns the first line only when it starts with "<?" and a "?>" appears within 128 characters,
   * before any line break or end of input. A declaration spread over two lines, or input not
   * starting with '<', gives null and keeps the defaults. Each byte is cast to one char.
   */
  private String captureXML1Line(InputStream is) {
    StringBuilder sb = new StringBuilder();
    try {
      int ch = is.read();
      sb.append((char) ch);
      if (ch != '<')
        return null;
      ch = is.read();
      sb.append((char) ch);
      if (ch != '?')
        return null;
      int prevCh = 0;
      while (sb.length() < 128) {
        ch = is.read();
        if (ch == -1)
          break;
        sb.append((char) ch);
        if (ch == '>' && prevCh == '?') {
          return sb.toString();
        }
        if (ch == '\n' || ch == '\r')
          return null;
        prevCh = ch;
      }
    } catch (IOException ioe) {
      Logger.log(this, ioe);
    }
    return null;
  }

  public void setTrimSpaces(boolean trimSpaces) {
    mTrimSpaces = trimSpaces;
  }

  /**
   * Both an input and an output must be set first; a run with no filters simply re-serializes the
   * document.
   */
  public void process() throws XDOException {
    Exception exs[] = null;

    if (mInFile == null && mInStream == null) {
      throw new XDOException("The setData(...) has not been called.");
    }
    if (mOutFile == null && mOutStream == null) {
      throw new XDOException("The setOutput(...) has not been called.");
    }
    ContentHandlerImpl contentHandler = new ContentHandlerImpl();
    SAXParser parser = new SAXParser();
    parser.setPreserveWhitespace(false);
    parser.setContentHandler(contentHandler);
    parser.setErrorHandler(contentHandler);
    // Every external entity or DTD resolves to empty content, so nothing outside the input is
    // fetched.
    parser.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    try {
      InputStream inStream;
      if (mInFile != null) {
        inStream = new FileInputStream(mInFile);
        mToBeClosed.add(inStream);
      } else {
        inStream = mInStream;
      }

      // This must run before the handler's setOutput, which builds its writer from the encoding
      // found here.
      inStream = inputAnalyze(inStream);

      OutputStream outStream;
      if (mOutFile != null) {
        outStream = new FileOutputStream(mOutFile);
        mToBeClosed.add(outStream);
      } else {
        outStream = mOutStream;
      }

      // The declaration line is written as UTF-8 bytes even when the body that follows is written
      // in the detected encoding.
      outStream.write(mXML1Line.getBytes(UTF8));

      contentHandler.setOutput(outStream);
      parser.parse(inStream);
      exs = contentHandler.getExceptions();

    } catch (Exception ex) {
      Logger.log(this, ex);
      throw new XDOException(ex);
    } finally {
      // clear() runs on success and on failure, so filters and settings must be set again before
      // the next run.
      clear();
    }
    // Warnings are collected too, so a run that drew only warnings still throws; every collected
    // exception is logged, and the first one is wrapped.
    if (exs != null) {
      for (int i = 0; i < exs.length; i++) {
        Logger.log(this, exs[i]);
      }
      throw new XDOException(exs[0]);
    }

  }

  public void clear() {
    cleanAndCloseAll();

    mXmlDataEncoding = UTF8;
    mXML1Line = XML_LINE1;
    mTrimSpaces = false;

    mInStream = null;
    mInFile = null;
    mOutFile = null;
    mOutStream = null;
    mFilterElement.clear();
  }

  /**
   * Works in two passes: the first closes streams, readers and writers, ignoring close failures
   * and logging any other non-File type; the second deletes Files once nothing is open.
   */
  private void cleanAndCloseAll() {
    int i;
    Object obj;
    int size = mToBeClosed.size();
    for (i = 0; i < size; i++) {
      obj = mToBeClosed.get(i);
      if (obj != null) {
        if (obj instanceof OutputStream) {
          OutputStream tobj = (OutputStream) obj;
          try {
            tobj.close();
          } catch (Exception e) {
          }
          mToBeClosed.set(i, null);

        } else if (obj instanceof InputStream) {
          InputStream tobj = (InputStream) obj;
          try {
            tobj.close();
          } catch (Exception e) {
          }
          mToBeClosed.set(i, null);

        } else if (obj instanceof Reader) {
          Reader tobj = (Reader) obj;
          try {
            tobj.close();
          } catch (Exception e) {
          }
          mToBeClosed.set(i, null);

        } else if (obj instanceof Writer) {
          Writer tobj = (Writer) obj;
          try {
            tobj.close();
          } catch (Exception e) {
          }
          mToBeClosed.set(i, null);

        } else if (!(obj instanceof File)) {
          Logger.log(this, "Unable to close object of type " + obj.getClass().getName(),
              5);

        }

      }
    }
    for (i = 0; i < size; i++) {
      obj = mToBeClosed.get(i);
      if (obj != null) {
        if (obj instanceof File) {
          File tobj = (File) obj;
          try {
            tobj.delete();
          } catch (Exception e) {
          }
          mToBeClosed.set(i, null);
        }
      }
    }
    mToBeClosed.clear();
  }

  class ContentHandlerImpl implements ContentHandler, ErrorHandler {
    /**
     * Holds the character data received since the last tag, written out or discarded at the next
     * start or end tag.
     */
    private StringBuffer mStrBuff = new StringBuffer(1024);
    private int mErrorCount = 0;
    private int mFatalCount = 0;
    private int mWarningCount = 0;
    private Locator mLocator;
    private Writer mOutw;
    private ArrayList<Exception> mErrors = new ArrayList<Exception>();

    private ElementInfo mCurrElmInfo;
    /**
     * Not null while the parser is inside a filtered element; from then until that element ends,
     * no output is written.
     */
    private String mTheFilter;
    /**
     * Set only by characters, so whitespace that arrives through ignorableWhitespace alone leaves
     * it false.
     */
    private boolean mHasText = false;

    private String findFilter(String currXPath) {

      for (int i = 0; i < mFilterElement.size(); i++) {
        String filter = mFilterElement.get(i);
        if (currXPath.equals(filter))
          return filter;
      }
      return null;
    }

    public void setOutput(OutputStream os) {
      try {
        // The writer wraps the given stream, so closing it in cleanAndCloseAll also closes that
        // stream, including one passed to setOutput(OutputStream).
        mOutw = new BufferedWriter(new OutputStreamWriter(os, mXmlDataEncoding), 32768);
        mToBeClosed.add(mOutw);
      } catch (UnsupportedEncodingException uee) {
        Logger.log(this, uee);
        mOutw = null;
      }
    }

    private void printLocator() {
      if (mLocator != null) {
        Logger.log(this, mLocator.toString(), 4);
      }
    }

    /**
     * Trimming applies to each chunk on its own, and the parser may split one text node over
     * several calls; for example, chunks "a " and " b" become "ab".
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (mTrimSpaces) {
        String s = String.valueOf(ch, start, length);
        mStrBuff.append(s.trim());
      } else {
        mStrBuff.append(ch, start, length);
      }
      mHasText = true;
    }

    public void endDocument() throws SAXException {
      try {
        mOutw.flush();
      } catch (IOException ioe) {
        throw new SAXException(ioe);
      }
    }

    /**
     * With filter /root/secret, the input <root><a>1</a><secret><x>2</x></secret></root> gives
     * <root><a>1</a></root>. The end tags of x and secret only discard the buffer, and the end of
     * secret clears the filter.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
      String currXPath = mCurrElmInfo.getXPath();
      mCurrElmInfo = mCurrElmInfo.getParent();
      if (mTheFilter != null) {
        if (mTheFilter.equals(currXPath)) {
          // Leaving the filtered element itself recomputes the filter from the parent's path. Ends
          // of nested elements inside it keep the filter unchanged.
          mTheFilter = (mCurrElmInfo == null) ? null : findFilter(mCurrElmInfo.getXPath());
        }
        mStrBuff.setLength(0);
        mHasText = false;
        return;
      }
      try {
        if (mStrBuff.length() > 0) {
          mOutw.append(Utils.escapeXML(mStrBuff.toString()));
        }
        mOutw.append("</").append(qName).append('>');
      } catch (IOException ioe) {
        throw new SAXException(ioe);
      } finally {
        mStrBuff.setLength(0);
        mHasText = false;
      }
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /**
     * This text is appended untrimmed and does not set mHasText, which decides in startElement
     * whether it is dropped before a filtered element.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
      mStrBuff.append(ch, start, length);
    }

    /**
     * Processing instructions are not copied to the output.
     */
    public void processingInstruction(String target, String data) throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
      mLocator = locator;
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void startDocument() throws SAXException {
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
        throws SAXException {
      // The path is pushed even inside a filtered subtree, so every endElement pops a matching
      // entry.
      mCurrElmInfo = new ElementInfo(mCurrElmInfo, qName);

      if (mTheFilter != null) {
        mStrBuff.setLength(0);
        mHasText = false;
        return;
      }

      try {
        mTheFilter = findFilter(mCurrElmInfo.getXPath());
        // Buffered text before a start tag is written unless this tag starts a filtered element
        // and the buffer holds only ignorable whitespace.
        if (mStrBuff.length() > 0) {
          // output if there is some text.
          if (mTheFilter == null || mHasText) {
            mOutw.append(Utils.escapeXML(mStrBuff.toString()));
            mStrBuff.setLength(0);
            mHasText = false;
          }
        }

        if (mTheFilter != null) {
          mStrBuff.setLength(0);
          mHasText = false;
          return;
        }
        // Attributes are rewritten in the order the parser reports them, with escaped values in
        // double quotes.
        mOutw.append('<').append(qName);
        for (int i = 0; i < atts.getLength(); i++) {
          mOutw.append(' ').append(atts.getQName(i)).append("=\"");
          mOutw.append(Utils.escapeXML(atts.getValue(i))).append('\"');
        }
        mOutw.append('>');
      } catch (IOException ioe) {
        throw new SAXException(ioe);
      } finally {
        mStrBuff.setLength(0);
        mHasText = false;
      }
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    /**
     * All three handlers record the exception without throwing it, so process reports it only
     * after parsing returns.
     */
    public void error(SAXParseException exception) throws SAXException {
      ++mErrorCount;
      mErrors.add(exception);
      printLocator();
    }

    public void fatalError(SAXParseException exception) throws SAXException {
      ++mFatalCount;
      mErrors.add(exception);
      printLocator();
    }

    public void warning(SAXParseException exception) throws SAXException {
      ++mWarningCount;
      mErrors.add(exception);
      printLocator();
    }

    public int getErrorCount() {
      return mErrorCount;
    }

    public int getWarningCount() {
      return mWarningCount;
    }

    public int getFatalCount() {
      return mFatalCount;
    }

    /**
     * Returns null when nothing was recorded, which is what process checks for.
     */
    public Exception[] getExceptions() {
      Exception ex[] = null;
      if (mErrors.size() > 0) {
        ex = new Exception[mErrors.size()];
        ex = mErrors.toArray(ex);
      }
      return ex;
    }
  }

  static class ElementInfo {
    private ElementInfo mParent;
    private String mQName;
    private String mXPath;

    /**
     * Each path is the parent's path plus "/" and the qualified name, for example /root/ns:item;
     * prefixes are kept exactly as written.
     */
    public ElementInfo(ElementInfo parent, String qName) {
      mParent = parent;
      if (parent == null) {
        mXPath = "/" + qName;
      } else {
        mXPath = parent.mXPath + "/" + qName;
      }
    }

    public ElementInfo getParent() {
      return mParent;
    }

    public String getXPath() {
      return mXPath;
    }

    public String getQName() {
      return mQName;
    }
  }

  /**
   * Arguments are the input file, the output file and zero or more element paths to drop. The
   * elapsed time is printed even when processing failed and was logged.
   */
  public static void main(String args[]) {
    if (args.length < 2) {
      System.err.println("Usage: XMLFilterElement <XML-data> <XML-output> <XPath1> <XPath2> ...");
      return;
    }
    long t1 = System.currentTimeMillis();
    File inF = new File(args[0]);
    File outF = new File(args[1]);

    try {
      XMLFilterElement filter = new XMLFilterElement();
      for( int i=2; i<args.length; i++ ){
        filter.addFilterElement(args[i]);
      }
      filter.setData(inF);
      filter.setOutput(outF);
      filter.process();
    } catch (XDOException xdoe) {
      Logger.log(xdoe);
    }

    long t2 = System.currentTimeMillis();
    System.out.printf("Total time: %.3f sec\r\n", (t2 - t1) / 1000.0);
  }
}
