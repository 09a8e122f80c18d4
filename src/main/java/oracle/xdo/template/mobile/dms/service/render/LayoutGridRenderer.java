/*
 * Writes a layout grid template as an XSL-FO table into the XML writer shared through
 * FoViewRenderer. Each column width becomes a table-column entry, and each template row becomes a
 * table-row. Each cell's child templates are rendered inside a block within its table-cell, and
 * the whole table is wrapped in an outer block.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.List;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.internal.LayoutGridCellTemplate;
import oracle.xdo.template.mobile.dms.api.internal.LayoutGridTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;

public class LayoutGridRenderer extends FoViewRenderer
{
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");

  LayoutGridTemplate mLayoutGridTemplate = null;
  
  public LayoutGridRenderer(Template template, FoDocumentRenderer owner)
  {
    super(template, owner);
    mLayoutGridTemplate = (LayoutGridTemplate)template;
  }
  
  @Override
  void render(IViewAccessor viewAccessor) throws XDODmsException
  {
    XMLStreamWriter xsw = mXmlStreamWriter;
    try
    {
      xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
      xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
      // FO properties go on the table right after it opens, because StAX attributes must be
      // written before any child element.
      writeFoProperties(mTemplate);
      
      List<String> colWidths = mLayoutGridTemplate.getGridColumnWidths();
      for (String columnWidth:colWidths) 
      {
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
        xsw.writeAttribute("column-width", columnWidth);
        xsw.writeEndElement();
      }
      xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-body");
      List<List<LayoutGridCellTemplate>> rows = mLayoutGridTemplate.getGridCellRows();
      
      for (List<LayoutGridCellTemplate> row:rows)
      {
        xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
        for (LayoutGridCellTemplate cell:row) 
        {
          xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
          writeFoProperties(cell);
          // Span attributes are written only for spans above 1, since a span of one row or column
          // is the XSL-FO default.
          int cspan = cell.getColumnSpan();
          if (cspan > 1)
          {
            xsw.writeAttribute("number-columns-spanned", String.valueOf(cspan));  
          }
          int rspan = cell.getRowSpan();
          if (rspan > 1)
          {
            xsw.writeAttribute("number-rows-spanned", String.valueOf(rspan));
          }
          xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
          // Child output lands inside this block, after the cell's properties and spans have
          // already been written as attributes.
          renderChildTemplates(cell, viewAccessor);
          xsw.writeEndElement();
          xsw.writeEndElement();
        }
        xsw.writeEndElement();
      }
      // Closes the table-body, the table and the outer block, in that order.
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndElement();
    }
    catch (XMLStreamException e)
    {
      // The error is printed rather than thrown, so the FO output may be left with unclosed
      // elements.
      e.printStackTrace();
    }
  }
}
