/*
 * Holds a font's name, style bits and height in logical units, which textout scales through the
 * context. The bold and italic bits combine, so a style of 3 means bold italic.
 */
package oracle.xdo.template.rtf.img.wmf2svg;


public class WMFFont {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    protected int mHeight;
    protected int mStyle;
    protected String mName;


    public WMFFont(String name, int style, int height) {
        mName = name;
        mHeight = height;
        mStyle = style;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getName() {
        return mName;
    }
}
