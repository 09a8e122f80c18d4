/*
 * Supplies a computed numeric field whose value for each row comes from the template's value
 * expression. The constructor resolves each data field that the expression uses to its field view
 * and stores them by ID. Every value lookup passes that map and a row index to evaluate(). A field
 * whose ID is "position" is flagged as positional. Results are always reported as DOUBLE.
 */
package oracle.xdo.template.online.dms.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IExpressionFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * Expression FieldView implementation.
 */
public class ExpressionFieldView extends FieldView implements IExpressionFieldView {

  IValueExpression mValueExpression = null;
  /**
   * Holds only the fields that resolved. Lookups that fail are printed and left out, so evaluation
   * then sees those fields as absent.
   */
  Map<String, IDataFieldView> mFieldViewMap = null;
    
  boolean bIsPositional = false;
    
  protected ExpressionFieldView(IComponentData componentData, FieldTemplate template) {
    super(componentData, template.getFieldID());
    mFieldTemplate = template;
    
    if("position".equals(mFieldID)) {
        bIsPositional = true;  
    }
    
    mValueExpression =  template.getValueExpression();
    Set<String> usedFields = template.getUsedDataFields();
    
    mFieldViewMap = new HashMap<String, IDataFieldView>();
    for(String k:usedFields) {        
        IDataFieldView ifv = null;
        try {
            ifv = componentData.getDataFieldView(k);
        } catch (XDODmsException e) {
            e.printStackTrace();
        }
        
        if(ifv != null) 
            mFieldViewMap.put(k, ifv);
    
    }
   }
  
  public int size(){
    // The row count is that of the component, not of any subset.
    return mComponentData.getRecordCount();
  }

    
  /**
   * Nulls and NaN sort before all numbers and are equal to each other. For example, null vs 3.0
   * gives -1, and 3.0 vs NaN gives 1. Values are cast to Double.
   */
  public int compareRecords(int firstIndex, int secondIndex) {
      if(firstIndex == secondIndex)
        return 0;
      
    Double lhs = (Double)getValue(firstIndex);
    Double rhs = (Double)getValue(secondIndex);
 
    if(lhs == null || lhs.isNaN()) {
         if(rhs == null || rhs.isNaN())
           return 0;
      
         return -1;  
    }
    else if(rhs == null || rhs.isNaN())
      return 1;

    if(lhs.doubleValue() == rhs.doubleValue())
      return 0;
    
    if(lhs < rhs)
      return -1;
    
    return 1; 
  }
   
  
  public String getString(int index) {
    IValueExpression vexpr = mValueExpression.evaluate(mFieldViewMap, index);
      
    Object objVal = vexpr.getValue();  
    // A null result is returned as an empty string rather than null.
    return objVal == null ? "" : objVal.toString();  
  }

  public Object getValue(int index) {
    IValueExpression vexpr = mValueExpression.evaluate(mFieldViewMap, index);
    return vexpr.getValue();
  }

  public Object getValue(int index, boolean considerNull) {
    IValueExpression vexpr = mValueExpression.evaluate(mFieldViewMap, index, considerNull);
    return vexpr.getValue();
  }
  
  public IData.FUNC_TYPE getFunctorType() {
    return null;
  }

  public IData.TYPE getResultType() {
    return IData.TYPE.DOUBLE;
  }
  
  public boolean isLiteralText () {
     return false;
  }
  
  public Set<String> getListOfValues() {
    return null;  
  }
  
  public boolean isExpression() {
    return true;  
  }
  
  public IValueExpression getValueExpression(int index) {
    return null;  
  }
  
  /**
   * Non-numeric or null results become 0.
   */
  public double getDoubleValue(int index){
    Object val = getValue(index);
    if(val instanceof Number) {
        return ((Number)val).doubleValue();  
    }
    
    return 0;
    }
  
  public int getIntValue(int index) {
    Object val = getValue(index);
    // Only non-Double Number results are returned, cast to Integer. Any other result gives 0.
    if(val instanceof Number && !(val instanceof Double)) {
      return (Integer)val;  
    } 
    
    return 0;
  }

  /**
   * A null or empty indices list means all component rows 0..size()-1.
   */
  public List<DataTuple> getListOfValues(List<Integer> indices, IData.SORT_ORDER sortOrder) {
    boolean hasIndices = (indices != null && indices.size() > 0);
    int cnt = hasIndices ? indices.size() : size();
    
    HashSet<Number> nbrSet = new HashSet<Number>();
    List<DataTuple> lovs = new ArrayList<DataTuple>();
    
    for(int i = 0; i < cnt; i++) {
        int index = hasIndices ? indices.get(i) : i;
        Double v = null;
        
        IValueExpression vexpr = mValueExpression.evaluate(mFieldViewMap, index, true);
        // Rows whose expression has a null operand are collected as Double.MIN_VALUE, so all of
        // them fall into a single tuple.
        if(vexpr.hasNullOperand()) {
             v = Double.MIN_VALUE;  
        } else  {
            v = (Double)vexpr.getValue();  
        }
        // The HashSet keeps the first occurrence of each value, which removes duplicates while
        // keeping encounter order. For example, 2.0, 5.0, 2.0 gives [2.0, 5.0].
        if(nbrSet.add(v))
           lovs.add(new DataTuple(v));
    }
    
    // NONE or null returns the values in encounter order. Otherwise they are sorted by DataTuple's
    // natural order, reversed for DESCENDING.
    if (sortOrder == null || sortOrder == IData.SORT_ORDER.NONE) {
      return lovs;
    }
    if(sortOrder == IData.SORT_ORDER.DESCENDING) 
        Collections.sort(lovs, Collections.reverseOrder());
    else 
        Collections.sort(lovs);
   
    return lovs;
  }

  /**
   * @return DOUBLE
   */
  public IData.TYPE getDataType() {
      return IData.TYPE.DOUBLE;
  }
  
  public boolean isPositional() {
      return bIsPositional;
  }

}
