package oracle.xdo.template.online.dms.common;

import java.util.Comparator;

import oracle.xdo.template.online.dms.common.internal.DataTuple;

/**
 * An IDataViewSubsetAccessor represents a node in the logical data tree.
 * An IDataViewSubsetAccessor has an ID of the type DataTuple;
 * the paths contained inside this DataTuple tell how this accessor should be interpreted
 * with respect to its parent accessor.
 */
public interface IDataViewSubsetAccessor extends IViewAccessor, Comparable<IDataViewSubsetAccessor>
{
	/**
	 * The paths in this tuple say how the accessor is read relative to its parent accessor.
	 */
	public DataTuple getAccessorID();
	
	/**
	 * Create a descendent view accessor relative to the current accessor. The descendent node
	 * is a node in the logical data tree corresponding to another data view subset instance in the
	 * layout template.
	 * 
	 * @param descendantPath
	 * Descendant path relative to the current node represented by current view accessor instance
	 * @return
	 * A descendant view accessor.
	 */
	public IDataViewSubsetAccessor createDescendantAccessor(int[] descendantPath);
	/**
	 * Reverse comparator of data view accessors.
	 */
	public static class ReverseComparator implements Comparator<IDataViewSubsetAccessor>
	{
		/**
		 * Compare input which gets o2 before o1;
		 */
		@Override
		public int compare(IDataViewSubsetAccessor o1, IDataViewSubsetAccessor o2) {
			// The arguments are swapped so that sorting with this comparator gives the reverse of
			// the natural compareTo order.
			return (o2.compareTo(o1));
		}
	}
}
