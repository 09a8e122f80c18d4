/*
 * Loads a data set through its context and builds component data and views from it, and renders a
 * crosstab template to HTML through a temporary FO file. The HTML path runs in a fixed order:
 * parse the template and wrap a bare Crosstab in a Report/Page/Body document, create the temporary
 * FO file (which also opens mOutputStream on it), write FO data into that stream through an XML
 * stream writer, then reopen the file for reading and pass it to the crosstab renderer.
 * mOutputStream, mXmlStreamWriter, mXptReport and mProperties are instance fields shared across
 * these steps, so createFoTmpFile must run before generateFoDataSource. Component data made per
 * template is cached in a map keyed by template and searched when resolving ancestors.
 */
package oracle.xdo.template.online.dms.mediation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.template.PropertyManager;
import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.IDataStore;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.data.ComponentData;
import oracle.xdo.template.online.dms.data.DataSet;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.service.render.FoDocumentRenderer;
import oracle.xdo.template.online.dms.service.render.HtmlCrosstabRenderer;
import oracle.xdo.template.online.dms.service.xpt.XPTCrosstab;
import oracle.xdo.template.online.dms.service.xpt.XPTDataField;
import oracle.xdo.template.online.dms.service.xpt.XPTReport;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public abstract class DataSetService implements IDataSetService {

    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.mediation");
     
    protected BusinessContext mBusinessContext = null;
    protected IDataSetContext mDataSetContext = null;    
    
    protected IDataSet mIDataSet = null;
    protected File mInputFile = null;

    /**
     * Passed to mIDataSet.load in loadData, so setTrimSpace only has an effect when called before
     * loadData; it defaults to true.
     */
    protected boolean bTrimSpace = true;
    
    /**
     * Component data over the whole data set; the constructor builds it before loading and
     * loadData replaces it with one built after the data set is loaded.
     */
    IComponentData mIComponentData = null;
    /**
     * Stays null until loadData succeeds, since only loadData assigns it.
     */
    View mDataServiceView = null;
    List<String> mFoRenderedColumnWidths = null;
    IData.FORMAT mOutPutFormat = null;
    /**
     * Opened on the temporary FO file by createFoTmpFile, written through mXmlStreamWriter, and
     * closed in the finally block of renderHtmlCrosstab.
     */
    OutputStream mOutputStream = null;
    Properties mProperties = null;
    XMLStreamWriter mXmlStreamWriter = null;
    XPTReport mXptReport = null;
    /**
     * Filled by createComponentData and read by getParentComponentData; a template created twice
     * keeps only its latest entry.
     */
    Map<Template,IComponentData> mTemplate2CompoentData = new HashMap<Template,IComponentData>();
    
    /**
     * dataSet must be non-null here, because its business context is read before any other step.
     */
    protected DataSetService(IDataSet dataSet, IDataSetContext dataSetContext) {
        mBusinessContext = dataSet.getBusinessContext();
        mDataSetContext = dataSetContext;
        mIDataSet = dataSet;
        mIComponentData = new ComponentData(mIDataSet, mBusinessContext);
    }

    /**
    * Creates a DataStore (implementation of IDataStore specifically) from ContextPath.
    * 
    * @param contextPath A String contains the context path of a View from which the a DataStore is generated.
    * @return A DataStore generated from ContextPath.
    */
    @Override
    public IDataStore createDataStore(String contextPath) {
        // Works only when mIDataSet is a DataSet; each call builds a new view at contextPath and
        // wraps it with the shared business context.
        return new DataStore(((DataSet)mIDataSet).createView(contextPath), mBusinessContext);
    }

    @Override
    public View getDataServiceView() {
        return mDataServiceView;    
    }
    
    public BusinessContext getBusinessContext() {
        return mBusinessContext;
    }
    
    public void setTrimSpace(boolean trimSpace) {
        bTrimSpace = trimSpace;
    }
    
    /**
    * load data set based on xml file and it data format.
    * 
    * @throws XDODmsException
    */
    @Override
    public void loadData() throws XDODmsException {
        // Reread on every load so getInputFile reflects the file named by the current context.
        mInputFile = mDataSetContext.getInputFile();
        
        if (mIDataSet != null) {
            mIDataSet.load(mDataSetContext, bTrimSpace);
            // Rebuilt after load so the component data and its view see the loaded rows rather
            // than the state at construction time.
            mIComponentData = new ComponentData(mIDataSet, mBusinessContext);
            mDataServiceView = ((ComponentData)mIComponentData).getComponentView();
        } else {
            String errMsg = "DataSet is missing!";
            sLog.severe(errMsg);
            throw new XDODmsException(errMsg);
        }
    }
    
    @Override
    public IDataSetContext getDataSetContext() {
        return mDataSetContext;    
    } 
    
    @Override
    public File getInputFile() {
        return mInputFile;    
    } 
    
    @Override
    public IDataSet getDataSet() {
        return mIDataSet;
    }
    
    public void registerServerURL(String urlKey, String urlValue) {
        mBusinessContext.registerServerURL(urlKey, urlValue);
    }
    
    @Override
    public List<String> getFoRenderedColumnWidths() {
        return mFoRenderedColumnWidths;
    }
    
    @Override
    public void setFoRenderedColumnWidths(List<String> widths) {
        mFoRenderedColumnWidths = widths; 
    }
    
    public void renderHtmlCrosstab(InputStream inputStreamForXptCrosstab, OutputStream out) throws XDODmsException 
    {
        XMLDocument xptForReport = DMSXmlUtil.parse(inputStreamForXptCrosstab);
        // The document's first child node is treated as the root; any root other than Report is
        // wrapped into a Report document before lookup.
        XMLElement root = (XMLElement)xptForReport.getChildNodes().item(0);
        
        if (!root.getTagName().equals("Report")) {
            xptForReport = createReportDocumentForHtmlCrosstab(xptForReport);
        }
        NodeList li = xptForReport.getElementsByTagName("Report");
        XMLElement elem = (XMLElement)li.item(0);

        // Stored in a field because generateFoDataSource reads mXptReport rather than taking it as
        // a parameter.
        mXptReport = new XPTReport(elem, mBusinessContext, null);
    
        // When the temporary file cannot be created this returns null and the method ends without
        // rendering or throwing.
        File tmpFoFile = createFoTmpFile();
        InputStream foDataSource = null;
        if (tmpFoFile != null) {
            InputStream foData = null;
            try {
                // Writes the whole FO document into the temporary file before the file is reopened
                // below for reading, so the renderer sees complete data.
                generateFoDataSource();
                
                // Creates a buffered Fo document input stream for performance gain
                foData = new FileInputStream(tmpFoFile);
                // Reads the file through a 131000-byte buffer.
                foDataSource = new BufferedInputStream(foData, 131000);
                
                // Only the first crosstab child is rendered; none at all raises the exception
                // below.
                List<Template> children = mXptReport.getChildTemplatesByType(Template.TYPE.CROSSTAB);
                if (children == null || children.size() < 1) {
                    throw new XDODmsException("Crosstab template is missing in XPT!");
                }
                XPTCrosstab crosstab = (XPTCrosstab)children.get(0);
                
                if ( crosstab == null ) {                                    
                    throw new XDODmsException("The crosstab element doesn't exist!");
                }
                
                HtmlCrosstabRenderer renderer = new HtmlCrosstabRenderer(crosstab, this);
                if(out == null)
                    out = new FileOutputStream ( "C:/WINNT/TEMP/fopout.html" ) ;
                renderer.render(foDataSource, out);           
            } catch (Exception e1) {                                     
                String errLog = "IO Exception was thrown!";
                sLog.severe(errLog);
                throw new XDODmsException(errLog,  e1);
            } finally {
                // Closes the write stream and the read stream, logging a close failure rather than
                // throwing it, and deletes the temporary file whether rendering succeeded or not.
                try {
                    if (mOutputStream != null) mOutputStream.close();
                    if (foData != null) foData.close();
                } catch (IOException e){
                    String errLog = "mOutputStream.close() or foData.close() failed!";
                    sLog.severe(errLog);
                }
                if (tmpFoFile != null)
                    tmpFoFile.delete();
            }
        }
    }
    
    /**
     * Builds a Report > Page > Body chain and deep-copies the first Crosstab of doc into it;
     * importNode is needed because a node from another document cannot be appended directly.
     */
    XMLDocument createReportDocumentForHtmlCrosstab(XMLDocument doc) {
      XMLDocument xptForDoc = new XMLDocument();
      XMLElement report = xptForDoc.createElement("Report");
      xptForDoc.appendChild(report);
      
      XMLElement page = xptForDoc.createElement("Page");
      report.appendChild(page);
      
      XMLElement body = xptForDoc.createElement("Body");
      page.appendChild(body);
  
      NodeList li = doc.getElementsByTagName("Crosstab");
      XMLElement elem = (XMLElement)li.item(0);        
      elem = (XMLElement)xptForDoc.importNode(elem, true);
      body.appendChild(elem);
      
      return xptForDoc;
    }
    
    @Override
    public IComponentData createComponentData(Template template) {
        IComponentData compData = null;
        if ( template instanceof XPTDataField ) {
            compData = getParentComponentData(template);
            compData = new ComponentData(mIDataSet, template);
        } else {
            compData = new ComponentData(mIDataSet, template);
        }
        
        // Each result is cached under its template, which is what getParentComponentData searches.
        mTemplate2CompoentData.put(template, compData);
        return compData;
    }
    
    /**
     * Returns the direct parent's cached data without any check if present; otherwise climbs to
     * the first cached ancestor further up and returns it only when its context path equals the
     * template's. For example, with parent uncached and grandparent cached at /A/B, a template at
     * /A/B gets the grandparent's data and one at /A/C gets null.
     */
    private IComponentData getParentComponentData(Template template) {
        Template parentTemplate = template.getParent();
        IComponentData parentData = mTemplate2CompoentData.get(parentTemplate);
        while ( parentData == null ) {
            parentTemplate = parentTemplate.getParent();
            parentData = mTemplate2CompoentData.get(parentTemplate);
            if ( parentData != null ) {
                String parentContext = parentData.getContextPath();
                String currContext = template.getContextPath();
                if (!parentContext.equals(currContext)) {
                    parentData = null;
                }
                break;
            }
        }
        return parentData;
    }
    
    @Override
    public IComponentData getComponentData() {
        return mIComponentData;
    }
    
    @Override
    public IData.FORMAT getOutputFormat() {
        return mOutPutFormat;
    }
    
    void generateFoDataSource() throws XDODmsException {
        // The writer wraps mOutputStream, so createFoTmpFile must have opened that stream first.
        mXmlStreamWriter = DMSXmlUtil.createXmlStreamWriter(mOutputStream, false);

        FoDocumentRenderer fdr = new FoDocumentRenderer(mXptReport, this);
        // Fills the renderer map before the view accessor is fetched and rendering starts.
        fdr.populateRendererMap();
        
        // Create the view accessor that accesses data from views
        IViewAccessor vs = fdr.getViewAccessor();

        // Generate the FoDataDocument from Report root
        fdr.render(vs);
        
        // Closing the writer ends the FO document; the underlying file stream stays open for
        // renderHtmlCrosstab to close.
        if (mXmlStreamWriter != null) {
            try {
                mXmlStreamWriter.close();
            } catch (XMLStreamException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * This method will create a temporary output stream as fo doc buffer.
     * 
     * @return the temporary fo file, or null if it could not be created
     */
    File createFoTmpFile() {
        // On the first call the runtime properties are taken as they are; on later calls the
        // stored properties are fed back as configuration and the runtime properties are read
        // again.
        PropertyManager propertyManager = new PropertyManager ();
        if (mProperties == null) {
            mProperties = propertyManager.getRuntimeProperties();
        } else {
            propertyManager.setConfig(mProperties);
            mProperties = propertyManager.getRuntimeProperties();
        }
        // The system-temp-dir property chooses where the .fo file with prefix xdo is created.
        String tmpDir = mProperties.getProperty("system-temp-dir");
  
        File tmpFoFile = null;
        try {
            tmpFoFile = TmpFile.createTmpFile(
                                                        "xdo", 
                                                        ".fo",
                                                        tmpDir);
            mOutputStream = new FileOutputStream(tmpFoFile);
            
        } catch (IOException e) {
            String errLog = "Failed in createTmpFile()";
            sLog.severe(errLog);
        }
        
        return tmpFoFile;
    }
    
    @Override
    public Properties getProperties() {
        return mProperties;
    }
    
    @Override
    public XMLStreamWriter getXmlStreamWriter() {
        return mXmlStreamWriter;
    }
}
