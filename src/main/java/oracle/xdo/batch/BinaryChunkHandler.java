package oracle.xdo.batch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.template.pdf.util.FPUtil;

/**
 * Reads an input stream chunk by chunk and collects selected chunk data.
 * The default backup length is 50: that many bytes from the end of the
 * current chunk are kept at the start of the next chunk, so that a tag
 * split between two chunks can still be matched.
 * 
 */
public class BinaryChunkHandler
{
  /**
   * Set once the stream reports -1; after that no more chunks are read.
   */
  public boolean isEndOfStream = false;
  public ByteArrayOutputStream dataOutputStream = null;
  /**
   * Reset to 0 with each new chunk, which starts with the carried-over backup bytes.
   */
  public int currentChunkOffset = -1;
  public InputStream xmlStream = null; 
  public byte[] currentChunkData = null;
  public byte[] nextDataChunk = null;
  public ByteArrayOutputStream tempOutputStream = null;
  public int backupDataLength = 0;
  private final int defaultBackupLength = 50;
  private final int bufferSize = FPUtil.bufSize;

  
  
  public void copyChunkData()
  {
    // Skips the backup bytes at the chunk start, which the previous chunk already copied.
    this.copyChunkData(backupDataLength);
  }

  
  public void copyChunkData(int startIdx)
  {
    this.copyChunkData(startIdx, currentChunkData.length - startIdx);
  }

  public void copyChunkData(int startIdx, int length)
  {
    if(dataOutputStream == null) {
      dataOutputStream = new ByteArrayOutputStream();
    }
    // Output is created on first write and kept until getProcessedData hands it out.
    dataOutputStream.write(currentChunkData, startIdx, length);
  }

  public byte[] getProcessedData() throws IOException
  {
    if(dataOutputStream == null) {
      return null;
    }
    // Returns the data collected so far and clears it, so a second call returns null.
    byte[] processedData = dataOutputStream.toByteArray();
    dataOutputStream.close();
    dataOutputStream = null;
    return processedData;
  }

  public boolean readNextChunkData() throws IOException
  {
    return this.readNextChunkData(defaultBackupLength);
  }

  /**
   * Read the next chunk of block data (byte[] array)
   * @param backupLength the length to be backed up
   * @return true if there is next chunkData, others return false
   * @throws IOException 
   */
  public boolean readNextChunkData(int backupLength) throws IOException
  {
      if(isEndOfStream) {
        return false;
      }
      // A negative length falls back to 50 bytes.
      if(backupLength < 0) {
        backupLength = defaultBackupLength;
      }
      backupDataLength = 0;
      ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();
      if(currentChunkData != null && currentChunkData.length > 0) {
        backupDataLength = Math.min(backupLength, currentChunkData.length);
        // The last backupLength bytes come first in the new chunk; a chunk shorter than that
        // is carried over whole.
        tempOutputStream.write(currentChunkData, currentChunkData.length - backupDataLength, backupDataLength);
      }
      byte[] dataBuffer = new byte[bufferSize];
      // A read of 0 bytes still makes a new chunk holding only the backup bytes.
      int length = xmlStream.read(dataBuffer);
      if(length != -1) {

        tempOutputStream.write(dataBuffer, 0, length);
        dataBuffer = null;
        currentChunkData = tempOutputStream.toByteArray();
        currentChunkOffset = 0;
        tempOutputStream.close();
        tempOutputStream = null;
        return true;
      } else {
        isEndOfStream = true;
      }
    return false;
  }
  
  /**
   * remove end tag for the following reasons:
   * 1. some data may be discarded: c1[...] c2[c3[...] --> output: ...</c2>
   * @param endTag end tag only //xapi:document
   */
  public void removeEndTag(String endTag)
  {
    if(dataOutputStream == null) return;
    // Cuts endTag.length() bytes from the end; with ASCII tags chars equal bytes, so
    // "</xapi:document>" drops 16 bytes.
    byte[] tempData = dataOutputStream.toByteArray();
    int tempLength = tempData.length;
    dataOutputStream.reset();
    dataOutputStream.write(tempData, 0, tempLength - endTag.length());
    tempData = null;
  }
  
 /**
  * remove start tag 
  * @param startTag start tag only //<xapi:document>
  */
  public void removeStartTag(String startTag)
  {
    if(dataOutputStream == null) return;
    byte[] tempData = dataOutputStream.toByteArray();
    int tempLength = tempData.length;
    dataOutputStream.reset();
    // Drops the first startTag.length() bytes; output shorter than the tag throws
    // IndexOutOfBoundsException.
    dataOutputStream.write(tempData, startTag.length(), tempLength - startTag.length());
    tempData = null;
  }
  
 /**
  * remove star tag and end tag
  * @param startTag  xapi:document
  * @param endTag    /xapi:document
  */
  public void removeTags(String startTag, String endTag)
  {
    if(dataOutputStream == null) return;
    byte[] tempData = dataOutputStream.toByteArray();
    int tempLength = tempData.length;
    dataOutputStream.reset();
    // Keeps the middle part; for 100 bytes with tags of 15 and 16 it writes 69 bytes from offset
    // 15.
    dataOutputStream.write(tempData, startTag.length(), tempLength - startTag.length() - endTag.length());
    tempData = null;
  }
}
