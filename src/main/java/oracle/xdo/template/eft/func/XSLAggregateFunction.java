package oracle.xdo.template.eft.func;

import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * SUM, COUNT and AVG. Over a column they add up every matching node. In aggregate mode the
 * converter has opened an xsl:for-each over the column's parent path and made the column
 * relative ("." or "./NAME"); the result is then put beside that for-each, over the whole path.
 */
public class XSLAggregateFunction extends XSLFunction
{
  protected boolean mAggregateMode = false;

  public void setAggregateMode(boolean mode)
  {
    mAggregateMode = mode;
  }

  public Element create(XMLDocument doc, Element parent, Vector args, String var) throws ParseException
  {
    String arg = valueOf((SqlExpComponent)args.elementAt(0));
    Element target = parent;
    // The rewrite happens only when parent is the converter's for-each; otherwise the argument
    // stays as is and the variable goes into parent.
    if (mAggregateMode && "xsl:for-each".equals(parent.getTagName()))
    {
      String path = parent.getAttribute("select");
      // The relative argument is made absolute again: with select "/A/B", "." gives "/A/B" and
      // "./C" gives "/A/B/C".
      arg = ".".equals(arg) ? path : arg.startsWith("./") ? path + arg.substring(1) : arg;
      // The variable goes beside the for-each, so it covers every node of the path once rather
      // than the current node only.
      target = (Element)parent.getParentNode();
    }
    String sel;
    // AVG of no nodes is 0 div 0, which XPath gives as NaN.
    if ("COUNT".equals(mName)) sel = "count(" + arg + ")";
    else if ("AVG".equals(mName)) sel = "sum(" + arg + ") div count(" + arg + ")";
    else sel = "sum(" + arg + ")";
    appendVariable(doc, target, var, sel);
    // Returns parent, not target, so the caller keeps adding inside the for-each.
    return parent;
  }
}
