/*
 * Declares the report engine contract: methods that take a template stream, and sometimes data, a
 * field map, a locale and string arrays, and return an XMLDocument for charts, crosstabs,
 * hypercube models, XSL, XSL-FO or lists of values. An implementation also holds a report context
 * and a time zone through setter and getter pairs, and creates XDOReportTask objects. XMLDocument
 * here comes from the oracle.xdo11g.parser.v2 package, not the oracle.xml.parser.v2 package that
 * DMSXmlUtil parses into.
 */
package oracle.xdo.template.online.engine.api;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.model.api.LOVContext;
import oracle.xdo.template.online.model.api.XDOReportContext;
import oracle.xdo11g.parser.v2.XMLDocument;

public interface XDOReportEngine {

    public XMLDocument transformChart(InputStream template) throws XDOEngineException;
    
    public XMLDocument convertXmlDesignToXslfo(InputStream template) throws XDOEngineException;

    /**
     * Overload of transformChart that also takes a parsed info model, a cube information map, a
     * locale, and arrays of parameter names and values.
     */
    public XMLDocument transformChart(InputStream template, XMLDocument infoModel, Map<String, String> cubeInfoMap, Locale locale, String[] paramNames, String[] paramValues) throws XDOEngineException;
    
    public boolean xml2XslTransform()throws XDOEngineException;
    
    /**
     * Takes no arguments, so its result comes from state the implementation keeps rather than from
     * this call.
     */
    public XMLDocument getXsldocument();
    
    public XMLDocument generateXSL(String[] paramGroup, String[] paramName, String xml2XslFileName, String locale) throws XDOEngineException;
    
    /**
     * Same as the other generateXSL, plus a raw Map whose key and value types are unchecked.
     */
    public XMLDocument generateXSL(String[] paramGroup, String[] paramName, String xml2XslFileName, String locale,Map refXpathMap) throws XDOEngineException;
    
    public XMLDocument getXslfoDocumentNode();
    
    public void setContext(XDOReportContext context);
    
    public XDOReportContext getContext();
    
    /**
     * One createTask form takes no context; the other is given one explicitly.
     */
    public XDOReportTask createTask();
    
    public XDOReportTask createTask(XDOReportContext context);
    
    public XMLDocument prepareDomTree(String filePath, String fileSystemType)throws XDOEngineException;
    
    public XMLDocument prepareDomTree() throws XDOEngineException;
    
    public XMLDocument generateXslTreeModel(InputStream template, InputStream xliff) throws XDOEngineException;
    
    /**
     * transformCrosstab takes data as a raw stream here and as an already parsed document in later
     * overloads; each form has a Locale variant.
     */
    public XMLDocument transformCrosstab(InputStream template, InputStream data) throws XDOEngineException;

    public XMLDocument transformCrosstab(InputStream template, InputStream data, Locale locale) throws XDOEngineException;

    public XMLDocument getLOVs(XMLDocument infoModel, String userName, String[] groupNames, String[] fieldNames, String timeZoneID, String locale) throws XDOEngineException;

    /**
     * The getLOVs forms take either separate fields, an api LOVContext, or a util LOVContext plus
     * a Locale; the two LOVContext types come from different packages.
     */
    public XMLDocument getLOVs(LOVContext context) throws XDOEngineException;

    public XMLDocument getLOVs(oracle.xdo.template.online.model.util.LOVContext context, Locale locale)throws XDOEngineException;

    public XMLDocument transformDataFields(InputStream template, XMLDocument documentNode, Map<String, String> dataFeilds, Locale locale, String[] semanticType, String[] id) throws XDOEngineException;

    public XMLDocument transformCrosstab(InputStream template, XMLDocument parseDocument) throws XDOEngineException;

    public XMLDocument transformCrosstab(InputStream template, XMLDocument parseDocument, Locale locale) throws XDOEngineException;

    public XMLDocument transformCrosstabXmlData(InputStream template, XMLDocument data, Map<String, String> dataFields, Locale locale, String[] p, String[] q) throws XDOEngineException;

    public XMLDocument createHypercubeModel(InputStream template, XMLDocument data, Map<String, String> dataFields, Locale locale) throws XDOEngineException;

    public XMLDocument createHypercubeModel(InputStream template, XMLDocument data, Map<String, String> dataFields, Locale locale, String[] p, String[] q) throws XDOEngineException;

    /**
     * createHypercubeModel accepts data either as a parsed document or as a stream.
     */
    public XMLDocument createHypercubeModel(InputStream template, InputStream data, Map<String, String> dataFields, Locale locale, String[] p, String[] q) throws XDOEngineException;

    public void setTimeZoneID(String timeZoneID);

    public String getTimeZoneID();    
}
