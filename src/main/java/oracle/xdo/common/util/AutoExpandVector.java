/*
 * A Vector whose setAt grows the list with null slots so any non-negative index can be written;
 * shrink drops trailing nulls, and minIndex and maxIndex find the first and last non-null slots,
 * each returning -1 when there is none.
 */
package oracle.xdo.common.util;

import java.util.Vector;

public class AutoExpandVector extends Vector
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/common/util/AutoExpandVector.java /main/5 2009/02/16 11:38:19 asmith Exp $";
    public void setAt( int index, Object val )
    {
        int size = size();
        if ( size <= index )
        {
            // Pads index - size + 1 nulls: with size 2, setAt(4, x) adds three, making size 5, so
            // index 4 exists.
            for ( int i = 0; i < ( index - size + 1 ); i++ )
            {
                addElement( null );
            }
        }
        setElementAt( val, index );
    }

    public void shrink()
    {
        if ( size() == 0 )
        {
            return;
        }

        int last ;
        // Removes nulls from the end until a non-null element is found; an all-null vector ends
        // empty.
        do
        {
            last = size() - 1;
            Object o = elementAt( last );
            if ( o != null )
                return;
            else
                removeElementAt( last );
        }
        while ( last > 0 );
    }

    public int minIndex()
    {
        for ( int i = 0; i < size(); i++ )
        {
            Object obj = elementAt( i );
            if ( obj != null )
            {
                return i;
            }
        }
        return -1;
    }

    public int maxIndex()
    {
        for ( int i = size() - 1; i >= 0; i -- )
        {
            Object obj = elementAt( i );
            if ( obj != null )
            {
                return i;
            }
        }
        return -1;
    }
}
