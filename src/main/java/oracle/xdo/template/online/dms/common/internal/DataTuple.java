/*
 * Builds composite keys from ordered member lists and orders them member by member. A tuple whose
 * members are all matched by a longer one sorts first. equals and hashCode follow the same rules
 * as compareTo, so numbers of differing boxed types but equal value match, and tuples can serve as
 * map or set keys. serializeAt and toString give the text form, with members joined by '|'.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import oracle.xdo.template.online.dms.common.IData;

/**
 * A key of several members (the values of a group's fields), ordered member by member: numbers
 * by value, dates by time, others by their text.
 */
public class DataTuple
    implements Comparable<DataTuple>
{
    /**
     * Holds members in insertion order; a member may be null, and null sorts before any value.
     */
    private final List<Object> mMembers = new ArrayList<Object>(2);

    /** Orders tuples the other way round. */
    public static class ReverseComparator
        implements Comparator<DataTuple>
    {
        public int compare(DataTuple t1, DataTuple t2)
        {
            return t2.compareTo(t1);
        }
    }

    public DataTuple()
    {
    }

    public DataTuple(Object member)
    {
        mMembers.add(member);
    }

    public DataTuple(String member)
    {
        mMembers.add(member);
    }

    /**
     * The primitive constructors box their argument, so getType later reports DOUBLE, LONG or
     * INTEGER for it.
     */
    public DataTuple(double member)
    {
        mMembers.add(member);
    }

    public DataTuple(long member)
    {
        mMembers.add(member);
    }

    public DataTuple(int member)
    {
        mMembers.add(member);
    }

    public void addMember(Object member)
    {
        mMembers.add(member);
    }

    public Object get(int i)
    {
        return mMembers.get(i);
    }

    public int getMemberCount()
    {
        return mMembers.size();
    }

    /** The tuple of this tuple's members followed by the other's. */
    public DataTuple union(DataTuple other)
    {
        DataTuple t = new DataTuple();
        // Copies the member references into a new tuple, leaving both sources unchanged; a null
        // other yields a copy of this tuple.
        t.mMembers.addAll(mMembers);
        if (other != null)
        {
            t.mMembers.addAll(other.mMembers);
        }
        return t;
    }

    public IData.TYPE getType(int i)
    {
        // Checks run in order; any other type, a Short or a String for example, falls through to
        // STRING.
        Object v = mMembers.get(i);
        if (v == null)
        {
            return IData.TYPE.NULL;
        }
        if (v instanceof Double || v instanceof Float)
        {
            return IData.TYPE.DOUBLE;
        }
        if (v instanceof Integer)
        {
            return IData.TYPE.INTEGER;
        }
        if (v instanceof Long)
        {
            return IData.TYPE.LONG;
        }
        if (v instanceof Boolean)
        {
            return IData.TYPE.BOOLEAN;
        }
        if (v instanceof Date)
        {
            return IData.TYPE.DATE;
        }
        return IData.TYPE.STRING;
    }

    /** The member as text: a date as an xsd dateTime, a whole double without ".0". */
    public String serializeAt(int i)
    {
        Object v = mMembers.get(i);
        if (v == null)
        {
            return "";
        }
        if (v instanceof Date)
        {
            java.util.Calendar cal = java.util.Calendar.getInstance();
            cal.setTime((Date)v);
            return DatatypeConverter.printDateTime(cal);
        }
        if (v instanceof Double)
        {
            double d = (Double)v;
            // Whole values below 1e15 in magnitude print as a long, so 3.0 gives "3" while 3.5
            // stays "3.5"; NaN fails the rint test and infinities are excluded, so both fall to
            // toString.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
            {
                return String.valueOf((long)d);
            }
        }
        return v.toString();
    }

    @SuppressWarnings("unchecked")
    private static int compareMembers(Object a, Object b)
    {
        // Two nulls, or the same object, are equal; after that a single null sorts first.
        if (a == b)
        {
            return 0;
        }
        if (a == null)
        {
            return -1;
        }
        if (b == null)
        {
            return 1;
        }
        // Numbers compare as doubles, so Integer 2, Long 2 and Double 2.0 are all equal.
        if (a instanceof Number && b instanceof Number)
        {
            return Double.compare(((Number)a).doubleValue(), ((Number)b).doubleValue());
        }
        // Same-class Comparables such as Dates or Booleans use their own order; differing classes
        // compare by toString text.
        if (a instanceof Comparable && a.getClass() == b.getClass())
        {
            return ((Comparable<Object>)a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public int compareTo(DataTuple o)
    {
        int n = Math.min(mMembers.size(), o.mMembers.size());
        for (int i = 0; i < n; i++)
        {
            int c = compareMembers(mMembers.get(i), o.mMembers.get(i));
            if (c != 0)
            {
                return c;
            }
        }
        // When every shared member is equal, the shorter tuple comes first: (1) sorts before (1,
        // 2).
        return mMembers.size() - o.mMembers.size();
    }

    public boolean equals(Object o)
    {
        return o instanceof DataTuple && compareTo((DataTuple)o) == 0;
    }

    public int hashCode()
    {
        int h = 1;
        for (Object m : mMembers)
        {
            // Numbers hash through their double value, so tuples that compareTo treats as equal,
            // such as (2) and (2.0), hash alike.
            h = 31 * h + (m instanceof Number ? Double.valueOf(((Number)m).doubleValue()).hashCode() :
                          m == null ? 0 : m.hashCode());
        }
        return h;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mMembers.size(); i++)
        {
            if (i > 0)
            {
                sb.append('|');
            }
            sb.append(serializeAt(i));
        }
        return sb.toString();
    }
}
