/*
 * Models a report image element built from an XML template node, in one of two modes picked by the
 * node's tag name. A "DynamicImage" node takes its image and alternate-text data field names from
 * child elements and records them as used fields and field IDs, from which a context path is
 * derived. Any other tag is treated as an external graphic whose source comes from the "src"
 * property. Both modes read height and width from the CSS attributes. The binding, formatting and
 * URL accessors return fixed null or false values, and condition handlers come from the inherited
 * conditional formatting.
 */
package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.xdo.template.mobile.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.mobile.dms.api.internal.ReportTemplate;
import oracle.xdo.template.mobile.dms.api.internal.Template;
import oracle.xdo.template.mobile.dms.common.BusinessContext;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.internal.BindingInfo;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;
import oracle.xdo.template.mobile.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

public class XPTDynamicImage extends XPTComponent implements DynamicImageTemplate {

    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.xpt");

    private String mId = "";
    private String mHeight = "";
    private String mWidth = "";
    private String mImageDataField = "";
    private String mAltTextDataField = "";
    /**
     * Stays null in the DynamicImage mode, so isExternalUrl is false there; it is assigned only in
     * the external-graphic branch.
     */
    private String mExternalUrl = null;
    /**
     * A sorted set, so equal field names collapse into one entry, unlike mFieldIDs.
     */
    Set<String> mUsedDataField = new TreeSet<String>();

    @Override
    public boolean isExternalUrl() {
        return mExternalUrl != null;
    }

    @Override
    public String getExternalGraphicUrl() {
        return this.mExternalUrl;
    }

    @Override
    public Set<String> getUsedDataFields() {
        return mUsedDataField;
    }

    /**
     * Both constructors differ only in the second argument handed to the superclass, and both fix
     * the template type before running initialize.
     */
    public XPTDynamicImage(XMLElement xptElement, ReportTemplate report) {
        super(xptElement, report);
        this.mTemplateType = Template.TYPE.DYNAMIC_IMAGE;
        initialize();
    }

    public XPTDynamicImage(XMLElement xptElement, BusinessContext bs) {
        super(xptElement, bs);
        this.mTemplateType = Template.TYPE.DYNAMIC_IMAGE;
        initialize();
    }

    private void initialize() {
        Map<String, String> attrs = this.getCSSAttributes();
        this.mId = mXptElement.getAttribute("id");
        // The tag name alone picks the mode: only an exact "DynamicImage" tag is read as
        // data-bound, and every other tag falls to the external-URL branch.
        if (mXptElement.getTagName().equals("DynamicImage")) {

            // Both child elements are read with no presence check, so a DynamicImage node is
            // expected to contain ImageDataField and AltTextDataField.
            XMLElement imgElem = DMSXmlUtil.getFirstChildByTagName("ImageDataField", mXptElement);
            this.mImageDataField = imgElem.getTextContent();
            XMLElement txtElem = DMSXmlUtil.getFirstChildByTagName("AltTextDataField", mXptElement);
            this.mAltTextDataField = txtElem.getTextContent();
            this.mHeight = attrs.get("height");
            this.mWidth = attrs.get("width");

            // The list may already exist, so it is created only when absent and these names are
            // appended to whatever it holds.
            if (this.mFieldIDs == null) {
                this.mFieldIDs = new ArrayList<String>();
            }
            this.mFieldIDs.add(this.mImageDataField);
            this.mFieldIDs.add(this.mAltTextDataField);

            // If both fields are named "IMG_DATA", mFieldIDs gets two entries but this set keeps
            // one, so the context path below sees a single field.
            this.mUsedDataField.add(mImageDataField);
            this.mUsedDataField.add(mAltTextDataField);

            // Computed only after both field names are in the set, so the context path covers the
            // image and alt-text fields together.
            this.mContextPath = DMSDataUtil.findMaximalContextPath(this.mUsedDataField);

        } else {
            this.mHeight = attrs.get("height");
            this.mWidth = attrs.get("width");
            this.mExternalUrl = DMSXmlUtil.getPropertyValue(mXptElement, "src");
        }

    }

    @Override
    public String getImageDataField() {
        return mImageDataField;
    }

    @Override
    public String getAltTextDataField() {
        return mAltTextDataField;
    }

    @Override
    public String getHeight() {
        return mHeight;
    }

    @Override
    public String getId() {
        return mId;
    }


    @Override
    public String getWidth() {
        return mWidth;
    }

    /**
     * This component exposes no single-field binding, formatter, field ID, URL property or value
     * expression, so callers receive null here and must handle it.
     */
    @Override
    public BindingInfo getBindingInfo() {
        return null;
    }

    @Override
    public DataFormatter getDataFormatter() {
        return null;
    }

    @Override
    public String getFieldID() {
        return null;
    }

    @Override
    public String getFieldName() {
        return null;
    }

    @Override
    public UrlProperty getUrlProperty() {
        return null;
    }

    @Override
    public IValueExpression getValueExpression() {
        return null;
    }

    @Override
    public boolean hasRepeatingAncester() {
        return false;
    }

    @Override
    public boolean hasUrlProperty() {
        return false;
    }

    @Override
    public boolean isFunctor() {
        return false;
    }

    /**
     * Delegates to the inherited conditional formatting, which must be set before this is called.
     */
    @Override
    public List<ExpressionHandler> getConditionExpressionHandlers() {
        return this.mConditionalFormatting.getConditionExpressionHandlers();
    }
}
