/*
 * Turns a field's list of values into an XML document of items, each carrying the raw value and
 * its display form. The constructor builds the value/formatted pairs once. The sort method may
 * then reorder them in place. The stream-based render overloads all lead to the index-range
 * version, which can filter on the raw value and streams the kept pairs. The view-context
 * rendering hooks are empty, so only the stream-based render calls produce output.
 */
package oracle.xdo.template.mobile.dms.service.render;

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

import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.DMSFilter;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.DataTuple;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;

public class LOVsRenderer extends Renderer implements IRenderer
{
  protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");

  IDataFieldView mDataFieldView = null;
  /**
   * Each tuple holds member 0 as the raw value and member 1 as its formatted text; the order is
   * the set's iteration order until sort is called.
   */
  List<DataTuple> mFormattedLOVs = null;

  public LOVsRenderer(BusinessContext businessContext, IDataFieldView dataFieldView,
                      DataFormatter dataFormatter)
  {
    super(businessContext);
    mDataFieldView  = dataFieldView;
    Set<String> lovs = dataFieldView.getListOfValues();
    mFormattedLOVs = new ArrayList<DataTuple>();
    for (String value:lovs) 
    {
      String formatted = value;
      // With no formatter the display text is the raw value itself, so both tuple members are
      // equal.
      if (dataFormatter != null) 
      {
        formatted = dataFormatter.apply(value);        
      }
      DataTuple tuple = new DataTuple();
      tuple.addMember(value);
      tuple.addMember(formatted);
      mFormattedLOVs.add(tuple);
    }
  }

  /**
   * Ascending uses DataTuple's own ordering and descending uses its ReverseComparator; any other
   * order, null included, leaves the list as built. It returns this so a render call can follow
   * directly.
   */
  public IRenderer sort(IData.SORT_ORDER order)
  {
    if (order  == IData.SORT_ORDER.DESCENDING) 
    {
      Collections.sort(mFormattedLOVs, new DataTuple.ReverseComparator()); 
    }
    else if (order == IData.SORT_ORDER.ASCENDING)
    {
      Collections.sort(mFormattedLOVs);
    }
    return this;
  }
  
  public void render(OutputStream outputStream, String[] filterPaths, String[] filterValues,
                     int startIndex, int endIndex)
  {
    XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
    OutputStream os = outputStream;
    try
    {
      if (os == null)
      {
        os = new FileOutputStream("C:/user/My Documents/" + "LOVs.xml");
      }
      XMLStreamWriter xsw = outputFactory.createXMLStreamWriter(new BufferedOutputStream(os), "UTF-8");
      xsw.writeStartDocument("UTF-8", "1.0");
      xsw.writeStartElement("items");

      DMSFilter filter = null;
      
      // Filtering is turned on only when at least one path is given, and the filter is then tested
      // against the raw value, not the formatted one.
      if (filterPaths != null && filterPaths.length>0)
      {
          filter = new DMSFilter(filterPaths, filterValues, mBusinessContext);
      }
      
      int size = mFormattedLOVs.size();
      // The range counts positions in the unfiltered list and is cut at its size. For example,
      // start 2 and end 10 over five values visits indices 2 to 4. Values that are filtered out
      // still use up slots in the range, and startIndex must not be negative.
      for (int i=startIndex; i<endIndex && i<size; ++i) 
      {
        DataTuple tuple = mFormattedLOVs.get(i);
        String value = (String)tuple.get(0);
        if ((filter == null) || filter.evaluate(value))
        {
          // Each kept value produces one "item" element holding both "value" and
          // "formatted-value".
          xsw.writeStartElement("item");
          xsw.writeStartElement("value");
          xsw.writeCharacters(value);
          xsw.writeEndElement();
          xsw.writeStartElement("formatted-value");
          xsw.writeCharacters((String)tuple.get(1));      
          xsw.writeEndElement();
          xsw.writeEndElement();
        }
      }

      xsw.writeEndElement();
      xsw.writeEndDocument();
      xsw.flush();
      xsw.close();
    }
    catch (XMLStreamException ex)
    {
      // Stream and file errors are only logged here, so the caller gets no exception and may
      // receive a partial document.
      sLog.warning(ex.getMessage());
    }
    catch (FileNotFoundException ex)
    {
      sLog.warning(ex.getMessage());
    }
    finally
    {
      // The stream is closed here even when the caller supplied it, so it cannot be written to
      // after render returns.
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }
  }

  public void render(OutputStream outputStream, String[] filterPaths, String[] filtervalues)
  {
    // Passes the request size as the end index, which the four-argument overload turns into the
    // range starting at index 0.
    render(outputStream, filterPaths, filtervalues, Integer.MAX_VALUE);
  }

  public void render(OutputStream outputStream)
  {
      render(outputStream, null, null, Integer.MAX_VALUE);
  }
  
  /**
   * Returns the ID of the data field view given to the constructor.
   */
  public String getFieldID()
    {
        return mDataFieldView.getFieldID();
    }

  public void render(OutputStream outpuStream, String[] filterPaths, String[] filtervalues,
                     int requestSize)
  {
    render(outpuStream, filterPaths, filtervalues, 0, requestSize);
    
  }
  public int size()
  {
    return mFormattedLOVs.size();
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
  public void render(OutputStream outputStream, IViewContext viewContext)
  {
  }

  @Override
  public OUTPUT_TYPE getOutputType()
  {
    // Reports list-of-values output, which callers can use to tell this renderer apart from the
    // list view renderer.
    return IRenderer.OUTPUT_TYPE.LOV;
  }

}
