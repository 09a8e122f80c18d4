package oracle.xdo.template.eft.def;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.eft.EFTTextTokenTypes;
import oracle.xdo.template.eft.func.EFTSQLFunctionConverter;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Base for parsed format definitions. Holds named string parameters in insertion order, plus the
 * SQL function converter that subclasses use to parse expressions.
 */
public abstract class EFTDefinition
  implements EFTTextTokenTypes, XSLFOConstants
{
  private Hashtable _parameters = new Hashtable(5);
  private Vector _names = new Vector(5);
  private String _name = null;
  protected EFTSQLFunctionConverter _esfc = null;
  protected boolean _userDefined = false;

  /**
   * Sets the name of this EFTDefinition object.
   *
   * @param name The name related to this EFTDefinition object.
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Sets a parameter by name and value.
   */
  public void setParameter(String name, String value)
  {
    _names.addElement(name);
    _parameters.put(name, value);
  }

  /**
   * Sets the EFTSQLFunctionConverter object that parses SQL functions
   * in the definition parameters.
   *
   * @param esfc The EFTSQLFunctionConverter object that parses SQL functions.
   */
  public void setSFC(EFTSQLFunctionConverter esfc)
  {
    _esfc = esfc;
  }

  /**
   * Gets the value of a parameter by name.
   */
  public String getParameter(String name)
  {
    return (String)_parameters.get(name);
  }

  /**
   * Returns the parameters hashtable for this EFTDefinition object.
   *
   * @return The parameters hashtable for this EFTDefinition object.
   */
  public Hashtable getParameters()
  {
    return _parameters;
  }

  /**
   * Returns the parameter names vector.
   *
   * @return The parameter names vector.
   */
  public Vector getNames()
  {
    return _names;
  }

  /**
   * Generates the XSL for this EFTDefinition object.
   *
   * @param doc The template document to add the XSL to.
   * @param current The current element to append XSL elements to.
   * @return The next XSL element to append to.
   */
  public Element getXSL(XMLDocument doc, Element current)
  {
    current.appendChild(new XMLComment("Definition: "+_name));

    return current;
  }

  /**
   * Gets the name of this EFTDefinition object.
   *
   * @return The name of this EFTDefinition object.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Identifies this definition as having been user created and not
   * part of the Fixed Length Template Format Definition.
   */
  public void setUserDefined(boolean flag)
  {
    _userDefined = true;
  }

  /**
   * Returns true if this definition is user defined.
   *
   * @return True if this definition is user defined, false otherwise.
   */
  public boolean isUserDefined()
  {
    return _userDefined;
  }

  //------------ Static Helper Methods ---------------

  /**
   * Returns the XSL necessary to retrieve a variable value.
   *
   * @param name The name of the variable to retrieve.
   * @return The XSL necessary to retrieve a variable value.
   */
  public static final String getGVString(String name)
  {
    StringBuffer sb = new StringBuffer(50);
    sb.append("xdoxslt:").append("get_variable($").
      append("_XDOCTX").append(", '").append(name).append("')");

    return sb.toString();
  }

  /**
   * Returns the XSL necessary to set a variable value.
   *
   * @param name The name of the variable to set.
   * @param value The XSL-representation of the value to put in the variable.
   * @return The XSL necessary to set a variable value.
   */
  public static final String getSVString(String name, String value)
  {
    StringBuffer sb = new StringBuffer(70);
    sb.append("xdoxslt:").append("set_variable($").
      append("_XDOCTX").append(", '").append(name).
      append("', ").append(value).append(")");

    return sb.toString();
  }

}
