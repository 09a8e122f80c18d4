/*
 * Writes an interactive chart definition as XML through the class's XML stream writer, drawing
 * data either from summary views filled by the chart view or from a ComponentPresenter built from
 * the template's data query request. preRender starts the document and the root element and, with
 * no presenter, populates the chart view and keeps its global summary view. render writes the
 * style properties and then the LocalGridData grid. postRender closes the root element and
 * document and closes the writer, so the three calls must run in that order on one writer.
 * mPresenter decides which data path preRender and render take. The grid's shape follows the
 * counts of row, column and measure fields and the top-or-bottom filter size.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.IChartView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.dataquery.ComponentModel;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.service.xpt.XPTChart;

/**
 * Renderer to use for interactive reports
 */
public class InteractiveChartRenderer extends ChartRenderer
{
  /**
   * Shared by every instance; failures are logged at severe level before they are wrapped or, in
   * writeDataCell and the query constructor, swallowed.
   */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

  public InteractiveChartRenderer(IChartView chartView,
                           ChartTemplate xptChart)
  {
    // Sets no presenter, so preRender and render take the summary-view path unless mPresenter is
    // set elsewhere.
    super(chartView, xptChart);
    // The template ID doubles as the component ID.
    mCompID = xptChart.getTemplateID();
  }
  
  public InteractiveChartRenderer(IChartView chartView,
                           ChartTemplate xptChart, IDataSetService dataService)
  {
    super(chartView, xptChart);
    mCompID = xptChart.getTemplateID();
    // With no query request, or when building the model fails, mPresenter is not assigned here and
    // rendering falls back to the summary-view path.
    DataQueryRequest dataRequest = xptChart.getDataQueryRequest();
    if (dataRequest != null)
    {
      try
      {
        ComponentModel model = new ComponentModel(dataRequest);
        // Asks for the expressions at the level just past all row and column levels: with 2 row
        // levels and 1 column level that is level 3.
        mDatumEpxressions = model.getExpressionsAt(model.getRowLevelCount() + model.getColumnLevelCount());
        // The data store is created from the model's context path and handed with the model to the
        // presenter, which answers all later row, column and data queries.
        IDataStore ds = dataService.createDataStore(model.getContextPath());
        mPresenter = new ComponentPresenter(model, ds);
      }
      catch (DataQueryException e)
      {
        // The exception is logged and not rethrown, so construction still succeeds.
        sLog.severe("Failed to construct interactiveChartRenderer with dataQuery API. \n"+e.getMessage());
      }
    }
  }


  @Override
  void preRender(IViewContext viewContext) throws XDODmsException
  {
    // Checks for cancellation before any output is written.
    checkAndThrowCancelledException();
    if (mPresenter == null)
    {
      // Populating the view must come before getDataSummaryView, and the summary view kept here is
      // what renderChartProperties and renderChartData read later.
      mChartView.populateView(viewContext);
      mGlobalSummaryView = mChartView.getDataSummaryView();
    } 
    else
    {
      // On the presenter path, filters and analytic functions are applied before the document is
      // started.
      applyFilterAndAnalyticFunctions();
      int colCount = mPresenter.getColumnCount() - 1;
      int rowCount = mPresenter.getRowCount() - 1;
      boolean boundApplied = false;
      if (mNumColumns > 0)
      {
        if ((mTopOrBottomFilterSize < colCount))
        {
          colCount = mTopOrBottomFilterSize;
          boundApplied = true;
        }
      }
      if (mNumRows > 0)
      {
        if (!boundApplied)
        {
          if ((mTopOrBottomFilterSize < rowCount))
          {
            rowCount = mTopOrBottomFilterSize;
          }
        }
      }
      if (mNumRows == 0 && mNumMeasures > 1)
        rowCount = mPresenter.getDatumCount();
      if (mNumColumns == 0 && mNumRows > 0 && mNumMeasures > 1)
        colCount = mPresenter.getDatumCount();
    }

    mDefaultOutputFilePath = "C:/user/My Documents/chart_ixml.xml";
    try
    {
      // Starts the document and opens the root element; the root is left open here and is closed
      // by the first writeEndElement in postRender.
      mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
      String rootTagName = mChartTemplate.getRootTagName();
      mXmlStreamWriter.writeStartElement(rootTagName);
      // Attributes must be written before any child element of the root, which is why all
      // graph-level attributes are written here rather than in render.
      mXmlStreamWriter.writeAttribute("cacheKey", mCacheKey);
      Map<String, String> graphAttrs = mChartTemplate.getGraphNodeAttributes();
      if (graphAttrs != null)
      {
        for (Map.Entry<String, String> entry : graphAttrs.entrySet())
          mXmlStreamWriter.writeAttribute(entry.getKey(), entry.getValue());
        // Time-axis attributes are written only when the template also has graph node attributes,
        // since this check sits inside that null test.
        if (isTimeSeries())
        {
          Map<String, String> timeAxisProps =
            mChartTemplate.getTimeAxisFormatProperties();
          for (Map.Entry<String, String> entry : timeAxisProps.entrySet())
            mXmlStreamWriter.writeAttribute(entry.getKey(), entry.getValue());
          mXmlStreamWriter.writeAttribute("timeAxisType",
                                          "TAT_IRREGULAR");
        }
      }
    }
    catch (XMLStreamException e)
    {
      String errLog = "Pre-Rendering Chart failed!";
      sLog.severe(errLog);
      // The stream exception is kept as the cause of the XDODmsException so the caller sees both.
      throw new XDODmsException(errLog, e);
    }
  }

  @Override
  void postRender(IViewContext viewContext) throws
    XDODmsException
  {
    try
    {
      // Closes the root element opened in preRender. It only matches if every element opened
      // during render was closed.
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeEndDocument();
      mXmlStreamWriter.flush();
      // Flushing before closing pushes out any buffered output; after this the writer cannot be
      // used again, so postRender must be the last call.
      mXmlStreamWriter.close();
    }
    catch (XMLStreamException e)
    {
      String errLog = "Post Rendering Chart failed!";
      sLog.severe(errLog);
      throw new XDODmsException(errLog, e);
    } // catch
  }

  @Override
  void render(IViewContext viewContext)
    throws XDODmsException
  {
    try
    {
      // Checks for cancellation once more before the properties and the grid are written.
      checkAndThrowCancelledException();

      // Properties go first so the style elements come before LocalGridData in the output.
      renderChartProperties(viewContext);

      // A null presenter selects the summary-view grid; otherwise the grid is read from the query
      // presenter.
      if (mPresenter == null)
        renderChartData(viewContext);
      else
        renderChartDataWithDataRequest(viewContext);
    }
    catch (XMLStreamException e)
    {
      String errLog = "Post Rendering Chart failed!";
      sLog.severe(errLog);
      throw new XDODmsException(errLog, e);
    } // catch
  }

  /*
   * Render Chart style properties
   */   
  @Override
  void renderChartProperties(IViewContext viewContext) throws XMLStreamException
  {
    // The summary view is only set on the path without a presenter; on the presenter path this
    // measure setup is skipped.
    if (mGlobalSummaryView != null)
    {
      IDataSummaryView subview = mGlobalSummaryView.getSubview();
      // A "root" tuple is added before the subview walk at depth 0, and a fresh presenter list is
      // built from mMeasurePresenters afterwards.
      mColumnTuples.add(new DataTuple("root"));
      if (subview != null)
      {
        renderSubview(subview, viewContext, 0);
      }
    
      mMeasurePresenterList = new ArrayList<MeasurePresenter>();
      updatePresenterList(mMeasurePresenters);
    }
    
    mXmlStreamWriter.writeStartElement("ImageSize");
    // With a view context the template's image size is used; without one, its FO image size is
    // used.
    String w = viewContext != null ? mChartTemplate.getImageWidth() :
                                mChartTemplate.getFoImageWidth();
    String h = viewContext != null ? mChartTemplate.getImageHeight() :
                                mChartTemplate.getFoImageHeight();
    mXmlStreamWriter.writeAttribute("width", w);
    mXmlStreamWriter.writeAttribute("height", h);
    mXmlStreamWriter.writeEndElement();

    // The generic attributes are copied into a new HashMap because keys are removed from it as
    // they are merged into font elements. Whatever is left is written by the loop near the end of
    // this method.
    Map<String, Map<String, String>> genericAttrsMap =
          new HashMap<String, Map<String, String>>(mChartTemplate.getGenericAttributesMap());
      Map<String, Map<String, String>> graphFontProperties =
          mChartTemplate.getGraphFontProperties();
      if (mChartTemplate.isGauge())
      {
        Map<String, Map<String, String>> gaugeProperties = mChartTemplate.getGaugeProperties();
        mXmlStreamWriter.writeStartElement("Gauge");
        String gaugeType =
          mChartTemplate.getGraphNodeAttributes().get("gaugeType");
        // A status-meter gauge whose properties have no LegendArea still gets a visible LegendArea
        // element.
        if ("STATUSMETER".equals(gaugeType) &&
              gaugeProperties.get("LegendArea") == null)
        {
          mXmlStreamWriter.writeStartElement("LegendArea");
          mXmlStreamWriter.writeAttribute("visible", "true");
          mXmlStreamWriter.writeEndElement();
        }
        // Only Background, LegendArea, keys starting with Indicator and keys starting with
        // Threshold produce output; any other gauge property key is skipped.
        for (Map.Entry<String, Map<String, String>> entry : gaugeProperties.entrySet())
        {
          String key = entry.getKey();
          Map<String, String> attrs = entry.getValue();
          if(key.equals("Background") || key.equals("LegendArea"))
          {
             mXmlStreamWriter.writeStartElement(key);
            for (Map.Entry<String, String> attrEntry : attrs.entrySet())
                  mXmlStreamWriter.writeAttribute(attrEntry.getKey(),
                                          attrEntry.getValue());
            mXmlStreamWriter.writeEndElement();
            continue;
          }    
          if (key.startsWith("Indicator"))
          {
            mXmlStreamWriter.writeStartElement(key);
            for (Map.Entry<String, String> attrEntry : attrs.entrySet())
                    mXmlStreamWriter.writeAttribute(attrEntry.getKey(),
                                          attrEntry.getValue());
            // Each indicator gets an SFX child with fillType FT_COLOR, after its own attributes.
            mXmlStreamWriter.writeStartElement("SFX");
            Map<String, String> dim2Map = new HashMap<String, String>();
            dim2Map.put("fillType", "FT_COLOR");
            for (Map.Entry<String, String> attrEntry : dim2Map.entrySet())
              mXmlStreamWriter.writeAttribute(attrEntry.getKey(), 
              attrEntry.getValue());            
            mXmlStreamWriter.writeEndElement();

            mXmlStreamWriter.writeEndElement();
            continue;
          }     
          if (key.startsWith("Threshold"))
          {
            // The index is the key's last character, so "Threshold2" is written as a Threshold
            // element with index="2".
            String indexValue = key.substring(key.length() - 1, key.length());
            mXmlStreamWriter.writeStartElement("Threshold");
            mXmlStreamWriter.writeAttribute("index", indexValue);
            for (Map.Entry<String, String> attrEntry : attrs.entrySet())
                    mXmlStreamWriter.writeAttribute(attrEntry.getKey(),
                                          attrEntry.getValue());
            mXmlStreamWriter.writeEndElement();
          }
        }
        // Closes the Gauge element; the axis, slice label, generic and series elements below are
        // written for gauges too.
        mXmlStreamWriter.writeEndElement();
      } else
      {
        if (bIsPieOrRing)
        {
          Map<String, String> mkProps =
          graphFontProperties.get("MarkerText");
          if (mkProps != null)    
          {
            // For pie and ring charts MarkerText is renamed SliceLabel in the loop below, so the
            // existing SliceLabel entry is dropped here to avoid writing two SliceLabel elements.
            graphFontProperties.remove("SliceLabel");
          }
        }
        for (Map.Entry<String, Map<String, String>> entry :
             graphFontProperties.entrySet())
        {
          String key = entry.getKey();
          /* need to clone in case the map gets modified */
          Map<String, String> valMap =
          new HashMap<String, String>(entry.getValue());
          // The visible flag is read before the key is renamed and before any entries are removed
          // from the copy.
          String visible = valMap.get("visible");
          //Pie label is different from slice label
          if (bIsPieOrRing)
          {
            if (key.equals("MarkerText"))
              key = "SliceLabel";
            else if (key.equals("O1TickLabel"))
              key = "PieLabel";
          }
          
          // The element name is the possibly renamed key, so a pie's MarkerText is written as
          // SliceLabel and its O1TickLabel as PieLabel.
          mXmlStreamWriter.writeStartElement(key);
          if (key.equals("SliceLabel"))
          {
            // Only an explicit "false" is written; a true or missing flag adds no visible
            // attribute.
            if ("false".equals(visible))
              mXmlStreamWriter.writeAttribute("visible", visible);

            String sliceFormat = mChartTemplate.getSliceLabelFormat();
            if (sliceFormat != null)
              mXmlStreamWriter.writeAttribute("textType", sliceFormat);
          }

          // Generic attributes stored under the same key are merged into this element and then
          // removed from the copy so they are not written again at the end.
          Map<String, String> genericAttrs = genericAttrsMap.get(key);
          if (genericAttrs != null)
          {
            for (Map.Entry<String, String> attrEntry :
                 genericAttrs.entrySet())
            {
                String entKey = attrEntry.getKey();
                mXmlStreamWriter.writeAttribute(entKey,
                                                attrEntry.getValue());
            }
            genericAttrsMap.remove(key);
          }
          
          // For axis and chart titles, visible and Text are taken out of the font map and written
          // as the element's own visible and text attributes, so they do not reach GraphFont.
          if (key.equals("Y2Title") || key.equals("Y1Title") ||
              key.equals("O1Title") || key.equals("X1Title"))
          {
            visible = valMap.remove("visible");
            String textValue = valMap.remove("Text");
            if (textValue != null || visible != null)
            {
              if (textValue != null)
                mXmlStreamWriter.writeAttribute("text", textValue);
              if (visible != null)
                mXmlStreamWriter.writeAttribute("visible", visible);
            }
          }
          else if (key.equals("O1TickLabel") || key.equals("PieLabel"))
          {
            // Uses the first key ending in "Degree" that the map's iteration reaches; a key such
            // as "45Degree" with value "true" gives textRotation="45" and turns automatic rotation
            // off.
            String degreeKey = null;
            for (Map.Entry<String, String> attrEntry : valMap.entrySet())
            {
              if (attrEntry.getKey().endsWith("Degree"))
              {
                degreeKey = attrEntry.getKey();
                break;
              }
            }
            if (degreeKey != null)
            {
              // The degree entry is removed even when its value is not "true", so it is never
              // written as a font attribute.
              String degreeValue = valMap.remove(degreeKey);
              int idx = degreeKey.indexOf("Degree");
              if ((idx >= 0) && degreeValue.equals("true"))
              {
                mXmlStreamWriter.writeAttribute("textRotation",
                                                degreeKey.substring(0, idx));
                mXmlStreamWriter.writeAttribute("automaticRotation",
                                                "AR_NO_ROTATE");
              }
            }
          }
          // An empty font map leaves isVisible as "false", which keeps the RingTotalLabel below
          // from being written; a map without a visible entry gives null, which does allow it.
          String isVisible = "false";
          if (valMap.size() > 0)
          {
            isVisible = valMap.get("visible");
            // Graph title takes the visible flag as its own attribute
            if (key.equals("Title")) 
            {
              if (isVisible != null)
              {
                mXmlStreamWriter.writeAttribute("visible", isVisible);
                valMap.remove("visible");
              }
            }
            writeGraphFont(valMap);
          }
          // After renaming, MarkerText reaches here only for charts that are not pie or ring;
          // SliceLabel comes from a pie or ring marker text or from an original SliceLabel entry.
          if (key.equals("MarkerText") || key.equals("SliceLabel")) {
            Map<String, String> viewFormatAttrs =
                ((XPTChart)mChartTemplate).getViewFormatAttributes();
            Map<String, String> y1ViewFormatProps =
                mChartTemplate.getY1ViewFormatAttributes();
            Map<String, String> y2ViewFormatProps =
                mChartTemplate.getY2ViewFormatAttributes();

            // Non-empty view-format attributes are merged with the Y1 ones, the Y1 values winning
            // on shared keys; otherwise the Y1 map is used alone.
            if (viewFormatAttrs != null && viewFormatAttrs.size() > 0)
                viewFormatAttrs.putAll(y1ViewFormatProps);
            else
                viewFormatAttrs = y1ViewFormatProps;
                
            // Marker text wraps each format in a Y1ViewFormat or Y2ViewFormat element; a slice
            // label takes a bare ViewFormat child.
            if (key.equals("MarkerText"))
            {
              if (viewFormatAttrs.size() > 0)
              {
                mXmlStreamWriter.writeStartElement("Y1ViewFormat");
                renderViewFormat(viewFormatAttrs);
                mXmlStreamWriter.writeEndElement();  
              }
              if ((y2ViewFormatProps != null) && (y2ViewFormatProps.size() > 0))
              {
                mXmlStreamWriter.writeStartElement("Y2ViewFormat");
                renderViewFormat(y2ViewFormatProps);  
                mXmlStreamWriter.writeEndElement();
              }
            }
            else if ((viewFormatAttrs != null) && (viewFormatAttrs.size() > 0))
            {
              renderViewFormat(viewFormatAttrs);
            }
          }
            
          
          // Closes the element for this key after its attributes, GraphFont and any view format
          // children.
          mXmlStreamWriter.writeEndElement();

          /* Total from SliceLabel renders as RingTotalLabel */
          if (mGraphType.equals("RING") &&
              key.equals("SliceLabel") &&
              (isVisible == null || "true".equals(isVisible)))
          {
            // A visible ring slice label is repeated as a RingTotalLabel with the same font
            // attributes, minus any visible or title entries already removed.
            mXmlStreamWriter.writeStartElement("RingTotalLabel");
            writeGraphFont(valMap);
            mXmlStreamWriter.writeEndElement();
          }
        }
      }
      if (mGraphType != null && mChartTemplate.hideX1Axis())
      {
        // Bubble and scatter charts hide the X1Axis and every other type hides the O1Axis, so
        // "BUBBLE" gives X1Axis and "BAR" gives O1Axis.
        String axis = (mGraphType.startsWith("BUBBLE") || mGraphType.startsWith("SCATTER")) ? "X1Axis" : "O1Axis";
        mXmlStreamWriter.writeStartElement(axis);
        mXmlStreamWriter.writeAttribute("visible", "false");
        mXmlStreamWriter.writeEndElement();
      }
      // Multi-pie, multi-ring, pie-bar and ring-bar charts also get a separate SliceLabel element
      // with the slice label format.
      String sliceLabelFormat = mChartTemplate.getSliceLabelFormat();
      if ((sliceLabelFormat != null) &&
          (mGraphType.equals("PIE_MULTI") || mGraphType.equals("RING_MULTI") ||
           mGraphType.equals("PIE_BAR") || mGraphType.equals("RING_BAR")))
      {
        mXmlStreamWriter.writeStartElement("SliceLabel");
        mXmlStreamWriter.writeAttribute("textType", sliceLabelFormat);
        mXmlStreamWriter.writeEndElement();
      }
      
      // Writes the generic entries not already merged into a font element, each as an element with
      // its attributes.
      for (Map.Entry<String, Map<String, String>> genericEntry :
           genericAttrsMap.entrySet())
      {
        String genericKey = genericEntry.getKey();
        mXmlStreamWriter.writeStartElement(genericKey);
        Map<String, String> attrs = genericEntry.getValue();
        for (Map.Entry<String, String>  attrEntry : attrs.entrySet())
            mXmlStreamWriter.writeAttribute(attrEntry.getKey(),
                                            attrEntry.getValue());
        // Background and PlotArea get the same solid-color SFX child as gauge indicators.
        if (genericKey.equals("Background") ||
            genericKey.equals("PlotArea"))
        {
          /* write SFX properties */
          mXmlStreamWriter.writeStartElement("SFX");
          Map<String, String> dim2Map = new HashMap<String, String>();
          dim2Map.put("fillType", "FT_COLOR");
          for (Map.Entry<String, String> attrEntry : dim2Map.entrySet())
            mXmlStreamWriter.writeAttribute(attrEntry.getKey(), 
            attrEntry.getValue());
          
          mXmlStreamWriter.writeEndElement();
        } else
        if (genericKey.equals("Y1Axis") || genericKey.equals("Y2Axis")) {
            // Y1Axis and Y2Axis take their own view-format attributes, and a visible="false"
            // written before the ViewFormat child, since attributes must come before child
            // elements.
            Map<String,String> attrMap = 
                genericKey.equals("Y1Axis") ? 
                    mChartTemplate.getY1AxisViewFormatAttributes() : 
                    mChartTemplate.getY2AxisViewFormatAttributes();
           
            if (genericKey.equals("Y1Axis")) {
                if (mChartTemplate.hideY1Axis()) {
                    mXmlStreamWriter.writeAttribute("visible", "false");
                }
            } else {
               if (mChartTemplate.hideY2Axis()) {
                  mXmlStreamWriter.writeAttribute("visible", "false");
                }
            }
            renderViewFormat(attrMap);
        }
        mXmlStreamWriter.writeEndElement();
      }

      Map<String, Map<String, String>> seriesItems =
            mChartTemplate.getSeriesElementAttributesMap();
      // <SeriesItems>
      if (seriesItems != null)
      {
        // Writes one Series element per map entry; only the entry's attribute map is written, not
        // its key.
        mXmlStreamWriter.writeStartElement("SeriesItems");
        for (Map.Entry<String, Map<String, String>> seriesItem :
             seriesItems.entrySet())
        {
          // <Series/>
          mXmlStreamWriter.writeStartElement("Series");
          for (Map.Entry<String, String> attr : seriesItem.getValue().entrySet())
          {
            String attrKey = attr.getKey();
            String attrVal = attr.getValue();
            mXmlStreamWriter.writeAttribute(attrKey, attrVal);
          }
          mXmlStreamWriter.writeEndElement();
        }
       // </SeriesItems>
       mXmlStreamWriter.writeEndElement();
      }
      
    
    }
    
    /**
     * Wraps the given attributes in a ViewFormat element; an empty map yields an empty ViewFormat.
     */
    void renderViewFormat(Map<String,String> viewFormatAttrs) 
    throws XMLStreamException
    {
      mXmlStreamWriter.writeStartElement("ViewFormat");
      for (Map.Entry<String, String> attrEntry : viewFormatAttrs.entrySet())
      {
        mXmlStreamWriter.writeAttribute(attrEntry.getKey(),
                                        attrEntry.getValue());
      }
      mXmlStreamWriter.writeEndElement();
    }
    
    /*
     * Write Graph Font tag
     */
    void writeGraphFont(Map<String, String> graphFontProperties) 
      throws XMLStreamException
    {
      // The visible entry is skipped because visibility belongs on the parent element, not on
      // GraphFont.
      mXmlStreamWriter.writeStartElement("GraphFont");
      for (Map.Entry<String, String> attrEntry : graphFontProperties.entrySet())
      {
        String key  = attrEntry.getKey();
        if (!"visible".equals(key))
          mXmlStreamWriter.writeAttribute(key,
                                          attrEntry.getValue());
      }
      mXmlStreamWriter.writeEndElement();
    
    }

    @Override
    void renderChartData(IViewContext viewContext)
      throws XMLStreamException
    {
      // Summary-view grid: a header with row and column counts, then RowLabels, ColLabels and
      // DataValues in that order.
      mXmlStreamWriter.writeStartElement("LocalGridData");
      
      if (isTimeSeries())
        mXmlStreamWriter.writeAttribute("timeAxis", "true");
      
      // The filter size caps columns when there are column fields; only if no column cap was
      // applied does it cap rows. With 1 column field, 12 columns and size 5, colCount is 5 and
      // rowCount is left alone.
      int colCount = mChartView.getColCount();
      boolean boundApplied = false;
      if (mNumColumns > 0)
      {
        if ((mTopOrBottomFilterSize < colCount)) 
        {
          colCount = mTopOrBottomFilterSize;
          boundApplied = true;
        }
      }  
      int rowCount = mChartView.getRowCount();
      if (mNumRows > 0)
      {
        if (!boundApplied)
        {
          if ((mTopOrBottomFilterSize < rowCount)) 
          {
            rowCount = mTopOrBottomFilterSize;
          }
        }
      }
      // With several measures and no row fields each measure is a row, so 0 rows and 3 measures
      // give rowCount 3; with row fields but no column fields each measure becomes a column
      // instead.
      if (mNumRows == 0 && mNumMeasures > 1)
        rowCount = mNumMeasures;
      if (mNumColumns == 0 && mNumRows > 0 && mNumMeasures > 1)
        colCount = mNumMeasures;
          
      mXmlStreamWriter.writeAttribute("rowCount", String.valueOf(rowCount));
      mXmlStreamWriter.writeAttribute("colCount", String.valueOf(colCount));

      // <RowLabels>
      mXmlStreamWriter.writeStartElement("RowLabels");
      if (mNumRows > 0) 
      {
        if (mNumColumns == 0) 
        {
          // With rows only, the filter and priority buffer are built from the global view; the
          // priority buffer is later used to pick the DataValues rows.
          processTopOrBottomFilterIfAny(mGlobalSummaryView, "", true);
          populatePriorityBufferIfAny(mGlobalSummaryView);  
        } else
        {
         // Row field labels are only collected when a filter size other than Integer.MAX_VALUE is
         // set.
         if (mTopOrBottomFilterSize != Integer.MAX_VALUE)
         {
          mRowFieldLabels = new ArrayList<String>();
          populateRowLabelsFields(mGlobalSummaryView, "",
                                  mRowFieldLabels);
         }
        }
        writeRowOrColumnLabels(mGlobalSummaryView, "", true);
      } else
      {
        // Without row fields a gauge gets one label holding the gauge measure title, and other
        // charts use renderLabelTexts.
        if (mChartTemplate.isGauge())
        {
          String labelText = "DefaultText";
          mXmlStreamWriter.writeStartElement("Label");
          {
            labelText = mChartTemplate.getGaugeMeasureTitle();
            mXmlStreamWriter.writeCharacters(labelText);
          }
          mXmlStreamWriter.writeEndElement();
        } else
           renderLabelTexts();
      }
      // </RowLabels>
      mXmlStreamWriter.writeEndElement();

      // <ColLabels> 
      mXmlStreamWriter.writeStartElement("ColLabels");
      // Column labels come from the subview of the global view; if there is no global view,
      // ColLabels stays empty.
      if (mGlobalSummaryView != null)
      {
        IDataSummaryView subview = mGlobalSummaryView.getSubview();
        if (mNumColumns > 0)
        {
          processTopOrBottomFilterIfAny(subview, "", false);
          populatePriorityBufferIfAny(subview);  
          String gaugeTitle = mChartTemplate.getGaugeTitle();
          if (mChartTemplate.isGauge() && gaugeTitle != null)
          {
            // A gauge with a title repeats that title once per child of the subview, or writes
            // none when the subview has no children.
            int cnt = (subview.getChildren() != null) ? subview.getChildren().size() : 0;
            for (int j = 0; j < cnt; j++)
            {
              mXmlStreamWriter.writeStartElement("Label");
              mXmlStreamWriter.writeCharacters(gaugeTitle);
              mXmlStreamWriter.writeEndElement();
            }
          } 
          else
          {
            writeRowOrColumnLabels(subview, "", false);
          }
          
        } else if (mNumRows > 0)
        {
          if (mChartTemplate.isGauge())
          {
            mXmlStreamWriter.writeStartElement("Label");
            String labelText = mChartTemplate.getGaugeName();
            mXmlStreamWriter.writeCharacters(labelText);
            mXmlStreamWriter.writeEndElement();
          } else
            renderLabelTexts();
        }
     }
     // </ColLabels>
     mXmlStreamWriter.writeEndElement();

      // <DataValues>
      if (mNumMeasures > 0)
      {
        mXmlStreamWriter.writeStartElement("DataValues");
        // No row or column labels
        if (mNumColumns <= 0 && mNumRows <= 0)
        {
          // With neither rows nor columns, each measure's aggregate becomes its own one-cell row;
          // a null aggregate gives an empty Cell.
          List<Object> aggregateValues =  mGlobalSummaryView.getAggregateValues();
           for (int m = 0; m < mNumMeasures; m++)
           {
            Object val = aggregateValues.get(m);
            // write out row
            mXmlStreamWriter.writeStartElement("RowData");
            // write out cell
            mXmlStreamWriter.writeStartElement("Cell");
              if (val != null)
            {
              String v = val.toString();
              mXmlStreamWriter.writeCharacters(v);
              }
            mXmlStreamWriter.writeEndElement();
            // </Cell>
            mXmlStreamWriter.writeEndElement();
            // </RowData>
          }
        } 
        else if (mNumColumns == 0 && mPriorityBuffer != null)
        {
          // With rows only and a priority buffer, the rows follow the buffer's record indices in
          // order, each with one cell per measure.
          List<Integer> indices =
                  mPriorityBuffer.getPriorityRecordIndices();
          int sz = indices.size();
          for (int j = 0; j < sz; j++)
          {
            // write out row
            mXmlStreamWriter.writeStartElement("RowData");
            for (int k = 0; k < mNumMeasures; k++)
            {
              // write out cell
              mXmlStreamWriter.writeStartElement("Cell");
              String v = mMappedMeasureValues.get(indices.get(j)).get(k).toString();
              // The text "NaN" is written as an empty cell.
              if (v.equals("NaN"))
                v = "";
              mXmlStreamWriter.writeCharacters(v);
              // </Cell>          
              mXmlStreamWriter.writeEndElement();
            }
            // </RowData>
            mXmlStreamWriter.writeEndElement();
          }        
        } else
        {
          // Every other layout is written by walking the composite summary view from depth 0.
          renderCompositeSummaryView(mGlobalSummaryView,viewContext, 0);
        }
        // </DataValues>
        mXmlStreamWriter.writeEndElement();
      
      }
      // </LocalGridData>
      mXmlStreamWriter.writeEndElement();
      
    }

    void renderChartDataWithDataRequest(IViewContext viewContext)
      throws XMLStreamException
    {
      // Query-presenter grid, with the same element layout as renderChartData.
      mXmlStreamWriter.writeStartElement("LocalGridData");
      
      if (isTimeSeries())
        mXmlStreamWriter.writeAttribute("timeAxis", "true");
      
      List<Integer> gRowIndices = mPresenter.getUpdatedRowIndices();
      List<Integer> gColIndices = mPresenter.getUpdatedColumnIndices();
   
      // An empty index list still counts as one row or column.
      int rowCount = gRowIndices.isEmpty() ? 1 : gRowIndices.size();
      int colCount = gColIndices.isEmpty() ? 1 : gColIndices.size();
      
      if (mNumRows == 0 && mNumMeasures > 1)
      {
          rowCount = mPresenter.getDatumCount();
      }
      if (mNumColumns == 0 && mNumRows > 0 && mNumMeasures > 1)
      {
        colCount = mPresenter.getDatumCount();
      }
      
      // Updated indices override every count above, so rowCount and colCount become the sizes of
      // mUpdatedRowIndices and mUpdatedColumnIndices.
      if (bIndicesUpdated)
      {
        rowCount = mUpdatedRowIndices.size();
        colCount = mUpdatedColumnIndices.size();
      }
          
      mXmlStreamWriter.writeAttribute("rowCount", String.valueOf(rowCount));
      mXmlStreamWriter.writeAttribute("colCount", String.valueOf(colCount));

      // <RowLabels>
      mXmlStreamWriter.writeStartElement("RowLabels");
      if (mNumRows > 0)
      {
        for (int i = 0; i < rowCount; ++i)
        {
          mXmlStreamWriter.writeStartElement("Label");
          // Each label comes from the presenter at the mapped row index; without updated row
          // indices every label is "No Data".
          int idx = (mUpdatedRowIndices != null && !mUpdatedRowIndices.isEmpty()) ? mUpdatedRowIndices.get(i) : i+1; 
          String valStr = (mUpdatedRowIndices != null && !mUpdatedRowIndices.isEmpty()) ? mPresenter.getRowLabels(idx) : "No Data";
          mXmlStreamWriter.writeCharacters(valStr);
          mXmlStreamWriter.writeEndElement();
        }
      }else
      {
        if (mChartTemplate.isGauge())
        {
          String labelText = "DefaultText";
          mXmlStreamWriter.writeStartElement("Label");
          {
            labelText = mChartTemplate.getGaugeMeasureTitle();
            mXmlStreamWriter.writeCharacters(labelText);
          }
          mXmlStreamWriter.writeEndElement();
        } else
          renderLabelTexts();
      }
      // </RowLabels>
      mXmlStreamWriter.writeEndElement();

      // <ColLabels> 
      mXmlStreamWriter.writeStartElement("ColLabels");
      if (mNumColumns > 0)
      {
        String gaugeTitle = mChartTemplate.getGaugeTitle();
        if (mChartTemplate.isGauge() && gaugeTitle != null)
        {
          // The gauge title is written once, before the regular column labels that follow.
          int cnt = 1;
          for (int j = 0; j < cnt; j++)
          {
            mXmlStreamWriter.writeStartElement("Label");
            mXmlStreamWriter.writeCharacters(gaugeTitle);
            mXmlStreamWriter.writeEndElement();
          }
        }
          for (int i = 0; i < colCount; ++i)
          {
            mXmlStreamWriter.writeStartElement("Label");
            // Column indices are mapped through mUpdatedColumnIndices whenever that list is set;
            // if it is null, each label is "No Data".
            int idx = (mUpdatedColumnIndices != null) ? mUpdatedColumnIndices.get(i) : i+1; 
            String valStr = (mUpdatedColumnIndices != null) ? mPresenter.getColumnLabels(idx) : "No Data";
            mXmlStreamWriter.writeCharacters(valStr);
            mXmlStreamWriter.writeEndElement();
          }
      } else if (mNumRows > 0)
      {
        if (mChartTemplate.isGauge())
        {
          mXmlStreamWriter.writeStartElement("Label");
          String labelText = mChartTemplate.getGaugeName();
          mXmlStreamWriter.writeCharacters(labelText);
          mXmlStreamWriter.writeEndElement();
        } else
          renderLabelTexts();
      }
      // </ColLabels>
      mXmlStreamWriter.writeEndElement();

      // <DataValues>
      if (mNumMeasures > 0)
      {
        mXmlStreamWriter.writeStartElement("DataValues");
        // No row or column labels
        if (mNumRows <= 0 && mNumColumns <= 0)
        {
          List<Object> aggregateValues = null;
           
          // With neither rows nor columns, cell (0, 0) holds one value per measure.
          aggregateValues = mPresenter.getData(0, 0);
          
           for (int m = 0; m < mNumMeasures; m++)
           {
            Object val = aggregateValues.get(m);

            // write out row
            mXmlStreamWriter.writeStartElement("RowData");
            // write out cell
            mXmlStreamWriter.writeStartElement("Cell");
            
              if (val != null)
            {
              String v = val.toString();
              mXmlStreamWriter.writeCharacters(v);
              
              }
            mXmlStreamWriter.writeEndElement();
            // </Cell>
            mXmlStreamWriter.writeEndElement();
            // </RowData>
          }
        }
        else
        {
          // Without updated indices the loops run over presenter positions and start at 1 for a
          // dimension that has fields, skipping position 0. With updated indices they run over
          // list positions from 0, which writeDataCell maps back.
          int rowEnd = bIndicesUpdated ? mUpdatedRowIndices.size() : mPresenter.getRowCount();
          int colEnd = bIndicesUpdated ? mUpdatedColumnIndices.size() : mPresenter.getColumnCount();
          int rowStart = (mNumRows == 0) ? 0 : bIndicesUpdated ? 0 : 1;
          int colStart = (mNumColumns == 0) ? 0 : bIndicesUpdated ? 0 : 1;
          int measureEnd = mNumMeasures;
          // When both rows and columns exist only the first measure is written in each cell.
          if (mNumRows > 0 && mNumColumns > 0)
            measureEnd = 1;
          for (int i = rowStart; i < rowEnd; ++i)
          {
              // With no row fields and several measures, each measure becomes its own RowData
              // across all columns, matching rowCount being the datum count.
              if (mNumRows == 0 && mNumMeasures > 1)
              {
                for (int k = 0; k < measureEnd; ++k)
                {
                    mXmlStreamWriter.writeStartElement("RowData");
                    for (int j = colStart; j < colEnd; ++j)
                    {
                      writeDataCell(i, j, k);
                    }
                      mXmlStreamWriter.writeEndElement();
                }
              }     
              else 
              {
                    // Otherwise there is one RowData per row, with cells ordered column by column
                    // and measure by measure inside each column; 2 columns and 2 measures give
                    // c1m1, c1m2, c2m1, c2m2.
                    mXmlStreamWriter.writeStartElement("RowData");
                    for (int j = colStart; j < colEnd; ++j)
                    {
                      for (int k = 0; k < measureEnd; ++k)
                      {
                        writeDataCell(i, j, k);
                      }
                    }
                      mXmlStreamWriter.writeEndElement();
              }
          }
        }
        // </DataValues>
        mXmlStreamWriter.writeEndElement();
      }
      // </LocalGridData>
      mXmlStreamWriter.writeEndElement();
    }
    
    private void writeDataCell(int i, int j, int k) throws XMLStreamException
    {
      // write out cell
      mXmlStreamWriter.writeStartElement("Cell");
      // The cell defaults to "0", which is written whenever the value list is null, too short,
      // holds a NaN double, or the lookup throws.
      String v = "0";
      // With updated indices, list positions are translated to presenter indices; otherwise the
      // positions are used as they are.
      int ridx = bIndicesUpdated ? mUpdatedRowIndices.get(i) : i; 
      int cidx = bIndicesUpdated ? mUpdatedColumnIndices.get(j) : j;
      try 
      { 
          List<Object> vals = mPresenter.getData(ridx, cidx);
          if (vals != null && k < vals.size())
          {
            Object obj = vals.get(k);
            if (!(obj instanceof Double && ((Double)obj).isNaN()))
            v = obj.toString();
          }
      }catch (Exception ex)
      {
        // Any exception, including a null value failing toString, is logged with the grid position
        // and the default is written, so one bad cell does not stop the grid.
        sLog.severe ("Unexpected exception for data access at "+i+", "+j+", "+ k+ " failed.");
      }
      mXmlStreamWriter.writeCharacters(v);
      // </Cell>
      mXmlStreamWriter.writeEndElement();
    }

    @Override
    protected void renderMeasureRow(IDataSummaryView sv, IViewContext viewContext)
      throws XMLStreamException
    {
      // The measure values are refreshed from the view before any presenter writes its cells.
      updateMeasureValues(sv);
      
      // With top-or-bottom indices the presenter list is rebuilt and only the presenters at those
      // indices are written, in the order of the index list; otherwise every presenter is written
      // in list order.
      if (mTopOrBottomIndices != null)
      {
        updatePresenterList(mMeasurePresenters);
        int sz = mTopOrBottomIndices.size();
        for (int j = 0; j < sz; j++)
        {
          int idx = mTopOrBottomIndices.get(j);
          MeasurePresenter mp = mMeasurePresenterList.get(idx);
          mp.renderMeasureCells(mXmlStreamWriter);
        }
      } else
      {
        int sz = mMeasurePresenters.size();
        for (int j = 0; j < sz; j++)
        {
          MeasurePresenter mp = mMeasurePresenters.get(j);
          mp.renderMeasureCells(mXmlStreamWriter);      
        }
      }
    }


    @Override
    public IRenderer.OUTPUT_TYPE getOutputType()
    {
      // Marks this renderer's output as an interactive chart.
      return IRenderer.OUTPUT_TYPE.IR_CHART;
    }

}
