package oracle.xdo.template.online.dms.service.xpt;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.formula.impl.ExpressionHandlerImpl;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**************************************************************************
 * 
 * This class holds all the information provided in a microtemplate binding
 *      for calculated measure or row drill fields which or formula based
 * 
 *
 **************************************************************************/
public class XPTFormulaBinding implements IData
{

    protected Set<String> mFieldPaths = new TreeSet<String>();

    protected TYPE mType = TYPE.STRING;

    protected BusinessContext mBusinessContext = null;

    IValueExpression mValueExpression = null;
    
    Expression mExpression = null;

    boolean bRenderInteger = false;

    boolean bIsSimpleAggregation = false;

    String mBindingSelect = null;

    String mBindingSortOrder = null;

    boolean bIsFunctor = false;

    FUNC_TYPE mFunc_Type = null;

    boolean bIsFieldBinding = false;

    XMLElement mXptFormula = null;

    String mFormulaName = "formulaName";

    private static int sFormulaCount = 0;

    BindingInfo mBindingInfo = null;

    Map<String, BindingInfo> mBindingInfoMap = null;

    // description, title, label
    String mBindingFieldLabel = null;
    
    /**
     * When computing charts , if the measure field is a functor the series is rotated to a dimension.
     * This applies to rows or columns. The user could decide to apply a running SUM to this
     * row or column dimension. This needs special computation while rendering calc column cells 
     */
    boolean bHasRunningTotal = false;

    // true when the formula is a constant literal
    private boolean bIsLiteral = false;

    ExpressionHandler mExpressionHandler = null;
    public ExpressionHandler getExpressionHandler()
    {
        return mExpressionHandler;
    }

    public boolean isLiteral()
    {
        return bIsLiteral;
    }

    private void setBindingInfo(XMLElement bindingContainer)
    {
        XMLElement binding = bindingContainer;
        String tag = binding.getTagName();
        if (!tag.equals("binding"))
        {
            // When the container is not itself a binding element, the binding is looked up among
            // its children. The result may be null, which is handled below.
            binding = DMSXmlUtil.getFirstChildByTagName("binding",
                                                                      bindingContainer);
        }
       
        // row and column headers get an expression handler for their formula
        Element xptFormula = DMSXmlUtil.getFirstElementByTagName("formula", bindingContainer);
                // Only RowHeader and ColumnHeader containers get a handler at this point. The
                // constructor may later replace it if the new formula engine is in use.
                if(xptFormula != null && (tag.equals("RowHeader") || tag.equals("ColumnHeader")))
                {
                    try
                    {
                        mExpressionHandler =
                                mBusinessContext.createExpressionHandler((XMLElement)xptFormula);
                    }
                    catch (FormulaException e)
                    {
                        e.printStackTrace();
                    }
                }
        if (binding == null)
        {
            // if datatable or dimension or chart, some of the bindings are empty,
            // we still need to know the formula
            if (tag.equals("DataTableColumn") || tag.equals("cell") ||
                tag.equals("MeasureItem"))
            {
                List<XMLElement> formulaFields =
                    DMSXmlUtil.getXMLElementsByTagName("field",
                                                       bindingContainer);
                updateBindingInfoMap(formulaFields);

                // not measures, no aggregation is allowed for dataframe
                // so we will use the sort/priority and the field binding
                if (tag.equals("DataTableColumn"))
                {
                    // also use the sort order 
                    XMLElement df = DMSXmlUtil.getChildrenByTagName("DataTableField",
                                                                    bindingContainer)
                                                                     .get(0);
                    // its assumed that we know sort order only for DTM column binding
                    String fldID = df.getText();
                    String sortOrder = df.getAttribute("sortOrder");
                    String pri = df.getAttribute("sortPriority");
                    // A missing, empty, zero or negative priority falls back to 1000. This sorts
                    // after any explicit positive priority, assuming lower numbers come first. A
                    // non-numeric value throws NumberFormatException.
                    int sortPriority = 1000; // not a fine level of sorting priority
                    if (pri != null && pri.length() > 0)
                    {
                        sortPriority = Integer.valueOf(pri);
                        if (sortPriority <= 0)
                            sortPriority = 1000;
                    }
                    mBindingInfo = new BindingInfo(fldID, sortOrder, sortPriority);
                }
            }
        }
        else
        {
            String bindingSelect = binding.getAttribute("select");
            String bindingSortOrder = binding.getAttribute("sortOrder");
            String bindingSortPriority = binding.getAttribute("sortPriority");
            mBindingFieldLabel = binding.getAttribute("label");
            int sortPriority = 1000; // not a fine level of sorting priority
            if (bindingSortPriority != null && bindingSortPriority.length() > 0)
            {
                sortPriority = Integer.valueOf(bindingSortPriority);
                if (sortPriority <= 0)
                    sortPriority = 1000;
            }

            // chart dimension has sort info
            mBindingInfo = new BindingInfo(bindingSelect, bindingSortOrder, sortPriority);
        }
    }

    public boolean hasBindingFieldLabel()
    {
        return mBindingFieldLabel != null && mBindingFieldLabel.length() > 0;
    }

    public String getBindingFieldLabel()
    {
        return mBindingFieldLabel;
    }

    void updateBindingInfoMap(XMLElement field)
    {
        if (mBindingInfoMap == null)
            mBindingInfoMap = new TreeMap<String, BindingInfo>();

        String fldTxt = field.getText();
        if (fldTxt != null && fldTxt.length() > 0)
        {
            // we don't knwo the field priority and sort type
            // but we know the index of this field in the formula xml
            // the sooner its present the more important this field in this calculation
            BindingInfo bnd = new BindingInfo(fldTxt, null, 0);
            // Fields are keyed by their text, so a field repeated in the formula keeps a single
            // entry and the last put wins. Empty field text is skipped.
            mBindingInfoMap.put(fldTxt, bnd);
        }
    }

    void updateBindingInfoMap(List<XMLElement> fields)
    {
        if (fields == null || fields.size() <= 0)
            return;

        for (XMLElement field : fields)
        {
            updateBindingInfoMap(field);
        }
    }

    /**
     * The first field in the formula 
     * @return
     */
    public String firstBindingField()
    {
        // Falls back to the binding select when no field paths were collected. The result can then
        // be null.
        return mFieldPaths != null && mFieldPaths.size() > 0 ? mFieldPaths.iterator().next() :
               mBindingSelect;
    }

    /**
     * @param xptFormulaBindingContainer The
     *          <template:binding select="MT_Order_Count" sortOrder="ASC"
     *          sortPriority="1"/>
     *  OR 
     *  <template:binding sortOrder="DSC" sortPriority="0">
      <template:formula>
        <function name="sum">
          <parameter>
            <field>/PlanningStudy/Tasks/Financial/MTDLabor</field>
          </parameter>
        </function>
      </template:formula>
    </template:binding>
    *
    * OR 
     * <cell k="measure" mn="BandVariance" ...>
    * <DTMViewSortItem  sortOrder="asc" .. 
    * Ex DVT dt_table
    * 
    *
     * @param businessContext
     */
    public XPTFormulaBinding(XMLElement xptFormulaBindingContainer,
                             BusinessContext businessContext,
                             String formulaName)
    {
        if (formulaName != null && formulaName.length() > 0)
        {
            mFormulaName = formulaName;
        }

        // Appends a counter shared by every instance, so two bindings given the same name still
        // get distinct names, such as "sales_1" and "sales_2". The counter is a plain static int
        // with no synchronization.
        mFormulaName += "_" + (++sFormulaCount);

        mBusinessContext = businessContext;

        // the parser knows the sort order of the field used in this measure/row
        // set the currentrent dataIndex so that if there are more than one field
        // within this fomrula we know what is this fields sortorder
        setBindingInfo(xptFormulaBindingContainer);

        String tag = xptFormulaBindingContainer.getTagName();
        Map<String, TYPE> fieldTypes = businessContext.getFieldTypes();
        if (tag.equals("binding"))
        {
            // Xsl DT_Table_x tags contain all the entire binding information
            // ex <template:binding select="/PropertyId" sortOrder="ASC" sortPriority="0"/>
            // inside it can contain a formula
            NodeList formulaList =
                xptFormulaBindingContainer.getChildrenByTagName("formula");

            if (formulaList != null && formulaList.getLength() > 0)
            {
                mXptFormula = (XMLElement)formulaList.item(0);
            }
        }
        else
        {
            // else it a <cell k="measure" mn="BandVariance" ...> or
            // <DTMViewSortItem  ..> tag 
            NodeList formulaList =
                xptFormulaBindingContainer.getChildrenByTagName("formula");
            if (formulaList != null && formulaList.getLength() > 0)
            {
                mXptFormula = (XMLElement)formulaList.item(0);
            }

            
        }

        if (mXptFormula != null)
        {
           NodeList functionList = mXptFormula.getChildrenByTagName("function");
            // bIsFunctor looks only at direct function children of the formula element, not at
            // nested ones.
            bIsFunctor = functionList != null && functionList.getLength() > 0;

           String runningTotalFlag =  mXptFormula.getAttribute("runningTotal");
           // Only the exact lowercase string "true" turns on running totals.
           if("true".equals(runningTotalFlag))
           {
               bHasRunningTotal = true;
           }
            

            // getElementsByTagName searches all descendants, so fields nested inside functions are
            // included too.
            NodeList flds = mXptFormula.getElementsByTagName("field"); // get all the fields used
            if (flds != null && flds.getLength() > 0)
            {
                for (int j = 0; j < flds.getLength(); j++)
                {
                    String fieldPath = ((XMLElement)flds.item(j)).getText();
                    if (fieldPath != null && fieldPath.startsWith("/"))
                    {
                        mFieldPaths.add(fieldPath);
                    }
                }
                // mFieldPaths is a TreeSet, so the "first" field is the alphabetically smallest
                // path, not the first one in document order. Only paths starting with "/" are
                // collected.
                mType = fieldTypes.get(firstBindingField());
            }
            else if (mBindingInfo != null)
            {
                
                mType = fieldTypes.get(mBindingInfo.getBindingSelect());
            }
            else
            {
                // not a field, its a literal binding
                // ex <template:formula><template:literal type="number"
                // format="1,000">1005</template:literal></template:formula>
                mType = TYPE.STRING; // default
            }

            if (!mBusinessContext.useNewFormula())
            {
                if (bIsFunctor)
                {

                    XMLElement functor = (XMLElement)functionList.item(0);
                    mFunc_Type = XPTExpression.getFuncType(functor);
                    mValueExpression = createFunctorFormula(functor);

                    bIsSimpleAggregation =
                            mFunc_Type == FUNC_TYPE.COUNT || mFunc_Type == FUNC_TYPE.COUNT_DISTINCT ||
                            mFunc_Type == FUNC_TYPE.SUM || mFunc_Type == FUNC_TYPE.MAX ||
                            mFunc_Type == FUNC_TYPE.MIN;
                    // Special fix for simple aggregation functions obtained from
                    // Calculated members
                    // see <template:binding select="Sales_Qty" label="Col 007"
                    // type="measure" ver="b" mver="b" dname="Sales Qty" >
                    //          <template:formula>
                    //            <template:function name="sum">
                    //              <template:parameter>
                    //                <template:field>/OrderEntry/SalesQty</template:field>
                    //              </template:parameter>
                    //           </template:function>
                    //          </template:formula>
                    // </template:binding>
                    // the select="<someId>" can also be used to determine whether
                    // the
                    // simple aggregation
                    if (bIsSimpleAggregation && !mFieldPaths.isEmpty())
                    {
                        // Uses the first absolute field path. A simple aggregation over a literal
                        // or a relative field leaves mFieldPaths empty, and the select stays unset.
                        mBindingSelect = mFieldPaths.iterator().next();
                    }

                    // Keep integersas its. Always render calculations like count
                    // as integers eg 12.0 sales or double clicking MT_Order_Count
                    // show 4000.00
                    // Case 1 : When its a count or (sum/max, min of integer) then show
                    // Case 2 : sum of a double column should go as double value
                    if (mFunc_Type == FUNC_TYPE.COUNT || mFunc_Type == FUNC_TYPE.COUNT_DISTINCT ||
                        ((mFunc_Type == FUNC_TYPE.SUM || mFunc_Type == FUNC_TYPE.MAX ||
                          mFunc_Type == FUNC_TYPE.MIN) &&
                         (mType == TYPE.INTEGER || mType == TYPE.LONG || mType == TYPE.BOOLEAN))

                        )
                    {
                        bRenderInteger = true;
                    }

                }
                else
                {

                    NodeList childflds =
                        mXptFormula.getChildrenByTagName("field"); // get all the fields used
                    if (childflds != null && childflds.getLength() > 0)
                    {
                        bIsFieldBinding = true;

                        // a formula holding just a field is a plain field binding
                        XMLElement dataField =
                            (XMLElement)childflds.item(0);
                        mBindingSelect = dataField.getText();
                        // This replaces the type found above with the type of the first direct
                        // child field, which may differ from the alphabetically first nested path.
                        mType = fieldTypes.get(mBindingSelect);

                        FUNC_TYPE funcType = FUNC_TYPE.FIELD;
                        mValueExpression =
                                new XPTUnaryExpression(funcType, mType, mType, formulaName, firstBindingField());
                    }
                    else
                    {
                        NodeList literals =
                            mXptFormula.getChildrenByTagName("literal");
                        if (literals != null && literals.getLength() > 0)
                        {
                            XMLElement literal = (XMLElement)literals.item(0);
                            mValueExpression = createLiteralExpression(literal);
                            mFunc_Type = FUNC_TYPE.CONSTANT;
                            // createLiteralExpression has already set mType from the literal's
                            // type attribute.
                            bIsLiteral = true;
                        }
                    }

                }
            }
            else 
            {
                // new formula engine 
                if (!isPositionFunction(mXptFormula))
                {
                    try
                    {

                        
                        mExpressionHandler = mBusinessContext.createExpressionHandler(mXptFormula);
                        ((ExpressionHandlerImpl)mExpressionHandler).setExpressionLabel(mBindingFieldLabel);
                        mExpression = mExpressionHandler.getExpression();
                        bIsLiteral = mExpression.isConstant(); 
                        if(mExpression.isFunctionExpression())
                        {
                            if(mExpression.isAggregation() && ((AggregateFunctionExpression)mExpression).isSimple()) 
                            {
                                bIsSimpleAggregation = true;
                                // As in the older path, the select stays unset when no absolute
                                // field path was collected.
                                if (!mFieldPaths.isEmpty())
                                    mBindingSelect = mFieldPaths.iterator().next();
                                
                                // Keep integersas its. Always render calculations like count
                                // as integers eg 12.0 sales or double clicking MT_Order_Count
                                // show 4000.00
                                                                  

                                if (mExpression.getTokenType() == Token.TYPE.COUNT || mExpression.getTokenType() == Token.TYPE.COUNTD)
                                {
                                    bRenderInteger = true;
                                }
                            }
                        }
                        else if(mExpression.isTerminal() && !mExpression.isConstant()) 
                        {
                            bIsFieldBinding = true;
                            mBindingSelect = mExpression.getTerminalValue();
                        }
                      
                    }
                    catch (FormulaException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    mFormulaName = "position";
                }

            }

        }
        else
        {
            // if there is no formula,
            // there the binding uses an existing data column/field>
            
            // if it was intialized above. NEVER OVERRRIDE it
            if (mBindingSelect == null && mBindingInfo != null)
            {
                mBindingSelect = mBindingInfo.getBindingSelect();
            }
            
            // If neither the binding nor the formula gives a select, this adds null to a TreeSet,
            // which throws NullPointerException.
            mFieldPaths.add(mBindingSelect);
            bIsFieldBinding = true;
            if(mBusinessContext.useNewFormula())
            {
                try
                {
                    mExpressionHandler = mBusinessContext.createExpressionHandler(mBindingSelect);
                    mExpression = mExpressionHandler.getExpression();
                }
                catch (FormulaException e)
                { 
                    e.printStackTrace();
                }
            }
        }

       
    }
    
    private boolean isPositionFunction(XMLElement formula)
    {
        // Only the first function element found in the formula is checked. Getting its name
        // attribute assumes the attribute is present, so the equals call never sees null.
        Element elem = DMSXmlUtil.getFirstElementByTagName("function", formula);
        if(elem != null && elem.getAttribute("name").equals("position"))
            return true;
        return false;

    }


    public Expression getExpression()
    {
        return mExpression;
    }

    public boolean isSimpleAggregation()
    {
        return bIsSimpleAggregation;
    }

    public boolean hasRunningTotal()
    {
        return bHasRunningTotal;
    }

    public BindingInfo getBindingInfo()
    {
        return mBindingInfo;
    }

    public IValueExpression getValueExpression()
    {
        return mValueExpression;
    }

    public String getFormulaName()
    {
        return mFormulaName;
    }

    public String getBindingSelect()
    {
        return mBindingSelect;
    }

    private IValueExpression createLiteralExpression(XMLElement literal)
    {
        // The literal's declared type overwrites the binding-wide mType. This changes the type
        // used by expressions built after this point.
        mType = XSL2TYPE.get(literal.getAttribute("type"));
        return new XPTValueHolder(mType, mType, literal.getText());
    }

    private IValueExpression createFunctorFormula(XMLElement functor)
    {
        return createExpression(functor, mFormulaName);
    }

    private IValueExpression createBinaryExpression(XMLElement functor,
                                                    String formulaName)
    {
        IValueExpression valueExpression = null;

        NodeList params =
            functor.getChildrenByTagName("parameter");

        // <template:binding select="Type" label="Type" type="measure" ver="b"
        // mver="b"
        // dname="Type">
        //                <template:formula>
        //                  <template:function name="greaterThan">
        //                    <template:parameter>
        //                      <template:function name="sum">
        //                        <template:parameter>
        //                          <template:function name="size">
        //                            <template:parameter>
        //                              <template:field>/Characteristics/MT_Order_Count</template:field>
        //                            </template:parameter>
        //                          </template:function>
        //                        </template:parameter>
        //                      </template:function>
        //                    </template:parameter>
        //                    <template:parameter>
        //                      <template:literal type="number"
        //                                        format="1,000">1000</template:literal>
        //                    </template:parameter>
        //                  </template:function>
        //                </template:formula>
        //              </template:binding>
        // there is always 2 paramerters for all binary expressions
        XMLElement lhsParam = (XMLElement)params.item(0);
        XMLElement rhsParam = (XMLElement)params.item(1);

        IValueExpression lhsExpr =
            createParameterValueExpression(lhsParam, formulaName);
        IValueExpression rhsExpr =
            createParameterValueExpression(rhsParam, formulaName);

        FUNC_TYPE funcType = XPTExpression.getFuncType(functor);

        valueExpression =
                new XPTBinaryExpression(funcType, mType, TYPE.DOUBLE, lhsExpr, rhsExpr,
                                        formulaName);
        return valueExpression;
    }

    private IValueExpression createParameterValueExpression(XMLElement param,
                                                          String formulaName)
    {
        IValueExpression valueExpression = null;
        XMLElement operand = getParameterOperand(param);
        // getParameterOperand returns null for a parameter with no element child, so this line
        // would throw NullPointerException. An operand that is not a literal, field or function
        // yields null.
        if (operand.getTagName().equals("literal"))
        {
            valueExpression = createLiteralExpression(operand);
        }
        else if (operand.getTagName().equals("field"))
        {
            String arg = operand.getText();
            valueExpression =
                    new XPTUnaryExpression(FUNC_TYPE.FIELD, mType, TYPE.DOUBLE,
                                           formulaName, arg);
        }
        else if (operand.getTagName().equals("function"))
        {
            valueExpression = createExpression(operand, formulaName);
        }

        return valueExpression;
    }
    
 
    /**
     * getUnaryFunctorArgument - we expect there to be only 1 field tag there
     * ie <function name="sum">
     *  <parameter>
     *      <field>/PlanningStudy/Tasks/Financial/MTDLabor</field>
     *  </parameter>
     * </function>
     * in the above function,there is only 1 parameter.
     *
     * if there was more than one argument , we will get spel error and wont
     * reach here
     *
     * For aggregation function, the arugument on which the function is calculated
     * must be a single field.
     * @param functor
     * @return
     */
    String getUnaryFunctorArgument(XMLElement functor)
    {
        XMLElement fieldElem = DMSXmlUtil.getFirstChildByTagName("field", functor); 
        return fieldElem.getText(); 
    }

    private IValueExpression createExpression(XMLElement functor,
                                              String formulaName)
    {
        // like a recursive method
        
        String functionName = functor.getAttribute("name");
        if("position".equals(functionName))
        {
            mFormulaName = functionName;
            return null;
        }
         
        if (XPTExpression.isUnary(functor))
        {
            FUNC_TYPE funcType = XPTExpression.getFuncType(functor.getAttribute("name"));
            // Count and distinct count produce INTEGER. Every other unary function produces
            // DOUBLE.
            TYPE resType = funcType != FUNC_TYPE.COUNT && funcType != FUNC_TYPE.COUNT_DISTINCT ?
                           TYPE.DOUBLE : TYPE.INTEGER;
            String argPath = getUnaryFunctorArgument(functor);
  
            // Every branch also stores its result in mValueExpression. In nested calls, the
            // outermost call assigns last, so the root expression is what remains.
            mValueExpression =
                    new XPTUnaryExpression(funcType, mType, resType, formulaName, argPath);
        }
        else
        {

            mValueExpression = createBinaryExpression(functor, formulaName);

        }

        return mValueExpression;
    }

    /**
     * Returns the first element child of a parameter.
     * @param param
     * @return <parameter>
     *  <literal type="number" format="1,000">700</literal>
     * </parameter>
     * 
     * OR 
     * 
     * <parameter>
     *  <field>Sales.Discount</field>
     * </parameter>
     */
    private static XMLElement getParameterOperand(XMLElement param)
    {
        NodeList li = param.getChildNodes();
        XMLElement operand = null;
        if (li != null)
        {
            for (int i = 0; i < li.getLength(); i++)
            {
                if (li.item(i) instanceof Element)
                {
                    operand = (XMLElement)li.item(i);
                    break;
                }
            }
        }
        return operand;

    }

 
    public IValueExpression evaluate(Map<String, Object> bindingValues)
    {

           // This uses only the older expression. It is null when the new formula engine is in use
           // or when nothing was built.
           return mValueExpression.evaluate(bindingValues);
     
    }

    public Set<String> getUsedDataFields()
    {
        return mFieldPaths;
    }

    public boolean isFunctor()
    {
        return bIsFunctor;
    }

    public boolean isFieldBinding()
    {
        return bIsFieldBinding;
    }

    public TYPE getType()
    {
        
        // Under the new engine the expression's data type takes priority. NUMBER is mapped to
        // DOUBLE, and any type not listed falls back to STRING.
        if(mBusinessContext.useNewFormula() && mExpressionHandler != null)
        {
            Expression expr = mExpressionHandler.getExpression();
            ExpressionContext.DATA_TYPE ty = expr.getDataType();
            switch(ty)
            {
                case DATE : 
                    return TYPE.DATE;
                case DOUBLE : 
                    return TYPE.DOUBLE;
                case NUMBER : 
                    return TYPE.DOUBLE;
                case INTEGER : 
                    return TYPE.INTEGER;
                case LONG : 
                    return TYPE.LONG;
                default : 
                    return TYPE.STRING;
                    
            }
        }
        
        if (bIsFunctor)
        {
            // A functor with no expression, for example a position function, reports INTEGER.
            return mValueExpression == null ?
                   TYPE.INTEGER : mValueExpression.getResultType();
        }
        
        return mType;
    }

    /**
     * @return the mFunc_Type
     */
    public FUNC_TYPE getFuncType()
    {
        return mFunc_Type;
    }


    /**
     * Position in View Definition for this field
     * @param viewFieldIndex
     */
    public void setViewFieldIndex(int viewFieldIndex)
    {
        // This requires mBindingInfo to be non-null. It can be null when a container with no
        // binding is not a DataTableColumn, cell or MeasureItem.
        mBindingInfo.setViewFieldIndex(viewFieldIndex);
    }

    public int getViewFieldIndex()
    {
       return mBindingInfo.getViewFieldIndex();
    }

    public boolean renderInteger()
    {
        return bRenderInteger;
    }

}
