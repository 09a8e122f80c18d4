/*
 * Turns one EFT field expression, written in a SQL-like syntax, into a named XSLT template that
 * computes the field and stores it with xdoxslt:set_variable in $_XDOCTX. setContext must run
 * first: it loads the shared definition tables (concatenations, sequences, display conditions,
 * block and variable definitions) and template settings from ContextPool for the document. parse
 * wraps the expression in format and padding calls, runs it through the shared SqlExpression
 * parser under _parserLock, substitutes predicate variables and hands the component list to
 * createElement. createElement walks the components in order with _calcStack as an operand stack:
 * lookups push operands and createFunction pops its arguments and pushes a result variable, so the
 * value on top at the end is what gets stored. Some lookups also write back to shared context,
 * such as the sequence names listed in context 106 or names added to _specialSeqDefs.
 */
package oracle.xdo.template.eft.func;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eft.EFTFormat;
import oracle.xdo.template.eft.EFTPadding;
import oracle.xdo.template.eft.def.EFTBlockDefinition;
import oracle.xdo.template.eft.def.EFTConcatDefinition;
import oracle.xdo.template.eft.def.EFTDefinition;
import oracle.xdo.template.eft.def.EFTSeqDefinition;
import oracle.xdo.template.eft.def.EFTStructuredConcatenationDefinition;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EFTSQLFunctionConverter
   extends SQLFunctionConverter
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/rtf/eft/func/EFTSQLFunctionConverter.java,v 1.11 2005/09/20 23:19:22 jdoe Exp $";
  /**
   * Forces VersionInfo to record RCS_ID once, when the class is initialised.
   */
  public static final boolean RCS_ID_RECORDED =
     VersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.eft.func");

  /**
   * Predicates are written inside the column name, as in AMT[INDEX=V]; removePredicate and the
   * predicate scans in parse cut on the first pair of markers.
   */
  public static final String PREDICATE_BEGIN_MARKER = "[" ;
  public static final String PREDICATE_END_MARKER = "]" ;

  /**
   * Loaded from the document context in setContext.
   */
  protected Vector _levelDefs;
  /**
   * Strings scanned by setDisplayCondition; any entry containing a column name turns that column
   * into a type 8000 component with sub-type 300.
   */
  protected Vector _displayConditions;
  /**
   * Definition whose expression is being converted; in debug mode parseColumnName matches columns
   * against its parameter values.
   */
  protected EFTDefinition _currentDefinition;
  /**
   * When true in debug mode, plain type 2000 columns are rebuilt as type 8000, keeping their
   * aggregate column.
   */
  protected boolean isWithinLevel = false;
  /**
   * Only its keys are used: setSequence adds the length to _calcStack for a matching column that
   * is not a key here.
   */
  protected Hashtable _levelLengthStack;
  /**
   * Shared list: debug parsing adds names cut from sequence variable names, and setSequence leaves
   * any component listed here without sub-type 500.
   */
  protected Vector _specialSeqDefs;
  /**
   * Chooses between the debug and plain branches in column parsing, function creation and
   * aggregate handling.
   */
  protected boolean _debugMode = false;
  /**
   * Multiplier applied to the length passed to the conversion wrapper for the special output and
   * input types in parse.
   */
  protected int _characterSetCodeLength;
  /**
   * isBlockDefActive checks only the first entry.
   */
  protected Vector _blockDefs;
  /**
   * Looked up by name without its predicate in parseColumnName and createVariable, and by
   * predicate variable name in substitutePredicateVariableExpression.
   */
  protected Hashtable _variableDefinitions;

  /**
   * Names found here resolve to the structured concatenation value expression in parseColumnName.
   */
  protected Hashtable _structuredConcatenationDefs;
  protected Stack _levelStack;
  /**
   * Taken from OUTPUT CHARACTER SET; it is given to default padding, added as the extra argument
   * of the chr function, and put in place of utf-8 by fixupPaddingEncoding.
   */
  protected String _charset;
  /**
   * Format of the field being parsed, kept so createFunction can test for format type 1001.
   */
  protected EFTFormat _format;

  /**
   * Track the Length Mode of the EFT output.
   */
  protected String _lengthMode;

  /**
   * If Template Type starts with DELIMITER, then it is delimited input.
   * It also means maxlength needs to be tracked
   *
   *<UL>
   *<LI> DELIMITED = 1
   *<LI> FIXED = 2
   *</UL>
   */
  protected int _templateType = 2;


  /**
   * Only stores the document. setContext must run before parse, because the definition tables and
   * _lengthMode all come from the context pool keyed by this document.
   */
  public EFTSQLFunctionConverter( XMLDocument doc )
  {
    _doc = doc;
  }

  public void setContext ()
  {
    // Each slot is cast straight to the type this class expects; the numbered keys are shared with
    // the code that fills the ContextPool for this document.
    _concatDefs = (Vector) ContextPool.getContext (_doc, 103);
    _seqDefs = (Hashtable) ContextPool.getContext (_doc, 105);
    _displayConditions = (Vector) ContextPool.getContext (_doc, 114);
    _levelDefs = (Vector) ContextPool.getContext (_doc, 104);
    _levelLengthStack = (Hashtable) ContextPool.getContext (_doc, 115);
    _specialSeqDefs = (Vector) ContextPool.getContext (_doc, 118);
    // Unboxed at once, so slots 119 and 120 must hold a Boolean and an Integer; a missing value
    // throws NullPointerException here.
    _debugMode = ((Boolean) ContextPool.getContext (_doc, 119)).booleanValue();
    _characterSetCodeLength = ((Integer) ContextPool.getContext (_doc, 120)).intValue();

    _blockDefs =  (Vector) ContextPool.getContext (_doc, 117);
    _structuredConcatenationDefs =  (Hashtable) ContextPool.getContext (_doc, 126);
    // OUTPUT LENGTH MODE is optional; when it is absent, _lengthMode keeps any value given earlier
    // through setLengthMode.
    if (((Hashtable) ContextPool.getContext (_doc, 7)).get("OUTPUT LENGTH MODE") != null )
    {
      _lengthMode = ((Hashtable) ContextPool.getContext (_doc, 7)).get("OUTPUT LENGTH MODE").toString();
    }

    _variableDefinitions =  (Hashtable) ContextPool.getContext (_doc, 125);

    // TEMPLATE TYPE is required: if it is missing, the startsWith test below throws.
    String templateType =  (String) ((Hashtable )
                               ContextPool.getContext(_doc, 7)).
                                     get("TEMPLATE TYPE");


    _levelStack = (Stack) ContextPool.getContext (_doc, 107);

    // Any value beginning with DELIMITER selects delimited mode 1, which turns on max-length
    // handling in createElement; every other value gives fixed mode 2.
    if (templateType.startsWith("DELIMITER"))
     _templateType = 1;
    else
     _templateType = 2;

    // May be null when the setting is absent; it is then passed on as is to the padding encoder
    // and to chr.
    _charset = (String) ((Hashtable ) ContextPool.getContext(_doc, 7)).
                                                    get("OUTPUT CHARACTER SET");

  }

  /**
   * Despite its name, this stores the definition. It should be cleared with
   * unsetCurrentDefinitionContext once that definition is done, or later expressions will still be
   * matched against its parameters.
   */
  public void getCurrentDefinitionContext ( EFTDefinition definition )
  {
    _currentDefinition = definition;
  }

  public void unsetCurrentDefinitionContext ()
  {
    _currentDefinition = null;
  }


  /**
   * Read only by the debug-mode parseColumnName.
   */
  public void setWithinLevel(boolean withinLevel)
  {
    isWithinLevel = withinLevel;
  }

  /**
   * To set the Padding Mode.
   *
   * @param lengthMode String
   */
  public void setLengthMode(String lengthMode)
  {
    this._lengthMode = lengthMode;
  }

  public boolean getDebugMode()
  {
    return _debugMode;
  }

  /**
   * In debug mode, classifies a column before the plain lookup: parameter references, then display
   * conditions, sequences and concatenations. Outside debug mode it is the same as
   * parseColumnName(component). It may also push variableName and length onto _calcStack;
   * createElement pushes the column above them, so a later EVALUATE with three arguments pops all
   * of them together.
   */
  protected SqlExpComponent parseColumnName ( SqlExpComponent component, int length, String variableName )
  {
    Hashtable param = null;

    if ( !_debugMode )
      return parseColumnName( component );

    /*
     * Columns referenced by the parameters of the current definition
     * become reference expressions; for sequence and concatenation
     * definitions the variable name is also put on the _calcStack.
     */
    if ( _currentDefinition != null  &&
          (param = _currentDefinition.getParameters()).size() > 0 )
    {
      Enumeration keys = param.keys();

      while ( keys.hasMoreElements() )
      {
        String key = (String) keys.nextElement();
        // The DELIMITER parameter is skipped, so its value never marks a column.
        if ( !key.equals("DELIMITER") )
        {
          String value = (String) param.get(key);
          // This is a substring test: a column AMT matches any parameter value that contains AMT,
          // such as one mentioning TOTAL_AMT.
          if ( value.indexOf(component.getComponent()) > -1 )
          {
             component = new SqlExpComponent (component.getComponent(), 8000);
             if ( _currentDefinition instanceof EFTSeqDefinition||
                  _currentDefinition instanceof EFTConcatDefinition )
             {
              // Listing the name here makes setSequence leave a component with that name without
              // sub-type 500.
              if ( _currentDefinition instanceof EFTSeqDefinition )
                _specialSeqDefs.addElement ( variableName.substring(variableName.indexOf("SEQ_START_")+1, variableName.lastIndexOf("_")) );

               // Sequence parameters get sub-type 100 and concatenation parameters sub-type 200,
               // and the variable name goes onto _calcStack under the column.
               component.setSubType( _currentDefinition instanceof EFTSeqDefinition? 100 : 200 );
               _calcStack.addElement ( new SqlExpComponent (String.valueOf(variableName), 2000) );
             }
          }
        }
      }
    }

    /*
     * Check if this is action sequence name
     */
    SqlExpComponent component2 = setSequence ( setDisplayCondition( component ), length );

    /*
     * Check if this is concatenation name
     */
    if ( _concatDefs != null && _concatDefs.contains(component2.getComponent()) )
      component2.setSubType( 600 );


    // Sequence (500) and concatenation (600) components skip this step. Any other type 8000
    // component pushes variableName and then length, e.g. FIELD1 and 10, under the column that
    // createElement pushes next.
    if (component2.getSubType() != 600 &&
        component2.getSubType() != 500)
    {
      if ( 
          component2.getType() == 2000 &&
          isWithinLevel)
      {
        /*
         * Within a level the column becomes a reference expression
         */
        String th = component2.getAggregateColumn();
        component2 = new SqlExpComponent (component2.getComponent(), 8000);

        // The rebuilt component carries over the aggregate column of the original.
        component2.setAggregateColumn ( th );

      }
      if ( component2.getType() == 8000 )
      {
        _calcStack.addElement ( new SqlExpComponent (String.valueOf(variableName), 2000) );
        _calcStack.addElement ( new SqlExpComponent (String.valueOf(length), 2000) );
      }
    }
    // Every path ends in the plain lookup, which may still replace the component with a resolved
    // value.
    return parseColumnName( component2 );
  }


  /**
   * Resolves a name against the shared tables in a fixed order: concatenation, sequence reference
   * key, sequence name, structured concatenation, variable definition. The first match wins and
   * comes back as a type 7000 component holding a ready value expression. A variable only gets
   * sub-type 800 on the same component, and any other name is returned unchanged.
   */
  protected SqlExpComponent parseColumnName( SqlExpComponent component )
  {
    String columnName = component.getComponent();

    if ( _concatDefs != null   && _concatDefs.contains(columnName) )
    {
      // Appends a call to the concatenation's named template at the current position, so the
      // concatenated value exists before it is read.
      XSLFunction.appendCall( (XMLDocument) _template.getOwnerDocument(), (XMLElement) _template,
                            EFTConcatDefinition.makeTemplateName(columnName) );
      return new SqlExpComponent (EFTConcatDefinition.makeConcatValueOf( columnName ), 7000);
    }

    if ( _seqDefs != null )
    {
      String key1 = columnName + "_RC";
      String key2 = EFTSeqDefinition.makeRefKey(columnName);

      // The reference key is checked before sequence names. When it is present, the value is read
      // under the name plus _RC.
      if ( _seqDefs.containsKey( key2 ) )
      {
         return new SqlExpComponent (XSLSequenceNumber.makeExpression(key1), 7000);
      }
      // A defined sequence gives its value; it is listed (context 106) for the end of the record
      // or level that uses it to increase it.
      for ( Enumeration e = _seqDefs.elements(); e.hasMoreElements(); )
        if ( ((EFTDefinition) e.nextElement()).getName().equals(columnName) )
        {
          // The name is added only once, however often it is used in expressions.
          Vector refs = (Vector) ContextPool.getContext (_doc, 106);
          if ( !refs.contains(columnName) )
            refs.addElement(columnName);
          return new SqlExpComponent (XSLSequenceNumber.makeExpression(columnName), 7000);
        }
    }
    if ( _structuredConcatenationDefs != null   && _structuredConcatenationDefs.containsKey(columnName) )
    {
      return new SqlExpComponent (EFTStructuredConcatenationDefinition.makeConcatValueOf( columnName ), 7000);
    }

    // removePredicate also stores the predicate on the component as a side effect, which
    // createVariable later reads.
    if ( _variableDefinitions != null && _variableDefinitions.containsKey( removePredicate (component) ) )
       component.setSubType( 800 );

    return component;
  }

  /**
   * Returns the text before the first [ and stores the text between it and the first ] as the
   * predicate. For example, AMT[2] gives AMT with predicate 2. A [ at position 0 or no [ at all
   * leaves the name whole and the predicate untouched.
   */
  private String removePredicate ( SqlExpComponent component )
  {
    String component2 = component.getComponent();
    if ( component2.indexOf( PREDICATE_BEGIN_MARKER ) > 0 )
    {
      component.setPredicate( component2.substring(component2.indexOf(PREDICATE_BEGIN_MARKER )+1,
                                                   component2.indexOf(PREDICATE_END_MARKER )) );
      return component2.substring(0, component2.indexOf(PREDICATE_BEGIN_MARKER ) );
    }
    return component2;
  }

  @Override
  public Element parse
              (String expression, String name, int length, EFTPadding padding, EFTFormat format, String variableName)
  {
    // Kept for createFunction, which checks the format type of the field being parsed.
    _format = format;

    if (format != null)
    {
        // One Oracle SQL Data Format needs to be added around the
        // original expression.
        _sqlExpression = format.wrapExpression(PaddingModeCheckup(expression));

        // Padding and conversion are added for a positive length, or for a negative length when
        // the output type is 4; a length of 0 gets neither.
        if (length > 0 ||
            (length<0 && format.getOutputType() == 4))
	{
            if (padding != null)
            {
               // Wrap Padding information around the expression retrieved
               // from the above codes.
                if ( format.getFormatType() > -1 &&
                     format.getOutputType() != 4 &&
                     format.getOutputType() != 0 &&
                     format.getInputType() != -2 &&
                     format.getInputType() != 16)
                 {
                   _sqlExpression = padding.wrapExpression(_sqlExpression, length);
                 }
                 // For the special types, with an input type other than -1, the conversion length
                 // is scaled by _characterSetCodeLength. For example, length 10 with code length 2
                 // passes 20; all other cases pass length unchanged.
                 if ( format.getFormatType() > -1 &&
                     format.getInputType() != -1  &&
                     (format.getOutputType() == 4 ||
                      format.getOutputType() == 0 ||
                      format.getInputType() == -2  ||
                      format.getInputType() == 16))
                 {
                   _sqlExpression =
                          format.addWrapperForConversion(_sqlExpression, length*_characterSetCodeLength, _characterSetCodeLength, padding.getPadding());
                 }else{
                      _sqlExpression =
                          format.addWrapperForConversion(_sqlExpression, length, _characterSetCodeLength, padding.getPadding());
                 }

             }
            else if ( _templateType == 2 ) // FIXED Length section
		   {
		     // Wrap DEFAULT Padding information around the expression retrieved
		     // from the above codes.

		     EFTPadding tmpPadding = format.getDefaultPadding();
		     // The default padding is given the length mode and output charset before it wraps the
		     // expression.
		     tmpPadding.setPaddingMode (_lengthMode);
		     tmpPadding.setEncode(_charset);
                     _sqlExpression = tmpPadding.wrapExpression(_sqlExpression, length);

                   // The same length-scaling rule as for explicit padding applies here.
                   if ( format.getFormatType() > -1 &&
                     format.getInputType() != -1  &&
                     (format.getOutputType() == 4 ||
                      format.getOutputType() == 0 ||
                      format.getInputType() == -2  ||
                      format.getInputType() == 16))
                 {
                   _sqlExpression =
                          format.addWrapperForConversion(_sqlExpression, length*_characterSetCodeLength, _characterSetCodeLength,format.getDefaultPadding().getPadding());

               }else{
                    _sqlExpression =
                          format.addWrapperForConversion(_sqlExpression, length, _characterSetCodeLength, format.getDefaultPadding().getPadding());
               }


	     }
        }

    }else{

        // If Oracle SQL Data Format was NOT defined,
        // the padding is still appended to the original expression.
        _sqlExpression = expression;
        // Without a format, a positive length only appends blanks: with length 5, EXPR becomes
        // EXPR||space(5).
        _sqlExpression =
              (length > 0) ? _sqlExpression + "||space(" + length + ")" : expression;

    }

    Logger.log("expression: " + _sqlExpression, 1);

    // The name is used for the template and for the error template.
    _name = name;

    Vector grammerStack = null;

    // The parser and its grammar stack are shared, so parsing, copying the stack and the cleanup
    // in finally all stay inside the lock.
    synchronized ( _parserLock )
    {
      try {
        StringReader sr = new StringReader (_sqlExpression);
        if (_parser != null)
        {
          _parser.ReInit(sr);
        }else{
          _parser = new SqlExpression(sr);
        }
        _parser.parse();

        // Cloned because the parser's own stack is emptied in finally, while the copy is still
        // being converted.
        grammerStack = (Vector) _parser.getGrammerStack().clone();

         /*
          * Collect the predicates found inside the components, then
          * replace predicate variable names with their expressions.
          */
          String oneExpression = null;
          Vector predicates = new Vector();
          for (int n=0; n<grammerStack.size(); n++)
          {
             oneExpression = ((SqlExpComponent)grammerStack.elementAt(n)).getComponent();
             if (oneExpression.indexOf( PREDICATE_BEGIN_MARKER ) > -1 &&
                 oneExpression.indexOf( PREDICATE_END_MARKER ) > -1 &&
                (oneExpression.indexOf( PREDICATE_BEGIN_MARKER ) < oneExpression.indexOf(PREDICATE_END_MARKER)) )
             {
               StringTokenizer tokens = new StringTokenizer ( oneExpression.substring(
                                                         oneExpression.indexOf( PREDICATE_BEGIN_MARKER ),
                                                         oneExpression.lastIndexOf( PREDICATE_END_MARKER )+1 ),
                                                        PREDICATE_END_MARKER + PREDICATE_BEGIN_MARKER, false);
               while ( tokens.hasMoreTokens() )
                 predicates.addElement ( tokens.nextToken());
             }
          }
         // Predicate variables are replaced before any element is built, so createElement only
         // sees their expressions.
         grammerStack = substitutePredicateVariableExpression ( grammerStack );

        createElement ( grammerStack, name, length, variableName );

      }catch ( Exception e ) {
        Logger.log( "expression:<" + _sqlExpression+">" + " is invalid ", 5);
        e.printStackTrace();
        // Errors do not propagate: createErrorElement builds the template instead, and parse still
        // returns _template.
        createErrorElement (name, length, variableName);
      }catch ( TokenMgrError e) {
        e.printStackTrace();
        createErrorElement (name, length, variableName);
      }finally{
        // The stacks are cleared only when parsing got as far as the copy; the parser exists by
        // then.
        if ( grammerStack != null )
        {
          grammerStack.removeAllElements();
          _parser.getGrammerStack().removeAllElements();
        }
      }
    }
    return _template;
  }


  /**
   * Builds the xsl:template named name, with an index param that defaults to position(), and emits
   * XSL for each parsed component in order. _template moves into the nested for-each, choose and
   * if elements as they open and is walked back to xsl:template at the end. Any failure, including
   * a function that cannot be resolved, is rethrown as ParseException carrying only the message.
   */
  @Override
  protected void createElement (Vector parseResult, String name, int length, String strVariable)
                              throws ParseException
  {

    SqlExpComponent srcValue;

    // A fresh stack for each expression; parseColumnName and setSequence push onto it as well.
    _calcStack = new Stack();
    _template = XSLFunction.createXSLElement(_doc, "template");

    Element param = XSLFunction.createXSLElement(_doc, "param");

    param.setAttribute("name", "index");
    param.setAttribute("select", "string(position())");
    // The param is inserted as the first child, before the expression comment.
    _template.insertBefore(param, _template.getFirstChild());
    _template.appendChild(_doc.createComment("Expression: " + _sqlExpression));
    _template.setAttribute("name", name);


    boolean hasNext = true;

    /*
     * Check if there is any Aggregation function used within functions, for example,
     *  decode(sum(&HIST_PAY_AMT), 2) <100
     */
     for (int i=0; i< parseResult.size(); i++)
     {
        srcValue = (SqlExpComponent)parseResult.elementAt(i);
        if ( srcValue instanceof SqlExpFunction )
         if ( isAggregateFunction(srcValue.getComponent()) )
          ((SqlExpFunction)srcValue).validateAggregateMode(parseResult, i);
     }

    try
    {
      for (int i=0; i< parseResult.size(); i++)
      {
        srcValue = (SqlExpComponent)parseResult.elementAt(i);


        // A component that starts an aggregation opens an xsl:for-each over its aggregate column,
        // and the following output goes inside it until the aggregate function steps back out. In
        // debug mode a reference column is evaluated first, outside the loop.
        if ( srcValue.isStartAggregation() )
        {
          if ( _debugMode )
          {
            SqlExpComponent component = new SqlExpComponent (srcValue.getAggregateColumn(), 2000);
            component.setAggregateColumn(XSLFunction.createColumnName(srcValue.getAggregateColumn(), true));
            component = parseColumnName ( component, length, strVariable );
             if ( component.getType() == 8000 )
            {
              _calcStack.push ( component );
              createFunction ( new SqlExpFunction("EVALUATE", 3) );
            }
          }

          _template =
               XSLFunction.appendForEach(_doc, _template,
                     XSLFunction.createColumnName(srcValue.getAggregateColumn(), true));
        }

        switch (srcValue.getType())
        {
          // These types are pushed unchanged as operands.
          case 23:
          case 24:
          case 25:
          case 26:
          case 34:
          case 36:
            _calcStack.push( srcValue );
            break ;

          // Type 18 becomes an xsl:variable holding its text as a string.
          case 18:
            createNullVariable(srcValue, _template);
            break;

          case 2000:
            // A name that is a known function is called with no arguments instead of being treated
            // as a column.
            if ( isFunction(srcValue.getComponent()) )
            {
              hasNext = createFunction ( new SqlExpFunction(srcValue.getComponent(), 0) );
              break ;
            }
            srcValue = parseColumnName ( srcValue, length, strVariable );
            // A variable definition reference becomes a call to that definition's template; if the
            // definition cannot be found, the loop stops.
            if ( srcValue.getSubType() == 800 )
            {
              hasNext = createVariable ( srcValue, _template );
              break ;
            }
            _calcStack.push( srcValue );
            // In debug mode a reference column is evaluated at once. EVALUATE takes three
            // arguments: variableName, length and the column, in the order parseColumnName and
            // this case pushed them.
            if ( _debugMode && srcValue.getType() == 8000 )
              createFunction ( new SqlExpFunction("EVALUATE", 3) );
            break ;

          case 3000:
            hasNext =
                  createCalculation( (SqlExpCalculation) srcValue );
            break ;

          case 4000:
            hasNext = createLogic ( (SqlExpLogic) srcValue )  ;
            break ;

          case 8000:
            srcValue = parseColumnName ( srcValue, length, strVariable );
            _calcStack.push( srcValue );
            break ;

          case 1000:
            if ( isBlockDefActive() &&
                 XSLFunction.getFunction( XSLFunction.valueOf(srcValue) ) instanceof XSLMessageLength  )
            {
              // A message-length function inside an active block aborts this conversion; the
              // rethrown ParseException makes parse build the error template.
              throw new ParseException(); // Do processing out of this block
            }else{
               // EVALUATE calls are dropped outside debug mode.
               if ( !_debugMode && (XSLFunction.getFunction(
                              XSLFunction.valueOf(srcValue)) instanceof XSLEvaluate )) break;
               // Special functions are rebuilt with an argument count of 2 in debug mode and 1
               // otherwise, whatever count the parser gave.
               if ( XSLFunction._SPECIAL_FUNCTIONS.contains(srcValue.getComponent()) )
                  srcValue = _debugMode ? new SqlExpFunction(srcValue.getComponent(), 2) :
                                          new SqlExpFunction(srcValue.getComponent(), 1);
              if ( isXPathFunction ( srcValue.getComponent() ))
                hasNext = createXPathFunction ((SqlExpFunction) srcValue) ;
               else
                hasNext = createFunction ((SqlExpFunction) srcValue) ;
               // Closing an aggregate: outside debug mode _template steps up one level out of the
               // for-each. In debug mode it climbs past the current xsl:otherwise to the next one
               // above and opens an xsl:if that runs only while this field's variable contains no
               // '?'.
               if ( ((SqlExpFunction) srcValue).isAggregateMode() )
               {
                 if ( _debugMode )
                 {
                    if ( "xsl:otherwise".equals(_template.getTagName()) )
                      _template = (Element)_template.getParentNode();
                    while ( !"xsl:otherwise".equals(_template.getTagName()) )
                      _template = (Element)_template.getParentNode();
                    _template = XSLFunction.appendIf(_doc, _template,
                                  new String ( "not(contains(xdoxslt:get_variable($_XDOCTX,'" +
                                      name + "'), string('?')))")
                                  );
                 }else{
                    _template = (Element)_template.getParentNode();
                 }

               }
            }
            break ;
        }

        // A false result stops the loop and leads to the Can't resolve expression error.
        if ( !hasNext ) break;
      }
      if (hasNext)
      {

        /*
         * For delimited output with a length, limit the value to that length
         */
        if ( length > 0 && _templateType == 1 )
        {
          String input = XSLFunction.valueOf ( (SqlExpComponent)_calcStack.pop() );
          createDelimitedMaxLengthXSL ( length, input );
        }
        /*
         * Output Variable as <element, value>
         */
        String value = XSLFunction.valueOf ( (SqlExpComponent)_calcStack.pop() );
        StringBuffer tmpStr = new StringBuffer(100);
        tmpStr.append("xdoxslt:")
              .append("set_variable($")
              .append("_XDOCTX")
              .append(", '") ;
        // The stored variable is named strVariable, or the template name when none is given.
        if ( strVariable != null )
             tmpStr.append (strVariable);
        else
             tmpStr.append (name);
             tmpStr.append("', ");

        // Fixed mode cuts the value: with length 10 it emits substring(VALUE,1,10). Delimited mode
        // reads back, with get_variable, the variable that createDelimitedMaxLengthXSL already
        // limited.
        if ( length > 0 )
          tmpStr.append (_templateType == 1 ? "xdoxslt:get_variable($_XDOCTX, '":"substring(");
        tmpStr.append ( value );
        if ( length > 0 )
          tmpStr.append (_templateType == 1 ? "')":",1,"+String.valueOf(length)+")");
          // Closes the set_variable call in every case.
          tmpStr.append(")");
        XSLFunction.appendValueOf( _doc, _template,
                                        tmpStr.toString() );

        if (_template != null)
	{
            // The padding functions encode with 'utf-8' by default;
            // it has to be the charset which was defined
            // in the EFT Definition (OUTPUT CHARACTER SET).
            // For example, if the selected charset is ISO-8859-1,
            // it should be ISO-8859-1, NOT UTF-8.

            fixupPaddingEncoding(_template);

	}

        // Walks back to the root so parse returns the xsl:template element, not a nested for-each
        // or if.
        while ( !"xsl:template".equals(_template.getTagName()) )
          _template = (Element)_template.getParentNode();

      }
      else
        throw new ParseException("Can't resolve expression");

    }catch (Exception e)
    {
      // Only the message is kept; the original exception type and stack are not passed on.
      throw new ParseException(e.getMessage());
    }
  }


  /*
   * @param   function  SqlExpFunction
   */
  @Override
  protected boolean createFunction (SqlExpFunction function )
    throws ParseException
  {
    // Unknown function names return false without touching _calcStack. Otherwise getCount()
    // arguments are popped, each inserted at the front, so with count 2 and stack [..., a, b] the
    // arguments become [a, b].
    XSLFunction xslfunction = XSLFunction.getFunction( XSLFunction.valueOf(function) );
    if ( xslfunction != null )
    {
      Vector args = new Vector(2);
      SqlExpComponent component;
      for (int i=0; i<function.getCount(); i++)
        args.insertElementAt ((SqlExpComponent) _calcStack.pop(), 0);

      // The result lives in a new XSL variable; this component is pushed at the end as the
      // function's value.
      component = new SqlExpComponent(nextVariable(), 6000);

      // Date and sysdate results are flagged as dates, and chr gets the output charset as an extra
      // last argument.
      if ( xslfunction instanceof XSLDate ||
           xslfunction instanceof XSLSysdate  )
      {
        component.setDateType(true);
      }else if ( xslfunction instanceof XSLChr )
      {
        args.addElement ( new SqlExpComponent ( _charset, 7000) );
      }

      // Aggregate functions get their aggregate mode before create. For format type 1001 the first
      // argument is flagged as a date and the result as a date in number form.
      if ( xslfunction instanceof XSLAggregateFunction )
      {
        /*
         * For format type 1001 the first argument is treated as a date
         * and the result as a date in number form.
         */

        if ( _format != null &&
             args.size() > 0 &&
             _format.getFormatType() == 1001)
         {
          ((SqlExpComponent)args.elementAt(0)).setDateType( true );
          component.setDateInNumberType ( true );
         }

        ((XSLAggregateFunction)xslfunction).setAggregateMode
                                               ( function.isAggregateMode() );
        ((XSLAggregateFunction)xslfunction).create ( _doc, _template,
                                                     args, component.getComponent() );
      }else if ( _debugMode && ( xslfunction instanceof XSLEvaluate ) ||
           XSLFunction._SPECIAL_FUNCTIONS.contains( XSLFunction.valueOf (function) ) )
      {
        // EVALUATE in debug mode, and special functions in any mode, return the element that later
        // output goes into, so it becomes _template. When the last argument carries an aggregate
        // column, no result is pushed.
        _template = xslfunction.create ( _doc, _template, args, component.getComponent() );
        if ( ((SqlExpComponent)args.lastElement()).getAggregateColumn() != null )
          return true;
      }else{
        // Other functions add to the current _template without moving it.
        xslfunction.create ( _doc, _template, args, component.getComponent() );
      }

      _calcStack.push ( component );
      return true;
    }else{
      return false;
    }
  }

  /**
   * Emits an xsl:variable whose select is the component text in single quotes, so X gives
   * string('X'), and pushes that variable as a type 6000 operand. The text is placed in the quotes
   * as is.
   */
  protected void createNullVariable ( SqlExpComponent component, Element template )
  {
    String calcName = nextVariable();

    StringBuffer tmpStr = new StringBuffer(100);
    tmpStr.append("string('")
          .append(component.getComponent())
          .append("')");

    Element variable = XSLFunction.createXSLElement(_doc, "variable");
    variable.setAttribute("name", calcName);
    variable.setAttribute("select", tmpStr.toString());
    template.appendChild( variable );

    SqlExpComponent calcComponent =
          new SqlExpComponent(calcName, 6000);
    _calcStack.push( calcComponent );

  }

  /**
   * Calls the definition's _VARIABLE_DEFINITION_CONTEXT_ template with an index, then reads the
   * definition's _VR value from $_XDOCTX into a new variable and pushes it. It returns false when
   * no definition matches the name without its predicate, and createElement then fails.
   */
  protected boolean createVariable ( SqlExpComponent component, Element template )
  {
    EFTDefinition definition = null;
    String calcName = nextVariable();


    if ( (definition = (EFTDefinition)
      _variableDefinitions.get(removePredicate (component))) == null )

     return false;

    Element callElement;

    // For a definition named AMT referenced as AMT[2], this calls _VARIABLE_DEFINITION_CONTEXT_AMT
    // with index string('2'); without a predicate the caller's $index is passed.
    if ( component.getPredicate().length() > 0 )
    {
        callElement = XSLFunction.appendCall ( _doc, template,
                                                 "_VARIABLE_DEFINITION_CONTEXT_" + definition.getName());
         XSLFunction.appendWithParam ( _doc, callElement, "index", "string('"+component.getPredicate()+"')");
     }else{
           callElement = XSLFunction.appendCall ( _doc, template,
                                                 "_VARIABLE_DEFINITION_CONTEXT_" + definition.getName());
           XSLFunction.appendWithParam ( _doc, callElement, "index", (component.getPredicate().length() > 0)?
                                                                                " string('"+component.getPredicate()+"')" :
                                                                                      "$index");
     }

    StringBuffer tmpStr = new StringBuffer(100);
    tmpStr.append("xdoxslt:")
          .append("get_variable($")
          .append("_XDOCTX")
          .append(", '")
          .append(definition.getName())
          .append("_VR")
          .append("')") ;

    Element variable = XSLFunction.createXSLElement(_doc, "variable");
    variable.setAttribute("name", calcName);
    variable.setAttribute("select", tmpStr.toString());
    template.appendChild( variable );

    SqlExpComponent calcComponent =
          new SqlExpComponent(calcName, 6000);
    _calcStack.push( calcComponent );
    return true;
  }

  /**
   * Only the first block definition is consulted, and a status of 100 or more counts as active.
   */
  protected boolean isBlockDefActive ()
  {
    if ( _blockDefs != null &&
         _blockDefs.size() > 0 &&
         ((EFTBlockDefinition) _blockDefs.elementAt(0)).getBlockStatus() >= 100 )
    {
      return true;
    }
    return false;
  }
  /*
   * Stores the input into a new variable, cut to maxLength when it is longer
   */
  private void createDelimitedMaxLengthXSL ( int maxLength, String input )
  {
    // Builds an xsl:choose. When the input is longer than maxLength, for example 12 characters
    // with maxLength 10, the new variable is set to substring(input,1,10); otherwise it is set to
    // the input. The variable is pushed on _calcStack, and createElement reads it back with
    // get_variable.
    StringBuffer tmpStr = new StringBuffer (100);
    tmpStr.append("string-length(string(")
          .append(input)
          .append("))" )
          .append(">")
          .append(maxLength);

    Element chooseElement = XSLFunction.appendChoose ( _doc, _template );
    Element thenElement = XSLFunction.appendWhen ( _doc, chooseElement, tmpStr.toString() );
    Element elseElement = XSLFunction.appendOtherwise ( _doc, chooseElement );
    SqlExpComponent variable = new SqlExpComponent
                                ( nextVariable(), 6000);
    _calcStack.push ( variable );
    // The buffer is reused for the set_variable prefix that both branches share.
    tmpStr.setLength(0);
    tmpStr.append("xdoxslt:")
          .append("set_variable($")
          .append("_XDOCTX")
          .append(",'");
    XSLFunction.appendValueOf ( _doc, thenElement,
                                 new String (tmpStr.toString() +
                                             XSLFunction.valueOf(variable) +
                                             "', substring(string(" + input +"), 1,"+maxLength+"))") );
    XSLFunction.appendValueOf ( _doc, elseElement,
                                 new String (tmpStr.toString() +
                                             XSLFunction.valueOf(variable) +
                                             "', " + input + ")") );

  }

  /**
   * For each component with a predicate containing =, the text after = up to the first ] is looked
   * up in _variableDefinitions. If it is found, its first occurrence in the component text is
   * replaced by the stored expression, keeping the component type. For example, A[INDEX=V] with V
   * mapped to E becomes A[INDEX=E]. The vector is changed in place and returned.
   */
  private Vector substitutePredicateVariableExpression ( Vector grammerStack )
  {
    SqlExpComponent oneExp = null;
    String expStr1 ;

    for (int n=0; n<grammerStack.size(); n++)
    {
       expStr1 = ((SqlExpComponent)grammerStack.elementAt(n)).getComponent();
       if ( expStr1.indexOf( PREDICATE_BEGIN_MARKER ) > -1 &&
            expStr1.indexOf( PREDICATE_END_MARKER ) > -1 &&
           (expStr1.indexOf( PREDICATE_BEGIN_MARKER ) < expStr1.indexOf(PREDICATE_END_MARKER)) &&
           (expStr1.indexOf("=") > expStr1.indexOf(PREDICATE_BEGIN_MARKER))
         )
       {
         String predicateExpression = expStr1.substring ( expStr1.indexOf( PREDICATE_BEGIN_MARKER ) +1,
                                                          expStr1.indexOf( PREDICATE_END_MARKER) );
         String variable = predicateExpression.substring ( predicateExpression.indexOf("=") +1 );
         String expression2;
         if ( (expression2 = (String) _variableDefinitions.get( variable )) != null )
         {
           oneExp = new SqlExpComponent (
                               (predicateExpression.indexOf(variable)>-1) ?
                                 expStr1.substring(0, expStr1.indexOf(variable)) +
                                 expression2 +
                                 expStr1.substring(expStr1.indexOf(variable)+variable.length()) :
                                 expStr1,
                                 ((SqlExpComponent) grammerStack.elementAt(n)).getType() );
           grammerStack.setElementAt ( oneExp, n );
         }
       }
    }

    return grammerStack;
  }
  /*
   * Set Sequence Occurance
   */
  private SqlExpComponent setSequence ( SqlExpComponent component, int length )
  {
    // Gives sub-type 500 when some sequence definition name contains the component name, unless
    // the name is in _specialSeqDefs. Each match whose name is not a _levelLengthStack key adds
    // length to _calcStack. A listed component keeps being compared, so it can add length once per
    // matching definition.
    Enumeration seqDefElms = null;

    if ( _seqDefs != null &&
         _seqDefs.size() > 0 &&
         (seqDefElms = _seqDefs.elements()).hasMoreElements() )
    {
       while ( seqDefElms.hasMoreElements() )
       {
         if ( ((EFTSeqDefinition) seqDefElms.nextElement()).getName().indexOf( component.getComponent() ) > -1 )
         {
            if ( !_levelLengthStack.containsKey(component.getComponent()) )
             _calcStack.addElement( new SqlExpComponent (String.valueOf(length), 2000) );

            if ( !_specialSeqDefs.contains(component.getComponent()) )
            {
              component.setSubType( 500 );
              return component;
            }
         }
       }
    }
    return component;
  }

  /**
   * Returns a new type 8000 component with sub-type 300 when any display condition string contains
   * the name, such as column AMT and a condition mentioning AMT. Otherwise the component comes
   * back unchanged.
   */
  private SqlExpComponent setDisplayCondition( SqlExpComponent component )
  {

    Enumeration condElms = null;

    if ( _displayConditions != null &&
         _displayConditions.size() > 0 &&
         (condElms = _displayConditions.elements()).hasMoreElements() )
    {
       while ( condElms.hasMoreElements() )
       {
         if ( ((String) condElms.nextElement()).indexOf( component.getComponent() ) > -1 )
         {
            return new SqlExpComponent ( component.getComponent(), 8000, 300 );

         }
       }
    }
    return component;
  }


  /**
   * Return the sqlExpression with Padding Mode being replaced
   * with "Padding" which can be used in SQL abstract interpretor.
   *
   *<UL>
   *<LI>Doesn't do anything if Length Mode is not byte
   *<LI>Map "lpad" => "lpadb" "Lpad" => "lpadb"   when Length Mode is byte
   *<LI>Map "rpad" => "rpadb" "Rpad" => "rpadb"   when Length Mode is byte
   *</UL>
   *
   * @param sqlExpression String
   * @return String
   */
  private String PaddingModeCheckup(String sqlExpression)
  {

    // Throws if _lengthMode is null. The match ignores case, so BYTE also switches to the
    // byte-based pad functions.
    if ( _lengthMode.equalsIgnoreCase("byte"))
    {
        sqlExpression = UtilFunction.replaceAll(
                          UtilFunction.replaceAll(
                           UtilFunction.replaceAll(
                             UtilFunction.replaceAll(sqlExpression, "lpad", "lpadb"),
                           "Lpad", "lpadb"), "rpad", "rpadb"), "Rpad", "rpadb");
    }

    return sqlExpression;

  }

  /**
   * Fix up Padding and Encoding to generate valid XSL template for
   * functions lpadb, rpadb.
   * <UL>
   *<LI>The key is to detect the padding functions first
   *then apply the following changes if it is one of such functions.
   *<LI>If the encoding was set to encode to the parsed expression,
   *change 'utf-8' to the charset specified as OUTPUT CHARACTER SET.
   *For example, If "ISO-8859-1" was indicated as OUTPUT CHARACTER SET,
   *it should make the encoding to encode the expression into "ISO-8859-1",
   *not 'utf-8'.
   * </UL>
   * @param valueOfEle Element A element with value-of template property.
   */

  private void fixupPaddingEncoding(Element valueOfEle)
  {

    // Nested elements inside for-each, choose or if are not visited.
    NodeList childNodes = valueOfEle.getChildNodes();

    for (int i = 0; i < childNodes.getLength(); i++)
    {

        // only element nodes
        if ( childNodes.item(i).getNodeType() != 1 ) continue;

        Element expElement = (Element) childNodes.item(i);

        // For an element without a select attribute, getAttribute gives an empty string, which
        // matches neither name.
        String expression = expElement.getAttribute("select").toString();

        if ( expression.indexOf("rpadb") >= 0 || expression.indexOf("lpadb") >= 0)
        {
            if ( expression.indexOf("utf-8") >= 0)
            {
              // Only the lower-case spelling utf-8 is replaced.
              expression = UtilFunction.replaceAll(expression, "utf-8", _charset);
            }
            expElement.setAttribute("select", expression);

        }
    }
  }


}
