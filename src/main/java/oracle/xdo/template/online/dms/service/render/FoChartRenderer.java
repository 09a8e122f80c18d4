/*
 * Embeds a chart in XSL-FO output. render opens an fo:block and an fo:instream-foreign-object on
 * the owner's writer and renders the chart's XML into an in-memory buffer through an
 * InteractiveChartRenderer. It then converts that XML with DVTGauge or DVTGraph into SVG or PNG
 * and writes the result inside the object. The content type is chosen once, in the constructor,
 * from the output format and the html-use-svg property.
 */
package oracle.xdo.template.online.dms.service.render;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.IChartView;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.XMLStreamWriterWrapper;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xdo.template.rtf.img.dvt.DVTGauge;
import oracle.xdo.template.rtf.img.dvt.DVTGraph;

public class FoChartRenderer extends FoViewRenderer {
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");

    public static final float CHART_DPI_RATIO = 1.3333334F;
    boolean bInShape = false;
  
    String mContentType = "image/svg+xml";
    /**
     * Passed as the output type to every DVT draw call.
     */
    String mOutputType = "application/pdf";
    
    IChartView mChartView = null;
    
  
    public FoChartRenderer(ChartTemplate xptChart, FoDocumentRenderer owner) 
    {
        super(xptChart, owner);
        
        // The cast assumes the base class built a chart view for this template.
        mChartView = (IChartView) mDataView;
        
        // SVG for PDF output, and for HTML/MHTML/FO output when html-use-svg is set; PNG otherwise
        Properties props = mReportingService.getProperties();
        IData.FORMAT outFormat = mReportingService.getOutputFormat();
        // For example, PDF always gets SVG, HTML gets SVG only when html-use-svg is "true" in any
        // letter case, and any other format gets PNG.
        if ( outFormat == IData.FORMAT.PDF || outFormat == IData.FORMAT.PDFZ ||
            ( ( outFormat == IData.FORMAT.HTML || outFormat == IData.FORMAT.MHTML || outFormat == IData.FORMAT.FO) && 
                "true".equalsIgnoreCase(props.getProperty("html-use-svg")) ) )
        {
            mContentType = "image/svg+xml";
        } else 
        {
            mContentType = "image/png";
        }
    }

   
    void render(IViewAccessor viewAccessor) throws XDODmsException {        
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        ChartTemplate xptChart = (ChartTemplate) mTemplate;
        ChartRenderer chartRenderer = new InteractiveChartRenderer(mChartView, xptChart);
        XMLStreamWriter xsw =  null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Chart XML goes to the in-memory stream, not to the main output.
		xsw = DMSXmlUtil.createXmlStreamWriter(out, false);

        chartRenderer.setXmlStreamWriter(xsw);
         

        // write <instream-foreign-object>
        XMLStreamWriter mainWriter = mOwner.getXmlStreamWriter();
        String imageWidth = xptChart.getFoImageWidth();
        String imageHeight = xptChart.getFoImageHeight();
            
        // Width and height must be plain integer strings; anything else throws
        // NumberFormatException before any element is written.
        int w = (Integer.valueOf(imageWidth)).intValue();
        int h = (Integer.valueOf(imageHeight)).intValue();
      
        try
        {
            mainWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
            mainWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "instream-foreign-object");
            mainWriter.writeAttribute("content-type", mContentType);

            mainWriter.writeAttribute( "width", String.valueOf(w) );
            mainWriter.writeAttribute( "height", String.valueOf(h) );
           
            Map<String, String> graphCSS = xptChart.getCSSAttributes();
            // Each template CSS entry becomes an attribute of the instream-foreign-object, and
            // length values are converted with convertCompoundMeasure first.
            for(Map.Entry<String, String> ent : graphCSS.entrySet())
            {
    	        String k = ent.getKey();
    	        String v = ent.getValue();
    	        
    	        if( DMSDataUtil.hasLengthProperty(k) )
    	        {
        	        v = DMSDataUtil.convertCompoundMeasure(v);
    	        }
    	        mainWriter.writeAttribute(k, v);
            }
        } catch (XMLStreamException e1)
        {
            // A write error here is printed and rendering continues.
            e1.printStackTrace();
        }

	// the chart XML goes to the in-memory stream writer set above
	chartRenderer.preRender(null);
        // These three calls run in order so that the chart XML is in the buffer before it is
        // decoded below.
        chartRenderer.render(null);
        chartRenderer.postRender(null);
       
        String graphXml = null;
        
        Properties props = mReportingService.getProperties();
        Locale loc = mTemplate.getLocale();
        String outputStr = "";
        try {
            // The buffer is decoded as UTF-8 and handed to the DVT draw call.
            graphXml = out.toString("UTF-8");
                
            // Gauges and other charts go to different DVT classes, which both get the same size,
            // content type, properties and template locale.
            if (xptChart.isGauge()) {    
                
                DVTGauge g = new DVTGauge();
                outputStr = g.draw(graphXml, w, h, false, mContentType,
                                   mOutputType, props, loc);
            } else {
                    DVTGraph g = new DVTGraph();
                    outputStr = g.draw(graphXml, w, h, false, mContentType,
                                   mOutputType, props, loc);
                    
            }
                
        }catch(Exception e)
        {
            // On any failure outputStr stays empty, and the elements are still closed below.
            e.printStackTrace();
        }
        
        try {
            String altText = xptChart.getAltText();
            // A null or empty alt text is replaced by the fixed text "Alt Text".
            if( altText == null || altText.isEmpty() ) {
            		altText = "Alt Text";
            }
            // This is still an attribute of instream-foreign-object, because nothing has been
            // written inside it yet.
            mainWriter.writeAttribute("xdofo:alt", altText);
            
            // PNG output is written as characters, SVG output as an XML fragment
            if( mContentType.equals("image/png") )
            {
                mainWriter.writeCharacters(outputStr);
               
            } else 
            {
                	// SVG is inserted as markup only through XMLStreamWriterWrapper; with any
                	// other writer the object gets no content.
                	if( mainWriter instanceof XMLStreamWriterWrapper )
               {
                	    XMLStreamWriterWrapper xswWrapper = (XMLStreamWriterWrapper) mainWriter;
                	    xswWrapper.writeXmlFragment(outputStr);
               } 
               
                
            }
            // Closes instream-foreign-object and then block, matching the two start elements
            // above.
            mainWriter.writeEndElement();
            mainWriter.writeEndElement();
	} catch (XMLStreamException e) {
	    e.printStackTrace();
	}
       
    }
 
}
