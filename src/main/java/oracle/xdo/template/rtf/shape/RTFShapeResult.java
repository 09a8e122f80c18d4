/*
 * Paragraph subclass used as the result part of a shape; it also acts as an RTF extension handler,
 * so parsers can forward events to it.
 */
package oracle.xdo.template.rtf.shape;

import oracle.xdo.template.rtf.RTFExtensionHandler;
import oracle.xdo.template.rtf.RTFParagraph;

public class RTFShapeResult extends RTFParagraph
		implements
			RTFExtensionHandler
{
  public void setLi(int value)
  {
    mLi= value;
  }

  public RTFShapeResult(Object provider)
  {
    super(provider);
  }
}
