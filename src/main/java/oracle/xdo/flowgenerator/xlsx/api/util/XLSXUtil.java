package oracle.xdo.flowgenerator.xlsx.api.util;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * This is the utility class for XLSX related functions.
 */
public class XLSXUtil
{
    /**
     * Adds an object to the XDOTable, but keeps order of key objects.
     * Key object has column number or row number, which is an int object.
     * @param map column number or row number table
     * @param number column or row number
     * @param value map entry for number
     */
    public static synchronized void add(XDOTable map, int number, Object value)
    {
        try
        {
            // ordered set
            Vector keys = map.getKeys();
            // The keys vector is treated as sorted ascending; every insert below relies on that
            // order and also keeps it.
            int keySize = keys.size();
            if (keySize == 0)
            {
                map.put(new Integer(number), value);
            }
            else
            {
                // check the same number
                int idx = keys.indexOf(new Integer(number));
                if (idx != -1)
                {
                    // An existing number keeps its slot and only has its value replaced, so
                    // duplicate numbers never produce a second entry.
                    map.set(idx, new Integer(number), value);
                }
                else
                {
                    // find index to be inserted
                    int indexToBeAdded =
                                       getIndexToBeAdded(0, keySize - 1, number,
                                                         keys);
                    // keySize is returned when the number is larger than every key, so the entry
                    // is appended rather than inserted.
                    if (indexToBeAdded == keySize)
                    {
                        // put to the end
                        map.put(new Integer(number), value);
                    }
                    else
                    {
                        // insert
                        map.insert(indexToBeAdded, new Integer(number), value);
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any failure is logged and swallowed, which leaves the map as it was before the
            // failing step; callers get no exception.
            Logger.log(t);
        }
    }

    /**
     * Binary search over keys[startIdx..endIdx] that returns the position where newNumber keeps
     * the keys ascending. For keys 2,5,9 and newNumber 7 it returns 2. A number equal to a
     * boundary key returns -1, so callers must remove exact matches first.
     */
    private static int getIndexToBeAdded(int startIdx, int endIdx,
                                         int newNumber, Vector keys)
    {
        int indexToBeAdded = -1;
        int startNumber = ((Integer)keys.elementAt(startIdx)).intValue();
        int endNumber = ((Integer)keys.elementAt(endIdx)).intValue();
        if (startNumber < newNumber && newNumber < endNumber)
        {
            if (endIdx - startIdx == 1)
            {
                // only two elements
                indexToBeAdded = endIdx;
            }
            else
            {
                // divide and conqure
                int halfOfIndex = (startIdx + endIdx) / 2;
                indexToBeAdded =
                                getIndexToBeAdded(startIdx, halfOfIndex,
                                                  newNumber, keys);
                // A result past halfOfIndex means the number lies above the left half, so the
                // search moves on to the right half.
                if (indexToBeAdded > halfOfIndex)
                {
                    indexToBeAdded =
                                    getIndexToBeAdded(halfOfIndex + 1, endIdx,
                                                      newNumber, keys);
                    // When the number falls in the gap between the two halves, the right half
                    // reports its start index, which is raised to halfOfIndex + 1. For keys
                    // 1,3,5,7 and newNumber 4, this gives 2.
                    indexToBeAdded =
                                    (indexToBeAdded < halfOfIndex +
                                     1) ? halfOfIndex + 1 : indexToBeAdded;
                }
            }
        }
        else if (newNumber < startNumber)
        {
            indexToBeAdded = startIdx;
        }
        else if (endNumber < newNumber)
        {
            indexToBeAdded = endIdx + 1;
        }
        return indexToBeAdded;
    }

    /**
     * Gets an object from XDOTable.
     * @param map column number or row number table
     * @param number column or row number
     */
    public static Object get(XDOTable map, int number)
    {
        return map.getObject(new Integer(number));
    }

    /**
     * Converts column letters to a 1-based number in bijective base 26, with no zero digit. For
     * example, "AA" = 1*26 + 1 = 27 and "BA" = 2*26 + 1 = 53. Only upper-case A to Z give
     * meaningful results, and an empty string returns 0.
     */
    public static int getColumnNumber(String columnChars)
    {
        int size = columnChars.length();
        int columnNumber = 0;
        for (int i = 0; i < size; ++i)
        {
            char currentCh = columnChars.charAt(i);
            columnNumber = (getNumber(currentCh)) + columnNumber * 26;
        }
        return columnNumber;
    }

    /**
     * If 'A' comes in, it will retutn 1.
     */
    private static int getNumber(char upperCaseChar)
    {
        // 65 is the code of 'A', so 'A' maps to 1 and 'Z' maps to 26.
        return upperCaseChar - 65 + 1;
    }

    /**
     * If 1 comes in, it will return "A".
     */
    public static String getColumnChars(int columnNumber)
    {
        // Inverse of getColumnNumber. A remainder of 0 stands for 'Z' and borrows one from the
        // higher digit, so 52 becomes "AZ" and 703 becomes "AAA". Inputs of 0 or less give no
        // letter.
        int mod = columnNumber % 26;
        int div = columnNumber / 26;
        StringBuffer columnCharBuffer = new StringBuffer();
        if (div == 1 && mod == 0)
        {
            // Exactly 26 is handled here. Otherwise, decrementing div to 0 would still leave the
            // 'Z' branch below to produce the same result.
            return "Z";
        }
        if (mod == 0 && div > 0)
        {
            // a multiple of 26 ends with 'Z', which takes one from the upper digit
            div--;
        }
        if (div > 0)
        {
            columnCharBuffer.append(getColumnChars(div));
        }
        if (mod == 0)
        {
            columnCharBuffer.append('Z');
        }
        else
        {
            columnCharBuffer.append(getChar(mod));
        }
        return columnCharBuffer.toString();
    }

    private static char getChar(int columnNumber)
    {
        return ((char)(65 + columnNumber - 1));
    }

    public static void main(String args[])
    {
        test_getColumnNumber();
        test_getColumnChars();
    }

    private static void test_getColumnChars()
    {
        System.out.println("1's chars : " + getColumnChars(1));
        System.out.println("26's chars : " + getColumnChars(26));
        System.out.println("27's chars : " + getColumnChars(27));
        System.out.println("53's chars : " + getColumnChars(53));
        System.out.println("703's chars : " + getColumnChars(703));
    }

    private static void test_getColumnNumber()
    {
        System.out.println("A's number : " + getColumnNumber("A"));
        System.out.println("Z's number : " + getColumnNumber("Z"));
        System.out.println("AA's number : " + getColumnNumber("AA"));
        System.out.println("BA's number : " + getColumnNumber("BA"));
        System.out.println("AAA's number : " + getColumnNumber("AAA"));
    }
}
