/*
 * Renders a single data field as an XSL-FO inline element, wrapping its text in a basic-link when
 * the field's URL binding resolves to an address starting with "http". The constructor caches a
 * field view for each data field the template uses and wires the dynamic format-mask view. render
 * filters the component data and picks a row index. It then obtains the value by one of three
 * paths: the new formula engine's expression handler when the business context enables it, the
 * DataAggregator for functor fields, or a direct row lookup. renderDataFieldValue formats the
 * value, merges static and conditional styles and writes the elements.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.UrlProperty;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTBinaryExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTDataField;
import oracle.xdo.template.online.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

public class FoDataFieldRenderer extends FoViewRenderer 
{   
    FieldTemplate mFieldTemplate = null;
    BusinessContext mBusinessContext = null;
    /**
     * Names of the data fields the template references; each becomes a key of mFieldViewMap.
     */
    Set<String> mUsedDataFields = null;
    /**
     * Rebuilt on every functor render, so it reflects only the most recent evaluation.
     */
    DataAggregator mAggregator = null;
    /**
     * Filled only in the constructor; render looks up the field's own ID here, so an ID outside
     * the used data fields yields a null view.
     */
    Map<String, IDataFieldView> mFieldViewMap = new HashMap<String, IDataFieldView>();

    public FoDataFieldRenderer(Template template, FoDocumentRenderer owner) throws XDODmsException {
        super(template, owner);
        mBusinessContext = mOwner.getBusinessContext();
        // The template must be a FieldTemplate here; render later also casts it to XPTDataField.
        mFieldTemplate = (FieldTemplate)template;
        mUsedDataFields = mFieldTemplate.getUsedDataFields();
        // Views are cached once here, so render does map lookups only; a field whose view cannot
        // be resolved fails construction, and the document renders without this field.
        if(mUsedDataFields != null) { // Cache a view for each data field used by this template
            for(String fld: mUsedDataFields) {
                try {
                    IDataFieldView idfv = mDataView.getDataFieldView(fld);
                    mFieldViewMap.put(fld, idfv);
                } catch(XDODmsException e) {
                    // The field name is added to the message so the failing lookup can be
                    // identified.
                    throw new XDODmsException("Data field view lookup failed: " + fld, e);
                }
            }
        }
        // Check if this field is using a dynamic format mask
        DataFormatter formatter = mFieldTemplate.getDataFormatter();
        // For a dynamic mask the mask text is used as a data field name and resolved from the
        // cached views, so that field needs to be among the used data fields to get a non-null
        // view.
        if(formatter != null && formatter.isDynamicFormatMask()) {
            String maskVar = formatter.getFormatMask();
            IDataFieldView idfv = mFieldViewMap.get(maskVar);
            formatter.setDynamicMaskingView(idfv);
            
        }
    }
    
    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException
    {
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        // Filtering uses the accessor derived for the current view, not the one passed in.
        List<Integer> filteredIndices = mComponentData.filterData(viewAccessor);
        try {
            XPTDataField df = (XPTDataField)mFieldTemplate;
            DataFormatter dataFormatter = df.getDataFormatter();
            String valStr = null;
            String fieldID = df.getFieldID();
            IDataFieldView idfv = mFieldViewMap.get(fieldID);
            // Single-row lookups and URL resolution use the first filtered row, or row 0 when the
            // filter returns null or nothing: for [5, 9] the index is 5. Aggregations use the
            // whole list instead.
            int index = 0;
            if(filteredIndices != null && filteredIndices.size() > 0) {
                index = filteredIndices.get(0);
            }
            /* Resolve any url bindings and generate INLINE FO with href */
            UrlProperty url = df.getUrlProperty();
            if(url != null) {
                // The URL binding view is set before the href is resolved at the chosen row on the
                // next step.
                mComponentData.setUrlDataBindingView(url);
            }
            String href = df.resolveUrlBindingReferenceIfAny(index); 
            // The choice of evaluation path depends on the business context flag, not on the
            // template.
            if(mBusinessContext.useNewFormula()) {
                XPTFormulaBinding fb = df.getFormulaBinding();
                ExpressionHandler exprh = fb.getExpressionHandler();
                Expression expr = exprh.getExpression();
                Object objVal = null;
                try {
                // A non-constant terminal is read at one row, and an aggregation runs over all
                // filtered rows. Any other expression leaves valStr null, which renders as a
                // single space.
                if(expr.isTerminal() && !expr.isConstant()) {
                    valStr = exprh.evaluateAt(index);
                } else if(expr.isAggregation()) {
                    objVal = exprh.evaluateOver(filteredIndices);
                    AggregateFunctionExpression func = (AggregateFunctionExpression)expr;
                    if(func.isIntegral() && objVal != null) {
                        // Integral aggregates are narrowed with longValue, so 7.0 renders as "7"
                        // instead of "7.0" and 7.6 as "7".
                        objVal = ((Number)objVal).longValue();
                    }
                    valStr = objVal == null ? null : objVal.toString();
                }
                } catch(FormulaException e) {
                    // On a FormulaException valStr keeps whatever it held, null if the failure
                    // came during evaluation, and rendering still proceeds.
                    e.printStackTrace();
                }
                renderDataFieldValue(df, dataFormatter, valStr, href);
            } else {
                if(df.isFunctor()) {
                   XPTFormulaBinding fb = df.getFormulaBinding();
                   Object objVal = null;
                   IValueExpression ivf = fb.getValueExpression();
                   List<IValueExpression> li = new ArrayList<IValueExpression>();
                   li.add(ivf);
                   mAggregator = new DataAggregator(li);
                   mAggregator.initialize();
                   // For a binary expression the operand aggregates are evaluated first into a map
                   // of binding values, and the expression is then computed from that map; any
                   // other expression is aggregated directly over the field's view.
                   if(ivf instanceof XPTBinaryExpression) {
                       Map<String, Object> bindingValues = 
                          DMSDataUtil.evaluateUnaryAggregators(filteredIndices, mAggregator, mComponentData);
                       objVal = ivf.evaluate(bindingValues);
                   } else { 
                       objVal = mAggregator.evaluate(ivf, idfv, filteredIndices);
                   }
                   valStr = objVal == null ? null : objVal.toString();
                   // Narrowing applies only to Double results and truncates toward zero: 3.99
                   // renders as "3".
                   if(valStr != null && fb.renderInteger() && objVal instanceof Double) {
                       valStr = Integer.valueOf(((Double)objVal).intValue()).toString();
                   }
                   renderDataFieldValue(df, dataFormatter, valStr, href);
                } else {
                   // A null or empty cell becomes null, which renderDataFieldValue renders as a
                   // single space.
                   valStr = idfv.isEmptyOrNull(index) ? null : idfv.getString(index);
                   renderDataFieldValue(df, dataFormatter, valStr, href);
                }
            } 
        } catch(XMLStreamException e) {
            String errLog = "Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);                  
        }

    }

    /**
     * A null value is written as a single space, while an empty string is written as is. A
     * non-empty value uses the formatter when one is given, or else zero-decimal formatting for
     * DOUBLE-typed fields.
     */
    private void renderDataFieldValue(XPTDataField df, 
                                  DataFormatter dataFormatter, String valStr, 
                                  String href) throws XMLStreamException {
        Map<String, String> cssAttrs = new TreeMap<String, String>(df.getCSSAttributes());
        XPTConditionalFormatting cf = df.getConditionalFormatting();
        String fieldID = df.getFieldID();
        String formattedValue = valStr;
        if(valStr != null) {
            if(dataFormatter != null && valStr.length() > 0) {
                formattedValue = dataFormatter.apply(valStr);
            } else {
                IData.TYPE type = mBusinessContext.getFieldType(fieldID);
                if(type == IData.TYPE.DOUBLE && valStr.length() > 0) {
                    formattedValue = DMSDataUtil.formatDoubleZeroDecimal(valStr); 
                }
            }
        } else {
            formattedValue = " ";
        }
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
        /* Embed basic-link anchor only in case href starts with "http" */
        if(href != null && href.startsWith("http")) { 
            // Opened inside the inline element and closed by the matching check after the text, so
            // the two href tests must stay identical to keep the elements balanced; "https"
            // addresses also pass the prefix test.
            mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "basic-link");
            mXmlStreamWriter.writeAttribute("external-destination", href);
        }
        Map<String, String> cfAttrs = cssAttrs;
        if(cf != null) { // Additional conditional css properties if any ..
            // Conditional styling sees the raw value, which may be null here, not the formatted
            // text.
            Map<String, String> condAttrs = cf.getConditionalStyling(valStr);
            if(condAttrs != null) {
                // Conditional values override static CSS on shared keys, and the map returned by
                // getConditionalStyling is modified in place.
                cfAttrs = mergeProperties(cssAttrs, condAttrs);
            }
        }
        writeFoProperties(cfAttrs);
        mXmlStreamWriter.writeCharacters(formattedValue);
        if(href != null && href.startsWith("http")) {
            mXmlStreamWriter.writeEndElement();
        }
        mXmlStreamWriter.writeEndElement();
    }

    // Copies the entries of src that are missing in tgt into tgt.
    private static Map<String, String> mergeProperties(Map<String, String> src, Map<String, String> tgt) {
         // Keys already present in tgt keep their values, and the returned map is tgt itself
         // rather than a copy.
         for(Map.Entry<String, String> ent: src.entrySet()) {
            String key = ent.getKey();
            String value = ent.getValue();
            if(!tgt.containsKey(key)) {
               tgt.put(key, value);
            }
         }
         return tgt;
         
     }

}
