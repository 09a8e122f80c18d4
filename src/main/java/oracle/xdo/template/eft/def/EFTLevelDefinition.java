package oracle.xdo.template.eft.def;

import java.util.StringTokenizer;

import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class EFTLevelDefinition extends EFTDefinition
{
  protected boolean _templateCreated = false;
  
  public static final String WRAP_NODE_STATEMENT =
    "xdoxslt:wrap_node(current-group())"; //NOI18N
  /**
   * Generates the XSL for this EFTLevelDefinition object.
   *
   * @param doc The template document to add the XSL to.
   * @param current The current element to append XSL elements to.
   * @return The next XSL element to append to.
   */
  public Element getXSL(XMLDocument doc, Element current)
  {
    super.getXSL(doc, current);

    return current;
  }

  /**
   * Creates the group select string per the criteria specified in the
   * Level Definition.
   *
   * @param doc The template document element.
   * @param current The parent element.
   * @return The string to use in the xsl:for-each select attribute so that
   *   grouping of records is possible.
   */
  public String makeGroupSelectString(XMLDocument doc, Element current)
  {
    //"BASE LEVEL", "GROUPING CRITERIA"
    String exp = getParameter("GROUPING CRITERIA");
    String baseLevel = getParameter("BASE LEVEL");
    // Result has the form "<base level column>*|*<criteria>". The "*|*" separator is present only
    // when criteria are given.
    getName();
    StringBuffer sb = new StringBuffer(100);

    sb.append(XSLFunction.createColumnName(baseLevel, true));

    if(exp != null && !"".equals(exp.trim()))
      sb.append("*|*").append(getGroupCriteria(exp));

    return sb.toString();
  }

  /**
   * Returns the grouping criteria for this level definition.
   *
   * @return The grouping criteria for this level definition.
   */
  protected final static String getGroupCriteria(String exp)
  {
    // A criteria string starting with "xsl:" is used raw with that prefix removed.
    if(exp.startsWith("xsl:"))
    {
       return exp.substring(4, exp.length());
    }

    // "A, B" becomes "concat('','#',colA,'#',colB)", so each key is prefixed with '#'. An
    // all-comma string gives just concat('').
    StringTokenizer st = new StringTokenizer(exp, ",");
    StringBuffer sb = new StringBuffer(exp.length()+10);
    sb.append("concat(''");

    while(st.hasMoreTokens())
    {
      sb.append(",'#',").append(XSLFunction.createColumnName(st.nextToken().trim(), true));
    }

    sb.append(")");

    return sb.toString();
  }

  
}
