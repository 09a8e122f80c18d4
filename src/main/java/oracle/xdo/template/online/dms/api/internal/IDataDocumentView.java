package oracle.xdo.template.online.dms.api.internal;

import oracle.xdo.template.online.dms.common.IDataView;

/**
 * By design, a document serves as a container of all the contents of
 * a document.  As such it must subscribe to it an follow its template before
 * it can generate the necessary request in order to generate the final
 * report.  View of the document is concerned about separating the report
 * parts as well as their content.
 *
 */

public interface IDataDocumentView extends IDataView {
    /**
     * Returns the template that this document view follows.
     */
    public Template getTemplate();
    /**
     * Assocates a data view to the template and return the
     * previously associated view in case there's already one in
     * place.  Otherwise, it returns null.
     */
    public IDataView putTemplateDataView(Template template,
            IDataView dataView);
    /**
     * Return the data view associated with the template as in the mapping
     * between them.
     */
    public IDataView getTemplateDataView(Template template);
}
