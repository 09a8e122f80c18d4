package oracle.xdo.template.mobile.dms.api.internal;

import java.util.List;

import oracle.xdo.template.mobile.dms.common.internal.IFieldView;

/**
 * Consumer interface for composite field views such as layout field.
 */
public interface ICompositeFieldView extends IDataSetView
{
    /**
     * Looks up a child field view by its path ID.
     */
    public IFieldView getFieldView(String pathID);
    public List<IFieldView> getFieldViews();
    /**
     * Indices of the records left after filtering; the underlying component data resolves them.
     */
    public List<Integer> getFilteredIndices();
}
