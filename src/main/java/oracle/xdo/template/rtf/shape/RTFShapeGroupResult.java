/*
 * Result part of a shape group; adds nothing to RTFShapeResult.
 */
package oracle.xdo.template.rtf.shape;

public class RTFShapeGroupResult extends RTFShapeResult
{
  public RTFShapeGroupResult(Object provider)
  {
    super(provider);
  }
}
