package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import oracle.xdo.template.mobile.dms.api.DataQueryRequest;
import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.ReportTemplate;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base class for components in a layout XPT definition file.
 *
 */
public class XPTComponent extends XPTItem implements ComponentTemplate {



    List<UrlProperty> mUrlProperties = null;

    List<String> mFieldIDs = null;

    Set<String> mUsedDataFields = new TreeSet<String>();

    protected BusinessContext mBusinessContext = null;

    /**
     * collect BindingInfo records for fields, key is bindingSelect, it is 
     * used by getBindingInfoMap
     */
    Map<String, BindingInfo> mBindingInfoMap = null;

    protected XPTConditionalFormatting mConditionalFormatting = null;

    protected DMSFilter mDMSFilter = null;
    protected TreeMap<Integer, XPTTotalRow> mTotalRowMap =
        null;

    Set<String> mFilterBindings = null;
    Set<String> mConditionalFormatBindings = null;

    Map<Integer, DataAggregator> mAggregatorMap =
        null;

    List<FieldTemplate> mFieldTemplates = null;


    /**
     * Attribute mSummaryValueExpressionsMap stores the list of IValueExpression mapped by the group level number,
     * used by the Component that has VALUE classes to do calculation by engine
     */
    Map<Integer, List<IValueExpression>> mSummaryValueExpressionsMap =
        new TreeMap<Integer, List<IValueExpression>>();


    /**
     * Attribute mSummaryExpressionsMap stores the list of Expressions mapped by the group level number,
     * Expression is used by new formula engine only
     */
    Map<Integer, List<Expression>> mSummaryExpressionsMap =
        new TreeMap<Integer, List<Expression>>();


    Map<Integer, List<FieldTemplate>> mExpressionFieldTemplateMap =
        null;

    ExpressionHandler mFilterExpressionHandler = null;

    // for creating top/bottom n filter under the new filter format
    XMLElement mFirstMeasureFunction = null;

    // for resolve binding under the new filter format (new filter format - sql like)
    XMLElement mFilterElement = null;

    // for the new filter format in the data service definition - for top/bottom N range filter
    DataQueryRequest mDataRequest = null;


    public XPTComponent(XMLElement xptElement, BusinessContext businessContext,
                        String contextPath) {
        super(xptElement);
        mContextPath = contextPath;
        initialize(xptElement, businessContext);
    }

    public XPTComponent(XMLElement xptElement, BusinessContext businessContext) {
        super(xptElement);
        initialize(xptElement, businessContext);
    }

    public XPTComponent(XMLElement xptElement, BusinessContext businessContext,
                        DataQueryRequest dataRequest) {
        super(xptElement);

        // for the new filter format in the data service definition - for top/bottom N range filter

        mDataRequest = dataRequest;
        initialize(xptElement, businessContext);
    }

    public XPTComponent(XMLElement xptElement, ReportTemplate report,
                        String contextPath) {
        super(xptElement, report);
        mContextPath = contextPath;
        initialize(xptElement, report.getBusinessContext());
    }

    public XPTComponent(XMLElement xptElement, ReportTemplate report) {
        super(xptElement, report);
        initialize(xptElement, report.getBusinessContext());
    }

    public XMLElement getFormulaFilterElement() { // for resolve binding under the new filter format (new filter format - sql like)
        return mFilterElement;
    }

    public Map<Integer, List<FieldTemplate>> getExpressionFieldTemplateMap() {
        return mExpressionFieldTemplateMap;
    }
    
    @Override
    public Map<String, BindingInfo> getBindingInfoMap() {
        return mBindingInfoMap;
    }

    /**
     * Builds the subtotal row for one group level, when the container defines one. It returns true
     * only when a row was created.
     */
    protected boolean populateSummaryExpressionValuesAtLevel(int level,
                                                             XMLElement containerElement) {
        XPTTotalRow subtotal =
            createTotalRowIfAny(mXptElement, containerElement, mBusinessContext);
        if (subtotal != null) {
            if (mTotalRowMap == null) {
                mTotalRowMap = new TreeMap<Integer, XPTTotalRow>();
            }
            // Storing by level in a TreeMap keeps the total rows ordered by group level.
            mTotalRowMap.put(level, subtotal);

            // update ValueExpressionsMap mapping

            List<FieldTemplate> fts = subtotal.geFieldTemplates();

            // Only one of the two expression maps is filled, chosen by the formula engine in use.
            // The getters for the other map return null for this level.
            if (mBusinessContext.useNewFormula()) {
                List<Expression> sli = makeSummaryExpressionsList(subtotal);
                mSummaryExpressionsMap.put(level, sli);
            } else {
                List<IValueExpression> sli =
                    makeSummaryValueExpressionsList(subtotal);

                mSummaryValueExpressionsMap.put(level, sli);
            }
            updateUsedFields(fts);
            if (mExpressionFieldTemplateMap != null) {
                mExpressionFieldTemplateMap.put(level, fts);
            }
        }
        return (subtotal != null);
    }

    // update uesd data field information, to obtain and present list of
    // field ids used by a given fieldgroup component, this information can help
    // to generate constrainted in the data definition 

    private void updateUsedFields(List<FieldTemplate> fts) {
        // This takes the union of the fields used by every total-row field template, and the
        // TreeSet drops duplicates.
        if (fts != null && fts.size() > 0) {
            for (FieldTemplate ft : fts) {
                Set<String> flds = ft.getUsedDataFields();
                mUsedDataFields.addAll(flds);
            }
        }
    }

    /**
     * Level 0 holds the grand total. The subtotal levels must already be populated, because
     * aggregators are built from both expression maps right after.
     */
    protected void populateSummaryExpressionValues(int repeatingFieldCount,
                                                   XMLElement containerElement) {

        XPTTotalRow grandTotal =
            createTotalRowIfAny(mXptElement, containerElement, mBusinessContext);
        if (grandTotal != null) {
            if (mTotalRowMap == null) {
                mTotalRowMap = new TreeMap<Integer, XPTTotalRow>();
            }
            mTotalRowMap.put(0, grandTotal);

            // update ValueExpressionsMap mapping

            List<FieldTemplate> fts = grandTotal.geFieldTemplates();

            if (mBusinessContext.useNewFormula()) {
                List<Expression> tli = makeSummaryExpressionsList(grandTotal);
                mSummaryExpressionsMap.put(0, tli);
            } else {
                List<IValueExpression> tli =
                    makeSummaryValueExpressionsList(grandTotal);
                mSummaryValueExpressionsMap.put(0, tli);
            }
            updateUsedFields(fts);
            if (mExpressionFieldTemplateMap != null) {
                mExpressionFieldTemplateMap.put(0, fts);
            }
        }

        // The aggregator map is rebuilt each time. It covers levels 0 through repeatingFieldCount
        // inclusive. For example, a count of 2 checks levels 0, 1 and 2, and any level above that
        // is ignored.
        mAggregatorMap = new TreeMap<Integer, DataAggregator>();
        for (int g = 0; g <= repeatingFieldCount; g++) {

            // DataAggregator creation

            if (mBusinessContext.useNewFormula()) {
                List<Expression> li = mSummaryExpressionsMap.get(g);
                // Levels with no total row, or with an empty expression list, get no aggregator,
                // so getDataAggregatorAt returns null for them.
                if (li != null && li.size() > 0) {
                    DataAggregator aggr = new DataAggregator();
                    aggr.setExpressions(li);
                    mAggregatorMap.put(g, aggr);
                }
            } else {
                List<IValueExpression> li =
                    mSummaryValueExpressionsMap.get(g);
                if (li != null && li.size() > 0) {
                    DataAggregator aggr = new DataAggregator(li);
                    mAggregatorMap.put(g, aggr);
                }
            }
        }
    }

    public XPTTotalRow getTotalRowAtLevel(int groupLevel) {
        // Returns null when no total rows exist at all, and also when the given level has no total
        // row.
        return (mTotalRowMap == null) ? null : mTotalRowMap.get(groupLevel);
    }

    public Map<Integer, XPTTotalRow> getTotalRowMap() {
        return mTotalRowMap;
    }


    @Override
    public List<IValueExpression> getValueExpressionAt(int groupLevel) {
        return (mSummaryValueExpressionsMap == null) ?
            null : mSummaryValueExpressionsMap.get(groupLevel);
    }

    @Override
    public List<Expression> getExpressionsAt(int groupLevel) {
        return (mSummaryExpressionsMap == null) ?
            null : mSummaryExpressionsMap.get(groupLevel);
    }

    public XPTConditionalFormatting getConditionalFormatting() {
        return mConditionalFormatting;
    }

    @Override
    public DMSFilter getFilter() {
        return mDMSFilter;
    }

    /**
     * Parses the component's XPT element in a fixed order: the first measure function, identity,
     * conditional formatting, then filters. The filter step reads the measure function captured
     * first.
     */
    private void initialize(XMLElement xptElement, BusinessContext businessContext) {

        // to have the first measure's function ready for creating top/bottom n filter

        if (xptElement.getTagName().equals("Chart") ||
            xptElement.getTagName().equals("Gauge") ||
            xptElement.getTagName().equals("Crosstab")) {

            // A Crosstab reads its measure formula from CrosstabMeasure, while Chart and Gauge
            // search any binding under DataValues with "//". Only the first match is kept.
            String functionPath =
                xptElement.getTagName().equals("Crosstab") ? "CrosstabMeasure/MeasureItem/formula/function" :
                "Graph/LocalGridData/DataValues//binding/formula/function";
            XPath xpath = XPathFactory.newInstance().newXPath();
            try {
                NodeList measures =
                    (NodeList)xpath.evaluate(functionPath, xptElement,
                                             XPathConstants.NODESET);


                if (measures != null && measures.getLength() > 0) {
                    // This must be set before preprocessFiltersElement runs, because a
                    // top_n/bottom_n range filter copies this node into the rebuilt formula.
                    mFirstMeasureFunction =
                            (XMLElement)measures.item(0);
                }
            } catch (XPathExpressionException e1) {
            }

        }


        // The business context is stored before _initialize and the conditional formatting and
        // filter objects are built, because each of them reads mBusinessContext.
        mBusinessContext = businessContext;
        mID = xptElement.getAttribute("id");

        mXptElement = xptElement;

        _initialize();

        // Keyed by binding select. A later binding with the same select replaces the earlier one,
        // so filter bindings override conditional formatting bindings with the same select.
        mBindingInfoMap = new TreeMap<String, BindingInfo>();

        // Only tables keep per-level field templates. For every other component this map stays
        // null, and the total-row methods skip it.
        if (this instanceof XPTTable) {
            mExpressionFieldTemplateMap =
                    new TreeMap<Integer, List<FieldTemplate>>();
        }

        NodeList cfs =
            mXptElement.getChildrenByTagName("conditionalFormatting");
        if (cfs != null && cfs.getLength() > 0) {
            XMLElement xptConditionalFormatting =
                (XMLElement)cfs.item(0);
            mConditionalFormatting =
                    new XPTConditionalFormatting(xptConditionalFormatting,
                                                 mBusinessContext);

        }
        if (mConditionalFormatting != null) {
            List<BindingInfo> bindingList1 =
                mConditionalFormatting.getBindingInfoList();
            if (bindingList1 != null) {
                if (bindingList1 != null && bindingList1.size() > 0) {
                    mConditionalFormatBindings = new TreeSet<String>();
                }
                // The set is created only when the list is non-empty, so for an empty list this
                // loop runs zero times and the set stays null.
                for (BindingInfo bindingInfo : bindingList1) {
                    String sel = bindingInfo.getBindingSelect();
                    mBindingInfoMap.put(sel, bindingInfo);
                    mConditionalFormatBindings.add(sel);

                }
            }

            List<String> usedFlds =
                mConditionalFormatting.getUsedFields();
            for (String fld : usedFlds) {
                addUsedField(fld);
            }
        }

        NodeList filtersList =
            mXptElement.getChildrenByTagName("filters");
        if (filtersList != null && filtersList.getLength() > 0) {
            XMLElement DMSFilters =
                (XMLElement)filtersList.item(0);
            // convert top/bottom n filter, if any, into new format (sql like)

            DMSFilters = preprocessFiltersElement(DMSFilters);

            // for formula filter, create ExpressionHandler
            // and remove the formula filter from the DMSFilters,
            // remaining filters are handled in DMSFilter class

            List<XMLElement> filters =
                DMSXmlUtil.getChildrenByTagName("filter", DMSFilters);
            if (filters != null) {
                int filterCnt = filters.size();
                XMLElement formulaFilter =
                    null;
                // When several filters carry a formula, each one replaces the handler, so only the
                // last one is kept. Only that last filter is removed before the DMSFilter is
                // built.
                for (int j = 0; j < filterCnt; j++) {
                    XMLElement formula =
                        (XMLElement)DMSXmlUtil.getFirstElementByTagName("formula",
                                                                        filters.get(j));

                    if (formula != null) {
                        formulaFilter = filters.get(j);

                        try {
                            mFilterExpressionHandler =
                                    mBusinessContext.createExpressionHandler(formula);
                            if (mFilterExpressionHandler != null) {

                                mUsedDataFields.addAll(mFilterExpressionHandler.getUsedVariables());
                            }
                        } catch (FormulaException e) {

                            throw new IllegalArgumentException("Invalid filter formula", e);
                        }
                    }
                }
                // The formula filter is taken out so that DMSFilter sees only the plain
                // field/operator filters. The formula is evaluated through
                // mFilterExpressionHandler instead.
                if (formulaFilter != null) {
                    DMSFilters.removeChild(formulaFilter);

                }
                mDMSFilter = new DMSFilter(DMSFilters, mBusinessContext);
            }
        }
        if (mDMSFilter != null) {
            List<BindingInfo> bindingList2 =
                mDMSFilter.getBindingInfoList();
            // As with the conditional formatting bindings, the set exists only when there is at
            // least one filter binding. Callers of getFilterBindings can get null.
            if (bindingList2 != null && bindingList2.size() > 0) {
                mFilterBindings = new TreeSet<String>();
            }
            if (bindingList2 != null) {

                for (BindingInfo bindingInfo : bindingList2) {
                    String sel = bindingInfo.getBindingSelect();
                    mFilterBindings.add(sel);
                    mBindingInfoMap.put(sel, bindingInfo);
                    // Each filter binding select is also recorded as a used data field, so the
                    // data definition can request it.
                    addUsedField(sel);
                }
            }
        }
    }


    // convert topn or bottom function node into new format top/bottom n filter node

    private void convertTopOrBottomNode(XMLElement topOrBottom, XMLElement parent) {

        XMLDocument doc = parent.getDocument();
        // The filter is appended to the parent, so it follows any existing filter children.
        Element filter = doc.createElement("filter"); // new format (sql like)
        parent.appendChild(filter);

        String funcName = topOrBottom.getAttribute("name");
        // Keeps the text before the first "n" and adds "_n": "topn" becomes "top_n" and "bottomn"
        // becomes "bottom_n".
        String opName =
            funcName.substring(0, funcName.indexOf("n")) + "_n"; //topn/bottomn => top_n/bottom_n
        // The compared field comes from the text of the first "field" element, and N comes from
        // the first "literal" element under the function.
        String field =
            DMSXmlUtil.getFirstElementByTagName("field", // field name to be compared with
                                                topOrBottom).getTextContent();
        filter.setAttribute("field", field);
        filter.setAttribute("operator", opName);
        String literal =
            DMSXmlUtil.getFirstElementByTagName("literal", // N value
                                                topOrBottom).getTextContent();

        Element values = doc.createElement("values");
        Element value = doc.createElement("value");

        filter.appendChild(values);
        values.appendChild(value);

        value.setTextContent(literal);

    }

    /*
       converting filter elements -- topn or bottomn under the old dms filter format:
       (1) additional filters are ignored if any ?
       (2) changing function node to new filter element
       (3) removing enclosing and/filter if any (for case combined with user filters)
       (4) new filter element is last element
     
       EX:
       <filters>
         <filter>                  should be removed
           <formula>
             <function name="AND"> shoud be removed
               <parameter>
                 <function name="topn|bottomn">   -> new filter format
               <parameter>
                 <function name="..">             should be first element
               ..
     
     
       convert top/bottom n node into structure that can be processed by dms filter handling:
     
       <filter field="" operator="top_n/bottom_n">
           <values>
               <value>
               <value>
     
       Top 5 filter for component2 (Measure1 is a measure data) 
     
         <filter>
           <formula>
             <function name="topn">
               <literal type="number">5</literal>
               <function name="MEASURE1">..</function>
                 
     
       --> (new) dms filter format:
     
       <filter field="MEASURE1" operator="top_n">
         <values>
           <value>5</value>
          
     
       Bottom 2 filter for component3
       <filter>
         <formula>
           <function name="bottomn">
             <literal type="number">2</literal>
             <function name="MEASURE1">..</function>
               
     
     
       -->
       <filter field="MEASURE1" operator="bottom_n">
         <values>
           <value>2</value>
          
     
        */

    /*
       preprocessing xpt rnage filter ( which is in the dms filter format )
       create a new filter in the sql like filter format if any. (only one range filter allowed)
     */

    private XMLElement preprocessFiltersElement(XMLElement xptFilters) {
        // Always returns the element it was given. Only a "filters" element with exactly one
        // "filter" child is rewritten; with zero or several, nothing changes.
        XMLElement retXml = xptFilters;
        List<XMLElement> filters =
            DMSXmlUtil.getChildrenByTagName("filter", xptFilters);
        if (filters != null && filters.size() == 1) { // only one filter handled
            XMLElement filter = filters.get(0);
            Element rootFormula =
                DMSXmlUtil.getFirstElementByTagName("formula", filter);
            if (rootFormula != null) {

                // With no data request, top/bottom N functions in the old formula form become a
                // new-format filter. With a data request, the formula is kept and exposed through
                // getFormulaFilterElement.
                if (mDataRequest == null) {
                    Element funcNode = DMSXmlUtil.getFirstElementByTagName("function", // independent top/bottom N filter
                                                                           rootFormula);
                    if (funcNode != null) {

                        String funcNodeName = funcNode.getAttribute("name");
                        if ("topn".equals(funcNodeName) ||
                            "bottomn".equals(funcNodeName)) {
                            // The new filter is appended after the existing children, and then the
                            // original formula filter is removed. The converted filter therefore
                            // ends up last.
                            convertTopOrBottomNode((XMLElement)funcNode,
                                                   xptFilters);
                            xptFilters.removeChild(filter);

                        } else if ("AND".equals(funcNode.getAttribute("name").toUpperCase())) { // combined with other filter
                            Element andNode = funcNode;
                            List<XMLElement> params =
                                DMSXmlUtil.getChildrenByTagName("parameter",
                                                                andNode);
                            XMLElement topOrBottom =
                                null;
                            XMLElement formulaFilter =
                                null;
                            // Each AND parameter is expected to hold a function. Any number of
                            // top/bottom functions may appear, but only the last one found is
                            // converted, and the last other function is the one kept.
                            for (XMLElement elem : params) {
                                XMLElement func =
                                    (XMLElement)DMSXmlUtil.getFirstElementByTagName("function",
                                                                                    elem);
                                String funcName = func.getAttribute("name");
                                if ("topn".equals(funcName) ||
                                    "bottomn".equals(funcName)) {
                                    topOrBottom = func;
                                } else { // saved
                                    formulaFilter = func;
                                }
                            }
                            if (topOrBottom != null) {
                                Element param =
                                    (Element)topOrBottom.getParentNode();

                                // Only the parameter holding the top/bottom function is taken out
                                // of the AND. Any other parameters stay in place.
                                if (topOrBottom != null) { // need to create new filter entry under xptFilters
                                    convertTopOrBottomNode(topOrBottom,
                                                           xptFilters);
                                    andNode.removeChild(param);
                                }
                                // With exactly two parameters, the AND is left with one operand
                                // after the removal. That remaining function is lifted in front of
                                // the AND, and then the AND is dropped.
                                if (params.size() ==
                                    2 && topOrBottom != null) { // removing enclosing and/filter
                                    rootFormula.insertBefore(formulaFilter,
                                                             andNode);
                                    rootFormula.removeChild(andNode);
                                }

                            }
                        }
                    }
                } else { // for handling top/bottom N in the data service definition
                    // The formula stays in the filter unchanged, and the later binding resolution
                    // reads it from here.
                    mFilterElement =
                            (XMLElement)rootFormula;
                }

            } else { // right hande side with constant

                // A filter without a formula uses the new field/operator/values form. Only top_n
                // or bottom_n is rewritten here, and only when a data request and a first measure
                // function are present.
                String opName = filter.getAttribute("operator");
                if (mDataRequest != null && mFirstMeasureFunction != null &&
                    ("top_n".equals(opName) || "bottom_n".equals(opName))) {
                    // This maps the operator back to the formula function name: top_n becomes
                    // topn, and anything else that reaches here (bottom_n) becomes bottomn.
                    String exprName =
                        ("top_n".equals(opName)) ? "topn" : "bottomn";
                    // create formula expression element tree constructed with literal value element and first measure function,
                    // then filter.replaceChild(formula, values)


                    Document doc = xptFilters.getDocument();
                    XMLElement formula =
                        (XMLElement)doc.createElement("formula");

                    mFilterElement = formula;

                    Element rootFunction = doc.createElement("function");
                    XMLElement vals =
                        (XMLElement)filter.getChildrenByTagName("values").item(0);
                    String valText =
                        ((XMLElement)vals.getChildrenByTagName("value").item(0)).getTextContent();
                    // The values element is swapped for the new formula before the formula is
                    // filled in. Only the first value is used as N.
                    filter.replaceChild(formula, vals);
                    rootFunction.setAttribute("name", exprName);
                    formula.appendChild(rootFunction);

                    // the first parameter for N value
                    Element param1 = doc.createElement("parameter");
                    // the 2nd parameter for the measure function
                    Element param2 = doc.createElement("parameter");
                    rootFunction.appendChild(param1);
                    rootFunction.appendChild(param2);

                    Element num = doc.createElement("literal");
                    param1.appendChild(num);

                    num.setAttribute("type", "number");
                    num.setTextContent(valText);

                    // to copy first measure function under param2
                    Element function =
                        (Element)doc.importNode(mFirstMeasureFunction, true);
                    param2.appendChild(function);

                }
            }
        }

        return retXml;

    }

    public DataQueryRequest getDataQueryRequest() {
        return mDataRequest;
    }

    /**
     * Every source field adds an entry to tgtList, even when its binding info is null. Only
     * non-null bindings go into the map.
     */
    void updateBindingInfos(List<? extends XPTDataField> srcFields,
                            List<BindingInfo> tgtList) {
        for (XPTDataField fld : srcFields) {
            XPTFormulaBinding fb = fld.getFormulaBinding();
            BindingInfo bindInfo = fb.getBindingInfo();
            addBindingInfo(bindInfo);
            tgtList.add(bindInfo);
        }
    }


    void addBindingInfo(BindingInfo bindingInfo) {
            if (bindingInfo != null) {
                mBindingInfoMap.put(bindingInfo.getBindingSelect(), bindingInfo);
            }
    }
    
    @Override
    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }

    /**
     * The list order matches the order of the total row's aggregate fields, one expression per
     * field.
     */
    protected List<IValueExpression> makeSummaryValueExpressionsList(XPTTotalRow totalRow) {
        List<IValueExpression> sli =
            new ArrayList<IValueExpression>();
        List<XPTAggregateField> aggrs =
            totalRow.getAggregateFields();

        for (int k = 0; k < aggrs.size(); k++) {
            XPTFormulaBinding fb =
                aggrs.get(k).getFormulaBinding();
            sli.add(fb.getValueExpression());
        }
        return sli;
    }

    /**
     * This is the same as makeSummaryValueExpressionsList, but it holds formula engine
     * expressions.
     */
    protected List<Expression> makeSummaryExpressionsList(XPTTotalRow totalRow) {
        List<Expression> sli = new ArrayList<Expression>();
        List<XPTAggregateField> aggrs =
            totalRow.getAggregateFields();

        for (int k = 0; k < aggrs.size(); k++) {
            XPTFormulaBinding fb =
                aggrs.get(k).getFormulaBinding();
            sli.add(fb.getExpression());
        }
        return sli;
    }


    @Override
    public DataAggregator getDataAggregatorAt(int level) {
        return (mAggregatorMap == null) ? null : mAggregatorMap.get(level);
    }

    @Override
    public Map<Integer, DataAggregator> getDataAggregatorMap() {
        return mAggregatorMap;
    }


    /* get list of fieldNames used by this component */

    @Override
    public List<String> getFieldIDs() {
        return mFieldIDs;
    }

    @Override
    public Set<String> getFilterBindings() {
        return mFilterBindings;
    }

    @Override
    public Set<String> getConditionalFormatBindings() {
        return mConditionalFormatBindings;
    }


    @Override
    public String getContextPath() {
        return mContextPath;
    }

    /**
     * Lazily creates the set, so adding a field works even if the set was cleared to null.
     */
    public void addUsedField(String fieldPath) {
        if (mUsedDataFields == null) {
            mUsedDataFields = new TreeSet<String>();
        }
        mUsedDataFields.add(fieldPath);
    }

    public void addUrlProperty(UrlProperty urlProperty) {
        if (mUrlProperties == null) {
            mUrlProperties = new ArrayList<UrlProperty>();
        }
        mUrlProperties.add(urlProperty);
    }


    /**
     * A null set is ignored and does not create the used-field set.
     */
    public void addUsedFieldSet(Set<String> fields) {
        if (mUsedDataFields == null && fields != null) {
            mUsedDataFields = new TreeSet<String>();
        }
        if (fields != null) {
            mUsedDataFields.addAll(fields);
        }
    }

    /**
     * 
     * @param fields set of data fields used by this component and it's subcomponent
     */

    private void updateUsedFieldSet(Set<String> fields) {

        if (mUsedDataFields == null && fields != null) {
            mUsedDataFields = new TreeSet<String>();
        }
        if (fields != null && fields.size() > 0) {
            for (String fld : fields) {
                mUsedDataFields.add(fld);
            }
        }
    }

    /**
     * Merges the filter and conditional formatting binding selects into the used fields. Either
     * set may be null and is skipped.
     */
    protected void updateUsedFieldSet() {
        // filter bindings

        updateUsedFieldSet(mFilterBindings);
        updateUsedFieldSet(mConditionalFormatBindings);
    }


    /**
     *
     * @return set of data fields used by this component and it's subcomponent
     */

    @Override
    public Set<String> getUsedDataFields() {
        return mUsedDataFields;
    }

    @Override
    public boolean isComponent() {
        return true;
    }

    /**
     * Get array of FieldTemplates used in this fieldgroup and it's subcomponents when this is not a composite component
     * is being used
     * @return list of field templates, or null if none were added
     */
    @Override
    public List<FieldTemplate> getFieldTemplates() {
        return mFieldTemplates;
    }

    /**
     * Add a field template
     * @param fieldTemplate
     */
    public void addFieldTemplate(FieldTemplate fieldTemplate) {
        if (mFieldTemplates == null) {
            mFieldTemplates = new ArrayList<FieldTemplate>();
        }
        mFieldTemplates.add(fieldTemplate);
    }

    @Override
    public List<UrlProperty> getUrlProperties() {
        return mUrlProperties;
    }

    public Map<String, String> getStyleAttributes() {
        return getCSSAttributes();
    }

    @Override
    public void setContextPath(String contextPath) {
        mContextPath = contextPath;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public ExpressionHandler getFilterExpressionHandler() {
        return mFilterExpressionHandler;
    }
}
