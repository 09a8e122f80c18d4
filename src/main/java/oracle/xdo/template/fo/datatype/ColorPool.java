package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;

/**
 * ColorPool caches Color instances by their color value
 */
public class ColorPool
{

    /**
     * The key type Color only overrides equals(Color), so Hashtable lookups compare keys by
     * identity.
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
        Color col = (Color) mColors.get(mSample);
        if(col == null)
        {
            col = new Color(colStr);
            // The shared sample is stored as the key and is mutated on the next call.
            mColors.put(mSample, col);
        }
        return col;
    }


}
