package oracle.xdo.template.fo.elements;

import java.util.Vector;

import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.PageArea;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * This class <code>FOTitle</code> is an FOObject representation for
 * <code>fo:title</code> formatting object.
 */
public class FOTitle extends FOObject implements FOPageLevel
{
   /**
     * Initializes XDO template.
     * @param parentObj The parent object.
     * @param prop A Properties.
     */
    public void init (FOObject parentObj, SimpleProperties prop)
    {
        super.init (parentObj, prop);

        mStackDir = 0;
        mCanHaveText = true;
    }

    /**
     * Performs layout. As a result, it sets the title on the area tree.
     * @param aTree An area tree.
     * @param pa A page area.
     */
    public Status doLayout (AreaTree aTree, PageArea pa)
    {
        StringBuffer sbuf = new StringBuffer();
        // Joins the text of all descendant text nodes in document order.
        searchText(this, sbuf);

        // sets the title
        aTree.setTitle(sbuf.toString());

        // A title produces no area; it only sets the document title.
        return new Status(Status.OK, (Vector)null);
    }

    private void searchText(FOObject fobj, StringBuffer sbuf)
    {
        if(fobj instanceof FOPCData)
        {
            sbuf.append(((FOPCData)fobj).mCDATA);
        }
        else
        {
            int len = fobj.mChildren.size();
            for(int i=0; i<len; i++)
            {
                searchText((FOObject)fobj.mChildren.elementAt(i), sbuf);
            }
        }
    }

    /**
     * Returns <code>false</code>.
     * @return Returns <code>false</code>.
     */
    public boolean hasMoreElements()
    {
        return false;
    }

    /**
     * Removes the previous render status from the object so that the object
     * will be run again. This is a dummy method.
     */
    public void unsetRenderStatus ()
    {
    }

    /**
     * Removes rendered element. This is a dummy method.
     */
    // Dummy for fo:title
    public void removeRenderedElement() {};
}
