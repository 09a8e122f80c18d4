package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.area.AreaInfo;
import oracle.xdo.template.fo.area.AreaObject;
import oracle.xdo.template.fo.area.AreaTree;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.datatype.Status;

/**
 * fo:marker: content kept for fo:retrieve-marker. It takes no space where it stands; laying
 * it out records it, under its marker-class-name, for the current page.
 */
public class FOMarker extends FOInline
{
  private String mClassName;

  public void init(FOObject parent, SimpleProperties prop)
  {
    super.init(parent, prop);
    mClassName = prop.getProperty(AttrKey.FO_MARKER_CLASS_NAME);
  }

  public Status doLayout(AreaTree aTree, AreaInfo aInfo)
  {
    // Only the first layout registers the marker. Later calls only return status 0 until
    // unsetRenderStatus resets the flag.
    if(!isFinishedRendering())
    {
      aTree.getMarkers().addMarker(mClassName, this);
      setRenderingStatus((byte)1);
    }
    // The marker always reports status 0 with no area, so it takes no space where it stands.
    return createResultStatus((byte)0, (AreaObject)null);
  }

  /** The content is laid out again wherever it is retrieved. */
  public void unsetRenderStatus()
  {
    setRenderingStatus((byte)0);
  }
}
