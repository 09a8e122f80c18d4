/*
 * Base for text areas whose value is known only after their page is laid out. The constructor
 * records the variable name, format, number separators and locale, shows a placeholder "0" so the
 * area has a measured size, and registers itself with the current page. Subclasses supply
 * updateValues, which puts in the real text from the page totals and carried-forward amounts.
 */
package oracle.xdo.template.fo.area.xdofo;

import java.util.Hashtable;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.generator.Generator;
import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.GlyphArea;
import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * A text area showing the value of a page-total variable (name), formatted with the format
 * attribute; registered with its page and filled in when the page is complete.
 */
public abstract class DeferredArea extends GlyphArea implements Deferrable
{
  protected String mVarName;
  protected String mFormat;
  protected String mLocale;
  protected int    mFormatStyle;
  protected String mNumSeparators;

  public DeferredArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    mVarName = prop.getProperty(AttrKey.FO_NAME);
    mFormat = prop.getProperty(AttrKey.FO_FORMAT);
    mFormatStyle = 0;
    // The element's own separator setting overrides the tree's default.
    mNumSeparators = prop.getProperty(AttrKey.FO_XDOFO_NFS, aTree.getNumberFormatSeparator());
    mLocale = aTree.getLocale();
    // Set without bidi processing; the placeholder gives the area a width and height before the
    // real value exists.
    setDataWOBidi("0");
    // The area is registered with the page that is current during construction, after the
    // placeholder has been measured.
    aTree.getCurrentPage().addDeferredProcessArea(this);
  }

  public AreaRectangle getAreaRectangle()
  {
    return mCombinedRect.getAreaRect();
  }

  public String getVariableName()
  {
    return mVarName;
  }

  public AreaObject getParent()
  {
    return mParent;
  }

  public abstract void updateValues(Hashtable pageTotal, Hashtable carryForward, Generator gen, Bidi bidi);
}
