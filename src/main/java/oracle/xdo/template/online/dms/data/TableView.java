/*
 * Presents component data as a table whose leading columns are grouping fields and whose remaining
 * columns are measures, all described by the table template. The constructor caches the template's
 * field IDs, group count and column count. populateView must run before getFilteredRowIndices
 * returns anything but null. It filters the rows, builds a summary view over the group fields,
 * registers sort fields from the template's bindings and then from the view context, and sorts
 * that summary. Cell getters map a column index to a field ID, pass the read to that field's data
 * field view, and return NaN, 0, an empty string or null when no view is found.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ITableView;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.formula.DataField;

public class TableView extends DataSetView implements ITableView
{    
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.data");

  private List<String>mFieldIDs = null;  
  private int mNumGroups = 0 ;
  private int mNumColumns = 0 ;
  TableTemplate mTableTemplate = null;
  List<Integer>mViewRowIndices = null ;
 
  protected TableView(IComponentData componentData)
  {
    super((ComponentData)componentData);
    mTableTemplate = (TableTemplate)mTemplate;   
    mFieldIDs = mTableTemplate.getFieldIDs();
    List <String> colNames = new ArrayList<String>();
    BusinessContext businessContext = componentData.getBusinessContext();
    for (String fldID:mFieldIDs)
    {
      if (fldID!=null && fldID.startsWith("/"))
      {
        colNames.add(businessContext.getFieldName(fldID));
      }
      else
      {
        colNames.add(fldID);
      }
    }
    mNumGroups   = mTableTemplate.getNumberOfGroups();
    mNumColumns  = mTableTemplate.getColumnTypes().size();
    mFieldIDs = mTableTemplate.getFieldIDs();
  }

  public List<Integer> getFilteredRowIndices()
  {
    return mViewRowIndices;
  }

  public void populateView(IViewContext vctx)throws XDODmsException
  {    
    // A current view accessor, when set, decides which rows survive; otherwise the view context
    // does. The indices are kept for getFilteredRowIndices and passed to the summary view.
    mViewRowIndices = mCurrentViewAccessor!=null?
        mComponentData.filterData(mCurrentViewAccessor):mComponentData.filterData(vctx);    
    // Templates built for column LOVs skip summary building and sorting, so mDataSummaryView is
    // left as it was.
    if (!mTableTemplate.forColumnLOVs())
    {
      List<String> fieldSequence = mTableTemplate.getFieldIDs(); 
      // The root summary starts at field 0 and spans mNumGroups levels; the span computation is
      // told whether every column is a group column, e.g. 3 groups out of 3 columns passes true.
      mDataSummaryView = createSimpleSummaryView("root", 
        fieldSequence,0, mNumGroups, mViewRowIndices, false);
      ((SimpleSummaryView)mDataSummaryView).computeTableRowSummaryViewSpan(mNumGroups==mNumColumns);
      
      List<BindingInfo> bndInfos = mTableTemplate.getBindingInfoList();
      if (bndInfos != null && bndInfos.size() >0)
      {
        int ccnt = mTableTemplate.getColumnCount();
        List<FieldTemplate> fldTmps = mTableTemplate.getFieldTemplates();
        // Starting at mNumGroups gives template sorts only to measure columns, e.g. 2 groups and 5
        // columns visit j = 2, 3, 4; the binding list must hold at least getColumnCount() entries.
        for ( int j = mNumGroups; j < ccnt; j++)
        {
          BindingInfo bndInfo = bndInfos.get(j);
          String fieldID = bndInfo.getBindingSelect();
          String fldID = fldTmps.get(j).getFieldID();
          // A non-null field template ID wins over the binding's select expression when the two
          // differ.
          if(fldID!=null && !fldID.equals(fieldID))
          {
            fieldID = fldID;
          }
          // The template field view is tried first, and the template data field only when no view
          // exists.
          DataField fv = mComponentData.getTemplateFieldView(fieldID);
          if (fv == null)
          {
            fv = mComponentData.getTemplateDataField(fieldID);
          }
          if (fv != null && bndInfo.hasSort())
          {
            if (bndInfo.getSortOrder() == IData.SORT_ORDER.DESCENDING)
            {
              fv.setDescendingOrder();
            }
            mComponentData.addSortFieldView(bndInfo.getSortPriority(),fv);
          }
        }
      }
      
      // Context sorts are registered after template sorts, so populateSortInfo sees both; each key
      // is expected to resolve to a template field view.
      Map<String, IData.SortInfo> sortInfoMap = (vctx!=null)? 
        vctx.getSortInfoMap():null;
      if(sortInfoMap!=null)
      {
        for(Map.Entry<String, IData.SortInfo> ent: sortInfoMap.entrySet())
        {
          IFieldView fv = mComponentData.getTemplateFieldView(ent.getKey());
          IData.SortInfo sortInfo = ent.getValue();

          if(sortInfo.getSortOrder() == IData.SORT_ORDER.DESCENDING)
          {
            fv.setDescendingOrder();
          }
          mComponentData.addSortFieldView(sortInfo.getSortPriority(),fv);
        }
      }
      // Sort info is built, and the summary is sorted, only after every sort field has been
      // registered.
      mComponentData.populateSortInfo();
      DataSummaryView.sortSummaryView(mDataSummaryView, false);
    }
  }

  public IDataFieldView getDataFieldView(int columnIndex)
  {
    // columnIndex indexes the template's field list directly, so an index outside it throws from
    // List.get; a lookup failure is printed and yields null.
    String fieldID =  mFieldIDs.get(columnIndex);
    IDataFieldView idfv = null; 
    try
    {
      idfv = mComponentData.getDataFieldView(fieldID);
    }
    catch (XDODmsException e)
    {
      e.printStackTrace();
    }    
    return idfv;    
  }
  
  public int getNumberOfGroups()
  {
    return mNumGroups;
  }
  
  public int getRowCount()
  {
    // The count is the component data's record count, not the number of filtered indices.
    return mComponentData.getRecordCount();
  }
  
  public double getDoubleValue(int rowIndex, int columnIndex)
  {
    IDataFieldView idfv = getDataFieldView(columnIndex);
    if (idfv != null)
      return idfv.getDoubleValue(rowIndex);
    return Double.NaN ;    
  }
  
  public int getIntValue(int rowIndex, int columnIndex)
  {   
    IDataFieldView idfv = getDataFieldView(columnIndex);
    if (idfv != null)
      return idfv.getIntValue(rowIndex);
    return 0 ;    
  }
  
  public String getString(int rowIndex, int columnIndex)
  {
    IDataFieldView idfv = getDataFieldView(columnIndex);
    if (idfv != null)
      return idfv.getString(rowIndex);
     return "" ;  
  }

  public Object getValue(int rowIndex, int columnIndex)
  {
    IDataFieldView idfv = getDataFieldView(columnIndex);
    if (idfv != null)
      return idfv.getValue(rowIndex);
    return null ;    
  }
  
  /**
   * Levels 1 to mNumGroups give level - 1, and anything else gives 0; with 3 groups, level 2 gives
   * 1 and level 4 gives 0.
   */
  int getMeasureCellStart(int level)
  {
    int start = 0 ;
    if (level > 0  && level < mNumGroups + 1)
    {
      start +=(level - 1);
    }
    return start ;
  }  
  /**
   * A table has no subviews, so the depth is 0 and there is no field sequence.
   */
  int getSubviewDepth()
  {
    return 0 ;
  }
  List<String>getSubviewFieldSequence()
  { 
    return null;
  }

  public int getRowSummaryDepth()
  {
      return mNumGroups ;
  }

  public int getRowFieldCount()
  {
    return mNumGroups;
  }
  
  public List<String> getRepeatableFieldIDsAtLevel(int level)
  {
    return null ;
  }
  
  public int getColumnFieldCount()
  {
     // This count includes the group fields as well as the measure fields.
     return mFieldIDs.size()  ;
  }
  
 public int getColumnSummaryDepth()
  {
    return 0;
  }  

  @Override
  public IDataView.TYPE getViewType()
  {
    return IDataView.TYPE.TABLE;
  }   
}
