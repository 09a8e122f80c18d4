/*
 * Renders a layout grid template as an XSL-FO table wrapped in a block, writing through the
 * inherited stream writer. Column widths become table-column elements in list order. Each row list
 * becomes a table-row, and each cell wraps its child templates' output, produced by
 * renderChildTemplates, in its own block.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.List;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.internal.LayoutGridCellTemplate;
import oracle.xdo.template.online.dms.api.internal.LayoutGridTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;

public class LayoutGridRenderer extends FoViewRenderer {
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");	
	LayoutGridTemplate mLayoutGridTemplate = null;
	
	public LayoutGridRenderer(Template t, FoDocumentRenderer owner) {
		super(t, owner);
		// The cast requires the template to be a LayoutGridTemplate; any other Template fails here
		// with ClassCastException.
		mLayoutGridTemplate = (LayoutGridTemplate)t;
	}
	
	@Override	
	void render(IViewAccessor viewAccessor) throws XDODmsException {
		XMLStreamWriter xsw = mXmlStreamWriter;
		try {
			xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");

			xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
			// Table properties are written straight after the table start tag, since StAX lets
			// attributes follow only a start element with no child yet.
			writeFoProperties(mTemplate);
			
			
			//render column widths
			List<String> colWidths = mLayoutGridTemplate.getGridColumnWidths();
			for(String w : colWidths) {
				xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
				xsw.writeAttribute("column-width", w);
				xsw.writeEndElement();
			}

			xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-body");
			{
				List<List<LayoutGridCellTemplate>> rows = mLayoutGridTemplate.getGridCellRows();
				for (List<LayoutGridCellTemplate> row : rows) {
					xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
					for (LayoutGridCellTemplate cell : row) {
						//render the cell
						xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
						{
							// Cell properties and span attributes go before the inner block
							// starts, because once a child element is open no attribute can be
							// added to the cell.
							writeFoProperties(cell);
							
							int cspan = cell.getColumnSpan();
							// A span of 1 or less writes nothing and leaves the FO default of one;
							// a cell with column span 3 gets number-columns-spanned="3".
							if ( cspan > 1 ) {
								xsw.writeAttribute("number-columns-spanned", String.valueOf(cspan));
							}
							
							int rspan = cell.getRowSpan();
							if ( rspan > 1 ) {
								xsw.writeAttribute("number-rows-spanned", String.valueOf(rspan));
							}
							
							xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
							renderChildTemplates(cell, viewAccessor);
							xsw.writeEndElement();
						}
						xsw.writeEndElement();
					}

					//end table row
					xsw.writeEndElement();
				}
			}
			//end table body
			xsw.writeEndElement();

			//end table
			xsw.writeEndElement();
			
			//end block
			xsw.writeEndElement();
		} catch (XMLStreamException e) {
			// XML errors are printed, not rethrown, so the caller sees a normal return.
			e.printStackTrace();
		}
	}

}
