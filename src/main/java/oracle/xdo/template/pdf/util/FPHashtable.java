package oracle.xdo.template.pdf.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

/*
 * Indicates memory-mapped Hashtable implementation
 * The huge amount of memory would be required when we have large number
 * of ScalableStream objects each of which is decoated with the filter sequence.
 * OOP will be thrown when we process the document with hundred of above ScalableStream objcets.
 *
 * Here we will try ramdomAccessFile to store the object on file keyed with the object number.
 *
 */
public class FPHashtable extends Hashtable {
    public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/pdf/util/FPHashtable.java,v 1.4 2007/08/08 21:45:54 xdodev Exp $";

    //Every temp file will be prefix with this value
    private static String filePrefix = "xdo.tmp.";
    
    //File on the disk
    private RandomAccessFile raf = null;
    
    //Metadata of object such object number, offset and length
    private Hashtable insideStorage = null;
    
    //current offset (This will be incremented whnever new object added or object updated
    private long currentOffset = 0;

    // Temp file name
    private String mTmpFile = null;
    
    //Temp sub directory holding the temp files
    private String mNewTempDir = null;
    
    //Minimum tempfile size
    private long mMinTempFileSize = 1073741824L; // 1GB

    /**
     * Creates a private subdirectory under newTempDir and opens one backing file there; values are
     * appended to that file while only their offset and length stay in memory.
     */
    public FPHashtable(String newTempDir) throws IllegalArgumentException, FileNotFoundException, IOException, Exception {
        if (newTempDir == null)
        {
            throw new IllegalArgumentException("This argument should be not null");
        } 

        try
        {
            mNewTempDir = FPUtil.createTempSubDir(newTempDir);
        }
        catch (Exception exception)
        {
            // Any failure while creating the subdirectory is passed straight to the caller, and no
            // file is opened.
            throw exception;
        }
        
        if (mNewTempDir == null)
        {
            Logger.log("Please check if the temp directory you passed has been properly set", 5);
            throw new FileNotFoundException("Please check if the temp directory you passed has been properly set");
        }
        
        mTmpFile = this.generateNewTempFileName();
        
        insideStorage = new Hashtable();
        raf = new RandomAccessFile(mTmpFile, "rw");        
    }

    //Used only internally
    private static int mIDGenerator = 0;
    /**
     * The counter is static while the lock is on the instance, so two tables generating names at
     * the same time can race on it; names differ only by this counter, for example "xdo.tmp.0",
     * "xdo.tmp.1".
     */
    private synchronized String generateNewTempFileName() {
        StringBuffer tmpFileBuffer = new StringBuffer();
        tmpFileBuffer.append(mNewTempDir);
        tmpFileBuffer.append(File.separator);
        tmpFileBuffer.append(FPHashtable.filePrefix);        
        tmpFileBuffer.append(mIDGenerator++);
        return tmpFileBuffer.toString();
    }
    
    /**
     * Only the index is dropped; the bytes already written stay in the file and currentOffset is
     * not reset, so the file keeps growing until defragment runs.
     */
    public synchronized void clear() {
        //Sync writing and clearing inside storage
        insideStorage = null;
        insideStorage = new Hashtable();
    }
    
    public synchronized String toString() {
        return insideStorage.toString();
    }
    
    public synchronized Object clone() {
        //No support in this implementaion
        return null;
    }
    
    /**
     * Releases the file and index, then deletes the temp file and its subdirectory. Any later get
     * or put fails, because both the index and the file handle are null.
     */
    public void close() {
        //release resource?
        try {
            if(mTmpFile != null)
            {
                raf.close();
                insideStorage = null;
                raf = null;

                if(new File(mTmpFile).delete())
                {
                    if(Logger.isEnabled(1))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp File ::: ");
                        msgBuffer.append(mTmpFile);
                        msgBuffer.append(" has been deleted successfully...");

                        Logger.log(msgBuffer.toString(),1);
                    }
                }
                else
                {
                    if(Logger.isEnabled(1))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp File ::: ");
                        msgBuffer.append(mTmpFile);
                        msgBuffer.append(" has not been deleted successfully...");

                        Logger.log(msgBuffer.toString(),1);
                    }
                }

                // The subdirectory can only be deleted once it is empty, so the temp file has to
                // be removed first.
                if(new File(mNewTempDir).delete())
                {
                    if(Logger.isEnabled(1))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp directory ::: ");
                        msgBuffer.append(mNewTempDir);
                        msgBuffer.append(" has been deleted successfully...");

                        Logger.log(msgBuffer.toString(),1);
                    }
                }
                else
                {
                    if(Logger.isEnabled(1))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp directory ::: ");
                        msgBuffer.append(mNewTempDir);
                        msgBuffer.append(" has not been deleted successfully...");

                        Logger.log(msgBuffer.toString(),1);
                    }
                }
            }
        } catch (Exception exception) {/*Ignore it*/}
    }
    
    /**
     * Despite the declared exception, a null value returns false here instead of throwing.
     */
    public synchronized boolean contains(Object value) throws NullPointerException {
        return this.containsValue(value);
    }
    
    public boolean containsKey(Object key) {
        return insideStorage.containsKey(key);         
    }
    
    /**
     * Every file-backed entry is read back from disk, so this costs one read per entry. Strings
     * and byte arrays are compared through ISO-8859-1 text, so a String and a byte[] holding the
     * same characters count as equal.
     */
    public synchronized boolean containsValue(Object value) {
        if(value == null) return false;
        //Iterator each object looking for the value
        Enumeration keys = insideStorage.keys();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object eachVal = insideStorage.get(key);
            if(eachVal instanceof FPType1) {
                Object actualVal = retrieve((FPType1)eachVal);                        
                if(value instanceof String) {
                    if(actualVal instanceof String) {
                        if(((String)value).equals((String)actualVal)) return true;
                    } else if(actualVal instanceof byte[]) {                                        
                        try
                        {                            
                            if(!((String)value).equals(new String(((byte[])actualVal), "iso-8859-1"))) continue;
                            return true;
                        } 
                        catch (Exception exception)
                        {/*Ignore it*/}
                    }
                } else if(value instanceof byte[]) {
                    if(actualVal instanceof String) {
                        try
                        {
                            if(!new String(((byte[])value), "iso-8859-1").equals((String)actualVal)) continue;
                            return true;
                        }
                        catch (Exception exception)
                        {/*Ignore it*/}                        
                    } else if(actualVal instanceof byte[]) {                        
                        try
                        {
                            if(!new String(((byte[])value), "iso-8859-1").equals(new String(((byte[])actualVal), "iso-8859-1"))) continue;
                            return true;
                        } 
                        catch (Exception exception)
                        {/*Ignore it*/}                        
                    }
                }
            } else {
                if(value.equals(eachVal)) return true;                
            }
        }
        return false;         
    }
    
    public synchronized Object get(Object key) {        
        // Null means the key is absent; null values are never stored, since Hashtable rejects
        // them.
        Object value = insideStorage.get(key);
        if(value == null) return null;

       
        if(value instanceof FPType1) {                        
            //Retrieve the value from file system and return it.
            return retrieve((FPType1)value);
        } else {
            return value;
        }
    }
    
    /**
     * Values from elements() are the raw in-memory entries, which for file-backed data are FPType1
     * metadata records, not the stored contents.
     */
    public Enumeration keys() {
        return insideStorage.keys();                
    }
    
    public Enumeration elements() {
        return insideStorage.elements();
    }
    
    //Strings and byte arrays are written to the temp file, other values stay in memory
    public synchronized Object put(Object key, Object value) throws NullPointerException {

        // Every put appends at currentOffset, even when the key already exists; the old bytes are
        // left in the file as garbage for defragment to drop.
        if(value instanceof String) {
            //Let's save this into file and put the handler into the hashtable;
            try
            {
                // ISO-8859-1 maps each character to one byte, so characters above U+00FF are
                // written as '?' and do not survive the round trip.
                byte[] data = ((String)value).getBytes("iso-8859-1");
                int length = data.length;   
                FPType1 eachObjInfo = new FPType1(); 
                eachObjInfo.offset = currentOffset;
                eachObjInfo.length = length;
                eachObjInfo.type = eachObjInfo.TYPE_STRING;        
                raf.seek(currentOffset);
                // If the write fails, the value is kept in memory instead and currentOffset is
                // left unchanged.
                raf.write(data);  
                
                //Keep the meta information on the hashtable
                insideStorage.put(key, eachObjInfo);            
                //Increment current offset
                currentOffset = currentOffset + length;
                
            }
            catch (Exception exception)
            {
                //We will keep this into the inside storage
                insideStorage.put(key, value);             
            }            
        } else if(value instanceof byte[]) {
            try
            {
                byte[] data = (byte[])value;
                int length = data.length;
                FPType1 eachObjInfo = new FPType1(); 
                eachObjInfo.offset = currentOffset;
                eachObjInfo.length = length;
                eachObjInfo.type = eachObjInfo.TYPE_BYTEARRAY;        
                raf.seek(currentOffset);
                raf.write(data);  

                insideStorage.put(key, eachObjInfo);            
                //Increment current offset
                currentOffset = currentOffset + length;
            }
            catch (Exception exception)
            {
                //We will keep this into the inside storage
                insideStorage.put(key, value);             
            }            
        } else {
            //No support for this object type to retrieve...            
            insideStorage.put(key, value);            
        }       
        // This always returns null, even when an earlier value for the key was replaced.
        return null;
    }
    
    /**
     * Any I/O or decoding error yields null, which a caller cannot tell apart from an absent key.
     */
    private Object retrieve(FPType1 offsetInfo) {
        Object toReturn = null;
        try
        {
            String stringToReturn = null;
            byte[] data = new byte[offsetInfo.length];
            raf.seek(offsetInfo.offset);
            // read is not guaranteed to fill the buffer; a short read leaves the tail of data as
            // zero bytes.
            raf.read(data);
            switch(offsetInfo.type) {
                case 0: // string
                    stringToReturn = new String(data, "iso-8859-1");                
                    toReturn = stringToReturn;
                    break;
                case 1: // byte array
                    toReturn = data;
                    break;
                default:
                    toReturn = data;
                    break;
            }  
        }
        catch (Exception exception)
        {
            toReturn = null;   
        }   

        return toReturn;
    }
    
    public synchronized Object remove(Object key) {
        //Get the offset info
        Object value = insideStorage.remove(key);
        if(value == null) {
            return null;
        }
        if(value instanceof FPType1) {
            return retrieve((FPType1)value);
        } else {
            return value;
        }
    }
    
    public int size() {
        return insideStorage.size();
    }
    
    public boolean isEmpty() {
        if(insideStorage.size() == 0) return true;
        return false;
    }
    
    /*
     * Performs the defragmentation process
     * @param maxTempFileSize maximum tempfile size
     *
     */
    public void defragment(long maxTempFileSize) {      
        try
        {
            long fileLength = new File(this.mTmpFile).length();
            //Minimum file size would be 1GB
            maxTempFileSize = (maxTempFileSize < this.mMinTempFileSize)? this.mMinTempFileSize : maxTempFileSize;
            
            if(maxTempFileSize < fileLength)
            {
                //Create new tempfile and copy only necessary object
                long newCurrentOffset = 0;
                // Copies only the chunks still referenced by the index into a fresh file, packed
                // from offset 0, which drops the dead bytes left by overwrites and removals.
                String newTempFileName = this.generateNewTempFileName();
                RandomAccessFile newRAF = null;
                Hashtable newOffsets = new Hashtable();

                try {
                    newRAF = new RandomAccessFile(newTempFileName, "rw");         
                    
                    Enumeration keys = insideStorage.keys();  
                    while(keys.hasMoreElements()) {
                        Object key = keys.nextElement();
                        Object value = insideStorage.get(key);
                        //Just copy ramdomAccessFile value
                        if(value instanceof FPType1) {
                            byte[] chunk = new byte[((FPType1)value).length];
                            raf.seek(((FPType1)value).offset);
                            raf.read(chunk); //read the chunk of data to chunk array

                            newRAF.seek(newCurrentOffset);
                            newRAF.write(chunk);  
                            newOffsets.put(value, new Long(newCurrentOffset));
                            newCurrentOffset += chunk.length;
                            //Don't have to put this value to insideStorage. The object already there takes its new offset at the swap
                        }
                    }
                    raf.close();
                } catch (Throwable ex) {
                    if(newRAF != null)
                    {
                        try {
                            newRAF.close();
                        } catch (IOException ignore) {}
                    }
                    
                    throw ex;
                }
                
                if(new File(this.mTmpFile).delete())
                {
                    if(Logger.isEnabled(1))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp File ::: ");
                        msgBuffer.append(this.mTmpFile);
                        msgBuffer.append(" has been deleted successfully...");

                        Logger.log(msgBuffer.toString(),1);
                    }
                }
                else
                {
                    if(Logger.isEnabled(5))
                    {
                        StringBuffer msgBuffer = new StringBuffer();
                        msgBuffer.append("Temp File ::: ");
                        msgBuffer.append(this.mTmpFile);
                        msgBuffer.append(" has not been deleted successfully...");

                        Logger.log(msgBuffer.toString(),5);
                    }
                }
                
                // The swap, with the copied entries' new offsets, happens only after the old file is
                // closed and its deletion attempted; the new file name then becomes the one that
                // close() will delete. A failed copy leaves the old file and offsets in use.
                this.raf = newRAF;
                Enumeration infos = newOffsets.keys();
                while(infos.hasMoreElements()) {
                    FPType1 info = (FPType1)infos.nextElement();
                    info.offset = ((Long)newOffsets.get(info)).longValue();
                }
                this.currentOffset = newCurrentOffset;
                this.mTmpFile = newTempFileName;
                Logger.log("Defragmentation is done.",3);
                
            }
        } catch (Throwable exception) {
            //Ignore this defragmentation is failed. Not critical!
            Logger.log("Defragmentation is failed because of " + exception.toString(),5);
            Logger.log(exception,5);
        }        
    }
    
    /*Object type to restore information*/
    class FPType1 {
        /**
         * These codes must match the case labels in retrieve: 0 is decoded as a String, anything
         * else is returned as raw bytes.
         */
        final int TYPE_STRING = 0;
        final int TYPE_BYTEARRAY = 1;
        final int TYPE_OTHERS = 2;
        //Metadata here!
        long offset = 0;
        int length = 0;
        int type = TYPE_STRING;
    }

}
