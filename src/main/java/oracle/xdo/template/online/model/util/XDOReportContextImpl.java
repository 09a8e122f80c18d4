/*
 * Holds the state of one report run: parameters kept in the map inherited from the base context, a
 * data model URL, and named binary resources. setResource copies a whole stream into a Cache and
 * getResource wraps that cache in a new stream on each call, so a resource must be stored before
 * it is read. The output type is fixed at PDF.
 */
package oracle.xdo.template.online.model.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheInputStream;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.XDOReportContext;

public class XDOReportContextImpl extends XDOAbstractContext
{
  protected static Logger sLog = 
    XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

  String mDataModelURL = null;  
  Map<String, Cache> mResourceMap = new HashMap<String, Cache>();
  
  public XDOReportContextImpl(XDOReportContext.IRType irType) 
  {
    super(irType);
  }
  
  public XDOReportContextImpl(String name, 
                              Map<XDOReportContext.ParamKey, String> params, 
                              int srcType) 
  {
    super(name, params, srcType);
    // Only this constructor puts "-" in as the dimension separator; the irType constructor does
    // not set it here.
    mParamMap.put(XDOReportContext.DIMENSION_SEPARATOR, "-");
  }

  public int getReportSourceType() 
  {    
    return mSrcType;
  }  
  
  public XDOReportContext.OutputType getOutputType() 
  {
    // Returns PDF whatever the parameters hold.
    return XDOReportContext.PDF;
  }
    
  public String getParameter(XDOReportContext.ParamKey key) throws XDOEngineException
  {
    String str = null;
    try
    {
      // A key with no entry gives null; any exception from the map is rethrown as
      // XDOEngineException naming the key.
      str = mParamMap.get(key);
    }
    catch (Exception e)
    {
      String err = "Get param with key " + key + " failed!";
      throw new XDOEngineException(err, e);
    }
    return str;
  }

  public String putParameter(XDOReportContext.ParamKey key, String val) throws XDOEngineException
  {
    String str = null;
    try
    {
      // Returns the value the key held before, or null if it had none.
      str = mParamMap.put(key, val);
    }
    catch (Exception e)
    {
      String err = "Put param with key " + key + " failed!";
      throw new XDOEngineException(err, e);
    }
    return str;
  }

  public String getDataModelURL() 
  {
    return mDataModelURL;
  }

  public void setDataModelURL(String dataModelURL)
  {
    mDataModelURL = dataModelURL;
  }

  public InputStream getResource(String resourceName) 
  {
    // An unknown name is logged and gives null rather than an exception, so callers must check the
    // result.
    if(!mResourceMap.containsKey(resourceName))
    {
      sLog.warning("mResourceMap doesn't contain " + resourceName);
      return null;
    }
    Cache resourceCache = mResourceMap.get(resourceName);
    // Every call builds a new CacheInputStream over the same stored cache.
    return new CacheInputStream(resourceCache);
  }

  public void setResource(String resourceName, InputStream is) throws IOException
  {
    // The stream is read to its end in 2048-byte chunks; it is not closed here, so the caller
    // still owns it.
    Cache resourceCache = new Cache();
    CacheOutputStream cos = null;
    try
    {
      cos = new CacheOutputStream(resourceCache);
      int bytes = 0;
      byte[] buffer = new byte[2048];
      while((bytes = is.read(buffer, 0, buffer.length)) != -1) 
      {
        cos.write(buffer, 0, bytes);
      }
    }
    finally
    {
      // The cache writer is closed even when reading fails, and the map entry is only added after
      // a full copy, so a failed read leaves any earlier resource under this name unchanged.
      if(cos != null) cos.close();
    }
    // A resource set again under the same name replaces the earlier one.
    mResourceMap.put(resourceName, resourceCache);
  }

}
