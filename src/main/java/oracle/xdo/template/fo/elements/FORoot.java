package oracle.xdo.template.fo.elements;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.apps.fnd.i18n.common.text.DecimalFormatSymbols;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * This class is an implementation of <code>fo:root</code>
 */
public class FORoot extends FOObject
{
    /** property value of return status, which is used when a user hasn't
     * specified key name for it. */
    public static final String DEFAULT_RETURN_STATUS = "DEFAULT_RS";

    /**
     * Only the first layout-master-set is kept; see setLms.
     */
    private FOLayoutMasterSet mLMS = null;
    /**
     * Return statuses by name. Writes lock this table, but getReturnStatusMap hands out the live
     * table.
     */
    private Hashtable mReturnStatus = new Hashtable(7);

    public FORoot()
    {
        super();
        // Built here, before init, so children can pick up the tree from the root during their own
        // init.
        mATree = new AreaTree();    // each element refers to this AreaTree
    }


    public void init (FOObject parentObj, SimpleProperties prop)
    {
        // Block stacking; no parent properties are inherited at the root.
        mStackDir = 1;       // default direction
        mProperties = new FOProperties (null, prop);

        mChildren = new XDOVector ();

        // gets a property for number format separator
        // then sends it down to AreaTree
        String nfs = prop.getProperty(AttrKey.FO_XDOFO_NFS, "");
        // An explicit separator setting wins. Otherwise the locale supplies the decimal separator
        // then the grouping separator, e.g. ".," for an English locale.
        if(nfs.length()>0)
        {
            mATree.setNumberFormatSeparator(nfs);
        }
        else
        {
            // get the default of the given locale
            Locale loc = LocaleUtil.getLocale(mATree.getLocale());

            DecimalFormatSymbols dfs = new DecimalFormatSymbols(loc);

            char[] chs = {dfs.getDecimalSeparator(), dfs.getGroupingSeparator()};

            mATree.setNumberFormatSeparator(String.valueOf(chs));
        }
    }


    public void end()
    {
        mATree.forceOutput(true);
    }

    /**
     * Adds a child element
     */
    public void addChild (FOObject fobj)
    {
        // Other child types are dropped silently; only the master set and page sequences are kept.
        if (fobj instanceof FOLayoutMasterSet)
        {
            setLms((FOLayoutMasterSet) fobj);
        }
        else if ( fobj instanceof FOPageSequence)
        {
            mChildren.addElement(fobj);
        }
    }

    public void resetPageSeqMaster()
    {
        mLMS.reset();
    }

    /**
     * Returns an FOSimplePageMaster for a given page sequence and page number.
     * @param pageName A page sequence name.
     * @param pageNum A page number.
     * @param position A position
     * @return Returns an FOSimplePageMaster object.
     */
    public FOSimplePageMaster getPageMaster(String pageName, int pageNum, byte position)
    {
        return mLMS.getPageMaster(pageName, pageNum, position);
    }

    /**
     * Returns all FOSimplePageMaster objects for a given page name, stored
     * in an array. The static getters of this class locate each page master
     * object in it.
     * @param pageName A page name.
     * @return Returns FOSimplePageMaster objects.
     */
    public FOSimplePageMaster[] getAllPageMasters(String pageName)
    {
        return mLMS.getAllPageMasters(pageName);
    }

    /**
     * Returns a <code>first</code> page master.
     * @param masters All page masters.
     * @return Return the page master for first pages.
     * @see #getAllPageMasters(String)
     */
    public static FOSimplePageMaster getFirstPageMaster(FOSimplePageMaster[] masters)
    {
        // The masters array has entries 0..3 for first, even, odd and last; index 3 is read by
        // getLastPageMaster. A first master exists when entry 0 differs from entry 1 and entries 1
        // and 2 are equal, or when entries 0, 1 and 2 all differ.
        if(   masters[0]!=masters[1] && masters[1]==masters[2]
           || masters[0]!=masters[1] && masters[1]!=masters[2] && masters[2]!=masters[0] )
            return masters[0];
        else return null;
    }

    /**
     * Returns an <code>odd</code> page master.
     * @param masters All page masters.
     * @return Return the page master for odd pages.
     * @see #getAllPageMasters(String)
     */
    public static FOSimplePageMaster getOddPageMaster(FOSimplePageMaster[] masters)
    {
        // Odd and even masters exist only when entries 0/1 and 1/2 differ.
        if(  masters[0]!=masters[1] && masters[1]!=masters[2] )
            return masters[2];
        else return null;
    }

    /**
     * Returns an <code>even</code> page master.
     * @param masters All page masters.
     * @return Return the page master for even pages.
     * @see #getAllPageMasters(String)
     */
    public static FOSimplePageMaster getEvenPageMaster(FOSimplePageMaster[] masters)
    {
        if(  masters[0]!=masters[1] && masters[1]!=masters[2] )
            return masters[1];
        else return null;
    }

    /**
     * Returns a <code>normal</code> page master.
     * @param masters All page masters.
     * @return Return the page master for normal pages.
     * @see #getAllPageMasters(String)
     */
    public static FOSimplePageMaster getNormalPageMaster(FOSimplePageMaster[] masters)
    {
        // When entries match, entry 2 serves as the master for every page.
        if(   masters[0]==masters[1] || masters[1]==masters[2] )
            return masters[2];
        else return null;
    }

    /**
     * Returns a <code>last</code> page master.
     * @param masters All page masters.
     * @return Return the page master for last pages.
     * @see #getAllPageMasters(String)
     */
    public static FOSimplePageMaster getLastPageMaster(FOSimplePageMaster[] masters)
    {
            return masters[3];
    }


    /**
     * Checks if a last page master specified in the FO document for a given
     * page sequence.
     * @param pageMasterName A page sequence name.
     * @return Returns <code>true</code> if a last page master is defined.
     */
    public boolean hasLastPageInPageMaster(String pageMasterName)
    {
        return mLMS.hasLastPageInPageMaster(pageMasterName);
    }


    /**
     * Cancels the current returning page master for a given page sequence
     * and page number.
     * @param pageMasterName A page sequence name.
     * @param pageNum A page number.
     * @param position A position.
     */
    public void cancelCurrentPage(String pageMasterName, int pageNum, byte position)
    {
        mLMS.cancelCurrnetPage(pageMasterName, pageNum, position);
    }


    /**
     * Sets generator for area tree in {@link #mATree}.
     * @param gen A generator.
     * @see oracle.xdo.generator.Generator
     */
    public void setGenerator (Generator gen)
    {
        mATree.setGenerator(gen);
    }

    /**
     * Returns the layout master set.
     * @return Returns the current FOLayoutMasterSet object.
     * @see FOLayoutMasterSet
     */
    public FOLayoutMasterSet getLms()
    {
        return mLMS;
    }

    /**
     * Sets the layout master set.
     * @param lms The new layout master set.
     * @see FOLayoutMasterSet
     */
    public void setLms(FOLayoutMasterSet lms)
    {
        // First call wins; later master sets are ignored.
        if (mLMS == null)
        {
            mLMS = lms;
        }
    }

    /**
     * Sets properties in the area tree.
     * @param prop A Properties.
     */
    public void setProperties (Properties prop)
    {
        mATree.setProperties(prop);
    }

    /**
     * Sets the locale to the area tree.
     * @param locale A locale.
     */
    public void setLocale(String locale)
    {
        mATree.setLocale(locale);
    }

    public void setReturnStatus(String name, String strVal)
    {
        // A null name is stored under DEFAULT_RETURN_STATUS. A null value is only logged, not
        // stored.
        if(name==null) name = DEFAULT_RETURN_STATUS;
        if(strVal!=null)
        {
            synchronized(mReturnStatus)
            {
                mReturnStatus.put(name, strVal);
            }
        }
        Logger.log("Set completion status: name='"+name+"', status='"+strVal+"'.", 1);
    }

    public Map getReturnStatusMap()
    {
        return mReturnStatus;
    }
}
