/*
 * Abstract base for chart renderers that builds on GridRenderer to write chart rows and labels as
 * XML elements through mXmlStreamWriter. It is configured from a ChartTemplate together with a
 * DataMatrix, a ComponentPresenter or an IChartView, and from these it takes the counts of row
 * fields, column fields and measures, the graph type and whether the category axis is a time
 * series. Column subviews become MeasurePresenter objects whose values are refreshed per row view,
 * then written as cells inside RowData elements. With a top/bottom filter,
 * processTopOrBottomFilterIfAny first flattens the tree into parallel label and value lists,
 * populatePriorityBufferIfAny ranks them, and writeRowOrColumnLabels stores the kept indices in
 * mTopOrBottomIndices, which renderCompositeSummaryView then uses to pick and order measure cells.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.mobile.dms.api.DataMatrix;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.ChartTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IChartView;
import oracle.xdo.template.mobile.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.mobile.dms.api.internal.PriorityRecordBuffer;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IPredicate;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DMSPredicate;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.service.xpt.XPTChart;
import oracle.xdo.template.mobile.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.mobile.dms.service.xpt.XPTRepeatableField;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

/**
 * 
 * ChartRenderer is the abstract base class for chart renderers
 * 
 *
 */
public abstract class ChartRenderer extends GridRenderer {
  /**
   * Shared logger for every renderer in this package.
   */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");

  /**
   * Graph types that count as a time series when their single column level holds DATE labels; the
   * set is filled once in the static block.
   */
  static Set<String> sTimeSeriesTypes;
  static {
    sTimeSeriesTypes = new TreeSet<String>();
    sTimeSeriesTypes.add("LINE_VERT_ABS");
  }
  
  String mGraphType = "";
  List<MeasurePresenter> mMeasurePresenterList = null;
  List<String> mFieldLabels = null;
  List<String> mRowFieldLabels = null;
  List<List<Object>> mMappedMeasureValues = null;
  List<Integer> mTopOrBottomIndices = null;
  
  PriorityRecordBuffer mPriorityBuffer = null;
  DMSFilter mFilter = null;
  /**
   * Stays Integer.MAX_VALUE unless the IChartView constructor finds a top/bottom predicate on the
   * template filter.
   */
  int mTopOrBottomFilterSize = Integer.MAX_VALUE;
  
  IChartView mChartView = null;
  ChartTemplate mChartTemplate = null;
  DataMatrix mDataMatrix = null;
  
  String mColCount = null;
  String mRowCount = null;
  String mRowLabelsSeparator = null;
  String mColLabelsSeparator = null;
  /**
   * Set from the template during construction; when true, date leaf labels are written as epoch
   * milliseconds instead of XSD date strings.
   */
  private boolean bIsTimeSeries = false;
  boolean bIsPieOrRing = false;
  
  
  /**
   * Holds one formula binding per row label field, in field order, so a list index equals a row
   * level.
   */
  protected List<XPTFormulaBinding> mRowFormulaBindings = new ArrayList<XPTFormulaBinding>();
  protected List<XPTFormulaBinding> mColumnFormulaBindings = new ArrayList<XPTFormulaBinding>();
  
  /**
   * Appends one binding per repeatable row or column label field. The template must be an
   * XPTChart, or the cast throws ClassCastException. A null field list leaves the target list
   * empty, and each call appends again instead of replacing.
   */
  private void setRowOrColumnFormulaBindings(boolean isRow) {
      List<XPTRepeatableField> flds = isRow ? ((XPTChart)mChartTemplate).getRowLablesBindingList() :
        ((XPTChart)mChartTemplate).getColLablesBindingList();
    
      if (flds != null) {
          List<XPTFormulaBinding> bindings = isRow ? this.mRowFormulaBindings : this.mColumnFormulaBindings;
          for (XPTRepeatableField fld : flds) {
              bindings.add(fld.getFormulaBinding());
          }
      }
  }
  
  /**
   * Throws IndexOutOfBoundsException when level is not below the number of row label bindings.
   */
  protected Expression getRowBindingExressionAt(int level) {
      return this.mRowFormulaBindings.get(level).getExpression();
  }
  
  protected Expression getColumnBindingExressionAt(int level) {
      return this.mColumnFormulaBindings.get(level).getExpression();
  }
  
  /**
   * Used by the DataMatrix and ComponentPresenter constructors. It requires mDataMatrix or
   * mPresenter to be assigned beforehand, because the level and measure counts are read from
   * whichever of the two is present.
   */
  private void init(ChartTemplate chartTemplate) {
    
    mChartTemplate = chartTemplate;
    mRowLabelsSeparator = mChartTemplate.getChartLegendLabelSeparator();
    mColLabelsSeparator = mChartTemplate.getChartX1Separator();
    
    // Gives the DataMatrix precedence; mPresenter is consulted only when no matrix was passed.
    if (mDataMatrix != null) {
      mNumRows = mDataMatrix.getRowLevelCount();
      mNumColumns = mDataMatrix.getColumnLevelCount();
      mNumMeasures = mDataMatrix.getDatumHeaders().size();
    } else {
      mNumRows = mPresenter.getRowLevelCount();
      mNumColumns = mPresenter.getColumnLevelCount();
      mNumMeasures = mPresenter.getDatumHeaders().size();
    }
    
    mGraphType = mChartTemplate.getGraphType();

    if (mGraphType != null) {
      bIsPieOrRing = mGraphType.equals("PIE") || mGraphType.equals("RING") || mGraphType.equals("PIE_MULTI");
    }

    // Time series by graph type requires exactly one column level typed DATE, for example
    // LINE_VERT_ABS with one date column; two column levels skip this test.
    if (mGraphType != null && sTimeSeriesTypes.contains(mGraphType) && mNumColumns == 1) {
      IData.TYPE type = mChartTemplate.getColLabelsTypeAt(0);
      
      if (IData.TYPE.DATE == type) {
          bIsTimeSeries = true;
      }
    }
    
    // A template with a time axis also turns on time-series label output, whatever the graph type.
    if (!bIsTimeSeries) {
        bIsTimeSeries = mChartTemplate.hasTimeAxis();
    }
  
  }
  
  public ChartRenderer(ChartTemplate chartTemplate, DataMatrix dataMatrix) {
    
    super(chartTemplate.getBusinessContext());
  
    mDataMatrix = dataMatrix;
    init(chartTemplate);
  }
  
  public ChartRenderer(ChartTemplate chartTemplate, ComponentPresenter presenter) {
    super(chartTemplate.getBusinessContext());
    mPresenter = presenter;
    init(chartTemplate);
  }
  
  /**
   * Unlike the other constructors, this one leaves out init and reads the counts from the
   * template's field definitions. It also sets up the formula bindings, the top/bottom filter
   * size, the intersection indices and the label and value lists needed for top/bottom filtering.
   */
  public ChartRenderer(IChartView chartView, ChartTemplate chartTemplate) {
    
    super(chartTemplate.getBusinessContext());
    
    mChartView = chartView;
    mChartTemplate = chartTemplate;
    mRowLabelsSeparator = mChartTemplate.getChartLegendLabelSeparator();
    mColLabelsSeparator = mChartTemplate.getChartX1Separator();
    setRowOrColumnFormulaBindings(true); // setup mRowFormulaBindings
    setRowOrColumnFormulaBindings(false); // setup mColumnFormulaBindings
    
    mFilter = mChartTemplate.getFilter();
    if (mFilter != null) {
        DMSPredicate predicate = mFilter.getTopOrBottomPredicate();
        if (predicate != null) {
            // Integer.parseInt throws NumberFormatException if the predicate value is not an
            // integer string.
            mTopOrBottomFilterSize = Integer.parseInt(predicate.getValue());
        }
    }
    
    mNumRows = mChartTemplate.getRowFieldCount();
    mNumColumns = mChartTemplate.getColumnFieldCount();
    mNumMeasures = mChartTemplate.getMeasureFieldCount();
    
    // Initialize internal view array variables
    mIntersectionIndices = chartView.getIntersectionIndices();
    mRepeatableFieldMap = chartView.getRepeatableFieldMap();
    
    // Non-null mFieldLabels is the switch the label writer and filter methods check to choose the
    // top/bottom path.
    if (mChartTemplate.hasTopOrBottomFilter()) {
        mFieldLabels = new ArrayList<String>();
        mMappedMeasureValues = new ArrayList<List<Object>>();
    }
    
    mGraphType = mChartTemplate.getGraphType();
    if (mGraphType != null) {
      bIsPieOrRing = mGraphType.equals("PIE") || mGraphType.equals("RING") || mGraphType.equals("PIE_MULTI");
    }
    
    if (mGraphType != null && sTimeSeriesTypes.contains(mGraphType) && mNumColumns == 1) {
      IData.TYPE type = mChartTemplate.getColLabelsTypeAt(0);
      
      if (IData.TYPE.DATE == type) {
          bIsTimeSeries = true;
      }
    }
    
    if (!bIsTimeSeries) {
        bIsTimeSeries = mChartTemplate.hasTimeAxis();
    }
  } // end of constructor
  
  boolean isTimeSeries() {
      return bIsTimeSeries;
  }
  
  /**
   * Builds the ranking buffer from the flattened leaves collected by
   * processTopOrBottomFilterIfAny, so that method has to run first for the buffer to hold any
   * records.
   */
  void populatePriorityBufferIfAny(IDataSummaryView summaryView) {
  
    // Initialize priority record buffer with the top/bottom filter size
    DMSFilter filter = ((XPTChart)mChartTemplate).getFilter();
    if (filter != null) {
      DMSPredicate topOrBottomPredicate = filter.getTopOrBottomPredicate();
      if (topOrBottomPredicate != null) {
        int bufferSize = Integer.valueOf(topOrBottomPredicate.getValue());
        // BOTTOM_N makes the buffer reverse its ordering; every other operator keeps natural
        // order.
        boolean naturalOrder = (topOrBottomPredicate.getOperator() != IPredicate.OPERATOR.BOTTOM_N);
        mPriorityBuffer = new PriorityRecordBuffer(bufferSize, naturalOrder);
        
        if (mFieldLabels != null) {
            int cnt = mFieldLabels.size();
            for (int j = 0; j < cnt; j++) {
                // Ranks each leaf only by its first measure and records its position j in the
                // parallel mFieldLabels/mMappedMeasureValues lists as the record index.
                Object v = mMappedMeasureValues.get(j).get(0);
                mPriorityBuffer.insert(v, j);
            }
        }
      }
    }
  }
  
  private String getSeparator(boolean forRowLabels) {
      return forRowLabels ? mRowLabelsSeparator : mColLabelsSeparator;
  }
  
   /**
    * Walks the view tree depth-first and appends one entry per leaf to mFieldLabels and a matching
    * list of aggregate values to mMappedMeasureValues, keeping both lists index-aligned. Labels
    * join ancestor values with the row or column separator, so with separator S the path East then
    * 2020 yields East S 2020.
    */
   void processTopOrBottomFilterIfAny(IDataSummaryView parentView, String parenLabel, boolean forRowLabels) {
    
    if (mFieldLabels != null) {
    
      List<IDataSummaryView> valList = parentView.getChildren();
                    
      // An empty prefix means the top level, so no leading separator is added.
      if (parenLabel.length() > 0) {
        parenLabel = parenLabel + getSeparator(forRowLabels);
      }
  
      for (IDataSummaryView idsv : valList) {
          
          List<IDataSummaryView> children = idsv.getChildren();
          
          DataTuple tuple = idsv.getViewID();
          String valStr = tuple.serializeAt(0);

          // Double view values are reformatted through formatDoubleZeroDecimal before being used
          // in the label.
          boolean isDouble = (tuple.get(0) instanceof Double);
          valStr = isDouble ? DMSDataUtil.formatDoubleZeroDecimal(valStr) : valStr;
          
          // Replace any '-' with the "$$$$$" placeholder
          if (valStr.contains("-")) {
              // String.replace is literal, not a regex, so 2020-01 becomes 2020$$$$$01 with the
              // dollar signs kept as they are.
              valStr = valStr.replace("-", "$$$$$");
          }
          
          if (children == null || children.size() <= 0) {
              // Writing last profile tuple string terminates recursion
              String valStr0 = parenLabel + valStr;
    
              mFieldLabels.add(valStr0);
              
              // Copies the first mNumMeasures aggregates, so the view must hold at least that many
              // or get throws.
              List<Object> mvals = new ArrayList<Object>();
              for (int k = 0; k < mNumMeasures; k++) {
                  Object v = (Object)idsv.getAggregateValues().get(k);
                  mvals.add(v);
              }
              mMappedMeasureValues.add(mvals);
          } else {
              processTopOrBottomFilterIfAny(idsv, parenLabel + valStr, forRowLabels);
          }
      }
    }
  }
  
  /**
   * Write row and column view data of a composite summary view.
   * 
   * @param summaryView the summary view to render
   * @param viewContext the view context
   * @param level the current row level
   */
  void renderCompositeSummaryView(IDataSummaryView summaryView, IViewContext viewContext, int level) {
    
    // Descends through row levels and wraps each last-level row child in its own RowData element.
    // Below the row levels it writes measure cells, either all here when there are no row fields
    // or through renderMeasureRow. An XMLStreamException is caught and printed, so callers are not
    // told of the failure and the output may stop partway through.
    try {

      if (level >= mNumRows) {
        
        if (mNumRows == 0) {
          List<MeasurePresenter> mps = mMeasurePresenterList;
          // With several measures, presenters carrying a group tag are left out of the cells.
          if (mNumMeasures > 1) {

            // Filter out those measures if group tag is set  
            mps = new ArrayList<MeasurePresenter>();
            for (int i = 0; i < mMeasurePresenters.size(); i++) {
              if (mMeasurePresenters.get(i).getGroupTag() == null)
                mps.add(mMeasurePresenters.get(i));
            }
          }
          
          for (int j = 0; j < mNumMeasures; j++) {
          
            mXmlStreamWriter.writeStartElement("RowData");
            
            // When top/bottom indices exist, they set both how many cells are written and which
            // presenters are used, in ranked order; otherwise every presenter in mps is written in
            // list order.
            int sz = mTopOrBottomIndices != null ? mTopOrBottomIndices.size() : (mps.size());
            for (int h = 0; h < sz; h++) {
            
              int idx = h;
              if (mTopOrBottomIndices != null) {
                idx = mTopOrBottomIndices.get(h);
              }
              
              // Each RowData element writes measure j across all selected presenters, so the
              // output holds one row per measure.
              MeasurePresenter mp = mps.get(idx);
              mp.renderMeasureCellAt(mXmlStreamWriter, j);
            }
            
            mXmlStreamWriter.writeEndElement(); // for RowData
          }
        } else { // mNumRows != 0
          
            List<MeasurePresenter> mps = mMeasurePresenters;
            if (mNumMeasures > 1) {
                
                mps = new ArrayList<MeasurePresenter>();
                for (int i = 0; i < mMeasurePresenters.size(); i++) {
                    if (mMeasurePresenters.get(i).getGroupTag() == null)
                        mps.add(mMeasurePresenters.get(i));
                }
            }
            
            this.renderMeasureRow(summaryView, viewContext);
        }
      } else {
        
        List<IDataSummaryView> children = summaryView.getChildren();
       
        for (IDataSummaryView child : children) {
          
          // Only the last row level opens RowData, so for two row fields one element appears for
          // each second-level child and none for the first-level nodes.
          if (mNumRows == level + 1) {
            mXmlStreamWriter.writeStartElement("RowData");
          }
          
          renderCompositeSummaryView(child, viewContext, level + 1);
          
          if (mNumRows == level + 1) {
            mXmlStreamWriter.writeEndElement(); // RowData
          }
        }
      }
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }
  }
  
 /**
  * Creates measure presenters for the column subviews.
  * 
  * @throws XMLStreamException all stream exceptions
  */
  @Override
  void renderSubview(IDataSummaryView summaryView, IViewContext viewContext, int level) throws XMLStreamException {
    
    // Creates one presenter per node in depth-first pre-order and adds each child's tuple to
    // mColumnTuples before descending into it.
    List<Object> vals = summaryView.getAggregateValues();
    DataTuple[] tps = summaryView.getViewIDPath();
    vals = summaryView.getAggregateValues();

    MeasurePresenter mp = null;
    // The last constructor argument is 0 for the root, 1 for inner column levels and 2 at or below
    // the last column level; with two column fields the levels 0, 1 and 2 get 0, 1 and 2.
    if (level == 0) {
      mp = new MeasurePresenter(mChartTemplate, tps, mNumMeasures, 0);
    } else if (level < mNumColumns) {
      mp = new MeasurePresenter(mChartTemplate, tps, mNumMeasures, 1);
    } else {
      mp = new MeasurePresenter(mChartTemplate, tps, mNumMeasures, 2);
    }

    // Both the global values and the presenter's own values start as this node's aggregates.
    mp.setGlobalValues(vals);
    mp.setValues(vals);
    mMeasurePresenters.add(mp);
    
    if (level < mNumColumns) {
      
      List<IDataSummaryView> children = summaryView.getChildren();
      if (children != null) {
        for (IDataSummaryView child : children) {
          
          DataTuple tupleID = child.getViewTupleID();
          mColumnTuples.add(tupleID);
          
          renderSubview(child, viewContext, level + 1);
        }
      }
    }
  }
  
  /**
   * Updates the measure presenters with the values of the given summary view.
   * 
   * @param sv IDataSummaryView
   */
  
  void updateMeasureValues(IDataSummaryView sv) {
       
    // Refreshes every presenter for one row summary view before its cells are written.
    int cnt = mMeasurePresenters.size();
    // Without column fields, a single presenter with no tuple path is created on first use and
    // reused for every later row.
    if (mNumColumns == 0) {
      if (cnt == 0) {
        MeasurePresenter mp = new MeasurePresenter(mChartTemplate, null, mNumMeasures, 2);
        mMeasurePresenters.add(mp);
      }
      
      // The parent's aggregates act as global values; a root view without a parent keeps the
      // previous global values.
      IDataSummaryView parentSV = sv.getParent();
      List<Object> globalValues = parentSV != null ? parentSV.getAggregateValues() : null;
      List<Object> values = sv.getAggregateValues();
      MeasurePresenter mp = mMeasurePresenters.get(0);
      mp.setValues(values);
      if (globalValues != null) {
        mp.setGlobalValues(globalValues);
      }
      return;
    }
    
    // The intersection indices for the view's level map presenters onto values; if none exist, or
    // no presenters were built, nothing is updated.
    List<Integer> intIndices = mIntersectionIndices.get(sv.getLevel());
    if (intIndices == null || cnt <= 0) {
      return;
    }
    
    Integer[] indices = mIntersectionIndices.get(sv.getLevel()).toArray(new Integer[0]);
    
    for (int i = 0; i < cnt; i++) {
      MeasurePresenter mp = mMeasurePresenters.get(i);
      
      // Total-column presenters take the row's own aggregates directly instead of an intersection
      // lookup.
      if (mp.isTotalColumn()) {
        List<Object> values = sv.getAggregateValues();
        mp.setValues(values);
      } else {
        updateValues(sv, mp, indices);
      }
    }
  }
  
  /**
   * Writes one Label element per measure field label, in template order.
   */
  void renderLabelTexts() throws XMLStreamException {
      
      List<String> fldLabels = mChartTemplate.getMeasureFieldLabels();
      if (fldLabels != null) {
          for (int j = 0; j < fldLabels.size(); j++) {
              mXmlStreamWriter.writeStartElement("Label");
              mXmlStreamWriter.writeCharacters(fldLabels.get(j));
              mXmlStreamWriter.writeEndElement();
          }
      }
  }
  
  /**
   * Replaces the list contents with the given presenters that have no group tag, keeping their
   * order.
   */
  void updatePresenterList(List<MeasurePresenter> presenters) {
      mMeasurePresenterList.clear();
      for (MeasurePresenter pr: presenters) {
          if (pr.getGroupTag() == null)
              mMeasurePresenterList.add(pr);
      }
  }
  
  /**
   * Collects full row labels into labels by recursing until the last row level. Intermediate
   * values use toString, with null becoming an empty string, and leaves use serializeAt(0); no
   * hyphen replacement happens here.
   */
  void populateRowLabelsFields(IDataSummaryView parentView, String parenLabel, List<String> labels) throws XMLStreamException {
      
      int level = parentView.getLevel();
      List<IDataSummaryView> summaries = parentView.getChildren();
                    
      if (parenLabel.length() > 0) {
        parenLabel = parenLabel + getSeparator(true);
      }
  
      for (IDataSummaryView idsv : summaries) {
          
          if (level + 1 < mNumRows) {
              Object val = idsv.getViewID().get(0);
              String valStr = (val == null) ? "" : val.toString();
              populateRowLabelsFields(idsv, parenLabel + valStr, labels);
          } else {
              DataTuple tuple = idsv.getViewID();
              String valStr = parenLabel + tuple.serializeAt(0);
              labels.add(valStr);
          }
      }
  }

  /**
   * Render row labels or column labels.
   * 
   * @param parentView view root of the current intersection pane
   * @param forRowLabels true to write row labels, false to write column labels
   * @throws XMLStreamException handle stream write exception
   */
  void writeRowOrColumnLabels(IDataSummaryView parentView, String parenLabel, boolean forRowLabels) throws XMLStreamException {
    
    // Without top/bottom data, walks the view tree and writes one Label per leaf. Otherwise it
    // writes stored labels, in ranked order if a priority buffer exists.
    if (mFieldLabels == null) {
      List<IDataSummaryView> valList = parentView.getChildren();
                    
      if (parenLabel.length() > 0) {
          parenLabel = parenLabel + getSeparator(forRowLabels);
      }
  
      // The field type comes from the parent and applies to all of its children.
      IData.TYPE fldType = parentView.getFieldType();
      
      for (IDataSummaryView idsv : valList) {
          Object viewValue = idsv.getViewID().get(0);
          List<IDataSummaryView> children = idsv.getChildren();
          
          if (children == null || children.size() <= 0) {
              // Writing last profile tuple string terminates recursion
              
              String valStr = "";
              if (fldType != IData.TYPE.DATE) {
                 
                  mXmlStreamWriter.writeStartElement("Label");
                  
                 valStr = DMSDataUtil.convertViewValue(viewValue, fldType, null);
                  
                  // Non-date leaf labels get hyphens replaced by the literal placeholder; date
                  // labels further down keep theirs.
                  if (valStr.contains("-")) {
                      // Replace any occurrence of a hyphen with the "$$$$$" placeholder
                      valStr = valStr.replace("-", "$$$$$");
                  }
                  
                  mXmlStreamWriter.writeCharacters(parenLabel + valStr);
                  
                  mXmlStreamWriter.writeEndElement();
      
              } else {
                  
                  mXmlStreamWriter.writeStartElement("Label");
                  
                  // A null date value writes only the prefix, because valStr stays empty.
                  if (viewValue != null) {
                      // Time-series dates are written as epoch milliseconds, with string values
                      // parsed from XSD form first; otherwise a Date is written in XSD form and a
                      // string is written unchanged.
                      if(bIsTimeSeries) {
                          Date dt = (viewValue instanceof Date) ? (Date) viewValue : DMSDataUtil.xsdStringToDate((String) viewValue);
                          valStr = String.valueOf(dt.getTime());
                      } else {
                          valStr = (viewValue instanceof Date) ? DMSDataUtil.dateToXsdString((Date) viewValue) : (String) viewValue;
                      }
                  }
                  mXmlStreamWriter.writeCharacters(parenLabel + valStr);
                  
                  mXmlStreamWriter.writeEndElement();
              } 
          } else {
              
              // Replace any occurrence of a hyphen with the "$$$$$" placeholder
              String valStr = DMSDataUtil.valueToString(viewValue);
              // Intermediate levels also replace hyphens, so the prefix passed down never contains
              // a raw hyphen.
              if (valStr.contains("-")) {
                  valStr = valStr.replace("-", "$$$$$");
              }
              
              writeRowOrColumnLabels(idsv, parenLabel + valStr, forRowLabels);
          }
      }
    } else {
      
      // A priority buffer exists only when populatePriorityBufferIfAny found a top/bottom
      // predicate.
      if (mPriorityBuffer != null) {
        
        // Stores the kept indices for renderCompositeSummaryView, so labels must be written before
        // the measure rows for both to match.
        mTopOrBottomIndices = mPriorityBuffer.getPriorityRecordIndices();
        for (int k = 0; k < mTopOrBottomIndices.size(); k++) {
          mXmlStreamWriter.writeStartElement("Label");
          mXmlStreamWriter.writeCharacters(mFieldLabels.get(mTopOrBottomIndices.get(k)));
          mXmlStreamWriter.writeEndElement();
        }
      } else {
        
        // Prefers mRowFieldLabels when it is set, and otherwise writes every collected field label
        // in collection order.
        List<String> labels = (this.mRowFieldLabels != null) ? this.mRowFieldLabels : mFieldLabels;
        
        for (String fld: labels) {
          mXmlStreamWriter.writeStartElement("Label");
          mXmlStreamWriter.writeCharacters(fld);
          mXmlStreamWriter.writeEndElement();
        }
        
      }
    }
  }
                                                 
  /**
   * Each concrete chart writes its own chart-level properties.
   */
  abstract void renderChartProperties(IViewContext viewContext) throws XMLStreamException;
  
  /**
   * Each concrete chart writes its own data section, usually built from the label and row methods
   * above.
   */
  abstract void renderChartData(IViewContext viewContext) throws XMLStreamException;

}
