package oracle.xdo.template;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.common.XDOModelException;
import oracle.xdo.template.online.dms.dataset.BusinessView;
import oracle.xdo.template.online.dms.dataset.DataSet;
import oracle.xdo.template.online.dms.dataset.XMLReader;
import oracle.xdo.template.online.engine.api.XDOReportEngine;
import oracle.xdo.template.online.engine.impl.XDOReportProcessFactoryImpl;
import oracle.xdo.template.online.engine.util.XDOReportProcessFactory;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.api.XPTDataHandler;
import oracle.xdo.template.online.model.util.XPTDataHandlerImpl;

/**
 * Provides creation entry points for all online report related classes.
 * <br><br>
 * Static utility methods are available for XPT and data source checks.
 *
 */

public class OnlineReportProcessor
{
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template");
  /**
   * Overwritten by main() when a first argument is given; dir, however, is computed once at class
   * load and does not change with it.
   */
  static String sContextPath = "C:/user/My Documents";
  static String dir = sContextPath+"/";

  private static OnlineReportProcessor sBuilderHelper = null;
  private XDOReportProcessFactory mFactory = null;
  
  private OnlineReportProcessor()
  {
    mFactory = new XDOReportProcessFactoryImpl();
    // The object was just created with new, so this check never fires.
    if (mFactory == null) {
      sLog.severe("Creation of XDOReportProcessFactory failed!");
    }
  }

  /**
   * Lazy initialization without synchronization, so two threads calling it at the same time may
   * each build a separate instance.
   */
  public static OnlineReportProcessor instance()
  {
    if (sBuilderHelper == null) { 
      sBuilderHelper = new OnlineReportProcessor(); 
    }
    return sBuilderHelper;
  }
  
  /**
   * Returns an XPTDataHandler instance.
   * 
   * @return XPTDataHandler object
   */
  public static XPTDataHandler getDataHandler()
  {
    return XPTDataHandlerImpl.instance();
  }

  /**
   * This is a utility method that handles the detection of required queries
   * or fields from a compressed XPT template. The caller needs to open an input stream
   * on a zipped template file. This is for use cases where the deployment requires
   * automatic match-up between data and templates (e.g. Fusion application data sources).
   * Note that this method just lists the Fields, not the Queries.
   *
   * @param  xptInputStream input stream onto the zipped input template file.
   *         The caller needs to close the stream upon completion.
   * @return Set<String> that contains the paths of the queries or fields required
   * @throws XDOModelException.
   */
  public static Set<String> getUsedDataFields(InputStream xptInputStream) throws XDOModelException
  {
    XPTDataHandler dataHandler = XPTDataHandlerImpl.instance();
    return dataHandler.getUsedDataFields(xptInputStream, true);
  }

  /**
   * See {@link #getUsedDataFields(java.io.InputStream xptInputStream)}
   * @param  xptFileUrl Location of the zipped input template file
   * @return Set<String> that contains the paths of the fields required
   * @throws XDOModelException in case of issues
   */
  public static Set<String> getUsedDataFields(String xptFileUrl) throws XDOModelException
  {
    // The file is opened here and always closed in the finally block; only a missing file is
    // wrapped in XDOModelException.
    try {
      final InputStream zippedInput = new FileInputStream(xptFileUrl);
      try {
        return getUsedDataFields(zippedInput);
      }
      finally {
        try { zippedInput.close(); } catch (IOException e) { }
      }
    }
    catch (FileNotFoundException e) {
      throw new XDOModelException("Failed in zipped input file: "+xptFileUrl, e);
    }
  }
  
  /**
   * Returns an XDOReportEngine instance.
   * 
   * @param ctx the report context contains default parameters
   * @return the report engine.
   */
  public XDOReportEngine createReportEngine(XDOReportContext ctx) throws XDOEngineException
  {
    return mFactory.createReportEngine(ctx);
  }
  
  /**
   * Returns an XDOReportEngine instance.
   * 
   * @param irType - the IR xml content type
   * @return the report engine.
   */
  public XDOReportEngine createReportEngine(XDOReportContext.IRType irType) throws XDOEngineException
  {
    XDOReportContext ctx = createReportContext(irType);
    return mFactory.createReportEngine(ctx);
  }
  
  /**
   * Create an XDOReportContext instance for use with an XDOReportEngine instance.
   * 
   * @param ctxName the report Name to be included in context
   * @param params the param Map to be included in context
   * @param srcType the source type
   * @return the report context.
   */
  public XDOReportContext createReportContext(String ctxName, Map<XDOReportContext.ParamKey, String> params, int srcType)
  {
    return mFactory.createReportContext(ctxName, params, srcType);
  }
  
  /**
   * Create an XDOReportContext instance for use with an XDOReportEngine instance.
   * 
   * @param ctxName the report Name to be included in context
   * @return the report context.
   */
  public XDOReportContext createReportContext(String ctxName)
  {
    return mFactory.createReportContext(ctxName);
  }
  
  /**
   * Create an XDOReportContext instance for use with an XDOReportEngine instance.
   * 
   * @param irType - the IR xml content type
   * @return the report context.
   */
  public XDOReportContext createReportContext(XDOReportContext.IRType irType)
  {
    return mFactory.createReportContext(irType);
  }
  
  /**
   * A measurement helper: garbage is collected and the thread pauses for a second before and after
   * the read, so the change in used heap reflects mostly the DataSet.
   */
  public static DataSet testReadDataSet(String input, BusinessView analysis)
  {
    System.out.println("* Start Reading Data Set");
    System.runFinalization();
    System.gc();
    Thread.yield();
    try {
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }
        
    long mem1 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();        
    long st1 = System.currentTimeMillis();
        
    // read data set
    DataSet ds = null;
    XMLReader r = new XMLReader();
    try
    {
        // Parse errors are printed and swallowed, in which case null is returned.
        ds = r.readDataSet(input, analysis);
    }
    catch (XMLStreamException ex)
    {   
        System.out.println(ex);
    }
    catch (IOException ex)
    {
        System.out.println("IOException while parsing " + input);
    }
        
    long st2 = System.currentTimeMillis();                
    System.runFinalization();
    System.gc();
    Thread.yield();
    try {
      Thread.sleep(1000);
    }
    catch (Exception e) {
    }
        
    long mem2 = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();

    System.out.println("    Read DataSet done - elapsed: " + (st2 - st1));
    // The byte difference is rounded to the nearest KB; for example, 1536 bytes gives
    // (1536+512)/1024 = 2.
    System.out.println("    Read DataSet done - memory: " + (((mem2 - mem1) + 512) / 1024) + "kb");
           
    
    return ds;
  }

  public static void main(String[] args)
  {
    if (args.length>0
        && args[0]!=null
        && args[0].length()>0)
      sContextPath = args[0];
  }
}
