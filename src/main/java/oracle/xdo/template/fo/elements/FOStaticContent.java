package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * Represents <code>fo:static-content</code> element. This element basically
 * has the same position as <code>{@link FOFlow}</code> element as a chile
 * element of a page sequence element.
 * @see FORegion
 * @see FOFlow
 */
public class FOStaticContent extends FOObject implements FOPageLevel
{
    public String               mFlowName;

    /**
     * Initializes XDO template.
     * @param parentObj The parent object.
     * @param prop A Properties.
     */
    public void init (FOObject parentObj, SimpleProperties prop)
    {
        super.init (parentObj, prop);
        mFlowName = prop.getProperty(AttrKey.FO_FLOW_NAME);
    }


    /**
     * Performs layout.
     * @param aTree An area tree.
     * @param pa A page area.
     * @return Returns a status.
     */
    public Status doLayout (AreaTree aTree, PageArea pa)
    {
        int limit = mChildren.size ();

        RegionArea region1 = null;

        // One region area per matching region name; content is laid out into each in turn.
        RegionArea rArea[] = pa.getRegionArea(mFlowName);

        for(RegionArea region : rArea)
        {
            // A missing region or one that already has content ends layout early, returning that
            // region. Static content is only laid out into an empty region.
            if(region==null || region.mChildren.size()>0) {
                // NOTE: assumes that region-name is not overwritten.
                return new Status(Status.OK, region);
            }

            if(region1==null) region1 = region;

            aTree.pushReferenceArea(region.mCombinedRect);
            for (int i=0; i<limit; i++)
            {
                FOBlockLevel fobj = (FOBlockLevel) mChildren.elementAt (i);
                AreaInfo aInfo = region.getAvailableAreaInfo (1);

                Status stat = fobj.doLayout(aTree, aInfo);
                // Children are reset straight away so the same content can be laid out again for
                // the next region or page.
                fobj.unsetRenderStatus ();

                if (stat.mAreaList != null)
                {
                    region.addChild(aTree.mIdMgr, stat.mAreaList);

                    // A non-zero status means the region overflowed, so the remaining children are
                    // skipped.
                    if (stat.mStatus != Status.OK)
                    {
                        break;
                    }
                }
            }

            unsetRenderStatus(); // allows to run it again
                
            // pop refernece area set
            aTree.popReferenceArea();
        }
        

        // Returns the first region filled, or null when no regions matched.
        return new Status(Status.OK, region1);
    }

    /**
     * Returns <code>true</code>.
     * @return Returns <code>true</code>.
     */
    public boolean hasMoreElements()
    {
        // Always true: static content repeats on every page.
        return true;
    }

    /**
     * Removes the previous render status from the object so that the object
     * will be run again.
     */
    public void unsetRenderStatus ()
    {
        setRenderingStatus((byte) 0);

        if (mChildren == null) return;

        int len = mChildren.size();

        for(int i= 0 ; i<len ; i++)
        {
            FOLayoutable fobj = (FOLayoutable) mChildren.elementAt(i);

            fobj.unsetRenderStatus();
        }
    }

    // Dummy for fo:static-content
    public void removeRenderedElement() {};

}
