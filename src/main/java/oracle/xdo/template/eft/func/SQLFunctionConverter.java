/*
 * Turns a SQL-like expression string into an XSL template element. parse wraps the text in
 * optional formatting and padding, then runs the shared SqlExpression parser under a class-wide
 * lock. createElement takes the parser's postfix grammar vector and makes two passes over it: the
 * first marks aggregate functions, the second works as a stack machine. In the second pass,
 * operands are pushed onto _calcStack, and each function, calculation or logic node pops its
 * operands, emits XSL into _template through an XSLFunction and pushes a generated variable that
 * stands for its result. The one value left on the stack becomes the template's final value-of,
 * optionally cut to the width and stored in a named variable, while a failure yields an error
 * template of question marks instead.
 */
package oracle.xdo.template.eft.func;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.eft.EFTFormat;
import oracle.xdo.template.eft.EFTPadding;
import oracle.xdo.template.eft.EFTTextTokenTypes;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class SQLFunctionConverter implements SqlExpressionConstants,
XSLFOConstants, EFTTextTokenTypes {
  /**
   * Expression text after the formatting and padding wrappers; it is echoed into both the normal
   * and the error template comment.
   */
  protected transient String _sqlExpression;
  /**
   * One parser shared by every converter, created on first use and reinitialised for each call; it
   * is only touched while _parserLock is held.
   */
  protected static SqlExpression _parser;
  
  protected XMLDocument _doc;
  protected String _name;
  /**
   * Counter behind nextVariable; starts at 1 and goes back to 1 once it passes 50000.
   */
  protected int _variableCount = 1;
  /**
   * Operand stack for one createElement run, holding literals, columns and the generated variables
   * that stand for sub-results already emitted.
   */
  protected Stack _calcStack;

  /**
   * Current insertion point for generated XSL: the template root, or a for-each element while an
   * aggregate function's operands are being emitted.
   */
  protected Element _template;
  protected Vector _concatDefs;
  protected Hashtable _seqDefs;

  protected static final Object _parserLock = new Object();

  public SQLFunctionConverter() {
  }

  public void setXMLDocument(XMLDocument doc) {
    _doc = doc;
  }

  protected boolean isFunction(String str) {
    return (XSLFunction._FUNCTIONS_WITHOUT_PARAMETERS).indexOf(str.toUpperCase()) >= 0;
  }

  protected boolean isXPathFunction(String str) {
    return ( str.toUpperCase().startsWith("XPATH:") && (str.length()>6) );
  }

  protected boolean isAggregateFunction(String str) {
    return (XSLFunction._AGGREGATE_FUNCTIONS).indexOf(str.toUpperCase()) >= 0;
  }

  /**
   * Each call gives a fresh name such as "v1", "v2"; after "v50000" is returned the counter
   * resets, so names repeat from "v1".
   */
  public String nextVariable() {
    StringBuffer sb = new StringBuffer(6);
    sb.append("v").append(String.valueOf(_variableCount++));
    if (_variableCount>50000) {
      _variableCount = 1;
    }
    return (sb.toString());
  }

  /**
   * could be used for parsing simple column or function ,etc..
   */
  public Element parse(String exp, String name) {
    // A negative width means no padding here and no substring truncation in createElement.
    return parse(exp, name, -1);
  }

  public Element parse(String exp, String name, int width) {
    return parse(exp, name, width, (EFTPadding)null, (EFTFormat)null, (String)null);
  }

  public Element parse(String exp, String name, int width, EFTPadding padding, EFTFormat formatting) {
    return parse(exp, name, width, padding, formatting, (String)null);
  }

  public Element parse(String exp, String name, int width, EFTPadding padding, String variableName) {
    return parse(exp, name, width, padding, (EFTFormat)null, variableName);
  }

  /**
   * Returns the generated template, or for an Exception or TokenMgrError during parsing or
   * conversion the error template built by createErrorElement.
   */
  public Element parse(String exp, String name, int width, EFTPadding padding, EFTFormat formatting, String variableName) {
    // Formatting wraps first, so any padding is applied around the formatted value.
    if (formatting != null) {
      _sqlExpression = formatting.wrapExpression(exp);
    } else {
      _sqlExpression = exp;
    }
    if (padding != null) {
      // handle the padding explicitly
      _sqlExpression = padding.wrapExpression(_sqlExpression, width);
    } else if (width>0) {
      // Without explicit padding, a positive width uses the formatting's default padding or else
      // appends spaces; e.g. width 5 turns "A" into "A||space(5)", which the later
      // substring(...,1,5) cuts back to five characters.
      if (formatting != null) {
        _sqlExpression = formatting.getDefaultPadding().wrapExpression(_sqlExpression, width);
      } else {
        _sqlExpression = width>0? (_sqlExpression + "||space("+width +")"):exp;
      }
    }

    Logger.log("expression: " + exp, 1);
    _name = name;
    
    Vector grammar = null;

    // The parser is static, so ReInit, parse, reading its grammar stack and consuming that stack
    // in createElement all happen inside the same lock.
    synchronized(_parserLock) {
      try {
        StringReader in = new StringReader(_sqlExpression);
        if (_parser != null) {
          _parser.ReInit(in);
        } else {
          _parser = new SqlExpression(in);
        }
        _parser.parse();

        grammar = _parser.getGrammerStack();

        createElement(grammar, name, width, variableName);

      } catch (Exception ex) {
        ex.printStackTrace();
        createErrorElement(name, width, ex.getMessage(), variableName);
      } catch (TokenMgrError ex) {
        ex.printStackTrace();
        createErrorElement(name, width, "uknown error", variableName);
      } finally {
        // The grammar vector belongs to the shared parser and is emptied whether conversion
        // succeeded or failed.
        grammar = _parser.getGrammerStack();
        if (grammar != null) {
          grammar.removeAllElements();
        }
      }
    }

    return _template;
  }

  protected void createElement(Vector grammar, String name, int width, String variableName) throws ParseException {
    // A new stack for every run, so leftovers from an earlier expression cannot be popped.
    _calcStack = new Stack();
    // construct the element
    _template = XSLFunction.createXSLElement(_doc, "template");
    _template.appendChild(_doc.createComment("Expression: "+_sqlExpression));
    _template.setAttribute("name", name);

    // generate the xsl expression here...
    SqlExpComponent sec = null;
    boolean resolved = true;
    int i=0;

    // first pass to validate the aggregate columns
    for (; i<grammar.size(); i++) {
      sec = (SqlExpComponent)grammar.elementAt(i);
      if ( sec instanceof SqlExpFunction) {
        if ( isAggregateFunction(sec.getComponent()) ) {
          ((SqlExpFunction)sec).validateAggregateMode(grammar, i);
        }
      }
    }

    try {
      for (i=0; i<grammar.size(); i++) {
        // update the aggregate node
        sec = (SqlExpComponent)grammar.elementAt(i);

        // From this flagged component up to its aggregate function, generated XSL goes inside a
        // for-each over the aggregate column.
        if (sec.isStartAggregation()) {
          _template = XSLFunction.appendForEach(_doc, _template, sec.getAggregateColumn());
        }

        switch(sec.getType()) {
          // Kinds 23 to 26 are those SqlExpComponent.isNumber accepts, and 34 and 36 are among
          // those isString accepts.
          case 23:
          case 24:
          case 25:
          case 26:
          case 34:
          case 36:
            // literal tokens go straight onto the stack
            _calcStack.push(sec);
            break;
          case TYPE_FUNCTION:
            // EVALUATE emits nothing and pops nothing, so its operand stays on the stack as the
            // value.
            if ("EVALUATE".equalsIgnoreCase(sec.getComponent())) {
              resolved = true;
            } else {
              if ( isXPathFunction(sec.getComponent()) ) {
                resolved = createXPathFunction((SqlExpFunction)sec);
              } else {
                resolved = createFunction((SqlExpFunction)sec);
              }
              // The aggregate function was emitted inside the for-each; moving to the parent puts
              // later XSL back outside it.
              if ( ((SqlExpFunction)sec).isAggregateMode() ) {
                _template = (Element)_template.getParentNode(); // close the "foreach"
              }
            }
            break;
          case TYPE_COLUMN:
          case TYPE_COLUMN_XPATH:
            // A column whose name is a parameterless function becomes a zero-argument function
            // call.
            if (isFunction(sec.getComponent())) {
              resolved = createFunction(new SqlExpFunction(sec.getComponent(), 0));
            } else {
              _calcStack.push(sec);
            }
            break;
          case TYPE_CALC:
            resolved = createCalculation((SqlExpCalculation)sec);
            break;
          case TYPE_LOGIC:
            resolved = createLogic((SqlExpLogic)sec);
            break;
          default:
            break;
        }
        // An operator with no matching XSLFunction stops the walk, and the expression is rejected
        // below.
        if (!resolved) {
          break;
        }
      }

      // Only the top of the stack is used; e.g. "A+1" with width 3 pushes A and 1, the calculation
      // pops both and pushes v1, and the output is XSLFunction.valueOf(v1) inside
      // substring(...,1,3).
      if (resolved) {
        // should have only one on stack 
        StringBuffer sb = new StringBuffer(100);
        // With a variable name the result is also stored through xdoxslt:set_variable on $_XDOCTX
        // under that name.
        if (variableName != null) {
          sb.append("xdoxslt:").append("set_variable($").append(
                          "_XDOCTX").append(
                          ", '").append(variableName).append("', ");
        }
        
        if (width >= 0) sb.append("substring(");
        sb.append(XSLFunction.valueOf((SqlExpComponent)_calcStack.pop()));
        if (width >= 0) sb.append(",1,").append(String.valueOf(width)).append(")");
        
        if (variableName != null) {
          sb.append(")");
        }
        XSLFunction.appendValueOf(_doc, _template, sb.toString());
      } else {
        throw new ParseException("Can't resolve expression");
      }
    } catch (Exception ex) {
      // Any failure, including an EmptyStackException when too few operands were pushed, becomes a
      // ParseException so parse builds the error template.
      throw new ParseException(ex.getMessage());
    }
  }

  /**
   * Looks up the XSLFunction by name, pops getCount operands, emits XSL bound to a new variable
   * and pushes that variable; returns false when no XSLFunction matches.
   */
  protected boolean createFunction(SqlExpFunction sqlfunc) throws ParseException {
    XSLFunction func = XSLFunction.getFunction(XSLFunction.valueOf(sqlfunc));
    if (func != null) {
      // set the big decimal mode
      func.setBigDecimalMode(
        Boolean.parseBoolean(
        ContextPool.getProperty(_doc, "etext-bigdecimal-mode")));

      Vector list = new Vector(sqlfunc.getCount());
      SqlExpComponent c = null;
      // Operands come off the stack last-first, and inserting each at index 0 restores source
      // order, e.g. F(a,b) gives [a, b].
      for (int i=0; i<sqlfunc.getCount(); i++) {
        c = (SqlExpComponent)_calcStack.pop();
        list.insertElementAt(c, 0);
      }

      // auto generate a variable
      SqlExpComponent r = new SqlExpComponent(nextVariable(), TYPE_XSL_VAR);
      // set aggreate mode for aggregate function
      if (func instanceof XSLAggregateFunction) {
        ((XSLAggregateFunction)func).setAggregateMode(
                                     sqlfunc.isAggregateMode());
      }
      func.create(_doc, _template, list, r.getComponent());
      _calcStack.push(r);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Uses the same pop-and-push pattern as createFunction, but passes the lower-cased component,
   * prefix included, to XSLXPathFunction; it has no lookup, so it returns true unless it throws.
   */
  protected boolean createXPathFunction(SqlExpFunction sqlfunc) throws ParseException {
    XSLXPathFunction func = new XSLXPathFunction(sqlfunc.getComponent().toLowerCase());

    Vector list = new Vector(sqlfunc.getCount());
    for (int i=0; i<sqlfunc.getCount(); i++) {
      list.insertElementAt(_calcStack.pop(), 0);
    }

    // auto generate a variable
    SqlExpComponent r = new SqlExpComponent(nextVariable(), TYPE_XSL_VAR);
    func.create(_doc, _template, list, r.getComponent());
    _calcStack.push(r);
    return true;
  }

  protected boolean createCalculation(SqlExpCalculation calc) throws ParseException {
    // The lookup key is the upper-cased XSLFunction.valueOf of the operator node.
    XSLFunction func = XSLFunction.getFunction(XSLFunction.valueOf(calc).toUpperCase());
    if (func != null) {
      // set the big decimal mode
      func.setBigDecimalMode(
        Boolean.parseBoolean(
        ContextPool.getProperty(_doc, "etext-bigdecimal-mode")));

      Vector list = new Vector(2);
      SqlExpComponent c1, c2;

      // The right operand is on top; for unary minus only one operand exists, so the left slot is
      // null, e.g. "5-2" gives [5, 2] and "-2" gives [null, 2].
      c2 = (SqlExpComponent)_calcStack.pop();
      // to handle the "-" and "+" positive/negtive
      if (calc.getSubType() == SqlExpCalculation.TYPE_NEGTIVE) {
        c1 = null;
      } else {
        c1 = (SqlExpComponent)_calcStack.pop();
      }
      
      list.addElement(c1);
      list.addElement(c2);

      // auto generate a variable
      SqlExpComponent r = new SqlExpComponent(nextVariable(), TYPE_XSL_VAR);

      func.create(_doc, _template, list, r.getComponent());

      _calcStack.push(r);
      return true;
    } else {
      return false;
    }
  }

  protected boolean createLogic(SqlExpLogic calc) throws ParseException {
    XSLFunction func = XSLFunction.getFunction(XSLFunction.valueOf(calc));
    if (func != null) {
      // set the big decimal mode
      func.setBigDecimalMode(
        Boolean.parseBoolean(
        ContextPool.getProperty(_doc, "etext-bigdecimal-mode")));
      
      int subtype = calc.getSubType();
      
      Vector list = new Vector(2);
      SqlExpComponent c1, c2;
  
      // The top is the right operand; for two-operand kinds the left one is popped next and put in
      // front, so the list reads [left, right].
      c1 = (SqlExpComponent)_calcStack.pop();

      list.addElement(c1);

      // these sub types take a single operand
      if ( (4003 != subtype) && 
           (4020 != subtype) &&
           (4021 != subtype) ) {
        c2 = (SqlExpComponent)_calcStack.pop();
        list.insertElementAt(c2, 0);
      }

      // auto generate a variable
      SqlExpComponent r = new SqlExpComponent(nextVariable(), TYPE_XSL_VAR);
      
      func.create(_doc, _template, list, r.getComponent());

      _calcStack.push(r);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same as the four-argument form with the message "Unknown error".
   */
  protected void createErrorElement(String name, int width, String variableName) {
    createErrorElement(name, width, "Unknown error", variableName);
  }

  /**
   * Replaces _template with a template whose comment holds the message and expression; for a
   * non-negative width it outputs that many question marks, e.g. width 3 gives '???', optionally
   * stored in the named variable, and for a negative width it outputs nothing.
   */
  protected void createErrorElement(String name, int width, String errMsg, String variableName) {
    // construct the element
    _template = XSLFunction.createXSLElement(_doc, "template");
    _template.appendChild(_doc.createComment("Error: "+errMsg+" ["+_sqlExpression+"]"));
    _template.setAttribute("name", name);

    if (width >= 0) {
      StringBuffer sb = new StringBuffer(width+2);

      if (variableName != null) {
        sb.append("xdoxslt:").append("set_variable($").append(
                        "_XDOCTX").append(
                        ", '").append(variableName).append("', ");
      }

      sb.append("'");
      for (int i=0; i<width; i++) sb.append("?");
      sb.append("'");

      if (variableName != null) {
        sb.append(")");
      }
      // construct text
      XSLFunction.appendValueOf(_doc, _template, sb.toString());
    }
  }

  /**
   * for test purpose
   */
  public void test(String exp, String name, int width) throws IOException {
    // Parses, prints the element, wraps it in a version 1.0 stylesheet and writes it to name +
    // ".xsl" in the working directory.
    FileWriter fr = null;
    try {
      Element e = parse(exp, name, width);

      RTFProperty.output(e);

      Element ss = XSLFunction.createXSLElement(_doc, "stylesheet");
      ss.setAttribute("version", "1.0");
      ss.appendChild(e);

      fr = new FileWriter(name+".xsl");
      PrintWriter out = new PrintWriter(fr);
      ((XMLElement)ss).print(out);
      out.close();
    } catch (IOException ex) {
      throw new IOException(ex);
    } finally {
      try {
        if (fr != null) {
          fr.close();
        }
      } catch (Exception ex) {
      } finally {
        fr = null;
      }
    }
    
  }
}
