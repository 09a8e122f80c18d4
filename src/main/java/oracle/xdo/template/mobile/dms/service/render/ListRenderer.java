/*
 * Renders a list view as a standalone XHTML page holding one table of the list's values, laid out
 * either as one row per value or as one header row of cells. The constructor fixes the orientation
 * and the cell style class from the template. The render method then fills the view and reads the
 * field's type. It writes the head with a generated stylesheet and the body with a sized div and a
 * table, and hands the rows to the vertical or horizontal helper. The CSS selectors and the class
 * names on elements come from the same constants and template ID, so they must change together.
 */
package oracle.xdo.template.mobile.dms.service.render;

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

import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.IListView;
import oracle.xdo.template.mobile.dms.api.internal.ListTemplate;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.service.xpt.XPTList;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

public class ListRenderer extends Renderer
{
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");
  /**
   * Class of the outer div, and the prefix of the first generated stylesheet rule.
   */
  static final String sClassName = "LIST_VIEW";
  /**
   * Joined with the template ID to make the table class; for example, T with ID L1 gives TL1.
   */
  static final String sImplClassName = "T";
  IListView mListView = null;
  ListTemplate mXptList = null;
  BusinessContext mBusinessContext = null;
  Locale mLocale = null;
  /**
   * Set by render before any rows are written; both row helpers pass it to the value conversion.
   */
  IData.TYPE mType = null;
  
  ListTemplate.ORIENTATION mOrientation = ListTemplate.ORIENTATION.VERTICAL;
  String mSubStyleClass = "R1"; // for vertical, unless orientation set to horizontal then set to "C1"
  DataFormatter mDataFormatter = null;

  public ListRenderer(IListView listView, ListTemplate xptList)
  {
    super(listView.getBusinessContext());
    mListView = listView;
    mXptList = xptList;
    // The cast requires the template passed in to be an XPTList; any other ListTemplate fails here
    // with a ClassCastException.
    mDataFormatter = ((XPTList)mXptList).getDataFormatter();
    mBusinessContext = mListView.getBusinessContext();
    mContextPath = mListView.getContextPath();
    mLocale = mBusinessContext.getLocale();
    mOrientation = xptList.getOrientation();
    if (mOrientation == ListTemplate.ORIENTATION.HORIZONTAL) 
    {
      mSubStyleClass = "C1";
    }
  }
  
  /**
   * Writes one table row per value, each holding a single cell with a div and a span around the
   * converted text. Only member 0 of each tuple is shown.
   */
  private void renderVerticalList(XMLStreamWriter xsw, IViewContext viewContext) throws XMLStreamException
  {
    List<DataTuple> listVals = mListView.getListOfValues();
    for (DataTuple tuple:listVals) 
    {
      Object value = tuple.get(0);
      xsw.writeStartElement("tr");
      xsw.writeStartElement("td");
      xsw.writeAttribute("class", mSubStyleClass);
      xsw.writeStartElement("div");
      xsw.writeStartElement("span");
      String text = DMSDataUtil.convertViewValue(value, mType , mDataFormatter);
      // Doubles get a second pass through formatDoubleZeroDecimal after the general conversion.
      if (value instanceof Double)
      {
        text = DMSDataUtil.formatDoubleZeroDecimal(text);
      }
      xsw.writeCharacters(text);
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndElement();
    }
  }

  /**
   * Puts every value as a cell in one header row, then adds a body containing a single empty row
   * and cell.
   */
  private void renderHorizontalList(XMLStreamWriter xsw, IViewContext viewContext) throws XMLStreamException
  {
    List<DataTuple> listVals = mListView.getListOfValues();
    xsw.writeStartElement("thead");
    xsw.writeStartElement("tr");
    
    for (DataTuple tuple:listVals) 
    {
      Object value = tuple.get(0);
      xsw.writeStartElement("td");
      xsw.writeAttribute("class", mSubStyleClass);
      xsw.writeStartElement("div");
      xsw.writeStartElement("span");
      String text = DMSDataUtil.convertViewValue(value, mType , mDataFormatter);
      if (value instanceof Double)
      {
        text = DMSDataUtil.formatDoubleZeroDecimal(text);
      }
      xsw.writeCharacters(text);
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndElement();
    }
    xsw.writeEndElement();
    xsw.writeEndElement();
    xsw.writeStartElement("tbody");
    xsw.writeStartElement("tr");
    xsw.writeStartElement("td");
    xsw.writeEndElement();
    xsw.writeEndElement();
    xsw.writeEndElement();
  }

  @Override
  public void render(OutputStream outputStream, IViewContext viewContext) throws XDODmsException
  {
    // The view must be populated before its field type and values are read.
    mListView.populateView(viewContext);
    
    mType = mListView.getDataFieldView().getType();
    long renderStart = System.currentTimeMillis();
    String compID = mXptList.getTemplateID();
    OutputStream os = null;
    try
    {
      XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();      
      os = outputStream;
      // Without a caller stream, the page goes to a file. Its path comes from getOutputFilePath,
      // or a fixed default, passed through convertOutputFilePath with "list" and given an .html
      // suffix.
      if (os == null)
      {
        String outputFilePath = getOutputFilePath();
        if (outputFilePath ==  null) 
        {
          outputFilePath = "C:/user/My Documents/tmp_ixml.xml";
        }
        outputFilePath = convertOutputFilePath(outputFilePath, "list")  + ".html";
        
        os = new FileOutputStream(outputFilePath);
      }

      XMLStreamWriter xsw = outputFactory.createXMLStreamWriter(new BufferedOutputStream(os), "UTF-8");
      xsw.writeStartDocument("UTF-8", "1.0");
      xsw.writeDTD("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
      xsw.setDefaultNamespace("http://www.w3.org/1999/xhtml");
      xsw.writeStartElement("http://www.w3.org/1999/xhtml", "html");
      xsw.writeNamespace("", "http://www.w3.org/1999/xhtml");
      
      xsw.writeStartElement("head");
      xsw.writeStartElement("meta");
      xsw.writeAttribute("http-equiv", "Content-Type");
      xsw.writeAttribute("content", "text/html;charset=utf-8");
      xsw.writeEndElement();
      xsw.writeStartElement("style");
      xsw.writeAttribute("type", "text/css");
      // With template ID L1, sub-style R1 and the CSS attribute color=red, this yields: .LIST_VIEW
      // div{word-wrap:break-word} .TextUnderline{text-decoration: underline;}
      // .TL1{border-collapse:collapse;} .TL1 .R1{color:red;}
      String styleSectionText = "." + sClassName + " div{word-wrap:break-word} .TextUnderline{text-decoration: underline;} ." +
      sImplClassName + compID + "{" +
        "border-collapse:collapse;}" +
        " ." + sImplClassName + compID + " ." + mSubStyleClass + 
        "{" + getTextSectionForListProperties()+"}";
      
      xsw.writeCharacters(styleSectionText);
      xsw.writeEndElement();
      xsw.writeStartElement("title");
      xsw.writeCharacters("List View");
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeStartElement("body");
      xsw.writeStartElement("div");
      xsw.writeAttribute("class", sClassName);
      // The container width and height strings are inserted as given, so they must already be
      // valid CSS lengths.
      String styleValue  = "width:" + mXptList.getContainerWidth() + "; height:"+mXptList.getContainerHeight() + "; overflow:hidden;";
      xsw.writeAttribute("style",styleValue);
      
      xsw.writeStartElement("table");
      String implID = sImplClassName + compID ;
      xsw.writeAttribute("class", implID);
      
      if (mOrientation == ListTemplate.ORIENTATION.VERTICAL) 
      {
        renderVerticalList(xsw, viewContext);
      }
      else
      {
        renderHorizontalList(xsw, viewContext);
      }
      
      // Closes the table, then the div, body and html elements.
      xsw.writeEndElement();
      
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndElement();
      xsw.writeEndDocument();
      
      xsw.flush();
      xsw.close();
      
    }
    catch (XMLStreamException e)
    {
      // Stream and file errors are rethrown unchecked, which also skips the timing log below.
      throw new RuntimeException(e);
    }
    catch (FileNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      // The stream is closed here even when the caller supplied it.
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    
    {
      // Milliseconds are divided by 1000 to log seconds, so 1250 ms is logged as 1.25. This runs
      // only when rendering finished without an exception.
      long elapsed = System.currentTimeMillis() - renderStart;
      String elapsedTime = "Render Time with date formatting: " + (double)elapsed/1000;
      sLog.severe(elapsedTime);
    }
  }

  /**
   * Builds the body of the cell CSS rule from the template's CSS attributes. It adds the cell
   * height for vertical lists, or the cell width for horizontal ones, when the matching non-CSS
   * attribute is present and not empty.
   */
  private String getTextSectionForListProperties()
  {
    String cssTextSection = "";
       
    Map<String, String> nonCSSAttrs = mXptList.getNonCSSAttributes();
    Map<String, String> CSSAttrs = mXptList.getCSSAttributes();
    
     if (mOrientation  == ListTemplate.ORIENTATION.VERTICAL)
     {
       String height = nonCSSAttrs.get("verticalCellHeight");
       if (height != null && height.length()>0)
       {
         // The height is put into the map returned by getCSSAttributes, so it replaces any height
         // entry already there.
         CSSAttrs.put("height",  height);
       }
     }
     else // horizontal list
     {
       String width = nonCSSAttrs.get("horizontalCellWidth");
       if (width != null && width.length() > 0)
       {
         CSSAttrs.put("width", width);
       }  
     }

    for (Map.Entry<String,String> entry:CSSAttrs.entrySet()) 
    {
      // Each entry becomes key:value; in the map's iteration order; for example, height 20px gives
      // height:20px;
      cssTextSection += entry.getKey() + ":" + entry.getValue() + ";";
    }

    return cssTextSection;
  }
  
  
  @Override
  void render(IViewContext viewContext) throws XDODmsException
  {
  }

  @Override
  void postRender(IViewContext viewContext) throws XDODmsException
  {
  }

  @Override
  void preRender(IViewContext viewContext) throws XDODmsException
  {
  }

  @Override
  public IRenderer.OUTPUT_TYPE getOutputType()
  {
    return IRenderer.OUTPUT_TYPE.IR_LIST;
  }
}
