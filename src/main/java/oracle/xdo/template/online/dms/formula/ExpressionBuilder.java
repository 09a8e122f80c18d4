/*
 * Turns formula text into an Expression tree. Construction maps each field's XSD type to a
 * DATA_TYPE, taken from a caller map or from a PathResolver over a business view document, and
 * creates the FunctionLibrary that supplies locale and time zone. build(String) keeps the text for
 * error messages and tokenizes it through an EvaluationContextImpl that calls back into this
 * object. A shunting-yard loop then stacks operands and operators, and processCurrentOperator
 * turns each popped operator and its operands into a node through FormulaExpressionFactory, which
 * it pushes back as an operand.
 */
package oracle.xdo.template.online.dms.formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TimeZone;
import java.util.TreeMap;

import oracle.xdo.template.online.dms.formula.function.FunctionLibrary;
import oracle.xdo.template.online.dms.formula.impl.EvaluationContextImpl;
import oracle.xdo.template.online.dms.formula.impl.FormulaExpressionFactory;
import oracle.xdo.template.online.dms.formula.impl.OperatorToken;
import oracle.xdo.template.online.dms.formula.util.InvalidOperandException;
import oracle.xdo.template.online.dms.formula.util.InvalidVariableException;
import oracle.xdo.template.online.dms.formula.util.MessageUtil;

import org.w3c.dom.Document;

import static oracle.xdo.template.online.dms.formula.Token.*;

public class ExpressionBuilder
     implements ExpressionContext 
{

     /**
      * Sorted map from field path to DATA_TYPE. It stays null when no field types were given, and
      * a field whose XSD type is not in DATAFIELD_TYPES maps to null.
      */
     SortedMap<String, ExpressionContext.DATA_TYPE> mDataTypeMap = null;
     
     /**
      * All three numeric data types map to the number token _N, so token handling does not tell
      * double, long and number apart.
      */
     private Map<ExpressionContext.DATA_TYPE,Token.TYPE> mDataType2TokenType = new HashMap<ExpressionContext.DATA_TYPE,Token.TYPE>();

     private FunctionLibrary mFunctionLibrary = null;

     private Map<String,String> mFieldXsdTypes = null;
     
     private Map<String,String> mParamTypes = null;

     private Map<String,Object> mParamValues = null;

     /**
      * Quoted in every InvalidOperandException and InvalidVariableException message. Only
      * build(String) sets it, so calling build(EvaluationContext) directly reports whatever text
      * was stored before, which is initially empty.
      */
     String mExpressionText = "";
     
     /**
      * Set only by the Document constructors. The map constructors leave it null, so
      * hasVariableResolver and hasUnresolvableVariables then return false.
      */
     PathResolver mPathResolver = null;

     /**
      * 
      * @param fieldXsdTypes field XSD types keyed by field path
      * @param paramTypes parameter data types
      * @param paramValues parameter values. This can be null if no parameter is
      * used. 
      */
    public ExpressionBuilder(
          Map<String,String> fieldXsdTypes, 
          Map<String,String> paramTypes,
          Map<String,Object> paramValues, 
          Locale locale, 
          TimeZone timeZone)  
      {
           mFieldXsdTypes = fieldXsdTypes;
           
           mParamTypes = paramTypes;

           mParamValues = paramValues;
           
           initialize(fieldXsdTypes, locale, timeZone);

      }
     
    public ExpressionBuilder(Map<String,String> fieldXsdTypes, Locale locale, TimeZone timeZone)
    {
         this(fieldXsdTypes, null, null, locale, timeZone);
    }

    public ExpressionBuilder(Document businessViewDoc, Locale locale, TimeZone timeZone)
    {
         this(businessViewDoc, null, null, locale, timeZone);
    }

    public ExpressionBuilder(
          Document businessViewDoc, 
          Map<String,String> paramTypes,
          Map<String,Object> paramValues, 
          Locale locale, 
          TimeZone timeZone)  
     {
          // The resolver reads the document and supplies the field XSD types used below in place
          // of a caller map.
          mPathResolver = new PathResolver(businessViewDoc);

          mFieldXsdTypes = mPathResolver.getFieldXsdTypes();

          mParamTypes = paramTypes;

          mParamValues = paramValues;
          
          initialize(mFieldXsdTypes, locale, timeZone);
     }

     private void initialize(
          Map<String,String> fieldXsdTypes,
          Locale locale, 
          TimeZone timezone)
     {
          mDataType2TokenType.put(DATA_TYPE.DOUBLE, Token.TYPE._N);
          mDataType2TokenType.put(DATA_TYPE.LONG, Token.TYPE._N);
          mDataType2TokenType.put(DATA_TYPE.NUMBER, Token.TYPE._N);
          mDataType2TokenType.put(DATA_TYPE.TEXT, Token.TYPE._T);
          mDataType2TokenType.put(DATA_TYPE.DATE, Token.TYPE._D);
          mDataType2TokenType.put(DATA_TYPE.BOOLEAN, Token.TYPE._B);

          // Without field types no variable type map is built, so getVariableDataTypeMap returns
          // null.
          if (fieldXsdTypes!=null)
          {
               mDataTypeMap = new TreeMap<String, ExpressionContext.DATA_TYPE>();
      
               for (Map.Entry<String, String> ent : fieldXsdTypes.entrySet()) 
               {
                    String fldPath = ent.getKey();
                    
                    ExpressionContext.DATA_TYPE type =    
                         ExpressionContext.DATAFIELD_TYPES.get(ent.getValue());
                    
                    mDataTypeMap.put(fldPath, type);
               }
          }
          
          mFunctionLibrary = new FunctionLibrary(locale, timezone);
     }

    public Expression build(String originalFormulaExpression) 
     throws FormulaException
    {
         // Recorded before tokenizing, so any error raised while building the tree quotes this
         // text.
         mExpressionText = originalFormulaExpression;
         
        // The context gets this builder as its ExpressionContext and produces the token list read
        // below.
        EvaluationContext ectx = new EvaluationContextImpl(originalFormulaExpression, this);
        return build(ectx);
    }

    /**
     * Create and return the <tt>Expression</tt> tree based on the specified 
     * <tt>EvaluationContext</tt>. See {@link DataField}, {@link Token}.
     */
    public Expression build(EvaluationContext evalContext) 
         throws FormulaException
    {
        List<Token> tokens = evalContext.getTokens();

        Expression expr = buildExpressionTree(tokens, evalContext);

        return expr;
    }

    /**
     * @param ops Stack of operators
     * @param nodes Stack of operands and operators. The operator's operands are
     *              located before the operator. 
     * @param subExpressions List of sub-expressions as operands of the operator
     * @param evalContext the <tt>EvaluationContext</tt> object.
     */
    private void processCurrentOperator(
          Stack<Token> ops, 
          Stack<Token> nodes,
          List<Expression> subExpressions,
          EvaluationContext evalContext)
          throws FormulaException
    {
         // The top of the operator stack is the operator whose operands now sit on top of the node
         // stack.
         Token topToken = ops.pop(); // get by the precedences
         
         Expression topOp = null;

         // Each operand that is not BOOLEAN overwrites this value, and operands are popped right
         // to left, so the leftmost non-boolean operand decides the type; with only boolean
         // operands it stays NUMBER.
         DATA_TYPE operandType = DATA_TYPE.NUMBER;

         
         if (topToken.isFunctionExpression())
         {
              Token tk;

              if (nodes!=null && nodes.size()>0)
              {
                   // getStop is the node count recorded when the function token was pushed, so
                   // every node pushed since then is an argument. With 2 nodes below and three
                   // arguments the stack holds 5 nodes and three are popped, whatever the token's
                   // arity.
                   int initOperands = ((OperatorToken)topToken).getStop();
                   
                   while ( nodes.size() > initOperands)
                   {
                        tk = nodes.pop();
                        
                        Expression expr = null;

                        if (tk.isTerminal())
                        {
                             expr = FormulaExpressionFactory.instance().createTerminalExpression(tk, evalContext);
                        }
                        else 
                        {
                             expr = (Expression)tk;
                        }
                        
                        if (expr.getDataType() != DATA_TYPE.BOOLEAN)                             
                        {
                             operandType = expr.getDataType();
                        }

                        // Inserting at the front undoes the reversed pop order, leaving the
                        // arguments in written order.
                        subExpressions.add(0, expr);
                   }
              }
         }
         else 
         {
              int arity = topToken.arity(); // get by the arities

              if (topToken.getTokenType()==Token.TYPE.IN || topToken.getTokenType()==Token.TYPE.NOT_IN)
              {
                   // The stop was recorded when the list's opening bracket arrived, and the >=
                   // test also pops the node just below it, the operand written before IN. If the
                   // stop was recorded as 1 and the nodes are x, 1, 2, this pops 2, 1 and x.
                   int initOperands = ((OperatorToken)topToken).getStop();
                   
                   while ( nodes.size() >= initOperands)
                   {
                        Token tk = nodes.pop();
                        
                        Expression expr = null;

                        if (tk.isTerminal())
                        {
                             expr = FormulaExpressionFactory.instance().createTerminalExpression(tk, evalContext);
                        }
                        else 
                        {
                             expr = (Expression)tk;
                        }
                        
                        if (expr.getDataType() != DATA_TYPE.BOOLEAN)                             
                        {
                             operandType = expr.getDataType();
                        }

                        subExpressions.add(0, expr);
                   }
              }

              // Ordinary operators take exactly arity operands; too few on the stack raises
              // InvalidOperandException naming the operator.
              for (int k=0; k < arity; k++)
              {
                   Expression expr = null;
                   
                   if (nodes.isEmpty())
                   {
                        throw new InvalidOperandException(
                             MessageUtil.format("INVALID_OPERAND", 
                                                topToken.getTokenSymbol(), mExpressionText, 0, (arity-1), arity));
                   }

                   Token tk = nodes.pop();

                   if (tk.isTerminal())
                   {
                        expr = FormulaExpressionFactory.instance().createTerminalExpression(tk, evalContext);
                   }
                   else 
                   {
                        expr = (Expression)tk;
                   }

                   if (expr.getDataType() != DATA_TYPE.BOOLEAN)
                   {
                        operandType = expr.getDataType();
                   }
              
                   subExpressions.add(0, expr);
              }
         }

         
         
         if (topToken.isOperator())
         {
              Token.TYPE currOpType = topToken.getTokenType();
              
              // PLUS becomes concatenation when the deciding operand is TEXT. For operands of type
              // TEXT then NUMBER, the TEXT one is popped last and wins; for NUMBER then TEXT, the
              // operator stays an addition.
              if ( (operandType == DATA_TYPE.TEXT) && (currOpType==Token.TYPE.PLUS))
              {
                   currOpType = Token.TYPE._CONCAT_;
              }

              if (topToken.isFunctionExpression())
              {
                   topOp = FormulaExpressionFactory.instance().createFunctionExpression(currOpType,
                                                                                        subExpressions,
                                                                                        evalContext);
              }
              else 
              {
                   topOp = FormulaExpressionFactory.instance().createOperatorExpression(currOpType,
                                                                                        subExpressions,
                                                                                        evalContext); 
              }
         }
         else
         {
                   // A token that is not an operator is already an Expression node, so it goes
                   // back onto the stack unchanged.
                   topOp = (Expression)topToken;
         }

         
         // The same scratch list serves every call, so it is emptied before the next operator
         // collects its operands.
         if (subExpressions != null) subExpressions.clear();

         // The new node becomes an operand for any operator still pending.
         nodes.push(topOp);
    }

    // Use Shunting-yard algorithm
    private Expression buildExpressionTree(List<Token> tokens, 
                                           EvaluationContext evalContext)
         throws FormulaException
    {
        Expression result = null;
        int tkCnt = tokens.size();
        
        // nodes holds raw operand tokens and built subtrees; ops holds pending operators,
        // functions and OPEN_GROUP markers.
        Stack<Token> nodes = new Stack<Token>();
        Stack<Token> ops = new Stack<Token>();

        Token.TYPE ty = null;
        
        int i; // token list indexer
        Token tk = null;
        List<Expression> subExpressions = new ArrayList<Expression>();
        
        for( i = 0; i < tkCnt; ++i)
        {
            tk = tokens.get(i);
            
            ty = tk.getTokenType();
          
            switch (ty)
            {
                 case COMMA: 
                     // A comma ends one argument. Everything above the nearest OPEN_GROUP is
                     // reduced so the argument sits as one node, and the group stays open for the
                     // next argument.
                     while (ops.peek().getTokenType() != TYPE.OPEN_GROUP)
                     {
                          processCurrentOperator(ops, nodes, subExpressions, evalContext);
                     }

                     break;

                 
                 case CLOSE_GROUP:

                     // Reduces back to the matching OPEN_GROUP and then discards the marker; the
                     // closing token itself is never stacked.
                     while (ops.peek().getTokenType() != TYPE.OPEN_GROUP)
                     {
                          processCurrentOperator(ops, nodes, subExpressions, evalContext);
                     }
                     
                     ops.pop();  
                     break;

                 
                 case _D:
                 case _T:
                 case _N:
                 case _B:  
                    
                     // Date, text, number and boolean tokens are operands and wait for an operator
                     // to claim them.
                     nodes.push(tk);
             
                     break;

                     
                 default:
             
                     // With nothing on the stack to compare against, the operator or group is
                     // stacked at once.
                     if ( ops.isEmpty() || ops.peek().getTokenType()==TYPE.OPEN_GROUP ) 
                     {
                          ops.push(tk);
                     }
                     else 
                     {
                          // parenthesis or brackets remove only one operand at a time 
                          // operator removes operands for which it is arity
                          while ( !ops.isEmpty() && (ops.peek().getTokenType() != TYPE.OPEN_GROUP) &&  
                                  ( ops.peek().operatorPrecedence() <= tk.operatorPrecedence()) )
                          {
                               processCurrentOperator(ops, nodes, subExpressions, evalContext);
                          }

                          // If reduction emptied the operator stack while an operand remains, and
                          // the incoming token is not a binary operator, two operands stand side
                          // by side with nothing joining them; this is reported as a missing
                          // operator.
                          if ( !nodes.isEmpty() && ops.isEmpty() && (!BINARYOPERATORMAP.contains(tk.getTokenType())))
                          {
                               throw new InvalidOperandException(
                                    MessageUtil.format("INVALID_OPERAND", "is missing to join two operands", mExpressionText, 3));
                          }

                          if (tk.getTokenType()==Token.TYPE.OPEN_GROUP)
                          {
                               // An OPEN_GROUP right after IN or NOT_IN starts the value list, so
                               // the current node count marks where the list's members begin.
                               Token top = ops.peek();
                               
                               if (top.getTokenType()==Token.TYPE.IN|| top.getTokenType()==Token.TYPE.NOT_IN)
                               {
                                    ((OperatorToken)top).setStop(nodes.size());
                               }
                          }
                          
                          ops.push(tk);
                     }

                     // Function tokens record the node count at the moment they are pushed, and
                     // processCurrentOperator pops every node above that mark as an argument.
                     if (FUNCTIONTOKENS.contains(tk.getTokenType()))
                     {
                          ((OperatorToken)tk).setStop(nodes.size());
                     }
                    
                     break;
            }
        }

        if (ops.isEmpty()) 
        {
             // With no operator at all, the formula is a single operand, converted to an
             // Expression if it is still a raw token; an empty token list yields null.
             if (!nodes.isEmpty())
             {
                  tk = nodes.pop();
                  
                  if (tk.isTerminal())
                  {
                       result = FormulaExpressionFactory.instance().createTerminalExpression(tk, evalContext);
                  }
                  else 
                  {
                       result = (Expression)tk;
                  }
             }
        }
        else 
        {
             // Reduces all remaining operators, and the last node built becomes the root.
             do 
             {
                  processCurrentOperator(ops, nodes, subExpressions, evalContext);
             }
             while (!ops.isEmpty());

             result = (Expression)nodes.pop();
        }

        if (!ops.isEmpty())
        {
             throw new InvalidOperandException(
                  MessageUtil.format("INVALID_OPERAND", 
                                     ops.peek().getTokenSymbol(), mExpressionText, 0, 0, 2));
        }

        // Leftover nodes mean operands were never joined. For "1 2", 2 is taken as the result, 1
        // remains and this error is raised.
        if (!nodes.isEmpty())
        {
             throw new InvalidOperandException(
                  MessageUtil.format("INVALID_OPERAND", "is missing to join two operands", mExpressionText, 3));
        }
        
        return result;
    }

     // interface ExpressionContext
     
    public Token.TYPE convertType(ExpressionContext.DATA_TYPE dataType)
    {
         // Returns null for a data type not registered in initialize.
         return mDataType2TokenType.get(dataType);
    }


    public SortedMap<String, ExpressionContext.DATA_TYPE> getVariableDataTypeMap()
    {
         return mDataTypeMap;
    }

    public Locale getLocale()
    {
         return mFunctionLibrary.getLocale();
    }

    public TimeZone getTimeZone()
    {
         return mFunctionLibrary.getTimeZone();
    }

    public FunctionLibrary getFunctionLibrary()
    {
         return mFunctionLibrary;
    }

    public Set<PathResolver.Path> getNodeNamePathList() 
    {
         return mPathResolver.getNodeNamePathList();
    }

    public Set<PathResolver.Path> getNodeLabelPathList() 
    {
         return mPathResolver.getNodeLabelPathList();
    }

    public Map<String, String> getFieldXsdTypes()
    {
         return mFieldXsdTypes;
    }

    public boolean hasVariableResolver()
    {
         return mPathResolver == null ? false : mPathResolver.getFieldLabelToPathsMap()!=null;
    }

    public boolean hasUnresolvableVariables()
    {
         return mPathResolver == null ? false : mPathResolver.hasUnresolvableVariable();
    }
  
    public String getResolvedNamePath(String fieldLabelSequence) 
         throws FormulaException
    {
         // The two keys bound a range of the resolver's sorted map: subMap includes the first key
         // and excludes the second. The map must be a SortedMap for the cast to hold, and only the
         // Document constructors create the resolver this method needs.
         String[] keys = PathResolver.makeKeyForPathSearch(fieldLabelSequence);
         
         Map<String, String> resolvableVariablesMap = mPathResolver.getResolvableVariablesMap();
             
         SortedMap<String, String> subMap = 
              ((SortedMap<String, String>)resolvableVariablesMap).subMap(keys[0], keys[1]);
        
         if (subMap == null || subMap.isEmpty())
         {
              // When nothing matches, the message lists every known key and path to show what was
              // searched.
              String err = "\nConverted key is " + keys[0] + "\n"                              
                           + "No matched variables exist for \"" + fieldLabelSequence + "\" from the following paths: \n";
                           
              for (Map.Entry<String, String> ent : resolvableVariablesMap.entrySet())
              {
                   err += ent.getKey() + " : " + ent.getValue() +"\n";
              }

              throw new InvalidVariableException(
                   MessageUtil.format("INVALID_VAR", 
                                      fieldLabelSequence, mExpressionText, err));
         }
         else
         {              
              // Several keys in the range are allowed; when they resolve to more than one
              // distinct path the label is reported as ambiguous, otherwise the first path is
              // returned.
              if (subMap.size() > 1)
              {
                   // Count the distinct paths in the range; more
                   // than one such path is reported as ambiguous.
                   String firstKey = subMap.firstKey();

                   // HashSet.add returns true only the first time a path is seen, so keys mapping
                   // to P, P, Q give 2 and fail, while P, P gives 1 and resolves to P.
                   int dupCnt = 0;
                   Set<String> seenPaths = new HashSet<String>();
                   
                   for (Map.Entry<String, String> ent : subMap.entrySet()) 
                   {
                        if (seenPaths.add(ent.getValue()))
                        {                             
                             dupCnt++;
                        }
                   }

                   if (dupCnt > 1)
                   {
                        String err = "\nConverted key is " + firstKey + "\n";
                        err += "The label \"" + fieldLabelSequence + "\" has " + dupCnt + " paths matched: \n";

                        for (Map.Entry<String, String> ent : subMap.entrySet())
                        {
                             err += ent.getValue() + "\n";
                        }

                        throw new InvalidVariableException(
                             MessageUtil.format("INVALID_VAR", 
                                                fieldLabelSequence, mExpressionText, err));  
                   }
              }

              // return the path for the first key of the matched range
              return subMap.get(subMap.firstKey());
         }
    }
    
    public DATA_TYPE getParameterType(String paramName) 
    {
         // Null when no type map was given, when the name is absent, or when its type string is
         // not in DATAFIELD_TYPES.
         ExpressionContext.DATA_TYPE dataType = null;

         if (mParamTypes != null) 
         {
              Object paramType = mParamTypes.get(paramName);              
         
              if (paramType != null)
              {
                   dataType = ExpressionContext.DATAFIELD_TYPES.get(paramType);
              }
         }

         return dataType;
    }

    public Object getParameterValue(String paramName) 
    {
         // Null when no value map was given, when the name is absent, and when null is stored for
         // the name, so these cases look the same to a caller.
         Object value = null;

         if (mParamValues != null)
         {
              value = mParamValues.get(paramName);
         } 

         return value;
    }
 }
