/*
 * Renders a composite field as a run of XSL-FO inline elements written to the owner's XML stream
 * writer, one for each aggregate or repeatable field template in the composite template; field
 * templates of any other kind produce no output. The constructor takes the business context,
 * composite view and composite template from the state the base renderer sets up. render populates
 * the view and reads its filtered row indices once. It then either aggregates each field over
 * those indices or takes one row value. Every value goes through renderDataFieldValue, which
 * formats it, merges static and conditional CSS properties and writes the element. Stream failures
 * are logged and rethrown as XDODmsException.
 */
package oracle.xdo.template.online.dms.service.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;

import oracle.xdo.template.online.dms.api.internal.CompositeFieldTemplate;
import oracle.xdo.template.online.dms.api.internal.FieldTemplate;
import oracle.xdo.template.online.dms.api.internal.ICompositeFieldView;
import oracle.xdo.template.online.dms.api.internal.Template;
import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.IViewAccessor;
import oracle.xdo.template.online.dms.common.XDODmsException;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.DataFormatter;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTAggregateField;
import oracle.xdo.template.online.dms.service.xpt.XPTConditionalFormatting;
import oracle.xdo.template.online.dms.service.xpt.XPTDataField;
import oracle.xdo.template.online.dms.service.xpt.XPTFormulaBinding;
import oracle.xdo.template.online.dms.service.xpt.XPTRepeatableField;
import oracle.xdo.template.online.dms.util.DMSDataUtil;

/**
 * Class FoCompositeFieldRenderer generates the Flow Object(FO) for 
 * expansion of CompositeField components such as Data Fields e.g.
 */
public class FoCompositeFieldRenderer extends FoViewRenderer
{
    BusinessContext mBusinessContext = null;
    ICompositeFieldView mCompositeFieldView = null;
    CompositeFieldTemplate mCompositeFieldTemplate = null;
    /**
     * Replaced by a new aggregator for each aggregate field in render, so after rendering it holds
     * only the last aggregate field's aggregator.
     */
    DataAggregator mAggregator = null;

    /**
     * Creates a FoCompositeFieldRenderer based on the UTP composite field 
     * template passed.
     * @param template Input UTP component field template. 
     * @param owner    FoDocumentRenderer performing the Rendering
     */
    public FoCompositeFieldRenderer(Template template, FoDocumentRenderer owner) {
        // The lines below read mOwner, mDataView and mComponentData, so they depend on the
        // superclass constructor having set them.
        super(template, owner);
        mBusinessContext = mOwner.getBusinessContext();
        // The template's data view must be an ICompositeFieldView, or construction fails with a
        // ClassCastException.
        mCompositeFieldView = (ICompositeFieldView)mDataView;
        mCompositeFieldTemplate = (CompositeFieldTemplate)mComponentData.getTemplate();
    }
    
    /**
     * Renders the FoCompositeFieldRenderer by generating an FO inline 
     * element for each contained aggregate or repeatable field.
     * @param viewAccessor View accessor used for accessing views from a 
     *                     viewstack by it's ViewID.
     */
    @Override
    void render(IViewAccessor viewAccessor) throws XDODmsException
    {
        viewAccessor = deriveCurrentViewAccessor(viewAccessor);
        // The view is populated before the filtered indices are read, because those indices come
        // from the populated view.
        mCompositeFieldView.populateView(null);
        // May be null or empty: the repeatable branch checks for this, while the aggregate branch
        // passes the list to the aggregator unchanged.
        List<Integer> filteredIndices = mCompositeFieldView.getFilteredIndices();
        List<FieldTemplate> fieldTemplates = mCompositeFieldTemplate.getFieldTemplates();
        try {
          for(FieldTemplate tmp : fieldTemplates) {
              // Every field template is cast to XPTDataField, including ones that match neither
              // branch below.
              XPTDataField df = (XPTDataField)tmp;
              String fieldID = df.getFieldID();
              DataFormatter dataFormatter = df.getDataFormatter();
              String valStr = null;
              if(tmp instanceof XPTAggregateField) {
                  XPTFormulaBinding fb = ((XPTAggregateField)tmp).getFormulaBinding();
                  IValueExpression ivf = fb.getValueExpression();
                  List<IValueExpression> li = new ArrayList<IValueExpression>();
                  li.add(ivf);
                  // A fresh single-expression aggregator is built and initialized for each
                  // aggregate field, so no state carries over between fields.
                  mAggregator = new DataAggregator(li);
                  mAggregator.initialize();
                  IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID);
                  Object objVal = mAggregator.evaluate(ivf, dfv, filteredIndices);
                  // A null aggregate becomes an empty string, which renderDataFieldValue writes
                  // unformatted because both formatting paths require a non-empty value.
                  valStr = objVal == null ? "" : objVal.toString();
                  if(fb.renderInteger() && objVal instanceof Double) {
                      // Only Double results are narrowed, and intValue truncates toward zero: 12.9
                      // renders as "12" and -3.7 as "-3".
                      valStr = Integer.valueOf(((Double)objVal).intValue()).toString();
                  }
                  renderDataFieldValue(df, dataFormatter, valStr);
              } else if(tmp instanceof XPTRepeatableField) {
                  IDataFieldView dfv = mCompositeFieldView.getDataFieldView(fieldID);
                  if(fieldID.equals("/ARXCOBLX/G_CUSTOMER/CITY")) {
                      System.out.println(dfv.size());
                  }
                  // A repeatable field shows a single value, taken from the first filtered row:
                  // for indices [4, 7] the value of row 4 is written.
                  if(filteredIndices != null && filteredIndices.size() > 0) {
                      Integer idx = filteredIndices.get(0);
                      if(fieldID.equals("/ARXCOBLX/G_CUSTOMER/CITY")) {
                          System.out.println("Index: "+idx);
                      }
                      valStr = dfv.isEmptyOrNull(idx) ? "" : dfv.getString(idx);
                      renderDataFieldValue(df, dataFormatter, valStr);
                  } else {
                      // With no filter result the first row, index 0, is used.
                      valStr = dfv.isEmptyOrNull(0) ? "" : dfv.getString(0);
                      renderDataFieldValue(df, dataFormatter, valStr);
                  }
              }
          }
        } catch(XMLStreamException e) {
            String errLog = "Rendering Data Field failed!";
            sLog.severe(errLog);
            throw new XDODmsException(errLog, e);                  
        }

    }

    /**
     * valStr must not be null, since its length is read; both callers in render pass an empty
     * string instead of null. A non-empty value uses the field's formatter if it has one.
     * Otherwise a DOUBLE-typed field is formatted with zero decimals.
     */
    private void renderDataFieldValue(XPTDataField df, 
                                  DataFormatter dataFormatter, String valStr) throws XMLStreamException {
        // The TreeMap copy leaves the template's own CSS map untouched and keeps the property keys
        // sorted.
        Map<String, String> cssAttrs = new TreeMap<String, String>(df.getCSSAttributes());
        XPTConditionalFormatting cf = df.getConditionalFormatting();
        String fieldID = df.getFieldID();
        String formattedValue = valStr;
        if(dataFormatter != null && valStr.length() > 0) {
            formattedValue = dataFormatter.apply(valStr);
        } else {
            IData.TYPE type = mBusinessContext.getFieldType(fieldID);
            if(type == IData.TYPE.DOUBLE && valStr.length() > 0) {
                formattedValue = DMSDataUtil.formatDoubleZeroDecimal(valStr); 
            }
        }
        // Attributes must be written before the character content for the StAX writer to place
        // them on this inline element, hence writeFoProperties runs before writeCharacters.
        mXmlStreamWriter.writeStartElement("http://www.w3.org/1999/XSL/Format", "inline");
        Map<String, String> cfAttrs = cssAttrs;
        if(cf != null) { // Additional conditional css properties if any ..
            // Conditional styling is evaluated on the raw value, not on the formatted text.
            Map<String, String> condAttrs = cf.getConditionalStyling(valStr);
            if(condAttrs != null) {
                // The conditional map is the merge target, so its values win on shared keys: CSS
                // {color: black, font-size: 10pt} plus conditional {color: red} gives {color: red,
                // font-size: 10pt}.
                cfAttrs = mergeProperties(cssAttrs, condAttrs);
            }
        }
        writeFoProperties(cfAttrs);
        mXmlStreamWriter.writeCharacters(formattedValue);
        mXmlStreamWriter.writeEndElement();
                    
    }

    // Copies the entries of src that are missing in tgt into tgt.
    private static Map<String, String> mergeProperties(Map<String, String> src, Map<String, String> tgt) {
         // Because existing keys in tgt are never overwritten, tgt's values take precedence; the
         // map returned is tgt itself, modified in place.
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
