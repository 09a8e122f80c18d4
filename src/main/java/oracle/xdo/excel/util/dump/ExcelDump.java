/*
 * Prints a text dump of an OLE compound file that holds an Excel workbook. It prints the header
 * fields, one line per directory element, and the block chains of the root element and the
 * workbook stream, then hands the workbook stream to BIFF8Dump for the record-level listing. All
 * text goes through one PrintWriter, which defaults to System.out and is replaced by setOutput
 * before dump is called. dump first reads one value straight from the file with RandomAccessFile,
 * then opens the file again through OleReader. The OleReader is closed in a finally block.
 */
package oracle.xdo.excel.util.dump;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.ole.Block;
import oracle.xdo.excel.ole.Element;
import oracle.xdo.excel.ole.HeaderInfo;
import oracle.xdo.excel.ole.OleInputStream;
import oracle.xdo.excel.ole.OleReader;

public class ExcelDump {  
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/excel/util/dump/ExcelDump.java,v 1.5 2007/10/06 00:30:51 userone Exp $";
  /**
   * Read on each dump call and passed to BIFF8Dump, so set it before dump; default false.
   */
  private boolean mIsAddressRelative = false;
  private PrintWriter mOut;
  
  public ExcelDump() {
    // Uses the platform default encoding; either setOutput overload replaces this writer.
    mOut = new PrintWriter(new OutputStreamWriter(System.out));
  }
  
  public void setOutput(OutputStream pOut) {
    try {
      // If the UTF-8 encoder were unavailable, the previous writer would stay in place.
      mOut = new PrintWriter(new OutputStreamWriter(pOut, "UTF-8"));
    } catch (UnsupportedEncodingException e) {}
  }
  
  public void setOutput(Writer pOut) {
    mOut = new PrintWriter(pOut);
  }
  
  private void print(String text) {
    mOut.print(text);
  }
  
  private void println() {
    mOut.println();
  }
  
  private void println(String text) {
    mOut.println(text);
  }
  
  /**
   * Prints one line per element: index, name, a type label, the start block in hex and the length.
   * For example, a type-2 element of size 1000 gets " (SBAT)" appended.
   */
  public void dumpElement(int index, Element e) {
    String ename = e.getName();
    int type = e.getType();
    int start = e.getStartIndex();
    int size = e.getSize();
    int prev = e.getPrev();
    int next = e.getNext();
    int child = e.getChild();
    int color = e.getColor();
    String typeStr;
    
    // Only types 1, 2 and 5 have labels; any other type is printed with its raw number.
    switch (type) {
    case 1:
      typeStr = "<dir> "; break;
    case 2:
      typeStr = "< file> "; break;
    case 5:
      typeStr = "<root> "; break;
    default:
      typeStr = "<unknown>(" + type + ") "; break;
    }
    
    print(index + ":[" + ename + "] " + typeStr +
          "startBlock=" + Hex.hex(start) + " len=" + size);
    // files smaller than 4096 bytes live in the small block table
    if (type == 2 && size < 4096) {
        println(" (SBAT)");
    } else {
        println();
    }
  }
  
  /**
   * Prints every element in Vector order and remembers the last root-type element, whose block
   * chain is listed only when its size is positive.
   */
  public void dumpProperties(OleReader or) {
    Vector elements = or.getElements();
    Element root = null;
    
    for (int i = 0; i < elements.size(); i++) {
      Element e = (Element) elements.elementAt(i);
      dumpElement(i, e);
      if (e.getType() == Element.TYPE_ROOT) {
        root = e;
      }
    }
    
    if (root.getSize() > 0) {
      println("ROOT blocks:");
      dumpBlockChain(root.getStartIndex(), or);
    }
  }
  
  /**
   * Gives uppercase hex with a 0x prefix, for example 255 gives "0xFF".
   */
  private String hex(long val) {
    return "0x" + Long.toHexString(val).toUpperCase();
  }
  
  private void dumpHeaderInfo(HeaderInfo info) {
    println("[ Header Info ] ----------");
    println("MAGIC NUMBER=" + Hex.hex(info.mMagicNumber));
    println("BAT COUNT   =" + Hex.hex(info.mBATCount));
    println("SBAT START  =" + Hex.hex(info.mSBATStart));
    println("SBAT COUNT  =" + Hex.hex(info.mSBATCount));
    println("XBAT START  =" + Hex.hex(info.mXBATStart));
    println("XBAT COUNT  =" + Hex.hex(info.mXBATCount));
  }
  
  /**
   * Follows the chain from the start block through getNextBlockIndex and prints each index joined
   * by "->", with a line break every 10 links. The loop ends once a negative index is returned and
   * printed. For A->B->C, the output is A->B->C->(negative) and blocks=3.
   */
  private void dumpBlockChain(int startBlockNo, OleReader or) {
    int index = startBlockNo;
    print("" + Hex.hex(index));
    int count = 0;
    do {
      index = or.getNextBlockIndex(0, index);
      print("->" + Hex.hex(index));
      count++;
      if ((count % 10) == 0)    println();
    } while (index >= 0);
    println();
    println("blocks=" + count);
  }
  
  public void dump(File file) throws IOException {
    // Delegates with the absolute path, so relative File objects resolve against the working
    // directory.
    dump(file.getAbsolutePath());
  }
  
  public void dump(String path) throws IOException {
    
    RandomAccessFile raf = null;
    try {
      raf = new RandomAccessFile(path, "r");
      
      // header offset of the property (directory) start block index
      raf.seek(48L);
      // The int read at that offset is printed both as a block index and as the byte offset from
      // Block.indexToOffset.
      int propertiesBlock = LE.readInt32(raf);
      println("property block=" + propertiesBlock + "(" + hex(Block.indexToOffset(propertiesBlock)) + ")");
      
      raf.seek(Block.indexToOffset(propertiesBlock));
    } finally {
      if (raf != null) { raf.close(); }
    }
    
    
    OleReader or = null;
    // The reader is closed in finally even if any dump step throws.
    try {
      or = new OleReader();
      or.open(path);
      
      HeaderInfo info = or.getHeaderInfo();
      dumpHeaderInfo(info);
      
      println("[ Elements ] --------------");
      dumpProperties(or);
      
      // Flushes so the header and element text reaches the output before the workbook stream is
      // fetched and dumped.
      mOut.flush();
      OleInputStream in = or.getWorkbookStream();
      println("BIFF blocks:");
      dumpBlockChain(in.getStartIndex(), or);
      // BIFF8Dump writes to the same writer, so its records follow the BIFF chain listing.
      BIFF8Dump d8 = new BIFF8Dump(in, mOut);
      d8.useRelativeAddress(this.mIsAddressRelative);
      d8.dump();
      mOut.flush();
    } finally {
      if (or != null) { or.close(); }
    }
  }
  
  public void useRelativeAddress(boolean addressRelative)  {
    mIsAddressRelative = addressRelative;
  }
  
  public static void main(String[] args) throws IOException {
    // Exactly one argument is required; otherwise the usage is printed and nothing is dumped.
    if (args.length != 1) {
      System.out.println("");
      System.out.println("ExcelDump ver. 0.1");
      System.out.println("Usage: exdump <input file>");
      return;
    }
    String path = args[0];
    ExcelDump exdump = new ExcelDump();
    exdump.dump(path);
  }
}
