/*
 * Base of the FO renderers: it holds the template, the data set service, the shared XML stream
 * writer and the owning document renderer, and supplies helpers for subclasses.
 * renderChildTemplates hands each child template to the renderer the owner returns for it, so
 * rendering recurses down the template tree over one writer. writeFoProperties adds attributes to
 * whatever element is currently open.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * Fo renderer of a template.
 */

public abstract class FoRenderer {
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
    Template mTemplate = null;
    IDataSetService mReportingService = null;      
    FoDocumentRenderer mOwner = null;
    XMLStreamWriter mXmlStreamWriter = null;
    String mContextPath = null;
    Locale mLocale = null;
        
    /**
     * Used without an owner: the writer comes from the service and the locale from the template.
     * mOwner stays null, so renderChildTemplates writes no children.
     */
    FoRenderer(Template template, IDataSetService reportingService) {
        this.mTemplate = template;
        this.mReportingService = reportingService;
        this.mXmlStreamWriter = reportingService.getXmlStreamWriter();
        if(mTemplate != null) {
            this.mContextPath = mTemplate.getContextPath();
            this.mLocale = mTemplate.getBusinessContext().getLocale();
        }
    }


    /**
     * The service and writer are taken from the owner, so all renderers share one stream. mLocale
     * is not set here and stays null.
     */
    FoRenderer(Template template, FoDocumentRenderer foDocRenderer) {
        this.mTemplate = template;
        this.mOwner = foDocRenderer;
        this.mReportingService = this.mOwner.getDataSetService();
        this.mXmlStreamWriter = this.mOwner.getXmlStreamWriter();
        if(mTemplate != null) {
            this.mContextPath = this.mTemplate.getContextPath();                                                          
        }
    }
    
    /**
     * Returns the owner's renderer for the nearest ancestor repeater template, or null when there
     * is none. It needs a non-null template, and when a repeater exists it needs an owner whose
     * renderer for it is a FoRepeatSectionRenderer; otherwise the cast throws ClassCastException.
     */
    FoRepeatSectionRenderer getCurrentRepeater() {
        Template ancestorRepeater = mTemplate.getAncestorRepeater();
        FoRepeatSectionRenderer repeater = null;
        if(ancestorRepeater != null) {
            repeater = (FoRepeatSectionRenderer) this.mOwner.getFoRenderer(ancestorRepeater);      
        }
        return repeater;
    }

    public FoDocumentRenderer getOwner() {
        return mOwner;
    }
    void writeFoProperties(Template t) {
        Map<String, String> attrs = t.getFoProperties();
        writeFoProperties(attrs);
    }
  
    public Template getTemplate() {
        return mTemplate;
    }

    /**
     * Writes each entry as an attribute of the open element, so it must run before that element
     * gets child content. A failed attribute is logged and the remaining entries are still
     * written.
     */
    void writeFoProperties(Map<String, String> props) {
        if(props != null) {
            for(Map.Entry<String, String> ent : props.entrySet()) {
                try {                                 
                    mXmlStreamWriter.writeAttribute(ent.getKey(),ent.getValue());                   
                }catch(XMLStreamException e) {
                    sLog.warning("Render Fo property failed! ");
                }
            }
        }
    }
    /**
     * Renders the children in list order; a child named PAGE_BREAK makes the owner write a page
     * break instead. An exception from one child is logged with the parent and child names, and
     * the next sibling still renders.
     */
    void renderChildTemplates(Template t, IViewAccessor viewAccessor) {               
         if(t != null) {
            List<Template> templates = t.getChildTemplates();          
            if(templates != null && templates.size() > 0) {
                  
                    for(Template child : templates) { 
                        try {
                            if(mOwner != null) {
                                if("PAGE_BREAK".equals(child.getTemplateName())) {
                                    mOwner.renderBageBreak();
                                    
                                } else {
                                    FoRenderer foRenderer =  mOwner.getFoRenderer(child);  
                                    foRenderer.render(viewAccessor);
                                }                               
                            }
                            
                        }catch(XDODmsException e) {
                            String tName = t.getTemplateName();
                            String cName = child.getTemplateName();
                            sLog.warning("Render " + tName + " failed at the child "
                                +cName + "!");                            
                        } catch(Exception ex) {
                            String tName = t.getTemplateName();
                            String cName = child.getTemplateName();
                            sLog.warning("Render " + tName + " failed unexpectedly at the child "
                                +cName + "!");  
                        }
                    } 
                   
            } 
         }                  
     }
    
    /**
     * Writes this template's FO using the given view accessor. renderChildTemplates calls it on
     * each child's renderer.
     */
    abstract void render(IViewAccessor viewAccessor) throws XDODmsException;

    public String getContextPath() {
        return mContextPath;
    }
}
