/*
 * Renders a chart into the main FO output as an fo:block that holds an fo:instream-foreign-object.
 * An interactive chart renderer first writes an interim graph XML into an in-memory buffer through
 * its own writer. DVTGauge or DVTGraph then draws that XML at the template's FO width and height,
 * with SVG requested for PDF and PDFZ output and PNG for other formats. The foreign object's
 * content type, size, CSS and alt-text attributes go on the main writer before any image content,
 * and the object and block are closed last. XML and drawing errors are printed and not rethrown,
 * so output continues with whatever was written.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.mobile.dms.api.internal.ChartTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IChartView;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.IViewAccessor;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.XMLStreamWriterWrapper;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;
import oracle.xdo.template.mobile.dms.util.DMSXmlUtil;
import oracle.xdo.template.rtf.img.dvt.DVTGauge;
import oracle.xdo.template.rtf.img.dvt.DVTGraph;

/**
 * Renderer for chart as an object section
 */

public class FoChartRenderer extends FoViewRenderer {

    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");

    public static final float CHART_DPI_RATIO = 4.f / 3.f;

    boolean bInShape = false;
    /**
     * This initial value is always replaced in the constructor according to the output format.
     */
    String mContentType = "image/svg+xml";
    /**
     * Passed unchanged to the drawing call as its output type.
     */
    String mOutputType = "application/pdf";
    IChartView mChartView = null;
    
    public FoChartRenderer(ChartTemplate xptChart, FoDocumentRenderer owner) {

        super(xptChart, owner);

        mChartView = (IChartView)mDataView;
        
        IData.FORMAT outFormat = mReportingService.getOutputFormat();
        // SVG is embedded for PDF and PDFZ output; every other format gets PNG.
        if (outFormat == IData.FORMAT.PDF || outFormat == IData.FORMAT.PDFZ) {
            mContentType = "image/svg+xml";
        } else {
            mContentType = "image/png";
        }
    }
    

    
    /**
     * Writes the chart as an instream foreign object inside an FO block.
     *
     * @param viewAccessor Current view accessor
     * @throws XDODmsException When rendering the chart fails
     */
    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException {
        
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        
        ChartTemplate xptChart = (ChartTemplate) mTemplate;

        ChartRenderer chartRenderer = new InteractiveChartRenderer(mChartView, xptChart);
        
        XMLStreamWriter xsw =  null;
        
        // The interim graph XML is buffered in memory on its own writer, so it never goes into the
        // FO output directly.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        xsw = DMSXmlUtil.createXmlStreamWriter(out, false);
        
        chartRenderer.setXmlStreamWriter(xsw);

        XMLStreamWriter mainWriter = mOwner.getXmlStreamWriter();
       
        String imageWidth = xptChart.getFoImageWidth();
        String imageHeight = xptChart.getFoImageHeight();

        // The sizes must be plain integers. A value such as "300px" throws NumberFormatException
        // before anything has been written.
        int w = Integer.valueOf(imageWidth).intValue();
        int h = Integer.valueOf(imageHeight).intValue();

        try {

            mainWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");

            mainWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "instream-foreign-object");
            mainWriter.writeAttribute("content-type", mContentType);
            mainWriter.writeAttribute("width", "" + w);
            mainWriter.writeAttribute("height", "" + h);

            // Add custom CSS attributes
            Map<String, String> graphCSS = xptChart.getCSSAttributes();
            // Each template CSS entry becomes an attribute of the foreign object, and
            // length-valued properties are converted with convertCompoundMeasure first.
            for ( Map.Entry<String, String> ent : graphCSS.entrySet()) {
                String k = ent.getKey();
                String v = ent.getValue();
                if (DMSDataUtil.hasLengthProperty(k)) {
                    v = DMSDataUtil.convertCompoundMeasure(v);
                }
                mainWriter.writeAttribute(k,v);
            }

        } catch (XMLStreamException e1) {
            e1.printStackTrace();
        }

        // The interim renderer's three phases run in order with no context, and all of their
        // output goes to the in-memory buffer.
        chartRenderer.preRender(null);

        // Start outputting the interim graph file
        chartRenderer.render(null);
        
        chartRenderer.postRender(null);

        String graphXml = null;
        Properties props = mReportingService.getProperties();
        Locale loc = mTemplate.getLocale();

        // Draw the image from the interim graph xml
        String outputStr = "";
        
        try {
            
            // The buffered bytes are decoded as UTF-8 to get the graph XML string that the drawing
            // classes take.
            graphXml = out.toString("UTF-8");
            
            // Gauges and graphs use different drawing classes but receive the same arguments.
            if (xptChart.isGauge()) {
                
                DVTGauge g = new DVTGauge();
                
                outputStr = g.draw(graphXml, w, h, false, mContentType, mOutputType, props, loc);

            } else {
                
                DVTGraph g = new DVTGraph();
                
                outputStr = g.draw(graphXml, w, h, false, mContentType, mOutputType, props, loc);
                
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }

        
        try {
        
            String altText = xptChart.getAltText();
            // A missing or empty alt text falls back to the literal "Alt Text".
            if (altText == null || altText.isEmpty()) {
                altText = "Alt Text";
            }
            // This still attaches to the open foreign-object element because nothing has been
            // written to the main writer since its other attributes.
            mainWriter.writeAttribute("xdofo:alt", altText);
            
            // PNG output is written as escaped character data. SVG output is inserted as a raw XML
            // fragment only when the main writer is an XMLStreamWriterWrapper; otherwise no image
            // content is written.
            if (mContentType.equals("image/png")) {
                
            	mainWriter.writeCharacters(outputStr);
            	
            } else if (mainWriter instanceof XMLStreamWriterWrapper) {
                
            	XMLStreamWriterWrapper xswWrapper = (XMLStreamWriterWrapper) mainWriter;
            	
            	xswWrapper.writeXmlFragment(outputStr);
            }
            
            // Close the foreign object and the block
            mainWriter.writeEndElement();
            // Closes the fo:block opened before the foreign object.
            mainWriter.writeEndElement();
            
        } catch (XMLStreamException e) {
            
            e.printStackTrace();
        }
    }
}
