package oracle.xdo.template.rtf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.XDOException;
import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextProvider;
import oracle.xdo.template.rtf.extra.RTFAttributeSet;
import oracle.xdo.template.rtf.extra.RTFAttributeSetCollection;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.util.XDOFormatterUtil;
import oracle.xdo.template.rtf.util.XPathRender;
import oracle.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xdo.template.rtf.xpath.Token;
import oracle.xdo.template.rtf.xpath.XPathParser;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for assembling various XSL:FO elements into an
 * XSL template.
 *
 * The class accommodates the following operations:
 * <ul><li>Loading an existing FO template from a file.
 * </li>
 * <li> Setting up the XSLT root. Involved methods are:
 * <p>	void createRootFO()<br>
 * 		void createXSL()
 * </li>
 * <li> Setting global parameters, along with any other XSLT declarations inside
 * <xsl:stylesheet> tag. Involved methods are:
 * <p>	void createGlobalParameters()
 * </li>
 * <li> To add a new section (new set of xsl:fo tags) to the template.
 * void newSection()
 * </li>
 *</ul>
 */
public class FOTemplate implements XSLFOConstants
{
    // RCS information
    public static final  String RCS_ID =
        "$Header: /export/home/devuser/cvsroot/ej/java/rtf/FOTemplate.java,v 1.80 2005/08/29 22:49:03 devuser Exp $";
    public static final  boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,
                                                                                  "oracle.xdo.template.rtf");
    /**
     * Namespace resolver for FO output. This resolver will be needed
     * when inspecting the FO template. It assumes a knowledge about the
     * prefix usage of the FO output.
     *
     * @see <code>FO_NAMESPACE</code>
     * @see <code>XSL_NAMESPACE</code>
     * @see <code>selectSingleNode()</code>
     */
    public static final NSResolver RESOLVER = new FONSResolver();

    /**
     * Constant string for "background" value.
     */
    public static final String VALUE_BACKGROUND = "background";
    /**
     * Constant string for "region-header" value.
     */
    public static final String VALUE_REGION_HEADER = "region-header";
    /**
     * Constant string for "region-footer" value.
     */
    public static final String VALUE_REGION_FOOTER = "region-footer";

    /**
     * Template document being generated.
     */
    protected FODocument mDocument;
    /**
     * Bi-Publisher XML document for XLF file generation.
     */
    protected XMLDocument mBpxml;
    /**
     * XSL template root as <xsl:stylesheet>.
     */
    protected XMLElement mRootElement;
    /**
     * XSL template root as <xsl:template>.
     */
    protected XMLElement mXslTemplate;
    /**
     * <fo:layout-master-set> element.
     */
    protected XMLElement mFoLayoutMasterSet;
    /**
     * <fo:root> element.
     */
    protected XMLElement mFoRoot;
    /**
     * Current <fo:page-sequence> element.
     */
    protected XMLElement mFoPageSequence;
    /**
     * First <fo:page-sequence> element.
     */
    protected XMLElement mFirstFoPageSequence;
    /**
     * <fo:flow> element of the body region.
     */
    protected XMLElement mBodyElement;
    /**
     * <fo:static-content> element of the header region.
     */
    protected XMLElement mHeaderElement;
    /**
     * <fo:instream-foreign-object> element as a background image placement.
     */
    protected XMLElement mBackgroundElement;
    /**
     * <fo:instream-foreign-object> element as a background image placement
     * for first page.
     */
    protected XMLElement mBackgroundfpElement;
    /**
     * Static after element.
     */
    protected XMLElement mFooterElement;
    /**
     * Static header first page element.
     */
    protected XMLElement mHeaderfpElement;
    /**
     * Static footer first page element.
     */
    protected XMLElement mFooterfpElement;
    /**
     * Static header left page element.
     */
    protected XMLElement mHeaderlElement;
    /**
     * Static footer left page element.
     */
    protected XMLElement mFooterlElement;
    /**
     * Static header right page element.
     */
    protected XMLElement mHeaderrElement;
    /**
     * Static footer right page element.
     */
    protected XMLElement mFooterrElement;

    /**
     * XSLFO <region-body> element.
     */
    protected XMLElement mBodyLayoutElement;
    /**
     * XSLFO <region-before> element.
     */
    protected XMLElement mHeaderLayoutElement;
    /**
     * XSLFO <region-after> element.
     */
    protected XMLElement mFooterLayoutElement;
    /**
     * XSLFO <region-start> element.
     */
    protected XMLElement mStartLayoutElement;
    /**
     * XSLFO <region-end> element.
     */
    protected XMLElement mEndLayoutElement;

    /**
     * Names of the sub attribute sets to be called from the attribute set
     * template.
     */
    protected Vector mSubAttributeSet;
    protected String mSeqId;
    protected int mTotalSection = 0;
    protected boolean mHasFP = false;
    protected boolean mHasLastFP = false;
    protected boolean mHasLR = false;
    protected boolean mHasMirrorMargin = false;
    protected boolean mExtractedAttributes = false;
    protected boolean mExtractedTransUnits = false;
    protected boolean mToExtractXLIFF = false;
    /**
     * 1: Extract attribute list.
     * 3: Do NOT extract.
     * Other values: automatically determine whether to extract or not.
     */
    protected int mExtractFlag = 3;
    protected boolean mToExtractAttributes = false;
    protected boolean mWrapXpath = true;
    protected boolean mIsXpathWrapped = false;

    // The properties loaded from template setup properties
    protected Properties mProperties;

    /**
     * Constructs an empty FO template. The XSL stub and the corresponding
     * layout master set are created automatically and set in the
     * corresponding class members.
     */
    public FOTemplate()
    {
        this("");
    }

    /**
     * Constructs an empty FO template. The XSL stub and the corresponding
     * layout master set are created automatically and set in the
     * corresponding class members.
     * @param seqId the sequence id used in the attribute set name.
     */
    public FOTemplate(String seqId)
    {
        setSequenceID(seqId);
        createXSL();
        createRootFO();
        // The sequence id is registered under key 18 on the document, and addPositionVariable
        // reads it from there to tell a main template from a sub template.
        ContextPool.addContext(mDocument, 18,
                               mSeqId);
    }

    /**
     * Construct an FO template using precreated FO template.
     *
     * @param xmlFile the XML file from where the FO template is created.
     ***/
    public FOTemplate(File xmlFile)
    {
        loadXml(xmlFile);
    }

    /**
     * Create the XSL stub for this templete. Prior to that, it sets appropriate
     * namespace for various prefixes in the template. This is the same
     * as<br>
     * <code>createXSL("/", true);</code>
     *
     * @see #createXSL(String, boolean)
     */
    protected void createXSL()
    {
        createXSL("/", true);
    }

    /**
     * Creates the XSL stub for this templete. Prior to that, it sets appropriate
     * namespace for various prefixes in the template.
     *
     * @param aMatchExp the <code>match</code> attribute of the first
     *        <code>xsl:template</code> element
     * @param includeXDOXSLT not used
     */
    protected void createXSL(String aMatchExp,
                             boolean includeXDOXSLT)
    {
        mDocument = new FODocument();
        // The template is written with utf-8 as its declared encoding.
        mDocument.setEncoding("utf-8");
        mRootElement = (XMLElement)createXSLElement(mDocument,
                                                    "stylesheet");
        mRootElement.setAttribute("version", "2.0");

        // Set NS.
        FONSResolver.setNamespaces(mRootElement);

        // append comment
        mDocument.appendChild(mDocument.createComment("Generated by Oracle BI Publisher 10.1.3.4.2"));

        // The generator comment is appended before the stylesheet element, so it sits outside the
        // root element.
        mDocument.appendChild(mRootElement);
        mXslTemplate = (XMLElement)createXSLElement(mDocument,
                                                    "template");
        mXslTemplate.setAttribute("match", aMatchExp);
        mRootElement.appendChild(mXslTemplate);
    }

    /**
     * Creates global XDO parameters.
     */
    public void createGlobalParameters()
    {
        Node after =
            mRootElement.getFirstChild();

        // Skip the leading xsl:import elements
        while ("xsl:import".equals(((Element)after).getTagName()))
        {
            after = after.getNextSibling();
        }

        // Now insert the paramter definition

        // Locale and calendar
        Element icalendarParam =
            createXSLParamElement(mDocument, "_XDOCALENDAR");
        Element ilocaleParam =
            createXSLParamElement(mDocument, "_XDOLOCALE");
        Element timeZoneParam =
            createXSLParamElement(mDocument, "_XDOTIMEZONE");
        Element dfoverrideParam =
            createXSLParamElement(mDocument, "_XDODFOVERRIDE");

        // Number formats
        Element curMaskParam =
            createXSLParamElement(mDocument, "_XDOCURMASKS");
        Element nfSeparatorParam =
            createXSLParamElement(mDocument, "_XDONFSEPARATORS");

        // Chart type for binder
        Element chartTypeParam =
            createXSLParamElement(mDocument, "_XDOCHARTTYPE");

        // Output format for binder
        Element outputFormatParam =
            createXSLParamElement(mDocument, "_XDOOUTPUTFORMAT");

        // SVG font embedment.
        Element svgFontEmbedParam =
            createXSLParamElement(mDocument, "_XDOSVGFONTEMBED");

        mRootElement.insertBefore(icalendarParam, after);
        mRootElement.insertBefore(ilocaleParam, after);
        mRootElement.insertBefore(timeZoneParam, after);
        mRootElement.insertBefore(dfoverrideParam, after);
        mRootElement.insertBefore(curMaskParam, after);
        mRootElement.insertBefore(nfSeparatorParam, after);
        mRootElement.insertBefore(chartTypeParam, after);
        mRootElement.insertBefore(outputFormatParam, after);
        mRootElement.insertBefore(svgFontEmbedParam, after);

        // Set the locale and calendar values from configuration
        // Otherwise, set them to the default ones en-US, GREGORIAN

        mProperties = (Properties)ContextPool.getContext(mDocument,
                                                         15);
        if (mProperties == null)
        {
            mProperties = new Properties();
        }

        // Make a parameter whose value comes from configuration data
        String PREFIX_PROPERTY = "xslt.";
        String value = "";
        String name = PREFIX_PROPERTY + "_XDOCALENDAR";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.startsWith("'"))
            {
                value =
                        value.substring(1, value.length());

            }
            if (value.endsWith("'"))
            {
                value =
                        value.substring(0, value.length() - 1);
            }

            icalendarParam.appendChild(mDocument.createTextNode(value));

        }
        else
        {
            icalendarParam.appendChild(mDocument.createTextNode("GREGORIAN"));
        }

        name = PREFIX_PROPERTY + "_XDOLOCALE";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.startsWith("'"))
            {
                value =
                        value.substring(1, value.length());

            }
            if (value.endsWith("'"))
            {
                value =
                        value.substring(0, value.length() - 1);
            }

            ilocaleParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            ilocaleParam.appendChild(mDocument.createTextNode("en-US"));
        }

        name = PREFIX_PROPERTY + "_XDOTIMEZONE";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.startsWith("'"))
            {
                value =
                        value.substring(1, value.length());

            }
            if (value.endsWith("'"))
            {
                value =
                        value.substring(0, value.length() - 1);
            }

            timeZoneParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            timeZoneParam.appendChild(mDocument.createTextNode("GMT"));
        }

        name = PREFIX_PROPERTY + "_XDODFOVERRIDE";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.startsWith("'"))
            {
                value =
                        value.substring(1, value.length());

            }
            if (value.endsWith("'"))
            {
                value =
                        value.substring(0, value.length() - 1);
            }

            dfoverrideParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            dfoverrideParam.appendChild(mDocument.createTextNode(";"));
        }

        name = PREFIX_PROPERTY + "_XDOCURMASKS";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.startsWith("'"))
            {
                value =
                        value.substring(1, value.length());

            }
            if (value.endsWith("'"))
            {
                value =
                        value.substring(0, value.length() - 1);
            }

            curMaskParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            curMaskParam.appendChild(mDocument.createTextNode(";"));
        }

        name = PREFIX_PROPERTY + "_XDONFSEPARATORS";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            // The string should have L and R quotes
            if (value.length() >= 2)
            {
                if (value.startsWith("'"))
                {
                    value =
                            value.substring(1, value.length());
                }
                if (value.endsWith("'"))
                {
                    value =
                            value.substring(0, value.length() - 1);
                }
            }

            nfSeparatorParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            nfSeparatorParam.appendChild(mDocument.createTextNode(""));
        }

        // Chart type, output format and SVG font setting are copied without quote removal.
        name = PREFIX_PROPERTY + "_XDOCHARTTYPE";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            chartTypeParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            chartTypeParam.appendChild(mDocument.createTextNode("image/svg+xml"));
        }

        name = PREFIX_PROPERTY + "_XDOOUTPUTFORMAT";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            outputFormatParam.appendChild(mDocument.createTextNode(value));
        }
        else
        {
            outputFormatParam.appendChild(mDocument.createTextNode("application/pdf"));
        }

        name = PREFIX_PROPERTY + "_XDOSVGFONTEMBED";
        if (mProperties.getProperty(name) != null)
        {
            value = mProperties.getProperty(name).toString();
            svgFontEmbedParam.appendChild(mDocument
                                          .createTextNode(value));
        }
        else
        {
            svgFontEmbedParam.appendChild(mDocument.createTextNode("true"));
        }

        // Context parameter, always '#'
        Element ctxParam = createXSLParamElement(mDocument,
                                                 "_XDOCTX",
                                                 "#");
        mRootElement.insertBefore(ctxParam, after);

        // Put XSLTContextFactory class or instance in a variable.
        Element xsltFactoryVar = createXSLVariableElement(mDocument,
                                                          "_XDOXSLTCTX",
                                                          XDOFormatterUtil.getInitFormatterExpression());

        mRootElement.insertBefore(xsltFactoryVar, after);
    }

    /**
     * Creates global XDO variables for calculating absolute position across
     * page sequences. They are only created for the main template, i.e. when
     * the sequence id is empty.
     *
     *<br>.<br>Internal Parameters:<br> <blockquote> <tt>_XDOFOTOTAL - </tt> the total number
     *of elements<br>
     *<tt>_XDOFOPOS2 - </tt> the absolute position of the current position</blockquote>
     */
    public void createGlobalPositionVariables()
    {
        // Skip for templates with a sequence id
        if ("".equals(mSeqId))
        {
            mRootElement.insertBefore(createXSLVariableElement(mDocument,
                                                               "_XDOFOPOS",
                                                               "''"),
                                      mXslTemplate);
            mRootElement.insertBefore(
            createXSLVariableElement(mDocument,
                                     "_XDOFOPOS2",
                                     "number(1)"),
            mXslTemplate);
            mRootElement.insertBefore(
            createXSLVariableElement(mDocument,
                                     "_XDOFOTOTAL",
                                     "number(1)"),
            mXslTemplate);

            mRootElement.insertBefore(
            createXSLVariableElement(mDocument,
                                     "_XDOFOOSTOTAL",
                                     "number(0)"),
            mXslTemplate);
            mRootElement.insertBefore(
            createXSLVariableElement(mDocument,
                                     "_SECTION_NAME",
                                     "''"),
            mXslTemplate);
        }
    }

    /**
     * Internally use only. It creates the skeleton structure of
     * <code>fo:root</code> element with its corresponding
     * <code>fo:layout-master-set</code> element.
     */
    protected void createRootFO()
    {
        // The nf-separator attribute value template resolves the _XDONFSEPARATORS global param at
        // run time, so createGlobalParameters has to add that param.
        mFoRoot = (XMLElement)createFOElement(mDocument, "root");
        mFoRoot.setAttribute("xdofo:nf-separator",
                             "{$_XDONFSEPARATORS}");
        mXslTemplate.appendChild(mFoRoot);
        mFoLayoutMasterSet = (XMLElement)createFOElement(mDocument,
                "layout-master-set");
        mFoRoot.appendChild(mFoLayoutMasterSet);
    }

    /**
     * Create a new section in this template. Returns the master name of the
     * page master created for this section.
     */
    public String newSection()
    {
        // Create layout master
        Element aFoPageMaster =
            createFOElement(mDocument, "simple-page-master");
        // Master names run master0, master1 and so on. mTotalSection is incremented only at the
        // end, so the name uses the count before this section.
        String masterName = new StringBuffer(7)
            .append("master")
            .append(String.valueOf(mTotalSection))
            .toString();
        aFoPageMaster.setAttribute("master-name", masterName);
        mFoLayoutMasterSet.appendChild(aFoPageMaster);

        // Create static header content for the page master
        mHeaderLayoutElement =
            (XMLElement)createFOElement(mDocument, "region-before");
        mHeaderLayoutElement.setAttribute("region-name", VALUE_REGION_HEADER);
        aFoPageMaster.appendChild(mHeaderLayoutElement);

        // Create flow content for the page master
        mBodyLayoutElement =
            (XMLElement)createFOElement(mDocument, "region-body");
        mBodyLayoutElement.setAttribute("region-name", "region-body");
        aFoPageMaster.appendChild(mBodyLayoutElement);

        // Create static footer content for the page master
        mFooterLayoutElement =
            (XMLElement)createFOElement(mDocument, "region-after");
        mFooterLayoutElement.setAttribute("region-name", VALUE_REGION_FOOTER);
        aFoPageMaster.appendChild(mFooterLayoutElement);

        // Create the new page sequence and link it to the layout master
        mFoPageSequence = (XMLElement)createFOElement(mDocument,
                                                      "page-sequence");
        mFoPageSequence.setAttribute("master-reference", masterName);
        mFoRoot.appendChild(mFoPageSequence);
        if (mFirstFoPageSequence == null)
        {
            mFirstFoPageSequence = mFoPageSequence;
        }

        // Create the static header and link it to the page sequence
        if ((mHeaderElement != null) && (!mHasLastFP))
        {
            mHeaderElement =
                    (XMLElement)mHeaderElement.cloneNode(true);
            mBackgroundElement =
                    (XMLElement)mHeaderElement.getFirstChild().getFirstChild();
            FOContext.removeAllChildren(mBackgroundElement);
        }
        else
        {
            mHeaderElement = (XMLElement)createFOElement(mDocument,
                                                         "static-content");
            mHeaderElement.setAttribute("flow-name", VALUE_REGION_HEADER);

            // Background, contained in a block
            XMLElement domBlockElement =
                (XMLElement)createFOElement(mDocument, "block");
            mHeaderElement.appendChild(domBlockElement);
            domBlockElement.setAttribute("height", "0.0pt");
            domBlockElement.setAttribute("start-indent",
                                         RTFProperty.twipToPointString(108));

            mBackgroundElement =
                    (XMLElement)createFOElement(mDocument,
                                                "instream-foreign-object");
            mBackgroundElement.setAttribute("width", "0.001px");
            mBackgroundElement.setAttribute("height", "0.001px");
            mBackgroundElement.setAttribute("xdofo:alt", "background");
            mBackgroundElement.setAttribute("content-type", "image/svg+xml");
            domBlockElement.appendChild(mBackgroundElement);
            domBlockElement.setAttribute("xdofo:alt", "background");
        }

        if ((mFooterElement != null) && (!mHasLastFP))
        {
            mFooterElement =
                    (XMLElement)mFooterElement.cloneNode(true);
        }
        else
        {
            mFooterElement = (XMLElement)createFOElement(mDocument,
                                                         "static-content");
            mFooterElement.setAttribute("flow-name", VALUE_REGION_FOOTER);
        }

        // Link static content to page-sequence
        mFoPageSequence.appendChild(mHeaderElement);
        mFoPageSequence.appendChild(mFooterElement);

        // The first-page statics are cloned only while the first-page flag is set. Otherwise fresh
        // empty ones are made, so every section has first-page statics.
        if ((mHasFP) && (mHeaderfpElement != null))
        {
            mHeaderfpElement =
                    (XMLElement)mHeaderfpElement.cloneNode(true);
            // When mHeaderfpElement is non-null, mFooterfpElement is assumed non-null too, because
            // the two are always created together.
            mFooterfpElement =
                    (XMLElement)mFooterfpElement.cloneNode(true);
        }
        else
        { // Create first page static content regardless
            mHeaderfpElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mHeaderfpElement.setAttribute("flow-name", "region-header-fp");
            mFooterfpElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mFooterfpElement.setAttribute("flow-name", "region-footer-fp");
        }

        // Background for first page
        XMLElement domFPBlockElement =
            (XMLElement)createFOElement(mDocument, "block");
        mHeaderfpElement.appendChild(domFPBlockElement);
        domFPBlockElement.setAttribute("height", "0.0pt");
        domFPBlockElement.setAttribute("start-indent",
                                       RTFProperty.twipToPointString(108));
        mBackgroundfpElement =
                (XMLElement)createFOElement(mDocument,
                                            "instream-foreign-object");
        mBackgroundfpElement.setAttribute("width", "0.001px");
        mBackgroundfpElement.setAttribute("height", "0.001px");
        mBackgroundfpElement.setAttribute("xdofo:alt", "background");
        mBackgroundfpElement.setAttribute("content-type", "image/svg+xml");
        domFPBlockElement.appendChild(mBackgroundfpElement);
        domFPBlockElement.setAttribute("xdofo:alt", "background");

        // The four left and right statics are always created or cloned together, so a non-null
        // left header means the others exist as well.
        if ((mHasLR) && (mHeaderlElement != null))
        {
            mHeaderlElement =
                    (XMLElement)mHeaderlElement.cloneNode(true);
            mHeaderrElement =
                    (XMLElement)mHeaderrElement.cloneNode(true);
            mFooterlElement =
                    (XMLElement)mFooterlElement.cloneNode(true);
            mFooterrElement =
                    (XMLElement)mFooterrElement.cloneNode(true);
        }
        else
        {
            mHeaderlElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mHeaderlElement.setAttribute("flow-name",
                                         "region-header-left");
            mFooterlElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mFooterlElement.setAttribute("flow-name",
                                         "region-footer-left");
            mHeaderrElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mHeaderrElement.setAttribute("flow-name",
                                         "region-header-right");
            mFooterrElement =
                    (XMLElement)createFOElement(mDocument,
                                                "static-content");
            mFooterrElement.setAttribute("flow-name",
                                         "region-footer-right");
        }

        // Create flow and link it to the page sequence. This is the main body
        // of this page sequence --- the actual content.
        mBodyElement = (XMLElement)createFOElement(mDocument, "flow");
        mBodyElement.setAttribute("flow-name", "region-body");
        mFoPageSequence.appendChild(mBodyElement);

        // The count is raised only after all elements are built. getTotalSection returns the
        // number of completed newSection calls.
        mTotalSection++;

        return masterName;
    }

    // ----------------------------------------------------------------
    // SERVICE METHODS
    // ----------------------------------------------------------------

    /**
     * Load a precreated FO template into the XML object. The template must
     * contain a <code>fo:page-sequence/fo:flow</code> preceded by the header
     * and footer static contents, and a <code>fo:region-body</code> between
     * the header and footer regions.
     *
     * @param aFOXmlFile
     *            the XML file from where the FO template is created.
     */
    protected void loadXml(File aFOXmlFile)
    {
        try
        {
            DOMParser parser =
                new DOMParser();
            parser.showWarnings(true);
            FileReader r =
                new FileReader(aFOXmlFile);
            parser.parse(r);
            XMLDocument src =
                parser.getDocument();
            loadXml(src);
            r.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the FO template from a parsed document.
     */
    protected void loadXml(XMLDocument src)
    {
        try
        {
            mDocument = new FODocument();
            mDocument.appendChild(src.getDocumentElement().cloneNode(true));
            // From here on, the loaded file must have a page-sequence flow preceded by footer and
            // header statics, and a region-body between the before and after regions. If not, the
            // casts or null dereferences throw into the catch below.
            mRootElement =
                    (XMLElement)mDocument.getDocumentElement();
            mBodyElement =
                    (XMLElement)mRootElement.selectSingleNode("//fo:page-sequence/fo:flow",
                                                              RESOLVER);
            mFooterElement =
                    (XMLElement)mBodyElement.getPreviousSibling();
            mHeaderElement =
                    (XMLElement)mFooterElement.getPreviousSibling();

            mBodyLayoutElement =
                    (XMLElement)mRootElement.selectSingleNode("//fo:region-body",
                                                              RESOLVER);
            mHeaderLayoutElement =
                    (XMLElement)mBodyLayoutElement.getPreviousSibling();
            mFooterLayoutElement =
                    (XMLElement)mBodyLayoutElement.getNextSibling();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a simple test element for debugging purpose.
     */
    protected static void addTestElement(XMLDocument aDocument, XMLElement aNode)
    {
        // <fo:block>
        Element domBlockElement = createFOElement(aDocument, "block");

        aNode.appendChild(domBlockElement);
    }

    /**
     * static method to create an element without prefix in <code>aDocument</code>
     */
    public static Element createSVGElement(Document aDocument, String aName)
    {
        return aDocument.createElement(aName);
    }

    /**
     * static method to create NULL element in <code>aDocument</code>
     */
    public static Element createNullElement(Document aDocument, String aName)
    {
        return aDocument.createElement(aName);
    }

    /**
     * static method to create FO element in <code>aDocument</code>
     */
    public static Element createFOElement(Document aDocument, String aName)
    {
        return aDocument.createElement("fo:" + aName);
    }

    /**
     * static method to create XSL element in <code>aDocument</code>
     */
    public static Element createXSLElement(Document aDocument, String aName)
    {
        return aDocument.createElement("xsl:" + aName);
    }

    /**
     * static method to create XDOFO element in <code>aDocument</code>
     */
    public static Element createXDOFOElement(XMLDocument aDocument, String aName)
    {
        return aDocument.createElement("xdofo:" + aName);
    }

    /**
     * static method to create XSL param element in <code>aDocument</code>
     */
    public static Element createXSLParamElement(XMLDocument aDocument,
                                                String paramName)
    {
        return createXSLParamElement(aDocument, paramName, null);
    }

    /**
     * static method to create XSL param element in <code>aDocument</code>
     */
    public static Element createXSLParamElement(XMLDocument aDocument,
                                                String aName,
                                                String aDefaultValue)
    {

        // xsl:param
        Element domParam = createXSLElement(aDocument, "param");

        domParam.setAttribute("name", aName);

        if (aDefaultValue != null)
        {
            domParam.appendChild(aDocument.createTextNode(aDefaultValue));
        }

        return domParam;
    }

    /**
     * static method to create XSL <code>when</code> element in
     * <code>aDocument</code>
     */
    public static Element createXSLWhenElement(XMLDocument aDocument,
                                               String whenValue)
    {

        // xsl:when
        Element whenParam = createXSLElement(aDocument, "when");

        whenParam.setAttribute("test", whenValue);

        return whenParam;
    }

    /**
     * static method to create XSL with-param element in <code>aDocument</code>
     */
    public static Element createXSLWithParamElement(XMLDocument aDocument,
                                                    String aName,
                                                    String aDefaultValue)
    {

        // xsl:with-param
        Element domParam = createXSLElement(aDocument, "with-param");

        domParam.setAttribute("name", aName);

        if (aDefaultValue != null)
        {
            domParam.setAttribute("select", aDefaultValue);
        }

        return domParam;
    }

    /**
     * Create a <xsl:variable> element
     */
    public static Element createXSLVariableElement(XMLDocument aDocument,
                                                   String name,
                                                   String value)
    {
        Element var = createXSLElement(aDocument, "variable");

        var.setAttribute("name", name);
        var.setAttribute("select", value);
        return var;
    }

    /**
     * Create a <xsl:value-of> element
     */
    public static Element createXSLValueOfElement(XMLDocument aDocument,
                                                  String value)
    {
        Element var = createXSLElement(aDocument, "value-of");

        var.setAttribute("select", value);
        return var;
    }

    /**
     * Create a <xsl:apply-templates> element
     */
    public static Element createXSLApplyElement(XMLDocument aDocument,
                                                String value)
    {
        Element var = createXSLElement(aDocument, "apply-templates");

        var.setAttribute("select", value);
        return var;
    }

    /**
     * Create a <xsl:attribute> element
     */
    public static Element createXSLAttributeElement(XMLDocument aDocument,
                                                    String nameSpace,
                                                    String value)
    {
        Element var = createXSLElement(aDocument, "attribute");

        var.setAttribute("name", nameSpace);
        var.appendChild(aDocument.createTextNode(value));
        return var;
    }

    /**
     * Create a block element.
     */
    public static Element createFOBlockElement(XMLDocument aDocument)
    {
        return createFOElement(aDocument, "block");
    }

    /**
     * Insert variable definition block for current position context.
     *
     * @param aDocument
     *            the document to work on
     * @param aNode
     *            current context node where variables are set
     */
    public static void addPositionVariable(XMLDocument aDocument, Element aNode)
    {
        addPositionVariable(aDocument, aNode, false);
    }

    /**
     *check for whether the variable in a parent node
     */
    protected final static boolean hasVariableDefined(XMLElement aNode,
                                                      String aVarName,
                                                      String aVarValue)
    {
        // Validate if the variable is already there. If so, change it
        // only
        NodeList varList =
            aNode.getChildrenByTagName("xsl:variable");

        for (int ii = 0; ii < varList.getLength(); ii++)
        {
            Node vnode = varList.item(ii);

            if (vnode instanceof Element)
            {
                Element e = (Element)vnode;

                // On a match with a non-null value, the select of the existing xsl:variable is
                // overwritten; a matching xsl:param is only reported, never changed.
                if (aVarName.equals(e.getAttribute("name")))
                {
                    if (aVarValue != null)
                    {
                        e.setAttribute("select", aVarValue);
                    }
                    return true;
                }
            }
        }

        // Also validate xsl:params
        varList = aNode.getChildrenByTagName("xsl:param");

        for (int ii = 0; ii < varList.getLength(); ii++)
        {
            Node vnode = varList.item(ii);

            if (vnode instanceof Element)
            {
                Element e = (Element)vnode;

                if (aVarName.equals(e.getAttribute("name")))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Insert variable definition block for current position context.
     *
     * @param aDocument
     *            the document to work on
     * @param aNode
     *            current context node where variables are set
     * @param aAddGroupVariables
     *            whether the total count variable is also defined
     */
    public static void addPositionVariable(XMLDocument aDocument,
                                           Element aNode,
                                           boolean aAddGroupVariables)
    {
        // Position variables are only used in the main template
        String templateName =
            (String)ContextPool.getContext(aDocument,
                                           18);

        // Templates with a non-empty sequence id get no position variables; only the main
        // template, whose id is "", gets them.
        if (!"".equals(templateName))
        {
            return;
        }

        // Only xsl:for-each and xsl:for-each-group get position variables; any other node is left
        // unchanged.
        if (("xsl:for-each".equals(aNode.getTagName())) ||
            ("xsl:for-each-group".equals(aNode.getTagName())))
        {
            Node lastChild =
                    aNode.getParentNode();
            StringBuffer sb =
                new StringBuffer(50);
            sb.append("concat($")
                .append("_XDOFOPOS")
                .append(", '_', position())");
            Element varDef4 =
                createXSLVariableElement(aDocument, "_XDOFOPOS",
                                         sb.toString());

            // Reset current position relative to the parent's position
            sb.setLength(0);
            // Offset of the enclosing iteration: (parent position - 1) * parent group size, e.g.
            // parent position 3 with 5 items per group gives (3-1)*5 = 10. The concat('0', ...)
            // makes an empty or missing value read as 0 instead of NaN.
            sb.append("(number(concat('0', $")
                .append("_XDOFOPOS2")
                .append(")) - 1) * number(concat('0', $")
                .append("_XDOFOTOTAL")
                .append("))");

            if (lastChild != null)
            {
                // hasVariableDefined also checks xsl:param, so an existing param of the same name
                // prevents a duplicate definition here.
                if (!hasVariableDefined((XMLElement)lastChild,
                                        "_XDOFOOSTOTAL", null))
                {
                    lastChild.insertBefore(
                    createXSLVariableElement(aDocument,
                                             "_XDOFOOSTOTAL",
                                             sb.toString()),
                    aNode);
                }
                // When a parent node exists, the offset is taken from the _XDOFOOSTOTAL variable
                // defined beside the loop, so the expression built above serves only as that
                // variable's value.
                sb.setLength(0);
                sb.append("number(concat('0', $")
                    .append("_XDOFOOSTOTAL")
                    .append("))");
            }

            // Final absolute position is offset plus position(), e.g. an offset of 10 and
            // position() 2 gives 12.
            sb.append(" + position()");

            Element varDef2 =
                createXSLVariableElement(aDocument, "_XDOFOPOS2",
                                         sb.toString());

            Node first =
                    aNode.getFirstChild();

            // Both variables must come first in the loop body, ahead of any content that refers to
            // them, and _XDOFOPOS goes before _XDOFOPOS2.
            if (first != null)
            {
                aNode.insertBefore(varDef4, first);
                aNode.insertBefore(varDef2, first);
            }
            else
            {
                aNode.appendChild(varDef4);
                aNode.appendChild(varDef2);
            }

            if (aAddGroupVariables && (lastChild != null))
            {
                sb.setLength(0);
                sb.append("count(")
                    .append(aNode.getAttribute("select"))
                    .append(")");

                // Validate if total position variable is already there
                if (!hasVariableDefined((XMLElement)lastChild,
                                        "_XDOFOTOTAL", sb.toString()))
                {
                    lastChild.insertBefore(
                    createXSLVariableElement(aDocument,
                                             "_XDOFOTOTAL",
                                             sb.toString()),
                    aNode);
                }
            }
        }
    }

    /**
     * Public Static Method to remove all descendant elements with the given
     * tag name.
     *
     * @param domNode
     *            Node containing the elements
     * @param sDelTag
     *            tag name of the elements to be deleted
     */
    public final static void removeElements(Element domNode, String sDelTag)
    {
        NodeList collist =
            domNode.getElementsByTagName(sDelTag);

        // The loop runs backwards because the node list is live, so removing a node would shift
        // later indexes. The node passed in is never removed, even when its own tag matches.
        for (int i = collist.getLength() - 1; i >= 0; i--)
        {
            Node nnode =
                collist.item(i);

            if (nnode != domNode)
            {
                nnode.getParentNode().removeChild(nnode);
            }
        }
    }

    /**
     * The method creates a list item label for the current block contents passed
     * by <code>aBlock</code>.
     *
     * @param aDocument
     *            the current document.
     * @param aBlock
     *            a block.
     *
     * @return the block that is a child of list-item-label.
     */
    public final static Element createListItemLabel(XMLDocument aDocument,
            Element aBlock)
    {
        Element listItemLabel = null;
        Element listBlock = null;
        Element listItem = null;
        Node parentobject =
            aBlock.getParentNode();
        Element nextobject =
            (Element)aBlock.getPreviousSibling();

        // aBlock is detached first, so a list block created below is added at the end of the
        // parent.
        parentobject.removeChild(aBlock);

        if (nextobject == null)
        {
            listBlock =
                    createFOElement(aDocument, "list-block");
            parentobject.appendChild(listBlock);
        }
        else
        {
            listBlock = nextobject;
            // The previous element is not in a list block
            if (!"fo:list-block".equals(listBlock.getTagName()))
            {
                listBlock =
                        createFOElement(aDocument, "list-block");
                parentobject.appendChild(listBlock);
            }
        }

        listItem = createFOElement(aDocument, "list-item");
        listItemLabel =
                createFOElement(aDocument, "list-item-label");
        listBlock.appendChild(listItem);
        listItem.appendChild(listItemLabel);

        Node parentOfBlock =
            listItemLabel;

        Element block =
            createFOBlockElement(aDocument);
        parentOfBlock.appendChild(block);

        // Move the first picture into the label.
        NodeList imageObjects =
            aBlock.getElementsByTagName("fo:instream-foreign-object");

        if (imageObjects.getLength() > 0)
        {
            Node imageNode =
                imageObjects.item(0);
            block.appendChild(imageNode);
        }

        // Move the first inline element if it has an id.
        NodeList inlineElements =
            aBlock.getElementsByTagName("fo:inline");

        if (inlineElements.getLength() > 0)
        {
            Node inlineNode =
                inlineElements.item(0);

            // An inline is moved into the label only when it has an id.
            if (((Element)inlineNode).getAttribute("id").length() > 0)
            {
                block.appendChild(inlineNode);
            }
        }

        return block;
    }

    /**
     * The method creates a list body.
     *
     * @param aDocument
     *            the current document.
     * @param aBlock
     *            a block.
     *
     * @return the block that is a child of list-item-body.
     */
    public final static Element createListItemBody(XMLDocument aDocument,
            Element aBlock)
    {
        Node parentobject =
            aBlock.getParentNode();
        Element listItemBody = null;
        // The body goes in the grandparent of aBlock, which is expected to be the list-item
        // created by createListItemLabel.
        parentobject =
                parentobject.getParentNode();
        listItemBody =
                createFOElement(aDocument, "list-item-body");
        parentobject.appendChild(listItemBody);

        Node parentOfBlock =
            listItemBody;
        Element block =
            createFOBlockElement(aDocument);
        parentOfBlock.appendChild(block);

        return block;
    }

    /**
     * Indicate whether the whole template contains a first page or not.
     */
    public void setFP(boolean hasFP)
    {
        // The previous first-page flag is kept so newSection knows whether the last section used
        // first-page statics before it reuses the header and footer.
        mHasLastFP = mHasFP;
        mHasFP = hasFP;
    }

    /**
     * Indicate whether the whole template contains left and right pages.
     * @param hasLR <code>true</code> if it has at least one section containing
     * left and right pages.
     */
    public void setLR(boolean hasLR)
    {
        mHasLR = hasLR;
    }

    /**
     * Sets whether the template uses mirror margins.
     */
    public void setMirrorMargin(boolean hasMirrorMarg)
    {
        mHasMirrorMargin = hasMirrorMarg;
    }

    /**
     * Returns the <flow> element
     */
    public XMLElement getBodyElement()
    {
        return mBodyElement;
    }

    /**
     * Returns the <static-content> element for header
     */
    public XMLElement getHeaderElement()
    {
        return mHeaderElement;
    }

    /**
     * Return the background element.
     */
    public XMLElement getBackgroundElement()
    {
        return mBackgroundElement;
    }

    /**
     * Return the background element of first page.
     */
    public XMLElement getBackgroundfpElement()
    {
        return mBackgroundfpElement;
    }

    /**
     * Returns the <static-content> element for footer
     */
    public XMLElement getFooterElement()
    {
        return mFooterElement;
    }

    /**
     * Returns the <static-content> element for the header of first page
     */
    public XMLElement getHeaderFPElement()
    {
        return mHeaderfpElement;
    }

    /**
     * Returns the <static-content> element for the footer of first page
     */
    public XMLElement getFooterFPElement()
    {
        return mFooterfpElement;
    }

    /**
     * Returns the <static-content> element for left header.
     */
    public XMLElement getHeaderLElement()
    {
        return mHeaderlElement;
    }

    /**
     * Returns the <static-content> element for left footer.
     */
    public XMLElement getFooterLElement()
    {
        return mFooterlElement;
    }

    /**
     * Returns the <static-content> element for right header.
     */
    public XMLElement getHeaderRElement()
    {
        return mHeaderrElement;
    }

    /**
     * Returns the <static-content> element for right footer.
     */
    public XMLElement getFooterRElement()
    {
        return mFooterrElement;
    }

    /**
     * Returns the <layout-master-set> element
     */
    public XMLElement getLayoutMasterSetElement()
    {
        return mFoLayoutMasterSet;
    }

    /**
     * Returns the <region-body> element
     */
    public XMLElement getBodyLayoutElement()
    {
        return mBodyLayoutElement;
    }

    /**
     * Returns the <region-before> element
     */
    public XMLElement getHeaderLayoutElement()
    {
        return mHeaderLayoutElement;
    }

    /**
     * Returns the <region-after> element
     */
    public XMLElement getFooterLayoutElement()
    {
        return mFooterLayoutElement;
    }

    /**
     * Returns the root element, <stylesheet>
     */
    public XMLElement getRootElement()
    {
        return mRootElement;
    }

    /**
     * Returns the <xsl:template> element.
     */
    public XMLElement getRootTemplate()
    {
        return mXslTemplate;
    }

    /**
     * Returns the current <page-sequence> element. This
     * method may return <code>null</code>.
     */
    public XMLElement getPageSequenceElement()
    {
        return mFoPageSequence;
    }

    public XMLElement getFirstPageSequenceElement()
    {
        return mFirstFoPageSequence;
    }

    /**
     * Returns the resulting document
     */
    public XMLDocument getDocument()
    {
        return mDocument;
    }

    /**
     * Returns the number of sections.
     */
    public int getTotalSection()
    {
        return mTotalSection;
    }

    /**
     * Returns the root element of the FO template
     */
    public XMLElement getFORootElement()
    {
        return mFoRoot;
    }

    /**
     * Returns the layout master page.
     */
    public XMLElement getLayoutMasterElement()
    {
        return mFoLayoutMasterSet;
    }

    /**
     * Creates a block container.
     */
    public static Element createShapeContext(XMLDocument aDocument)
    {
        return createFOElement(aDocument, "block-container");
    }

    /**This is to reparse connected header and footer by moving the right
     * page contents into the default header and footer.
     */
    public final void parseConnectedHF()
    {
        if (!mHasLR)
        {
            // Without left and right pages, the right-page content moves to the default header
            // only when the header is empty or holds only the background block.
            if (mHeaderrElement.getFirstChild() != null)
            {
                if (mHeaderElement.getFirstChild() == null)
                {
                    FOContext.adoptChildren(mHeaderElement,
                                            mHeaderrElement, false);
                }
                else if (
                mHeaderElement.getFirstChild()
                == mHeaderElement.getLastChild())
                {
                    if (VALUE_BACKGROUND.equals(
                    ((Element)mHeaderElement.getFirstChild()).
                    getAttribute("xdofo:alt")))
                    {
                        FOContext.adoptChildren(mHeaderElement,
                                                mHeaderrElement, false);
                    }
                }
            }
            if ((mFooterElement.getFirstChild() == null) &&
                (mFooterrElement.getFirstChild() != null))
            {
                FOContext.adoptChildren(mFooterElement,
                                        mFooterrElement, false);
            }
        }
    }


    /**This is to reparse the conditional header and footer of the last
     * section. The order of the conditional page masters is:
     * first page(optional), right-left(optional)
     */
    public final void parseConditionalHF()
    {
        // Without first-page, left/right or mirror-margin settings the last section keeps its
        // simple page master.
        if (!(mHasFP || mHasLR || mHasMirrorMargin))
        {
            return;
        }
        NodeList l =
            mFoLayoutMasterSet.getElementsByTagName(
            "fo:simple-page-master");

        if (l.getLength() == 0)
        {
            return;
        }

        Element lastMaster =
            (Element)l.item(l.getLength() - 1);

        l =
        mFoRoot.getElementsByTagName("fo:page-sequence");
        if (l.getLength() == 0)
        {
            return;
        }

        Element lastSequence =
            (Element)l.item(l.getLength() - 1);

        String masterName =
            lastMaster.getAttribute("master-name");

        // A master already ending in -lp was turned into a last-page layout by
        // mergeAsLastPageLayout and is not processed again.
        if (masterName.endsWith("-lp"))
        {
            // Already a last page layout.
            return;
        }

        // Derived names for a master called master2: master2-fp, master2-left, master2-right and
        // the sequence master master2-fplr.
        String firstPageName =
            masterName + "-fp";

        String theLeftPageName =
            masterName + "-left";

        String theRightPageName =
            masterName + "-right";

        String secMasterName =
            masterName + "-fplr";

        // Generate new fo to associate the existing section
        Element seqMaster =
            createFOElement(mDocument,
                                     "page-sequence-master");
        seqMaster.setAttribute("master-name", secMasterName);
        mFoLayoutMasterSet.appendChild(seqMaster);

        // Create alternatives
        Element alter =
            createFOElement(mDocument,
                                     "repeatable-page-master-alternatives");
        seqMaster.appendChild(alter);

        Element ref;
        String theTemp = "";

        // The first-page reference goes before the odd and even references so that it is tried
        // first among the alternatives.
        if (mHasFP)
        {
            ref =
                createFOElement(mDocument,
                                         "conditional-page-master-reference");
            alter.appendChild(ref);
            ref.setAttribute("master-reference", firstPageName);
            ref.setAttribute("page-position", "first");
        }

        if ((mHasLR) || (mHasMirrorMargin))
        {
            ref =
                createFOElement(mDocument,
                                         "conditional-page-master-reference");
            alter.appendChild(ref);
            ref.setAttribute("master-reference", theRightPageName);
            ref.setAttribute("odd-or-even", "odd");

            ref =
                createFOElement(mDocument,
                                         "conditional-page-master-reference");
            alter.appendChild(ref);
            ref.setAttribute("master-reference", theLeftPageName);
            ref.setAttribute("odd-or-even", "even");
        }
        else
        {
            // With no left or right pages, the rest of the pages still point to the original
            // master, which is kept in this case.
            ref =
                createFOElement(mDocument,
                                         "conditional-page-master-reference");
            alter.appendChild(ref);
            ref.setAttribute("master-reference", masterName);
            ref.setAttribute("page-position", "rest");
        }

        if (mHasFP)
        {
            // Copy the last section layout. Attention: This must NOT
            // be mBodyLayoutElement.
            Element layoutFPElement = (Element)lastMaster.cloneNode(true);
            // This depends on region-before being the first child and region-after the last child
            // of the page master, as newSection builds it.
            Element hElem = (Element)layoutFPElement.getFirstChild();
            Element fElem = (Element)layoutFPElement.getLastChild();

            layoutFPElement.setAttribute("master-name", firstPageName);
            hElem.setAttribute("region-name",
                               hElem.getAttribute("region-name") + "-fp");
            fElem.setAttribute("region-name",
                               fElem.getAttribute("region-name") + "-fp");

            mFoLayoutMasterSet.insertBefore(layoutFPElement,
                                            lastMaster);
        }

        if ((mHasLR) || (mHasMirrorMargin))
        {
            Element layoutRElement = (Element)lastMaster.cloneNode(true);
            Element hElem = (Element)layoutRElement.getFirstChild();
            Element fElem = (Element)layoutRElement.getLastChild();

            layoutRElement.setAttribute("master-name", theRightPageName);
            hElem.setAttribute("region-name",
                               hElem.getAttribute("region-name") + "-right");
            fElem.setAttribute("region-name",
                               fElem.getAttribute("region-name") +
                               "-right");
            mFoLayoutMasterSet.insertBefore(layoutRElement, lastMaster);

            Element layoutLElement = (Element)lastMaster.cloneNode(true);

            hElem =
                    (Element)layoutLElement.getFirstChild();
            fElem =
                    (Element)layoutLElement.getLastChild();
            layoutLElement.setAttribute("master-name", theLeftPageName);
            hElem.setAttribute("region-name",
                               hElem.getAttribute("region-name") + "-left");
            fElem.setAttribute("region-name",
                               fElem.getAttribute("region-name") +
                               "-left");
            mFoLayoutMasterSet.insertBefore(layoutLElement, lastMaster);
            // When left and right masters replace it, the original master is removed, because
            // every page then resolves to left or right.
            mFoLayoutMasterSet.removeChild(lastMaster);
            if (mHasMirrorMargin)
            {
                // With mirror margins, the left-page master swaps its left and right margins. The
                // old right margin is kept in theTemp for the header below.
                theTemp =
                        layoutLElement.getAttribute("margin-right");
                layoutLElement.setAttribute("margin-right",
                                            layoutLElement.getAttribute(
                "margin-left"));

                layoutLElement.setAttribute("margin-left", theTemp);
            }
        }

        // Find the insert point: the first header/footer or flow element.
        Element pageSeqRef =
            (Element)lastSequence.getFirstChild();
        // This assumes the page sequence holds a static-content or flow child; with neither, the
        // loop reaches a null sibling and fails.
        while (!("fo:static-content".equals(
        pageSeqRef.getTagName())) &&
               !("fo:flow".equals(pageSeqRef.getTagName())))
        {
            pageSeqRef =
                    (Element)pageSeqRef.getNextSibling();
        }

        // Copy the header/footer inside the last page sequence layout.
        if (mHasFP)
        {
            lastSequence.insertBefore(mHeaderfpElement, pageSeqRef);
            lastSequence.insertBefore(mFooterfpElement, pageSeqRef);
        }

        if ((mHasLR) || (mHasMirrorMargin))
        {
            // With mirror margins only, the left and right statics are copies of the default
            // header and footer. The defaults are then emptied so their content is not shown
            // twice.
            if (!mHasLR)
            {
                mHeaderrElement =
                        (XMLElement)mHeaderElement.cloneNode(true);
                mHeaderlElement =
                        (XMLElement)mHeaderElement.cloneNode(true);
                mFooterrElement =
                        (XMLElement)mFooterElement.cloneNode(true);
                mFooterlElement =
                        (XMLElement)mFooterElement.cloneNode(true);
                mHeaderrElement.setAttribute("flow-name",
                                             "region-header-right");
                mHeaderlElement.setAttribute("flow-name",
                                             "region-header-left");
                mFooterrElement.setAttribute("flow-name",
                                             "region-footer-right");
                mFooterlElement.setAttribute("flow-name",
                                             "region-footer-left");

                mHeaderlElement.setAttribute("xdofo:x", theTemp);

                FOContext.removeAllChildren(mHeaderElement);
                FOContext.removeAllChildren(mFooterElement);
            }
            lastSequence.insertBefore(mHeaderrElement, pageSeqRef);
            lastSequence.insertBefore(mFooterrElement, pageSeqRef);
            lastSequence.insertBefore(mHeaderlElement, pageSeqRef);
            lastSequence.insertBefore(mFooterlElement, pageSeqRef);
        }

        lastSequence.setAttribute("master-reference", secMasterName);

        // Last page sequence has been generated.
        mHasLastFP = mHasFP;
        mHasFP = false;
    }

    /**
     * This method is for the x-last-ending-page
     */
    public final static void mergeAsLastPageLayout(XMLDocument aDocument,
                                                   Element aLastPageSequence,
                                                   Element lastLayoutMaster,
                                                   boolean hasFPLayout)
    {
        // Get preceding page sequence
        Element precedingSequence =
            (Element)aLastPageSequence.getPreviousSibling();
        // If the previous sibling is not a page sequence, the first page sequence inside it is
        // used. A null result skips the merge but the last sequence is still removed.
        if (!("fo:page-sequence").equals(
        precedingSequence.getTagName()))
        {
            NodeList foSeq =
                precedingSequence.getElementsByTagName("fo:page-sequence");

            precedingSequence = (Element)foSeq.item(0);
        }

        if (precedingSequence != null)
        {
            String precedingSequenceLayout =
                precedingSequence.getAttribute("master-reference");

            // Conditional page master reference for the last page
            Element lastConditionalLayout =
                createFOElement(aDocument,
                                         "conditional-page-master-reference");

            String lpPageName;
            Element secLayout;
            // A layout name with no "-" is a plain master, so a new sequence master is made
            // pairing the last-page master with the old one for the other pages. A name with "-"
            // already has a sequence master, which is extended instead.
            if (precedingSequenceLayout.indexOf("-") < 0)
            {
                lpPageName = precedingSequenceLayout + "-lp";

                // Create new page sequence layout
                secLayout =
                    createFOElement(aDocument,
                                             "page-sequence-master");
                if (lastLayoutMaster.getNextSibling() == null)
                {
                    lastLayoutMaster.getParentNode().appendChild(secLayout);
                }
                else
                {
                    lastLayoutMaster.getParentNode().insertBefore(secLayout,
                            lastLayoutMaster.getNextSibling());
                }

                secLayout.appendChild(lastConditionalLayout);
                Element conditionalLayout = createFOElement(aDocument,
                        "conditional-page-master-reference");
                conditionalLayout.setAttribute("master-reference",
                                               precedingSequenceLayout);
                conditionalLayout.setAttribute("page-position", "rest");

                secLayout.appendChild(conditionalLayout);
            }
            else
            {
                // Find preceding layout master
                secLayout =
                        (Element)lastLayoutMaster.getPreviousSibling();

                while ((secLayout != null) &&
                       (!("fo:page-sequence-master").equals(
                secLayout.getTagName())))
                {
                    secLayout =
                            (Element)secLayout.
                            getPreviousSibling();
                }

                // Find preceding layout master reference and update as it's needed
                Element precedingLayoutAltMaster =
                        (Element)secLayout.getFirstChild();
                Element firstConditionLayout =
                        (Element)precedingLayoutAltMaster.getFirstChild();

                // When the existing alternatives start with a first-page reference and the last
                // layout has none, the last-page reference goes after the first-page one so the
                // first page keeps its layout.
                if (firstConditionLayout.getAttribute("master-reference").endsWith(
                                                                                                  "-fp") &&
                    (!hasFPLayout))
                {
                    precedingLayoutAltMaster.insertBefore(
                    lastConditionalLayout,
                    firstConditionLayout.getNextSibling());
                }
                else
                {
                    precedingLayoutAltMaster.insertBefore(
                    lastConditionalLayout,
                    firstConditionLayout);
                }

                // The base name is the part before the first "-", e.g. master2-fplr gives
                // master2-lp.
                lpPageName =
                        precedingSequenceLayout.substring(0,
                                                          precedingSequenceLayout.indexOf("-")) +
                        "-lp";

                // The last-page master is moved ahead of the sequence master, so it is defined
                // before the alternatives that refer to it.
                lastLayoutMaster.getParentNode().insertBefore(lastLayoutMaster,
                        secLayout);
            }

            // Set reference and register last page master name
            lastConditionalLayout.setAttribute("master-reference",
                                               lpPageName);
            lastConditionalLayout.setAttribute("page-position", "last");
            lastLayoutMaster.setAttribute("master-name", lpPageName);
            // The "+lp" suffix names the combined sequence master, e.g. master2+lp, without
            // clashing with names made by parseConditionalHF.
            String forLastPage =
                precedingSequenceLayout + "+lp";
            secLayout.setAttribute("master-name", forLastPage);
            precedingSequence.setAttribute("master-reference", forLastPage);
            // Now change original region names
            Element headerElement =
                (Element)lastLayoutMaster.
                getElementsByTagName("fo:region-before").item(0);
            Element footerElement =
                (Element)lastLayoutMaster.
                getElementsByTagName("fo:region-after").item(0);
            headerElement.setAttribute("region-name",
                                       headerElement.getAttribute("region-name") +
                                       "-lp");
            footerElement.setAttribute("region-name",
                                       footerElement.getAttribute("region-name") +
                                       "-lp");
            // Update the page sequence header/footer references.
            Element previousSequence =
                (Element)
                precedingSequence.getElementsByTagName("fo:flow").
                item(0);

            // Transfer header and footer information
            NodeList headerFlowElements =
                aLastPageSequence.getElementsByTagName(
                "fo:static-content");

            Element nextSeq = previousSequence;
            // Iterating backwards and inserting each static before the previously inserted one
            // keeps their original order in front of the flow.
            for (int hi =
                headerFlowElements.getLength() - 1;
                 hi >= 0;
                 hi--)
            {
                Element headerFlow =
                        (Element)headerFlowElements.item(hi);

                headerFlow.setAttribute("flow-name",
                                        headerFlow.getAttribute("flow-name") +
                                        "-lp");

                headerFlow.getParentNode().removeChild(headerFlow);

                precedingSequence.insertBefore(headerFlow, nextSeq);

                nextSeq = headerFlow;
            }

            NodeList currentSequenceFlows =
                precedingSequence.getElementsByTagName(
                "fo:static-content");

            Element headLpContent = null;
            Element headContent = null;

            for (int hi = 0; hi < currentSequenceFlows.getLength(); hi++)
            {
                Element headerFlow =
                        (Element)currentSequenceFlows.item(hi);

                String flowName =
                        headerFlow.getAttribute("flow-name");

                if (flowName.startsWith(VALUE_REGION_HEADER))
                {
                    if (flowName.endsWith("-lp"))
                    {
                        headLpContent = headerFlow;

                        if (headContent != null)
                        {
                            break;
                        }
                    }
                    else
                    if (flowName.equals(VALUE_REGION_HEADER))
                    {
                        headContent = headerFlow;
                    }
                }
            }

            // The background block of the normal header is copied into the last-page header when
            // the last-page header has none of its own.
            if ((headLpContent != null) && (headContent != null))
            {
                // Merge two static content, as it might be background here.
                copyBackgroundContents(headLpContent, headContent);
            }

            precedingSequence.setAttribute("master-reference", forLastPage);
        }

        // Now delete last section
        aLastPageSequence.getParentNode().removeChild(aLastPageSequence);
    }

    /**
     * Copies background contet from srcElement to destElement if there is.
     */
    private final static void copyBackgroundContents(Element destElement,
                                                     Element srcElement)
    {
        boolean toCopy =
            false;

        NodeList headStaticBlocks =
            srcElement.getElementsByTagName("fo:block");

        NodeList destBlocks =
            destElement.getElementsByTagName("fo:block");

        if (headStaticBlocks.getLength() > 0)
        {
            Element headStaticBlock =
                (Element)headStaticBlocks.item(0);

            if (VALUE_BACKGROUND.equals(headStaticBlock.getAttribute("xdofo:alt")))
            {
                toCopy =
                        true;
                if (destBlocks.getLength() > 0)
                {
                    Element destHeadBlock =
                        (Element)destBlocks.item(0);

                    if (VALUE_BACKGROUND.equals(destHeadBlock.getAttribute("xdofo:alt")))
                    {
                        // The destination gets a copy only when its own background object is
                        // empty. An existing background in the destination is kept.
                        toCopy =
                                (destHeadBlock.getFirstChild().getFirstChild() ==
                                 null);
                    }
                }

                if (toCopy)
                {
                    Node blockWithBgdToCopy =
                        headStaticBlock.cloneNode(true);
                    Node firstChildObj =
                        destElement.getFirstChild();
                    if (firstChildObj != null)
                    {
                        destElement.insertBefore(blockWithBgdToCopy,
                                                 firstChildObj);
                    }
                    else
                    {
                        destElement.appendChild(blockWithBgdToCopy);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------
    // data encapsulated for attribute lists
    // ---------------------------------------------------------


    /**
     * Set the value of SubAttributeSet
     * @param v java.util.Vector
     */
    public final void setSubAttributeSet(Vector v)
    {
        mSubAttributeSet = v;
    }

    /**
     * Set the sequence id for this template. It is used in generating
     * extra attribute sets.
     *
     * @param aSeqId Sequence id.
     */
    public final void setSequenceID(String aSeqId)
    {
        if (aSeqId == null)
        {
            mSeqId = "";
        }
        else
        {
            // A non-empty id gets a leading underscore, so "3" becomes "_3" and names read like
            // _XDOATTRIBUTESET_3. A null id becomes "".
            mSeqId = (aSeqId.length() > 0) ? "_" + aSeqId : aSeqId;
        }
    }

    /**
     * Set new page master element. The header, body and footer layout
     * elements are taken from its children.
     */
    public void setPageMaster(Element aPageLayoutMaster)
    {
        // The page master's children must be in the order region-before, region-body,
        // region-after.
        mHeaderLayoutElement = (XMLElement)aPageLayoutMaster.getFirstChild();
        mBodyLayoutElement =
                (XMLElement)mHeaderLayoutElement.getNextSibling();
        mFooterLayoutElement =
                (XMLElement)mBodyLayoutElement.getNextSibling();
    }

    /**
     * Appends the attribute sets of the collection to the element given by
     * <code>mark</code>.
     */
    protected final static void appendAttributeSets(Node mark,
                                                    RTFAttributeSetCollection collection,
                                                    XMLDocument aDocument)
    {
        for (int i =
            0;
             i < collection.size();
             i++)
        {
            Element set =
                ((RTFAttributeSet)collection.elementAt(i)).
                getAttributeSet(aDocument);

            if (set != null)
            {
                mark.appendChild(set);
            }
        }
    }

    /**
     * Extract shelling attributes from FO template
     */
    protected final void extractAttributeLists()
    {
        Element rootXSL = getRootElement();
        Element rootFO = getFORootElement();
        XMLElement firstLayoutMaster = getLayoutMasterElement();
        NodeList foElements = null;

        switch (mExtractFlag)
        {
            case 1:
                mToExtractAttributes = true;
                break;
            case 3:
                mToExtractAttributes = false;
                break;
            case 0:
            case 2:
            default:
            {
                // Attributes are extracted automatically only when the document has no sub
                // attribute sets registered.
                mToExtractAttributes =
                        ((RTFAttributeSetCollection.getSubAttributeSetCollection(mDocument)
                          .size() == 0));
            }
        }

        // Create attribute sets
        Element attrRoot =
            createXSLElement(mDocument, "template");
        attrRoot.setAttribute("name",
                              "_XDOATTRIBUTESET" + mSeqId);

        // Blocks are handled first, then inlines, then cells and leaders. Each kind gets its own
        // name prefix (b, i, c, l) so the generated set names cannot collide.
        extractAttributeSets(rootXSL, attrRoot, "b", "fo:block");
        RTFAttributeSetCollection sublist =
            extractAttributeLists("i" + mSeqId,
                                  rootXSL.getElementsByTagName("fo:inline"));

        // Merge adjacent inlines to reduce styling
        foElements = rootXSL.getElementsByTagName("fo:inline");
        // Inlines are merged only after their attribute-set references are in place, because
        // canMerge compares those references.
        mergeChildren(foElements);

        if (!mToExtractAttributes)
        {
            mergeBackAttributeSets(rootXSL.getElementsByTagName("fo:inline"),
                                   sublist);
        }
        else
        {
            appendAttributeSets(attrRoot, sublist, mDocument);
        } // end if

        extractAttributeSets(rootXSL, attrRoot, "c", "fo:table-cell");
        extractAttributeSets(rootXSL, attrRoot, "l", "fo:leader");

        // Insert the new attribute set before layout definition
        if (mToExtractAttributes)
        {
            // mSubAttributeSet must be set through setSubAttributeSet before extraction whenever
            // mToExtractAttributes is true.
            if (mSubAttributeSet.size() > 0)
            {
                for (int i =
                    0;
                     i < mSubAttributeSet.size();
                     i++)
                {
                    Element subSet =
                        createXSLElement(mDocument,
                                         "call-template");
                    subSet.setAttribute("name",
                                        "_XDOATTRIBUTESET_" +
                                        (String)(mSubAttributeSet.
                                                 elementAt(i)));
                    attrRoot.appendChild(subSet);
                }
            }

            // Generate attribute set only when there is a callable one
            if (attrRoot.getFirstChild() != null)
            {
                Element callSet =
                    createXSLElement(mDocument,
                                     "call-template");
                callSet.setAttribute("name",
                                     "_XDOATTRIBUTESET");
                // The call goes into fo:root ahead of the layout master set, so the attributes it
                // sets come before any FO child, as XSLT requires.
                rootFO.insertBefore(callSet, firstLayoutMaster);
                // Put the sets at the end of template
                rootXSL.appendChild(attrRoot);
            }
        }
    }

    private final void extractAttributeSets(Element rootXSL,
                                            Element attrRoot, String tag,
                                            String tagName)
    {
        NodeList foElements = rootXSL.getElementsByTagName(tagName);
        RTFAttributeSetCollection sublist =
            extractAttributeLists(tag + mSeqId, foElements);

        if (!mToExtractAttributes)
        {
            mergeBackAttributeSets(foElements, sublist);
        }
        else
        {
            appendAttributeSets(attrRoot, sublist, mDocument);
        }
    }

    // Merge back all attribute sets into the elements using them
    private final static void mergeBackAttributeSets(NodeList shells,
                                                     RTFAttributeSetCollection sets)
    {
        Element cur;
        int length =
            shells.getLength();
        int i =
            0;

        for (i =
            0;
             i < length;
             i++)
        {
            cur = (Element)shells.item(i);

            // copy font-size and font-family attributes to leader during
            // the attribute extraction
            if (cur.getNextSibling() instanceof Element)
            {
                Element nextInline =
                    (Element)cur.getNextSibling();

                if ((nextInline != null) &&
                    (cur.getTagName().equalsIgnoreCase("fo:leader")))
                {
                   if(!nextInline.getAttribute("font-size").toString().equalsIgnoreCase("") )
                    cur.setAttribute("font-size",
                                     nextInline.getAttribute("font-size").toString());
                  
                   if(!nextInline.getAttribute("font-family").toString().equalsIgnoreCase("") )
                    cur.setAttribute("font-family",
                                     nextInline.getAttribute("font-family").toString());
                   
                }
            }

            String uids =
                cur.getAttribute("xdofo:use-attribute-sets");

            // Tokens are separated by spaces; a token with no matching set in the collection is
            // ignored.
            if (!"".equals(uids))
            {
                StringTokenizer st =
                    new StringTokenizer(uids, " ");

                while (st.hasMoreElements())
                {
                    RTFAttributeSet el =
                        sets.getAttributeSet(st.nextToken());

                    if (el != null)
                    {
                        el.setAttributes(cur);
                    }
                }
                // After the sets are copied onto the element, the reference attribute is dropped
                // so the output has no unresolved set names.
                cur.removeAttribute("xdofo:use-attribute-sets");
            }
        }
    }

    private final static boolean isSameRevision(Element el1, Element el2)
    {
        // Missing revision attributes read as "", so two elements without revision marks count as
        // the same revision.
        return ((el1.getAttribute("xdofo:revision-method").equals(el2.getAttribute("xdofo:revision-method"))) &&
                (el1.getAttribute("xdofo:revision-date").equals(el2.getAttribute("xdofo:revision-date"))));
    }

    private final static void mergeChildren(NodeList toMerge)
    {
        int i =
            1;
        int length =
            toMerge.getLength();
        boolean removed =
            false;
        Element cur = null;
        Element previous = null;

        if (length < 2)
        {
            return;               // nothing to do
        }

        previous = (Element)toMerge.item(0);

        for (i =
            1;
             i < toMerge.getLength();
             i++)
        {
            removed =
                    false;
            cur = (Element)toMerge.item(i);

            // An element whose parent is null was detached by an earlier merge and is skipped.
            if (cur.getParentNode() != null)
            {
                // Merging needs the two elements to be direct siblings with nothing between them,
                // text included.
                if (previous == cur.getPreviousSibling())
                {
                    // the previous sibling can be merged with current
                    if (canMerge(previous, cur))
                    {
                        FOContext.adoptChildren(previous, cur);
                        removed =
                                true;
                        // After an adoption cur is removed, so the live list shrinks; stepping i
                        // back makes the next element, now at index i, get checked against the
                        // same previous element.
                        i--;
                    }
                }
                // continue the search
                if (!removed)
                {
                    previous = cur;
                }
            }
        }
    }

    /**
     * Define whether the children can be merged
     */
    protected final static boolean canMerge(Element child, Element merged)
    {
        String usets =
            merged.getAttribute("xdofo:use-attribute-sets");

        // A merge is allowed when the second element has the same attribute sets or none, the same
        // revision marks, no xsl:attribute children and no id. An id or a dynamic attribute would
        // be lost on adoption.
        return (((usets.equals(child.getAttribute("xdofo:use-attribute-sets"))) ||
                 (usets.length() == 0)) &&
                isSameRevision(merged, child) &&
                (merged.getElementsByTagName("xsl:attribute").getLength() ==
                 0) &&
                (merged.getAttribute("id").length() == 0));
    }

    /**
     * Method <code>generateXMLBasedFieldNames</code> is used to get the
     * XML field names from the element
     *
     * @param pElement
     *            the element to search
     * @return a <code>String[]</code> value
     * @exception XDOException
     *                if an error occurs
     */
    public static String[] generateXMLBasedFieldNames(XMLElement pElement)
                                               throws XDOException
    {
        String aValue;
        Vector result = new Vector(10);
        Element ve = null;
        NodeList valOfs =
            pElement.getElementsByTagName("xsl:value-of");
        String fieldName =
            null;
        int amait = valOfs.getLength();

        for (int i = 0; i < amait; i++)
        {
            ve = (Element)valOfs.item(i);
            fieldName =
                    ve.getAttribute("xdofo:field-name");

            // Empty field names and duplicates are skipped, and the first occurrence keeps its
            // place.
            if ((fieldName.length() > 0) &&
                !result.contains(fieldName))
            {
                result.addElement(fieldName);
            }
        } // loop end

        String[] ret =
            new String[result.size()];

        amait =
                ret.length;
        for (int ifield = 0; ifield < amait; ifield++)
        {
            XPathParser parser = null;
            Token t = null;

            fieldName =
                    (String)result.elementAt(ifield);
            aValue =
                    "";

            try
            {
                StringReader stringReader =
                    new StringReader(fieldName);
                parser =
                        new XPathParser(stringReader);

                parser.parse();

                Vector grammar = parser.getGrammar();

                for (int kr = 0; kr < grammar.size(); kr++)
                {
                    Object o =
                        grammar.elementAt(kr);

                    if (o instanceof Token)
                    {
                        t =
                                ((Token)o);
                    }
                    else
                    {
                        continue;
                    }

                    String value =
                        String.valueOf(t);

                    // Only tokens of kind 28 are joined into the result; a field with none gives
                    // "".
                    switch (t.kind)
                    {
                        case 28:
                        {
                            aValue = aValue + value;
                            break;
                        }

                        default:
                            break;
                    }
                }
                if (!aValue.equals(""))
                {
                    ret[ifield] =  aValue;
                }
                else
                {
                    ret[ifield] =  "";
                }
            }
            catch (Exception e)
            {

                // Any parse failure is wrapped in XDOException, so one bad field name stops the
                // whole call.
                throw new XDOException(e);
            }
        }

        return ret;
    }

    /**
     * Extract a list of attributes from a list of DOM elements with the
     * <code>target</code> prefix.
     *
     * @param target
     *            the prefix for the target attribute
     */
    protected final static RTFAttributeSetCollection extractAttributeLists(String target,
            NodeList lists)
    {
        return extractAttributeLists(target, lists, false);
    }

    /**
     * Extract a list of attributes from a list of DOM elements with the
     * <code>target</code> prefix.
     *
     * @param target
     *            the prefix for the target attribute
     */
    protected final static RTFAttributeSetCollection extractAttributeLists(String target,
            NodeList lists,
            boolean mustExtract)
    {
        Element shelle = null;
        int length =
            lists.getLength();
        Hashtable shells =
            new Hashtable(length + 1);

        // compute the hash
        RTFAttributeSetCollection collection = new RTFAttributeSetCollection();
        for (int i = 0; i < length; i++)
        {
            shelle = (Element)lists.item(i);
            RTFAttributeSet attr =
                collection.registerAttributeSet(target + "_" +
                                                String.valueOf(i), shelle);

            // A null result means the element added no new set, so its reference attribute is left
            // unset.
            if (attr != null)
            // is the attribute a new attribute set ?
            {
                shells.put(shelle, attr);
            }
        }

        // generateIncrementalList runs before the references are written, so getReferenceAsString
        // sees the final list.
        collection.generateIncrementalList();

        // update the element
        Enumeration enu = shells.keys();
        while (enu.hasMoreElements())
        {
            shelle = (Element)enu.nextElement();
            shelle.setAttribute("xdofo:use-attribute-sets",
                                (((RTFAttributeSet)shells.get(shelle))).getReferenceAsString());


        }

        return collection;
    }

    /**
     * Method <code>generateFieldNames</code> is used to get the field names
     * from the element
     *
     * @param pElement
     *            the element to search
     * @return a <code>String[]</code> value
     */
    protected final static String[] generateFieldNames(Element pElement)
    {

        // Get the field names
        Vector result = new Vector(10);

        Element ve = null;
        NodeList valOfs =
            pElement.getElementsByTagName("xsl:value-of");
        String fieldName =
            null;
        int amait = valOfs.getLength();

        for (int i = 0; i < amait; i++)
        {
            ve = (Element)valOfs.item(i);
            fieldName =
                    ve.getAttribute("xdofo:field-name");

            if ((fieldName.length() > 0) &&
                !result.contains(fieldName))
            {
                result.addElement(fieldName);
            }
        } // loop end


        String[] ret =
            new String[result.size()];

        amait =
                ret.length;

        for (int i = 0; i < amait; i++)
        {
            ret[i] = (String)result.elementAt(i);
        }

        return ret;
    }

    /**
     * Method <code>generateUserDefinedParameters</code> is used to check the
     * user defined parameters from the XSL
     *
     * @param pElement
     *            the stylesheet element
     * @return a <code>Hashtable</code> value
     */
    protected final static Hashtable generateUserDefinedParameters(XMLElement pElement)
    {
        NodeList paramList =
            pElement.getChildrenByTagName("xsl:param");
        int totalLen =
            paramList.getLength();
        Hashtable ret =
            new Hashtable(totalLen);
        String result =
            null;
        int index =
            0;

        for (index = 0; index < totalLen; index++)
        {
            Element current =
                (Element)paramList.item(index);
            String paramName =
                current.getAttribute("name");
            // Parameters named with the _XDO prefix are built-in globals and are left out of the
            // user parameter results.
            if (paramName.startsWith("_XDO"))
            {
                continue;
            }
            String label =
                current.getAttribute("xdofo:label");
            result =
                    current.getAttribute("select");

            // When select is empty, the text content is used as the value; no content gives "".
            if (result.length() == 0)
            {
                Node value =
                    current.getFirstChild();

                if (value != null)
                {
                    result =
                            value.getNodeValue();
                }
                else
                {
                    result =
                            "";
                }
            }

            // A label is added to the key, e.g. name P1 with label Year gives the key P1(Year).
            if (label.length() > 0)
            {
                paramName =
                        paramName + "(" + label + ")";
            }

            ret.put(paramName, result);
        } // loop end

        return ret;
    }

    /**
     * Method <code>generateUserDefinedParametersInOriginalOrder</code> is used
     * to get the user defined parameter names from the XSL in their original
     * order
     *
     * @param pElement
     *            the stylesheet element
     * @return a <code>Vector</code> value
     */
    protected final static Vector generateUserDefinedParametersInOriginalOrder(XMLElement pElement)
    {
        NodeList paramList =
            pElement.getChildrenByTagName("xsl:param");
        int totalLen =
            paramList.getLength();
        Hashtable ret =
            new Hashtable(totalLen);
        Vector order =
            new Vector(1);
        String result =
            null;
        int index =
            0;

        for (index = 0; index < totalLen; index++)
        {
            Element current =
                (Element)paramList.item(index);
            String paramName =
                current.getAttribute("name");
            if (paramName.startsWith("_XDO"))
            {
                continue;
            }
            String label =
                current.getAttribute("xdofo:label");
            result =
                    current.getAttribute("select");

            if (result.length() == 0)
            {
                Node value =
                    current.getFirstChild();

                if (value != null)
                {
                    result =
                            value.getNodeValue();
                }
                else
                {
                    result =
                            "";
                }
            }

            if (label.length() > 0)
            {
                paramName =
                        paramName + "(" + label + ")";
            }
            if (paramName != null)
            {
                order.add(paramName);
            }

        } // loop end

        return order;
    }


    /**
     * Method <code>generateUserDefinedParameterType</code> is used to check the
     * user defined parameter type from the XSL
     *
     * @param pElement
     *            the stylesheet element
     * @return a <code>Hashtable</code> value
     */
    protected final static Hashtable generateUserDefinedParameterType(XMLElement pElement)
    {
        NodeList paramList =
            pElement.getChildrenByTagName("xsl:param");
        int totalLen =
            paramList.getLength();
        Hashtable ret =
            new Hashtable(totalLen);
        String paramName =
            null;
        String type =
            null;
        int index =
            0;

        for (index = 0; index < totalLen; index++)
        {
            Element current =
                (Element)paramList.item(index);
            paramName =
                    current.getAttribute("name");
            if (paramName.startsWith("_XDO"))
            {
                continue;
            }
            String label =
                current.getAttribute("xdofo:label");
            type =
                    current.getAttribute("xdofo:type");

            if (type.length() == 0)
            {
                Node nodeValue =
                    current.getFirstChild();

                if (nodeValue != null)
                {
                    type =
                            nodeValue.getNodeValue();
                }
                else
                {
                    type =
                            "";
                }
            }

            if (label.length() > 0)
            {
                paramName =
                        paramName + "(" + label + ")";
            }

            ret.put(paramName, type);
        } // loop end

        return ret;
    }

    /**
     * This method is used to get the possible list of values (LOV) of the
     * named parameter
     *
     * @param name
     *            the parameter name
     * @param pElement
     *            the stylesheet element
     * @return a <code>String[]</code> value
     */
    public final static String[] generateUserDefinedParameterLOVByName(String name,XMLElement pElement)
    {
        NodeList paramList =
            pElement.getChildrenByTagName("xsl:param");
        String[] value =
                new String[0];
        String result =
            null;
        int totalLen =
            paramList.getLength();
        Hashtable ret =
            new Hashtable(totalLen);
        int index =
            0;

        for (index = 0; index < totalLen; index++)
        {
            Element current =
                (Element)paramList.item(index);
            String paramName =
                current.getAttribute("name");
            if (paramName.startsWith("_XDO"))
            {
                continue;
            }
            String label =
                current.getAttribute("xdofo:label");
            result =
                    current.getAttribute("xdofo:list-of-value");

            if (result.length() == 0)
            {
                Node node =
                    current.getFirstChild();

                if (node != null)
                {
                    result =
                            node.getNodeValue();
                }
                else
                {
                    result =
                            "";
                }
            }

            if (label.length() > 0)
            {
                paramName =
                        paramName + "(" + label + ")";
            }

            ret.put(paramName, result);
        } // loop end
        if (ret.get(name) != null)
        {
             // Lookup uses the label-qualified key. A name with no entry leaves the empty array.
             value  = ret.get(name).toString().split(",");
        }


        return value;
    }


    public final static Hashtable generateUserDefinedParameterLOV(XMLElement pElement)
    {
        NodeList paramList =
            pElement.getChildrenByTagName("xsl:param");
        String[] value=
                new String[0];
        String result =
            null;
        int totalLen =
            paramList.getLength();
        Hashtable ret =
            new Hashtable(totalLen);
        int index =
            0;

        for (index = 0; index < totalLen; index++)
        {
            Element current =
                (Element)paramList.item(index);
            String paramName =
                current.getAttribute("name");
            if (paramName.startsWith("_XDO"))
            {
                continue;
            }
            String label =
                current.getAttribute("xdofo:label");
            result =
                    current.getAttribute("xdofo:list-of-value");

            if (result.length() == 0)
            {
                Node node =
                    current.getFirstChild();

                if (node != null)
                {
                    result =
                            node.getNodeValue();
                }
                else
                {
                    result =
                            "";
                }
            }

            if (label.length() > 0)
            {
                paramName =
                        paramName + "(" + label + ")";
            }

            // The list-of-values text is split on commas, e.g. "A,B,C" gives three entries; an
            // empty text gives a single "".
            ret.put(paramName, (value  = result.split(",")));
        } // loop end

        return ret;
    }

    // ---------------------------------------------------------
    // for output
    // ---------------------------------------------------------

    /**
     * Write abbreviated form of FO to output
     */
    public void writeAbbreviatedFO(PrintWriter out)
                            throws IOException, XDOException
    {
        if ((mDocument != null) && (out != null))
        {
            // extract all attribute lists
            if (!mExtractedAttributes)
            {
                extractAttributeLists();

                mExtractedAttributes = true;

            }

            // Wrap XPath if necessary
            wrapDocument();
            // Extract translation units
            extractTransUnits();
            mDocument.print(out);
        }
    }

    /**
     * Extract translation units
     */
    public void extractTransUnits()
    {
        if ((!mExtractedTransUnits) && (mToExtractXLIFF))
        {
            XLIFFUtil.extractTransUnits(mDocument, true);
            mExtractedTransUnits = true;
        }
    }

    /**
     * Set flag to indicate if extraction of translation units in XLIFF is needed
     */
    public void setExtractXLIFF(boolean aToExtractXLIFF)
    {
        mToExtractXLIFF = aToExtractXLIFF;
    }

    /**
     * Dtermine wheter to extract attribute lists
     */
    public void setExtractAttributes(int aFlag)
    {
        mExtractFlag = aFlag;
    }

    /**
     * Gets the flag for attribute extraction
     */
    public int getExtractAttributes()
    {
        return mExtractFlag;
    }

    /**
     * Sets whether the XPath expressions of the template should be wrapped.
     */
    public void setWrapXpath(boolean toWrap)
    {
        mWrapXpath = toWrap;
    }

    /**
     * Write FO template to the given output.
     *
     * @param out the output <code>PrintWriter</code> object
     * @exception java.io.IOException if an error occurs
     */
    public void writeFO(PrintWriter out)
                 throws IOException
    {
        if ((mDocument != null) && (out != null))
        {
            // Wrap XPath if necessary
            wrapDocument();

            // Extract translation units
            extractTransUnits();

            mDocument.print(out);
        }
    }

    /**
     * Write the document in BIP XML.
     *
     * @param out PrintWriter for data output
     * @param segInfo Segment information of external files
     *
     * @exception IOException if an error occurs
     */
    public void writeBPXML(PrintWriter out, Vector segInfo, boolean embedFile,
                           ByteArrayOutputStream embedBuffer)
                    throws IOException
    {
        // The BIP XML is built once and cached, and later calls print the cached document. Later
        // arguments have no effect.
        if (mBpxml == null)
        {
            // extract attribute lists and translation units if neccessary
            if (!mExtractedAttributes)
            {
                extractAttributeLists();

                mExtractedAttributes = true;
            }

            // Wrap XPath if necessary; the wrapped document keeps the parser's properties
            Object props = ContextPool.getContext(mDocument, 15);
            wrapDocument();
            ContextPool.addContext(mDocument, 15, props);

            extractTransUnits();
            // the units extracted just now, when the caller had none yet
            Vector units = (Vector)ContextPool.getContext(mDocument, 43);
            if (segInfo.size() == 0 && units != null)
            {
                segInfo.addAll(units);
            }

            mBpxml = XLIFFUtil.extractXLIFF(mDocument, segInfo, embedFile);

            // Insert embeded file
            if ((embedFile) && (embedBuffer != null) && (segInfo.size() > 0))
            {
                Element root =
                    mBpxml.getDocumentElement();

                Element skl =
                    mBpxml.createElement("skl");
                Element internalSkl =
                    mBpxml.createElement("internal-file");

                // The skl element goes first in the grandchild of the document root.
                Node foRoot =
                    root.getFirstChild().getFirstChild();
                foRoot.insertBefore(skl, foRoot.getFirstChild());
                skl.appendChild(internalSkl);
                internalSkl.appendChild(mBpxml.createTextNode(Base64Util.
                encode(embedBuffer.toByteArray(),
                       true, false)));
            }
        } // end if

        mBpxml.print(out);
    }


    /**
     * Wrap the XPath expressions of the template with <code>XPathRender</code>,
     * depending on the xslt1.0-compatibility setting of the template and on
     * the configuration.
     */
    public void wrapDocument()
    {
        try
        {
            // The template level setting overrides the configuration
            String slxt10Compatible =
                    getXSLT10CompatibilitySetting(mDocument);

            // check for template semetic definitions
            if (slxt10Compatible.equalsIgnoreCase("false"))
            {
                // wrapping mechanism is off
                Logger.log(this, "xslt1.0-compatibility is set to false in template level , xpath wrapper is off ",
                           1);
            }
            else if (slxt10Compatible.equalsIgnoreCase("true") && !mIsXpathWrapped)
            {

                // wrapping mechanism is on
                Logger.log(this, "xslt1.0-compatibility is set to true in template level ,xdk 11g wrapper is on",
                           1);

                XPathRender aPath =
                    new XPathRender(mDocument);

                aPath.process();

                // XPathRender may return a different document, so mDocument is replaced.
                mDocument =
                        aPath.getXMLDocument();
                mIsXpathWrapped =
                        true;
            }
            // now check for configuration settings
            else if (mWrapXpath && !mIsXpathWrapped)
            {
                // wrapping mechanism is on
                Logger.log(this, "xslt1.0-compatibility is set to true in configuration ,xdk11g wrapper is on",
                           1);

                XPathRender aPath =
                    new XPathRender(mDocument);

                aPath.process();

                mDocument =
                        aPath.getXMLDocument();

                mIsXpathWrapped =
                        true;
            }
            else
            {
                // wrapping mechanism is off
                Logger.log(this,
                           "xsl1.0-compatibility is set to false in configuration ,xdk11g wrapper is off",
                           1);

            }
        }
        catch (XDOException ex)
        {
            Logger.log(ex);
        }
    }

    /**
     * Reads the xslt1.0-compatibility property of the template.
     *
     * @return "true" or "false" if the property is set to it, "none" otherwise
     */
    private String getXSLT10CompatibilitySetting(XMLDocument aDocument)
    {
        String value =
            "none";
        // extract the document tag for xdofo:property;
        NodeList list =
            mDocument.getElementsByTagName("xdofo:property");

        if(list == null)
           return value;

        for (int i =
            0;
             i < list.getLength();
             i++)
        {
            // get the element
            Element element =
                (Element)list.item(i);


            if (element.getAttribute("name").equalsIgnoreCase("xslt1.0-compatibility"))
            {
                // now check whether the value is true or false
                if (element.getFirstChild().getNodeValue().toString().equalsIgnoreCase("false"))
                {
                    value =
                            "false";

                    break;
                }
                else if (element.getFirstChild().getNodeValue().toString().equalsIgnoreCase("true"))
                {
                    value =
                            "true";

                }

                break;
            }
        }
        return value;
    }


    /**
     * Namespace resolver for this FO template.
     *
     * @see <code>FO_NAMESPACE</code>,
     *  <a href="http://www.w3.org/TR/REC-xml-names/">XML Namespaces Specification</a>
     */
    public static class FONSResolver implements NSResolver, XSLFOConstants
    {
        /**
         * Namespace URI for FO output.
         */
        public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";

        /**
         * Namespace URI for XSL
         */
        public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";

        /**
         * Namespace URI for XDO FO extension
         */
        public static final String XDOFO_NAMESPACE = "http://xmlns.oracle.com/oxp/fo/extensions";

        /**
         * Namespace URI for OraXDK XSL extension
         */
        public static final String ORAXDK_NAMESPACE = "http://www.oracle.com/XSL/Transform/java/";

        /**
         * Namespace URI for XSLT Extension
         */
        public static final String XDOXSLT_NAMESPACE = "http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions";

        /**
         * Namespace URI for XLINK
         */
        public static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

        /**
         * Namespace URI for XLIFF
         */
        public static final String XDOXLIFF_NAMESPACE = "urn:oasis:names:tc:xliff:document:1.1";

        /**
         * Namespace URI for SVG
         */
        public static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

        /**
         * Namespace prefixes used in FO templates
         */
        public static void setNamespaces(Element rootElement)
        {
            rootElement.setAttribute("xmlns:xsl", XSL_NAMESPACE);
            rootElement.setAttribute("xmlns:fo", FO_NAMESPACE);
            rootElement.setAttribute("xmlns:ora", ORAXDK_NAMESPACE);
            rootElement.setAttribute("xmlns:xdofo", XDOFO_NAMESPACE);
            rootElement.setAttribute("xmlns:xdoxslt", XDOXSLT_NAMESPACE);
            rootElement.setAttribute("xmlns:xdoxliff", XDOXLIFF_NAMESPACE);
            rootElement.setAttribute("xmlns:xlink", XLINK_NAMESPACE);
        }

        /**
         * Method resolveNamespacePrefix
         *
         * @param prefix a <code>String</code> value
         *
         * @return a <code>String</code> value
         */
        public String resolveNamespacePrefix(String prefix)
        {
            if ("fo".equals(prefix))
            {
                return FO_NAMESPACE;
            }
            else if ("xsl".equals(prefix))
            {
                return XSL_NAMESPACE;
            }
            else if ("xdofo".equals(prefix))
            {
                return XDOFO_NAMESPACE;
            }
            else if ("xdoxslt".equals(prefix))
            {
                return XDOXSLT_NAMESPACE;
            }
            else if ("xdoxliff".equals(prefix))
            {
                return XDOXLIFF_NAMESPACE;
            }
            else if ("ora".equals(prefix))
            {
                return ORAXDK_NAMESPACE;
            }
            else if ("xlink".equals(prefix))
            {
                return XLINK_NAMESPACE;
            }
            else if ("svg".equals(prefix))
            {
                return SVG_NAMESPACE;
            }
            // Unknown prefixes resolve to null.
            return null;
        }
    }

    /**
    * Generic <code>ContextProvider</code> implementation for the XML Document
    */
    public static class FODocument extends XMLDocument
            implements ContextProvider
    {
        // RCS header
        public static final String RCS_ID =
            "$Header: /export/home/devuser/cvsroot/ej/java/rtf/FOTemplate.java,v 1.80 2005/08/29 22:49:03 devuser Exp $";
        public static final boolean RCS_ID_RECORDED =
            VersionInfo.recordClassVersion(RCS_ID,
                                           "oracle.xdo.template.rtf");

        // instance member
        protected Hashtable mCtx;

        /**
         * XMLDocument default constructor
         */
        public FODocument()
        {
            super();
            mCtx = new Hashtable(20);
        }

        /**
         * Returns the context
         */
        public Hashtable getContext()
        {
            return mCtx;
        }

        public void setContext(Hashtable ctx)
        {
            mCtx = ctx;
        }
    }
}
