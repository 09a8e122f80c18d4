/*
 * Writes a crosstab as an XML stream for interactive rendering. preRender opens the Report, style,
 * hypercube and tree-model elements, render writes the column header section C0 and then the row
 * section R0, and postRender closes the open elements and the writer, so the three must be called
 * in that order. The data comes from one of two trees: a ComponentPresenter's Summary tree when a
 * data query request built one (the MAD methods), or otherwise the populated crosstab view's
 * IDataSummaryView tree. The column walk appends column tuples to mColumnTuples and calls
 * setMeasurePresenter before the row walk renders measure cells through mMeasurePresenters. When a
 * top or bottom N filter applies and only rows or only columns exist, leaf summaries are ranked
 * and written as one flat level instead.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.ICrosstabView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.api.internal.PriorityRecord;
import oracle.xdo.template.online.dms.api.internal.PriorityRecordBuffer;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.DataQueryException;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.dataquery.ComponentModel;
import oracle.xdo.template.online.dms.dataquery.ComponentPresenter;
import oracle.xdo.template.online.dms.dataquery.CompositeSummary;
import oracle.xdo.template.online.dms.dataquery.Summary;
import oracle.xdo.template.online.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSHelper;

/**
 * This class contains custom customizations for Interactive rendering API.
 *
 */
public class InteractiveCrosstabRenderer
extends CrosstabRenderer
{
  /**
   * Shared by every instance and named after the render package rather than this class.
   */
  protected static Logger
    sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

  /**
   * Joins the values of a summary's view ID path in getLabels, so a path of "East" and "Q1"
   * becomes the label "East-Q1".
   */
  String
    mLabelSeparator = "-";

  /**
   * Set only in renderTopOrBottomElements, from the presenter; when non-null, getViewSpan and the
   * top/bottom code treat summaries as Summary nodes instead of IDataSummaryView nodes.
   */
  DMSHelper.Summary
    mGlobalSummary = null;

  /**
   * Filled by collectLeafNodes with the leaves of the ranked dimension and read by
   * makePriorityList; entries are only ever appended here.
   */
  private List<DMSHelper.Summary>
    mPriorityLeaves = new ArrayList<DMSHelper.Summary>();

  /**
   * InteractiveCrosstabRenderer constructor
   * @param crosstabView
   * @param xptCrosstab
   */
  public InteractiveCrosstabRenderer(ICrosstabView crosstabView,
                                     CrosstabTemplate xptCrosstab,
                                     IDataSetService dataService)
  {
    // Builds the presenter-backed renderer; when the template carries a data query request,
    // mPresenter is set and preRender and render take the MAD path.
    super(crosstabView, xptCrosstab);
    mCompID = xptCrosstab.getTemplateID();
    // The template must be an XPTCrosstab here, or this cast throws ClassCastException.
    DataQueryRequest dataRequest = ((XPTCrosstab)xptCrosstab).getDataQueryRequest();
    if (dataRequest != null) {
      try {
        ComponentModel model = new ComponentModel(dataRequest);
        // Takes the expressions at the level just past all row and column levels, so with 2 row
        // levels and 1 column level this asks for index 3.
        mDatumEpxressions = model.getExpressionsAt(model.getRowLevelCount()+ model.getColumnLevelCount());
        IDataStore ds = dataService.createDataStore(model.getContextPath());
        // A non-null mPresenter is what later selects applyFilterAndAnalyticFunctions in preRender
        // and the MAD section methods in render.
        mPresenter = new ComponentPresenter(model, ds);
      } catch (DataQueryException e) {
        // The failure is only logged: construction still completes and mPresenter is not assigned
        // here.
        sLog.severe("Failed to construct interactiveChartRenderer with dataQuery API. \n" + e.getMessage());
      }
    }

    // Only a filter with a top or bottom predicate is kept; render uses the predicate to switch to
    // the flat ranked layout.
    DMSFilter tb = xptCrosstab.getFilter();
    //If top n or bottom n applied
    if (tb != null && tb.getTopOrBottomPredicate() != null)
    {
      //@TODO We need to see how we can apply top or bottom only to Measure Aggregates
      mTopOrBottomPredicate = tb.getTopOrBottomPredicate();
    }
  }

  /**
   * InteractiveCrosstabRenderer constructor
   * @param crosstabView
   * @param xptCrosstab
   */
  public InteractiveCrosstabRenderer(ICrosstabView crosstabView,
                                     CrosstabTemplate xptCrosstab)
  {
    // This constructor assigns no presenter, so rendering goes through the crosstab view and its
    // IDataSummaryView tree.
    super(crosstabView, xptCrosstab);
    DMSFilter tb = xptCrosstab.getFilter();
    //If top n or bottom n applied
    if (tb != null && tb.getTopOrBottomPredicate() != null)
    {
      //@TODO We need to see how we can apply top or bottom only to Measure Aggregates
      mTopOrBottomPredicate = tb.getTopOrBottomPredicate();
    }
    mCompID = xptCrosstab.getTemplateID();
  }

  /**
   * Builds the per-level offsets that calculateViewSpan adds for total and subtotal cells: one
   * entry for the grand total, then one subtotal entry per remaining group level. For rows with 3
   * levels, a total row and subtotal rows, the list is [1, 1, 1]; without subtotals it is [1, 0,
   * 0].
   */
  private void applySubtotalsInfo(Summary summary,
                                  boolean isRow)
  {
    // Reads as isRow ? (bHasTotalRow ? 1 : 0) : (bHasTotalColumn ? 1 : 0), and the subtotal offset
    // follows the same pattern.
    int
      totalOffset = (isRow)? (bHasTotalRow)? 1:0: (bHasTotalColumn)? 1:0,
      subtotalOffset = (isRow)? (bHasSubtotalRow)? 1:0: (bHasSubtotalColumn)?1:0;

    List<Integer>
      offsets = new ArrayList<>();
    offsets.add(totalOffset);

    int
      groupCount = (isRow)? mNumRows: mNumColumns;
    for (int i = 1; i < groupCount; i++)
    {
      offsets.add(subtotalOffset);
    }
    summary.calculateViewSpan(offsets);
  }

  void renderMADColumnSection(IViewContext viewContext)
    throws XMLStreamException
  {
    // The presenter's global summary must be a CompositeSummary; its subview is the tree that
    // holds the column levels.
    CompositeSummary
      globalSummary = (CompositeSummary)mPresenter.getGlobalSummary();
    Summary
      subview = globalSummary.getSubview();

    mXmlStreamWriter.writeStartElement("C0");
    if (mNumMeasures > 0 &&
        ( bHasTotalColumnBefore))
    {
      renderTotalColumn();
      // The "root" tuple takes the grand total's place in mColumnTuples, so the tuple list keeps
      // the same order as the column header cells.
      mColumnTuples.add(new DataTuple("root"));
      setMeasurePresenter(subview);
    }
    if (mNumColumns > 0)
    {
      mXmlStreamWriter.writeStartElement("d0");
      // Spans are computed on the column subview before the walk, because renderMADSubview writes
      // each child's view span as its colspan.
      applySubtotalsInfo(subview, false);
      if(mNumMeasures > 0)
      {
        // Writes the cell above the row labels; it carries the text only when a total column
        // exists, otherwise it stays an empty v element.
        mXmlStreamWriter.writeStartElement("v");
        if (bHasTotalColumnBefore || bHasTotalColumnAfter)
        {
          mXmlStreamWriter.writeCharacters("Global Total");
        }
        mXmlStreamWriter.writeEndElement();
      }

      renderMADSubview(subview, viewContext, 0);
      mXmlStreamWriter.writeEndElement();
    }
    // The total column goes after the headers when requested, and also when there are no column
    // levels and no total before, so measures still get one column group. For example, with
    // mNumColumns 0 and no total before, this branch runs.
    if (mNumMeasures > 0 &&
        (bHasTotalColumnAfter || (!bHasTotalColumnBefore && mNumColumns == 0)))
    {
      renderTotalColumn();
      mColumnTuples.add(new DataTuple("root"));
      setMeasurePresenter(subview);
    }
    mXmlStreamWriter.writeEndElement();//C0
  }

  void renderMADRowSection(IViewContext viewContext)
    throws XMLStreamException
  {
    // Unlike the column section, the row section writes the total row even when there are no
    // measures.
    mXmlStreamWriter.writeStartElement("R0");
    if( bHasTotalRowBefore){
      renderTotalRow(viewContext);
    }
    if(mNumRows > 0)
    {
      mXmlStreamWriter.writeStartElement("d0");
      Summary
        globalSummary = mPresenter.getGlobalSummary();
      // Row spans are computed on the whole global summary, since the row levels hang directly
      // below it.
      applySubtotalsInfo(globalSummary, true);
      renderMADCompositeSummaryView(globalSummary, viewContext, 0);
      mXmlStreamWriter.writeEndElement();//d0
    }
    if(bHasTotalRowAfter){
      renderTotalRow(viewContext);
    }
    mXmlStreamWriter.writeEndElement();//R0
  }

  /**
   * Walks the column tree depth first. level is 0 at the root and counts column levels down to
   * mNumColumns, where the node is a leaf column group.
   */
  void renderMADSubview(Summary summaryView,
                        IViewContext viewContext,
                        int level)
    throws XMLStreamException
  {
    // At leaf depth the node's presenter is registered; the level > 0 test keeps the root from
    // being registered when there are no column levels.
    if (level >= mNumColumns && level > 0)
    {
      setMeasurePresenter(summaryView);
    }
    if (level < mNumColumns)
    {
      // With subtotal columns placed before, an inner node's presenter is registered ahead of its
      // children's, following the order in which its subtotal column is written.
      if (level > 0 && bHasSubtotalColumnBefore &&
          mCrosstabTemplate.showSubtotalColumn(level))
      {
        setMeasurePresenter(summaryView);
      }
      List<Summary>
        children = summaryView.getChildren();
      for(Summary child: children)
      {
        DataTuple
          dp = child.getViewID();
        Object
          value = dp.get(0);
        List<DataFormatter>
          fmts = mCrosstabTemplate.getColumnDataFormatters();
        // The formatter is picked by level, so a non-empty formatter list needs an entry for every
        // column level; a null or empty list means unformatted values.
        DataFormatter
          fmt = (fmts == null || fmts.size() == 0)? null: fmts.get(level);
        // The field type comes from the parent node, which describes the values of all its
        // children.
        IData.TYPE
          type = summaryView.getFieldType();

        String
          vid = DMSDataUtil.convertViewValue(value, type, fmt);
        DataTuple
          tupleID = child.getViewTupleID();
        mColumnTuples.add(tupleID);
        // Child levels are 1-based, so the subtotal for this child's level is looked up at
        // level+1.
        boolean bShowCurrentLevelSubtotal = mCrosstabTemplate.showSubtotalColumn(level+1);
        // Subtotal columns placed before (plain or outline) are written as siblings ahead of the
        // child's header cell, and never for the last column level.
        if ((level < (mNumColumns - 1))
            && bShowCurrentLevelSubtotal
            && (bSubtotalColBeforeOutline || bSubtotalColBefore))
        {
          renderSubtotalColumn(level, vid, bSubtotalColBeforeOutline, false);
        }

        mXmlStreamWriter.writeStartElement("d");
        int
          currLevel = level + 1;
        mXmlStreamWriter.writeAttribute("class", "C" + currLevel);
        int
          vs2 = child.getViewSpan();
        mXmlStreamWriter.writeAttribute("colspan", String.valueOf(vs2));
        mXmlStreamWriter.writeStartElement("v");
        // In outline-before mode the subtotal column's label already shows the value, so the
        // header cell repeats it only when that level shows no subtotal, subtotals are off, this
        // is the last level, or there are no measures.
        if(!bSubtotalColBeforeOutline){
          mXmlStreamWriter.writeCharacters(vid);
        } else if(!bShowCurrentLevelSubtotal || !bHasSubtotalColumn || currLevel == mNumColumns || mNumMeasures == 0){
          mXmlStreamWriter.writeCharacters(vid);
        }
        mXmlStreamWriter.writeEndElement();
        // An indented subtotal placed before is nested inside the header cell, after its value,
        // using the child's level.
        if (mCrosstabTemplate.showSubtotalColumn(level+1) &&
            bSubtotalColBeforeIndent && level < (mNumColumns - 1))
        {
          renderSubtotalColumn(currLevel, vid, false, true);
        }
        // Only leaf column headers get the measure label row beneath them.
        if(level == mNumColumns - 1)
        {
          renderMeasureLabels("");
        }
        // The enclosing check already ensures this holds, so every child is walked.
        if(level < mNumColumns)
        {
          renderMADSubview(child, viewContext, currLevel);
        }
        // An indented subtotal placed after goes inside the header cell once the child's subtree
        // is written, and the child's presenter is registered after its leaves' presenters.
        if (mCrosstabTemplate.showSubtotalColumn(level+1) &&
            bSubtotalColAfterIndent)
        {
          renderSubtotalColumn(currLevel, vid, false, true);
          setMeasurePresenter(child);
        }
        mXmlStreamWriter.writeEndElement();
        // A plain or outline subtotal placed after is written as a sibling once the header cell
        // closes, with the child's presenter registered just before it.
        if (mCrosstabTemplate.showSubtotalColumn(level+1) &&
            (bSubtotalColAfter || bSubtotalColAfterOutline))
        {
          setMeasurePresenter(child);
          renderSubtotalColumn(level, vid, bSubtotalColAfterOutline, false);
        }
      }
    }
  }

  /**
   * Walks the row tree depth first; once level reaches mNumRows the node is a leaf and gets one
   * row of measure cells. XMLStreamException is caught and printed here, so it does not reach
   * render.
   */
  void renderMADCompositeSummaryView(Summary summaryView,
                                     IViewContext viewContext,
                                     int level)
  {
    try {
      if (level >= mNumRows)
      {
        if (mNumMeasures > 0)
        {
          renderMeasureRow(summaryView, viewContext);
        }
      }
      else
      {
        boolean
          bDisplaySubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
        List<Summary>
          children = summaryView.getChildren();

        for(Summary child: children)
        {
          DataTuple
            dp = child.getViewID();
          mXmlStreamWriter.writeStartElement("d");

          mXmlStreamWriter.writeAttribute("class", "R" + (level + 1));
          // Only non-leaf row cells get a rowspan; leaf-level cells cover a single row.
          if (level < (mNumRows - 1))
          {
            int
              vs2 = child.getViewSpan();
            mXmlStreamWriter.writeAttribute("rowspan",
                                         String.valueOf(vs2));
          }
          Object
            value = dp.get(0);
          List<DataFormatter>
            fmts = mCrosstabTemplate.getRowDataFormatters();
          DataFormatter
            fmt = (fmts == null || fmts.size() == 0)? null: fmts.get(level);
          IData.TYPE
            type = summaryView.getFieldType();

          String
            vid = DMSDataUtil.convertViewValue(value, type, fmt);

          mXmlStreamWriter.writeStartElement("v");
          if (mNumMeasures == 0 || bSubtotalRowBefore || bSubtotalRowBeforeOutline)
          {
            mXmlStreamWriter.writeCharacters(vid);
          }
          else if (level < (mNumRows - 1))
          {
            if (bSubtotalRowBeforeOutline)
            {
              if (!bDisplaySubtotal)
              {
                mXmlStreamWriter.writeCharacters(vid);
              }
            }
            else
            {
              mXmlStreamWriter.writeCharacters(vid);
            }
          }
          else
          {
            mXmlStreamWriter.writeCharacters(vid);
          }
          mXmlStreamWriter.writeEndElement();

          // The recursion runs inside the open d element, so nested row cells are children of
          // their parent's cell.
          renderMADCompositeSummaryView(child, viewContext, level + 1);
          mXmlStreamWriter.writeEndElement();
        }
      }
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }
  }

  void renderColumnSection(IViewContext viewContext)
    throws XMLStreamException
  {
    // The view's subview holds the column levels; the walk relies on the view's own spans and
    // computes none here.
    IDataSummaryView
      subview = mGlobalSummaryView.getSubview();

    mXmlStreamWriter.writeStartElement("C0");
    if (mNumMeasures > 0 &&
        ( bHasTotalColumnBefore))
    {
      renderTotalColumn();
      //Now we need to insert the dummy Tuple Object for Global Summary.
      mColumnTuples.add(new DataTuple("root"));
      setMeasurePresenter(subview);
    }
    if (mNumColumns > 0)
    {
      mXmlStreamWriter.writeStartElement("d0");
      if(mNumMeasures > 0)
      {
        mXmlStreamWriter.writeStartElement("v");
        if (bHasTotalColumnBefore || bHasTotalColumnAfter)
        {
          mXmlStreamWriter.writeCharacters("Global Total");
        }
        mXmlStreamWriter.writeEndElement();
      }

      // Recursion starts at level 0 and fills both the header cells and mColumnTuples.
      renderSubview(subview, viewContext, 0);
      mXmlStreamWriter.writeEndElement();
    }
    if (mNumMeasures > 0 &&
        (bHasTotalColumnAfter || (!bHasTotalColumnBefore && mNumColumns == 0)))
    {
      renderTotalColumn();
      mColumnTuples.add(new DataTuple("root"));
      setMeasurePresenter(subview);
    }
    mXmlStreamWriter.writeEndElement();//C0
  }

  void renderRowSection(IViewContext viewContext)
    throws XMLStreamException
  {
    mXmlStreamWriter.writeStartElement("R0");
    if( bHasTotalRowBefore){
      renderTotalRow(viewContext);
    }
    if(mNumRows > 0)
    {
      mXmlStreamWriter.writeStartElement("d0");
      // The row walk starts from the global view itself, whose children are the first row level.
      renderCompositeSummaryView(mGlobalSummaryView, viewContext, 0);
      mXmlStreamWriter.writeEndElement();//d0
    }
    // The total row placed after is written only when there are measures to show in it.
    if(mNumMeasures > 0 &&  bHasTotalRowAfter){
      renderTotalRow(viewContext);
    }
    mXmlStreamWriter.writeEndElement();//R0
  }

  @Override
  void preRender(IViewContext viewContext)
    throws XDODmsException
  {
    // Cancellation is checked before any data is loaded or XML is written.
    checkAndThrowCancelledException();
    if (mPresenter == null)
    {
      // The view path loads the data first and then caches the summary tree that the view sections
      // walk.
      mCrosstabView.populateView(viewContext);
      mGlobalSummaryView = mCrosstabView.getDataSummaryView();
    }
    else
    {
      applyFilterAndAnalyticFunctions();
      // Both counts include the global summary as their first item, so a presenter column count of
      // 5 is logged as 4.
      int
        colCount = mPresenter.getColumnCount() - 1;//First item is global summary.
      int
        rowCount = mPresenter.getRowCount() - 1; //First item is global summary.
      sLog.info("Row Count: " + rowCount + ", Column Count: " + colCount);
    }

    mDefaultOutputFilePath = "C:/user/My Documents/crosstab_ixml.xml";
    try {
      // Report, hypercube and tree-model are left open here and closed in postRender, so render
      // writes its sections inside tree-model.
      mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
      mXmlStreamWriter.writeStartElement("Report");
      // we need to write a cacheKey in all interactive rendering
      mXmlStreamWriter.writeAttribute("cacheKey",  mCacheKey);
      mXmlStreamWriter.writeStartElement("style");
      //@TODO Need to pick a CSS Class from the List.
      String
        styleClassCollection = "";
      // All style descriptors are joined with a trailing space each; with no style classes the
      // style element is empty.
      for (CSSStyleClass styClass : mStyleClasses)
      {
        styleClassCollection += styClass.getDescriptor() + " ";
      }
      mXmlStreamWriter.writeCharacters(styleClassCollection);
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeStartElement("hypercube");
      mXmlStreamWriter.writeStartElement("tree-model");
      String
        classKey = mCrosstabTemplate.getCSSClass();
      mXmlStreamWriter.writeAttribute("class", classKey);
    } catch (XMLStreamException e) {
      String
        errLog = "Pre-Rendering Crosstab failed!";
      sLog.severe(errLog);
      throw new XDODmsException(errLog, e);
    }
  }

  @Override
  void postRender(IViewContext viewContext)
    throws XDODmsException
  {
    try {
      // Closes the three elements opened in preRender in reverse order; render must have closed
      // every element it opened.
      mXmlStreamWriter.writeEndElement();//tree-model
      mXmlStreamWriter.writeEndElement();//hypercube
      mXmlStreamWriter.writeEndElement();//Report

      mXmlStreamWriter.writeEndDocument();
      // The writer is flushed before closing so buffered output is written out.
      mXmlStreamWriter.flush();
      // @TODO Need to flush it to FileOutputStream
      mXmlStreamWriter.close();
    } catch (XMLStreamException e) {
      String
        errLog = "Post Rendering Crosstab failed!";
      sLog.severe(errLog);
      throw new XDODmsException(errLog, e);
    }
  }

  //Renders Total row element.
  protected void renderTotalRow(IViewContext viewContext)
    throws XMLStreamException
  {
    // The total row label spans one column per row level, covering all row header columns.
    mXmlStreamWriter.writeStartElement("gtd");
    mXmlStreamWriter.writeAttribute("class", "RL");
    mXmlStreamWriter.writeAttribute("colspan", String.valueOf(mNumRows));
      mXmlStreamWriter.writeStartElement("label");
      String
        label = mCrosstabTemplate.getTotalRowLabelText();
      mXmlStreamWriter.writeCharacters(label);
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeStartElement("tr");
      //Based on the Metadata from the Template
      //We have to be here in specific case where mNumColumns is 0.
      //In Normal scenario we should never be here.
      if(mNumColumns == 0)
      {
        // The global summary comes from the presenter when one exists, otherwise from the crosstab
        // view.
        DMSHelper.Summary
          globalSummary = (mPresenter == null)?
              (DMSHelper.Summary)mCrosstabView.getDataSummaryView() :
              mPresenter.getGlobalSummary();

        updateMeasureValues(globalSummary);
        List<Object>
          values = globalSummary.getAggregateValues();
        mMeasurePresenters.get(0).setValues(values);
        //Now sets it for Total case
        if (values != null)
        {
          mMeasurePresenters.get(0).setValues(values);
          mMeasurePresenters.get(0).setGlobalValues(values);
        }
      }
      // Each presenter writes its ROW_TOTAL cells in registration order, matching the column order
      // in mColumnTuples.
      for(int j = 0; j < mMeasurePresenters.size(); j++)
      {
        MeasurePresenter
          mp = mMeasurePresenters.get(j);
        mp.render(mXmlStreamWriter, viewContext, MeasurePresenter.ROW_TOTAL,
                  mCrosstabTemplate);
      }

      mXmlStreamWriter.writeEndElement();//tr
    mXmlStreamWriter.writeEndElement();//gtd
  }

  /**
   * Writes one subtotal row for a row node, and writes nothing when there are no measures.
   */
  protected void renderSubtotalRow(IDataSummaryView sv,
                                   IViewContext viewContext)
    throws XMLStreamException
  {
    if (mNumMeasures > 0)
    {
      mXmlStreamWriter.writeStartElement("std");
      int
        lvl = sv.getLevel();
      mXmlStreamWriter.writeAttribute("class", "RT" + lvl);
      // Indented subtotals sit inside the parent cell, which already takes one column, so the
      // label spans one column less.
      int
      	indentOffset =  (bSubtotalRowBeforeIndent || bSubtotalRowAfterIndent) ? 1 : 0;
      // The label spans the row header columns from this level to the last. With 3 row levels and
      // level 2 that is 3 - 2 + 1 = 2 columns, or 1 when indented.
      mXmlStreamWriter.writeAttribute("colspan",
                                      String.valueOf(mNumRows - lvl + 1 - indentOffset));
      Object
        value = sv.getViewID().get(0);
      IDataSummaryView
        parentView = sv.getParent();
      // The value's type is read from the parent view, as for the header cells.
      IData.TYPE
        valueType = parentView.getFieldType();
      List<DataFormatter>
        fmts = mCrosstabTemplate.getRowDataFormatters();
      // Subtotal levels are 1-based, so the formatter is taken at lvl - 1; a level below 1 or a
      // missing list gives no formatter.
      DataFormatter
        fmt = (lvl < 1 || fmts == null || fmts.size() == 0)? null: fmts.get(lvl - 1);
      // In outline modes the label is the formatted value itself; otherwise it is the template's
      // subtotal label text for that level.
      String
        vid = DMSDataUtil.convertViewValue(value, valueType, fmt),
        label = (!bSubtotalRowBeforeOutline && !bSubtotalRowAfterOutline) ? mCrosstabTemplate.getSubtotalRowLabelTextAt(lvl -1) : vid;
      mXmlStreamWriter.writeStartElement("label");
      mXmlStreamWriter.writeCharacters(label);
      mXmlStreamWriter.writeEndElement();

      mXmlStreamWriter.writeStartElement("v");
      mXmlStreamWriter.writeCharacters(vid);
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeStartElement("tr");
      // sv must also be a DMSHelper.Summary for this cast to succeed.
      updateMeasureValues((DMSHelper.Summary)sv);
      for(int j = 0; j < mMeasurePresenters.size(); j++)
      {
        MeasurePresenter
          mp = mMeasurePresenters.get(j);
        mp.render(mXmlStreamWriter, viewContext, MeasurePresenter.ROW_SUBTOTAL,
                  mCrosstabTemplate);
      }
      mXmlStreamWriter.writeEndElement();//tr
      mXmlStreamWriter.writeEndElement();//std
    }
  }

  @Override
  protected void renderMeasureRow(IDataSummaryView sv,
                                  IViewContext viewContext)
    throws XMLStreamException
  {
    // Measure values are refreshed from this row node before each presenter writes its ROW_MEASURE
    // cells into a single tr.
    updateMeasureValues(sv);
    mXmlStreamWriter.writeStartElement("tr");
    for(int j = 0; j < mMeasurePresenters.size(); j++)
    {
      MeasurePresenter
        mp = mMeasurePresenters.get(j);
      mp.render(mXmlStreamWriter, viewContext, MeasurePresenter.ROW_MEASURE,
                mCrosstabTemplate);
    }
    mXmlStreamWriter.writeEndElement();//tr
  }


  /**
   * Overload for DMSHelper.Summary nodes, used by the ranked layout; it renders the same
   * ROW_MEASURE cells as the view overload.
   */
  protected void renderMeasureRow(DMSHelper.Summary sv,
                                  IViewContext viewContext)
    throws XMLStreamException
  {
    updateMeasureValues(sv);
    mXmlStreamWriter.writeStartElement("tr");
    for(int j = 0; j < mMeasurePresenters.size(); j++)
    {
      MeasurePresenter
        mp = mMeasurePresenters.get(j);
      mp.render(mXmlStreamWriter, viewContext, MeasurePresenter.ROW_MEASURE,
                mCrosstabTemplate);
    }
    mXmlStreamWriter.writeEndElement();//tr
  }



  /**
   * Same column walk as renderMADSubview, applied to the crosstab view's IDataSummaryView tree;
   * the header markup, tuple order and presenter order must stay in step with it.
   */
  @Override
  void renderSubview(IDataSummaryView summaryView,
                     IViewContext viewContext,
                     int level)
    throws XMLStreamException
  {
    if (level >= mNumColumns && level > 0)
    {
      setMeasurePresenter(summaryView);
    }
    if (level < mNumColumns)
    {
      if (level > 0 && bHasSubtotalColumnBefore &&
          mCrosstabTemplate.showSubtotalColumn(level))
      {
        setMeasurePresenter(summaryView);
      }
      List<IDataSummaryView>
        children = summaryView.getChildren();
      for(IDataSummaryView child: children)
      {
        DataTuple
          dp = child.getViewID();
        Object
          value = dp.get(0);
        List<DataFormatter>
          fmts = mCrosstabTemplate.getColumnDataFormatters();
        DataFormatter
          fmt = (fmts == null || fmts.size() == 0)? null: fmts.get(level);
        IData.TYPE
          type = summaryView.getFieldType();

        String
          vid = DMSDataUtil.convertViewValue(value, type, fmt);
        DataTuple
          tupleID = child.getViewTupleID();
        mColumnTuples.add(tupleID);
        boolean bShowCurrentLevelSubtotal = mCrosstabTemplate.showSubtotalColumn(level+1);
        if ((level < (mNumColumns - 1))
            && bShowCurrentLevelSubtotal
            && (bSubtotalColBeforeOutline || bSubtotalColBefore))
        {
          //@TODO Need to render total label and value.
          renderSubtotalColumn(level, vid, bSubtotalColBeforeOutline, false);
        }

        mXmlStreamWriter.writeStartElement("d");
        int
          currLevel = level + 1;
        mXmlStreamWriter.writeAttribute("class", "C" + currLevel);
        int
          vs2 = child.getViewSpan();
        mXmlStreamWriter.writeAttribute("colspan", String.valueOf(vs2));
        mXmlStreamWriter.writeStartElement("v");
        if(!bSubtotalColBeforeOutline){
          mXmlStreamWriter.writeCharacters(vid);
        } else if(!bShowCurrentLevelSubtotal || !bHasSubtotalColumn || currLevel == mNumColumns || mNumMeasures == 0){
          mXmlStreamWriter.writeCharacters(vid);
        }
        mXmlStreamWriter.writeEndElement();
        if (mCrosstabTemplate.showSubtotalColumn(level+1) &&
            bSubtotalColBeforeIndent && level < (mNumColumns - 1))
        {
          renderSubtotalColumn(currLevel, vid, false, true);
        }
        if(level == mNumColumns - 1)
        {
          renderMeasureLabels("");
        }
        if(level < mNumColumns)
        {
          renderSubview(child, viewContext, currLevel);

        }
        if (mCrosstabTemplate.showSubtotalColumn(level+1)    &&
            bSubtotalColAfterIndent)
        {
          renderSubtotalColumn(currLevel, vid, false, true);
          setMeasurePresenter(child);
        }

        mXmlStreamWriter.writeEndElement();
        if (mCrosstabTemplate.showSubtotalColumn(level+1)    &&
            (bSubtotalColAfter || bSubtotalColAfterOutline))
        {
          setMeasurePresenter(child);
          renderSubtotalColumn(level, vid, bSubtotalColAfterOutline, false);
        }
      }
    }
  }

  /**
   * Walks the view's row tree and writes subtotal rows in up to four places for non-leaf levels:
   * before the cell as a sibling (plain or outline), inside it after the value (indent before),
   * inside it after the children (indent after), or after the cell as a sibling (plain or
   * outline).
   */
  void renderCompositeSummaryView(IDataSummaryView summaryView,
                                  IViewContext viewContext,
                                  int level)
  {
    try {
      if (level >= mNumRows)
      {
        if (mNumMeasures > 0)
        {
          renderMeasureRow(summaryView, viewContext);
        }
      }
      else
      {
        // Child levels are 1-based, so the subtotal setting is read at level + 1; it applies to
        // every child of this node.
        boolean
          bDisplaySubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
        List<IDataSummaryView>
          children = summaryView.getChildren();
        for(IDataSummaryView child: children)
        {
          DataTuple
            dp = child.getViewID();
          if (bDisplaySubtotal)
          {
            if ((bSubtotalRowBefore || bSubtotalRowBeforeOutline) && level < (mNumRows - 1))
            {
              renderSubtotalRow(child, viewContext);
            }
          }
          mXmlStreamWriter.writeStartElement("d");

          mXmlStreamWriter.writeAttribute("class", "R" + (level + 1));
          if (level < (mNumRows - 1))
          {
            int
              vs2 = child.getViewSpan();
            mXmlStreamWriter.writeAttribute("rowspan",
                                         String.valueOf(vs2));
          }
          Object
            value = dp.get(0);
          List<DataFormatter>
            fmts = mCrosstabTemplate.getRowDataFormatters();
          DataFormatter
            fmt = (fmts == null || fmts.size() == 0)? null: fmts.get(level);
          IData.TYPE
            type = summaryView.getFieldType();

          String
            vid = DMSDataUtil.convertViewValue(value, type, fmt);

          mXmlStreamWriter.writeStartElement("v");
          // The value is written when there are no measures or subtotals go before. In
          // outline-before mode a non-leaf cell omits it when a subtotal is shown, since that
          // subtotal row's label already holds the value.
          if (mNumMeasures == 0 || bSubtotalRowBefore)
          {
            mXmlStreamWriter.writeCharacters(vid);
          }
          else if (level < (mNumRows - 1))
          {
            if (bSubtotalRowBeforeOutline)
            {
              if (!bDisplaySubtotal)
              {
                mXmlStreamWriter.writeCharacters(vid);
              }
            }
            else
            {
              mXmlStreamWriter.writeCharacters(vid);
            }
          }
          else
          {
            mXmlStreamWriter.writeCharacters(vid);
          }
          mXmlStreamWriter.writeEndElement();
          if (bDisplaySubtotal && bSubtotalRowBeforeIndent && level < (mNumRows - 1))
          {
            renderSubtotalRow(child, viewContext);
          }

          // The children are written inside this cell, between the indent-before and indent-after
          // subtotal rows.
          renderCompositeSummaryView(child, viewContext, level + 1);
          if (bDisplaySubtotal && bSubtotalRowAfterIndent && level < (mNumRows - 1))
          {
            renderSubtotalRow(child, viewContext);
          }
          mXmlStreamWriter.writeEndElement();

          if (bDisplaySubtotal && (bSubtotalRowAfter || bSubtotalRowAfterOutline) && level < (mNumRows - 1))
          {
            renderSubtotalRow(child, viewContext);
          }
        }
      }
    } catch (XMLStreamException e) {
      e.printStackTrace();
    }
  }

  //Renders Measure Labels. Note before call this you have to fill the mMeasureLabels
  //field in this class. You can call it from any one of Column Subview.
  void renderMeasureLabels(String group)
    throws XMLStreamException
  {
    // With no measures nothing is written, not even the mh element.
    if (mNumMeasures > 0)
    {
      mXmlStreamWriter.writeStartElement("mh");
      for(int j = 0; j < mNumMeasures; j++)
      {
        mXmlStreamWriter.writeStartElement("v");
        // The class combines group and 1-based position, so the second measure of a subtotal group
        // gets "MLST2".
        mXmlStreamWriter.writeAttribute("class", "ML" + group + (j+1));
        String
          mlTxt = "";
        // The group selects the label list: "ST" for subtotals, "GT" for the grand total, anything
        // else for regular measures; the chosen list needs at least mNumMeasures entries.
        if ("ST".equals(group))
          mlTxt = mSubtotalMeasureLabels.get(j);
        else if ("GT".equals(group))
          mlTxt = mTotalMeasureLabels.get(j);
        else
          mlTxt = mMeasureLabels.get(j);


        mXmlStreamWriter.writeCharacters(mlTxt);
        mXmlStreamWriter.writeEndElement();
      }
      mXmlStreamWriter.writeEndElement();//mh
    }
  }

  //Renders subtotal column element.
  void renderSubtotalColumn(int level, String vid, boolean vidForLabel, boolean bIndent)
    throws XMLStreamException
  {
    if (mNumMeasures > 0)
    {
      mXmlStreamWriter.writeStartElement("stc");
      // Callers pass the parent level for plain or outline subtotals and the child level for
      // indented ones, so both get the child's class: level 0 plain and level 1 indented each give
      // "CT1".
      mXmlStreamWriter.writeAttribute("class", "CT" + (level + (bIndent? 0 : 1)));
      mXmlStreamWriter.writeAttribute("colspan", mStrNumMeasures);
      // The cell spans the column header rows from this level down. With 3 column levels and level
      // 0 it spans 3 rows; a span of 1 is left implicit.
      int
        rowSpan = mNumColumns - level;
      if(rowSpan > 1)
	    {
	      mXmlStreamWriter.writeAttribute("rowspan", String.valueOf(rowSpan));
	    }
      mXmlStreamWriter.writeStartElement("label");
      // In outline mode the value doubles as the label; otherwise the template's subtotal text for
      // the level is used.
      String
        label = vidForLabel ? vid : mCrosstabTemplate.getSubtotalColumnLabelTextAt(level);
      mXmlStreamWriter.writeCharacters(label);
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeStartElement("v");
      mXmlStreamWriter.writeCharacters(vid);
      mXmlStreamWriter.writeEndElement();

      // Subtotal columns show the subtotal measure labels beneath them.
      renderMeasureLabels("ST");
      mXmlStreamWriter.writeEndElement();
    }
  }

  /** Collect leaf nodes
   */
  private void collectLeafNodes(DMSHelper.Summary summary)
  {
    // The tree type is picked by whether the view path is in use. Leaves are appended depth first,
    // in the same left-to-right order the tree would be rendered.
    if (mGlobalSummaryView != null)
    {
      List<IDataSummaryView>
        children =  ((IDataSummaryView)summary).getChildren();
      if (children == null || children.isEmpty())
      {
        mPriorityLeaves.add(summary);
      }
      else
      {
        for (int i = 0; i < children.size(); i++)
        {
          collectLeafNodes((DMSHelper.Summary)children.get(i));
        }
      }
    }
    else
    {
      List<Summary>
        children = ((Summary)summary).getChildren();
      if (children == null || children.isEmpty())
      {
        mPriorityLeaves.add(summary);
      }
      else
      {
        for (int i = 0; i < children.size(); i++)
        {
          collectLeafNodes(children.get(i));
        }
      }
    }
  }

  private List<PriorityRecord> makePriorityList(int measureIndex)
  {
    // The predicate's value is the N in top or bottom N and sets the buffer size.
    int
      bufferSize = Integer.valueOf(mTopOrBottomPredicate.getValue());
    // Only BOTTOM_N reverses the order; any other operator ranks in natural order.
    boolean
      naturalOrder = mTopOrBottomPredicate.getOperator()!= IPredicate.OPERATOR.BOTTOM_N;
    PriorityRecordBuffer
      pb = new PriorityRecordBuffer(bufferSize, naturalOrder);

    // Each leaf is ranked by its aggregate at measureIndex and stored as the record; ranking and
    // trimming are left to PriorityRecordBuffer.
    for (DMSHelper.Summary sv: mPriorityLeaves)
    {
      Object
        v = sv.getAggregateValues().get(measureIndex);
      pb.insert(v, sv);
    }
    return pb.getPriorityRecordList();
  }

  private String getLabels(Object sv)
  {
     // Builds a single label from the leaf's whole view ID path, because the ranked layout shows
     // one flat level. Null values become empty text, so "East", null, "Q1" gives "East--Q1".
     DataTuple[]
       dps = ((DMSHelper.Summary)sv).getViewIDPath();
     String
       vid = "";
     for (int i = 0; i < dps.length; i++)
     {
       Object
         v = dps[i].get(0);
       if (i == 0)
       {
         vid = (v != null)? v.toString(): "";
       }
       else
       {
         vid += (mLabelSeparator + (v != null ? v.toString() : ""));
       }
     }
    return vid;
  }

  private int getViewSpan(DMSHelper.Summary sv)
  {
    // mGlobalSummary is set only on the presenter path, so it decides which span accessor applies.
    if (mGlobalSummary != null)
    {
      return ((Summary)sv).getViewSpan();
    }
    return ((IDataSummaryView)sv).getViewSpan();
  }

  private void renderTopOrBottomElements(IViewContext viewContext, int measureIndex)
    throws XDODmsException, XMLStreamException
  {
    // With a presenter the Summary tree is used; otherwise the crosstab view's tree is.
    if (mPresenter != null)
    {
      mGlobalSummary = mPresenter.getGlobalSummary();
    }

    // The subview is the column part of the tree; the total column's presenter is registered from
    // it.
    DMSHelper.Summary
      globalSubview = (mGlobalSummary != null) ?
                        ((CompositeSummary)mGlobalSummary).getSubview() :
                         (DMSHelper.Summary) mGlobalSummaryView.getSubview();

    // Rows only: the row leaves are ranked, the header holds just the total column, and each
    // ranked leaf becomes one R1 cell with its joined label and measure row, followed by the total
    // row.
    if (mNumRows > 0)
    {
      DMSHelper.Summary
        summary = (mGlobalSummary != null) ?
                    mGlobalSummary :
                    (DMSHelper.Summary) mGlobalSummaryView;

      collectLeafNodes(summary);

      List<PriorityRecord>
        records =  makePriorityList(measureIndex);

      mXmlStreamWriter.writeStartElement("C0");
      renderTotalColumn();
      // The "root" tuple matches the single total column, as in the normal column section.
      mColumnTuples.add(new DataTuple("root"));
      setMeasurePresenter(globalSubview);
      mXmlStreamWriter.writeEndElement();

      mXmlStreamWriter.writeStartElement("R0");
      mXmlStreamWriter.writeStartElement("d0");
      for (PriorityRecord pr: records)
      {
         DMSHelper.Summary
           sv = (DMSHelper.Summary)pr.getRecord();
         mXmlStreamWriter.writeStartElement("d");

         //The Depth is always going to be 1 when row labels
         //is 1 or before shuffling in case of CT.
         mXmlStreamWriter.writeAttribute("class", "R1");

         int
           vs2 = getViewSpan(sv);
         mXmlStreamWriter.writeAttribute("rowspan",  String.valueOf(vs2));
         String
           vid = getLabels(sv);
         mXmlStreamWriter.writeStartElement("v");
         mXmlStreamWriter.writeCharacters(vid);
         mXmlStreamWriter.writeEndElement();

         // The measure row sits inside the leaf's d element, as in the full row walk.
         renderMeasureRow(sv, viewContext);
         mXmlStreamWriter.writeEndElement();
      }
      mXmlStreamWriter.writeEndElement();
      renderTotalRow(viewContext);
      mXmlStreamWriter.writeEndElement();
    }
    else if (mNumColumns > 0)
    {
      DMSHelper.Summary
        summary = (mGlobalSummary != null) ?
                   ((CompositeSummary)mGlobalSummary).getSubview() :
                   (DMSHelper.Summary) mGlobalSummaryView.getSubview();
      collectLeafNodes(summary);
      List<PriorityRecord>
        records =  makePriorityList(measureIndex);

      mXmlStreamWriter.writeStartElement("C0");
      mXmlStreamWriter.writeStartElement("d0");
      if(mNumMeasures > 0)
      {
        mXmlStreamWriter.writeStartElement("v");
        mXmlStreamWriter.writeCharacters("Global Total");
        mXmlStreamWriter.writeEndElement();
      }

      for (PriorityRecord pr: records)
      {
         DMSHelper.Summary
           sv = (DMSHelper.Summary)pr.getRecord();
         String
           vid = getLabels(sv);

         DataTuple
           tupleID = sv.getViewTupleID();
         // Tuples are appended in ranked order so that the presenters registered below line up
         // with their header cells.
         mColumnTuples.add(tupleID);

         mXmlStreamWriter.writeStartElement("d");
         mXmlStreamWriter.writeAttribute("class", "C" + 1);
         int
           vs2 = getViewSpan(sv);
         mXmlStreamWriter.writeAttribute("colspan", String.valueOf(vs2));
         mXmlStreamWriter.writeStartElement("v");
         mXmlStreamWriter.writeCharacters(vid);
         mXmlStreamWriter.writeEndElement();
         renderMeasureLabels("");
         setMeasurePresenter(sv);
         mXmlStreamWriter.writeEndElement();
      }
      mXmlStreamWriter.writeEndElement();

      if(mNumMeasures > 0)
      {
        renderTotalColumn();
        mColumnTuples.add(new DataTuple("root"));
        setMeasurePresenter(globalSubview);
      }
      mXmlStreamWriter.writeEndElement();

      mXmlStreamWriter.writeStartElement("R0");
      renderTotalRow(viewContext);
      mXmlStreamWriter.writeEndElement();
    }
  }

  @Override
  void render(IViewContext viewContext)
    throws XDODmsException
  {

    try {
      checkAndThrowCancelledException();
      // The ranked layout is used only when exactly one of rows or columns has levels; with both
      // or neither, the full sections are rendered even under a top or bottom filter.
      if (mTopOrBottomPredicate != null &&
          ( (mNumColumns == 0 && mNumRows > 0) || (mNumRows == 0 && mNumColumns > 0)))
      {
        //@TODO Need to get the measure index to compare here.
        renderTopOrBottomElements(viewContext, 0);
      }
      else
      {
        // A null presenter means the crosstab view was populated in preRender, so the view
        // sections run; otherwise the MAD sections walk the presenter's Summary tree.
        if (mPresenter == null)
        {
          renderColumnSection(viewContext);
          renderRowSection(viewContext);
        }
        else
        {
          renderMADColumnSection(viewContext);
          renderMADRowSection(viewContext);
        }
      }
    } catch (XMLStreamException e) {
      // XMLStreamException is printed and not rethrown, so postRender still runs.
      e.printStackTrace();
    }
  }

  //Renders Total Column element.
  void renderTotalColumn()
    throws XMLStreamException
  {
    // The grand total header spans one column per measure and, when column levels exist, all
    // column header rows.
    mXmlStreamWriter.writeStartElement("gtc");
      mXmlStreamWriter.writeAttribute("class", "CL");
      mXmlStreamWriter.writeAttribute("colspan", mStrNumMeasures);
      if(mNumColumns > 0)
      {
        mXmlStreamWriter.writeAttribute("rowspan", mStrNumColumns);
      }
      mXmlStreamWriter.writeStartElement("label");
        String
          label = mCrosstabTemplate.getTotalColumnLabelText();
        mXmlStreamWriter.writeCharacters(label);
      mXmlStreamWriter.writeEndElement();
      // The total column shows the grand total measure labels beneath it.
      renderMeasureLabels("GT");

    mXmlStreamWriter.writeEndElement();
  }

  @Override
  public IRenderer.OUTPUT_TYPE getOutputType()
  {
    // Tells callers that this renderer produces interactive crosstab output.
    return IRenderer.OUTPUT_TYPE.IR_CROSSTAB;
  }
}
