package oracle.xdo.template.fo.area;

import oracle.xdo.template.fo.datatype.FOProperties;

/**
 * The area of fo:instream-foreign-object: SVG markup given in the document, drawn like an
 * SVG graphic (100pt square unless width and height are given), or a picture that the
 * element hands in as a data: URL source, drawn like an external graphic.
 */
public class InstreamForeignObjectArea extends GraphicArea
{
  public InstreamForeignObjectArea(AreaTree aTree, AreaInfo areaInfo, FOProperties prop, String svg)
  {
    super(aTree, areaInfo, prop);
    // If the superclass found an image URI (a data: URL picture), the SVG text is ignored.
    // Otherwise the SVG is drawn and any image is dropped.
    if(mImgURI == null) {
      mSVGData = svg;
      mImg = null;
    }
  }
}
