/*
 * Holds an axis label's placement, a display unit and whether that unit is shown, on top of the
 * shared label format settings; each value is stored exactly as given, with no range checks.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.AxisLabelFormat;

public class XLAxisLabelFormat
        extends XLLabelFormat
        implements AxisLabelFormat {
    private int mPlace;
    private long mUnit;
    private boolean mShowUnit;

    public XLAxisLabelFormat () {
    }

    @Override
    public void setPlace(int placement) {
        mPlace = placement;
    }

    @Override
    public int getPlace() {
        return mPlace;
    }

    public void setUnit(long ul) {
        mUnit = ul;
    }

    public long getUnit() {
        return mUnit;
    }

    public void setShowUnit(boolean showunit) {
        mShowUnit = showunit;
    }

    public boolean getShowUnit()
    {
        return mShowUnit;
    }

}
