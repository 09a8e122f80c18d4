package oracle.xdo.template.online.dms.api.internal;

/**
 * Represents the indexed data record.
 *
 * We use this to help sort the records but still
 * track their position in a total sort
 *
 */
public class IndexedRecord implements Comparable<IndexedRecord>
{
    /**
     * Source of the sort columns and of the row comparison; all records sorted together must share
     * it.
     */
    private IComponentData mComponentData = null;
    int mIndex = 0;

    public IndexedRecord(int index, IComponentData model)
    {
        mIndex = index;
        mComponentData = model;
    }

    /**
     * Delegates to the component data, so the order follows that model's current sort columns and
     * directions.
     */
    @Override
    public int compareTo(IndexedRecord object)
    {
        int ret = 0;
        // Compares by record index only; two records with the same index always compare as 0.
        ret = mComponentData.compare(mIndex, object.mIndex,
                mComponentData.getSortColumnSequence(),
                mComponentData.getSortDirection());

        return ret;
    }

    public int getRecordIndex()
    {
        return mIndex;
    }
}
