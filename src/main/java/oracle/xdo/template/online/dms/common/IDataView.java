package oracle.xdo.template.online.dms.common;

import java.util.List;

import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

/**
 * A data view over the logical data tree.
 */
public interface IDataView {

	/**
	 * Data view types.
	 */
	public static enum TYPE {CHART, TABLE, CROSSTAB, LIST, COMPOSITE_FIELD, REPEATER, DOCUMENT};

	/**
	 * Get the context path for a given data view. This context path represents the
	 * most common context found for all the data fields inside the current data view.
	 * @return
	 * Most common context path
	 */
	public String getContextPath();
	/**
	 * Get the data view type of the current data view.
	 * @return
	 * The data view type.
	 */
	public TYPE getViewType();
	/**
	 * This method is called to create a root view accessor.
	 * @return
	 * Root view accessor.
	 */
	public IViewAccessor createSelfAccessor();
	/**
	 * 
	 * This method is called to create an accessor for the current data view tree.
	 * @param parentAccessor
	 * Parent Accessor. This accessor should be the accessor of the parent of the 
	 * current data view node (the parent node is found using the root view accessor).
	 * @param predicates
	 * The predicates
	 * @return
	 * A list of created views accessors.
	 */
	public List<IDataViewSubsetAccessor> createAccessors(IViewAccessor parentAccessor, List<IPredicate> predicates);
	/**
	 * Create the accessor for the current data view tree.
	 * @param contextPath
	 * Context path specified by the root FO view.
	 * @param pAccessor
	 * Parent accessor. This accessor should be the accessor of the parent node of current View node 
	 * (with respect to root node and the given context path)
	 * @param predicates
	 * Predicates
	 * @return
	 * A list of created views accessors.
	 */
	public List<IDataViewSubsetAccessor> createAccessors(String contextPath, IViewAccessor pAccessor, List<IPredicate> predicates);
	/**
	 * Calculate the relative path of the path of the given descendant view relative
	 * to the current view path stored inside the root view subset accessor, where the
	 * path given by the descendant is the absolute path.
	 * 
	 * @param descendantView
	 * Descendant view
	 * @return
	 * An array containing the integer indices of this relative path.
	 */
	public int[] calculateDescendantPaths(IDataView descendantView);
	/**
	 * Set the current view accessor for the given view. This accessor represents the 
	 * accessor of the current node (the entire tree, not the current data view node).
	 * @param vAccessor
	 * Current view accessor.
	 */
	public void setCurrentViewAccessor(IViewAccessor vAccessor);
	/**
	 * Get the current view accessor for the current view.  This accessor represents the 
	 * accessor of the current node (the entire tree, not the current data view node).
	 * @return
	 * Current view accessor.
	 */
	public IViewAccessor getCurrentViewAccessor();
	/**
	 * Get a data field view for a given view.
	 * @param imageKey
	 * Given field ID of the data field view.
	 * @return
	 * Data field view.
	 * @throws XDODmsException
	 * XDODmsException
	 */
	public IDataFieldView getDataFieldView(String imageKey) throws XDODmsException;
}
