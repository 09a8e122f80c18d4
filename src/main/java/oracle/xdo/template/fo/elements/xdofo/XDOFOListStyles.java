package oracle.xdo.template.fo.elements.xdofo;

import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.fo.util.Convert;

/**
 * xdofo:list-styles: the list templates and list styles of the document (template-id and
 * style-id attributes of the nested elements), handed to flowing generators that write
 * numbered lists natively. Paged output does not use them.
 */
public class XDOFOListStyles extends FOObject
{
  public void addListStyles(Generator gen)
  {
    // Only the outermost element collects, because nested ones are reached by the recursion, and
    // only for flowing generators.
    if(getParent() instanceof XDOFOListStyles || !(gen instanceof FlowLayoutGenerator))
      return;
    ListStyleManager lsm = new ListStyleManager();
    collect(this, lsm);
    ((FlowLayoutGenerator)gen).setListStyles(lsm);
  }

  private static void collect(FOObject fobj, ListStyleManager lsm)
  {
    for(int i = 0; i < fobj.getChildren().size(); i++)
    {
      FOObject c = (FOObject)fobj.getChildren().elementAt(i);
      String template = c.mProperties.getProperty(AttrKey.FO_XDOFO_TEMPLATE_ID);
      String style = c.mProperties.getProperty(AttrKey.FO_XDOFO_STYLE_ID);
      // An element with both ids adds a style tied to its template, one with only a template id
      // adds the template, and one with only a style id is ignored.
      if(template != null && style != null)
        lsm.addListStyle(Convert.convertInt(style), Convert.convertInt(template));
      else if(template != null)
        lsm.addTemplate(Convert.convertInt(template));
      // Walks the whole subtree, not just the direct children.
      collect(c, lsm);
    }
  }
}
