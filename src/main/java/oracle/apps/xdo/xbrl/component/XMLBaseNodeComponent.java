/*
 * Placeholder component for base nodes: it stores the component object, kind, level and optional
 * source text, but produces neither XSL nor mapping text.
 */
package oracle.apps.xdo.xbrl.component;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class XMLBaseNodeComponent extends XMLComponent 
{    
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header$",
      "oracle.apps.xdo.xbrl.component");

  public XMLBaseNodeComponent(Object component, int type, int level)
  {
    _component = component;
    _kind = type;
    _level = level;
  }
  
  public XMLBaseNodeComponent(Object component, int type, int level, String componentString)
  {
    this(component, type, level);
    _componentString = componentString;
  }

  public Element buildXSL(XMLDocument master)
  {
      // Returns null rather than a template, so a caller that uses the result gets no XSL from
      // this node.
      return null;
  }

  protected String getXMLSourceString(boolean print) 
  {
    return null;
  }

    public static void main (String[] args)
    {
    }
}
