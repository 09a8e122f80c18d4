/*
 * Turns the fields of a composite field view into a small XML document with one dataFieldValue
 * element per field. preRender populates the view and opens a Report root element. render then
 * walks the field templates in order and writes their values, and postRender closes the root and
 * flushes and closes the shared mXmlStreamWriter, so the three calls must come in that order. Most
 * fields read the row at the first filtered index, or row 0 when there are no filtered indices.
 * Aggregate fields instead compute one value over all filtered indices. Values are then formatted,
 * styled from static and conditional CSS, and may carry an href resolved from a URL binding.
 */
package oracle.xdo.template.mobile.dms.service.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.mobile.dms.api.IRenderer;
import oracle.xdo.template.mobile.dms.api.IViewContext;
import oracle.xdo.template.mobile.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.mobile.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.mobile.dms.api.internal.FieldTemplate;
import oracle.xdo.template.mobile.dms.api.internal.IComponentData;
import oracle.xdo.template.mobile.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.mobile.dms.common.DMSLoggerManager;
import oracle.xdo.template.mobile.dms.common.IData;
import oracle.xdo.template.mobile.dms.common.XDODmsException;
import oracle.xdo.template.mobile.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.mobile.dms.common.internal.DataAggregator;
import oracle.xdo.template.mobile.dms.common.internal.DataFormatter;
import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;
import oracle.xdo.template.mobile.dms.common.internal.UrlProperty;
import oracle.xdo.template.mobile.dms.formula.ExpressionHandler;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.mobile.dms.service.xpt.XPTBinaryExpression;
import oracle.xdo.template.mobile.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.mobile.dms.service.xpt.XPTDataField;
import oracle.xdo.template.mobile.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.mobile.dms.service.xpt.XPTRepeatableField;
import oracle.xdo.template.mobile.dms.util.DMSDataUtil;

/**
 * Class that handles all Data Field related tasks including data retrieval, data aggregation, performing data
 * field formatting, generating data field XML elements and attributes, etc.
 *
  */
public class DataFieldRenderer extends Renderer {

    /**
     * Shared by all instances; receives severe messages for write failures and for fields whose
     * data is mostly null.
     */
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.mobile.dms.service.render");

    final static String sClassName = "DATAFIELD_VIEW";

    List<Integer> mFilteredIndices = null;
    FieldTemplate mXPTDataField = null;
    Locale mLocale = null;

    /**
     * Rebuilt for each aggregate field on the old formula path, so after render it holds only the
     * aggregator of the last such field.
     */
    DataAggregator mAggregator = null;
    
    /**
     * Supplies the ordered list of field templates that render iterates over.
     */
    CompositeFieldTemplate mCompositeFieldTemplate = null;
    List<? extends IFieldView> mFieldViews = null;
    /**
     * Source of the filtered indices, per-field data views and component data; preRender must
     * populate it before render reads from it.
     */
    ICompositeFieldView mCompositeFieldView = null;
    
    /**
     * Construct a data field renderer from corresponding template and view
     * @param compositeFieldView
     * @param xptCompositeField
     */
    public DataFieldRenderer(ICompositeFieldView compositeFieldView, ComponentTemplate xptCompositeField) {

        // This must run first because the next line reads mBusinessContext, which is only
        // available once the base constructor has run.
        super(xptCompositeField.getBusinessContext());
        
        mLocale = mBusinessContext.getLocale();
        // The cast throws ClassCastException if the template is not a CompositeFieldTemplate.
        mCompositeFieldTemplate = (CompositeFieldTemplate) xptCompositeField;
        mCompositeFieldView = (ICompositeFieldView) compositeFieldView;
        mContextPath = xptCompositeField.getContextPath();
    }

    /**
     * Populates the view and starts the output document
     *
     * @param viewContext Current view context
     * @throws XDODmsException When pre-rendering fails
     */
    @Override
    void preRender(IViewContext viewContext) throws XDODmsException {
        
        try {
            // Populating here fills the filtered indices and data views that render reads later.
            mCompositeFieldView.populateView(viewContext);
            
            mDefaultOutputFilePath = "C:/user/My Documents/DataField_ixml.xml";
            mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
            // This root element stays open through render and is closed by the first
            // writeEndElement in postRender.
            mXmlStreamWriter.writeStartElement("Report");
        } catch (XMLStreamException e) {
            String errLog = "Pre-Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    @Override
    void postRender(IViewContext viewContext) throws XDODmsException {
       
        try {
            // Closes the Report root opened in preRender; once the writer is closed it cannot be
            // written to again.
            mXmlStreamWriter.writeEndElement();
            mXmlStreamWriter.writeEndDocument();
            mXmlStreamWriter.flush();
            mXmlStreamWriter.close();
        } catch (XMLStreamException e) {
            String errLog = "Post Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    /**
     * Only logs and never throws or changes data. The threshold uses integer division: with 10
     * records, 2*10/3 is 6, so 7 or more nulls are logged. A null view is skipped.
     */
    private void checkNulls(IDataFieldView dfv) {
    	
    	if (dfv != null) {
    	
	    	int numNulls = dfv.getNumberOfNulls();
	    	int numRecords = dfv.size();
	    	if (numNulls > 2*numRecords/3) {
	    		sLog.severe("Number of nulls: " + numNulls + " against total record count: " + numRecords);
	    	}
    	}
    }
    /**
     * Rendering of data fields is delegated to this internal implementation
     *
     * @param viewContext Current view context
     * @throws XDODmsException When rendering fails
     */
    @Override
    void render(IViewContext viewContext) throws XDODmsException {
        
        // This may be null or empty, in which case the per-row branches below fall back to row 0.
        List<Integer> filteredIndices = mCompositeFieldView.getFilteredIndices();
        List<FieldTemplate> fieldTemplates = mCompositeFieldTemplate.getFieldTemplates();
        
        try {
            
            for (FieldTemplate tmp : fieldTemplates) {
            	
            	// Dynamic images are handled before the XPTDataField cast further down, which they
            	// would not pass.
            	if (tmp instanceof DynamicImageTemplate) {
            		
            		DynamicImageTemplate dynaImage = (DynamicImageTemplate) tmp;
            		
            		String fld1 = dynaImage.getImageDataField();
            		String fld2 = dynaImage.getAltTextDataField();
            		String valStr = "";
            		
            		// A fixed external URL is written as is, with no alt text and no data lookup.
            		if (dynaImage.isExternalUrl()) {
            			String url = dynaImage.getExternalGraphicUrl();
            			generateDataFieldValues(dynaImage, url, null);
                        continue;
                    }
            		
            		IDataFieldView dfv1 = mCompositeFieldView.getDataFieldView(fld1);
                    
                    // Example: filtered indices [4, 9] give row 4; a null or empty list gives row
                    // 0.
                    int intKey = ((filteredIndices != null) && (filteredIndices.size() > 0)) ? filteredIndices.get(0) : 0;
                    valStr = dfv1.isEmptyOrNull(intKey) ? "" : dfv1.getString(intKey);
                    
                    IDataFieldView dfv2 = null;
                    String valStr2 = null;
                    // Alt text is read only when it is bound to a path that starts with "/" and is
                    // longer than two characters ("/a" is skipped, "/ab" is read). Otherwise
                    // valStr2 stays null and no displayText attribute is written.
                    if ((fld2 != null) && (fld2.startsWith("/")) && (fld2.length() > 2)) {
                    	dfv2 = mCompositeFieldView.getDataFieldView(fld2);
                    	int intKey2 = ((filteredIndices != null) && (filteredIndices.size() > 0)) ? filteredIndices.get(0) : 0;
                    	valStr2 = dfv2.isEmptyOrNull(intKey2) ? "" : dfv2.getString(intKey2);
                    }
            		
            		generateDataFieldValues(dynaImage, valStr, valStr2);
                    continue;
                }
                
                // Every remaining template is cast to XPTDataField, and any other type throws
                // ClassCastException, which the XMLStreamException handler below does not catch.
                XPTDataField df = (XPTDataField) tmp;
            	
                String fieldID = df.getFieldID();
                DataFormatter dataFormatter = df.getDataFormatter();
                
                String valStr = null;

                UrlProperty url = df.getUrlProperty();
                String href = null;
                int fldIndex = 0;
                // See if the field contains a url link
                IComponentData compData = mCompositeFieldView.getComponentData();
                // An href is produced only when the field has a URL property and the view has
                // component data. The URL is bound on the component data and then resolved at the
                // first filtered row, or row 0.
                if (url != null && compData != null) {
                   compData.setUrlDataBindingView(url);
                   if (filteredIndices != null && filteredIndices.size() > 0) {
                     fldIndex = filteredIndices.get(0);
                   }
                   href = df.resolveUrlBindingReferenceIfAny(fldIndex);
                }

                XPTFormulaBinding fb = ((XPTDataField) tmp).getFormulaBinding();
 
                // Aggregate fields reduce all filtered rows to one value instead of reading a
                // single row.
                if (tmp instanceof XPTAggregateField) {

                    Object objVal = null;
                    
                    // The business context flag picks the evaluation path. The new path lets the
                    // expression handler evaluate over the filtered indices and wraps
                    // FormulaException.
                    if (mBusinessContext.useNewFormula()) {
	                    
	                    ExpressionHandler eh = fb.getExpressionHandler();
	                    try {
	                        objVal = eh.evaluateOver(filteredIndices);
	                    } catch (FormulaException e) {
	                        throw new XDODmsException("New formula evaluation failed.", e);
	                    }
                    } else {
                    	
	                    // On the old path, a fresh single-expression aggregator is created and
	                    // initialized for each aggregate field before it is evaluated.
	                    IValueExpression ivf = fb.getValueExpression();
	                    List<IValueExpression> li = new ArrayList<IValueExpression>();
	                    li.add(ivf);
	                    mAggregator = new DataAggregator(li);
	                    mAggregator.initialize();

	                    // A binary expression is evaluated from the unary aggregate results that
	                    // are computed first for the filtered rows. Any other expression
	                    // aggregates the field's own data view directly.
	                    if (ivf instanceof XPTBinaryExpression) {
                            
	                        Map<String, Object> bindingValues =
                                    DMSDataUtil.evaluateUnaryAggregators(filteredIndices, mAggregator, compData);
                            
	                        objVal = ivf.evaluate(bindingValues);
	                    } else {
                            
                            IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID);
                            
                            checkNulls(dfv);

                    		objVal = mAggregator.evaluate(ivf, dfv, filteredIndices);
	                    }
                    }
                    
                    // A null result renders as an empty string, and generateDataFieldValues then
                    // skips formatting for it.
                    valStr = (objVal == null) ? "" : objVal.toString();
                    
                    // intValue truncates toward zero, so 12.9 gives "12" and -3.7 gives "-3".
                    // Doubles outside the int range clamp to Integer.MAX_VALUE or
                    // Integer.MIN_VALUE.
                    if (fb.renderInteger() && (objVal instanceof Double)) {
                    	// cast to integer
                    	valStr = Integer.valueOf(((Double)objVal).intValue()).toString();
                    }

                    generateDataFieldValues(df, dataFormatter, valStr, href);
                    continue;
                }

                // Repeatable fields show one row's value. Data fields that are neither aggregate
                // nor repeatable reach the end of the loop body and write nothing.
                if (tmp instanceof XPTRepeatableField) {

                    if (mBusinessContext.useNewFormula()) {

	                    ExpressionHandler eh = fb.getExpressionHandler();
	                    // The new formula path reads the value at the first filtered index, or row
	                    // 0, straight from the expression handler.
	                    int k = ((filteredIndices != null) && (filteredIndices.size() > 0)) ? filteredIndices.get(0) : 0;
	                    try {
	                        Object v = eh.getValue(k);
	                        valStr = (v == null) ? "" : v.toString();
	                        generateDataFieldValues(df, dataFormatter, valStr, href);
	                        continue;
	                    } catch (FormulaException e) {
	                        throw new XDODmsException("New formula evaluation failed.", e);
	                    }
                    }
                	
                    IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID);
                    
                    checkNulls(dfv);
                    
                    // With filtered indices, the old path reads the first filtered row; without
                    // them, it falls through to row 0 below.
                    if (filteredIndices != null && filteredIndices.size() > 0) {

                        Integer intKey = filteredIndices.get(0);
                        valStr = dfv.isEmptyOrNull(intKey) ? "" : dfv.getString(intKey);

                        generateDataFieldValues(df, dataFormatter, valStr, href);
                        continue;
                    }
                  
                    valStr = dfv.isEmptyOrNull(0) ? "" : dfv.getString(0);
                    generateDataFieldValues(df, dataFormatter, valStr, href);
                }
            }

        } catch (XMLStreamException e) {
            // Only XML write errors are wrapped here; XDODmsException from formula evaluation
            // passes straight through.
            String errLog = "Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
    
    /**
     * Writes the image URL as element text, with a displayText attribute only when the alt text is
     * non-empty and no style attribute. Write errors are printed and swallowed, so render goes on
     * to the next field.
     */
    private void generateDataFieldValues(DynamicImageTemplate df, String imgUrl, String altText) {
        
        try {
            
            mXmlStreamWriter.writeStartElement("dataFieldValue");

            if (altText != null && altText.length() > 0) {
                mXmlStreamWriter.writeAttribute("displayText", altText);
            }

            mXmlStreamWriter.writeCharacters(imgUrl);
            mXmlStreamWriter.writeEndElement();
            
        } catch (XMLStreamException e) {
            
            e.printStackTrace();
        }
        
        return;
    }
    
    /**
     * @param valStr 
     * @param df
     * @param dataFormatter
     */
    private void generateDataFieldValues(XPTDataField df, DataFormatter dataFormatter, String valStr, String href) throws XMLStreamException {
            
            // Formats the value, merges conditional styles into the field's CSS, and writes one
            // dataFieldValue element with style, optional displayText and href, and the formatted
            // text. valStr must not be null because its length is read.
            Map<String, String> cssAttrs = df.getCSSAttributes();
            XPTConditionalFormatting cf = df.getConditionalFormatting();
            
            String fieldID = df.getFieldID();
            String formattedValue = valStr;
            
            // A formatter is applied only to non-empty values. Without a formatter, a non-empty
            // value of a DOUBLE-typed field gets zero-decimal formatting instead, and any other
            // value is written unchanged.
            if (dataFormatter != null && valStr.length() > 0) {
                formattedValue = dataFormatter.apply(valStr);
            }
            else {
            	
            	// Check to see if formatting is needed
            	IData.TYPE type = mBusinessContext.getFieldType(fieldID);
            
            	if ((type == IData.TYPE.DOUBLE) && (valStr.length() > 0)) {
            		
            		formattedValue = DMSDataUtil.formatDoubleZeroDecimal(valStr);
            	}
            }
            
            if ( cf != null ) {
                    // Conditional rules test the raw value, not the formatted one.
                    Map<String, String> cfAttrs = cf.getConditionalStyling(valStr);
                    if (cfAttrs != null) {
                        // The styles are merged into a copy of the map returned by the template,
                        // so they do not carry over to later renders of the same field.
                        cssAttrs = new HashMap<String, String>(cssAttrs);
                        cssAttrs.putAll(cfAttrs);                        
                    }
            }

            mXmlStreamWriter.writeStartElement("dataFieldValue");

            // The style attribute is always written, even when there are no CSS attributes.
            String styleValue = CSSStyleClass.getStyleAttributeValue(cssAttrs);
            mXmlStreamWriter.writeAttribute("style", styleValue);

            // displayText comes from the template's fixed non-CSS attributes, not from the data.
            String displayText = (String) df.getNonCSSAttributes().get("displayText");
            if (displayText != null && displayText.length() > 0) {
                mXmlStreamWriter.writeAttribute("displayText", displayText);
            }
            
            // The href is written only when a URL binding was resolved in render.
            if (href != null) {
                mXmlStreamWriter.writeAttribute("href", href); 
            }

            mXmlStreamWriter.writeCharacters(formattedValue);

            mXmlStreamWriter.writeEndElement();
    }

	@Override
	public IRenderer.OUTPUT_TYPE getOutputType() {

		return IRenderer.OUTPUT_TYPE.IR_DATA_FIELD;
	}
}
