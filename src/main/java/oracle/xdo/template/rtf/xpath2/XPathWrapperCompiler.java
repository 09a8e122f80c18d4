/*
 * Rebuilds an XPath expression as text while the parser walks it, rewriting operands that could
 * yield several nodes so that they yield one value. The parser calls the Compiler methods bottom
 * up, and each returns a ComObj holding the rebuilt text and its parts, which are tokens and child
 * ComObjs. getFirstToken on those parts decides how doWrap, doTypeConv and the parameter wrappers
 * rewrite a child before the parent copies the child's text. Wrapping takes the form (exp)[1] for
 * paths and name tests, or xdoxslt:one(...)/xdoxslt:nOne(...) for variables and custom calls, with
 * per-function exceptions held in two static tables. parse() drives one expression through the
 * shared parser and can wrap the final result too.
 */
package oracle.xdo.template.rtf.xpath2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.XDORuntimeException;

public class XPathWrapperCompiler implements Compiler
{

  /**
   * Prefix added to every name registered by addNoWrapCustFunc, so table keys match the full
   * function names that function(Object, Object[]) looks up.
   */
  private static final String XDOXSLT = "xdoxslt:";
  /**
   * Marker token, kind -2 with an empty image, put first in path results by locationPath and
   * expressionPath; doWrap compares it by identity to turn such a result into (exp)[1].
   */
  private static final Token XPATH_TOKEN = Token.newToken(-2, "");

  /**
   * Kinds of the parenthesis tokens, looked up from the parser's token images; getFirstToken uses
   * them to see through the three-part ( exp ) objects built by braket.
   */
  private static final int PARAN_LEFT = XPathParser.findTokenType("\"(\"");
  private static final int PARAN_RIGHT = XPathParser.findTokenType("\")\"");

  // core functions that does not need wrapping its parameters.
  private static int[] NOWRAP_CORE_FUNCTIONS = {
    80,
    57
  };

  // xdoxslt functions mapped to the indexes of the parameters that still get wrapped
  private static HashMap<String, NoWrapCustFunc> NOWRAP_CUSTOM_FUNCTIONS =
          new HashMap<String, NoWrapCustFunc>(57);

  /**
   * Each entry maps a custom function to the indexes of the parameters that are still wrapped, and
   * an empty list means none is. A name registered twice keeps the later list.
   */
  static
  {
    addNoWrapCustFunc("set_variable", new int[] {
      0,
      1
    });
    addNoWrapCustFunc("add_group_array", new int[] {1});
    addNoWrapCustFunc("add_intersect_nodelists_array", new int[] {1});
    addNoWrapCustFunc("clean_cache", new int[] {});
    addNoWrapCustFunc("clear_group_array", new int[] {1});
    addNoWrapCustFunc("contains_node", new int[] {});
    addNoWrapCustFunc("count", new int[] {1});
    addNoWrapCustFunc("create_groups", new int[] {
      0,
      2,
      3
    });

    addNoWrapCustFunc("decimal_part", new int[] {});
    addNoWrapCustFunc("decimal_part_nl", new int[] {});

    addNoWrapCustFunc("distinct_values", new int[] {});

    addNoWrapCustFunc("get_group_array", new int[] {
      1,
      2
    });
    addNoWrapCustFunc("get_group_array_size", new int[] {1});
    addNoWrapCustFunc("group", new int[] {1});
    addNoWrapCustFunc("index_of", new int[] {});

    addNoWrapCustFunc("integer_part", new int[] {});
    addNoWrapCustFunc("integer_part_nl", new int[] {});
    addNoWrapCustFunc("intersect_nodelists", new int[] {});

    addNoWrapCustFunc("lognode", new int[] {});
    addNoWrapCustFunc("max_group_array_size", new int[] {1});
    addNoWrapCustFunc("maximum", new int[] {});
    addNoWrapCustFunc("maximum_date", new int[] {});
    addNoWrapCustFunc("minimum", new int[] {});
    addNoWrapCustFunc("minimum_date", new int[] {});
    addNoWrapCustFunc("next_element", new int[] {2});
    addNoWrapCustFunc("number_part", new int[] {1});
    addNoWrapCustFunc("one", new int[] {});
    addNoWrapCustFunc("bOne", new int[] {});
    addNoWrapCustFunc("nOne", new int[] {});
    addNoWrapCustFunc("sOne", new int[] {});
    addNoWrapCustFunc("prev_element", new int[] {2});
    addNoWrapCustFunc("regroup", new int[] {
      1,
      2
    });
    addNoWrapCustFunc("remove_group_array", new int[] {1});
    addNoWrapCustFunc("sum", new int[] {});
    addNoWrapCustFunc("wrap_node", new int[] {});

    addNoWrapCustFunc("min", new int[] {
      0,
      1
    });
    addNoWrapCustFunc("max", new int[] {
      0,
      1
    });

  }

  /**
   * One parser is reused by every parse() call and sends its callbacks to this instance, so an
   * instance parses one expression at a time.
   */
  private XPathParser mParser;

  public XPathWrapperCompiler()
  {
    // The parser needs a reader to be built; parse() points it at each expression through ReInit
    // before parsing.
    StringReader reader = new StringReader("0");
    mParser = new XPathParser(reader);
    mParser.setCompiler(this);
  }

  /**
   * Wraps suitable instance of ComObj. In Token based expression make it, 
   * (exp)[1]. or in Method colt based exp. use xdoxslt:one(exp)
   */
  static void doWrap(Object inObj, int code)
  {
    String result = null;
    if (inObj instanceof ComObj)
    {
      ComObj src = (ComObj)inObj;
      // Objects flagged as wrapped are left as they are; braket copies this flag from its content.
      if (src.isWrapped())
      {
        return;
      }

      Token firstTkn = src.getFirstToken();
      StringBuilder sb = null;
      if (firstTkn != null)
      {
        // For path results, a lone context item '.' is kept, and any other text becomes (exp)[1],
        // e.g. a/b becomes (a/b)[1].
        if (firstTkn == XPATH_TOKEN)
        {
          if (!".".equals(src.toString()))
          {
            sb = new StringBuilder();
            sb.append("(").append(src.toString()).append(")[1]");
            result = sb.toString();
          }
        }
        else
        {
          switch (firstTkn.kind)
          {
          // Kind 17 is what variableReference puts first. Variables whose text starts with $_ are
          // kept, and others are wrapped: $x with code 21 becomes xdoxslt:nOne($x), and with any
          // other code it becomes xdoxslt:one($x).
          case 17:
          {
            String s = src.toString();
            if (!s.startsWith("$_"))
            {
              sb = new StringBuilder();
              switch (code)
              {
              case 18:
                sb.append("xdoxslt:one(");
                break;
              case 21:
                sb.append("xdoxslt:nOne(");
                break;
              case 41:
                sb.append("xdoxslt:one(");
                break;
              default:
                sb.append("xdoxslt:one(");
              }

              sb.append(s).append(")");
              result = sb.toString();
            }
            break;
          }
          // Kind 40 comes from function(Object, Object[]); a custom call is wrapped only for
          // numeric use (code 21), as xdoxslt:nOne(...).
          case 40:
          {
            if (code == 21)
            {
              sb = new StringBuilder();
              sb.append("xdoxslt:nOne(").append(src.toString()).append(")");
              result = sb.toString();
            }
            break;
          }
          // Kind 85 starts name tests and qualified names, so a bare name such as item becomes
          // (item)[1].
          case 85:
          {
            sb = new StringBuilder();
            sb.append("(").append(src.toString()).append(")[1]");
            result = sb.toString();
            break;
          }
          }

        }
      }

      if (result != null)
      {
        src.setText(result);
      }
    }
  }

  /**
   * Handles type conversion of comparison operands: a literal or function
   * operand is wrapped in xdoxslt:nOne(exp) when a numeric comparison is
   * needed.
   */
  static void doTypeConv(Object inObj, int code)
  {
    String result = null;
    if (inObj instanceof ComObj)
    {
      ComObj src = (ComObj)inObj;
      if (src.isWrapped())
      {
        return;
      }
      Token firstTkn = src.getFirstToken();
      StringBuilder sb = null;
      if (firstTkn != null)
      {
        // Unlike doWrap, only literal (kind 18) and custom-call (kind 40) operands change, and
        // only when the combined type is 21; e.g. '5' compared with 3 becomes xdoxslt:nOne('5').
        switch (firstTkn.kind)
        {
        case 18:
        case 40:
        {
          if (code == 21)
          {
            sb = new StringBuilder();
            sb.append("xdoxslt:nOne(").append(src.toString()).append(")");
            result = sb.toString();
          }
          break;
        }
        }
      }

      if (result != null)
      {
        src.setText(result);
      }
    }
  }

  /**
   * Applies doWrap with the same code to each parameter; a null array is ignored.
   */
  static void doWrapParams(Object[] objs, int code)
  {
    if (objs != null)
    {
      for (int i = 0; i < objs.length; i++)
      {
        doWrap(objs[i], code);
      }
    }
  }

  /**
   * With either part null, only name2 is used and the text has no prefix. Otherwise the prefix,
   * ':' and the local name become three tokens, with text p:n. The first token has kind 85 in both
   * cases, which doWrap treats as a name.
   */
  public Object qname(String name1, String name2)
  {
    ComObj comobj = new ComObj(null);
    String s = null;
    if (name1 == null || name2 == null)
    {
      s = name2;
      comobj.addObj(Token.newToken(85, name2.toString()));
    }
    else
    {
      s = name1 + ":" + name2;
      comobj.addObj(Token.newToken(85, name1.toString()));
      comobj.addObj(Token.newToken(XPathParser.findTokenType("\":\""), ":"));
      comobj.addObj(Token.newToken(85, name2.toString()));
    }
    comobj.setText(s);

    return comobj;
  }

  /**
   * Of the steps whose first token is not of kind 6, 28, 34 or 35 (34 and 35 are node() and text()
   * per nodeTypeTest), the last one decides the marker. Kind 46, which step() prints as @, clears
   * it, while any other kind, or a step with no token, sets it.
   */
  public Object locationPath(boolean isAbsolute, Object[] steps)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    Token locToken = null;
    Token tkn = null;
    for (int i = 0; i < steps.length; i++)
    {
      tkn = null;
      Object step = steps[i];
      if (step instanceof ComObj)
      {
        ComObj cStep = (ComObj)step;
        tkn = cStep.getFirstToken();
      }
      else if (step instanceof Token)
      {
        tkn = (Token)step;
      }

      if (tkn != null)
      {
        switch (tkn.kind)
        {
        case 6:
        case 28:
        case 34:
        case 35:
          break;
        case 46:
          locToken = null;
          break;
        default:
          locToken = XPATH_TOKEN;
        }
      }
      else
      {
        locToken = XPATH_TOKEN;
      }
    }
    // With the marker first, getFirstToken on the result returns XPATH_TOKEN; without it, the
    // first step's own first token is seen.
    if (locToken != null)
    {
      comobj.addObj(locToken);
    }
    int len = steps.length - 1;
    // No separator is added here, so the text is exactly the steps' texts in order.
    for (int i = 0; i < steps.length; i++)
    {
      sb.append(steps[i]);
      comobj.addObj(steps[i]);
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * A single kind-85 token, so doWrap turns a bare name test into (name)[1].
   */
  public Object nodeNameTest(Object name)
  {
    ComObj comobj = new ComObj(name.toString());
    comobj.addObj(Token.newToken(85, name.toString()));
    return comobj;
  }

  public Object processingInstructionTest(String instruction)
  {
    ComObj comobj = new ComObj("processing-instruction");
    comobj.addObj(Token.newToken(37, "processing-instruction"));

    return comobj;
  }

  /**
   * Only kinds 34, 35, 37, 38 and 39 are recognised; any other kind returns null instead of a
   * ComObj.
   */
  public Object nodeTypeTest(int ntype)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    switch (ntype)
    {
    case 34:
      sb.append("node()");
      comobj.addObj(Token.newToken(ntype, "node()"));
      break;
    case 35:
      sb.append("text()");
      comobj.addObj(Token.newToken(ntype, "text()"));
      break;
    case 37:
      sb.append("processing-instruction");
      comobj.addObj(Token.newToken(ntype, "processing-instruction"));
      break;
    case 38:
      sb.append("current-group()");
      comobj.addObj(Token.newToken(ntype, "current-group()"));
      break;
    case 39:
      sb.append("current()");
      comobj.addObj(Token.newToken(ntype, "current()"));
      break;
    default:
      return null;
    }
    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * The kind-18 token lets getParamType class this as a string operand, and lets doTypeConv find
   * it.
   */
  public Object literal(String strVal)
  {
    ComObj comobj = new ComObj(strVal);
    comobj.addObj(Token.newToken(18, strVal));
    return comobj;
  }

  /**
   * Kind 21 marks a numeric operand for getParamType.
   */
  public Object number(String strVal)
  {
    ComObj comobj = new ComObj(strVal);
    comobj.addObj(Token.newToken(21, strVal));
    return comobj;
  }

  /**
   * Parameters are wrapped before the text is built, because the text copies each parameter's
   * current string, and wrapping afterwards would not reach it. Code -1 gives variables
   * xdoxslt:one and leaves nested custom calls as they are.
   */
  public Object function(Object obj, Object[] params)
  {
    ComObj comobj = new ComObj(null);
    String fname = obj.toString();
    StringBuilder sb = new StringBuilder();
    sb.append(fname).append("(");
    if (params != null && params.length > 0)
    {
      wrapCustFuncParam(fname, params, -1);
      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(", ");
        }
      }
    }
    sb.append(")");

    comobj.addObj(Token.newToken(40, fname));
    comobj.addObj(params);

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * Returns false for codes listed in NOWRAP_CORE_FUNCTIONS, whose arguments are then kept
   * unwrapped.
   */
  private static boolean isWrapCoreFunction(int code)
  {
    for (int i = 0; i < NOWRAP_CORE_FUNCTIONS.length; i++)
    {
      if (NOWRAP_CORE_FUNCTIONS[i] == code)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * A core function's name is the parser's token image for code. Its parameters are wrapped with
   * -1, or with 41 when code is 74, unless the code is listed in NOWRAP_CORE_FUNCTIONS.
   */
  public Object function(int code, Object[] params)
  {
    int valTypeCode = -1;
    ComObj comobj = new ComObj(null);
    String fname = XPathParser.getTokenImage(code);
    Token t = Token.newToken(code, fname);
    switch (code)
    {
    case 74:
      valTypeCode = 41;
      break;
    }

    StringBuilder sb = new StringBuilder();
    sb.append(fname).append("(");
    if (params != null && params.length > 0)
    {
      if (isWrapCoreFunction(code))
      {
        doWrapParams(params, valTypeCode);
      }
      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(", ");
        }
      }
    }
    sb.append(")");

    comobj.addObj(t);
    comobj.addObj(params);

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * Operands are joined with ' | ' and left unwrapped; the '|' token (kind 8) is the first
   * component.
   */
  public Object union(Object[] params)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    comobj.addObj(Token.newToken(8, "|"));
    comobj.addObj(params);

    if (params != null)
    {
      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(" | ");
        }
      }
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * The marker goes first so doWrap treats the whole filtered path as a path, e.g. $v[1]/a becomes
   * ($v[1]/a)[1]. Predicates are copied in brackets without wrapping.
   */
  public Object expressionPath(Object primaryExpr, Object[] predicates,
                               Object[] steps)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();

    sb.append(primaryExpr.toString());
    comobj.addObj(XPATH_TOKEN);
    comobj.addObj(primaryExpr);
    int len = 0;

    if (predicates != null && predicates.length > 0)
    {
      for (int i = 0; i < predicates.length; i++)
      {
        sb.append("[");
        comobj.addObj(predicates[i]);
        sb.append(predicates[i].toString());
        sb.append("]");
      }
    }

    if (steps != null)
    {
      len = steps.length - 1;
      for (int i = 0; i < steps.length; i++)
      {
        sb.append(steps[i]);
        comobj.addObj(steps[i]);
      }
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * Each operand is wrapped with code 41 before joining, so $a or $b becomes xdoxslt:one($a) or
   * xdoxslt:one($b).
   */
  public Object or(Object[] params)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    comobj.addObj(Token.newToken(30, "or"));
    comobj.addObj(params);
    if (params != null)
    {
      doWrapParams(params, 41);
      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(" or ");
        }
      }
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * Same wrapping as or(), joined with ' and '.
   */
  public Object and(Object[] params)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    comobj.addObj(Token.newToken(31, "and"));
    comobj.addObj(params);

    if (params != null)
    {
      doWrapParams(params, 41);

      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(" and ");
        }
      }
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  // Classifies a parameter by the value type its first token yields.
  private static int getParamType(Object param)
  {
    if (param instanceof ComObj)
    {
      ComObj obj = (ComObj)param;
      Token ftkn = obj.getFirstToken();
      if (ftkn != null)
      {
        // Groups first-token kinds into 18, 21 or 41, the codes that literal(), number() and
        // and()/or() use. Any other kind, the path marker, or a value that is not a ComObj gives
        // -1.
        switch (ftkn.kind)
        {
        case 18:
        case 58:
        case 62:
        case 63:
        case 64:
        case 67:
        case 68:
        case 69:
        case 72:
        case 84:
          return 18;
        case 21:
        case 55:
        case 56:
        case 57:
        case 70:
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
          return 21;
        case 41:
        case 65:
        case 66:
        case 73:
        case 74:
        case 75:
        case 76:
        case 78:
          return 41;
        }
      }
    }
    return -1;
  }

  /**
   * Picks one type for both operands, ranking 41 over 21 over 18; e.g. a literal and a number give
   * 21, and two paths give -1.
   */
  private static int getParamsType(Object param1, Object param2)
  {
    int t1 = getParamType(param1);
    int t2 = getParamType(param2);
    if (t1 == 41 ||
        t2 == 41)
    {
      return 41;
    }
    else if (t1 == 21 ||
             t2 == 21)
    {
      return 21;
    }
    else if (t1 == 18 ||
             t2 == 18)
    {
      return 18;
    }
    return -1;
  }

  /**
   * Kinds 9 and 10 (the + and - tokens built by sum and minus), together with 32, 33 and 93, force
   * numeric wrapping. Kinds 11 to 16 only convert literals and custom calls, and other operators
   * wrap with the combined type. Both operands are rewritten before the text is built, e.g. $x + 1
   * becomes xdoxslt:nOne($x) + 1.
   */
  public Object binaryOper(Token oper, Object param1, Object param2)
  {
    int code = getParamsType(param1, param2);
    switch (oper.kind)
    {
    case 9:
    case 10:
    case 32:
    case 33:
    case 93:
      doWrap(param1, 21);
      doWrap(param2, 21);
      break;
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
      doTypeConv(param1, code);
      doTypeConv(param2, code);
      break;
    default:
      doWrap(param1, code);
      doWrap(param2, code);
    }

    ComObj comobj =
      new ComObj(param1.toString() + " " + oper.image + " " + param2.toString());
    // The operator is the first component, so getFirstToken on the result returns the operator
    // token rather than an operand's.
    comobj.addObj(oper);
    comobj.addObj(param1);
    comobj.addObj(param2);
    return comobj;
  }

  /**
   * Every operand is wrapped with 21, so variables and custom calls become xdoxslt:nOne(...)
   * before joining with ' + '.
   */
  public Object sum(Object[] params)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();
    comobj.addObj(Token.newToken(9, "+"));
    comobj.addObj(params);
    if (params != null)
    {
      doWrapParams(params, 21);
      int len = params.length - 1;
      for (int i = 0; i < params.length; i++)
      {
        sb.append(params[i]);
        if (i < len)
        {
          sb.append(" + ");
        }
      }
    }

    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * The operand is wrapped numerically first, e.g. -$x becomes -xdoxslt:nOne($x).
   */
  public Object minus(Object ex)
  {
    doWrap(ex, 21);
    ComObj comobj = new ComObj("-" + ex.toString());
    comobj.addObj(Token.newToken(10, "-"));
    comobj.addObj(ex);

    return comobj;
  }

  /**
   * The kind-17 '$' token placed first is what doWrap looks for to wrap variables.
   */
  public Object variableReference(Object ex)
  {
    ComObj comobj = new ComObj("$" + ex.toString());
    comobj.addObj(Token.newToken(17, "$"));
    comobj.addObj(ex);

    return comobj;
  }

  /**
   * A negative axis adds no axis token, so the node test's token becomes the step's first token.
   * Axis 46 is written as @ instead of its token image.
   */
  public Object step(int axis, Object node, Object[] predicates)
  {
    ComObj comobj = new ComObj(null);
    StringBuilder sb = new StringBuilder();

    if (axis >= 0)
    {
      String axisName = XPathParser.getTokenImage(axis);
      if (axis == 46)
      {
        axisName = "@";
      }
      comobj.addObj(Token.newToken(axis, axisName));
      sb.append(axisName);
    }
    if (node != null)
    {
      sb.append(node.toString());
      comobj.addObj(node);
    }
    if (predicates != null && predicates.length > 0)
    {
      for (int i = 0; i < predicates.length; i++)
      {
        sb.append("[");
        comobj.addObj(predicates[i]);
        sb.append(predicates[i].toString());
        sb.append("]");
      }
    }
    comobj.setText(sb.toString());

    return comobj;
  }

  /**
   * Builds the ( exp ) shape that getFirstToken looks through, and keeps the content's wrapped
   * flag so doWrap skips a bracket around wrapped content.
   */
  public Object braket(Object obj)
  {
    ComObj comobj = new ComObj("(" + obj.toString() + ")");
    comobj.addObj(Token.newToken(XPathParser.findTokenType("\"(\""), "("));
    comobj.addObj(obj);
    comobj.addObj(Token.newToken(XPathParser.findTokenType("\")\""), ")"));
    if (obj instanceof ComObj)
    {
      comobj.setIsWrapped(((ComObj)obj).isWrapped());
    }
    return comobj;
  }

  /**
   * Predicate entry and exit keep no state here; outofPredicate ignores its status argument.
   */
  public Object intoPredicate()
  {
    return Boolean.TRUE;
  }

  public void outofPredicate(Object status)
  {
  }

  /**
   * Keys are stored with the xdoxslt: prefix; a repeated name replaces the earlier entry.
   */
  private static final void addNoWrapCustFunc(String name, int[] wrapParams)
  {
    name = XDOXSLT + name;
    NOWRAP_CUSTOM_FUNCTIONS.put(name, new NoWrapCustFunc(name, wrapParams));
  }

  /**
   * A listed function wraps only the parameters at its listed indexes; an unlisted function wraps
   * every parameter with code.
   */
  private static final void wrapCustFuncParam(String fname, Object[] params,
                                              int code)
  {
    NoWrapCustFunc f = NOWRAP_CUSTOM_FUNCTIONS.get(fname);
    if (f != null)
    {
      f.wrapParams(params);
    }
    else
    {
      doWrapParams(params, code);
    }
  }

  public static final class NoWrapCustFunc
  {
    String mName;
    int[] mWrapParams;

    public NoWrapCustFunc(String name, int[] wrapParams)
    {
      super();
      mName = name;
      mWrapParams = wrapParams;
    }

    public String toString()
    {
      return mName;
    }

    /**
     * Indexes past the end of params are skipped, so count, listed with index 1, wraps nothing
     * when it has one argument; each wrap uses code -1.
     */
    public void wrapParams(Object[] params)
    {
      for (int i = 0; i < mWrapParams.length; i++)
      {
        int j = mWrapParams[i];
        if (j < params.length)
        {
          XPathWrapperCompiler.doWrap(params[j], -1);
        }
      }
    }

  }

  /**
   * Holds an expression's rebuilt text and the tokens and child objects it was built from. The
   * text is a string copied at build time, so changing a child later leaves the parent's text
   * unchanged.
   */
  public static final class ComObj
  {
    String mStr;
    ArrayList mComponents = new ArrayList(5);
    boolean mIsWrapped = false;

    public ComObj(String s)
    {
      mStr = s;
    }

    public boolean isWrapped()
    {
      return mIsWrapped;
    }

    /**
     * Can only set the flag; passing false leaves it as it is.
     */
    public void setIsWrapped(boolean iw)
    {
      if (iw)
      {
        mIsWrapped = true;
      }
    }

    public void setText(String s)
    {
      mStr = s;
    }

    /**
     * Replaces the text once and flags it; a second call throws XDORuntimeException.
     */
    public void setWrappedText(String s)
    {
      if (!mIsWrapped)
      {
        mStr = s;
        mIsWrapped = true;
      }
      else
      {
        throw new XDORuntimeException("Text is already wrapped!");
      }
    }

    public void addObj(Object obj)
    {
      mComponents.add(obj);
    }

    public String toString()
    {
      return mStr;
    }

    /**
     * Returns the first token of the first component, descending into child objects. For exactly
     * three components shaped ( x ), the token of x is returned instead, so ('a') reports the
     * literal's kind 18.
     */
    public Token getFirstToken()
    {
      Token tkn = null;
      if (mComponents.size() > 0)
      {
        Object midObj = null;
        Object lastObj = null;
        Object obj = mComponents.get(0);
        if (obj instanceof ComObj)
        {
          tkn = ((ComObj)obj).getFirstToken();
        }
        else if (obj instanceof Token)
        {
          tkn = (Token)obj;
          if (tkn.kind == PARAN_LEFT && mComponents.size() == 3)
          {
            midObj = mComponents.get(1);
            lastObj = mComponents.get(2);
            if (!(lastObj instanceof Token) ||
                ((Token)lastObj).kind != PARAN_RIGHT)
            {
              ;
            }
            else
            {
              if (midObj instanceof ComObj)
              {
                tkn = ((ComObj)midObj).getFirstToken();
              }
              else if (midObj instanceof Token)
              {
                tkn = (Token)midObj;
              }
            }
          }
        }
      }
      return tkn;
    }

  }

  /**
   * Null input returns null. Otherwise the shared parser is reset to exp, and its Expression()
   * result is returned as text, first wrapped with code -1 when returnWrapped is set, e.g. $v
   * becomes xdoxslt:one($v). A ParseException from the parser is passed on.
   */
  public String parse(String exp, boolean returnWrapped) throws ParseException
  {
    String result = exp;
    if (exp != null)
    {
      StringReader reader = new StringReader(exp);
      mParser.ReInit(reader);
      Object out = mParser.Expression();
      if (returnWrapped)
      {
        doWrap(out, -1);
        result = out.toString();
      }
      else
      {
        result = out.toString();
      }
    }

    return result;
  }
}
