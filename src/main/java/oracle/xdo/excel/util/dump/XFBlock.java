/*
 * Keeps XF records in insertion order so each XF can resolve its parent by index; getXFs returns
 * the live Vector, so outside changes alter those lookups.
 */
package oracle.xdo.excel.util.dump;

import java.util.Vector;

public class XFBlock {
  public static final String RCS_ID="$Header: /vob/tmp/xdo/src/oracle/xdo/excel/util/dump/XFBlock.java,v 1.4 2007/08/08 21:46:05 usertwo Exp $";
  private Vector mXFs = new Vector();
  
  public void addXF(XF xf) {
    mXFs.addElement(xf);
  }
  
  public int getXFCount() {
    return mXFs.size();
  }
  
  public XF getXF(int index) {
    XF xf = (XF)mXFs.elementAt(index);
    return xf;
  }
  
  public Vector getXFs() {
    return mXFs;
  }
}
