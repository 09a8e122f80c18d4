/*
 * Writes an image layout item as one XSL-FO external-graphic element through the inherited stream
 * writer. The image bytes go inline as a base64 data URI, so the output needs no separate image
 * file. Width and height attributes appear only when the template sets them. An XML writing error
 * becomes an XDODmsException that carries the image's ID.
 */
package oracle.xdo.template.online.dms.service.render;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.ImageTemplate;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;

/**
 * Renders a static image of a layout as an FO external graphic with its data inline.
 */
public class ImageRenderer
    extends FoRenderer
{
    ImageTemplate mImageTemplate;

    public ImageRenderer(ImageTemplate template, FoDocumentRenderer owner)
    {
        super(template, owner);
        mImageTemplate = template;
    }

    void render(IViewAccessor viewAccessor) throws XDODmsException
    {
        try
        {
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "external-graphic");
            if (mImageTemplate.getWidth() != null)
            {
                mXmlStreamWriter.writeAttribute("content-width", mImageTemplate.getWidth());
            }
            if (mImageTemplate.getHeight() != null)
            {
                mXmlStreamWriter.writeAttribute("content-height", mImageTemplate.getHeight());
            }
            // The src value has the form url('data:<content type>;base64,<data>'). For a content
            // type of image/png it starts with url('data:image/png;base64,.
            mXmlStreamWriter.writeAttribute("src", "url('data:" + mImageTemplate.getContentType() + ";base64," +
                                                   mImageTemplate.getBase64ImageData() + "')");
            mXmlStreamWriter.writeEndElement();
        }
        catch (XMLStreamException e)
        {
            throw new XDODmsException("Rendering the image " + mImageTemplate.getId() + " failed", e);
        }
    }
}
