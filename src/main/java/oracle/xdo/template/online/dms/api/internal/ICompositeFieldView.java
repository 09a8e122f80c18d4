package oracle.xdo.template.online.dms.api.internal;

import java.util.List;

import oracle.xdo.template.online.dms.common.internal.IFieldView;

/**
 * A field that can have multiple data fields as values (COMPOSITE_FIELD) results in a composite field
 * view. This is supported by a data fields view and the main data view instance.
 *
 */
public interface ICompositeFieldView extends IDataSetView
{
    /**
     * Gets the field view with the corresponding field id.  If nothing is found,
     * return null.
     */
    public IFieldView getFieldView(String fieldId);
    /**
     * Return the associated list of field views represented by the same field id.
     */
    public List<IFieldView> getFieldViews();
    /**
     * Returns the list of indices filtered from the super class' inherited
     * unsorted indices.
     */
    public List<Integer> getFilteredIndices();
}
