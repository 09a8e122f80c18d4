package oracle.xdo.template.online.dms.common;

import java.util.List;

public interface IViewAccessor extends IData {
    /**
     * @return number of records viewed when isViewSubset is true,
     *         returns total number of records otherwise
     */
    public int size();

    /**
     * Maps a position within this view to a record index in the owner view.
     */
    public int getIndex(int index);

    public boolean isViewSubset();

    public IDataView getOwnerView();

    /**
     * Record indices this view covers, in view order.
     */
    public List<Integer> getViewIndices();

   /**
     * Get accessors on data fields used in a list of predicates
     * based on both this class and the owner view class.
     */
    public List<IDataViewSubsetAccessor> createAccessorList(List<IPredicate> predicateList);

}
