/*
 * Adapts the grid renderer to crosstab output by turning a crosstab template's total and subtotal
 * placement options into boolean flags and caching its field counts, labels, formatters, style
 * classes and per-field subtotal switches. Column views are registered through addColumnPresenter,
 * which records each view's ID in mColumnTuples and appends a MeasurePresenter built from that
 * view's aggregates. As summaries are visited, updateMeasureValues pushes fresh aggregate values
 * into those presenters. With no column fields it instead lazily creates one presenter and reuses
 * it for every summary. The constructor must run first, since every later method reads the counts
 * and flags it sets.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.ICrosstabView;
import oracle.xdo.template.online.dms.api.internal.IDataSummaryView;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.util.DMSHelper;

public class CrosstabRenderer extends GridRenderer {

    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

    static final String sMeasureGroup = "";
    static final String sSubtotalMeasureGroup = "ST";
    static final String sTotalMeasureGroup = "GT";

    List<CSSStyleClass> mStyleClasses = null;
    /**
     * Starts as an empty list, unlike mStyleClasses, which the constructor fills from the
     * template.
     */
    List<CSSStyleClass> mStyleRenderers = new ArrayList<CSSStyleClass> ();
    
    ICrosstabView mCrosstabView = null;
    String mCacheKey = "";
    BusinessContext mBusinessContext = null;    
    Locale mLocale = null;
    CrosstabTemplate mCrosstabTemplate = null;

    String mStrNumMeasures = null;
    String mStrNumRows = null;
    String mStrNumColumns = null;

    List<String> mMeasureLabels = null;
    List<String> mSubtotalMeasureLabels = null;
    List<String> mTotalMeasureLabels = null;

    List<DataFormatter> mDataFormatters = null;

    boolean bHasTotalColumn = false;
    boolean bHasTotalRow = false;
    boolean bHasTotalColumnBefore = false;
    boolean bHasTotalColumnAfter = false;
    boolean bHasTotalRowBefore = false;
    boolean bHasTotalRowAfter = false;

    boolean bHasSubtotalRowBefore = false;
    boolean bHasSubtotalRowAfter = false;
    boolean bHasSubtotalColumnBefore = false;
    boolean bHasSubtotalColumnAfter = false;
    

    boolean bHasSubtotalRow = false;
    boolean bHasSubtotalColumn = false;
    String mSubtotalColumnDisplay = null;
    boolean bSubtotalColAfter = false;
    boolean bSubtotalColAfterIndent = false;
    boolean bSubtotalColAfterOutline = false;
    boolean bSubtotalColBefore = false;
    boolean bSubtotalColBeforeIndent = false;
    /**
     * The true default never survives construction: the constructor reassigns this flag in both
     * branches, to false when subtotal columns are off.
     */
    boolean bSubtotalColBeforeOutline = true;
    String mSubtotalRowDisplay = null;
    boolean bSubtotalRowAfter = false;
    boolean bSubtotalRowAfterIndent = false;
    boolean bSubtotalRowAfterOutline = false;
    boolean bSubtotalRowBefore = false;
    boolean bSubtotalRowBeforeIndent = false;
    boolean bSubtotalRowBeforeOutline = true;

    /**
     * Element i holds the template's answer for row field i+1, because the template is queried
     * with 1-based positions; the column list below follows the same rule.
     */
    List<Boolean> bShowRowSubtotals = new ArrayList<Boolean>();
    List<Boolean> bShowColumnSubtotals = new ArrayList<Boolean>();

    public CrosstabRenderer(ICrosstabView crosstabView, CrosstabTemplate xptCrosstab) {
        super(crosstabView.getBusinessContext());        
        mCrosstabView = crosstabView;
        mCrosstabTemplate = xptCrosstab;
        bHasTotalColumn = mCrosstabTemplate.hasTotalColumn();
        if (bHasTotalColumn) {
            String totalColumnDisplay = mCrosstabTemplate.totalColumnDisplay();
            // Only the exact strings "before" and "after" set a flag, so any other value enables
            // the total column but leaves both placement flags false.
            bHasTotalColumnBefore = totalColumnDisplay.equals("before");
            bHasTotalColumnAfter = totalColumnDisplay.equals("after");
        }
        bHasTotalRow = mCrosstabTemplate.hasTotalRow();
        if (bHasTotalRow) {
            String totalRowDisplay = mCrosstabTemplate.totalRowDisplay();
            bHasTotalRowBefore = totalRowDisplay.equals("before");
            bHasTotalRowAfter = totalRowDisplay.equals("after");
        }
        bHasSubtotalColumn = mCrosstabTemplate.hasSubtotalColumn();
        if (bHasSubtotalColumn) {
            // Must be non-null when subtotal columns are enabled, because equals is called on it.
            // Each recognised value sets exactly one of the six flags; for example "after-indent"
            // sets only bSubtotalColAfterIndent.
            mSubtotalColumnDisplay = mCrosstabTemplate.subtotalColumnDisplay();
            bSubtotalColBefore = mSubtotalColumnDisplay.equals("before");
            bSubtotalColBeforeIndent = mSubtotalColumnDisplay.equals("before-indent");
            bSubtotalColBeforeOutline = mSubtotalColumnDisplay.equals("before-outline");
            bSubtotalColAfter = mSubtotalColumnDisplay.equals("after");
            bSubtotalColAfterIndent = mSubtotalColumnDisplay.equals("after-indent");
            bSubtotalColAfterOutline = mSubtotalColumnDisplay.equals("after-outline");
        }
        else {
            bSubtotalColBeforeOutline = false;
        }
        bHasSubtotalRow = mCrosstabTemplate.hasSubtotalRow();
        if (bHasSubtotalRow) {
            mSubtotalRowDisplay = mCrosstabTemplate.subtotalRowDisplay();
            bSubtotalRowBefore = mSubtotalRowDisplay.equals("before");
            bSubtotalRowBeforeIndent = mSubtotalRowDisplay.equals("before-indent");
            bSubtotalRowBeforeOutline = mSubtotalRowDisplay.equals("before-outline");
            bSubtotalRowAfter = mSubtotalRowDisplay.equals("after");
            bSubtotalRowAfterIndent = mSubtotalRowDisplay.equals("after-indent");
            bSubtotalRowAfterOutline = mSubtotalRowDisplay.equals("after-outline");
        }
        else {
            bSubtotalRowBeforeOutline = false;
        }

        // Each combined flag is true if any of its three variants matched. Continuing the example,
        // "after-indent" on columns yields bHasSubtotalColumnAfter true and
        // bHasSubtotalColumnBefore false, and an unrecognised value leaves both false.
        bHasSubtotalRowBefore =
            bSubtotalRowBefore || bSubtotalRowBeforeIndent || bSubtotalRowBeforeOutline;
        bHasSubtotalRowAfter =
            bSubtotalRowAfter || bSubtotalRowAfterIndent || bSubtotalRowAfterOutline;
        bHasSubtotalColumnBefore =
            bSubtotalColBefore || bSubtotalColBeforeIndent || bSubtotalColBeforeOutline;
        bHasSubtotalColumnAfter =
            bSubtotalColAfter || bSubtotalColAfterIndent || bSubtotalColAfterOutline;

            
        
        // These fields are not declared here, so they are inherited from GridRenderer. The counts
        // must be set before the string copies and the subtotal loops below use them.
        mIntersectionIndices = crosstabView.getIntersectionIndices();
        mRepeatableFieldMap = crosstabView.getRepeatableFieldMap();
        mNumRows = mCrosstabTemplate.getRowFieldCount();
        mNumColumns = mCrosstabTemplate.getColumnFieldCount();
        mNumMeasures = mCrosstabTemplate.getMeasureFieldCount();
        // String forms of the counts are cached once so later code need not convert them on each
        // use.
        mStrNumMeasures = String.valueOf(mNumMeasures);
        mStrNumRows = String.valueOf(mNumRows);
        mStrNumColumns = String.valueOf(mNumColumns);

        mMeasureLabels = xptCrosstab.getMeasureLabels();
        mSubtotalMeasureLabels = xptCrosstab.getSubtotalMeasureLabels();
        mTotalMeasureLabels = xptCrosstab.getTotalMeasureLabels();
        mDataFormatters = mCrosstabTemplate.getDataFormatters();

        mStyleClasses = mCrosstabTemplate.getCSSSyleClasses();

        // Init Row Subtotals
        for (int i=1 ; i <= mNumRows ; i++) {
            boolean b = mCrosstabTemplate.showSubtotalRow(i);
            bShowRowSubtotals.add(b);
        }
        for (int j=1 ; j <= mNumColumns ; j++) {
            boolean b = mCrosstabTemplate.showSubtotalColumn(j);
            bShowColumnSubtotals.add(b);
        }
        
    }

    /**
     * For each field template whose formatter uses a dynamic mask, the mask text is used as a key
     * into idfs, and the matching DataField is attached to that formatter. When the key is absent,
     * Map.get yields null, which is passed on as the masking view.
     */
    protected void setDynamicFormatMaskingViews(Map<String, ? extends DataField> idfs) {
        List<FieldTemplate> fieldTemplates = mCrosstabTemplate.getFieldTemplates();
        
        if (fieldTemplates != null && fieldTemplates.size() > 0) {
            for (FieldTemplate ft : fieldTemplates) {
                DataFormatter formatter = ft.getDataFormatter();
                if (formatter != null && formatter.isDynamicFormatMask()) {
                    String maskVar = formatter.getFormatMask();
                    DataField idfv = idfs.get(maskVar);
                    formatter.setDynamicMaskingView(idfv);
                }
            }
        }

    }
    
    
    /**
     * Refreshes presenter values from one summary. Without column fields, one shared presenter
     * takes every summary's values. With column fields, each registered presenter is updated from
     * the index list stored for the summary's level.
     */
    protected void updateMeasureValues(DMSHelper.Summary sv) {
        int cnt = mMeasurePresenters.size();
        if (mNumColumns == 0) {
            // The presenter is created only on the first call; later calls reuse index 0 and
            // replace its values.
            if (cnt == 0) {
                // Only one measure presenter would be sufficient
                MeasurePresenter mp = new MeasurePresenter(mCrosstabTemplate, null,
                                                           mNumMeasures, MeasurePresenter.COL_MEASURE);
                mp.setDataFormatters(mDataFormatters);
                mMeasurePresenters.add(mp);
            }
            List<Object> values = sv.getAggregateValues();
            MeasurePresenter mh = mMeasurePresenters.get(0);
            mh.setValues(values);
            // Global values are set at most once. For a summary at level 3, the loop steps through
            // its level 2 and 1 ancestors and stops at level 0, whose aggregates become the global
            // values.
            if (!mh.isGlobalValuesSet()) {
                // This walks up the parents to the level-0 summary to get the grand-total values.
                // The loop stops early if a parent is absent, leaving the global values unset.
                DMSHelper.Summary parentSV = sv.getParent();
                while (parentSV != null && parentSV.getLevel() > 0) {
                    parentSV = parentSV.getParent();
                }
                List<Object> globalValues = parentSV != null ? parentSV.getAggregateValues() : null;
                if (globalValues != null) {
                    mh.setGlobalValues(globalValues);
                }
            }
        }
        else {
            int lvl = sv.getLevel();
            List<Integer> intIndices = mIntersectionIndices.get(lvl);
            // Nothing is updated when the level has no index list or when no presenters were
            // registered yet, so setMeasurePresenter or addColumnPresenter must be called first.
            if (intIndices != null && cnt > 0) {
                Integer[] indices = intIndices.toArray(new Integer[]{});
                for (int i=0 ; i < cnt ; i++) {
                    MeasurePresenter mp = mMeasurePresenters.get(i);
                    // A total-column presenter takes the summary's whole aggregate list. Every
                    // other presenter goes through the inherited updateValues with this level's
                    // indices.
                    if (mp.isTotalColumn()) {
                        List<Object> values = sv.getAggregateValues();
                        mp.setValues(values);
                    }
                    else {
                        this.updateValues(sv, mp, indices);
                    }
                }
            }
        }
    }

    /**
     * Casts to DMSHelper.Summary, so callers must pass that implementation or a ClassCastException
     * is thrown.
     */
    protected void updateMeasureValues(IDataSummaryView sv) {
        this.updateMeasureValues((DMSHelper.Summary) sv);
    }
    
    void addColumnTupleID(DataTuple dt){
        mColumnTuples.add(dt);
    }
    
    /**
     * sv is dereferenced here, so it must be non-null. Because the ID is added before the
     * presenter, mColumnTuples and mMeasurePresenters grow in step when only this method adds to
     * them.
     */
    void addColumnPresenter(IDataSummaryView sv){
        mColumnTuples.add(sv.getViewID());
        setMeasurePresenter(sv);
    }

    /**
     * The aggregation level is chosen from the summary's depth. For example, with 3 column fields,
     * level 0 gives 0, levels 1 and 2 give 1, and level 3 gives 2. Any level gives 0 when there
     * are no column fields. The same aggregate list serves as both global and current values.
     */
    void setMeasurePresenter(DMSHelper.Summary sv){
        int level = sv != null ? sv.getLevel() : 0;
        MeasurePresenter mp;
        DataTuple[] tps;        
        if(sv != null) {
            tps = sv.getViewIDPath();
            tps = sv.getViewIDPath();
            int aggrLevel = 1;
            if (level == 0 || mNumColumns == 0) {
                aggrLevel = 0;
            } 
            else if (level == mNumColumns) {
                aggrLevel = 2;
            }             
            mp = new MeasurePresenter(mCrosstabTemplate, tps, mNumMeasures, aggrLevel);
            List<Object> vals = sv.getAggregateValues();
            mp.setGlobalValues(vals);
            mp.setDataFormatters(mDataFormatters);
            mp.setValues(vals);
            mMeasurePresenters.add(mp);
        }
        else if(level == 0) {
            int aggrLevel = 0;
            IDataSummaryView idsv = mCrosstabView.getDataSummaryView();
            tps = idsv.getViewIDPath();
            List<Object> vals = idsv.getAggregateValues();
            mp = new MeasurePresenter(mCrosstabTemplate, tps, mNumMeasures,
                                      aggrLevel);
            mp.setGlobalValues(vals);
            mp.setDataFormatters(mDataFormatters);
            mp.setValues(vals);
            mMeasurePresenters.add(mp);
        }
    }

    /**
     * Same logic as the DMSHelper.Summary overload, for callers holding the interface type.
     * addColumnPresenter resolves to this overload because its argument is declared as
     * IDataSummaryView.
     */
    void setMeasurePresenter(IDataSummaryView sv){
        int level = sv != null ? sv.getLevel() : 0;
        MeasurePresenter mp;
        DataTuple[] tps;
        if(sv != null) {
            tps = sv.getViewIDPath();
            tps = sv.getViewIDPath();
            int aggrLevel = 1;
            if (level == 0 || mNumColumns == 0) {
                aggrLevel = 0;
            } 
            else if (level == mNumColumns) {
                aggrLevel = 2;
            }
            mp = new MeasurePresenter(mCrosstabTemplate, tps, mNumMeasures, aggrLevel);
            List<Object> vals = sv.getAggregateValues();
            mp.setGlobalValues(vals);
            mp.setDataFormatters(mDataFormatters);
            mp.setValues(vals);
            mMeasurePresenters.add(mp);
        }
        else if(level == 0) {
            int aggrLevel = 0;
            IDataSummaryView idsv = mCrosstabView.getDataSummaryView();
            tps = idsv.getViewIDPath();
            List<Object> vals = idsv.getAggregateValues();
            mp = new MeasurePresenter(mCrosstabTemplate, tps, mNumMeasures,
                                      aggrLevel);
            mp.setGlobalValues(vals);
            mp.setDataFormatters(mDataFormatters);
            mp.setValues(vals);
            mMeasurePresenters.add(mp);
        }
    }

    /**
     * Returns the crosstab formatting-object output type to callers that dispatch on a renderer's
     * output type.
     */
    @Override
    public IRenderer.OUTPUT_TYPE getOutputType() {
        return IRenderer.OUTPUT_TYPE.FO_CROSSTAB;
    }

    @Override
    void renderSubview(IDataSummaryView summaryView, IViewContext viewContext, int level) throws XMLStreamException {
    }

    @Override
    void renderMeasureRow(IDataSummaryView sv, IViewContext viewContext) throws XMLStreamException {
    }

    @Override
    void postRender(IViewContext viewContext) throws XDODmsException {
    }

    @Override
    void preRender(IViewContext viewContext) throws XDODmsException {
    }

    @Override
    void render(IViewContext viewContext) throws XDODmsException {
    }

}
