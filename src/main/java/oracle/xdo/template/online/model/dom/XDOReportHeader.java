/*
 * Header subtype created for the REPORT_HEADER type, always tagged "ReportHeader" by the factory;
 * accept overrides dispatch to use XDOReportHeader.Visitor instead of the header's interface.
 */
package oracle.xdo.template.online.model.dom;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.XDOVisitor;

/**
 * Implements the visitor pattern.
 */
public class XDOReportHeader extends XDOHeader {

    public interface Visitor {
        public void visit(XDOReportHeader x);
    }

    public void accept(XDOVisitor v) {
        ((Visitor) v).visit(this);
    }


    protected XDOReportHeader(XDODocument doc, String ns, String qname) {
        super(doc, ns, qname);
    }

}
