package oracle.xdo.template.fo.elements;

/**
 * This interface is used to get information of reference for page masters.
 * FOSinglePageMasterReference represents <code>fo:single-page-master-reference</code>
 * element and FORepeatablePageMasterReference represents
 * <code>fo:repeatable-page-master-reference</code> as well as
 * <code>fo:repeatable-page-master-alternatives</code> elements.
 */
public interface FoPageReference
{
    /**
     * Returns a page reference for a given page number and position.
     * @param pageNumber A page number.
     * @param pagePos A position.
     * @return FoPageReference object or <code>null</code>.
     */
    public FoPageReference getPageReference(int pageNumber, byte pagePos);

    /**
     * Returns boolean value if <code>last</code> is defined.
     * @return Returns the <code>last</code> is defined or not.
     */
    public boolean hasLastPageMaster();

    /**
     * Cancels the current returning object.
     */
    public void cancelPageReference();

    /**
     * Returns a FO attribute of <code>master-reference</code>
     * @return Returns a <code>master-reference</code> value.
     */
    public String getMasterReference();

    /**
     * Clears the once-only state so the reference can be handed out again.
     */
    public void reset();
}
