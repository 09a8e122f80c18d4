package oracle.xdo.template.online.dms.formula;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;

public interface EvaluationContext
{

     /**
      * Maps a field path or word to a function token type, as used while tokenizing the formula.
      */
     public Token.TYPE getFunctionToken(String fldPath);
     
     public boolean isFunctionName(String word);     

     /**
      * Returns all the tokens parsed out from the formula expression. The
      * returned tokens are having types: 
      * <li> data field
      * <li> text literal
      * <li> number literal
      * <li> boolean literal
      * <li> operator
      * @see Token
      */
     public List<Token> getTokens()
          throws FormulaException;

     public DataField getDataField(String fldPath);

     /**
      * Supplies the evaluated data fields that later field lookups and row binding read from.
      */
     public void setData(List<DataField> results)
          throws FormulaException;


     /**
      * Prepares evaluation over the given row indices, presumably before aggregations are computed
      * on them.
      */
     public void initializeOver(List<Integer> dataList)
          throws FormulaException;

     /**
      * Calculate the aggregation values for the specified dataField. 
      */ 
     public Map<String, Number> calculateSimpleAggregations(
          List<Integer> dataList, Map<String, Number> dataMap)
          throws FormulaException;

     public Token.TYPE functorToTokenType(String functorName);

     public String tokenTypeToFunctorName(Token.TYPE tt);

     public Locale getLocale();

     public TimeZone getTimeZone();

     public void setGroupIndices(List<Integer> groupIndices);

     public List<Integer> getGroupIndices();

     public int getDataSetSize();

     public void setDataSetSize(int dataSetSize);

     /**
      * Returns copy of pattern-template map.
      */ 
     public Map<String,String> getTemplateMap();

     /**
      * To be called prior to addFieldVariable calls. 
      */ 
     public void bindDataField(DataField datafield);
     
     
     /**
      * Points every bound field variable at the given row before an expression is evaluated for
      * that row.
      */
     public void bindFieldVariablesAt(int rowNo);

     public void addFieldVariable(Expression fieldVar);

     /**
      * After Expression is resolved in EvaluationContext,
      * get normalized formula expression
      */ 
     public String getNormalizedFormulaExpression()
          throws FormulaException;

     public void printVariables();

     public String getExpressionText();

     public String getPreprocessedFormulaExpression();

     public String dateToXsdDateString(Date date);
     
     public Date xsdDateStringToDate(String dateStr);

     /**
      * Looks up an aggregate by key; getCachedAggregateValue below returns an already stored
      * result for the same key.
      */
     public Number getAggregateValue(String aggrKey);

     public Number getCachedAggregateValue(String aggrKey);

     public Set<String> getAggregateIDs();
     
     public Set<String> getUsedFields();

     public ExpressionContext.DATA_TYPE getParameterDataType(String paramName);

     public Object getParameterValue(String paramName);

     public ExpressionContext.DATA_TYPE getVariableDataType(String variableName);

     public void registerVariable(String variableName);

     public SortedMap<String, ExpressionContext.DATA_TYPE> getVariableDataTypeMap();
}
