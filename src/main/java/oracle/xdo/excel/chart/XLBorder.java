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
     * A which of 0..3 sets one side; BORDER_SIDES sets the left and right sides; 4 or any other
     * larger value sets all four sides; a negative value throws.
     */
    public void setLine(Line line, int which)
    {
        if (which < 4) {    //a single side
            mLines[which] = line;
        } else if (which == BORDER_SIDES) {    //left and right sides
            mLines[BORDER_LEFT] = line;
            mLines[BORDER_RIGHT] = line;
        } else {            //all sides
            for (int i=0; i<4; i++)
                mLines[i] = line;
        }
    }

    //Get one of the lines; for 4 (all sides) the first line is returned, for BORDER_SIDES the left line
    public Line getLine(int which)
    {
        // Other values above 4 throw ArrayIndexOutOfBoundsException.
        return (which == 4)?mLines[0]:(which == BORDER_SIDES)?mLines[BORDER_LEFT]:mLines[which];
    }
}
