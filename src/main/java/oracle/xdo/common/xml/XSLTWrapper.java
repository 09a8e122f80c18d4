package oracle.xdo.common.xml;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;

/**
 * XSLT wrapper.<BR>
 * <BR>
 * By default, the first valid XSLTProssesor in the following list is used:
 * 11gR1 built-in XSLProcessor.<BR>
 * 12cR1/12cR2 built-in XSLProcessor.<BR>
 * XDO (downlevel) built-in XSLProcessor.<BR>
 * <BR>
 * You can explicitly set XDO(downlevel) built-in XSLT processor by setting
 * xslt-xdoparser=false.
 */
public class XSLTWrapper
{
  /**
   * Set the subclasses of XSLTProcessor interface.
   * Following default order is used.
   * { { { XSL processor class name, XDO XSLT wrapper class name } },
   *   { ...}
   * }
   */
  String[][] mXSLTClasses =
    { 
       { "oracle.xdo11g.parser.v2.XSLProcessor", "oracle.xdo.common.xml.XSLT10gR1"    }, // 11gR1
       { "oracle.xdo12c.parser.v2.XSLProcessor", "oracle.xdo.common.xml.XSLT10gR1"    }, // 12cR1,12cR2
       { "oracle.xml.parser.v2.XSLProcessor"   , "oracle.xdo.common.xml.XSLTClassic"  }  // older versions
    };

  XDOXSLT mXSLT;
  ByteArrayOutputStream mErrorOutputStream = new ByteArrayOutputStream(256);  //XSLT errors case only.

  public XSLTWrapper()
  {
    initDefaultXSLProcessor("true");
  }

  public XSLTWrapper(Properties prop)
  {
    // Check debug mode setup
    {
      // (Used only for debug) Force to use XDO(downlevel) xslt parser by using following property.
      // create "XDO_DEBUG_USE_XSLT_XDOPARSER" entry and set this to "true"/"false".
      String useXSLTXDOParser = System.getProperty("XDO_DEBUG_USE_XSLT_XDOPARSER");
      // A system property overrides what the caller passed in, and creates the Properties object
      // if there was none.
      if (useXSLTXDOParser != null && useXSLTXDOParser.length() > 0)
      {
        if (prop == null)
        {
          prop = new Properties();
        }
        prop.setProperty("xslt-xdoparser", useXSLTXDOParser);
        Logger.log(this, "Debug property XDO_DEBUG_USE_XSLT_XDOPARSER is set to '" + useXSLTXDOParser + "'.", 1);
      }
      // (Used only for debug) Force to use XDO(downlevel) scalable xslt parser by using following property.
      // create "XDO_DEBUG_USE_XSLT_SCALABLE" entry and set this to "true"/"false".
      String useXSLTScalable = System.getProperty("XDO_DEBUG_USE_XSLT_SCALABLE");
      if (useXSLTScalable != null && useXSLTScalable.length() > 0)
      {
        if (prop == null)
        {
          prop = new Properties();
        }
        prop.setProperty("xslt-scalable", useXSLTScalable);
        Logger.log(this, "Debug property XDO_DEBUG_USE_XSLT_SCALABLE is set to '" + useXSLTScalable + "'.", 1);
      }
    }

    String xdoparser = "true";
    if (prop != null)
    {
      xdoparser = prop.getProperty("xslt-xdoparser", "true");
    }

    initDefaultXSLProcessor(xdoparser);
    setConfig(prop);
  }

  /**
   * Used for testing purpose.
   */
  public XSLTWrapper(String className, String xsltHandler)
  {
    Object xslProcessor = null;

    try
    {
      xslProcessor = Class.forName(className).newInstance();
      
      mXSLT = (XDOXSLT)Class.forName(xsltHandler).newInstance();
      mXSLT.setXSLProcessor(xslProcessor);
    }
    catch (IllegalAccessException ex)
    {
    }
    catch (InstantiationException ex)
    {
    }
    catch (ClassNotFoundException ex)
    {
    }
    
    // When the named classes loaded, mXSLT is already set and the default search does nothing;
    // otherwise it falls back to the default order.
    initDefaultXSLProcessor("true");
  }

  public void setConfig(Properties prop)
  {
    if (mXSLT == null || prop == null)
    {
      return;
    }

    // Convert (old) currency-format.<code> formats into Currency masks
    convertCurrencyProperties(prop);

    // Secure I/O mode is on unless the property is set to something other than "true".
    boolean isSecure = "true".equalsIgnoreCase(prop.getProperty("xdk-secure-io-mode", "true"));
    mXSLT.setSecure(isSecure);
    
    mXSLT.setEntityResolver(new SecureEntityResolver(isSecure, prop));

    mXSLT.setConfig(prop);
  }

  public Hashtable getContextHash()
  {
    return mXSLT.getContextHash();
  }
  
  public String getReleaseVersion()
  {
    if (mXSLT != null)
    {
      return mXSLT.getReleaseVersion();
    }
    
    return null;
  }

  private void initDefaultXSLProcessor(String xdoparser)
  {
    int i = 0;
    int length = mXSLTClasses.length;
    Class xslProcessorClass = null;
    Object xslProcessor = null;

    // "false" starts at the last row; the loop below then tries only that class.
    if ("false".equalsIgnoreCase(xdoparser))
    {
      // use XSLTClassic: last row of the class descriptions
      i = 2;
    }
    else if ("11g".equalsIgnoreCase(xdoparser))
    {
      // use 11gR1 in case of failure replace with 12cR1
      i = 0; 
    }
    else if ("12c".equalsIgnoreCase(xdoparser))
    {
      // use 12cR1 in case of failure replace with XSLTClassic
      i = 1; 
    }

    // Try XDK XSL Processor classes
    for (; mXSLT == null && i < length; i++)
    {
      try
      {
        xslProcessorClass = Class.forName(mXSLTClasses[i][0]);
        xslProcessor = xslProcessorClass.newInstance();

        Class xslClass = Class.forName(mXSLTClasses[i][1]);
        mXSLT = (XDOXSLT)xslClass.newInstance();
        mXSLT.setXSLProcessor(xslProcessor);
      }
      catch (IllegalAccessException ex)
      {
      }
      catch (InstantiationException ex)
      {
      }
      catch (ClassNotFoundException ex)
      {
      }
    }
  }

  /**
   * Used to transform the xml data using the template with the data passed in separately.
   */
  public void transform(InputStream xml, InputStream xsl, OutputStream out) throws Exception
  {
    try
    {
      // The shared error buffer is cleared before each run so messages come only from this
      // transform; because it is shared, one wrapper should not run transforms at the same time.
      mErrorOutputStream.reset();
      mXSLT.setErrorStream(mErrorOutputStream);
      mXSLT.transform(xml, xsl, out);
    }
    catch (Exception ex)
    {
      // Collected errors are logged at level 5 before the exception is rethrown, then cleared.
      if (mErrorOutputStream.size() > 0)
      {
        Logger.log(this, "XSL error:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 5);
        mErrorOutputStream.reset();
      }
      throw ex;
    }
    
    // Output with no exception is logged as a warning at level 4.
    if (mErrorOutputStream.size() > 0)
    {
      Logger.log(this, "XSL error/warning:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 4);
      mErrorOutputStream.reset();
    }
  }

  /**
   * Get last error line in xsl:
   * "@Line<line number> ==> <line string>"
   */
  private String getXSLErrorLine()
  {
    String xslStr = mXSLT.getXSLString();
    String errLine = "";
    String lineNoStr = "";
    int lineNo;
    int idx1;
    int idx2;
    
    if (mErrorOutputStream.size() <= 0 || xslStr == null)
    {
      return errLine;
    }
    
    try
    {
      // example of error message:
      // <Line 768, Column 25>: WRN-SINGLETON(-33003): No implementation found for extension function ...
      String errStr = mErrorOutputStream.toString();
      // Expects a message like "<Line 768, Column 25>"; the text between "<Line" and ", Column" is
      // parsed as the line number.
      idx1 = errStr.indexOf("<Line");
      if (idx1 >= 0)
      {
        idx2 = errStr.indexOf(", Column", idx1);
        lineNoStr = errStr.substring(idx1 + 5, idx2);
        lineNo = Integer.parseInt(lineNoStr.trim());

        BufferedReader br = new BufferedReader(new StringReader(xslStr));
        String errLineTmp = null;
        // Reads up to lineNo lines, so a number past the end gives the last line of the
        // stylesheet.
        for (int i = 1; i <= lineNo && (errLineTmp = br.readLine()) != null; i++)
        {
          errLine = errLineTmp;
        }
        
        br.close();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    
    // errLine is never null here, so the "@Line" prefix is added even when no line was found.
    if (errLine != null)
    {
      errLine = "@Line" + lineNoStr + " ==> " + errLine.trim();
    }
    return errLine;
  }  

  /**
   * Used to transform the xml data using the template with both XML and XSL passed as 
   * Stream i.e. the actual data enclosed not the URLs.
   */
  public void transform(Reader xml, Reader xsl, OutputStream out) throws Exception
  {
    try
    {
      mErrorOutputStream.reset();
      mXSLT.setErrorStream(mErrorOutputStream);
      mXSLT.transform(xml, xsl, out);
    }
    catch (Exception ex)
    {
      if (mErrorOutputStream.size() > 0)
      {
        Logger.log(this, "XSL error:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 5);
        mErrorOutputStream.reset();
      }
      throw ex;
    }
    
    if (mErrorOutputStream.size() > 0)
    {
      Logger.log(this, "XSL error/warning:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 4);
      mErrorOutputStream.reset();
    }
  }
  
  
  public void transform(InputStream xml, Reader xsl, OutputStream out) throws Exception
  {
    try
    {
      mErrorOutputStream.reset();
      mXSLT.setErrorStream(mErrorOutputStream);
      mXSLT.transform(xml, xsl, out);
    }
    catch (Exception ex)
    {
      if (mErrorOutputStream.size() > 0)
      {
        Logger.log(this, "XSL error:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 5);
        mErrorOutputStream.reset();
      }
      throw ex;
    }
    
    if (mErrorOutputStream.size() > 0)
    {
      Logger.log(this, "XSL error/warning:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 4);
      mErrorOutputStream.reset();
    }
  }
  
  
  public void transform(Reader xml, InputStream xsl, OutputStream out) throws Exception
  {
    try
    {
      mErrorOutputStream.reset();
      mXSLT.setErrorStream(mErrorOutputStream);
      mXSLT.transform(xml, xsl, out);
    }
    catch (Exception ex)
    {
      if (mErrorOutputStream.size() > 0)
      {
        Logger.log(this, "XSL error:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 5);
        mErrorOutputStream.reset();
      }
      throw ex;
    }
    
    if (mErrorOutputStream.size() > 0)
    {
      Logger.log(this, "XSL error/warning:\n" + mErrorOutputStream.toString() + getXSLErrorLine(), 4);
      mErrorOutputStream.reset();
    }
  }

  /**
   * Utility function to convert currency mask properties
   */
  private static void convertCurrencyProperties(Properties props)
  {
    StringBuffer sb = new StringBuffer();
    Enumeration e = props.keys();
    while (e.hasMoreElements())
    {
      String key = (String)e.nextElement();

      if (key.startsWith("currency-format."))
      {
        // The mask is stored under the code, e.g. currency-format.USD=#,##0.00 and
        // currency-format.EUR=... give 'USD:#,##0.00;EUR:...' in quotes, so it can be passed as an
        // XSLT string literal.
        String val = String.valueOf(props.get(key));

        String currencyName = key.substring("currency-format.".length());

        if (sb.length() > 0)
        {
          sb.append(';');
        }
        sb.append(currencyName);
        sb.append(':');
        sb.append(val);
      }
    }

    if (sb.length() > 0)
    {
      props.put("xslt._XDOCURMASKS", "'" + sb.toString() + "'");
    }
  }

  /**
   * This is a shallow copy: keys and values are shared, and defaults held by src are not copied.
   */
  static final Properties copyProperties(Properties src)
  {
    Properties newprop = new Properties();

    if (src != null)
    {
      Enumeration enu = src.keys();

      while(enu.hasMoreElements())
      {
        Object key = enu.nextElement();
        newprop.put(key, src.get(key));
      }
    }
    
    return newprop;
  }

  public static void main(String[] args)
  {
    Properties props = new Properties();
    new XSLTWrapper(props);
  }
}
