package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.area.RegionArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * <code>FOSimplePageMaster</code> represents <code>fo:simple-page-master<code>
 * element. It defines the region of the pagination.
 */

public class FOSimplePageMaster extends FOPageMaster
{                                        // FORegion[dir] maps according to mDir
    /**
     * Slots are body, before, start, after, end by default; rearrangeEdge moves the edge indexes
     * to match the writing mode.
     */
    private FORegion mReg[] = {null, null, null, null, null};
    private int mRegBodyIdx = 0;         // body region index
    private int mRegBeforeIdx = 1;       // before region index
    private int mRegStartIdx = 2;        // left region index
    private int mRegAfterIdx = 3;        // after region index
    private int mRegEndIdx =  4;         // right region index

    private Direction mDir;        // writing-mode direction

    private String mBinTray;       // xdofo attr for printer feature

    /**
     * Initialize the FOSimplePageMaster object.
     * @param parentObj The parent object.
     * @param prop A Properties.
     */
    public void init (FOObject parentObj, SimpleProperties prop)
    {
        FOObject pObj = parentObj;

        try     // to get Direction
        {
            // Walks up to the root to share its area tree. If no FORoot is found a null parent
            // throws, and the catch builds a standalone Direction.
            while (!(pObj instanceof FORoot))   // assert(at least FORoot exists)
                pObj = pObj.getParent();
            mATree = ((FORoot)pObj).mATree;     // gets a area tree

            expandAttributeSet(prop, false);
            mDir = mATree.mDirPool.getDirection(prop.getProperty(AttrKey.FO_WRITING_MODE));
        }
        catch (Exception e)
        {
            mDir = new Direction (prop.getProperty(AttrKey.FO_WRITING_MODE));
        }

        mName = prop.getProperty (AttrKey.FO_MASTER_NAME);

        // set attribute for printer feature
        mBinTray = prop.getProperty(AttrKey.FO_XDOFO_BIN_TRAY);

        // Must run before any region is added so the setters use the remapped slots.
        rearrangeEdge (mDir);

        super.init (parentObj, prop);
    }


    /** Adds a region. This calls setRegion<xx> depending on
     * FORegion type.
     * @param fobj Specify a region to be added.
     */
    public void addChild (FOObject fobj)
    {
        // Start and end regions are not stored in slots here; every child still goes to the
        // superclass.
        if (fobj instanceof FORegionBody)
        {
            setRegionBody((FORegion) fobj);
        }
        else if (fobj instanceof FORegionBefore)
        {
            setRegionBefore((FORegion) fobj);
        }
        else if (fobj instanceof FORegionAfter)
        {
            setRegionAfter((FORegion) fobj);
        }
        // Children are later cast to FORegion in setPageRegions, so only regions may be added.
        super.addChild(fobj);
    }


    /**
     * Sets page regions (header and footer) for a region.
     * @param aTree An area tree.
     * @param aInfo An area information.
     * @param pa A page area.
     * @param pmaster A page master.
     * @param hdFtType Header and footer type. Only used for resetting an
     * exiting area, e.g. header/footer.
     * @see #createPageArea(AreaTree, String, FOSimplePageMaster, FOSimplePageMaster, FOSimplePageMaster, FOSimplePageMaster, FOSimplePageMaster)
     */
    private static void setPageRegions (AreaTree aTree, AreaInfo aInfo,
            PageArea pa, FOSimplePageMaster pmaster, int hdFtType)
    {
        // creates region for body, before, after, start and end
        int len = pmaster.mChildren.size();
        for (int i=0; i<len; i++)
        {
            FORegion region = (FORegion) pmaster.mChildren.elementAt (i);
            // Each region is given the whole content rectangle of the page.
            aInfo.setInfo (pa.mCombinedRect.getContentRect(), pa.mDir);
            Status st;
            // Type 0 sets every region. Other types lay out only the before and after regions, as
            // alternative header and footer content.
            if (hdFtType == 0)
            {
               st = region.doLayout (aTree, aInfo);
               if (region instanceof FORegionBody)
               {
                   pa.setBody((RegionArea)st.mAreaList.elementAt(0));
               }
               else if (region instanceof FORegionBefore)
               {
                   pa.setBefore((RegionArea)st.mAreaList.elementAt(0));
               }
               else if (region instanceof FORegionAfter)
               {
                   pa.setAfter((RegionArea)st.mAreaList.elementAt(0));
               }
               else if (region instanceof FORegionStart)
               {
                   pa.setStart((RegionArea)st.mAreaList.elementAt(0));
               }
               else if (region instanceof FORegionEnd)
               {
                   pa.setEnd((RegionArea)st.mAreaList.elementAt(0));
               }
           }
           else if (region instanceof FORegionBefore) // only set Header & footer for before and after r.
           {
              st = region.doLayout (aTree, aInfo);
              pa.setBefore((RegionArea)st.mAreaList.elementAt(0), hdFtType);
           }
           else if (region instanceof FORegionAfter) // only set Header & footer for before and after r.
           {
              st = region.doLayout (aTree, aInfo);
              pa.setAfter((RegionArea)st.mAreaList.elementAt(0), hdFtType);
           }
        }
    }

    /**
     * Creates a page area. This method is called to create first, odd, even
     * and last page areas. For <code>normal</code> page, original FO is assumed.
     * @param aTree An area tree.
     * @param pageId A page ID.
     * @param normal A page master for <code>normal</code> pages.
     * @param first A page master for <code>first</code> pages.
     * @param odd A page master for <code>odd</code> pages.
     * @param even A page master for <code>even</code> pages.
     * @param last A page master for <code>last</code> pages.
     * @return Returns a page area.
     */
    public PageArea createPageArea (AreaTree aTree, String pageId,
            FOSimplePageMaster normal, FOSimplePageMaster first,
            FOSimplePageMaster odd, FOSimplePageMaster even, FOSimplePageMaster last)
    {
        // A missing normal master falls back to odd, then even, then this master.
        if(normal==null)
        {
            if(odd!=null)
            {
                normal = odd;
            }
            else if(even!=null)
            {
                normal = even;
            }
            else
            {
                normal = this;
            }
        }
        // All areas are built against the tree's current page number.
        int startPageNum = aTree.getCurPageNumber();
        AreaInfo aInfo = new AreaInfo();
        PageArea pa;

        // set attributes for printing feature of XDOFO
        pa = new PageArea(aTree, startPageNum, normal.mProperties);
        pa.setId(aTree.mIdMgr, pageId, startPageNum, aTree.mFormat);
        pa.setBinTray(normal.getBinTray());

        // 0: body, 1: first, 2: odd, 3: even, 4: last
        setPageRegions(aTree, aInfo, pa, normal, 0);
        if(first!=null) setPageRegions(aTree, aInfo, pa, first,  1);
        if(odd!=null)   setPageRegions(aTree, aInfo, pa, odd,   2);
        if(even!=null)  setPageRegions(aTree, aInfo, pa, even,  3);
        if(last!=null)  setPageRegions(aTree, aInfo, pa, last,  4);

        return pa;
    }


    /**
     * Returns an FORegionBody.
     * @return Returns the body region.
     */
    public FORegion getRegionBody()
    {
        return mReg[mRegBodyIdx];
    }

    /**
     * Returns an FORegionBefore.
     * @return Returns the before region.
     */
    public FORegion getRegionBefore()
    {
        return mReg[mRegBeforeIdx];
    }

    /**
     * Returns an FORegionAfter.
     * @return Returns the after region.
     */
    public FORegion getRegionAfter()
    {
        return mReg[mRegAfterIdx];
    }


    /**
     * Returns an FORegionStart.
     * @return Returns the start region.
     */
    public FORegion getRegionStart()
    {
        return mReg[mRegStartIdx];
    }


    /**
     * Returns an FORegionEnd.
     * @return Returns the end region.
     */
    public FORegion getRegionEnd()
    {
        return mReg[mRegEndIdx];
    }


    /**
     * Sets an FORegionBody.
     * @param region An FORegionBody.
     */
    public void setRegionBody(FORegion region)
    {
        mReg[mRegBodyIdx] = region;
    }


    /**
     * Sets an FORegionBefore.
     * @param region An FORegionBefore.
     */
    public void setRegionBefore(FORegion region)
    {
        mReg[mRegBeforeIdx] = region;
    }


    /**
     * Sets an FORegionAfter.
     * @param region An FORegionAfter.
     */
    public void setRegionAfter(FORegion region)
    {
        mReg[mRegAfterIdx] = region;
    }


    /**
     * Sets an FORegionStart.
     * @param region An FORegionStart.
     */
    public void setRegionStart(FORegion region)
    {
        mReg[mRegStartIdx] = region;
    }


    /**
     * Sets an FORegionEnd.
     * @param region An FORegionEnd.
     */
    public void setRegionEnd(FORegion region)
    {
        mReg[mRegEndIdx] = region;
    }

    /**
     * Returns this object.
     * @return Returns this object.
     */
    public FOPageMaster getPageMaster()
    {
        return this;
    }

    // maps the start/end and before/after region indexes by writing direction
    private void rearrangeEdge (Direction dir)
    {
        // Inline direction picks which edge slots hold start and end; block direction below does
        // the same for before and after. Values with no branch keep the current index.
        if (dir.getInlineDir() == 2)
        {
            mRegStartIdx = 4;
            mRegEndIdx = 2;
        }
        if (dir.getInlineDir() == 3)
        {
            mRegStartIdx = 1;
            mRegEndIdx = 3;
        }
        if (dir.getInlineDir() == 1)
        {
            mRegStartIdx = 3;
            mRegEndIdx = 1;
        }

        if (dir.getBlockDir() == 2)
        {
            mRegAfterIdx = 2;
            mRegBeforeIdx = 4;
        }
        if (dir.getBlockDir() == 0)
        {
            mRegAfterIdx = 4;
            mRegBeforeIdx = 2;
        }
        if (dir.getBlockDir() == 1)
        {
                mRegAfterIdx = 1;
                mRegBeforeIdx = 3;
        }
    }

    public void setBinTray(String binTray)
    {
        mBinTray = binTray;
    }

    public String getBinTray()
    {
        return mBinTray;
    }
}
