package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Border;
import oracle.xdo.common.cci.Line;

public class XLBorder implements Border
{
    private Line [] mLines;

    public XLBorder()
    {
        mLines = new Line[4];
    }

    /**
     * A which of 0..3 sets one side; 4 or more sets all four sides; a negative value throws.
     */
    public void setLine(Line line, int which)
    {
        if (which < 4) {    //a single side
            mLines[which] = line;
        } else {            //all sides
            for (int i=0; i<4; i++)
                mLines[i] = line;
        }
    }

    //Get one of the lines; for 4 (all sides) the first line is returned
    public Line getLine(int which)
    {
        // Values above 4 throw ArrayIndexOutOfBoundsException.
        return (which == 4)?mLines[0]:mLines[which];
    }
}
