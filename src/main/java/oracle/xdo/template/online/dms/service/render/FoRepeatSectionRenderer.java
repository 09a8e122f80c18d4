/*
 * Renders a repeat section by splitting its data view into subsets and rendering the section's
 * child templates once per subset, writing an empty XSL-FO block carrying break-before between
 * consecutive subsets when the template asks for one. The constructor reads the filter, depth,
 * binding path, grouping flag and break attribute from the template and registers the filter
 * predicates on the component data. render then builds the subset list in one of two ways: it
 * groups on the binding path within the current view and sorts the result, or it splits either the
 * parent repeater's current subset or this repeater's own view. Nested sections depend on the
 * parent renderer having stored its current subset before its children render.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.IDataRepeaterView;
import oracle.xdo.template.online.dms.api.internal.RepeatSectionTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataViewSubsetAccessor;
import oracle.xdo.template.online.dms.common.IPredicate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.dataset.View;

/**
 * Render a Repeat Section Template and its child Templates. A Repeat Section
 * is a partition of XML data; the only XSL-FO element it writes itself is an
 * empty block carrying break-before between repeated sections.
 */
public class FoRepeatSectionRenderer extends FoViewRenderer {
    protected static Logger sLog =
        DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

    /**
     * Starts as true but is always overwritten by the template's grouping flag at the end of the
     * constructor.
     */
    boolean bGrouping = true;

    RepeatSectionTemplate mRepeatTemplate = null;
    BusinessContext mBusinessContext = null;
    Locale mLocale = null;
    IData.TYPE mType = null;
    DMSFilter mFilter = null;
    IDataRepeaterView mRepeaterView = null;
    Map<DataTuple, List<Integer>> mSliceViewMap = null;

    /**
     * A value above 1 marks a nested section, which takes its data from the enclosing repeater's
     * current subset.
     */
    int mDepth = 1;

    FoRepeatSectionRenderer mParentRepeater = null;

    View mContextView = null;
    /*
     * current repeat view, set for each repeated item while rendering
     */
    IDataViewSubsetAccessor mCurrentRepeatView = null;

    String mBindingPath = "";
    /**
     * Null means no break block is written between repeated items.
     */
    String mBeforeBreak = null;

    public FoRepeatSectionRenderer(RepeatSectionTemplate template, FoDocumentRenderer owner) {
        super(template, owner);

        mRepeatTemplate = (RepeatSectionTemplate)mTemplate;
        mLocale =
                mBusinessContext != null ? mBusinessContext.getLocale() : Locale.US;
        mFilter = mRepeatTemplate.getFilter();
        mDepth = mRepeatTemplate.getDepth();
        mBindingPath = mRepeatTemplate.getBindingSelect();

        // The cast assumes the view supplied by the superclass is a repeater view; any other view
        // type throws ClassCastException here.
        mRepeaterView = (IDataRepeaterView)mDataView;

        //Add in break-before.
        Map<String, String> props = mRepeatTemplate.getAttributes();
        if (props != null) {
            String breakBefore = props.get("break-before");
            // "auto" is treated the same as no break at all, so only explicit values cause a block
            // to be written.
            if (breakBefore != null && !breakBefore.equals("auto")) {
                mBeforeBreak = breakBefore;
            }
        }

        //Add in predicates for view
        if (mFilter != null) {
            List<IPredicate> predicates = mFilter.getPredicates();
            if (predicates != null && predicates.size() > 0) {
                for (IPredicate predicate : predicates)
                    mComponentData.setPredicateView(predicate);
            }
        }

        bGrouping = mRepeatTemplate.isGrouping();
    }

    void setCurrentRepeatView(IDataViewSubsetAccessor currentRepeatView) {
        mCurrentRepeatView = currentRepeatView;
    }

    IDataViewSubsetAccessor getCurrentRepeatView() {
        return mCurrentRepeatView;
    }

    public FoRepeatSectionRenderer getParentRepeatSectionRenderer() {
        if (mParentRepeater == null) {
            RepeatSectionTemplate parent = mRepeatTemplate.getRepeatSectionParent();
            // The lookup goes through the owning document renderer and is cached, so it runs at
            // most once per instance.
            mParentRepeater = (FoRepeatSectionRenderer)mOwner.getFoRenderer(parent);
        }
        return mParentRepeater;
    }

    // Grouping is also used when the binding path sits directly under the context path.
    private boolean useGrouping() {
        boolean useGrouping = bGrouping;
        if (!bGrouping && mContextPath != null && mBindingPath != null) {
            // Example: binding "/DATA/G1/ROW" with context "/DATA/G1" gives lastIdx 8 and prefix
            // "/DATA/G1", so grouping is used; a binding such as "/ROW" has lastIdx 0 and never
            // matches.
            int lastIdx = mBindingPath.lastIndexOf("/");
            if (lastIdx > 0 && mContextPath.equals(mBindingPath.substring(0, lastIdx))) {
                useGrouping = true;
            }
        }
        return useGrouping;
    }

    /**
     * Render the Repeat Section.
     * @param viewAccessor accessor of the enclosing view
     */
    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException {

        IViewAccessor currentViewAccessor = deriveCurrentViewAccessor(viewAccessor);

        IData.SORT_ORDER sortOrder = mRepeatTemplate.getSortOrder();
        if (mComponentData == null) {
            mComponentData = mOwner.getComponentData();
        }

        IDataViewSubsetAccessor parentView = null;
        // Depth must reach 2 before the parent is consulted, and the parent must already be inside
        // its own loop so that its current subset is set.
        if (mDepth > 1) {
            FoRepeatSectionRenderer parent = getParentRepeatSectionRenderer();
            parentView = parent.getCurrentRepeatView();
            // When this section's context path does not include the parent's, the parent's current
            // subset replaces the enclosing accessor as the grouping base.
            if (!getContextPath().contains(parent.getContextPath())) {
                currentViewAccessor = parentView;
            }
        }
        DMSFilter filter = mRepeatTemplate.getFilter();
        List<IPredicate> predicates = filter != null ? filter.getPredicates() : null;
        List<IDataViewSubsetAccessor> li = null;

        // The non-grouping branch keeps the order returned by createAccessorList and applies no
        // sorting.
        if (!useGrouping()) {
            if (parentView != null)
                li = parentView.createAccessorList(predicates);
            else {
                IViewAccessor iva = mRepeaterView.createSelfAccessor();
                li = iva.createAccessorList(predicates);
            }
        } else {
            li = mRepeaterView.createAccessors(mBindingPath, currentViewAccessor, predicates);
            // Any sort order other than DESCENDING, including null, falls through to the natural
            // ascending order.
            if (sortOrder == IData.SORT_ORDER.DESCENDING) {
                Collections.sort(li, new IDataViewSubsetAccessor.ReverseComparator());
            } else
                Collections.sort(li);
        }
        // A null or empty list renders nothing, not even a break block.
        if (li != null && li.size() > 0) {
            int cnt = li.size();
            for (int i = 0; i < cnt; i++) {
                IDataViewSubsetAccessor idv = li.get(i);
                // Stored before the children render so that nested repeat sections can read this
                // item through getCurrentRepeatView.
                mCurrentRepeatView = idv;

                //add in block to break if break-before is asked.
                if (i > 0 && mBeforeBreak != null) {
                    try {
                        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format",
                                                           "block");
                        mXmlStreamWriter.writeAttribute("break-before",
                                                        mBeforeBreak);
                        mXmlStreamWriter.writeEndElement();
                    } catch (XMLStreamException e) {
                        // The error is logged and rendering continues, so the item is still
                        // output, just without its break.
                        sLog.severe("Render page break block failed!");

                    }
                }
                // Child templates are rendered against this item's subset rather than the
                // enclosing view.
                renderChildTemplates(mTemplate, idv);

            }
        }
    }
}
