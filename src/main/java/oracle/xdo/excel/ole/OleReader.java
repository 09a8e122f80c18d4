/*
 * Reads a compound file in the order header, BAT, directory chain, SBAT, and then marks the
 * top-level entries. open must be called before any other method, because every other method uses
 * the tables it builds. getElementData follows a stream's chain, in 64-byte small blocks or
 * 512-byte big blocks, into one byte array. The workbook getters look up the first BIFF stream
 * entry.
 */
package oracle.xdo.excel.ole;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Vector;

/**
 * Reads the directory and streams of an OLE2 compound file (.xls).
 */
public class OleReader
{
  private RandomAccessFile mRaf;
  private HeaderInfo mInfo;
  private BAT mBAT;
  private SBAT mSBAT;
  private Vector mElements = new Vector();

  public void open(String path) throws IOException
  {
    mRaf = new RandomAccessFile(path, "r");
    mInfo = new HeaderInfo(mRaf);
    mBAT = new BAT(mRaf, mInfo);
    // Each open starts a new directory list, so entries from a previous file are not kept.
    mElements = new Vector();
    byte[] b = new byte[Block.SIZE];
    HashSet seen = new HashSet();
    // The walk follows BAT links from the first directory sector. It stops at a negative index, or
    // at a sector already visited, so a cyclic chain cannot loop forever.
    for (int blk = mInfo.mPropertyStart; blk >= 0 && seen.add(new Integer(blk));
         blk = mBAT.getNextBlockIndex(blk)) {
      mRaf.seek(Block.indexToOffset(blk));
      mRaf.readFully(b);
      // A 512-byte sector holds four 128-byte directory entries, and all of them are added,
      // including unused ones.
      for (int i = 0; i < 4; i++) {
        Element e = new Element(b, i * 128);
        mElements.addElement(e);
      }
    }
    // Entry 0 is taken to be the root. Its data is handed to the SBAT, which maps small blocks.
    Element root = (Element)mElements.elementAt(0);
    mSBAT = new SBAT(mRaf, mBAT, mInfo, root);
    // Starts from the root's child. markTopLevel follows only the prev and next links, so entries
    // inside nested storages stay unmarked.
    markTopLevel(root.getChild(), new HashSet());
  }

  // walks the sibling tree under the root storage
  private void markTopLevel(int no, HashSet seen)
  {
    // Out-of-range links and entries already visited end the recursion, which guards against
    // cycles.
    if (no < 0 || no >= mElements.size() || !seen.add(new Integer(no))) return;
    Element e = (Element)mElements.elementAt(no);
    e.setTopLevel(true);
    markTopLevel(e.getPrev(), seen);
    markTopLevel(e.getNext(), seen);
  }

  public void close() throws IOException
  {
    if (mRaf != null) mRaf.close();
    mRaf = null;
  }

  public HeaderInfo getHeaderInfo() { return mInfo; }

  /** All directory entries, unused ones included (type 0). */
  public Vector getElements() { return mElements; }

  /** Next block of a chain: table 0 is the big-block table, any other the small-block table. */
  public int getNextBlockIndex(int table, int index)
  {
    return table == 0 ? mBAT.getNextBlockIndex(index) : mSBAT.getNextSBlockIndex(index);
  }

  public byte[] getElementData(Element e) throws IOException
  {
    int size = e.getSize();
    // A negative size yields an empty array, and the loop below never runs.
    byte[] data = new byte[Math.max(size, 0)];
    // The root entry always uses big blocks. Other entries smaller than 4096 bytes live in 64-byte
    // small blocks. For example, a 1000-byte stream takes 16 small blocks, and the last one
    // supplies 1000 - 15*64 = 40 bytes.
    boolean small = e.getType() != Element.TYPE_ROOT && size < 4096;
    int bsize = small ? 64 : Block.SIZE;
    int pos = 0;
    HashSet seen = new HashSet();
    for (int blk = e.getStartIndex(); blk >= 0 && pos < size && seen.add(new Integer(blk));) {
      long off = small ? mSBAT.indexToOffset(blk) : Block.indexToOffset(blk);
      // A negative offset from the small-block mapping ends the read early. The size check below
      // then reports it.
      if (off < 0) break;
      int n = Math.min(bsize, size - pos);
      mRaf.seek(off);
      mRaf.readFully(data, pos, n);
      pos += n;
      blk = small ? mSBAT.getNextSBlockIndex(blk) : mBAT.getNextBlockIndex(blk);
    }
    // Reached when the chain ends, loops or maps outside the file before size bytes were read.
    if (pos < size) throw new IOException("Stream " + e.getName() + " is truncated.");
    return data;
  }

  public OleInputStream getElementStream(Element e) throws IOException
  {
    return new OleInputStream(getElementData(e), e.getStartIndex());
  }

  public Element getWorkbookElement()
  {
    // Directory order decides which entry is used, so the first matching "Workbook" or "Book"
    // stream wins.
    for (int i = 0; i < mElements.size(); i++) {
      Element e = (Element)mElements.elementAt(i);
      if (e.isWorkbook()) return e;
    }
    return null;
  }

  public OleInputStream getWorkbookStream() throws IOException
  {
    Element e = getWorkbookElement();
    if (e == null) throw new IOException("No Workbook stream.");
    return getElementStream(e);
  }

  public byte[] getWorkbook() throws IOException
  {
    Element e = getWorkbookElement();
    if (e == null) throw new IOException("No Workbook stream.");
    return getElementData(e);
  }
}
