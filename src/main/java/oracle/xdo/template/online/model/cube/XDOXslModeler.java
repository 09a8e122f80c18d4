/*
 * Holds the state a layout modeler builds while producing an XSL stylesheet: row, column and
 * measure field info keyed by level or measure index, per-level and per-measure style maps, margin
 * and default cell properties, model ID, binding, filter and context path. Static sets, filled
 * once at class load, sort layout property keys into total, grand total, global crosstab, cell
 * text, cell style, cell value and data format groups. The makePropertyList variants turn
 * key/value sets into a brace-delimited list of "key : value;" lines and send non-standard keys
 * such as width, formulas, totals and formats to a side map. New elements come from a factory
 * built over the stylesheet document, while a separate UTF-8 document holds the data model. Every
 * construction bumps a class-wide model counter.
 */
package oracle.xdo.template.online.model.cube;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo.template.online.model.util.XslModelContext;
import oracle.xdo.template.online.model.util.XslTemplateFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLDocumentFragment;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/* Base model class for engines */
public class XDOXslModeler implements TagDef {

    /**
     * Shared logger; processNonStandardProperty writes its warning here when it replaces an
     * unsupported formula name.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    protected int m_rcnt = 0;
    protected int m_ccnt = 0;
    protected int m_mcnt = 0;

    protected Map<String, String> mFieldTypeMap = null;
    protected Map<String, String> mDefaultCellProperties = new HashMap<String, String>();

    /**
     * Filled by addMarginProperty; a later put for the same key replaces the earlier value.
     */
    protected Map<String, String> mMarginProperties = new HashMap<String, String>();


    /**
     * Null or empty means getFilteredContextPath returns the context path unchanged.
     */
    protected String mModelFilter = null;


    /**
     * Holds both the total- and the gtotal- keys, so isTotalProperty is true for grand total keys
     * as well.
     */
    private static Set<String> TOTAL_PROPERTIES = new HashSet<String>(); // Crosstab total properties
    /**
     * Holds the same total- keys that TOTAL_PROPERTIES holds, so every subtotal key is also a
     * total key.
     */
    private static Set<String> SUBTOTAL_PROPERTIES = new HashSet<String>(); // Crosstab subtotal properties
    private static Set<String> GRANDTOTAL_PROPERTIES = new HashSet<String>(); // Crosstab grand total properties
    private static Set<String> FORMAT_PROPERTIES = new HashSet<String>(); // data format properties
    private static Set<String> GLOBAL_CROSSTAB_PROPERTIES = new HashSet<String>(); // Crosstab global total properties

    private static Set<String> CELL_STYLE = new HashSet<String>();
    private static Set<String> CELL_TEXT = new HashSet<String>();
    private static Set<String> CELL_VAL = new HashSet<String>();

    // The properties are supported for Crosstab, but not valid for other structure, such as Table
    private static Set<String> CROSSTAB_NONSTANDARD_PROPERTIES = new HashSet<String>();


    /**
     * Created fresh in the constructor and kept apart from the stylesheet document;
     * getDataModelDocument returns it.
     */
    protected XMLDocument mDomDoc = null;

    protected XDOModelStateManager mModelMgr = null;
    protected String mContextRoot = null;
    protected String mModelID = null;
    /* The Xsl Stylesheet document */
    protected  XMLDocument mXslDoc = null;

    protected XslModelContext mModelContext = null;



    /**
     * TreeMaps iterate in ascending level order, so makeSectionNode emits the row and column
     * fields by level; their sizes give the level counts.
     */
    Map<Integer, XDOFieldInfo> mRowFieldInfoMap = new TreeMap<Integer, XDOFieldInfo>(); // by default sorted by key
    Map<Integer, XDOFieldInfo> mColFieldInfoMap = new TreeMap<Integer, XDOFieldInfo>(); // by default sorted by key

    Map<String, List<String>> mStylePropertyMap = new HashMap<String, List<String>>();


    /**
     * Filled in the constructor; excludedProperty checks exact matches here before testing for the
     * preview prefix.
     */
    Set<String> mExcludedProperties = new HashSet<String>();

    Map<String, String>mGlobalStyle = new HashMap<String, String>();
    Map<String, String> mGlobalSubtotalColStyle=new HashMap<String, String>();
    Map<String, String> mGlobalTotalColStyle=new HashMap<String, String>();
    Map<String, String> mGlobalSubtotalColLabelStyle=new HashMap<String, String>();
    Map<String, String> mGlobalTotalColLabelStyle=new HashMap<String, String>();
    Map<String, String> mGlobalSubtotalRowStyle=new HashMap<String, String>();
    Map<String, String> mGlobalTotalRowStyle=new HashMap<String, String>();
    Map<String, String> mGlobalSubtotalRowLabelStyle=new HashMap<String, String>();
    Map<String, String> mGlobalTotalRowLabelStyle=new HashMap<String, String>();

    /**
     * These per-level style maps are keyed by level index and kept sorted as TreeMaps.
     */
    Map<Integer, Map<String, String>>   mSubtotalColStyle = new TreeMap<Integer, Map<String, String>>();
    Map<Integer, Map<String, String>>   mSubtotalRowStyle = new TreeMap<Integer, Map<String, String>>();

    Map<Integer, Map<String, String>> mColHeaderStyle = new TreeMap<Integer, Map<String, String>>();
    Map<Integer, Map<String, String>> mRowHeaderStyle = new TreeMap<Integer, Map<String, String>>();

    Map<Integer, Map<String, String>> mColHeaderSubtotalStyle = new TreeMap<Integer, Map<String, String>>();
    Map<Integer, Map<String, String>> mRowHeaderSubtotalStyle = new TreeMap<Integer, Map<String, String>>();

    Map<String, String> mMeasureHeaderLabelStyle = new HashMap<String, String>();
    Map<String, String> mMeasureHeaderSubtotalLabelStyle = new HashMap<String, String>();
    Map<String, String> mMeasureHeaderTotalLabelStyle = new HashMap<String, String>();

    Map<Integer, Map<String, String> > mMeasureLabelStyle = new TreeMap<Integer, Map<String, String> >();
    Map<Integer, Map<String, String> > mMeasureSubtotalLabelStyle = new TreeMap<Integer, Map<String, String> >();
    Map<Integer, Map<String, String> > mMeasureTotalLabelStyle = new TreeMap<Integer, Map<String, String> >();


    /**
     * Per-measure style maps keyed by measure index; as TreeMaps they iterate in ascending index
     * order.
     */
    Map<Integer /* measure index */, Map<String, String> > mMeasureStyle = new TreeMap<Integer, Map<String, String> >();
    Map<Integer /* measure index */, Map<String, String> >mMeasureTotalColStyle  = new TreeMap<Integer, Map<String, String> >();
    Map<Integer /* measure index */, Map<String, String> >mMeasureSubtotalColStyle  = new TreeMap<Integer, Map<String, String> >();
    Map<Integer /* measure index */, Map<String, String> >mMeasureTotalRowStyle  = new TreeMap<Integer, Map<String, String> >();
    Map<Integer /* measure index */, Map<String, String> >mMeasureSubtotalRowStyle  = new TreeMap<Integer, Map<String, String> >();

    /**
     * A HashMap, unlike the TreeMaps above, so iterating it gives no index order; its size is the
     * measure count that getNumberOfMeasures and getMeasureCount return.
     */
    Map<Integer /* measure index */, XDOFieldInfo> mMeasureInfoMap = new HashMap<Integer, XDOFieldInfo>();




    protected String mCurrContextPath = null;

    /**
     * Starts at -1 so that the first constructed modeler, which calls modelIncrement, brings it to
     * 0. It is static and shared by every instance of the class.
     */
    protected static int sModelCnt = -1;

    /* The binding lang for this model */
    protected String mBinding = null;

    protected XslTemplateFactory mXslTemplateFactory = null;

    /**
     * The model context is needed later, because the one-argument makePropertyList reads its model
     * type.
     */
    public XDOXslModeler(XslModelContext modelContext, XMLDocument xslDoc, XDOModelStateManager modelMgr){
        mModelContext = modelContext;
        mXslDoc = xslDoc;
        // Element creation in createElement and createXslElement goes through this factory, which
        // is built over the stylesheet document passed in.
        mXslTemplateFactory = new XslTemplateFactory(xslDoc);
        mDomDoc = new XMLDocument();
        mDomDoc.setEncoding("utf-8");

        // Keys dropped by excludedProperty, and so dropped by the one-argument makePropertyList.
        mExcludedProperties.add("total");
        mExcludedProperties.add("subtotal");
        mExcludedProperties.add("displayInline");
        mExcludedProperties.add("text");
        mExcludedProperties.add("use-default");

        mModelMgr = modelMgr;
        // Runs last, so the class-wide count goes up once per fully initialized modeler.
        modelIncrement();
    }

    /**
     * True for text-related keys such as font-size or color. Border and padding keys are style
     * keys and answer false here.
     */
    static public boolean isCellTextProperty(String key) {
        return CELL_TEXT.contains(key);
    }

    static public boolean isCellStyleProperty(String key){
        return CELL_STYLE.contains(key);
    }

    /**
     * True for formula and the three format keys, which all describe a cell's value and not its
     * look.
     */
    static public boolean isCellValueProperty(String key){
        return CELL_VAL.contains(key);
    }


public void addMarginProperty(String key, String value){
    mMarginProperties.put(key, value);
}
public Map<String, String> getMarginProperties(){
    return mMarginProperties;
}

protected void setModelFilter(String filter){
    mModelFilter = filter;
}

public String getModelFilter(){
    return mModelFilter;
}

/* if filter present, create an output context-path with predicate filter */
public String getFilteredContextPath(String ctxPath){
    // The filter is wrapped in brackets as a predicate, so a context path "ROW" with filter "A>1"
    // becomes "ROW[A>1]".
    if(mModelFilter != null && mModelFilter.length() > 0)
        ctxPath = ctxPath + "[" + mModelFilter + "]";
    return ctxPath;
}


public Element createElement(String name){
   return mXslTemplateFactory.createElement(name);
}

public Element createXslElement(String name) {
    return mXslTemplateFactory.createXslElement(name);
}

public Element createXslElement(String name, String attrName, String attrVal) {
    return mXslTemplateFactory.createXslElement(name, attrName, attrVal);
}




/**
 * The key must not be null. Exact matches from the constructor's set are excluded, and so is any
 * key starting with preview, so "previewRows" gives true while "total-color" gives false.
 */
public boolean excludedProperty(String k){
        if(mExcludedProperties.contains(k))
            return true;

        return k.startsWith("preview");
}


/**
 * Static, so it changes the count shared by every modeler, not just the one at hand.
 */
public static void modelIncrement(){
    sModelCnt++;
}

public static int getModelCount(){
    return sModelCnt;
}


public String getCurrentContextPath(){
    return mCurrContextPath;
}

public void setCurrentContextPath(String ctxPath){
    mCurrContextPath = ctxPath;
}

/**
 * Returns the live map, so callers that change it change this modeler's state.
 */
public Map<String, String>getGlobalTotalColStyle(){
    return mGlobalTotalColStyle;
}

public Map<String, String>getGlobalTotalRowStyle(){
    return mGlobalTotalRowStyle;
}


/**
 * The live map is returned, not a copy.
 */
public Map<String, String> getDefaultCellProperties(){
    return mDefaultCellProperties;
}



public XDOModelStateManager getModelManager(){
    return mModelMgr;
}

public String getModelID(){
    return mModelID;
}

public void setModelID(String modelID){
    mModelID = modelID;
}



protected String tableID(){
    String modelID = getModelID();
    // Puts a space on each side of ".T" and the model ID, so ID "3" gives " .T3 " and a null ID
    // gives " .T ".
    return " .T" + (modelID == null ? "" : modelID) + " ";
}


public void setBinding(String binding){
    mBinding = binding;
}


public String getBinding(){
    return mBinding;
}

/**
 * "total-color" and "gtotal-color" both give true, while "total-column" gives false because it
 * belongs to the global crosstab set.
 */
public boolean isTotalProperty(String propertyKey){

    return TOTAL_PROPERTIES.contains(propertyKey);
}//endof isTotalProperty

public boolean isSubtotalProperty(String propertyKey) {
    return SUBTOTAL_PROPERTIES.contains(propertyKey);
}

/**
 * Holds only gtotal- keys, so "total-color" gives false here even though isTotalProperty accepts
 * it.
 */
public boolean isGrandtotalProperty(String propertyKey){
    return GRANDTOTAL_PROPERTIES.contains(propertyKey);

}

public boolean isGlobalCrosstabProperty(String propertyKey){
    return GLOBAL_CROSSTAB_PROPERTIES.contains(propertyKey);
}

public boolean isDataFormatProperty(String propertyKey){
    return FORMAT_PROPERTIES.contains(propertyKey);
}


/**
 * A null measure map counts as zero measures.
 */
protected int getNumberOfMeasures(){
    return (mMeasureInfoMap == null? 0: mMeasureInfoMap.size());
}

protected Map<Integer, XDOFieldInfo> getMeasureFieldInfoMap(){
    return mMeasureInfoMap;
}

protected void setContextRoot(String ctxPath){
    mContextRoot = ctxPath;
}

protected String getContextRoot(){
    return mContextRoot;
}

// Returns the data model document
public XMLDocument getDataModelDocument(){
    return mDomDoc;
}


/* top node has to have D[0]. A decorator will be added that contains the label  */
private Element makeTopNode(Element parent, String label){
    Element topNode = createElement(D[0]);
    Element decorator = createElement("decorator");
    // The decorator goes onto the parent at once, ahead of any section element that
    // makeSectionNode appends after it.
    parent.appendChild(decorator);

    Element label0 = createElement("label");
    ((XMLElement)label0).addText(label);
    decorator.appendChild(label0);

    return topNode;
}


public Map<String, List<String> > getStylePropertyMap(){
    return mStylePropertyMap;
}




/**
 * Appends to the parent the label decorator first and then a section element named by sect, and
 * returns the detached top node from makeTopNode for the caller to place.
 */
protected Element makeSectionNode(Map<Integer, XDOFieldInfo> infoMap, Element parent, String sect, String label){
    Element topDimNode = makeTopNode(parent, label);

    Element sectElem = createElement(sect);
    parent.appendChild(sectElem);

    // A null or empty info map leaves the section element with no children.
    if(infoMap != null && infoMap.size() > 0){
        // Field order follows the map's own iteration, which is by ascending key for the
        // TreeMap-based row and column maps.
        for(Map.Entry<Integer, XDOFieldInfo> ent : infoMap.entrySet()){
            Element decor = createElement("decorator");
            sectElem.appendChild(decor);
            // Each field becomes a decorator holding a field element whose text is the field name.
            XMLElement fld = (XMLElement)createElement("field");
            decor.appendChild(fld);
            XDOFieldInfo info = ent.getValue();
            fld.addText(info.getFieldName());
        }//endof for
    }//endof if

    return topDimNode;
}

public XslModelContext getModelContext(){
    return mModelContext;
}

// returns the stylesheet document
public XMLDocument getDocument() { return mXslDoc;}

/* for testing */
public void print(Element elem){
    // Any exception is printed and swallowed, and the stream is closed in the finally block even
    // when printing fails.
    OutputStream outDoc = null;
    try{
        outDoc = new FileOutputStream("C:/user/My Documents/crosstabDataModel.xml");
        XMLDocumentFragment doc = mXslDoc.createDocumentFragment();
        // DOM appendChild removes the element from any parent it has, so printing moves it out of
        // its current tree.
        doc.appendChild(elem);
        doc.print(outDoc);
    }catch(Exception e){
        e.printStackTrace();
    }finally{
        if(outDoc != null){
            try{
                outDoc.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }//endof if
    }//endof finally
}//endof print for testing


//for testing
public void print(XMLDocumentFragment doc, String filePath){
    // Writes the fragment to the given path; errors are printed and not rethrown, and the stream
    // is always closed if it was opened.
    OutputStream outDoc = null;

    try{
        outDoc = new FileOutputStream(filePath);
        doc.print(outDoc);
    }catch(Exception e){
        e.printStackTrace();
    }finally{
        if(outDoc != null){
            try{
                outDoc.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }//endof if
    }//endof finally

}//endof print

/**
 * Same as the fragment overload, but writes a whole document.
 */
public void print(XMLDocument doc, String filePath){
    OutputStream outDoc = null;

    try{
        outDoc = new FileOutputStream(filePath);
        doc.print(outDoc);
    }catch(Exception e){
        e.printStackTrace();
    }finally{
        if(outDoc != null){
            try{
                outDoc.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
            }
        }//endof if
    }//endof finally

}//endof print

/**
 * Returns true when the key is diverted into prpMap instead of becoming a CSS line. The key must
 * not be null.
 */
protected boolean processNonStandardProperty(String k, String v, Map<String, String> prpMap){
    boolean bProcessed = false;

    // With no side map, nothing is diverted, so callers emit every key as a CSS line.
    if(null == prpMap)
        return false;
    
    // Matches width, function, formula, anything starting with subtotal, and any key of five or
    // more characters starting with total or forma, which covers formatType, formatMask and
    // formatStyle.
    if("width".equals(k) || k.length() > 4 && ("function".equals(k) || "formula".equals(k))
      || k.length() > 7 && ("subtotal".equals(k.substring(0, 8)))
      || k.length() > 4 && (("total".equals(k.substring(0, 5))) || "forma".equals(k.substring(0, 5))) ){

        String key = k;
        // A total- prefix is stripped, so "total-color" is stored as "color". The bare "total-"
        // has length six and stays as it is.
        if(k.length() > 6 && "total".equals(k.substring(0, 5)) && k.charAt(5) == '-')
          key = k.substring(6);

        // Only sum and count are kept. A formula "avg" logs a warning and is stored as "sum";
        // "total-formula" is checked too, since it was cut to "formula" above.
        if(key.equals("formula") && ("sum".equals(v) == false) && ("count".equals(v) == false)){
            sLog.warning("This function name " + v + " is not supported!" + "\nUse sum as default!");
            v = "sum";
        }

        // A repeated key overwrites what an earlier call stored in prpMap.
        prpMap.put(key, v);
        bProcessed = true;

    }//endif

    return bProcessed;
}

    /**
     * Merges the border entries with the property nodes, node values winning on equal keys, and
     * builds the CSS list from the merged map. Returns null when both are empty.
     */
    protected List<String> makePropertyList(NodeList nodes, Map<String, String> prpMap, Map<String, String> boarders){
        List<String> prpList = null;

        // The border map is copied, so the caller's map is never changed here.
        Map<String, String> prptMap = ((null != boarders) ?(new HashMap<String, String>(boarders)) : (new HashMap<String, String>()));

        if(nodes != null && nodes.getLength() > 0) {

            int len = nodes.getLength();
            for(int i=0; i<len; i++){
                String k = ((Element)nodes.item(i)).getAttribute("key");
                String v = ((Element)nodes.item(i)).getAttribute("value");

                prptMap.put(k, v);
            }//endof for
        }//endof if

        // Once any entry exists, the list gets its braces even if every key is diverted, yielding
        // just "{\n" and "}".
        if(prptMap.size() > 0){
            prpList = new ArrayList<String>();
            prpList.add("{\n");

             // HashMap iteration order is unspecified, so the order of lines in the result can
             // vary.
             for(Map.Entry<String, String> ent : prptMap.entrySet()){
                String k = ent.getKey();
                String v = ent.getValue();

                if(processNonStandardProperty(k, v, prpMap)){
                    continue;
                }
                else{
                    prpList.add(k + " : " + v + ";\n");
                }//endof if
            }//endof for
            prpList.add("}");
        }//endof if-endif

        return prpList;
    }


    /**
     * Unlike the three-argument form, lines follow node order, and a key repeated among the nodes
     * gives one line per occurrence. Returns null when there are no nodes.
     */
    protected List<String> makePropertyList(NodeList nodes, Map<String, String> prpMap){
        List<String> prpList = null;

        if(nodes != null && nodes.getLength() > 0) {
            prpList = new ArrayList<String>();
            prpList.add("{\n");

            int len = nodes.getLength();
            for(int i=0; i<len; i++){
                String k = ((Element)nodes.item(i)).getAttribute("key");
                String v = ((Element)nodes.item(i)).getAttribute("value");

                // Diverted keys go to prpMap; the rest become "key : value;" lines.
                if(processNonStandardProperty(k, v, prpMap)){
                    continue;
                }
                else{
                    prpList.add(k + " : " + v + ";\n");
                }//endof if
            }//endof for
            prpList.add("}");
        }//endof if-endif


        return prpList;
    }

    /**
     * Builds CSS lines from an already gathered map, skipping total, subtotal, preview and
     * display-inline prefixes, excluded keys, and width when the model type is Crosstab. Returns
     * null for a null or empty map.
     */
    protected List<String> makePropertyList(Map<String, String> prpMap){
        List<String> prpList = null;
        // The model context must be set, because its model type is read before prpMap is checked.
        String ctxType = mModelContext.getModelType().getName();

        if(prpMap != null && prpMap.size() > 0) {
            prpList = new ArrayList<String>();
            prpList.add("{\n");

            for(Map.Entry<String, String> ent : prpMap.entrySet()){
                String k = ent.getKey();

                // For example, in a Crosstab "width" and "total-color" are skipped while "color"
                // is kept; outside a Crosstab "width" becomes a line.
                if(k.startsWith("total") || k.startsWith("subtotal") || k.startsWith("preview") || k.startsWith("display-inline")
                    || ("width".equals(k) && "Crosstab".equals(ctxType)) || excludedProperty(k))
                    continue;

                String v = ent.getValue();
                prpList.add(k + " : " + v + ";\n");
            }//endof for

            // If every key was skipped, the result is just the two brace entries, not null.
            prpList.add("}");
        }//endof if prpMap != null && prpMap.size() > 0

        return prpList;
    }

    /**
     * Properties override borders on equal keys, and the merged map goes through the one-argument
     * makePropertyList with its skip rules.
     */
    protected List<String> makeMergedProperties(Map<String, String> prpMap, Map<String, String> borders){
        // The borders map must not be null, since the HashMap copy constructor rejects null.
        Map<String, String> allPrpts = new HashMap<String, String>(borders);
        if(prpMap != null)
            allPrpts.putAll(prpMap);

        return makePropertyList(allPrpts);
    }// endof makeMergedProperties



/**
 * A null map counts as zero levels.
 */
public int getRowLevelCount(){
    return (mRowFieldInfoMap == null? 0 : mRowFieldInfoMap.size());
}

public int getColLevelCount(){
    return (mColFieldInfoMap == null? 0: mColFieldInfoMap.size());
}

public int getMeasureCount(){
    return mMeasureInfoMap == null? 0: mMeasureInfoMap.size();
}


    static {


    // Runs once at class load, so the static lookups work before any modeler is constructed.
    final String[] totalProps = new String[] {
                                               "total-use-default",
                                               "total-width",
                                               "total-text-align",
                                               "total-text-decoration",
                                               "total-color"/*total text color*/,
                                               "total-background-color",
                                               "total-font-family",
                                               "total-font-weight",
                                               "total-font-size",
                                               "total-font-style",
                                               "gtotal-use-default",
                                               "gtotal-text-align",
                                               "gtotal-text-decoration",
                                               "gtotal-color",
                                               "gtotal-background-color",
                                               "gtotal-font-family",
                                               "gtotal-font-weight",
                                               "gtotal-font-size",
                                               "gtotal-font-style",
                                               "gtotal-width" };


        // The same total- keys as in totalProps, without the gtotal- ones.
        final String[] subtotalProps = new String[]{"total-use-default",
                                                    "total-width",
                                                    "total-text-align",
                                                    "total-text-decoration",
                                                    "total-color",
                                                    "total-background-color",
                                                    "total-font-family",
                                                    "total-font-weight",
                                                    "total-font-size",
                                                    "total-font-style"
                                                    };

        final String[] grandtotalProps = new String[] {"gtotal-use-default",
                                                       "gtotal-text-align",
                                                       "gtotal-text-decoration",
                                                       "gtotal-color",
                                                       "gtotal-background-color",
                                                       "gtotal-font-family",
                                                       "gtotal-font-weight",
                                                       "gtotal-font-size",
                                                       "gtotal-font-style",
                                                       "gtotal-width" };

        // Keys for the crosstab's overall total row and column, checked by
        // isGlobalCrosstabProperty.
        final String[] globalCrossTabProps = new String[]{"total-column",
                                                      "total-column-text",
                                                      "total-column-text-align",
                                                      "total-column-color",
                                                      "total-column-background-color",
                                                      "total-column-font-family",
                                                      "total-column-font-weight",
                                                      "total-column-font-size",
                                                      "total-column-font-style",
                                                      "total-row",
                                                      "total-row-text",
                                                      "total-row-text-align",
                                                      "total-row-color",
                                                      "total-row-background-color",
                                                      "total-row-font-family",
                                                      "total-row-font-weight",
                                                      "total-row-font-size",
                                                      "total-row-font-style"};

        final String[] styleProperties = {"border-top",
                                          "border-bottom",
                                          "border-left",
                                          "border-right",
                                          "padding"};



        final String[] textProperties = {"text-align",
                                         "vertical-align",
                                         "font-family",
                                         "font-weight",
                                         "font-size",
                                         "font-style",
                                         "background-color",
                                         "color"
                                         };


        // formula plus the same three format keys that dataFormatProps lists, so each format key
        // is both a value key and a data format key.
        final String[] valueproperties = {"formula", "formatType", "formatMask", "formatStyle"
                                         };




        final String[] dataFormatProps = {"formatType",
                                          "formatStyle",
                                          "formatMask"};

      for(String k : totalProps)
        TOTAL_PROPERTIES.add(k);

      for(String k : subtotalProps)
        SUBTOTAL_PROPERTIES.add(k);

      for(String k : grandtotalProps)
        GRANDTOTAL_PROPERTIES.add(k);

      for(String k : globalCrossTabProps)
        GLOBAL_CROSSTAB_PROPERTIES.add(k);

      for(String k : textProperties)
        CELL_TEXT.add(k);

      for(String k : styleProperties)
        CELL_STYLE.add(k);

        for(String k : valueproperties)
            CELL_VAL.add(k);

      for(String k : dataFormatProps)
        FORMAT_PROPERTIES.add(k);


        // Filled with two keys only, which the comment on the field marks as crosstab-only.
        CROSSTAB_NONSTANDARD_PROPERTIES.add("format");
        CROSSTAB_NONSTANDARD_PROPERTIES.add("total-column-text");


      }//static




    }//endof XDOXslModeler
