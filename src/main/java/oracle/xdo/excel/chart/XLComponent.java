/*
 * Base class for chart elements built from records. It holds the parent link, previous element,
 * context, colors, pattern, font, geometry and a list of kids, and gives subclasses default parse
 * and addChild behaviour. addChild decodes an area-format record into colors and a pattern and
 * reports any other child as an error. getFont and getChart walk up the parent links, so an unset
 * font falls back to the enclosing XLChart. The debug printers share one static marker so that
 * output nests under indented class-name labels.
 */
package oracle.xdo.excel.chart;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Component;
import oracle.xdo.common.cci.Coordinate;
import oracle.xdo.common.io.LE;
import oracle.xdo.common.util.Hex;
import oracle.xdo.excel.user.Font;

public class XLComponent
implements Component, XLElement {
  private XLContext mContext;
  private XLElement mParent;
  protected XLElement mPrevElement;
  private Color mForeColor;
  private Color mBackColor;
  private Coordinate mCoordinate;
  private float mWidth;
  private float mHeight;
  private int mPlace;
  private Font mFont;
  private boolean mBelongTo = false;   //Does it belong to a parent or not?
  /**
   * Starts at 1; addChild replaces it with a record's pattern only when that record's auto flag is
   * clear.
   */
  private int mPattern = 1;
  
  private Vector mKids = new Vector();
  private PrintStream out = XLElementFactory.out;
  private PrintStream err = XLElementFactory.err;
  /**
   * Set once this component's class-name label has been printed, so the label appears only once;
   * resetKidsDBPrinted clears it on descendants.
   */
  private boolean mIsDBPrinted = false;
  /**
   * Indent depth, set to the nearest XLComponent ancestor's level plus one when the label prints;
   * stays 0 for a root.
   */
  private int mTreeLevel = 0;
  /**
   * Static, so shared by every instance: it holds the component whose debugPrint left a line open,
   * or null when the last output ended with a newline.
   */
  private static Object sPrnObj = null;
  
  public void setCoordinate(Coordinate coor){
    mCoordinate = coor;
  }  
  public Coordinate getCoordinate(){
    return mCoordinate;
  }
  public void setWidth(float width){
    mWidth = width;
  }  
  public float getWidth(){
    return mWidth;
  }
  public void setHeight(float height){
    mHeight = height;
  }  
  public float getHeight(){
    return mHeight;
  }
  public void setPlace(int place){
    mPlace = place;
  }
  public int getPlace(){
    return mPlace;
  }
  public void setBackgroundColor(Color color){
    mBackColor = color;
  }  
  public Color getBackgroundColor(){
    return mBackColor;
  }
  public void setForegroundColor(Color color){
    mForeColor = color;
  }
  public Color getForegroundColor(){
    return mForeColor;
  }
  public void setFont(Font font){
    mFont = font; 
  }
  public Font getFont(){
    // Uses this component's own font if set; otherwise uses the font of the chart's default label
    // format at index 2. Returns null when there is no enclosing chart or no such format.
    Font rc = null;
    if( mFont != null ){
      rc = mFont;
    }else{
      XLChart chart = getChart();
      if( chart != null ){
        XLComponent lblFmt = chart.getDefaultLabelFormat(2);
        if( lblFmt != null ){
          rc = lblFmt.mFont;
        }
      }
    }
    return rc;
  }
  public void setPattern(int pattern){
    mPattern = pattern;
  }
  public int getPattern(){
    return mPattern;
  }
  public XLChart getChart(){
    XLChart chart = null;
    // The walk starts at this object, so an XLChart returns itself; the result is null when no
    // ancestor is an XLChart.
    for( XLElement p=this; p!=null; p=p.getParent()){
      if( p instanceof XLChart ){
        chart = (XLChart)p;
        break;
      }
    }
    return chart;
  }
  
  public final XLElement getParent(){
    return mParent;
  }
  public final void setParent(XLElement parent) {
    mParent = parent;
  }
  public XLElement getPrevious(){
    return mPrevElement;
  }
  public void setPrevious(XLElement prev){
    mPrevElement = prev;
  }
  public void setContext(XLContext cntx){
    mContext = cntx;
  }
  public XLContext getContext(){
    return mContext;
  }
  public void setBelongFlag( boolean added ){
    mBelongTo = added;
  }
  public boolean getBelongFlag(){
    return mBelongTo;
  }
  /**
   * Parse a data array from the start offset to the end offset according to the type.
   * The base class only reports the type as unhandled.
   * @param prevElem
   * @param type
   * @param data
   * @param start
   * @param end
   */
  public void parse( XLElement prevElem, short type, byte[] data, int start, int end ){
    // Subclasses override parse; reaching this version means the type has no handler, and only an
    // error line is written.
    errorPrintln("ERROR: "+XLElementFactory.getShortClassName(this)+".parse() doesn't handle type="+XLElementFactory.lookupType2Name(type) );
  }
  /**
   * Add a dependent element to this object.
   * The base class handles only the area format record; any other element
   * is reported and false is returned. Override this method to handle more.
   */
  public boolean addChild( XLElement elem ){
    boolean rc = true;
    if( elem instanceof XLUnknowElement ){
      XLUnknowElement child = (XLUnknowElement)elem;
      short type = child.getType();
      int start = child.getStart();
      child.getEnd();
      byte[] data = child.getData();
      switch( type ){
        // Layout from start: foreground RGB at offset 0 and background RGB at offset 4 (three
        // bytes each), then the pattern at 8, flags at 10 and color indices at 12 and 14 as
        // little-endian 16-bit values. At least 16 bytes must follow start.
        case XLChartTokenTypes.CHART_AREA_FORMAT:
          int rgb1 = XLColor.getRGBColor(data,start);
          int rgb2 = XLColor.getRGBColor(data,start+4);
          int pattern = LE.readUInt16(data,start+8);
          int flag = LE.readUInt16(data,start+10);
          int coloridx1 = LE.readUInt16(data,start+12);
          int coloridx2 = LE.readUInt16(data,start+14);
          boolean autoFormat = false;
          boolean inverse = false;
          // Bit 0 marks automatic formatting and bit 1 inversion. For example, flag 0x0002 swaps
          // the two colors and applies them, while flag 0x0001 leaves the colors and the pattern
          // untouched.
          autoFormat = (flag&0x1)!=0;
          inverse = (flag&0x2)!=0;
          if( inverse ){
            int tmp = rgb1;
            rgb1 = rgb2;
            rgb2 = tmp;
          }
          if( !autoFormat ){
            setForegroundColor( new XLColor(rgb1) );
            setBackgroundColor( new XLColor(rgb2) );
            setPattern(pattern);
          }
          // The debug output runs whether or not the values were applied, and it shows the colors
          // after any swap.
          debugPrint( "XLComponent:CHART_AREA_FORMAT frclr: #"+Hex.hex(rgb1,6) );
          debugPrint( ", bkclr: #"+Hex.hex(rgb2,6) );
          debugPrint( ", pattern#: "+pattern );
          debugPrint( ", "+XLElementFactory.parseFlags(flag,
                  new int[]{0x01,0x02},
                  new String[]{"fAuto","fInvertNeg"}) );
          debugPrint( ", frclridx: "+coloridx1 );
          debugPrintln( ", bkclridx: "+coloridx2 );
          break;
        default:
          // Any other record type, and any child that is not an XLUnknowElement, returns false
          // after an error line is written.
          errorPrintln("ERROR: "+XLElementFactory.getShortClassName(this)+".addChild() doesn't handle type="+XLElementFactory.lookupType2Name(type));
          rc = false;
      }      
    }else{
      errorPrintln("ERROR: "+XLElementFactory.getShortClassName(this)+".addChild() doesn't handle class="+XLElementFactory.getShortClassName(elem) );
      rc = false;
    }
    return rc;
  }
  
  protected void debugPrintln(String s){
    if( out != null){
      // Another component's open line is ended first, so this output does not run on after that
      // component's text.
      if( sPrnObj != null && sPrnObj != this ){
        out.println();
        sPrnObj = null;
      }
      if( sPrnObj == null ){
        debugPrintLabel();
        out.print( DumpObject.getSpaces(mTreeLevel)+"-" );
      }
      if( s == null ){
        out.println();
      }else{
        out.println(s);
      }
      sPrnObj = null;
    }
  }
  protected void debugPrint(String s){
    if( out != null && s != null){
      if( sPrnObj != null && sPrnObj != this ){
        out.println();
        sPrnObj = null;
      }
      if( sPrnObj == null ){
        debugPrintLabel();
        out.print( DumpObject.getSpaces(mTreeLevel)+"-" );
      }
      out.print(s);
      // Leaves the line open with this component as its owner, so successive debugPrint calls from
      // the same component join on one line until debugPrintln ends it.
      sPrnObj = this;
    }
  }
  protected void errorPrintln(String s){
    if( err != null){
      if( s == null ){
        err.println();
      }else{
        err.println(s);
      }
    }
  }
  protected void errorPrint(String s){
    if( err != null && s != null){
      err.print(s);
    }
  }
  /**
   * Only a component whose label was already printed clears its descendants' flags, so the
   * recursion stops at any component that has not printed yet.
   */
  private void resetKidsDBPrinted(){
    if( !mIsDBPrinted ){
      return;
    }
    Enumeration kids = getKids();
    resetKidsDBPrintedStatic(kids);
  }
  private static void resetKidsDBPrintedStatic(Enumeration kids){
    while( kids.hasMoreElements() ){
      XLElement kid = (XLElement)kids.nextElement();
      if( kid instanceof XLComponent ){
        XLComponent myKid = (XLComponent)kid;
        myKid.resetKidsDBPrinted();
        myKid.mIsDBPrinted = false;
      }else{
        Enumeration grandKids = kid.getKids();
        resetKidsDBPrintedStatic(grandKids);
      }
    }
  }
  private void debugPrintLabel(){
    if( out !=  null){
      // On the first print, the ancestors' labels come before this one. Later calls print nothing
      // here and instead clear the descendants' flags, so their labels appear again under this
      // one.
      if( !mIsDBPrinted ){
        mIsDBPrinted = true;
        XLElement parent;
        for( parent=mParent; parent!=null; parent=parent.getParent()){
          if( parent instanceof XLComponent ){
            break;
          }
        }
        if( parent != null){
          XLComponent p = (XLComponent)parent;
          p.debugPrintLabel();
          mTreeLevel = p.mTreeLevel+1;
        }
        out.print(DumpObject.getSpaces(mTreeLevel));
        out.println( DumpObject.getShortClassName(this) );
      }else{
        resetKidsDBPrinted();
      }
    }
  }
  public void addKid(XLElement elem){
    mKids.addElement(elem);
  }
  public Enumeration getKids(){
    return mKids.elements();
  }
}
  
// END OF XLComponent.java
