/*
 * Renders the values of a composite field's field templates as XML. preRender fills the composite
 * field view and opens a UTF-8 document with a Report root on the inherited stream writer. render
 * then adds one dataFieldValue element for each dynamic image, aggregate field or repeatable
 * field. postRender closes the root and the document, then flushes and closes the writer, so the
 * three must run in that order. Single values are read at the first filtered index of the view, or
 * at index 0 when there is none, while aggregates evaluate over every filtered index. Each value
 * is then formatted, styled from CSS and conditional formatting, and written with optional
 * displayText and href attributes.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.IRenderer;
import oracle.xdo.template.online.dms.api.IViewContext;
import oracle.xdo.template.online.dms.api.internal.ComponentTemplate;
import oracle.xdo.template.online.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.online.dms.api.internal.DynamicImageTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.IComponentData;
import oracle.xdo.template.online.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.CSSStyleClass;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.online.dms.service.xpt.XPTBinaryExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTDataField;
import oracle.xdo.template.online.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.online.dms.service.xpt.XPTRepeatableField;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

//Data Field may be DataField  or DynamicImageTemplate . Therefore, User oracle.xdo.template.online.dms.api.internal.FieldTemplate 
//so that we can pass in both
public class DataFieldRenderer extends Renderer {
    protected static Logger sLog = DMSLoggerManager.getLogger("oracle.xdo.template.online.dms.service.render");
    
    final static String sClassName = "DATAFIELD_VIEW";
    List<Integer> mFilteredIndices = null;
    FieldTemplate mXPTDataField = null;
      
    Locale mLocale = null;
       
    DataAggregator mAggregator = null;
   
    CompositeFieldTemplate mCompositeFieldTemplate = null;
    List<? extends IFieldView>  mFieldViews = null;
   
    ICompositeFieldView mCompositeFieldView = null;


    public DataFieldRenderer(ICompositeFieldView  compositeFieldView, ComponentTemplate xptCompositeField)
    {
        // The business context comes from the template; it supplies the locale here and, later,
        // the formula mode and the field types used while rendering.
        super(xptCompositeField.getBusinessContext());
        mLocale = mBusinessContext.getLocale();
	
        // The cast assumes the template is a CompositeFieldTemplate, whose field templates render
        // iterates.
        mCompositeFieldTemplate = (CompositeFieldTemplate) xptCompositeField;

        mCompositeFieldView = compositeFieldView;
        mContextPath = xptCompositeField.getContextPath();
    }

    void preRender(IViewContext viewContext)  throws XDODmsException
    {
        try {
            // The view must be populated here, before render reads its filtered indices and data
            // field views.
            mCompositeFieldView.populateView(viewContext);

            
            mDefaultOutputFilePath = "C:/user/My Documents/DataField_ixml.xml";
            
            // Opens the document and the Report root that each dataFieldValue element is nested
            // in; postRender closes both.
            mXmlStreamWriter.writeStartDocument("UTF-8", "1.0");
            
            mXmlStreamWriter.writeStartElement("Report");
            
        } catch (XMLStreamException e) {
            String errLog = "Pre-Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
    }
   
    void postRender(IViewContext viewContext) throws XDODmsException
    {
        try {
            // Closes the Report root and the document, then closes the writer, so nothing may be
            // written after this method.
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
    
    // Logs when more than two thirds of the records are null
    private void checkNulls( IDataFieldView dfv )
    {  
	if( dfv != null ) 
	{
	    int numNulls = dfv.getNumberOfNulls();
	    int numRecords = dfv.size();
	    // Integer arithmetic: with 10 records the limit is 2*10/3 = 6, so 7 or more nulls are
	    // logged; with 0 records, any null at all is logged.
	    if( numNulls > 2*numRecords/3 )
	    {
		sLog.severe("Number of nulls: "+numNulls+" against total record count: "+numRecords);
	    }
	}
    }

    /** 
     * Writes a dataFieldValue element for each field template of the composite field,
     * using the first filtered index of the view.
     */
    void render(IViewContext viewContext) throws XDODmsException
    { 
        // Filtered indices choose which records count; when the list is null or empty, single
        // values fall back to record 0.
        List<Integer> filteredIndices = mCompositeFieldView.getFilteredIndices();
        
        List<FieldTemplate> fieldTemplates = mCompositeFieldTemplate.getFieldTemplates();
        try {

            for (FieldTemplate tmp: fieldTemplates) 
            {
                // A dynamic image writes its image URL as element text and its alt text, if any,
                // as displayText.
                if( tmp instanceof DynamicImageTemplate ) 
                {  
                    // DynamicImage
                    DynamicImageTemplate dynaImage = (DynamicImageTemplate) tmp;
                    String fld1 = dynaImage.getImageDataField();
                    String fld2 = dynaImage.getAltTextDataField();
                    String valStr = "";
                    // An external URL is written as it is, with no alt text and no record lookup.
                    if( dynaImage.isExternalUrl() )
                    {
                        String url = dynaImage.getExternalGraphicUrl();
                        generateDataFieldValues(dynaImage, url, null);
                    } else
                    {  
                        IDataFieldView dfv1 = mCompositeFieldView.getDataFieldView( fld1 );
                        // Uses the first filtered record, or record 0; for example, indices [4, 9]
                        // read record 4.
                        int intKey = (filteredIndices != null && filteredIndices.size() > 0) ? filteredIndices.get(0).intValue() : 0;
                        // Empty or null values become an empty string instead of being read.
                        valStr = dfv1.isEmptyOrNull(intKey) ? "" : dfv1.getString(intKey);
                        
                        String valStr2 = null;
                        // Alt text is read from data only for a path such as "/ab", which starts
                        // with a slash and is longer than two characters; "/a" or a name without a
                        // slash leaves it null, and then no displayText is written.
                        if( fld2 != null && fld2.startsWith("/") && fld2.length() > 2 ) 
                        {
                            IDataFieldView dfv2 = mCompositeFieldView.getDataFieldView( fld2 );
                            int intKey2 = (filteredIndices != null && filteredIndices.size() > 0) ? filteredIndices.get(0).intValue() : 0;
                            valStr2 = dfv2.isEmptyOrNull(intKey2) ? "" : dfv2.getString(intKey2);
                           
                        }
                        
                        generateDataFieldValues(dynaImage, valStr, valStr2);
                    }
                  
                } else 
                {  // Data Field

                    // Each template that is not a dynamic image is cast to XPTDataField.
                    XPTDataField df = (XPTDataField) tmp;
                    String fieldID = df.getFieldID();
                    DataFormatter dataFormatter = df.getDataFormatter();
                    String valStr = null;

                    //resolve link
                    UrlProperty url = df.getUrlProperty();
                    String href = null;
                    int fldIndex = 0;
                    IComponentData compData = mCompositeFieldView.getComponentData();
                    // A link is resolved only when the field has a URL property and the view has
                    // component data; the binding view is set on the component data first, and
                    // then the reference is resolved at the first filtered index or 0.
                    if (url != null && compData != null ) {
                        compData.setUrlDataBindingView(url);
                        if ( filteredIndices != null && filteredIndices.size() > 0 )
                        {
                            fldIndex = filteredIndices.get(0).intValue();
                        }
                        href = df.resolveUrlBindingReferenceIfAny(fldIndex);
                    }
                    
                    XPTFormulaBinding fb = ((XPTDataField) tmp).getFormulaBinding();
                    // Aggregate fields collapse all filtered records into one value, while
                    // repeatable fields show one record; a data field of neither kind writes no
                    // element.
                    if (tmp instanceof XPTAggregateField) {
    
                        Object objVal = null;
                        if (mBusinessContext.useNewFormula()) {
                            ExpressionHandler eh = fb.getExpressionHandler();
                            
                            try {
                                // The new formula engine evaluates the field's expression over the
                                // whole list of filtered indices.
                                objVal = eh.evaluateOver(filteredIndices);
                            } catch (FormulaException e) {
                                throw new XDODmsException("New formula evaluation failed.", e);
                            }
                            
                        } else {
                            IValueExpression ivf = fb.getValueExpression();
                            List<IValueExpression> li = new ArrayList<IValueExpression>();
                            li.add(ivf);
                            // The older path builds a DataAggregator over this one expression for
                            // each aggregate field, replacing any aggregator already kept in
                            // mAggregator.
                            mAggregator = new DataAggregator(li);
                            mAggregator.initialize();
                            
                            if (ivf instanceof XPTBinaryExpression) {
                                // A binary expression is evaluated from a map of unary aggregate
                                // results computed over the filtered records; any other expression
                                // is aggregated directly over the field's own data view.
                                Map<String, Object> bindingValues = DMSDataUtil.evaluateUnaryAggregators(filteredIndices, mAggregator, compData);
                            	objVal = ivf.evaluate(bindingValues);
                            } else {
                                IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID);
                                checkNulls( dfv );
                            	objVal = mAggregator.evaluate(ivf, dfv, filteredIndices);
                            }
                        }
                      
                        // A null result is rendered as empty text.
                        valStr = objVal == null ? "" : objVal.toString();
                        if( fb.renderInteger() && objVal instanceof Double )
                        {
                            // intValue truncates toward zero, so 12.9 renders as "12" and -2.5
                            // renders as "-2".
                            valStr = (new Integer(((Double)objVal).intValue())).toString();
                        }
                        generateDataFieldValues(df, dataFormatter, valStr, href);
                        // The aggregate value is already written, so the repeatable-field branch
                        // is skipped.
                        continue;

                    } else if (tmp instanceof XPTRepeatableField) {
                        
                        if (mBusinessContext.useNewFormula()) {
                            ExpressionHandler eh = fb.getExpressionHandler();
                            
                            // With the new formula engine the value is read at the first filtered
                            // index, or 0, and continue skips the data view lookup below.
                            int k = (filteredIndices != null && filteredIndices.size() > 0) ? filteredIndices.get(0).intValue() : 0;
                            try {
                                Object v = eh.getValue(k);

                                valStr = v == null ? "" : v.toString();
                                generateDataFieldValues(df, dataFormatter, valStr, href);
                                continue;
                                
                            } catch (FormulaException e) {
                                // Formula errors are rethrown as XDODmsException and do not reach
                                // the XMLStreamException handler below.
                                throw new XDODmsException("New formula evaluation failed.", e);
                            }
                        }
                        
                        IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID); // if not Newformula
                        checkNulls( dfv );
                        
                        // Without the new formula engine the raw data view supplies the value at
                        // the first filtered index, or record 0 when nothing is filtered.
                        if( filteredIndices != null && filteredIndices.size()>0  )
                        {
                            Integer intKey = filteredIndices.get(0);
                            valStr = dfv.isEmptyOrNull(intKey.intValue()) ? "" : dfv.getString(intKey.intValue());    
                        } else
                        {
                            valStr = dfv.isEmptyOrNull(0) ? "" : dfv.getString(0);
                        }
                        generateDataFieldValues(df, dataFormatter, valStr, href);
                    }
                }
            }
        } catch (XMLStreamException e) 
        {
            // Only XML write errors are logged and wrapped here; other exceptions leave render as
            // they were thrown.
            String errLog = "Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);
        }
        
    }

    /**
     * Writes one image value element; a write error is printed and not rethrown, so the remaining
     * fields still render.
     */
    private void generateDataFieldValues(DynamicImageTemplate df, String imgUrl, String altText)
    {
        try
        {
            mXmlStreamWriter.writeStartElement("dataFieldValue");
 
            // displayText appears only for non-empty alt text, so an empty or absent alt value
            // writes no attribute.
            if( altText != null && altText.length()>0 )
            {
                mXmlStreamWriter.writeAttribute("displayText", altText);   
            }
            mXmlStreamWriter.writeCharacters(imgUrl);
            mXmlStreamWriter.writeEndElement();

        } catch (XMLStreamException e)
        {
            e.printStackTrace();
        }
    }
   
    private void generateDataFieldValues(XPTDataField df, DataFormatter dataFormatter, String valStr, String href 
                                        ) throws XMLStreamException
    {
      
        // Styling starts from the template's static CSS attributes, and conditional formatting may
        // add to them.
        Map<String, String> cssAttrs = df.getCSSAttributes();
        XPTConditionalFormatting cf = df.getConditionalFormatting();
      
        String fieldID = df.getFieldID();
        
        String formattedValue = valStr;
        
        // A formatter is applied only to non-empty values; with no formatter, a non-empty value of
        // a DOUBLE field goes through formatDoubleZeroDecimal, and any other value is written
        // unformatted.
        if( dataFormatter != null && valStr.length()>0 )  
        {
            formattedValue = dataFormatter.apply(valStr);
            
        } else 
        {
            IData.TYPE type = mBusinessContext.getFieldType(fieldID);
            if( type==IData.TYPE.DOUBLE && valStr.length()>0 )
            {
                formattedValue = DMSDataUtil.formatDoubleZeroDecimal(valStr);
            }
        }
        
        
        if( cf != null )
        {
                // Conditions are tested against the raw value, not the formatted one.
                Map<String, String> cfAttrs = cf.getConditionalStyling(valStr);
                
                if( cfAttrs != null )
                {
                    // The styles go into a copy of the map returned by getCSSAttributes, so they
                    // do not stay on the template for later renders.
                    cssAttrs = new HashMap<String, String>( cssAttrs );
                    cssAttrs.putAll( cfAttrs );
                }
        }
        
        mXmlStreamWriter.writeStartElement("dataFieldValue");
            
        // The style attribute is always written, built from the merged CSS map.
        String styleValue = CSSStyleClass.getStyleAttributeValue(cssAttrs);
        mXmlStreamWriter.writeAttribute("style", styleValue);
            
        // Non-CSS attributes
        String displayText = df.getNonCSSAttributes().get("displayText");
            
        // displayText comes from the template's non-CSS attributes, not from the data, and is
        // written only when it is non-empty.
        if( displayText != null && displayText.length()>0 )
        {
            mXmlStreamWriter.writeAttribute("displayText", displayText);   
        }
        
        // href appears only when render resolved a URL binding for this field.
        if (href != null) {
            mXmlStreamWriter.writeAttribute("href", href);
        }
        
        mXmlStreamWriter.writeCharacters(formattedValue);
        mXmlStreamWriter.writeEndElement();
    }
    
    @Override
    public IRenderer.OUTPUT_TYPE getOutputType() {
        // Marks this renderer's output as data-field XML.
        return IRenderer.OUTPUT_TYPE.IR_DATA_FIELD;
    }
}
