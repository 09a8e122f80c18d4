package oracle.xdo.template.online.model.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

    /**
    *  This Class is used to capture the details of a field.  This 
    *  includes: Select, FieldPath, Formatting, widths, totals etc.
    */

public class XDOFieldInfo 
{
    private String mFieldPath = null;
    private String mDerivedPath = null;
    private String mSelect = null;
    private String mFieldName = null;
    private String mBindField = null;      
    private String mSectName = null;      
    private String mFieldType = "text";
    private String mSortOrder = null;
    private String mSortPriority = null;
    private String mFuncName = null;
    private String mLabel = null;
    private Text   mCDATAText = null;
    private String mFormula = null;
    private String mDefaultWidth = "75px";
    private String mHeaderCellFieldWidth = null;
    private XMLElement mFormulaNode = null;
    private NodeList mPropertyList = null;
    private NodeList mHeaderPropertyList = null;
    private XMLElement mFormulaExpressionNode = null;
    /**
     * Until a width is set, mFieldWidth is 30 while mFieldWidthString is null, so the int and
     * string forms do not match yet.
     */
    private int    mFieldWidth = 30;
    private String mFieldWidthString = null;  
    /**
     * Until a setter runs, mSubtotalWidthString is null while the int is 70.
     */
    private int    mSubtotalWidth = 70;
    private String mSubtotalWidthString = null;    
    /**
     * Until a setter runs, mTotalWidthString is null while the int is 100.
     */
    private int    mTotalWidth    = 100;
    private String mTotalWidthString = null;       
    private Element mTile = null;   // property tile for field.
    private Element mSubtotalTile = null; 
    private Element mTotalTile = null;
    private Element mSubtotalRowTile = null;
    private XDODataUtility mDataUtility = null;
    private Element mTotalRowTile = null;
    private Map<String, String> mFormatMap = new HashMap<String, String>();
    private Map<String, String> mMeasureCellPropertyMap = new HashMap<String, String>(); 
    private Map<String, String> mSubtotalPropertyMap = new HashMap<String, String>(); 
    private Map<String, String> mSubtotalRowPropertyMap = new HashMap<String, String>();
    private Map<String, String> mTotalPropertyMap    = new HashMap<String, String>(); 
    private Map<String, String> mTotalRowPropertyMap = new HashMap<String, String>(); 
    private Map<String, String> mHeaderPropertyMap = new HashMap<String, String>();
    private Map<String,  Map<String, String>> mMeasureLabelPropertyMap = null;
    private Map<String, String> mFieldCSSMap = new HashMap<String, String>(); 
    private XMLElement     mHeaderCell = null;
    private XMLElement     mColumnCell = null;
    private XMLElement     mSubtotalRow = null;
    private XMLElement     mConditionalFormatting = null;
    private boolean        mIsGrouping = false;
    private boolean        bIsFormulaField = false;
    private int            mFormulaColumnIndex = 1;
    /**
     * A TreeMap keeps the formulas ordered by group level, so iteration runs from the lowest level
     * upward.
     */
    private Map<Integer, XMLElement> mTotalFormulaMap = new TreeMap<Integer, XMLElement>();
    
    
    public XDOFieldInfo()
    {
    }
    
    public void setFormulaField(boolean isFormulaField)
    {
        bIsFormulaField = isFormulaField;
    }
    
    public boolean isFormulaField()
    {
        return bIsFormulaField;
    }
    
    public void setPropertyList(NodeList propertyList)
    {
        mPropertyList = propertyList;
    }
    
    public NodeList getPropertyList()
    {
        return mPropertyList;
    }
    
    public void setHeaderPropertyList(NodeList propertyList)
    {
        mHeaderPropertyList = propertyList;
    }
    
    public NodeList getHeaderPropertyList()
    {
        return mHeaderPropertyList;
    }
    
    
    public XMLElement getFormulaAtGroup(Integer groupLevel)
    {
        // Returns null when no formula was stored for this level. A null level throws
        // NullPointerException, because TreeMap uses natural ordering.
        return mTotalFormulaMap.get(groupLevel);
    }
    
    public void setFormulaAtGroup(XMLElement formula, Integer groupLevel)
    {
        // A second formula stored for the same level replaces the first.
        mTotalFormulaMap.put(groupLevel, formula);
    }

    
    public XDODataUtility getDataUtility()
    {
        return mDataUtility;
    }
    
    public void setDataUtility(XDODataUtility du)
    {
        mDataUtility = du;
    }
    
    
    public String getFieldType()
    {
        return mFieldType;   
    }

    
    public void setFieldType(String type)
    {
        mFieldType = type;
    }
    
    
    public Map<String, String> getFieldCSSMap()
    {
        return mFieldCSSMap;   
    }
    
    public void setFormulaColumnIndex(int colIndex)
    {
        mFormulaColumnIndex = colIndex;   
    }
    
    public int getFormulaColumnIndex()
    {
        return mFormulaColumnIndex;   
    }
    
    public XMLElement getFormulaNode()
    {
        return mFormulaNode;   
    }
    
    public void setFormulaNode(XMLElement formulaNode)
    {
        mFormulaNode  = formulaNode;   
    }
    
    public XMLElement getFormulaExpressionNode()
    {
        return mFormulaExpressionNode;   
    }
    
    public void setFormulaExpressionNode(XMLElement formulaExpression)
    {
        mFormulaExpressionNode = formulaExpression;   
    }
    
    public void setFieldCSSMap(Map<String, String> cssMap)
    {
        // This replaces the map object itself, so later addCSSProperty calls write into the
        // caller's map. Passing null makes addCSSProperty throw NullPointerException.
        mFieldCSSMap = cssMap;
    }
    
    public void addCSSProperty(String key, String value)
    {
        mFieldCSSMap.put(key, value);
    }
    
    public void setHeaderPropertyMap(Map<String, String> propMap)
    {
        // This replaces the map object itself, and the caller's map is shared from then on.
        mHeaderPropertyMap  = propMap;   
    }
    
    public Map<String, String> getHeaderPropertyMap()
    {
        return mHeaderPropertyMap;   
    }
    
    public void setHeaderCell(XMLElement cell)
    {
        mHeaderCell = cell;   
    }
    
    public void setFormulaText(Text cdata)
    {
        mCDATAText = cdata;   
    }
    
    public Text getFormulaText()
    {
        return mCDATAText;   
    }
    
    public void setColumnCell(XMLElement cell)
    {
        mColumnCell = cell;   
    }
    
    public void setSubtotalRow(XMLElement row)
    {
        mSubtotalRow = row;   
    }
    
    public XMLElement getHeaderCell()
    {
        return mHeaderCell;      
    }
    
    /**
     * Despite its name, this method takes no argument and returns the cell stored by
     * setColumnCell(XMLElement).
     */
    public XMLElement setColumnCell()
    {
        return mColumnCell;
    }
    
    /**
     * Despite its name, this method takes no argument and returns the row stored by
     * setSubtotalRow(XMLElement).
     */
    public XMLElement setSubtotalRow()
    {
        return mSubtotalRow;
    }
    
    /**
     * There is no way to reset this flag, so a field stays marked as grouping once this is called.
     */
    public void setGrouping()
    {
        mIsGrouping = true;   
    }
    
    public boolean  isGrouping()
    {
        return mIsGrouping;
    }
    
    
    
    public XDOFieldInfo(String select, String fldName, String sortOrder)
    {
          mSelect = select;
          mFieldName = fldName;
          // Only "ascending" or "descending" are kept here, and any other value leaves the sort
          // order null. setSortOrder, by contrast, accepts any non-empty string.
          if("ascending".equals(sortOrder) || "descending".equals(sortOrder))
          {
              mSortOrder = sortOrder;
          }
    }
    
    public void setSortOrder(String order)
    {
        // Null or empty leaves the current sort order unchanged, so this setter cannot clear it.
        if(order != null && order.length() > 0)
           mSortOrder = order;
    }
    
    public void setSortPriority(String priority)
    {
        // Null or empty leaves the current priority unchanged.
        if(priority != null && priority.length() > 0)
           mSortPriority = priority;
    }
    
    public String getSortOrder()
    {
        return mSortOrder;
    }
    
    public String getSortPriority()
    {
        return mSortPriority;
    }
    
    public String getDerivedPath()
    {
        return mDerivedPath;
    }
    
    public void setDerivedPath(String derivedPath)
    {
        mDerivedPath = derivedPath;
    }
    
    public XDOFieldInfo(String fieldPath)
    {
        this.mFieldPath = fieldPath;
    }

   /**
    * Method: setFieldPath
    * Set the Path to the data-field in the XML input document from where the data has to be fetched.
    * @param: String
    **/
    public void setFieldPath(String fldPath)
    {
        mFieldPath = fldPath;
        // The path is passed on to the data utility when one is attached. A utility set later with
        // setDataUtility does not receive the path set here.
        if (mDataUtility != null)
        {
            mDataUtility.setFieldPath(fldPath);
        }
    }

   /**
    * Method: getFieldPath
    * Get the Path to the data-field in the XML input document from where the data has to be fetched.
    * @returns String
    **/
    public String getFieldPath()
    {
        return mFieldPath;
    }

  public String getBindField()
  {
    
      // The field name is used when no bind field is set, or when it is empty. It is cached on
      // first use, so a later setFieldName does not change the bind field unless setBindField is
      // called again.
      if(mBindField == null || mBindField.length() == 0)
      {
         mBindField = mFieldName;
      }
      
      return mBindField; 
  }
  
  public void setBindField(String  bindField)
  {
      mBindField = bindField;
  }
  
   /**
    * Method: getSectionName
    * Get the Name of the Section.
    * @returns String
    **/
    public String getSectionName()
    {
        return mSectName;
    }

   /**
    * Method: setSectionName
    * Set the name of the Section.
    * @param: String
    **/
    public void setSectionName(String sectName)
    {
        mSectName = sectName;
    }
    
    public void setConditionalFormatting(XMLElement conditionalFormatting)
    {
        mConditionalFormatting = conditionalFormatting;
    }
    
    public XMLElement getConditionalFormatting()
    {
        return mConditionalFormatting;
    } 
    
    public void setMeasureLabelPropertyMap(Map<String,  Map<String, String>> measureLabelPropertyMap)
    {
        mMeasureLabelPropertyMap = measureLabelPropertyMap;
    } 
    
   /**
    * Method: addFormatInfo
    * Adds a format entry (e.g. format mask or format style) to the internal Map.
    * @PARAM: String, String
    **/
    public void addFormatInfo(String name, String val)
    {
        mFormatMap.put(name, val);
    }

   /**
    * Method: getFieldName
    * Gets the Name of the field.
    * @returns String
    **/
    public String getFieldName()
    {
       return mFieldName;
    }

   /**
    * Method: setFieldName
    * Set the Name of the field.
    * @param: String 
    **/
    public void setFieldName(String fldName)
    {
        mFieldName = fldName;
    }

   /**
    * Method: getFormula
    * Get the formula set for the field.
    * @returns String
    **/
    public String getFormula()
    {
       return mFormula;
    }

   /**
    * Method: setFormula
    * Set the formula for the field. If the formula is sum, count or
    * average it is also recorded as mFuncName.
    * @PARAM: String
    **/
    public void setFormula(String formula)
    {
       mFormula = formula;

       // mFuncName is set only for these three names. Any other formula leaves the previous
       // mFuncName in place rather than clearing it.
       if("sum".equals(formula) || "count".equals(formula) || "average".equals(formula))
           mFuncName = formula;
    }

   /**
    * Method: getLabel
    * Get the Label for the Field.
    * @returns String
    **/
    public String getLabel()
    {
       return mLabel;
    }

   /**
    * Method: setLabel
    * Set the Label for the Field.
    * @PARAM: String
    **/
    public void setLabel(String label)
    {
       this.mLabel = label;
    }

    public void setPropertyTile(Element tile)
    {
        mTile = tile;
    }
    
    public Element getPropertyTile()
    {
     return mTile;
    }

    public void setSubtotalPropertyTile(Element subtotalTile)
    {
        mSubtotalTile = subtotalTile;
    }
    
    public Element getSubtotalPropertyTile()
    {
     return mSubtotalTile;
    }

    public void setSubtotalRowPropertyTile(Element subtotalRowTile)
    {
        mSubtotalRowTile = subtotalRowTile;
    }
    
    public Element getSubtotalRowPropertyTile()
    {
     return mSubtotalRowTile;
    }
    
    
    public void addSubtotalRowProperty(String k, String v)
    {
       mSubtotalRowPropertyMap.put(k, v);
    }
    
    public Map<String, String> getSubtotalRowPropertyMap()
    {
          return mSubtotalRowPropertyMap; 
    }

    public Map<String, String> getTotalRowPropertyMap()
    {
          return mTotalRowPropertyMap; 
    }

    public void addTotalRowProperty(String k, String v)
    {
       mTotalRowPropertyMap.put(k, v);
    }
    
    
    public void setTotalPropertyTile(Element totalTile)
    {
        mTotalTile = totalTile;
    }
    
    public Element getTotalPropertyTile()
    {
        return mTotalTile;
    }

    public void setTotalRowPropertyTile(Element totalRowTile)
    {
        mTotalRowTile = totalRowTile;
    }
    
    public Element getTotalRowPropertyTile()
    {
        return mTotalRowTile;
    }
    
    public void setFuncName(String func)
    {
       this.mFuncName = func;
    }
    
   /**
    * Method: getFuncName 
    * The mFuncName records the aggregation that has been set for the field.
    * e.g. sum, average, count.
    * @RETURNS: String
    **/
    public String getFuncName()
    {
       return mFuncName;
    }

   /**
    * Method: getFormatMap
    * Returns the Map that contains the
    * format info, such as formatMask and formatStyle.
    * @RETURNS: Map
    **/
    public Map<String, String> getFormatMap()
    {
       return mFormatMap;
    }
  
   /**
    * Method: getFormatter
    * Returns the String that provides the formatting
    * of the field. This is the formatMask entry of the format info.
    * @RETURNS: String
    **/
    public String getFormatter()
    {
      // Returns null for an empty map, and also when the map has no "formatMask" entry.
      if(mFormatMap == null || mFormatMap.size() == 0)
         return null;

      return mFormatMap.get("formatMask");
    }
 
   /**
    * Method: getFormatStyle
    * Returns the String that depicts the format style of the field.
    * This is the formatStyle entry of the format info.
    * @RETURNS: String
    **/
  public String getFormatStyle()                                                             
  {																		          
    // Returns null for an empty map, and also when the map has no "formatStyle" entry.
    if(mFormatMap == null || mFormatMap.size() == 0)	                                     
       return null;																		  
					                                                                          
    return mFormatMap.get("formatStyle");											          
  }                                                                                          
                                                                                           
							   
   /**
    * Method: getSelect 
    * Return the select. This is the select property specified on the data-field element.
    * @returns: String
    **/
    public String getSelect()
    {
        return mSelect;
    }

   /**
    * Method: setSelect 
    * Set the select. This the select property specified on the data-field element.
    * @param: String 
    **/
    public void setSelect(String sel)
    {
        mSelect = sel;
    }

    
    public String  getHeaderCellWidth()
    {         
        return mHeaderCellFieldWidth;
    }
    
    public void  setHeaderCellWidth(String hdrWidth)
    {
        mHeaderCellFieldWidth = hdrWidth;
    }
    
     /**
    * Method: getFieldWidth
    * Returns the field width. This method returns the field width as an int.
    **/
   public int getFieldWidth()
   {
       return mFieldWidth;
   }
    
   /**
    * Method: setFieldWidth
    * Set the field width. This method takes the field width as an int.
    **/  
   public void setFieldWidth(int fieldWidth)
   {
        // Keeps the int and its "px" string in step, for example 30 becomes "30px".
        mFieldWidth = fieldWidth; 
        mFieldWidthString = String.valueOf(fieldWidth) + "px";
   }

   /**
    * Method: setFieldWidthString
    * Set the field width. This method takes the field width as a string.
    **/    
   public void setFieldWidthString(String fieldWidthString)
   {
       // A null or empty width falls back to mDefaultWidth, so "" ends up as 75 and "75px". A
       // value here always ends up as a whole number of pixels, and mFieldWidthString is rebuilt
       // from that number.
       if (fieldWidthString == null || fieldWidthString.length() == 0)
       {
           fieldWidthString = mDefaultWidth;
           mFieldWidthString = mDefaultWidth;
           fieldWidthString = mDefaultWidth;
       }
       else
          mFieldWidthString = fieldWidthString;
       
       // Everything before the last "p" is taken as the number, so "120px" gives "120".
       int lastInd = mFieldWidthString.lastIndexOf("p");
       
       String tmpStr = "";
       if (lastInd >= 0)
       {
           tmpStr = mFieldWidthString.substring(0, lastInd);
           int dotInd = tmpStr.lastIndexOf(".");
           if (dotInd >= 0)
           {
               // drop the fractional part of the width;
               tmpStr = tmpStr.substring(0, dotInd);
           }
       }
       // Widths ending in "in" or "cm" go through XDODataUtility.convertLength; the result is
       // divided by 1000 and cut to an int before being stored as "<n>px".
       if (fieldWidthString != null && (fieldWidthString.endsWith("in") || fieldWidthString.endsWith("cm")))
       {
          double d = XDODataUtility.convertLength(fieldWidthString)/1000.0;
           
          mFieldWidth =  (int)d;
          mFieldWidthString = String.valueOf(mFieldWidth) + "px";
       }
       else
       {
           // Falls back to 100 unless a whole number was found in front of the "p". For example,
           // "120px" gives 120, and a width with no "p" at all, such as "120", gives 100.
           Integer w = new Integer(100);
           if (lastInd >= 0)
           { 
               if (tmpStr != null && tmpStr.length() > 0)
               {
                   // Integer.valueOf throws NumberFormatException if the text before "p" is not an
                   // integer.
                   w = Integer.valueOf(tmpStr);
               }
           }

           mFieldWidth = w;
           mFieldWidthString = String.valueOf(mFieldWidth) + "px";
       }
       
   }
     
   public String getFieldWidthString()
   {
       return mFieldWidthString;
   }
     
   public int  getSubtotalWidth()
   {
       return mSubtotalWidth;
   }
   
   public String  getSubtotalWidthString()
   {
       return mSubtotalWidthString;
   }
   
   public int  getTotalWidth()
   {
       return mTotalWidth;
   }
   
   public String  getTotalWidthString()
   {
       return mTotalWidthString;
   }  
  
   public void setSubtotalWidth(int subtotalWidth)
   {
       // Keeps the int and its "px" string in step.
       mSubtotalWidth = subtotalWidth; 
       mSubtotalWidthString = String.valueOf(subtotalWidth) + "px";
   }
   
   public void setSubtotalWidthString(String subtotalWidthString)
   {
       mSubtotalWidthString = subtotalWidthString; 
       
       // The string must contain a "p" with an integer in front of it, as in "70px", which gives
       // 70. With no "p", substring(0, -1) throws StringIndexOutOfBoundsException. The string is
       // stored before it is parsed, so after a failure mSubtotalWidthString no longer matches
       // mSubtotalWidth.
       int lastInd = subtotalWidthString.lastIndexOf("p"); 
       Integer w = Integer.valueOf(subtotalWidthString.substring(0, lastInd)); 
       mSubtotalWidth = w; 
   }

   public void setTotalWidthString(String  totalWidthString)
   {
       mTotalWidthString = totalWidthString; 
       
       // Same rule as for subtotals: "100px" gives 100, a string with no "p" throws, and the
       // string is kept even when parsing fails.
       int lastInd = totalWidthString.lastIndexOf("p"); 
       Integer w = Integer.valueOf(totalWidthString.substring(0, lastInd)); 
       mTotalWidth = w; 
   }
   
   public void setTotalWidth(int totalWidth)
   {
       // Keeps the int and its "px" string in step.
       mTotalWidth = totalWidth; 
       mTotalWidthString = String.valueOf(totalWidth) + "px";
   }
      
   public void addSubtotalProperty(String key, String value)
   {
       // A "width" key also updates mSubtotalWidth, which keeps it in step with the map. An empty
       // value is replaced by mDefaultWidth, so the map then holds "75px" and the width becomes
       // 75. A non-empty width without a "p" throws, and then nothing is put in the map.
       if("width".equals(key))
       {
           if(value == null || value.length() == 0)
             value = mDefaultWidth;
           
           int lastInd = value.lastIndexOf("p");
           mSubtotalWidth = Integer.valueOf(value.substring(0, lastInd));
       }
       
       mSubtotalPropertyMap.put(key, value);
   }
   
   public void addTotalProperty(String key, String value)                                    
  {                                                                                   
      // Same rule as addSubtotalProperty, applied to mTotalWidth and mTotalPropertyMap.
      if("width".equals(key))                                                         
      {                                                                               
          if(value == null || value.length() == 0)                                    
            value = mDefaultWidth;                                                    
                                                                                      
          int lastInd = value.lastIndexOf("p");                                       
          mTotalWidth = Integer.valueOf(value.substring(0, lastInd));                 
      }                                                                               
                                                                                      
      mTotalPropertyMap.put(key, value);
  }  
  
   public void putMeasureCellProperty(String key, String value)
   {
       mMeasureCellPropertyMap.put(key, value);
   }
    
    public String getSubtotalProperty(String key)
    {
        return mSubtotalPropertyMap.get(key);
    }
        
    public String getGrandtotalProperty(String key)
    {
        return mTotalPropertyMap.get(key);
    }
    
    public Map<String, String>  getSubtotalPropertyMap()
    {
        return mSubtotalPropertyMap;
    }
    
    public Map<String, String>  getTotalPropertyMap()
    {
        return mTotalPropertyMap;
    }
    
    /**
     * Method: getMeasureCellPropertyMap
     * @RETURNS: Map: key is property name.
     * this is for getting cell properties for the measure( non group)
     * cell, like font-weight, font-size, top-margin, etc.
     * A text-decoration other than "none" from the data utility is added.
     **/
    public Map<String, String>  getMeasureCellPropertyMap()
   {    
       // This getter changes the map: a text-decoration other than "none" is copied in on each
       // call. Once copied it stays, even if the data utility later reports "none" or null.
       if(mDataUtility != null) {
           
           String textDecoration = mDataUtility.getProperty("text-decoration");
           if (textDecoration != null && !"none".equals(textDecoration))
                mMeasureCellPropertyMap.put("text-decoration", textDecoration);
       }
       return mMeasureCellPropertyMap;
   }
    
    
        
   /**
    * Method: to String
    * Prints the variables of this class.
    **/
    @Override
    public String toString()
    {
        // This is for diagnostics and prints the format map, the property maps and the width
        // fields.
        String formatInfo = mFormatMap.toString();

        return "Format Info: " + formatInfo + "\n"
                                        + "Cell Property Map: \n" + mMeasureCellPropertyMap + "\n"
                                        + "Sub-Total Property Map: \n" + mSubtotalPropertyMap + "\n"
                                        + "Grand-Total Property Map: \n " + mTotalPropertyMap + "\n"
                        + "\n mSelect:    " +  mSelect + "\n"
                        + "mFieldPath: " +  mFieldPath + "\n"
                        + "mFieldName: " +  mFieldName+ "\n"
                        + "Section Name: " +  mSectName + "\n"
                        + "mFieldType: " +  mFieldType + "\n"
                        + "mFuncName:  " +  mFuncName +  "\n"
                        + "mSortOrder: " + mSortOrder +  "\n"
                        + " mFieldWidth: " +  mFieldWidth +  "\n"
                        + " mFieldWidthString: " +  mFieldWidthString +  "\n"
                        + " mSubtotalWidth: " + mSubtotalWidth + "\n"
                        + " mSubtotalWidthString: " + mSubtotalWidthString + "\n"
                        + " mTotalWidth: " + mTotalWidth + "\n"
                        + " mTotalWidthString: " + mTotalWidthString + "\n"
                        + " mFormula: " + mFormula + "\n"
                        + " mLabel: " + mLabel;
    }

    /**
     * Method: isRealValuedFunctionField
     * Returns true if the formula node is set and is a real valued function.
     **/
    public  boolean isRealValuedFunctionField()
    {
        // Without a formula node this returns false, and XDOFormulaHelper is not consulted.
        return mFormulaNode != null ? XDOFormulaHelper.isRealValuedFunction(mFormulaNode):false;
    }
    

}
