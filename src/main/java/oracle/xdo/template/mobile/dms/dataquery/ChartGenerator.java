package oracle.xdo.template.mobile.dms.dataquery;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import oracle.dss.dataView.XMLWriterCallback;
import oracle.dss.graph.DataErrorTextCallback;
import oracle.dss.graph.NotEnoughData;
import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.DataQueryResponse;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.DataQueryException;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.dvt.ChartContext;
import oracle.xdo.template.mobile.dms.dvt.DVTContext;
import oracle.xdo.template.mobile.dms.dvt.GraphWrapper;
import oracle.xdo.template.mobile.dms.dvt.InteractiveGraphXMLWriterCallback;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.service.render.InteractiveChartRenderer;
import oracle.xdo.template.mobile.dms.service.xpt.XPTChart;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChartGenerator
{
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.dataquery");
  private String mChartWidth = "100px";
  private String mChartHeight = "100px";
  private  BusinessContext mBusinessContext = null;
  
  public ChartGenerator()
  {
    super();
  }
  
  private List<ExpressionHandler> initializeLabelExpressions(
      List<DataQueryRequest.Selector.GroupSelect> sels) throws FormulaException
  {
    List<ExpressionHandler> ehs = new ArrayList<ExpressionHandler>();
    for (int i = 0; i < sels.size(); i++)
    {
      DataQueryRequest.Selector.GroupSelect sel = sels.get(i);
      String formula = sel.getSelect();
      // Formulas are compiled by the current business context, so mBusinessContext must be
      // assigned before this method is called.
      ExpressionHandler eh = mBusinessContext.createExpressionHandler(formula);
      ehs.add(eh);
    }
    return ehs;
  }
  
  
  @Deprecated
  public String getGraphXml(DataQueryResponse dataQueryResponse, Map<String,String> chartProperties)
  {
    // Get the component presenter
    ComponentPresenter presenter = 
                     ((DataQueryResponseImpl)dataQueryResponse).getComponentPresenter();
    BusinessContext businessContext = presenter.getBusinessContext();
    // Construct the XPTChart and generate graph XML
    XPTChart xptChart = new XPTChart(chartProperties, businessContext);
    InteractiveChartRenderer chartRenderer = new InteractiveChartRenderer(xptChart, presenter);
    OutputStream out = new ByteArrayOutputStream();
    try
    {
      chartRenderer.render(out, null);
    }
    catch (XDODmsException e)
    {
      e.printStackTrace();
    }
    // A render failure is only printed, so the caller gets whatever partial XML was written,
    // possibly an empty string.
    return out.toString();
  }


/**
 * Generate Chart XML from 1. XPT containing chart 3. data 4. Business View .
 * The method is invoked when initial rendering of Chart is needed i.e.  when request for displaying a Report is received. 
 * @param dataQueryResponse Data returned after executing query
 * @param xptDocument XPT containing chart definition
 * @param businessView  Business view used for fetching data
 * @param locale Locale for which formatting is to be done
 * @param timeZone TimeZone for which formatting is to be done
 * @return The Chart in XML format
 * @throws DataQueryException 
 */
  @Deprecated
  public String generateGraphXml(DataQueryResponse dataQueryResponse, String xptDocument, Document businessView, Locale locale, TimeZone timeZone) throws DataQueryException
  {
    XMLElement xptChartElement = getChartElemetFromXptDocument(xptDocument);
    // Each call replaces mBusinessContext, so one instance should not be shared across concurrent
    // requests.
    mBusinessContext = new BusinessContext(businessView, locale, timeZone);
    mBusinessContext.setUseNewFormula(true);
    // Construct the XPTChart
    XPTChart xptChart = null;
    try
    {
      xptChart = new XPTChart(xptChartElement, mBusinessContext, false);
    }
    catch (Exception e)
    {
      sLog.severe("Renderig Chart component failed: \n" + e.getMessage());
      throw new DataQueryException("Renderig Chart component failed: \n", e);
    }
    DataMatrixPresenter presenter = new DataMatrixPresenter(dataQueryResponse,  xptChart);
    mChartWidth = xptChart.getImageWidth();
    mChartHeight = xptChart.getImageHeight();
    // Construct the renderer for rendering the Chart component for full fidelity report
    InteractiveChartRenderer chartRenderer =
      new InteractiveChartRenderer(xptChart, presenter);
    // Generate graph XML and return it
    OutputStream out = new ByteArrayOutputStream();
    try
    {
      chartRenderer.render(out, null);
    }
    catch (XDODmsException e)
    {
      sLog.severe("Renderig Chart component failed: \n" + e.getMessage());
      throw new DataQueryException("Renderig Chart component failed: \n", e);
    }
    return out.toString();
  }

/**
 * Generate Chart XML from 1. XPT containing chart 3. data 4. Business View .
 * The method is invoked when initial rendering of Chart is needed i.e.  when request for displaying a Report is received. 
 * @param dataQueryRequest Request that had all the information used to fetch data 
 * @param dataQueryResponse Data returned after executing query
 * @return The Chart in XML format
 * @throws DataQueryException 
 */
  public String generateGraphXml(DataQueryRequest dataQueryRequest, DataQueryResponse dataQueryResponse) throws DataQueryException
  {
    // Prefer the XPT prepared for processing, fall back to the original XPT
    String xptDocument = dataQueryRequest.getProperty("xpt-for-processing") == null ? (String) dataQueryRequest.getProperty("xpt") : 
      (String) dataQueryRequest.getProperty("xpt-for-processing");
    Locale locale = dataQueryRequest.getLocale();
    TimeZone timeZone = dataQueryRequest.getTimeZone();
    XMLElement xptChartElement = getChartElemetFromXptDocument(xptDocument);
    Document businessView = (Document) dataQueryRequest.getProperty("businessview");
    mBusinessContext = new BusinessContext(businessView, locale, timeZone);
    mBusinessContext.setUseNewFormula(true);
    // This check comes after dataQueryRequest has already been dereferenced above, so a null
    // request fails before reaching it.
    if (dataQueryRequest != null)
    {
      DataQueryRequest.Selector selector = dataQueryRequest.getSelector();
      try
      {
       
        List<DataQueryRequest.Selector.GroupSelect> rows = selector.getRows();
        // Handlers are created in selector order, one per GroupSelect, so the list index matches
        // the selector position; an empty selector list gives an empty handler list.
        List<ExpressionHandler> rehs = initializeLabelExpressions(rows);
        mBusinessContext.setRowExpressionHandlers(rehs);
        List<DataQueryRequest.Selector.GroupSelect> columns = selector.getColumns();
        List<ExpressionHandler> cehs =initializeLabelExpressions(columns);
        mBusinessContext.setColumnExpressionHandlers(cehs);

      }
      catch (FormulaException e)
      {
        // A failing row or column formula is only logged; rendering continues without the handlers
        // being set on the business context, so labels go without them.
        sLog.warning("Construction of formula failed. " + e.getMessage());
      }
    } 
    // Construct the XPTChart
    XPTChart xptChart = null;
    try
    {
      xptChart = new XPTChart(xptChartElement, mBusinessContext, false);
    }
    catch (Exception e)
    {
      sLog.severe("Renderig Chart component failed: \n" + e.getMessage());
      throw new DataQueryException("Renderig Chart component failed: \n", e);
    }
    // The XPTChart is stored on the request before the presenter is built, so it must be set first
    // for the presenter built next to read it from the request.
    dataQueryRequest.setProperty("xpt_chart_element", xptChart);
    DataMatrixPresenter presenter = new DataMatrixPresenter(dataQueryRequest, dataQueryResponse);
    // Width and height are kept on the instance for exportToDVTGraph, which parses them as plain
    // integers.
    mChartWidth = xptChart.getImageWidth();
    mChartHeight = xptChart.getImageHeight();
    // Construct the renderer for rendering the Chart component for full fidelity report
    InteractiveChartRenderer chartRenderer =
      new InteractiveChartRenderer(xptChart, presenter);
    // Generate graph XML and return it
    OutputStream out = new ByteArrayOutputStream();
    try
    {
      chartRenderer.render(out, null);
    }
    catch (XDODmsException e)
    {
      sLog.severe("Renderig Chart component failed: \n" + e.getMessage());
      throw new DataQueryException("Renderig Chart component failed: \n", e);
    }
    return out.toString();
  }


  private static XMLElement getChartElemetFromXptDocument(
      String xptDocument) throws DataQueryException
  {
    XMLElement xptChartElement;
    DOMParser domParser = new DOMParser();
    // A null xptDocument makes StringReader throw NullPointerException, which is not converted to
    // DataQueryException here.
    InputSource is = new InputSource(new StringReader(xptDocument));
    XMLDocument xptDoc = null;
    try
    {
      domParser.parse(is);
      xptDoc = domParser.getDocument();
    } catch (XMLParseException e) {
        throw new DataQueryException(e);
    } catch (SAXException e) {
        throw new DataQueryException(e);
    }  
      catch (IOException e) {
        throw new DataQueryException(e);
    }
    try
    {
      // Only the first Chart element in the document is used. If there is none, item(0) returns
      // null and null is returned rather than an exception.
      xptChartElement = (XMLElement) xptDoc.getElementsByTagName("Chart").item(0);
      
    }
    catch (Exception ex)
    {
      // A parse that yields no document lands here through the NullPointerException on xptDoc.
      throw new DataQueryException("Getting Chart component failed: \n" + ex);

    }
    return xptChartElement;
  }


  public byte[] exportToDVTGraph(String graphXML, String xptDocument, String mimeType, Locale locale) throws DataQueryException
  {
    try
    {
      GraphWrapper graph = new GraphWrapper(graphXML);
      graph.setLocale(locale);
      graph.setDataErrorTextCallback(new DataErrorTextCallback()
      {
        public String[] getDataErrorText(String[] textValues, NotEnoughData notEnoughData)
        {
          // Data errors such as NotEnoughData are rendered as a single empty string, so an empty
          // chart shows no error text.
          String[] errorText = {""}; // Display empty string in place of error text
          return errorText;
        }
      });
      // mChartWidth and mChartHeight are only set by generateGraphXml, so this export relies on
      // the same instance having built the graph XML first; otherwise the "100px" defaults reach
      // Integer.valueOf, which throws NumberFormatException, and that is wrapped as a
      // DataQueryException below.
      int width = Integer.valueOf(mChartWidth);
      int height = Integer.valueOf(mChartHeight);
      graph.setImageSize(new Dimension(width, height));
      // Set graph XML
      graph.setXML(graphXML, 0);
      OutputStream os = null;
      try
      { 
        os = new ByteArrayOutputStream();
        if (mimeType == null || mimeType.isEmpty())
        {
          // A null or empty mimeType falls back to SVG, so callers that omit "chart.format" get
          // the interactive XML output rather than an error.
          mimeType = "image/svg+xml";
        }
        if (mimeType.equals("image/png"))
        {
          graph.exportToPNG(os);
        }
        else if (mimeType.equals("image/gif"))
        {
          graph.exportToGIF(os);
        }
        else if (mimeType.equals("image/svg+xml"))
        {
          // Only the SVG path enables drilling and installs the writer callback; PNG and GIF
          // exports are produced without either.
          graph.setDrillingEnabled(true);
          XMLWriterCallback callback = null;
          // mBusinessContext is assigned only in generateGraphXml, so calling this export on a
          // fresh instance without that step leaves it null here.
          Map<String, String> dataTypes = mBusinessContext.getFieldXSDTypes();              
          if (graph.isGauge()) {
              throw new DataQueryException("Gauge request is not supported.");
          } else {
              // Prepare the chart context to use with the callback
              DVTContext context = new ChartContext(xptDocument, graphXML, dataTypes);
                  callback = new InteractiveGraphXMLWriterCallback();
                  ((InteractiveGraphXMLWriterCallback) callback).setXptChartContext(context);
             
          }
          graph.setXMLWriterCallback(callback);
          graph.exportToXMLWithException(os, 0, null);
        }
        else
        {
          throw new DataQueryException("Unsupported output format was requested for chart. " + mimeType);
        }
      }
      finally
      {
        try
        {
          if (os != null)
          {
            os.close();
          }
        }
        catch (Exception ex)
        {
          // ignore
        }
      }
      // The cast holds because os is always a ByteArrayOutputStream by this point; closing it in
      // the finally block does not discard its bytes.
      byte[] image = ((ByteArrayOutputStream) os).toByteArray();
      return image;
    }
    catch (Exception ex)
    {
      // Every failure, including the gauge and unsupported format exceptions thrown above, is
      // rewrapped here with one generic message, and the original exception kept as the cause.
      throw new DataQueryException("Failed to generate Chart XML.",ex);
    }
      
  }
  
  /**
   * Generate various formats for given XML of chart
   * @param dataQueryResponse Data returned after executing query
   * @param xptDocument Pointer to DMS xpt for chart     
   * @param mimeType  Output format for generated file. Ex: image/png, image/gif, image/svg+xml
   * @param businessView Business view used for fetching data
   * @param locale Locale for which formatting is to be done
   * @param timeZone TimeZone for which formatting is to be done
   * @return  Binary data specific to file format
   * @throws DataQueryException 
   */
  @Deprecated
  public byte[] generate(DataQueryResponse dataQueryResponse, String xptDocument, String mimeType, Document businessView, Locale locale, TimeZone timeZone) throws DataQueryException
  {
    try
    {
      String graphXML = generateGraphXml(dataQueryResponse, xptDocument, businessView, locale, timeZone);
      return exportToDVTGraph(graphXML, xptDocument, mimeType, locale);
    } 
    catch (DataQueryException e)
    {
      sLog.severe("Failed to generate Graph XML due to \n" + e.getMessage());
      // The DataQueryException from generation or export is wrapped again, so the root cause sits
      // two levels down.
      throw new DataQueryException("Failed to generate Graph XML due to: \n", e);
    }
    catch (Exception e)
    {
      sLog.severe("Failed due to an unexpected exception: \n" + e.getMessage());
      throw new DataQueryException("Failed due to an unexpected exception: \n", e);
    }
  }
  
  /**
   * Generate various formats for given XML of chart
   * @param dataQueryResponse Pointer to the response of an executed query
   * @param dataQueryRequest The request that was originally sent
   * @return Binary data specific to file format
   * @throws DataQueryException 
   */
  public byte[] generate(DataQueryResponse dataQueryResponse, DataQueryRequest dataQueryRequest) throws DataQueryException
  {
    try
    {
      String graphXML = generateGraphXml(dataQueryRequest, dataQueryResponse);
      // The original "xpt" property is passed on for the SVG chart context, even though the graph
      // XML may have been built from "xpt-for-processing".
      String xptDocument = (String) dataQueryRequest.getProperty("xpt");
      String mimeType = (String) dataQueryRequest.getProperty("chart.format");
      Locale locale = dataQueryRequest.getLocale();
      return exportToDVTGraph(graphXML, xptDocument, mimeType, locale);
    } 
    catch (DataQueryException e)
    {
      sLog.severe("Failed to generate Graph XML due to \n" + e.getMessage());
      throw new DataQueryException("Failed to generate Graph XML due to: \n", e);
    }
    catch (Exception e)
    {
      sLog.severe("Failed due to an unexpected exception: \n" + e.getMessage());
      throw new DataQueryException("Failed due to an unexpected exception: \n", e);
    }
  }

}
