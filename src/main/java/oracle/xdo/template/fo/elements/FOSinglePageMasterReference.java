package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * <code>FOSinglePageMasterReference</code> represents
 * <code>fo:single-page-master-reference</code> element. It always generates
 * only one time, i.e., it is not repeatable as well as
 * <code>fo:repeatable-page-master-reference</code> element.
 */

public final class FOSinglePageMasterReference extends FOObject
                                    implements FoPageReference
{
    /**
     * Read within the package without a getter.
     */
    String mMasterReference;
    boolean mDone;

    /**
     * Initialize the FOSinglePageMasterReference object.
     * @param parentObj The parent object.
     * @param prop A Properties.
     */
    public void init(FOObject parentObj, SimpleProperties prop)
    {
        mDone=false;
        super.init(parentObj, prop);
        mMasterReference = prop.getProperty(AttrKey.FO_MASTER_REFERENCE);
    }

    /**
     * Returns this object only if it has not been generated yet.
     * @param pageCount A page number. This number is ignored.
     * @param pagePos A position.
     * @return FoPageReference object or <code>null</code>.
     * @see FoPageReference
     */
    public FoPageReference getPageReference(int pageCount, byte pagePos)
    {
        // Hands out this reference only once until it is cancelled or reset.
        if(mDone) return null;

        mDone = true;
        return this;
    }


    /**
     * Cancels the current returning object.
     */
    public void cancelPageReference()
    {
        mDone = false;
    }


    /**
     * Returns <code>false</code>.
     * @return Returns <code>false</code>.
     */
    public boolean hasLastPageMaster()
    {
        return false;
    }


    /**
     * Returns a <code>master-reference</code> value.
     * @return Returns a <code>master-reference<code>value.
     */
    public String getMasterReference()
    {
        return mMasterReference;
    }

    public void reset()
    {
        mDone = false;
    }



}
