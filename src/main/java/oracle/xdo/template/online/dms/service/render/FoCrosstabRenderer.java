/*
 * Renders a crosstab view as an XSL-FO table through the XML stream writer inherited from
 * FoViewRenderer. The constructor copies counts, subtotal placement and subtotal flags from the
 * template and from a helper CrosstabRenderer, and precomputes header and label cell attributes
 * with some borders removed for outline subtotals. render fills the data view, builds the helper's
 * measure presenter list by walking the column tree, then writes table-column widths, the
 * table-header and the table-body in that order. The presenter list is shared state: it must be
 * built before widths, header rows and data rows read it, and its order fixes the left-to-right
 * order of data columns.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.ICrosstabView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

/*
 * Concrete implementation of crosstab renderer
 * to render as an XSL-FO table
 */
public class FoCrosstabRenderer extends FoViewRenderer {
  /**
   * Receives the accumulated progress log when render fails.
   */
  protected static Logger sLog =
    DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
  /**
   * The data view from the base class, cast once so the crosstab-specific calls are available.
   */
  ICrosstabView mCrosstabView = null;
  /**
   * Helper that holds the measure presenters, the global row summary view and the subtotal and
   * total flags this renderer reads.
   */
  CrosstabRenderer mCrosstabRenderer = null;
  CrosstabTemplate mCrosstabTemplate = null;
  /**
   * Per-level attribute maps keyed by level starting at 0, built by transformProperties; null when
   * the template supplies no attributes.
   */
  Map<Integer, Map<String, String>> mColumnHeaderProperties = null;
  Map<Integer, Map<String, String>> mRowHeaderProperties = null;
  Map<Integer, Map<String, String>> mMeasureHeaderProperties = null;
  /**
   * Label cell attributes converted from the template; the subtotal ones also have one border
   * removed for outline placement.
   */
  Map<String, String> mSubtotalRowLabelProperties = null;
  Map<String, String> mTotalRowLabelProperties = null;
  Map<String, String> mSubtotalColLabelProperties = null;
  Map<String, String> mTotalColLabelProperties = null;
  /**
   * Per-level subtotal label attributes from the template; the row list is read at index lvl - 1
   * in renderSubtotalPreceedingCell.
   */
  List<Map<String, String>> mSubtotalRowLabelAttrsList = null;
  List<Map<String, String>> mSubtotalColLabelAttrsList = null;
  /**
   * Field counts from the template; mNumRows is also the number of row header columns and
   * mNumColumns the number of column header rows.
   */
  int mNumRows = 0;
  int mNumColumns = 0;
  int mNumMeasures = 0;
  int mColumnNodeCoverCount = -1;

  /**
   * Subtotal placements that drive every switch on row and column layout below.
   */
  CrosstabTemplate.SUBTOTAL mSubtotalRow = null;
  CrosstabTemplate.SUBTOTAL mSubtotalColumn = null;
  /**
   * The constructor overwrites all of these with the values computed by the helper, so the initial
   * values are never used in rendering.
   */
  boolean bSubtotalRowAfter = false;
  boolean bSubtotalRowAfterIndent = false;
  boolean bSubtotalRowAfterOutline = false;
  boolean bSubtotalRowBefore = false;
  boolean bSubtotalRowBeforeIndent = false;
  boolean bSubtotalRowBeforeOutline = true;

  /**
   * Replaced by the helper's lists in the constructor; bShowRowSubtotals is read by level index in
   * renderMeasureRow.
   */
  List<Boolean> bShowRowSubtotals = new ArrayList<Boolean>();
  List<Boolean> bShowColumnSubtotals = new ArrayList<Boolean>();

  /**
   * constructor
   */
  FoCrosstabRenderer(CrosstabTemplate template,
    FoDocumentRenderer owner) {
    super(template, owner);
    // Relies on the base constructor having set mDataView from the template, so super must run
    // first.
    mCrosstabView = (ICrosstabView)mDataView;
    mCrosstabTemplate = template;
    mCrosstabRenderer = new CrosstabRenderer(mCrosstabView, template);
    mSubtotalRowLabelAttrsList = mCrosstabTemplate.getSubtotalRowLabelAttrsList();
    mSubtotalColLabelAttrsList = mCrosstabTemplate.getSubtotalColLabelAttrsList();
    mNumRows = template.getRowFieldCount();
    mNumColumns = template.getColumnFieldCount();
    mNumMeasures = template.getMeasureFieldCount();
    mSubtotalColumn = mCrosstabTemplate.subtotalColumn();
    mSubtotalRow = mCrosstabTemplate.subtotalRow();

    // Copied after the helper is constructed so they hold the values it derived from the template.
    bSubtotalRowAfter = mCrosstabRenderer.bSubtotalRowAfter;
    bSubtotalRowAfterIndent = mCrosstabRenderer.bSubtotalRowAfterIndent;
    bSubtotalRowAfterOutline = mCrosstabRenderer.bSubtotalRowAfterOutline;
    bSubtotalRowBefore = mCrosstabRenderer.bSubtotalRowBefore;
    bSubtotalRowBeforeIndent = mCrosstabRenderer.bSubtotalRowBeforeIndent;
    bSubtotalRowBeforeOutline = mCrosstabRenderer.bSubtotalRowBeforeOutline;

    // Must come after mSubtotalRow, mSubtotalColumn and the field counts are assigned, because the
    // transform methods switch on the placements and compare levels with mNumRows and mNumColumns.
    mRowHeaderProperties = transformProperties(mCrosstabTemplate.getRowHeaderAttrs(), true);
    mColumnHeaderProperties = transformProperties(mCrosstabTemplate.getColumnHeaderAttrs(), false);
    mSubtotalRowLabelProperties =
        transformSubtotalLabelProperties(mCrosstabTemplate.getSubtotalRowLabelAttrs(), true);
    mTotalRowLabelProperties =
        transformTotalLabelProperties(mCrosstabTemplate.getTotalRowLabelAttrs());
    mSubtotalColLabelProperties =
        transformSubtotalLabelProperties(mCrosstabTemplate.getSubtotalColLabelAttrs(), false);
    mTotalColLabelProperties =
        transformTotalLabelProperties(mCrosstabTemplate.getTotalColLabelAttrs());

    // Gives the helper the field views of the component data for its dynamic format masking.
    Map<String, IDataFieldView> vmap = mComponentData.getDataFieldViewMap();
    mCrosstabRenderer.setDynamicFormatMaskingViews(vmap);
    bShowRowSubtotals = mCrosstabRenderer.bShowRowSubtotals;
    bShowColumnSubtotals = mCrosstabRenderer.bShowColumnSubtotals;
  }

  /*
   * Convert attrs to CSS attrs and calculate proper border per template configuration
   */
  private Map<Integer, Map<String, String>> transformProperties(Map<Integer, Map<String, String>> props,boolean isRow) {
    // Returns null when props is null; otherwise a TreeMap ordered by level.
    Map<Integer, Map<String, String>> out = null;
    if (props != null) {
      out = new TreeMap<Integer, Map<String, String>>();
      Map<String, String> defaultCellAttrs = mCrosstabTemplate.getDefaultCellAttrs();
      for (Map.Entry<Integer, Map<String, String>> ent : props.entrySet()) {
        // Each level's attributes are merged with the template's default cell attributes before
        // any border is removed.
        Map<String, String> attrs =DMSDataUtil.transformAttrs(ent.getValue(), defaultCellAttrs);
        int lvl = ent.getKey();
        // The map is stored before it is edited, but the removals below act on the same object, so
        // they reach the stored entry.
        out.put(lvl, attrs);
        // Example with mNumRows = 3 and AFTER_OUTLINE: levels 0 and 1 lose border-bottom and level
        // 2, the innermost, keeps it; with BEFORE_OUTLINE a level loses border-top only if the
        // next level shows subtotals.
        if( isRow ) {
          switch (mSubtotalRow) {
            case BEFORE_OUTLINE:
              if(lvl < mNumRows -1 && mCrosstabTemplate.showSubtotalRow(lvl+1))
                attrs.remove("border-top");
              break;
            case AFTER_OUTLINE:
              if(lvl < mNumRows -1)
                attrs.remove("border-bottom");
              break;
            default:
              break;
            }
        } else {
          switch (mSubtotalColumn) {
            case BEFORE_OUTLINE:
              if(lvl < mNumColumns -1 && mCrosstabTemplate.showSubtotalColumn(lvl+1))
                attrs.remove("border-left");
              break;
            case AFTER_OUTLINE:
              if(lvl < mNumColumns -1)
                attrs.remove("border-right");
              break;
            default:
              break;
            }
        }

      }
    }
    return out;
  }

  /*
   * Convert attrs to CSS attrs and calculate proper border for subtotal label
   * per template configuration
   */
  private Map<String, String> transformSubtotalLabelProperties(Map<String, String> props, boolean isRow) {
    //clone a new map because map copied from template should not be changed
    Map<String, String> out = new TreeMap<String, String>(props);
    // Row and column header borders are adjusted the opposite way to transformProperties: a label
    // placed before its group loses its bottom or right border, one placed after loses its top or
    // left border.
    Map<String, String> defaultCellAttrs = mCrosstabTemplate.getDefaultCellAttrs();
    out = DMSDataUtil.transformAttrs(out, defaultCellAttrs);
    if( isRow) {
      switch (mSubtotalRow) {
        case BEFORE_OUTLINE:
          out.remove("border-bottom");
          break;
        case AFTER_OUTLINE:
          out.remove("border-top");
          break;
        default:
          break;
      }
    } else {
      switch (mSubtotalColumn) {
        case BEFORE_OUTLINE:
          out.remove("border-right");
          break;
        case AFTER_OUTLINE:
          out.remove("border-left");
          break;
        default:
          break;
      }
    }
    return out;
  }

  /*
   * Convert attrs to CSS attrs for total label
   * per template configuration
   */
  private Map<String, String> transformTotalLabelProperties(Map<String, String> props) {
    //clone a new map because map copied from template should not be changed
    Map<String, String> out = new TreeMap<String, String>(props);
    // Total labels get the same attribute conversion but no border adjustment.
    Map<String, String> defaultCellAttrs = mCrosstabTemplate.getDefaultCellAttrs();
    out = DMSDataUtil.transformAttrs(out, defaultCellAttrs);
    return out;
  }

  /**
   * Walk the column section down to the leaves, adding a column presenter
   * for each view; subtotal presenters go before or after their children
   * depending on the subtotal column display
   */
  private void addColumnMeasureRenderer(IDataSummaryView view) {
    // Inner levels (below mNumColumns) get a subtotal presenter before or after their children
    // depending on the display prefix; leaves get one presenter each. Example with two column
    // fields and "after": parent A with children a1 and a2 yields a1, a2, A. A display starting
    // with neither prefix adds presenters for leaves only.
    if (view.getLevel() < mNumColumns) {
      if(mCrosstabTemplate.subtotalColumnDisplay().startsWith("before"))
        mCrosstabRenderer.addColumnPresenter(view);

      List<IDataSummaryView> children = view.getChildren();
      if (children != null && children.size() > 0) {
        int sz = children.size();
        for (int j = 0; j < sz; j++) {
          IDataSummaryView child = children.get(j);
          addColumnMeasureRenderer(child);
        }
      }

     if(mCrosstabTemplate.subtotalColumnDisplay().startsWith("after"))
        mCrosstabRenderer.addColumnPresenter(view);
    } else {
      mCrosstabRenderer.addColumnPresenter(view);
    }
  }

  /**
   * Render the crosstab as an FO table
   */
  @Override
  public void render(IViewAccessor viewAccessor) throws XDODmsException {
    // A fresh list per call keeps presenters from an earlier render out of this one.
    mCrosstabRenderer.mMeasurePresenters = new ArrayList<MeasurePresenter>();
    viewAccessor = deriveCurrentViewAccessor(viewAccessor);
    // Fills the summary view tree before anything reads the global summary view or the column
    // tree.
    mCrosstabView.populateView(null);
    mCrosstabRenderer.mGlobalSummaryView = mCrosstabView.getDataSummaryView();
    // The log grows after each finished step, so a failure message shows how far rendering got.
    String renderProcessLog = "Pivot Table succeeded in populateView()!\n";
    renderProcessLog += " Crosstab rows: " + mNumRows;
    renderProcessLog += "\n Crosstab cols: " + mNumColumns;
    renderProcessLog += "\n Crosstab measures: " + mNumMeasures;

    try {
      //<fo:block>
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
      //<xdofo:horizontal-break-table>
      mXmlStreamWriter.writeStartElement("xdofo:horizontal-break-table");
      //<fo:table>
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
      // Accessibility attributes on fo:table: a summary, the row header text and the count of row
      // header columns.
      String tblSummary = mCrosstabTemplate.getSummaryForAccessibility();
      mXmlStreamWriter.writeAttribute("xdofo:table-summary", tblSummary);
      //<xdofo:acc-row-header> & <xdofo:row-header-count>
      String accRowHeader = mCrosstabTemplate.getAccRowHeaderForAccessibility();
      mXmlStreamWriter.writeAttribute("xdofo:acc-row-header", accRowHeader);
      mXmlStreamWriter.writeAttribute("xdofo:row-header-count", String.valueOf(mNumRows));

      //generate measure headers as array of presenter - for rendering using DATA directly
      generateColumnMeasureHeaders();
      renderProcessLog += "\n generateColumnMeasureHeaders() succeeded...\n";
      // Needs the presenter count, so it must follow generateColumnMeasureHeaders; XSL-FO also
      // requires table-column elements before table-header and table-body.
      renderColumnSectionWidths();
      renderProcessLog += "renderColumnSectionWidths() succeeded...\n";

      renderColumnSection();
      renderProcessLog += "renderColumnSection() succeeded...\n";

      renderRowSection();
      //</fo:table>
      mXmlStreamWriter.writeEndElement();
      //</xdofo:horizontal-break-table>
      mXmlStreamWriter.writeEndElement();
      //</fo:block>
      mXmlStreamWriter.writeEndElement();

    } catch (XMLStreamException e) {
      // Stream write errors are rethrown carrying the log only; any other exception is also
      // attached as the cause.
      String errLog = "Rendering table failed in writing xml.";
      renderProcessLog += errLog;
      sLog.severe(renderProcessLog);
      throw new XDODmsException(renderProcessLog);
    } catch (Exception ex){
      String errLog = "Rendering the pivot table failed unexpectedly!";
      renderProcessLog += errLog;
      sLog.severe(renderProcessLog);
      throw new XDODmsException(renderProcessLog,ex);
    }
  }

  /**
   *  Render total row in row section
   **/
  private void renderTotalRow() throws  XMLStreamException {
    //<table-row>
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
     //<table-cell>
    Map<String, String> totalProps = mCrosstabTemplate.getFoTotalRowLabelAttrs();
    // The label cell spans all mNumRows header columns, then every presenter adds its ROW_TOTAL
    // cells; attributes come from getFoTotalRowLabelAttrs.
    String totalLabel = mCrosstabTemplate.getTotalRowLabelText();
    renderHeaderValue(totalProps, 1, mNumRows, totalLabel,false );
    List<MeasurePresenter> presenters =mCrosstabRenderer.mMeasurePresenters;
    for (MeasurePresenter presenter : presenters) {
      presenter.renderFoCells(mXmlStreamWriter,MeasurePresenter.ROW_TOTAL,mCrosstabTemplate);
    }

    //</table-row>
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * Used in AFTER_OUTLINE mode. For a first child it first recurses to the parent so ancestor
   * cells, which span their view's rows, are written at the start of their first row. Example with
   * mNumRows = 2: a leaf at level 2 recurses to its level-1 parent, which writes one cell spanning
   * the parent's rows with level-0 attributes; the leaf itself adds nothing, since
   * renderMeasureRow writes its cell.
   */
  private void renderStartEmptyCell(IDataSummaryView sv) throws XMLStreamException {
    int lvl = sv.getLevel();
    if (lvl > 1 && sv.getSelfPosition() == 0) {
      renderStartEmptyCell(sv.getParent());
    }
    if (lvl < mNumRows) {
      String val = "";
      // Levels that show subtotals leave this cell empty because the AFTER_OUTLINE subtotal row
      // after the group carries the value.
      if (!mCrosstabTemplate.showSubtotalRow(lvl)) {
        val = convertHeaderValue(lvl, sv.getViewID(),true);
      }
      renderHeaderValue(mRowHeaderProperties.get(lvl - 1), sv.getViewSpan(), 1, val,false);
    }
  }

  /**
   * Same recursion as renderStartViewCell, but writes the raw serialized value with no formatter;
   * used for NONE, AFTER and AFTER_INDENT.
   */
  private void renderStartViewCell(IDataSummaryView sv) throws XMLStreamException
  {
    int lvl = sv.getLevel();

    if (lvl > 1 && sv.getSelfPosition() == 0) {
      renderStartViewCell(sv.getParent());
    }
    if (lvl < mNumRows) {
      DataTuple viewID =sv.getViewID();
      renderHeaderValue(mRowHeaderProperties.get(lvl - 1), sv.getViewSpan(), 1,
                        viewID.serializeAt(0),viewID.get(0) instanceof Double);
    }
  }

  /**
   * Used in the BEFORE modes, starting from the parent of a group's first leaf. In BEFORE_INDENT
   * the subtotal check looks one level up (lvl0 = lvl - 1).
   */
  private void renderPrevViewCell(IDataSummaryView sv) throws XMLStreamException
  {
    int lvl = sv.getLevel();
    int lvl0 = bSubtotalRowBeforeIndent ? lvl - 1 : lvl;

    // Recursion stops at a level that shows subtotals, leaving the parent's cell to the subtotal
    // row that renderCompositeSummaryView writes ahead of the group.
    if (lvl > 1 && sv.getSelfPosition() == 0 &&
        !mCrosstabTemplate.showSubtotalRow(lvl0)) {
      IDataSummaryView parent = sv.getParent();
      renderPrevViewCell(parent);
    }
    if (lvl < mNumRows) {
      DataTuple viewID =sv.getViewID();
      String value = !bSubtotalRowBeforeOutline  && !bSubtotalRowBeforeIndent ?  convertHeaderValue(lvl,viewID,true) :"";
      if (!mCrosstabTemplate.showSubtotalRow(lvl)) {
        value = convertHeaderValue(lvl,viewID,true);
      }
      renderHeaderValue(mRowHeaderProperties.get(lvl - 1), sv.getViewSpan(), 1, value,viewID.get(0) instanceof Double);
    }
  }

  /**
   * Writes the header cells of a subtotal row in the BEFORE modes. For a first child it writes the
   * parent's cell (value only in plain BEFORE, nothing in indent mode) or recurses to the parent
   * when that level shows no subtotals.
   */
  private void renderSubtotalPreceedingCell(IDataSummaryView sv)  throws  XMLStreamException {

    int lvl = sv.getLevel();
    DataTuple viewID = sv.getViewID();
    Object objVal = viewID.get(0);
    String value = "";
    if (lvl > 1) {
      int parentLvl = lvl - 1;
      IDataSummaryView parent = sv.getParent();
      if (sv.getSelfPosition() == 0) {
        String parentValue = "";
        if (mCrosstabTemplate.showSubtotalRow(parentLvl)) {
          if (!bSubtotalRowBeforeIndent) {
            if (bSubtotalRowBefore && parentLvl > 0) {
              DataTuple parentID = sv.getParent().getViewID();
              parentValue = convertHeaderValue(parentLvl, parentID, true);
            }
            renderHeaderValue(mRowHeaderProperties.get(parentLvl - 1), parent.getViewSpan(), 1,
                              parentValue,objVal instanceof Double);

          }
        } else {
          renderSubtotalPreceedingCell(parent);
        }
      }
    }

    // Views count levels from 1 while formatter lists count from 0, hence lvl - 1.
    value = convertHeaderValue(lvl-1,viewID,true);
    if (mCrosstabTemplate.showSubtotalRow(lvl)) {
      String subtotal = mCrosstabTemplate.getSubtotalRowLabelTextAt(lvl - 1);
      // Indent mode writes the value over the view's rows and then the label over the remaining
      // mNumRows - lvl columns; otherwise one cell spans mNumRows - lvl + 1 columns. Example with
      // mNumRows = 3 and lvl = 1 in plain BEFORE: a single cell three columns wide showing the
      // subtotal label.
      if (bSubtotalRowBeforeIndent) {
        renderHeaderValue(mSubtotalRowLabelProperties, sv.getViewSpan(), 1, value,objVal instanceof Double);
        renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl, subtotal,objVal instanceof Double);
      }

      else {
        if (!bSubtotalRowBeforeOutline) {
          value = subtotal;
        }
        
        Map<String, String> attrs = mSubtotalRowLabelAttrsList.get(lvl - 1);
        renderHeaderValue(attrs, 1, mNumRows - lvl + 1, value,objVal instanceof Double);
      }
    }
    else {
      int idx = lvl > 0 ? lvl - 1 : 0;
      Map<String, String> rhPros = mRowHeaderProperties.get(idx);
      renderHeaderValue(rhPros, sv.getViewSpan(), 1, value,objVal instanceof Double);
    }
  }

  /**
   * Convert raw view value to its display format
   * level starts from 0!
   */
  private String convertHeaderValue(int level, DataTuple tp, boolean isRow) {
    // Booleans use valueToString, other non-dates are serialized and passed through the level's
    // formatter, and dates are converted with it; a null value, or a null or empty formatter list,
    // gives an empty string or the unformatted text.
    String val = "";
    Object value = tp.get(0);
    if (value != null) {
      // then this is boolean value layout
      if (value instanceof Boolean) {
        val = DMSDataUtil.valueToString(value);
      } else {
        List<DataFormatter> fmts = isRow?
          mCrosstabTemplate.getRowDataFormatters():mCrosstabTemplate.getColumnDataFormatters();
        DataFormatter fmt = (fmts == null || fmts.size()== 0) ? null : fmts.get(level);
        if (!(value instanceof Date)) {
          // Set before the formatter check so values at levels without a formatter still show
          // their serialized text.
          val = tp.serializeAt(0);
          if (fmt != null) {
            // MIN_VALUE numbers stand for null values
            if (value instanceof Number
              && ((value instanceof Double
                    && ((Double)value).doubleValue() == Double.MIN_VALUE)
                                             || (value instanceof Integer
                    && ((Integer)value).intValue() ==
                       Integer.MIN_VALUE) ||
                                                 (value instanceof Long
                                                    && ((Long)value).longValue() ==
                                                       Long.MIN_VALUE))) {
              val = "";
            } else {
              val = fmt.apply(val);
            }
          }
        } else if (value != IData.DATE_NULL) {

          val = DMSDataUtil.convertViewValue(value, IData.TYPE.DATE, fmt);

        }
      }
    }
    return val;
  }

  private void renderMeasureRow(IDataSummaryView sv) throws XMLStreamException
  {
    // Writes one leaf row: ancestor header cells as the placement requires, the leaf's own header
    // cell, then the ROW_MEASURE cells of every presenter.
    int position = sv.getSelfPosition();
    //<table-row>
  mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");

    // Loads this view's values into the presenters before any of their cells are written.
    mCrosstabRenderer.updateMeasureValues(sv);
    DataTuple viewID = sv.getViewID();

    // Index of the innermost row field, used for the leaf's attributes and formatter; 0 when there
    // are no row fields.
    int index = mNumRows > 0 ? mNumRows - 1 : 0;
    Map<String, String> props = mRowHeaderProperties.get(index);
    IDataSummaryView parentView = null;
    String value = "";
    IDataSummaryView prevView = null;

    // The BEFORE modes write ancestor cells only for a group's first leaf (position 0), since
    // those cells span the following rows; BEFORE_INDENT also skips them when the level above the
    // leaf shows subtotals.
    switch (mSubtotalRow)  {
      case BEFORE_OUTLINE :
        parentView = sv.getParent();
        if (position == 0) {
          DataTuple parenViewID = parentView.getViewID();
          value = convertHeaderValue(index - 1,parenViewID,true);
          prevView = parentView;
          renderPrevViewCell(prevView);
        }
        break;
      case AFTER_OUTLINE :
        renderStartEmptyCell(sv);
        break;
      case NONE :
      case AFTER :
      case AFTER_INDENT :
        renderStartViewCell(sv);
        break;
      case BEFORE :
        parentView = sv.getParent();
        if (position == 0) {
          DataTuple parenViewID = parentView.getViewID();
          value = convertHeaderValue(index - 1,parenViewID,true);
          prevView = parentView;
          renderPrevViewCell(prevView);
        }
        break;
      case BEFORE_INDENT :
        parentView = sv.getParent();
        if (position == 0) {

          DataTuple parenViewID = parentView.getViewID();
          value = convertHeaderValue(index - 1,parenViewID,true);

          prevView = parentView;
          if (!bShowRowSubtotals.get(index - 1))
            renderPrevViewCell(prevView);
        }
        break;
      default :
        break;
    }

    // The leaf cell always spans one row and one column.
    value = convertHeaderValue(index,viewID,true);
    //Render Current Cell
    renderHeaderValue(props, 1, 1, value, viewID.get(0) instanceof Double);
    List<MeasurePresenter> presenters = mCrosstabRenderer.mMeasurePresenters;
    for (MeasurePresenter presenter : presenters) {
      presenter.renderFoCells(mXmlStreamWriter,MeasurePresenter.ROW_MEASURE,mCrosstabTemplate);
    }
    //</table-row>
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * Writes an empty table-row when there are no measures.
   */
  private void renderSubtotalRow(IDataSummaryView sv) throws XMLStreamException
  {
    //<table-row>
  mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
    int lvl = sv.getLevel();
    if (mNumMeasures > 0) {
      DataTuple viewID = sv.getViewID();
      Object objVal = sv.getViewID().get(0);
      String value = "";
      String vid = convertHeaderValue(lvl,viewID,true);
      // Plain placements show the template's subtotal label text; outline placements show the
      // formatted group value.
      String label =
          !bSubtotalRowBeforeOutline && !bSubtotalRowAfterOutline ? mCrosstabTemplate.getSubtotalRowLabelTextAt(lvl -
                                                                                                     1) :
          vid;
      // Example with mNumRows = 3 and lvl = 1: AFTER and AFTER_OUTLINE cells span three columns,
      // AFTER_INDENT spans two.
      switch (mSubtotalRow) {
      case BEFORE_OUTLINE :
        renderSubtotalPreceedingCell(sv);
        break;
      case AFTER_OUTLINE :
        // <table-cell>
        value = convertHeaderValue(lvl,viewID,true);
        renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl + 1, value,objVal instanceof Double);
        break;
      case AFTER :
        renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl + 1, label,false);
        break;
      case AFTER_INDENT :
        renderHeaderValue(mSubtotalRowLabelProperties, 1, mNumRows - lvl, label,false);
        break;
      case BEFORE :
        renderSubtotalPreceedingCell(sv);
        break;
      case BEFORE_INDENT : {
        // In BEFORE_INDENT only levels strictly between 0 and mNumRows get preceding cells.
        if(lvl < mNumRows && lvl >0)
          renderSubtotalPreceedingCell(sv);
        break;
        }
      default :
      }
      // Subtotal values are loaded after the header cells and written as ROW_SUBTOTAL cells by
      // every presenter.
      mCrosstabRenderer.updateMeasureValues(sv);
      List<MeasurePresenter> presenters =mCrosstabRenderer.mMeasurePresenters;
      for (MeasurePresenter presenter : presenters) {
        presenter.renderFoCells(mXmlStreamWriter,MeasurePresenter.ROW_SUBTOTAL,mCrosstabTemplate);
      }
    }
    //</table-row>
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * Depth-first walk of the row tree from the global summary view: leaves become measure rows, and
   * each child group's subtotal row is written before or after its subtree by placement.
   */
  private void renderCompositeSummaryView(IDataSummaryView sv) throws  XMLStreamException {
    try{
    int level = sv.getLevel();

    // Positions are assigned to all children before any is rendered because the header methods
    // test getSelfPosition() == 0 to find a group's first row.
    if (level < mNumRows) {
      List<IDataSummaryView> children0 = sv.getChildren();
      if (children0 != null && children0.size() > 0) {
        int childCnt = children0.size();
        for (int j = 0; j < childCnt; j++) {
          IDataSummaryView child = children0.get(j);
          child.setSelfPosition(j);
        }
      }
    }

    // Levels at or beyond mNumRows are leaves; without measures they produce no row.
    if (level >= mNumRows) {
      if (mNumMeasures > 0) {
        renderMeasureRow(sv);
      }
    } else {
      List<IDataSummaryView> children = sv.getChildren();
      if (children != null && children.size() > 0) {
        int childCnt = children.size();
        for (int j = 0; j < childCnt; j++) {
          IDataSummaryView child = children.get(j);
          boolean showSubtotal;
          // A subtotal row is written only for children above the leaf level (level < mNumRows -
          // 1). Example with mNumRows = 2: groups at level 1 get subtotal rows, the level-2 leaves
          // do not; NONE never writes one.
          switch (mSubtotalRow) {
          case BEFORE_OUTLINE :
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (showSubtotal && level < mNumRows - 1)
              renderSubtotalRow(child);
            renderCompositeSummaryView(child);
            break;
          case AFTER_OUTLINE :
            renderCompositeSummaryView(child);
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (level < mNumRows - 1 && showSubtotal)
              renderSubtotalRow(child);
            break;
          case NONE :
            renderCompositeSummaryView(child);
            break;
          case AFTER :
            renderCompositeSummaryView(child);
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (level < mNumRows - 1 && showSubtotal)
              renderSubtotalRow(child);
            break;
          case AFTER_INDENT :
            renderCompositeSummaryView(child);
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (level < mNumRows - 1 && showSubtotal)
              renderSubtotalRow(child);
            break;
          case BEFORE :
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (showSubtotal && level < mNumRows - 1)
              renderSubtotalRow(child);
            renderCompositeSummaryView(child);
            break;
          case BEFORE_INDENT :
            showSubtotal = mCrosstabTemplate.showSubtotalRow(level + 1);
            if (level < mNumRows - 1 && showSubtotal)
              renderSubtotalRow(child);
            renderCompositeSummaryView(child);
            break;
          default :
          }
        }
      }
    }
    }catch(XMLStreamException e){
      e.printStackTrace();
    }
  }


  /**
   * Writes fo:table-body: the total row before the data, the row tree when there are row fields,
   * and the total row after only when there are also measures.
   */
  private void renderRowSection() throws XMLStreamException
  {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-body");

    if (mCrosstabRenderer.bHasTotalRowBefore) {
      renderTotalRow();
    }

    if (mNumRows > 0) {
      renderCompositeSummaryView(mCrosstabRenderer.mGlobalSummaryView);
    }

    if (mNumMeasures > 0 && mCrosstabRenderer.bHasTotalRowAfter) {
      renderTotalRow();
    }
    mXmlStreamWriter.writeEndElement();
  }


  /**
   * Writes fo:table-header. With no column fields and horizontal measure headers it is one row: an
   * empty cell spanning the row header columns, then one label cell per measure unless the total
   * column display is "none".
   */
  private void renderColumnSection() throws XMLStreamException
  {
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-header");
    // 2) Get column section children
    IDataSummaryView colRootView = mCrosstabView.getColumnSectionSummaryView();
    // 3) Render  column headers
    if (mNumColumns == 0 && "horizontal".equals(mCrosstabTemplate.measureHeaderDisplay())) {
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
      renderHeaderValue(null, 1, mNumRows, "",false);

      if (!"none".equals(mCrosstabTemplate.totalColumnDisplay())) {
        for (int j = 0; j < mNumMeasures; j++) {
          String label = mCrosstabTemplate.getTotalMeasureLabels().get(j);
          Map<String, String> props = mCrosstabTemplate.getTotalMeasureItemLabelAttrsAt(j);
          renderHeaderValue(props, 1, 1, label,false);
        }
      }
      mXmlStreamWriter.writeEndElement();
    } else {
      List<IDataSummaryView> parentViews = new ArrayList<IDataSummaryView>();
      parentViews.add(colRootView);
      // One header row per column field; parentViews starts with the root and is replaced each
      // pass by all children of the current level.
      for (int r = 0; r < mNumColumns; r++) {
        //<table-row>
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
        if (r == 0) {
          // First Column: render row header header cell
          //<table-cell>
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
          Map<String, String> props = getRowHeaderHeaderProperties();
          writeFoProperties(props);
          //<fo:block>
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
          //</fo:block>
          mXmlStreamWriter.writeEndElement();
          //</table-cell>
          mXmlStreamWriter.writeEndElement();

          String colDisplay = mCrosstabTemplate.totalColumnDisplay();
          // The total column cell appears only in the first header row, since renderTotalColumn
          // spans all mNumColumns header rows.
          if ("before".equals(colDisplay)) {
            renderTotalColumn();
          }
          parentViews = renderColumnChildren(parentViews);
          if ("after".equals(colDisplay)) {
            renderTotalColumn();
          }
        }

        else {
          parentViews = renderColumnChildren(parentViews);
        }
        //</table-row>
        mXmlStreamWriter.writeEndElement();
      }

      List<MeasurePresenter> presenters = mCrosstabRenderer.getMeasurePresenters();
      // 4) Render measure header
      if (mNumMeasures > 1) {
        List<String> measureLabels = mCrosstabTemplate.getMeasureLabels();
        //<table-row>
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
        for (MeasurePresenter mp : presenters) {
          for (int k = 0; k < mNumMeasures; k++) {
            //<table-cell>
          mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
            Map<String, String> props = null;
            if (mp.isMeasureColumn()) {
              props = mCrosstabTemplate.getMeasureItemFoLabelAttrsAt(k);
            } else if (mp.isTotalColumn()) {
              props = mCrosstabTemplate.getTotalMeasureItemFoLabelAttrsAt(k);
            } else {
              props = mCrosstabTemplate.getSubtotalMeasureItemFoLabelAttrsAt(k);
            }
            writeFoProperties(props);
            //<fo:block>
          mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
            String label = measureLabels.get(k);
            mXmlStreamWriter.writeCharacters(label);
            //</fo:block>
            mXmlStreamWriter.writeEndElement();
            //</table-cell>
            mXmlStreamWriter.writeEndElement();
          }
        }
        //</table-row>
        mXmlStreamWriter.writeEndElement();
      }
    }
    //</table-header>
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * At the innermost column level each child's cell spans mNumMeasures columns. Above it, a level
   * showing subtotals gets a subtotal cell spanning mNumColumns - colRowIndex rows and
   * mNumMeasures columns before the group cell spanning viewSpan columns. Example with mNumColumns
   * = 3, colRowIndex = 0 and two measures: the subtotal cell is three rows by two columns.
   */
  private void renderSubtotalBeforeOrBeforeOutline(List<IDataSummaryView> childViews, int colRowIndex, String subtotalLabel)  throws XMLStreamException {
    int childrenCnt = childViews.size();
    // 2) Render normal col header (non 'TOTAL') cells
    Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
    if (mNumColumns == colRowIndex + 1) {
      for (int j = 0; j < childrenCnt; j++) {
        IDataSummaryView sv = childViews.get(j);
        DataTuple viewID = sv.getViewID();
        Object objVal = sv.getViewID().get(0);
        String value = convertHeaderValue(colRowIndex,viewID,false);
        renderHeaderValue(props, 1, mNumMeasures, value,objVal instanceof Double);
      }
    }
    // Something in the middle...
    else {
      for (int j = 0; j < childrenCnt; j++) {
        IDataSummaryView sv = childViews.get(j);
        DataTuple viewID = sv.getViewID();
        int lvl = sv.getLevel();
        boolean showSubtotalColumn = mCrosstabTemplate.showSubtotalColumn(lvl);
        Object objVal = viewID.get(0);
        String value = convertHeaderValue(colRowIndex,viewID,false);

        int viewSpan = sv.getViewSpan();
        if (!showSubtotalColumn) {
          renderHeaderValue(props, 1, viewSpan, value,objVal instanceof Double);
        }  else  {
          // With a null label (outline modes) the group value moves into the subtotal cell and the
          // group cell is written empty.
          if(subtotalLabel != null)   {
            renderHeaderValue(mSubtotalColLabelProperties, mNumColumns-colRowIndex, mNumMeasures, subtotalLabel,false);
            renderHeaderValue(props, 1, viewSpan, value,objVal instanceof Double);
          }  else  {
            renderHeaderValue(mSubtotalColLabelProperties, mNumColumns-colRowIndex, mNumMeasures,
                              value,objVal instanceof Double);
            renderHeaderValue(props, 1, viewSpan, subtotalLabel,false);
       }
        }
      }
    }
  }

  /**
   * Mirror of renderSubtotalBeforeOrBeforeOutline with the subtotal cell written after the group
   * cell.
   */
  private void renderSubtotalAfterOrAfterOutline(List<IDataSummaryView> childViews, int colRowIndex, String subtotalLabel)  throws  XMLStreamException {
    int childrenCnt = childViews.size();
    Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);

    if (mNumColumns == colRowIndex + 1) {
      for (int j = 0; j < childrenCnt; j++) {
        IDataSummaryView sv = childViews.get(j);
        DataTuple viewID = sv.getViewID();
        Object objVal = viewID.get(0);
        String value = convertHeaderValue(colRowIndex,viewID,false);
        renderHeaderValue(props, 1, mNumMeasures, value,objVal instanceof Double);
          }
    } else {
      // Something in the middle...
      for (int j = 0; j < childrenCnt; j++) {
        IDataSummaryView sv = childViews.get(j);
        DataTuple viewID = sv.getViewID();
        int lvl = sv.getLevel();

        boolean showSubtotalColumn = mCrosstabTemplate.showSubtotalColumn(lvl);
        int viewSpan = sv.getViewSpan();
        Object objVal = viewID.get(0);
        String value = convertHeaderValue(colRowIndex,viewID,false);
        if (!showSubtotalColumn) {
          renderHeaderValue(props, 1, viewSpan, value,objVal instanceof Double);
        } else if(subtotalLabel != null) {
          renderHeaderValue(props, 1, viewSpan, value,objVal instanceof Double);
          renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel,false);
        } else {
          renderHeaderValue(props, 1, viewSpan, subtotalLabel,false);
          renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures,value,objVal instanceof Double);
        }
      }
    }
  }

  /**
   * One cell per child spanning its viewSpan columns, with no subtotal cells.
   */
  private void renderForNoSubtotalColumn(int colRowIndex, int childrenCnt, List<IDataSummaryView> children)  throws  XMLStreamException {
    Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
    for (int j = 0; j < childrenCnt; j++) {
      IDataSummaryView isv = children.get(j);
      int viewSpan = isv.getViewSpan();
      DataTuple viewID = isv.getViewID();
      Object objVal = viewID.get(0);
      String value = convertHeaderValue(colRowIndex,viewID,false);
      renderHeaderValue(props, 1, viewSpan, value,objVal instanceof Double);
    }
  }

  /**
   * Writes one column header row from the children of parentViews and returns those children in
   * order for the next row; an empty list gives level 0.
   */
  private List<IDataSummaryView> renderColumnChildren(List<IDataSummaryView> parentViews) throws XMLStreamException {
    int colRowIndex = 0;
    if (!parentViews.isEmpty()) {
      colRowIndex = parentViews.get(0).getLevel();
    }
    List<IDataSummaryView> pvs = new ArrayList<IDataSummaryView>();
    Map<String, String> props = getColHeaderPropertiesAt(colRowIndex);
    // The map returned is the one stored in mColumnHeaderProperties, so this attribute stays on
    // that level for every later cell and later render.
    props.put("xdofo:rowspancell-repeat-nextpage", "true");
    // Indent placements take the label of the level above; for example colRowIndex 2 with
    // AFTER_INDENT reads label index 1.
    int subtotalIndex = colRowIndex > 0 && (mSubtotalColumn == CrosstabTemplate.SUBTOTAL.BEFORE_INDENT || mSubtotalColumn == CrosstabTemplate.SUBTOTAL.AFTER_INDENT)? colRowIndex - 1 : colRowIndex;
    String subtotalLabel = mCrosstabTemplate.getSubtotalColumnLabelTextAt(subtotalIndex);
    for (IDataSummaryView isv : parentViews) {

      List<IDataSummaryView> children = isv.getChildren();
      if (pvs != null)
        pvs.addAll(children);

      int childrenCnt = children.size();
      switch (mSubtotalColumn) {

      case BEFORE_OUTLINE :
        // Outline modes pass a null label so the group value is shown in the subtotal cell.
        renderSubtotalBeforeOrBeforeOutline(children, colRowIndex,null);
        break;
      case AFTER_OUTLINE :
        renderSubtotalAfterOrAfterOutline(children, colRowIndex,null);
        break;
      case NONE :
        renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);
        break;
      case AFTER :
        renderSubtotalAfterOrAfterOutline(children, colRowIndex, subtotalLabel);
        break;
      case AFTER_INDENT :
        renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);
        // Indent modes add one subtotal label cell per parent, after or before its children, only
        // for levels strictly between 0 and mNumColumns that show subtotals.
        if (mCrosstabTemplate.showSubtotalColumn(colRowIndex) && colRowIndex > 0
            && colRowIndex < mNumColumns) {
          renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel,false);
        }
        break;
      case BEFORE :
        renderSubtotalBeforeOrBeforeOutline(children, colRowIndex, subtotalLabel);
        break;
      case BEFORE_INDENT :
        if (mCrosstabTemplate.showSubtotalColumn(colRowIndex) && colRowIndex > 0
            && colRowIndex < mNumColumns) {
          renderHeaderValue(mSubtotalColLabelProperties, mNumColumns - colRowIndex, mNumMeasures, subtotalLabel,false);
        }
        renderForNoSubtotalColumn(colRowIndex, childrenCnt, children);
        break;
      default :

      }
    }
    return pvs;
  }

  private void renderTotalColumn() throws XMLStreamException {
    Map<String, String> props = mCrosstabTemplate.getTotalColLabelAttrs();
    String totalLabel = mCrosstabTemplate.getTotalColumnLabelText();
    // Spans every column header row and one column per measure, at least one; attributes come from
    // getTotalColLabelAttrs.
    int rowspan = mNumColumns;
    int colspan = mNumMeasures > 0 ? mNumMeasures : 1;
    renderHeaderValue(props, rowspan, colspan, totalLabel,false);
  }


  /**
   * The root view's presenter stands for the total column and is placed first or last to match the
   * total column cell in renderColumnSection; with no column fields, only that presenter can be
   * added.
   */
  private void generateColumnMeasureHeaders() {
    IDataSummaryView colRootView = mCrosstabView.getColumnSectionSummaryView();
    String colDisplay =mCrosstabTemplate.totalColumnDisplay();
    if("before".equals(colDisplay))
      mCrosstabRenderer.addColumnPresenter(colRootView);

    if (mNumColumns > 0) {
      List<IDataSummaryView> views = colRootView.getChildren();
      for (IDataSummaryView view : views) {
        addColumnMeasureRenderer(view);
      }
    }

    if("after".equals(colDisplay))
      mCrosstabRenderer.addColumnPresenter(colRootView);

  }

  /**
   * Writes one fo:table-cell; spans are written only when above 1, which is the FO default.
   */
  private void renderHeaderValue(Map<String, String> props, int rowspan, int colspan, String value,boolean isDouble)  throws XMLStreamException {

    //fo:table-cell
    mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
    // Read before the properties are written so the decoration can be repeated on the inline that
    // holds the text.
    String txtDecr = null;
    if(props != null) {
      txtDecr = props.get("text-decoration");
    }
    writeFoProperties(props);

    if (rowspan > 1)
      mXmlStreamWriter.writeAttribute("number-rows-spanned", String.valueOf(rowspan));
    if (colspan > 1)
      mXmlStreamWriter.writeAttribute("number-columns-spanned", String.valueOf(colspan));

    // A null or empty value still gets an empty fo:block, since an FO table cell needs at least
    // one block.
    if (value != null && !value.isEmpty()){
      //<fo:block>
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
      //carry the text-decoration onto the inline
      if(txtDecr != null && !"none".equals(txtDecr))
        mXmlStreamWriter.writeAttribute("text-decoration", txtDecr);
      // Need to remove '.0' from value
      if(isDouble) {
        value = DMSDataUtil.formatDoubleZeroDecimal(value);
      }
      mXmlStreamWriter.writeCharacters(value);
      mXmlStreamWriter.writeEndElement();
      mXmlStreamWriter.writeEndElement();
    }
    else{
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
       mXmlStreamWriter.writeEndElement();
    }

    mXmlStreamWriter.writeEndElement();
  }


  /**
   * Returns the stored map itself, so changes made by callers persist.
   */
  private Map<String, String> getColHeaderPropertiesAt(int level)   {
    return mColumnHeaderProperties.get(level);
   }

  /**
   * Attributes for the top-left corner cell above the row headers.
   */
  private Map<String, String> getRowHeaderHeaderProperties() {
    TreeMap<String, String> props = new TreeMap<String, String>();

    Map<String, String> props0 = mCrosstabTemplate.getFoProperties();
    props.put("xdofo:rowspancell-repeat-nextpage", "true");
    // Covers every column header row plus the measure label row when there is more than one
    // measure; for example two column fields and three measures give 3.
    int rspan = (mNumMeasures > 1 ? 1 : 0) + mNumColumns;
    if (rspan > 1)
      props.put("number-rows-spanned", String.valueOf(rspan));
    // Spans the row header columns, or one column when there are no row fields; a span of 1 is not
    // written.
    int cspan = (mNumRows < 1 ? 1 : 0) + mNumRows;
    if (cspan > 1)
      props.put("number-columns-spanned", String.valueOf(cspan));
    // Only border, padding and margin keys are taken from the template's FO properties.
    for (Map.Entry<String, String> ent : props0.entrySet()) {
      String k = ent.getKey();
      String v = ent.getValue();
      if ((k.startsWith("border") || k.startsWith("padding") || k.startsWith("margin")))
        props.put(k, v);
    }
    return props;
  }

  /**
   * Writes one fo:table-column per row header width, then the measure widths repeated once per
   * presenter, matching the cell order in every row. Example: two presenters and widths [a, b]
   * give a, b, a, b after the row header columns.
   */
  private void renderColumnSectionWidths() throws XMLStreamException {
    List<String> rhWidths = mCrosstabTemplate.getFoRowHeaderWidths();
    List<String> mhWidths = mCrosstabTemplate.getFoMeasureHeaderWidths();
    // No Headers
    if (rhWidths == null && mhWidths == null)
      return;

    List<String> foRenderedWidths = new ArrayList<String>();
    if (rhWidths != null) {
      for (String w : rhWidths) {
        //<table-column>
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
        mXmlStreamWriter.writeAttribute("column-width", w);
        //</table-column>
        mXmlStreamWriter.writeEndElement();
        foRenderedWidths.add(w);
      }
    }

    if (mhWidths != null) {
      int colCover = mCrosstabRenderer.mMeasurePresenters.size();
      for (int j = 0; j < colCover; j++) {
        for (String w : mhWidths) {
          //<table-column>
          mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
          mXmlStreamWriter.writeAttribute("column-width", w);
          //</table-column>
          mXmlStreamWriter.writeEndElement();
          foRenderedWidths.add(w);
        }
      }
    }

    // The widths are recorded only when at least one width list exists, because of the early
    // return above.
    mReportingService.setFoRenderedColumnWidths(foRenderedWidths);

  }

}
