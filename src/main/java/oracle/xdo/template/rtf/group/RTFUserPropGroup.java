/*
 * Collects the document's user properties as a list of RTFUserProp entries. A "propname" keyword
 * opens a new entry, and later keywords and text fill it until the next "propname". The entries
 * are kept in parse order. applyProperties copies each named, valued entry into a Properties
 * object, and generateProperties emits the same entries as xdofo:property elements. When a name
 * repeats, both paths end up with the later value: the lookup searches backwards, and setProperty
 * overwrites.
 */
package oracle.xdo.template.rtf.group;

import java.util.Properties;
import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The user-defined document properties, the userprops destination (propname, proptype, staticval).
 * They become settings of the generation (applyProperties) and xdofo:property elements of the
 * generated stylesheet.
 */
public class RTFUserPropGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "userpropsEX";

  protected Vector mProps = new Vector(10);
  protected RTFUserProp mCurrent = null;

  public RTFUserPropGroup()
  {
    super(PROPERTY_NAME);
  }

  public boolean handleKeyword(String keyword)
  {
    if ("propname".equals(keyword))
    {
      // Input before the first propname finds mCurrent null, so keywords return false and text is
      // dropped.
      mCurrent = new RTFUserProp();
      mProps.addElement(mCurrent);
    }
    // The propname keyword itself is also handed to the new entry.
    return mCurrent != null && mCurrent.parseKeyword(keyword);
  }

  public boolean handleKeyword(String keyword, int parameter)
  {
    return mCurrent != null && mCurrent.parseKeyword(keyword, parameter);
  }

  public void handleText(String text)
  {
    if (mCurrent != null)
    {
      mCurrent.parseText(text);
    }
  }

  public RTFUserProp getUserPropByName(String name)
  {
    for (int i = mProps.size() - 1; i >= 0; i--)
    {
      RTFUserProp p = (RTFUserProp) mProps.elementAt(i);
      // name must not be null, since equals is called on it.
      if (name.equals(p.getName()))
      {
        return p;
      }
    }
    return null;
  }

  public void applyProperties(Properties props)
  {
    for (int i = 0; i < mProps.size(); i++)
    {
      RTFUserProp p = (RTFUserProp) mProps.elementAt(i);
      // Entries that lack a name or a value are skipped, here and in generateProperties.
      if (p.getName() != null && p.getVal() != null)
      {
        props.setProperty(p.getName(), p.getVal());
      }
    }
  }

  /** the properties as &lt;xdofo:property name=".."&gt;value&lt;/...&gt; elements (a fragment) */
  public Node generateProperties(XMLDocument doc)
  {
    Node props = doc.createDocumentFragment();
    for (int i = 0; i < mProps.size(); i++)
    {
      RTFUserProp p = (RTFUserProp) mProps.elementAt(i);
      if (p.getName() != null && p.getVal() != null)
      {
        Element e = FOTemplate.createXDOFOElement(doc, "property");
        e.setAttribute("name", p.getName());
        e.appendChild(doc.createTextNode(p.getVal()));
        props.appendChild(e);
      }
    }
    return props;
  }
}
