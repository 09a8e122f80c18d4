/*
 * Writes the XSL-FO page layout for a report: the simple-page-master elements, the
 * page-sequence-master that picks among them by page position, and the static-content flows that
 * hold headers and footers. renderPageMasterControl looks at whether the report has any header or
 * footer and writes either one master or a full set of positional masters. Each method that writes
 * a master records its name in mPageMasterNames, and that set later decides which conditional
 * references are emitted. The region names written into the masters equal the flow names used by
 * renderStaticContents, which is how the formatter places each header or footer block. All output
 * goes through the shared mXmlStreamWriter, so elements are opened and closed in strict nesting
 * order.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.PageFooterTemplate;
import oracle.xdo.template.online.dms.api.internal.PageHeaderTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportFooterTemplate;
import oracle.xdo.template.online.dms.api.internal.ReportHeaderTemplate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.service.xpt.XPTReport;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

/**
 * Takes its report, page properties and display unit from the XPTReport passed to the constructor.
 * The m*PageMasterName fields are the master names written into the output and also the keys of
 * mPagePositionMap.
 */
public class FoPageControlRenderer extends FoViewRenderer {
    XPTReport mReportTemplate = null;
    Map<String, String> mPageProperties = null;
        
    /**
     * Names of the simple-page-masters written so far. Being a TreeSet, it keeps one entry when a
     * name is added twice. renderMasterControl reads it to decide whether to reference first-page
     * and last-page.
     */
    Set<String> mPageMasterNames = new TreeSet<String>();
    /**
     * Replaced in the constructor by the report's display unit. Page properties in px are
     * converted only while this equals "px".
     */
    String mPageDisplayUnit = "px";
    String mMainPageMasterName = "master0";
    String mRestPageMasterName = "rest-page";
    String mSinglePageMasterName = "single-page";
    String mFirstPageMasterName = "first-page";
    String mLastPageMasterName = "last-page";
    String mExtent = "extent";
    static final String FIRST_HEADER = "first-header";
    static final String OTHER_HEADER = "other-header";
    static final String LAST_HEADER =  "last-header";
    static final String FIRST_FOOTER = "first-footer";
    static final String OTHER_FOOTER = "other-footer";
    static final String LAST_FOOTER =  "last-footer";
    /**
     * Extent written for each header or footer region name. A later master using the same region
     * name overwrites the entry; for example, both rest-page and first-page store the page footer
     * height under other-footer.
     */
    Map<String, String> mHeaderFooter2Extends = new TreeMap<String, String>();
    /**
     * Maps a page master name to the XSL-FO page-position value that selects it. Only the four
     * positional master names are keys.
     */
    Map<String, String> mPagePositionMap = null;
    
    public FoPageControlRenderer(XPTReport reportTemplate, FoDocumentRenderer docRenderder) {
        super(reportTemplate, docRenderder);       
        // Built per instance from the master-name fields, so rest-page maps to rest, first-page to
        // first, last-page to last and single-page to only.
        mPagePositionMap = new TreeMap<String, String>();
        mPagePositionMap.put(mRestPageMasterName, "rest");
        mPagePositionMap.put(mFirstPageMasterName, "first");
        mPagePositionMap.put(mLastPageMasterName, "last");
        mPagePositionMap.put(mSinglePageMasterName, "only");
        this.mReportTemplate = reportTemplate;
        mPageProperties = this.mReportTemplate.getPageProperties();  
        // Overrides the "px" default. beginRenderSimplePageMaster compares this value to decide on
        // unit conversion.
        mPageDisplayUnit = mReportTemplate.getDisplayUnit();
    }

    /**
     * Writes nothing. This renderer's output comes from renderStaticContents and
     * renderPageMasterControl rather than from the per-template render pass.
     */
    @Override
    public void render(IViewAccessor viewAccessor) throws XDODmsException {
        // nothing to do
    }
    
    /**
     * Writes one fo:static-content per header or footer flow, each wrapping a single fo:block
     * whose height comes from the report; nothing is written when the report has no header or
     * footer. The first header stacks report header content above page header content, and the
     * last footer stacks report footer content above page footer content.
     */
    void renderStaticContents() throws XMLStreamException {
        // Child templates are rendered against the owner's view accessor, so mOwner must be
        // non-null when this runs.
        IViewAccessor viewAccessor = mOwner.getViewAccessor();
        if(mReportTemplate.hasHeaderOrFooter()) {
            if(mReportTemplate.hasPageHeader()) {
               //render other header
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "static-content");
              mXmlStreamWriter.writeAttribute("flow-name", OTHER_HEADER);
                                    
              PageHeaderTemplate pghTemplate = mReportTemplate.getPageHeaderTemplate();
              String otherHeaderHeight = mReportTemplate.getPageHeaderHeight();
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block"); 
              mXmlStreamWriter.writeAttribute("height", otherHeaderHeight);               
                                         
              renderChildTemplates(pghTemplate, viewAccessor);
              // Closes the block and then the static-content. Both end calls must follow the child
              // output so that the children land inside the block.
              mXmlStreamWriter.writeEndElement();           
              mXmlStreamWriter.writeEndElement();                 
            }
            if(mReportTemplate.hasPageFooter()) {
               //render other footer
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "static-content");
              mXmlStreamWriter.writeAttribute("flow-name", OTHER_FOOTER);
                                    
              PageFooterTemplate pgfTemplate = mReportTemplate.getPageFooterTemplate();
              String otherFooterHeight = mReportTemplate.getPageFooterHeight();
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block"); 
              mXmlStreamWriter.writeAttribute("height", otherFooterHeight);               
                                         
              renderChildTemplates(pgfTemplate, viewAccessor);
              mXmlStreamWriter.writeEndElement();           
              mXmlStreamWriter.writeEndElement();                 
            }
            if(mReportTemplate.hasHeader()) {
                //render first header
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "static-content");
              mXmlStreamWriter.writeAttribute("flow-name", FIRST_HEADER);
                                    
              String firstHeaderHeight = mReportTemplate.getFirstHeaderHeight();
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block"); 
              mXmlStreamWriter.writeAttribute("height", firstHeaderHeight);
              
              if(mReportTemplate.hasReportHeader()) {
                  //render report header
                  ReportHeaderTemplate rptTemplate = mReportTemplate.getReportHeaderTemplate();
                  renderChildTemplates(rptTemplate, viewAccessor);               
              }
              // The page header joins the first header only when the report asks for it on the
              // first page; otherwise the first page shows only the report header.
              if(mReportTemplate.hasPageHeader() && 
                  mReportTemplate.hasFirstPageHeader()) {
                 //render page header
                  PageHeaderTemplate pghTemplate = mReportTemplate.getPageHeaderTemplate();                        
                  renderChildTemplates(pghTemplate, viewAccessor);                 
                  
              }  
              mXmlStreamWriter.writeEndElement();           
              mXmlStreamWriter.writeEndElement();   
            }
            
            if(mReportTemplate.hasFooter()) {
               //render last footer
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "static-content");
              mXmlStreamWriter.writeAttribute("flow-name", LAST_FOOTER);
                                    
              String lastFooterHeight = mReportTemplate.getLastFooterHeight();
              mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block"); 
              mXmlStreamWriter.writeAttribute("height", lastFooterHeight);
              
              if(mReportTemplate.hasReportFooter()) {
                  //render report footer
                  ReportFooterTemplate rptTemplate = mReportTemplate.getReportFooterTemplate();
                  renderChildTemplates(rptTemplate, viewAccessor);               
              }
              // Likewise, the page footer is repeated inside the last footer only when
              // hasLastPageFooter is true.
              if(mReportTemplate.hasPageFooter() && 
                  mReportTemplate.hasLastPageFooter()) {
                  //render page footer
                PageFooterTemplate pgtTemplate  = mReportTemplate.getPageFooterTemplate();
                 renderChildTemplates(pgtTemplate, viewAccessor);
            }
              mXmlStreamWriter.writeEndElement();           
              mXmlStreamWriter.writeEndElement();
            }
        
        }
    }

    /**
     * A report with neither header nor footer gets one simple master named master0. Otherwise
     * renderMasterControl writes positional masters and gives the name master0 to the
     * page-sequence-master, so a master of that name exists either way.
     */
    public void renderPageMasterControl() throws XMLStreamException{        
        if(!mReportTemplate.hasHeaderOrFooter()) {
            renderSimplePageMaster(mMainPageMasterName);
        } else {
            renderMasterControl();
        }
    }
    
    /**
     * Opens fo:simple-page-master and copies only the margin, page-height and page-width page
     * properties as attributes; for example, {margin=10px, orientation=x} yields just a margin
     * attribute. px values are converted through DMSDataUtil only when the display unit is px. The
     * element is left open so the caller can add master-name and regions, and
     * endRenderSimplePageMaster must close it.
     */
    private void beginRenderSimplePageMaster()  
      throws XMLStreamException {
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "simple-page-master");
        // A null property map writes no page size or margin attributes.
        if(mPageProperties != null) {
            for(Map.Entry<String, String> ent : mPageProperties.entrySet()) {
                String key = ent.getKey();
                String value = ent.getValue();
                if(key.equals("margin") || key.equals("page-height") || key.equals("page-width")) {
                   if("px".equals(mPageDisplayUnit)) {
                       if(value.contains("px")) {
                           value = DMSDataUtil.convertCompoundMeasure(value);
                       }
                   }
                   mXmlStreamWriter.writeAttribute(key, value);
                }
               
            }
        }
    }

    private void endRenderSimplePageMaster() throws XMLStreamException {
        mXmlStreamWriter.writeEndElement();
    }
    

    /**
     * Writes a master whose header region is sized by the page top margin and whose footer region
     * is sized by the page footer height. It is used for master0 in the plain case and for
     * rest-page otherwise. master-name is written right after begin, while the element can still
     * take attributes and before any region child.
     */
    private void renderSimplePageMaster(String masterName) 
      throws XMLStreamException {  
       mPageMasterNames.add(masterName);
       this.beginRenderSimplePageMaster();                            
       mXmlStreamWriter.writeAttribute("master-name", masterName);                          
             
       //Render region-before
       String mt = this.mReportTemplate.getPageMarginTop();        
       // region-before extent and body margin-top both use the top margin value, so the body
       // starts below the header area.
       if(mReportTemplate.hasPageHeader()) {     
           mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-before");
           mXmlStreamWriter.writeAttribute("region-name", OTHER_HEADER);                        
           mXmlStreamWriter.writeAttribute(mExtent, mt);
           mHeaderFooter2Extends.put(OTHER_HEADER, mt);
           mXmlStreamWriter.writeEndElement();
       }                
       
       //Render region-body
       String pfHeight = this.mReportTemplate.getPageFooterHeight();       
       mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-body");
       mXmlStreamWriter.writeAttribute("region-name", "region-body");           
       //write margin-top        
       
       if(mReportTemplate.hasPageHeader()) {
           mXmlStreamWriter.writeAttribute("margin-top", mt);
       }
       // The bottom margin equals the region-after extent, so body content stays clear of the
       // footer region.
       if(mReportTemplate.hasPageFooter()) {
           mXmlStreamWriter.writeAttribute("margin-bottom", pfHeight);
       }
       mXmlStreamWriter.writeEndElement();
      
       //Render region-after
       if(mReportTemplate.hasPageFooter()) {
           mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-after");
           mXmlStreamWriter.writeAttribute("region-name", OTHER_FOOTER);           
           mXmlStreamWriter.writeAttribute(mExtent, pfHeight);
           mHeaderFooter2Extends.put(OTHER_FOOTER, pfHeight);
           mXmlStreamWriter.writeEndElement();
       }             
       this.endRenderSimplePageMaster();
    }
    
    /**
     * Master for a document that fits on one page: the first header sits on top and the last
     * footer at the bottom, each sized by its own height.
     */
    private void renderSimplePageMasterForSinglePage() 
      throws XMLStreamException {
        this.beginRenderSimplePageMaster();                            
        mXmlStreamWriter.writeAttribute("master-name", mSinglePageMasterName);
        mPageMasterNames.add(mSinglePageMasterName);
        
        String fhHeight = this.mReportTemplate.getFirstHeaderHeight();         
        String lfHeight = this.mReportTemplate.getLastFooterHeight();       
        if(mReportTemplate.hasHeader()) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-before");
            mXmlStreamWriter.writeAttribute("region-name", FIRST_HEADER);                        
            mXmlStreamWriter.writeAttribute(mExtent, fhHeight);
            mHeaderFooter2Extends.put(FIRST_HEADER, fhHeight);
            mXmlStreamWriter.writeEndElement();
        }                
        
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-body");
        mXmlStreamWriter.writeAttribute("region-name", "region-body");           
        //write margin-top
        
        if(mReportTemplate.hasHeader()) {
            mXmlStreamWriter.writeAttribute("margin-top", fhHeight); 
        }
        if(mReportTemplate.hasFooter()) {
            mXmlStreamWriter.writeAttribute("margin-bottom", lfHeight);
        }
        mXmlStreamWriter.writeEndElement();
        if(mReportTemplate.hasFooter()) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-after");            
            mXmlStreamWriter.writeAttribute("region-name", LAST_FOOTER);            
            mXmlStreamWriter.writeAttribute(mExtent, lfHeight);
            mHeaderFooter2Extends.put(LAST_FOOTER, lfHeight);
            mXmlStreamWriter.writeEndElement();
        }             
        this.endRenderSimplePageMaster();
    }  
    
    /**
     * Master for the first of several pages: the first header sits on top and the ordinary page
     * footer at the bottom.
     */
    private void renderSimplePageMasterForFirstPage() 
      throws XMLStreamException {
        this.beginRenderSimplePageMaster();                            
        mXmlStreamWriter.writeAttribute("master-name", mFirstPageMasterName);    
        mPageMasterNames.add(mFirstPageMasterName);
        String fhHeight = this.mReportTemplate.getFirstHeaderHeight();
        String pfHeight = this.mReportTemplate.getPageFooterHeight();
        if(mReportTemplate.hasHeader()) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-before");
            mXmlStreamWriter.writeAttribute("region-name", FIRST_HEADER);            
            mXmlStreamWriter.writeAttribute(mExtent, fhHeight);
            mHeaderFooter2Extends.put(FIRST_HEADER, fhHeight);
            mXmlStreamWriter.writeEndElement();
        }         
        
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-body");
        mXmlStreamWriter.writeAttribute("region-name", "region-body");           
        //write margin-top
        
        if(mReportTemplate.hasHeader()) {
            mXmlStreamWriter.writeAttribute("margin-top", fhHeight); 
        }
        if(pfHeight != null && mReportTemplate.hasPageFooter()) {
            mXmlStreamWriter.writeAttribute("margin-bottom", pfHeight);
        }
        mXmlStreamWriter.writeEndElement();
        if(mReportTemplate.hasPageFooter()) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-after");            
            mXmlStreamWriter.writeAttribute("region-name", OTHER_FOOTER);            
            mXmlStreamWriter.writeAttribute(mExtent, pfHeight);
            mHeaderFooter2Extends.put(OTHER_FOOTER, pfHeight);
            mXmlStreamWriter.writeEndElement();
        }             
        this.endRenderSimplePageMaster();
    }
    /**
     * Master for the last of several pages: the ordinary page header sits on top and the last
     * footer at the bottom. margin-bottom is always written with the last footer height, and
     * margin-top is written whenever a page header height exists. This method is reached only when
     * the report has a footer.
     */
    private void renderSimplePageMasterForLastPage() 
      throws XMLStreamException {
        this.beginRenderSimplePageMaster();                            
        mXmlStreamWriter.writeAttribute("master-name", mLastPageMasterName);     
        mPageMasterNames.add(mLastPageMasterName);
        //Render region-before
        String pageHeight = this.mReportTemplate.getPageHeaderHeight(); 
        
        if(mReportTemplate.hasPageHeader() && pageHeight != null) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-before");
            mXmlStreamWriter.writeAttribute("region-name", OTHER_HEADER);            
            mXmlStreamWriter.writeAttribute(mExtent, pageHeight);
            mHeaderFooter2Extends.put(OTHER_HEADER, pageHeight);
            mXmlStreamWriter.writeEndElement();
        }        
        
        String lfHeight = this.mReportTemplate.getLastFooterHeight();

        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-body");
        mXmlStreamWriter.writeAttribute("region-name", "region-body");           
        mXmlStreamWriter.writeAttribute("margin-bottom", lfHeight);

        if(pageHeight != null) {
            mXmlStreamWriter.writeAttribute("margin-top", pageHeight); 
        }
        mXmlStreamWriter.writeEndElement();
        if(mReportTemplate.hasFooter()) {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "region-after");            
            mXmlStreamWriter.writeAttribute("region-name", LAST_FOOTER);        
            mXmlStreamWriter.writeAttribute(mExtent, lfHeight);
            mHeaderFooter2Extends.put(LAST_FOOTER, lfHeight);
            mXmlStreamWriter.writeEndElement();
        }
        this.endRenderSimplePageMaster();
    }
    
    /**
     * Writes one conditional-page-master-reference; for "first-page" it writes
     * page-position="first" and master-reference="first-page". The key must be one of the names in
     * mPagePositionMap.
     */
    private void renderConditionalPage(String refKey) 
      throws XMLStreamException {
      String refVal = mPagePositionMap.get(refKey);
      mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "conditional-page-master-reference"); 
      mXmlStreamWriter.writeAttribute("page-position", refVal);
      mXmlStreamWriter.writeAttribute("master-reference", refKey);
      mXmlStreamWriter.writeEndElement();     
    }
        
    /**
     * Every simple master is written before the page-sequence-master that refers to them. The
     * alternatives go single, first, last, then rest, and the rest entry for the rest-page master
     * catches every remaining page. The ordinary pages use their own simple master, so master0
     * names only the sequence master.
     */
    private void renderMasterControl() 
      throws XMLStreamException {
        // Each simple master adds its name to mPageMasterNames, and the contains checks below read
        // that set, so these calls must come before the alternatives.
        renderSimplePageMaster(mRestPageMasterName);
        if(mReportTemplate.hasHeaderOrFooter()) {
            this.renderSimplePageMasterForSinglePage();         
            this.renderSimplePageMasterForFirstPage();
        }
        // last-page is written only when the report has a footer. With a header but no footer, the
        // alternatives become single, first, rest.
        if(mReportTemplate.hasFooter()) {
            this.renderSimplePageMasterForLastPage();
        }          
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "page-sequence-master");
        mXmlStreamWriter.writeAttribute("master-name", mMainPageMasterName);  
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "repeatable-page-master-alternatives");
        // single-page is referenced without a check because the branch above writes it whenever
        // the report has a header or footer, which is the only case that reaches this method.
        renderConditionalPage(mSinglePageMasterName); 
        if(mPageMasterNames.contains(mFirstPageMasterName)) {
          renderConditionalPage(mFirstPageMasterName); 
        }   
        if(mPageMasterNames.contains(mLastPageMasterName)) {
          renderConditionalPage(mLastPageMasterName); 
        }
        renderConditionalPage(mRestPageMasterName);
        // Closes repeatable-page-master-alternatives and then page-sequence-master.
        mXmlStreamWriter.writeEndElement();
        mXmlStreamWriter.writeEndElement();        
    }
    
}
