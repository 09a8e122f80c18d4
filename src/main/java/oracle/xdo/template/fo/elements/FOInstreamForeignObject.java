package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.area.InstreamForeignObjectArea;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:instream-foreign-object: the handler collects the embedded markup (SVG), or the base64
 * data of a picture of another content type, as its text; it is laid out as one graphic.
 */
public class FOInstreamForeignObject extends FOInline
{
  private String mMarkup;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mCanHaveText = true;
  }

  public void end()
  {
    StringBuffer sb = new StringBuffer();
    // Only character data children form the markup; any other child is dropped.
    for(int i = 0; i < mChildren.size(); i++)
      if(mChildren.elementAt(i) instanceof FOPCData)
        sb.append(((FOPCData)mChildren.elementAt(i)).mCDATA);
    mMarkup = sb.toString().trim();
    // content other than markup (xml, svg) is base64 picture data, loaded as a data: URL source
    String type = mProperties.getProperty(AttrKey.FO_CONTENT_TYPE, "").toLowerCase();
    // An empty content type, or one containing xml or svg, keeps the text as markup.
    if(type.length() > 0 && type.indexOf("xml") < 0 && type.indexOf("svg") < 0)
      mProperties.put(AttrKey.FO_SRC, "data:" + type + ";base64," + mMarkup.replaceAll("\\s", ""));
    // Once collected, the children are no longer needed; layout uses mMarkup only.
    mChildren.removeAllElements();
  }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    if(isFinishedRendering())
      return createResultStatus((byte)0, (AreaObject)null);
    AreaObject area = new InstreamForeignObjectArea(aTree, aInfo, mProperties, mMarkup);
    // Too tall for the remaining space gives status 1, unless parentsHasBreakBeforePage(2) holds;
    // then it is placed anyway.
    if(area.mCombinedRect.getAreaHeight() > aInfo.mRectangle.height && !parentsHasBreakBeforePage(2))
      return createResultStatus((byte)1, (AreaObject)null);
    setRenderingStatus((byte)1);
    return createResultStatus((byte)0, area);
  }
}
