/*
 * Renders a shape's text paragraph as an SVG text element. getTransformedSVG records the scale
 * ratios and builds a style from the paragraph's size, family, weight, style, underline and
 * colour, using the provider's font and colour tables. It adds an alignment attribute, appends the
 * element to the context and hands the text to RTFShapeSVGTranscoder.parseTextTokens. The context
 * is returned unchanged, so later shapes append to the same parent.
 */
package oracle.xdo.template.rtf.shape;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.SVGTransformable;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.group.RTFFont;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RTFShapeParagraph extends RTFParagraph
    implements
        SVGTransformable
{
  protected Vector mSubParagraphs= new Vector(10);
  /**
   * Set on each getTransformedSVG call; only mRatioX affects the font size.
   */
  protected float mRatioX = 1.0f;
  protected float mRatioY = 1.0f;

	public RTFShapeParagraph(Object provider)
	{
		super(provider);
	}

  public void begingroup()
  {
    super.begingroup();
  }

  public void endgroup()
  {
    super.endgroup();
  }

  /**
   * Size is scaled by the horizontal ratio only: mFs 24 with ratio 1.5 gives 1.5 * 24 / 2 = 18.
   */
  private final float getFontSize()
  {
    return mRatioX * (float) mFs/2f;
  }

  /**
   * Looks up mF as a string key in the font table; a missing entry, or a negative index other than
   * -2, falls back to Times New Roman, and -2 gives a fixed family.
   */
  private final String getFontFamily()
  {
    Hashtable fonts = mGroupProvider.getFontGroup().getFonts();
    if(mF >= 0) {
      RTFFont font = (RTFFont)fonts.get(String.valueOf(mF));
      if(font != null)
        return font.toFontString();
      else
        return "Times New Roman";
    }
    else if(mF == -2) {
      return "Albany WT J";
    }
    return "Times New Roman";
  }

  private final String getFontWeight()
  {
    //(inherit | bold | bolder | lighter | 100 | 200 | 300 | 400 | 500 | 600 | 700 | 800 | 900)
    return mB ? "bold" : "normal";
  }

  private final String getFontStyle()
  {
    return mI ? "italic" : "normal";
  }

  private final String getFontDecoration()
  {
    return mUl ? "underline" : "none";
  }

  /**
   * mCf is a 1-based index into the colour table, so 3 reads element 2; 0, or a value past the
   * end, gives black.
   */
  private final String getFontColor()
  {
    Vector colors = mGroupProvider.getColorGroup().getColors();
    RTFColor color = null;
    if(mCf > 0 && mCf <= colors.size()) {
      color = (RTFColor)colors.elementAt(mCf-1);
      return color.toHexString();
    }
    return "black";
  }

  public Node getTransformedSVG(XMLDocument doc,
                                Node context,
                                float xOffset,
                                float yOffset,
                                float ratiox,
                                float ratioy,
                                float goffsetx,
                                float goffsety)
  {
    mRatioX = ratiox;
    mRatioY = ratioy;

    float fs = getFontSize();

    Element textElement = FOTemplate.createSVGElement(doc, "text");
    textElement.setAttribute("x", String.valueOf(xOffset));
    // SVG text y is the baseline, so it is moved down by one font size from the top offset.
    textElement.setAttribute("y", String.valueOf(yOffset + fs));

    // Outlined text swaps the paint: no fill, and a stroke in the text colour.
    StringBuffer stylesb = new StringBuffer(100);
    stylesb.append("font-size:").append(fs).
        append(";font-family:'").append(getFontFamily()).append("'").
        append(";font-weight:").append(getFontWeight()).
        append(";font-style:").append(getFontStyle()).
        append(";font-decoration:").append(getFontDecoration()).
        append(";fill:").append(mOutl ? "none" : getFontColor()).
        append(";stroke:").append(mOutl ? getFontColor(): "none");
    textElement.setAttribute("style", stylesb.toString());
    // mHAlign 1 and 2 set centre and right alignment; any other value adds no attribute.
    switch(mHAlign) {
    case 1:
      textElement.setAttribute("xdofo:horizontal-align", "center");
      break;
    case 2:
      textElement.setAttribute("xdofo:horizontal-align", "right");
      break;
    }

    FOTemplate.createXSLElement(doc, "text");
    String text = getText();
    int l = text.length();
    StringBuffer sb = new StringBuffer(l + 10);
    for(int i = 0; i < l; i++) {
      char c = text.charAt(i);
      switch(c) {
      case '\n':
        sb.append('\r').append(c);
        break;
      case '\r':
        sb.append(c).append('\n');
        break;
      default:
        sb.append(c);
      }
    }
    context.appendChild(textElement);
    RTFShapeSVGTranscoder.parseTextTokens(doc, textElement, text);

    return context;
  }

	public final synchronized Object clone()
	{
		RTFShapeParagraph rtfsp = (RTFShapeParagraph)super.clone();
		rtfsp.mSubParagraphs.removeAllElements();
		return rtfsp;
	}

}
