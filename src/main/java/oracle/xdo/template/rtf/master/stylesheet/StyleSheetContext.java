/*
 * Carries the name, type and id of the style being converted, together with the font and color
 * tables, and turns RTF font and color numbers into a font name or a hex color string. The tables
 * are kept by reference, so the getters return the same objects that were set. Lookups return an
 * empty string when a table is missing or no entry matches.
 */
package oracle.xdo.template.rtf.master.stylesheet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.group.RTFFont;

public class StyleSheetContext
{
    public static final String  RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/master/stylesheet/StyleSheetContext.java,v 1.1 2007/11/14 00:05:52 asmith Exp $";
    public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.rtf.master.stylesheet");

    /**
     * Starts empty, and setStyleName ignores null, so the name is never null.
     */
    protected String        mStyleName = "";    // style name
    protected int           mStyleType;         // style type
    protected String        mStyleID;           // style id
    protected Hashtable     mRTFFonts;          // RTFFont objects collection
    protected Vector        mRTFColors;         // RTFColor objects collection


    public StyleSheetContext()
    {

    }

    public StyleSheetContext(String stylename,
                             int    styletype,
                             String styleid)
    {
        setStyleName(stylename);
        setStyleID(styleid);
        setStyleType(styletype);

    }

    private void init()
    {

    }

    public void setStyleName(String name)
    {
        if ( name != null )
        {
            mStyleName = name;
        }
    }

    public void setStyleType(int type)
    {
        mStyleType = type;
    }

    public void setStyleID(String id)
    {
        // Unlike the name, a null id is stored as given.
        mStyleID = id;
    }

    public void setRTFFonts(Hashtable fonts)
    {
        mRTFFonts = fonts;
    }

    public void setRTFColors(Vector colors)
    {
        mRTFColors = colors;
    }

    // fetch font name based on font table entry number
    public String getFontStyle(int index)
    {
    	String name = "";

        // Scans every font and matches on getF rather than on the table key. If several fonts
        // share a number, the first in enumeration order wins. For example, index 1 returns the
        // name of the font whose number is 1, or "" if there is none.
        if ( mRTFFonts != null )
        {
        	Enumeration elements = mRTFFonts.elements();
        	while(elements.hasMoreElements() )
        	{
        		RTFFont temp = (RTFFont)elements.nextElement();
        		if ( temp.getF() == index )
        		{
        			return temp.getFontName();
        		}
        	}
        }

        return name;
    }


    // fetch color value based on color table entry number

    public String getColor(int index)
    {
        String color = "";

        // The index is a position in the color list, so 0 picks the first entry. A negative index,
        // or one at or past the size, matches nothing and gives "". A match is turned into a hex
        // string by RTFColor.getHexColorString.
        if ( this.mRTFColors != null )
        {
            int size = mRTFColors.size();
            RTFColor temp = null;
            for ( int i=0 ; i<size ; i++ )
            {
                temp = (RTFColor)mRTFColors.get(i);
                if ( i == index )
                {
                	return RTFColor.getHexColorString(temp.intValue());
                }
            }
        }

        return color;
    }


    public final String getStyleName()
    {
        return mStyleName;
    }

    public final String getStyleID()
    {
        return mStyleID;
    }

    public final int getStyleType()
    {
        return mStyleType;
    }

    public final Hashtable getRTFFontTable()
    {
        return mRTFFonts;
    }

    public final Vector getRTFColorTable()
    {
        return mRTFColors;
    }
}
