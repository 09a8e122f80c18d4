package oracle.xdo.template.rtf.common;

import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.group.RTFGroupProvider;

/**
 *  This base class stores the information of paragraphs of RTF.
 *
 */
public class RTFTemplateParagraph extends RTFProperty
    implements Cloneable
{
  public static final String      RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/template/rtf/common/RTFTemplateParagraph.java,v 1.4 2007/08/08 21:45:54 devuser Exp $";

  /** Collection of generated code lines */
  private static Vector           properties = new Vector();

  /** list of lines */
  protected Vector                _formerLines;

  /** the actual last line. Unicode character is converted to decimal number */
  protected StringBuffer          _lastLine;

  /** the group provider for this object. */
  protected RTFGroupProvider      _groupProvider;

  /** language ID of this paragraph */
  protected int                   _lang = -1;

  /**
   * One-shot flag: parseText appends the next text unconverted when it is set, then clears it.
   */
  protected boolean               _unicode = false;

  /** if this paragraph is in a table */
  protected boolean               _intbl;

  /** if this paragraph is ignored. */
  protected boolean               _ignore;

  /** if this paragraph is a row: trowd */
  protected boolean               _trowd;

  /** default encoding to use */
  protected String                _defaultEncoding = "ISO-8859-1";

  /** upper case */
  protected boolean               _caps;

  /** for nested table */
  protected int                   _itap = 0;


  /* marks in this finalize method */
  protected transient boolean     _finalize = false;

  /** font index */
  protected int _f;

  /**
   * Default Constructor initializes the groupProvider to null,
   * when used by RTFProcessor
   */
  public RTFTemplateParagraph()
  {
    _formerLines = new Vector(5);
    _lastLine = new StringBuffer();
    _caps = false;
    _f = -1;
  }

  public RTFTemplateParagraph(RTFGroupProvider groupProvider)
  {
    this();
    _groupProvider = groupProvider;
  }

  /**
   * Defines the string describing this paragraph
   *
   * @param asUnicode if true, only string lines are included
   *
   * @return paragraph string
   */
  protected String getText(boolean asUnicode)
  {
    StringBuffer result = new StringBuffer(512);
    Object    curString = null;

    for (int i=0;i<_formerLines.size();i++)
    {
      curString = _formerLines.elementAt(i);

      if ( asUnicode && (curString instanceof String) )
      {
        result.append(String.valueOf(curString));
      }
      else if ( !asUnicode )
      {
        result.append(String.valueOf(curString));
      }

    }

    result.append(_lastLine.toString());

    return result.toString();
  }

  // Returns the paragraph string
  //
  public String getText()
  {
    StringBuffer buff = new StringBuffer();

    if (hasText())
    {
      for (int i=0;i<_formerLines.size();i++)
      {
        buff.append((String) _formerLines.elementAt(i));
      }

      buff.append(_lastLine);
    }

    return buff.toString();
  }

  /**
   * Clean up text data
   */
  public void cleanText()
  {
    _formerLines = new Vector(2);
    _lastLine = new StringBuffer(64);
  }

  /**
   * Clone this object.
   *
   * @return cloned object
   */
  public final synchronized Object clone()
  {
    try
    {
      RTFTemplateParagraph clonedParagraph = (RTFTemplateParagraph) super.clone();

      // the clone starts with empty text
      clonedParagraph.cleanText();

      return clonedParagraph;
    }
    catch ( CloneNotSupportedException e )
    {
      Logger.log(e, 5);
    }

    return null;
  }

  /** Add last line to the given string vector as a new line */
  protected final static void addLine( Vector textGroup, StringBuffer lastLine )
  {
    textGroup.addElement( lastLine.toString() );
    lastLine.setLength(0);
  }

  /** This is a group end. */
  public void endgroup()
  {
    if ( _lastLine.length() > 0 )
    {
      addLine( _formerLines, _lastLine );
    }
  }

  protected boolean parseText( char c )
  {
    return parseText( new StringBuffer(1).append(c).toString() );
  }

  /**
   * Always returns true, even when the text is dropped because _ignore is set. _caps upper-cases
   * the text before either branch runs.
   */
  public boolean parseText( String text )
  {
    String newText;

    if ( _caps )
    {
      newText = text.toUpperCase();
    }
    else
    {
      newText = text;
    }

    if (!_ignore)
    {
      if (!_unicode)
      {
        _lastLine.append( RTFText.convertString(newText, _lang, _defaultEncoding, 0));
      }
      else
      {
        _lastLine.append(newText);
        _unicode = false;
      }
    }

    return true;
  }


  /**
   * Handles keyword.
   *
   * @param keyword KEYWORD
   *
   * @return true if success, false otherwise
   */
  public boolean handleKeyword(String keyword)
  {
    return false;
  }


  /**
   * Overwrite superclass to handle text.
   */
  protected boolean parseDefaultKeyword(String keyword)
  {
    if ( keyword.equals("lquote") )
    {
      return parseText("'");
    }

    if ( keyword.equals("rquote") )
    {
      return parseText("'");
    }

    return false;
  }


  /**
   * Determines if this paragraph has text area.
   * @return true if it has text area
   */
  public final boolean hasText()
  {
    return ( _lastLine.length() > 0 ) || ( _formerLines.size() > 0 );
  }

  /**
   * Get the nested table level
   */
  public final int getItap()
  {
    return _itap;
  }


  public final boolean getIntbl()
  {
    return _intbl;
  }

  public final boolean getTrowd()
  {
    return _trowd;
  }


  public final void setIntbl()
  {
    _intbl = true;
    // if trowd statement is not preceded, we
    // correct nexted table level.
    if ( _itap < 1 )
    {
      _itap = 1;
    }

  }

  /**
   * Marks this object finalized. This is used to prevent from finalize.
   */
  public final void markFinal()
  {
    _finalize = true;
  }

}
