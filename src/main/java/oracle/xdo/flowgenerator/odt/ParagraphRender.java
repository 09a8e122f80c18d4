/*
 * Writes paragraphs as OpenDocument text XML to the output stream set up by Render, producing one
 * text:p element per paragraph. render and renderInList each build a paragraph-properties
 * fragment, register it through the shared StyleManager to get a style name, and then pass each
 * content chunk to printChunk. printChunk picks a writer by the chunk's type code, and most
 * writers register a text style built by getTextStyle. printImage also writes the picture bytes
 * into the zip stream and records them in the manifest. setStyleManager must be called before any
 * rendering, because every path except renderBlankPara uses mStyles.
 */
package oracle.xdo.flowgenerator.odt;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;

import oracle.xdo.common.image.ImageConverter;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.FlowGenBorder;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.Leader;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.PageRef;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TotalNumberOfPages;
import oracle.xdo.generator.util.Color;
import oracle.xdo.generator.util.XMLEscape;
import oracle.xdo.generator.util.ZIPWriter;

public class ParagraphRender extends Render
{
  private ManifestXml mManifestXml; // Reference to the manifest file
  private ZIPWriter mZipOut;        // Reference to a zip stream
  private int mImageCount = 0;      // Number of pictures written so far

  /**
   * The props argument is not stored. mStyles is not set here and must be supplied later through
   * setStyleManager.
   */
  public ParagraphRender(TmpOutputStream out, ODTGenProps props, String locale,
      ManifestXml manifest, ZIPWriter zipOut)
  {
    mOut = out;
    mLocale = locale;
    mManifestXml = manifest;
    mZipOut = zipOut;
  }

  private void printChunk(Chunk c)
  {
    // Each type code is cast to the matching chunk class, so a chunk whose code does not match its
    // class throws ClassCastException. Codes not listed, such as 8, 10 and 11, write nothing.
    switch(c.getType())
    {
    case 0:
      printText((Text)c);
      break;

    case 1:
      printPageNumber((PageNumber)c);
      break;

    case 2:
      printLeader((Leader)c);
      break;

    case 3:
      printLinkSrc((LinkSrc)c);
      break;

    case 4:
      printLinkDest((LinkDest)c);
      break;

    case 5:
      printLinkURI((LinkURI)c);
      break;

    case 6:
      printPageRef((PageRef)c);
      break;

    case 7:
      printImage((Image)c); 
      break;

    case 9:
      printTotalNumberOfPages((TotalNumberOfPages)c);
      break;

    case 12:
      printTab((Tab)c);
      break;
    }
  }

  /**
   * Builds one self-closing style:text-properties element, which printText and the other chunk
   * writers pass to addTextStyle to get a style name. A null font gives a bare
   * "<style:text-properties/>".
   */
  public String getTextStyle(Font font)
  {
    StringBuffer xml = new StringBuffer();
    xml.append("<style:text-properties");

    if(font != null)
    {
      int style = font.getStyle();

      String family = font.getFamily();
      // The family is registered as a font face and written to the western, asian and complex
      // font-name attributes alike, so all scripts use the same face.
      if(family.equals("fallback"))
        family = "Arial";

      mStyles.addFontFace(family);
      xml.append(" style:font-name=\"" +family + "\" style:font-name-asian=\"" +
          family+"\" style:font-name-complex=\"" + family + "\"");

      float size = font.getSize();
      xml.append(" fo:font-size=\""+size+"pt\"");

      // bold
      if((style & 1) != 0)
        xml.append(" fo:font-weight=\"bold\" style:font-weight-asian=\"bold\" style:font-weight-complex=\"bold\"");

      // italic
      if((style & 2) != 0)
        xml.append(" fo:font-style=\"italic\" style:font-style-asian=\"italic\" style:font-style-complex=\"italic\"");

      // underline
      if((style & 4) != 0)
        xml.append(" style:text-underline-color=\"font-color\" style:text-underline-style=\"solid\" style:text-underline-width=\"auto\"");

      // strike-through
      if((style & 8) != 0)
        xml.append(" style:text-line-through-style=\"solid\"");

      // hidden
      if((style & 0x10) != 0)
        xml.append(" text:display=\"none\"");

      String color = Color.toHexString(font.getColor());
      xml.append(" fo:color=\"#"+color+"\"");

      // A background colour of -1 is treated as "none" and adds no attribute. The foreground
      // colour is always written.
      int bgcolor = font.getBGColor();
      if(bgcolor != -1)
      {
        String bgColorStr = Color.toHexString(bgcolor);
        xml.append(" fo:background-color=\"#"+bgColorStr+"\"");
      }
    }

    xml.append("/>");

    return xml.toString();
  }

  /**
   * The text is XML-escaped so that characters such as < and & in the content cannot break the
   * surrounding markup.
   */
  private void printText(Text c)
  {
    String text = c.getText();

    Font font = c.getFont();
    String style = getTextStyle(font);
    String sname = mStyles.addTextStyle(style);

    print("<text:span text:style-name=\"" + sname + "\">");
    print(XMLEscape.escape(text));
    print("</text:span>");
  }

  private void printPageNumber(PageNumber c)
  {
    Font font = c.getFont();
    String style = getTextStyle(font);
    String sname = mStyles.addTextStyle(style);

    print("<text:span text:style-name=\"" + sname + "\">");
    // The "1" inside the field is only placeholder content; the field itself shows the current
    // page when the document is displayed.
    print("<text:page-number style:num-format=\"1\" text:select-page=\"current\">1</text:page-number>");
    print("</text:span>");
  }

  private void printTotalNumberOfPages(TotalNumberOfPages c)
  {
    Font font = c.getFont();
    String style = getTextStyle(font);
    String sname = mStyles.addTextStyle(style);

    print("<text:span text:style-name=\"" + sname + "\">");
    print("<text:page-count style:num-format=\"1\">1</text:page-count>");
    print("</text:span>");
  }

  /**
   * Writes a bare tab with no span. The dotted leader comes from a tab stop, either an explicit
   * one or the default one that checkLeader adds in render.
   */
  private void printLeader(Leader c)
  {
    print("<text:tab/>");
  }


  private void printTab(Tab c)
  {
      Font font = c.getFont();
      String style = getTextStyle(font);
      String sname = mStyles.addTextStyle(style);

      print("<text:span text:style-name=\"" + sname + "\">");
      print("<text:tab/>");
      print("</text:span>");
  }

  /**
   * Hyphens become underscores. Every link source, bookmark and page reference goes through this
   * method, so an href such as "#a_1" still matches the bookmark name built from "a-1".
   */
  private String idStr(String id)
  {
    return id.replace('-', '_');
  }

  /**
   * A link type of 0 opens the anchor, and any other value closes it. Opening and closing chunks
   * must therefore appear in pairs within one paragraph, or the text:a elements will be
   * unbalanced.
   */
  private void printLinkSrc(LinkSrc c)
  {
    if(c.getLinkType() == 0)
    {
      print("<text:a xlink:type=\"simple\" xlink:href=\"#" +
          idStr(c.getLinkID()) + "\">");
    }
    else
      print("</text:a>");
  }

  /**
   * Marks the start and end of a bookmark range, using the same open/close convention as
   * printLinkSrc. The name is the converted ID that printLinkSrc and printPageRef refer to.
   */
  private void printLinkDest(LinkDest c)
  {
    if(c.getLinkType() == 0)
      print("<text:bookmark-start text:name=\"" + idStr(c.getLinkID())+"\"/>");
    else
      print("<text:bookmark-end text:name=\"" + idStr(c.getLinkID())+"\"/>");
  }

  private void printLinkURI(LinkURI c)
  {
    if(c.getLinkType() == 0)
    {
        String target = c.getTarget();
        String uri = c.getURI();
        // Both the URI and the target are escaped because they go into attribute values. A target
        // switches the link to open in the named frame.
        String href = (uri == null) ? null : XMLEscape.escape(uri);
        if(target == null)
            print("<text:a xlink:type=\"simple\" xlink:href=\"" + href + "\">");
        else
            print("<text:a xlink:type=\"simple\" xlink:href=\"" + href + "\" office:target-frame-name=\"" + XMLEscape.escape(target) + "\" xlink:show=\"replace\">");
    }
    else
      print("</text:a>");
  }

  private void printPageRef(PageRef c)
  {
    // The reference resolves to the page of the bookmark written by printLinkDest with the same
    // ID. The "1" is only placeholder text.
    String linkID = idStr(c.getLinkID());

    Font font = c.getFont();
    String style = getTextStyle(font);
    String sname = mStyles.addTextStyle(style);

    print("<text:span text:style-name=\"" + sname + "\">");
    print("<text:bookmark-ref text:reference-format=\"page\" text:ref-name=\"" +
        linkID + "\">1</text:bookmark-ref>");
    print("</text:span>");
  }

  private void printImage(Image image)
  {
    // Loads from the URI when one is present and otherwise from the inline data. If loading fails,
    // the method logs and returns, writing nothing to the zip, the manifest or the stream.
    ImageReader reader = new ImageReader();
    boolean loaded = false;

    if(image.getURI() != null)
      loaded = reader.load(image.getURI());
    else
      loaded = reader.load(image.getData());

    if(!loaded)
    {
      Logger.log("Failed to load image", 5);
      return;
    }

    byte[] data = reader.getBytes();
    String mediaType;
    String ext;
    // The format code chooses the MIME type and the file extension. An unknown format returns
    // before any image count is used, so it leaves no gap in the picture numbering.
    switch(reader.getFormat())
    {
    case 0:
      mediaType = "image/jpeg";
      ext = ".jpg";
      break;

    case 1:
      mediaType = "image/gif";
      ext = ".gif";
      break;

    case 2:
      mediaType = "image/png";
      ext = ".png";
      break;
    
    case 3:
      // BMP is stored as PNG
      data = ImageConverter.bmp2png(data);
      mediaType = "image/png";
      ext = ".png";
      break;

    default:
      Logger.log("RTFGenerator: Unsupported image format.", 5);
      return;
    }

    // Names start at 0, giving "0.jpg", "1.png" and so on under Pictures/. Because the count is
    // per instance, names stay unique only within one ParagraphRender writing to the zip.
    String imageName = mImageCount + ext;
    mImageCount++;

    String fullPath = "Pictures/" + imageName;

    try
    {
      mZipOut.putNextEntry(new ZipEntry(fullPath));
      mZipOut.write(data);
      mZipOut.closeEntry();
    }
    catch(IOException e)
    {
      Logger.log(e);
    }

    // The manifest entry is added even when writing the zip entry threw and was only logged.
    mManifestXml.addFileEntry(mediaType, fullPath);

    float destW = image.getDestinationWidth();
    float destH = image.getDestinationHeight();
    int xres = reader.getXResolution();
    int yres = reader.getYResolution();

    // If either destination dimension is negative, both are recomputed from the pixel size at 72
    // points per inch. An unknown resolution defaults to 96 dpi, so a 192-pixel-wide image becomes
    // 192/96*72 = 144pt.
    if(destW<0 || destH<0)
    {
      int w = reader.getWidth();
      int h = reader.getHeight();

      if(xres == -1)
        xres = 96;

      if(yres == -1)
        yres = 96;

      destW = ((float)w/xres)*72;
      destH = ((float)h/yres)*72;
    }

    StringBuffer style = new StringBuffer();
    style.append("<style:graphic-properties");
    style.append(" style:vertical-pos=\"top\"");
    style.append(" style:vertical-rel=\"baseline\"");
    style.append(" style:horizontal-pos=\"center\"");
    style.append(" style:horizontal-rel=\"paragraph\"");
    style.append(" style:mirror=\"none\"");
    style.append(" fo:clip=\"rect(0pt, 0pt, 0pt, 0pt)\"");
    style.append(" draw:luminance=\"0%\"");
    style.append(" draw:contrast=\"0%\"");
    style.append(" draw:red=\"0%\"");
    style.append(" draw:green=\"0%\"");
    style.append(" draw:blue=\"0%\"");
    style.append(" draw:gamma=\"100%\"");
    style.append(" draw:color-inversion=\"false\"");
    style.append(" draw:image-opacity=\"100%\"");
    style.append(" draw:color-mode=\"standard\"");

    // The image border maps start to left and end to right, with no check for a right-to-left
    // locale.
    FlowGenBorder bor = image.getBorder();
    if(bor != null)
    {
        printBorderString("top", bor.getTopBorderType(),
                bor.getTopBorderWidth(), bor.getTopBorderColor(), style);
        printBorderString("bottom", bor.getBottomBorderType(),
                bor.getBottomBorderWidth(), bor.getBottomBorderColor(), style);
        printBorderString("left", bor.getStartBorderType(),
                bor.getStartBorderWidth(), bor.getStartBorderColor(), style);
        printBorderString("right", bor.getEndBorderType(),
                bor.getEndBorderWidth(), bor.getEndBorderColor(), style);
    }


    style.append("/>");

    String sname = mStyles.addGraphicStyle(style.toString());
    // The frame is named after the already incremented count, so the picture "0.jpg" sits in the
    // frame "graphics1". The frame is anchored as a character, so it flows inline with the text.
    print("<draw:frame draw:style-name=\""+sname+"\""+
        " draw:name=\"graphics" + mImageCount + "\" text:anchor-type=\"as-char\" " +
        "svg:width=\"" + destW + "pt\" svg:height=\"" + destH + "pt\" " +
        "draw:z-index=\"0\">");
    print("<draw:image xlink:href=\"" + fullPath + "\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\"/>");
    print("</draw:frame>");
  }


  /**
   * Appends border attributes to the supplied buffer. A negative width means no border, and a
   * colour of -1 is replaced by 0. Styles 8 and 13 become a double line whose three parts each
   * take a third of the width: a width of 3pt gives "1.0pt 1.0pt 1.0pt" and "3.0pt double". The
   * listed single styles all become "solid", and any other style writes nothing.
   */
  private void printBorderString(String location, int style, float width,
          int color, StringBuffer pPr)
  {
          if(width < 0) return;
          if(color == -1) color = 0;
          String colStr = Color.toHexString(color);
          switch(style)
          {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 9:
          case 10:
          case 11:
          case 12:
              pPr.append(" fo:border-"+location+"=\""+f2s(width)+"pt solid #"+colStr+"\"");
              break;
              
          case 8:
          case 13:
        	  String w = f2s(width / 3);
        	  pPr.append(" style:border-line-width-"+location+"=\""+ w +"pt "+ w +"pt "+ w +"pt\"");
              pPr.append(" fo:border-"+location+"=\""+f2s(width)+"pt double #"+colStr+"\"");
        	  break;

          default: break;
          }
  }

  /**
   * Builds the paragraph style from spacing, margins, borders, alignment, background, keep flags
   * and tab stops, then writes the text:p and its chunks. Zero values for spacing, margins and
   * indent are left out, so the defaults apply.
   */
  public void render(Paragraph para, PageStatus pageStatus)
  {
    float spaceBefore = para.getSpaceBefore();
    float spaceAfter = para.getSpaceAfter();
    float startMargin = para.getStartMargin();
    float endMargin = para.getEndMargin();
    float firstLineIndent = para.getFirstLineIndent();
    para.getLineHeight();
    para.getLineLineSpacingType();
    int bgColor = para.getBackgroundColor();
    int align = para.getAlignment();
    boolean keepTogether = para.getKeepTogether();
    boolean keepWithNext = para.getKeepWithNext();
    Vector contents = para.getContents();

    StringBuffer pPr = new StringBuffer();
    String masterPageName = null; 
    // Without page status there is no master page and no page break.
    Boolean breakBefore = false;

    if(pageStatus != null)
    {
      masterPageName = pageStatus.getMasterPageName();
      breakBefore = pageStatus.getBreakBefore();
    }

    // The style string begins with attributes for the enclosing element and the ">" that closes
    // its start tag. The master-page attribute must therefore come before the
    // style:paragraph-properties child that follows.
    if(masterPageName != null)
      pPr.append(" style:master-page-name=\"" + masterPageName + "\">");
    else
      pPr.append(">");

    pPr.append("<style:paragraph-properties");
    if(breakBefore)
      pPr.append(" fo:break-before=\"page\"");

    // Borders are collected in a separate buffer, so join-border is added only when at least one
    // side actually produced an attribute.
    StringBuffer bPr = new StringBuffer();
    printBorderString("top", para.getTopBorderType(),
            para.getTopBorderWidth(), para.getTopBorderColor(), bPr);
    printBorderString("bottom", para.getBottomBorderType(),
            para.getBottomBorderWidth(), para.getBottomBorderColor(), bPr);
    printBorderString("left", para.getStartBorderType(),
            para.getStartBorderWidth(), para.getStartBorderColor(), bPr);
    printBorderString("right", para.getEndBorderType(),
            para.getEndBorderWidth(), para.getEndBorderColor(), bPr);
    if(bPr.length() != 0)
    {
        pPr.append(bPr.toString());
        pPr.append(" style:join-border=\"false\"");
    }

    if(spaceBefore != 0f)
      pPr.append(" fo:margin-top=\"" + spaceBefore + "pt\"");
    if(spaceAfter != 0f)
      pPr.append(" fo:margin-bottom=\"" + spaceAfter + "pt\"");
    
    if(firstLineIndent != 0f)
        pPr.append(" fo:text-indent=\""+firstLineIndent+"pt\"");
    
    if(startMargin != 0f)
      pPr.append(" fo:margin-left=\"" + startMargin + "pt\"");

    if(endMargin != 0f)
      pPr.append(" fo:margin-right=\"" + endMargin + "pt\"");

    switch(align)
    {
    case 0:
      pPr.append(" fo:text-align=\"start\"");
      break;

    case 1:
      pPr.append(" fo:text-align=\"end\"");
      break;

    case 2:
      pPr.append(" fo:text-align=\"center\"");
      break;

    case 3:
      pPr.append(" fo:text-align=\"end\"");
      break;

    case 4:
      pPr.append(" fo:text-align=\"justify\"");
      break;
    }

    // Only non-negative colours are written, so -1 leaves the background unset.
    if(bgColor >= 0)
    {
      String colStr = Color.toHexString(bgColor);
      pPr.append(" fo:background-color=\"#" + colStr + "\"");
    }

    if(keepWithNext)
      pPr.append(" fo:keep-with-next=\"always\"");
    if(keepTogether)
      pPr.append(" fo:keep-together=\"always\"");

    if(para.isBlank())
    {
    }

    StringBuffer tPr = new StringBuffer();
    float[] tabStops = para.getTabStops();
    int[] tabStopTypes = para.getTabStopTypes();
    int[] tabStopStyles = para.getTabStopStyles();
    // The type and style arrays are read by the same index as tabStops, so they must be at least
    // as long. Positions are truncated to two decimals by f2s.
    if(tabStops != null)
    {
      for(int index=0; index<tabStops.length; ++index)
      {
        tPr.append("<style:tab-stop style:position=\"" + f2s(tabStops[index])+"pt\"");

        switch(tabStopStyles[index])
        {
        case 1:
          tPr.append(" style:leader-style=\"dotted\" style:leader-text=\".\"");
          break;

        case 2:
          tPr.append(" style:leader-style=\"solid\" style:leader-text=\"_\"");
          break;
        }

        switch(tabStopTypes[index])
        {
        case 1:
          tPr.append(" style:type=\"center\"");
          break;

        case 2:
          tPr.append(" style:type=\"right\"");
          break;

        case 3:
          tPr.append(" style:type=\"char\" style:char=\".\"");
          break;
        }

        tPr.append("/>");
      }
    }

    // No explicit tab stops: add a default dotted one if the paragraph has a leader
    if(tPr.length() == 0)
      checkLeader(contents, tPr);

    // When there are tab stops, paragraph-properties needs a separate closing tag to hold the
    // style:tab-stops child. Otherwise it is closed as an empty element.
    if(tPr.length() > 0)
    {
      pPr.append(">");
      pPr.append("<style:tab-stops>");
      pPr.append(tPr.toString());
      pPr.append("</style:tab-stops>");
      pPr.append("</style:paragraph-properties>");
    }
    else
      pPr.append("/>");
    String sname = mStyles.addParaStyle(pPr.toString());

    print("<text:p text:style-name=\"" + sname + "\">");

    for(int i=0; i<contents.size(); ++i)
    {
      Chunk c = (Chunk)contents.elementAt(i);
      printChunk(c);
    }

    println("</text:p>");
  }

  /**
   * Adds at most one dotted tab stop at 300pt, and only if some chunk has the leader type code 2.
   * The search stops at the first leader found.
   */
  private void checkLeader(Vector contents, StringBuffer tPr)
  {
      for(int i=0; i<contents.size(); ++i)
      {
          Chunk c = (Chunk)contents.elementAt(i);
          if(c.getType() == 2)
          {
              tPr.append("<style:tab-stop style:position=\"300.00pt\" style:leader-style=\"dotted\" style:leader-text=\".\"/>");
              return;
          }
      }
  }

  /**
   * A reduced form of render for list items. Only the list style, master page, page break,
   * alignment and keep flags go into the style; spacing, margins, borders, background and tab
   * stops are ignored.
   */
  public void renderInList(Paragraph para, PageStatus pageStatus,
    String listStyleName)
  {
    Vector contents = para.getContents();

    StringBuffer pPr = new StringBuffer();
    // The list style name is written unescaped before the ">" that ends the enclosing tag, just as
    // the master-page name is.
    pPr.append(" style:list-style-name=\""+ listStyleName+"\"");

    String masterPageName = null;
    Boolean breakBefore = false;

    if(pageStatus != null)
    {
      masterPageName = pageStatus.getMasterPageName();
      breakBefore = pageStatus.getBreakBefore();
    }

    if(masterPageName != null)
      pPr.append(" style:master-page-name=\"" + masterPageName + "\">");
    else
      pPr.append(">");

    pPr.append("<style:paragraph-properties");
    if(breakBefore)
      pPr.append(" fo:break-before=\"page\"");

    int align = para.getAlignment();
    switch(align)
    {
    case 0:
      pPr.append(" fo:text-align=\"start\"");
      break;

    case 1:
      pPr.append(" fo:text-align=\"end\"");
      break;

    case 2:
      pPr.append(" fo:text-align=\"center\"");
      break;

    case 3:
      pPr.append(" fo:text-align=\"end\"");
      break;

    case 4:
      pPr.append(" fo:text-align=\"justify\"");
      break;
    }

    boolean keepTogether = para.getKeepTogether();
    boolean keepWithNext = para.getKeepWithNext();
    if (keepWithNext)
      pPr.append(" fo:keep-with-next=\"always\"");
    if (keepTogether)
      pPr.append(" fo:keep-together=\"always\"");

    pPr.append("/>");

    String sname = mStyles.addParaStyle(pPr.toString());

    print("<text:p text:style-name=\"" + sname + "\">");
    for(int i=0; i<contents.size(); ++i)
    {
      Chunk c = (Chunk)contents.elementAt(i);
      printChunk(c);
    }

    println("</text:p>");
  }

  public void renderBlankPara()
  {
    print("<text:p/>");
  }
}
