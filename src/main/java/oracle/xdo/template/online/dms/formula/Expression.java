/*
 * Abstract node of a formula expression tree that is also a Token, so a built subtree can sit on
 * the builder's operand stack beside raw tokens. Inner nodes get an empty child list, and add or
 * setSubExpressions links each child back to its parent. Terminal nodes carry a text value and
 * have no child list. Subclasses supply evaluation, data type and aggregation behaviour, and store
 * results through setValue for getValue and getTokenSymbol to read.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.List;

/**
 *  Node of a formula expression tree.
 */ 
public abstract class Expression
    implements Token
{
    /**
     * Operator or function node: starts with an empty, mutable child list and no terminal value.
     */
    public Expression(EvaluationContext evalContext, TYPE tokenType)
    {
         mTokenType = tokenType;
         mExprs = new ArrayList<Expression>();
         mEvalContext = evalContext;
    }

    /**
     * Creates a terminal expression. A non-constant value is trimmed.
     */
    public Expression(EvaluationContext evalContext, TYPE tokenType, String value, boolean isConstant)
    {
         mEvalContext = evalContext;
         mTokenType = tokenType;
         bIsTerminal = true;
         bIsConstant = isConstant;
         // Constants keep their text exactly, so a text literal " a " keeps its spaces, while
         // non-constants are trimmed, so " Sales " is stored as "Sales"; mExprs stays null for
         // these nodes.
         mTerminalValue = bIsConstant ? value : value.trim();
    }

    public EvaluationContext getEvaluationContext()
    {
         return mEvalContext;
    }
     
    /**
     * Get operator precedence.
     */ 
    public int operatorPrecedence()
    {
         // Looks the token type up in OP2PRECEDENCE; ExpressionBuilder reduces a stacked operator
         // while its value is less than or equal to the incoming one's, so a smaller value binds
         // tighter.
         return OP2PRECEDENCE.get(mTokenType);
    }

     /** 
     *  Get the child expressions.
     */ 
     public List<Expression> getChildExpressions()
     {
          return mExprs;
     }

     public int countChildExpressions()
     {
          return mExprs.size();
     }
    

     /** 
     *  Get the child expression at the specified index.
     */ 
     public Expression getChildExpressionAt(int opdIdx)
     {
          return mExprs.get(opdIdx);
     }

     public List<Object> getValues()
     {
          return mValues;
     }

     public boolean isMultivalued()
     {
          return false;
     }

     public boolean isConstant()
     {
          return bIsConstant;
     }
     
     public String getTerminalValue()
     {
          return mTerminalValue;
     }

    /**
     * Get the evaluated or calculated value for the <tt>Expression</tt>.
     */
    public Object getValue()
    {
         return mValue;
    }
     
    public int arity()
    {
         // Terminal nodes have a null child list, so this reports 0 for them instead of failing.
         return mExprs != null ? mExprs.size() : 0;
    }
     
    public void add(Expression subExpr)
    {
         mExprs.add(subExpr);
         // Links the child back to this node, so hasParent becomes true for the child.
         subExpr.setParent(this);
    }

    public void setSubExpressions(List<Expression> subExprs) 
    {
         // A null or empty list is ignored and the current children stay; otherwise the given list
         // itself becomes the child list, so later changes to that list change this node's
         // children.
         if (subExprs!=null && !subExprs.isEmpty())
         {
              mExprs = subExprs;

              for (Expression expr : mExprs) 
              {
                 expr.setParent(this);
              }
         }
    }

     public boolean hasParent()
     {
          return mParent != null;
     }


     private void setParent(Expression parent)
     {
          mParent = parent;
     }
     
    /**
     * To indicate if the <tt>Expression</tt> returns multiple values. Most
     * aggregation functions provided by formula evaluation return one single
     * value.
     */ 
    public boolean isAnalytic()
    {
         return false;
    }


//---------------------------------------------------------------------------
// implements Token
//---------------------------------------------------------------------------

    public boolean isOperator()
    {
         return false;
    }

    public boolean isTerminal()
    {
         return bIsTerminal;
    }
         
    public TYPE getTokenType()
    { 
         return mTokenType;
    }

    public String getTokenSymbol()
    {
         if (isTerminal())
         {
              // For constants the symbol shows the value set through setValue rather than the
              // stored text, so setValue must run first; a non-constant terminal holding "Sales"
              // prints its type's symbol followed by "(Sales)".
              String val = bIsConstant ?  mValue.toString() : mTerminalValue;
                  
              return     TYPE2SYMBOL.get(mTokenType)
                         + "(" 
                         + val
                         + ")";
         }
         else
         {
              return TYPE2SYMBOL.get(mTokenType);
         }
    }

    public void setValue(Object value)
    {
         mValue = value;
    }

     public void setDataField(DataField df)
     {
          mDataField = df;
     }

     public DataField getDataField()
     {
          return mDataField;
     }

     /**
      * @return true if the token is a function expression. 
      */
     public boolean isFunctionExpression()
     {
          return false;
     }
     
    public void printToken()
    {
    }
    
    /**
     *  Calculates the value of this expression.
     */ 
     public abstract void evaluate()
          throws FormulaException;
    
    /**
     * Returns true if it is aggregation expression. Otherwise, false. 
     */ 
   public abstract boolean isAggregation();

    public abstract ExpressionContext.DATA_TYPE getDataType();

    public abstract void printExpression();

     public abstract boolean isIntegral(); 

 //---------------------------------------------------------------------------
 // Attributes
 //---------------------------------------------------------------------------

    protected EvaluationContext mEvalContext;
    
    protected TYPE mTokenType; // type

    /**
     * Holds the evaluation result or a constant's value; it is null until setValue is called.
     */
    protected Object mValue = null; 
    
    protected List<Object> mValues = null; // values

    protected String mTerminalValue = null; // terminal value

    protected boolean bIsConstant = false; 

    protected boolean bIsTerminal = false;

    protected List<Expression> mExprs = null; // sub-expressions

    /**
     * Set only when this node is attached under another node.
     */
    protected Expression mParent = null;
    
    protected DataField mDataField = null;
    
}
