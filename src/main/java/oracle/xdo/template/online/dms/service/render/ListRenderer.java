/*
 * Renders a list view as a standalone XHTML page holding one table of the view's values. The
 * constructor captures the template's formatter, the context, the locale and the orientation.
 * render then populates the view, reads the field type and opens the output. It writes a head with
 * a generated stylesheet and a body table whose rows come from the vertical or horizontal helper.
 * The stylesheet selectors match the table class, T plus the template ID, and the cell class, R1
 * or C1 by orientation. The row helpers need mType, which render sets before it calls them.
 */
package oracle.xdo.template.online.dms.service.render;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.IListView;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.DataTuple;
import oracle.xdo.template.online.dms.service.xpt.XPTList;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class ListRenderer extends Renderer {
	
	protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
	
	static final String sClassName = "LIST_VIEW";
	/**
	 * Joined with the template ID to form the table class; for ID 5 this gives T5, which the
	 * generated stylesheet selects.
	 */
	static final String sImplClassName = "T";
	
	IListView mListView = null;
	ListTemplate mXptList = null;
	
	BusinessContext mBusinessContext = null;
	Locale mLocale = null;
	IData.TYPE mType = null;
	
	ListTemplate.ORIENTATION mOrientation = ListTemplate.ORIENTATION.VERTICAL;
	
	//this is the class attribute to be appended to the  <td class='xxx'> elements
	String mSubStyleClass = "R1"; 
	
	DataFormatter mDataFormatter = null;
		
	public ListRenderer(IListView listView, ListTemplate xptList) {	
		super(listView.getBusinessContext());
		mListView = listView;
		mXptList = xptList;
		
		// The template must be an XPTList, otherwise this cast throws ClassCastException.
		mDataFormatter = ((XPTList)mXptList).getDataFormatter();
		
		mBusinessContext = mListView.getBusinessContext();
		mContextPath = mListView.getContextPath();
		
		mLocale = mBusinessContext.getLocale();
		mOrientation = xptList.getOrientation();
		
		// Horizontal lists use cell class C1; every other orientation keeps R1, and the stylesheet
		// selector uses the same value.
		if (mOrientation == ListTemplate.ORIENTATION.HORIZONTAL ) {
			mSubStyleClass = "C1";
		}
	}
	
	/**
	 * Writes one table row per tuple and shows only member 0, converted with the field type and
	 * formatter. For Double values the converted text gets a further formatDoubleZeroDecimal pass.
	 */
	private void renderVerticalList(XMLStreamWriter xsw, IViewContext viewContext) throws XMLStreamException {
		List<DataTuple> listVals = mListView.getListOfValues();	
		for(DataTuple val0 : listVals) {
			Object val = val0.get(0);
						
			xsw.writeStartElement("tr");
			//write a tr element
			xsw.writeStartElement("td");
			xsw.writeAttribute("class", mSubStyleClass);
			xsw.writeStartElement("div");

			
			xsw.writeStartElement("span");
			String v = DMSDataUtil.convertViewValue(val, mType, mDataFormatter);
			if ( val instanceof Double ) {
				v = DMSDataUtil.formatDoubleZeroDecimal(v);
			}
			xsw.writeCharacters(v);
			xsw.writeEndElement(); //end span
			
			
			xsw.writeEndElement(); //end div
			
			xsw.writeEndElement(); //end td
			xsw.writeEndElement(); //end tr
		}
	}
	
	
	/**
	 * All values go in a single thead row with one cell each, and the tbody holds one row with one
	 * empty cell.
	 */
	private void renderHorizontalList(XMLStreamWriter xsw, IViewContext viewContext) throws XMLStreamException {
		List<DataTuple> listVals = mListView.getListOfValues();	
		
		//Table Head contains all the values
		xsw.writeStartElement("thead");
		{
			xsw.writeStartElement("tr");
			{
				for(DataTuple val0 : listVals) {
					Object val = val0.get(0);
					xsw.writeStartElement("td");
					{
						xsw.writeAttribute("class", mSubStyleClass);
						xsw.writeStartElement("div");
						{
								xsw.writeStartElement("span");	
								{
									String v = DMSDataUtil.convertViewValue(val, mType, mDataFormatter);
									if ( val instanceof Double ) {
										v = DMSDataUtil.formatDoubleZeroDecimal(v);
									}
									xsw.writeCharacters(v);
								}
								xsw.writeEndElement();
						}
						xsw.writeEndElement();						
					}
					xsw.writeEndElement();
				}
			}
			//end of tr
			xsw.writeEndElement();
		}
		//end of thead
		xsw.writeEndElement();		
		
		//tbody holds a single empty cell
		xsw.writeStartElement("tbody");
		{
			xsw.writeStartElement("tr");
			{
				xsw.writeStartElement("td");
				//end td
				xsw.writeEndElement();
			}
			//end tr
			xsw.writeEndElement();
		}
		//end tbody
		xsw.writeEndElement();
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
	public void render(OutputStream os, IViewContext viewContext) throws XDODmsException {
		// The view is populated first so that getListOfValues in the row helpers returns data for
		// this view context.
		mListView.populateView(viewContext);
		
		// mType must be set before the row helpers run, because they pass it to convertViewValue.
		mType = mListView.getDataFieldView().getType();
		
		long renderStart = System.currentTimeMillis();
		String compID = mXptList.getTemplateID();	
		OutputStream outputStream = null;
		try {
			XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
			XMLStreamWriter xsw;
			outputStream = os;
			// Without a caller stream the path comes from getOutputFilePath, or else a fixed local
			// path. It is then adjusted by convertOutputFilePath with the tag "list" and gets
			// .html appended.
			if ( outputStream == null ) {
				String outputFilePath = getOutputFilePath();
				
				if ( outputFilePath == null ) {
					outputFilePath = "C:/user/My Documents/tmp_ixml.xml";
				}
				
				outputFilePath = convertOutputFilePath(outputFilePath, "list");
				//add ext
				outputFilePath = outputFilePath+".html";
			
				outputStream = new FileOutputStream(outputFilePath);
			} 			

			xsw = xmlOutputFactory.createXMLStreamWriter(new BufferedOutputStream(outputStream), "UTF-8");
			xsw.writeStartDocument("UTF-8", "1.0");
			
			// The DTD comes before the root element. The XHTML namespace is then made the default
			// and declared on html, so child elements need no prefix.
			xsw.writeDTD("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");

			xsw.setDefaultNamespace("http://www.w3.org/1999/xhtml");
			xsw.writeStartElement("http://www.w3.org/1999/xhtml", "html");
			xsw.writeNamespace("", "http://www.w3.org/1999/xhtml");
			{
				xsw.writeStartElement("head");
				{
					xsw.writeStartElement("meta");
					xsw.writeAttribute("http-equiv", "Content-Type");
					xsw.writeAttribute("content",  "text/html;charset=utf-8");
					xsw.writeEndElement();
					
					// css section
					xsw.writeStartElement("style");
					xsw.writeAttribute("type", "text/css");
					{
						// For template ID 5, a vertical list and a cell height of 20px this gives
						// .T5{border-collapse:collapse;} .T5 .R1{height:20px;}, which matches the
						// table class and the td class written below.
						String styleSectionText = ".LIST_VIEW div{word-wrap:break-word} .TextUnderline{text-decoration: underline;} "
								+ ".T"+compID+"{border-collapse:collapse;}"
								+ " ."+sImplClassName+compID+" ."+mSubStyleClass+
								"{"+getTextSectionForListProperties()+"}";
						
						xsw.writeCharacters(styleSectionText);
					}
					xsw.writeEndElement();

					xsw.writeStartElement("title");
					{
						xsw.writeCharacters("List View");
					}
					xsw.writeEndElement();
				}
				xsw.writeEndElement();
				//end of head
				
				//body
				xsw.writeStartElement("body");
				{
					xsw.writeStartElement("div");
					{
						xsw.writeAttribute("class", "LIST_VIEW");

						// Container width and height are inserted as given, so any unit must
						// already be part of the template value.
						String styleValue = "width:"+mXptList.getContainerWidth()+"; height:"+mXptList.getContainerHeight()+"; overflow:hidden;";
						xsw.writeAttribute("style", styleValue);

						xsw.writeStartElement("table");
						{
							String implID = sImplClassName+compID;

							xsw.writeAttribute("class", implID);


							// Only VERTICAL takes the row-per-value layout; every other
							// orientation goes to the horizontal layout.
							if( mOrientation ==ListTemplate.ORIENTATION.VERTICAL ) {
								//this is vertical layout list
								renderVerticalList(xsw,viewContext);
							} else {
								//horizontal
								renderHorizontalList(xsw,viewContext);
							}	
						}
						//end of table element
						xsw.writeEndElement();
					}
					xsw.writeEndElement();
				}
				xsw.writeEndElement();
			}
			//end of html
			xsw.writeEndElement();
			
			xsw.writeEndDocument();
			xsw.flush();
			xsw.close();
		} catch (XMLStreamException e) {
			// XML and file errors are wrapped in XDODmsException, and the finally block still
			// closes the stream, including one the caller supplied.
			throw new XDODmsException(e);
		} catch (FileNotFoundException e) {
			throw new XDODmsException(e);
		} finally {
			if ( outputStream != null ) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The timer starts after populateView, so it measures writing only; 1500 ms is logged at
		// severe level as 1.5 seconds.
		long elapsed = System.currentTimeMillis() - renderStart;
		
		String elapsedTime = "Render Time with date formatting: " + elapsed/1000.0;
		sLog.severe(elapsedTime);
	}
	
	
	/**
	 * Builds the CSS declarations for the list cells. The cell height
	 * (vertical list) or cell width (horizontal list) from the non-CSS
	 * attributes is added to the template's CSS attributes.
	 * 
	 * @return the CSS declarations as "name:value;" pairs
	 */
	private String getTextSectionForListProperties() {
		String cssTextSection = "";
		
		Map<String, String> nonCSSAttrs = mXptList.getNonCSSAttributes();
		Map<String, String> CSSAttrs = mXptList.getCSSAttributes();
		
		if ( mOrientation == ListTemplate.ORIENTATION.VERTICAL ) {
			// Only a non-empty verticalCellHeight adds a height entry; null or empty leaves the
			// CSS attributes as they were.
			String height = nonCSSAttrs.get("verticalCellHeight");
			if ( height != null && height.length() > 0 ) {
				CSSAttrs.put("height", height);
			}
		} else {
			String width = nonCSSAttrs.get("horizontalCellWidth");
			if ( width != null && width.length() > 0 ) {
				CSSAttrs.put("width", width);
			}
		}
		
		
		// Each entry becomes name:value; in the map's iteration order, so height=20px and
		// color=red give height:20px;color:red;, and an empty map gives an empty string.
		for ( Map.Entry<String,String> ent : CSSAttrs.entrySet() ) {
			cssTextSection += ent.getKey()+":"+ent.getValue()+ ";";
		}
		
		
		return cssTextSection;
	}
	
	
	@Override
	public IRenderer.OUTPUT_TYPE getOutputType() {
		return IRenderer.OUTPUT_TYPE.IR_LIST;
	}
	
}
