/*
 * Queues named streams through addStream or the two addElement overloads, then close() builds the
 * whole compound file and writes it to the output given to open(). close() first assigns every
 * sector number, putting small streams in 64-byte mini sectors and large ones in 512-byte sectors,
 * so the header, chains and directory can point to any region. It then writes the header, big
 * streams, mini stream, SBAT, directory, BAT and XBAT in that order, and closes the output.
 */
package oracle.xdo.excel.ole;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;

/**
 * Writes an OLE2 compound file (version 3, 512-byte sectors) holding streams under the root
 * storage. Streams under 4096 bytes go to the mini stream, as readers expect.
 */
public class OleWriter
{
  /**
   * Chain markers stored in the BAT and SBAT: END ends a chain, FREE marks an unused slot, and
   * BATSECT marks a sector that holds the BAT itself.
   */
  private static final int END = -2, FREE = -1, BATSECT = -3;

  private OutputStream mOut;
  private List mNames = new ArrayList();
  private List mDatas = new ArrayList();

  public void open(String path) throws IOException
  {
    mOut = new FileOutputStream(path);
  }

  public void open(OutputStream out)
  {
    mOut = out;
  }

  /** Copies a stream of another compound file; storages and nested entries are skipped. */
  public void addElement(Element e, OleReader reader) throws IOException
  {
    // Only streams directly under the root are copied; empty entries (type 0) and the root are
    // skipped silently, and any other skipped entry is logged.
    if (e.getType() != Element.TYPE_STREAM || !e.isTopLevel()) {
      if (e.getType() != 0 && e.getType() != Element.TYPE_ROOT)
        Logger.log("OleWriter: entry " + e.getName() + " is not copied.", 5);
      return;
    }
    addStream(e.getName(), reader.getElementData(e));
  }

  /** Adds the content of a file under the entry's name. */
  public void addElement(Element e, File content) throws IOException
  {
    InputStream in = new FileInputStream(content);
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream((int)content.length());
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) >= 0) bo.write(buf, 0, n);
      addStream(e.getName(), bo.toByteArray());
    } finally {
      in.close();
    }
  }

  public void addStream(String name, byte[] data)
  {
    mNames.add(name);
    mDatas.add(data);
  }

  /**
   * Ceiling division giving how many size-byte sectors hold len bytes, e.g. sectors(4097, 512) = 9
   * and sectors(0, 512) = 0.
   */
  private static int sectors(int len, int size)
  {
    return (len + size - 1) / size;
  }

  public void close() throws IOException
  {
    int n = mNames.size();
    // mini stream and big streams
    ByteArrayOutputStream mini = new ByteArrayOutputStream();
    List sbat = new ArrayList();
    int[] start = new int[n];
    int bigSectors = 0;
    for (int i = 0; i < n; i++) {
      byte[] d = (byte[])mDatas.get(i);
      // Streams under the 4096-byte cutoff written in the header go to the mini stream, chained
      // through SBAT entries that each point to the next mini sector.
      if (d.length < 4096) {
        int first = sbat.size();
        int cnt = sectors(d.length, 64);
        start[i] = cnt == 0 ? END : first;
        for (int k = 0; k < cnt; k++) sbat.add(new Integer(k == cnt - 1 ? END : first + k + 1));
        mini.write(d, 0, d.length);
        // Pads to a whole mini sector so the next small stream starts on a 64-byte boundary; 100
        // bytes take 2 mini sectors and 28 padding bytes.
        int pad = cnt * 64 - d.length;
        mini.write(new byte[pad], 0, pad);
      } else {
        // Big streams get consecutive sector numbers from 0 in list order; the BAT chains built
        // later walk the same order, so these starts match them.
        start[i] = bigSectors;
        bigSectors += sectors(d.length, 512);
      }
    }
    byte[] miniData = mini.toByteArray();
    int miniSectors = sectors(miniData.length, 512);
    int sbatSectors = sectors(sbat.size() * 4, 512);
    // Four 128-byte directory entries fit in a sector, plus one entry for the root: 3 streams need
    // 1 sector, 4 streams need 2.
    int dirSectors = sectors(n + 1, 4);
    int used = bigSectors + miniSectors + sbatSectors + dirSectors;
    // BAT sectors past the first 109 are listed in XBAT sectors, 127 each
    int batSectors = 1, xbatSectors = 0;
    // Grows the BAT until its 128 entries per sector cover every data sector plus the BAT and XBAT
    // sectors themselves; 200 used sectors give 2 BAT sectors, since 202 exceeds 128 but not 256.
    while (used + batSectors + xbatSectors > batSectors * 128) {
      batSectors++;
      xbatSectors = batSectors > 109 ? (batSectors - 109 + 126) / 127 : 0;
    }

    int[] bat = new int[batSectors * 128];
    java.util.Arrays.fill(bat, FREE);
    int pos = 0;
    for (int i = 0; i < n; i++) {
      byte[] d = (byte[])mDatas.get(i);
      if (d.length >= 4096) pos = chain(bat, pos, sectors(d.length, 512));
    }
    int miniStart = miniSectors == 0 ? END : pos;
    pos = chain(bat, pos, miniSectors);
    int sbatStart = sbatSectors == 0 ? END : pos;
    pos = chain(bat, pos, sbatSectors);
    int dirStart = pos;
    pos = chain(bat, pos, dirSectors);
    int batStart = pos;
    for (int i = 0; i < batSectors; i++) bat[pos++] = BATSECT;
    int xbatStart = xbatSectors == 0 ? END : pos;
    for (int i = 0; i < xbatSectors; i++) bat[pos++] = -4; // XBAT sector

    // header
    byte[] h = new byte[512];
    LE.writeInt64(HeaderInfo.MAGIC, h, 0);
    LE.writeUInt16(0x3E, h, 0x18);
    LE.writeUInt16(3, h, 0x1A);
    LE.writeUInt16(0xFFFE, h, 0x1C);
    LE.writeUInt16(9, h, 0x1E);
    LE.writeUInt16(6, h, 0x20);
    LE.writeInt32(batSectors, h, 0x2C);
    LE.writeInt32(dirStart, h, 0x30);
    LE.writeInt32(4096, h, 0x38);
    LE.writeInt32(sbatStart, h, 0x3C);
    LE.writeInt32(sbatSectors, h, 0x40);
    LE.writeInt32(xbatStart, h, 0x44);
    LE.writeInt32(xbatSectors, h, 0x48);
    for (int i = 0; i < 109; i++) LE.writeInt32(i < batSectors ? batStart + i : FREE, h, 0x4C + i * 4);
    mOut.write(h);

    for (int i = 0; i < n; i++) {
      byte[] d = (byte[])mDatas.get(i);
      if (d.length >= 4096) writePadded(d);
    }
    writePadded(miniData);
    byte[] sb = new byte[sbatSectors * 512];
    java.util.Arrays.fill(sb, (byte)0xFF);
    for (int i = 0; i < sbat.size(); i++) LE.writeInt32(((Integer)sbat.get(i)).intValue(), sb, i * 4);
    mOut.write(sb);

    // directory: the root, then the streams as a balanced tree ordered the way readers compare
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) order[i] = new Integer(i);
    // Orders names by length first, then by upper-cased text, so "Zz" sorts before "Abc"; the tree
    // built below relies on this order.
    java.util.Arrays.sort(order, new Comparator() {
      public int compare(Object a, Object b) {
        String x = (String)mNames.get(((Integer)a).intValue());
        String y = (String)mNames.get(((Integer)b).intValue());
        if (x.length() != y.length()) return x.length() - y.length();
        return x.toUpperCase().compareTo(y.toUpperCase());
      }
    });
    int[] left = new int[n], right = new int[n];
    int top = tree(order, 0, n - 1, left, right);
    byte[] dir = new byte[dirSectors * 512];
    for (int i = n + 1; i < dirSectors * 4; i++) {
      LE.writeInt32(FREE, dir, i * 128 + 68);
      LE.writeInt32(FREE, dir, i * 128 + 72);
      LE.writeInt32(FREE, dir, i * 128 + 76);
    }
    // The root entry's start and size describe the mini stream, and its child link points to the
    // top of the stream tree, or FREE when there are no streams.
    new Element("Root Entry", Element.TYPE_ROOT).writeTo(dir, 0, FREE, FREE, top < 0 ? FREE : top + 1,
                                                         miniStart, miniData.length);
    for (int i = 0; i < n; i++) {
      byte[] d = (byte[])mDatas.get(i);
      new Element((String)mNames.get(i), Element.TYPE_STREAM).writeTo(dir, (i + 1) * 128,
          left[i] < 0 ? FREE : left[i] + 1, right[i] < 0 ? FREE : right[i] + 1, FREE, start[i], d.length);
    }
    mOut.write(dir);

    byte[] b = new byte[bat.length * 4];
    for (int i = 0; i < bat.length; i++) LE.writeInt32(bat[i], b, i * 4);
    mOut.write(b);
    // Each XBAT sector lists the next 127 BAT sector numbers after the 109 in the header; its last
    // slot points to the following XBAT sector, or is END.
    for (int x = 0; x < xbatSectors; x++) {
      byte[] xb = new byte[512];
      for (int i = 0; i < 127; i++) {
        int k = 109 + x * 127 + i;
        LE.writeInt32(k < batSectors ? batStart + k : FREE, xb, i * 4);
      }
      LE.writeInt32(x == xbatSectors - 1 ? END : xbatStart + x + 1, xb, 127 * 4);
      mOut.write(xb);
    }
    mOut.close();
  }

  /**
   * Links count consecutive sectors from pos, each to the next and the last to END, and returns
   * the first sector after them; a count of 0 changes nothing.
   */
  private static int chain(int[] bat, int pos, int count)
  {
    for (int k = 0; k < count; k++) bat[pos + k] = k == count - 1 ? END : pos + k + 1;
    return pos + count;
  }

  /**
   * Picks the lower middle of each range as the subtree root, giving a balanced tree, and returns
   * -1 for an empty range. With three sorted streams, the second is the top, the first its left
   * child and the third its right child.
   */
  private static int tree(Integer[] order, int lo, int hi, int[] left, int[] right)
  {
    if (lo > hi) return -1;
    int mid = (lo + hi) / 2;
    int node = order[mid].intValue();
    left[node] = tree(order, lo, mid - 1, left, right);
    right[node] = tree(order, mid + 1, hi, left, right);
    return node;
  }

  private void writePadded(byte[] d) throws IOException
  {
    mOut.write(d);
    int pad = sectors(d.length, 512) * 512 - d.length;
    mOut.write(new byte[pad]);
  }
}
