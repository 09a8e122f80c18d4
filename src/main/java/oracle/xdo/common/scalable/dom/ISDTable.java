package oracle.xdo.common.scalable.dom;

//- DO NOT CHANGE THIS
public interface ISDTable
{
    int size();
    SDDocument getDocument();
    int getTableUniqueID();
    /**
     * Releases the resources the table holds.
     */
    void close();

}
