/*
 * Stores strings end to end in one growing char array, each followed by a 0 terminator, and
 * identifies each string by the offset of its first char. addString reuses the offset of an
 * identical string while the dedupe map holds fewer than 32000 entries. intialize must run before
 * addString, and commitData drops the map, so strings can only be added between those two calls.
 * write and read move the used chars and the count through data streams; the map is transient and
 * is not restored.
 */
package oracle.xdo.template.online.dms.dataset;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import oracle.xdo.template.online.dms.common.IData;

public final class StringPool implements IData,Serializable {

    public  char[]       characters = null;

    private int          charCapacity = 8192; //8K
    private int          charTop      = 0;
    public transient HashMap<String,Integer> existing = null;

    private int          hashCapacity  = 32000;

    private int          strings       = 0;

    public StringPool() {
    }

    public void commitData() {
        existing = null;
    }

    /**
     * Offset 0 holds a lone terminator, so the first string starts at offset 1.
     */
    public void intialize() {
        existing = new HashMap<String,Integer>();

        strings  = 0;
        characters   = new char[charCapacity];
        characters[0] = 0;
        charTop = 1;
    }

    

    /**
     * Returns -1 once the dedupe limit is reached, because later strings are stored without
     * deduplication and the distinct count is no longer known.
     */
    public int getUniqueValues() {
        if (strings < hashCapacity) {
            return strings;
        } else {
            return -1;
        }
    }

    public int addString(String s) {
            
        Integer index    = existing.get(s);
        if (index != null) {
            return index.intValue();
        }
        
        // Grows to double the capacity, or to exactly the needed size when doubling is not enough;
        // the >= test keeps one spare slot. With capacity 8192, charTop 8190 and a 5-char string,
        // 8196 >= 8192, so capacity becomes 16384.
        int len = s.length();
        if((charTop + len + 1) >= charCapacity) {
            int newCapacity      = charCapacity * 2;
            if((charTop + len + 1) >= newCapacity) {
                newCapacity = charTop + len + 1;
            }
            char[] newCharacters = new char[newCapacity];
            System.arraycopy(characters, 0, newCharacters, 0, charCapacity);
            characters   = newCharacters;
            charCapacity = newCapacity;
        }
        int start = charTop;
        for(int j = 0; j < len; j++) {
            characters[charTop++] = s.charAt(j);
        }
        characters[charTop++] = 0;
        // Past the limit the string is still stored but not remembered, so a repeat of it gets a
        // new offset.
        if (strings < hashCapacity) {
            existing.put(s, start);
            strings++;
        }
        return start;
    }

    /**
     * Reads up to the terminator, so index must be an offset returned by addString.
     */
    public String readString(int index) {
        int i = index;
        while(characters[i] != 0) {
            i++;
        }
        int length = i - index;
        return new String(characters, index, length);
    }
    
    /**
     * Uses the same 31-based polynomial as String.hashCode, so it equals
     * readString(index).hashCode() without building a String.
     */
    public int hashCode(int index) {
        int mHashCode = 0;
        int k = index;
        while(characters[k] != 0) {
            mHashCode = 31 * mHashCode + characters[k++];
        }
        return mHashCode;
    }

    public void write(DataOutputStream ds) throws IOException {
        ds.writeInt(strings);
        ds.writeInt(charTop);

        for(int c = 0; c < charTop; c++) {
            ds.writeChar(characters[c]);
        }
    }

    /**
     * Capacity is set to exactly the number of chars read; the dedupe map is left as it is.
     */
    public void read(DataInputStream ds) throws IOException {
        strings      = ds.readInt();
        charTop      = charCapacity = ds.readInt();
        characters   = new char[charCapacity];

        for(int c = 0; c < charTop; c++) {
            characters[c] = ds.readChar();
        }
    }

    /**
     * Rough byte estimate: 2 per allocated char, 2 per used char and 64 per remembered map entry.
     */
    public long getMem() {
        long entries = (strings < hashCapacity ? strings : hashCapacity);
        long hashMem = (2 * charTop) + (entries * 64);
        return (2 * charCapacity)  + hashMem;
    }

    public void printDiagnostics() {
        System.out.print(" String:");  System.out.print(strings);
        System.out.print(" Characters: ");   System.out.print(charTop);
        System.out.print(" of ");       System.out.println(charCapacity);
    }
}
