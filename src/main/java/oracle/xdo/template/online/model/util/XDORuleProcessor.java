/*
 * Turns a column's conditional-formatting XML into an XSL choose element. processRules creates the
 * choose, has makeWhenElement build one xsl:when per condition with a test expression and
 * xsl:attribute children, and then appends an empty otherwise branch. The returned RuleSet holds
 * the choose and maps each branch element to the text-decoration it should apply. Field types from
 * the model state manager decide whether values are compared as quoted strings or wrapped in
 * number(), and operator names become XPath symbols through a shared static table.
 */
package oracle.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDORuleProcessor {
  /**
   * These are the values read from a condition's operator attribute; BETWEEN has no symbol in the
   * table and is built as a two-sided test instead.
   */
  public  static final String EQ    =  "equal";
  public  static final String NE    =  "not_equal";
  public static final String LT     =  "less";
  public static final String GT     =  "greater";
  public static final String LE     =  "less_or_equal";
  public static final String GE     =  "greater_or_equal";
  public static final String BETWEEN =  "between";
  

  static class Op extends HashMap  
  {
   protected Op() 
   {
     put(EQ, " = ");
     put(NE, " != ");
     put(LT, " < ");
     put(GT, " > ");
     put(LE, " <= ");
     put(GE, " >= ");
   }
  };
                                         
  /**
   * Shared by all instances and only filled in the Op constructor.
   */
  static Op sOpMap = new Op();
  
  /**
   * Keys are the generated when and otherwise elements; values are the text-decoration for that
   * branch. Being an inner class, it needs an enclosing processor to be created.
   */
  public class RuleSet extends HashMap<Element, String> {
    Element mXslChoose = null;
    String  mTxtDecor = null;
    public void  setXslChoose (Element xslChoose)
    {
      mXslChoose = xslChoose;
    }
    
    public Element getXslChoose( ) {
      return mXslChoose;
    }
    
    public void  setTextDecoration (String  decor)
    {
      mTxtDecor = decor;
    }
    
    public String getTextDecoration( ) {
      return mTxtDecor;
    }
  }
  private XslNodeFactory mXslFactory = null;
  private Map<String, String>  mFieldTypeMap;
  
  /**
   * Names missing from the table, such as "between", give null.
   */
  public  static String getOperator(String op) {
    return (String)sOpMap.get(op);
  }
  
  public XDORuleProcessor(XslNodeFactory fac) {
    // The factory is used both to create XSL elements and, through its model state manager, to
    // look up field types.
    mFieldTypeMap = fac.getModelStateManager().getFieldTypeMap( );
    mXslFactory = fac;
  }
  
  public RuleSet processRules(TableHelper.ColumnInfo colInfo, String field) {
    // Comparisons default to text; the column's own path being typed "number" switches them to
    // numeric.
    String fldType = "text";
    String mappedType = mFieldTypeMap.get(colInfo.getDataUtility().getFieldPath());
    if("number".equals(mappedType)) {
      fldType = "number";
    }
    RuleSet rset = new RuleSet();
    Element xslChoose  = null;
    Element rules = colInfo.getConditionalFormatting();
    // Any other root, or none, gives an empty RuleSet whose choose stays null.
    if ( rules!= null && "conditionalFormatting".equals(rules.getTagName())) {
      NodeList conditions = rules.getElementsByTagName("condition");
      if ( conditions != null && conditions.getLength( ) > 0) { //need conditions
        int len = conditions.getLength();
        xslChoose = mXslFactory.createElement("choose");
        rset.setXslChoose (xslChoose) ; 
        for(int i = 0; i < len; i++) {
          Element condition = (Element)conditions.item(i);
          String fldPath = condition.getAttribute("field");// field is full path
          String fld = field;
          if (fldPath != null && fldPath.length( ) > 0) {
            // fldType is not reset per condition: within this loop it only ever goes from text to
            // number, so a numeric field also makes the conditions after it numeric.
            String ty =  mFieldTypeMap.get(fldPath);
            if("number".equals(ty)) {
              fldType = "number";
            }
            // For "/DATA/ROW/SALARY" this keeps "SALARY"; a path with no slash gives index -1 and
            // is kept whole.
            int ind = fldPath.lastIndexOf("/");
            fld = fldPath.substring(ind + 1);
          }
          Element whenCondition = makeWhenElement(condition, fld, fldType, rset);
          xslChoose.appendChild(whenCondition);
        }
        Element otherwiseElement = mXslFactory.createElement("otherwise");
        xslChoose.appendChild(otherwiseElement);
        // The otherwise branch carries no attributes and maps to "none".
        rset.put(otherwiseElement, "none");
      }
    }
    
    return rset;
  }
  
  /**
   * Reads only the first value element; a non-literal value is a column path cut to its last step,
   * so "/ROW/PRICE" becomes "PRICE". Gives null when there is no value element.
   */
  private String getValue(Element condition) {
    NodeList valueNodes = condition.getElementsByTagName("value");
    XMLElement val = null;
    String retVal = null;
    if (valueNodes != null && valueNodes.getLength( ) > 0) {
      val = (XMLElement)valueNodes.item(0);
      String vType = val.getAttribute("type");
      String varStr = val.getText( );
      if(!"literal".equals(vType)) { // value come from "database column".
        int ind = varStr.lastIndexOf("/");
        retVal = varStr.substring(ind + 1);
      } else {
        retVal = varStr;
      }
    }
    return retVal;
  }
  
  private  Element makeWhenElement(Element condition, String field, String type, RuleSet rset) {
    Document doc = mXslFactory.getDocumentNode( );
    Element whenCondition = doc.createElementNS("http://www.w3.org/1999/XSL/Transform", "xsl:when");
    String opStr = condition.getAttribute("operator");
    // The test is relative to the current node, e.g. "./SALARY".
    String opFld = "./" + field;
    
    if (!BETWEEN.equals(opStr)) {
      String oper = getOperator(opStr);
       String val = getValue(condition);
      // For example greater with the literal 100 on a number field gives "./SALARY >
      // number('100')", a column value gives "number(PRICE)", and on a text field the value is
      // only quoted.
      if("text".equals(type)) {
        val = toXPathLiteral(val);
      } else if (isLiteralValue(condition)) {// typical number
        val = "number(" + toXPathLiteral(val) + ")";
      } else {
        val = "number(" + val + ")";
      }
      whenCondition.setAttribute("test", opFld + oper + val);
    } else   { //"between" operator
      // With fewer than two values no test attribute is set at all.
      List<XMLElement> vals = BaseNodeHelper.getElementList((XMLElement)condition, "values", "value");
      if(vals != null && vals.size( ) >= 2) {
        String testStr = opFld;
        for(int i = 0; i < 2; i++) {// only get the first two values
          XMLElement elem = vals.get(i);
          String val = elem.getText( );
          if(!"literal".equals(elem.getAttribute("type"))) { // value come from "database column".
            val = val.substring(val.lastIndexOf("/") + 1);
          }
          if("text".equals(type)) {
            val = toXPathLiteral(val);
          } else if ("literal".equals(elem.getAttribute("type"))) {
            val = "number(" + toXPathLiteral(val) + ")";
          } else {
            val = "number(" + val + ")";
          }
          // Literals 10 and 20 on a number field give "./QTY >= number('10') and  number('20') >=
          // ./QTY", an inclusive range.
          if(i == 0) {
            testStr += " >= " + val;
          } else {
            testStr += " and  " + val + " >= " + opFld; 
          }
        }
        whenCondition.setAttribute("test", testStr); 
      }
    }
    
   // Each Property other than text-decoration becomes an xsl:attribute named by its key with its
   // value as text; if text-decoration appears more than once, the last one wins.
   NodeList prps = condition.getElementsByTagName("Property");
   String txtDecor = "none";
   if (prps != null && prps.getLength( ) > 0) {
    int len = prps.getLength( );
    for(int i = 0; i < len; i++) {
      Element prp = (Element)prps.item(i);
      String k = prp.getAttribute("key");
      String v = prp.getAttribute("value");
      if (! "text-decoration".equals(k)) {
        Element attr = mXslFactory.createElement("attribute");
        attr.setAttribute("name", k);
        ((XMLElement)attr).addText(v);
        whenCondition.appendChild(attr);
      } else {
        txtDecor = v;
      }
     }
   // The branch is only put into the RuleSet when the condition has at least one Property; without
   // any it is still appended to the choose but has no entry here.
   rset.put(whenCondition, txtDecor);
   }
   return whenCondition;
  }

  /**
   * Checks only the first value element, matching what getValue reads.
   */
  private boolean isLiteralValue(Element condition) {
    NodeList valueNodes = condition.getElementsByTagName("value");
    if (valueNodes != null && valueNodes.getLength( ) > 0) {
      Element val = (Element)valueNodes.item(0);
      return "literal".equals(val.getAttribute("type"));
    }
    return false;
  }

  /**
   * XPath 1.0 literals have no escapes, so single quotes are used if the text has none, otherwise
   * double quotes, and otherwise the pieces are joined with concat. A null input becomes the text
   * "null".
   */
  private static String toXPathLiteral(String s) {
    s = String.valueOf(s);
    if (s.indexOf('\'') < 0) {
      return "'" + s + "'";
    }
    if (s.indexOf('"') < 0) {
      return "\"" + s + "\"";
    }
    // The limit of -1 keeps trailing empty parts, so a'b"c yields concat('a', "'", 'b"c') and a
    // trailing quote still adds ''.
    String[] parts = s.split("'", -1);
    StringBuilder sb = new StringBuilder("concat(");
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        sb.append(", \"'\", ");
      }
      sb.append("'").append(parts[i]).append("'");
    }
    sb.append(")");
    return sb.toString();
  }
  
  
  
}
