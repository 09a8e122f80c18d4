/*
 * Declares the state a model exposes: its name, change summary, indent, DOM and XSL-FO documents,
 * one node factory each for fo, xsl, XDO, chart and shared nodes, a field-type map, and two
 * preprocessing calls returning booleans.
 */
package oracle.xdo.template.online.model.api;

import java.util.Map;

import oracle.xdo.template.online.model.shared.XDODocument;
import oracle.xdo.template.online.model.util.IDomNodeFactory;
import oracle.xdo.template.online.model.util.IResultNodeFactory;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

/**
 * Gives access to the state, documents and node factories of the XDO Doc model.
 */

public interface IModelStateManager 
{
  public String getModelName();
  public Map getChangeSummary();
  public int getIndent();
  public IResultNodeFactory getFoNodeFactory();
  public IResultNodeFactory getXslNodeFactory();
  public IDomNodeFactory getXDONodeFactory();
  public IResultNodeFactory getChartNodeFactory();
  public IResultNodeFactory getSharedNodeFactory();
  public boolean preprocessChart(XMLElement pNode);
  public XMLDocument getDomDocumentNode();
  public XDODocument getXslfoDocumentNode();
  
  /**
   *  Model field name -> field type
   */
  public Map<String,String> getFieldTypeMap();
  public boolean preprocessing();

}
