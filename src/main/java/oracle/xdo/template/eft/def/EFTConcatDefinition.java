/*
 * Builds XSL that joins one expression's value over every node matched by a base level into a
 * single delimited string held in <name>_V. getXSL adds template CONCAT_<name> under the document
 * root. That template clears the variable, loops over the base level calling CONCAT_<name>_V
 * (parsed from ELEMENT), appends each result after a delimiter, and finally strips the leading
 * delimiter. The static helpers fix these names, and makeConcatValueOf gives the expression that
 * reads the result.
 */
package oracle.xdo.template.eft.def;

import oracle.xdo.template.eft.EFTTemplate;
import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * EFT Concatenation Definition object.
 */
public class EFTConcatDefinition extends EFTDefinition
  implements XSLFOConstants
{
  /**
   * Generates the XSL for this EFTConcatDefinition object.
   *
   * @param doc The template document to add the XSL to.
   * @param current The current element to append XSL elements to.
   * @return The next XSL element to append to.
   */
  public Element getXSL(XMLDocument doc, Element current)
  {
    String tmplName = makeTemplateName(getName());
    String baseLevel = getParameter("BASE LEVEL");
    String delimiter = getParameter("DELIMITER");
    String item = getParameter("ELEMENT");
    String tname= makeTemplateName2(getName());
    String tvname = makeTempVariableName(getName());
    String vname = makeVariableName(getName());

    // The ELEMENT template is given the temp variable name <name>_TV, which each loop pass reads
    // right after calling it. The template is added to the root only at the end.
    Element calcTmpl = _esfc.parse(item, tname, -1, null, tvname);

    Element tmpl =
      XSLFunction.appendTemplate(doc, doc.getDocumentElement(), tmplName);

    // A relative base level is widened to descendants at any depth; for example, Invoice becomes
    // .//Invoice.
    if(!baseLevel.startsWith("/"))
      baseLevel = ".//"+baseLevel;

    super.getXSL(doc, tmpl);

    // A missing delimiter defaults to a comma literal.
    delimiter = "string("+((delimiter != null) ? delimiter : "','")+")";

    StringBuffer sb = new StringBuffer(200);
    sb.append("xdoxslt:").append("set_variable($").append("_XDOCTX").append(", '").
      append(vname).append("', ");
    // mark is where the value argument starts, so this set_variable prefix is reused for three
    // calls. This first call sets the variable to ''.
    int mark = sb.length();
    sb.append("'')");

    XSLFunction.appendValueOf(doc, tmpl, sb.toString());

    Element foreach =
      EFTTemplate.createXSLElement(doc, "for-each"); //NOI18N
    foreach.setAttribute("select", baseLevel); //NOI18N

    XSLFunction.appendCall(doc, foreach, tname);

    // In debug mode, when the base level matches nothing, the variable gets
    // xdoxslt:questionMark(1) and the loop is skipped.
    if(_esfc.getDebugMode())
    {
        Element choose =
          EFTTemplate.createXSLElement(doc, "choose"); //NOI18N
        Element when =
          EFTTemplate.createXSLElement(doc, "when"); //NOI18N
        when.setAttribute("test", "not("+ baseLevel+ ")");
        
        XSLFunction.appendValueOf(doc, when,
            new String(
            "xdoxslt:set_variable($_XDOCTX, '" + vname + "'," +
            "xdoxslt:questionMark" +
            "(1))"));
        choose.appendChild(when);
        Element otherwise =
          EFTTemplate.createXSLElement(doc, "otherwise"); //NOI18N
        choose.appendChild(otherwise);
        otherwise.appendChild(foreach);
        tmpl.appendChild(choose);
        
    }
    else
    {
        tmpl.appendChild(foreach);
    }


    // Each pass puts the delimiter before the new value, so the result starts with one. With ','
    // and values A and B, the variable goes from '' to ',A' to ',A,B'.
    sb.setLength(mark);
    sb.append("concat(").
      append(getGVString(vname)).append(", ").
      append(delimiter).append(", ").
      append(getGVString(tvname)).
      append("))");

    XSLFunction.appendValueOf(doc, foreach, sb.toString());

    // After the loop the leading delimiter is cut. XPath substring is 1-based, so ',A,B' with a
    // one-character delimiter becomes substring(',A,B', 2), which is 'A,B'.
    sb.setLength(mark);
    sb.append("substring(").append(getGVString(vname)).
      append(", string-length(").append(delimiter).append(")").
      append("+1))");

    XSLFunction.appendValueOf(doc, tmpl, sb.toString());

    doc.getDocumentElement().appendChild(calcTmpl);

    // current comes back unchanged, since everything was added under the document root.
    return current;
  }
  
  /**
   * Expression that reads the finished string from <name>_V.
   */
  public static final String makeConcatValueOf(String name)
  {
    StringBuffer sb = new StringBuffer(40);
    sb.append(getGVString(makeVariableName(name)));
    return sb.toString();
  }
  
  public static final String makeTemplateName(String name)
  {
    return "CONCAT_"+name; //NOI18N
  }

  public static final String makeTemplateName2(String name){
    return "CONCAT_"+name+"_V";
  }

  public static final String makeVariableName(String name)
  {
    return name+"_V";
  }

  /**
   * Creates a variable name that is to be used to temporarily
   * hold a value through the processing of this definition.
   */
  protected static final String makeTempVariableName(String name)
  {
    return name+"_TV";
  }

}
