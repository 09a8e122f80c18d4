/*
 * Writes a text box template as XSL-FO through the reporting service's stream writer. render opens
 * an outer fo:block, or fo:inline when the template's display attribute is "inline", then adds the
 * header level and FO properties. It then walks the template's item tree recursively through
 * renderItem. Divs become fo:block, spans fo:inline with preserved spacing, text becomes escaped
 * character data, and objects become FO elements named by their tag. Line breaks become blocks and
 * anchors become fo:basic-link. Stream and other failures are logged and rethrown as
 * XDODmsException carrying the failing item's name.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IReportingService;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.api.internal.TextBoxTemplate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;

public class TextBoxRenderer extends FoRenderer {
  String mTextContent = "";
  TextBoxTemplate mTextBoxTemplate = null;
  boolean bDisplayInline = false;
  
  /**
   * Both constructors read the display attribute and text content the same way and differ only in
   * what the superclass gets; a missing or different display value leaves the box as a block.
   */
  public TextBoxRenderer(Template template, IReportingService reportingService) {
    super(template, reportingService);
    mTextBoxTemplate = (TextBoxTemplate)template;
    if ("inline".equals(mTextBoxTemplate.getAttributes().get("display"))) {
      bDisplayInline = true;
    }
    mTextContent = mTextBoxTemplate.getTextContent();

  }

  public TextBoxRenderer(Template template, FoDocumentRenderer owner) {
    super(template, owner);
    mTextBoxTemplate = (TextBoxTemplate)template;
    if ("inline".equals(mTextBoxTemplate.getAttributes().get("display"))) {
      bDisplayInline = true;
    }
    mTextContent = mTextBoxTemplate.getTextContent();
  }
  
  /**
   * Copies every property verbatim as an attribute, so it must run right after writeStartElement
   * and before any child content is written.
   */
  void renderItemProperties(TextBoxTemplate.Item item, XMLStreamWriter xsw) throws XMLStreamException {
    Map<String, String> props = item.getItemProperties();
    for (Map.Entry<String, String> ent : props.entrySet()) {
      xsw.writeAttribute(ent.getKey(), ent.getValue());
    }
  }
  
  
  /**
   * A null item gets an empty name for error messages and matches no branch, so nothing is
   * written; a div or span whose child list is null is skipped entirely rather than written as an
   * empty element.
   */
  void renderItem(TextBoxTemplate.Item item, XMLStreamWriter xsw) throws XDODmsException {
    String itemName = item != null?item.getItemName():"";
    try {
      if (item instanceof TextBoxTemplate.Div) {
        List<TextBoxTemplate.Item> children = item.getChildItems();
        if (children != null) {
          xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
          renderItemProperties(item, xsw);

          if (children != null) {
            for (TextBoxTemplate.Item child : children) {
              renderItem(child, xsw);
            }
          }
          xsw.writeEndElement();          
        }
      }
      else if (item instanceof TextBoxTemplate.Span) {
        List<TextBoxTemplate.Item> children = item.getChildItems();
        if (children != null) {
          xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
          xsw.writeAttribute("xml:space", "preserve");
          renderItemProperties(item, xsw);
          if (children != null) {
            for (TextBoxTemplate.Item child : children) {
              renderItem(child, xsw);
            }
          }
          xsw.writeEndElement();          
        }
      }
      else if (item instanceof TextBoxTemplate.Text) {
        // writeCharacters escapes markup characters, so text content cannot inject FO elements.
        xsw.writeCharacters(((TextBoxTemplate.Text)item).getTextContent());
      }
      else if (item instanceof TextBoxTemplate.Object) {
        TextBoxTemplate.Object obj = (TextBoxTemplate.Object)item;
        String tag = obj.getFoTagName();
        if (tag != null) {
          // Objects without an FO tag write nothing; date-time objects also get their value as the
          // element's text.
          xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", tag);
          Map<String, String> props = obj.getFoProperties();
          if (props !=null) {
            writeFoProperties(props);
          }
          if(obj.isDateTimeObject()) {
            xsw.writeCharacters(obj.getDatetimeValue());
          }
          xsw.writeEndElement();
        }
      }
      else if (item instanceof TextBoxTemplate.Br) {
        renderSingleLineBreak(xsw, (TextBoxTemplate.Br)item);
      }
      else if (item instanceof TextBoxTemplate.Anchor) {
        TextBoxTemplate.Anchor anchor = (TextBoxTemplate.Anchor)item;
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "basic-link");
        xsw.writeAttribute("external-destination", anchor.getHRef());
        String decoration = anchor.getTextDecoration();
        // A decoration of "none" is left off, and an anchor with no child list shows its own text
        // content instead.
        if (decoration != null && !decoration.equals("none")) {
          xsw.writeAttribute("text-decoration", decoration);
        }
        List<TextBoxTemplate.Item> children = item.getChildItems();
        if (children != null) {
          for (TextBoxTemplate.Item child : children) {
            renderItem(child, xsw);
          }
        }
        else {
          xsw.writeCharacters(anchor.getTextContent());
        }
        xsw.writeEndElement();
      }
    }
    catch (XMLStreamException e) {
      String errLog = "Failed in rendering text item: " +itemName;
      sLog.warning(errLog);
      throw new XDODmsException(errLog, e);
    }
    catch (Exception ex) {
      String errLog = "Unexpected failure in rendering text item: " +itemName;
      sLog.warning(errLog);
      throw new XDODmsException(errLog, ex);
    }
  }
  
  /**
   * Every break writes a block. A break that is first among its siblings or follows another break
   * also gets a preserved single space, so it yields a visible empty line. For example, text
   * followed by two breaks gives an empty block that ends the text line, then a block with a space
   * that shows a blank line.
   */
  void renderSingleLineBreak(XMLStreamWriter xsw, TextBoxTemplate.Br br) throws XMLStreamException {
    xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
    TextBoxTemplate.Item sibling = br.getPreviousSibling();
    if (br.getSiblingsRank()==0 || sibling instanceof TextBoxTemplate.Br) {
      xsw.writeAttribute("linefeed-treatment", "preserve");
      xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
      xsw.writeAttribute("xml:space", "preserve");
      xsw.writeCharacters(" ");
      xsw.writeEndElement();
    }
    xsw.writeEndElement();          
  }


  @Override
  void render(IViewAccessor viewAccessor) throws XDODmsException {
    // The outer element gets linefeed-treatment before the template attributes so it is always
    // present; if any item fails, the outer element is left open and the error is logged and
    // wrapped.
    XMLStreamWriter xsw = mReportingService.getXmlStreamWriter();
    try {
      String tag = bDisplayInline?"inline":"block";
      xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", tag);
      xsw.writeAttribute("linefeed-treatment", "preserve");

      Map<String, String> attrs = mTemplate.getAttributes();
      String xdofo_header_level = attrs.get("headerLevel");
      xsw.writeAttribute("xdofo:header-level", xdofo_header_level);

      writeFoProperties(attrs);
      List<TextBoxTemplate.Item> txtItems = mTextBoxTemplate.getTextBoxItems();
      if (txtItems != null) {
        for (TextBoxTemplate.Item item : txtItems) {
          renderItem(item, xsw);
        }
      }
      xsw.writeEndElement();
    }
    catch (XMLStreamException e) {
      sLog.warning("Render this text box failed!");
      throw new XDODmsException("Render this text box failed!", e);
    }
    catch (Exception e) {
      sLog.warning("Render this text box failed unexpectedly!");
      throw new XDODmsException("Render this text box failed unexpectedly!", e);
    }
  }
}
