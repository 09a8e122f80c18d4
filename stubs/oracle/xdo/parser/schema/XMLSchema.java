/*
 * Stand-in for the maker's XML Schema object model: a built schema (see XSDNode).
 */
package oracle.xdo.parser.schema;

import java.util.Hashtable;

public class XMLSchema
{
  protected String mTargetNS;
  protected Hashtable mNodes = new Hashtable();

  /** Target namespace ("" for none) to XMLSchemaNode. */
  public Hashtable getXMLSchemaNodeTable()
  {
    return mNodes;
  }

  public String getSchemaTargetNS()
  {
    return mTargetNS;
  }

  public XMLSchemaNode getSchemaByTargetNS(String ns)
  {
    return (XMLSchemaNode)mNodes.get(ns == null ? "" : ns);
  }
}
