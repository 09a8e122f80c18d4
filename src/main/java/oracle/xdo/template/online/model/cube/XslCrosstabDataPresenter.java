/*
 * Generates an XSL document that lays out a crosstab's data as a "Report" element holding
 * concatenated style text and a hypercube/tree-model element whose C0 (columns) and R0 (rows)
 * sections are filled by nested for-each and choose structures. generateXsl runs
 * makeDriverTemplate, which declares the context variables and calls generateDataCubeTemplate.
 * That method calls makeForEachNodeAtLevel recursively for each axis. Row leaves call
 * makeSingleRowForEachNodeAtColumnLevel to walk the column levels. attachMeasures then emits one
 * cell per measure, with sums or formula results, conditional-format choose chains and number or
 * date formatting. The emitted XSL variables (rowSetN, DN, cN, currCtxPathN, pathVar, exprVar,
 * val) must be declared before the XPaths that refer to them, which fixes the order of appends
 * throughout.
 */
package oracle.xdo.template.online.model.cube;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.xdo.template.online.common.XDOLoggerManager;
import oracle.xdo.template.online.model.api.TagDef;
import oracle.xdo.template.online.model.util.XDODataUtility;
import oracle.xdo.template.online.model.util.XDOFieldInfo;
import oracle.xdo.template.online.model.util.XDOFormulaHelper;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XslCrosstabDataPresenter extends XslCrosstabPresenter
{
    /**
     * Used by getPredict to warn when a conditional-format condition cannot be turned into an
     * XPath test.
     */
    protected static Logger sLog = XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");
    /**
     * Element name of the tree data container, set to "tree-model" by the constructor and returned
     * by getDataModelTag.
     */
    String mDataModelTag = "";

    /**
     * These counts are read once from the modeler in the constructor and bound every recursion and
     * loop below, so later changes to the modeler are not seen here.
     */
    int    m_ccnt                   = 0 ;
    int    m_rcnt                   = 0;
    int    m_mcnt                   = 0  ;


    /**
     * Both start at 0 and are added into the colspan and rowspan arithmetic in
     * makeForEachNodeAtLevel.
     */
    int cspan_offset = 0;
    int rspan_offset = 0;
    /**
     * Upper bound of the /dN steps that getParentRowPath appends; it comes from getRowLevelCount,
     * while m_rcnt comes from the row header style list, so the two can differ.
     */
    int m_rowPathDepth = 0;

    /**
     * Class-name prefixes. A measure cell gets the prefix plus its 1-based measure index, for
     * example "MSTR2", and the same string keys the conditional-format lookup in attachMeasures.
     */
    String mM = "M";
    String mML = "ML";
    String mMST = "MST";
    String mMSTR = "MSTR";
    String mMGT = "MGT";
    String mMGTR = "MGTR";
    String mMLST = "MLST";
    String mMLSTR = "MLSTR";
    String mMLGT = "MLGT";
    String mMLGTR = "MLGTR";
    String mR = "R";
    String mRT = "RT";
    String mC = "C";
    String mCT = "CT";
    Map<String, Integer> derivedFieldIndexMap = new HashMap<String, Integer>();

    /**
     * The superclass is given XML_DATA and is expected to have set mModeler before the counts
     * below are read from it.
     */
    public XslCrosstabDataPresenter(XslHypercubeModeler modeler)
    {
      super(modeler, XML_DATA);
      m_ccnt = mModeler.getColLevelCount();
      m_rowPathDepth = mModeler.getRowLevelCount();
      m_rcnt = mModeler.mRowHeaderStyle.size();
      m_mcnt = mModeler.getMeasureCount();
      mDataModelTag = "tree-model";
    }

    public String getDataModelTag()
    {
      return mDataModelTag;
    }


    /**
     * Appends the driver template to the XSL document being built and then returns that whole
     * document.
     */
    @Override
    public XMLDocument generateXsl(String matchName)
    {
        attachCrosstabTemplates(matchName);
        return getXslDocument();
    }

    @Override
    protected void attachCrosstabTemplates(String matchName)
    {
        makeDriverTemplate(matchName);
    }

    @Override
    protected Element makeDriverTemplate(String matchName)
    {
        // The superclass creates the driver template, and everything produced here hangs under its
        // "Report" child.
        Element tmp = super.makeDriverTemplate(matchName);
        Element root = createElement("Report");
        tmp.appendChild(root);
        Element style = createElement("style");
        root.appendChild(style);
        // Each map entry adds its key followed directly by its values, with no separator, so key k
        // with values v1, v2 contributes k+v1+v2. The entries must therefore carry their own
        // delimiters. Entries with an empty key or no values are skipped.
        Map<String, List<String>> prpMap = ((XslHypercubeModeler)mModeler).getStylePropertyMap();
        String str="";
        for(Map.Entry<String,List<String>> ent:prpMap.entrySet())
        {
          String k = ent.getKey();
          List<String> vList = ent.getValue();
          if(k==null||k.length()==0||vList==null||vList.size()==0)
            continue;
          str+=k;
          for(String v : ent.getValue())
            str+=v;
        }
        ((XMLElement) style).addText(str);

        Element cube =  createElement("hypercube");
        root.appendChild(cube);
        // The class "T" plus the model id lets the style text above be matched to this model's
        // container.
        Element treeData = createElement(mDataModelTag);
        String modelID =  ((XslHypercubeModeler)mModeler).getModelID();
        treeData.setAttribute("class","T"+ modelID);
        cube.appendChild(treeData);
        // The variables form a chain: model-context, then model, decoration and Measure, then the
        // two cube roots. Each select refers to an earlier variable, so they must be appended in
        // this order before any generated content.
        String mr0 =  "$model/" + TagDef.RCUBE[0] ;
        String cr0 =  "$model/"+ TagDef.CCUBE[0];
        String mctx = "$model-context";
        treeData.appendChild(createVariable("model-context","$crstbl/Crosstab"));
        treeData.appendChild(createVariable("model",
            mctx + "/tree-model"));
        treeData.appendChild(
            createVariable("decoration", mctx + "/tree-decoration"));
        treeData.appendChild(
            createVariable("Measure", "$decoration/measure-section"));
        treeData.appendChild(createVariable(TagDef.RCUBE[0], mr0));
        treeData.appendChild(createVariable(TagDef.CCUBE[0], cr0));

        // Adds the C0 and R0 sections after the variables so that their XPaths can use them.
        generateDataCubeTemplate(treeData);
        return tmp;
      }

    /**
     * Builds a column header cell: tag "d" is a plain leaf, "stc" a subtotal and "gtc" the grand
     * total. A label is added for every tag except "d", and a value for every tag except "gtc".
     * The mh child holds one measure heading per measure. For example, with m_mcnt 2 and tag "stc"
     * it gets v elements of class ML1 and ML2, which select
     * $Measure/label-decorator[1]/subtotal/label and [2]/subtotal/label.
     */
    private Element createAggregateColumns(String tag)
    {
      Element tc = createElement(tag);
      if (!tag.equals("d"))
      {

        XMLElement label = (XMLElement)createElement("label");
        // When subtotal columns are indented, the subtotal label is fixed text taken from the
        // "text" property of the first column-subtotal style, not the node's own label.
        if(((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent()){
          if(tag.equals("stc"))
          {
            Map<String ,String> propertyMap = ((XslCrosstabModeler)mCubeModeler).mColHeaderSubtotalStyle.get(0);
            String text = propertyMap.get("text");
            label.addText(text);
          }
          else
            label.appendChild(createValueOf("./label"));
        }
        else
           label.appendChild(createValueOf("./label"));

        tc.appendChild(label);
      }
      if (!tag.equals("gtc"))
      {
        Element v1 = createElement("v");
        v1.appendChild(createValueOf("./v"));
        tc.appendChild(v1);
      }
      XMLElement mh = (XMLElement)createElement("mh");
      tc.appendChild(mh);
      String decor = "/tile";
      if (tag.equals("gtc"))
      {
        decor = "/grandtotal";
      }
      else if (tag.equals("stc"))
      {
         decor = "/subtotal";
      }
      for (int i = 0; i < m_mcnt; i++) {
          Element v = createElement("v");
          v.setAttribute("class", mML + String.valueOf(i + 1));
          String sub = "[" + String.valueOf(i + 1) + "]";
          v.appendChild(createValueOf("$Measure/label-decorator" +
                                      sub + decor + "/label"));
          mh.appendChild(v);
      }
      return tc;
    }

    /**
     * A null mask returns sel unchanged. Otherwise sel is wrapped, so sel "$val" with mask "#,##0"
     * becomes xdoxslt:xdo_format_number($_XDOXSLTCTX, $val, '#,##0'). A non-null empty mask still
     * wraps.
     */
    private String getXDOFormatNumber(String sel,String mask)
    {
      String select = sel;
      if (mask != null)
          select = "xdoxslt:xdo_format_number($_XDOXSLTCTX, " + select + ", '" + mask + "')";

      return select;
    }

    /**
     * Same wrapping as getXDOFormatNumber, but with the date formatting extension function.
     */
    private String getXDOFormatDate(String sel,String mask)
    {
      String select = sel;
      if (mask != null)
          select = "xdoxslt:xdo_format_date($_XDOXSLTCTX, " + select + ", '" + mask + "')";

      return select;
    }

    /**
     * Generic form of the two methods above: the type string is spliced into the function name, so
     * "date" gives xdo_format_date.
     */
    private String getXDOFormattedField(String sel,String mask,String type)
    {
      String select = sel;
      if (mask != null)
          select = "xdoxslt:xdo_format_" + type + "($_XDOXSLTCTX, " + select + ", '" + mask + "')";

      return select;
    }

    /**
     * Generate Measures for Data Cube.
     * @param parent parent Element
     * @param dir data path
     * @param className Measure class name
     * @param measureCtxPath measure context path
     */
    private void attachMeasures(Element parent,String dir,String className,String measureCtxPath)
    {

       // Every index from 0 to m_mcnt-1 must be present in this map, because the getFuncName call
       // below is made on the looked-up value directly.
       Map<Integer,XDOFieldInfo> measureMap = mModeler.getMeasureFieldInfoMap();
       String modelInstancePath = ((XslHypercubeModeler)mModeler).mModelInstanceContextPath;
       for (int i = 0; i < m_mcnt; i++) {
         int k = i;
         XDOFieldInfo fldInfo = measureMap.get(new Integer(k));
         String func = measureMap.get(new Integer(k)).getFuncName();
         Element m = createElement("m");
         String sub = String.valueOf(k + 1);
         XMLElement formulaNode = fldInfo.getFormulaNode();
         String valVarName = "val";
         // condCell is the measure element itself. Formula variables, conditional styling and the
         // value-of all go into it, in that order.
         Element condCell = m, exprVar =null;
         // Formula measures compute their value into an XSL variable named val through the
         // evalExpr template. Only the source of the expression node depends on whether the
         // crosstab has any row or column levels.
         if(formulaNode != null){
           String exprSelect = "$exprVar/expr";

           if(m_rcnt + m_ccnt > 0)
           {
             // For a row and column grand total whose context variable ends in 0, the formula is
             // evaluated against the global node. Because the parameter itself is changed, the
             // suffix stays for later measures in this loop, and the endsWith check keeps it from
             // being added twice.
             if("MGTR".equals(className) && measureCtxPath.endsWith("0"))
                 measureCtxPath+="/global";
             Element expr0 = XDOFormulaHelper.evaluateFormulaExpression(mXslDoc,formulaNode,
                                                                        modelInstancePath,measureCtxPath,
                                                                        mCubeModeler.mModelInstanceContext.getFunctorIndexMap());
             exprVar = mXslTemplateFactory.createVariable("exprVar");
             exprVar.appendChild(expr0);
           }
           else
           {
             //get information from C0/d0/m
             //copy CSS information from there

             exprSelect = "$C0/d0/m["+(k+1)+"]/expr";
             //we need to copy CSS and displayText into current Measure's style
             Map<String,String> cssMap = mModeler.mMeasureStyle.get(k);
             // With no levels, the expression comes from the C0 section's own measure. Non-empty
             // CSS properties are copied into a sorted map, which gives a stable order, and
             // displayText becomes an attribute. The modeler's style entry is replaced by the
             // CSS-only map. For example, CSS entries a:1 and b:2 build ";a:1;b:2", and the
             // substring call drops the leading semicolon to give style "a:1;b:2".
             Map<String,String> styleMap = new TreeMap<String,String>();
             String key,val;
             for(Map.Entry<String,String> ent : cssMap.entrySet()){
               key = ent.getKey();
               val = ent.getValue();
               if(XDODataUtility.isCSSProperty(key)){
                 if(val!=null && val.length() >0)
                   styleMap.put(key,val);
               }
               else if("displayText".equals(key)){
                 m.setAttribute("displayText",val);
               }
             }

             mModeler.mMeasureStyle.put(k, styleMap) ;
             String cssText = "";
             for(Map.Entry<String,String> ent : styleMap.entrySet()){
               key = ent.getKey();
               val = ent.getValue();
               cssText+=(";"+key+":"+val);
             }
             if(cssText.length() >0)
               m.setAttribute("style",cssText.substring(1));

           }

           // exprVar is appended before val because the evalExpr call made by val selects
           // $exprVar/expr.
           Element callTemp = mXslTemplateFactory.createCallTemplate("evalExpr");
           callTemp.appendChild(mXslTemplateFactory.createWithParam("exprNode", exprSelect));
           Element val = mXslTemplateFactory.createVariable("val");
           val.appendChild(callTemp);
           if(exprVar!=null && condCell!=null)
              condCell.appendChild(exprVar);
           condCell.appendChild(val);

         }

         // Aggregation is always a sum over the bound nodes, because the function name read above
         // is replaced here. For example, dir "./" and measure 2 give select sum(./m[2]).
         func="sum";
         String bind = "m[" + sub + "]";
         String select = func + "(" + dir + bind +
                         ")";
         // Formula measures display the computed $val instead of the sum. All callers shown pass
         // context paths that begin with '$', so this branch is taken whenever a formula exists.
         if(formulaNode!=null && measureCtxPath!=null && measureCtxPath.charAt(0)=='$'){
           //formula and in global context
           select="$"+valVarName;
         }
         String formatStyle = fldInfo.getFormatStyle() ;
         String formatMask = fldInfo.getFormatter();
         if (className.equals(mMSTR))
           formatMask = fldInfo.getFormatter();
         // For example, className "MSTR" and measure 2 give "MSTR2", which is both the lookup key
         // for conditional formatting and the class attribute set below.
         String measureClass = className + sub;
         String varSelect = select;
         if (className.equals(mM)) {

           XMLElement condFormat = ((XslCrosstabModeler)mCubeModeler).
               getMeasureConditionalFormatMap().get(measureClass);
           // pathVar points at this measure's disjunction list in the decoration. It is appended
           // before the choose because the style attributes built by makeConditionalChoose select
           // $pathVar[n]/style.
           if (condFormat != null) {
             String parentPath = "$Measure/decorator[" + sub +
                                 "]/tile/conditionalFormatting/disjunction";
             Element parentPathVar = createXslVariable(
                 "pathVar", parentPath);
             m.appendChild(parentPathVar);
             applyConditionalFormatting(m, condFormat, "$pathVar", varSelect);
           }
         }
         else {

           XMLElement condFormat = ((XslCrosstabModeler)mCubeModeler).
               getMeasureConditionalFormatMap().get(measureClass);
           if (condFormat != null) {
             String parentPath = "$Measure/decorator[" + sub +
                                 "]/tile/conditionalFormatting/disjunction";
             Element parentPathVar = createXslVariable(
                 "pathVar", parentPath);
             m.appendChild(parentPathVar);
             applyConditionalFormatting(m, condFormat, "$pathVar", varSelect);
           }
         }
         // Formatting applies only when a format style is set. A date-typed field with a non-empty
         // mask uses the date formatter. Every other case uses the number formatter, which leaves
         // the select unchanged when the mask is null.
         if (formatStyle != null && formatStyle.length() > 0)
         {
             String fldPath = fldInfo.getFieldPath();
             Map<String,String> fldTypes = mModelMgr.getFieldTypeMap();
             String type = fldTypes.get(fldPath) ;
             if("date".equals(type)&& formatMask!=null && formatMask.length()>0)
               varSelect = getXDOFormatDate(varSelect, formatMask);
             else
               varSelect = getXDOFormatNumber(varSelect, formatMask);
         }

         // The value-of comes after any conditional choose, because that choose may emit an
         // xsl:attribute, and XSLT only adds attributes before an element's child content.
         condCell.appendChild(createXslElement("value-of", "select",
                                             varSelect));
         // When there are no row or column levels, the cell gets no class even though a class name
         // was passed.
         if (m_ccnt + m_rcnt > 0) {
           m.setAttribute("class", className + sub);
         }
         parent.appendChild(m);
       }
    }

    private void applyConditionalFormatting(Element m,XMLElement
                                            conditionFormat, String parentPath, String varSelect)
    {

      // Builds one nested choose chain from the disjunction children, starting at the first.
      // Nothing is appended when the first condition yields no predicate.
      NodeList disjuctions = conditionFormat.getChildrenByTagName("disjunction");
        Element ch = makeConditionalChoose(disjuctions, 0, parentPath,varSelect);
        if (ch != null) {
          m.appendChild(ch);
        }
    }

    /**
     * Builds an XPath boolean that compares the measure expression with the condition's first
     * value. Null is returned, with a warning, when there are no values, when the two-value range
     * form lacks a second value, or when the operator is not recognised.
     */
    private String getPredict(XMLElement condition, String measureVar)
    {
        String predict = null;
        String operator = condition.getAttribute("op").toLowerCase();
        NodeList vals = condition.getElementsByTagName("value");
        if (vals == null || vals.getLength() == 0) {
          sLog.warning("Crosstab interactive viewer: no values for this condition!");
          return null;
        }
        String val = ((XMLElement)vals.item(0)).getText();
        // Less-than tests are written with the operands swapped, so op "le", value 100 and measure
        // "$val" give "100 >= $val", which means the same as $val <= 100.
        if ("lt".equals(operator) || "le".equals(operator)) {
          String op = "lt".equals(operator) ? " > " : " >= ";
          predict = val + op + measureVar;
        }
        else if ("gt".equals(operator) || "ge".equals(operator)) {
          String op = "gt".equals(operator) ? " > " : " >= ";
          predict = measureVar + op + val;
        }
        else if ("ne".equals(operator)) {
          predict = measureVar + " != " + val;
        }
        else if ("eq".equals(operator)) {
          predict = measureVar + " = " + val;
        }
        else if ("bewteen".equals(operator)) {
          // The range form needs a non-empty second value. Values 10 and 20 give "$val >= 10 and
          // 20 > $val", so the upper bound is exclusive.
          XMLElement secondValue = vals.getLength() > 1 ? (XMLElement)vals.item(1) : null;
          String val2 = secondValue != null ? secondValue.getText() : null;
          if (val2 != null && val2.length() > 0) {
            predict = measureVar + " >= " + val + " and " + val2 + " > " +
                measureVar;
          }
          else
            sLog.warning("Crosstab interactive viewer: Second value for 'between' is missing!");
        }
        else
          sLog.warning("Unsupported conditional operator for crosstab interactive viewer: " + operator);
        return predict;
    }


      /**
       * Turns the condition at condIndex into a choose and nests the next condition in its
       * otherwise branch, so the first matching condition wins. A condition whose predicate is
       * null ends the chain, and it produces nothing for itself or any later condition.
       */
      private Element makeConditionalChoose(NodeList condList, int condIndex,
                                          String parentPath, String varSelect) {
      int len = condList.getLength();
      Element currWhen, currChoose, currChoose0, currOtherwise, firstWhen;
      currChoose = null;
      if (condIndex < len) {
        String predict = getPredict((XMLElement)condList.item(condIndex), varSelect);
        if (predict != null) {
          currChoose = createChoose();
          // The first when catches a value of 'NaN' and adds no style, so a value that is not a
          // number is never styled by the later tests. It always tests $val, whatever varSelect
          // is.
          firstWhen = createWhen("$val = 'NaN'");
          currChoose.appendChild(firstWhen);

          currWhen = createWhen(predict);
          currOtherwise = createOtherwise();
          currChoose.appendChild(currWhen);
          currChoose.appendChild(currOtherwise);
          // Condition n (0-based) takes its style from the (n+1)-th entry under parentPath. For
          // example, index 1 with "$pathVar" reads "$pathVar[2]/style".
          String path = parentPath + "[" + (condIndex + 1) + "]/style";
          currWhen.appendChild(createAttribute("style", path));

          if (condIndex < len - 1) {
            currChoose0 = makeConditionalChoose(condList, condIndex + 1,
                                                parentPath,varSelect);
            if (currChoose0 != null)
              currOtherwise.appendChild(currChoose0);
          }
        }
      }
      return currChoose;
    }

     /**
     * Create Data cell,
     * @return data cell Element
     */
    @Override
    Element createDataCell()
    {
      return null;
    }

    /**
    * Convert the length unit string.
     * @param w the unit string
     * @return the new unit string
     */
    @Override
    protected String convertLength(String w)
    {
      // we don't really use this
      return null;
    }


    /**
     * Emits the cells of one row node (rowLevel) by walking the column levels recursively. Level 0
     * iterates $C0/d0 and deeper levels iterate the relative dN children. At a column level with a
     * total label, a total cell holding the measures is emitted; otherwise the method recurses to
     * level+1. Below the last column level, the measures are attached directly.
     */
    Element makeSingleRowForEachNodeAtColumnLevel(String rowTag,int level, int rowLevel)
    {
         String dNode =  (level == 0)? "$C0/d0": "d"+String.valueOf(level);
         Element forEach = createForEach(dNode);
         // cN holds the current column value. It is only declared for real row and column levels,
         // and getParentRowPath and getParentColumnPath use it to filter the matching data nodes.
         if(rowLevel>0 && level>0)
         {
           Element ci =  createXslVariable("c"+String.valueOf(level),"./v");
          forEach.appendChild(ci);
         }

         String pathName = "currCtxPath" + String.valueOf(level) ;

         // Below the last column level the measure context depends on rowTag. For "std" it is the
         // row subtotal path, for "gtd" the current node, and otherwise a column path. For
         // example, rowLevel 2 and level 1 give selDir "$rowSet2/d3[./v=$c1]/", with the trailing
         // slash dropped for the variable.
         if(level >= m_ccnt)
         {//all measures
           if(rowTag.equals("std"))
           {
             String xpath = getParentRowPath(rowLevel,level);
             Element currCtxPath  = createXslVariable(pathName,xpath);
             forEach.appendChild(currCtxPath);
             attachMeasures(forEach,xpath+"/",mMSTR,"$" + pathName);
           }
           else if(rowTag.equals("gtd"))
           {
             Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),".");
             forEach.appendChild(currCtxPath);
             attachMeasures(forEach,"./",mMGTR,"$" + pathName);
           }
           else
           {
             String selDir = getParentColumnPath(rowLevel,level);
             Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),selDir.substring(0,selDir.length()-1));
             forEach.appendChild(currCtxPath);
             attachMeasures(forEach,selDir,mM,"$" + pathName) ;
           }
         }
         else
         {
            Element choose0 = createChoose();
            forEach.appendChild(choose0);
            Element when0 = createWhen("./label");
            String tcTag = (level == 0)? "gtc": "stc";
            Element tc = null;
            tc =  createElement(tcTag);
            if(level == 0)//grand total
            {
                if(rowTag.equals("gtd"))
                {
                   //grand total row and grand total column
                   Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),"../d0");
                   // insertBefore puts the context variable ahead of the choose, so it is in scope
                   // in both the when and the otherwise branch.
                   forEach.insertBefore(currCtxPath,choose0);
                   attachMeasures(tc,"../d0/",mMGTR,"$" + pathName);
                }
                else if(rowTag.equals("std"))
                {
                   String xpath =  getParentRowPath(rowLevel,level);
                   Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),xpath);
                   forEach.insertBefore(currCtxPath,choose0);

                   attachMeasures(tc,xpath + "/",mMGT,"$" + pathName);
                }
                else // we are in columns
                {
                  String xpath =  "$rowSet"+String.valueOf(rowLevel) ;
                  Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),xpath);
                  forEach.insertBefore(currCtxPath,choose0);
                  attachMeasures(tc,xpath + "/",mMGT,"$" + pathName);
                }

            }
            else //subtotal
            {
              // When the row side is the grand total, the subtotal context is the sibling column
              // node with the same value, for example "../d1[./v=$v]". Both variables live inside
              // the when, where the measures are attached.
              if(rowLevel == 0)
              {
                //the measure context for rows is grand total
                  Element v =  createXslVariable("v","./v");
                  String dn = "../"+"d"+String.valueOf(level)+"[./v=$v]";
                  when0.appendChild(v);

                  String ctxPath = "currCtxPath" + String.valueOf(level);
                  Element V =  createXslVariable(ctxPath,dn);
                  when0.appendChild(V);
                  attachMeasures(tc,"$"+ ctxPath + "/",mMGTR,"$" + pathName);

              }
              else if(rowLevel <m_rcnt)
              {
                String xpath = getParentRowPath(rowLevel,level);
                Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),xpath);
                forEach.insertBefore(currCtxPath,choose0);
                attachMeasures(tc, xpath + "/", mMSTR, "$" + pathName);
              }
              else
              { //in the column or corner
                // Remaining case: a detail row at a column subtotal, whose measures sum the column
                // path under $rowSet.
                if (tcTag.equals("stc"))
                {//column subtotals
                     String selDir = getParentColumnPath(rowLevel, level);
                     Element currCtxPath  = createXslVariable("currCtxPath" + String.valueOf(level),
                                                              selDir.substring(0, selDir.length() - 1));
                     forEach.insertBefore(currCtxPath, choose0);
                     attachMeasures(tc, selDir, mMST, "$" + pathName);
                }
              }

            }
            when0.appendChild(tc);
            choose0.appendChild(when0);

            Element ot0 = createOtherwise();
            choose0.appendChild(ot0);

            if(level < m_ccnt )
            {
              ot0.appendChild(makeSingleRowForEachNodeAtColumnLevel(rowTag,level + 1,rowLevel));
            }
          }
          return forEach;
        }

    /**
     * Declares rowSetN as the current node and DN as its sibling dN nodes before the subtotal
     * entry. The entry's measure paths are built by getParentRowPath as "$DN[./v=$rowSetN/v]", so
     * both variables must come first.
     */
    private void applyStdEntry(Element target,Element stdEntry,int level)
    {
              String subscript = String.valueOf(level);
              Element v1 =  createXslVariable("rowSet"+subscript,".");
              Element v2 =  createXslVariable("D"+subscript,"../d"+subscript);
              target.appendChild(v1);
              target.appendChild(v2);
              target.appendChild(stdEntry) ;
    }


    /**
     * make for-each statement for node in level.
     * @param level level
     * @param isRow is row (or column)
     * @return Element the driver template Element
     */
    Element makeForEachNodeAtLevel(int level,boolean isRow) {
     // Returns null when there are no row or column levels; generateDataCubeTemplate then attaches
     // global measures instead.
     if(m_rcnt + m_ccnt==0) return null;
     String sectName = (isRow)?  "$R":"$C";
     String dNode = (level == 0) ? sectName+"0/d0" : "d" +
                        String.valueOf(level);
     Element forEach = createForEach(dNode);
     Map<Integer,XDOFieldInfo>  fldInfoMap  = (isRow)? mModeler.mRowFieldInfoMap: mModeler.mColFieldInfoMap;
     if (isRow)
     {
       // Row levels at or beyond m_rcnt are detail rows. Each one emits a d cell of class RN with
       // its value, followed by a tr holding the column walk for row tag "d".
       if(level>=m_rcnt && m_rcnt >0)
       {
           //generate measure only
           forEach.appendChild(createXslVariable("rowSet" + String.valueOf(level), "."));
           Element d = createElement("d");
           forEach.appendChild(d);
           Element v = createElement("v");
           String selectPath = "./v";
           if(level>0)
           {
             // The formatter comes from the field info of level-1. Date and number types with a
             // non-empty formatter are wrapped in the matching extension function, and other types
             // show ./v as it is.
             XDOFieldInfo fInfo = fldInfoMap.get(level-1);
             String ty = fInfo.getFieldType();
             String fmt = fInfo.getFormatter();
             if(fmt!=null && fmt.length()>0)
             {
               if("date".equals(ty))
                  selectPath = "xdoxslt:xdo_format_date($_XDOXSLTCTX, ./v, '"+fmt+"')";
               else if("number".equals(ty))
                  selectPath = "xdoxslt:xdo_format_number($_XDOXSLTCTX, ./v, '"+fmt+"')";
               //todo add other categories;
             }
           }
           v.appendChild(createValueOf(selectPath));
           d.appendChild(v);
           d.setAttribute("class","R"+String.valueOf(level));
           Element tr = createElement("tr");
           d.appendChild(tr);
           Element row = makeSingleRowForEachNodeAtColumnLevel("d",0,level);
           tr.appendChild(row);
       }
       else
       {
         Element choose0 = createChoose();
         forEach.appendChild(choose0);
         Element when0 = null ;
         if(level>0 && ((XslCrosstabModeler)mCubeModeler).isSubtotalRowIndent())
           when0 = createWhen("./indent");
         else
           when0 = createWhen("./label");

         String tdEntryTag = (level == 0)? "gtd": "std";
         Element tdEntry = createElement(tdEntryTag);
         Element lbl =  createElement("label");
         if("std".equals(tdEntryTag) && ((XslCrosstabModeler)mCubeModeler).isSubtotalRowIndent()
            && !((XslCrosstabModeler)mCubeModeler).isSubtotalRowBeforeIndent())
           lbl.appendChild(createValueOf("./subtotalLabel"));
         else
           lbl.appendChild(createValueOf("./label"));
          boolean  bNeedTotalRowLabel  = ((XslCrosstabModeler)mCubeModeler).bNeedTotalRowLabel;
//hack
bNeedTotalRowLabel = true;
          if(!"gtd".equals(tdEntryTag) || bNeedTotalRowLabel)
            tdEntry.appendChild(lbl);

         if(level > 0){
           // Subtotal label width: for example, m_rcnt 3 and level 1 give 3, or 2 when
           // bRowSubtotalIndent is set. A width of 1 gets no colspan attribute.
           int cspan = m_rcnt - level + cspan_offset + 1;
           if(cspan >1)
           {
             cspan = (bRowSubtotalIndent)? (cspan -1):   cspan ;
             tdEntry.setAttribute("colspan",String.valueOf(cspan));
           }
           Element v0 =  createElement("v");
           v0.appendChild(createValueOf("./v"));
           tdEntry.appendChild(v0);
           tdEntry.setAttribute("class","RT"+String.valueOf(level));
         }
         else{
           // The grand total row label spans all m_rcnt row header columns.
           tdEntry.setAttribute("colspan",String.valueOf(m_rcnt));
           tdEntry.setAttribute("class","RL");
         }
         Element tr = createElement("tr");
         tdEntry.appendChild(tr);

         Element row = makeSingleRowForEachNodeAtColumnLevel(tdEntryTag,0,level);
         tr.appendChild(row);
         //write subtotal, there is no subtotal at the first level
         if(level >0 && !((XslCrosstabModeler)mCubeModeler).isSubtotalRowIndent())
           applyStdEntry(when0,tdEntry,level);
         if(level == 0 && "gtd".equals(tdEntryTag))
           when0.appendChild(tdEntry) ;

         choose0.appendChild(when0);
         // When m_rcnt is 0 no otherwise branch is added, so only the grand total row is emitted
         // on this axis.
         if (level < m_rcnt) {
           String dTag = (level == 0)? "d0": "d";
           Element ot0 = createOtherwise();
           choose0.appendChild(ot0);
           Element d =  createElement(dTag);
           ot0.appendChild(d);
           String cspan = "count($Measure/decorator)";
           if (level > 0) {
             // The rowspan counts the level-m_rcnt descendants. For example, m_rcnt 3 gives
             // count(.//d3), and indent mode adds 1 for the extra subtotal line.
             String rspan = "count(.//d" + String.valueOf(m_rcnt) + ")";
             rspan = (bRowSubtotalIndent)?  "1+"+   rspan:  rspan ;
             Element cspanAttr = createAttribute("rowspan", rspan);
             d.appendChild(cspanAttr);
             Element v = createElement("v");
             if(level == 0 || level == m_rcnt || !((XslCrosstabModeler)mCubeModeler).isSubtotalRowBeforeOutline())
               v.appendChild(createValueOf("./v"));
             d.appendChild(v);
             d.setAttribute("class", "R" + String.valueOf(level));
           }
           Element nextDim = makeForEachNodeAtLevel(level + 1,isRow);
           // In indent mode the subtotal entry comes before the child rows when the before-indent
           // option is set, and after them otherwise.
           if(level!=0 && ((XslCrosstabModeler)mCubeModeler).isSubtotalRowIndent()){
             if(((XslCrosstabModeler)mCubeModeler).isSubtotalRowBeforeIndent())
             {
               applyStdEntry(d,tdEntry,level);
               d.appendChild(nextDim);
             }
             else
             {
               d.appendChild(nextDim);
               applyStdEntry(d,tdEntry,level);
           }
         }
           else
             d.appendChild(nextDim);
          }
        }
     }
     else if (level == m_ccnt)// dimension of last level
     {
        // The last column level gets a leaf header spanning all measures. With no column levels
        // this header is the grand total, with class CL.
        String dTag = (m_ccnt == 0)? "gtc": "d";
        Element dend = createAggregateColumns(dTag);
        dend.setAttribute("colspan", String.valueOf(m_mcnt));
        String sub = (m_ccnt == 0)? "L": String.valueOf(level);
        dend.setAttribute("class", "C" + sub);
        forEach.appendChild(dend);
     }
     else {
        //build a choice
        //check if need a gt here;
        Element choose0 = createChoose();
        // Upper column levels: the when branch holds the total header and the otherwise branch
        // holds a d header whose children come from the next level.
        forEach.appendChild(choose0);
        Element when0 = null ;
        if(level >0 &&((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent())
          when0 = createWhen("./indent");
        else
          when0 = createWhen("./label");
        Element tc =null;

        String tcTag = (level == 0)? "gtc": "stc";
        tc = createAggregateColumns(tcTag);
        tc.setAttribute("colspan", String.valueOf(m_mcnt));
        if (m_ccnt > 1) {
          int offset = (((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent())? 1: 0;
          // For example, m_ccnt 3 and level 1 give rowspan 3, or 2 with subtotal column indent. At
          // level 0 the value is set again just below as m_ccnt.
          int rspan = (level == 0)? m_ccnt: (m_ccnt - level + 1 - rspan_offset-offset);
          if(rspan >1)
          tc.setAttribute("rowspan", String.valueOf(rspan));
        }

        if (level == 0) {
          tc.setAttribute("rowspan", String.valueOf(m_ccnt));
          tc.setAttribute("colspan", String.valueOf(m_mcnt));
          tc.setAttribute("class", "CL");

        }
        else {
          tc.setAttribute("class", "CT"+String.valueOf(level));
        }
        if(!(((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent()) || level ==0)
        when0.appendChild(tc);

        choose0.appendChild(when0);
        Element ot0 = createOtherwise();
        choose0.appendChild(ot0);
        String dTag = (level == 0)? "d0": "d";
        Element d = createElement(dTag);
        ot0.appendChild(d);
        Element v = createElement("v");

        if(level > 0)
        {
          // The header spans every leaf column times the number of measure decorators. For
          // example, 4 level-3 nodes and 2 decorators give count(.//d3)*count($Measure/decorator)
          // = 8, and indent mode gives (1+4)*2 = 10 to include the subtotal column.
          String cnt = "1";
          if(((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent())
            cnt = "(1+count(.//d" +String.valueOf(m_ccnt) + "))*count($Measure/decorator)";
          else
            cnt = "count(.//d" +String.valueOf(m_ccnt) + ")*count($Measure/decorator)";
          Element cspanAttr = createAttribute("colspan",cnt);
          d.appendChild(cspanAttr);
          d.setAttribute("class","C" + String.valueOf(level));
        }


        if(level == 0 || level == m_ccnt ||!((XslCrosstabModeler)mCubeModeler).isSubtotalColumnBeforeOutline())
         v.appendChild(createValueOf("./v"));
        d.appendChild(v);

        Element forEachNode = makeForEachNodeAtLevel(level+1,isRow) ;
        // In indent mode the subtotal header follows the child columns when the after-indent
        // option is set, and precedes them otherwise.
        if(((XslCrosstabModeler)mCubeModeler).isSubtotalColumnIndent())
        {
          if(((XslCrosstabModeler)mCubeModeler).isSubtotalColumnAfterIndent())
          {
            d.appendChild(forEachNode) ;
            if(level>0)
               d.appendChild(tc) ;
          }
          else{
            if(level>0)
               d.appendChild(tc);
            d.appendChild(forEachNode);
          }
        }
        else
          d.appendChild(forEachNode);

         //todo work for measure row
     }
     return forEach;
    }

    /**
     * Builds the path from the row subtotal down to m_rowPathDepth. Levels above m_rcnt that fall
     * within the current column levels are filtered by their cN value. For example, rowLevel 1,
     * colLevel 1, m_rcnt 2 and depth 3 give "$D1[./v=$rowSet1/v]/d2/d3[./v=$c1]".
     */
    private String getParentRowPath(int rowLevel, int colLevel)
    {
      String sub = String.valueOf(rowLevel);
      String xPath = "$D" + sub +
                     "[./v=$rowSet" + sub + "/v]";
      int startIndex = rowLevel + 1;
      for (int i = startIndex; i <= m_rowPathDepth; i++) {
        if (i <= colLevel + m_rcnt && i > m_rcnt) //within row range
        {
          xPath = xPath + "/d" + String.valueOf(i) +
                  "[./v=$c" + String.valueOf(i - m_rcnt) + "]";

        }
        else
          xPath = xPath + "/d" + String.valueOf(i);
      }

      return xPath;
    }

    /**
     * Builds the path from the current row node through colLevel column steps, numbered from
     * rowLevel+1. For example, rowLevel 2 and colLevel 2 give "$rowSet2/d3[./v=$c1]/d4[./v=$c2]/".
     * The trailing slash is kept, so callers can append m[n].
     */
    private String getParentColumnPath(int rowLevel, int colLevel)
    {
      String selDir = "$rowSet" + String.valueOf(rowLevel) + "/";
      int subInd = rowLevel + 1;
      String str = "";
      for (int j = 0; j < colLevel; j++) {
        str = str + "d" + String.valueOf(subInd) +
              "[./v=$c" + String.valueOf(j + 1) + "]/";
        subInd++;
      }
      selDir = selDir + str;
      return selDir;

    }


    /**
     * The C0 section is appended before R0. With no levels, C0 gets the global measures summed
     * from $C0/d0/global/ and R0 stays empty.
     */
    void generateDataCubeTemplate(Element treeData)
    {
     Element csect = createElement("C0");
     treeData.appendChild(csect);
     Element colLoop  = makeForEachNodeAtLevel(0,false);
      if(colLoop != null)
      csect.appendChild(colLoop);
      else
      {
        String ctxName = "$ctxSet";
        attachMeasures(csect,"$C0/d0/global/","MGT",ctxName + "/m[1]");
      }
     Element rsect = createElement("R0");
     treeData.appendChild(rsect);
     Element rowLoop = makeForEachNodeAtLevel(0,true);
     if(rowLoop != null)
      rsect.appendChild(rowLoop);
    }

}
