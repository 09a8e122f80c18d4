/*
 * Turns the chart record stream of each sheet in a workbook into a tree of XLElement objects, and
 * returns the XLChart elements found at the top level. The public parse(Workbook) makes an
 * XLContext per sheet and walks its bytes as records, each a 16-bit type, a 16-bit size and a
 * payload. Records 0x1033 and 0x1034 push and pop a stack of open parents. Every other record goes
 * to createXLElement, which uses the static registry sElements to either make a new element or
 * feed the record to an existing one. Elements join the tree late, through addToParent, when the
 * next record arrives or a group closes. The table pb of waiting records is shared by every sheet
 * within one call.
 */
package oracle.xdo.excel.chart;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.excel.user.bimpl.BSheet;

public class XLElementFactory
{
  /**
   * Maps a record type code, boxed as Short, to a display name. The static block fills it, and
   * lookupType2Name reads it for report and error text.
   */
  private static final Hashtable sType2Names = new Hashtable();
  /**
   * Maps a record type code, boxed as Short, to its ElementClass. The first registration of a code
   * wins; registerXLElmClass reports a later one and ignores it.
   */
  private static final Hashtable sElements = new Hashtable();

  /**
   * Registry entry that links one record type to the XLElement subclass that handles it.
   */
  static class ElementClass
  {
    short mType;
    Class mClass;
    /**
     * True means a record of this type starts a new element of mClass. False means the record is
     * extra data for an element of mClass that already exists as an ancestor, or that will be
     * created later.
     */
    boolean mIsMainComponent;

    ElementClass(short type, Class elmClass, boolean isMainComponent)
    {
      mType = type;
      mClass = elmClass;
      mIsMainComponent = isMainComponent;
    }
  }


  /**
   * Several codes map to XLChart, but only 0x1002 creates a chart; the others, such as 0xEC, 0xA0
   * and 0x1044, are parsed into the nearest enclosing XLChart. Likewise 0x1024 and 0x1025 both map
   * to XLTitle, and only 0x1025 creates one.
   */
  static
  {
    registerXLElmClass((short)0xEC,XLChart.class,false);
    registerXLElmClass((short)0xA0, XLChart.class, false);

    registerXLElmClass((short)0x1002, XLChart.class, true);
    registerXLElmClass((short)0x1003, XLSeries.class,true);
    registerXLElmClass((short)0x1006, XLDataFormat.class,true);
    registerXLElmClass((short)0x1015, XLLegend.class,true);
    registerXLElmClass((short)0x101D, XLAxis.class,true);
    registerXLElmClass((short)0x1024, XLTitle.class,false);
    registerXLElmClass((short)0x1025, XLTitle.class, true);
    registerXLElmClass((short)0x1032, XLArea.class, false);

    registerXLElmClass((short)0x1041, XLPlotArea.class, true);
    registerXLElmClass((short)0x1044, XLChart.class, false);
    registerXLElmClass((short)0x1046, XLChart.class, false);
    registerXLElmClass((short)0x1064, XLChart.class,false);

    // These names only label types in output. A code with no entry here is shown as UNKNOWN_ plus
    // its hex form.
    registerType2Name((short)0xEC,"MSODRAWING");
    registerType2Name((short)0x203,"BIFF_NUMBER");
    registerType2Name((short)0xA0,"ZOOM_MAGNIFICATION");
    registerType2Name((short)0x200,"USED_DATA");
    registerType2Name((short)0x1001,"CHART_UNITS");
    registerType2Name((short)0x1002,"CHART_CHART");
    registerType2Name((short)0x1003,"CHART_SERIES");
    registerType2Name((short)0x1004,"CHART_UNKNOWN_1004");
    registerType2Name((short)0x1005,"CHART_UNKNOWN_1005");
    registerType2Name((short)0x1006,"CHART_DATA_FORMAT");
    registerType2Name((short)0x1007,"CHART_LINE_FORMAT");
    registerType2Name((short)0x1008,"CHART_UKNOWN_1008");
    registerType2Name((short)0x1009,"CHART_MARKER_FORMAT");
    registerType2Name((short)0x100A,"CHART_AREA_FORMAT");
    registerType2Name((short)0x100B,"CHART_PIE_FORMAT");
    registerType2Name((short)0x100C,"CHART_ATTACHED_LABEL");
    registerType2Name((short)0x100D,"CHART_SERIES_TEXT");
    registerType2Name((short)0x100E,"CHART_UNKNOWN_100E");
    registerType2Name((short)0x100F,"CHART_UNKNOWN_100F");
    registerType2Name((short)0x1010,"CHART_UNKNOWN_1010");
    registerType2Name((short)0x1011,"CHART_UNKNOWN_1011");
    registerType2Name((short)0x1012,"CHART_UNKNOWN_1012");
    registerType2Name((short)0x1013,"CHART_UNKNOWN_1013");
    registerType2Name((short)0x1014,"CHART_CHART_FORMAT");
    registerType2Name((short)0x1015,"CHART_LEGEND");
    registerType2Name((short)0x1016,"CHART_SERIES_LIST");
    registerType2Name((short)0x1017,"CHART_BAR");
    registerType2Name((short)0x1018,"CHART_LINE");
    registerType2Name((short)0x1019,"CHART_PIE");
    registerType2Name((short)0x101A,"CHART_AREA");
    registerType2Name((short)0x101B,"CHART_SCATTER");
    registerType2Name((short)0x101C,"CHART_CHART_LINE");
    registerType2Name((short)0x101D,"CHART_AXIS");
    registerType2Name((short)0x101E,"CHART_TICK");
    registerType2Name((short)0x101F,"CHART_VALUE_RANGE");
    registerType2Name((short)0x1020,"CHART_CAT_SER_RANGE");
    registerType2Name((short)0x1021,"CHART_AXIS_LINE_FORMAT");
    registerType2Name((short)0x1022,"CHART_FORMAT_LINK");
    registerType2Name((short)0x1023,"CHART_UNKNOWN_1023");
    registerType2Name((short)0x1024,"CHART_DEFAULT_TEXT");
    registerType2Name((short)0x1025,"CHART_TEXT");
    registerType2Name((short)0x1026,"CHART_FONTX");
    registerType2Name((short)0x1027,"CHART_OBJECT_LINK");
    registerType2Name((short)0x1028,"CHART_UNKNOWN_1028");
    registerType2Name((short)0x1029,"CHART_UNKNOWN_1029");
    registerType2Name((short)0x102A,"CHART_UNKNOWN_102A");
    registerType2Name((short)0x102B,"CHART_UNKNOWN_102B");
    registerType2Name((short)0x102C,"CHART_UNKNOWN_102C");
    registerType2Name((short)0x102D,"CHART_UNKNOWN_102D");
    registerType2Name((short)0x102E,"CHART_UNKNOWN_102E");
    registerType2Name((short)0x102F,"CHART_UNKNOWN_102F");
    registerType2Name((short)0x1030,"CHART_UNKNOWN_1030");
    registerType2Name((short)0x1031,"CHART_UNKNOWN_1031");
    registerType2Name((short)0x1032,"CHART_FRAME");
    registerType2Name((short)0x1033,"CHART_OBJECT_BEGIN");
    registerType2Name((short)0x1034,"CHART_OBJECT_END");
    registerType2Name((short)0x1035,"CHART_PLOT_AREA");
    registerType2Name((short)0x1036,"CHART_UNKNOWN_1036");
    registerType2Name((short)0x1037,"CHART_UNKNOWN_1037");
    registerType2Name((short)0x1038,"CHART_UNKNOWN_1038");
    registerType2Name((short)0x1039,"CHART_UNKNOWN_1039");
    registerType2Name((short)0x103A,"CHART_3D");
    registerType2Name((short)0x103B,"CHART_UNKNOWN_103B");
    registerType2Name((short)0x103C,"CHART_PIC_FORMAT");
    registerType2Name((short)0x103D,"CHART_DROP_BAR");
    registerType2Name((short)0x103E,"CHART_RADAR");
    registerType2Name((short)0x103F,"CHART_SURFACE");
    registerType2Name((short)0x1040,"CHART_RADAR_AREA");
    registerType2Name((short)0x1041,"CHART_AXIS_PARENT");
    registerType2Name((short)0x1042,"CHART_UNKNOWN_1042");
    registerType2Name((short)0x1043,"CHART_LEGEND_XN");
    registerType2Name((short)0x1044,"CHART_SHT_PROPS");
    registerType2Name((short)0x1045,"CHART_SER_TO_CRT");
    registerType2Name((short)0x1046,"CHART_AXES_USED");
    registerType2Name((short)0x1047,"CHART_UNKNOWN_1047");
    registerType2Name((short)0x1048,"CHART_SBASE_REF");
    registerType2Name((short)0x1049,"CHART_UNKNOWN_1049");
    registerType2Name((short)0x104A,"CHART_SER_PARENT");
    registerType2Name((short)0x104B,"CHART_SER_AUX_TREND");
    registerType2Name((short)0x104C,"CHART_UNKNOWN_104C");
    registerType2Name((short)0x104D,"CHART_UNKNOWN_104D");
    registerType2Name((short)0x104E,"CHART_IFMT");
    registerType2Name((short)0x104F,"CHART_POS");
    registerType2Name((short)0x1050,"CHART_AI_RUNS");
    registerType2Name((short)0x1051,"CHART_AI");
    registerType2Name((short)0x1052,"CHART_UNKNOWN_1052");
    registerType2Name((short)0x1053,"CHART_UNKNOWN_1053");
    registerType2Name((short)0x1054,"CHART_UNKNOWN_1054");
    registerType2Name((short)0x1055,"CHART_UNKNOWN_1055");
    registerType2Name((short)0x1056,"CHART_UNKNOWN_1056");
    registerType2Name((short)0x1057,"CHART_UNKNOWN_1057");
    registerType2Name((short)0x1058,"CHART_UNKNOWN_1058");
    registerType2Name((short)0x1059,"CHART_UNKNOWN_1059");
    registerType2Name((short)0x105A,"CHART_UNKNOWN_105A");
    registerType2Name((short)0x105B,"CHART_SER_AUX_ERR_BAR");
    registerType2Name((short)0x105C,"CHART_UNKNOWN_105C");
    registerType2Name((short)0x105D,"CHART_SER_FMT");
    registerType2Name((short)0x105F,"CHART_3D_DATA_FORM");
    registerType2Name((short)0x1060,"CHART_FBI");
    registerType2Name((short)0x1061,"CHART_BOPP_OP");
    registerType2Name((short)0x1062,"CHART_AXC_EXT");
    registerType2Name((short)0x1063,"CHART_DATA");
    registerType2Name((short)0x1064,"CHART_PLOT_GROWTH");
    registerType2Name((short)0x1065,"CHART_SI_INDEX");
    registerType2Name((short)0x1066,"CHART_GEL_FRAME");
    registerType2Name((short)0x1067,"CHART_BOPP_CUSTOM");

  }

  private static void registerType2Name(short type, String name)
  {
    // A second put for the same code replaces the first name. Keys are boxed Short, so lookups
    // must also use Short, because an Integer key would never match.
    sType2Names.put(new Short(type),name);
  }


  //********************************************************
  // Get shortcut class name. Used in report
  //********************************************************
  protected static String getShortClassName(Object obj)
  {
    // When obj is itself a Class its own name is used, otherwise its runtime class. The package
    // prefix is cut at the last dot, so oracle.xdo.excel.chart.XLAxis becomes XLAxis, and a name
    // with no dot stays unchanged. A null argument yields CLASS_NULL.
    String clsName = "CLASS_NULL";
    if (obj != null)
    {
      if(obj instanceof Class)
      {
        clsName = ((Class)obj).getName();
      }
      else
      {
        clsName = obj.getClass().getName();
      }

      int n = clsName.lastIndexOf(".");
      if(n > 0)
      {
        clsName = clsName.substring(n+1);
      }
    }

    return clsName;
  }

  protected static String lookupType2Name(short type)
  {
    // Registered codes return their name, so 0x1033 gives CHART_OBJECT_BEGIN. Any other code gives
    // UNKNOWN_ followed by Hex.hex of the code.
    String name = (String)sType2Names.get(new Short(type));
    if(name == null)
    {
      name = "UNKNOWN_"+Hex.hex(type);
    }

    return name;
  }

  protected static int convertInt2Int(int val, int[] map)
  {
    // Translates val through the lookup table map. Both an index out of range and a negative entry
    // end in a RuntimeException, so a -1 entry marks an unsupported value. With map {2,-1,5}: val
    // 0 gives 2, while val 1 and val 3 both throw.
    int     rc = -1;
    if((val >= 0) && (val < map.length))
    {
      rc = map[val];
    }
    if(rc < 0)
    {
      throw new RuntimeException("XLElementfactory.convertInt2Int: val="+val+", rc="+rc);
    }
    return rc;
  }

  private static XLElement createXLElement(Hashtable pb,
                                           XLContext cntx,
                                           XLElement parent,
                                           XLElement prev,
                                           short type,
                                           byte[] data,
                                           int start,
                                           int end)
  {
    // Decides which element receives one record, whose payload lies between start and end. The pb
    // table holds, per element class, records that arrived while no element of that class was in
    // the ancestor chain.
    XLElement elem=null;
    ElementClass mapObj = (ElementClass)sElements.get(new Short(type));
    if(mapObj != null)
    {
      if(!mapObj.mIsMainComponent)
      {
        // For a non-main type, ancestors are searched upward from parent. The first instance of
        // mClass parses the record and is returned as the current element, so no new node is made.
        XLElement p = parent;
        while(p != null)
        {
          if(mapObj.mClass.isInstance(p))
          {
            p.parse(prev, type, data, start, end);
            elem = p;
            break;
          }
          p = p.getParent();
        }
        // No ancestor of that class exists, so the record is wrapped in an XLUnknowElement and
        // queued in pb under mClass. The belong flag is set so that addToParent never puts this
        // wrapper into the tree. It waits to be replayed when the next main element of that class
        // is created.
        if(elem == null)
        {
          Vector parseVec = (Vector)pb.get(mapObj.mClass);
          if(parseVec == null)
          {
            parseVec = new Vector();
            pb.put(mapObj.mClass, parseVec);
          }
          elem = new XLUnknowElement();
          elem.setContext(cntx);
          elem.setParent(parent);
          elem.setPrevious(prev);
          elem.setBelongFlag(true);
          elem.parse(prev, type, data, start, end);
          parseVec.addElement(elem);
        }
      }
      else
      {
        try
        {
          // newInstance needs a no-argument constructor that it can reach.
          elem = (XLElement) mapObj.mClass.newInstance();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
          err.println("Class '" + mapObj.mClass.getName() + "' doesn't have a constructor().");
        }
        elem.setContext(cntx);
        elem.setParent(parent);
        elem.setPrevious(prev);
        elem.parse(prev, type, data, start, end);

        // Queued records are replayed in arrival order, each with its original previous element.
        // The queue is then cleared, so each record is used once. Because pb is shared across
        // sheets, records queued on one sheet can be replayed into an element created on a later
        // sheet.
        Vector parseVec = (Vector)pb.get(mapObj.mClass);
        if(parseVec != null)
        {
          int n = parseVec.size();
          for(int i=0;i<n;i++)
          {
            XLUnknowElement uelem = (XLUnknowElement)parseVec.elementAt(i);
            elem.parse(uelem.getPrevious(),
              uelem.getType(),
              uelem.getData(),
              uelem.getStart(),
              uelem.getEnd());
          }
          parseVec.removeAllElements();
        }
      }
    }

    // Only types with no registry entry reach this branch normally. They become a plain
    // XLUnknowElement, which joins the tree like any other element.
    if(elem == null)
    {
      elem = new XLUnknowElement();
      elem.setContext(cntx);
      elem.setParent(parent);
      elem.setPrevious(prev);
      elem.parse(prev, type, data, start, end);
    }

    return elem;
  }

  private static void registerXLElmClass(short type, Class clz, boolean isMainComponent)
  {
    // Keeps the first registration of a type and reports a duplicate code by its name instead of
    // replacing the entry.
    ElementClass ec = new ElementClass(type, clz, isMainComponent);
    Short key = new Short(type);
    if(!sElements.containsKey(key))
    {
      sElements.put(key, ec);
    }
    else
    {
      err.println("ERROR:XLElementFactory.registerXLElmClass Duplicate key "+lookupType2Name(key.shortValue()));
    }
  }


  private static void parse(Hashtable pb,
                            Vector charts,
                            XLContext cntx,
                            byte[] data,
                            int start,
                            int end)
  {
    // Walks the records from start to end. The stack holds the owners of open groups. The
    // synthetic root collects the top-level elements, which are then filtered for charts.
    short type;
    int size;
    int level=0;

    Stack stack = new Stack();

    XLUnknowElement root = new XLUnknowElement();

    XLElement prev=null;
    XLElement parent=root;
    XLElement curr=null;

    stack.push(parent);
    int pos=start;
    int next;
    while(pos<end)
    {
      // Record header: the type and the size are each read as 16-bit values, and the payload lies
      // in [pos+4, next). For example, size 6 at pos 100 gives payload 104..110 and a next record
      // at 110.
      type = (short)LE.readUInt16(data, pos);
      size = LE.readUInt16(data,pos+2);
      next = pos+4+size;
      prev = curr;
      // 0x1033 = CHART_OBJECT_BEGIN
      if(type == 0x1033)
      {
        // Begin record: the last element read becomes the parent of the records that follow. curr
        // is cleared, so the first child's previous element is null.
        stack.push(curr);
        parent = curr;
        curr = null;
        level++;
      }
      // 0x1034 = CHART_OBJECT_END
      else if(type == 0x1034)
      {
        // End record: the group's last child is attached first. The group owner is then popped
        // back into curr, parent is restored from the stack top, and the owner itself is attached.
        // For records A, BEGIN, B, END, B goes under A and then A goes under root.
        addToParent(curr, null);

        curr = (XLElement)stack.pop(); parent = (XLElement)stack.peek();
        level--;
        addToParent(curr, null);
      }
      else
      {
        // Ordinary record: the previous element is attached before the next one is created.
        // Elements therefore join the tree in record order.
        addToParent(prev, null);
        curr = createXLElement(pb, cntx, parent, prev, type, data, pos+4, next);
        // createXLElement always sets a parent from the stack, so a null here means the stack top
        // held no element.
        if(curr.getParent()==null)
        {
          err.println("ERROR: This is an error related to parent!!!");
        }
      }
      pos = next;
    }
    // Attaches the last element when the stream ends outside a closing record.
    addToParent(curr, null);

    // level counts begin records not yet closed, so a nonzero value means begin and end records
    // were not balanced.
    if(level != 0)
    {
      err.println("ERROR: Record level out of sync: curr="+level+", expected=0");
    }

    // Only direct children of root that are XLChart are collected. A chart nested inside another
    // element is not returned here.
    Enumeration enumObjs = root.getChildren();
    Object elem;

  // add all chart object to list
    while(enumObjs.hasMoreElements())
    {
      elem = enumObjs.nextElement();

      if(elem instanceof XLChart)
      {
        charts.addElement(elem);
      }
    }
  }

  private static void addToParent(XLElement elem, XLElement parent)
  {
    // The belong flag stops an element from being attached twice. For example, an ancestor that
    // took a non-main record becomes curr, gets attached when the next record arrives, and is then
    // skipped when its group closes. Queued wrappers also carry the flag, so they never enter the
    // tree.
    if(elem != null && !elem.getBelongFlag())
    {
      elem.setBelongFlag(true);
      addToParentLowLevel(elem, parent);
    }
  }

  private static void addToParentLowLevel(XLElement elem, XLElement parent)
  {
    // Starts from parent, or from elem's own parent when parent is null, and climbs until some
    // element accepts elem through addChild. That element also records elem through addKid and
    // becomes its parent. If no ancestor accepts, elem stays out of the tree.
    XLElement p = parent;
    if(p == null)
    {
      p = elem.getParent();
    }
    while(p != null)
    {
      if(p.addChild(elem))
      {
        p.addKid(elem);
        elem.setParent(p);
        break;
      }
      p = p.getParent();
    }
  }

  //************************************************************
  // parse XL objects
  //************************************************************
  public static XLChart[] parse(Workbook wb)
  {
    // Each sheet gets its own XLContext, but all sheets share one pb and one chart list. Charts
    // therefore come back in sheet order and, within a sheet, in stream order. Every sheet must be
    // a BSheet for the cast to succeed.
    XLChart[] chartArr;
    XLContext context;

    int i;
    int sheetCount = wb.getNumberOfSheets();

    Vector charts = new Vector();
    Hashtable pb = new Hashtable();
    BSheet bsh;
    for(i=0;i<sheetCount;i++)
    {
      bsh = ((BSheet)wb.getSheet(i));
      context = new XLContext(wb, bsh);
      parse(pb, charts, context);
    }

    // Copies the list into a typed array, which is empty when no sheet has a top-level chart.
    int chartCount = charts.size();
    chartArr = new XLChart[chartCount];

    for(i=0;i<chartCount;i++)
    {
      chartArr[i] = (XLChart)charts.elementAt(i);
    }

    return chartArr;
  }

  private static void parse(Hashtable pb, Vector charts, XLContext cntx)
  {
    // The byte range comes from the sheet's context, and the record walk stays within start and
    // end.
    byte[] data = cntx.getData();
    int start = cntx.getDataStart();
    int end = cntx.getDataEnd();
    parse(pb, charts, cntx, data, start, end);
  }

  final static String parseFlags(int flag, int[] mask, String[] names)
  {
    // Builds text such as {A,C}, listing names[i] for each mask bit set in flag. For example, flag
    // 5 with mask {1,2,4} and names {A,B,C} gives {A,C}. Only AND results above zero count. names
    // must be at least as long as mask. The comma test works because only the opening brace comes
    // before the first name.
    StringBuffer sb = new StringBuffer(256);
    sb.append("{");
    for(int i=0;i<mask.length;i++)
    {
      if((flag & mask[i]) > 0)
      {
        if(sb.length() > 1)
        {
            sb.append(",");
        }
        sb.append(names[i]);
      }
    }
    sb.append("}");

    return sb.toString();
  }

  public static void redoAddChild(XLElement parent, XLElement child)
  {
    // Re-attaches every descendant of child, depth first, each by climbing from parent until an
    // element accepts it. child itself is not re-attached, only its children and their children.
    // child and all of its descendants must be XLUnknowElement for the casts. The belong flag is
    // not checked here.
    if(child == null)
    {
      return;
    }
    XLUnknowElement elem = (XLUnknowElement)child;
    XLUnknowElement kid;
    Enumeration enm = elem.getChildren();
    while(enm.hasMoreElements())
    {
      kid = (XLUnknowElement)enm.nextElement();
      addToParentLowLevel(kid, parent);
      redoAddChild(parent, kid);
    }
  }

  static PrintStream out = null;
  static PrintStream err=null;
}
