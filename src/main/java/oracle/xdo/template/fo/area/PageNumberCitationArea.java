/*
 * A page-number citation inline area that reads the id it points to from the FO properties and
 * takes its number format from the area tree. Paged output is skipped unless the resolved data is
 * non-empty and neither starts nor ends with '-'. Flow output writes a page reference to the
 * target id, using the effective font.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

public class PageNumberCitationArea
  extends PageNumber
{
  String mTarget; // AttrKey.FO_REF_ID

  public PageNumberCitationArea(AreaTree aTree, AreaInfo areaInfo, 
                                FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    
    mTarget = prop.getProperty(AttrKey.FO_REF_ID);
    mFormat = aTree.mFormat;
  }

  public void doOutput(Generator gen)
  {
    String dat = getData();
    // if it doesn't have a pagenum, last char = '-', or first char='-'
    if (dat == null || dat.length() == 0 || dat.charAt(0) == '-' ||
        dat.charAt(dat.length()-1) == '-')
    {
      return; // Omit the area if it doesn't have a usable page number.
    }

    super.doOutput(gen);
  }
  
  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    String dat = mTarget;
    if (dat == null || dat.length() == 0)
    {
      return; // No target
    }
    // A decoration of 0 means none is set on this area, so the parent's decoration is used
    // instead.
    byte deco = mTextDecoration;  
    if (mTextDecoration == 0)
    {
      deco = mParent.mTextDecoration;
    }
    gen.setFont(mFontFamily, mFontStyle, mFontSize, deco);
    gen.addPageReference(mTarget);
  }


  protected Generator.LayoutArea getAreaType() { return Generator.LayoutArea.PAGE_NUMBER_CITATION; }

}
