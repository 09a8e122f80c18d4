/*
 * Pulls the parameter declarations out of a template and returns them as a table from parameter
 * name to default value. Only one template input, an InputStream or a Reader, is held at a time,
 * and each setter closes the previous one before replacing it. The RTF setters first convert the
 * RTF to XSL in memory through RTFProcessor. process() parses the held input with DOMParser,
 * collects the parameters, then closes and drops that input and every tracked stream. Because of
 * this, a setter must be called again before each later process() call.
 */
package oracle.xdo.template;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.XDOException;
import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.fo.util.Uri;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The purpose of this class is to extract the xsl:param from the template and
 * return them as a Hashtable.
 *
  */
public class ExtractTemplateParams
{
  /**
   * Version id of this file, recorded through XDOVersionInfo.
   */
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/ExtractTemplateParams.java /main/2 2015/04/02 15:14:19 devuser Exp $";
  /**
   * This object is used to determine if the version recording has been successful.
   */
  public static final boolean RCS_ID_RECORDED = XDOVersionInfo.recordClassVersion(RCS_ID,"oracle.xdo.template");

  /**
   * Streams that this class opened itself from a URL; clearInputs closes them and empties the list
   * once process() finishes.
   */
  private Vector mToBeClosed = new Vector(8);
  /**
   * The current template, either an InputStream or a Reader; when it is null or any other type,
   * process() returns an empty table.
   */
  private Object mXSLTemplateInput;

  private void init()
  {
    // make sure intialized
    Logger.init();
  }

  /**
   * Constructor. Just want to make sure "init" called.
   */
  public ExtractTemplateParams()
  {
    init();
    Logger.log(this,
               "ExtractTemplateParams constructor is called.",
               1);
  }

  /**
   * Sets RTF template.
   */
  public void setRTFTemplate(URL rtfLocation)
    throws XDOException
  {
    Logger.log(this,
               "setRTFTemplate(URl='"+rtfLocation+"')",
               1);
    InputStream is = null;
    // Closes any earlier input first so that replacing it doesn't leave a stream open.
    closeObject(mXSLTemplateInput);
    mXSLTemplateInput = null;
    try
    {
      is = new BufferedInputStream(rtfLocation.openConnection().getInputStream());
      // The overload reads the whole RTF into memory, so the URL stream can be closed in the
      // finally block as soon as it returns.
      setRTFTemplate(is);
    }
    catch (XDOException xdoe)
    {
      // Rethrown as is so the generic catch below doesn't wrap it a second time.
      throw xdoe;
    }
    catch (Exception ex)
    {
      throw new XDOException(ex);
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e) { }
      }
    }
  }

  /**
   * Sets RTF template.
   */
  public void setRTFTemplate(InputStream rtfIn)
    throws XDOException
  {
    Logger.log(this,
               "enter setRTFTemplate(InputStream)",
               1);
    Long t1 = System.currentTimeMillis();
    closeObject(mXSLTemplateInput);
    mXSLTemplateInput = null;
    // The converted XSL is buffered in memory with an 80 KB starting capacity, which grows as
    // needed.
    ByteArrayOutputStream baos = new ByteArrayOutputStream(80*1024);
    RTFProcessor rtfp = new RTFProcessor(rtfIn);
    rtfp.setOutput(baos);
    rtfp.process();
    // The converted template is kept as an in-memory byte stream, so it no longer depends on
    // rtfIn.
    mXSLTemplateInput = new ByteArrayInputStream(baos.toByteArray());
    try { baos.close(); } catch (Exception e) {/*ignore*/}
    Long t2 = System.currentTimeMillis();
    Logger.log(this,
               "RTFProcessor took ["+(t2.longValue()-t1.longValue())+" msecs]",
               1);
  }

  /**
   * Sets XSL/FO template.
   */
  public void setXSLTemplate(URL xslLocation)
    throws XDOException
  {
    Logger.log(this,
                    "setXSLTemplate(URl='"+xslLocation+"')",
                    1);
    closeObject(mXSLTemplateInput);
    mXSLTemplateInput = null;
    try
    {
      InputStream is = new BufferedInputStream(xslLocation.openConnection().getInputStream());
      // Tracked so that clearInputs closes this URL stream after process(), because no finally
      // block here closes it.
      mToBeClosed.addElement(is);
      setXSLTemplate(is);
    }
    catch (Exception ex)
    {
      throw new XDOException(ex);
    }
  }

  /**
   * Sets XSL/FO template.
   */
  public void setXSLTemplate(InputStream xslIn)
    throws XDOException
  {
    Logger.log(this,
               "setXSLTemplate(InputStream)",
               1);
    closeObject(mXSLTemplateInput);
    // From here on this class owns the caller's stream: process() closes it.
    mXSLTemplateInput = xslIn;
  }

  /**
   * Sets XSL/FO template.
   */
  public void setXSLTemplate(Reader xslIn)
    throws XDOException
  {
    Logger.log(this,
               "setXSLTemplate(Reader)",
               1);
    closeObject(mXSLTemplateInput);
    mXSLTemplateInput = xslIn;
  }

  /**
   * Parses the template and returns its param elements as a table of
   * name to default (select) value. Params whose name starts with "_XDO"
   * are skipped. The template input is closed afterwards.
   */
  public Hashtable process()
    throws XDOException
  {
    Hashtable params = new Hashtable(13);
    Logger.log(this,
               "enter process()",
               1);
    long t1 = System.currentTimeMillis();
    try
    {
      DOMParser parser = new DOMParser();
      URL baseUrl = null;
      XMLDocument xmlDoc = null;
  
      // The current directory is the base for relative references; if it can't be built, no base
      // URL is set.
      try { baseUrl = Uri.createURL("."); } catch (Exception ex) { /* ingore */ }
  
      parser.setPreserveWhitespace(true);
      // Entity references are not expanded and default entity resolution is switched off while the
      // template is parsed.
      parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      parser.setAttribute("oracle.xdkjava.security.resolveEntityDefault", Boolean.FALSE);
      if (baseUrl != null)
        parser.setBaseURL(baseUrl);
      // Returning here still runs the finally block, so timing is logged and inputs are closed
      // even when nothing is parsed.
      if (mXSLTemplateInput instanceof InputStream)
        parser.parse((InputStream)mXSLTemplateInput);
      else if (mXSLTemplateInput instanceof Reader)
        parser.parse((Reader)mXSLTemplateInput);
      else
        return params;
      xmlDoc = parser.getDocument();
      // find xsl:param's and build table with them
      //
      NodeList ndl = xmlDoc.getElementsByTagNameNS("*", "param");
      if (ndl != null)
      {
        int nlLng = ndl.getLength();
        for (int i=0; i<nlLng; i++)
        {
          Node node = ndl.item(i);
          NamedNodeMap attributes = node.getAttributes();
          if (attributes != null)
          {
            int aLng = attributes.getLength();
            String paramName = null;
            String paramDefValue = ""; // In case there is no select attribute, default value to blank
            for (int aIdx=0; aIdx<aLng; aIdx++)
            {
              Node attNode = attributes.item(aIdx);
              String attName = attNode.getNodeName();
              String attValue = attNode.getNodeValue();
              // For example, <xsl:param name="P1" select="'A'"/> gives P1 mapped to 'A' with its
              // quotes kept; with no select attribute it maps to "". If two params share a name,
              // the later one in document order wins.
              if ("name".equals(attName))
                paramName = attValue;
              else if ("select".equals(attName))
                paramDefValue = attValue;
            }
            // Params without a name attribute are dropped, as are names that begin with _XDO.
            if (paramName != null && !paramName.startsWith("_XDO")) // Ignore if param is a reserved _XDO param
              params.put(paramName, paramDefValue);
          }
        }
      }
      // All done
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
    finally
    {
      long t2 = System.currentTimeMillis();
      Logger.log(this,
                 "process() took ["+(t2-t1)+" msecs]",
                 1);
      // Runs on success and on failure, so the input is always consumed by a single process()
      // call.
      closeObject(mXSLTemplateInput);
      mXSLTemplateInput = null;
      clearInputs();
    }
    // The dump string is built only when level 1 logging is on, which avoids the cost otherwise.
    if (Logger.isEnabled(1))
    {
      Logger.log(hashtable2String(params), 1);
    }
    return params;
  }

  // Private methods //////////////////////////////////////////////////////////
  private void clearInputs()
  {
    Logger.log(this,
               "clearInputs() is called.",
               1);
    // Closes each tracked stream once, then empties the list so that a later call does not close
    // them again.
    int size = mToBeClosed.size();
    if (size > 0)
    {
      for (int i=0; i<size; i++)
      {
        closeObject(mToBeClosed.elementAt(i));
      }
      mToBeClosed.removeAllElements();
    }
    Logger.log(this,
               "clearInputs(Object) done. All inputs are cleared.",
               1);
  }

  /**
   * Streams, readers and output streams are closed with any error ignored, a File is deleted, null
   * returns at once, and any other type is left untouched.
   */
  private void closeObject(Object toBeClose)
  {
    if (toBeClose == null)
      return;
    if (toBeClose instanceof InputStream)
    {
      try { ((InputStream)toBeClose).close(); } catch (Exception ex) {/*ignore*/}
    }
    else if (toBeClose instanceof Reader)
    {
      try { ((Reader)toBeClose).close(); } catch (Exception ex) {/*ignore*/}
    }
    else if (toBeClose instanceof OutputStream)
    {
      try { ((OutputStream)toBeClose).close(); } catch (Exception ex) {/*ignore*/}
    }
    else if (toBeClose instanceof File)
    {
      ((File)toBeClose).delete();
    }
  }

  /**
   * Writes one "param: name = 'value'." line per entry, in the Hashtable's enumeration order,
   * which is unsorted.
   */
  private static String hashtable2String(Hashtable htbl)
  {
    Enumeration keys = htbl.keys();
    StringBuffer sb = new StringBuffer(1024);
    while (keys.hasMoreElements())
    {
      String name = (String)keys.nextElement();
      String value = (String)htbl.get(name);
      sb.append("param: "+name+" = '"+value+"'.\n");
    }
    return sb.toString();
  }
}
