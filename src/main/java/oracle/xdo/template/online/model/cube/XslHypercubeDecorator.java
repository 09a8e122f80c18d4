/*
 * Turns style-property maps for a crosstab (hypercube) model into output in one of two ways,
 * chosen by the render type. For HTML-like render types it either collects the properties into
 * three label maps or writes CSS fragment lists into the map returned by the modeler's
 * getStylePropertyMap(), keyed by a newline plus a selector. For other render types it appends
 * "property" child elements, each with key and value attributes, to the target DOM element, mostly
 * through applyFoProperties. The label maps are filled with putAll, so repeated calls merge and a
 * later value replaces an earlier one for the same key. The getters hand out these same map
 * objects.
 */
package oracle.xdo.template.online.model.cube;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;

import org.w3c.dom.Element;

public class XslHypercubeDecorator
{
    protected static Logger     sLog         = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");
    /**
     * Obtained once in the constructor. Keys start with "\n" followed by a selector built from
     * tableID() or getModelID(), and putting the same selector again replaces its earlier entry.
     */
    Map<String, List<String>>   mStylePropertyMapRef = null;
    /**
     * Default cell properties from the modeler. Some methods merge them with putAll over the
     * caller's map, so they win on clashing keys and change that map. applyTotalProperties instead
     * uses them as the base, so the caller's values win there.
     */
    Map<String, String>         mDefaultCellBoardersRef = null;
    /**
     * Collects the properties of "tile" targets from the label, measure and plain apply methods
     * alike.
     */
    private Map<String, String> mMeasureLabelMap = new HashMap<String, String>();
    private Map<String, String> mSubtotalMeasureLabelMap = new HashMap<String, String>();
    private Map<String, String> mGrandtotalMeasureLabelMap = new HashMap<String, String>();
    TagDef.RenderType           mRenderType      = null;
    XDOXslModeler               mModeler         = null;

    public XslHypercubeDecorator(TagDef.RenderType renderType, XDOXslModeler modeler)
    {
        super();
        mRenderType = renderType;
        mModeler = modeler;
        mStylePropertyMapRef = modeler.getStylePropertyMap();
        mDefaultCellBoardersRef = modeler.getDefaultCellProperties();
    }


    public TagDef.RenderType getRenderType()
    {
        return mRenderType;
    }

    /**
     * Writes one property child per entry, in the map's iteration order, with no conversion of the
     * values.
     */
    public void applyDefaultCellBorderProperties(Map<String, String> prptMap,
                                                 Element tgt)
    {
        for (Map.Entry<String, String> ent : prptMap.entrySet())
        {
            Element property = mModeler.createElement("property");
            tgt.appendChild(property);
            property.setAttribute("key", ent.getKey());
            property.setAttribute("value", ent.getValue());
        }
    }

    public Map<String, String> getMeasureLabelProperties()
    {
        return mMeasureLabelMap;
    }
    public Map<String, String> getSubtotalMeasureLabelProperties()
    {
        return mSubtotalMeasureLabelMap;
    }
    public Map<String, String> getGrandtotalMeasureLabelProperties()
    {
        return mGrandtotalMeasureLabelMap;
    }
    /**
     * For HTML and XML_DATA the target gets a class name from its tag and index; for example, a
     * "subtotal" element with index 2 gets cls "MSTL2", and its properties go into the subtotal
     * map. Any other tag name is left unchanged. Every other render type gets property children
     * instead.
     */
    public void applyMeasureLabelProperties(Map<String, String> prptMap,
                                            Element tgt, int index)
    {
        if (mRenderType == TagDef.HTML || mRenderType == TagDef.XML_DATA)
        {
            String tileName = tgt.getTagName();
            if ("tile".equals(tileName)) 
            {
                tgt.setAttribute("cls", "ML"+index);
                mMeasureLabelMap.putAll(prptMap);
            }
            else if ("subtotal".equals(tileName)) 
            {
                tgt.setAttribute("cls", "MSTL"+index);
                mSubtotalMeasureLabelMap.putAll(prptMap);
            }
            else if ("grandtotal".equals(tileName)) 
            {
                tgt.setAttribute("cls", "MGTL"+index);
                mGrandtotalMeasureLabelMap.putAll(prptMap);
            }
        }
        else
        {
            for (Map.Entry<String, String> ent : prptMap.entrySet())
            {
                Element property = mModeler.createElement("property");
                tgt.appendChild(property);
                String v = ent.getValue();
                String k = ent.getKey();
                // Height values already given in px are kept as they are, and others go through
                // convertFoLength. The null check lets null values through unconverted.
                if ("height".equals(k) && v != null
                   && !v.endsWith("px"))
                {
                    v = XDODataUtility.convertFoLength(v);
                }
                property.setAttribute("key", k);
                property.setAttribute("value", v);
            }
        }
    }

    /**
     * Follows the same scheme as applyMeasureLabelProperties with the prefixes M, MST and MGT, and
     * it fills the same three label maps. Only HTML takes the class path here: XML_DATA gets
     * property children, and their values are not converted.
     */
    public void applyMeasureProperties(Map<String, String> prptMap,
                                       Element tgt, int index)
    {
        if (mRenderType == TagDef.HTML)
        {
            String tileName = tgt.getTagName();
            if ("tile".equals(tileName)) 
            {
                tgt.setAttribute("cls", "M"+index);
                mMeasureLabelMap.putAll(prptMap);
            }
            else if ("subtotal".equals(tileName)) 
            {
                tgt.setAttribute("cls", "MST"+index);
                mSubtotalMeasureLabelMap.putAll(prptMap);
            }
            else if ("grandtotal".equals(tileName)) 
            {
                tgt.setAttribute("cls", "MGT"+index);
                mGrandtotalMeasureLabelMap.putAll(prptMap);
            }
        }
        else
        {
            for (Map.Entry<String, String> ent : prptMap.entrySet())
            {
                Element property = mModeler.createElement("property");
                tgt.appendChild(property);
                property.setAttribute("key", ent.getKey());
                property.setAttribute("value", ent.getValue());
            }
        }
    }

    public void applyProperties(Map<String, String> prptMap, Element tgt)
    {
        applyProperties(prptMap, tgt, null);
    }

    /**
     * For HTML, HTML_SELECTOR and XML_DATA, the properties are recorded in the label map that
     * matches the tag name, and no cls is set. In every render type they are then also written as
     * property children.
     */
    public void applyProperties(Map<String, String> prptMap, Element tgt, String excluded)
    {
        if (mRenderType == TagDef.HTML || mRenderType == TagDef.HTML_SELECTOR || mRenderType == TagDef.XML_DATA)
        {
            String tileName = tgt.getTagName();
            if ("tile".equals(tileName)) 
            {
                mMeasureLabelMap.putAll(prptMap);
            }
            else if ("subtotal".equals(tileName)) 
            {
                mSubtotalMeasureLabelMap.putAll(prptMap);
            }
            else if ("grandtotal".equals(tileName)) 
            {
                mGrandtotalMeasureLabelMap.putAll(prptMap);
            }
        }
        applyFoProperties(prptMap, tgt, excluded);
    }

    public void applyFoProperties(Map<String, String> prptMap, Element tgt)
    {
        applyFoProperties(prptMap, tgt, null);
    }

    /**
     * Writes property children and skips the key named by excluded, with null meaning that nothing
     * is skipped. For the "Crosstab" model type, width is dropped and height goes through
     * convertFoLength. For non-HTML render types, border, padding, margin and height then go
     * through convertCompoundMeasure, so a Crosstab height passes through both conversions in that
     * order.
     */
    public void applyFoProperties(Map<String, String> prptMap, Element tgt, String excluded)
    {
        Element alignPropVal=null;
        for (Map.Entry<String, String> ent : prptMap.entrySet())
        {
            String k = ent.getKey();
            if(excluded != null && excluded.equals(k)){
                continue;
            }
            String v = ent.getValue();
            if ("width".equals(k)
                && "Crosstab".equals(mModeler.getModelContext()
                                             .getModelType().getName()))
            {
                continue;
            }
            else if ("height".equals(k)
                && "Crosstab".equals(mModeler.getModelContext()
                                             .getModelType().getName()))
            {
                v = XDODataUtility.convertFoLength(v);
            }
            Element property = mModeler.createElement("property");
            tgt.appendChild(property);
            property.setAttribute("key", k);
            // When excluded is "border-right", a null or empty vertical-align becomes "top".
            // Keeping the element in alignPropVal stops the block after the loop from adding a
            // second vertical-align.
            if ("border-right".equals(excluded) && k.equals("vertical-align")){
                alignPropVal = property;
                if(v == null || v.length()==0){
                    v = "top";
                }
                
            }
            if (mRenderType != TagDef.HTML && (k.equals("border") 
                || k.equals("padding") || k.equals("margin") 
                || k.equals("height")))
            {
                v = XDODataUtility.convertCompoundMeasure(v);
            }
            property.setAttribute("value", v);
        }
        // Default to top vertical alignment when none was given
        if ("border-right".equals(excluded) && alignPropVal == null)
        {
            Element alignProp=mModeler.createElement("property");
            alignProp.setAttribute("key","vertical-align");
            alignProp.setAttribute("value", "top");
            tgt.appendChild(alignProp);
        }
    }

    /**
     * The default cell borders overwrite clashing keys in the caller's map, and that map is
     * changed in place. HTML stores the list under the ".RC" selector for this table, and other
     * render types get property children.
     */
    public void applyRCTotalProperties(Map<String, String> prptMap,
                                       Element tgt)
    {
        prptMap.putAll(mDefaultCellBoardersRef);
        if (mRenderType == TagDef.HTML)
        {
            mStylePropertyMapRef.put("\n" + mModeler.tableID() + ".RC",
                                     mModeler.makePropertyList(prptMap));
        }
        else
        {
            applyFoProperties(prptMap, tgt);
        }
    }

    /**
     * HTML and XML_DATA store the property list under tableID() plus the given style suffix, and
     * all other render types get property children.
     */
    public void applyCTotalProperties(Map<String, String> prptMap,
                                      Element tgt, String style)
    {
        if (mRenderType != TagDef.HTML && mRenderType != TagDef.XML_DATA)
        {
            applyFoProperties(prptMap, tgt);
        }
        else
        {
            mStylePropertyMapRef.put("\n" + mModeler.tableID() + style,
                                     mModeler.makePropertyList(prptMap));
        }
    }

    /**
     * Uses the same split as applyCTotalProperties. If both are called with the same style suffix,
     * the later call replaces the earlier style entry.
     */
    public void applyRTotalProperties(Map<String, String> prptMap,
                                      Element tgt, String style)
    {
        if (mRenderType != TagDef.HTML && mRenderType != TagDef.XML_DATA)
        {
            applyFoProperties(prptMap, tgt);
        }
        else
        {
            mStylePropertyMapRef.put("\n" + mModeler.tableID() + style,
                                     mModeler.makePropertyList(prptMap));
        }
    }

    /**
     * Does nothing here.
     */
    protected void populateMeasureRowProperties(Map<String, Map<String, String>> propertyMap, Element labelDecor, int index)
    {
    }

    /**
     * The keys "label", "total" and "gtotal" create a tile, subtotal or grandtotal child of
     * labelDecor, each styled with the same index. Other keys produce nothing, although their
     * inner maps still get the default borders merged in.
     */
    protected void applyMeasureRowProperties(Map<String, Map<String, String>> propertyMap, Element labelDecor, int index)
    {
        for(Map.Entry<String, Map<String, String>> ent : propertyMap.entrySet())
        {
            String key = ent.getKey();
            Map<String,String> prpMap = ent.getValue();
            prpMap.putAll(mDefaultCellBoardersRef);
            if(key.equals("label"))
            {
               Element tile = mModeler.createElement("tile");
               labelDecor.appendChild(tile);
               applyMeasureLabelProperties(prpMap, tile, index);
               continue;
            }

            if(key.equals("total"))
            {
               Element tile = mModeler.createElement("subtotal");
               labelDecor.appendChild(tile);
               applyMeasureLabelProperties(prpMap, tile, index);
               continue;
            }
            
            if(key.equals("gtotal"))
            {
               Element tile = mModeler.createElement("grandtotal");
               labelDecor.appendChild(tile);
               applyMeasureLabelProperties(prpMap, tile, index);
               continue;
            }
        }
    }
    /**
     * Each default becomes a property child and is also recorded in fldInfo, as a subtotal
     * property when isSubTotal is true and otherwise as a total property.
     */
    protected void applyDefaultTotalProperties(Map<String, String> defMap, Element tile, XDOFieldInfo fldInfo, boolean isSubTotal)
    {
        for(Map.Entry<String, String> ent : defMap.entrySet())
        {
           String k = ent.getKey();
           String v = ent.getValue();
           Element property = mModeler.createElement("property");
           property.setAttribute("key", k);
           property.setAttribute("value", v);
           tile.appendChild(property);
           if(isSubTotal)
           {
            fldInfo.addSubtotalProperty(k, v);
           }
           else
           {
            fldInfo.addTotalProperty(k, v);
           }
        }
    }
    /**
     * A value ending in px is kept, and any other value is converted with convertFoLength before a
     * trailing "!important" is cut off. For example, "10px !important" gives lastIndexOf 5 and
     * becomes "10px". A value that starts with "!important" (index 0) is left as it is.
     */
    protected void addWidthProperty(Element tile, String value)
    {
        Element property = mModeler.createElement("property");
        String v = value;
        if (value != null
           && value.endsWith("px"))
        {
           v = value;
        }
        else
        {
           v = XDODataUtility.convertFoLength(value);
        }
        if (v != null)
        {
           int lastIndex = v.lastIndexOf("!important");
           if (lastIndex > 0)
           {
              v = v.substring(0, lastIndex).trim();
           }
        }
        property.setAttribute("key", "width");
        property.setAttribute("value", v);
        tile.appendChild(property);
    }
    
    /**
     * Border, padding, margin and height go through convertCompoundMeasure in every render type. A
     * property is written only for non-HTML render types and for keys other than width.
     */
    protected void addTileProperty(Element tile, String key, String value)
    {
        if(key.equals("border") || key.equals("padding") || key.equals("margin") || key.equals("height"))
        {
            value = XDODataUtility.convertCompoundMeasure(value);
        }
        if(mRenderType != TagDef.HTML && !"width".equals(key))
        {
           Element property = mModeler.createElement("property");
           String v = value;
           if ("height".equals(key))
           {
              // A height starting with "NaN" is logged and replaced by "18px", so the element
              // never gets an unusable length.
              if(value.startsWith("NaN"))
              {
                 sLog.severe("Property Value for "+key+" is "+value+". Default value: 18px.");
                 value = "18px";
              }
              if (value != null
                 && value.endsWith("px"))
              {
                 v = value;
              }
              else
              {
                 v = XDODataUtility.convertFoLength(value);
              }
           }
           if (v != null)
           {
              int lastIndex = v.lastIndexOf("!important");
              if (lastIndex > 0)
              {
                 v = v.substring(0, lastIndex).trim();
              }
           }
           property.setAttribute("key", key);
           property.setAttribute("value", v);
           tile.appendChild(property);
       }
    }
    /**
     * Only HTML and HTML_SELECTOR get the table class ".T" plus the model ID and the
     * ".TextUnderline" class. Each list is stored in the map before it is filled, and the later
     * adds go into that same stored list object.
     */
    protected void populateTableStyle()
    {
        if(mRenderType == TagDef.HTML || mRenderType == TagDef.HTML_SELECTOR)
        {
            List<String> tblStyles = new ArrayList<String>();
            String modelID = mModeler.getModelID();
            mStylePropertyMapRef.put("\n .T"+modelID, tblStyles);
            tblStyles.add("{\n");
            tblStyles.add(" margin-top: 0.0pt; \n");
            tblStyles.add(" margin-top: 0.0pt; \n");
            tblStyles.add(" border-collapse: collapse; \n");
            tblStyles.add(" } ");

            List<String> txtStyles = new ArrayList<String>();
            mStylePropertyMapRef.put("\n.TextUnderline", txtStyles);
            txtStyles.add("{\n");
            txtStyles.add(" text-decoration: underline; \n");
            txtStyles.add(" } ");
        }
    }
    /**
     * The entry key plus one selects the class suffix, so key 0 uses clsLabel[1], and clsLabel
     * must be longer than the largest key plus one. The TreeMap starts from the defaults, so the
     * entry's own values override them and the lines come out sorted by key. Keys starting with
     * "tot" are left out, and every key needs at least three characters for substring(0, 3).
     */
    protected void applyTotalProperties(Map<Integer, Map<String, String>> styleMap, String[] clsLabel)
    {
        for (Map.Entry<Integer, Map<String, String>> ent : styleMap.entrySet())
        {
            int ind = ent.getKey() + 1;
            Map<String, String> mergedMap = new TreeMap<String, String>(mDefaultCellBoardersRef);
            mergedMap.putAll(ent.getValue());
            List<String> prptList = new ArrayList<String>();
            prptList.add("{\n");
            for (Map.Entry<String, String> valEnt : mergedMap.entrySet())
            {
                String k = valEnt.getKey();
                if (!"tot".equals(k.substring(0, 3)))
                {
                    prptList.add(k + " : " + valEnt.getValue() + ";\n");
                }
            }
            prptList.add("}");
            // A size above 2 means at least one CSS line sits between the braces. An entry whose
            // keys all start with "tot" writes nothing.
            if (prptList.size() > 2)
            {
                mStylePropertyMapRef.put("\n"+mModeler.tableID()+ clsLabel[ind],
                                         prptList);
            }
        }
    }
}
