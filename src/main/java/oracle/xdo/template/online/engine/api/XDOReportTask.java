/*
 * Declares a report task that carries a report context, can start, preview or save to a location,
 * and is tagged with a Type.
 */
package oracle.xdo.template.online.engine.api;

import oracle.xdo.template.online.model.api.XDOReportContext;

import org.w3c.dom.Document;

public interface XDOReportTask {
    
    /**
     * Type values compare by identity, since equals is not overridden and the constructor is
     * public, so new Type("ReportPdf") is not the PDF constant.
     */
    public static final class Type {
        String mType;
        
        public Type(String aType) {
            mType = aType;
        }
        
        public String toString() {
            return mType;
        }
        
        public static final Type TEMPLATE = new Type("ReportTemplate");
        
        public static final Type PDF = new Type("ReportPdf");
        
        public static final Type HTML = new Type("ReportHtml");
        
    }
    
    public Type getTaskType();
    
    public Document getSourceDomTreeRoot();
    
    public void start();
    
    public void preview();

    public void save(String location);
    
    public XDOReportContext getReportContext();
    
    public String getReportContextName();
    
    public XDOReportContext.OutputType getReportOutputType();
    
    public String getReportInstanceName();

}
