package oracle.xdo.template.rtf.common;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTFProperty;

/**
 * This is a record of table cell.
 * A cell data.
 */
public class RTFTemplateTableCell extends RTFProperty
{
  public static final String      RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/common/RTFTemplateTableCell.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  /** TEXT data in this cell */
  protected StringBuffer _cellText;


  /**
   * Constructs with the default data
   */
  public RTFTemplateTableCell()
  {
    super();
    _cellText = new StringBuffer();
  }

  /**
   * Adds text data
   */
  public boolean addText(String text)
  {
    _cellText.append(text);
    return true;
  }

  /**
   * Gets the stored text.
   */
  public String getCellText()
  {
    return _cellText.toString();
  }


  /**
   * Handles cell properties for parsing new keywords.
   */
  public boolean parseDefaultKeyword(String _keyword)
  {
    boolean toReturn = false;


    if ( _keyword.startsWith("clbrdr") &&
        _keyword.length() == 7  )
    {
      return true;
    }

    if ( _keyword.startsWith("brdr") )
    {
      return true;
    }


    return toReturn;
  }

  /**
   * Handles cell properties for parsing new keywords.
   */
  public boolean parseDefaultKeyword(String _keyword, int _keywordValue)
  {
    boolean _toReturn = false;

    if ( _keyword.startsWith("brdr") )
    {
      return true;
    }

    return _toReturn;
  }


  /**
   * Creates a copy of this cell
   */
  public final synchronized Object clone()
  {
    try
    {
      return (RTFTemplateTableCell)super.clone();
    }
    catch ( CloneNotSupportedException e )
    {
      Logger.log(e);
    }

    return null;
  }

}
