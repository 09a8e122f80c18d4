/*
 * Footer subtype created for the REPORT_FOOTER type, always tagged "ReportFooter" by the factory;
 * accept overrides dispatch to use XDOReportFooter.Visitor instead of the footer's interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Implements the visitor pattern.
 */
public class XDOReportFooter extends XDOFooter {

    public interface Visitor {
        public void visit(XDOReportFooter x);
    }

    public void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }

    protected XDOReportFooter(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
