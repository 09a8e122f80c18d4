/*
 * Lays out the rows of a repeating PDF form region: data entries keyed by field name are placed
 * below the body start field, spread over as many pages as they need, drawn as text into new
 * content streams and attached to the template page and the pages after it. The constructor builds
 * per-group layout tables (fill flags, row numbers, gaps to a reference line, label defaults) and
 * may reorder the data. composePages then places, draws and attaches everything. The data table,
 * extraInfoStorage, pageNumberStorage and mNeedDefaultTTFStorage are parallel by entry index:
 * calculateCoord4EachData fills them in order, and removeCurrentData shrinks them together while
 * createContents consumes entries.
 */
package oracle.xdo.template.pdf;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.template.pdf.duplicate.PageDuplicate;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * Repeatable groups are the repeatableInfo keys made of T1_G followed by an integer;
 * getGroupRowTable builds these names from 1 upward, and needNewRow parses the number back to
 * compare group order.
 */
public class RepeatEngine {
  public static final String RCS_ID = "$Header$";
  /**
   * Registers RCS_ID for this package with VersionInfo when the class is initialized.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,
      "oracle.xdo.template.pdf");
  private PDFParser pdfParser = null;
  /**
   * Object table from object key to object text; pages are read from it and written back to it as
   * strings.
   */
  private Hashtable objectStorage = null;
  /**
   * objectNumbers and reuseNumbers are read by index: the reuse number at a key's position in
   * objectNumbers is the second number of that object's indirect reference.
   */
  private Vector objectNumbers = null;
  private Vector reuseNumbers = null;
  private PDFObjectDictionary pdfObjectDictionary = null;
  /**
   * Maps a group name, or BODY_START / BODY_END, to a field name, one entry per field; a group
   * name repeats once for each of its fields, so lookups by group use indexOf with a start
   * position.
   */
  private XDOTable repeatableInfo = null;
  /**
   * Fill flags keyed by field name for the fields of T1_G groups, in repeatableInfo order; a flag
   * is "true" once the field has a value in the row being laid out.
   */
  private XDOTable repeatableGroupInfo = null; //True-false
  /**
   * Ordered data entries in which a field name repeats once per data row; after getHeightValue
   * each value is either a String or a Vector of wrapped lines.
   */
  private XDOTable mXMLDataTable = null; // FieldName:FieldValue
  private XDOTable moveableDataTable = null; // FieldName:FieldValue
  /**
   * addMoveableData reads the values as Float vertical offsets below its start position.
   */
  private XDOTable moveableFieldInfo = null; // FieldName:FieldShortDesc
  /**
   * Field name to the reference y minus the field's bottom coordinate, as computed in
   * getGapBetweenGroups.
   */
  private XDOTable fieldHeightGapInfo = null; // FieldName:Gap
  /**
   * One entry per data entry: the key is the page index where the entry starts and the value is
   * the number of pages it spans.
   */
  private XDOTable pageNumberStorage = null; // CurrentPageNumber:TotalPageNumber
  private XDOTable groupRowTable = null; // GroupName:Row
  /**
   * Start y coordinate of each data entry, parallel to mXMLDataTable.
   */
  private Vector extraInfoStorage = null;
  /**
   * Content stream of each output page, indexed by page from the duplicated page onward.
   */
  private Vector contentStorage = null;
  private FontController mFontCtr = null; // FontController Object
  private Hashtable fieldTable = null;
  /**
   * Coordinate strings of the BODY_START and BODY_END widgets on the first template page; element
   * 1 of the first is where each page's content starts, and element 3 of the second is the lowest
   * y that content may reach.
   */
  private String[] topBCoordInfo = null;
  private String[] bottomBCoordInfo = null;
  private Hashtable groupLabelCache = null;
  /**
   * Page keys of the template pages that hold repeatable groups, in the order their groups are
   * met; getGroupRowTable fills this.
   */
  private Vector mTemplatePageKeys = null;
  /**
   * Field names after whose entry the next row is forced onto a new page; may be null.
   */
  private Vector mPageBreakFields = null;
  private Hashtable mDefaultTTFTable = null;
  /**
   * One Boolean per data entry telling whether its text is drawn with the default TTF.
   */
  private Vector mNeedDefaultTTFStorage = null;
  /**
   * Set once any entry needs the default TTF, so that getFontInfoUsed adds that font to the page
   * resources.
   */
  private boolean m_IsDefaultTTFUsed = false;
  private Locale mLocale = null;
  private TimeZone mTimeZone = null;

  public RepeatEngine(PDFParser p_pdfParser, XDOTable p_newFormInfo)
    throws Exception {
    this(p_pdfParser, null, p_newFormInfo, null, null, (TimeZone) null);
  }

  /**
   * Takes field info, data and page-break fields from the RepeatObject with no time zone;
   * formatting then falls back to the default time zone.
   */
  public RepeatEngine(PDFParser p_pdfParser, RepeatObject p_RepeatObject,
    XDOTable p_moveableDataTable, XDOTable p_moveableFieldInfo,
    FontController p_FontController) throws Exception {
    this(p_pdfParser, p_RepeatObject.getRepeatableFieldInfo(),
      p_RepeatObject.getRepeatableFieldData(),
      p_RepeatObject.getPageBreakFields(), p_moveableDataTable,
      p_moveableFieldInfo, p_FontController, (TimeZone) null);
  }

  public RepeatEngine(PDFParser p_pdfParser, RepeatObject p_RepeatObject,
    XDOTable p_moveableDataTable, XDOTable p_moveableFieldInfo,
    FontController p_FontController, TimeZone p_TimeZone) throws Exception {
    this(p_pdfParser, p_RepeatObject.getRepeatableFieldInfo(),
      p_RepeatObject.getRepeatableFieldData(),
      p_RepeatObject.getPageBreakFields(), p_moveableDataTable,
      p_moveableFieldInfo, p_FontController, p_TimeZone);
  }

  /**
   * No page-break fields and no time zone.
   */
  public RepeatEngine(PDFParser p_pdfParser, XDOTable p_RepeatableFieldInfo,
    XDOTable p_newFormInfo, XDOTable p_moveableDataTable,
    XDOTable p_moveableFieldInfo, FontController p_FontController)
    throws Exception {
    this(p_pdfParser, p_RepeatableFieldInfo, p_newFormInfo, null,
      p_moveableDataTable, p_moveableFieldInfo, p_FontController,
      (TimeZone) null);
  }

  /**
   * The order of the steps below matters: the group row table records the template page keys that
   * the gap computation reads, and both the labels and the reordering rewrite mXMLDataTable using
   * tables built before them.
   */
  public RepeatEngine(PDFParser p_pdfParser, XDOTable p_RepeatableFieldInfo,
    XDOTable p_newFormInfo, Vector pageBreakFields,
    XDOTable p_moveableDataTable, XDOTable p_moveableFieldInfo,
    FontController p_FontController, TimeZone p_TimeZone) throws Exception {
    super();
    this.pdfParser = p_pdfParser;
    this.mXMLDataTable = p_newFormInfo;
    this.moveableDataTable = p_moveableDataTable;
    this.moveableFieldInfo = p_moveableFieldInfo;
    this.mPageBreakFields = pageBreakFields;
    this.mTimeZone = p_TimeZone;

    // The object table and both number lists come from the parser; composePages writes updated
    // pages into objectStorage, and getFontInfoUsed builds font references from the number lists.
    objectStorage = pdfParser.getObjectStorage();
    objectNumbers = pdfParser.getObjectNumbers();
    reuseNumbers = pdfParser.getReuseNumbers();

    pdfObjectDictionary = new PDFObjectDictionary(pdfParser);
    // fieldTable maps each field name to a Hashtable of its properties, such as BaseFontName,
    // FontSize, FieldCoordinate, FieldKey and WidgetKeys.
    fieldTable = pdfParser.getFormCollector().getFieldInfo();
    // repeatableInfo must be set before the font size adjustment that follows, because that
    // adjustment walks its field names.
    repeatableInfo = p_RepeatableFieldInfo;

    /**
    * support auto font size tuning
    *
    */
    adjustAutoFontSize(fieldTable, repeatableInfo);
    extraInfoStorage = new Vector();
    contentStorage = new Vector();
    pageNumberStorage = new XDOTable();
    if (p_FontController != null) {
      mFontCtr = p_FontController;
    } else {
      // A new FontController is created when none is given; its locale also sets mLocale below.
      mFontCtr = new FontController();
    }
    mLocale = LocaleUtil.getLocale(mFontCtr.getLocale());
    // Fields whose base font is a TTF known to the controller get that TTF's font key and alias
    // before any layout step reads them.
    fieldTable = applyTTFDef(fieldTable, mFontCtr);

    // Fill flags come first. getGroupRowTable follows and also records mTemplatePageKeys, and only
    // then are the gaps computed, because getGapBetweenGroups reads mTemplatePageKeys.
    repeatableGroupInfo = getRepeatableGroupInfo();
    groupRowTable = getGroupRowTable();
    fieldHeightGapInfo = getGapBetweenGroups();

    /**
    * For adding label data
    */
    groupLabelCache = getLabelFields();

    // Labels are merged only when at least one repeatable field carries a non-empty default
    // FieldValue.
    if (groupLabelCache != null && groupLabelCache.size() > 0) {
      addLabels();
    }

    /**
    * For Maintaining Order
    */
    if (isKeepOrder() && groupRowTable.size() > 1) {
      // Reordering needs keep_order set to yes on the BODY_START field and more than one group,
      // since a single group has no order across groups to restore.
      reArrangeData();
    }
  }

  /**
   * apply specified TTF Infomation
   *
   */
  private Hashtable applyTTFDef(Hashtable hash, FontController fontCtrl) {
    String tmpFontName = null;
    Hashtable fieldInfo = null;
    Hashtable fieldTable = hash;
    FontController fontController = fontCtrl;

    // The keys are field names; tmpFontName holds the field name until it is replaced by the
    // field's BaseFontName. The field tables are changed in place and the same Hashtable is
    // returned.
    for (Enumeration e = fieldTable.keys(); e.hasMoreElements();) {
      tmpFontName = (String) e.nextElement();
      fieldInfo = (Hashtable) fieldTable.get(tmpFontName);
      tmpFontName = (String) fieldInfo.get("BaseFontName");

      // Only FontKey and FontName are replaced; BaseFontName stays, so font metrics are still
      // looked up by the base name.
      if (fontController.isTTFUsed(tmpFontName)) {
        fieldInfo.put("FontKey", fontController.getTTFKey(tmpFontName));
        fieldInfo.put("FontName", fontController.getTTFAliasName(tmpFontName));
      }
    }

    return fieldTable;
  }

  /**
   * Reads keep_order from the FieldShortDesc of the BODY_START field; any failed lookup, such as a
   * missing field or description, is logged and counts as not keeping order.
   */
  private boolean isKeepOrder() {
    boolean resultFlag = false;
    String keepOrderValue = null;
    Hashtable repeatableField = null;
    Hashtable repeatableGroupField = null;

    try {
      String bodyStart = repeatableInfo.getValue("BODY_START");
      repeatableField = (Hashtable) fieldTable.get(bodyStart);
      repeatableGroupField = (Hashtable) repeatableField.get("FieldShortDesc");
      keepOrderValue = (String) repeatableGroupField.get("keep_order");

      if ((keepOrderValue != null) && ("yes".equalsIgnoreCase(keepOrderValue))) {
        resultFlag = true;
      }
    } catch (Exception e) {
      Logger.log(e);
    }

    return resultFlag;
  }

  /**
   * Rebuilds the data table with label values inserted. Consecutive entries of one group form a
   * row, and a row ends when the group changes or a field already in the row appears again. At the
   * end of each row, that group's label fields that the row lacks are appended after the row's
   * data. Example: group G1 with fields A and B and label L, data A, B, A, B gives A, B, L, A, B,
   * L.
   */
  private void addLabels() {
    XDOTable tmpTable = new XDOTable();
    Vector keysVector = mXMLDataTable.getKeys();
    int size = keysVector.size();
    String tmpValue = null;
    String tmpGroupName = null;
    String tmpGroupName1 = null;
    Vector curRow = new Vector(10);

    try {
      for (int i = 0; i < size; i++) {
        tmpValue = (String) keysVector.elementAt(i);
        tmpGroupName = getGroupName(tmpValue);

        // Entries whose field has an empty group name are not copied into the rebuilt table.
        if ((tmpGroupName == null) || ("".equals(tmpGroupName))) {
          continue;
        }

        if (tmpGroupName1 != null) {
          if (!tmpGroupName1.equals(tmpGroupName)) {
            insertLabels(tmpGroupName1, curRow, tmpTable);

            curRow = new Vector();
            tmpGroupName1 = tmpGroupName;
          } else if (curRow.indexOf(tmpValue) != -1) {
            insertLabels(tmpGroupName1, curRow, tmpTable);

            curRow = new Vector();
          }
        } else {
          tmpGroupName1 = tmpGroupName;
        }

        // getValue(i) reads by position, so the value stays paired with its key even when field
        // names repeat.
        tmpTable.addFieldInfo(tmpValue, mXMLDataTable.getValue(i));
        curRow.addElement(tmpValue);
      }
    } catch (Exception e) {
      Logger.log(e);
    } finally {
      // The last row is flushed here, even when the loop stopped on an exception, so its labels
      // are still added.
      if (tmpGroupName1 != null) {
        insertLabels(tmpGroupName1, curRow, tmpTable);
      }
    }

    mXMLDataTable = null;
    mXMLDataTable = tmpTable;
  }

  /**
   * Appends the label values of p_groupName for each label field not already in p_curRow, so a
   * field that has data keeps its data value; labels come out in Hashtable enumeration order.
   */
  private void insertLabels(String p_groupName, Vector p_curRow,
    XDOTable p_tmpTable) {
    String tmpKey = null;
    Hashtable h = null;
    XDOTable tmpTab = p_tmpTable;
    String groupName = p_groupName;
    Vector curRow = p_curRow;

    h = (Hashtable) groupLabelCache.get(groupName);

    // A group without label fields gets nothing appended.
    if (h == null) {
      return;
    }

    Enumeration e = h.keys();

    while (e.hasMoreElements()) {
      tmpKey = (String) e.nextElement();

      if (curRow.indexOf(tmpKey) == -1) {
        tmpTab.addFieldInfo(tmpKey, (String) h.get(tmpKey));
      }
    }
  }

  /**
   * Collects the default values of repeatable fields into a table of group name to (field name to
   * FieldValue); fields whose FieldValue is null or empty are not labels.
   */
  private Hashtable getLabelFields() {
    Hashtable h = new Hashtable(10, 1.0F);
    XDOTable t1 = new XDOTable();

    String tmpFValue = null;
    String tmpKeyval = null;
    String tmpGroupName = null;
    Vector tmpValuesVector = repeatableInfo.getValues();
    int size = tmpValuesVector.size();

    Hashtable h2 = null;

    for (int i = 0; i < size; i++) {
      tmpKeyval = (String) tmpValuesVector.elementAt(i);
      tmpFValue = (String) ((Hashtable) fieldTable.get(tmpKeyval)).get(
          "FieldValue");

      if ((tmpFValue == null) || ("".equals(tmpFValue))) {
        continue;
      }

      tmpGroupName = getGroupName(tmpKeyval);
      h2 = (Hashtable) h.get(tmpGroupName);

      if (h2 != null) {
        h2.put(tmpKeyval, tmpFValue);
      } else {
        Hashtable t = new Hashtable(5, 1.0F);
        t.put(tmpKeyval, tmpFValue);
        h.put(tmpGroupName, t);
      }
    }

    return h;
  }

  /**
   * Returns the group of the first repeatableInfo entry whose field is p_fieldName; a field that
   * is not in repeatableInfo gives index -1, and elementAt then throws.
   */
  private String getGroupName(String p_fieldName) {
    Vector names = repeatableInfo.getKeys();
    Vector fields = repeatableInfo.getValues();

    return (String) names.elementAt(fields.indexOf(p_fieldName));
  }

  /**
   * Delegates to KeepOrderStorage, which takes the group order from groupRowTable and the field
   * count from repeatableGroupInfo.
   */
  private void reArrangeData() {
    KeepOrderStorage storage = new KeepOrderStorage(repeatableInfo,
        repeatableGroupInfo, groupRowTable);
    mXMLDataTable = storage.reArrangeData(mXMLDataTable);
    storage = null;
  }

  /**
   * support auto font size tuning
   *
   */
  private void adjustAutoFontSize(Hashtable p_fieldtable, XDOTable p_repTb) {
    try {
      Vector repValues = p_repTb.getValues();
      int keysize = repValues.size();
      Integer newIntgSize = new Integer(10);

      for (int i = 0; i < keysize; i++) {
        Hashtable tempFldTbl = (Hashtable) p_fieldtable.get(repValues.elementAt(
              i));

        // A size of 2 or less is replaced by 10; a failure, such as a field without FontSize, is
        // logged and leaves the remaining fields unchanged.
        if (((Integer) tempFldTbl.get("FontSize")).intValue() <= 2) {
          tempFldTbl.put("FontSize", newIntgSize);
        }
      }
    } catch (Exception e) {
      Logger.log("RepeatEngine.adjustAutoFontSize caused exception", 1);
    }
  }

  /**
   * Logs the gap of every field in the table between start and end markers.
   */
  private void printFieldHeightGapInfo(XDOTable p_table) {
    Logger.log(
      "<---------------- START : Field Height Gap Info -------------------->",
      1);

    XDOTable table = p_table;
    Vector keys = table.getKeys();

    for (int i = 0; i < keys.size(); i++) {
      String name = (String) keys.elementAt(i);
      Logger.log("FieldName -> " + name + " , Gap -> " +
        table.getObject(i).toString(), 1);
    }

    Logger.log(
      "<---------------- END : Field Height Gap Info -------------------->",
      1);
  }

  /**
   * get page widget keys from pdf object
   */
  private XDOTable getPageWidgetKeys() throws Exception {
    XDOTable pageWidgetKeys = null;

    try {
      String fieldName = repeatableInfo.getValue("BODY_START");

      Hashtable fieldInfo = (Hashtable) fieldTable.get(fieldName);
      Integer key = (Integer) fieldInfo.get("FieldKey");

      Vector widgetKeys = (Vector) fieldInfo.get("WidgetKeys");

      Vector pageKeys = FormUtil.getSubPageKeys(key, objectStorage);

      // Pairs the pages holding the BODY_START field's widgets with those widget keys by position,
      // so the widget on a given page is found by looking up the page key.
      pageWidgetKeys = new XDOTable(pageKeys, widgetKeys);
    } catch (Exception ex) {
      throw ex;
    }

    return pageWidgetKeys;
  }

  /**
   * Computes, for each field of each group, the distance from the group's reference y to the
   * field's bottom coordinate. The reference starts at BODY_START's y on the first template page
   * and resets to BODY_START's widget on each new page. Groups sharing a row number use the same
   * reference, and a group on a new row measures from a reference taken from the top coordinates
   * of the group before it. Any failure is logged, and the gaps found so far are returned.
   */
  private XDOTable getGapBetweenGroups() {
    XDOTable gapGroupTable = new XDOTable();

    try {
      float bottomPositionGap = 10000f;
      Integer currPageKey = null;

      int preGRow = 0;

      XDOTable pageWidgetKeys = getPageWidgetKeys();

      String fieldName = repeatableInfo.getValue("BODY_START");

      Vector keys = null;
      Vector allKeys = null;

      String[] coords = null;

      // With one template page the field's own coordinates are used; otherwise the BODY_START
      // widget on the first template page gives the starting reference.
      if (mTemplatePageKeys.size() == 1) {
        coords = (String[]) ((Hashtable) fieldTable.get(fieldName)).get(
            "FieldCoordinate");
      } else {
        Integer firstKey = (Integer) mTemplatePageKeys.elementAt(0);
        coords = FormUtil.getCoords((Integer) pageWidgetKeys.getObject(
              pageWidgetKeys.getKeys().indexOf(firstKey)), objectStorage);
      }

      float bodyStartTopCoord = VersionUtil.parseFloat(coords[1]);

      keys = groupRowTable.getKeys();

      allKeys = repeatableInfo.getKeys();

      for (int a = 0, amax = keys.size(); a < amax; a++) {
        String aGroupName = (String) keys.elementAt(a);
        float maxy = 0;
        float minY = 10000f;
        int gRow = 0;

        // Visits each index of aGroupName in repeatableInfo: indexOf from k finds the next index,
        // and the loop's k++ moves past it.
        for (int k = 0;; k++) {
          try {
            k = allKeys.indexOf(aGroupName, k);
          } catch (Exception ex) {
            k = -1;
          }

          if (k == -1) {
            break;
          }

          fieldName = repeatableInfo.getValue(k);

          // the first field of the group decides its page and row
          if (gRow == 0) {
            Integer pageKey = FormUtil.getPageKey((Integer) (
                  (Hashtable) fieldTable.get(fieldName)).get("FieldKey"),
                objectStorage);

            // When the page changes between groups, the reference resets to the BODY_START widget
            // on the new page and the shared reference is cleared.
            if (currPageKey == null) {
              currPageKey = pageKey;
            } else {
              if (!currPageKey.equals(pageKey)) {
                bodyStartTopCoord = VersionUtil.parseFloat(FormUtil.getCoords(
                      (Integer) pageWidgetKeys.getObject(pageWidgetKeys.getKeys()
                                                                       .indexOf(
                          pageKey)), objectStorage)[1]);
                bottomPositionGap = 10000f;
                currPageKey = pageKey;
              }
            }

            gRow = ((Integer) groupRowTable.getObject(aGroupName)).intValue();

            // A group with the same row number as the previous group reuses the reference that
            // group measured from, so side-by-side groups line up.
            if (preGRow == gRow) {
              bodyStartTopCoord = bottomPositionGap;
            }
          }

          coords = (String[]) ((Hashtable) fieldTable.get(fieldName)).get(
              "FieldCoordinate");

          float topcoord = VersionUtil.parseFloat(coords[1]);
          float bottomcoord = VersionUtil.parseFloat(coords[3]);

          // Example: a reference of 100 and a bottom coordinate of 130 store a gap of -30;
          // calculateCoord4EachData later places the field at the row's y minus this gap.
          gapGroupTable.addFieldInfo(fieldName,
            new Float(bodyStartTopCoord - bottomcoord));
          maxy = maxy > bottomcoord ? maxy : bottomcoord;
          minY = minY > topcoord ? topcoord : minY;
        }

        // minY stays 10000 only when the group had no fields, and then the references carry over
        // unchanged.
        if (minY != 10000f) {
          bottomPositionGap = bodyStartTopCoord;

          if (preGRow == gRow) {
            bodyStartTopCoord = bodyStartTopCoord > minY
              ? minY : bodyStartTopCoord;
          } else {
            bodyStartTopCoord = minY;
          }

          preGRow = gRow;
        }
      } // end for a
    } catch (Exception ex) {
      Logger.log(ex);
    }

    return gapGroupTable;
  }

  /**
   * Lists every field of a T1_G group with the fill flag "false"; the prefix test leaves out the
   * BODY_START and BODY_END entries.
   */
  private XDOTable getRepeatableGroupInfo() {
    XDOTable groupTable = new XDOTable();

    Vector keys = repeatableInfo.getKeys();

    for (int i = 0; i < keys.size(); i++) {
      String keyname = (String) keys.elementAt(i);

      if ((keyname != null) && keyname.startsWith("T1_G")) {
        groupTable.addFieldInfo(repeatableInfo.getValue(i), "false");
      }
    }

    return groupTable;
  }

  /**
   * Logs each group together with its row number.
   */
  private void printGroupRowTable() {
    Vector keys = groupRowTable.getKeys();
    String keyname = null;

    for (int i = 0; i < keys.size(); i++) {
      keyname = (String) keys.elementAt(i);

      Logger.log("GroupName -> " + keyname + " , row -> " +
        groupRowTable.getObject(i), 1);
    }
  }

  /**
   * Get row structure of XML data table
   */
  private XDOTable getGroupRowTable() {
    XDOTable gRowTable = new XDOTable();

    try {
      int row = 0;
      int i = 0;
      Integer currPageKey = null;
      Integer pageKey = null;
      // Bounding box (left, top, right, bottom) of the previous group on the current page; 10000
      // and 0 mean no group has been seen yet.
      float[] t1 = { 10000f, 10000f, 0f, 0f };
      mTemplatePageKeys = new Vector();
      Vector keys = repeatableInfo.getKeys();

      // Group numbers k run from 1 upward while i counts the fields seen; the walk ends after
      // keys.size() - 2 fields, so two entries of repeatableInfo are not counted as group fields.
      for (int k = 1, kmax = keys.size() - 2; i < kmax;) {
        float left = 10000f;
        float top = 10000f;
        float right = 0f;
        float bottom = 0f;
        boolean hasValue = false;
        String fieldName = null;
        int j = 0;

        String tagName = "T1_G" + Integer.toString(k);

        for (;;) {
          try {
            j = keys.indexOf(tagName, j);
          } catch (Exception ex) {
            j = -1;
          }

          if (j == -1) {
            break;
          }

          fieldName = repeatableInfo.getValue(j);

          // The first field of each group fixes the group's page; a new page is appended to
          // mTemplatePageKeys and clears the previous box, so the group starts a new row.
          if (!hasValue) {
            hasValue = true;

            pageKey = FormUtil.getPageKey((Integer) (
                  (Hashtable) fieldTable.get(fieldName)).get("FieldKey"),
                objectStorage);

            if (currPageKey == null) {
              currPageKey = pageKey;
              mTemplatePageKeys.addElement(currPageKey);
            } else {
              if (!currPageKey.equals(pageKey)) {
                currPageKey = pageKey;
                mTemplatePageKeys.addElement(currPageKey);

                t1[0] = 10000f;
                t1[1] = 10000f;
                t1[2] = 0f;
                t1[3] = 0f;
              }
            }
          }

          String[] strArray = (String[]) ((Hashtable) fieldTable.get(fieldName)).get(
              "FieldCoordinate");
          float x0 = VersionUtil.parseFloat(strArray[0]);
          float y0 = VersionUtil.parseFloat(strArray[1]);
          float x1 = VersionUtil.parseFloat(strArray[2]);
          float y1 = VersionUtil.parseFloat(strArray[3]);

          // The box grows to cover every field of the group: the smallest x0 and y0 and the
          // largest x1 and y1.
          left = left > x0 ? x0 : left;
          top = top > y0 ? y0 : top;
          right = right > x1 ? right : x1;
          bottom = bottom > y1 ? bottom : y1;

          i++;
          j++;
        } // end for j

        if (hasValue) {
          boolean u = false;

          // A group starts a new row when the previous group's top is at or past this group's
          // bottom, or when the previous right edge reaches this group's left. Example: a previous
          // box of 50,100,200,120 and this box at 250,100,400,120 give 100 >= 120 false and 200 >=
          // 250 false, so both share a row, while a box with left 50 would start a new row. The
          // first group meets the first test against 10000 and gets row 1.
          if ((t1[1] >= bottom) || (t1[2] >= left)) {
            u = true;
          }

          if (u) {
            gRowTable.addFieldInfo(tagName, new Integer(++row));
          } else {
            gRowTable.addFieldInfo(tagName, new Integer(row));
          }

          t1[0] = left;
          t1[1] = top;
          t1[2] = right;
          t1[3] = bottom;
        }

        k++;
      } // end for i
    } catch (Exception e) {
      Logger.log(e);
    }

    return gRowTable;
  }

  /**
   * Runs the layout in order: body limits, positions and page counts, content streams, font
   * resources, page duplication, and then one stream attached per page from the duplicated page
   * onward. Returns false when the duplicated page is not in the document's page list.
   */
  public boolean composePages()
    throws FatalException, Exception {
    mDefaultTTFTable = mFontCtr.getDefaultTTFTable();

    // Needs mTemplatePageKeys from the constructor to pick the widgets on the first template page.
    getProperCoordInfo();
    // Sized for one flag per data entry; getHeightValue appends the flags in entry order.
    mNeedDefaultTTFStorage = new Vector(mXMLDataTable.size());

    calculateCoord4EachData();
    Logger.log("<--- before calling createContents() --->", 1);

    createContents();

    Logger.log("<--- before calling addFontInfoToResources() --->", 1);

    // The duplicated page is the page of the first field of the first group in groupRowTable.
    Integer pageKey = getDupPageKey();

    addFontInfoToResources(pageKey);

    // duplicate returns false when there is at most one content stream, and then no copy is made.
    if (duplicate(pageKey)) {
      Logger.log("Duplicate is done.", 1);
    }

    // Pages are listed in document order from the root, so stream j goes to the j-th page counted
    // from the duplicated page; the loop ends when the streams run out.
    Vector pageKeys = FormUtil.getPageKeys(pdfParser.getRootKey(),
        objectStorage);

    int pageNumber = pageKeys.indexOf(pageKey);

    if (pageNumber == -1) {
      Logger.log("Page Index isn't be found to add Contents", 1);

      return false;
    }

    // attach each generated content stream to its page
    for (int i = pageNumber, j = 0; i < pageKeys.size(); i++) {
      {
        Contents contents = null;

        try {
          contents = (Contents) contentStorage.elementAt(j);
        } catch (ArrayIndexOutOfBoundsException ex) {
          break;
        }

        pageKey = (Integer) pageKeys.elementAt(i);
        Page page = (Page) Page.createInstance((String) objectStorage.get(
              pageKey), objectStorage);
        // The page is parsed from its stored text, prepared with the parser's q and Q references,
        // given the new stream and written back as text.
        FormUtil.reInitToPage(page, pdfParser.get_q_ref(),
          pdfParser.get_Q_ref());

        // The reference number is one past the last object number and is read before
        // FormUtil.addNewObject adds the stream, so it has to equal the number that call gives the
        // new object.
        Integer keyVector = new Integer(((Integer) objectNumbers.elementAt(objectNumbers.size() -
            1)).intValue() + 1);
        FormUtil.addNewObject(contents.toString(), pdfObjectDictionary);

        page.addContent(keyVector.toString() + " 0 R");
        objectStorage.put(pageKey, page.toString());
        page = null;
        keyVector = null;

        j++;
      }
    }

    // With several template pages, each template page after the first is removed from the page
    // tree once the contents are attached.
    if (mTemplatePageKeys.size() > 1) {
      deleteExtraPages();
    }

    return true;
  }

  /**
   * Removes template pages 2 onward from the page tree; a failure is logged and reported as false.
   */
  private boolean deleteExtraPages() {
    boolean deleteResult = false;

    try {
      for (int i = 1, imax = mTemplatePageKeys.size(); i < imax; i++) {
        FormUtil.deleteKidFromPages((Integer) mTemplatePageKeys.elementAt(i),
          pdfObjectDictionary);
      }

      deleteResult = true;
    } catch (Exception e) {
      Logger.log(e);
    }

    return deleteResult;
  }

  /**
   * A field's box height: FieldCoordinate entry 3 minus entry 1.
   */
  private float getHeightValue(String p_key) {
    String keyVal = p_key;
    String[] coords = (String[]) ((Hashtable) fieldTable.get(keyVal)).get(
        "FieldCoordinate");

    return (VersionUtil.parseFloat(coords[3])) -
    (VersionUtil.parseFloat(coords[1]));
  }

  /*to support Tune Text Case in template property*/
  private float getALineHeightValue(String p_key, Hashtable p_newFiledHash) {
    float fontHeight = 0f;
    Hashtable newFiledHash = p_newFiledHash;

    try {
      String fontName = (String) newFiledHash.get("BaseFontName");
      int fontSize = ((Integer) newFiledHash.get("FontSize")).intValue();

      // Line height for the field's base font and size; any failure gives 0.
      fontHeight = mFontCtr.getLineHeight(fontName, fontSize);
    } catch (Exception e) {
      Logger.log(e);
    }

    return fontHeight;
  }

  private boolean isGlyphExist(String p_Fontname, String p_str) {
    return mFontCtr.glyphExists(p_Fontname, p_str);
  }

  /**
   * Get the height value to fill
   */
  private float getHeightValue(String p_key, Hashtable p_newFieldInfo,
    XDOTable p_newFormInfo, int p_i) throws Exception {
    // Returns the height needed by the entry at p_i. As side effects it formats and wraps that
    // entry's value in p_newFormInfo and appends the entry's default-font flag to
    // mNeedDefaultTTFStorage, so it must be called once per entry, in entry order.
    String key = p_key;
    Hashtable newFieldInfo = p_newFieldInfo;
    XDOTable newFormInfo = p_newFormInfo;
    int index = p_i;

    String[] coords = (String[]) newFieldInfo.get("FieldCoordinate");
    float height = VersionUtil.parseFloat(coords[3]) -
      VersionUtil.parseFloat(coords[1]);
    String fontName = (String) newFieldInfo.get("BaseFontName");
    int fontSize = ((Integer) newFieldInfo.get("FontSize")).intValue();
    String stringValue = newFormInfo.getValue(index);
    Hashtable currentField = null;

    ///// GET WIDGET AND APPLY ITS FORMAT
    try {
      Vector widgetKeys = null;
      Integer firstWidgetKey = null;
      currentField = (Hashtable) fieldTable.get(key);
      widgetKeys = (Vector) currentField.get("WidgetKeys");
      firstWidgetKey = (Integer) widgetKeys.elementAt(0);
      // Formats the value with the first widget's format and the engine's locale and time zone, or
      // the JVM defaults when those are null; any Throwable falls back to the raw value.
      stringValue = FormUtil.applyFormat(firstWidgetKey, stringValue,
          objectStorage,
          (mLocale == null) ? Locale.getDefault() : mLocale,
          (mTimeZone == null) ? TimeZone.getDefault() : mTimeZone);
    } catch (Throwable tr) {
      stringValue = newFormInfo.getValue(index);
    }

    //// CONTROL TEXT AND CHOOSE DEFAULT FONT IF NECESSARY
    Hashtable out = FormUtil.checkTextAndObtainFontInfo(newFieldInfo,
        mDefaultTTFTable, mFontCtr, stringValue);

    // When the returned field info differs from the field's own, the text is drawn with the
    // default TTF, and that info's metrics are used below.
    if (!out.equals(newFieldInfo)) {
      mNeedDefaultTTFStorage.addElement(new Boolean(true));

      if (!m_IsDefaultTTFUsed) {
        m_IsDefaultTTFUsed = true;
      }

      newFieldInfo = out;
    } else {
      mNeedDefaultTTFStorage.addElement(new Boolean(false));
    }
    // END OF CONTROL

    coords = (String[]) newFieldInfo.get("FieldCoordinate");
    // Geometry and font are read again because the default-font info may differ from the field's
    // own.
    height = VersionUtil.parseFloat(coords[3]) -
      VersionUtil.parseFloat(coords[1]);
    fontName = (String) newFieldInfo.get("BaseFontName");
    fontSize = ((Integer) newFieldInfo.get("FontSize")).intValue();

    float fontMaxWidth = VersionUtil.parseFloat(coords[2]) -
      VersionUtil.parseFloat(coords[0]);
    int alignValue = FormUtil.getAlignment((Integer) newFieldInfo.get(
          "FieldKey"), objectStorage);
    // Wraps the text to the box width, truncated to whole points, using the field's alignment.
    Vector tmpResultVector = FormUtil.wrapAndSeparateLines(stringValue,
        fontSize, fontName, (int) fontMaxWidth, -1, mFontCtr, alignValue);
    float textHeight = 0f;
    int tmpSize = tmpResultVector.size();

    if (tmpSize >= 1) {
      Vector xKeys = newFormInfo.getValues();

      // Several lines replace the value with the Vector of lines and use line height times line
      // count; a single line replaces the value with that String and leaves textHeight at 0.
      if (tmpSize > 1) {
        xKeys.setElementAt(tmpResultVector, index);
        textHeight = mFontCtr.getLineHeight(fontName, fontSize) *
          tmpResultVector.size();
      } else if (tmpSize == 1) {
        xKeys.setElementAt(tmpResultVector.elementAt(0), index);
      }
    }

    // Example: 3 lines at a line height of 12 need 36 against a box height of 20, so 36 is
    // returned; a single line returns the box height.
    return (textHeight > height) ? textHeight : height;
  }

  /**
   * Decides whether the entry for p_key starts a new row. While no field is flagged it never does.
   * Within the group of the first flagged field, a new row starts only when this field is already
   * flagged. For any other group the flags are cleared, and a new row starts when the group number
   * is lower than the previous one or the row number differs.
   */
  private boolean needNewRow(String p_key) {
    String key = p_key;
    String oldKeyVal = null;
    String newKeyVal = null;
    int listIndex = repeatableGroupInfo.getValues().indexOf("true");

    if (listIndex == -1) {
      return false;
    }

    oldKeyVal = (String) repeatableGroupInfo.getKeys().elementAt(listIndex);
    Vector tmpKeys = repeatableInfo.getKeys();
    Vector tmpValues = repeatableInfo.getValues();
    oldKeyVal = (String) tmpKeys.elementAt(tmpValues.indexOf(oldKeyVal));
    newKeyVal = (String) tmpKeys.elementAt(tmpValues.indexOf(key));

    // Example: group T1_G1 with fields A and B and data A, B, A; the first A and B fill the row,
    // and the second A finds A flagged and starts a new row.
    if (oldKeyVal.equals(newKeyVal)) {
      String flag = repeatableGroupInfo.getValue(key);

      if ("true".equals(flag)) {
        resetFilledFlag();

        return true;
      } else {
        return false;
      }
    } else {
      resetFilledFlag();
    }

    {
      // Group numbers come from the text after T1_G; going back to a lower group, say from T1_G3
      // to T1_G1, starts a new row even when both share a row number.
      if (Integer.parseInt(oldKeyVal.substring("T1_G".length(),
              oldKeyVal.length())) >
          Integer.parseInt(newKeyVal.substring("T1_G".length(),
              newKeyVal.length()))) {
        return true;
      }

      int oldRow = ((Integer) groupRowTable.getObject(oldKeyVal)).intValue();
      int newRow = ((Integer) groupRowTable.getObject(newKeyVal)).intValue();

      return (oldRow == newRow) ? false : true;
    }
  }

  private void resetFilledFlag() {
    Vector values = repeatableGroupInfo.getValues();

    for (int j = 0; j < values.size(); j++) {
      values.setElementAt("false", j);
    }
  }

  /**
   * key must be a group field listed in repeatableGroupInfo.
   */
  private void setFilledFlag(String key, String flag) {
    Vector keyVector = repeatableGroupInfo.getKeys();
    Vector values = repeatableGroupInfo.getValues();

    values.setElementAt(flag, keyVector.indexOf(key));
  }

  /**
   * Counts the pages a field touches when its gap h2 and height h3 are placed from contentsHeight,
   * between the page top pageTopBcoordy and the lower limit bottomBcoordy. Example: contentsHeight
   * 700, h2 20, h3 900, top 700 and bottom 100; 680 - 900 falls below 100, the overflow is 900 -
   * 580 = 320, which is less than one page span of 600, so the result is 2.
   */
  private int getHowManyPages(float contentsHeight, float h2, float h3,
    float pageTopBcoordy, float bottomBcoordy) {
    int result = 0;

    try {
      int pageTurn = 0;
      int lastInt;

      // If the gap alone passes the lower limit, the field starts on the next page at its top.
      if ((contentsHeight - h2) < bottomBcoordy) {
        pageTurn++;
        contentsHeight = pageTopBcoordy;
      }

      if ((contentsHeight - h2 - h3) > bottomBcoordy) {
        return pageTurn + 1;
      }

      float remain = h3 -
        (contentsHeight - h2 - bottomBcoordy);
      int over = (int) (remain / (pageTopBcoordy - bottomBcoordy));

      pageTurn++;
      lastInt = (int) (remain % (pageTopBcoordy - bottomBcoordy));

      // The remainder is truncated to int, so an overflow of less than 1 beyond whole page spans
      // adds no page.
      result = (lastInt != 0) ? (pageTurn + over + 1) : (pageTurn + over);
    } catch (Exception e) {
      Logger.log(e);
      result = 1;
    }

    return result;
  }

  /**
   * Walks the data entries in order, keeping contentsHeight as the y where the current row starts
   * and pageTurn as that row's page index. Each entry gets a start y (contentsHeight minus its
   * gap) in extraInfoStorage and a page index and page count in pageNumberStorage. pagesHeight
   * tracks the tallest height plus gap in the current row. A new row moves down by that amount or,
   * when the row overflowed or a page break was requested, turns the page.
   */
  private void calculateCoord4EachData()
    throws Exception {
    // The page limits come from getProperCoordInfo, which must run first.
    float pageTopBcoordy = VersionUtil.parseFloat(topBCoordInfo[1]);
    float bottomBcoordy = VersionUtil.parseFloat(bottomBCoordInfo[3]);

    float contentsHeight = pageTopBcoordy; // used to calculate coord for drawing contents
    float pagesHeight = 0f; // height needed by the current row including its gap
    float gap = 0f;

    Vector keys = mXMLDataTable.getKeys();
    int keysize = keys.size();
    int pageTurn = 0;
    int row = 0;

    boolean needAdjust = false;
    boolean needPageBreak = false;
    int newRowFlag = 1; // number of fields placed in the current row

    for (int i = 0; i < keysize; i++) {
      String fieldName = (String) keys.elementAt(i);
      float fieldGap = ((Float) fieldHeightGapInfo.getObject(fieldName)).floatValue();
      float aLineHeight = getALineHeightValue(fieldName,
          (Hashtable) fieldTable.get(fieldName));
      // This call also wraps the value and appends its default-font flag, so it runs for every
      // entry before the row decision.
      float h1 = getHeightValue(fieldName, (Hashtable) fieldTable.get(fieldName),
          mXMLDataTable, i);

      // In the same row, the entry shares contentsHeight and may raise the row's height.
      if (!needNewRow(fieldName)) {
        pagesHeight = (h1 + fieldGap) > pagesHeight
          ? (h1 + fieldGap) : pagesHeight;
        gap = gap > fieldGap ? gap : fieldGap;

        if (fieldGap < 0) {
          extraInfoStorage.addElement(new Float(contentsHeight - fieldGap));
        } else {
          extraInfoStorage.addElement(new Float(contentsHeight - fieldGap));
        }
      } else {
        newRowFlag = 1;

        // needAdjust means the previous row ran past the lower limit or a page break was
        // requested.
        if (needAdjust) {
          int temp = 0;
          int prePageTurn = 0;
          float exceedHeight;

          // if pages have some extra spaces we fill them as much as possible
          exceedHeight = pagesHeight -
            (contentsHeight - bottomBcoordy);

          // a page break requested by a previous field turns the page here
          if (needPageBreak) {
            // A requested page break turns one page, plus, when the row overflowed, the pages its
            // overflow covered; the new row starts at the page top.
            contentsHeight = pageTopBcoordy;
            prePageTurn = 1;

            if (exceedHeight > 0) {
              prePageTurn += ((int) (exceedHeight / (pageTopBcoordy -
                  bottomBcoordy))) + 1;
            }

            needPageBreak = false;
          } else {
            // Example: top 700, bottom 100, contentsHeight 300 and pagesHeight 500 give an
            // overflow of 300. One page turns, and with a remainder of 300 the new row starts at
            // 700 - 300 = 400, below the part of the previous row that continued onto this page. A
            // remainder under 2 starts at the top.
            if (exceedHeight > 0) {
              prePageTurn++;

              temp = (int) (exceedHeight / (pageTopBcoordy - bottomBcoordy));
              int remainder = (int) (exceedHeight % (pageTopBcoordy -
                  bottomBcoordy));
              prePageTurn += (temp);

              contentsHeight = (remainder < 2)
                ? pageTopBcoordy : (pageTopBcoordy - (remainder));
            } else {
              contentsHeight = pageTopBcoordy;
            }
          }

          pageTurn += prePageTurn;
          needAdjust = false;
        } else {
          // Without overflow, the next row starts below the tallest entry of the previous row.
          contentsHeight -= pagesHeight;
        }

        row = 0;
        // The first entry of a row is placed at the row's start minus its own gap, and the row's
        // height starts from this entry.
        extraInfoStorage.addElement(new Float(contentsHeight - fieldGap));
        pagesHeight = h1 + fieldGap;
        gap = fieldGap > 0 ? fieldGap : 0f;
      }

      // row keeps the largest page span among the row's entries.
      int z = getHowManyPages(contentsHeight, fieldGap, h1, pageTopBcoordy,
          bottomBcoordy);

      row = (row > z) ? row : z;
      setFilledFlag(fieldName, "true");

      // The key is this entry's page index and the value is how many pages it spans.
      pageNumberStorage.addFieldInfo(new Integer(pageTurn), new Integer(z));

      // The row passes the lower limit of this page.
      if ((contentsHeight - pagesHeight) < bottomBcoordy) {
        needAdjust = true;

        // if not even one line of the next field fits, the current row
        // moves to a new page
        if ((contentsHeight - (fieldGap + aLineHeight)) < bottomBcoordy) {
          // If not even the gap plus one line fits, the whole row moves to the next page. row - 1
          // is added to the page index (a span of 2 turns one page), and the row's newRowFlag
          // entries, counted back from i, get new y values from the page top, the new page index,
          // and a span one smaller when it is above 1.
          needAdjust = false;

          row--;
          // to prevent shortage in page number
          pageTurn += row;
          contentsHeight = pageTopBcoordy;

          int j = i;

          for (int k = 0; k < newRowFlag; k++) {
            extraInfoStorage.setElementAt(new Float(contentsHeight -
                ((Float) fieldHeightGapInfo.getObject((String) keys.elementAt(j))).floatValue()),
              j);

            int rw = ((Integer) pageNumberStorage.getObject(j)).intValue();
            rw = (rw > 1) ? rw - 1 : rw;
            pageNumberStorage.set(j, new Integer(pageTurn), new Integer(rw));
            j--;
          }
        }
      }

      // A listed page-break field makes the next row start on a new page through the needAdjust
      // branch.
      if ((mPageBreakFields != null) &&
          (mPageBreakFields.indexOf(fieldName) != -1)) {
        needAdjust = true;
        needPageBreak = true;
      }

      newRowFlag++;
    } // end of for i
  }

  /**
   * Asks PageDuplicate to clone pageKey, passing contentStorage.size() - 1, the number of streams
   * after the first; failures are logged and give false.
   */
  private boolean duplicate(Integer pageKey) {
    boolean result = false;

    try {
      int currentCounter = contentStorage.size() - 1;

      if (contentStorage.size() <= 1) {
        return false;
      }

      PageDuplicate duplicater = new PageDuplicate(pdfParser, mFontCtr);
      duplicater.cloneNewPage(pageKey, currentCounter);
      duplicater = null;
      result = true;
    } catch (Exception e) {
      Logger.log(e);
    }

    return result;
  }

  /**
   * Any failure to find the page becomes a FatalException, because without this page nothing can
   * be attached.
   */
  private Integer getDupPageKey()
    throws FatalException {
    Integer result = null;

    try {
      // The first key of groupRowTable is the first group, and indexOf gives that group's first
      // field in repeatableInfo.
      String keyVal = groupRowTable.getKey(0);
      result = FormUtil.getPageKey((Integer) ((Hashtable) fieldTable.get(
            repeatableInfo.getValue(repeatableInfo.getKeys()
                                                             .indexOf(keyVal)))).get(
          "FieldKey"), objectStorage);
    } catch (Exception ex) {
      throw new FatalException(
        "page Key can't be found to duplicate page......");
    }

    return result;
  }

  /**
   * Sets the top and bottom limits from BODY_START and BODY_END. A field with several widgets uses
   * the widget whose page is the first template page; a field with a single widget uses its own
   * FieldCoordinate.
   */
  private void getProperCoordInfo() {
    Integer firstWidget;
    Integer firstPageObj;
    String fname = repeatableInfo.getValue("BODY_START");

    Hashtable ffield = (Hashtable) fieldTable.get(fname);
    Vector keys = (Vector) ffield.get("WidgetKeys");

    // several widgets: use the one on the first template page
    if (keys.size() != 1) {
      for (int j = 0, jmax = keys.size(); j < jmax; j++) {
        firstWidget = (Integer) keys.elementAt(j);
        firstPageObj = FormUtil.getPageKey(firstWidget, objectStorage);

        if (mTemplatePageKeys.indexOf(firstPageObj) == 0) {
          topBCoordInfo = FormUtil.getCoords(firstWidget, objectStorage);

          break;
        }
      }
    } else {
      topBCoordInfo = (String[]) ffield.get("FieldCoordinate");
    }

    fname = repeatableInfo.getValue("BODY_END");
    ffield = (Hashtable) fieldTable.get(fname);
    keys = (Vector) ffield.get("WidgetKeys");

    // several widgets: use the one on the first template page
    if (keys.size() != 1) {
      for (int j = 0, jmax = keys.size(); j < jmax; j++) {
        firstWidget = (Integer) keys.elementAt(j);
        firstPageObj = FormUtil.getPageKey(firstWidget, objectStorage);

        if (mTemplatePageKeys.indexOf(firstPageObj) == 0) {
          bottomBCoordInfo = FormUtil.getCoords(firstWidget, objectStorage);

          break;
        }
      }
    } else {
      bottomBCoordInfo = (String[]) ffield.get("FieldCoordinate");
    }
  }

  /**
   * Builds one Contents per output page. Pass i draws, field by field in repeatableGroupInfo
   * order, every pending entry whose page index is i and removes it from the parallel tables, so
   * indexOf from j finds the next entry of the same field at the same position. Passes repeat
   * until every entry is drawn.
   */
  private void createContents() {
    Contents mainContent = null;
    String keyVal = null;
    Vector keys = mXMLDataTable.getKeys();

    Vector groupKeys = repeatableGroupInfo.getKeys();
    Vector pageNumbers = pageNumberStorage.getKeys();
    float lowestCoord = 0f;

    // The loop ends only when the data table is empty, so every entry has to carry a page index
    // that some pass reaches.
    for (int i = 0; keys.size() > 0; i++) {
      try {
        mainContent = (Contents) contentStorage.elementAt(i);
      } catch (ArrayIndexOutOfBoundsException ex) {
        mainContent = null;
      }

      // A page without a stream gets a new one; drawText stores it when its index equals the
      // storage size.
      if (mainContent == null) {
        mainContent = new Contents("0 0 obj", true);
      }

      lowestCoord = 0f;

      for (int k = 0, kmax = groupKeys.size(); k < kmax; k++) {
        keyVal = (String) groupKeys.elementAt(k);

        float arriveCoord = 0f;

        int j = 0;

        while (j != -1) {
          j = keys.indexOf(keyVal, j);

          if (j == -1) {
            break;
          }

          arriveCoord = ((Float) extraInfoStorage.elementAt(j))
            .floatValue();

          // data for a later page waits for the next pass
          if (i != ((Integer) pageNumbers.elementAt(j)).intValue()) {
            // Entries of a field come in non-decreasing page order, so the first entry for a later
            // page ends this field's share of the pass.
            break;
          }

          mainContent = drawText(mainContent, keyVal, arriveCoord,
              mXMLDataTable.getObject(j),
              ((Boolean) mNeedDefaultTTFStorage.elementAt(j)).booleanValue());
          // Removing the entry keeps j pointing at the next entry and keeps the four parallel
          // tables aligned.
          removeCurrentData(j);
        }

        // lowestCoord keeps the smallest non-zero y met in the current pass; after the last pass
        // it is where the moveable fields start.
        if (lowestCoord == 0f) {
          lowestCoord = arriveCoord;
        } else if (arriveCoord != 0f) {
          lowestCoord = (lowestCoord > arriveCoord)
            ? arriveCoord : lowestCoord;
        }
      }
    } // end of for i

    addMoveableData(contentStorage, lowestCoord);
  }

  private Contents drawText(Contents p_contents, String p_fieldName,
    float p_startCoorY, Object p_strObj) {
    return drawText(p_contents, p_fieldName, p_startCoorY, p_strObj, false);
  }

  /**
   * Draws one entry starting at y p_startCoorY into p_contents, wrapped in q and Q, with the text
   * color and font selection first. A String is drawn as one line. A Vector is drawn line by line
   * and continues in the following pages' streams when a line would go below the lower limit.
   * Returns the stream of the page where drawing started.
   */
  private Contents drawText(Contents p_contents, String p_fieldName,
    float p_startCoorY, Object p_strObj, boolean p_usingDefaultFont) {
    String key = p_fieldName;
    Hashtable currentField = (Hashtable) fieldTable.get(key);
    float pageTopBcoordy = VersionUtil.parseFloat(topBCoordInfo[1]);
    float bottomBcoordy = VersionUtil.parseFloat(bottomBCoordInfo[3]);
    Contents contents = p_contents;

    String fontName = null;
    boolean usingTTF = false;
    Integer intgFontSize = null;
    int pageNumber = -1;
    int firstPageNumber = -1;

    try {
      if (p_usingDefaultFont) {
        fontName = "default";
      } else {
        fontName = (String) currentField.get("BaseFontName");
        usingTTF = mFontCtr.isTTFUsed(fontName);
      }

      // A stream not yet stored counts as the page at the end of the storage.
      firstPageNumber = contentStorage.indexOf(p_contents);

      if (firstPageNumber == -1) {
        firstPageNumber = contentStorage.size();
      }

      pageNumber = firstPageNumber;

      contents.addContent("q");

      Integer alignValue = (Integer) currentField.get("FieldKey");

      if (alignValue != null) {
        String colorInfo = FormUtil.getTextColor(alignValue, objectStorage);

        if (colorInfo != null) {
          contents.addContent(colorInfo);
        }
      }

      // adding begin text to contents
      contents.beginText();

      // The font selection goes in its own BT/ET pair ahead of the text objects and is repeated on
      // each continuation page.
      String fieldInfoRef = getFontRef(key, p_usingDefaultFont);
      contents.addContent(fieldInfoRef);
      contents.endText();

      // end
      StringBuffer bf = new StringBuffer();

      if (p_strObj instanceof String) {
        String tmpStr = null;

        if (tmpStr == null) {
          tmpStr = (String) p_strObj;
        }

        bf.append("BT\r");
        String coordRef = getCoordRef(key, p_startCoorY, tmpStr,
            p_usingDefaultFont);
        bf.append(coordRef + "\r");

        if (usingTTF) {
          // text for a TTF font is written as glyph IDs
          bf.append("<");
          bf.append(mFontCtr.getGlyfID(fontName, tmpStr));
          bf.append("> Tj\r");
        } else if (p_usingDefaultFont) {
          bf.append("<");
          bf.append(mFontCtr.getGlyfID("default", tmpStr));
          bf.append("> Tj\r");
        } else {
          // Other fonts write the escaped text as a literal string.
          bf.append("(");
          bf.append(PDFString.escape(tmpStr));
          bf.append(") Tj\r");
        }

        bf.append("ET\r");
      } else if (p_strObj instanceof Vector) {
        intgFontSize = (Integer) currentField.get("FontSize");

        float h = mFontCtr.getLineHeight(fontName, intgFontSize.intValue());
        int k = 0;

        for (int i = 0; (i < ((Vector) p_strObj).size()); i++, k++) {
          // continue on the next page when the line doesn't fit
          if ((p_startCoorY - (h * (k + 1))) < bottomBcoordy) {
            contents.addContent(bf.toString());
            contents.addContent("Q");
            addContentToStorage(pageNumber, contents);
            pageNumber++;
            contents = getContents(pageNumber);
            contents.addContent("q");
            k = 0;
            p_startCoorY = pageTopBcoordy;

            // adding begin text to contents
            contents.beginText();
            contents.addContent(fieldInfoRef);
            contents.endText();

            // end
            bf = new StringBuffer();
          }

          String tmpStr = (String) ((Vector) p_strObj).elementAt(i);
          bf.append("BT\r");

          // k counts the lines on the current page, so each page's first line starts at that
          // page's start y.
          String coordRef = getCoordRef(key, (p_startCoorY - (h * k)), tmpStr,
              p_usingDefaultFont);
          bf.append(coordRef + "\r");

          if (usingTTF) {
            // text for a TTF font is written as glyph IDs
            bf.append("<");
            bf.append(mFontCtr.getGlyfID(fontName, tmpStr));
            bf.append("> Tj\r");
          } else if (p_usingDefaultFont) {
            bf.append("<");
            bf.append(mFontCtr.getGlyfID("default", tmpStr));
            bf.append("> Tj\r");
          } else {
            bf.append("(");
            bf.append(PDFString.escape(tmpStr));
            bf.append(") Tj\r");
          }

          bf.append("ET\r");
        }
      }

      contents.addContent(bf.toString());
      contents.addContent("Q");
      addContentToStorage(pageNumber, contents);
      // The caller gets back the first page's stream, so later entries of the same pass keep
      // drawing there.
      contents = (Contents) contentStorage.elementAt(firstPageNumber);
    } catch (Exception e) {
      Logger.log(e);
    } // end of catch

    return contents;
  }

  // the pageNumber-th element of contentStorage holds the contents of that page
  private Contents getContents(int pageNumber) {
    Contents contents = null;

    try {
      contents = (Contents) contentStorage.elementAt(pageNumber);
    } catch (ArrayIndexOutOfBoundsException ex) {
      // Asking for the next index creates and appends a new stream.
      contents = new Contents("0 0 obj", true);
      contentStorage.addElement(contents);
    }

    return contents;
  }

  // if pageNumber equals contentStorage's size contents will be added in bufferring last
  private void addContentToStorage(int pageNumber, Contents content) {
    // A stream already in storage was changed in place and is not added again.
    if (contentStorage.size() == pageNumber) {
      contentStorage.addElement(content);
    }
  }

  private String getCoordRef(String p_key, float p_coordY, String text) {
    return getCoordRef(p_key, p_coordY, text, false);
  }

  /**
   * Builds the TD text-position operator for one line, or returns null on failure.
   */
  private String getCoordRef(String p_key, float p_coordY, String text,
    boolean usingDefaultFont) {
    try {
      StringBuffer bf = new StringBuffer();
      String key = p_key;
      Hashtable currentField = (Hashtable) fieldTable.get(key);
      String[] coords = (String[]) currentField.get("FieldCoordinate");
      float width = VersionUtil.parseFloat(coords[2]) -
        VersionUtil.parseFloat(coords[0]);
      String fontName = (String) currentField.get("BaseFontName");

      // the default font is used only for the x position of the text
      String tmpName = fontName;

      if (usingDefaultFont) {
        tmpName = "default";
      }

      int fontSize = ((Integer) currentField.get("FontSize")).intValue();
      float xPosition = 0f;
      // y is lowered by the leading and ascent of the field's own font, even when the default font
      // draws the text. Example: y 500, leading 2 and ascent 9 give 489.
      float yPosition = p_coordY -
        mFontCtr.getLeading(fontName, fontSize) -
        mFontCtr.getAscent(fontName, fontSize);
      int alignValue = FormUtil.getAlignment((Integer) currentField.get(
            "FieldKey"), objectStorage);

      // The x offset inside the box depends on the alignment and on the text's width in the font
      // actually drawn.
      xPosition = FormUtil.getXPosition(text, fontSize, tmpName, width,
          alignValue, mFontCtr);

      bf.append(VersionUtil.parseFloat(coords[0]) + xPosition);
      bf.append(" ");
      bf.append(yPosition);
      bf.append(" TD\r");

      return bf.toString();
    } catch (Exception e) {
      Logger.log(e);

      return null;
    }
  }

  private void addMoveableData(Vector contentStorageV, float startPos) {
    addMoveableData(contentStorageV, startPos, false);
  }

  /**
   * Places the moveable fields below startPos, each at startPos minus its offset minus its
   * FieldHeight. If any of them lands below the lower limit, all of them go on a new page stream
   * starting at the body's top y; otherwise they go on the last stream.
   */
  private void addMoveableData(Vector contentStorageV, float startPos,
    boolean usingDefaultFont) {
    try {
      // Without moveable data or moveable field info nothing is drawn.
      if ((moveableDataTable == null) || (moveableFieldInfo == null)) {
        return;
      }

      Contents contents = null;

      Vector fieldLengthV = new Vector();

      Vector keys = moveableFieldInfo.getKeys();
      boolean needNewPage = false;

      for (int i = 0, fieldSize = keys.size(); i < fieldSize; i++) {
        Integer fieldHeightInteger = (Integer) ((Hashtable) fieldTable.get(
              keys.elementAt(i))).get("FieldHeight");

        float pos = startPos -
          ((Float) moveableFieldInfo.getObject(i)).floatValue();

        pos -= fieldHeightInteger.floatValue();

        // The first field past the lower limit stops the scan; the computed positions are used
        // only when all fields fit.
        if (VersionUtil.parseFloat(bottomBCoordInfo[3]) > pos) {
          needNewPage = true;

          break;
        }

        fieldLengthV.addElement(new Float(pos));
      }

      if (needNewPage) {
        contents = new Contents("0 0 obj", true);
      } else {
        contents = (Contents) contentStorageV.lastElement();
      }

      for (int i = 0; i < keys.size(); i++) {
        String key = (String) keys.elementAt(i);

        // adding begin text to contents
        contents.beginText();

        String fieldInfoRef = getFontRef(key, usingDefaultFont);
        contents.addContent(fieldInfoRef);
        contents.endText();

        // end
        Hashtable currentField = (Hashtable) fieldTable.get(key);
        Integer fontSize = (Integer) currentField.get("FontSize");

        String fontName = (String) currentField.get("BaseFontName");
        Integer fieldLength = (Integer) currentField.get("FieldLength");
        int alignValue = FormUtil.getAlignment((Integer) currentField.get(
              "FieldKey"), objectStorage);
        // Moveable values are wrapped to the field's FieldLength and always drawn as a Vector of
        // lines.
        Vector tmpResultVector = FormUtil.wrapAndSeparateLines(moveableDataTable.getValue(
              i), fontSize.intValue(), fontName, fieldLength.intValue(), -1,
            mFontCtr, alignValue);

        if (needNewPage) {
          drawText(contents, key,
              VersionUtil.parseFloat(topBCoordInfo[1]), tmpResultVector);
        } else {
          drawText(contents, key,
              ((Float) fieldLengthV.elementAt(i)).floatValue(),
              tmpResultVector);
        }
      }

      // drawText may already have appended the new stream, so it is added here only if it is still
      // missing.
      if (needNewPage && (contentStorageV.indexOf(contents) == -1)) {
        contentStorageV.addElement(contents);
      }
    } catch (Exception e) {
      Logger.log(e);
    }
  }

  /**
   * Adds the fonts in use to the resources of the duplicated page; failures are logged.
   */
  private void addFontInfoToResources(Integer dupKey) {
    try {
      Hashtable fonts = getFontInfoUsed();
      FormUtil.addFontInfoToResources(fonts, dupKey, pdfObjectDictionary);
    } catch (Exception ex) {
      Logger.log(ex);
    }
  }

  /**
   * Maps each font name used by group fields, moveable fields and, when needed, the default TTF to
   * an indirect reference made of the key, the reuse number and R; fields sharing a font name give
   * a single entry.
   */
  private Hashtable getFontInfoUsed() {
    Hashtable out = new Hashtable();

    try {
      Vector keys = repeatableGroupInfo.getKeys();

      for (int i = 0; i < keys.size(); i++) {
        String keyVal = (String) keys.elementAt(i);
        String fontName = (String) ((Hashtable) fieldTable.get(keyVal)).get(
            "FontName");
        Integer key = (Integer) ((Hashtable) fieldTable.get(keyVal)).get(
            "FontKey");
        // The second number is the reuse number stored at the font key's position in
        // objectNumbers.
        Integer reuse = (Integer) reuseNumbers.elementAt(objectNumbers.indexOf(
              key));

        out.put(fontName, key.toString() + " " + reuse.toString() + " R");
      }

      if (moveableFieldInfo != null) {
        keys = moveableFieldInfo.getKeys();

        for (int i = 0; i < keys.size(); i++) {
          String keyVal = (String) keys.elementAt(i);
          String fontName = (String) ((Hashtable) fieldTable.get(keyVal)).get(
              "FontName");
          Integer key = (Integer) ((Hashtable) fieldTable.get(keyVal)).get(
              "FontKey");
          Integer reuse = (Integer) reuseNumbers.elementAt(objectNumbers.indexOf(
                key));

          out.put(fontName, key.toString() + " " + reuse.toString() + " R");
        }
      }

      // The default TTF gets generation 0 and is added only when some entry used it.
      if ((mDefaultTTFTable != null) && m_IsDefaultTTFUsed) {
        String fontName = (String) mDefaultTTFTable.get("FontName");
        Integer key = (Integer) mDefaultTTFTable.get("FontKey");
        out.put(fontName, key.toString() + " 0 R");
      }
    } catch (Exception e) {
      Logger.log(e);
    }

    return out;
  }

  /**
   * Removes entry p_index from the data table, the positions, the page numbers and the
   * default-font flags together; a failure is logged and returns false.
   */
  private boolean removeCurrentData(int p_index) {
    try {
      mXMLDataTable.removeCurrentData(p_index);
      extraInfoStorage.removeElementAt(p_index);
      pageNumberStorage.removeCurrentData(p_index);

      // deleting stored default font value by using row number
      mNeedDefaultTTFStorage.removeElementAt(p_index);

      return true;
    } catch (Exception e) {
      Logger.log(e);
    }

    return false;
  }

  private String getFontRef(String p_key) {
    return getFontRef(p_key, false);
  }

  /**
   * Returns the font selection text for a field: the default TTF's name at the field's font size,
   * or the field's own font; null if the lookup fails.
   */
  private String getFontRef(String p_key, boolean usingDefaultFont) {
    String key = p_key;
    Hashtable currentField = null;
    String fontSize = null;
    String result = null;

    try {
      currentField = (Hashtable) fieldTable.get(key);
      fontSize = currentField.get("FontSize").toString();

      if (usingDefaultFont) {
        result = FormUtil.getFontRef((String) mDefaultTTFTable.get(
              "FontName"), fontSize);
      } else {
        result = FormUtil.getFontRef(currentField);
      }
    } catch (Exception e) {
      Logger.log(e);
    }

    return result;
  }

  /**
   * Restores template order when keep_order is set: entries are buffered per field and written out
   * in mFieldNames order, which lists each group's fields with the groups in groupRowTable order.
   */
  class KeepOrderStorage {
    /**
     * Group fields ordered by group, then by their order in repeatableInfo.
     */
    public String[] mFieldNames = null;
    public int[] mIndexes = null;
    public String[] mGroupNames = null;
    /**
     * Which groups have contributed to the current batch.
     */
    public boolean[] mProcessed = null;
    private XDOTable pairGroupField = null;
    private int groupNumbers = 0;
    private int fieldNumbers = 0;

    /**
     * The field count is taken from repeatableGroupInfo, so it has to match the number of fields
     * listed under the groups of groupRowTable.
     */
    public KeepOrderStorage(XDOTable p_repeatableInfo,
      XDOTable p_repeatableGroupInfo, XDOTable p_groupRowTable) {
      pairGroupField = p_repeatableInfo;

      Vector groupVec = p_groupRowTable.getKeys();
      groupNumbers = groupVec.size();
      mGroupNames = new String[groupNumbers];

      for (int i = 0; i < groupNumbers; i++) {
        mGroupNames[i] = (String) groupVec.elementAt(i);
      }

      fieldNumbers = p_repeatableGroupInfo.size();
      mFieldNames = new String[fieldNumbers];

      int pairSize = pairGroupField.size();
      Vector keys = pairGroupField.getKeys();
      int i = 0;

      for (int j, k = 0; k < groupNumbers; k++) {
        String currentGroup = mGroupNames[k];

        for (j = 0; j < pairSize; j++) {
          j = keys.indexOf(currentGroup, j);

          if (j == -1) {
            break;
          }

          mFieldNames[i++] = pairGroupField.getValue(j);
        }
      }

      // position in the data table of the pending value of each field, -1 when none
      mIndexes = new int[fieldNumbers];

      for (int j = 0; j < fieldNumbers; j++) {
        mIndexes[j] = -1;
      }

      mProcessed = new boolean[groupNumbers];

      for (int j = 0; j < groupNumbers; j++) {
        mProcessed[j] = false;
      }
    }

    private void reInit() {
      for (int i = 0; i < groupNumbers; i++) {
        mProcessed[i] = false;
      }
    }

    /**
     * Writes the batch's pending values to dest in mFieldNames order, then clears them and the
     * group marks.
     */
    private void copyData(XDOTable dest, XDOTable src) {
      for (int i = 0; i < fieldNumbers; i++) {
        if (mIndexes[i] == -1) { // means non exist value
          continue;
        }

        dest.addFieldInfo(mFieldNames[i], // field Name
          src.getValue(mIndexes[i])); // value
        mIndexes[i] = -1;
      }

      reInit();
    }

    /**
     * A batch is flushed before an entry whose field is already pending, or whose group was
     * already used and differs from the previous entry's group. Example: groups G1 {A} and G2 {B}
     * with data B1, A1, B2, A2; B2 finds B pending and flushes A1, B1, and the end flushes A2, B2,
     * giving A1, B1, A2, B2.
     */
    public XDOTable reArrangeData(XDOTable dataTable) {
      int fieldIndex;
      int groupIndex;
      String fieldName;
      String groupName = null;
      String prevGroupName = null;
      boolean prevExists;
      boolean sameGroup;
      int dataNumbers = dataTable.size();
      XDOTable result = new XDOTable(dataNumbers, 10);

      try {
        Vector dataKeys = dataTable.getKeys();
        Vector groupNames = pairGroupField.getKeys();
        Vector fieldNames = pairGroupField.getValues();

        for (int i = 0; i < dataNumbers; i++) {
          fieldName = (String) dataKeys.elementAt(i);
          groupIndex = fieldNames.indexOf(fieldName);
          groupName = (String) groupNames.elementAt(groupIndex);
          fieldIndex = FPUtil.indexOf(fieldName, mFieldNames);
          groupIndex = FPUtil.indexOf(groupName, mGroupNames);

          if (i == 0) {
            prevGroupName = groupName;
            mProcessed[groupIndex] = true;
            mIndexes[fieldIndex] = i; // record index

            continue;
          }

          sameGroup = groupName.equals(prevGroupName);

          prevExists = mIndexes[fieldIndex] != -1;

          if (prevExists || (mProcessed[groupIndex] && !sameGroup)) {
            copyData(result, dataTable);
          }

          prevGroupName = groupName;
          mProcessed[groupIndex] = true;
          mIndexes[fieldIndex] = i;
        }
      } catch (Exception e) {
        Logger.log(e);
      } finally {
        // The last batch is written here even when the loop failed.
        copyData(result, dataTable);
      }

      return result;
    }
  }
}
