/*
 * Gathers statistics on chart record streams and can print a hex dump of them. parse walks the
 * records in a block and keeps one shared Element per record name, with the smallest and largest
 * payload size seen and the names found nested under it between CHART_OBJECT_BEGIN and
 * CHART_OBJECT_END markers. The data lives in static tables and builds up over every parse call,
 * so printAnalysis reports on all blocks parsed so far and should be called after them. It writes
 * an indented tree from ROOT, then a flat list sorted by name. dumpBinary works separately,
 * printing each record's name, size and payload bytes.
 */
package oracle.xdo.excel.chart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.biff.BIFFBlock;
import oracle.xdo.template.rtf.util.ObjectSorter;

public class XLElementAnalysis {

  /**
   * Maps each record type code, boxed as a Short, to a readable name. It must be declared before
   * the static block that fills it, because field initializers and static blocks run in source
   * order.
   */
  private static final Hashtable sType2Names = new Hashtable();
  static {
    insertMap((short)0x00EC, "MSODRAWING");
    insertMap((short)0x0203, "BIFF_NUMBER");
    insertMap((short)0x00A0, "ZOOM_MAGNIFICATION");
    insertMap((short)0x0200, "USED_DATA");
    insertMap((short)0x1001, "CHART_UNITS");
    insertMap((short)0x1002, "CHART_CHART");
    insertMap((short)0x1003, "CHART_SERIES");
    insertMap((short)0x1004, "CHART_UNKNOWN_1004");
    insertMap((short)0x1005, "CHART_UNKNOWN_1005");
    insertMap((short)0x1006, "CHART_DATA_FORMAT");
    insertMap((short)0x1007, "CHART_LINE_FORMAT");
    insertMap((short)0x1008, "CHART_UKNOWN_1008");
    insertMap((short)0x1009, "CHART_MARKER_FORMAT");
    insertMap((short)0x100A, "CHART_AREA_FORMAT");
    insertMap((short)0x100B, "CHART_PIE_FORMAT");
    insertMap((short)0x100C, "CHART_ATTACHED_LABEL");
    insertMap((short)0x100D, "CHART_SERIES_TEXT");
    insertMap((short)0x100E, "CHART_UNKNOWN_100E");
    insertMap((short)0x100F, "CHART_UNKNOWN_100F");
    insertMap((short)0x1010, "CHART_UNKNOWN_1010");
    insertMap((short)0x1011, "CHART_UNKNOWN_1011");
    insertMap((short)0x1012, "CHART_UNKNOWN_1012");
    insertMap((short)0x1013, "CHART_UNKNOWN_1013");
    insertMap((short)0x1014, "CHART_CHART_FORMAT");
    insertMap((short)0x1015, "CHART_LEGEND");
    insertMap((short)0x1016, "CHART_SERIES_LIST");
    insertMap((short)0x1017, "CHART_BAR");
    insertMap((short)0x1018, "CHART_LINE");
    insertMap((short)0x1019, "CHART_PIE");
    insertMap((short)0x101A, "CHART_AREA");
    insertMap((short)0x101B, "CHART_SCATTER");
    insertMap((short)0x101C, "CHART_CHART_LINE");
    insertMap((short)0x101D, "CHART_AXIS");
    insertMap((short)0x101E, "CHART_TICK");
    insertMap((short)0x101F, "CHART_VALUE_RANGE");
    insertMap((short)0x1020, "CHART_CAT_SER_RANGE");
    insertMap((short)0x1021, "CHART_AXIS_LINE_FORMAT");
    insertMap((short)0x1022, "CHART_FORMAT_LINK");
    insertMap((short)0x1023, "CHART_UNKNOWN_1023");
    insertMap((short)0x1024, "CHART_DEFAULT_TEXT");
    insertMap((short)0x1025, "CHART_TEXT");
    insertMap((short)0x1026, "CHART_FONTX");
    insertMap((short)0x1027, "CHART_OBJECT_LINK");
    insertMap((short)0x1028, "CHART_UNKNOWN_1028");
    insertMap((short)0x1029, "CHART_UNKNOWN_1029");
    insertMap((short)0x102A, "CHART_UNKNOWN_102A");
    insertMap((short)0x102B, "CHART_UNKNOWN_102B");
    insertMap((short)0x102C, "CHART_UNKNOWN_102C");
    insertMap((short)0x102D, "CHART_UNKNOWN_102D");
    insertMap((short)0x102E, "CHART_UNKNOWN_102E");
    insertMap((short)0x102F, "CHART_UNKNOWN_102F");
    insertMap((short)0x1030, "CHART_UNKNOWN_1030");
    insertMap((short)0x1031, "CHART_UNKNOWN_1031");
    insertMap((short)0x1032, "CHART_FRAME");
    insertMap((short)0x1033, "CHART_OBJECT_BEGIN");
    insertMap((short)0x1034, "CHART_OBJECT_END");
    insertMap((short)0x1035, "CHART_PLOT_AREA");
    insertMap((short)0x1036, "CHART_UNKNOWN_1036");
    insertMap((short)0x1037, "CHART_UNKNOWN_1037");
    insertMap((short)0x1038, "CHART_UNKNOWN_1038");
    insertMap((short)0x1039, "CHART_UNKNOWN_1039");
    insertMap((short)0x103A, "CHART_3D");
    insertMap((short)0x103B, "CHART_UNKNOWN_103B");
    insertMap((short)0x103C, "CHART_PIC_FORMAT");
    insertMap((short)0x103D, "CHART_DROP_BAR");
    insertMap((short)0x103E, "CHART_RADAR");
    insertMap((short)0x103F, "CHART_SURFACE");
    insertMap((short)0x1040, "CHART_RADAR_AREA");
    insertMap((short)0x1041, "CHART_AXIS_PARENT");
    insertMap((short)0x1042, "CHART_UNKNOWN_1042");
    insertMap((short)0x1043, "CHART_LEGEND_XN");
    insertMap((short)0x1044, "CHART_SHT_PROPS");
    insertMap((short)0x1045, "CHART_SER_TO_CRT");
    insertMap((short)0x1046, "CHART_AXES_USED");
    insertMap((short)0x1047, "CHART_UNKNOWN_1047");
    insertMap((short)0x1048, "CHART_SBASE_REF");
    insertMap((short)0x1049, "CHART_UNKNOWN_1049");
    insertMap((short)0x104A, "CHART_SER_PARENT");
    insertMap((short)0x104B, "CHART_SER_AUX_TREND");
    insertMap((short)0x104C, "CHART_UNKNOWN_104C");
    insertMap((short)0x104D, "CHART_UNKNOWN_104D");
    insertMap((short)0x104E, "CHART_IFMT");
    insertMap((short)0x104F, "CHART_POS");
    insertMap((short)0x1050, "CHART_AI_RUNS");
    insertMap((short)0x1051, "CHART_AI");
    insertMap((short)0x1052, "CHART_UNKNOWN_1052");
    insertMap((short)0x1053, "CHART_UNKNOWN_1053");
    insertMap((short)0x1054, "CHART_UNKNOWN_1054");
    insertMap((short)0x1055, "CHART_UNKNOWN_1055");
    insertMap((short)0x1056, "CHART_UNKNOWN_1056");
    insertMap((short)0x1057, "CHART_UNKNOWN_1057");
    insertMap((short)0x1058, "CHART_UNKNOWN_1058");
    insertMap((short)0x1059, "CHART_UNKNOWN_1059");
    insertMap((short)0x105A, "CHART_UNKNOWN_105A");
    insertMap((short)0x105B, "CHART_SER_AUX_ERR_BAR");
    insertMap((short)0x105C, "CHART_UNKNOWN_105C");
    insertMap((short)0x105D, "CHART_SER_FMT");
    insertMap((short)0x105F, "CHART_3D_DATA_FORM");
    insertMap((short)0x1060, "CHART_FBI");
    insertMap((short)0x1061, "CHART_BOPP_OP");
    insertMap((short)0x1062, "CHART_AXC_EXT");
    insertMap((short)0x1063, "CHART_DATA");
    insertMap((short)0x1064, "CHART_PLOT_GROWTH");
    insertMap((short)0x1065, "CHART_SI_INDEX");
    insertMap((short)0x1066, "CHART_GEL_FRAME");
    insertMap((short)0x1067, "CHART_BOPP_CUSTOM");
  }

  /**
   * One node per distinct record name. The same object is reused wherever that record occurs, so
   * children forms a graph rather than a tree. minSize and maxSize use -1 to mean no size was
   * recorded, which stays true for ROOT.
   */
  static class Element {
    String name;
    Hashtable children = new Hashtable();
    boolean printed = false;
    int minSize = -1;
    int maxSize = -1;
    Element(String elemName ) {
      name = elemName;
    }

    /**
     * The first element stored under a name is kept. Since elements are shared by name, a repeat
     * would be the same object anyway.
     */
    void addChild(String name, Element elem) {
      if (children.containsKey(name))
        return;
      children.put(name, elem);
    }

    /**
     * The first size sets both bounds, and later sizes widen one of them. For example, sizes 8, 4
     * and 12 give minSize 4 and maxSize 12. Only one bound is checked per call, which is enough
     * because minSize never exceeds maxSize.
     */
    void addSize(int size) {
      if (minSize == -1) {
        maxSize = size;
        minSize = size;
      } else if (minSize > size) {
        minSize = size;
      } else if (maxSize < size) {
        maxSize = size;
      }
    }
  }

  /**
   * Global registry of name to Element, filled by createXLElement and read for the sorted flat
   * listing.
   */
  private static final Hashtable sAllElements = new Hashtable();
  private static final Element sRoot = new Element("ROOT");

  /**
   * Looks up or creates the shared element for the type's name, adds this size to its range and
   * links it under parent.
   */
  private static Element createXLElement(Element parent, short type, int size) {
    String childName = lookupType(type);
    Element child = (Element)sAllElements.get(childName);
    if (child == null) {
      child = new Element(childName);
      sAllElements.put(childName, child);
    }
    child.addSize(size);
    parent.addChild(childName, child);
    return child;
  }

  /**
   * Each record starts with a two-byte type and a two-byte payload size, so the next record begins
   * at pos + 4 + size. The stack holds the parents of open BEGIN/END groups. A BEGIN pushes the
   * last record created, which becomes the parent of the records that follow. An END pops it back
   * as the current element and makes the element below it the parent again. For example, A, BEGIN,
   * B, C, END, D puts A and D under ROOT and B and C under A.
   */
  private static void parse(byte[] data, int start, int end) {
    int level = 0;
    Element parentElem = sRoot;
    Element currElem = sRoot;
    Stack stack = new Stack();
    stack.push(currElem);
    for (int pos = start; pos < end;) {
      short type = (short)LE.readUInt16(data, pos);
      int size = LE.readUInt16(data, pos+2);
      int next = pos+4+size; // XL_RECORD type = 2 bytes, XL_RECORD size = 2 bytes
      if (type == (short) 0x1033) { /* BEGIN Tag */
        stack.push(currElem);
        parentElem = currElem;
        // Cleared so that an END right after this BEGIN restores the pushed element from the stack
        // rather than keeping a stale one.
        currElem = null;
        ++level;
      } else if (type == (short) 0x1034) { /* END Tag */
        currElem = (Element)stack.pop();
        parentElem = (Element)stack.peek();
        --level;
      } else {
        currElem = createXLElement(parentElem, type, size);
      }
      pos = next;
    }
    /* Sanity Check */
    if (level != 0)
      Logger.log("ERROR: Record level out of sync: curr="+level+", expected=0", 5);
  }

  /**
   * Parses only the bytes from the block's start to its end offset, adding to the shared
   * statistics.
   */
  public static void parse(BIFFBlock bBlock) {
    byte[] data = bBlock.getData();
    int start = bBlock.getStart();
    int end = bBlock.getEnd();
    parse(data, start, end);
  }

  /**
   * Writes the hierarchy first, which sets the printed flags, and then the sorted flat list.
   * PrintWriter does not throw IOException, so only opening the file can reach the catch.
   */
  public static void printAnalysis(File f) {
    try {
      FileOutputStream fo = new FileOutputStream(f);
      PrintWriter fop = new PrintWriter(fo);
      printElementsHeirachy(fop, sRoot, 0);
      printElements(fop);
      fop.close();
    } catch (java.io.IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Opens the named file with append set to false, so any existing contents are overwritten.
   */
  public static void dumpBinary(BIFFBlock bBlock, String fileName) {
    try {
      FileOutputStream fo = new FileOutputStream(fileName, false);
      PrintWriter fop = new PrintWriter(fo);
      dumpBinary(bBlock, fop);
      fop.close();
    } catch (java.io.IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Prints one entry per record: the name, the size, and then the payload in hex. Bytes are
   * printed in groups of four, with a space before each group, and each line holds 16 bytes.
   * Wrapped lines start with six spaces. On wrap j resets to 0 but the else branch is skipped, so
   * no extra group space is printed there. Each byte is masked to 0-255 and padded to two digits,
   * so 0x0A prints as "0a".
   */
  public static void dumpBinary(BIFFBlock bBlock, PrintWriter out) {
    byte[] data = bBlock.getData();
    int start = bBlock.getStart();
    int end = bBlock.getEnd();
    for (int pos = start; pos < end;) {
      short type = (short)LE.readUInt16(data, pos);
      int size = LE.readUInt16(data, pos+2);
      int next = pos+4+size;
      out.print(lookupType(type));
      out.print(" " + size + ":");
      for (int i = pos+4, j = 0; i < next; ++i, ++j) {
        if (j >= 16) {
          out.println();
          out.print("      ");
          j = 0;
        } else if (j % 4 == 0) {
          out.print(" ");
        }
        int dd = data[i] & 0xff;
        String ss = Long.toHexString( dd );
        if (ss.length() <= 1)
          ss = "0" + ss;
        out.print(ss);
      }
      out.println();
      pos = next;
    }
  }  

  private static void insertMap(short type, String name) {
    sType2Names.put(new Short(type), name);
  }

  /**
   * Types with no entry in the map get a name built from the prefix UNKNOWN_ and the hex form of
   * the type. These names are still tracked as distinct elements.
   */
  private static String lookupType(short type) {
    String name = (String)sType2Names.get(new Short(type));
    if (name == null) {
      name = "UNKNOWN_" + Hex.hex(type);
    }
    return name;
  }

  /**
   * Returns two spaces per level, so level 3 gives six spaces of indent.
   */
  private static String spaces(int n) {
    String s = "";
    for (int i = 0; i < n; ++i) 
      s += "  ";
    return s;
  }

  /**
   * Prints a depth-first view from elem. Because elements are shared, an element already printed
   * is shown again only as its name with " * " and its size range, and is not descended. This also
   * ends recursion on cycles. A size range prints as a single number when min equals max. "End
   * name----" closes only elements that have children.
   */
  private static void printElementsHeirachy(PrintWriter fo, Element elem, int level) {
    int childcount = 0;
    if (elem.printed) {
      {
        fo.print(spaces(level) + elem.name + " * ");
        if (elem.minSize == elem.maxSize)
          fo.println("(" + elem.minSize + ")");
        else
          fo.println("(" + elem.minSize + " - " + elem.maxSize + ")");
      }
      return;
    }
    elem.printed = true;
    {
      fo.print(spaces(level) + elem.name);
      if (elem.minSize == elem.maxSize)
        fo.println(" (" + elem.minSize + ")");
      else
        fo.println(" (" + elem.minSize + " - " + elem.maxSize + ")");
    }
    // childcount is incremented in the loop header, so after the loop it equals the number of
    // children visited.
    for (Enumeration enm = elem.children.elements(); enm.hasMoreElements(); ++childcount) {
      Element child = (Element)enm.nextElement();
      printElementsHeirachy(fo, child, level+1);
    }
    if (childcount > 0) {
      fo.println(spaces(level) + "End " + elem.name + "----");
    }
  }

  /**
   * Copies the registry values into a Vector and sorts them by name with a string comparison. The
   * array is sized from sAllElements, which matches the Vector because both are filled from the
   * same table.
   */
  private static Element[] getSortedElements() {
    Vector elemVec = new Vector();
    for (Enumeration enumElems = sAllElements.elements(); enumElems.hasMoreElements();) {
      elemVec.addElement(enumElems.nextElement());
    }
    oracle.xdo.template.rtf.util.Comparable comp = new oracle.xdo.template.rtf.util.Comparable() {
        public int compare(Object o1, Object o2) {
          Element e1 = (Element)o1, e2 = (Element)o2;
          return e1.name.compareTo(e2.name);
        }
      };
    ObjectSorter.sort(elemVec, comp);
    int i = 0;
    Element[] elems = new XLElementAnalysis.Element[sAllElements.size()];
    for (Enumeration enumElems = elemVec.elements(); enumElems.hasMoreElements();) {
      elems[i] = (Element)enumElems.nextElement();
      ++i;
    }
    return elems;
  }

  /**
   * After a dashed separator, lists every known element in name order with its size range,
   * followed by its direct children, each indented two spaces. The children appear in Hashtable
   * enumeration order, not sorted.
   */
  private static void printElements(PrintWriter fo) {
    Element[] elems = getSortedElements();
    int n = elems.length;
    fo.println("----------");

    for (int i = 0; i < n; ++i) {
      Element elem = elems[i];
      fo.println();
      fo.print(elem.name);
      if (elem.minSize == elem.maxSize)
        fo.println(" (" + elem.minSize + ")");
      else
        fo.println(" (" + elem.minSize + " - " + elem.maxSize + ")");

      for (Enumeration enm = elem.children.elements(); enm.hasMoreElements();) {
        Element child = (Element)enm.nextElement();
        fo.print("  " + child.name);
        if (child.minSize == child.maxSize)
          fo.println(" (" + child.minSize + ")");
        else
          fo.println(" (" + child.minSize + " - " + child.maxSize + ")");
      }
    }
  }
}
