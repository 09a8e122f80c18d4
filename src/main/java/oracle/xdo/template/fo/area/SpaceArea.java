/*
 * A glyph area for a space. Output computes its absolute position and draws decoration lines from
 * the generator font's underline offset and thickness, between begin and end area calls.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.common.font.Font;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.datatype.FOProperties;

public class SpaceArea extends GlyphArea
{
  public SpaceArea(AreaTree aTree, AreaInfo areaInfo,
                   FOProperties prop)
  {
    super(aTree, areaInfo, prop);
  }

  public void doOutput(Generator gen)
  {
    // Only the text decoration (underline, overline, etc.) is rendered.
    Font f = getFont(gen);
    calculateAbsolutePosition();
    beginArea(gen);
    outTextDecor(gen, f.getUnderlineOffset(), f.getUnderlineThickness());    
    endArea(gen);
  }

  protected Generator.LayoutArea getAreaType() { return Generator.LayoutArea.SPACE; }
}
