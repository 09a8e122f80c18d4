package oracle.xdo.common.xml.json;

import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.flatten.SaxErrorHandler;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * <p>Converts XML data to JSON.</p>
 * <ul>
 * <li>The root element and group elements become JSON objects.</li>
 * <li>An element with text only becomes a name:value pair; "true" and "false" become booleans.</li>
 * <li>An empty element becomes a name with a null value.</li>
 * <li>An element named LIST_xxx becomes a JSON array named xxx; its xxx children become
 * the array entries.</li>
 * <li>Attributes are ignored.</li>
 * </ul>
 */
public class Xml2Json implements oracle.xdo.template.Cancellable
{
  /**
   * Constant false, so any code guarded by it is never reached.
   */
  private static final boolean mDebugOn = false;
  private volatile boolean mIsCancelled = false;
  private InputStream mInStream;
  private OutputStream mOutStream;
  private MyContentHandler mMyCH;
  private SaxErrorHandler mOurErrHandler;
  private JsonWriter mJSonwriter;
  /**
   * Indent passed to JsonWriter. An empty string means compact output with no newlines.
   */
  private String mIndentStr = "";

  public Xml2Json()
  {
    mMyCH = new MyContentHandler(this);
  }
  /**
   * Set instream, can only be called once.
   * Multiple calls will toss out an exception.
   */
  public void setData(InputStream inStream)
    throws XDOException
  {
    if (mInStream != null)
      throw new XDOException("Trying to call twice, setData('" +
                             mInStream.toString() +
                             "') has already been called.");
    mInStream = inStream;
  }

  /**
   * Set outstream, can only be called once.
   * Multiple calls will toss out an exception.
   */
  public void setOutput(OutputStream outStream)
    throws XDOException
  {
    if (mOutStream != null)
      throw new XDOException("Trying to call twice, setOutput('" +
                             mOutStream.toString() +
                             "') has already been called.");
    mOutStream = outStream;
  }
  
  /**
   * Clamps the indent to 0 through 8 spaces. For example, -3 becomes "" and 12 becomes 8 spaces.
   */
  public void setIndentSpace(int spaces)
  {
    int indentSpaceCount = 0;
    if (spaces <= 0)
      indentSpaceCount = 0;
    else if (spaces >= 8) //Enough indent
      indentSpaceCount = 8;
    else
      indentSpaceCount = spaces;
    // The literal has 10 spaces, so the largest substring taken (8) always fits.
    mIndentStr = "          ".substring(0, indentSpaceCount);
  }
  @Override
  public void cancelProcess()
  {
    mIsCancelled = true;
    Logger.log(this,"Xml2Json is starting cancellation.",4);
  }

  public void process() throws IOException, SAXException
  {
    mOurErrHandler = new SaxErrorHandler();
    //mMyCH must be reset if reused.
    mMyCH = new MyContentHandler(this);
    
    Writer out = null;
    boolean hasError = false;

    try
    {
      out = new BufferedWriter(new OutputStreamWriter(mOutStream, "UTF-8"), 32768);
      
      mJSonwriter = new JsonWriter(out);
      mJSonwriter.setIndent(mIndentStr);

      SAXParser parser = new SAXParser();
      parser.setPreserveWhitespace(false);
      parser.setErrorHandler(mOurErrHandler);

      // Illegal characters are replaced rather than aborting the parse, and entity references are
      // neither expanded nor resolved.
      parser.setXMLProperty("oracle.xml.parser.replaceIllegalChars", Boolean.TRUE);
      parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      parser.setAttribute("oracle.xdkjava.security.resolveEntityDefault", Boolean.FALSE);

      parser.setContentHandler(mMyCH);

      parser.parse(new InputSource(mInStream));
      
      try
      {
        mJSonwriter.close();
      }
      catch (Exception e)
      {
        Logger.log(this, e);
        hasError = true;
        throw new IOException("Failed to complete JSON output.", e);
      }
      mJSonwriter = null;
      // Errors the handler collected without throwing still mark the run as failed.
      if (mOurErrHandler.getErrorCount() > 0 || mOurErrHandler.getFatalCount() > 0)
        hasError = true;
    }
    finally
    {
      if (mJSonwriter != null) { try { mJSonwriter.close(); } catch (Exception e) { } mJSonwriter = null; }
      // Both streams are closed even on failure, so the instance cannot be run again without new
      // setData and setOutput calls.
      try { mOutStream.close(); } catch (Exception e) { } mOutStream = null;
      try { mInStream.close(); } catch (Exception e) { } mInStream = null;
    }
  }
  /**
   * Translates SAX events into JsonWriter calls. Each open element has a StackInfo. A parent's
   * JSON object is opened lazily, only when its first child starts, so an element with only text
   * can become a plain name:value pair instead.
   */
  static class MyContentHandler implements ContentHandler
  {
    Xml2Json mOwner;
    Locator mDocLocator;
    boolean mTrimSpaces = false;
    StringBuilder mStrBuilder = new StringBuilder();
    boolean mHasString = false;

    ArrayList<StackInfo> mStack = new ArrayList<StackInfo>(16);

    public MyContentHandler(Xml2Json owner)
    {
      mOwner = owner;
    }

    @Override
    public void setDocumentLocator(Locator locator)
    {
      mDocLocator = locator;
    }

    @Override
    public void startDocument() throws SAXException
    {
    }

    @Override
    public void endDocument() throws SAXException
    {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts ) throws SAXException
    {
      StackInfo parentSI = peekStack();
      
      try
      {
        mHasString = false;
        //reset
        mStrBuilder.setLength(0);
        
        // The root element never writes its own name; it becomes the outermost {}.
        if (parentSI == null) //Very first 'member'
        {
          //Do not print name for the first record.  It is started with {.  This is base, highest level container.
          mOwner.mJSonwriter.beginObject(); //{
        }
        else //must have a parent of some sort.
        {
          //If a "list" is defined, line 'LIST_...' will print the record.  No ROW entry in JSON.
          if (!parentSI.hasRegistred())
          {
            // Array entries are written without a name, while ordinary group elements are written
            // as name:{.
            if (!parentSI.isArray())
            {
              mOwner.mJSonwriter.name(parentSI.getName()); //name:
            }
            mOwner.mJSonwriter.beginObject(); //{
            parentSI.setHasRegistred();
          }
        }
        // The "LIST_" prefix is 5 characters, so substring(5) gives the array name. For example,
        // LIST_EMP becomes "EMP":[.
        if (qName.startsWith("LIST_"))
        {
          //Always print 'LIST_....' entry as an array
          mOwner.mJSonwriter.name(qName.substring(5)); //LIST_EMPS = [
          mOwner.mJSonwriter.beginArray(); //[
          StackInfo si = new StackInfo(qName, true);
          si.setHasRegistred(); //No need to do printing if already printed.
          mStack.add(si);
        }
        else if (isArrayName(qName))
        {
          //Array entry, printed without a name, just {}
          StackInfo si = new StackInfo(qName, true);
          mStack.add(si);
        }
        else
        {
          mStack.add(new StackInfo(qName, false));
        }
      }
      catch (Exception e)
      {
        Logger.log(this, e);
        if (mDocLocator != null)
          throw new SAXException("Failed on Line: "
                                 + mDocLocator.getLineNumber()
                                 + " Column: "
                                 + mDocLocator.getColumnNumber()
                                 + " processing element "
                                 + qName);
        else
          throw new SAXException("Failed processing element " + qName);
      }
      // Cancellation is checked once per element, and the SAXException aborts the parse.
      if (mOwner.mIsCancelled)
        throw new SAXException("Process is cancelled when processing element "+qName);
    }

    @Override
    public void endElement(String uri, String localName, String qName ) throws SAXException
    {
      try
      {
        StackInfo stackInfo = popStack();
        StackInfo parentSI = peekStack();

        // Text wins: an element with both children and text writes a name:value pair here and does
        // not close the object opened for its children.
        if (mHasString)
        {
          mHasString = false;
          String val = mStrBuilder.toString();
          mStrBuilder.setLength(0);
          // A text-only entry of a LIST_ array is written as a bare value. Otherwise it becomes a
          // name:value pair, and only the exact strings "true" and "false" become booleans.
          if (stackInfo.hasRegistred() || !isArrayName(qName))
          {
            mOwner.mJSonwriter.name(qName); //print name
            if ("true".equals(val))
              mOwner.mJSonwriter.value(true);
            else if ("false".equals(val))
              mOwner.mJSonwriter.value(false);
            else
              mOwner.mJSonwriter.value(val);
          }
          else //Likely a name inside an array, just need to print the string.
          {
            mOwner.mJSonwriter.value(val);
          }
        }
        else
        {
          if (qName.startsWith("LIST_"))
          {
            mOwner.mJSonwriter.endArray(); //]
          }
          else
          {
            if (isArrayName(qName))
            {
              // An array entry with no text ends its object. If that entry had no children, the
              // object was never opened, so a null entry is written instead.
              if (stackInfo.hasRegistred())
                mOwner.mJSonwriter.endObject(); //}
              else
                mOwner.mJSonwriter.nullValue();
            }
            else if (stackInfo.hasRegistred())//stack's been registered
            {
              mOwner.mJSonwriter.endObject(); //}
            }
            else //This must be a simple element with no sub child, treat this as null name/value pairs
            {
              mOwner.mJSonwriter.name(qName).nullValue();
            }
          }
        }

        // The stack becomes empty only when the root ends, and that closes the outermost object.
        if (parentSI == null) //Last 'member'
        {
          //Parent became empty, close the container.
          mOwner.mJSonwriter.endObject(); //}
        }
      }
      catch (IOException e)
      {
        Logger.log(this, e);
        throw new SAXException("Encountered IOException when processing element "+qName);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length ) throws SAXException
    {
      // mTrimSpaces is always false here, so text is kept exactly as delivered. The parser may
      // split text across several calls.
      if (mTrimSpaces)
      {
        String s = new String(ch, start, length);
        mStrBuilder.append(s.trim()); //To remove excessive spaces
      }
      else
      {
        mStrBuilder.append(ch, start, length);
      }
      mHasString = true;
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    @Override
    public void skippedEntity(String name) throws SAXException
    {
    }

    private StackInfo popStack()
    {
      if (!mStack.isEmpty())
      {
        int last = mStack.size()-1;
        StackInfo result = mStack.get(last);
        mStack.remove(last);
        return result;
      }
      return null;
    }

    private StackInfo peekStack()
    {
      if (!mStack.isEmpty())
      {
        int last = mStack.size()-1;
        return mStack.get(last);
      }
      return null;
    }
    
    // When name == null, only checks whether the top of the stack is an array.
    private boolean isArrayName(String name)
    {
      if (!mStack.isEmpty())
      {
        StackInfo si = mStack.get(mStack.size()-1);
        if (name == null)
          return si.isArray();
        else
          return si.isArray() && si.getName().equals("LIST_"+name);
      }
      return false;
    }
  }

  private static class StackInfo
  {
    boolean mIsArray = false;
    String mName;
    /**
     * True once this element's JSON container (object or array) has been opened in the output.
     */
    boolean mHasRegistered = false;
    
    public StackInfo(String name, boolean isArray)
    {
      mName = name;
      mIsArray = isArray;
    }
    public String getName()
    {
      return mName;
    }
    public boolean isArray()
    {
      return mIsArray;
    }
    public boolean hasRegistred()
    {
      return mHasRegistered;
    }
    public void setHasRegistred()
    {
      mHasRegistered = true;
    }
  }
  
  public static void main(String[] args)
  {
    // Same rules as in Json2Xml: 50 or less, or unparsable, means no cancel, and values are capped
    // at 5000 ms.
    long cancelTimer = -1;
    // Bad arguments or a missing input file end the run silently, without a usage message.
    if (args.length != 1 && args.length != 2)
    {
      return;
    }
    File inFile;
    inFile = new File(args[0]);
    if (!inFile.exists())
    {
      return;
    }
    
    if (args.length == 2)
    {
      try
      {
        cancelTimer = Long.parseLong(args[1]);
        if (cancelTimer <= 50)
          cancelTimer = -1; //No cancellation
        else if (cancelTimer > 5000)
          cancelTimer = 5000; //Forced to 5sec timeout.
      }
      catch (Exception e) { cancelTimer = -1; }
    }
    String outFileName = inFile.getAbsolutePath() + ".json";

    InputStream fins = null;
    OutputStream fw = null;
    long t1 = System.currentTimeMillis();

    Xml2Json me = new Xml2Json();
    try
    {
      fins = new FileInputStream(inFile);
      fw = new FileOutputStream(outFileName);
      me.setData(fins);
      me.setOutput(fw);
      me.setIndentSpace(1);
      if (cancelTimer > 0)
      {
        // Reuses the Json2Xml test canceller with a minimum delay of 100 ms.
        Json2Xml.ProcessCancel pc = new Json2Xml.ProcessCancel(me, 100, cancelTimer);
        pc.start();
      }
      me.process();
      fins.close();
      fins = null;
      fw.close();
      fw = null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (fins != null) { try { fins.close(); } catch (Exception e) { } fins = null; }
      if (fw != null) { try { fw.close(); } catch (Exception e) { } fw = null; }
    }

    long t2 = System.currentTimeMillis();
    System.out.format("%s took %4.2fsec to complete.\n", me.getClass().getSimpleName(), (t2 - t1)/1000.0);
    Runtime rt = Runtime.getRuntime();
    System.out.format("End Memory Status: max=%2dMB, total=%2dMB, free=%2dMB, used=%2dMB.\n",
                              rt.maxMemory() / (1024 * 1024),
                              rt.totalMemory() / (1024 * 1024),
                              rt.freeMemory() / (1024 * 1024),
                              (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024 )
                     );
  }
}
