package oracle.xdo.common.xml.table.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPData;
import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.formula2.FPVariable;
import oracle.xdo.common.formula2.impl.DefaultContext;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTColumn;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTGroupByField;
import oracle.xdo.common.xml.table.XTGroups;
import oracle.xdo.common.xml.table.XTSortField;
import oracle.xdo.common.xml.table.XTTable;
import oracle.xdo.common.xml.table.XTView;
import oracle.xdo.common.xml.table.util.InternString;

/**
 * Base implementation class holding the string pool, the sort indexes
 * and the column manager.  Formula evaluation is also handled by this
 * class.  This class acts as the base class for the other implementation
 * classes of the XTTable and XTView interfaces.
 */
public class XTObjectImpl implements XTTable
{
  protected HashMap<String, XTSortIndex> mSortIndexes;
  protected XT2DTable<?>       mTable;
  protected XTColumnManager mColumnMan;
  protected InternString    mUniqueStr;
  protected XTObjectImpl    mParent;
  protected Locale          mLocale;
  protected TimeZone        mTimeZone;
  protected Properties      mProps;
  protected DefaultContext  mFPContext;
  private Properties mRepParams = new Properties();
  private Properties mRepSummary = new Properties();

  public XTView createViewWithFilterAndSortBy(String filter, XTSortField []sortItems) throws XDOException {
    // Each view is built on this object as its parent and inherits its locale and time zone.
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);

    if( filter != null )
    {
      result.filterBy(filter);
    }

    // A null or empty sort list leaves the view in base order.
    if( sortItems != null && sortItems.length > 0 )
    {
      result.sortBy(sortItems);
    }

    return result;
  }

  public XTView createViewWithFilter(String filter) throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);

    result.filterBy(filter);

    return result;
  }

  public XTView createViewSortBy(XTSortField[] sortItems) throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);

    result.sortBy(sortItems);

    return result;
  }

  public XTView createView() throws XDOException {
    XTViewImpl result = new XTViewImpl(this, mLocale, mTimeZone);

    return result;
  }
  
  protected boolean hasFormulaSortItem( XTSortField[] sortItems )
  {
    for( int i=0; i<sortItems.length; i++ )
    {
      String colName = sortItems[i].getSortString();
      // A name with no column is treated as a formula, as is a column that has a formula attached.
      XTColumnInfo cInfo = mColumnMan.getColumnInfo(colName);

      // col info null means it's being sorted using a formula
      if( cInfo == null )
        return true;
      if( cInfo.getFormula() != null )
        return true;
    }

    return false;
  }

  /**
   * Base tables use row indexes unchanged; views override this to map view rows to base rows.
   */
  protected int mapTableIndex( int idx, XT2DTable<?> tbl ){
    return idx;
  }

  public InternString getIntern(){
    return mUniqueStr;
  }
  
  /**
   * should be overriden to reflect real situation
   */
  protected boolean hasFilter() {
    return false;
  }

  public XTColumn getColumnByName(String colName) {
    return mColumnMan.getColumnInfo(colName);
  }

  /**
   * The underneath implementation here is not perfect.  If you try to
   * give a wrong column object, you may get a result but in fact the
   * whole index has been messed up.  Be sure that you have a right column
   * object when calling this.
   */
  public Object getValue(XTColumn colObj, int row, XTConstants.DTYPE type)
  {
    XTColumnInfo cinfo = (XTColumnInfo)colObj;
    Object result  = null;
    int    col    = cinfo.getIndex();
    XT2DTable<?> tbl    = null;

    // Returns null only when both are negative; a negative column alone still reaches the check
    // below and also yields null.
    if( col < 0 && row < 0 )
      return result;
            
    tbl = cinfo.get2DTable();

    int newRow = mapTableIndex(row, tbl);

    if( col >= 0 && tbl != null )
    {
      result = tbl.getValue(newRow, col);

      // Without a type the raw stored value is returned unconverted.
      if( result != null && type != null )
      {
        result = cinfo.convertValueAsType(result, type, getIntern(), mFPContext);
      }
    }

    return result;
  }
  
  /**
   * Checks whether the value of the given column and row is null, an
   * empty string or a non-finite double.
   */
  public final boolean isEmptyOrNull( XTColumn cinfo, int row ){
    Object v = getValue(cinfo, row, null);
    return isEmptyOrNull(v);
  }
  
  private final static boolean isEmptyOrNull( Object v )
  {
    if( v != null )
    {
      // Infinite and NaN doubles count as empty, matching the DOUBLE default NaN from
      // computeFormula.
      if( v instanceof Double )
      {
        Double dv = (Double)v;
        return (dv.isInfinite() || dv.isNaN());
      }
      else if( v instanceof String )
        return ((String)v).length() == 0;
      else 
        // other derived types will be different classes
        return false;
    }
    
      return true;
  }

  /**
   * This is a convenient method to skip multiple calling of getValue() and
   * cast the value to be a String.
   */
  public String getValueAsString( XTColumn cinfo, int row ){
        return (String)getValue(cinfo, row, XTConstants.DTYPE.STRING);
    }
    
  /**
   * Either we get back a previously cached sort index or we build one right
   * here and cache it with this table if a cache is present.
   */
  protected synchronized XTSortIndex getOrBuildSortIndex(XTSortItemImpl[] sortItems)
  {
    XTSortIndex result = null;
    String sortKey = XTSortIndex.getKeyString(sortItems);
        
    // Without a cache map every call builds a new index; the key string makes equal sort specs
    // share one cached index.
    if( mSortIndexes != null )
        result = mSortIndexes.get(sortKey);
            
    if( result == null )
    {
      // build a new sort index
      int    size = getLength();
      result = new XTSortIndex(this, sortItems, size);

      if( mSortIndexes != null )
      {
        // cache this new sort index
        mSortIndexes.put(sortKey, result);
      }
    }
        
    return result;
  }

  public int getLength()
  {
    return mTable.size();
  }

  public XTColumnManager getColumnManager()
  {
    return mColumnMan;
  }

  public XTColumn[] getAllColumns() {
    return mColumnMan.getAllColumnInfo();
  }

  /**
   * It is the API user's responsibility to make sure that the fparser
   * is not being used simultaneously in multiple threads.  Each variable
   * of the parser is set to the value of the column with the same name
   * in the given row, or to NULL if no such column exists.
   */
  protected void updateFormulaVariables( FPParser fparser, int row ){

    FPVariable[] vars = fparser.getVariables();

    for( int i=0; i<vars.length; i++ )
    {
      String name = vars[i].getName();
      XTColumnInfo cInfo = mColumnMan.getColumnInfo(name);
      if( cInfo != null )
      {
        // Raw values are passed so the formula sees the stored type, not a string.
        Comparable<?> val = (Comparable<?>)getValue(cInfo, row, null);
                
        FPData fpData = FPData.createFromObject(val);

        vars[i].setValue(fpData);
      }
      else
      { // made it more useful in case a column is not defined.
        // Undefined column names give NULL rather than leaving a value from a previous row.
        vars[i].setValue(FPData.NULL);
      }
    }
  }
  
  /**
   * Use this method to find whether the value of a formula is empty
   * or null.
   */
  protected final boolean isEmptyOrNull(FPParsedFormula f)
  {
    FPData fd = f.computeValue(mFPContext);
        
    if( fd != null )
    {         
      Object v = fd.getValue();
      
      return isEmptyOrNull(v);
    }
    
    return true;
  }
  
  /**
   * Use this method to compute value of a formula based on the type.
   */
  protected final Comparable<?> computeFormula(FPParsedFormula f, XTConstants.DTYPE type)
  {
    FPData fd = f.computeValue(mFPContext);
        
    if( fd != null )
    {           
      if( type == null )
        return (Comparable<?>)fd.getValue();
      else switch( type )
      {
      // String results are interned through the pool so equal values share one instance.
      case STRING : return mUniqueStr.intern(fd.getValueAsString());
      case DOUBLE : return new Double(fd.getValueAsBigDecimal().doubleValue());
      case LONG   : return new Long(fd.getValueAsLong());
      // The long is narrowed to int, so values outside the int range wrap.
      case INT    : return new Integer((int)fd.getValueAsLong());
      case BIGDECIMAL: return fd.getValueAsBigDecimal();
      case DATE   : return fd.getValueAsDate();
      case BOOLEAN: return fd.getValueAsBoolean();
      default : break;
      }
    }
    else if( type != null )
    { // produce default values
      switch( type )
      {
      case STRING : return "";
      case DOUBLE : return new Double(Double.NaN);
      case LONG   : return XTConstants.LONG_ZERO;
      case INT    : return XTConstants.INT_ZERO;
      case BIGDECIMAL: return BigDecimal.ZERO;
        // return it with an undetermined date value
      case DATE : return null;
      case BOOLEAN: return Boolean.FALSE;
      default : break;
      }
    }
    
    return null;
  }
  
  /**
   * Parses a formula string.  Parse errors are logged and yield null.
   * @param fparser FParser used to parse the formula
   * @param s String formula
   * @return parsed formula
   */
  protected FPParsedFormula getParsedFormula(FPParser fparser, String s)
  {
    FPParsedFormula pf = null;

    if( s != null && s.length() > 0 )
    {
      pf = fparser.parse(s);

      String[] parseErrors = fparser.getParseErrors();

      // Any parse error discards the whole formula, so callers get null rather than a partial
      // parse.
      if( parseErrors.length > 0 )
      {
        Logger.log(this, "Parsing error for '" + s + "':", 4);

        for( int i=0; i<parseErrors.length; i++ )
        {
          Logger.log(this, "   " + parseErrors[i], 4);
        }

        pf = null;
      }
            
      return pf;
    }
        
    return pf;
  }
  
  public XTGroups createGroups(XTGroupByField[] groupByFields, 
                               XTConstants.SubGrouping sg) throws XDOException
  {
    XTGroupByFieldImpl[] fields = new XTGroupByFieldImpl[groupByFields.length];
    for( int i=0; i<fields.length; i++ )
      fields[i] = (XTGroupByFieldImpl)groupByFields[i];
    return new XTGroupsImpl(this, fields, sg);
  }
  
  protected void setReportParamProperties( Properties props )
  {
    // A null argument keeps the current properties, so the getters never return null.
    if( props != null )
      mRepParams = props;
  }
    
  protected void setReportSummaryProperties( Properties props )
  {
    if( props != null )
      mRepSummary = props;
  }
    
    
  public Properties getReportParamProperties(){ return mRepParams; }
    
  public Properties getReportSummaryProperties(){ return mRepSummary; }
}
