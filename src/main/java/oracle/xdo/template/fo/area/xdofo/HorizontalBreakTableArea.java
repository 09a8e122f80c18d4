/*
 * Splits a wide table into side-by-side page segments. The constructor reads the row header count
 * and explicit column breaks. It turns break-before columns into break-after columns, then sorts
 * them and drops duplicates. doHorizontalPageBreak walks the columns of the first child TableArea
 * segment by segment, clips each segment at explicit breaks, and reformats the table for the
 * requested segment. mRowHeaderCount is state shared with that method, which can reset it to 0.
 */
package oracle.xdo.template.fo.area.xdofo;

import java.util.StringTokenizer;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.BlockArea;
import oracle.xdo.template.fo.area.TableArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.datatype.WrapperElement;

public class HorizontalBreakTableArea extends BlockArea implements WrapperElement
{
    public int mRowHeaderCount;
    /**
     * After construction this is sorted ascending without duplicates, and each entry is the last
     * column before a break. It is null when neither break property has tokens.
     */
    public int[] mBreakAfterColumnNumber;
    private int mCount;
    /**
     * This is a copy of the construction rectangle; its width is what the column fit is measured
     * against.
     */
    private AreaRectangle mAssignedRectangle;

    public HorizontalBreakTableArea
        (AreaTree aTree, AreaInfo aInfo, FOProperties prop)
    {
        super(aTree, aInfo, prop);
        mAssignedRectangle = (AreaRectangle) (aInfo.mRectangle.clone());
        mCount = 0;
        mBreakAfterColumnNumber = null;

        mRowHeaderCount = getRowHeaderCount(prop.getProperty(AttrKey.FO_ROW_HEADER_COUNT));
        if ( mRowHeaderCount < 0 )
        {
            mRowHeaderCount = 0;
        }

        String breakAfterValue = prop.getProperty(AttrKey.FO_BREAK_AFTER_COLUMN_NUMBER);
        String breakBeforeValue = prop.getProperty(AttrKey.FO_BREAK_BEFORE_COLUMN_NUMBER);
        StringTokenizer sAtok = null;
        StringTokenizer sBtok = null;
        int totalNum = 0;

        if ((breakAfterValue != null) || (breakBeforeValue != null))
        {
            if (breakAfterValue != null)
            {
                sAtok = new StringTokenizer(breakAfterValue);
                totalNum = totalNum + sAtok.countTokens();
            }
            if (breakBeforeValue != null)
            {
                sBtok = new StringTokenizer(breakBeforeValue);
                totalNum = totalNum + sBtok.countTokens();
            }
        } 
        if (totalNum > 0)
        {
            mBreakAfterColumnNumber = new int[totalNum];
            int val, idx=0;
                
            if (sAtok != null)
            {
                while (sAtok.hasMoreTokens())
                {
                    // A non-numeric token throws NumberFormatException out of the constructor.
                    val = Integer.valueOf(sAtok.nextToken()).intValue();
                    if (val <= 0) 
                    {
                        val = 1; // corrects an invalid starting column number to 1
                    }
                    mBreakAfterColumnNumber[idx] = val;
                    idx++;
                }
            }
            if (sBtok != null)
            {
                while (sBtok.hasMoreTokens())
                {
                    // Break-before n becomes break-after n-1, so before 3 gives after 2; before 1
                    // gives 0, which is then raised to 1.
                    val = Integer.valueOf(sBtok.nextToken()).intValue()-1;
                    if (val <= 0) 
                    {
                        val = 1; // corrects an invalid starting column number to 1
                    }
                    mBreakAfterColumnNumber[idx] = val;
                    idx++;
                }
            }                
            // The array must be sorted first, because optimizeBreakInfo drops duplicates by
            // comparing neighbours and checkBreakAfter relies on ascending order.
            sortArray(mBreakAfterColumnNumber);
            optimizeBreakInfo();
        }
    }

    /**
     * Each pass records the segment's start column and asks the table how many cells fit from
     * there. That end is then clipped at the first explicit break, so after count passes
     * breakColumn and cellNum bound the segment passed to reFormat. The first child must be a
     * TableArea or the cast throws.
     */
    public boolean doHorizontalPageBreak(int count, Bidi bidiEngine)
    {
            TableArea ta = (TableArea) mChildren.elementAt(0);
            int cellNum = 0, breakColumn=0, lastValidCount=-1;
            int i=0;
            while(i<count)
            {
                breakColumn = cellNum;
                cellNum = ta.countCellNum(cellNum, mRowHeaderCount, mAssignedRectangle.width);
                // An end of -1 comes back unchanged, since no break can lie below it.
                cellNum = checkBreakAfter(breakColumn, cellNum);
                if (cellNum == -1) 
                {
                    lastValidCount = i+1;
                    if (lastValidCount < count)
                    {
                        breakColumn += 10;
                        mRowHeaderCount = 0;
                    }
                    break;
                } 
                i++;
            }
            // Integer.MAX_VALUE from the table is treated like -1, which makes the method return
            // false; any other end returns true.
            if (cellNum == Integer.MAX_VALUE) cellNum = -1;
            ta.reFormat(mRowHeaderCount, breakColumn+1, cellNum);
            if (cellNum == -1) return false;
            return true;
    }

    /**
     * Returns the first break strictly between start and end, which is the smallest such because
     * the array is sorted. With breaks 2 and 5, range 0 to 6 gives 2 and range 2 to 8 gives 5.
     * With no breaks, or none in range, end is returned.
     */
    private int checkBreakAfter(int start, int end)
    {
        if (mBreakAfterColumnNumber == null)
        {
            return end;
        }
        for ( int idx = 0; idx < mBreakAfterColumnNumber.length; idx++ )
        {
            if ( start < mBreakAfterColumnNumber[idx] && mBreakAfterColumnNumber[idx] < end )
            {
                return Math.min(end, mBreakAfterColumnNumber[idx]);
            }
        }
        return end;
    }

    private void sortArray(int[] arr)
    {
        int length = arr.length;
        int tmp;
        for ( int i = 0; i < length - 1; i++ )
        {
            for ( int j = i + 1; j < length; j++ )
            {
                if ( arr[i] > arr[j] )
                {
                    tmp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = tmp;
                }
            }
        }
    }

    /**
     * Only the first comma-separated value counts, so 2,3 gives 2. Null gives 0, and so does text
     * that fails to parse, because the exception is swallowed.
     */
    private int getRowHeaderCount(String src)
    {
        int result = 0;
        String[] s;
        try
        {
            if (src == null)
                return result;
            if (src.indexOf(",") >= 0)
            {
                s = src.split(",");
                result = Integer.valueOf(s[0]).intValue();
            }
            else
                result = Integer.valueOf(src).intValue();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    /**
     * On the sorted array, the first of each run of equal values is kept at the front. The values
     * are copied into a shorter array only when something was dropped, so 2, 2, 5 becomes 2, 5.
     */
    private void optimizeBreakInfo()
    {
        int length = mBreakAfterColumnNumber.length;
        int i, idx=0;
        for (i=1; i<length; i++)
        {
            if (mBreakAfterColumnNumber[idx] != mBreakAfterColumnNumber[i])
            {
                idx++;
                mBreakAfterColumnNumber[idx] = mBreakAfterColumnNumber[i];
            }
        }
        if (idx < length-1)
        {
            int[] optimizedArray = new int[idx+1];
            for (i=0; i<=idx; i++)
            {
                optimizedArray[i] = mBreakAfterColumnNumber[i];
            }
            mBreakAfterColumnNumber = optimizedArray;
        }
    }
}
