package oracle.xdo.template.fo.util;

import java.io.Serializable;
import java.util.StringTokenizer;

import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * Represents the Tab Stop Information. This class is a wrapper for the
 * tab stop information, it simplifies the calculation of the next horizontal
 * offset which to be used with next-fo:tab.
 * 
 */
public final class TabStopInfo implements Serializable {

    /*
     Offset by which all tab stops are shifted.
     */

    public final static int TABLE_LEFT_PADDING_HACK = 5400;
    /*
     * This will be used to calculate next tab stops.
     * Each tab stop MUST BE GREATER THAN THE PREVIOUS ONE.
     */
    protected int[] mTabStops;
    /*
     * This represents the type next-fo:tab stop (left, right, 
     * center, decimal, bar).
     */
    protected int[] mTabStopTypes;
    /*
     * This represents the style for the next-fo:tab stop (space, empty, 
     * dotted, with-dots, underscore, leader-length.minimum).
     */
    protected String[] mTabStopStyles;
    //default tab width.
    protected int mDefaultTabWidth;
    public final static int LEFT_TAB_TYPE = 0;
    public final static int CENTER_TAB_TYPE = 1;
    public final static int RIGHT_TAB_TYPE = 2;
    public final static int DECIMAL_TAB_TYPE = 3;
    public final static int BAR_TAB_TYPE = 4;
    /**
     * Twice the fixed shift of 5400, so 10800.
     */
    public final static int CENTER_TAB_LEFT_PADDING_HACK = 2*TABLE_LEFT_PADDING_HACK;

    /**
     * The data is a space-separated list of [type:]length[:style] entries, e.g. "left:2in
     * right:5in:dotted".
     */
    public TabStopInfo(String rawTabStopData, int defaultTabWidth, int maxWidth) {

        mDefaultTabWidth = defaultTabWidth;
        parseTabStopInfo(rawTabStopData, maxWidth);
    }

    /**
     * Converts the tab stops relative to the table in XSL-FO to the coordinate
     * system in the document.
     * @param scale the divisor applied to each shifted tab stop
     * @return the shifted tab stops divided by scale.
     */
    public float[] convertTabStops(float scale) {
        // shift by the table's left padding and scale
        float[] tabStops = new float[mTabStops.length];
        for (int index = 0; index < mTabStops.length; ++index) {
            // Example: a stop of 10000 with scale 20 gives (10000 + 5400) / 20 = 770.
            tabStops[index] = (mTabStops[index] + TABLE_LEFT_PADDING_HACK) / scale;
        }
        return tabStops;
    }

    /**
     * Returns the types of the next tab stops.
     * @return int[] of tab stops types
     */
    public int[] getTabStopTypes() {
        // Returns the internal array itself, not a copy, so changes made by the caller affect this
        // object.
        return mTabStopTypes;
    }

    /**
     * Returns the next tab stops styles.
     * @return String[] of tab stops styles.
     */
    public String[] getTabStopStyles() {
        return mTabStopStyles;
    }

    /**
     * Returns the default tab width.
     * @return default tab width
     */
    public int getDefaultTabWidth() {
        return mDefaultTabWidth;
    }

    /**
     * A null value gives empty arrays. Entries are stored in the order given, and nothing here
     * checks that they rise.
     */
    public void parseTabStopInfo(String rawTabStopData, int maxWidth) {

        if (rawTabStopData == null) {
            mTabStops = new int[0]; // empty
            mTabStopTypes = new int[0];
            mTabStopStyles = new String[0];
            return;
        }

        StringTokenizer spaceTokenizer = new StringTokenizer(rawTabStopData);
        int index = 0;
        int tabStopCount = spaceTokenizer.countTokens();
        mTabStops = new int[tabStopCount];
        mTabStopTypes = new int[tabStopCount];
        mTabStopStyles = new String[tabStopCount];

        while (spaceTokenizer.hasMoreTokens()) {
            String tabStop = spaceTokenizer.nextToken();
            String tabStopStyle = "space";
            String tabStopTypeStr = "left";
            String tabStopLength = null;
            //parse the tab stop string (left:2in:dot, center:3in...).
            StringTokenizer colonTokenizer = new StringTokenizer(tabStop, ":");
            // collect the colon separated parts
            String[] elements = new String[colonTokenizer.countTokens()];
            int j = 0;
            while (colonTokenizer.hasMoreTokens()) {
                elements[j] = colonTokenizer.nextToken();
                ++j;
            }
            int numElements = elements.length;
            if (numElements == 1) {
                tabStopLength = elements[0];
            } else if (numElements == 2) {
                tabStopTypeStr = elements[0];
                tabStopLength = elements[1];
            } else if (numElements == 3) {
                tabStopTypeStr = elements[0];
                tabStopLength = elements[1];
                tabStopStyle = elements[2];
            }

            int tabStopType = TabStopInfo.LEFT_TAB_TYPE;
            // An unknown type name becomes a left tab.
            if (tabStopTypeStr.equalsIgnoreCase("left")) {
                tabStopType = TabStopInfo.LEFT_TAB_TYPE;
            } else if (tabStopTypeStr.equalsIgnoreCase("center")) {
                tabStopType = TabStopInfo.CENTER_TAB_TYPE;
            } else if (tabStopTypeStr.equalsIgnoreCase("right")) {
                tabStopType = TabStopInfo.RIGHT_TAB_TYPE;
            } else if (tabStopTypeStr.equalsIgnoreCase("decimal")) {
                tabStopType = TabStopInfo.DECIMAL_TAB_TYPE;
            } else if (tabStopTypeStr.equalsIgnoreCase("bar")) {
                tabStopType = TabStopInfo.BAR_TAB_TYPE;
            } else {
                tabStopType = TabStopInfo.LEFT_TAB_TYPE;
            }
            
            if(FOProperties.isRelativeNumber(tabStopLength)){
            	// Relative lengths are resolved against the width left after the fixed shift, i.e.
            	// maxWidth - 5401.
            	mTabStops[index] = Convert.convertLength(tabStopLength, (maxWidth - TABLE_LEFT_PADDING_HACK - 1));
            }else{
                mTabStops[index] = Convert.convertLength(tabStopLength);
            }
            //Now set the values.
            mTabStopTypes[index] = tabStopType;
            mTabStopStyles[index] = tabStopStyle;

            ++index;
        }
    }

    /**
     * Computes the next tab stop offset to which the inline cursor should be  
     * positioned.
     *
     * Also returns the next tab stop type and style.
     *
     * @param startFrom the offset from where to start searching for the tab stop
     * @param indentShift indent shift (doesn't account for the start indent).
     *
     * @return A four values Object[]:
     * ** the first is the tab stop offset (Integer).
     * ** the second is the tab stop type (Integer).
     * ** the third is the tab stop style (String).
     * ** the fourth is the tab stops index. Important for backtracking.
     */
    public Object[] computeNextTabOffset(int startFrom, int indentShift) {

        /*
         First lets compute the distance for which each tab stop are shifted
         */
        indentShift -= TABLE_LEFT_PADDING_HACK;

        /*
         Calculate the tab stops relative stop
         */
        Object to[] = new Object[4];

        // Works on a copy so that shifting by the indent does not change the stored stops.
        int[] tabStops = mTabStops.clone();

        int numTabStops = tabStops.length;

        for (int index = 0; index < numTabStops; ++index) {
            // Each stop moves by indentShift - 5400, e.g. with indentShift 0 a stop of 1000
            // becomes 6400.
            tabStops[index] -= indentShift;
        }
        // If startFrom is before the first stop, that stop is returned with index 0.
        if (numTabStops > 0 && tabStops[0] > startFrom) {
            to[0] = new Integer(tabStops[0]);
            to[1] = new Integer(mTabStopTypes[0]);
            to[2] = mTabStopStyles[0];
            to[3] = new Integer(0);
            return to;
        }

        /*
         * iterates over pairs of adjacent tab stops to find the one
         * following startFrom.
         */
        for (int index = 0; index < numTabStops - 1; ++index) {

            int before = tabStops[index];
            int after = tabStops[index + 1];

            // The next stop is the first one strictly after startFrom. Index 3 returns the lower
            // stop's index, not the index of the stop returned.
            if (before <= startFrom && startFrom < after) {
                to[0] = new Integer(after);
                to[1] = new Integer(mTabStopTypes[index + 1]);
                to[2] = mTabStopStyles[index + 1];
                to[3] = new Integer(index);
                return to;
            }
        }

        // no tab stop found, switch to default tab stops, aka default-tab-width.
        int lastTabPos = 0;
        int idx = 0;
        // Falls back to multiples of the default width, e.g. width 720 and startFrom 1000 give
        // 1440 with idx 2. A width of 0 or less never ends this loop.
        while (startFrom >= lastTabPos) {
            lastTabPos += mDefaultTabWidth;
            ++idx;
        }
        to[0] = new Integer(lastTabPos);
        to[1] = new Integer(TabStopInfo.LEFT_TAB_TYPE);
        to[2] = "space";
        to[3] = new Integer(idx);
        return to;

    }
}
