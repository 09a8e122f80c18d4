package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.LabelFormat;
import oracle.xdo.common.io.LE;

/**
 * A LabelFormat object describes optional formatting of data point labels.
 */
public class XLLabelFormat extends XLComponent implements LabelFormat {

  /**
   * LabelFormat.CHART_LABEL_FORMAT
   */
  static final int FOR_LABEL = 0x0;
  /**
   * LabelFormat.CHART_LABEL_FORMAT
   */
  static final int FOR_VALUE_PERCENT = 0x1;
  /**
   * LabelFormat.CHART_LABEL_FORMAT
   */
  static final int FOR_CHART = 0x2;

  private int    mTextFormat;
  private String mTextFormatMask;
  private int    mHAlignment, mVAlignment;
  private float  mRotation;
  /**
   * -1 means no CHART_OBJECT_LINK record has been read yet, so a caller can tell an unattached
   * format from one attached to index 0.
   */
  private int    mAttachTo = -1;
  private int    mAttachToSeriesNo, mAttachToDataPointNo;
  /**
   * Holds the CHART_DEFAULT_TEXT id; only 0, 1 and 2 register this format with the chart, and any
   * other value is stored but ignored.
   */
  private int    mDtLblTxtProp;

  public XLLabelFormat() {
  }

  /**
   * Set text format for the labels.
   * Refer to "Constants" in LabelFormat.
   * @param int Text format.
   */
  public void setTextFormat(int format) {
    mTextFormat = format;
  }
  /**
   * Get text format for the labels.
   * Refer to "Constants" in LabelFormat.
   */
  public int getTextFormat() { return mTextFormat; }

  /**
   * Set the text mask for the labels.
   * @param String text mask.
   */
  public void setTextFormatMask(String mask) {
    mTextFormatMask = mask;
  }
  /**
   * Get the text mask for the labels.
   */
  public String getTextFormatMask() { return mTextFormatMask; }

  /**
   * Set the text angle relative to horizontal in degrees.
   * @param float Rotation angle.
   */
  public void setRotation(float angle) {
    mRotation = angle;
  }
  /**
   * Get the text angle relative to horizontal in degrees.
   */
  public float getRotation() { return mRotation; }

  /**
   * Set the horizontal alignment of the label.
   * @param alignment - One of the defined integer constants.
   */
  public void setHAlignment(int alignment){
    mHAlignment = alignment;
  }

  /**
   * Returns the horizontal alignment of the label.
   * @return int - One of the defined integer constants.
   */
  public int getHAlignment(){
    return mHAlignment;
  }

  /**
   * Set the vertical alignment of the label.
   * @param alignment - One of the defined integer constants.
   */
  public void setVAlignment(int alignment){
    mVAlignment = alignment;
  }

  /**
   * Returns the vertical alignment of the label.
   * @return int - One of the defined integer constants.
   */
  public int getVAlignment(){
    return mVAlignment;
  }

  /**
   * Sets the data point values to be shown as labels.
   * Refer to "Constants" in DataLabels.
   * @param int Index of value, category, etc.
   */
  public void setAttachTo(int attachTo) { mAttachTo = attachTo; }
  /**
   * Returns the data point values to be shown as labels.
   * Refer to "Constants" in DataLabels.
   */
  public int getAttachTo() { return mAttachTo; }

  /**
   * Parses and adds this element to its parent object.
   *
   * @param prev        The previous element.
   * @param type        The type of this object.
   * @param data        The record data.
   * @param start       Start position.
   * @param end         End position.
   */
  public void parse(XLElement prev, short type,
      byte[] data, int start, int end) {
    switch(type) {
    case 4132: // CHART_DEFAULT_TEXT
      // The record body is a single 16-bit little-endian id at the start of the record.
      mDtLblTxtProp = LE.readUInt16(data, start);
      debugPrintln("XLLabelFormat:CHART_DEFAULT_TEXT id=" + mDtLblTxtProp);
      {
        // Registration happens while parsing, so a null chart leaves this format unregistered and
        // it is never retried later.
        XLChart chart = getChart();
        if(chart != null) {
          // Each id goes to a different chart slot; parsing a second record with the same id
          // replaces the format held in that slot.
          if(mDtLblTxtProp == FOR_LABEL) {
            chart.setLabelLabelFormat(this);
          } else if(mDtLblTxtProp == FOR_VALUE_PERCENT) {
            chart.setValuePerLabelFormat(this);
          } else if(mDtLblTxtProp == FOR_CHART) {
            chart.setChartLabelFormat(this);
          }
        }
      }
      break;
    default:
      // Record types not handled here go to XLComponent so that shared records are still
      // processed.
      super.parse(prev, type, data, start, end);
    }
  }
  /**
   * Adds the child object to this object.
   *
   * @param elem Child object to be added to this object.
   */
  public boolean addChild(XLElement elem){
    boolean rc = true;

    if(elem instanceof XLUnknowElement) {
      XLUnknowElement child = (XLUnknowElement)elem;
      short type = child.getType();
      int start = child.getStart();
      int end = child.getEnd();
      byte[] data  = child.getData();

      switch(type) {
      case 4135: // CHART_OBJECT_LINK
        // The record holds three consecutive 16-bit values at offsets 0, 2 and 4, giving 6 bytes
        // in all.
        int linkobj  = LE.readUInt16(data,   start);
        int linkvar1 = LE.readUInt16(data, start + 2);
        int linkvar2 = LE.readUInt16(data, start + 4);
        //expect start == 0, end == 6
        setAttachTo(XLElementFactory.convertInt2Int(
              linkobj - 1,
              new int[] {1, 2, 3, 4} ));
        mAttachToSeriesNo    = linkvar1;
        mAttachToDataPointNo = linkvar2;
        // linkobj indexes LINK_OBJ_TYPE directly, so a value outside that table throws even though
        // this is only a debug line.
        debugPrint("XLLabelFormat:CHART_OBJECT_LINK: " + XLChartTokenTypes.LINK_OBJ_TYPE[linkobj]);
        debugPrint(", var1 (series number): " + linkvar1);
        debugPrintln(", var2 (data pointer number): " + linkvar2);
        break;
      default:
        // Unknown child types fall through to the superclass, and its result becomes the return
        // value.
        rc = super.addChild(elem);
      }
    } else {
      rc = super.addChild(elem);
    }

    return rc;
  }
}
