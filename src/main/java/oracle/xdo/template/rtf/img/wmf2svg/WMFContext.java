/*
 * Holds the drawing state during parsing: window and device origins and extents, output offset and
 * shape scale, current colors, and the selected pen, brush, font, bitmap, clip and palette
 * objects. x, y, w and h map logical values as offset + (value - window origin) * device extent /
 * window extent * scale, with origin and offset dropped for lengths. Colors are swapped from the
 * metafile's byte order to RGB and passed through the optional image filters before formatting as
 * "#RRGGBB". The constructor sets window equal to device, so the ratio starts at 1.
 */
package oracle.xdo.template.rtf.img.wmf2svg;

import oracle.xdo.common.image.ImageFilter;


public class WMFContext implements Cloneable {

    private float mDevOrgX = 0;
    private float mDevOrgY = 0;
    private float mDevExtX;
    private float mDevExtY;
    public static final float TWIPS_PER_PIXEL = 20;

    private int mForeColor = 0x000000;
    private int mBackColor = 0xffffff;
    private int mTextColor = 0x000000;

    private float mWinOrgX = 0;
    private float mWinOrgY = 0;
    private float mWinExtX = 0;
    private float mWinExtY = 0;
    private float mOffsetX;
    private float mOffsetY;
    private float mShapeScaleX;
    private float mShapeScaleY;

    private float mViewportOrgX = 0;
    private float mViewportOrgY = 0;
    private float mViewportExtX = 0;
    private float mViewportExtY = 0;

    private String mForeColorString = "#000000";
    private String mBackColorString = "#ffffff";
    private String mTextColorString = "#000000";

    private WMFObject mDecPen;
    private WMFObject mDecBrush;
    private WMFObject mDecPal;
    private WMFObject mDecBmp;
    private WMFObject mDecClip;
    private WMFObject mDecFont;

    private int mTextAlign = 0;

    private int mBackMode = 2;

    private int mStretchBltMode = 0;
    private int mPolyFillMode = 0;
    private int mMapMode = 0;

    private int mSavedLevel = 0;

    private int mRelAbs = 1;


    private ImageFilter[] mColorFilters;

    /**
     * x and y become both the device and window origin, and width and height both extents. sx and
     * sy are the output offset, and rx and ry the shape scale.
     */
    public WMFContext(float x, float y, float width, float height, float sx,
                      float sy, float rx, float ry, ImageFilter[] filters) {
        mDevOrgX = x;
        mWinOrgX = x;
        mDevOrgY = y;
        mWinOrgY = y;
        mDevExtX = width;
        mWinExtX = width;
        mDevExtY = height;
        mWinExtY = height;
        mOffsetX = sx;
        mOffsetY = sy;
        mShapeScaleX = rx;
        mShapeScaleY = ry;
        mColorFilters = filters;
        initDecObjects();
    }

    /**
     * Sets up the selected objects for before the metafile selects any, including a clip matching
     * the window and a 12-unit Courier font.
     */
    protected void initDecObjects() {
        mDecClip = new WMFObject(mWinOrgX, mWinOrgY, mWinExtX, mWinExtY,
                                 5);
        mDecPen = new WMFObject(0, 0, 1);
        mDecBrush = new WMFObject(0xffffff, 2);
        mDecPal = new WMFObject(0xffffff, 6);
        mDecBmp = new WMFObject(0xffffff, 4);
        mDecFont =
                new WMFObject(new WMFFont("Courier", WMFFont.STYLE_NORMAL, 12),
                              0, 0);
    }


    // magic values: 1 pen, 2 brush, 3 font, 4 bitmap, 5 clipper, 6 palette
    public void setObject(WMFObject obj) {
        // Objects with any other magic value are ignored, and the stored object is the same
        // instance that was passed in.
        switch (obj.getMagic()) {
        case 1:
            mDecPen = obj;
            break;
        case 2:
            mDecBrush = obj;
            break;
        case 3:
            mDecFont = obj;
            break;
        case 4:
            mDecBmp = obj;
            break;
        case 5:
            mDecClip = obj;
            break;
        case 6:
            mDecPal = obj;
            break;
        }
    }

    /**
     * The color string is computed once, with the filters, when the color is set.
     */
    public String setForeColor(int color) {
        mForeColor = color;
        mForeColorString = getColorAsString(color);
        return mForeColorString;
    }

    public String setTextColor(int color) {
        mTextColor = color;
        mTextColorString = getColorAsString(color);
        return mTextColorString;
    }

    public String setBackColor(int color) {
        mBackColor = color;
        mBackColorString = getColorAsString(color);
        return mBackColorString;
    }

    public int getForeColor() {
        return mForeColor;
    }

    public int getBackColor() {
        return mBackColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public String getBackColorString() {
        return mBackColorString;
    }

    public String getTextColorString() {
        return mTextColorString;
    }

    protected int applyFilter(int color) {
        // Swaps the lowest and third bytes and drops the top byte: 0x0000FF becomes 0xFF0000.
        // Non-null filters then run in array order, in place, on a one-element array.
        int c = (color >> 16) & 0xff | (color & 0xff00) | (color & 0xff) << 16;
        if (mColorFilters != null) {
            int[] ac = new int[] { c };
            for (int i = 0; i < mColorFilters.length; i++) {
                if (mColorFilters[i] != null)
                    mColorFilters[i].applyFilter(ac, ac);
            }
            c = ac[0];
        }
        return c;
    }

    public final String getColorAsString(int color) {
        // Pads the hex value to six digits and uppercases it: 0xFF after the swap is 0xFF0000,
        // giving "#FF0000", while a swapped value of 0xFF gives "#0000FF".
        String s = Integer.toHexString(applyFilter(color));
        String leadingZero = "000000".substring(0, 6 - s.length());
        return "#" + leadingZero + s.toUpperCase();
    }

    public void setWindowOrgX(float x) {
        mWinOrgX = x;
    }

    public void setWindowOrgY(float y) {
        mWinOrgY = y;
    }

    public void setWindowExtX(float x) {
        mWinExtX = x;
    }

    public void setWindowExtY(float y) {
        mWinExtY = y;
    }

    public void setViewportOrgX(float x) {
        mViewportOrgX = x;
    }

    public void setViewportOrgY(float y) {
        mViewportOrgY = y;
    }

    public void setViewportExtX(float x) {
        mViewportExtX = x;
    }

    public void setViewportExtY(float y) {
        mViewportExtY = y;
    }

    /**
     * With a window origin of 0, a window extent of 1000, a device extent of 500, an offset of 10
     * and a scale of 1, x(200) = 10 + 200 * 0.5 = 110.
     */
    public float x(float x) {
        return mOffsetX + (x - mWinOrgX) * (mDevExtX / mWinExtX) * mShapeScaleX;
    }

    public float y(float y) {
        return mOffsetY + (y - mWinOrgY) * (mDevExtY / mWinExtY) * mShapeScaleY;
    }

    /**
     * Lengths omit the origin and offset, so w(200) in the same setup is 100.
     */
    public float w(float w) {
        return w * (mDevExtX / mWinExtX) * mShapeScaleX;
    }

    public float h(float h) {
        return h * (mDevExtY / mWinExtY) * mShapeScaleY;
    }

    /**
     * Excludes the shape scale. A zero window extent gives Infinity or NaN rather than an
     * exception.
     */
    public float getDX() {
        return mDevExtX / mWinExtX;
    }

    public float getDY() {
        return mDevExtY / mWinExtY;
    }

    /**
     * The copy is shallow: selected objects and the filter array are shared with the original.
     * Because the class implements Cloneable, the null branch is never taken.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void increaseLevel() {
        mSavedLevel++;
    }

    public int getLevel() {
        return mSavedLevel;
    }

    public void setTextAlign(int align) {
        mTextAlign = align;
    }

    public int getTextAlign() {
        return mTextAlign;
    }

    public void setBackMode(int mode) {
        mBackMode = mode;
    }

    public void setStretchBltMode(int mode) {
        mStretchBltMode = mode;
    }

    public void setPolyFillMode(int mode) {
        mPolyFillMode = mode;
    }

    public void setMapMode(int mode) {
        mMapMode = mode;
    }

    public void setRelAbs(int mode) {
        mRelAbs = mode;
    }

    public WMFObject getFontDecObj() {
        return mDecFont;
    }

    public WMFObject getBrushDecObj() {
        return mDecBrush;
    }

    public WMFObject getPenDecObj() {
        return mDecPen;
    }

    public WMFObject getClipDecObj() {
        return mDecClip;
    }
}
