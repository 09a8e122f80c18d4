/*
 * Shows the current page's number. In positioned output the text is fixed when the area is built,
 * formatted with the tree's format through IDManager.formatPageNumber. Flow output instead inserts
 * a page-number field for the flow generator to fill in.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.IDManager;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * The number of the current page (fo:page-number), in the page sequence's number format.
 */
public class PageNumber extends GlyphArea
{
  protected String mFormat;

  public PageNumber(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    mFormat = aTree.mFormat;
    setData(IDManager.formatPageNumber(aTree.getCurPageNumber(), mFormat));
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    byte deco = mTextDecoration;
    // With no decoration of its own, the area uses its parent's.
    if(deco == 0 && mParent != null)
      deco = mParent.mTextDecoration;
    gen.setColor(mCol.mR, mCol.mG, mCol.mB);
    gen.setFont(mFontFamily, mFontStyle, mFontSize, deco);
    gen.addPageNumber();
    mOutputStatus = 0;
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.PAGE_NUMBER;
  }
}
