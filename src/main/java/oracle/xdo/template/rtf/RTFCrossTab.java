/*
 * Generates an XSLT fragment that builds a crosstab at transform time. Its inputs are a data
 * XPath, lists of row fields, column fields and measures, and an aggregate function name. The
 * constructor parses these lists into field and sort objects. createCrossTab then uses one
 * document, held in mDoc and shared by every element-building helper, to emit nested
 * for-each-group, variable, copy-of and value-of elements. Run as XSLT, these produce grouped
 * labels, aggregated measures and span counters. replaceCrosstabWithXSL swaps a crosstab
 * processing instruction in template text for the printed fragment, and main wraps the fragment in
 * a full stylesheet and runs it over an XML file.
 */
package oracle.xdo.template.rtf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XSLTWrapper;
import oracle.xdo.template.rtf.util.RCTExpressionParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One instance holds one crosstab definition. mDoc is assigned on each createCrossTab call, and
 * all helpers, including those of the inner classes, create nodes in it.
 */
public class RTFCrossTab
  implements XSLFOConstants
{
  private static final String FO_NAMESPACE    = "http://www.w3.org/1999/XSL/Format";
  private static final String XSL_NAMESPACE   = "http://www.w3.org/1999/XSL/Transform";
  private static final String XDOFO_NAMESPACE = "http://xmlns.oracle.com/oxp/fo/extensions";
  private static final String ORAXDK_NAMESPACE= "http://www.oracle.com/XSL/Transform/java/";
  private static final String XDOXSLT_NAMESPACE="http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions";
  
  /**
   * Names of the generated elements and variables. R and C with a number mark row and column
   * levels, where 0 is the root and 1 the first field. M and T hold measure values, CS and RS hold
   * spans, H holds labels and N suffixes row index elements. CG names the variable holding the
   * data rows, and colTree the variable holding the built column tree.
   */
  private static final String CROSSTAB_TREE = "cttree";
  private static final String ROW_S         = "R";
  private static final String COL_S         = "C";
  private static final String MEASURE_S     = "M";
  private static final String TOTAL_S       = "T";
  private static final String COL_SPAN      = "CS";
  private static final String ROW_SPAN      = "RS";
  private static final String LABEL_S       = "H";
  private static final String INDEXNUM_S    = "N";
  private static final String COL_VAR_NAME  = "colTree";
  private static final String CG = "CG";
  
  /**
   * XPath selecting the data rows; it becomes the select of the CG variable.
   */
  private String           mDataStr;
  private XMLDocument      mDoc;
  private String []        mMeasures;
  private FieldData []     mCols;
  private FieldData []     mRows;
  /**
   * Aggregate function name, inserted verbatim before an XPath argument, as in sum(...); the
   * constructor defaults it to "sum" when null or empty.
   */
  private String           mAggrerate;
  
  public RTFCrossTab(String dataStr, String rowNames, String colNames, String measureNames, String aggrerate)
  {
    mDataStr    = dataStr;
    mAggrerate  = aggrerate;
    if (mAggrerate == null ||
        mAggrerate.length() <= 0)
      mAggrerate = "sum";
    
    mCols       = getFieldsFromString(colNames);    
    mRows       = getFieldsFromString(rowNames);
    // measureNames must be non-null, because StringTokenizer throws NullPointerException on a null
    // string.
    mMeasures   = convertNamesToArray(measureNames);
  }

  /**
   * Returns null when doc is null. The order matters: CG is declared first so later selects can
   * reference $CG, and colTree must exist before the row tree, whose cells iterate $colTree//C1.
   * The copy-of outputs the column headers once, and M0 holds the grand totals.
   */
  public final Element createCrossTab(XMLDocument doc)
  {
    Element   root = null;    
    mDoc = doc;
    
    if (mDoc!=null)
    {
      root = mDoc.createElement(CROSSTAB_TREE);
      
      Element dataRoot = createXslVar(CG, mDataStr);
      root.appendChild(dataRoot);
      
      Element colTree = createXslVar(COL_VAR_NAME, null);
      root.appendChild(colTree);
      
      colTree.appendChild(createColumnTree(mCols));
        
      Element copyColTree = createCopyOf("$" + COL_VAR_NAME);
      root.appendChild(copyColTree);  
      
      appendRootMeasures(root);
      
      Element rowTree = createRowTree(mRows);
      root.appendChild(rowTree);
    }
    
    return root;
  }
  
  /**
   * Splits on commas and trims each piece, so "Sales, Profit" gives {"Sales","Profit"};
   * StringTokenizer returns no empty token between consecutive commas.
   */
  private static final String [] convertNamesToArray(String names)
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(names, ",");
    while (st.hasMoreTokens())
      v.addElement(st.nextToken().trim());
    
    return (String [])v.toArray(new String[v.size()]);
  }
  
  /**
   * Tokens up to a comma belong to one field. The first token names it, and any later ones are
   * passed to addSort as sort specifications.
   */
  private final FieldData[] getFieldsFromString(String src)
  {
    Vector arr = new Vector();
    
    RCTExpressionParser ep = new RCTExpressionParser(src);
    String token;
    
    FieldData fd = null;
    
    while ((token=ep.getNextToken())!=null)
    {
      if (fd==null)
      {
        fd = new FieldData(token);
        arr.addElement(fd);
      }
      else
        fd.addSort(token);

      // Clearing fd makes the next token start a new field.
      if (ep.isNextTokenComma())
        fd = null;
    }
    
    return (FieldData[])arr.toArray(new FieldData[arr.size()]);
  }
  
  private Element createColumnTree(FieldData [] cols)
  {
    // C0 is only a wrapper; the level-1 for-each-group goes inside it.
    Element   colRoot = mDoc.createElement(COL_S + "0");
    
    appendColumnSubTree(colRoot, cols, 0);
    
    return colRoot;
  }
  
  private Element createRowTree(FieldData [] rows)
  {
    Element   rowRoot = mDoc.createElement(ROW_S + "0");
    
    appendRowSubTree(rowRoot, rows, 0);

    return rowRoot;
  }
  
  /**
   * Nests one for-each-group per row field, recursing by level. Level 0 groups $CG and deeper
   * levels regroup current-group(). Each group emits an Rn element holding a counter reset, the
   * label H, the group totals T1..Tn, the cells for all columns, and then either leaf bookkeeping
   * or the next level plus RS. With rows Country,Region, each R1 (Country) contains R2 (Region)
   * elements.
   */
  private void appendRowSubTree(Element rowTree, FieldData [] rows, int level)
  {
    if (rows.length==0)
      return;
    
    boolean isLeafNode = (level==rows.length-1);
    String rowIdx = ROW_S + String.valueOf(level + 1);
    String selectStr = null;
    
    String rowName = rows[level].getFieldName();
    
    if (level==0)
      selectStr = "$" + CG;
    else
      selectStr = "current-group()";
    
    Element forEachGroup = createForEachGroup(selectStr, rows[level]);
    rowTree.appendChild(forEachGroup);
    
    Element rr = mDoc.createElement(rowIdx);
    forEachGroup.appendChild(rr);
    
    // <xsl:value-of select="xdoxslt:set_variable($_XDOCTX,'R1', 0)">
    Element vc = createInitVarCounter(rowIdx);
    rr.appendChild(vc);
    
    // <xsl:for-each-group select="$CG" group-by="./Country">
    // <R1>
    //   <H><xsl:value-of select="current-group()[1]/Country"/></H>
    Element h = createValueOf(LABEL_S, "current-group()[1]/" + rowName);
    rr.appendChild(h);

    // measure
    appendColMeasures(rr, false);

    // Emits one cell per column combination for this row group, starting at the first column
    // level.
    Element rrcc = createRowColTree(level, 0);
    rr.appendChild(rrcc);

    if (isLeafNode)
    {
      // <xslt:value-of select="xdoxslt:set_variable($_XDOCTX,'Rxx',xdoxslt:get_variable($_XDOCTX,'Rxx') + 1)>
      for ( int i=1; i<=rows.length; i++ )
        rr.appendChild(createAddNumVarCounter(ROW_S + String.valueOf(i), 1));
      
      // <Rxn><xslt:value-of select="xdoxslt:get_variable($_XDOCTX,'Rxx')</Rxn>
      for ( int i=1; i<rows.length; i++ )
        rr.appendChild(createGetVarCounter(ROW_S + String.valueOf(i) + INDEXNUM_S, ROW_S + String.valueOf(i)));            
    }
    else
    {
      // <Rx> ... 
      appendRowSubTree(rr, rows, level + 1);

      // <RS><xslt:value-of select="xdoxslt:get_variable($_XDOCTX,'Rx')</RS>
      Element rowSpan = createGetVarCounter(ROW_SPAN, rowIdx);
      rr.appendChild(rowSpan);                
    }
  }
  
  // Create all target columns under a row
  private Element createRowColTree(int rowLevel, int colLevel)
  {
    // Each iteration copies the current column node into variable Cn so label and measure filters
    // can refer to it. At column level 0 the cells come from $colTree; deeper levels search the
    // parent iteration's variable. For rowLevel 0 and colLevel 1 the element is R1C2 and the
    // select is $C1//C2.
    String selectStr = null;
    String colIdx = COL_S + String.valueOf(colLevel + 1);
    String rowIdx = ROW_S + String.valueOf(rowLevel + 1);
    if (colLevel == 0)
      selectStr = "$" + COL_VAR_NAME + "//" + colIdx;
    else
      selectStr = "$" + COL_S + String.valueOf(colLevel) + "//" + colIdx;
    
    Element forEach = createForEach(selectStr);
    
    Element rrcc = mDoc.createElement(rowIdx + colIdx);
    forEach.appendChild(rrcc);
    
//    <xsl:variable name="C1">
//      <xsl:copy-of select="."/>
//    </xsl:variable>
    Element xslCVar = createXslVar(colIdx, null);
    xslCVar.appendChild(createCopyOf("."));
    rrcc.appendChild(xslCVar);
    
//    <H><xsl:value-of select="$C1/C1/H"/></H>     
    rrcc.appendChild(createValueOf(LABEL_S, "$" + colIdx +  "/" + 
                                   colIdx + "/" + LABEL_S));     
    
    // measure, R0C1//C1 model, so pass relative column index
    appendRowMeasures(rrcc, rowLevel, colLevel);
    
    // Recurses until every column field has a level, so each cell nests the cells of the next
    // column field.
    if (colLevel+1 < mCols.length)
    {
      // next column level
      Element child = createRowColTree(rowLevel, colLevel + 1);
      rrcc.appendChild(child);
    }
    
    return forEach;
  }
  
  /**
   * Mirrors appendRowSubTree for columns. Leaves add the measure count rather than 1, so CS counts
   * measure cells. With 2 measures and a Year holding 4 Quarters, the Year's CS is 8.
   */
  private void appendColumnSubTree(Element colTree, FieldData [] cols, int level)
  {
    if (cols.length <= 0)
      return;
    
    boolean isLeafNode = (level==cols.length-1);
    String colIdx = COL_S + String.valueOf(level + 1); 
    String selectStr = null;
    
    String colName = cols[level].getFieldName();
    
    if (level==0)
      selectStr = "$" + CG;
    else
      selectStr = "current-group()";
    
    Element forEachGroup = createForEachGroup(selectStr, cols[level]);
    colTree.appendChild(forEachGroup);
    
    // <C1 ...>
    Element cc = mDoc.createElement(colIdx);
    forEachGroup.appendChild(cc);

    // <xsl:value-of select="xdoxslt:set_variable($_XDOCTX,'C1', 0)">
    Element vc = createInitVarCounter(colIdx);
    cc.appendChild(vc);
    
    // <xsl:for-each-group select="$CG" group-by="./Year">    
    // <H><xsl:value-of select="current-group()[1]/Year"/></H>
    Element h = createValueOf(LABEL_S, "current-group()[1]/" + colName);
    cc.appendChild(h);
    
    // measure
    appendColMeasures(cc, false);
    
    if (isLeafNode)
    {
      // <xslt:value-of select="xdoxslt:set_variable($_XDOCTX,'Cxx',xdoxslt:get_variable($_XDOCTX,'Cxx') + 1)>
      for ( int i=1; i<=cols.length; i++ )
        cc.appendChild(createAddNumVarCounter(COL_S + String.valueOf(i), mMeasures.length));
    }
    else
    {
      // <C1> 
      appendColumnSubTree(cc, cols, level+1);
      
      // <CSx><xslt:value-of select="xdoxslt:get_variable($_XDOCTX,'Cxx')</CSx>
      Element colSpan = createGetVarCounter(COL_SPAN, colIdx);
      cc.appendChild(colSpan);
    }
  }
  
  /**
   * M0 holds one Mi per measure, with a literal label H and a grand total T over all rows. The
   * predicate skips empty values, giving for example sum($CG//Sales[text()!='']).
   */
  private final void appendRootMeasures(Element root)
  {
    // create mx as MEASURE_S
    Element m0 = mDoc.createElement(MEASURE_S + "0");
    root.appendChild(m0);

    for (int i=1; i<=mMeasures.length; i++)
    {
      // create mx as MEASURE_S
      Element mm = mDoc.createElement(MEASURE_S + i);

      // create measure label
      Element h = mDoc.createElement(LABEL_S);
      Node hText = mDoc.createTextNode(mMeasures[i-1]);
      h.appendChild(hText);
      mm.appendChild(h);

      // create measure total
      Element tot = createValueOf(TOTAL_S, mAggrerate + "(" + "$" + CG + "//" + mMeasures[i-1] + "[text()!='']" + 
        ")");
      mm.appendChild(tot);           
      
      m0.appendChild(mm);
    }    
  }
  
  /**
   * Emits one element per measure, named M or T plus a 1-based index depending on the flag.
   * Callers here pass false, giving T1..Tn, each aggregating the current group, as in
   * sum(current-group()/Sales[text()!='']).
   */
  private final void appendColMeasures(Element cc, boolean isLeafNode)
  {
    String preStr = MEASURE_S;
    if (!isLeafNode)
      preStr = TOTAL_S;
    
    for (int i=0; i<mMeasures.length; i++)
    {
      // create mx as MEASURE_S
      String measureIdx = preStr + String.valueOf(i+1);
      Element m = createValueOf(measureIdx, mAggrerate + "(" + "current-group()/" + mMeasures[i] + "[text()!='']" + 
        ")");
      cc.appendChild(m);
    }
  }

    // Measure is under R0C#//C# model, so passed realtive column index
  private final void appendRowMeasures(Element rr, int rowLevel, int colLevel)
  {
    // With no column fields this adds nothing.
    if (mCols.length <= 0)
      return;
    
    // Values are named M only in cells at both the deepest row and deepest column level; all
    // others are totals named T.
    boolean isLeafNode = (rowLevel==mRows.length-1&&colLevel==mCols.length-1);
    String preStr = TOTAL_S;
    if (isLeafNode)
      preStr = MEASURE_S;

    String selStr = "";
    // create selStr from col defination
    for (int i=0; i<=colLevel; i++)  
    {
      String cIdx = COL_S + String.valueOf(i+1);
      if (i>0)
        selStr += " and ";
      
      selStr += "./" + mCols[i].getFieldName() + "=$" + cIdx + "/" +
        cIdx + "/" + LABEL_S ;
    }
    
    for (int i=0; i<mMeasures.length; i++)
    {
      // create mx as MEASURE_S
      String measureIdx = preStr + String.valueOf(i + 1);
      // Filters the current row group to rows belonging to this column cell, then aggregates the
      // non-empty measure values.
      Element m = createValueOf(measureIdx, mAggrerate
              + "(current-group()["
              + selStr
              + "]/" + mMeasures[i] + "[text()!=''])");
      rr.appendChild(m);
    }
  }
  
  // <xsl:value-of select="xdoxslt:set_variable($_XDOCTX,'R1', 0)"/>
  private final Element createInitVarCounter(String name)
  {
    // Depends on a $_XDOCTX variable or parameter being in scope in the stylesheet, as main
    // declares.
    String selectStr = 
      "xdoxslt:set_variable($_XDOCTX,'" + name + "', 0)";
    
    Element elmValOf = FOTemplate.createXSLElement(mDoc, "value-of");
    elmValOf.setAttribute("select", selectStr);
    
    return elmValOf;
  }
  
  // <xsl:value-of select="xdoxslt:set_variable($_XDOCTX,'R1', xdoxslt:get_variable($_XDOCTX,'R1') + 1)"/>
  private final Element createAddNumVarCounter(String name, int num)
  {
    // num is appended as a literal, so num 2 gives "... get_variable($_XDOCTX,'C1') + 2)".
    String selectStr = 
      "xdoxslt:set_variable($_XDOCTX,'" + name + "', " + 
      "xdoxslt" + ":get_variable($_XDOCTX,'" + name + "') + " +
      String.valueOf(num) + ")";
    
    Element elmValOf = FOTemplate.createXSLElement(mDoc, "value-of");
    elmValOf.setAttribute("select", selectStr);
    
    return elmValOf;
  }
  
  // <R1N><xslt:value-of select="xdoxslt:get_variable($_XDOCTX,'R1')</R1N>
  private final Element createGetVarCounter(String elmName, String varName)
  {
    // Wraps the counter's current value in an element named elmName, as in RS or R1N.
    Element elm = mDoc.createElement(elmName);
    
    String selectStr = 
            "xdoxslt:get_variable($_XDOCTX,'" + varName + "')";
    
    Element elmValOf = FOTemplate.createXSLElement(mDoc, "value-of");
    elmValOf.setAttribute("select", selectStr);
    
    elm.appendChild(elmValOf);

    return elm;
  }
  
  private final Element createForEachGroup(String selectStr, String grpByStr)
  {
    Element forEachGrp = FOTemplate.createXSLElement(mDoc, "for-each-group");
    
    // A null select falls back to regrouping the current group.
    if (selectStr==null)
        selectStr = "current-group()";
    
    forEachGrp.setAttribute("select", selectStr);
    forEachGrp.setAttribute("group-by", grpByStr);
    
    return forEachGrp;
  }
  
  private final Element createForEachGroup(String selectStr, FieldData fld)
  {
    Element forEachGrp = FOTemplate.createXSLElement(mDoc, "for-each-group");
    SortData [] sortDt = fld.getSortData();
    
    if (selectStr==null)
        selectStr = "current-group()";
    
    forEachGrp.setAttribute("select", selectStr);
    // Groups by the child element named by the field; sort elements are appended in the order they
    // were parsed.
    forEachGrp.setAttribute("group-by", "./" + fld.getFieldName());
    
    for (int i=0; i<sortDt.length; i++)
    {
      forEachGrp.appendChild(sortDt[i].getSortElement());
    }
    
    return forEachGrp;
  }
  
  private final Element createForEach(String selectStr)
  {
    Element forEach = FOTemplate.createXSLElement(mDoc, "for-each");
    forEach.setAttribute("select", selectStr);
    
    return forEach;
  }
  
  private final Element createValueOf(String elmName, String selectStr)
  {
    // Putting value-of inside a named element makes the result appear as <elmName>value</elmName>
    // in the output tree.
    Element elm = mDoc.createElement(elmName); 
    
    Element valueOfElm = FOTemplate.createXSLElement(mDoc, "value-of");
    valueOfElm.setAttribute("select", selectStr);

    elm.appendChild(valueOfElm);
    
    return elm;
  }
  
  private final Element createXslVar(String varName, String selectStr)
  {
    Element xslVar = FOTemplate.createXSLElement(mDoc, "variable");
    xslVar.setAttribute("name", varName);
    // Without a select, the variable's value comes from the children appended later, as for
    // colTree and Cn.
    if (selectStr!=null)
      xslVar.setAttribute("select", selectStr);
    
    return xslVar;
  }
  
  private final Element createCopyOf(String selectStr)
  {
    Element copyOf = FOTemplate.createXSLElement(mDoc, "copy-of");
    copyOf.setAttribute("select", selectStr);
    
    return copyOf;
  }
  
  class FieldData
  {
    String     mFldName;
    Vector     mSortArr = new Vector();
    
    public FieldData(String src)
    {
      // The stored name has quotes and parentheses removed by the parser.
      mFldName = RCTExpressionParser.removeQuoteParenthesis(src);
    }
    
    public void addSort(String src)
    {
      // Only specifications starting with "{" are kept; anything else is logged at level 5 and
      // dropped.
      if (src.startsWith("{"))
      {
        SortData sd = new SortData(src, mFldName);
        mSortArr.addElement(sd);
      }
      else
        Logger.log("RTFCrossTab: Invalid sort data '" + src + "'.", 5);      
    }
    
    public String getFieldName()
    {
      return mFldName;
    }
    
    public SortData[] getSortData()
    {
      // Returns a new array on each call.
      return (SortData[])mSortArr.toArray(new SortData[mSortArr.size()]);
    }
  }
  
  class SortData
  {
    String     mSelectStr;
    char       mOrder;
    char       mType;
    
    public SortData(String src, String grpByName)
    {
      // The first token is the sort select expression; later tokens of the form o=X or t=X set
      // order and type from the first character after "=".
      RCTExpressionParser ep = new RCTExpressionParser(src);
      String token;
      
      if ((token=ep.getNextToken())!=null)
      {
          mSelectStr = RCTExpressionParser.removeQuoteParenthesis(token);

          // An empty select sorts on the grouping field itself, so field Country gives
          // "./Country".
          if (mSelectStr.trim().length()==0)
            mSelectStr = "./" + grpByName;

          while ((token=ep.getNextToken())!=null)
          {
              if (token.startsWith("o=") && token.length()>2)
                mOrder = token.charAt(2);
              else if (token.startsWith("t=") && token.length()>2)
                mType  = token.charAt(2);
              else
                Logger.log("RTFCrossTab: Invalid sort token='" + token + "' in '" + src + "'.", 5);
          }          
      }
    }
    
    public Element getSortElement()
    {
      Element sort = FOTemplate.createXSLElement(mDoc, "sort");
      sort.setAttribute("select", mSelectStr);
      
      // Attributes are added only for recognized letters; otherwise they are omitted and the XSLT
      // defaults, ascending order and text type, apply.
      switch(mOrder)
      {
        case 'A':
        case 'a':
          sort.setAttribute("order", "ascending");
          break;

        case 'D':
        case 'd':
          sort.setAttribute("order", "descending");
          break;
      }
      
      switch(mType)
      {
        case 'N':
        case 'n':
          sort.setAttribute("data-type", "number");
          break;

        case 'T':
        case 't':
          sort.setAttribute("data-type", "text");
          break;
      }      
      
      return sort;
    }
  }
 
  /**
   * Splits src at each delimiter and passes every piece through removeQuoteParenthesis. The
   * remainder after the last delimiter is always added, so "a;b;" yields three pieces; null or
   * empty input gives an empty array.
   */
  private static String [] getTokens(String src, char delimeter)
  {
    Vector result=new Vector(10);

    if (src!=null&&src.length()>0)
    {
      Vector level = new Vector();
      char  ch;
      int   from = 0;
      String s;

      for (int i=0; i<src.length(); i++)
      {
        ch = src.charAt(i);

        if (ch==delimeter&&level.size()<=0)
        {
          s = src.substring(from, i);
          result.addElement(RCTExpressionParser.removeQuoteParenthesis(s));
          from = i+1;
        }
        else if (ch==(char)39) // a '
        {
          if (level.size()>0&&"'".equals(level.lastElement()))
          {
            level.removeElementAt(level.size()-1);
          }

        }
        else if (ch==(char)34) // a "
        {
          if (level.size()>0&&"\"".equals(level.lastElement()))
            level.removeElementAt(level.size()-1);
        }
      }

      s = src.substring(from);
      result.addElement(RCTExpressionParser.removeQuoteParenthesis(s));
    }
    else
      return new String[0];

    return (String [])result.toArray(new String[result.size()]);    
  }
  
  private static void runXsl(String xmlFileName, String xslFileName, String outFileName)
  {
    BufferedInputStream xmlFile = null;
    BufferedInputStream xslFile = null;
    BufferedOutputStream outFile = null;
    
    Properties baseProp = new  Properties();
    File currDir = new File(".");
    String  currDirPath = ".";
    
    try
    {
      // If the canonical path fails, the temp dir stays ".".
      currDirPath = currDir.getCanonicalPath();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    baseProp.setProperty("xslt-xdoparser", "true");
    baseProp.setProperty("xslt-scalable", "true");
    baseProp.setProperty("xslt-runtime-optimization", "false");
    baseProp.setProperty("system-temp-dir", currDirPath);
    
    // Passes the properties above to the XSLT wrapper, with the current directory as its temp dir.
    XSLTWrapper xslt = new XSLTWrapper(baseProp);
    
    try
    {
      xmlFile = new BufferedInputStream(new FileInputStream(xmlFileName));
      xslFile = new BufferedInputStream(new FileInputStream(xslFileName));
      outFile = new BufferedOutputStream(new FileOutputStream(outFileName));
      
      Logger.log("Rendered XML output to: " + outFileName, 1);
      xslt.transform(xmlFile, xslFile, outFile);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Each stream is closed in its own try so one failure does not stop the others from closing.
      try { if (xmlFile != null) xmlFile.close(); } catch (Exception ex) {}
      try { if (xslFile != null) xslFile.close(); } catch (Exception ex) {}
      try { if (outFile != null) outFile.close(); } catch (Exception ex) {}
    }
  }

  public String createCrossTabString(String varName)
  {
    String result="";

    // A fresh document is used, so this call also replaces mDoc.
    XMLDocument doc = new XMLDocument();
    
    Element root = createCrossTab(doc);
    
    Element xslVar = createXslVar(varName, null);
    
    // The whole crosstab becomes the content of an xsl:variable named varName, so the template can
    // refer to the result by that name.
    doc.appendChild(xslVar);
    
    xslVar.appendChild(root);

    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      doc.print(bos);
      bos.close();
      
      // The bytes are decoded with the platform default charset, since toString takes no charset.
      result = bos.toString();
    }
    catch(Exception ex)
    {
      Logger.log(ex);
    }

    return result;
  }
  
  public static String replaceCrosstabWithXSL(String templateStr)
  {
    String result      = templateStr;
    String startStr    = "<?crosstab:";
    String endStr      = "?>";
    
    // Only the first "<?crosstab:" instruction is parsed, and its end is the first "?>" after it.
    // The body must split into exactly six ";"-separated params: return variable, data, rows,
    // columns and measures; any other count is logged and the text is returned unchanged.
    if (templateStr!=null&&templateStr.length()>0)
    {
      int startPos = 0, endPos;
      
      startPos = templateStr.indexOf(startStr);
      
      if (startPos>=0)
      {
        endPos = templateStr.indexOf(endStr, startPos);
        
        if (endPos>=0)
        {
          String ctFrom = templateStr.substring(startPos, endPos+endStr.length());
          String ctSrc   = templateStr.substring(startPos+startStr.length(), endPos);
          
          String [] params = getTokens(ctSrc, ';');
          
          if (params.length==6)
          {            
            // params: return variable, data, rows, columns, measures, aggregation
            RTFCrossTab ctab = new RTFCrossTab(params[1], params[2], params[3], params[4], params[5]);
            String ctTo = ctab.createCrossTabString(params[0]);

            // replace src String with ctString
            result = StringUtil.replaceString(templateStr, ctFrom, ctTo);
          }
          else
            Logger.log("Expected 6 params for '" + ctFrom + "'.", 5);
        }        
      }
    }
    
    return result;
  }
  
  public static void main1(String [] argv)
  {
   // Sample instruction run through the replacement, with the result printed.
   String xmlStr = "abcd <?crosstab:c777;\"/ROWSET/ROW\";\"Year,Quarter\";\"Country,Region\";\"Sales,Profit\";\"sum\"?> efg";
   String result = replaceCrosstabWithXSL(xmlStr);
   System.out.println("result = " + result);
  }
  
  public static void main(String [] argv)
  {
    // Expects exactly eight arguments; otherwise it logs usage and an example and returns.
    if (argv.length!=8)
    {
      Logger.log("Usage: RTFCrossTab <input xml> <output xsl> <output xml> <data xpath> <rows> <cols> <measures> <aggregation>", 5);
      Logger.log("Example: RTFCrossTab data.xml cttree.xsl cttree-out.xml \"/ROWSET/ROW\" \"Country,Region\" \"Year,Quarter\" \"Sales,Profit\" \"sum\"", 5);
      return;
    }
    
    Logger.init();
    Logger.setLevel(1);
    
    String xmlName      = argv[0];
    String outXslFile   = argv[1];
    String outXmlFile   = argv[2];
    String dataXPath    = argv[3];
    String rows         = argv[4];
    String cols         = argv[5];
    String measures     = argv[6];
    String aggregation  = argv[7];
    
    FileOutputStream   fos = null;
    
    XMLDocument doc = new XMLDocument();
    
    doc.setEncoding("utf-8");
    
    Element stylesheet = FOTemplate.createXSLElement(doc, "stylesheet");
    doc.appendChild(stylesheet);
    
    // The stylesheet declares XSLT 2.0, which for-each-group and current-group() need, plus the
    // namespaces the generated selects use, such as xdoxslt.
    stylesheet.setAttribute("version", "2.0");
    stylesheet.setAttribute("xmlns:xsl", XSL_NAMESPACE);
    stylesheet.setAttribute("xmlns:fo", FO_NAMESPACE);
    stylesheet.setAttribute("xmlns:ora", ORAXDK_NAMESPACE);
    stylesheet.setAttribute("xmlns:xdofo", XDOFO_NAMESPACE);
    stylesheet.setAttribute("xmlns:xdoxslt", XDOXSLT_NAMESPACE);

    // Declares the _XDOCTX parameter that the counter expressions reference.
    Element param1 = FOTemplate.createXSLParamElement(doc, "_XDOCTX", "#");
    stylesheet.appendChild(param1); 
    
    Element outInfo = FOTemplate.createXSLElement(doc, "output");
    outInfo.setAttribute("method", "xml");
    outInfo.setAttribute("indent", "yes");
    stylesheet.appendChild(outInfo);      
    
    Element xslTemplate = FOTemplate.createXSLElement(doc, "template");
    // The crosstab runs inside the template matching the document root, so the data XPath is
    // evaluated from there.
    xslTemplate.setAttribute("match", "/");
    stylesheet.appendChild(xslTemplate);      
    
    RTFCrossTab ctab = new RTFCrossTab(dataXPath, rows, cols, measures, aggregation);
    Element ctabroot = ctab.createCrossTab(doc);
    xslTemplate.appendChild(ctabroot);
    
    try
    {
      Logger.log("Rendered XSL output to: " + outXslFile, 1);
      fos = new FileOutputStream(outXslFile);
      doc.print(fos);
      fos.close();
      // Clearing fos after a successful close keeps the finally block from closing it twice.
      fos = null;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try 
      { 
        if (fos != null) fos.close(); 
        fos = null;
      } 
      catch (Exception ex) 
      {
        fos = null;
      }
    }    

    // Applies the stylesheet just written to the input XML; it runs even if writing failed, since
    // exceptions above are only printed.
    runXsl(xmlName, outXslFile, outXmlFile);
  }

}
