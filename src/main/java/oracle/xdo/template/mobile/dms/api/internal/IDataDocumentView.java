package oracle.xdo.template.mobile.dms.api.internal;

import oracle.xdo.template.mobile.dms.common.IDataView;

/**
 * Interface for data document view. A data document holds a set of views used in the creation
 * of output (PDF).
 */
public interface IDataDocumentView extends IDataView
{
    public Template getTemplate();
    
    /**
     * Binds a view to a template; the return value follows the Map.put convention of giving back
     * the earlier view, if any.
     */
    public IDataView putTemplateDataView(Template drtl, IDataView dataView);
    public IDataView getTemplateDataView(Template drtl);
}
