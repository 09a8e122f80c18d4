package oracle.xdo.flowgenerator.html;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.TmpWriter;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.CheckBoxField;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.DropDownField;
import oracle.xdo.flowgenerator.chunks.EmbedObject;
import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.SVGObject;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TextField;

/**
 * Writes a paragraph as a p element (h1..h6 for headings) with its style, and its contents:
 * text runs as spans, links, anchors, images, line breaks, tabs and form fields.
 */
public class ParagraphRender extends Render
{
  /**
   * Written for every page-number chunk; it stays 1 until setPageNumber is called.
   */
  private int mPageNumber = 1;

  public ParagraphRender(TmpWriter out, HTMLGenProps props, CSS css, String locale)
  {
    mOut = out;
    mProps = props;
    mCSS = css;
    if (locale != null)
      mLocale = locale;
  }

  public void setPageNumber(int pageNumber)
  {
    mPageNumber = pageNumber;
  }

  /**
   * Zero lengths are left out; negative ones, such as a hanging indent, are kept.
   */
  private static void length(StringBuffer style, String name, float v)
  {
    if (v != 0)
      style.append(name).append(':').append(f2s(v)).append("pt;");
  }

  /**
   * Returns the inline style of a font, or an empty string for a null font.
   */
  String fontStyle(Font font)
  {
    StringBuffer style = new StringBuffer();
    if (font == null)
      return "";
    style.append("font-family:").append(font.getFamily()).append(';');
    style.append("font-size:").append(f2s(font.getSize())).append("pt;");
    int s = font.getStyle();
    if ((s & Font.BOLD) != 0)
      style.append("font-weight:bold;");
    if ((s & Font.ITALIC) != 0)
      style.append("font-style:italic;");
    // Both flags give "text-decoration:underline line-through;"; strike alone gives "
    // line-through" with a leading space.
    if ((s & (Font.UNDERLINE | Font.STRIKE)) != 0)
      style.append("text-decoration:").append((s & Font.UNDERLINE) != 0 ? "underline" : "")
           .append((s & Font.STRIKE) != 0 ? " line-through" : "").append(';');
    // Hidden text is still written, only not displayed.
    if ((s & Font.HIDDEN) != 0)
      style.append("display:none;");
    if (font.getColor() > 0)
      style.append("color:").append(colorString(font.getColor())).append(';');
    if (font.getBGColor() >= 0)
      style.append("background-color:").append(colorString(font.getBGColor())).append(';');
    return style.toString();
  }

  public void render(Paragraph para)
  {
    StringBuffer style = new StringBuffer();
    // Alignment 1 follows the writing direction: right, or left in a bidi locale. 3 is right in
    // both. Any other value adds no text-align.
    switch (para.getAlignment())
    {
      case 1: style.append(isBidiLocale() ? "text-align:left;" : "text-align:right;"); break;
      case 2: style.append("text-align:center;"); break;
      case 3: style.append("text-align:right;"); break;
      case 4: style.append("text-align:justify;"); break;
    }
    // The vertical margins are always written, even when zero. The side margins and the indent are
    // written only when not zero.
    style.append("margin-top:").append(f2s(para.getSpaceBefore())).append("pt;");
    style.append("margin-bottom:").append(f2s(para.getSpaceAfter())).append("pt;");
    // In a bidi locale the start margin is the right one and the end margin is the left one.
    length(style, isBidiLocale() ? "margin-right" : "margin-left", para.getStartMargin());
    length(style, isBidiLocale() ? "margin-left" : "margin-right", para.getEndMargin());
    length(style, "text-indent", para.getFirstLineIndent());
    if (para.getLineHeight() > 0 && !mProps.mSuppressedLineHeight)
      style.append("line-height:").append(f2s(para.getLineHeight())).append("pt;");
    if (para.getBackgroundColor() >= 0)
      style.append("background-color:").append(colorString(para.getBackgroundColor())).append(';');
    // A blank paragraph carries its current font so that the &nbsp; written for it has that size.
    if (para.getCurrentFont() != null && para.isBlank())
      style.append(fontStyle(para.getCurrentFont()));
    if (para.isBlank() && mProps.mEmptyParagraphZeroHeight)
      style.append("height:0pt;");
    int level = para.getHeaderLevel();
    // Only levels 1 to 6 become headings; 0, negative and larger values give p.
    String tag = level > 0 && level <= 6 ? "h" + level : "p";
    print("<" + tag + (para.getDirection() == Paragraph.DIRECTION_RTL ? " dir=\"rtl\"" : "")
          + styleString(style) + ">");
    Vector contents = para.getContents();
    for (int i = 0; i < contents.size(); i++)
      printChunk((Chunk)contents.elementAt(i));
    // Written after the contents so that a blank paragraph is never an empty element.
    if (para.isBlank())
      print("&nbsp;");
    println("</" + tag + ">");
  }

  private void printChunk(Chunk c)
  {
    // Each type code fixes the cast below, and a code not listed writes nothing.
    switch (c.getType())
    {
      case 0:
        Text t = (Text)c;
        StringBuffer style = new StringBuffer(fontStyle(t.getFont()));
        renderVerticalAlign(t.getVAlign(), style);
        print("<span" + styleString(style) + ">" + escape(t.getText(), true) + "</span>");
        break;
      case 1:
        print("<span" + styleString(new StringBuffer(fontStyle(((PageNumber)c).getFont()))) + ">" + mPageNumber + "</span>");
        break;
      case 3:
        LinkSrc src = (LinkSrc)c;
        // Link type 0 opens an internal link to the anchor with the same id; any other type closes
        // it.
        print(src.getLinkType() == 0 ? "<a href=\"#" + src.getLinkID() + "\">" : "</a>");
        break;
      case 4:
        LinkDest dest = (LinkDest)c;
        // Both name and id are written so that the anchor is found by either.
        if (dest.getLinkType() == 0)
          print("<a name=\"" + dest.getLinkID() + "\" id=\"" + dest.getLinkID() + "\"></a>");
        break;
      case 5:
        LinkURI uri = (LinkURI)c;
        if (uri.getLinkType() == 0)
          print("<a href=\"" + escape(uri.getURI(), false) + "\""
                + (uri.getTarget() != null ? " target=\"" + uri.getTarget() + "\"" : "") + ">");
        else
          print("</a>");
        break;
      case 7:
        printImage((Image)c);
        break;
      case 8:
        TextField tf = (TextField)c;
        print("<input type=\"text\" name=\"" + escape(tf.getFieldName(), false) + "\" value=\""
              + escape(tf.getDefaultText() == null ? "" : tf.getDefaultText(), false) + "\"/>");
        break;
      case 10:
        print("<br/>");
        break;
      case 2:
      // Types 2 and 12 both become four non-breaking spaces.
      case 12:
        print("&nbsp;&nbsp;&nbsp;&nbsp;");
        break;
      case 13:
        // A new render is made each time and writes to the same output.
        new FlashRender(mOut, mProps, mLocale).render((FlashObject)c);
        break;
      case 14:
        DropDownField dd = (DropDownField)c;
        String[] items = dd.getListItems();
        print("<select name=\"" + escape(dd.getFieldName(), false) + "\">");
        for (int i = 0; i < items.length; i++)
          print("<option" + (i == dd.getDefaultValue() ? " selected=\"selected\"" : "") + ">"
                + escape(items[i], false) + "</option>");
        print("</select>");
        break;
      case 15:
        CheckBoxField cb = (CheckBoxField)c;
        print("<input type=\"checkbox\" name=\"" + escape(cb.getFieldName(), false) + "\""
              + (cb.getDefaultValue() ? " checked=\"checked\"" : "") + "/>");
        break;
      case 16:
        EmbedObject eo = (EmbedObject)c;
        print("<embed src=\"" + eo.getURI() + "\" style=\"width:" + f2s(eo.getWidth()) + "pt;height:"
              + f2s(eo.getHeight()) + "pt\" type=\"" + eo.getMimeType() + "\"/>");
        break;
      case 17:
        new SVGRender(mOut, mProps, mLocale).render((SVGObject)c);
        break;
    }
  }

  /**
   * An image keeps its URI; an in-memory image is written to the image directory when one is
   * set, else embedded as a data URI (as are all images when data URIs are asked for).
   */
  private void printImage(Image image)
  {
    String src = image.getURI();
    if (src == null || mProps.mUseDataURI)
    {
      ImageReader reader = new ImageReader();
      // A URI is loaded even when one is set, because a data URI needs the bytes.
      boolean loaded = src != null ? reader.load(src) : reader.load(image.getData());
      if (!loaded)
      {
        Logger.log("Failed to load image " + src, 5);
        return;
      }
      String mime = ImageReader.toMimeType(reader.getFormat());
      // Data URIs take precedence over the image directory.
      if (mProps.mImageDir != null && !mProps.mUseDataURI)
      {
        try
        {
          // The extension is the MIME subtype, so "image/png" gives ".png".
          File f = TmpFile.createTmpFile("xdoimg", "." + mime.substring(mime.indexOf('/') + 1),
                                         mProps.mImageDir);
          FileOutputStream out = new FileOutputStream(f);
          out.write(reader.getBytes());
          out.close();
          // The base URI is joined to the file name as it is, so it must end with its own
          // separator.
          src = mProps.mImageBaseUri + f.getName();
        }
        catch (Exception e)
        {
          // A failed write is logged and the image is left out.
          Logger.log(e);
          return;
        }
      }
      else
        src = "data:" + mime + ";base64," + Base64Util.encode(reader.getBytes(), false, false);
    }
    StringBuffer style = new StringBuffer();
    if (image.getDestinationWidth() > 0)
      style.append("width:").append(f2s(image.getDestinationWidth())).append("pt;");
    if (image.getDestinationHeight() > 0)
      style.append("height:").append(f2s(image.getDestinationHeight())).append("pt;");
    renderBorder(image.getBorder(), style);
    renderVerticalAlign(image.getVAlign(), style);
    // The alt attribute is always present, and empty when there is no alt text.
    String alt = image.getAltText() == null ? "" : escape(image.getAltText(), false);
    print("<img src=\"" + src + "\" alt=\"" + alt + "\"" + styleString(style) + "/>");
  }
}
