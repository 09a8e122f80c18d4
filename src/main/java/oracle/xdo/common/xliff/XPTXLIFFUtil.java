/*
 * Turns the layout.xml entry of a zipped report definition into translation units, and writes
 * translated text back into it. Extraction copies the zip stream into a Cache and parses
 * layout.xml. It then walks a fixed set of element kinds: text boxes, data fields, table headers
 * and columns, total-row cells, crosstabs, measures, charts, gauges, images, mobile pages and
 * label fields. Each unit is keyed by the element's id plus a kind-specific suffix. Applying
 * parses the XLIFF into a table of units, rebuilds the same keys in the same traversal, overwrites
 * property values or rich text, and writes the reworked layout.xml back into the cached zip. Rich
 * text is flattened into strings with numbered "[&n]" markers for nested elements; the counter and
 * marker-to-element map behind this are instance fields, reset before each piece of content.
 */
package oracle.xdo.common.xliff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import oracle.xdo.common.io.Cache;
import oracle.xdo.common.io.CacheInputStream;
import oracle.xdo.common.io.CacheOutputStream;
import oracle.xdo.common.io.ZipFile;
import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Overrides extractTransUnits and applyXLIFF from XLIFFUtil so that the inherited generation and
 * parsing steps operate on the report layout tree.
 */
public class XPTXLIFFUtil extends XLIFFUtil
{
    /**
     * Markers take the form "[&n]", where n is a decimal counter value; for example, the third
     * numbered nested element in a content string is written as "[&2]".
     */
    private static final String PLACE_HOLDER_START = "[&";
    private static final String PLACE_HOLDER_END = "]";

    /**
     * Next placeholder number to hand out. getTextContent and createPlaceHolderMap both advance it
     * in the same pre-order walk, and it is reset to 0 before each content or literal element, so
     * numbering restarts for every translation unit.
     */
    private int mPlaceHolderNum = 0;
    /**
     * Maps a placeholder number, held as a string such as "0", to the element that was detached
     * from the content. It is rebuilt in setTextContent for every translated element and read by
     * createNewElement to put the original nodes back.
     */
    private HashMap<String, XMLElement> mPlaceHolderMap = null;

    // Tag Name
    private static final String TEXT_BOX_TAG = "TextBox";
    private static final String CONTENT_TAG = "Content";

    /**
     * Span and div wrap text, so each becomes a pair of identical markers around its inner
     * content. Br, a, object and DataField each become a single marker; their own content is not
     * carried into the string, and on apply the whole element is reinserted unchanged.
     */
    private static final String SPAN_TAG = "span";
    private static final String DIV_TAG = "div";
    private static final String BR_TAG = "br";
    private static final String A_TAG = "a";
    private static final String OBJECT_TAG = "object";

    /**
     * DataField is matched in two roles: as a standalone element whose formula literals are
     * extracted, and as an inline child of rich content, where it becomes a single placeholder.
     */
    private static final String DATA_FIELD_TAG = "DataField";

    private static final String DATA_TABLE_HEADER_TAG =
        "DataTableHeader";
    private static final String DATA_TABLE_COLUMN_TAG =
        "DataTableColumn";
    private static final String TOTAL_ROW_TAG = "totalRow";
    private static final String CELL_TAG = "cell";
    private static final String PROPERTY_TAG = "Property";

    private static final String CHART_TAG = "Chart";
    private static final String GAUGE_TAG = "Gauge";
    private static final String IMAGE_TAG = "Image";

    private static final String DATA_VALUES_TAG = "DataValues";

    private static final String CROSSTAB_TAG = "Crosstab";
    private static final String MEASURE_HEADER_TAG = "MeasureHeader";
    private static final String MEASURE_ITEM_TAG = "MeasureItem";

    private static final String FORMULA_TAG = "formula";
    private static final String LITERAL_TAG = "literal";

    private static final String MOBILE_PAGE_TAG = "MobilePage";

    private static final String LABEL_FIELD_TAG = "LabelField";


    // Attribute Name
    private static final String ID_ATTR = "id";
    private static final String KEY_ATTR = "key";
    private static final String VALUE_ATTR = "value";

    // property value
    private static final String NAME_VALUE = "name";
    private static final String TITLE_VALUE = "title";
    private static final String LABEL_VALUE = "label";

    /**
     * Chart property keys. chartLegendLabel is a prefix followed by a series index; the other keys
     * must match exactly.
     */
    private static final String CHART_TITLE_TEXT_VALUE =
        "chartTitleText";
    private static final String CHART_LEGEND_LABEL_VALUE =
        "chartLegendLabel";
    private static final String CHART_LABEL_VALUE =
        "chartX1TitleText";
    private static final String CHART_VALUE_1_VALUE =
        "chartY1TitleText";
    private static final String CHART_VALUE_2_VALUE =
        "chartY2TitleText";

    private static final String GAUGE_ROW_LABEL_VALUE =
        "gaugeRowLabel";
    private static final String GAUGE_COL_LABEL_VALUE =
        "gaugeColLabel";

    /**
     * Alternative-text key shared by Image, Gauge and Chart. Its unit key uses "_alt" rather than
     * a short suffix; for example, image id "img1" gives "img1_alt".
     */
    private static final String ALTERNATIVE_TEXT_VALUE = "alt";

    /**
     * Crosstab property keys, looked up on the crosstab's own Property children. The three measure
     * keys are read from MeasureHeader and MeasureItem elements instead.
     */
    private static final String TOTAL_COLUMN_LABEL_TEXT_VALUE =
        "total-column-label-text";
    private static final String SUBTOTAL_COLUMN_LABEL_TEXT_VALUE =
        "subtotal-column-label-text";
    private static final String TOTAL_ROW_LABEL_TEXT_VALUE =
        "total-row-label-text";
    private static final String SUBTOTAL_ROW_LABEL_TEXT_VALUE =
        "subtotal-row-label-text";
    private static final String TOTAL_MEASURE_LABEL_TEXT_VALUE =
        "total-measure-label-text";
    private static final String SUBTOTAL_MEASURE_LABEL_TEXT_VALUE =
        "subtotal-measure-label-text";
    private static final String MEASURE_LABEL_TEXT_VALUE =
        "measure-label-text";

    // suffix
    private static final String CHART_TITLE_TEXT_SUFFIX = "_ctt";
    /**
     * Suffixes are appended directly to an element's id to build a unit key; for example, a chart
     * with id "c1" keeps its title under "c1_ctt". The apply pass rebuilds keys with the same
     * suffixes, so existing XLIFF files keyed with an old suffix would no longer match if one were
     * changed.
     */
    private static final String CHART_LEGEND_LABEL_SUFFIX = "_cll";
    private static final String CHART_LABEL_SUFFIX = "_cl";
    private static final String CHART_VALUE_1_SUFFIX = "_cv1";
    private static final String CHART_VALUE_2_SUFFIX = "_cv2";

    private static final String GAUGE_ROW_LABEL_SUFFIX = "_grl";
    private static final String GAUGE_COL_LABEL_SUFFIX = "_gcl";

    private static final String TOTAL_COLUMN_LABEL_TEXT_SUFFIX =
        "_tclt";
    private static final String SUBTOTAL_COLUMN_LABEL_TEXT_SUFFIX =
        "_sclt";
    private static final String TOTAL_ROW_LABEL_TEXT_SUFFIX =
        "_trlt";
    private static final String SUBTOTAL_ROW_LABEL_TEXT_SUFFIX =
        "_srlt";
    private static final String TOTAL_MEASURE_LABEL_TEXT_SUFFIX =
        "_tmlt";
    private static final String SUBTOTAL_MEASURE_LABEL_TEXT_SUFFIX =
        "_smlt";
    private static final String MEASURE_LABEL_TEXT_SUFFIX =
        "_mlt";

    /**
     * Appended to a chart or gauge id before the literal suffix, so literal 0 of the DataValues
     * formula of chart "c1" is keyed "c1_dv_lt_0".
     */
    private static final String DATA_VALUES_SUFFIX = "_dv";

    /**
     * Literal keys add this suffix and the literal's position; for example, the second literal
     * under DataField "f7" becomes "f7_lt_1".
     */
    private static final String LITERAL_SUFFIX = "_lt";

    /**
     * Zip entry holding the layout tree. It is the only entry read, and on apply the only entry
     * rewritten.
     */
    private static final String LAYOUT_FILENAME = "layout.xml";


    /**
     * Initialises logging before any Logger.log call, then passes "bipxpt" to the inherited
     * setDataType.
     */
    public XPTXLIFFUtil ()
    {
        Logger.init();
        this.setDataType("bipxpt");
    }

    /**
     * Parses a stream into an Oracle DOM. The entity resolver hands back an empty reader for every
     * external entity or DTD, so such references resolve to nothing rather than being loaded.
     * Parse and I/O failures are logged and rethrown unchanged.
     */
    private static XMLDocument getXMLDocument (
        InputStream is) throws Exception {

        DOMParser parser = new DOMParser();
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {

            parser.parse(is);
            // The stream is closed only after a successful parse; on failure it is left open.
            is.close();
        } catch (XMLParseException e) {
            Logger.log("Cannot parse the content of the input stream", 1);
            throw e;
        } catch (SAXException e) {
            Logger.log("Cannot parse the content of the input stream", 1);
            throw e;
        } catch (IOException e) {
            Logger.log("Cannot access to the input stream", 5);
            throw e;
        }

        return parser.getDocument();
    }


    /**
     * Copies the whole zip stream into a Cache in 2048-byte chunks, so the archive can be opened
     * as a ZipFile and later read back through a CacheInputStream. Both the input stream and the
     * cache writer are closed on success; a failing read is logged and rethrown.
     */
    private static Cache getCache(InputStream xptZipInputStream)
        throws IOException {

        Cache xptZipCache = new Cache();
        OutputStream os = new CacheOutputStream(xptZipCache);
        int bytes = 0;
        byte[] buffer = new byte[2048];

        try {
            while ((bytes = xptZipInputStream.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, bytes);
            }
            xptZipInputStream.close();
            os.close();

            return xptZipCache;
        } catch (IOException e) {
            Logger.log("Cannot access to the XPT input stream", 5);
            throw e;
        }
    }


    /**
     * Extracts XLIFF content from the input XPT file
     * @param xptZipInputStream InputStream of the report definition
     * @return the XLIFF XMLDocument
     * @throws IOException
     **/
    public XMLDocument extractXLIFFFromInputStream(
        InputStream xptZipInputStream) throws IOException
    {

        if (xptZipInputStream == null) {

            Logger.log(this, "Input stream for the XPT must not be null.",
                       5);
            throw new NullPointerException(
                "Input stream for the XPT must not be null.");
        }

        ArrayList<TransUnit> units = null;
        XMLDocument xliff = null;

        Logger.log(this, "Extracting the messages from the layout.",
                   1);

        // When layout.xml cannot be parsed, units comes back null rather than as an exception, and
        // that null is passed as is to generateXLIFF.
        units = this.extractTransUnitFromInputStream(xptZipInputStream);

        Logger.log(this, "Extraction is done.",
                   1);
        Logger.log(this, "Generating XLIFF.",
                   1);

        xliff = generateXLIFF(units);

        Logger.log(this, "Generation is done.",
                   1);

        return xliff;
    }


    /**
     * Opens the zip through a Cache, parses its layout.xml entry and extracts units from it. I/O
     * failures propagate as IOException. Any other failure, such as a parse error, is only logged,
     * and the method then returns null. The layout stream is closed in finally, with close errors
     * ignored.
     */
    public ArrayList<TransUnit> extractTransUnitFromInputStream(
        InputStream xptZipInputStream) throws IOException
    {

        if (xptZipInputStream == null) {

            Logger.log(this, "Input stream for the XPT must not be null.",
                       5);
            throw new NullPointerException(
                "Input stream for the XPT must not be null.");
        }

        ArrayList<TransUnit> units = null;

        InputStream layoutInputStream = null;
        try {

            Cache xptZipCache = getCache(xptZipInputStream);
            ZipFile xptZipFile = new ZipFile(xptZipCache);
            ZipEntry layoutZipEntry = xptZipFile.getEntry(LAYOUT_FILENAME);
            layoutInputStream = xptZipFile.getInputStream(layoutZipEntry);

            XMLDocument layout = getXMLDocument (layoutInputStream);

            units =  extractTransUnits(layout);

        } catch (IOException ioe) {

            Logger.log(this, "Cannot access to the XPT input stream",
                       5);
            throw ioe;
        } catch (Exception e) {
            Logger.log(this, "Failed to parse the layout.xml.",
                       1);
        } finally {
            try {
                if (layoutInputStream != null) {
                    layoutInputStream.close();
                    layoutInputStream = null;
                }
            } catch (Exception e) {
                //Ignore close errors
            }
        }

        return units;
    }


    /**
     * Follows the same zip-and-parse steps as extractTransUnitFromInputStream, but returns the
     * parsed layout.xml tree itself and lets every exception propagate; the layout stream is still
     * closed in finally.
     */
    public static XMLDocument getXPTDOM(
        InputStream xptZipInputStream) throws Exception
    {

        if (xptZipInputStream == null) {

            Logger.log("Input stream for the XPT must not be null.",
                       5);
            throw new NullPointerException(
                "Input stream for the XPT must not be null.");
        }

        XMLDocument layout = null;

        InputStream layoutInputStream = null;
        try {

            Cache xptZipCache = getCache(xptZipInputStream);
            ZipFile xptZipFile = new ZipFile(xptZipCache);
            ZipEntry layoutZipEntry = xptZipFile.getEntry(LAYOUT_FILENAME);
            layoutInputStream = xptZipFile.getInputStream(layoutZipEntry);

            layout = getXMLDocument (layoutInputStream);

        } catch (Exception e) {

            throw e;
        } finally {
            try {
                if (layoutInputStream != null) {
                    layoutInputStream.close();
                    layoutInputStream = null;
                }
            } catch (Exception e) {
                //Ignore close errors
            }
        }

        return layout;
    }


    /**
     * Walks the layout in a fixed order, one element kind at a time, appending units to a list.
     * applyXLIFFToLayout repeats the same walk with the same key rules, so a new kind or key
     * format has to be added to both. Each getElementsByTagName call searches all descendants of
     * the root, so nested occurrences are included.
     */
    @Override
    public ArrayList<TransUnit> extractTransUnits(
        XMLDocument layout)
    {

        ArrayList<TransUnit> units = new ArrayList<TransUnit>(10);

        XMLElement root = (XMLElement)layout.getDocumentElement();

        // TextBox elements extraction
        NodeList textBoxList = root.getElementsByTagName(TEXT_BOX_TAG);

        // A TextBox yields a unit only through its first Content child; a TextBox without one is
        // skipped. The key is the bare id, with no suffix.
        for (int i=0; i<textBoxList.getLength(); i++) {

            XMLElement textBoxElement = (XMLElement)textBoxList.item(i);

            //id attribute
            String id = textBoxElement.getAttribute(ID_ATTR);

            XMLElement contentElement =
                (XMLElement)textBoxElement.getChildrenByTagName(CONTENT_TAG).item(0);

            if (contentElement != null) {
                // Restarting at 0 makes marker numbers local to this content; for example, two
                // text boxes that each hold one span both use "[&0]".
                mPlaceHolderNum = 0;
                String contentText = getTextContent(contentElement);

                addTransUnit(id, contentText, units);
            }
        }

        // DataField elements extraction
        NodeList dataFieldList = root.getElementsByTagName(DATA_FIELD_TAG);

        // DataField elements anywhere in the tree are visited here, including those nested in
        // TextBox content that were already turned into placeholders above.
        for (int i=0; i <dataFieldList.getLength(); i++) {

            XMLElement dataFieldElement = (XMLElement)dataFieldList.item(i);

            //id attribute
            String id = dataFieldElement.getAttribute(ID_ATTR);

            // extracting content from formula element
            extractFromFormula(dataFieldElement, id, units);
        }


        // DataTableHeader elements extraction
        NodeList dataTableHeaderList =
            root.getElementsByTagName(DATA_TABLE_HEADER_TAG);

        for (int i=0;i<dataTableHeaderList.getLength();i++) {

            XMLElement dataTableHeaderElement =
                (XMLElement)dataTableHeaderList.item(i);

            //id attribute
            String id = dataTableHeaderElement.getAttribute(ID_ATTR);

            // Extracting content from the "label" property in the properties
            // element :: <Property key=label>
            String headerText =
                getValueFromProperties(dataTableHeaderElement, LABEL_VALUE);

            // getValueFromProperties returns null when no label Property exists, and that null is
            // passed on as the source text.
            addTransUnit(id, headerText, units);
        }

        // Data Table Column elements extraction
        NodeList dataTableColumnList =
            root.getElementsByTagName(DATA_TABLE_COLUMN_TAG);

        for (int i=0; i<dataTableColumnList.getLength(); i++) {

            XMLElement dataTableColumnElement =
                (XMLElement)dataTableColumnList.item(i);

            //id attribute
            String id = dataTableColumnElement.getAttribute(ID_ATTR);

            // extracting content from formula element
            extractFromFormula(dataTableColumnElement, id, units);
        }

        // Total Row elements extraction
        NodeList totalRowNodeList =
            root.getElementsByTagName(TOTAL_ROW_TAG);


        // Only the direct cell children of each totalRow are read. Each cell can give two units:
        // its label under id + "_label", and its formula literals under id + "_lt_k".
        for (int i=0; i<totalRowNodeList.getLength(); i++) {

            XMLElement totalRowElement =
                (XMLElement)totalRowNodeList.item(i);
            NodeList cellList = totalRowElement.getChildrenByTagName(CELL_TAG);

            for (int j=0; j<cellList.getLength(); j++) {
                XMLElement cellElement = (XMLElement)cellList.item(j);

                //id attribute
                String id = cellElement.getAttribute(ID_ATTR);

                // Extracting content from the "label" property in the
                // properties element :: <Property key=label>
                String totalText =
                    getValueFromProperties(cellElement, LABEL_VALUE);

                addTransUnit(id +"_"+ LABEL_VALUE , totalText, units);

                // extracting content from formula element
                extractFromFormula(cellElement, id, units);
            }
        }

        // Crosstab elements extraction
        NodeList crosstabNodeList = root.getElementsByTagName(CROSSTAB_TAG);

        for (int i=0; i<crosstabNodeList.getLength(); i++) {

            XMLElement crosstabElement =
                (XMLElement)crosstabNodeList.item(i);

            // extracting content from the property values
            extractFromCrosstabProperties(crosstabElement, units);
        }

        // Measure Header elements extraction
        NodeList measureHeaderNodeList =
            root.getElementsByTagName(MEASURE_HEADER_TAG);

        for (int i=0; i<measureHeaderNodeList.getLength(); i++) {

            XMLElement measureHeaderElement =
                (XMLElement)measureHeaderNodeList.item(i);

            //id attribute
            String id = measureHeaderElement.getAttribute(ID_ATTR);

            // Extracting content from the "total-measure-label-text" property in the
            // properties element :: <Property key=total-measure-label-text>
            String totalMeasureLableText =
                getValueFromProperties(measureHeaderElement, TOTAL_MEASURE_LABEL_TEXT_VALUE);

            // Measure headers give a total and a subtotal label, under "_tmlt" and "_smlt";
            // measure items below use "_mlt" for their label and also contribute formula literals.
            addTransUnit(id + TOTAL_MEASURE_LABEL_TEXT_SUFFIX,
                         totalMeasureLableText, units);

            // Extracting content from the "subtotal-measure-label-text" property in the
            // properties element :: <Property key=subtotal-measure-label-text>
            String subtotalMeasureLableText =
                getValueFromProperties(measureHeaderElement, SUBTOTAL_MEASURE_LABEL_TEXT_VALUE);

            addTransUnit(id + SUBTOTAL_MEASURE_LABEL_TEXT_SUFFIX,
                         subtotalMeasureLableText, units);
        }

        // Measure Item elements extraction
        NodeList measureItemNodeList =
            root.getElementsByTagName(MEASURE_ITEM_TAG);

        for (int i=0; i<measureItemNodeList.getLength(); i++) {

            XMLElement measureItemElement =
                (XMLElement)measureItemNodeList.item(i);

            //id attribute
            String id = measureItemElement.getAttribute(ID_ATTR);

            // Extracting content from the "measure-label-text" property in the
            // properties element :: <Property key=measure-label-text>
            String measureLableText =
                getValueFromProperties(measureItemElement, MEASURE_LABEL_TEXT_VALUE);

            addTransUnit(id + MEASURE_LABEL_TEXT_SUFFIX,
                         measureLableText, units);

            // extracting content from formula element
            extractFromFormula(measureItemElement, id, units);
        }

        // Chart elements extraction
        NodeList chartNodeList =
            root.getElementsByTagName(CHART_TAG);

        for (int i=0; i<chartNodeList.getLength(); i++) {

            XMLElement chartElement =
                (XMLElement)chartNodeList.item(i);

            //id attribute
            String id = chartElement.getAttribute(ID_ATTR);

            // extracting content from the property values
            extractFromChartProperties(chartElement, units);

            NodeList dataValuesNodeList =
                chartElement.getElementsByTagName(DATA_VALUES_TAG);

            // DataValues formulas are read only when the chart holds exactly one DataValues
            // descendant; with none or several, no literal units are produced for it.
            if (dataValuesNodeList.getLength() == 1) {
                XMLElement dataValuesElement =
                    (XMLElement)dataValuesNodeList.item(0);

                // extracting content from formula element
                extractFromFormula(dataValuesElement, id + DATA_VALUES_SUFFIX,
                                   units);
            }
        }

        // Gauge elements extraction
        NodeList gaugeNodeList =
            root.getElementsByTagName(GAUGE_TAG);

        for (int i=0; i<gaugeNodeList.getLength(); i++) {

            XMLElement gaugeElement =
                (XMLElement)gaugeNodeList.item(i);

            //id attribute
            String id = gaugeElement.getAttribute(ID_ATTR);

            // extracting content from the property values
            extractFromGaugeProperties(gaugeElement, units);

            NodeList dataValuesNodeList =
                gaugeElement.getElementsByTagName(DATA_VALUES_TAG);

            if (dataValuesNodeList.getLength() == 1) {
                XMLElement dataValuesElement =
                    (XMLElement)dataValuesNodeList.item(0);

                // extracting content from formula element
                extractFromFormula(dataValuesElement, id + DATA_VALUES_SUFFIX,
                                   units);
            }
        }

        // Image elements extraction
        NodeList imageNodeList =
            root.getElementsByTagName(IMAGE_TAG);

        for (int i=0; i<imageNodeList.getLength(); i++) {

            XMLElement imageElement =
                (XMLElement)imageNodeList.item(i);

            //id attribute
            String id = imageElement.getAttribute(ID_ATTR);

            // Extracting content from the "alt" property in the
            // properties element :: <Property key=alt>
            String alternativeText =
                getValueFromProperties(imageElement, ALTERNATIVE_TEXT_VALUE);

            // Image alt text is keyed id + "_alt", the same form that chart and gauge alt
            // properties use.
            addTransUnit(id +"_"+ ALTERNATIVE_TEXT_VALUE , alternativeText, units);
        }

        // MobilePage elements extraction
        NodeList mobilePageNodeList =
            root.getElementsByTagName(MOBILE_PAGE_TAG);

        for (int i=0; i<mobilePageNodeList.getLength(); i++) {

            XMLElement mobilePageElement =
                (XMLElement)mobilePageNodeList.item(i);

            //id attribute
            String id = mobilePageElement.getAttribute(ID_ATTR);

            // Extracting content from the "name" property in the
            // properties element :: <Property key=name>
            String nameText =
                getValueFromProperties(mobilePageElement, NAME_VALUE);

            // Mobile page names, and label-field titles below, follow the same pattern of id,
            // underscore and property key; for example, page "p1" gives "p1_name".
            addTransUnit(id +"_"+ NAME_VALUE , nameText, units);
        }

        // LabelField elements extraction
        NodeList labelFieldNodeList =
            root.getElementsByTagName(LABEL_FIELD_TAG);

        for (int i=0; i<labelFieldNodeList.getLength(); i++) {

            XMLElement labelFieldElement =
                (XMLElement)labelFieldNodeList.item(i);

            //id attribute
            String id = labelFieldElement.getAttribute(ID_ATTR);

            // Extracting content from the "title" property in the
            // properties element :: <Property key=title>
            String titleText =
                getValueFromProperties(labelFieldElement, TITLE_VALUE);

            addTransUnit(id +"_"+ TITLE_VALUE , titleText, units);
        }

        return units;
    }

    /**
     * Scans only the crosstab's direct Property children and emits a unit for each of the four
     * total/subtotal label keys it finds, keyed by crosstab id plus the matching suffix; other
     * keys are ignored. addTransUnit is called once per matching Property, so a key repeated on
     * two Property elements is passed twice.
     */
    private void extractFromCrosstabProperties(XMLElement element,
                                               ArrayList<TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);
            String propertyValue = propElement.getAttribute(VALUE_ATTR);

            if (propertyKey.equals(TOTAL_COLUMN_LABEL_TEXT_VALUE)) {
                addTransUnit(id+TOTAL_COLUMN_LABEL_TEXT_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.equals(SUBTOTAL_COLUMN_LABEL_TEXT_VALUE)) {
                addTransUnit(id+SUBTOTAL_COLUMN_LABEL_TEXT_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.equals(TOTAL_ROW_LABEL_TEXT_VALUE)) {
                addTransUnit(id+TOTAL_ROW_LABEL_TEXT_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.equals(SUBTOTAL_ROW_LABEL_TEXT_VALUE)) {
                addTransUnit(id+SUBTOTAL_ROW_LABEL_TEXT_SUFFIX,
                             propertyValue, units);
            }
        }
    }

    /**
     * Runs the same scan for gauges: row label, column label and alt text, keyed "_grl", "_gcl"
     * and "_alt" after the gauge id.
     */
    private void extractFromGaugeProperties(XMLElement element,
                                            ArrayList<TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);
            String propertyValue = propElement.getAttribute(VALUE_ATTR);

            if (propertyKey.equals(GAUGE_ROW_LABEL_VALUE)) {

                addTransUnit(id+GAUGE_ROW_LABEL_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.equals(GAUGE_COL_LABEL_VALUE)) {

                addTransUnit(id+GAUGE_COL_LABEL_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.equals(ALTERNATIVE_TEXT_VALUE)) {

                addTransUnit(id +"_"+ ALTERNATIVE_TEXT_VALUE ,
                             propertyValue, units);
            }
        }
    }

    /**
     * Runs the Property scan for charts. Exact keys map to fixed suffixes; legend labels carry a
     * series index in the key, and that index is copied into the unit key.
     */
    private void extractFromChartProperties(XMLElement element,
                                            ArrayList<TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);
            String propertyValue = propElement.getAttribute(VALUE_ATTR);

            if (propertyKey.equals(CHART_TITLE_TEXT_VALUE)) {
                addTransUnit(id+CHART_TITLE_TEXT_SUFFIX,
                             propertyValue, units);
            } else if (propertyKey.startsWith(CHART_LEGEND_LABEL_VALUE)) {

                // The prefix test alone would also accept a key such as "chartLegendLabelFont".
                // The full match requires only digits after the prefix, so such keys are skipped.
                Pattern pattern = Pattern.compile(CHART_LEGEND_LABEL_VALUE
                                                  +"[0-9]+");
                Matcher matcher = pattern.matcher(propertyKey);

                if (matcher.matches()) {

                    String index = propertyKey.substring(
                        CHART_LEGEND_LABEL_VALUE.length());

                    // For chart "c1" and key "chartLegendLabel3", index is "3" and the unit key
                    // becomes "c1_cll_3".
                    addTransUnit(id+CHART_LEGEND_LABEL_SUFFIX+"_"+index,
                                 propertyValue, units);
                }
            } else if (propertyKey.equals(CHART_LABEL_VALUE)) {
                addTransUnit(id+CHART_LABEL_SUFFIX, propertyValue, units);
            } else if (propertyKey.equals(CHART_VALUE_1_VALUE)) {
                addTransUnit(id+CHART_VALUE_1_SUFFIX, propertyValue, units);
            } else if (propertyKey.equals(CHART_VALUE_2_VALUE)) {
                addTransUnit(id+CHART_VALUE_2_SUFFIX, propertyValue, units);
            } else if (propertyKey.equals(ALTERNATIVE_TEXT_VALUE)) {

                addTransUnit(id +"_"+ ALTERNATIVE_TEXT_VALUE ,
                             propertyValue, units);
            }
        }
    }

    /**
     * Finds formula descendants of the element and, only when there is exactly one, emits a unit
     * for every literal inside it in document order. The position k becomes part of the key, so
     * the apply pass must see the literals in the same order for each translation to land on the
     * right literal.
     */
    private void extractFromFormula(XMLElement element, String id,
                                    ArrayList<TransUnit> units)
    {
        NodeList formulaList = element.getElementsByTagName(FORMULA_TAG);

        if (formulaList.getLength() == 1) {

            XMLElement formulaElement =
                (XMLElement)formulaList.item(0);
            NodeList literalList =
                formulaElement.getElementsByTagName(LITERAL_TAG);

            for (int k=0; k<literalList.getLength(); k++) {

                XMLElement literalElement =
                    (XMLElement)literalList.item(k);
                // Literals may contain inline markup too, so they are flattened with the same
                // placeholder scheme, numbering from 0 for each literal.
                mPlaceHolderNum = 0;
                String literalText = getTextContent(literalElement);

                addTransUnit(id + LITERAL_SUFFIX +"_"+ k, literalText, units);
            }
        }
    }

    /**
     * Places place holders for the nested element into the content.
     * <P>
     *
     * @return a content that has place holders
     */
    private String getTextContent(XMLElement element)
    {
        // Builds the flattened string in document order. For example, <Content>Hi <span>big</span>
        // day<br/></Content> gives "Hi [&0]big[&0] day[&1]".
        StringBuffer buf = new StringBuffer();
        NodeList childNodes = element.getChildNodes();

        for (int j=0; j<childNodes.getLength(); j++) {

            if (childNodes.item(j) instanceof XMLText) {
                XMLText tmp = (XMLText)childNodes.item(j);
                buf.append(tmp.getTextContent());
            } else {
                XMLElement tmp = (XMLElement)childNodes.item(j);

                // Text children contribute their characters verbatim. Elements with a tag not
                // listed here add nothing: neither a marker nor their inner text.
                if (tmp.getNodeName().equals(SPAN_TAG) ||
                    tmp.getNodeName().equals(DIV_TAG)) {

                    // The number is captured before recursing because nested spans advance the
                    // shared counter, and the closing marker must repeat the opening number. For
                    // example, span(span(x)) gives "[&0][&1]x[&1][&0]".
                    int placeHolderNum = mPlaceHolderNum;

                    buf.append(PLACE_HOLDER_START +
                               placeHolderNum + PLACE_HOLDER_END);
                    mPlaceHolderNum++;
                    buf.append(getTextContent(tmp));
                    buf.append(PLACE_HOLDER_START +
                               placeHolderNum + PLACE_HOLDER_END);
                } else if (tmp.getNodeName().equals(OBJECT_TAG) ||
                           tmp.getNodeName().equals(BR_TAG) ||
                           tmp.getNodeName().equals(DATA_FIELD_TAG) ||
                           tmp.getNodeName().equals(A_TAG)) {

                    // These elements take one marker and keep their number; their children, if
                    // any, are not flattened.
                    buf.append(PLACE_HOLDER_START +
                               mPlaceHolderNum + PLACE_HOLDER_END);
                    mPlaceHolderNum++;
                }
            }
        }

        return buf.toString();
    }


    /**
     * Returns the value corresponding to the input key Property in the
     * input element
     * <P>
     * Searches <Property key=input key />
     *
     * @return String value corresponds to the input key property
     */
    private String getValueFromProperties(XMLElement element, String key)
    {
        // Returns the value attribute of the first direct Property child whose key attribute
        // equals key, or null if none matches; later duplicates are ignored.
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);

            if (propElement.getAttribute(KEY_ATTR).equals(key)) {

                return propElement.getAttribute(VALUE_ATTR);
            }
        }

        return null;
    }


    /**
     * Returns InputStream of translated XPT template
     * @param <code>xptZipInputStream</code> InputStream of the original XPT
     * @param <code>xliffInputStream</code> InputStream of translation XLIFF
     * @return InputStream of the translated XPT
     * @throws IOException
     **/
    public InputStream applyXLIFFToInputStream(
        InputStream xptZipInputStream, InputStream xliffInputStream)
        throws IOException
    {

        if (xptZipInputStream == null || xliffInputStream == null) {

            Logger.log(this,
                       "Input xpt template and/or xliff must not be null.",
                       5);
            throw new NullPointerException(
                "Input xpt template and/or xliff must not be null.");
        }

        XMLDocument xliff = null;
        InputStream translatedInputStream = null;
        InputStream layoutInputStream = null;

        // The XLIFF is parsed before the zip is touched. If it is unreadable, the template stream
        // is returned unread as the result, so the output is the original template.
        try {
            xliff = getXMLDocument (xliffInputStream);
        } catch (Exception e) {
            Logger.log(this, "Cannot parse the given xliff",
                       1);
            return xptZipInputStream;
        }


        try {
            // From here on, the template stream is consumed into the cache. A read failure
            // propagates as IOException, but a failure while parsing or rewriting layout.xml falls
            // through to the inner catch.
            Cache xptZipCache = getCache(xptZipInputStream);

            try {

                ZipFile xptZipFile = new ZipFile(xptZipCache);
                ZipEntry layoutZipEntry = xptZipFile.getEntry(LAYOUT_FILENAME);
                layoutInputStream = xptZipFile.getInputStream(layoutZipEntry);

                XMLDocument layout = getXMLDocument (layoutInputStream);
                XMLDocument layoutWithTranslation =
                    applyXLIFF(layout, xliff);

                ByteArrayOutputStream bos =
                    new ByteArrayOutputStream ();

                // Serialises the translated DOM and replaces the layout.xml entry in the cached
                // zip. The returned CacheInputStream then reads from the same cache that
                // writeEntry wrote to.
                layoutWithTranslation.print(bos);

                xptZipFile.writeEntry(
                    LAYOUT_FILENAME,
                    new ByteArrayInputStream (bos.toByteArray()), true);

                translatedInputStream = new CacheInputStream(xptZipCache);

            } catch (Exception e) {
                Logger.log(this, "Cannot parse the layout.xml",
                           1);

                // On a layout failure, the caller still receives a stream over the cached archive
                // instead of an exception.
                translatedInputStream = new CacheInputStream(xptZipCache);
            } finally {
                try {
                    if (layoutInputStream != null) {
                        layoutInputStream.close();
                        layoutInputStream = null;
                    }
                } catch (Exception ioe) {
                    //Ignore close errors
                }
            }
        } catch (IOException e) {
            throw e;
        }

        return translatedInputStream;
    }

    /**
     * Translates the given layout in place and returns that same document object, not a copy.
     */
    @Override
    public XMLDocument applyXLIFF(XMLDocument layout, XMLDocument xliff)
    {

        if (layout == null || xliff == null) {

            Logger.log(this, "Input layout.xml and/or xliff must not be null.",
                       5);
            throw new NullPointerException(
                "Input layout.xml and/or xliff must not be null.");
        }

        Logger.log(this, "Applying the xliff messages to the layout.xml.",
                   1);

        applyXLIFFToLayout(layout, xliff);

        Logger.log(this, "Application is done.",
                   1);

        return layout;
    }

    /**
     * Converts the XLIFF into a table keyed by unit id, then visits the element kinds in the same
     * order and with the same key rules as extractTransUnits. An element whose key has no unit, or
     * whose original text is empty, is left unchanged.
     */
    private void applyXLIFFToLayout(XMLDocument layout, XMLDocument xliff)
    {
        Hashtable<String, TransUnit> units =
                CommonXLIFFUtil.XLIFF2TransUnits(xliff);

        XMLElement root = (XMLElement)layout.getDocumentElement();

        // TextBox elements
        NodeList textBoxList = root.getElementsByTagName(TEXT_BOX_TAG);

        // The Content lookup mirrors extraction: only the first Content child is translated, keyed
        // by the bare TextBox id.
        for (int i=0; i<textBoxList.getLength(); i++) {

            XMLElement textBoxElement = (XMLElement)textBoxList.item(i);
            XMLElement contentElement = (XMLElement)textBoxElement.getChildrenByTagName(CONTENT_TAG).item(0);

            if (contentElement != null) {

                String id = textBoxElement.getAttribute(ID_ATTR);
                TransUnit unit = units.get(id);

                setTextContent(contentElement, unit, layout);
            }
        }

        // This list is collected after the TextBox pass has rebuilt content, so inline DataField
        // elements are found at their current positions.
        NodeList dataFieldList = root.getElementsByTagName(DATA_FIELD_TAG);

        for (int i=0; i<dataFieldList.getLength(); i++) {

            XMLElement dataFieldElement = (XMLElement)dataFieldList.item(i);

            String id = dataFieldElement.getAttribute(ID_ATTR);
            applyToFormula(dataFieldElement, id, layout, units);
        }

        // DataTableHeader
        NodeList dataTableHeaderNodeList =
            root.getElementsByTagName(DATA_TABLE_HEADER_TAG);

        for (int i=0; i<dataTableHeaderNodeList.getLength(); i++) {

            XMLElement dataTableHeaderElement =
                (XMLElement)dataTableHeaderNodeList.item(i);
            String id = dataTableHeaderElement.getAttribute(ID_ATTR);

            applyValueToProperties(dataTableHeaderElement, LABEL_VALUE,
                                   id, units);
        }

        // DataTableColumn
        NodeList dataTableColumnList =
            root.getElementsByTagName(DATA_TABLE_COLUMN_TAG);

        for (int i=0; i<dataTableColumnList.getLength(); i++) {

            XMLElement dataTableColumnElement =
                (XMLElement)dataTableColumnList.item(i);

            String id = dataTableColumnElement.getAttribute(ID_ATTR);

            applyToFormula(dataTableColumnElement, id, layout, units);
        }

        // Total Row
        NodeList totalRowNodeList =
            root.getElementsByTagName(TOTAL_ROW_TAG);


        for (int i=0; i<totalRowNodeList.getLength(); i++) {

            XMLElement totalRowElement =
                (XMLElement)totalRowNodeList.item(i);
            NodeList cellList = totalRowElement.getChildrenByTagName(CELL_TAG);

            for (int j=0; j<cellList.getLength(); j++) {

                XMLElement cellElement = (XMLElement)cellList.item(j);

                String id = cellElement.getAttribute(ID_ATTR);
                // Cell labels use id + "_label", while the cell's formula literals use the plain
                // id, matching the two keys produced on extraction.
                applyValueToProperties(cellElement, LABEL_VALUE,
                                       id +"_"+ LABEL_VALUE, units);
                applyToFormula(cellElement, id, layout, units);
            }
        }

        // Crosstab elements
        NodeList crosstabNodeList = root.getElementsByTagName(CROSSTAB_TAG);

        for (int i=0; i<crosstabNodeList.getLength(); i++) {

            XMLElement crosstabElement =
                (XMLElement)crosstabNodeList.item(i);

            // applying translations to the property values
            applyToCrosstabProperties(crosstabElement, units);
        }

        // Measure Header elements
        NodeList measureHeaderNodeList =
            root.getElementsByTagName(MEASURE_HEADER_TAG);

        for (int i=0; i<measureHeaderNodeList.getLength(); i++) {

            XMLElement measureHeaderElement =
                (XMLElement)measureHeaderNodeList.item(i);
            String id = measureHeaderElement.getAttribute(ID_ATTR);

            applyValueToProperties(measureHeaderElement, TOTAL_MEASURE_LABEL_TEXT_VALUE,
                                   id+TOTAL_MEASURE_LABEL_TEXT_SUFFIX, units);

            applyValueToProperties(measureHeaderElement, SUBTOTAL_MEASURE_LABEL_TEXT_VALUE,
                                   id+SUBTOTAL_MEASURE_LABEL_TEXT_SUFFIX, units);

        }

        // MeasureItem elements
        NodeList measureItemNodeList =
            root.getElementsByTagName(MEASURE_ITEM_TAG);

        for (int i=0; i<measureItemNodeList.getLength(); i++) {

            XMLElement measureItemElement =
                (XMLElement)measureItemNodeList.item(i);
            String id = measureItemElement.getAttribute(ID_ATTR);

            applyValueToProperties(measureItemElement, MEASURE_LABEL_TEXT_VALUE,
                                   id+MEASURE_LABEL_TEXT_SUFFIX, units);
            applyToFormula(measureItemElement, id, layout, units);
        }

        // Chart elements
        NodeList chartNodeList = root.getElementsByTagName(CHART_TAG);

        // Charts, and gauges below, get the same two steps as on extraction: their Property values
        // first, then the literals of a single DataValues formula under id + "_dv".
        for (int i=0; i<chartNodeList.getLength(); i++) {

            XMLElement chartElement = (XMLElement)chartNodeList.item(i);
            String id = chartElement.getAttribute(ID_ATTR);

            applyToChartProperties(chartElement, units);

            NodeList dataValuesNodeList =
                chartElement.getElementsByTagName(DATA_VALUES_TAG);

            if (dataValuesNodeList.getLength() == 1) {

                XMLElement dataValuesElement =
                    (XMLElement)dataValuesNodeList.item(0);
                applyToFormula(dataValuesElement, id + DATA_VALUES_SUFFIX,
                               layout, units);
            }
        }

        // Gauge elements
        NodeList gaugeNodeList = root.getElementsByTagName(GAUGE_TAG);

        for (int i=0; i<gaugeNodeList.getLength(); i++) {

            XMLElement gaugeElement = (XMLElement)gaugeNodeList.item(i);
            String id = gaugeElement.getAttribute(ID_ATTR);

            applyToGaugeProperty(gaugeElement, units);

            NodeList dataValuesNodeList =
                gaugeElement.getElementsByTagName(DATA_VALUES_TAG);

            if (dataValuesNodeList.getLength() == 1) {

                XMLElement dataValuesElement =
                    (XMLElement)dataValuesNodeList.item(0);
                applyToFormula(dataValuesElement, id + DATA_VALUES_SUFFIX,
                               layout, units);
            }
        }

        // Image elements
        NodeList imageNodeList = root.getElementsByTagName(IMAGE_TAG);

        for (int i=0; i<imageNodeList.getLength(); i++) {

            XMLElement imageElement = (XMLElement)imageNodeList.item(i);
            String id = imageElement.getAttribute(ID_ATTR);

            applyValueToProperties(imageElement, ALTERNATIVE_TEXT_VALUE,
                                   id +"_"+ ALTERNATIVE_TEXT_VALUE, units);
        }

        // MobilePage elements
        NodeList mobilePageNodeList =
            root.getElementsByTagName(MOBILE_PAGE_TAG);

        for (int i=0; i<mobilePageNodeList.getLength(); i++) {

            XMLElement mobilePageElement =
                (XMLElement)mobilePageNodeList.item(i);
            String id = mobilePageElement.getAttribute(ID_ATTR);

            applyValueToProperties(mobilePageElement, NAME_VALUE,
                                   id +"_"+ NAME_VALUE, units);
        }

        // LabelField elements
        NodeList labelFieldNodeList =
            root.getElementsByTagName(LABEL_FIELD_TAG);

        for (int i=0; i<labelFieldNodeList.getLength(); i++) {

            XMLElement labelFieldElement =
                (XMLElement)labelFieldNodeList.item(i);
            String id = labelFieldElement.getAttribute(ID_ATTR);

            applyValueToProperties(labelFieldElement, TITLE_VALUE,
                                   id +"_"+ TITLE_VALUE, units);
        }
    }

    /**
     * Rewrites the value of each crosstab Property whose key is one of the four total/subtotal
     * label keys. The unit key is the crosstab id plus the suffix used by
     * extractFromCrosstabProperties.
     */
    private void applyToCrosstabProperties(XMLElement element,
                                           Hashtable<String, TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);

            if (propertyKey.equals(TOTAL_COLUMN_LABEL_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id+TOTAL_COLUMN_LABEL_TEXT_SUFFIX, units);
            } else if (propertyKey.equals(SUBTOTAL_COLUMN_LABEL_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id+SUBTOTAL_COLUMN_LABEL_TEXT_SUFFIX, units);
            } else if (propertyKey.equals(TOTAL_ROW_LABEL_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id+TOTAL_ROW_LABEL_TEXT_SUFFIX, units);
            } else if (propertyKey.equals(SUBTOTAL_ROW_LABEL_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id+SUBTOTAL_ROW_LABEL_TEXT_SUFFIX, units);
            }
        }
    }

    /**
     * Gauge counterpart of extractFromGaugeProperties, covering row label, column label and alt
     * text.
     */
    private void applyToGaugeProperty(XMLElement element,
                                      Hashtable<String, TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);

            if (propertyKey.equals(GAUGE_ROW_LABEL_VALUE)) {
                applyValueToProperty(propElement,
                                     id+GAUGE_ROW_LABEL_SUFFIX, units);
            } else if (propertyKey.equals(GAUGE_COL_LABEL_VALUE)) {

                applyValueToProperty(propElement,
                                     id+GAUGE_COL_LABEL_SUFFIX, units);
            } else if (propertyKey.equals(ALTERNATIVE_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id +"_"+ ALTERNATIVE_TEXT_VALUE, units);
            }
        }
    }

    /**
     * Chart counterpart of extractFromChartProperties. Keys are rebuilt the same way, so a unit
     * extracted as "c1_cll_3" is written back to the chartLegendLabel3 property of chart c1.
     */
    private void applyToChartProperties(XMLElement element,
                                        Hashtable<String, TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);
        String id = element.getAttribute(ID_ATTR);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);
            String propertyKey = propElement.getAttribute(KEY_ATTR);

            if (propertyKey.equals(CHART_TITLE_TEXT_VALUE)) {

                applyValueToProperty(propElement, id+CHART_TITLE_TEXT_SUFFIX, units);
            } else if (propertyKey.startsWith(CHART_LEGEND_LABEL_VALUE)) {

                // Keys that only begin with the legend prefix but do not end in digits are left
                // alone, just as they produced no unit on extraction.
                Pattern pattern = Pattern.compile(CHART_LEGEND_LABEL_VALUE
                                                  +"[0-9]+");
                Matcher matcher = pattern.matcher(propertyKey);

                if (matcher.matches()) {

                    String index = propertyKey.substring(
                        CHART_LEGEND_LABEL_VALUE.length());

                    applyValueToProperty(propElement,
                                         id+CHART_LEGEND_LABEL_SUFFIX+"_"+index, units);
                }
            } else if (propertyKey.equals(CHART_LABEL_VALUE)) {

                applyValueToProperty(propElement, id+CHART_LABEL_SUFFIX, units);

            } else if (propertyKey.equals(CHART_VALUE_1_VALUE)) {

                applyValueToProperty(propElement, id+CHART_VALUE_1_SUFFIX, units);

            } else if (propertyKey.equals(CHART_VALUE_2_VALUE)) {

                applyValueToProperty(propElement, id+CHART_VALUE_2_SUFFIX, units);
            } else if (propertyKey.equals(ALTERNATIVE_TEXT_VALUE)) {

                applyValueToProperty(propElement,
                                     id +"_"+ ALTERNATIVE_TEXT_VALUE, units);
            }
        }
    }

    /**
     * Reverse of extractFromFormula: with exactly one formula descendant, literal k is replaced
     * with the unit keyed id + "_lt_" + k. If the literals' count or order differs from the
     * extracted layout, a translation can land on a different literal.
     */
    private void applyToFormula(XMLElement element, String id, XMLDocument layout,
                                Hashtable<String, TransUnit> units)
    {
        NodeList formulaList = element.getElementsByTagName(FORMULA_TAG);

        if (formulaList.getLength() == 1) {

            XMLElement formulaElement =
                (XMLElement)formulaList.item(0);
            NodeList literalList =
                formulaElement.getElementsByTagName(LITERAL_TAG);

            for (int k=0; k<literalList.getLength(); k++) {

                XMLElement literalElement =
                    (XMLElement)literalList.item(k);

                TransUnit unit =
                    units.get(id + LITERAL_SUFFIX +"_"+ k);

                setTextContent(literalElement, unit, layout);
            }
        }
    }

    /**
     * Replaces the children of a content or literal element with the translated string, reusing
     * the original nested elements for its markers. Nothing changes when the original text is
     * empty or the unit is missing; a missing unit is only logged.
     */
    private void setTextContent(XMLElement contentElement, TransUnit unit, XMLDocument layout)
    {
        String orgContentText = contentElement.getTextContent();

        if (orgContentText != null && orgContentText.length()>0) {

            if (unit != null) {
                // The deep clone is taken before createPlaceHolderMap empties the element, so it
                // is the only copy of the original children if rebuilding fails.
                Node orgContent = contentElement.cloneNode(true);
                try
                {
                    // Place Holder mapの作成
                    mPlaceHolderMap = new HashMap <String, XMLElement> ();
                    mPlaceHolderNum = 0;
                    // Must run before createNewElement: it detaches every child and numbers the
                    // nested elements exactly as getTextContent numbered them during extraction.
                    createPlaceHolderMap(contentElement);

                    // 翻訳文のエレメント作成
                    createNewElement(contentElement, unit.getTargetValue(), layout);
                } catch (Exception e) {
                    Logger.log(this, "There is a problem in the target value " +
                               "in the xliff for \"" + orgContentText +"\".",
                               4);
                    // Any failure, such as a marker number missing from the map or a null target
                    // value, drops whatever was partly built. The cloned original children are
                    // then moved back, leaving the element as it was.
                    while (contentElement.getFirstChild() != null) {
                        contentElement.removeChild(contentElement.getFirstChild());
                    }
                    while (orgContent.getFirstChild() != null) {
                        contentElement.appendChild(orgContent.getFirstChild());
                    }
                }
            } else {
                Logger.log(this, "Translation for \"" + orgContentText +
                           "\" doesn't exist in the xliff.",
                           4);
            }
        }
    }

    /**
     * Detaches all children of the element, recording span, div, object, br, DataField and a
     * elements in mPlaceHolderMap under the next number; text nodes and unlisted elements are
     * discarded. Span and div are recursed into after being numbered, so the order matches
     * getTextContent, and their own children are emptied too, ready for createNewElement to refill
     * them.
     */
    private void createPlaceHolderMap(
        XMLElement element)
    {
        NodeList childNodes = element.getChildNodes();

        while (childNodes.getLength() > 0) {

            // The child list is live, so removing item 0 shifts the next child into position 0;
            // the loop ends when the element is empty.
            Node tmp = element.removeChild(childNodes.item(0));

            if ((tmp.getNodeName().equals(SPAN_TAG) || 
                 tmp.getNodeName().equals(DIV_TAG))) {
                // span, div
                mPlaceHolderMap.put(String.valueOf(mPlaceHolderNum),
                                    (XMLElement)tmp);
                mPlaceHolderNum++;
                
                createPlaceHolderMap((XMLElement)tmp);

            } else if ((tmp.getNodeName().equals(OBJECT_TAG) ||
                        tmp.getNodeName().equals(BR_TAG) || 
                        tmp.getNodeName().equals(DATA_FIELD_TAG) ||
                        tmp.getNodeName().equals(A_TAG))){
                // object, br, a DataField
                mPlaceHolderMap.put(String.valueOf(mPlaceHolderNum),
                                    (XMLElement)tmp);
                mPlaceHolderNum++;
            } // text
         
        }
    }

    /**
     * Parses the translated string left to right, appending text nodes for plain runs and the
     * stored elements for markers. A span or div marker is paired with the next identical marker,
     * and the text between them is rebuilt inside that element recursively. For example, "Salut
     * [&0]grand[&0] jour[&1]" appends "Salut ", the span filled with "grand", " jour", then the
     * br.
     */
    private void createNewElement(
        XMLElement element, String targetText, XMLDocument layout)
    {
        int currentPosition = 0;

        while (currentPosition < targetText.length()) {

            int placeHolderPosition =
                targetText.indexOf(PLACE_HOLDER_START,currentPosition);

            // No marker is left, so the rest of the string is treated as one text run.
            if (placeHolderPosition < 0) {
                placeHolderPosition = targetText.length();
            }

            // A positive gap means plain text precedes the next marker; a zero gap means
            // currentPosition sits on "[&".
            if ((placeHolderPosition - currentPosition) > 0) {
                // テキストの場合
                String newText =
                    targetText.substring(currentPosition, placeHolderPosition);

                element.appendChild(layout.createTextNode(newText));

                currentPosition = placeHolderPosition;
            } else {
                // nodeの場合

                // place holderの抽出
                int endPosition =
                    targetText.indexOf(PLACE_HOLDER_END, currentPosition);

                // The number is whatever lies between "[&" and the first following "]"; for
                // example, "12" from "[&12]". It is used as a string key, so "[&012]" would not
                // match "12".
                String placeHolderNum =
                    targetText.substring(currentPosition + PLACE_HOLDER_START.length(),
                                         endPosition);

                // The element is taken from the map, not copied, so placing the same number twice
                // would move the element rather than duplicate it.
                XMLElement tmp = mPlaceHolderMap.get(placeHolderNum);

                if (tmp.getNodeName().equals(SPAN_TAG) ||
                    tmp.getNodeName().equals(DIV_TAG)) {

                    // Looks for the closing marker of the same number. It searches for "[&"
                    // followed by the number and "]", so it begins matching right after the
                    // opening marker.
                    int nextPlaceHolderLoc =
                        targetText.indexOf(PLACE_HOLDER_START+placeHolderNum+PLACE_HOLDER_END,
                                           endPosition + PLACE_HOLDER_END.length());

                    String tmpText =
                        targetText.substring(endPosition + PLACE_HOLDER_END.length(), 
                                             nextPlaceHolderLoc);

                    createNewElement(tmp, tmpText, layout);
                    // endPosition moves to the "]" of the closing marker, so the whole
                    // "[&n]inner[&n]" run is consumed. A missing closing marker makes indexOf
                    // return -1 and substring throw, which setTextContent handles.
                    endPosition =
                        targetText.indexOf(PLACE_HOLDER_END, nextPlaceHolderLoc);
                }

                // Appending after the recursive fill places the element after any text already
                // added, preserving the target's order.
                element.appendChild(tmp);
                currentPosition = endPosition + PLACE_HOLDER_END.length();

            }
        }
    }

    /**
     * Sets the Property's value attribute to the unit's target value, but only when the current
     * value is non-empty; an empty or absent value is left as is even if a unit exists.
     */
    private void applyValueToProperty(XMLElement propElement, String xliffkey,
                                      Hashtable<String, TransUnit> units)
    {

        String propertyValue = propElement.getAttribute(VALUE_ATTR);

        if (propertyValue != null && propertyValue.length()>0) {

            TransUnit unit = units.get(xliffkey);

            if (unit != null) {
                // translation

                propElement.setAttribute(VALUE_ATTR, unit.getTargetValue());
            } else {
                Logger.log(this, "Translation for \"" + propertyValue +
                           "\" doesn't exist in the xliff.",
                           4);
            }
        }
    }

    private void applyValueToProperties(XMLElement element, String propertyKey,
                                        String xliffkey,
                                        Hashtable<String, TransUnit> units)
    {
        NodeList propList = element.getChildrenByTagName(PROPERTY_TAG);

        for (int i=0; i<propList.getLength(); i++) {

            XMLElement propElement = (XMLElement)propList.item(i);

            if (propElement.getAttribute(KEY_ATTR).equals(propertyKey)) {

                applyValueToProperty(propElement, xliffkey, units);
                // Only the first Property with the key is updated, mirroring
                // getValueFromProperties, which reads only the first match on extraction.
                break;
            }
        }
    }
}
