/*
 * Stores distinct strings back to back in one char array, each followed by '\0', and identifies a
 * string by the index of its first char. addString looks the string up in the existing map first,
 * so a repeated string returns its earlier index. intialize must run before addString, and
 * commitData drops the map, so strings are added only between the two. write saves the string
 * count and the used chars; read restores them with a capacity of exactly that many chars.
 */
package oracle.xdo.template.mobile.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import oracle.xdo.template.mobile.dms.common.IData;

// build once use to store distinct string values.
public final class StringPool implements IData,Serializable
{
    // cached characters, each string terminated by '\0'.
    public char[] characters = null;
    private int charCapacity = 8192;
    private int charTop = 0;

    public transient HashMap<String,Integer> existing = null;
    /**
     * The map holds at most this many entries; later strings are still stored but not
     * deduplicated, and getUniqueValues then returns -1.
     */
    private int hashCapacity = 32000;

    private int strings = 0;

    public void commitData()
    {
        existing = null;
    }

    public void intialize()
    {
        existing = new HashMap<String,Integer>();
        strings=0;
        characters = new char[charCapacity];
        characters[0] = '\0';
        charTop = 1;
    }

    // returns -1 if beyond capacity.
    public int getUniqueValues()
    {
        return ((strings<hashCapacity) ?strings : -1);
    }

    public int addString(final String s)
    {
        Integer index = existing.get(s);
        if (index != null) {return index.intValue();}

        char[] newCharacters = null;
        int len = s.length();
        int start =0;

        // Room is needed for the chars plus a terminator. The array doubles, or grows to the exact
        // need if doubling is too small: capacity 8192, top 8000 and length 300 need 8301, so it
        // becomes 16384.
        if ((charTop+len+1)>=charCapacity)
        {
            int newCapacity =2* charCapacity;
            if ((charTop+len+1)>= newCapacity)
            {
                newCapacity = charTop+len+1;
            }
            newCharacters = new char[newCapacity];
            // The whole old array is copied.
            System.arraycopy(characters, 0, newCharacters, 0, charCapacity);
            characters = newCharacters;
            charCapacity = newCapacity;
        }

        start = charTop;
        for (int j=0;j<len;j++)
        {
            characters[charTop]=s.charAt(j);
            charTop++;
        }
        characters[charTop++]='\0';
        // do not add beyond maximum limit.
        if (strings<hashCapacity)
        {
            existing.put(s, start);
            ++strings;
        }
        // The start index is returned even when the map is full and the string was not recorded.
        return start;
    }

    public String readString(final int index)
    {
        int i = index;
        // The scan runs to the next terminator, so an index inside a string returns only its tail.
        for (; characters[i]!='\0';++i);
        int length=i-index;
        return new String(characters, index, length);
    }

    public int hashCode(final int index)
    {
        int i = index;
        int hash =0;
        for (; characters[i]!='\0';)
        {
            // This uses the same 31-multiplier formula as String.hashCode, so hashCode(index)
            // equals readString(index).hashCode().
            hash=31*hash + characters[i++];
        }
        return hash;
    }

    public void write( final DataOutputStream f) throws IOException
    {
        f.writeInt(strings);
        // Only the used part is written, two bytes per char, so an unused capacity tail is not
        // saved.
        f.writeInt(charTop);
        for (int c=0;c<charTop;c++)
        {
            f.writeChar(characters[c]);
        }
    }

    public void read( final DataInputStream f) throws IOException
    {
        strings = f.readInt();
        // Capacity and top are both set to the saved char count, so the array starts full and the
        // next addString grows it; the existing map is not rebuilt here.
        charCapacity = f.readInt();
        charTop=charCapacity;
        characters = new char[charCapacity];
        for (int c=0;c<charTop;c++)
        {
            characters[c]=f.readChar();
        }
    }

    public long getMem()
    {
        // The estimate counts 2 bytes per char of capacity, 2 per used char and 64 per map entry;
        // a fresh pool with capacity 8192, top 1 and no strings gives 16384 + 2 = 16386.
        long entries=strings<hashCapacity?strings:hashCapacity;
        long hash = (long)(2*charTop+64*entries);
        return 2*charCapacity + hash;
    }

    public void printDiagnostics()
    {
        System.out.print(" String:");
        System.out.print(strings);
        System.out.print(" Characters: ");
        System.out.print(charTop);
        System.out.print(" of ");
        System.out.println(charCapacity);
    }

}
