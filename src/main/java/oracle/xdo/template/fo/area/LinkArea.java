/*
 * Turns inline content into a link. The constructor reads the internal destination and resolves
 * the external one through Uri.getURIString with the tree's variable properties. Output first
 * writes the content, then marks its content rectangle as a link. A non-empty internal destination
 * always wins over the external one.
 */
package oracle.xdo.template.fo.area;

import oracle.xdo.generator.Generator;
import oracle.xdo.generator.pseudo.FlowLayoutGenerator;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.FOProperties;
import oracle.xdo.template.fo.util.Uri;

/**
 * The area of an fo:basic-link: its content, made a link to an internal destination (an id)
 * or to an external URI.
 */
public class LinkArea extends InlineArea
{
  private String mInternal;
  private String mExternal;

  public LinkArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop)
  {
    super(aTree, areaInfo, prop);
    mInternal = prop.getProperty(AttrKey.FO_INTERNAL_DESTINATION);
    mExternal = Uri.getURIString(prop.getProperty(AttrKey.FO_EXTERNAL_DESTINATION), aTree.mVariableProperties);
  }

  public void doOutput(Generator gen)
  {
    super.doOutput(gen);
    // The rectangle is read after the content has been output; millipoints are divided by 1000, so
    // 72000 becomes 72pt.
    float x = mCombinedRect.getContentX() / 1000f;
    float y = mCombinedRect.getContentY() / 1000f;
    float w = mCombinedRect.getContentWidth() / 1000f;
    float h = mCombinedRect.getContentHeight() / 1000f;
    if(mInternal != null && mInternal.length() > 0)
      gen.setLinkSrc(mInternal, x, y, w, h, mUsePdfNamedDest ? 1 : 0);
    else if(mExternal != null)
      gen.setLinkURI(x, y, w, h, mExternal);
  }

  public void doFlowOutput(FlowLayoutGenerator gen)
  {
    boolean internal = mInternal != null && mInternal.length() > 0;
    // An empty internal destination takes the URI branch. The end call mirrors the start call, so
    // the link covers exactly the content written in between.
    if(internal) gen.startLinkSrc(mInternal); else gen.startLinkURI(mExternal);
    super.doFlowOutput(gen);
    if(internal) gen.endLinkSrc(mInternal); else gen.endLinkURI(mExternal);
  }

  protected Generator.LayoutArea getAreaType()
  {
    return Generator.LayoutArea.BASIC_LINK;
  }
}
