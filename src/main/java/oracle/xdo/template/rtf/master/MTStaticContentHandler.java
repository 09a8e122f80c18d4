/*
 * Turns a master template into an XSL-FO document and picks out its non-blank header and footer
 * static content. A handler is built from a file path, a stream or an already parsed document.
 * Optional setters record the locale, the XLIFF extraction flag and a configuration, and
 * getXSLFromFile hands these to RTFProcessor before parsing its output into mXSLDoc. process must
 * run before the getters: it converts the template, descends through the TAGNAME_LOOKUP element
 * names while collecting named xsl:template elements, and stores the header and footer elements
 * the getters return.
 */
package oracle.xdo.template.rtf.master;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the class meant to provide the functionality to extract the XSL-FO static-content nodes from the Master Template.
 * 
 */
public class MTStaticContentHandler implements RTF2XSLConstants, XSLFOConstants
{
	protected String mMTFile 							        = "";
	protected InputStream mMTStream 					        = null;
	protected Element mImageElement 					        = null;
	protected Element mRegionHeader 					        = null;
	protected Element mRegionFooter 					        = null;
	protected Element mImage 									= null;
	protected XMLDocument mXSLDoc 							    = null;
	/**
	 * Built lazily by setTableTemplates, so it stays null when process meets no xsl:stylesheet
	 * element.
	 */
	protected Hashtable mTableTemplates				            = null;
    private boolean	mToExtract                                  = false;
    
    /**
     * Holds whichever InputStream, String or Properties was last passed to a setConfig overload;
     * getXSLFromFile picks the matching RTFProcessor setter by runtime type.
     */
    protected Object mConfig                                    = null; // user config
    protected String mLocale                                    = LocaleUtil.getDefaultLocaleString();
	/*-------------------------------------------------------------------------
	 * 	Constructors
	 *-------------------------------------------------------------------------*/

	/**
	 * Constructor assigning the master template physical file
	 * 
	 * @param rtffile
	 * @throws Exception
	 */
	public MTStaticContentHandler(String rtffile) throws Exception
	{
		// The stream opened here is read by getXSLFromFile during process; a null path leaves
		// mMTStream null.
		if (rtffile!=null) {
			this.mMTStream = new FileInputStream(rtffile);
		}
	}

	/**
	 * Constructor assigning the master template input stream
	 * 
	 * @param is
	 */
	public MTStaticContentHandler(InputStream is)
	{
		if (is!=null) {
			this.mMTStream = is;
		}
	}

	/**
	 * Constructor assigning the master template XMLDocument
	 * 
	 * @param  	MTdoc XMLDocument
	 */
	public MTStaticContentHandler(XMLDocument MTdoc)
    {
        // A document given here is replaced once process runs, because process calls
        // getXSLFromFile, which reassigns mXSLDoc from the parsed output of mMTStream.
        if (MTdoc != null)
        {
            this.mXSLDoc = MTdoc;
        }
    }

	/*-------------------------------------------------------------------------
	 * 	Public Methods
	 *-------------------------------------------------------------------------*/

    /**
     * set to true to extract xliff nodes
     */
    public final void setExtractXliff(boolean toExtract)
    {
        this.mToExtract = toExtract;
    }
    
    /**
     * set locale
     * @param   locale  locale
     */
    public void setLocale(String locale)
    {
      // The result of LocaleUtil.validate is what getXSLFromFile later passes to
      // RTFProcessor.setLocale; the Locale overload routes through here as well.
      this.mLocale = LocaleUtil.validate(locale);
    }  
    
    /**
     * set locale
     * @param   locale  locale
     */
    public void setLocale(Locale locale)
    {
      setLocale(LocaleUtil.getLocaleString(locale));
    }  
    
    /**
     * set config
     */
    public final void setConfig(InputStream prop) 
    {
        // A null argument keeps the previously set configuration instead of clearing it.
        if (prop != null)
            this.mConfig = prop;
    }  
    
    /**
     * set config
     */
    public final void setConfig(String prop) 
    {
        if (prop != null)
            this.mConfig = prop;
    }      

    /**
     * set config
     */
    public final void setConfig(Properties prop) 
    {
        if (prop != null)
            this.mConfig = prop;
    }  
    
	/**
	 * Decide which nodes to be gotten and hold them into mRegionHeader and mRegionFooter
	 *
	 */
	public void process() throws Exception
	{
		FileInputStream fis = null;

		Element tempChild = null;

		try
		{
			getXSLFromFile();

			// Traversing from fo:root to fo:flow
			tempChild = (Element)mXSLDoc;
			NodeList lists = tempChild.getChildNodes();
			// Each lookup name is searched only among the children of the last element found, so
			// the walk descends one level per match; a name that is not found leaves the search
			// list unchanged. After the loop tempChild holds the match for the final lookup name,
			// and the static-content search starts from it.
			for(int i=0; i<TAGNAME_LOOKUP.length; i++)
			{
				tempChild = XSLFOElementUtility.getFirstChildNodeByTagName(lists,TAGNAME_LOOKUP[i]);
				if(tempChild!=null)
				{
					// Named templates are gathered from the stylesheet element as the walk passes
					// through it.
					if(tempChild.getTagName().equalsIgnoreCase("xsl:stylesheet"))
							setTableTemplates(tempChild);

					lists = tempChild.getChildNodes();
				}
			}

			//Search "fo:static-content" elements
			Vector contents = XSLFOElementUtility.getAllChildNodeByTagName(tempChild,"fo:static-content");
			for(int i=0; i<contents.size(); i++){
				Element temp = (Element)contents.get(i);
				// Only the flow names region-header and region-footer are kept, compared
				// case-insensitively; a blank match is ignored, and a later non-blank match
				// replaces an earlier one.
				if("region-header".equalsIgnoreCase(temp.getAttribute("flow-name")))
		        {
					if(isHeaderFooterBlank(temp) == false)
		              mRegionHeader = temp;
		        }
		        else if("region-footer".equalsIgnoreCase(temp.getAttribute("flow-name")))
		        {
		        	if(isHeaderFooterBlank(temp) == false)
					  mRegionFooter = temp;
		        }
			}

			// Close the file
			if(fis!=null)
				fis.close();
		}
		catch(Exception e)
		{
			Logger.log(e, 4);

			// The failure is logged at level 4, then rethrown wrapped around the original
			// exception's cause.
			throw new MasterTemplateException(e.getCause());
		}
		finally
		{
			// Close the file
			try
			{
				if(fis!=null)
					fis.close();
			}
			catch(Exception e)
			{	fis = null;	}
		}
	}

	/**
	 * Find if a fo:static-content is blank e.g. no images, text, layout tables.
	 *
	 */
	public boolean isHeaderFooterBlank(Element headerfooter)
	{
		// Blocks are checked in order, and the first one holding visible content ends the scan
		// with false; null input or no qualifying block yields true. Example: a header whose only
		// block has an fo:inline with empty text counts as blank.
		boolean isBlank = true;
		Element block;
		Element e;
		Element callTemplate, table;
		Vector blocks, inlines, isfo;

		if(headerfooter!=null)
		{
			blocks = XSLFOElementUtility.getAllChildNodeByTagName(headerfooter,"fo:block");
			for(int i=0; i<blocks.size(); i++)
			{
				int c;
				block = (Element)blocks.elementAt(i);
				isfo = XSLFOElementUtility.getAllChildNodeByTagName(block,"fo:instream-foreign-object");
				inlines = XSLFOElementUtility.getAllChildNodeByTagName(block,"fo:inline");
				callTemplate = XSLFOElementUtility.getFirstChildNodeByTagName(block,"xsl:call-template");
				table = XSLFOElementUtility.getFirstChildNodeByTagName(block,"fo:table");
				// A layout table or a template call counts as content regardless of anything else
				// in the block, so the method returns false here.
				if(table!=null)
				{
					isBlank = (table==null);
					return isBlank;
				}
				if(callTemplate!=null)
				{
					isBlank = (callTemplate==null);
					return isBlank;
				}
				for(c=0;c<isfo.size(); c++)
				{
					e = (Element)isfo.elementAt(c);
					// An embedded object counts as an image only when it carries a non-empty
					// xdofo:image-uid attribute.
					if(!"".equals(e.getAttribute("xdofo:image-uid")))
					{
						isBlank = false;
						return isBlank;
					}
				}
				for(c=0;c<inlines.size(); c++)
				{
					e = (Element)inlines.elementAt(c);
					if(!"".equals(e.getTextContent()))
					{
						isBlank = false;
						return isBlank;
					}
				}
			}
		}
		return isBlank;
	}

	/**
	 * Read the name of templates (with name attribute) in stylesheet and hold them into a hashtable
	 * @param node
	 */
	public void setTableTemplates(Element node)
	{
		Vector templates = XSLFOElementUtility.getAllChildNodeByTagName(node, "xsl:template");
		if(mTableTemplates == null)
			mTableTemplates = new Hashtable(10);
		for(int i=0; i<templates.size(); i++)
		{
			Element elem = (Element) templates.get(i);
			String name = elem.getAttribute("name");
			// Templates whose name attribute is empty are skipped; a repeated name keeps the last
			// template found.
			if(name!=null && !name.isEmpty())
				mTableTemplates.put(name,elem);
		}
	}

	/**
	 * Return the fo:staic-content for region-header
	 * 
	 * @return
	 */
	public Element getRegionHeader()
	{
		return mRegionHeader;
	}

	/**
	 * Return the fo:static-content for region-footer
	 * 
	 * @return
	 */
	public Element getRegionFooter()
	{
		return mRegionFooter;
	}
	
	/**
	 * Return the table templates
	 * 
	 * @return
	 */
	public Hashtable getTableTemplates()
	{
		return mTableTemplates;
	}

	/**
	 * Return the RTF image element
	 * 
	 * @return
	 */
	public Element getRTFImage()
	{
		return mImage;
	}

	/**
	 * Return the XSL of Master Template
	 * 
	 * @return
	 */
	public XMLDocument getMTXSL()
	{
		return mXSLDoc;
	}

	public void getXSLFromFile() throws Exception
	{
		InputStream fis = null;
		ByteArrayOutputStream baos = null;
		
		try
		{
			Logger.log("MTStaticContentHandler:: get xslfo from master template", 1);

			// The conversion runs in memory: RTFProcessor writes its XSL-FO into baos, which is
			// then parsed with DOMParser to become mXSLDoc.
			RTFProcessor p = new RTFProcessor(this.mMTStream);
            baos = new ByteArrayOutputStream();
            // With no configuration set, mConfig is null and matches none of these branches, so no
            // setConfig call is made.
            if(mConfig instanceof InputStream)
                p.setConfig((InputStream)mConfig);
            else if(mConfig instanceof String)
                p.setConfig((String)mConfig);
            else if(mConfig instanceof Properties)
            {
                Properties prop = (Properties)mConfig;
                p.setConfig(prop);
            }
            p.setLocale(mLocale);
            p.setExtractXLIFF(mToExtract);
			p.setOutput(baos);

			p.process();

			DOMParser parser = new DOMParser();
			parser.parse(new ByteArrayInputStream(baos.toByteArray()));
			mXSLDoc = parser.getDocument();

	        if(baos != null){baos.close();}
		}
		catch(Exception e)
		{
			baos.close();
			Logger.log(e, 4);

			throw new MasterTemplateException(e.getCause());
		}finally 
		{
			baos = null;	
		}
	}
	
	/**
	 * Builds a handler from a template file path and runs process, printing the stack trace of any
	 * failure.
	 */
	public static void main(String[] args)
	{
		String test_dir = "C:\\test\\mt_demo\\bug8402517\\";
		String mt = test_dir + "MasterTemplate.rtf"; 		

		try
		{
			MTStaticContentHandler handler = new MTStaticContentHandler(mt);
			handler.process();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
