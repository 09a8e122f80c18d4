/*
 * Holds one table-row border and writes it back as RTF control words, keeping its side as a
 * location code from 1 to 6 set by the trbrdr setters. toString emits the location keyword, then
 * brdrs for type 1, then brdrw with the width.
 */
package oracle.xdo.template.rtf.table;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.basic.RTFBorder;

/** Border of a table row at a single location
 */
public final class RTFTableRowBorder extends RTFBorder
{
  // location
  public void setTrbrdrt()
  {
    // RTFTableRow reads location 1 as the top border for padding-top-adjust and the height
    // reduction.
    mLocation = 1;
  }

  public void setTrbrdrl()
  {
    mLocation = 2;
  }

  public void setTrbrdrr()
  {
    mLocation = 3;
  }

  public void setTrbrdrb()
  {
    // Location 4 is read as the bottom border in the same places.
    mLocation = 4;
  }

  public void setTrbrdrv()
  {
    mLocation = 5;
  }

  public void setTrbrdrh()
  {
    mLocation = 6;
  }

  /*---------------------------------------------------------------------
   * RTFProperty implementation
   *--------------------------------------------------------------------*/
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer(20);
    switch(mLocation)
    {
      case 1: sb.append("\\trbrdrt");
        break;
      case 2: sb.append("\\trbrdrl");
        break;
      case 3: sb.append("\\trbrdrr");
        break;
      case 4: sb.append("\\trbrdrb");
        break;
      case 5: sb.append("\\trbrdrv");
        break;
      case 6: sb.append("\\trbrdrh");
        break;
      // Returning early also drops the width, so a border with no location prints nothing.
      default:
        // unknown location
        return "";
    }

    // Only type 1 adds a style keyword; any other type prints just the width.
    switch(mType)
    {
      case 1: sb.append("\\brdrs");
        break;
    }

    sb.append("\\brdrw").append(String.valueOf(mWidth));
    return sb.toString();
  }
  
  /*---------------------------------------------------------------------
   * Test
   *--------------------------------------------------------------------*/

  public static final void main(String[] args)
  {
    RTFProperty p = new RTFTableRowBorder();
    p.parseKeyword("trbrdrl");
    p.parseKeyword("brdrs");
    p.parseKeyword("brdrw", 20);
    Logger.log(String.valueOf(p), 5);
  }
}
