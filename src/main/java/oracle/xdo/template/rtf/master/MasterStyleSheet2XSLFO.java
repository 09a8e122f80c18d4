/*
 * Converts an RTF template to XSL-FO with RTFProcessor and collects style samples from the body
 * into a separate element tree inside the same document. process parses the output through a
 * temporary file, descends through the TAGNAME_LOOKUP element names while gathering named
 * xsl:template elements, then visits the blocks found under fo:flow. Each block's inline children
 * become ParagraphStyle elements and its table children become TableStyle elements. These are
 * built from deep copies of the matching FO nodes and appended to mCurrentElement, which is
 * attached under the document element once the flow is done. The handle methods share mStyleName,
 * mStyleID and mStyleType, and they rely on process having set mXSLDoc and mCurrentElement first.
 */
package oracle.xdo.template.rtf.master;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.master.util.FileUtility;
import oracle.xdo.template.rtf.master.util.RTF2XSLConstants;
import oracle.xdo.template.rtf.master.util.XSLFOElementUtility;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class to collect the styles of an RTF template into style elements
 *
 */
public class MasterStyleSheet2XSLFO implements XSLFOConstants, RTF2XSLConstants
{
    protected String mMTFile                                 = "";
    protected String mStyleName                              = ""; // style name
    protected String mStyleID                                = ""; // style id
    /**
     * Set by the handlers and copied into each style element; handleFOInline resets it only when
     * the style id starts with "s", so other ids inherit the value left by the previous call.
     */
    protected String mStyleType                              = "ParagraphStyle"; // style type
    protected InputStream mMTStream                          = null;
    protected Element mImageElement                          = null;
    protected Element mRegionHeader                          = null;
    protected Element mRegionFooter                          = null;
    protected Element mImage                                 = null;
    protected Element mRootElement                           = null;
    protected XMLDocument mXSLDoc                            = null;
    /**
     * Created empty up front, so handleFOTable can query it even when no xsl:stylesheet element
     * was found.
     */
    protected Hashtable mTableTemplates                      = new Hashtable(1);
    protected Hashtable mHeaderFooterStyles                  = new Hashtable(1); // styles for header/footer
    /**
     * Records each collected paragraph style name once, mapped to the string "true", with "Normal"
     * excluded.
     */
    protected Hashtable mStyles                              = new Hashtable(1); // table to keep all the styles

    /**
     * Parent of every ParagraphStyle and TableStyle element built by the handlers; process sets it
     * before any handler runs from its traversal.
     */
    protected Element mCurrentElement;
    protected boolean isTableStyle                           = false;


    /** Constructor 
     */
    public MasterStyleSheet2XSLFO()
    {
    }

    /**
     * Constructor
     *
     * @param rtffile
     * @throws Exception
     */
    public MasterStyleSheet2XSLFO(String rtffile) throws Exception
    {
        if ( rtffile != null )
        {
            this.mMTStream = new FileInputStream(rtffile);
        }
    }

    /**
     * Constructor
     *
     * @param is
     */
    public MasterStyleSheet2XSLFO(InputStream is)
    {
        if ( is != null )
        {
            this.mMTStream = is;
        }
    }

    /**
     * Return the generated XSLXML document
     *
     * @return  XMLDocument
     */
    public XMLDocument getXSL()
    {
        return mXSLDoc;
    }

    /**
     * convert xsl fo file to XMLDocument
     *
     * @exception   Exception
     */
    public void getXSLFromFile() throws Exception
    {
        // The converted stylesheet goes through a temporary file: RTFProcessor writes to it,
        // DOMParser reads it back into mXSLDoc, and the finally block deletes it whether or not
        // the conversion succeeded.
        String tempXSLFile        = FileUtility.createTempFile("tmp_rtf2xsl", "xsl");

        FileInputStream fis       = null;

        try
        {
            RTFProcessor p        = new RTFProcessor(this.mMTStream);
            p.setOutput(new FileOutputStream(tempXSLFile));
            p.process();
            DOMParser parser      = new DOMParser();
            fis                   = new FileInputStream(tempXSLFile);
            parser.parse(fis);
            this.mXSLDoc          = parser.getDocument();
        }
        catch (Exception e)
        {
            // Any failure is rethrown as MasterTemplateException carrying the original exception's
            // cause.
            throw new MasterTemplateException(e.getCause());
        }
        finally
        {
            FileUtility.deleteFile(tempXSLFile);

            try
            {
                if ( fis != null ){fis.close();}
                fis                       = null;
            }
            catch (Exception ee)
            {
                fis                       = null;
            }
        }
    }
    
    /**
     *  Return hash table containing styles for header/footer
     */
    public final Hashtable getHeaderFooterStyles()
    {
        return mHeaderFooterStyles;      
    }

    /**
     *  Return hash table containing table templates
     */
    public final Hashtable getTableTemplates()
    {
        return mTableTemplates;      
    }

    /**
     * Read the name of templates (with name attribute) in stylesheet and hold them into a hashtable
     *
     * @param node
     */
    public void setTableTemplates(Element node)
    {
        final Vector templates    = XSLFOElementUtility.getAllChildNodeByTagName(node, "xsl:template");
        Logger.log(" table templates size = " + templates.size(), 1);

        if ( mTableTemplates == null )
            mTableTemplates   = new Hashtable(10);

        for ( int i = 0; i < templates.size(); i++ )
        {
            final Element elem    = (Element)templates.get(i);

            // hasAttribute admits a template whose name attribute is present but empty; a repeated
            // name keeps the last template.
            if (elem.hasAttribute("name"))
            {
              final String name     = elem.getAttribute("name");
              mTableTemplates.put(name, elem);
            }
        }

        Logger.log(" table templates size = " + mTableTemplates.size(),
                   1);
    }

    /**
     * Gathers block level style information
     * @param element the fo:block element
     */
    public void handleFOBlock(Element element)
    {
        Element child     = null;
        if (element != null)
        {
            final NodeList children  = element.getChildNodes();
            // Only direct element children are examined; inlines and tables are dispatched, and
            // anything else, nested blocks included, is ignored.
            for (int i = 0; i < children.getLength(); i++)
            {
                if (children.item(i) instanceof Element)
                {
                  child    = (Element)children.item(i);

                  if (XSLFOElementUtility.isFOInlineElement(child))
                  {
                    handleFOInline(child);
                  }
                  else if (XSLFOElementUtility.isFOTableElement(child))
                  {
                      handleFOTable(child);
                  }
                }
            }
        }
    }

    /**
     * Gathers inline style information
     * @param element   the fo:inline element
     */
    public void handleFOInline(final Element element)
    {
      if (element != null)
      {
          // a style-id starting with 's' marks a paragraph style
          if (element.getAttribute("style-id").startsWith("s"))
          {
            mStyleType                 = "ParagraphStyle";
          }

          // These fields are overwritten on every call, so they describe only the most recently
          // handled element.
          mStyleName                   = element.getAttribute("style-name");
          mStyleID                     = element.getAttribute("style-id");

          // The enclosing element is deep-copied along with the inline, giving each ParagraphStyle
          // element two children: the parent copy first, then the inline copy. Cloning leaves the
          // original flow nodes in place.
          Element parent               = (Element)element.getParentNode();

          Element foElement            = (Element)element.cloneNode(true);
          // The element name is always ParagraphStyle; its style-type attribute carries
          // mStyleType, which may still read TableStyle from an earlier table.
          Element styleElement         = mXSLDoc.createElement("ParagraphStyle");

          styleElement.setAttribute("style-name", mStyleName);
          styleElement.setAttribute("style-id", mStyleID);
          styleElement.setAttribute("style-type", mStyleType);

          // add style to the hash table if it does not exist
          if (!mStyleName.equals("Normal") && !mStyles.containsKey(mStyleName) )
            mStyles.put(mStyleName, "true");

          parent                       = (Element)mXSLDoc.adoptNode((Element)parent.cloneNode(true));
          foElement                    = (Element)mXSLDoc.adoptNode(foElement);

          styleElement.appendChild(parent);
          styleElement.appendChild(foElement);
          mCurrentElement.appendChild(styleElement);
      }
    }

    /**
     * Gathers table style information
     * @param element   the fo:table element
     */
    public void handleFOTable(Element element)
    {
        if (element != null)
        {
          mStyleType                = "TableStyle";
          mStyleName                = element.getAttribute("style-name");
          mStyleID                  = element.getAttribute("style-id");

          // Tables whose style name matches a collected named template are skipped.
          if (!mTableTemplates.containsKey(mStyleName))
          {
            // Only the first body, row, cell, block and inline are sampled, each found as the
            // first matching child of the one before, so later rows and cells contribute nothing.
            Element tablebodyElement = XSLFOElementUtility.getFirstChildNodeByTagName(element,"fo:table-body");
            Element tablerowElement = XSLFOElementUtility.getFirstChildNodeByTagName(tablebodyElement,"fo:table-row");
            Element tablecellElement = XSLFOElementUtility.getFirstChildNodeByTagName(tablerowElement,"fo:table-cell");
            Element blockElement = XSLFOElementUtility.getFirstChildNodeByTagName(tablecellElement,"fo:block");
            Element inlineElement = XSLFOElementUtility.getFirstChildNodeByTagName(blockElement,"fo:inline");

            Element styleElement = mXSLDoc.createElement("TableStyle");
            // Resulting shape: TableStyle, holding fo:table_specific_style with name table_row,
            // which holds sibling copies of the first cell, its first block and, if present, its
            // first inline.
            Element table_specific_element = mXSLDoc.createElement("fo:table_specific_style");
            table_specific_element.setAttribute("name","table_row");

            styleElement.setAttribute("style-name", mStyleName);
            styleElement.setAttribute("style-id", mStyleID);
            styleElement.setAttribute("style-type", mStyleType);
            tablecellElement                       = (Element)mXSLDoc.adoptNode((Element)tablecellElement.cloneNode(true));
            blockElement                           = (Element)mXSLDoc.adoptNode((Element)blockElement.cloneNode(true));
            if (inlineElement != null)
              inlineElement                        = (Element)mXSLDoc.adoptNode((Element)inlineElement.cloneNode(true));

            table_specific_element.appendChild(tablecellElement);
            table_specific_element.appendChild(blockElement);
            if (inlineElement != null)
              table_specific_element.appendChild(inlineElement);

            styleElement.appendChild(table_specific_element);

            styleElement = (Element)mXSLDoc.adoptNode(styleElement);
            mCurrentElement.appendChild(styleElement);
          }
        }
    }
    public void handleFOTablecell(Element element)
    {}


    /**
     * Collects the style information from the blocks of fo:flow
     *
     */
    public void process() throws Exception
    {
        getXSLFromFile();

        // The walk starts at the document node itself; each TAGNAME_LOOKUP name is then searched
        // among the children of the last match, descending one level per name found.
        Element startElement     = (Element)mXSLDoc;
        // Style elements gathered from the blocks are appended under this root, which is then
        // attached under the document element of mXSLDoc after the fo:flow is processed.
        mCurrentElement          = XSLFOElementUtility.createRootElement(mXSLDoc, "xsl:stylehset");

            // Traversing from fo:root to fo:flow
            NodeList lists = startElement.getChildNodes();
            NodeList list = null;
            Element temp = null;
            for(int i=0; i<TAGNAME_LOOKUP.length; i++)
            {
                startElement = XSLFOElementUtility.getFirstChildNodeByTagName(lists,TAGNAME_LOOKUP[i]);
                if(startElement!=null)
                {
                    if(startElement.getTagName().equalsIgnoreCase("xsl:stylesheet"))
                        setTableTemplates(startElement);

                    lists = startElement.getChildNodes();
                }
            }
            // After the walk, the children of the last lookup match are scanned, and only nodes
            // whose name starts with "fo" are considered.
            if(startElement!=null)
                list=startElement.getChildNodes();
            for(int i=0; i< list.getLength(); i++){
              if(list.item(i).getNodeName().startsWith("fo")){
                temp = (Element)list.item(i);
                //Search "fo:static-content" elements
                if(XSLFOElementUtility.isFOStaticContentElement(temp)){
                  temp.getAttribute("flow-name");

                }else if("fo:flow".equals(temp.getTagName())){
                  // Each name in CHILD_TAGNAME_LOOKUP gives its own pass over fo:flow, and only
                  // the collected nodes that are fo:block elements reach handleFOBlock. The style
                  // elements therefore come out grouped by lookup name, then in collection order.
                  for(int index = 0; index < CHILD_TAGNAME_LOOKUP.length; index++){
                    Vector children = XSLFOElementUtility.getAllChildNodeByTagName(temp,CHILD_TAGNAME_LOOKUP[index]);
                    // loop through blocks
                    for ( int count = 0; count < children.size(); count++ )
                    {
                      Element child    = (Element)children.get(count);
                      if (XSLFOElementUtility.isFOBlockElement(child))
                         handleFOBlock(child);
                    }
                  }

                  // The collected styles are attached only when an fo:flow is reached, becoming
                  // the last child of the document element.
                  mXSLDoc.getDocumentElement().appendChild(mCurrentElement);
                }
              }

            }

    }
}
