/*
 * Turns a chart template and its tree of data summary views into chart XML, written through the
 * inherited stream writer; subclasses supply the chart properties and chart data. The constructor
 * reads the following from the template: label separators, formula bindings, row, column and
 * measure counts, and any top-or-bottom filter size. It also decides whether the chart is pie or
 * ring and whether its axis is a time series. With a top-or-bottom filter,
 * processTopOrBottomFilterIfAny flattens the leaf labels and measure values, and
 * populatePriorityBufferIfAny ranks them by the first measure. writeRowOrColumnLabels then writes
 * the chosen labels and keeps their indices, which renderCompositeSummaryView uses to pick measure
 * presenters. renderSubview builds presenters from the column tree, and updateMeasureValues
 * refreshes them for each row view.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.IChartView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.PriorityRecordBuffer;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DMSPredicate;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.service.xpt.XPTChart;
import oracle.xdo.template.online.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.online.dms.service.xpt.XPTRepeatableField;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

/**
 * Base class for Chart Renderers
 *
 */
public abstract class ChartRenderer extends GridRenderer {

  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
  /**
   * Graph types that become a time series when the chart has exactly one column field of DATE
   * type; the static block fills this set once.
   */
  static Set<String> sTimeSeriesTypes = new TreeSet<String>();

  String mGraphType = "";
  /**
   * updatePresenterList calls clear on this list without a null check, so a list must be assigned
   * before that call.
   */
  List<MeasurePresenter> mMeasurePresenterList = null;
  List<String> mFieldLabels = null;
  List<String> mRowFieldLabels = null;
  /**
   * Holds one list per leaf label, with the leaf's first mNumMeasures aggregate values; entry j
   * belongs to mFieldLabels entry j.
   */
  List<List<Object>> mMappedMeasureValues = null;
  /**
   * Indices into mFieldLabels chosen by the priority buffer. writeRowOrColumnLabels sets them and
   * renderCompositeSummaryView reads them, so labels must be written before measure rows.
   */
  List<Integer> mTopOrBottomIndices = null;
  PriorityRecordBuffer mPriorityBuffer = null;
  DMSFilter mFilter = null;
  /**
   * Stays Integer.MAX_VALUE, meaning no limit, unless the constructor finds a top-or-bottom
   * predicate.
   */
  int mTopOrBottomFilterSize = Integer.MAX_VALUE;
  IChartView mChartView = null;
  ChartTemplate mChartTemplate = null;
  String mColCount = null;
  String mRowCount = null;
  String mRowLabelsSeparator = null;
  String mColLabelsSeparator = null;
  private boolean bIsTimeSeries = false;
  boolean bIsPieOrRing = false;
  
  static 
  {
    sTimeSeriesTypes.add("LINE_VERT_ABS");    
  }

  /**
   * Holds one binding per row label field in template order, so getRowBindingExressionAt(level)
   * indexes by nesting level.
   */
  protected List<XPTFormulaBinding> mRowFormulaBindings = 
    new ArrayList<XPTFormulaBinding>();

  protected List<XPTFormulaBinding> mColumnFormulaBindings = 
    new ArrayList<XPTFormulaBinding>();

  /**
   * Appends the formula binding of each row or column label field to the matching list. The
   * template is cast to XPTChart, so it must be that type. The lists are never cleared, so a
   * second call for the same side would duplicate entries.
   */
  private void setRowOrColumnFormulaBindings(boolean isRow)
  {
    List<XPTRepeatableField> flds = isRow ?
        ((XPTChart)mChartTemplate).getRowLablesBindingList() :
          ((XPTChart)mChartTemplate).getColLablesBindingList();

    if(flds != null)
    {
      List<XPTFormulaBinding> bindings = isRow ?
          mRowFormulaBindings : mColumnFormulaBindings;

      for(XPTRepeatableField fld : flds)
      {
        bindings.add(fld.getFormulaBinding());
      }
    }
  }

  /**
   * level must be below the number of row bindings, or List.get throws IndexOutOfBoundsException.
   */
  protected Expression getRowBindingExressionAt(int level)
  {
    return mRowFormulaBindings.get(level).getExpression();
  }

  protected Expression getColumnBindingExressionAt(int level)
  {
    return mColumnFormulaBindings.get(level).getExpression();
  }

  public ChartRenderer(IChartView chartView, ChartTemplate chartTemplate)
  {
    super(chartView.getBusinessContext());

    mChartView = chartView;
    // The template is assigned first because the separators, bindings and filter below are all
    // read from it.
    mChartTemplate = chartTemplate;
    mRowLabelsSeparator = mChartTemplate.getChartLegendLabelSeparator();
    mColLabelsSeparator = mChartTemplate.getChartX1Separator();
    setRowOrColumnFormulaBindings(true);
    setRowOrColumnFormulaBindings(false);
    mFilter = mChartTemplate.getFilter();

    if(mFilter != null)
    {
      DMSPredicate predicate = mFilter.getTopOrBottomPredicate();

      if(predicate != null)
      {
        // A predicate value that is not an integer makes parseInt throw NumberFormatException and
        // aborts construction.
        mTopOrBottomFilterSize = Integer.parseInt(predicate.getValue());
      }
    }

    mNumRows = mChartTemplate.getRowFieldCount();
    mNumColumns = mChartTemplate.getColumnFieldCount();
    mNumMeasures = mChartTemplate.getMeasureFieldCount();
    mIntersectionIndices = chartView.getIntersectionIndices();
    mRepeatableFieldMap = chartView.getRepeatableFieldMap();

    // Allocating mFieldLabels acts as the switch: a non-null value makes
    // processTopOrBottomFilterIfAny collect leaves and sends writeRowOrColumnLabels down its
    // filtered branch.
    if(mChartTemplate.hasTopOrBottomFilter())
    {
      mFieldLabels = new ArrayList<String>();
      mMappedMeasureValues = new ArrayList<List<Object>>();
    }

    mGraphType = mChartTemplate.getGraphType();
    
    if(mGraphType != null)
    {
      bIsPieOrRing = mGraphType.equals("PIE") || 
        mGraphType.equals("RING") || mGraphType.equals("PIE_MULTI");
    }
    
    // For example, LINE_VERT_ABS with one DATE column field is a time series. With two column
    // fields, only hasTimeAxis below can make it one.
    if(mGraphType != null && 
       sTimeSeriesTypes.contains(mGraphType) && mNumColumns == 1)
    {
      IData.TYPE type = mChartTemplate.getColLabelsTypeAt(0);

      if(IData.TYPE.DATE == type)
      {
        bIsTimeSeries = true;
      }
    }
    
    if(!bIsTimeSeries)
    {
      bIsTimeSeries = mChartTemplate.hasTimeAxis();
    }
  }
  
  boolean isTimeSeries()
  {
    return bIsTimeSeries;
  }
  
  /**
   * Builds a buffer sized by the predicate value. The order is reversed for BOTTOM_N and natural
   * for any other operator. Each collected leaf is inserted with its first measure value and its
   * index into mFieldLabels. This must run after processTopOrBottomFilterIfAny, otherwise nothing
   * is inserted.
   */
  void populatePriorityBufferIfAny(IDataSummaryView summaryView)
  {
    DMSFilter filter = ((XPTChart)mChartTemplate).getFilter();

    if(filter != null)
    {
      DMSPredicate topOrBottomPredicate = filter.getTopOrBottomPredicate();

      if(topOrBottomPredicate != null)
      {
        int bufferSize = Integer.valueOf(topOrBottomPredicate.getValue());
        boolean naturalOrder =
          topOrBottomPredicate.getOperator() != IPredicate.OPERATOR.BOTTOM_N;

        mPriorityBuffer = new PriorityRecordBuffer(bufferSize, naturalOrder);

        if(mFieldLabels != null)
        {
          int cnt  = mFieldLabels.size();

          for(int j = 0; j < cnt; j++)
          {
            // Only the first measure ranks a leaf. If mNumMeasures is 0 the value list is empty
            // and get(0) throws.
            Object v = mMappedMeasureValues.get(j).get(0);
            mPriorityBuffer.insert(v, j);
          }
        }
      }
    }
  }

  private String getSeparator(boolean forRowLabels)
  {
    return forRowLabels ?
      mRowLabelsSeparator : mColLabelsSeparator;
  }

  /**
   * Walks the summary tree depth-first and records each leaf's full label path together with its
   * measure values. For example, parent label "2020", separator "-" and leaf value "Q1" give
   * "2020-Q1". Nothing is collected when mFieldLabels is null.
   */
  void processTopOrBottomFilterIfAny(IDataSummaryView parentView, String parenLabel, boolean forRowLabels)
  {
    if(mFieldLabels != null)
    {
      List<IDataSummaryView> valList = parentView.getChildren();

      // The root call passes an empty label, so top-level leaves get no leading separator.
      if(parenLabel.length() > 0 )
      {
        parenLabel = parenLabel  + getSeparator(forRowLabels);
      }
      
      for(IDataSummaryView idsv : valList)
      {
        List<IDataSummaryView> children = idsv.getChildren();
        DataTuple tuple = idsv.getViewID();
        String valStr = tuple.serializeAt(0);

        // Double view IDs are formatted with zero decimals so numeric labels read as whole values.
        boolean isDouble = tuple.get(0) instanceof Double;
        valStr = isDouble ?
                   DMSDataUtil.formatDoubleZeroDecimal(valStr) : valStr;

        // A view with null or empty children is a leaf; any other view is recursed into with its
        // label appended.
        if(   children == null
           || children.size() <= 0)
        {
          String valStr0 = parenLabel + valStr;
          mFieldLabels.add(valStr0);
          List<Object> mvals = new ArrayList<Object>();

          for(int k=0; k< mNumMeasures; k++)
          {
            Object v = idsv.getAggregateValues().get(k);
            mvals.add(v);
          }

          mMappedMeasureValues.add(mvals);
        }
        else
        {
          processTopOrBottomFilterIfAny(idsv, parenLabel + valStr, forRowLabels);
        }
      }
    }
  }
  /**
   * Descends the row levels and wraps each child at the last row level in its own RowData element.
   * Past the last row level, measure cells are written. An XMLStreamException is printed and not
   * rethrown, so callers are not told of a failed write.
   */
  void renderCompositeSummaryView(IDataSummaryView summaryView, IViewContext viewContext, 
                                  int level)
  {
    try
    {
      if (level >= mNumRows)
      {
        if(mNumRows == 0 )
        {
          // With a single measure the prepared presenter list is used. With more, only presenters
          // without a group tag are taken from mMeasurePresenters.
          List<MeasurePresenter> mps = mMeasurePresenterList;

          if(mNumMeasures > 1)
          {
             mps = new ArrayList<MeasurePresenter>();

             for(int i=0; i<mMeasurePresenters.size(); i++)
             {
               if(mMeasurePresenters.get(i).getGroupTag() == null)
               {
                 mps.add(mMeasurePresenters.get(i));
               }
             }
          }

          // With no row fields, each measure gets one RowData element holding that measure's cell
          // from every selected presenter.
          for ( int j = 0; j < mNumMeasures ; j++)
          {                        
            mXmlStreamWriter.writeStartElement("RowData");

            // When top-or-bottom indices exist, only those presenters are written, in buffer
            // order. Each index must be within the size of mps.
            int sz = (mTopOrBottomIndices != null) ? 
                      mTopOrBottomIndices.size() : mps.size();

            for(int h = 0; h < sz; h++)
            {
              int idx = h;

              if(mTopOrBottomIndices != null)
              {
                idx = mTopOrBottomIndices.get(h);
              }

              MeasurePresenter mp = mps.get(idx);
              mp.renderMeasureCellAt(mXmlStreamWriter, j);
            }

            mXmlStreamWriter.writeEndElement();
          }
        }
        else
        {
          List<MeasurePresenter> mps = mMeasurePresenters;

          if(mNumMeasures > 1)
          {
             mps = new ArrayList<MeasurePresenter>();

             for(int i=0; i<mMeasurePresenters.size(); i++)
             {
               if(mMeasurePresenters.get(i).getGroupTag() == null)
               {
                 mps.add(mMeasurePresenters.get(i));
               }
             }
          }

          // Row fields exist, so the inherited renderMeasureRow writes this row view's measure
          // cells.
          renderMeasureRow(summaryView, viewContext);
        }
      }
      else
      {
        List<IDataSummaryView> children = summaryView.getChildren();

        for (IDataSummaryView child : children)
        {
          // Only children at the last row level are wrapped. For example, with two row fields,
          // each grandchild of the root yields one RowData element.
          if(mNumRows == level+1)
            mXmlStreamWriter.writeStartElement("RowData");

          renderCompositeSummaryView(child, viewContext, level+1);

          if(mNumRows == level+1)
            mXmlStreamWriter.writeEndElement();
        }
      }
    }
    catch(XMLStreamException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds presenters depth-first over the column tree: level 0 gives COL_TOTAL, levels below
   * mNumColumns give COL_SUBTOTAL, and the leaf level gives COL_MEASURE. For example, one column
   * field with values A and B yields presenters [total, A, B] and tuples [A, B].
   */
  @Override
  void renderSubview(IDataSummaryView summaryView, IViewContext viewContext, 
                                  int level) throws XMLStreamException
  {
    List<Object> vals = summaryView.getAggregateValues();    
    
    DataTuple[] tps = summaryView.getViewIDPath();
    vals = summaryView.getAggregateValues();

    MeasurePresenter mp = null;

    if(level == 0)
    {
      mp = new MeasurePresenter(mChartTemplate, tps, mNumMeasures, MeasurePresenter.COL_TOTAL);
    }
    else if(level < mNumColumns)
    {
      mp = new MeasurePresenter(mChartTemplate, tps, mNumMeasures, MeasurePresenter.COL_SUBTOTAL);
    }
    else
    {
      mp = new MeasurePresenter(mChartTemplate, tps,
                        mNumMeasures, MeasurePresenter.COL_MEASURE);
    }

    // At build time a presenter's global values and its own values are both the node's aggregates.
    mp.setGlobalValues(vals);
    mp.setValues(vals);
    mMeasurePresenters.add(mp);
    
    if(level < mNumColumns)
      {
        List<IDataSummaryView> children = summaryView.getChildren();

        if(children != null)
        {
          for(IDataSummaryView child : children)
          {
            DataTuple tupleID = child.getViewTupleID();
            // Each child's tuple is recorded before recursing, so mColumnTuples follows the same
            // preorder as the presenters after the root.
            mColumnTuples.add(tupleID);

            renderSubview(child, viewContext, level+1);
          }
        }
      } 
  }

  /**
   * Refreshes presenter values for a row view. Without column fields, a single COL_MEASURE
   * presenter is created when none exist, and it takes the view's values plus its parent's
   * aggregates as global values. With column fields, total presenters take the view's values and
   * the rest go through the inherited updateValues with that level's intersection indices.
   */
  void updateMeasureValues(IDataSummaryView sv)
  {
    int cnt = mMeasurePresenters.size();

    if(mNumColumns == 0)
    {
      if(cnt == 0)
      {
        MeasurePresenter mp = new MeasurePresenter
        (mChartTemplate, null, mNumMeasures, MeasurePresenter.COL_MEASURE);
        mMeasurePresenters.add(mp);
      }     

      IDataSummaryView parentSV = sv.getParent();     
      List<Object> globalValues =  
        (parentSV != null) ? parentSV.getAggregateValues() : null;
      List<Object> values = sv.getAggregateValues();
      
      MeasurePresenter mp = mMeasurePresenters.get(0);
      mp.setValues(values);

      // A view without a parent leaves the earlier global values in place.
      if(globalValues != null)
        mp.setGlobalValues(globalValues);
    }
    else
    {
      List<Integer> intIndices = mIntersectionIndices.get(sv.getLevel());

      // Nothing is updated when this level has no intersection indices or no presenters have been
      // built yet.
      if(intIndices != null && cnt > 0)
      {
        Integer[] indices = mIntersectionIndices.get(sv.getLevel()).
                            toArray(new Integer[0]);

        for(int i=0; i<cnt; i++)
        {
          MeasurePresenter mp = mMeasurePresenters.get(i);

          if(mp.isTotalColumn())
          {            
            List<Object> values = sv.getAggregateValues();
            mp.setValues(values);
          }
          else
          {
            updateValues(sv, mp, indices);    
          }          
        }
      }
    }
  }


  /**
   * Writes one Label element per measure field label; a null label list writes nothing.
   */
  void renderLabelTexts() throws XMLStreamException
  {
    List<String> fldLabels = mChartTemplate.getMeasureFieldLabels();

    if(fldLabels != null)
    {
      for(int j=0; j<fldLabels.size(); j++)
      {
        mXmlStreamWriter.writeStartElement("Label");
        mXmlStreamWriter.writeCharacters(fldLabels.get(j));
        mXmlStreamWriter.writeEndElement();
      }
    }
  }

  /**
   * Rebuilds the list with only the presenters that have no group tag, the same filter
   * renderCompositeSummaryView applies.
   */
  void updatePresenterList(List<MeasurePresenter> presenters)
  {
    mMeasurePresenterList.clear();
    for(MeasurePresenter pr : presenters)
    {
      if(pr.getGroupTag() == null)
      {
        mMeasurePresenterList.add(pr);
      }
    }
  }

  /**
   * Flattens row labels into labels, joining levels with the row separator. Recursion continues
   * while the parent's level + 1 is below mNumRows. For example, with mNumRows 2 and separator
   * ":", root level 0 recurses into "East", and its level-1 children add "East:NY".
   */
  void populateRowLabelsFields(IDataSummaryView parentView, String parenLabel,
                               List<String> labels) throws XMLStreamException
  {
    int level = parentView.getLevel();
    List<IDataSummaryView> summaries = parentView.getChildren();
    
    if (parenLabel.length() > 0 )
    {    
      parenLabel = parenLabel + getSeparator(true);
    }

    for (IDataSummaryView idsv : summaries)
    {
      if(level+1 < mNumRows)
      {
        Object val = idsv.getViewID().get(0);
        String valStr = (val == null) ? "" : val.toString();
        populateRowLabelsFields(idsv, parenLabel + valStr, labels);
      }
      else
      {
         DataTuple tuple = idsv.getViewID();
         String valStr = parenLabel + tuple.serializeAt(0);
         labels.add(valStr);
      }
    }
  }

  /**
   * Writes one Label element per leaf, prefixed by its ancestors' labels. With a top-or-bottom
   * filter it writes the collected labels instead. This must run before renderCompositeSummaryView
   * so that mTopOrBottomIndices is set.
   */
  void writeRowOrColumnLabels(IDataSummaryView parentView, String parenLabel,
                              boolean forRowLabels)
    throws XMLStreamException
  {
    if(mFieldLabels == null)
    {
      List<IDataSummaryView> valList = parentView.getChildren();

      if(parenLabel.length() > 0 )
      {    
        parenLabel = parenLabel + getSeparator(forRowLabels);
      }
      
      // The field type comes from the parent view and applies to every child in this loop.
      IData.TYPE fldType = parentView.getFieldType();      
      
      for(IDataSummaryView idsv : valList)
      {
        Object viewValue = idsv.getViewID().get(0);
        
        List<IDataSummaryView> children = idsv.getChildren();

        if(   children != null
           && children.size() > 0)
        {
          // Intermediate levels only build the prefix passed into the recursion; only leaves write
          // Label elements.
          String valStr = DMSDataUtil.valueToString(viewValue);
          
          writeRowOrColumnLabels(idsv, parenLabel + valStr, forRowLabels);
        }
        else
        {
          String valStr = "";
          
          if(fldType != IData.TYPE.DATE)
          {
            mXmlStreamWriter.writeStartElement("Label");
            valStr = DMSDataUtil.convertViewValue(viewValue, fldType, null);                       
            mXmlStreamWriter.writeCharacters(parenLabel + valStr);
            mXmlStreamWriter.writeEndElement();
          }
          else
          {
            mXmlStreamWriter.writeStartElement("Label");

          // A null date value writes just the prefix with an empty value.
          if(viewValue != null)
          {
            // time series axes take dates as epoch milliseconds
            if(bIsTimeSeries)
            {
              // String dates are parsed as XSD dates. For example, a date whose getTime() is
              // 86400000 is written as "86400000".
              Date dt = (viewValue instanceof Date) ? (Date) viewValue :
                DMSDataUtil.xsdStringToDate((String)viewValue);
                    
              valStr = String.valueOf(dt.getTime());
            }
            else
            {
              // On a non-time-series axis, Date values become XSD strings and string values pass
              // through unchanged.
              valStr = (viewValue instanceof Date) ? DMSDataUtil.dateToXsdString((Date)viewValue) : (String)viewValue;
            }
          }

          mXmlStreamWriter.writeCharacters(parenLabel + valStr);
          mXmlStreamWriter.writeEndElement();          
          }
        }
      }
    }
    else
    {
      if(mPriorityBuffer != null)
      {
        // Storing the buffer's indices here is what restricts the presenters used later by
        // renderCompositeSummaryView.
        mTopOrBottomIndices = mPriorityBuffer.getPriorityRecordIndices();

        for(int k=0; k<mTopOrBottomIndices.size(); k++)
        {
          mXmlStreamWriter.writeStartElement("Label");
          mXmlStreamWriter.writeCharacters(mFieldLabels.get(mTopOrBottomIndices.get(k)));
          mXmlStreamWriter.writeEndElement();
        }
      }
      else
      {
        // Without a priority buffer, prepared row labels take precedence over the collected leaf
        // labels.
        List<String> labels = (mRowFieldLabels != null) ? mRowFieldLabels : mFieldLabels;

        for(String fld : labels)
        {
          mXmlStreamWriter.writeStartElement("Label");
          mXmlStreamWriter.writeCharacters(fld);
          mXmlStreamWriter.writeEndElement();
        }
      }
    }
  }
  
  /**
   * Subclasses write the chart-level properties for their graph type.
   */
  abstract void renderChartProperties(IViewContext viewContext) throws XMLStreamException; 
  
  /**
   * Subclasses write the chart's data section, typically using the label and row rendering helpers
   * above.
   */
  abstract void renderChartData(IViewContext viewContext) throws XMLStreamException;  
}
