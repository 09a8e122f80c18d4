package oracle.xdo.template.flash;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Settings of the Flash processor: the size and place of the Flash object on a PDF page (in
 * points) and an optional new frame size (in pixels) written into the SWF.
 */
public class FlashProcessorProps {

    /**
     * Letter page in points at 72 per inch: 612 / 72 = 8.5 in wide and 792 / 72 = 11 in high.
     */
    public float mPageWidth = 612;
    public float mPageHeight = 792;
    /**
     * 18 points is a quarter-inch margin.
     */
    public float mStartX = 18;
    public float mStartY = 18;
    /** A negative size is taken from the template's frame. */
    public float mWidth = -1;
    public float mHeight = -1;
    /**
     * Zero unless set. Setting either frame key turns on mUpdateFrameSize, so the other one stays
     * 0 unless it is given too.
     */
    public float mFrameWidth;
    public float mFrameHeight;
    public boolean mUpdateFrameSize = false;
    public String mSystemTempDir;

    public void setProperties(Properties props) {
        // keys() lists only the table's own entries, not defaults. Every key must be a String or
        // the cast throws.
        Enumeration e = props.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            setProperty(key, props.getProperty(key));
        }
    }

    public void setProperty(String key, String val) {
        // Null values are skipped, keeping the current setting.
        if (val == null) return;
        if (key.equals("system-temp-dir")) {
            mSystemTempDir = val;
            return;
        }
        float f;
        try {
            f = Float.parseFloat(val.trim());
        } catch (NumberFormatException e) {
            // A value that is not a number is ignored and the earlier value is kept.
            return;
        }
        // Unknown keys are ignored silently.
        if (key.equals("flash-page-width")) mPageWidth = f;
        else if (key.equals("flash-page-height")) mPageHeight = f;
        else if (key.equals("flash-startx")) mStartX = f;
        else if (key.equals("flash-starty")) mStartY = f;
        else if (key.equals("flash-width")) mWidth = f;
        else if (key.equals("flash-height")) mHeight = f;
        else if (key.equals("flash-frame-width")) {
            mFrameWidth = f;
            mUpdateFrameSize = true;
        } else if (key.equals("flash-frame-height")) {
            mFrameHeight = f;
            mUpdateFrameSize = true;
        }
    }
}
