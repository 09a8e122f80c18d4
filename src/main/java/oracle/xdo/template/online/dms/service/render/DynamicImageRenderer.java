/*
 * Writes one XSL-FO external-graphic element for a dynamic image into the reporting service's XML
 * writer, sized by the template's width and height. The source is either the template's fixed
 * external URL, or an image URL and alt text read from two data fields of the composite field view
 * at its first filtered record.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.online.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

public class DynamicImageRenderer extends FoViewRenderer {

    
    /**
     * The business context is taken from the owning document renderer.
     */
    BusinessContext mBusinessContext = null;
    
    DynamicImageTemplate mImageTemplate = null;
    
    ICompositeFieldView mCompositeFieldView = null;
	
	private String mImageDataField = "";
	private String mAltTextDataField = "";

	public DynamicImageRenderer(DynamicImageTemplate template, FoDocumentRenderer owner) {
        super(template, owner);
        mImageTemplate = template;
        mBusinessContext = mOwner.getBusinessContext();

        // The cast assumes the data view built by the base class is a composite field view.
        mCompositeFieldView = (ICompositeFieldView) mDataView;
        // Both field names are read from the template once, when the renderer is built.
        mImageDataField = mImageTemplate.getImageDataField();
		mAltTextDataField = mImageTemplate.getAltTextDataField();
    }
    
    /**
     * Writes one fo:external-graphic element. XML and other errors are logged and passed on as an
     * XDODmsException; an element that was already started is still closed in the main writer.
     */
    void render(IViewAccessor viewAccessor) throws XDODmsException {
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        // The view is populated, with no view context, before its filtered indices are read.
        mCompositeFieldView.populateView(null);
        
        List<Integer> filteredIndices = mCompositeFieldView.getFilteredIndices();
        
        XMLStreamWriter xsw = mReportingService.getXmlStreamWriter();
        boolean elementOpen = false;
      
        try {
            xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "external-graphic");
            elementOpen = true;
            String w = mImageTemplate.getWidth();
            String h = mImageTemplate.getHeight();
            
            xsw.writeAttribute("width", w);
            xsw.writeAttribute("height", h);
            
            if( mImageTemplate.isExternalUrl() )  // url('/a.gif')
            {
                String externalUrl = mImageTemplate.getExternalGraphicUrl();
                // The external URL is wrapped in url('...') to form the src value.
                xsw.writeAttribute("src", "url('"+externalUrl+"')");
               
            } else 
            {
                IDataFieldView dfv1 = mCompositeFieldView.getDataFieldView( mImageDataField );
                IDataFieldView dfv2 = mCompositeFieldView.getDataFieldView( mAltTextDataField );
                // With no filtered records, a data-bound image gets only its width and height,
                // with no src or alt attribute.
                if( filteredIndices != null && filteredIndices.size() > 0  )
                {
                    Integer idx =  filteredIndices.get(0);
                    String imgUrl = dfv1.isEmptyOrNull(idx.intValue()) ? "" : dfv1.getString(idx.intValue());
                    String altUrl = dfv2.isEmptyOrNull(idx.intValue()) ? "" : dfv2.getString(idx.intValue());
            
                    xsw.writeAttribute("src", "url('"+imgUrl+"')");
                    // The alt value is written even when it is empty.
                    xsw.writeAttribute("xdofo:alt", altUrl);
                }
            }
            
            xsw.writeEndElement();
            elementOpen = false;
        } catch (XMLStreamException e) {
            sLog.warning("Render this text box failed!");
            throw new XDODmsException("Render this text box failed!", e);
        } catch(Exception e) 
        {
            sLog.warning("Render this text box failed unexpectedly!");
            throw new XDODmsException("Render this text box failed unexpectedly!", e);
        } finally {
            // The element is closed here only when an exception came after it was opened; a
            // failure to close is logged, and the earlier exception still propagates.
            if (elementOpen) {
                try {
                    xsw.writeEndElement();
                } catch (XMLStreamException e) {
                    sLog.warning("Render this text box failed!");
                }
            }
        }
    }
}
