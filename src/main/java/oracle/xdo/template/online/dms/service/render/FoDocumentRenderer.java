/*
 * Turns an XPT report template into one XSL-FO document written through a shared XMLStreamWriter.
 * The constructor gathers the data view, writer, output format and data set context from the
 * reporting service. populateRendererMap walks the report's template tree and builds one
 * FoRenderer per supported template type. render then writes the FO prologue, hands each body
 * child template to its renderer or emits a page break, and closes the document. Child renderers
 * get this object as owner, and attribute sets must be registered before render, because prerender
 * writes them out before the page masters.
 */
package oracle.xdo.template.online.dms.service.render;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.xdo.template.online.dms.api.IDataSetContext;
import oracle.xdo.template.online.dms.api.IDataSetService;
import oracle.xdo.template.online.dms.api.internal.ChartTemplate;
import oracle.xdo.template.online.dms.api.internal.CrosstabTemplate;
import oracle.xdo.template.online.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.IDataDocumentView;
import oracle.xdo.template.online.dms.api.internal.IDataSet;
import oracle.xdo.template.online.dms.api.internal.ImageTemplate;
import oracle.xdo.template.online.dms.api.internal.LayoutGridTemplate;
import oracle.xdo.template.online.dms.api.internal.ListTemplate;
import oracle.xdo.template.online.dms.api.internal.RepeatSectionTemplate;
import oracle.xdo.template.online.dms.api.internal.TableTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IDataView;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.dataset.DataSetImpl;
import oracle.xdo.template.online.dms.dataset.View;
import oracle.xdo.template.online.dms.service.xpt.XPTReport;

public class FoDocumentRenderer extends FoViewRenderer
{

	/**
	 * Template types that get a renderer in populateRendererMap; createFoRenderer also has a
	 * COMPOSITE_FIELD case, which is not in this set, so the tree walk never creates one for that
	 * type.
	 */
	static Set<Template.TYPE> sRendererType = new HashSet<Template.TYPE>();

	static
	{
		sRendererType.add(Template.TYPE.TABLE);

		sRendererType.add(Template.TYPE.CROSSTAB);

		sRendererType.add(Template.TYPE.CHART);

		sRendererType.add(Template.TYPE.GAUGE);

		sRendererType.add(Template.TYPE.LIST);

		sRendererType.add(Template.TYPE.DATA_FIELD);
		
		sRendererType.add(Template.TYPE.TEXT_BOX);
		
		sRendererType.add(Template.TYPE.LAYOUT_GRID);	
		
		sRendererType.add(Template.TYPE.REPEAT_SECTION);
		
		sRendererType.add(Template.TYPE.IMAGE);
		
		sRendererType.add(Template.TYPE.DYNAMIC_IMAGE);

	}
	
	static int sAttrSetCount = 0;

	/**
	 * Attribute-set name to its sorted properties; a TreeMap, so renderAttributeSets emits the
	 * sets ordered by name.
	 */
	Map<String, Map<String, String>> mAttributeSets = 
			new TreeMap<String, Map<String, String>>();
	
	/**
	 * Reverse index from a serialized, sorted property map to the set name, so a property
	 * combination that is already registered can be looked up and reused.
	 */
	Map<String, String> mAttributeSet2NameMap =
			new TreeMap<String, String>();
	

	IDataDocumentView mDataDcoumentView = null;

	IViewAccessor mViewAccessor = null;

	XMLStreamWriter mXmlStreamWriter = null;

	IData.FORMAT mOutPutFormat = null;

	XPTReport mXptReport = null;

	/**
	 * Stays "px" unless prerender finds a different display unit on the report.
	 */
	String mPageDisplayUnit = "px";
	
	FoPageControlRenderer mFoPageRenderer = null;

	protected IDataSet mIDataSet = null;

	IDataSetContext mDataSetContext = null;

	BusinessContext mBusinessContext = null;

	File mInputFile = null;

	/**
	 * One renderer per template, filled by populateRendererMap; render finds body renderers only
	 * through this map.
	 */
	Map<Template, FoRenderer> mRendererMap = new HashMap<Template, FoRenderer>();

	/**
	 * Seeded by the constructor with the service's view under the report's root context path.
	 */
	Map<String, View> mContextPath2View = new TreeMap<String, View>();

	/**
	 * Holds every template reached by populateRendererMap; the values stay null placeholders.
	 */
	Map<Template, IDataView> mTemplate2DataView =
			new HashMap<Template, IDataView>();

	/**
	 * The component data must exist before its data view, and that view must be an
	 * IDataDocumentView or the cast fails; it is also stored as mDataView so inherited
	 * view-renderer code works on the document view.
	 */
	public FoDocumentRenderer(XPTReport reportTemplate,
			IDataSetService reportingService) throws XDODmsException
	{
		super(reportTemplate, reportingService);

		mComponentData =
					reportingService.createComponentData(reportTemplate);

		mDataDcoumentView =
				(IDataDocumentView)mComponentData.createDataView();

		mDataView = mDataDcoumentView;

		mViewAccessor = mDataDcoumentView.createSelfAccessor();

		View view = reportingService.getDataServiceView();

		String rootContext = reportTemplate.getContextPath();

		mContextPath2View.put(rootContext, view);

		mXptReport = reportTemplate;

		mXmlStreamWriter = reportingService.getXmlStreamWriter();

		mOutPutFormat = reportingService.getOutputFormat();
		
		mDataSetContext = reportingService.getDataSetContext();

		// The data set context from the service must be non-null, since it is dereferenced here.
		mBusinessContext = mDataSetContext.getBusinessContext();

		mInputFile = reportingService.getInputFile();

		mReportingService = reportingService;

		mIDataSet = reportingService.getDataSet();
	}

	BusinessContext getBusinessContext()
	{
		return mBusinessContext;
	}

	public IViewAccessor getViewAccessor()
	{
		return mViewAccessor;
	}

	static boolean isRendererType(Template t)
	{
		return sRendererType.contains(t.getTemplateType());
	}

	View getView(String contextPath)
	{
		return mContextPath2View.get(contextPath);
	}

	FoRenderer getFoRenderer(Template t)
	{
		return mRendererMap.get(t);
	}

	IDataSet getDataSet()
	{
		return mIDataSet;
	}
	IComponentData getComponentData()
	{
		return mComponentData;
	}

	DataSetImpl getDataSetImpl()
	{
		return mComponentData.getDataSetImpl();
	}

	/**
	 * Breadth-first walk with qt used as a queue: a report whose children are A and B, where A has
	 * child C, is visited as report, A, B, C. When creating a renderer throws, the error is logged
	 * and the template gets no map entry, so render later skips it without output.
	 */
	public void populateRendererMap()
	{
		LinkedList<Template> qt = new LinkedList<Template>();

		qt.add(mXptReport);

		while (!qt.isEmpty())
		{
			Template t0 = qt.removeFirst();
			
			//All the templates in xpt report are registered here, so they can be 
			//obtained from this map in the body rendering phase. FoTemplate 
			//not renderable in body will also be added to this map.
			mTemplate2DataView.put(t0, null);
		
			if (isRendererType(t0))
			{
				try
				{
					FoRenderer renderer = createFoRenderer(t0);
					mRendererMap.put(t0, renderer);
				}
				catch (XDODmsException e)
				{
					sLog.severe("Failed in creating renderer for " + t0.getTemplateName());
				}
			}
			//Otherwise the template has no data.
			
			List<Template> children = t0.getChildTemplates();
			
			if (children != null)
			{
				for (Template c : children)
				{
					if (mTemplate2DataView.get(c) == null)
					{
						//Use a placeholder whose data view will be initialized 
						//upon rendering or nested rendering.
						mTemplate2DataView.put(c, null);
						
						// Queued so the child's own children are visited after everything at the
						// current depth.
						qt.add(c);
					}
				}
			}
		}
	}

	public XMLStreamWriter getXmlStreamWriter()
	{
		return mXmlStreamWriter;
	}

	public IDataSetService getDataSetService()
	{
		return mReportingService;
	}

	/**
	 * Writes the FO prologue in a fixed order: root with namespace declarations, attribute sets,
	 * layout-master-set, page-sequence with its static contents, the region-body flow, and an
	 * outer block. It leaves four elements open (root, page-sequence, flow, block) for the body
	 * renderers, and postRender closes exactly those four.
	 */
	void prerender() throws XMLStreamException
	{
	
		mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
		
		mXmlStreamWriter.setPrefix("fo", "http://www.w3.org/1999/XSL/Format"); 
		
		mXmlStreamWriter.setPrefix("xdofo", 
								   "http://xmlns.oracle.com/oxp/fo/extensions");
		
		mXmlStreamWriter.setPrefix("xml",
								   "http://www.w3.org/XML/1998/namespace");

		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "root");

		mXmlStreamWriter.writeNamespace
			("fo", "http://www.w3.org/1999/XSL/Format");
		
		mXmlStreamWriter.writeNamespace
		("xdofo", "http://xmlns.oracle.com/oxp/fo/extensions");
		
		mXmlStreamWriter.writeNamespace
		("xml", 
				"http://www.w3.org/XML/1998/namespace");

		// Attribute sets are written inside root before layout-master-set, so every set must
		// already be registered when prerender runs.
		renderAttributeSets();
		
		mFoPageRenderer = new FoPageControlRenderer(mXptReport,
				 									this);

		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
									"layout-master-set");

		String displayUnit = mXptReport.getDisplayUnit();

		// A null or "px" unit keeps the default; any other unit replaces it before the page
		// masters are rendered.
		if (displayUnit != null && !"px".equals(displayUnit))
		{
			mPageDisplayUnit = displayUnit;
		}

		mFoPageRenderer.renderPageMasterControl();

		mXmlStreamWriter.writeEndElement();

		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
											"page-sequence");

		mXmlStreamWriter.writeAttribute("master-reference", "master0");

		mFoPageRenderer.renderStaticContents();

		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", 
												"flow");

		mXmlStreamWriter.writeAttribute("flow-name", "region-body");

		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
	}

	/**
	 * Closes block, flow, page-sequence and root in that order, then ends, flushes and closes the
	 * writer, so the writer cannot be used for anything after one render.
	 */
	void postRender() throws XMLStreamException
	{
		mXmlStreamWriter.writeEndElement();

		mXmlStreamWriter.writeEndElement();

		mXmlStreamWriter.writeEndElement();

		mXmlStreamWriter.writeEndElement();

		mXmlStreamWriter.writeEndDocument();

		mXmlStreamWriter.flush();

		mXmlStreamWriter.close();
	}

	/**
	 * Maps the template type to a concrete renderer and casts the template to the subtype that
	 * renderer expects; CHART and GAUGE share FoChartRenderer, and an unknown type is logged and
	 * yields null.
	 */
	public FoRenderer createFoRenderer(Template ct)
			throws XDODmsException
	{
		FoRenderer foRenderer = null;

		Template.TYPE componentType = ct.getTemplateType();

		switch (componentType)
		{
		case TABLE:
			foRenderer = new FoTableRenderer((TableTemplate)ct,
											 this);
			break;

		case CROSSTAB:
			foRenderer = new FoCrosstabRenderer((CrosstabTemplate)ct,
										      	this);
			break;

		case CHART:
		case GAUGE:
			foRenderer = new FoChartRenderer((ChartTemplate)ct,
											 this);
			break;

		case LIST:
			foRenderer = new FoListRenderer((ListTemplate)ct,
						                    this);

			break;

		case DATA_FIELD:
			foRenderer = new FoDataFieldRenderer(ct, this);
			break;
		case COMPOSITE_FIELD:
			foRenderer = new FoCompositeFieldRenderer(ct, this);
			break;			
	        case TEXT_BOX:
	            foRenderer = new TextBoxRenderer(ct, this);
	            break;
	        case LAYOUT_GRID:
	            foRenderer = new LayoutGridRenderer((LayoutGridTemplate) ct, this);
	            break;	
	        case REPEAT_SECTION:
	            foRenderer = new FoRepeatSectionRenderer((RepeatSectionTemplate) ct, this);
	            break;	
	        case IMAGE:
	            foRenderer = new ImageRenderer((ImageTemplate) ct, this);
	            break;
	        case DYNAMIC_IMAGE:
	            foRenderer = new DynamicImageRenderer((DynamicImageTemplate) ct, this);
	            break;            
	        default:
	            sLog.severe("Undefined template name: " + componentType);
	            break;
		}
		return foRenderer;
	}
	
    /**
     * Joins each entry as key_value with no separator between entries, e.g. {color=red,
     * font-size=10pt} gives "color_redfont-size_10pt"; callers pass sorted maps so equal property
     * sets produce equal keys.
     */
    private String serializeMap(Map<String, String> props)
    {
        String key = "";
        
        for (Map.Entry<String, String> ent : props.entrySet())
        {
            key += ent.getKey() + "_" + ent.getValue();
        }
        
        return key;
    }
    
    /**
     * Sorts a copy first so the lookup does not depend on the caller's iteration order; returns
     * null when no set with these exact properties is registered.
     */
    protected String getAttributeSetName(Map<String, String> props)
    {
        TreeMap<String, String> sorted = new TreeMap<String, String>(props);
        
        String key = serializeMap(sorted);
        
        String attrID = mAttributeSet2NameMap.get(key);
        
        return attrID;
    }
    
    /**
     * Stores a sorted copy under the name and indexes it by serialized content; registering the
     * same properties under a second name points the reverse index at the newer name, while both
     * sets stay in mAttributeSets.
     */
    protected void registerAttributeSet(String attrID, 
                                        Map<String, String> props)
    {
        TreeMap<String, String> sorted = new TreeMap<String, String>(props);
        
        mAttributeSets.put(attrID, sorted);
        
        String key = serializeMap(sorted);
        
        mAttributeSet2NameMap.put(key, attrID);
    }

    /**
     * Emits each set as an xdofo:attribute-set holding one xdofo:attribute per property, in key
     * order; the prefixed names rely on the xdofo prefix that prerender bound first. A write
     * failure is printed and the loop moves on to the next set.
     */
    void renderAttributeSets()    
    {
        if (mAttributeSets != null && mAttributeSets.size() > 0)
        {
            for (Map.Entry<String, Map<String, String>> ent : mAttributeSets.entrySet())
            {
                String attrName = ent.getKey();
                
                Map<String, String> props = ent.getValue();
                
                try
                {
                    mXmlStreamWriter.writeStartElement("xdofo:attribute-set");
                    
                    mXmlStreamWriter.writeAttribute("name", attrName);
                    
                    for (Map.Entry<String, String> prop : props.entrySet())
                    {
                        String k = prop.getKey();
                        
                        String v = prop.getValue();
                        
                        mXmlStreamWriter.writeStartElement("xdofo:attribute");
                        
                        mXmlStreamWriter.writeAttribute("name", k);
                        
                        mXmlStreamWriter.writeCharacters(v);
                        
                        mXmlStreamWriter.writeEndElement();
                    }
                    
                    mXmlStreamWriter.writeEndElement();
                }
                catch (XMLStreamException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
	
	/**
	 * Body templates are rendered in list order with the caller's accessor; a template named
	 * PAGE_BREAK becomes a page-break block, and a template with no registered renderer produces
	 * nothing. An XMLStreamException is rethrown as an unchecked IllegalStateException, not as
	 * XDODmsException.
	 */
	@Override
	public void render(IViewAccessor viewAccessor) throws XDODmsException
	{
		try
		{
			prerender();

			List<Template> tList = mXptReport.getBodyChildTemplates();

			if (tList != null && tList.size() > 0)
			{
				for (Template t: tList)
				{
					if ("PAGE_BREAK".equals(t.getTemplateName()))
					{
						renderBageBreak();
					}
					else
					{
						FoRenderer foRenderer = getFoRenderer(t);
	
						if (foRenderer != null)
						{
							foRenderer.render(viewAccessor);
						}
					}
				}
			}

			postRender();
		}
		catch (XMLStreamException e)
		{
			throw new IllegalStateException("Failed in rendering the document", e);
		}
	}

	/**
	 * An empty block carrying break-before="page" pushes the content that follows onto a new page.
	 */
	void renderBageBreak() throws XMLStreamException
	{
		mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "block");
		
		mXmlStreamWriter.writeAttribute("break-before", "page");
		
		mXmlStreamWriter.writeEndElement();
	}

	public IDataDocumentView getDataDocumentView()
	{
		return mDataDcoumentView;
	}

}
