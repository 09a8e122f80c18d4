package oracle.xdo.template.rtf.common;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTFProperty;

/**
 * This is a row of table.
 * In the RTF, a table consists of several rows. A row consists of cells.
 * This class stores cells of a row
 *
 */
public class RTFTemplateTableRow extends RTFProperty
{
  public static final String      RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/common/RTFTemplateTableRow.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  /** Collection of row cells */
  protected Vector _cells;

  /** the current cell being processed */
  protected RTFTemplateTableCell _currentCell = null;

  protected boolean _inCell;

  protected RTFTemplateParagraph _currentParagraph;

  protected boolean               _lastrow;

  /**
   * ROW_TYPE_OLD rows are removed from a table when RTFTemplateTable.setRowType switches to
   * ROW_TYPE_NEW.
   */
  protected int                   _rowType = -1;
  public static final int         ROW_TYPE_OLD = 1;
  public static final int         ROW_TYPE_NEW = 2;

  /**
   * Constructs
   * NEW FORMAT
   */
  public RTFTemplateTableRow()
  {
    this(ROW_TYPE_NEW);
  }

  public RTFTemplateTableRow(int rowType)
  {
    _rowType = rowType;
    _cells = new Vector(4);
    _inCell = false;
  }

  public final boolean getLastrow()
  {
    return _lastrow;
  }

  /**
   * Defines get cells
   *
   * @return cells
   */
  public final Vector getCells()
  {
    return _cells;
  }

  public final boolean isOldType()
  {
    return ( _rowType == ROW_TYPE_OLD );
  }

  /**
   * Get the current cell
   */
  public final RTFTemplateTableCell getCurrentTableCell()
  {
    return _currentCell;
  }


  /**
   * Adds a cell to this row
   */
  public void addCurrentCell()
  {
    _cells.addElement(_currentCell);
  }

  /**
   * Set the current cell
   */
  public final void setCurrentTableCell(RTFTemplateTableCell tc)
  {
    _currentCell = tc;
  }


  /**
   * Handles keywords for parsing new keywords.
   */
  public boolean parseDefaultKeyword(String _keyword)
  {
    if ( _keyword.equals("cell") )
    {
      _currentCell = new RTFTemplateTableCell();
      return true;
    }
    else
    {
      if ( _inCell && (_currentCell!=null) )
      {
        // The result is ignored here, so this branch falls through and returns false.
        _currentCell.parseKeyword(_keyword);
      }
      else
      {
        if ( _keyword.startsWith("trbrdr") &&
            (_keyword.length() == 7)  )
        {
          return true;
        }

        if ( _keyword.startsWith("brdr") )
        {
          return true;
        }

        // cell properties start a cell
        if ( _keyword.startsWith("cl") )
        {
          if ( _currentCell == null )
          {
            _currentCell = new RTFTemplateTableCell();
          }
          _inCell = true;
          return _currentCell.parseKeyword(_keyword);
        }
      }
    }

    return false;
  }

  /**
   * Handles keywords for parsing new keywords.
   */
  public boolean parseDefaultKeyword(String _keyword, int _keywordValue)
  {
      // for new table format
      if ( _keyword.equals("cellx") )
      {
        // This is the first cellx.
        if (_currentCell==null)
        {
          _currentCell = new RTFTemplateTableCell();
        }

        if ( _currentParagraph != null )
        {
          _currentCell.addText( _currentParagraph.getText() );
        }

        _currentCell.parseKeyword(_keyword, _keywordValue);
        _currentCell = null;
        _inCell = false;
        return true;
      }
      else  if ( _keyword.startsWith("brdr") )
      {
        return true;
      }

    return false;
  }


  /**
   * Writes text to a paragraph.
   *
   * @param _text  TEXT
   *
   * @return true if success, false otherwise
   */
  public boolean parseText(String _text)
  {
    if ( _currentCell != null )
    {
      return _currentCell.addText(_text);
    }

    return false;
  }

  /**
   *
   * Creates a copy of this row
   */
  public final synchronized Object clone()
  {
    try
    {
      return (RTFTemplateTableRow)super.clone();
    }
    catch ( CloneNotSupportedException e )
    {
      Logger.log(e);
    }

    return null;
  }

}
