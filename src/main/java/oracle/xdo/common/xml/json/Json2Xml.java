/*
 * Streams JSON from an input stream with Gson's JsonReader and writes it to an output stream as a
 * UTF-8 XML document. The recursive _process turns object members and scalars into elements named
 * after their JSON keys, and each array into a LIST_ element. Callers must call setData and
 * setOutput, and optionally setDataEncoding, before process. process closes and clears both
 * streams when it finishes. cancelProcess sets a volatile flag that the parse loop checks, so
 * another thread, such as the ProcessCancel test thread, can stop a conversion early.
 */
package oracle.xdo.common.xml.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;

public class Json2Xml implements oracle.xdo.template.Cancellable
{
  private static final String XML_HEADER =
    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
  /**
   * Output is always written in UTF-8, and input is read as UTF-8 unless a usable data encoding
   * was set.
   */
  private final static Charset UTF8 = Charset.forName("UTF-8");

  private InputStream mInStream;
  private String mInStreamEncoding;
  private OutputStream mOutStream;
  private JsonReader mJReader;
  private BufferedWriter mOut;
  /**
   * Written by cancelProcess on another thread and read on each pass of the parse loop, so it is
   * volatile.
   */
  private volatile boolean mIsCancelled = false;

  /**
   * Reusable buffer for escapeXML, cleared before and after each call.
   */
  private StringBuilder mSB = new StringBuilder();

  public Json2Xml()
  {
  }

  /**
   * Returns after only logging, without touching any stream, if either stream was never set.
   */
  public void process() throws IOException
  {
    if (mInStream == null)
    {
      Logger.log(this, 
                 "process(): Input stream is null. setData must be called.",
                 4);
      return;
    }
    if (mOutStream == null)
    {
      Logger.log(this,
                 "process(): Output stream is null. setOutput must be called.",
                 4);
      return;
    }

    try {
      if (mInStreamEncoding == null)
        mJReader = new JsonReader(new BufferedReader(new InputStreamReader(mInStream, UTF8)));
      else
      {
        Charset dataCharSet = UTF8;
        // An unknown or illegal encoding name makes Charset.forName throw, so the input falls back
        // to UTF-8.
        try { dataCharSet = Charset.forName(mInStreamEncoding); } catch (Exception e) { dataCharSet = UTF8; }
        mJReader = new JsonReader(new BufferedReader(new InputStreamReader(mInStream, dataCharSet)));
      }
      mOut = new BufferedWriter(new OutputStreamWriter(mOutStream, UTF8), 32768);

      mOut.write(XML_HEADER);

      // Starts with no parent name, so the root object writes no element of its own and its
      // members come out directly under the header.
      _process(null, false);
      
      if (mIsCancelled)
      {
        mOut.write("<!-- Json2Xml has being cancelled. -->");
        Logger.log(this, "Json2Xml has been cancelled.", 4);
      }
      mOut.flush();

    } finally {
      // Closing the reader also closes the input stream it wraps. All four fields are cleared, so
      // a second process call only logs and returns unless new streams are set.
      if (mJReader != null) { try { mJReader.close(); } catch (Exception e) { } mJReader = null; }
      if (mInStream != null) { try { mInStream.close(); } catch (Exception e) { } mInStream = null; }
      if (mOut != null) { try { mOut.close(); } catch (Exception e) { } mOut = null; }
      if (mOutStream != null) { try { mOutStream.close(); } catch (Exception e) { } mOutStream = null; }
    }
  }

  /**
   * Returns null for null input. Otherwise it escapes the five XML markup characters and the
   * no-break space, and turns supplementary characters into hex references. For example, a<b&c
   * becomes a&lt;b&amp;c.
   */
  private String escapeXML(String val)
  {
    String result = val;
    mSB.setLength(0);
    if (val != null)
    {
      for (int i = 0; i < val.length(); i++)
      {
        int c = val.codePointAt(i);
        switch (c)
        {
          case 38: mSB.append("&amp;");  break;
          case 160: mSB.append("&#xa0;"); break;
          case 60: mSB.append("&lt;"); break;
          case 62: mSB.append("&gt;"); break;
          case 34: mSB.append("&quot;"); break;
          case 39: mSB.append("&apos;"); break;
          default:
          {
            if (Character.isSupplementaryCodePoint(c))
            {
              mSB.append("&#x" + Integer.toHexString(c) + ";");
              // codePointAt consumed two chars for a supplementary code point, so the index skips
              // the low surrogate. For example, U+1F600 becomes "&#x1f600;".
              i++; //Skip the low surrogate of the pair.
            }
            else
            {
              mSB.append((char)c);
            }
          }
        }
      }
      result = mSB.toString();
      mSB.setLength(0);
    }
    return result;
  }

  /**
   * Maps a JSON key to a legal XML name. A leading character that cannot start a name gets an '_'
   * prefix, and later illegal characters become '_'. For example, "1abc" becomes "_1abc", "a b"
   * becomes "a_b", " x" becomes "_x", and "" becomes "_".
   */
  private String toElementName(String name)
  {
    if (name == null)
      return null;
    StringBuilder sb = new StringBuilder(name.length() + 1);
    for (int i = 0; i < name.length(); )
    {
      int c = name.codePointAt(i);
      boolean isStart = Character.isLetter(c) || c == '_' || c == ':';
      boolean isPart = isStart || Character.isDigit(c) || c == '.' || c == '-' || c == 0xB7;
      if (sb.length() == 0 && !isStart)
        sb.append('_');
      // For an illegal first character, the prefix '_' already stands in for it. The length and
      // index check stops a second underscore from being added.
      if (isPart)
        sb.appendCodePoint(c);
      else if (sb.length() > 1 || i > 0)
        sb.append('_');
      i += Character.charCount(c);
    }
    if (sb.length() == 0)
      sb.append('_');
    return sb.toString();
  }

  /**
   * Each scalar is written under the current key and then curName goes back to parentName. Inside
   * an array that is the array's own key, so every entry repeats it. For example, {"emp":[1,2]}
   * gives <LIST_emp>, then <emp>1</emp><emp>2</emp>, then </LIST_emp>.
   */
  private void _process(String parentName, boolean isArray) throws IOException
  {
    String curName = parentName;
    while (mJReader.hasNext() && !mIsCancelled)
    {
      JsonToken jtoken = mJReader.peek();
      switch (jtoken)
      {
        case NAME:    curName = mJReader.nextName(); break;
        case BEGIN_ARRAY:
        {
          mJReader.beginArray();
          // The key is prefixed before it is converted. An array with no key therefore gets the
          // tag LIST_null.
          String listTag = toElementName("LIST_" + curName);
          mOut.append("<").append(listTag).append(">\n");
          _process(curName, true);
          mOut.append("</").append(listTag).append(">\n");
          // When cancelled, the inner loop stops before the end of the array, so calling endArray
          // would fail on the unread tokens.
          if (!mIsCancelled)
          {
            mJReader.endArray();
          }
          continue;
        }
        case END_ARRAY:
        {
          mJReader.endArray();
          continue;
        }
        case BEGIN_OBJECT:
        {
          mJReader.beginObject();
          String objTag = toElementName(curName);
          // Only a keyed object gets a wrapping element. The root object has no key, so it has
          // none.
          if (curName != null)
            mOut.append("<").append(objTag).append(">\n");
          _process(curName, false);
          if (curName != null)
            mOut.append("</").append(objTag).append(">\n");
          if (!mIsCancelled)
            mJReader.endObject();
          continue;
        }
        case BOOLEAN:
        {
          boolean v = mJReader.nextBoolean();
          String boolTag = toElementName(curName);
          mOut.append("<").append(boolTag).append(">");
          mOut.append((v) ? "true" :  "false").append("</").append(boolTag).append(">");
          curName = parentName;
          continue;
        }
        case STRING:
        {
          String s = mJReader.nextString();
          String strTag = toElementName(curName);
          mOut.append("<").append(strTag).append(">");
          mOut.append(escapeXML(s)).append("</").append(strTag).append(">");
          curName = parentName;
          continue;
        }
        case NUMBER:
        {
          // Reading a number as a string keeps its literal text, with no rounding. Number text
          // needs no escaping.
          String s = mJReader.nextString();
          String numTag = toElementName(curName);
          mOut.append("<").append(numTag).append(">");
          mOut.append(s).append("</").append(numTag).append(">");
          curName = parentName;
          continue;
        }
        case END_OBJECT:
        {
          mJReader.endObject();
          continue;
        }
        case NULL:
        {
          mJReader.nextNull();
          // A JSON null becomes an empty element, such as <a/>.
          mOut.append("<").append(toElementName(curName)).append("/>");
          curName = parentName;
          continue;
        }
        case END_DOCUMENT:
        {
          return;
        }
      }
    }
  }
  
  /**
   * Set instream, can only be called once.
   * Multiple calls will toss out an exception.
   */
  public void setData(InputStream inStream)
    throws XDOException
  {
    // After process finishes, this field is null again, so the stream may be set once more.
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
   * Must be called before process. A null value keeps UTF-8.
   */
  public void setDataEncoding(String inDataEncoding)
  {
    mInStreamEncoding = inDataEncoding;
  }
  @Override
  public void cancelProcess()
  {
    // Only sets the flag. The running loop notices it at its next token and writes a closing
    // comment.
    mIsCancelled = true;
    Logger.log(this,"Json2Xml is starting cancellation.",4);
  }
  
  //Cancels the given process after a random delay, for testing.
  public static class ProcessCancel extends Thread
  {
    private oracle.xdo.template.Cancellable mFxml;
    private long mDelay;
    private long mDelay1;  //Minimum value
    private long mDelay2;  //Maximum value
    
    /**
     * The delay is drawn from [delay1, delay2). For example, 50 and 1000 with a random value of
     * 0.5 give 50 + 475 = 525 ms.
     */
    public ProcessCancel(oracle.xdo.template.Cancellable fxml,
                         long delay1,
                         long delay2)
    {
      mFxml = fxml;
      mDelay = 0;
      mDelay1 = delay1;
      mDelay2 = delay2;
      //Math.random between 0.0 and 1.0
      mDelay = mDelay1 + (long) ((mDelay2-mDelay1)*Math.random());
    }
    
    @Override
    public void run()
    {
        try
        {
          System.out.println("ProcessCancel: Delay is set to " + mDelay);
          Thread.sleep(mDelay);
          Logger.log(this, "ProcessCancel: calling cancelProcess()", 4);
          mFxml.cancelProcess();
          
          // After cancelling, it runs three GC passes 100 ms apart and then prints memory use in
          // MB.
          System.gc();
          Thread.sleep(100);
          System.gc();
          Thread.sleep(100);
          System.gc();
          Thread.sleep(100);
          Runtime rt = Runtime.getRuntime();
          System.out.format("Mid Memory Status: max=%2dMB, total=%2dMB, free=%2dMB, used=%2dMB.\n",
                                rt.maxMemory() / (1024 * 1024),
                                rt.totalMemory() / (1024 * 1024),
                                rt.freeMemory() / (1024 * 1024),
                                (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024 )
                           );
        }
        catch (Exception e )
        {
          Logger.log(e);
        }
    }
  }

  public static void main(String[] args)
  {
    // The first argument is the JSON file. The optional second one is a cancel limit in
    // milliseconds.
    long cancelTimer = -1; //Value range: -1(no cancel), 51-5000 for timed cancel.
    if (args.length != 1 && args.length != 2)
    {
      System.out.println("Usage: <json-data-file>");
      return;
    }
    File inFile = new File(args[0]);
    if (!inFile.exists())
    {
      System.out.println("Input file: \"" + args[0] +"\" doesn't exist.  Program terminated");
      return;
    }
    
    // The output sits next to the input, so data.json becomes data.json.xml.
    String outFileName = inFile.getAbsolutePath() + ".xml";
    if (args.length == 2)
    {
      try
      {
        cancelTimer = Long.parseLong(args[1]);
        // A value of 50 or less, or one that fails to parse, disables cancelling. Values above
        // 5000 are capped at 5000.
        if (cancelTimer <= 50)
          cancelTimer = -1; //No cancellation
        else if (cancelTimer > 5000)
          cancelTimer = 5000; //Forced to 5sec timeout.
      }
      catch (Exception e) { cancelTimer = -1; }
    }

    InputStream fr = null;
    OutputStream fw = null;
    long t1 = System.currentTimeMillis();
    Json2Xml me = new Json2Xml();
    try
    {
      fr = new FileInputStream(inFile);  
      fw = new FileOutputStream(outFileName);
      me.setData(fr);
      me.setOutput(fw);
      if (cancelTimer > 0)
      {
        // Cancels at a random time between 50 ms and the given limit.
        Json2Xml.ProcessCancel pc = new Json2Xml.ProcessCancel(me, 50, cancelTimer);
        pc.start();
      }
      me.process();
      fr.close();
      fr = null;
      fw.close();
      fw = null;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (fr != null) { try { fr.close(); } catch (Exception e) { } fr = null; }
      if (fw != null) { try { fw.close(); } catch (Exception e) { } fw = null; }
    }
    long t2 = System.currentTimeMillis();
    // The elapsed time covers opening the files, converting and closing.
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
