/*
 * Builds the DMS template for one report component from its XPT XML element and serves what it
 * collects through getters. Construction runs initialize, which does four things: it finds the
 * first measure function for charts, gauges and crosstabs; it reads conditional formatting; it
 * reads filters, rewriting top-n and bottom-n filters between formula and operator form depending
 * on whether a data query request is present; and it records binding infos and used data fields.
 * Subclasses then call populateSummaryExpressionValuesAtLevel for each subtotal level and
 * populateSummaryExpressionValues last, which builds total rows, summary expressions and one
 * DataAggregator per grouping level. mBindingInfoMap, keyed by binding select, and the sorted
 * mUsedDataFields set are the state these steps share.
 */
package oracle.xdo.template.online.dms.service.xpt;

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

import oracle.xdo.template.online.dms.api.DataQueryRequest;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XPTComponent is a base class for XDO templates that represent DMS components.
 * It serves as the base class for components such as XPTTable.
 */
public class XPTComponent extends XPTItem implements ComponentTemplate {

  List<UrlProperty> mUrlProperties = null;
  List<String> mFieldIDs = null;
  /**
   * Sorted set of data field paths used by conditional formatting, filter bindings, filter
   * formulas and total rows; adding a path twice keeps one entry.
   */
  Set<String> mUsedDataFields = new TreeSet<String>();
  protected BusinessContext mBusinessContext = null;
  /**
   * Keyed by binding select, so a later binding with the same select replaces the earlier one in
   * the map.
   */
  Map<String, BindingInfo> mBindingInfoMap = null;
  protected XPTConditionalFormatting mConditionalFormatting = null;
  protected DMSFilter mDMSFilter = null;
  /**
   * Keyed by grouping level, with level 0 holding the grand total row; stays null until some total
   * row is found.
   */
  protected TreeMap<Integer, XPTTotalRow> mTotalRowMap = null;
  /**
   * Stays null unless the DMS filter reports at least one binding.
   */
  Set<String> mFilterBindings = null;
  Set<String> mConditionalFormatBindings = null;
  /**
   * Stays null until populateSummaryExpressionValues runs; each call replaces it with a new map.
   */
  Map<Integer, DataAggregator> mAggregatorMap = null;
  List <FieldTemplate> mFieldTemplates = null;
  /**
   * Filled only when the business context does not use the new formula engine;
   * mSummaryExpressionsMap below is filled in the other mode.
   */
  Map<Integer, List<IValueExpression>> mSummaryValueExpressionsMap = new TreeMap<Integer, List<IValueExpression>>();
  Map<Integer, List<Expression>> mSummaryExpressionsMap = new TreeMap<Integer, List<Expression>>();
  /**
   * Created only when the component is an XPTTable, so the populate methods record field templates
   * for tables alone.
   */
  Map<Integer, List<FieldTemplate>> mExpressionFieldTemplateMap = null;  
  ExpressionHandler mFilterExpressionHandler = null;
  /**
   * Set only for Chart, Gauge and Crosstab elements, and only when the XPath search finds a
   * measure function.
   */
  XMLElement mFirstMeasureFunction = null;
  /**
   * Set by preprocessFiltersElement when the single filter carries a formula under a data request,
   * or when a top_n or bottom_n operator filter is turned into a formula.
   */
  XMLElement mFilterElement = null;
  DataQueryRequest mDataRequest = null;
  
  public XPTComponent(XMLElement xptElement, 
                      BusinessContext businessContext,
                      String contextPath) {
    super(xptElement);
    mContextPath = contextPath;
    initialize(xptElement, businessContext);
  }

  public XPTComponent(XMLElement xptElement, 
                      BusinessContext businessContext) {
    super(xptElement);    
    initialize(xptElement, businessContext);
  }  
  
  public XPTComponent(XMLElement xptElement, 
                      BusinessContext businessContext, 
                      DataQueryRequest dataRequest) {
    super(xptElement);
    // Must be assigned before initialize, because preprocessFiltersElement chooses its conversion
    // direction from mDataRequest.
    mDataRequest = dataRequest;
    initialize(xptElement, businessContext);
  }  
  
  public XPTComponent(XMLElement xptElement, 
                      ReportTemplate report,
                      String contextPath) {
    super(xptElement, report);
    mContextPath = contextPath;
    initialize(xptElement, report.getBusinessContext());
  }

  public XPTComponent(XMLElement xptElement, 
                      ReportTemplate report) {
    super(xptElement, report);
    initialize(xptElement, report.getBusinessContext());
  }  
  
  public XMLElement getFormulaFilterElement() {
    return mFilterElement;
  }
  
  public Map<Integer, List<FieldTemplate>> getExpressionFieldTemplateMap () {
    return mExpressionFieldTemplateMap;
  }

  public Map<String, BindingInfo> getBindingInfoMap() {
    return mBindingInfoMap;  
  }
  
  protected boolean populateSummaryExpressionValuesAtLevel(int level, 
                                                           XMLElement containerElement) {
    // A total row built for this container is stored under the given level; when none is built,
    // every map is left untouched and false is returned.
    XPTTotalRow subtotal = createTotalRowIfAny(mXptElement, containerElement, mBusinessContext);
    if (subtotal != null) {
      if (mTotalRowMap == null) {
        mTotalRowMap = new TreeMap<Integer, XPTTotalRow>(); 
      }
      mTotalRowMap.put(level, subtotal);
      List <FieldTemplate> fts = subtotal.geFieldTemplates();
      // Only one of the two expression maps gets an entry for this level, chosen by the formula
      // mode, so readers must use getExpressionsAt or getValueExpressionAt to match.
      if (mBusinessContext.useNewFormula()) {
        List<Expression> sli = makeSummaryExpressionsList(subtotal);   
        mSummaryExpressionsMap.put(level, sli);
      } else {
        List<IValueExpression> sli = makeSummaryValueExpressionsList(subtotal);   
        mSummaryValueExpressionsMap.put(level, sli);
      }
      updateUsedFields (fts);
      if (mExpressionFieldTemplateMap != null) {
        mExpressionFieldTemplateMap.put(level, fts);          
      }
    }
    return subtotal != null;
  }
     
  private void updateUsedFields(List <FieldTemplate> fts) {
    if (fts != null && fts.size() > 0) {
      for (FieldTemplate ft : fts) {
        Set<String> flds = ft.getUsedDataFields();
        mUsedDataFields.addAll(flds);
      }
    }
  }

  /**
   * populate value expressions
   */
  protected void populateSummaryExpressionValues(int repeatingFieldCount, XMLElement containerElement) {
    XPTTotalRow grandTotal = createTotalRowIfAny(mXptElement, containerElement, mBusinessContext);
    if (grandTotal != null) {
      if (mTotalRowMap == null) {
        mTotalRowMap = new TreeMap<Integer, XPTTotalRow>(); 
      }
      // Level 0 is kept for the grand total; subtotals recorded under other levels by
      // populateSummaryExpressionValuesAtLevel sit beside it.
      mTotalRowMap.put(0, grandTotal);
      List <FieldTemplate> fts = grandTotal.geFieldTemplates();
      if (mBusinessContext.useNewFormula()) {
        List<Expression> tli = makeSummaryExpressionsList(grandTotal);  
        mSummaryExpressionsMap.put(0, tli);
      } else {
        List<IValueExpression> tli = makeSummaryValueExpressionsList(grandTotal);  
        mSummaryValueExpressionsMap.put(0, tli);
      }
      updateUsedFields (fts);
      if (mExpressionFieldTemplateMap != null) {
        mExpressionFieldTemplateMap.put(0, fts);          
      }
    }
    // Aggregators are built only from the maps as they are now, so subtotal levels must be
    // populated before this call. For example, with repeatingFieldCount 2, levels 0, 1 and 2 are
    // checked, and a level whose list is missing or empty gets no aggregator.
    mAggregatorMap = new TreeMap<Integer, DataAggregator>();
    for (int g = 0; g <= repeatingFieldCount; g++) {
      // create aggregator for grouping level g, if needed
      if (mBusinessContext.useNewFormula()) {
        List<Expression> li = mSummaryExpressionsMap.get(g);
        if (li != null && li.size() > 0) {
          DataAggregator aggr = new DataAggregator();
          aggr.setExpressions(li);
          mAggregatorMap.put(g, aggr);
        }
      } else {
        List<IValueExpression> li = mSummaryValueExpressionsMap.get(g);
        if (li != null && li.size() > 0) {
          DataAggregator aggr = new DataAggregator(li);
          mAggregatorMap.put(g, aggr);
        }
      }
    }
  }
  

  public XPTTotalRow getTotalRowAtLevel(int groupLevel) {
    return mTotalRowMap == null ? null : mTotalRowMap.get(groupLevel);
  }

  public Map<Integer, XPTTotalRow> getTotalRowMap() {
   return mTotalRowMap;
  }

  public List<IValueExpression> getValueExpressionAt(int groupLevel) {
     return mSummaryValueExpressionsMap == null ? null : mSummaryValueExpressionsMap.get(groupLevel);
  }
  
  public List<Expression> getExpressionsAt(int groupLevel) {
    return mSummaryExpressionsMap == null ? null : mSummaryExpressionsMap.get(groupLevel);
 }

  public XPTConditionalFormatting getConditionalFormatting() {
    return mConditionalFormatting;
  }  
 
  public DMSFilter getFilter() {
    return mDMSFilter;
  }

  private void initialize(XMLElement xptElement, BusinessContext businessContext) {
    // Only these three tag names have a measure function that the reverse top-n conversion can
    // reuse.
    if (xptElement.getTagName().equals("Chart") || xptElement.getTagName().equals("Gauge") || xptElement.getTagName().equals("Crosstab")) {
      // The path is evaluated relative to the component element; the double slash in the chart
      // path matches binding elements at any depth below DataValues.
      String functionPath = xptElement.getTagName().equals("Crosstab") ? "CrosstabMeasure/MeasureItem/formula/function" : "Graph/LocalGridData/DataValues//binding/formula/function";
      XPath xpath = XPathFactory.newInstance().newXPath();
      NodeList measures;
      try {
        // An XPath error is swallowed, which leaves mFirstMeasureFunction null, so no operator
        // filter gets converted back into a formula.
        measures = (NodeList) xpath.evaluate(functionPath, xptElement, XPathConstants.NODESET);
          if (measures != null && measures.getLength() > 0) {
             mFirstMeasureFunction = (XMLElement) measures.item(0);
          }
      } catch (XPathExpressionException e1) {
      }
    }
    // The component keeps its own BusinessContext instance, constructed from the one passed in;
    // later steps use mBusinessContext rather than the argument.
    mBusinessContext = new BusinessContext(businessContext);
    mID = xptElement.getAttribute("id");
    mXptElement = xptElement;
    _initialize();
    mBindingInfoMap = new TreeMap<String, BindingInfo>();
    if (this instanceof XPTTable) {
       mExpressionFieldTemplateMap = new TreeMap <Integer, List<FieldTemplate>>();   
    }

    
 // conditional formatting
    NodeList cfs = mXptElement.getChildrenByTagName("conditionalFormatting");
    // Only the first conditionalFormatting child is read; any further ones are ignored.
    if (cfs != null && cfs.getLength() > 0) {
      XMLElement xptConditionalFormatting = (XMLElement) cfs.item(0);
      mConditionalFormatting = new XPTConditionalFormatting(xptConditionalFormatting, mBusinessContext);
    }
    
    if (mConditionalFormatting != null) {
      List<BindingInfo> bindingList1 = mConditionalFormatting.getBindingInfoList();
      if (bindingList1 != null) {
        if (bindingList1 != null && bindingList1.size() > 0) {
          // The set is created only for a non-empty list, and the loop below adds entries only in
          // that case.
          mConditionalFormatBindings = new TreeSet<String>();
        }
        for (BindingInfo bindingInfo : bindingList1) {
          String sel = bindingInfo.getBindingSelect();
          mBindingInfoMap.put(sel, bindingInfo);
          mConditionalFormatBindings.add(sel);
        }
      }
      
      List<String> usedFlds = mConditionalFormatting.getUsedFields();
      for (String fld : usedFlds) {
        // These are the fields the formatting itself reports, not the binding selects; the selects
        // are merged into used fields later by updateUsedFieldSet.
        addUsedField(fld);
      }  
    }

 // DMS Filter
    NodeList filtersList = mXptElement.getChildrenByTagName("filters");
    if (filtersList != null && filtersList.getLength() > 0) {
        XMLElement DMSFilters = (XMLElement)filtersList.item(0);
        // Preprocessing may add, remove or rewrite filter children in place, so the filter list
        // has to be read after it.
        DMSFilters = preprocessFiltersElement(DMSFilters);
        List<XMLElement> filters = DMSXmlUtil.getChildrenByTagName("filter", DMSFilters);
        if (filters != null) {
          int filterCnt = filters.size();
          XMLElement formulaFilter = null;
          // If several filters carry a formula, each one replaces the handler, so the last filter
          // wins. A formula that cannot be parsed stops initialization.
          for (int j=0; j<filterCnt; j++) {
            XMLElement formula = 
              (XMLElement) DMSXmlUtil.getFirstElementByTagName("formula", filters.get(j));
            if (formula != null) {
              formulaFilter = filters.get(j);
              try {
                mFilterExpressionHandler = mBusinessContext.createExpressionHandler(formula);
                if (mFilterExpressionHandler != null) {
                  mUsedDataFields.addAll(mFilterExpressionHandler.getUsedVariables());
                }
              } catch (FormulaException e) {
                throw new IllegalArgumentException("Invalid filter formula", e);
              }
            }
          }
          if (formulaFilter !=null){
            // Only the last formula-bearing filter found is detached, so the DMSFilter below is
            // built from the remaining filters while that formula lives in
            // mFilterExpressionHandler.
            DMSFilters.removeChild(formulaFilter);
          }
          // A DMSFilter is created whenever the filters element exists, even if no filter children
          // remain after the removal.
          mDMSFilter = new DMSFilter(DMSFilters, mBusinessContext);      
        }
    }
    if (mDMSFilter != null) {
      List<BindingInfo> bindingList2 = mDMSFilter.getBindingInfoList();  
      if (bindingList2 != null && bindingList2.size() > 0) {
        mFilterBindings = new TreeSet<String>();
      }
      if (bindingList2 != null) {
        for (BindingInfo bindingInfo : bindingList2) {
          String sel = bindingInfo.getBindingSelect();
          mFilterBindings.add(sel);
          mBindingInfoMap.put(sel, bindingInfo);
          // Each filter binding select also counts as a used data field, so the query fetches the
          // fields that filtering needs.
          addUsedField(sel);
        }
      }
    }
  }
  
  private void convertTopOrBottomNode(XMLElement topOrBottom, XMLElement parent) {
    XMLDocument doc = parent.getDocument();
    Element filter = doc.createElement("filter");
    parent.appendChild(filter);
    
    String funcName = topOrBottom.getAttribute("name");
    String opName = 
      funcName.substring(0, funcName.indexOf("n"))+"_n";
    String field = 
      DMSXmlUtil.getFirstElementByTagName("field",
                                                topOrBottom).getTextContent();
    // Field and count come from the first field and first literal elements under the function, in
    // document order.
    filter.setAttribute("field", field);
    filter.setAttribute("operator", opName);
    
    String literal = 
      DMSXmlUtil.getFirstElementByTagName("literal",
                                                topOrBottom).getTextContent();
    Element values = doc.createElement("values");
    Element value = doc.createElement("value");
    filter.appendChild(values);
    values.appendChild(value);
    value.setTextContent(literal);    
  }
    
  private XMLElement preprocessFiltersElement(XMLElement xptFilters) {
    XMLElement retXml = xptFilters;
    List<XMLElement> filters = DMSXmlUtil.getChildrenByTagName("filter", xptFilters);
    // Rewriting happens only when exactly one filter is present; with zero or several filters the
    // element is returned unchanged.
    if (filters != null && filters.size()==1) {
      XMLElement filter = filters.get(0);
      Element rootFormula = DMSXmlUtil.getFirstElementByTagName("formula", filter);
      if (rootFormula != null) {
        // With no data request, formula-based top-n and bottom-n are turned into operator filters;
        // with a request, the formula is left in place and exposed through mFilterElement.
        if (mDataRequest == null) {
        // Convert top_n and bottom_n to field op values for data engine
        Element funcNode =
          DMSXmlUtil.getFirstElementByTagName("function", rootFormula);
        if (funcNode != null) {
          String funcNodeName= funcNode.getAttribute("name");
          // For example, topn with field Sales and literal 5 becomes a sibling filter with field
          // Sales, operator top_n and value 5, and the formula filter is removed.
          if ("topn".equals(funcNodeName) ||
              "bottomn".equals(funcNodeName)) {
            convertTopOrBottomNode((XMLElement)funcNode, xptFilters);
            xptFilters.removeChild(filter);
          } else if ("AND".equals(funcNode.getAttribute("name").toUpperCase())) {
            Element andNode = funcNode;
            List<XMLElement> params = DMSXmlUtil.getChildrenByTagName("parameter", andNode);
            XMLElement topOrBottom = null;
            XMLElement formulaFilter = null;
            for (XMLElement elem: params) {
              XMLElement func = (XMLElement)DMSXmlUtil.getFirstElementByTagName("function", elem) ;
              String funcName = func.getAttribute("name");
              if ("topn".equals(funcName) ||
                  "bottomn".equals(funcName)){
                topOrBottom = func;
              } else {
                formulaFilter = func;
              }
            }          
            if (topOrBottom != null) {
              Element param = (Element)topOrBottom.getParentNode();
              if (topOrBottom != null) {
                convertTopOrBottomNode(topOrBottom, xptFilters);
                // The parameter wrapper, not just the function, is removed, so the AND keeps only
                // its other parameters.
                andNode.removeChild(param);
              }
            
              // params still counts the removed entry, so a value of 2 means one condition
              // remains; that function replaces the AND node so the formula no longer holds a
              // one-argument AND. With three parameters the AND stays, holding two.
              if(params.size() == 2 && topOrBottom != null) {
                rootFormula.insertBefore(formulaFilter, andNode);
                rootFormula.removeChild(andNode);
              }
            }
          }
        }
      } else {
         mFilterElement = (XMLElement) rootFormula;
      }
      } else {
      // convert topn, bottomn operator format to ones data engine understands
        String opName = filter.getAttribute("operator");
        // This is the reverse conversion, applied when a data request and a first measure function
        // are present. The operator
        // filter top_n or bottom_n with value v becomes formula topn(v as a number literal, first
        // measure function). The new formula replaces the filter's values element and is also kept
        // in mFilterElement.
        if (mDataRequest != null && mFirstMeasureFunction != null &&
            ("top_n".equals(opName) || "bottom_n".equals(opName))) {
          // Maps operator names back to function names: top_n becomes topn and bottom_n becomes
          // bottomn.
          String exprName = "top_n".equals(opName) ? "topn" : "bottomn";
          Document doc = xptFilters.getDocument();
          XMLElement formula = (XMLElement)doc.createElement("formula");
          mFilterElement = formula;
          Element rootFunction = doc.createElement("function");
          // Only the first value of the first values element is used as the count.
          XMLElement vals = (XMLElement)filter.getChildrenByTagName("values").item(0);
          String valText =
              ((XMLElement)vals.getChildrenByTagName("value").item(0)).getTextContent();
          filter.replaceChild(formula, vals);
          rootFunction.setAttribute("name", exprName);
          formula.appendChild(rootFunction);
          Element param1 = doc.createElement("parameter");
          Element param2 = doc.createElement("parameter");
          rootFunction.appendChild(param1);
          rootFunction.appendChild(param2);
          Element num = doc.createElement("literal");
          param1.appendChild(num);
          num.setAttribute("type", "number");
          num.setTextContent(valText);
          // importNode makes a deep copy owned by this document, so the measure function stays in
          // its own element and can be appended here.
          Element function = (Element) doc.importNode(mFirstMeasureFunction, true);
          param2.appendChild(function);
        }
      }
    }
    // The same element is returned, changed in place; callers can use either reference.
    return retXml;
  }
  
  public DataQueryRequest getDataQueryRequest() {
    return mDataRequest;
  }
  
  void updateBindingInfos(List<? extends XPTDataField> srcFields, List<BindingInfo> tgtList) {
    for (XPTDataField fld : srcFields) {
      XPTFormulaBinding fb = fld.getFormulaBinding();
      // A null binding info is skipped by addBindingInfo but is still appended to tgtList, so
      // tgtList stays aligned with srcFields.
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

  public BusinessContext getBusinessContext() {
    return mBusinessContext;
  }

  /**
   * The returned list is in the same order as the total row's aggregate fields, so index k matches
   * the k-th aggregate field.
   */
  protected List<IValueExpression> makeSummaryValueExpressionsList(XPTTotalRow totalRow) {
    List<IValueExpression> sli = new ArrayList<IValueExpression>();
    List<XPTAggregateField> aggrs = totalRow.getAggregateFields();
    for (int k = 0; k < aggrs.size(); k++) {
      XPTFormulaBinding fb = aggrs.get(k).getFormulaBinding();
      sli.add(fb.getValueExpression());
    }
    return sli;
  }
  
  /**
   * Same as makeSummaryValueExpressionsList, but gathers new-formula Expression objects for the
   * same aggregate fields.
   */
  protected List<Expression> makeSummaryExpressionsList(XPTTotalRow totalRow) {
    List<Expression> sli = new ArrayList<Expression>();
    List<XPTAggregateField> aggrs = totalRow.getAggregateFields();
    for (int k = 0; k < aggrs.size(); k++) {
      XPTFormulaBinding fb = aggrs.get(k).getFormulaBinding();
      sli.add(fb.getExpression());
    }
    return sli;
  }
  
  public DataAggregator getDataAggregatorAt(int level) {
    // Returns null before populateSummaryExpressionValues has run, and for levels that had no
    // summary expressions.
    return mAggregatorMap == null ? null : mAggregatorMap.get(Integer.valueOf(level));
  }

  public Map<Integer, DataAggregator> getDataAggregatorMap() {
    return mAggregatorMap;
  }

  public List<String> getFieldIDs() {
    return mFieldIDs;
  }

  public Set<String> getFilterBindings() {
    return mFilterBindings;
  }
    
  public Set<String> getConditionalFormatBindings() {
    return mConditionalFormatBindings;
  }
  
  public String getContextPath() {
    return mContextPath;
  }
  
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
  
  public void addUsedFieldSet(Set<String> fields) {
    // A null argument is ignored and leaves the set as it is.
    if (mUsedDataFields == null && fields != null) {
      mUsedDataFields = new TreeSet<String>();
    }    
    if (fields != null) {
      mUsedDataFields.addAll(fields);    
    }
  }
  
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
   * Merges the binding selects of filters and conditional formatting into the used fields; a null
   * set is skipped.
   */
  protected void updateUsedFieldSet() {
    updateUsedFieldSet(mFilterBindings);
    updateUsedFieldSet(mConditionalFormatBindings);
  }
  
  public Set<String> getUsedDataFields() {
    return mUsedDataFields;
  }

  public boolean isComponent() {
    return true;
  }
  
  public List<FieldTemplate> getFieldTemplates() {
    return mFieldTemplates;
  }
    
  public void addFieldTemplate(FieldTemplate fieldTemplate) {
    if (mFieldTemplates == null) {
      mFieldTemplates = new ArrayList<FieldTemplate>();
    }
    mFieldTemplates.add(fieldTemplate);
  }

  public List<UrlProperty> getUrlProperties() {
    return mUrlProperties;
  }
  
  public Map<String, String> getStyleAttributes() {
    // Style attributes are exactly the CSS attributes this item reports, with no filtering.
    return getCSSAttributes(); 
  }
  
  public void setContextPath(String contextPath) {
    mContextPath = contextPath;
  }
  
  public boolean isComposite() {
    return false;
  }
  
  public ExpressionHandler getFilterExpressionHandler() {
    return mFilterExpressionHandler;
  }
}
