/*
 * Base node of a parsed expression. It holds the text to emit, a kind that is either a parser
 * token kind or one of the TYPE_ levels, and flags that later stages set. Nodes built from a token
 * take the token's image and kind, and strings among them are normalised at once. The aggregation
 * fields are filled in by SqlExpFunction.validateAggregateMode and read by SQLFunctionConverter
 * when it opens a for-each.
 */
package oracle.xdo.template.eft.func;

import oracle.xdo.template.rtf.XSLTFunctions;

public class SqlExpComponent implements SqlExpressionConstants {

  /**
   * Null when the node was built from text and a type rather than from a token.
   */
  protected Token _token;
  /**
   * Text that the converter emits; normalizeString or setComponent may rewrite it.
   */
  protected String _component;
  protected int _kind;

  // sub type, to distinct among sub type, for example
  // string defined in sequence definition (concat).
  protected int _subType = 0;
  protected String _predicate = "";

  /**
   * Set on the first operand of an aggregate function; the converter opens a for-each at this
   * node.
   */
  protected boolean _startAggregation=false; // for aggrete function
  /**
   * Path the for-each iterates over, e.g. "A/B" for the column "A/B/C".
   */
  protected String _aggregateColumn;

  protected boolean isInConcatExp = false;
  protected boolean isDate = false;
  protected boolean isDateInNumber = false; // number defined in date/time

  // define the type level here
  public final static int TYPE_FUNCTION = 1000;
  /**
   * Sub-kinds sit inside their level's thousand, as SqlExpCalculation's 3001 to 3008 do under
   * TYPE_CALC.
   */
  public final static int TYPE_COLUMN = 2000;
  public final static int TYPE_CALC = 3000;
  public final static int TYPE_LOGIC = 4000;
  public final static int TYPE_COMPARE = 5000;
  public final static int TYPE_XSL_VAR = 6000;
  public final static int TYPE_PARSED_EXP = 7000;
  public final static int TYPE_COLUMN_XPATH = 8000;

  public final static int SUB_TYPE_SEQUENCE_DEF = 100;
  public final static int SUB_TYPE_CONCAT_DEF = 200;
  public final static int SUB_TYPE_DISPLAY_CONDITION = 300;
  public final static int SUB_TYPE_LEVEL_DEF = 400;
  public final static int SUB_TYPE_SEQUENCE_REF = 500;
  public final static int SUB_TYPE_CONCAT_REF = 600;
  public final static int SUB_TYPE_STRUC_CONCAT_REF = 700; // structured concat ref
  public final static int SUB_TYPE_VARIABLE_REF = 800; // variable def/ref

  public SqlExpComponent(Token token) {
    _token = token;
    _component = token.image;
    _kind = token.kind;

    // Only token kinds 32, 34 and 36 are normalised; nodes made from text keep their component
    // unchanged.
    if (isString() ) {
      normalizeString();
    }
  }

  public SqlExpComponent(String component, int type) {
    _component = component;
    _kind = type;
  }

  public SqlExpComponent(String component, int type, int subType) {
    _component = component;
    _kind = type;
    _subType = subType;
  }

  public void setInConcatExp(boolean val) {
    isInConcatExp = val;
  }

  public void setDateType(boolean val) {
    isDate = val;
  }

  public void setDateInNumberType(boolean val) {
    isDateInNumber = val;
  }

  public int getSubType() {
    return _subType;
  }

  public void setSubType(int subtype) {
    _subType = subtype;
  }

  public boolean isInConcatExp() {
    return isInConcatExp;
  }

  public boolean isDateType() {
    return isDate;
  }

  public boolean isDateInNumberType() {
    return isDateInNumber;
  }

  public void setAggregateColumn(String column) {
    _aggregateColumn = column;
  }

  public String getAggregateColumn() {
    return _aggregateColumn;
  }

  public void setStartAggregation(boolean val) {
    _startAggregation = val;
  }

  public boolean isStartAggregation() {
    return _startAggregation;
  }

  public String getComponent() {
    return _component;
  }
  
  public void setComponent(String compo) {
    _component = compo;
  }

  public int getType() {
    return _kind;
  }

  /**
   * Kinds 32, 34 and 36 count as strings, although toString labels only 32 and 34 as STRING.
   */
  public boolean isString() {
    return (_kind == 34) || (_kind == 32) || (_kind == 36);
  }

  public boolean isNumber() {
    return (_kind == 23)||(_kind == 24)
        ||(_kind == 25)||(_kind == 26);
  }

  public String getPredicate() {
    return _predicate;
  }

  public void setPredicate(String predicate) {
    _predicate = predicate;
  }

  /**
   * Strips the first and last character; only when the inner text holds a doubled '' is it
   * collapsed to ' and re-quoted with double quotes, e.g. 'it''s' becomes "it's", otherwise
   * _component keeps its original quotes; a component shorter than two characters throws.
   */
  protected void normalizeString() {
    String string = _component.substring(1, _component.length()-1);
    if (string.indexOf("''")>=0) {
      StringBuffer sb = new StringBuffer(string.length());
      sb.append('"');
      sb.append(XSLTFunctions.replace(string, "''", "'"));
      sb.append('"');
      _component = sb.toString();
    }
  }

  /**
   * Prefixes the text with a label for its kind, or "TYPE(n): " for kinds with no label.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(_component.length()+10);
    
    switch(_kind) {
    case 23:
    case 24:
    case 25:
    case 26:
      sb.append("NUMBER: ");
      break;
    case 32:
    case 34:
      sb.append("STRING: ");
      break;
    case TYPE_FUNCTION:
      sb.append("FUNCTION: ");
      break;
    case TYPE_COLUMN:
      sb.append("COLUMN: ");
      break;
    case TYPE_CALC:
      sb.append("CALCUATION: ");
      break;
    case TYPE_LOGIC:
      sb.append("LOGIC: ");
      break;
    case TYPE_COMPARE:
      sb.append("COMPARE: ");
      break;
    case TYPE_COLUMN_XPATH:
      sb.append("COLUMN_XPATH: ");
      break;
    default:
      sb.append("TYPE(").append(_kind).append("): ");
    }

    sb.append(_component);
    return sb.toString();
  }
}
