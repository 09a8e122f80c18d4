/*
 * Wraps a formula expression tree and its evaluation context so the formula can be evaluated per
 * row, per group of rows, or as a row filter, and written back out as an XML formula document. A
 * handler is built either from an XML formula element, whose child element is parsed through
 * FormulaExpressionFactory, or from an existing Expression, whose evaluation context it reuses.
 * Row-level methods first bind field variables for a row index in the shared EvaluationContext and
 * then evaluate the tree, so the context holds the current row between calls. Grid binding goes to
 * the root expression when it is analytic or a running aggregate, otherwise to a boolean analytic
 * sub-expression found at construction.
 */
package oracle.xdo.template.online.dms.formula.impl;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.formula.BaseDataGrid;
import oracle.xdo.template.online.dms.formula.DataField;
import oracle.xdo.template.online.dms.formula.EvaluationContext;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionField;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpressionHandlerImpl implements ExpressionHandler
{
  private String mExpressionLabel = null;
  private String mExpressionID = null;
  private XMLStreamWriter mXmlStreamWriter = null;
  private Expression mExpression = null;
  private ExpressionContext mExpressionContext = null;
  private EvaluationContext mEvalContext = null;
  private XMLElement mExpressionRoot = null;
  List<DataField> mFieldDataList = new ArrayList<DataField>();
  /**
   * Mirrored into the EvaluationContextImpl by setNullsOrderFirst, which both constructors call
   * with this initial false value.
   */
  boolean bNullsOrderFirst = false;

  /**
   * Only stored and returned here; no evaluation method in this class reads it.
   */
  boolean bIsMultivalued = false;
  /**
   * Set only by the Expression-based constructor, and only when the root expression is boolean;
   * stays null for handlers built from XML.
   */
  private AnalyticFunctionExpression mAnalyticFilter = null;
  /**
   * When non-null, evaluateAt reads row values from this field instead of evaluating the
   * expression tree.
   */
  private ExpressionField mExpressionField = null;

  /**
   * Depth-first, pre-order search: the expression itself is tested before its children, and the
   * first analytic boolean node found is returned. Returns null when no node in the subtree
   * matches.
   */
  private AnalyticFunctionExpression findFilter(Expression expr)
  {
    if (expr.isAnalytic() && expr.getDataType() == ExpressionContext.DATA_TYPE.BOOLEAN)
    {
      return (AnalyticFunctionExpression) expr;
    }
    List<Expression> children = expr.getChildExpressions();
    if (children != null && !children.isEmpty())
    {
      for (Expression child : children)
      {
        AnalyticFunctionExpression fexpr = findFilter(child);
        if (fexpr != null) return fexpr;
      }
    }
    return null;
  }

  public boolean hasAnalyticFilter()
  {
    return mAnalyticFilter != null;
  }

  public AnalyticFunctionExpression getAnalyticFilter()
  {
    return mAnalyticFilter;
  }

  /**
   * Keeps overwriting the result without stopping, so it returns the last XMLElement among the
   * direct children, ignoring text and other node types. With a single element child that child is
   * returned; with none, null.
   */
  private XMLElement getFirstChildElement(XMLElement elem)
  {
    XMLElement child = null;
    NodeList nodes = elem.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node instanceof XMLElement)
      {
        child = (XMLElement) node;
      }
    }
    return child;
  }

  /**
   * The evaluation context must exist before setNullsOrderFirst runs, because that method casts
   * mEvalContext and passes the flag on to it.
   */
  public ExpressionHandlerImpl(XMLElement xptFormulaRoot, ExpressionContext expressionContext)
    throws FormulaException
  {
    mExpressionContext = expressionContext;
    mEvalContext = new EvaluationContextImpl(xptFormulaRoot, expressionContext);
    setNullsOrderFirst(bNullsOrderFirst);
    mExpressionRoot = getFirstChildElement(xptFormulaRoot);
    mExpression = FormulaExpressionFactory.instance()
      .createExpressionNode(mEvalContext, mExpressionRoot);
  }

  /**
   * Takes its evaluation context from the expression, so setNullsOrderFirst needs that context to
   * be an EvaluationContextImpl, or the cast throws ClassCastException.
   */
  public ExpressionHandlerImpl(Expression expression, ExpressionContext expressionContext)
  {
    mExpression = expression;
    mEvalContext = expression.getEvaluationContext();
    setNullsOrderFirst(bNullsOrderFirst);
    if (mExpression.getDataType() == ExpressionContext.DATA_TYPE.BOOLEAN)
    {
      mAnalyticFilter = findFilter(mExpression);
    }
    mExpressionContext = expressionContext;
  }

  public String getExpressionID()
  {
    return mExpressionID;
  }

  public XMLElement getExpressionRootElement()
  {
    return mExpressionRoot;
  }

  public ExpressionContext getExpressionContext()
  {
    return mExpressionContext;
  }

  /**
   * Writes a function element named from the token type, and wraps each non-null child in a
   * parameter element, recursing for non-terminal children. Null children are skipped, so the
   * parameter count can be smaller than the child list.
   */
  void writeFunction(Expression expr) throws XMLStreamException
  {
    Token.TYPE ty = expr.getTokenType();
    String funcName = mEvalContext.tokenTypeToFunctorName(ty);
    mXmlStreamWriter.writeStartElement("function");
    mXmlStreamWriter.writeAttribute("name", funcName);
    List<Expression> exprs = expr.getChildExpressions();
    for (Expression expr0 : exprs)
    {
      if (expr0 != null)
      {
        mXmlStreamWriter.writeStartElement("parameter");
        if (expr0.isTerminal())
        {
          writeTerminal(expr0);
        }
        else
        {
          writeFunction(expr0);
        }
        mXmlStreamWriter.writeEndElement();
      }
    }
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * Constants become literal elements typed from their token (_N number, _D date, _B boolean,
   * anything else text). Other terminals become variable when bracketed, e.g. "[X]", or field
   * otherwise. The raw terminal text, brackets included, is written as the element content.
   */
  void writeTerminal(Expression expr) throws XMLStreamException
  {
    String terminalValue = expr.getTerminalValue();
    if (expr.isConstant())
    {
      mXmlStreamWriter.writeStartElement("literal");
      Token.TYPE tt = expr.getTokenType();
      String ty = "text";
      if (tt == Token.TYPE._N)
      {
        ty = "number";
      }
      else if (tt == Token.TYPE._D)
      {
        ty = "date";
      }
      else if (tt == Token.TYPE._B)
      {
        ty = "boolean";
      }
      mXmlStreamWriter.writeAttribute("type", ty);
    }
    else if (terminalValue.startsWith("[") && terminalValue.endsWith("]"))
    {
      mXmlStreamWriter.writeStartElement("variable");
    }
    else
    {
      mXmlStreamWriter.writeStartElement("field");
    }
    mXmlStreamWriter.writeCharacters(terminalValue);
    mXmlStreamWriter.writeEndElement();
  }

  /**
   * Output is produced only while no writer exists; the writer is kept after being closed, so any
   * later call on the same handler writes nothing.
   */
  public void toXptFormula(OutputStream xptFormulaOutput) throws FormulaException
  {
    if (xptFormulaOutput == null)
    {
      throw new FormulaException("Output Stream is null!");
    }
    if (mExpression == null)
    {
      throw new FormulaException("Expression is null!");
    }
    if (mXmlStreamWriter == null)
    {
      try
      {
        mXmlStreamWriter = XMLOutputFactory.newInstance()
          .createXMLStreamWriter(new BufferedOutputStream(xptFormulaOutput), "UTF-8");
        mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
        mXmlStreamWriter.writeStartElement("formula");
        mXmlStreamWriter.writeAttribute("runningTotal", "false");
        String expressionText = mEvalContext.getExpressionText();
        mXmlStreamWriter.writeAttribute("expressionText", expressionText);
        ExpressionContext.DATA_TYPE dataType = mExpression.getDataType();
        // The enum name is lower-cased, so BOOLEAN is written as "boolean"; a missing data type
        // falls back to "text".
        String type = dataType != null ? dataType.name().toLowerCase() : "text";
        mXmlStreamWriter.writeAttribute("dataType", type);
        if (mExpression.isTerminal())
        {
          writeTerminal(mExpression);
        }
        else
        {
          writeFunction(mExpression);
        }
        mXmlStreamWriter.writeEndElement();
        mXmlStreamWriter.writeEndDocument();
        mXmlStreamWriter.flush();
        mXmlStreamWriter.close();
      }
      catch(XMLStreamException e)
      {
        throw new FormulaException(e);
      }
    }
  }

  public Set<String> getUsedVariables()
  {
    return mEvalContext.getUsedFields();
  }

  public ExpressionHandler bindDataField(DataField fd) throws FormulaException
  {
    mEvalContext.bindDataField(fd);
    return this;
  }

  /**
   * The context is prepared with the group's row indices before the whole tree is evaluated; the
   * result is whatever the root holds afterwards.
   */
  public Object evaluateOver(List<Integer> groupIndices) throws FormulaException
  {
    mEvalContext.initializeOver(groupIndices);
    mExpression.evaluate();
    return mExpression.getValue();
  }

  /**
   * The root must be a BooleanOperator, or this cast throws ClassCastException.
   */
  public Object evaluateWith(Object firstValue) throws FormulaException
  {
    ((BooleanOperator)mExpression).evaluateWith(firstValue);
    return mExpression.getValue();
  }

  /**
   * Returns the row's value as a string, with "" for null results and null measures.
   */
  public String evaluateAt(int index) throws FormulaException
  {
    if (mExpressionField == null)
    {
      mEvalContext.bindFieldVariablesAt(index);
      // A terminal DateOperator is not evaluated; its text is read straight from its data field
      // below.
      if (!(mExpression.isTerminal() && (mExpression instanceof DateOperator)))
      {
        mExpression.evaluate();
      }
      // Any DateOperator, terminal or not, takes its string from the data field at this row rather
      // than from getValue.
      Object val = (mExpression instanceof DateOperator) ?
                   mExpression.getDataField().getString(index) :
                   mExpression.getValue();
      if (val == null)
      {
        return "";
      }
      if (val instanceof BaseDataGrid.TableGridImpl)
      {
        // A grid-valued result is reduced to the first measure of the row at the same index.
        BaseDataGrid.TableGridImpl tg = (BaseDataGrid.TableGridImpl)val;
        val = tg.getRowAt(index).getAccessor().getMeasure(0);
        return val.toString();
      }
      else if (val instanceof java.util.Date)
      {
        java.util.Date dt = (java.util.Date)val;
        return mEvalContext.dateToXsdDateString(dt);
      }
      if (val instanceof Double)
      {
        /** null measure */
        if (((Double)val).doubleValue() == Double.MIN_VALUE)
        {
          return "";
        }
      }
      return val.toString();
    }
    else
    {
      Object val = mExpressionField.getValue(index);
      if (val == null)
      {
        return "";
      }
      // A number with a date format is taken as epoch milliseconds, and negatives are clamped to
      // 0, so -5 formats as the epoch instant itself.
      if (mExpressionField.hasDateFormat() && (val instanceof Number))
      {
        long n = ((Number)val).longValue();
        if (n< 0) n = 0;
        Date dt = new Date(n);
        val = mExpressionField.formatDate(dt);
      }
      return val.toString();
    }
  }

  /**
   * Unlike evaluateAt, returns the raw evaluated object rather than a string.
   */
  public Object getValue(int index) throws FormulaException
  {
    // ROWID yields a 1-based row number: index 0 returns 1.
    if (Token.TYPE.ROWID == mExpression.getTokenType())
    {
      return index+1;
    }
    List<Expression> subExprs = mExpression.getChildExpressions();
    // Expressions with children and field terminals are rebound to the row; a constant keeps its
    // value.
    if ((subExprs != null && subExprs.size() > 0) || (mExpression.isTerminal() && !mExpression.isConstant()))
    {
      mEvalContext.bindFieldVariablesAt(index);
      // As in evaluateAt, a terminal DateOperator is bound but not evaluated.
      if (!(mExpression.isTerminal() && (mExpression instanceof DateOperator)))
      {
        mExpression.evaluate();
      }
    }
    return mExpression.getValue();
  }

  public Expression getExpression()
  {
    return mExpression;
  }

  /**
   * The root must yield a Boolean for this row, or the cast fails.
   */
  public boolean filterAt(int index) throws FormulaException
  {
    mEvalContext.bindFieldVariablesAt(index);
    mExpression.evaluate();
    Boolean val = (Boolean)mExpression.getValue();
    return val.booleanValue();
  }

  public boolean isTOPN()
  {
    Token.TYPE type = mExpression.getTokenType();
    return type == Token.TYPE.TOPN;
  }

  public boolean isBOTTOMN()
  {
    Token.TYPE type = mExpression.getTokenType();
    return type == Token.TYPE.BOTTOMN;
  }

  /**
   * Exactly one target is bound, checked in order: an analytic root, a running-aggregate root,
   * then the boolean analytic filter. When none applies the call does nothing.
   */
  public ExpressionHandler bindDataGrid(BaseDataGrid gd, int datumIndex) throws FormulaException
  {
    if (mExpression instanceof AnalyticFunctionExpression)
    {
      ((AnalyticFunctionExpression)mExpression).bindDataGrid(gd, datumIndex);
    }
    else if (isRunningAggregate())
    {
      ((RunningAggregateExpression)mExpression).bindDataGrid(gd, datumIndex);
    }
    else if (mAnalyticFilter != null)
    {
      mAnalyticFilter.bindDataGrid(gd, datumIndex);
    }
    return this;
  }

  public boolean isRunningAggregate()
  {
    Token.TYPE funcType = mExpression.getTokenType();
    return FunctionLibrary.isRunningAggregate(funcType);
  }

  public boolean isTerminalExpression()
  {
    return mExpression.isTerminal();
  }

  public void setExpressionID(String expressionID)
  {
    mExpressionID = expressionID;
  }

  /**
   * Keeps this flag and the evaluation context's setting in step.
   */
  public void setNullsOrderFirst(boolean nullOrderFirst)
  {
    bNullsOrderFirst = nullOrderFirst;
    ((EvaluationContextImpl)mEvalContext).setNullsOrderFirst(nullOrderFirst);
  }

  public boolean isNullsOrderFirst()
  {
    return  bNullsOrderFirst;
  }

  public void setMultivalued(boolean isMultivalued)
  {
    bIsMultivalued = isMultivalued;
  }

  public boolean isMultivalued()
  {
    return bIsMultivalued;
  }

  public int getDataSetSize()
  {
    return mEvalContext.getDataSetSize();
  }

  /**
   * Filters only when the data set has rows and the root is boolean; otherwise the input list,
   * possibly null, is returned as is.
   */
  public List<Integer> filterData(List<Integer> indices)
  {
    List<Integer> result = indices;
    int rowCount = getDataSetSize();
    if ((rowCount > 0)
        && (this.getExpression().getDataType() == ExpressionContext.DATA_TYPE.BOOLEAN))
    {
      result = new ArrayList<Integer>();
      if (indices == null)
      {
        // With no index list, every row from 0 to rowCount - 1 is tested.
        for (int i = 0; i < rowCount; i++)
        {
          boolean success = true;
          try
          {
            success = ((Boolean)getValue(i)).booleanValue();
          }
          catch (FormulaException e)
          {
            e.printStackTrace();
            // A row whose evaluation throws is left out of the result after its stack trace is
            // printed.
            continue;
          }
          if (success)
          {
            result.add(Integer.valueOf(i));
          }
        }
      }
      else
      {
        // Given indices are tested in their own order and kept as original row numbers: [4, 7, 9]
        // with only row 7 true gives [7].
        rowCount = indices.size();
        for (int i = 0; i < rowCount; i++)
        {
          boolean success = true;
          int i0 = indices.get(i).intValue();
          try
          {
            success = ((Boolean)getValue(i0)).booleanValue();
          }
          catch (FormulaException e)
          {
            e.printStackTrace();
            continue;
          }
          if (success)
          {
            result.add(Integer.valueOf(i0));
          }
        }
      }
    }
    return result;
  }

  public String getExpressionText()
  {
    return mEvalContext.getExpressionText();
  }

  public void setExpressionLabel(String expressionLabel)
  {
    mExpressionLabel = expressionLabel;
  }

  /**
   * Derives a label and caches it: the first call sets "" so expressions that are not aggregations
   * keep returning "".
   */
  public String getExpressionLabel()
  {
    if (mExpressionLabel != null)
    {
      return mExpressionLabel;
    }
    mExpressionLabel = "";
    String formula = mExpression.getEvaluationContext().getExpressionText();

    if (!formula.isEmpty() && mExpression.isAggregation())
    {
      if ((formula != null) && !formula.isEmpty())
      {
        // Takes the trimmed text between the first "{" and the first "}", so "SUM({ Sales })"
        // gives "Sales". With no braces both indexes are -1, the test fails, and the label stays
        // "".
        int start = formula.indexOf("{");
        int end = formula.indexOf("}");
        if (end > start)
        {
          mExpressionLabel = formula.substring(start+1, end).trim();
        }
      }
      else
      {
        String argID = ((AggregateFunctionExpression)mExpression).getArgumentID();
        int idx = argID.lastIndexOf("/");
        mExpressionLabel = argID.substring(idx+1);
      }
    }
    return mExpressionLabel;
  }

  public void setExpressionField(ExpressionField exprField)
  {
    mExpressionField = exprField;
  }

  public ExpressionField getExpressionField()
  {
    return mExpressionField;
  }
}
