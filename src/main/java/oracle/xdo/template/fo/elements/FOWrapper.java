package oracle.xdo.template.fo.elements;

import oracle.xdo.common.util.XDOVector;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.InlineArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.Direction;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * Represents <code>fo:wrapper</code> element. It is used to contain
 * formatting properties only. It cannot have any effect on layout.
 */
public class FOWrapper extends FOInline
{
    public FOWrapper ()
    {
        super();
    }


    public void init (FOObject parentObj, SimpleProperties prop)
    {
        // Dereferences parentObj before the null check below, so a null parent throws here.
        mATree = parentObj.mATree;
        expandAttributeSet (prop, false);

        mStackDir = 0;
        mCanHaveText = true;

        if (parentObj == null)
        {
            mProperties = new FOProperties (null, prop);
        }
        else
        {
            mProperties = new FOProperties (parentObj.mProperties, prop);
            setParent (parentObj);
        }

        mChildren = new XDOVector (3);

        // Registers with the parent first; later children then go past this wrapper to the parent
        // through addChild.
        parentObj.addChild (this);      // add me to parent

        // Copies all inheritable properties from the parent.
        mProperties.inheritAll(parentObj.mProperties);
    }


    /**
     * Redirects to the parent's addChild(). In other words, it appends the
     * child object to its grandparent) object.
     * @param childObj A child object.
     */
    public void addChild(FOObject childObj)
    {
        FOObject parent = getParent();

        // Children go to the parent, so this wrapper's own list usually stays empty.
        parent.addChild(childObj);      // jump over the parent
    }


    /**
     * DOES NOTHING.
     */
    public void end() {}


    /**
     * Generates all lines into area objects.
     * @param aTree An area tree.
     * @param aInfo An area information of a parent.
     * @return Returns a status.
     */
    public Status doLayout (AreaTree aTree, AreaInfo aInfo)
    {
        int limit = mChildren.size ();
        AreaObject ar = null;

        // Again ar is still null here; the empty inline area is added only when rendering is not
        // finished.
        Status finalStatus = createResultStatus((byte) 0, ar);

        if (isFinishedRendering())
        {
            return finalStatus;
        }

        AreaInfo currentInfo = new AreaInfo ();
        ar = new InlineArea (aTree, currentInfo, mProperties);
        finalStatus.appendArea (ar);

        for (int i=0; i<limit; i++)
        {
            FOLayoutable fobj = (FOLayoutable) mChildren.elementAt (i);
            Status prevStatus = fobj.doLayout (aTree, aInfo);

            if (prevStatus.mAreaList == null)
            {
                continue;
            }

            if (prevStatus.mAreaList.size() > 0)
            {
                // Each child's first area moves the space available to the next child forward.
                aInfo = updateAreaInfo(aInfo,
                            (AreaObject)prevStatus.mAreaList.elementAt(0));
                finalStatus.appendAreaList(prevStatus.mAreaList);
            }

            // A non-zero child status stops layout and leaves the wrapper unfinished, so the next
            // call starts again from child 0.
            if (prevStatus.mStatus != Status.OK)
            {
                finalStatus.setStatus(prevStatus.mStatus);
                return finalStatus;
            }
        }

        setRenderingStatus((byte) 1);
        return finalStatus;
    }


    private AreaInfo updateAreaInfo(AreaInfo original, AreaObject area)
    {
        Direction dir = original.mDir;
        AreaRectangle aRect = (AreaRectangle)original.mRectangle.clone();

        // Block direction 3 moves down by the area's height, e.g. y 10 and height 100 minus an
        // area 20 tall gives y 30 and height 80. Other directions move across by the width
        // instead.
        if (dir.getBlockDir() == 3)
        {
                aRect.y += area.mCombinedRect.getAreaHeight();
                aRect.height -= area.mCombinedRect.getAreaHeight();
        }
        else
        {
                aRect.x += area.mCombinedRect.getAreaWidth();
                aRect.width -= area.mCombinedRect.getAreaWidth();
        }

        return new AreaInfo(aRect, dir);
    }


    /**
     * Removes the previous render status from the object so that the object
     * will be run again.
     */
    public void unsetRenderStatus ()
    {
        int len = mChildren.size();

        setRenderingStatus((byte) 0);
        for(int i=0; i<len; i++)
        {
            FOLayoutable fobj = (FOLayoutable) mChildren.elementAt(i);

            fobj.unsetRenderStatus();
        }
    }

}
