/*
 * Describes one grouping level: the column name or formula whose value splits rows, plus the sort
 * settings inherited from the sort item. retrieveCInfoAndFormula must run before getGroupByCInfo
 * or getGroupByFormula return anything, and it resolves the string to either a column or a parsed
 * formula, never both.
 */
package oracle.xdo.common.xml.table.impl;

import oracle.xdo.common.formula2.FPParsedFormula;
import oracle.xdo.common.formula2.FPParser;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.table.XTConstants;
import oracle.xdo.common.xml.table.XTGroupByField;

/**
 * This is an internal implementation of the API version.  It gives the
 * basic information about a column being grouped or formula of it.
 */
public final class XTGroupByFieldImpl extends XTSortItemImpl implements XTGroupByField
{
  private String          mGroupByStr;
  private XTColumnInfo    mGroupByCInfo;
  private FPParsedFormula mGroupByFml;

  public XTGroupByFieldImpl(String groupByString, String sortString, XTConstants.DTYPE type, XTConstants.SortOrder sorder) {
    super(sortString, type, sorder);
    mGroupByStr = groupByString;

    // With no sort string but a type and order, the group-by string itself becomes the sort
    // content.
    if( sortString == null && type != null && sorder != null )
    {
      // sort by same thing if based on group by column/formula
      mSortColContent = groupByString;
    }
  }
    
  protected XTColumnInfo getGroupByCInfo() { return mGroupByCInfo; }
  protected FPParsedFormula getGroupByFormula() { return mGroupByFml; }
  public String getGroupByString() { return mGroupByStr; }
    
  protected void retrieveCInfoAndFormula( XTColumnManager colMan, FPParser fParser, XTObjectImpl view){
    super.retrieveCInfoAndFormula(colMan, fParser, view);

    // A column of that name in the manager chain wins; the string is parsed as a formula only when
    // no such column exists, and if parsing fails both fields stay null.
    XTColumnInfo cInfo = colMan.getColumnInfo(mGroupByStr);

    if( cInfo != null )
      mGroupByCInfo = cInfo;
    else
    {
      FPParsedFormula fp = view.getParsedFormula(fParser, mGroupByStr);

      if( fp != null )
        mGroupByFml = fp;
      else
        Logger.log(this, "Invalid column name or formula '" + mGroupByStr + "'.", 4);
    }
  }
    
  /**
   * Built once and cached in mKeyStr, shaped as {group-by,order,type,sort content}, so setter
   * changes made afterwards are not reflected.
   */
  public String getKeyString() {
    if( mKeyStr == null )
    {
      StringBuilder sb = new StringBuilder();
      sb.append('{').append(mGroupByStr).append(',');
      sb.append(mSOrder.toString()).append(',');
      sb.append(mSortType.toString()).append(',');
      sb.append(mSortColContent).append('}');
      mKeyStr = sb.toString();
    }
    return mKeyStr;
  }
}
