package oracle.xdo.template.rtf.common;

import java.util.Vector;

import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.group.RTFGroupProvider;

/**
 * This is a record of table.
 * A table consists of several rows. We store each row into different TableRow class.
 */
public class RTFTemplateTable extends RTFProperty
{
  public static final String      RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/common/RTFTemplateTable.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  /** the collection of the rows */
  protected Vector _rows = new Vector(5);

  /** the current table row being processed */
  protected RTFTemplateTableRow _currentRow = null;

  /** nex level of the table */
  protected int                   _level;

  protected int                   _currentRowType = RTFTemplateTableRow.ROW_TYPE_NEW;

  /** the group provider for this table */
  protected RTFGroupProvider      _groupProvider;

  /** the current paragraph being processed ?? */
  protected RTFTemplateParagraph  _currentParagraph;

  public RTFTemplateTable()
  {
    this(null);
  }

  /**
   * keep a parent's reference
   */
  public RTFTemplateTable(RTFGroupProvider parent)
  {
    _groupProvider = parent;
    _level = 0;
  }

  /**
   * Begins a new row. This realy means end with the startRow and start with TableRow
   */
  public void setTrowd()
  {
    addRow(new RTFTemplateTableRow(_currentRowType));
  }

  /**
   * Sets the current nested level.
   */
  public void setLevel( int l)
  {
    _level = l;
  }


  /**
   * Gets current row.
   */
  public RTFTemplateTableRow getCurrentRow()
  {
    return _currentRow;
  }

  /**
   * Gets current nested level.
   */
  public int getLevel()
  {
    return _level;
  }

  /**
   * Gets rows in this table
   */
  public Vector getRows()
  {
    return _rows;
  }

  /**
   * Starts a new row.
   * previous row, if any, is stored and switch to another row.
   */
  public void newRow()
  {
    _currentRow = new RTFTemplateTableRow( _currentRowType );
  }

  /**
   * Do we have current row?
   */
  public boolean isFirstRow()
  {
    if ( _rows.size()==0 && (_currentRow==null) )
    {
      return true;
    }

    return false;
  }

  /**
   * Sets row type: trowd and ctrowd
   */
  public void setRowType(int i)
  {
    _currentRowType = i;

    if (i == RTFTemplateTableRow.ROW_TYPE_NEW)
    {
      for ( int j=_rows.size()-1 ; j >= 0 ; j--)
      {
        RTFTemplateTableRow row = (RTFTemplateTableRow) _rows.elementAt(j);

        if ( row.isOldType() )
        {
          _rows.removeElementAt(j);
        }
      }
    }
  }


  /**
   * Adds a row to this table
   */
  public void addRow(RTFTemplateTableRow row)
  {
    _rows.addElement(row);
    _currentRow = row;
  }

  public void addCurrentRow()
  {
    _rows.addElement(_currentRow);
  }

  /**
   * Defines the behavior when cannot handle provided keyword.
   * The keyword is passed to the current row.
   */
  public boolean parseDefaultKeyword(String keyword)
  {
    return _currentRow.parseKeyword(keyword);
  }

  /**
   * Handles keyword.
   */
  public boolean parseDefaultKeyword(String keyword, int parameter)
  {
    return _currentRow.parseKeyword(keyword, parameter);
  }


  /**
   * Writes text to a paragraph.
   *
   * @param text  TEXT
   *
   * @return true if success, false otherwise
   */
  public boolean parseText(String text)
  {
    return _currentRow.parseText(text);
  }
}
