/*
 * Builds the typed DOM of a report template while the parser runs, since it extends NodeFactory.
 * createDocument makes the XDODocument that owns every element built afterwards. createElement
 * resolves each tag name through aliasMap to a Type, and that Type's sequence id picks the element
 * class. Some tags also do work on the model state manager: report and body tags run
 * preprocessing, and in chart-source mode chart tags are adopted and preprocessed. Call
 * setModelStateManager before createDocument, and call createDocument before createElement,
 * because those paths dereference mMdl and mDoc.
 */
package oracle.xdo.template.online.model.dom;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.Elem;
import oracle.xdo.template.online.model.api.IModelStateManager;
import oracle.xdo.template.online.model.api.INodeFactory;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo.template.online.model.api.XSLFOConstants;
import oracle.xdo.template.online.model.chart.XDOChart;
import oracle.xdo.template.online.model.chart.XDOGraph;
import oracle.xdo.template.online.model.chart.XDOImageSize;
import oracle.xdo.template.online.model.chart.XDOLocalGridData;
import oracle.xdo.template.online.model.shared.XDOColLabels;
import oracle.xdo.template.online.model.shared.XDODataLabel;
import oracle.xdo.template.online.model.shared.XDODataValues;
import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.shared.XDORowData;
import oracle.xdo.template.online.model.shared.XDORowLabels;
import oracle.xdo.template.online.model.util.IDomNodeFactory;
import oracle.xdo.template.online.model.util.XDOModelStateManager;
import oracle.xdo11g.parser.v2.NodeFactory;
import oracle.xdo11g.parser.v2.XMLAttr;
import oracle.xdo11g.parser.v2.XMLCDATA;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;
import oracle.xdo11g.parser.v2.XMLText;

public class XDONodeFactory extends NodeFactory implements Elem, IDomNodeFactory, XSLFOConstants {
    /**
     * One logger shared by every factory instance, named after the util package rather than this
     * one.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    /**
     * Set through setModelStateManager. createDocument hands it to the new document. The report,
     * body, chart and formula paths of createElement call it, so it must be set before those tags
     * arrive.
     */
    IModelStateManager mMdl;

    /**
     * Null until createDocument runs; it is then passed as the owner document of every element and
     * attribute this factory creates.
     */
    XDODocument mDoc;
    /**
     * Compared with XDOReportContext.CHART_TYPE in the CHART case to decide whether a new chart is
     * preprocessed on the spot.
     */
    int mSrcType = 0;
    
    /**
     * Tag names with no alias entry that go through createDefaultElement. The lookup is
     * case-sensitive, so "Condition" does not match "condition". Either way the result is an
     * XDOElement with the tag as given; membership only changes which helper and log message are
     * used.
     */
    private Set<String> mSupportedDefaults;

    /**
     * Stores the report source type and fills the supported-defaults set; it does not touch mMdl
     * or mDoc, which are supplied later.
     */
    public XDONodeFactory(int reportSourceType) {
        mSupportedDefaults = new HashSet<String>();
        mSrcType=reportSourceType;
        sLog.finer("Contructing dom node factory...");
        /*
         * Supported default XDOElements
         */
        mSupportedDefaults.add("conditionalFormatting");
        mSupportedDefaults.add("condition");
        mSupportedDefaults.add("values");
        mSupportedDefaults.add("value");
        mSupportedDefaults.add("Content");
        mSupportedDefaults.add("MeasureHeader");
    }

    // override methods
    public XDODocument getDocumentNode() {
        return mDoc;
    }

    public void setModelStateManager(IModelStateManager mdl) {
        mMdl = mdl;
    }
    public IModelStateManager getModelStateManager() {
        return mMdl;
    }

    /**
     * Looks the resolved name up in the inherited mMap and casts the entry to Type; an
     * unregistered name gives null.
     */
    public Type getType(String elemName) {
        return (Type)mMap.get(elemName);
    }

    /**
     * Checks run in a fixed order. First come the literal names field, formula, function and
     * parameter. Next Gauge is redirected to Chart, then unaliased names are handled. Only after
     * that does the Type switch run. For example, "field" returns an XDOElement tagged "Field"
     * before any alias is consulted, and "Gauge" resolves as "Chart" but is still recognised by
     * its original name in the CHART case.
     */
    public XMLElement createElement(String name) {
        // switch name to its alias first
        String str = aliasMap.get(name);
        
        if("field".equals(name)) {
            return new XDOElement(mDoc, null, "Field");
        }
        
        // Records the formula tag on the state manager, which must be an XDOModelStateManager for
        // the cast to succeed; the element keeps the name "formula".
        if("formula".equals(name)) {
            str = "formula";
            ((XDOModelStateManager)mMdl).setFormulaTag("formula");
            return new XDOElement(mDoc, null, name);
        }
        
        if("function".equals(name)) {
            str = "function";
            return new XDOElement(mDoc, null, name);
        }
        
        if("parameter".equals(name)) {
            str = "parameter";
            return new XDOElement(mDoc, null, name);
        }
        
        // Gauge resolves through the Chart type and is marked as a gauge in the CHART case.
        if("Gauge".equals(name)) {
            str = "Chart";
        }
        
        // No alias: "object" is matched ignoring case, so "OBJECT" yields an XDOObject tagged
        // "OBJECT". Any other name falls through to a plain XDOElement.
        if (str == null) {
            if (name.equalsIgnoreCase("object"))
                return new XDOObject(mDoc, null, name);
            if(mSupportedDefaults.contains(name)) {
                sLog.finer("Creating a supported default element for "+name+"!");
                return createDefaultElement(mDoc, name);
            }
            sLog.finer("Not supported element for "+name+"!");
            sLog.finer("Use the default createElement() for "+name+" instead!");
            return new XDOElement(mDoc, null, name);
        } 

        // An alias that has no registered Type makes this method return null after a warning, so
        // callers must cope with a null element.
        Type tp = getType(str);
        if (tp == null) {
            sLog.warning("createElement() failed for "+name);
            return null;
        }
        // Inside the switch, elements are tagged with the alias str, not the incoming name; the
        // report header and footer cases and the final fallback are the exceptions.
        int seqId = tp.getSeqId();        

      switch (seqId) {
        case INodeFactory.ELEMENT:
          return new XDOElement(mDoc, null, str);
        case INodeFactory.REPORT:
            XDOElement rep = new XDOReport(mDoc, (String)null, str);
            // Every report tag triggers preprocessing. A false result is only logged, and the
            // report element is still returned.
            boolean bSuccess = mMdl.preprocessing();
            if(!bSuccess)
            {
              sLog.warning("Pre-processing report node failed!");
            }
            return rep;
        case INodeFactory.PROPERTY:
            return new XDOProperty(mDoc, (String)null, str);
        case INodeFactory.PAGE:
            return new XDOPage(mDoc, (String)null, str);
        case INodeFactory.BODY:
            // run pre-processing if it has not happened yet
            boolean bProcess=((XDOModelStateManager)mMdl).isPreprocessed();
            if(!bProcess)
            {
              bSuccess = mMdl.preprocessing();
              if(!bSuccess)
              {
                sLog.warning("Pre-processing report node failed!");
              }
            }

            return new XDOBody(mDoc, (String)null, str);
        case INodeFactory.HEADER:
            return new XDOHeader(mDoc, (String)null, str);
        case INodeFactory.FOOTER:
            return new XDOFooter(mDoc, (String)null, str);
        case INodeFactory.GRID:
            return new XDOGrid(mDoc, (String)null, str);
        case INodeFactory.ROW:
            XDOElement row = new XDORow(mDoc, (String)null, str);
            // Tests the original name, not the alias. A "totalRow" tag that resolves to the ROW
            // type is marked type="analytic", while other row names get no such attribute.
            if(name.equals("totalRow")) {
                row.setAttribute("type", "analytic");
            }
            return row;
        case INodeFactory.CELL:
            return new XDOCell(mDoc, (String)null, str);
        case INodeFactory.COLUMN:
            return new XDOColumn(mDoc, (String)null, str);
        // The tag name here is fixed as ReportHeader, whatever the alias resolved to, and the
        // REPORT_FOOTER case does the same with ReportFooter.
        case INodeFactory.REPORT_HEADER:
            return new XDOReportHeader(mDoc, (String)null, "ReportHeader");
        case INodeFactory.REPORT_FOOTER:
            return new XDOReportFooter(mDoc, (String)null, "ReportFooter");
        case INodeFactory.PAGE_BREAK:
            return new XDOPageBreak(mDoc, (String)null, str);
        case INodeFactory.IMG:
            return new XDOIMG(mDoc, (String)null, str);
        case INodeFactory.TEXT_BOX:
            return new XDOTextBox(mDoc, (String)null, str);
        case INodeFactory.IMAGE:
            return new XDOImage(mDoc, (String)null, str);
        case INodeFactory.EXTERNAL_IMAGE:
            return new XDOExternalImage(mDoc, (String)null, str);
        case INodeFactory.REPEAT_WITH:
            return new XDORepeatWith(mDoc, (String)null, str);
        case INodeFactory.REPEAT_SECTION:
            return new XDORepeatSection(mDoc, (String)null, str);
        case INodeFactory.BINDING:
            return new XDOBinding(mDoc, (String)null, str);
        case INodeFactory.DYNAMIC_IMAGE:
            return new XDODynamicImage(mDoc, (String)null, str);
        case INodeFactory.CHART:
            XDOElement chart = new XDOChart(mDoc, (String)null, str);
            // The gauge flag is set before any chart preprocessing below, so preprocessChart
            // receives a chart already marked as a gauge.
            if("Gauge".equals(name)) {
                ((XDOChart)chart).setGaugeType();
            }
            // In chart-source mode the chart is adopted into mDoc and then passed to
            // preprocessChart. A failure is logged as severe, but the chart is still returned to
            // the parser.
            if(mSrcType==XDOReportContext.CHART_TYPE) {
                // preprocess chart
                mDoc.adoptNode(chart);
                if(!mMdl.preprocessChart(chart)) {
                    sLog.severe("Preprocess failed for this chart!");
                }
            }
            return chart;
        case INodeFactory.GRAPH:
          return new XDOGraph(mDoc, (String)null, str);
        case INodeFactory.COL_LABELS:
            return new XDOColLabels(mDoc, (String)null, str);
        case INodeFactory.ROW_LABELS:
            return new XDORowLabels(mDoc, (String)null, str);
        case INodeFactory.DATA_VALUES:
            return new XDODataValues(mDoc, (String)null, str);
        case INodeFactory.ROW_DATA:
            return new XDORowData(mDoc, (String)null, str);
        case INodeFactory.DATA_LABEL:
            return new XDODataLabel(mDoc, (String)null, str);
        // This sequence id also builds an XDOCell, the same class that the CELL case creates.
        case INodeFactory.DATA_CELL:
            return new XDOCell(mDoc, (String)null, str);
        case INodeFactory.IMAGE_SIZE:
            return new XDOImageSize(mDoc, (String)null, str);
        case INodeFactory.LOCAL_GRID_DATA:
            return new XDOLocalGridData(mDoc, (String)null, str);
        case INodeFactory.CROSSTAB:
            return new XDOCrosstab(mDoc, (String)null, str);
        case INodeFactory.TABLE:
             return new XDOTable(mDoc, (String)null, str);            
        case INodeFactory.TABLE_HEADER:
             return new XDOTableHeader(mDoc, (String)null, str);
        case INodeFactory.HEADER_CELL:
                return new XDOHeaderCell(mDoc, (String)null, str);
        case INodeFactory.COLUMN_CELL:
                return new XDOColumnCell(mDoc, (String)null, str);
        case INodeFactory.TABLE_BODY:
                return new XDOTableBody(mDoc, (String)null, str);
        case INodeFactory.TABLE_FOOTER:
              return new XDOTableFooter(mDoc, (String)null, str);
        case INodeFactory.FIELD:
             return new XDOField(mDoc, (String)null, str);
        case INodeFactory.LIST:  //for list
             return new XDOList(mDoc, (String)null, str);
        case INodeFactory.U:  //for underline
             return new XDOUnderline(mDoc, (String)null, str);
        case INodeFactory.B:  //for bold
             return new XDOBold(mDoc, (String)null, str);
        case INodeFactory.I: //for italic
             return new XDOItalic(mDoc, (String)null, str);
        case INodeFactory.FONT: //for font elem
             return new XDOFont(mDoc, (String)null, str);   
        case INodeFactory.BR: //for line break
             return new XDOBr(mDoc, (String)null, str);
        case INodeFactory.P:
             return new XDOPara(mDoc, (String)null, str);
        case INodeFactory.SPAN:
             return new XDOSpan(mDoc, (String)null, str);
        case INodeFactory.DIV:
            return new XDODiv(mDoc, (String)null, str);
        }
        // A sequence id with no case lands here, and the element is tagged with the original name
        // rather than the alias.
        sLog.warning("Use the default createElement() for "+name);
        return new XDOElement(mDoc, (String)null, name);
    }
    
    /*
     * Default XMLElement:
     * XDOElement for Supported nodes e.g. conditionalFormatting
     */
    
    
    private XDOElement createDefaultElement(XDODocument doc, String name) {
        return new XDOElement(mDoc, (String) null, name);
    }

    /**
     * Creates the attribute through mDoc, so createDocument must have run, then adds the value as
     * text content.
     */
    public XMLAttr createAttribute(String nm, String value) {
        XMLAttr attr = mDoc.createAttribute(nm);
        attr.addText(value);
      return attr;
    }

    public XMLAttr createAttributeNS(String localName, String prefix, String namespaceURI, String value) {
      // Joins prefix and local name with a colon; for example, prefix "fo" and local name "color"
      // give "fo:color", created under the given namespace URI.
      String qname = prefix + ":" + localName;
      XMLAttr attr = mDoc.createAttributeNS(namespaceURI, qname);
      attr.addText(value);

      return attr;
    }

    /**
     * Text and CDATA nodes come straight from NodeFactory; only elements and attributes are tied
     * to mDoc by this class.
     */
    public XMLText createTextNode(String text) {
        return super.createTextNode(text);
    }

    public XMLCDATA createCDATASection(String text) {
        return super.createCDATASection(text);
    }


    public XMLDocument createDocument() {
        // Each call replaces mDoc with a new document carrying the current mMdl. Elements created
        // later belong to the new document, while earlier ones stay with the old one.
        mDoc = new XDODocument(mMdl);
        return mDoc;
    }

 
}
