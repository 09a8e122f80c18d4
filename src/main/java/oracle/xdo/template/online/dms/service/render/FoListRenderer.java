/*
 * Renders a list template's values as an FO table wrapped in an xdofo:horizontal-break-table, one
 * value per cell. initialize reads the orientation (vertical when unset), item type, formatter and
 * cell FO properties. It sizes cells along the list direction from the horizontalCellWidth or
 * verticalCellHeight attribute. It also moves text-decoration off the cell so it can go on the
 * inner block. render refreshes the list view, reads its values and writes a vertical table (one
 * column, a row per value) or a horizontal one (a column per value, all cells in one header row).
 * A null or empty value list writes nothing. Output goes through the inherited writer shared with
 * the document renderer.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.IListView;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DMSFilter;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.service.xpt.XPTList;
import oracle.xdo.template.online.dms.util.DMSDataUtil;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;

public class FoListRenderer extends FoViewRenderer
{

    protected static Logger sLog =
        DMSLoggerManager.getLogger
        ("oracle.xdo.template.online.dms.service.render");

    ListTemplate mListTemplate = null;

    BusinessContext mBusinessContext = null;

    Locale mLocale = null;

    IData.TYPE mType = null;

    IData.TYPE mResultType = null;

    ListTemplate.ORIENTATION mOrientation;

    IListView mListView = null;


    DMSFilter mFilter = null;

    List<Integer> mValidIndices = null;

    String mCellWidth = null;
    
    String mCellHeight = null;
    
    String mTextDecoration = null;

    Map<String, String> mCellProperties = null;

    DataFormatter mDataFormatter = null;
    

    /**
     * initialize must run after super(...) because it reads the inherited mDataView as the list
     * view.
     */
    public FoListRenderer(ListTemplate template, FoDocumentRenderer owner)
    {
        super(template, owner);
       
        initialize(template, null);

        mResultType = mType;
    }
    
    private void initialize(ListTemplate template, List<Integer> inputIndices)
    {
        mTemplate = template;

        mListTemplate = template;
  
        // The template must be an XPTList, since the formatter is read through that cast.
        mDataFormatter = ((XPTList)mListTemplate).getDataFormatter();
        
        mLocale = null;

        mOrientation = mListTemplate.getOrientation();
        
        if (mOrientation == null)
        {
        	mOrientation = ListTemplate.ORIENTATION.VERTICAL;
        }

        mFilter = mListTemplate.getFilter();
        
        mType = mListTemplate.getItemType();

        Map<String, String> allProperties = mListTemplate.getAttributes();
        
        
        // Working copy in a TreeMap, so the put and remove calls below leave the template's own
        // property map unchanged.
        mCellProperties = new TreeMap<String, String>(mListTemplate.getFoProperties());

        // Horizontal lists take width from the horizontalCellWidth attribute and height from the
        // FO properties; vertical lists do the reverse with verticalCellHeight. In both cases the
        // derived size is written back into the cell properties.
        if (mOrientation == ListTemplate.ORIENTATION.HORIZONTAL)
        {
        	mCellWidth = allProperties.get("horizontalCellWidth");
        	mCellWidth = DMSDataUtil.convertCompoundMeasure(mCellWidth);
        	
        	mCellHeight = mCellProperties.get("height");
        	mCellProperties.put("width", mCellWidth);
        }
        else
        {
        	mCellHeight = allProperties.get("verticalCellHeight");
        	mCellHeight = DMSDataUtil.convertCompoundMeasure(mCellHeight);
        
        	mCellWidth = mCellProperties.get("width");
        	mCellProperties.put("height", mCellHeight);
        }
        
        mListView = (IListView)mDataView;

        
        // Taken out of the cell properties so it is not written on table-cell; it is kept only
        // when it is not "none", and is then set on each cell's block.
        String txtDecor = mCellProperties.remove("text-decoration");
        
        if (txtDecor != null && !txtDecor.equals("none"))
        {
        	mTextDecoration = txtDecor;
        }
    }
    
    /**
     * Row-header count is "1" for vertical lists and "0" for horizontal ones; the summary is
     * written empty.
     */
    private void writeTableProperties(String rowHeaderCount)
    throws XDODmsException, XMLStreamException    
    {
        mXmlStreamWriter.writeAttribute("xdofo:table-summary", "");
        mXmlStreamWriter.writeAttribute("xdofo:row-header-count", rowHeaderCount);
    }
    
    /**
     * Reads only the first field of the j-th tuple and converts it with the item type and
     * formatter; Double values then also go through formatDoubleZeroDecimal.
     */
    private String getItemValue(int j, List<DataTuple> lovs)
    {
        Object val = lovs.get(j).get(0);
        
        String v = DMSDataUtil.convertViewValue(val, mType, mDataFormatter);
          
        if (val instanceof Double)
        {
        	v = DMSDataUtil.formatDoubleZeroDecimal(v);
        }
        
        return v;
    }
    
    /**
     * Adds the margin to whichever element is currently open, so it must be called right after the
     * table start tag and before any child element is written.
     */
    void renderMargin()
    {
        String listMargin = mListTemplate.getContainerMargin();
        
        if (listMargin != null)
        {
            String margin = DMSDataUtil.convertCompoundMeasure(listMargin);
            
            try
            {
				mXmlStreamWriter.writeAttribute("margin", margin);
			}
            catch (XMLStreamException e)
            {
				e.printStackTrace();
			}
        }
    }
    	
    /**
     * For three values this writes one table-column of mCellWidth, an empty table-header, and a
     * table-body with three rows of one cell each.
     */
    private void renderVerticalList(List<DataTuple> lovs)
    throws XDODmsException
    {       	
    	try 
    	{
	    	mXmlStreamWriter.writeStartElement("xdofo:horizontal-break-table");
	   
	    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
	    	
	        writeTableProperties("1");
	        
	        renderMargin();
	    	            
	    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
	    	
	    	mXmlStreamWriter.writeAttribute("column-width", mCellWidth);
	    	
	    	mXmlStreamWriter.writeEndElement();
	    	
	        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-header");

	        mXmlStreamWriter.writeEndElement();
	        
	        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-body");
	        
	        int listSize = lovs != null? lovs.size() : 0;
	        
	        for (int j = 0; j < listSize; j++)
	        {        	
		    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");
		    	
		    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
		    	
		    	writeFoProperties(mCellProperties);

		        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
		        
		        String text = getItemValue(j, lovs);
		        
		        if (mTextDecoration != null)
		        {
		        	mXmlStreamWriter.writeAttribute("text-decoration", mTextDecoration);
		        }
		        
		        DMSXmlUtil.renderText(mXmlStreamWriter, text, true);         

            // Closes block, table-cell and table-row, in that order, for this value.
            mXmlStreamWriter.writeEndElement();
            
		    	mXmlStreamWriter.writeEndElement();
		    	
		    	mXmlStreamWriter.writeEndElement(); 
	        }
	        
	    	// Closes table-body, table and horizontal-break-table.
	    	mXmlStreamWriter.writeEndElement();
	    	
	    	mXmlStreamWriter.writeEndElement();        
	    	
	    	mXmlStreamWriter.writeEndElement();
	    }
    	catch (XMLStreamException e)
    	{
    		e.printStackTrace();
    	}
        
    }
    
	/**
	 * For three values this writes three table-columns of mCellWidth each, then a single table-row
	 * inside table-header holding three cells; no table-body is written.
	 */
	private void renderHorizantalList(List<DataTuple> lovs)
	throws XDODmsException
	{
		try
		{
		    mXmlStreamWriter.writeStartElement("xdofo:horizontal-break-table");
		    
			mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table");
			
	        writeTableProperties("0");
	        
	        renderMargin();
	        
	        int listSize = lovs != null? lovs.size() : 0; 
	    	
	        for (int j = 0; j < listSize; j++)
	        {        	
		    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-column");
		    	
		    	mXmlStreamWriter.writeAttribute("column-width", mCellWidth);
		    	
		    	mXmlStreamWriter.writeEndElement();
	        }
	        
	    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-header");
	    	
	        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-row");       
	    	
	        for (int j = 0; j < listSize; j++)
	        {        	
		    	mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "table-cell");
		    	
		    	writeFoProperties(mCellProperties);

		        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
		        
		        String text = getItemValue(j, lovs);
		        
		        if (mTextDecoration != null)
		        {
		        	mXmlStreamWriter.writeAttribute("text-decoration", mTextDecoration);
		        }
		        
		        DMSXmlUtil.renderText(mXmlStreamWriter, text, true);         

	            mXmlStreamWriter.writeEndElement();
	        
		    	mXmlStreamWriter.writeEndElement();
	        }

	        // Closes table-row, table-header, table and horizontal-break-table.
	        mXmlStreamWriter.writeEndElement();

	        mXmlStreamWriter.writeEndElement();
	        
	        mXmlStreamWriter.writeEndElement();

	        mXmlStreamWriter.writeEndElement();
	    
		}
		catch (XMLStreamException e)
		{
			e.printStackTrace();
		}
	}    
    

    /**
     * The list view is repopulated before its values are read, and the orientation chosen in
     * initialize picks the layout.
     */
    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException
    {
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        
        mListView.populateView(null);
        
	    List<DataTuple> lovs = mListView.getListOfValues();
	    
	    if (lovs != null && lovs.size() > 0)
	    {
		    if (mOrientation == ListTemplate.ORIENTATION.VERTICAL)
		    {
		    	renderVerticalList(lovs);
		    }
		    else
		    {
		    	renderHorizantalList(lovs);
		    }
	    }
    }
}
