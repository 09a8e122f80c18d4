package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;

/**
 * ColorPool caches Color instances by their color value
 */
public class ColorPool
{

    /**
     * Keyed by the color string, so equal strings share one Color.
     */
    private Hashtable mColors;
    private Color mSample;  //object to reuse for quick color lookups

    /** constructor **/
    public ColorPool()
    {
        mColors = new Hashtable();
        // One shared sample is reparsed on every call, so concurrent calls on one pool can
        // interfere.
        mSample = new Color("white");
    }

    /**
     * get a color for a string representation of one
     *
     * @param colStr  color string
     */
    public Color getColor(String colStr)
    {
        // An empty string leaves the sample holding the previous call's color.
        this.mSample.parseColorStr(colStr);
        
        //colors are hashable objects, so use one that's already been created
        //if it exists.
        Color col = (Color) mColors.get(colStr);
        if(col == null)
        {
            col = new Color(colStr);
            // The color string is stored as the key.
            mColors.put(colStr, col);
        }
        return col;
    }


}
