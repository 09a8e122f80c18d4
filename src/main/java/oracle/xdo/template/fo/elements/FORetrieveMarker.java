package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.RetrieveMarkerArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * Represents <code>fo:retrieve-marker</code> formatting object.
 * @see FOMarker
 */
public class FORetrieveMarker extends FOObject implements FOLayoutable
{
    /**
     * Marker class name taken verbatim from the class-name attribute; null when the attribute is
     * absent.
     */
    private String  mClassName;
    /**
     * Position code: 0 first-starting-within-page, 1 first-including-carryover, 2
     * last-starting-within-page, 3 last-ending-within-page. Stays 0 when the attribute is missing
     * or unrecognised.
     */
    private int     mPosition   = 0;
    /**
     * Boundary code: 0 page, 1 page-sequence, 2 document. Defaults to 1 (page-sequence) when the
     * attribute is missing or unrecognised.
     */
    private int     mBoundary   = 1;
    /**
     * One Status object reused by every createResultStatus call, so callers must not hold it
     * across layouts.
     */
    private Status  mStatus;

    public FORetrieveMarker()
    {
        super();
    }


    /**
     * Initializes XDO template.
     * @param parentObj The parent object.
     * @param prop A Properties.
     */
    public void init (FOObject parentObj, SimpleProperties prop)
    {
        super.init (parentObj, prop);

        // Inline stacking; the marker content is laid out as text.
        mStackDir = 0;
        mCanHaveText = true;

        mClassName = prop.getProperty(AttrKey.FO_RETRIEVE_CLASS_NAME);

        String posStr = prop.getProperty(AttrKey.FO_RETRIEVE_POSITION);
        // String literal first, so a null property leaves the default in place instead of
        // throwing.
        if("first-starting-within-page".equals(posStr))
        {
            mPosition = 0;
        }
            else if("first-including-carryover".equals(posStr))
        {
            mPosition = 1;
        }
            else if("last-starting-within-page".equals(posStr))
        {
            mPosition = 2;
        }
            else if("last-ending-within-page".equals(posStr))
        {
            mPosition = 3;
        }

        String boundaryStr = prop.getProperty(AttrKey.FO_RETRIEVE_BOUNDARY);
        if("page".equals(boundaryStr))
        {
            mBoundary = 0;
        }
            else if("page-sequence".equals(boundaryStr))
        {
            mBoundary = 1;
        }
            else if("document".equals(boundaryStr))
        {
            mBoundary = 2;
        }
    }


    /**
     * Generates an rectangle area that represents this object. See
     * {@link FOObject#createAreaObject(AreaTree, AreaInfo, FOProperties)}.
     * @param aTree An area tree.
     * @param aInfo An area information.
     * @param prop A property.
     * @return Returns an area object.
     * @see AreaTree
     * @see AreaInfo
     * @see FOProperties
     */
    public AreaObject createAreaObject(AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        RetrieveMarkerArea rma;
        // Reuses the area saved in the resume info when layout continues after a break; a new area
        // is built only on the first pass.
        AreaObject ar = mResumeInfo.getCurrentArea();

        if (ar == null)
        {
            ar = rma = new RetrieveMarkerArea(aTree, aInfo, mProperties);
            // Marker settings are attached only when the area is created; a resumed area keeps the
            // values it already had.
            rma.setMarkerInfo(mClassName, mPosition, mBoundary);
        }
        else
        {
            // A resumed area drops children left over from the earlier pass before it is reused.
            ar.removeUnnecessaryChild();
        }

        setCurArea(ar);
        return ar;
    }


    /**
     * Performs layout.
     * @param aTree An area tree.
     * @param aInfo An area information.
     * @return Returns a status.
     */
    public Status doLayout(AreaTree aTree, AreaInfo aInfo)
    {
        AreaObject ar = createAreaObject(aTree, aInfo, mProperties);

        // Always reports status 0 with the single area, whether or not rendering already finished.
        Status finalStatus = createResultStatus((byte) 0, ar);

        if (isFinishedRendering())
        {
            return finalStatus;
        }

        // Marks this object as rendered so a later call returns at once without changing state.
        setRenderingStatus((byte) 1);

        return finalStatus;
    }


    /**
     * Removes the previous render status from the object so that the object
     * will be run again.
     */
     public void unsetRenderStatus() {
        // Clears this object and then every child, so the whole subtree lays out again. Each child
        // must implement FOLayoutable or the cast fails.
        int len = mChildren.size();

        setRenderingStatus((byte) 0);
        for(int i=0; i<len; i++) {
            FOLayoutable fobj = (FOLayoutable)mChildren.elementAt(i);
            fobj.unsetRenderStatus();
        }
    }


    /**
     * Returns keep-with-line value. See {@link
     * FOLayoutable#getKeepWithLine()}. This always returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithLine()
    {
        return 0;
    }

    /**
     * Returns keep-with-column value. See {@link
     * FOLayoutable#getKeepWithColumn()}. This always returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithColumn()
    {
        return 0;
    }

    /**
     * Returns keep-with-page value. See {@link
     * FOLayoutable#getKeepWithPage()}. This always returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithPage()
    {
        return 0;
    }


    /** Sets a keep-with-line value. This method takes no effect. */
    public void setKeepWithLine(byte id) {}


    /** Sets a keep-with-column value. This method takes no effect. */
    public void setKeepWithColumn(byte id) {}


    /** Sets a keep-with-page value. This method takes no effect. */
    public void setKeepWithPage(byte id) {}



    /**
     * Returns keep-with-next-line value. See {@link
     * FOLayoutable#getKeepWithNextLine()}. This always
     * returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithNextLine()
    {
        return 0;
    }

    /**
     * Returns keep-with-next-column value. See {@link
     * FOLayoutable#getKeepWithNextColumn()}. This always
     * returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithNextColumn()
    {
        return 0;
    }

    /**
     * Returns keep-with-next-page value. See {@link
     * FOLayoutable#getKeepWithNextPage()}. This always
     * returns 0.
     * @return Returns 0.
     */
    public byte getKeepWithNextPage()
    {
        return 0;
    }


    /** Sets a keep-with-next-line value. This method takes no effect. */
    public void setKeepWithNextLine(byte id) {}


    /** Sets a keep-with-next-column value. This method takes no effect. */
    public void setKeepWithNextColumn(byte id) {}


    /** Sets a keep-with-next-page value. This method takes no effect. */
    public void setKeepWithNextPage(byte id) {}


    /**
     * Fills the shared mStatus. Status 1 also counts one more layout pass, and every status is
     * saved as the last page status.
     */
    public Status createResultStatus(byte inStatus, AreaObject inChild)
    {
        if (mStatus == null)
        {
            mStatus = new Status();
        }
        mStatus.setStatus(inStatus);
        mStatus.setArea(inChild);
        if(inStatus==1) mLayoutCount++;
        mPageLastStatus = inStatus;
        return mStatus;
    }
}
