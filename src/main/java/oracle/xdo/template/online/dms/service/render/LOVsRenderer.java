/*
 * Turns a data field's list of values into an XML document of value and formatted-value pairs. The
 * constructor formats every value once and stores each result as a two-member tuple. sort reorders
 * those tuples in place. The render overloads all lead to the window-and-filter writer, which
 * streams an items document to the given stream or to a fixed local file. size reports the tuple
 * count, which callers can use to choose an index window.
 */
package oracle.xdo.template.online.dms.service.render;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

public class LOVsRenderer extends Renderer implements IRenderer {
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");	
	
	IDataFieldView mDataFieldView = null;
	
	//pre-formatted value
	//first element is raw value; second element: formatted value
	List <DataTuple> mFormattedLOVs = null;
	
	public LOVsRenderer(BusinessContext businessContext, IDataFieldView idfv, 
			            DataFormatter df) {	
		super(businessContext);
		
		mDataFieldView = idfv;
		// Tuples follow this set's iteration order, and no other order is imposed until sort is
		// called.
		Set<String> lovs = idfv.getListOfValues();
		
		mFormattedLOVs = new ArrayList<DataTuple>();
		
		String formatted;
		DataTuple tp;
		for ( String v : lovs ) {
			// Without a formatter the formatted member equals the raw value, so each tuple is (v,
			// v).
			formatted = v;
			if ( df != null ) {
				formatted = df.apply(v);	
			}
			
			tp = new DataTuple();
			tp.addMember(v);
			tp.addMember(formatted);
			
			mFormattedLOVs.add(tp);
		}
	}
			
	
	@Override
	void preRender(IViewContext viewContext) throws XDODmsException {
		
	}

	@Override
	void render(IViewContext viewContext) throws XDODmsException {
		
	}

	@Override
	void postRender(IViewContext viewContext) throws XDODmsException {
		
	}

	@Override
	public void render(OutputStream os, IViewContext viewContext) {
		//just return for now
	}
				

	
	/**
	 * Sorts the tuples in place and returns this renderer so a render call can be chained.
	 * DESCENDING uses DataTuple.ReverseComparator and ASCENDING uses the tuples' natural order.
	 * Any other value, null included, keeps the current order.
	 */
	public IRenderer sort(IData.SORT_ORDER order) {
		if ( order == IData.SORT_ORDER.DESCENDING ) {
			Collections.sort(mFormattedLOVs, new DataTuple.ReverseComparator());
		} else if ( order == IData.SORT_ORDER.ASCENDING ) {
			Collections.sort(mFormattedLOVs);
		}
		return this;
	}


	/**
	 * Writes entries from startIndex up to but excluding endIndex, capped at the list size. The
	 * filter is tested after the window is cut, so with startIndex 0, endIndex 10 and 25 entries
	 * only the first ten are tested, and fewer than ten items may come out. XML errors and a
	 * missing file are logged as warnings, not thrown.
	 */
	public void render(OutputStream outputStream, String[] filterVals, String[] filterLabels, 
			           int startIndex, int endIndex) {
		XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
	    XMLStreamWriter xsw;
	    OutputStream os = outputStream;
	    try {
	        
		    if ( os == null ) {
		    	// With no caller stream the output goes to a fixed local file, which this method
		    	// opens and later closes.
		    	os = new FileOutputStream("C:/user/My Documents/LOVs.xml");
		    }
		    
	    	xsw = xmlOutputFactory.createXMLStreamWriter(new BufferedOutputStream(os), "UTF-8");
	    	xsw.writeStartDocument("UTF-8","1.0");
	    
			xsw.writeStartElement( "items");		
			
			DMSFilter filter = null;
			// A filter is built only when filter values are present; null or empty filterVals
			// keeps every entry in the window.
			if ( filterVals != null && filterVals.length > 0 ) {
				filter = new DMSFilter(filterVals, filterLabels, mBusinessContext);
			}
			
			int sz = mFormattedLOVs.size();		
			DataTuple tp;
			// A negative startIndex makes get throw, and that exception is not caught by this
			// method.
			for ( int i = startIndex; i < endIndex && i<sz ; i++ ) {
				tp = mFormattedLOVs.get(i);
				// Member 0 is the raw value; both the filter test and the value element use it,
				// not the formatted text.
				String v = (String)tp.get(0);
				if ( filter == null || filter.evaluate(v) ) {
					xsw.writeStartElement( "item" );
					{
						//raw value
						xsw.writeStartElement("value");
						xsw.writeCharacters(v);				
						xsw.writeEndElement();
					}
					
					// Each kept entry writes one item element holding both value and
					// formatted-value.
					{
						//formatted value
						xsw.writeStartElement("formatted-value");
						xsw.writeCharacters((String)tp.get(1));				
						xsw.writeEndElement();
					}
					xsw.writeEndElement();
				}
			}
			
				
			xsw.writeEndElement(); //end element items
			
			xsw.writeEndDocument();			
			xsw.flush();
		    xsw.close();
	    } catch (XMLStreamException e) {
	    	sLog.warning(e.getMessage());
	    } catch (FileNotFoundException e) {
			sLog.warning(e.getMessage());
		} finally {
	    	// Under StAX, closing the writer does not close the underlying stream, so the stream
	    	// is closed here, including a stream the caller passed in.
	    	if ( os != null ) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	}
	
	
	public void render(OutputStream os, String[] filterVals, 
			           String[] filterLabels) {
		// Integer.MAX_VALUE reaches the window writer as the range 0 to MAX_VALUE, so every entry
		// that passes the filter is written.
		render(os, filterVals, filterLabels, Integer.MAX_VALUE);
	}
	
	
	public void render(OutputStream outputStream) {
		// No filter and the full range, so every tuple is written in its current order.
		render(outputStream, null, null, Integer.MAX_VALUE);
	}
	
	public String getFieldID() {
		return mDataFieldView.getFieldID();
	}
	
	
	
	@Override
	public OUTPUT_TYPE getOutputType() {
		return OUTPUT_TYPE.LOV;
	}
	
	
	public void render(OutputStream outpuStream,
			           String[] filterVals, String[] filterLabels, int requestSize) {
	
		// requestSize becomes the exclusive end index counted from 0, so a size of 20 tests at
		// most the first 20 entries against the filter.
		render(outpuStream, filterVals, filterLabels, 0, requestSize);
	}
	
	public int size() {
		return mFormattedLOVs.size();
	}


	
}
