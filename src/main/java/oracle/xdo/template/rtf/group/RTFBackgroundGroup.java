/*
 * Hands everything inside the background destination to one shape, which is created at the first
 * \shp keyword. Before that, keywords are refused and text is dropped. Group nesting is mirrored
 * into the shape.
 */
package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.shape.RTFShape;

/**
 * The page background, {\*\background {\shp ...}}: its shape fills the page.
 */
public class RTFBackgroundGroup extends RTFGroup
{
  public static final String PROPERTY_NAME = "backgroundEX";

  protected RTFShape mShape = null;

  public RTFBackgroundGroup()
  {
    super(PROPERTY_NAME);
  }

  public RTFShape getBackgroundShape() { return mShape; }

  public boolean handleKeyword(String keyword)
  {
    if (mShape == null && "shp".equals(keyword))
    {
      mShape = new RTFShape();
      return true;
    }
    // A later shp keyword goes to the existing shape instead of creating another.
    return mShape != null && mShape.parseKeyword(keyword);
  }

  public boolean handleKeyword(String keyword, int parameter)
  {
    return mShape != null && mShape.parseKeyword(keyword, parameter);
  }

  public void handleText(String text)
  {
    if (mShape != null)
    {
      mShape.parseText(text);
    }
  }

  public void begingroup()
  {
    super.begingroup();
    if (mShape != null)
    {
      mShape.begingroup();
    }
  }

  public void endgroup()
  {
    // With mLevel at 0 no level is open here, so the brace is not passed to the shape.
    if (mShape != null && mLevel > 0)
    {
      mShape.endgroup();
    }
    super.endgroup();
  }
}
