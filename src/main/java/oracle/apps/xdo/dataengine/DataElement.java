/*
 * Holds one column of a data-engine group: its three XML tag strings, the value being read and the
 * value last committed, and, for summary columns, running aggregate state. A source column pushes
 * each committed value into the summary columns registered on it through updateGroupColumn, and a
 * summary can feed higher summaries through updateSummaryGroupColumn. getOldValue turns the
 * accumulated numericValue, rowCount or kept string into output text by aggregate kind. The tag
 * case must be set before initDataElementProps, and updateOldValue must run before the update
 * methods, since they read _oldValue.
 */
package oracle.apps.xdo.dataengine;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.apps.fnd.common.VersionInfo;

public class DataElement
{
  public static final String RCS_ID = "$Header: DataElement.java 115.0 2005/06/07 22:39:01 jdoe noship $";
  /**
   * Registers the header string with VersionInfo under the package name once, at class load.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.dataengine");

  String _name = null;
  String _startNameTag = null;
  String _endNameTag = null;
  String _endAndCloseNameTag = null;
  String _type = null;
  DataSource _ds = null;
  DataGroup _parentGroup = null;
  Boolean _summaryColumn = Boolean.FALSE;

  /**
   * _oldValue is what aggregation reads and getOldValue prints; _newValue holds the latest read
   * value until updateOldValue copies it across.
   */
  protected String _oldValue = null; 
  protected String _newValue = null;

  int _recordCount = 0;
  String _subType = null;
  String _columnSource = null;
  protected int columnIndex;
  /**
   * Integer.MAX_VALUE marks the type as not yet known; value 4 is handled by parsing with
   * Definition.ConDateTimeFormat and comparing timestamps.
   */
  protected int dataType = Integer.MAX_VALUE;
  ArrayList _groupColumns;
  protected int summaryCount = 0;
  protected DataElement groupColumn;
  /**
   * Rows counted into this summary; COUNT prints it and AVG divides by it.
   */
  protected int rowCount =0;
  /**
   * Running total for SUM and AVG, or the current extreme for numeric MIN and MAX.
   */
  protected double numericValue;

  protected String currencyCode ="USD";
  /**
   * Set by the first FIRST update so later rows cannot replace the kept value.
   */
  protected boolean first =false;
  protected String tagCase = "upper";
  protected String valueIfNull =null;
  protected String elementType ="";
  protected boolean isNumeric = true;
  protected String reset =null;
  protected boolean lobObject=false;
  protected int lobLength =0;
  protected long lobPointer = -1;  
  protected int mOldLobLength = 0;
  protected long mOldLobPointer = -1;
 
  byte[] expressionXLBiff8;
  Object exprValue;
  ArrayList _bindVariables = null;

  protected boolean _isXmlType = false;
  
  /**
   * Builds the tag forms from the raw name, e.g. name "SAL" gives "<SAL>", "</SAL>" and "<SAL/>";
   * they keep the name's case until initDataElementProps runs.
   */
  public DataElement(String name) 
  {
    _name = name;
    _startNameTag = '<' + _name + '>';
    _endNameTag = "</" + _name + '>';   
    _endAndCloseNameTag = '<'  + _name + '/' + '>';
    _groupColumns = new ArrayList();
  }

 
  /**
   * "lower" lowercases the stored tags, "as_are" leaves them, and any other value, including the
   * default "upper", uppercases them; because the stored strings are rewritten in place, a later
   * call works on the already converted tags.
   */
  public void initDataElementProps()
  {
    if(tagCase.equalsIgnoreCase("lower"))
    {
      _startNameTag = _startNameTag.toLowerCase();
      _endNameTag = _endNameTag.toLowerCase();
      _endAndCloseNameTag =  _endAndCloseNameTag.toLowerCase();
    }
    else if(!tagCase.equalsIgnoreCase("as_are"))
    {
      _startNameTag = _startNameTag.toUpperCase();
      _endNameTag = _endNameTag.toUpperCase();
      _endAndCloseNameTag =  _endAndCloseNameTag.toUpperCase();
    }
  }
  
  public void setType(String type) {
    _type = type;
  }

  public String getType() {
    return _type;
  }

  public void setXMLTag(String s)
  {
    tagCase = s;
  }

  public String getXMLTag()
  {
    return tagCase;
  }
  
  public void setOldValue(String oldValue) {
    _oldValue = oldValue;
  }

    /**
     * Untyped and non-summary elements return the stored string. For "SUMMARY", AVG divides the
     * total by rowCount, e.g. 30 over 3 rows gives "10.0"; COUNT returns rowCount; MIN and MAX
     * return numericValue only for numeric non-date data, else the kept string; SUM, CURRENCY and
     * unlisted kinds return numericValue.
     */
    public String getOldValue() 
    {
	    if(getType() == null)
	    {
		    return _oldValue;
	    }

        if(getType().equals("SUMMARY"))
        {
            if(getAggFunType().equals("EXPR") || getAggFunType().equals("PLSQL"))
            {
                return _oldValue;
            }
            else if(getAggFunType().equals("AVG"))
            {
                return String.valueOf(numericValue / rowCount);
            }
            else if(getAggFunType().equals("COUNT"))
            {
                return String.valueOf(rowCount);
            }
            else if(getAggFunType().equals("FIRST") || getAggFunType().equals("LAST"))
            {
                return _oldValue;
            } 
            else if(getAggFunType().equals("MIN") || getAggFunType().equals("MAX"))
            {
                if (dataType !=4 && isNumeric)
                {
                    return String.valueOf(numericValue);
                }
                else
                {
                    return _oldValue;
                }
            }
            else
            {
                return String.valueOf(numericValue);
            } 
        } 
    else
    {
        return _oldValue;
    }
    }
    
  public void setNewValue(String newValue) {
    _newValue = newValue;
  }

  public String getNewValue() {
    return _newValue;
  }

  public void setDataSource(DataSource ds) {
    _ds = ds;
  }

  public DataSource getDataSource() {
    return _ds;
  }

  public void setDataGroup(DataGroup group) {
    _parentGroup = group;
  }

  public DataGroup getDataGroup() {
    return _parentGroup;
  }

  public void setAggFunType(String type) {
    _subType = type;
  }

  public String getAggFunType() {
    return _subType;
  }

  public int getRecordCount()
  {
    return _recordCount;
  }
    
  public void setRecordCount(int count)
  {
    _recordCount = count;
  }

  public void setColumnSource(String col)
  {
    _columnSource = col;
  }

  public String getColumnSource()
  {
    return _columnSource;
  }

  public String getName() {
    return _name;
  }
  
  public String getStartNameTag() {
    return _startNameTag;
  }

  public String getEndNameTag() {
    return _endNameTag;
  }

  public String getEndAndCloseNameTag()
  {
    return _endAndCloseNameTag;
  }
  
  /**
   * LOB columns keep only length and pointer here, leaving _oldValue unchanged.
   */
  public void updateOldValue()
  {
    if(!lobObject)
      _oldValue = _newValue;
    else
    {
      mOldLobLength = lobLength;
      mOldLobPointer = lobPointer;
    }
  }
  
  /**
  * Add group column for a summary column
  */ 
    public void addGroupElement(DataElement el) {
    // Adding the same element twice makes it receive every row twice.
    _groupColumns.add(el);
  }

  
   /**
  * return group column elements for a summary column
  */ 
  public Iterator getGroupElementList() {
    return _groupColumns.iterator();
  }

  /**
   * Loops over the registered summaries, giving each one this column's committed value according
   * to that summary's aggregate kind.
   */
  public void updateGroupColumn()
  {
    DataElement elSum = null;
    String aggtype;
    double dvalue = 0;
    Iterator iter = _groupColumns.iterator();

    while(iter.hasNext())
    {
      elSum = (DataElement)iter.next();
      // Null values are not counted, so COUNT and AVG see only non-null rows; the rowCount == 1
      // checks below rely on this increment coming first.
      if (_oldValue!=null)
        elSum.addRowCount();
      
      aggtype = elSum.getAggFunType();
      // COUNT, FIRST and LAST skip parsing. A failed parse makes this column non-numeric for later
      // rows too, since nothing here sets the flag back; a null or empty value leaves dvalue at 0,
      // so SUM adds nothing.
      if (!aggtype.startsWith("COU") && !aggtype.startsWith("FIRST") && !aggtype.startsWith("LAST"))
      {
        if (_oldValue!=null && !_oldValue.equals("") && dataType!=4 && isNumeric)
        {
          try{
            dvalue=Double.valueOf(_oldValue).doubleValue();
          }
          catch (Exception e){
            isNumeric=false;
          }
        }
      }
      
      // Summaries take the source's type flags so their getOldValue picks the matching output
      // form.
      elSum.isNumeric = isNumeric;
      elSum.dataType = dataType;
      
      if (aggtype.equals("SUM") || aggtype.equals("AVG"))
      {
        elSum.setNumericValue(elSum.numericValue+dvalue);
      }
      else if (aggtype.equals("MIN"))
      {
        if (dataType == 4) // Date Type
        {
          // A summary still holding null takes the incoming value, which may itself be null; after
          // that only an earlier timestamp replaces it.
          if (elSum._oldValue==null)
            elSum.setOldValue(_oldValue);
          else if (_oldValue != null && DEUtil.format.getDateObject(Definition.ConDateTimeFormat, elSum._oldValue).getTime()
                       > DEUtil.format.getDateObject(Definition.ConDateTimeFormat, _oldValue).getTime())
              elSum.setOldValue(_oldValue);
        }
        else
        {
          if (isNumeric)
          {
            // numericValue starts at 0, so the rowCount == 1 test seeds the minimum from the first
            // counted row, e.g. rows 5 then 3 give 5, then 3.
            if (elSum.numericValue > dvalue || elSum.rowCount == 1)
            {
              elSum.setNumericValue(dvalue);
            }
          }
          else
          {
            // Non-numeric values compare as strings, so "10" ranks below "9".
            if (elSum._oldValue == null)
              elSum.setOldValue(_oldValue);
            else if (_oldValue != null && elSum._oldValue.compareTo(_oldValue) > 0)
              elSum.setOldValue(_oldValue);
          }
        }
      }
      else if (aggtype.equals("MAX"))
      {
        if (dataType == 4) // Date Type
        {
          if (elSum._oldValue==null)
            elSum.setOldValue(_oldValue);
          else if (_oldValue != null && DEUtil.format.getDateObject(Definition.ConDateTimeFormat, elSum._oldValue).getTime()
                       < DEUtil.format.getDateObject(Definition.ConDateTimeFormat, _oldValue).getTime())
              elSum.setOldValue(_oldValue);
        }
        else
        {
          if (isNumeric)
          {
            // Same seeding as MIN, e.g. rows 3 then 5 give 3, then 5.
            if (elSum.numericValue < dvalue || elSum.rowCount == 1)
            {
              elSum.setNumericValue(dvalue);
            }
          }
          else
          {
            if (elSum._oldValue == null)
              elSum.setOldValue(_oldValue);
            else if (_oldValue != null && elSum._oldValue.compareTo(_oldValue) < 1)
              elSum.setOldValue(_oldValue);
          }
        }
      }
      else if (aggtype.equals("CURRENCY"))
        elSum.setNumericValue(dvalue); 
      else if (aggtype.equals("FIRST"))
      {
        // Only the first call keeps its value, even a null one, since no method here clears the
        // flag.
        if (!elSum.first)
        {
          elSum.first =true;
          elSum.setOldValue(_oldValue);
        }
      }
      else if (aggtype.equals("LAST"))
      {
        // Overwritten on every row, so the last call's value remains.
        elSum.setOldValue(_oldValue);
      }
      else if (aggtype.equals("EXPR") || aggtype.equals("PLSQL"))
      {
        // EXPR and PLSQL summaries keep the source text as is.
        elSum.setOldValue(_oldValue);  
        if (_oldValue!=null && !_oldValue.equals("") && dataType!=4 && isNumeric)
        {
          try{
            dvalue=Double.valueOf(_oldValue).doubleValue();
          }
          catch (Exception e){
            isNumeric=false;
          }
        }
      }      
       
    }
  }

  /**
   * Passes this summary's own result up to the summaries above it: dvalue is numericValue,
   * re-parsed from _oldValue for numeric PLSQL and EXPR results, or rowCount for COUNT. An AVG
   * source passes its running total rather than the average. Every call counts a row whether the
   * value is null or not, and no PLSQL branch exists, so PLSQL summaries above receive nothing.
   */
  public void updateSummaryGroupColumn()
  {
    String aggtype;
    DataElement elSum = null;
    double dvalue = numericValue;
    Iterator iter ;

    if ((getAggFunType().startsWith("PLSQL") || getAggFunType().startsWith("EXPR")) && isNumeric)
      numericValue=Double.valueOf(_oldValue).doubleValue();
    // Read after the re-parse so EXPR and PLSQL results pass their parsed number.
    dvalue = numericValue;
    
    if (getAggFunType()!=null && getAggFunType().startsWith("COU"))
      dvalue = (double)rowCount;
      
    iter = _groupColumns.iterator();

    while(iter.hasNext())
    {
      elSum = (DataElement)iter.next();
      // Counted before the kind checks, so the rowCount == 1 seeding below matches the first call.
      elSum.addRowCount();
      aggtype = elSum.getAggFunType();
      
      elSum.dataType = dataType;
      elSum.isNumeric=isNumeric;

      if (aggtype.equals("SUM") || aggtype.equals("AVG"))
      {
        elSum.setNumericValue(elSum.numericValue+dvalue);
      }
      else if (aggtype.equals("MIN"))
      {
        if (dataType == 4) // Date Type
        {
          if (elSum._oldValue==null)
            elSum.setOldValue(_oldValue);
          else if (_oldValue != null && DEUtil.format.getDateObject(Definition.ConDateTimeFormat,  elSum._oldValue).getTime()
                       > DEUtil.format.getDateObject(Definition.ConDateTimeFormat,  _oldValue).getTime())
              elSum.setOldValue(_oldValue);
        }
        else
        {
          if (isNumeric)
          {
            if (elSum.numericValue > dvalue || elSum.rowCount == 1)
            {
              elSum.setNumericValue(dvalue);
            }
          }
          else
          {
            if (elSum._oldValue == null)
              elSum.setOldValue(_oldValue);
            else if (_oldValue != null && elSum._oldValue.compareTo(_oldValue) > 0)
              elSum.setOldValue(_oldValue);
          }
        }
      }
      else if (aggtype.equals("MAX"))
      {
        if (dataType == 4) // Date Type
        {
          if (elSum._oldValue==null)
            elSum._oldValue=_oldValue;
          else if (_oldValue != null && DEUtil.format.getDateObject(Definition.ConDateTimeFormat, elSum._oldValue).getTime()
                       < DEUtil.format.getDateObject(Definition.ConDateTimeFormat, _oldValue).getTime())
              elSum.setOldValue(_oldValue);
        }
        else
        {
          if (isNumeric)
          {
            if (elSum.numericValue < dvalue || elSum.rowCount == 1)
            {
              elSum.setNumericValue(dvalue);
            }
          }
          else
          {
            if (elSum._oldValue == null)
              elSum.setOldValue(_oldValue);
            else if (_oldValue != null && elSum._oldValue.compareTo(_oldValue) < 1)
              elSum.setOldValue(_oldValue);
          }
        }
      }
      else if (aggtype.equals("CURRENCY"))
        elSum.setNumericValue(dvalue);  
      else if (aggtype.equals("FIRST"))
      {
        if (!elSum.first)
        {
          elSum.first =true;
          elSum.setOldValue(_oldValue);
        }
      }
      else if (aggtype.equals("LAST"))
      {
        elSum.setOldValue(_oldValue);
      }
      else if (aggtype.equals("EXPR"))
      {
        elSum.setOldValue(_oldValue);  
      } 
      
    }
  }

  /**
   * Null or empty codes are ignored, keeping "USD" or the last valid code.
   */
  public void setCurrencyCode(String code)
  {
    if (code != null && code.length() > 0)
      currencyCode = code;

  }

  /**
   * The list is created lazily, so getBindVariableList returns null until a bind variable is
   * added.
   */
  public void addBindVariable(BindAttribute attr)
  {
    if (_bindVariables == null)
      _bindVariables = new ArrayList();
    
    _bindVariables.add(attr);
  }


  public ArrayList getBindVariableList() 
  {
    return _bindVariables;
  }

  private void setNumericValue(double d)
  {
    numericValue = d;
  }

  private void addRowCount()
  {
    rowCount++;
  }

  public void setupXMLTag(String tag)
  {
    tagCase = tag;
  }  

  byte[] getFormulaXLBiff8()
  {
    return expressionXLBiff8;
  }
  
  void setFormulaXLBiff8(byte[] f)
  {
    expressionXLBiff8 = f;
  }
    
  /**
   * Also stores the text form as _oldValue, so getOldValue and aggregation use the expression
   * result; v must not be null.
   */
  void setExprValue(Object v)
  {
    exprValue = v;
    _oldValue = v.toString();
  }
    
  /**
   * Any assigned type, including 0, counts as set; only the initial Integer.MAX_VALUE reads as
   * unset.
   */
  boolean isTypeSet()
  {
    return dataType != Integer.MAX_VALUE;
  }
}
