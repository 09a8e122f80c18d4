package oracle.xdo.template.online.model.dom;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.Elem;
import oracle.xdo.template.online.model.api.IModelStateManager;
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

/**
 * Builds the template model's DOM with typed XDO elements, choosing the class from the element
 * name's alias and the sequence id of its Type.
 */
public class XDONodeFactory extends NodeFactory implements Elem, IDomNodeFactory, XSLFOConstants {
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

    IModelStateManager mMdl;

    XDODocument mDoc;
    /**
     * Report source type given to the constructor; only the value 2 makes charts get preprocessed
     * as soon as they are created.
     */
    int mSrcType = 0;
    
    /**
     * Names with no alias that still become plain XDOElements through createDefaultElement rather
     * than the fallback path.
     */
    private Set<String> mSupportedDefaults;

    /**
     * The set of supported default names is filled once here and never changes afterwards.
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

    /**
     * Must be set before createDocument and before a report, body or chart element is created,
     * because those paths call the manager.
     */
    public void setModelStateManager(IModelStateManager mdl) {
        mMdl = mdl;
    }
    public IModelStateManager getModelStateManager() {
        return mMdl;
    }

    /**
     * Returns null when the name has no registered Type, and createElement turns that into a null
     * element.
     */
    public Type getType(String elemName) {
        return (Type)mMap.get(elemName);
    }

    /**
     * The alias lookup comes first, but field, formula, function and parameter return before it is
     * used, so their aliases never apply.
     */
    public XMLElement createElement(String name) {
        // switch name to its alias first
        String str = aliasMap.get(name);
        
        // The lowercase name field becomes an element named Field.
        if("field".equals(name)) {
            return new XDOElement(mDoc, null, "Field");
        }
        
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
        
        // Gauge resolves through the Chart type and is marked as a gauge in case 202.
        if("Gauge".equals(name)) {
            str = "Chart";
        }
        
        // An unaliased name never reaches the Type switch; object matches in any letter case,
        // while the other names are compared exactly.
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

        Type tp = getType(str);
        if (tp == null) {
            sLog.warning("createElement() failed for "+name);
            // Callers must handle null here, because an alias without a registered Type yields no
            // element at all.
            return null;
        }
        int seqId = tp.getSeqId();        

      switch (seqId) {
        case 40:
          return new XDOElement(mDoc, null, str);
        case 42:
            // Creating the report element runs preprocessing every time; a failure is only logged
            // and the element is still returned.
            XDOElement rep = new XDOReport(mDoc, (String)null, str);
            boolean bSuccess = mMdl.preprocessing();
            if(!bSuccess)
            {
              sLog.warning("Pre-processing report node failed!");
            }
            return rep;
        case 44:
            return new XDOProperty(mDoc, (String)null, str);
        case 46:
            return new XDOPage(mDoc, (String)null, str);
        // Body runs preprocessing only if report creation has not already done it, so the order of
        // creation decides whether it runs.
        case 48:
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
        case 50:
            return new XDOHeader(mDoc, (String)null, str);
        case 51:
            return new XDOFooter(mDoc, (String)null, str);
        case 52:
            return new XDOGrid(mDoc, (String)null, str);
        case 54:
            XDOElement row = new XDORow(mDoc, (String)null, str);
            // Because an alias can map totalRow to a row, this check uses the original name, and
            // such a row is tagged as analytic.
            if(name.equals("totalRow")) {
                row.setAttribute("type", "analytic");
            }
            return row;
        case 56:
            return new XDOCell(mDoc, (String)null, str);
        case 58:
            return new XDOColumn(mDoc, (String)null, str);
        // The tag name here is fixed as ReportHeader, whatever the alias resolved to, and case 66
        // does the same with ReportFooter.
        case 64:
            return new XDOReportHeader(mDoc, (String)null, "ReportHeader");
        case 66:
            return new XDOReportFooter(mDoc, (String)null, "ReportFooter");
        case 70:
            return new XDOPageBreak(mDoc, (String)null, str);
        case 72:
            return new XDOIMG(mDoc, (String)null, str);
        case 86:
            return new XDOTextBox(mDoc, (String)null, str);
        case 88:
            return new XDOImage(mDoc, (String)null, str);
        case 89:
            return new XDOExternalImage(mDoc, (String)null, str);
        case 90:
            return new XDORepeatWith(mDoc, (String)null, str);
        case 91:
            return new XDORepeatSection(mDoc, (String)null, str);
        case 92:
            return new XDOBinding(mDoc, (String)null, str);
        case 94:
            return new XDODynamicImage(mDoc, (String)null, str);
        case 202:
            XDOElement chart = new XDOChart(mDoc, (String)null, str);
            if("Gauge".equals(name)) {
                ((XDOChart)chart).setGaugeType();
            }
            // The chart is adopted into the document before preprocessChart so that it already
            // belongs to mDoc; a failure is logged and the chart is still returned.
            if(mSrcType==2) {
                // preprocess chart
                mDoc.adoptNode(chart);
                if(!mMdl.preprocessChart(chart)) {
                    sLog.severe("Preprocess failed for this chart!");
                }
            }
            return chart;
        case 204:
          return new XDOGraph(mDoc, (String)null, str);
        case 208:
            return new XDOColLabels(mDoc, (String)null, str);
        case 210:
            return new XDORowLabels(mDoc, (String)null, str);
        case 212:
            return new XDODataValues(mDoc, (String)null, str);
        case 214:
            return new XDORowData(mDoc, (String)null, str);
        case 310:
            return new XDODataLabel(mDoc, (String)null, str);
        // This sequence id also builds an XDOCell, the same class that case 56 creates.
        case 312:
            return new XDOCell(mDoc, (String)null, str);
        case 322:
            return new XDOImageSize(mDoc, (String)null, str);
        case 398:
            return new XDOLocalGridData(mDoc, (String)null, str);
        case 833:
            return new XDOCrosstab(mDoc, (String)null, str);
        case 834:
             return new XDOTable(mDoc, (String)null, str);            
        case 835:
             return new XDOTableHeader(mDoc, (String)null, str);
        case 836:
                return new XDOHeaderCell(mDoc, (String)null, str);
        case 837:
                return new XDOColumnCell(mDoc, (String)null, str);
        case 838:
                return new XDOTableBody(mDoc, (String)null, str);
        case 840:
              return new XDOTableFooter(mDoc, (String)null, str);
        case 847:
             return new XDOField(mDoc, (String)null, str);
        case 856:  //for list
             return new XDOList(mDoc, (String)null, str);
        case 902:  //for underline
             return new XDOUnderline(mDoc, (String)null, str);
        case 904:  //for bold
             return new XDOBold(mDoc, (String)null, str);
        case 912: //for italic
             return new XDOItalic(mDoc, (String)null, str);
        case 914: //for font elem
             return new XDOFont(mDoc, (String)null, str);   
        case 930: //for line break
             return new XDOBr(mDoc, (String)null, str);
        case 940:
             return new XDOPara(mDoc, (String)null, str);
        case 944:
             return new XDOSpan(mDoc, (String)null, str);
        case 948:
            return new XDODiv(mDoc, (String)null, str);
        }
        // A Type whose sequence id has no case falls back to a plain element with the original
        // name, not the alias.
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
     * Requires createDocument to have run first, since mDoc supplies the attribute; the value is
     * added as a text child.
     */
    public XMLAttr createAttribute(String nm, String value) {
        XMLAttr attr = mDoc.createAttribute(nm);
        attr.addText(value);
      return attr;
    }

    public XMLAttr createAttributeNS(String localName, String prefix, String namespaceURI, String value) {
      // The qualified name is prefix:localName, so a null prefix gives null:localName.
      String qname = prefix + ":" + localName;
      XMLAttr attr = mDoc.createAttributeNS(namespaceURI, qname);
      attr.addText(value);

      return attr;
    }

    public XMLText createTextNode(String text) {
        return super.createTextNode(text);
    }

    public XMLCDATA createCDATASection(String text) {
        return super.createCDATASection(text);
    }


    /**
     * Each call replaces mDoc, and elements made afterwards belong to the new document.
     */
    public XMLDocument createDocument() {
        mDoc = new XDODocument(mMdl);
        return mDoc;
    }

 
}
