/*
 * Writes one XSL-FO external-graphic element for a dynamic image template into the reporting
 * service's shared writer. Width and height always come from the template. The src is either the
 * template's fixed external URL or the image field's value at the first filtered row, and in the
 * data-bound case the alt-text field's value is written as xdofo:alt. When a data-bound image has
 * no filtered indices, only width and height are written. Errors are logged and rethrown as
 * XDODmsException, and a finally block closes the element if an exception left it open.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.mobile.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;

public class DynamicImageRenderer extends FoViewRenderer {
    
    BusinessContext mBusinessContext = null;
    DynamicImageTemplate mImageTemplate = null;
    ICompositeFieldView mCompositeFieldView = null;
    
    /**
     * Both field bindings are read once from the template in the constructor and reused on every
     * render.
     */
    private String mImageDataField = "";
    private String mAltTextDataField = "";
    
    public DynamicImageRenderer(DynamicImageTemplate template, FoDocumentRenderer owner) {
        
        super(template, owner);
        
        mImageTemplate = template;
        mBusinessContext = mOwner.getBusinessContext();
        
        // The owner's data view is assumed to be a composite field view; otherwise this cast
        // throws ClassCastException.
        mCompositeFieldView  = (ICompositeFieldView) mDataView;
        
        mImageDataField = mImageTemplate.getImageDataField();
        mAltTextDataField = mImageTemplate.getAltTextDataField();
    }

    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException {

        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        // The view is repopulated with no context before the filtered indices are read, so they
        // reflect the current data.
        mCompositeFieldView.populateView(null);
        List<Integer> filteredIndices = mCompositeFieldView.getFilteredIndices();
        
        XMLStreamWriter xsw = mReportingService.getXmlStreamWriter();
        // Tracks whether the element still needs closing in finally. It is cleared after the
        // normal close so the element is not closed twice.
        boolean elementOpen = false;
        
        try {
            xsw.writeStartElement("http://www.w3.org/1999/XSL/Format", "external-graphic");
            elementOpen = true;
            
            String w = mImageTemplate.getWidth();
            String h = mImageTemplate.getHeight();
            
            xsw.writeAttribute("width", w);
            xsw.writeAttribute("height", h);
            
            if (mImageTemplate.isExternalUrl()) {
            
                String externalUrl = mImageTemplate.getExternalGraphicUrl();
                // The URL is wrapped in FO url() syntax, so img/a.png becomes url('img/a.png').
                xsw.writeAttribute("src", "url('" +externalUrl+ "')");
                
            } else {
            
                IDataFieldView dfv1 = mCompositeFieldView.getDataFieldView(mImageDataField);
                IDataFieldView dfv2 = mCompositeFieldView.getDataFieldView(mAltTextDataField);
                
                // Without filtered rows, no src and no xdofo:alt attribute is written.
                if ((filteredIndices != null) && (filteredIndices.size() > 0)) {
                    
                    Integer idx = filteredIndices.get(0);
                    
                    String imgUrl = dfv1.isEmptyOrNull(idx) ? "" : dfv1.getString(idx);
                    String altUrl = dfv2.isEmptyOrNull(idx) ? "" : dfv2.getString(idx);

                    xsw.writeAttribute("src", "url('" +imgUrl+ "')");
                    xsw.writeAttribute("xdofo:alt", altUrl);
                }
            }
            
            xsw.writeEndElement();
            elementOpen = false;
            
        } catch (XMLStreamException e) {
            sLog.warning("Render this text box failed!");
            throw new XDODmsException("Render this text box failed!", e);
        } catch (Exception e) {
            sLog.warning("Render this text box failed unexpectedly!");
            throw new XDODmsException("Render this text box failed unexpectedly!", e);
        } finally {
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
