package oracle.xdo.template.fo.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.formula2.FPErrorMsgToken;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.XDOVector;
import oracle.xdo.common.xml.ManualImport;
import oracle.xdo.template.fo.xml2xsd.DataModel;
import oracle.xdo.template.fo.xml2xsd.DocumentParser;
import oracle.xdo.template.fo.xml2xsd.ItemData;
import oracle.xdo.template.fo.xml2xsd.OptimizeXSL;
import oracle.xdo.template.rtf.xpath2.ParseException;
import oracle.xdo.template.rtf.xpath2.Token;
import oracle.xdo.template.rtf.xpath2.XPathParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FOPMemRequirement {
  /**
   * MEGA is used to size byte budgets and MEGAF to print byte counts in megabytes.
   */
  private final static long MEGA = 1024 * 1024;
  private final static double MEGAF = 1024.0 * 1024.0;

  /**
   * When set, traces are printed to standard output during the data load, the traversal and name
   * collection.
   */
  private static boolean sInTestMode = false; // if true, print out

  // trace use
  /*
   * When parsing XSL try to find any element with expression. Then one direct
   * child (one level only) that is used to decide memory usage
   */
  static final String ElmNameAttr[][] =
  { { "xsl:for-each", "select" }, { "xsl:for-each-group", "select" },
   { "xsl:value-of", "select" }, { "xsl:copy-of", "select" },
   { "xsl:variable", "select" }, { "xsl:template", "match" },
   { "xsl:if", "test" }, { "xsl:when", "test" }, { "xsl:sort", "select" } };

  // HashMap for easy and quick look up
  static final HashMap<String, String> ElmNameAttrMap =
    createElmNameAttrMap(ElmNameAttr);

  private Properties mProps;
  private XPathExtractNodes mXpathExtractNodes;
  private URL mBaseURL;
  private DataModel mDModel;
  private ItemData [] mDataModelItems; // current active data items array

  // statistics created by traverse XSL
  private long mMaxMemUsage = 0;
  private long mMaxRowCount = 0;

  private FOPMemRequirement(Properties props) {
    mProps = props;
    try {
      // The base URL for resolving subtemplate imports is the current directory. If it cannot be
      // created it stays null.
      mBaseURL = Uri.createURL(".");
    } catch (IOException e) {
    } // end of try..catch

    // Null properties are replaced by an empty set so that later uses need no null check.
    if (mProps == null) {
      mProps = new Properties();
    } // end of if
  } // end of FOPMemRequirement

  private void setDataModel(DataModel dmodel) {
    mDModel = dmodel;
    // The item array is cached because getMaxRowCount scans it for every name not found by the
    // tree search.
    mDataModelItems = mDModel.getAllItems();
  }

  private static HashMap<String, String>
    createElmNameAttrMap(String [][]elmNameAttr) {
    // Capacity is twice the entry count, which keeps the map under the default load factor without
    // rehashing.
    HashMap<String, String> result =
               new HashMap<String, String>(elmNameAttr.length * 2);

    for (int i = 0; i < elmNameAttr.length; i++) {
      result.put(elmNameAttr[i][0], elmNameAttr[i][1]);
    } // end of for loop

    return result;
  } // end of createElmNameAttrMap

  /**
   * Returns the largest usage count over all data items matching any of the names. Returns 0 for
   * an empty array or when nothing matches.
   */
  private long getMaxRowCount(String [] elmNames) {
    long maxRowCount = 0;
    ItemData root = mDModel.getRootItem();
    XDOVector arr = new XDOVector();

    for (int i = 0; i < elmNames.length; i++) {
      // The search results go into arr. When nothing is found, the fallback matches any item whose
      // XPath ends with the name, which can also hit unrelated names that share that suffix.
      root.search(elmNames[i], true, arr);
      if (arr.size() == 0) {
        // nothing found in data model, start brute force search
        for (int j = 0; j < mDataModelItems.length; j++) {
          ItemData item = mDataModelItems[j];
          if (item.getXPath().endsWith(elmNames[i])) {
            long count = item.getUsageCount();
            if (count > maxRowCount) {
              maxRowCount = count;
            } // end of 
          } // end of if
        } // end of for loop
      } else {
        // fine, we got data items
        for( int j = 0; j < arr.size(); j++) {
          ItemData item = (ItemData) arr.elementAt(j);
          long count = item.getUsageCount();
          if (count > maxRowCount) {
            maxRowCount = count;
          } // end of 
        } // end of for loop
      } // end of if .. else

      // The vector is reused for every name, so it has to be emptied or counts from an earlier
      // name would be compared again.
      arr.removeAllElements(); // clean of for next element name
    } // end of for loop

    return maxRowCount;
  } // end of getMaxRowCount

  // for tracing use only
  private static String makePadding(int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) {
      sb.append("  ");
    } // end of for loop

    return sb.toString();
  } // end of makePadding

  /*
   *  Result is max memory usage for this node. 
   *  node as input is the current element to be evaluated. 
   *  lastLoopMemUsage - Usage inherited from last level 
   *  lastLoopCount - The XSLT data item node count for the last outer loop
   *
   *  Algorithm: 
   *  As tree walk down:
   *    lastLoopMemUsage += X
   *    determine curMemUsage based on lastloopMemUsage
   *    use the curXAxisCount to determine how many rows to process
   *    
   *    iNewRowCount = process the subtree with input
   *                   outerAxisCount=curAxisCount, lastLoopMemUsage=X
   *  
   *  returns: iNewRowCount should the same as the outer (last) one, 
   *           except when processing for-each, in which case the iNewRowCount
   *           depends on new axis count that the for-each is using. One trick
   *           here is if the next outer is group-by, earlier collected group 
   *           count is used.
   */
  private long traverseNodes(Node node, int level,
                             long []lastLoopMemUsage,
                             long lastLoopCount) {
    long result = 0;
    long curRowCount = 0;
    long memUsage = 0;
    // Each element gets its own copy of the inherited usage. A loop's increment reaches only its
    // own descendants, never its siblings or ancestors.
    long [] newLoopMemUsage = new long[]{lastLoopMemUsage[0]};
    long loopMemUsageInc = 0;
    boolean isLoop = false;

    int ntype = node.getNodeType();
    // Two spaces per level indent the trace lines to show nesting depth.
    String padding = makePadding(level);
    String logMsg = null; 
    boolean foundMaxMem = false;
    long curMemusage = 0;

    boolean hasCurrentGroup = false;

    if (ntype == Node.ELEMENT_NODE) {
      Element elem = (Element) node;
      String tagName = elem.getTagName();

      String attrName = ElmNameAttrMap.get(tagName);
      if (attrName != null && attrName.length() > 0) {
        // fine, element needs processing
        String attrValue = elem.getAttribute(attrName);
        if (attrValue != null && attrValue.length() > 0) {
          try {
            mXpathExtractNodes.parse(attrValue);

            String [] elmNames = mXpathExtractNodes.getNodeNames();
            curRowCount = getMaxRowCount(elmNames);

            // The name set accumulates across parse calls, so it must be emptied before the next
            // attribute is parsed.
            mXpathExtractNodes.clear(); // for next use
            // if the expression includes current-group, use the outer level 
            // count or 1/2 of outer loop, which ever more.
            if (attrValue.contains("current-group")) {
              // With an outer count of 1000 and a found count of 100, the row count becomes 500.
              // Only the found count can be raised here, never lowered.
              long count = lastLoopCount / 2;
              if (curRowCount < count) {
                curRowCount = count;
              } // end of if
              hasCurrentGroup = true;
            } // end of if

            // if this is sort-by, assume memusage equal to outer loop count
            if ("xsl:sort".equals(tagName) && curRowCount < lastLoopCount) {
              curRowCount = lastLoopCount;
            } // end of if

            if ("xsl:for-each-group".equals(tagName)) {
              isLoop = true;
              memUsage = 0; // no real mem used at this point
              // For-each-group reserves 512 bytes per row for its descendants and for-each
              // reserves 50. The element itself counts nothing, so these rates feed only the
              // inherited total.
              loopMemUsageInc = curRowCount * 512; // leave some space for effect
            } else if ("xsl:for-each".equals(tagName)) {
              isLoop = true;
              memUsage = 0; // no real mem used at this point
              loopMemUsageInc = curRowCount * 50; // leave some space for effect
            } else if ("xsl:sort".equals(tagName)) { 
              // A sort charges 1024 bytes per row for itself and adds 256 per row to the shared
              // total of the enclosing scope.
              memUsage = curRowCount * 1024; 
              loopMemUsageInc = curRowCount * 256; // some increment for outer
            } else {
              // Every other listed element (value-of, if, when, variable, template, copy-of) costs
              // 50 bytes per matched row.
              memUsage = curRowCount * 50; // slightly better than 0
            } // end of if..else
          } catch (Exception e) { 
            Logger.log(this, "Parsing error in element='" + tagName + 
                       "' attribute='" + attrName + "' value='" + 
                       attrValue + "' ", 4);
            Logger.log(this, e.getMessage(), 5);
          } catch (Error err) { 
            Logger.log(this, "Parsing error in element='" + tagName + 
                       "' attribute='" + attrName + "' value='" + 
                       attrValue + "' ", 4);
            Logger.log(this, err.getMessage(), 5);
          } // end of try..catch
          if (sInTestMode) {
            // some tracing and logging code. should be removed later
            logMsg = 
              String.format(padding + "FOMem: %s %s row=%5.2fM mem=%5.2fM loopMem=%5.2fM ",
                            tagName, attrValue, curRowCount/MEGAF, 
                            memUsage/MEGAF, loopMemUsageInc/MEGAF);
          } // end of if
        } // end of if
      } // end of if
    } // end of if

    long newLoopCount = lastLoopCount;

    if (isLoop) {
      // For a for-each over 10,000 rows, 500,000 bytes are added here and inherited by every
      // descendant as the new baseline.
      newLoopMemUsage[0] += loopMemUsageInc;
      curMemusage = newLoopMemUsage[0] + memUsage;
      if (hasCurrentGroup) {
        // since this is current-group usage, it mostly likely has smaller
        // count (e.g. averaged) than the outer loop. But we still reset to
        // to the outer loop count in case outer loop is very small need to be
        // processed multiple times.
        newLoopCount = Math.max(curRowCount, lastLoopCount);
      } else {
        // For a plain loop the children see this loop's row count, which can be smaller than the
        // outer one.
        newLoopCount = curRowCount; // this level row count more reasonable
      } // end of if
    } else {
      // Non-loop elements write into the caller's array, not a copy. A sort's increment therefore
      // stays in the enclosing loop's running total and is seen by later siblings and by the
      // parent.
      lastLoopMemUsage[0] += loopMemUsageInc;
      curMemusage = lastLoopMemUsage[0] + memUsage;
    } // end of if
    
    // These fields keep the maxima across the whole tree. They are read by calculate after
    // traversal and can exceed the returned scope value.
    mMaxRowCount = Math.max(mMaxRowCount, curRowCount);
    foundMaxMem = curMemusage > mMaxMemUsage;
    mMaxMemUsage = Math.max(curMemusage, mMaxMemUsage);

    if (sInTestMode && logMsg != null) {
      // improve print out msg
      logMsg += String.format("newLoopCount=%5.2fM newMemUsage=%5.2fM", 
                              (double) newLoopCount/MEGAF,
                              (double) newLoopMemUsage[0]/MEGAF);
      if (foundMaxMem) {
        logMsg += String.format(" **max** %5.2fM ",
                                (double) mMaxMemUsage/MEGAF);
      } // end of if
    } // end of if

    // The message is only built in test mode, so nothing is printed otherwise.
    if (logMsg != null) {
      System.out.println(logMsg);
    } // end of if

    NodeList nodes = node.getChildNodes();
    int n = nodes.getLength();
    long v = 0;
    long childMemUsage = 0;
    int newlevel = level + 1;

    // go through all the children via recursive call
    for (int i = 0; i < n; i++) {
      // Every child, including text and comment nodes, is visited with the child copy of the usage
      // and the count this element chose.
      v = traverseNodes(nodes.item(i), newlevel, 
                        newLoopMemUsage, newLoopCount);
      childMemUsage = Math.max(v, childMemUsage);
    } // end of for loop
    // got all the children, now as traverseNodes return, decided the scope
    // of current context.

    if (isLoop) {
      // A loop's scope is additive: its own usage plus its increment plus the largest child scope.
      // A non-loop takes the larger of its own usage and its children's.
      result = memUsage + loopMemUsageInc + childMemUsage;
    } else {
      // return the max scope (current vs children's)
      // childMemUsage should be smaller than curMemUsage, but if parser
      // made a mistake and this level did not count and direct children
      // level sure count. Therefore this way to be safe
      result = Math.max(memUsage + loopMemUsageInc, childMemUsage);
    } // end of if

    return result;
  } // end of traverseNodes

  private long processXSLDoc(Document doc) throws XDOException {
    mXpathExtractNodes = new XPathExtractNodes(); 
    // handling the subtemplate imports
    try {
      // Subtemplate imports are merged into the document before traversal so that their elements
      // are counted too. Any import failure is ignored and the template is estimated without them.
      ManualImport mi = new ManualImport(mProps, mBaseURL);
      int impCount = mi.doImport(doc);
      Logger.log(this, "Subtemplate import count=" + impCount, 1);
    } catch (Exception e) {
    } // end of try..catch

    // Traversal starts at level 1 with a zero baseline and a zero outer count, so top-level
    // current-group expressions get no minimum.
    long result = traverseNodes(doc, 1, new long[]{0}, 0);

    return result;
  } // end of processXSLDoc

  /*
   *  Internal class for extracting names of nodes into unique list. The unique
   *  list helps minimize memory usage - e.g. no need to duplicate name of nodes
   *  in java stack etc.
   */
  private static class XPathExtractNodes
      implements oracle.xdo.template.rtf.xpath2.Compiler {
    private XPathParser mParser;
    private static enum TKN_TYPE {
      NODE_NAME, PI, NODE_FUNC, NODE_NONE, NODE_STAR
    } // end of enum

    private ArrayList<String> mErrors = new ArrayList<String>();
    private PrintWriter mLog; // undisable logging
    // HashMap value points directly to key to avoid dup memusage for java obj
    private HashMap<String, String> mNodes = new HashMap<String, String>();

    protected XPathExtractNodes() {
      StringReader reader = new StringReader("0");
      mParser = new XPathParser(reader);
      mParser.setCompiler(this);
      mLog = null;
    } // end of XPathExtractNodes

    private void addToNodes(String s) {
      // The map is used as a set. Each name is kept once, and its value is the key object itself.
      if (mNodes.containsKey(s) == false) {
        if (sInTestMode) {
          System.out.println(" *addToNodes: " + s);
        } // end of if
        mNodes.put(s, s);
      } // end of if
    } // end of addToNodes

    public String parse(String exp) throws ParseException {
      // delegate to the XPathParser
      Object out = null;
      String s = exp;
      mErrors.clear();
      if (s != null) {
        try {
          // convert ".//node()" to "node()"
          s = StringUtil.replaceString(s, ".//node()", "node()");
          StringReader reader = new StringReader(s);
          // One parser instance is reused. ReInit resets it onto the new expression, so the "0"
          // reader given in the constructor only primes it.
          mParser.ReInit(reader);
          out = mParser.Expression();
        } finally {
          if (mErrors.size() > 0 && mLog != null) {
            // first parse failed, and logging is enabled
            mLog.println("Error parsing '" + s + "' caused by:");

            for (int i = 0; i < mErrors.size(); i++) {
              mLog.println("   " + mErrors.get(i));
            } // end of for
          } // end of if
        } // end of try .. finally
      } // end of if
      // A null expression yields the string "null" and collects no names.
      return String.valueOf(out);
    } // end of parse

    public String [] getNodeNames() {
      String [] result = null;
      ArrayList<String> arr = new ArrayList<String>(mNodes.size());
      // Names come out in hash order, not in expression order. Callers only use them as a set.
      for (String name:mNodes.values()) {
        arr.add(name);
      } // end of for loop

      result = arr.toArray(new String[arr.size()]);

      return result;
    } // end of getNodeNames

    public void clear() {
      mNodes.clear();
    } // end of clear

    /**
     * Construct a qualified name composed of a prefix and a
     * local name.  The local name is always non-null, the prefix may
     * be null or empty string.  
     *
     * @param prefix the prefix part of the qualified name; may be
     * <code>null</code> or empty string
     * @param local the local name part of the qualified name; never
     * <code>null</code> 
     * @return the qualified name
     * @see #locationPath
     * @see #step
     */
    public Object qname(String prefix, String local) {
      String s;
      if (prefix != null && prefix.length() > 0) {
        s = prefix + ":" + local;
      } else {
        s = local;
      } // end of if
      return s;
    } // end of qname
    
    /**
     * Handle a location path, by composing all the steps.
     * The path may be absolute or relative.  A returned object
     * represents a node-set.  In addition, the components that may be
     * used to construct it, such as steps, node tests, predicates,
     * expressions, are allowed to return other objects.  How those
     * objects are used to construct the returned object is
     * up to the implementation.
     * 
     * @param absolute if <code>true</code> the path is absolute
     * @param steps the list of returned objects from the {@link #step} calls
     * @return an object representing the node-set
     * @see #qname
     * @see #step
     * @see #nodeTypeTest
     * @see #nodeNameTest
     * @see #intoPredicate
     * @see #outofPredicate
     * @see #expressionPath
     */
    public Object locationPath(boolean absolute, Object[] steps) {
        return inspectSteps(steps);
    } //  end of locationPath

    /**
     * Test a node name, using the specified name. The returned 
     * object will be passed as an argument to {@link #step}, which will 
     * detect a node test by checking if the argument is an 
     * instance of TokenInfo.
     * 
     * @param name the node name
     * @return an object representing this test
     * @see #step
     */
    public Object nodeNameTest(Object name) {
      String s = String.valueOf(name);
      TokenInfo result = null;
      // "*" is tagged separately so that inspectSteps treats it as a wildcard and not as a name.
      if ("*".equals(s)) {
        result = new TokenInfo(TKN_TYPE.NODE_STAR, s);
      } else {
        result = new TokenInfo(TKN_TYPE.NODE_NAME, s);
      } // end of if .. else
        
      return result;
    } // end of nodeNameTest

    /**
     * Test a processing-instruction node with the specified 
     * parameter. 
     * The returned object will be passed as an argument to
     * {@link #step}, which will detect a node test by checking
     * if the argument is an instance of TokenInfo.
     * 
     * @param instruction literal processing-instruction parameter, may
     * be <code>null</code> meaning no parameter
     * @return an object representing this test
     * @see #step
     */
    public Object processingInstructionTest (String instruction) {
      TokenInfo result = new TokenInfo(TKN_TYPE.PI, instruction);
      return result;
    } // end of processingInstructionTest

    /**
     * Test a node type.
     * The returned object will be passed as an argument to
     * {@link #step}, which will detect a node test by checking
     * if the argument is an instance of TokenInfo.
     * 
     * @param type node type token: 
     *   <ul>
     *     <li>
     *         {@link Token#TEXT TEXT}
     *     <li>
     *         {@link Token#COMMENT COMMENT}
     *     <li>
     *         {@link Token#SOURCE_NODE SOURCE_NODE}
     *     <li>
     *         {@link Token#NODE NODE}
     *   </ul>
     * @return an object representing this test
     * @see #step
     */
    public Object nodeTypeTest(int type) {
      TokenInfo result = null;
      // A negative type gives an empty text and the NODE_NONE type.
      String ntypetest =
          type >= 0 ? XPathParser.getTokenImage(type) + "()" : "";

      if (ntypetest.length() > 0) {
        result = new TokenInfo(TKN_TYPE.NODE_FUNC, ntypetest);
      } else {
        result = new TokenInfo(TKN_TYPE.NODE_NONE, ntypetest);
      } // end of if .. else

      return result;
    } // end of nodeTypeTest

    /**
     * Construct a literal object from its value.
     * @param strVal literal value content
     * @return an object representing this literal.  
     */
    public Object literal(String strVal) {
      return strVal;
    }

    /**
     * Construct a number object, from its value.
     * @param strVal a string containing characters of the
     * number's value
     * @return an object representing this number
     */
    public Object number(String strVal) {
      return strVal;
    }

    /**
     * Construct a function invocation.
     * @param functionName the name of the function
     * @param params a list of arguments, each representing 
     * a function parameter value. Each object in the list was 
     * previously built by a call to {@link #expressionPath}, 
     * {@link #number}, {@link #literal}, {@link #function}, 
     * {@link #union}, {@link #sum}, {@link #minus}, {@link #or},
     * {@link #variableReference}.
     * @return an object representing this function
     * @see #expressionPath
     */
    public Object function(Object functionName, Object[] params) {
      return  functionName + "(" + concatObj(params, ", ") + ")"; 
    } // end of function

    /**
     * Construct a function invocation.
     * @param functionCode predefined function code: 
     *   <ul>
     *     <li>
     *         {@link Token#COUNT}
     *     <li>
     *         {@link Token#ID}
     *     <li>
     *         {@link Token#LAST}
     *     <li>
     *         {@link Token#POSITION}
     *     <li>
     *         {@link Token#LOCAL_NAME}
     *     <li>
     *         {@link Token#NAMESPACE_URI}
     *     <li>
     *         {@link Token#NAME}
     *     <li>
     *         {@link Token#STRING}
     *     <li>
     *         {@link Token#CONCAT}
     *     <li>
     *         {@link Token#STARTS_WITH}
     *     <li>
     *         {@link Token#CONTAINS}
     *     <li>
     *         {@link Token#SUBSTRING_BEFORE}
     *     <li>
     *         {@link Token#SUBSTRING_AFTER}
     *     <li>
     *         {@link Token#SUBSTRING}
     *     <li>
     *         {@link Token#STRING_LENGTH}
     *     <li>
     *         {@link Token#NORMALIZE_SPACE}
     *     <li>
     *         {@link Token#TRANSLATE}
     *     <li>
     *         {@link Token#BOOLEAN}
     *     <li>
     *         {@link Token#NOT}
     *     <li>
     *         {@link Token#TRUE}
     *     <li>
     *         {@link Token#FALSE}
     *     <li>
     *         {@link Token#LANG}
     *     <li>
     *         {@link Token#NUMBER}
     *     <li>
     *         {@link Token#SUM}
     *     <li>
     *         {@link Token#FLOOR}
     *     <li>
     *         {@link Token#CEILING}
     *     <li>
     *         {@link Token#ROUND}
     *   </ul>
     * 
     * @param params a list of arguments, each representing 
     * a function parameter value. Each object in the list was 
     * previously built by a call to {@link #expressionPath}, 
     * {@link #number}, {@link #literal}, {@link #function}, 
     * {@link #union}, {@link #sum}, {@link #minus}, {@link #or},
     * {@link #variableReference}.
     * @return an object representing this function
     * @see #expressionPath
     */
    public Object function(int functionCode, Object[] params) {
      return 
         XPathParser.getTokenImage(functionCode) + "(" + 
           concatObj(params, ", ") + ")";
    }
    
    /**
     * Construct a union (|) expression, by combining two node 
     * sets represented by its operands.
     * @param operands a list of arguments, each representing 
     *        a union operand. Each object in the list was
     *        previously built by a call to {@link #expressionPath}.
     * @return an object representing this union
     * @see #expressionPath
     */
    public Object union(Object[] operands) {
      return concatObj(operands, "|");
    }

    /**
     * Construct an expression path component.
     * @param primaryExpr the primary expression preceding the path. 
     *                    May be <code>null</code>.
     * @param predicates a list of predicate objects. Each predicate 
     *                   in the list was previously built by calls to  
     *                   {@link #intoPredicate} and {@link #outofPredicate}.
     * @param steps a list of arguments, each representing an XPath step.
     *              XPath steps are built by recurring calls to {@link #step}.
     * @return an object representing this 'expression path'
     * @see #function
     * @see #union
     * @see #sum
     * @see #or
     * @see #variableReference
     */
    public Object expressionPath(Object primaryExpr,
                                 Object[] predicates,
                                 Object[] steps) {
      // Primary expressions are rendered as text only. Their steps still go through inspectSteps,
      // so names after a function call or variable are also collected.
      return primaryExpr + "[" + concatObj(predicates, "][") + "]" + 
             inspectSteps(steps);
    }

    /**
     * Create a logical OR expression, by combining list of operands.
     * @param params a list of arguments
     * @return an object representing this OR expression
     * @see #function
     * @see #union
     * @see #sum
     * @see #expressionPath
     * @see #variableReference
     */
    public Object or(Object[] params) {
      return concatObj(params," or ");
    }

    /**
     * Create a logical AND expression, by combining list of operands.
     * @param params a list of arguments
     * @return an object representing this AND expression
     * @see #function
     * @see #union
     * @see #sum
     * @see #expressionPath
     * @see #variableReference
     */
    public Object and(Object[] params) {
      return concatObj(params," and ");
    }

    /**
     * Create a comparison (=, !=, >, <, >=, <=) or an arithmetic (+~, -~)  
     * operation.
     * @param operation is an operation token: 
     *   <ul>
     *     <li>
     *         {@link Token#EQ EQ}
     *     <li>
     *         {@link Token#NE NE}
     *     <li>
     *         {@link Token#LT LT}
     *     <li>
     *         {@link Token#GT GT}
     *     <li>
     *         {@link Token#LE LE}
     *     <li>
     *         {@link Token#GE GE}
     *     <li>
     *         {@link Token#ADDITION ADDITION}
     *     <li>
     *         {@link Token#SUBTRACTION SUBTRACTION}
     *   </ul>
     * @param operand1 An object representing the first operand
     *                 or null if the default <code>unary</code> context
     *                 node set is implied
     * @param operand2 An object representing the second operand
     * @return an object representing comparison or arithmetic operation
     * @see #function
     * @see #union
     * @see #expressionPath
     * @see #variableReference
     */ 
    public Object binaryOper(Token operation, 
                                    Object operand1, 
                                    Object operand2) {
      // ignore compare results as we simply treat the overall current
      // node-set without logic difference
      return operand1 + operation.toString() + operand2;
    }
    
    
    /**
     * Create an arithmetic summation.
     * @param params a list of arguments
     * @return an object representing this arithmetic summation
     * @see #function
     * @see #union
     * @see #or
     * @see #expressionPath
     * @see #variableReference
     */
    public Object sum(Object[] params) {
      return concatObj(params, "+");
    } // end of sum

    /**
     * Create an arithmetic negation.
     * @param ex the operand (numeric valued)
     * @return an object representing this arithmetic negation
     * @see #function
     * @see #union
     * @see #or
     * @see #expressionPath
     * @see #variableReference
     */
    public Object minus(Object ex) {
      return "-" + ex;
    } // end of minus

    
    /**
     * Construct a variable reference.
     * @param variableName the variable name
     * @return an object representing this variable reference
     * @see #function
     * @see #union
     * @see #or
     * @see #expressionPath
     */
    public Object variableReference(Object variableName) {
      return "$" + variableName;
    }

    /**
     * Create an XPath step.
     * @param axis An axis portion of the 'step' 
     *   <ul>
     *     <li>
     *        {@link Token#ANCESTOR ANCESTOR}
     *     <li>
     *        {@link Token#ANCESTOR_OR_SELF ANCESTOR_OR_SELF}
     *     <li>
     *        {@link Token#ATTRIBUTE ATTRIBUTE}
     *     <li>
     *        {@link Token#CHILD CHILD}
     *     <li>
     *        {@link Token#DESCENDANT DESCENDANT}
     *     <li>
     *        {@link Token#DESCENDANT_OR_SELF DESCENDANT_OR_SELF}
     *     <li>
     *        {@link Token#FOLLOWING FOLLOWING}
     *     <li>
     *        {@link Token#FOLLOWING_SIBLING FOLLOWING_SIBLING}
     *     <li>
     *        {@link Token#NAMESPACE NAMESPACE}
     *     <li>
     *        {@link Token#PARENT PARENT}
     *     <li>
     *        {@link Token#PRECEDING PRECEDING}
     *     <li>
     *        {@link Token#PRECEDING_SIBLING PRECEDING_SIBLING}
     *     <li>
     *        {@link Token#SELF SELF}
     *   </ul>
     * @param nodeTest a node test object, 
     *   which is a return value from calls to {@link #nodeNameTest} and 
     *   {@link #nodeTypeTest}
     * @param predicates a list of predicate objects. Each predicate 
     *   in this list was previously built by calls to the  
     *     {@link #intoPredicate} and {@link #outofPredicate} methods.
     * @return an object representing the current XPath step
     * @see #nodeTypeTest
     * @see #nodeNameTest
     * @see #processingInstructionTest
     * @see #intoPredicate
     * @see #outofPredicate
     */
    public Object step(int axis, Object nodeTest,  Object[] predicates) {
      String axisStr = axis >= 0 ? XPathParser.getTokenImage(axis) : "";
      String preStr =
        predicates != null && predicates.length > 0 ?
         "[" + concatObj(predicates, "][") + "]" : "";
      
      // reset appropriate token
      if (nodeTest instanceof TokenInfo) {
        TokenInfo tkn = (TokenInfo) nodeTest;
        // A node test is returned as the same TokenInfo object with its axis and predicates filled
        // in, so inspectSteps can still read its type and axis.
        tkn.setAxis(axis);
        tkn.setPredStr(preStr);
        return tkn;
      } // end of if
      // For any other node test, the step collapses to plain text and plays no part in name
      // collection.
      return axisStr + nodeTest + preStr;
    } // end of step
    
    /**
     * Create a brackets expression object.
     * @param expr an expression object that is enclosed by brackets.
     * @return an object representing the brackets expression.
     */
    public Object braket(Object expr) {
      return "(" + expr + ")";
    }

    /**
     * Parse a predicate expression.
     * This method is called each time an expression appears inside 
     * a pair of predicate brackets [].
     * Handling XPATH predicate expressions is a complicated problem
     * due to union expressions syntax. From syntactical standpoint
     * '|' operation doesn't observe priority over any of the operations
     * '/','//','[]',
     * but it observes the same priority as other binary operations
     * like '+', 'and' etc. This causes the same union expression having 
     * different interpretations in terms of priority of operations:
     *   <ul>
     *     <li>
     *         /a/b[x|y] is interpreted as /a/b[(x|y)]
     *     <li>
     *         /a/b[x|y=3] is interpreted as /a/b[x|(y=3)]
     *   </ul>
     * For this reason the <code>intoPredicate</code> call provides
     * an object that can be used by the client to store the current
     * state of the expression path parser.
     * @return an object representing some arbitrary state
     * @see #expressionPath
     * @see #outofPredicate
     * @see #step
     */
    public Object intoPredicate() {
      return null;
    } // end of intoPredicate
    
    /**
     * Parse a predicate expression.
     * This method is called each time an expression ends before a 
     * closing ']' predicate bracket is found. 
     * @param state the object returned previously 
     *                    by {@link #intoPredicate} or <code>null</code>
     *                    if <code>intoPredicate</code> is not supposed to be used.
     * @see #intoPredicate
     */
    public void outofPredicate(Object state) {
    }

    private String concatObj(Object[] objs, String s) {
      StringBuilder sb = new StringBuilder();

      if (objs != null) {
        for (int idx = 0; idx < objs.length; idx++) {
          // The separator goes only between items. A null or empty array yields "", and a null
          // item becomes "null".
          if (sb.length() > 0) sb.append(s);

          sb.append(String.valueOf(objs[idx]));
        } // end of for loop
      } // end of if

      return sb.toString();
    } // end of concatObj


    /**
     * Walks the steps of one location path and stores runs of named child steps as node names for
     * the data-model lookup. The returned string only rebuilds the expression text.
     */
    private String inspectSteps(Object[] steps) {
      // try to reconstruct "nodenames" out from steps, which are
      // from step nodes or node or path concatenation like
      // /aaa/bbb/ccc
      // //xxx/yyy/zzz (could the xpath parser handle that?)
      // 
      StringBuilder nodeListSb = new StringBuilder();
      //   1 - just processed "/" or "//", it's no point to add to collection
      //   2 - just processed one or more names, next step any name won't be
      //       added to the collection
      int expectMode = 1;  
      StringBuilder sb = new StringBuilder();
      if (steps != null) {
        for (int idx = 0; idx < steps.length; idx++) {
          if (steps[idx] instanceof TokenInfo) {
            TokenInfo tkn = (TokenInfo) steps[idx];
            switch(tkn.getType()) {
            // This case falls through on purpose, so a wildcard reaches the same test as a name.
            // Only a name on an axis other than descendant-or-self is collected; a wildcard or a
            // descendant-or-self step ends the pending run.
            case NODE_STAR: ;
            case NODE_NAME: 
              // 46: descendant-or-self axis token
              if (tkn.getType() == TKN_TYPE.NODE_NAME && 
                  tkn.getAxis() != 46) {
                // node name matching, expect "/" or named axis match
                if (expectMode == 2) {
                  // figured out previous asix combo
                  if (nodeListSb.length() > 0) {
                    String s = nodeListSb.toString();
                    // A bare "/" is never stored.
                    if (!"/".equals(s)) addToNodes(s);
                  } // end of if
                  nodeListSb.setLength(0);
                } // end of if

                nodeListSb.append(tkn.getText());
                expectMode = 2; // pending
              } else {
                // wild-card, specific axis match
                if (nodeListSb.length() > 0) {
                  String s = nodeListSb.toString();
                  // we don't add "/" (just a fast prune) as this cannot occur in XSLT
                  if (!"/".equals(s)) addToNodes(s); 
                } // end of if    
                nodeListSb.setLength(0);
                expectMode = 1;
              } // end of if
              break;
              default:
                // 6: child axis token
                if (tkn.getAxis() == 6) {
                  // axis match "/"
                  if (expectMode == 1) {
                    // previous ended with "/" or node name is *, wildcard
                    if (nodeListSb.length() > 0) {
                      String s = nodeListSb.toString();
                      if (!"/".equals(s)) addToNodes(s);
                    } // end of if  
                    nodeListSb.setLength(0);
                  } else {
                    // looks if the next step is a * (wildcard) or name,
                    // should be aggregated up as named axis at later time
                    nodeListSb.append("/");
                  } // end of if .. else
                  expectMode = 1;
                } else {
                  // axis without "child" or "/" in the middle of string
                  if (nodeListSb.length() > 0) {
                    String s = nodeListSb.toString();
                    if (!"/".equals(s)) addToNodes(s);
                  } // end of if  
                  nodeListSb.setLength(0);
                  expectMode = 1;
                } // end of if
                break;
            } // end of switch
          } // end of if
          // The text form of the path is built in parallel with the collection, and it is returned
          // whether or not any names were found.
          sb.append(String.valueOf(steps[idx]));
        } // end of for loop
      } // end of if

      // The run still pending at the end of the steps is flushed here. Without this, the last name
      // of every path would be lost.
      if (nodeListSb.length() > 0) {
        String s = nodeListSb.toString();
        if (!"/".equals(s)) addToNodes(s);
      } // end of if  

      return sb.toString();
    } // end of inspectSteps

    private static class TokenInfo {
      private String mText;
      private TKN_TYPE mType;
      private int mAxis;
      private String mPredStr;
      
      public TokenInfo(TKN_TYPE type, String txt) {
        mType = type;
        mText = txt;
        // -1 marks an unset axis, and toString then prints no axis image. Until setPredStr is
        // called the predicate text is null, so toString would print "null".
        mAxis = -1; // unitialized status
      } // end of TokenInfo

      public void setAxis(int axis) {
        mAxis = axis;
      } // end of setAxis

      public int getAxis() {
        return mAxis;
      } // end of getAxis

      public void setPredStr(String predStr) {
        mPredStr = predStr;
      } // end of setPredStr

      public String getText() {
        return mText;
      } // end of getText

      public TKN_TYPE getType() {
        return mType;
      } // end of getType

      @Override
      public String toString() {
        return (mAxis >= 0 ? XPathParser.getTokenImage(mAxis) : "") +
          mText + mPredStr;
      } // end of toString

    } // end of TokenInfo

  } // end of XPathExtractNodes


  private static long calcFOProcessor(long loopRowCount, String oFormat) {
    // A null format is treated as PDF. Unknown formats get a flat 50M regardless of the row count.
    String uoFormat = oFormat == null ? "PDF" : oFormat.toUpperCase();
    long result = 0;

    // The base cost depends on the output format. For example, PDF with 1,000,000 loop rows gives
    // 50M + 64M = 114M, and RTF with the same rows gives 25M + 512M = 537M.
    if ("DOCX".equals(uoFormat) || "RTF".equals(uoFormat)) {
      // 25M + 512 bytes/for-loop record
      result = 25 * MEGA + loopRowCount * 512;
    } else if ("XLSX".equals(uoFormat)) {
      result = 100 * MEGA;
    } else if ("PDF".equals(uoFormat) || "PPTX".equals(uoFormat)) {
      // 50M + 64bytes/for-loop record
      result = 50 * MEGA + loopRowCount * 64;
    } else {
      // anything else use 50M
      result = 50 * MEGA;
    } // end of if .. else

    return result;
  } // end of calcFOProcessor

  /**
   * Return the max memory to process the xsl, xml file and format combo.
   *
   * @param xmlInputFileName data input file name
   * @param xslInputFileName xsl template file
   * @param props report properties (e.g. database, rendering)
   * @param oFormat output format
   * @param errors collects the error messages
   * @return -1 means errors, others return value - memory requirement
   */
  public static long
   calculate(String xmlInputFileName, String xslInputFileName,
             Properties props, String oFormat, ArrayList<String> errors) {
    long xslMemUsage = 0;
    long foMemUsage = 0;

    FileInputStream xslIn = null;
    FOPMemRequirement me = new FOPMemRequirement(props);

    // input (data) file check
    if (xmlInputFileName == null || chkInFile(xmlInputFileName) == false) {
      errors.add(FPErrorMsgToken.ERR_FML_VALID8.getMessage(
         String.valueOf(getFileBaseName(xmlInputFileName))) );
      return -1;
    } // end of if

    if (xslInputFileName == null || chkInFile(xslInputFileName) == false) {
      errors.add(FPErrorMsgToken.ERR_FML_VALID10.getMessage(
         String.valueOf(getFileBaseName(xslInputFileName))) );
      return -1;
    } // end of if

    DocumentParser docParser = null;
    try {
      // load data model
      docParser = new DocumentParser();
      docParser.parse(new File(xmlInputFileName), null);
      if (docParser.getStatus() == false) {
        errors.add(FPErrorMsgToken.ERR_FML_VALID9.getMessage(
           String.valueOf(getFileBaseName(xmlInputFileName))) );
        return -1;
      } // end of if

      DataModel dmodel = docParser.getDataModel();
      if (sInTestMode) {
        dmodel.printXPath(System.out);
      } // end of if

      me.setDataModel(dmodel);

      // load XSL
      xslIn = new FileInputStream(xslInputFileName);
      XMLDocument doc = OptimizeXSL.loadXSLAsXMLDocument(
                           new BufferedInputStream(xslIn));
      // The stream is closed and the field cleared right after loading, so that the finally block
      // only closes it when loading threw.
      xslIn.close();
      xslIn = null;

      if (doc == null) {
        errors.add(FPErrorMsgToken.ERR_FML_VALID11.getMessage(
          String.valueOf(getFileBaseName(xslInputFileName))));
        return -1;
      } // end of if

      xslMemUsage = me.processXSLDoc(doc);

      // take biggest between traversNode memusage or xpath mem count
      xslMemUsage = Math.max(xslMemUsage, me.mMaxMemUsage);

      // The FO cost is sized on the largest single row count seen anywhere in the template.
      foMemUsage = calcFOProcessor(me.mMaxRowCount, oFormat);
      if (sInTestMode) {
        System.out.format(
            "FOMem: MaxRowCount=%5.2fM xslMem=%5.2fM foMem=%5.2fM\n", 
            me.mMaxRowCount/MEGAF, xslMemUsage/MEGAF, foMemUsage/MEGAF);
      } // end of if

      // Only the XSL estimate is dampened, and only after the trace output, so the traced xslMem
      // is the raw figure. The FO estimate is compared as is.
      xslMemUsage = (long) dampen(xslMemUsage, 512 * MEGAF, 0.70);
    } catch (Exception e) {
      // The data parser status tells which file caused the failure. When the data parsed, the
      // exception is reported against the template.
      if (docParser.getStatus()) {
        errors.add(FPErrorMsgToken.ERR_FML_VALID11.getMessage(
         String.valueOf(getFileBaseName(xslInputFileName))) );
      } else {
        errors.add(FPErrorMsgToken.ERR_FML_VALID9.getMessage(
         String.valueOf(getFileBaseName(xmlInputFileName))) );
      } // end of if .. else
      Logger.log(e);
      return -1;
    } finally {
      if (xslIn != null) {
        try {
          xslIn.close();
        } catch (Exception e) {
        } // end of try..catch
      } // end of if

      xslIn = null;
    } // end of try..finally

    // The result is the larger of the dampened XSL estimate and the FO estimate, in bytes. Every
    // error path returns -1 after adding one message to errors.
    return Math.max(xslMemUsage, foMemUsage);
  } // end of calculate

  /**
   * Power-law compression around the target: values above the target shrink and positive values
   * below it grow. With target 512M and power 0.70, an input of 2048M gives (2048/512)^0.70 * 512,
   * about 1351M, and 128M gives about 194M. Zero or negative input is returned unchanged so that
   * Math.pow never sees a non-positive base.
   */
  private static double dampen(double value, double target, double power) {
    // dampen it
    double result = value;

    if (value > 0) {
      result = Math.pow(value/target, power);
      result *= target;
    } // end of if

    return result;
  } // end of dampen

  // Input checking for file input
  private static boolean chkInFile(String fname) {
    File f = new File(fname);
    // A zero-length file counts as missing.
    if (f.exists() && f.length() > 0) return true;
    return false;
  } // end of chkInFile

  private static String getFileBaseName(String fname) {
    if (fname == null) return fname;

    // Only the last name segment is kept in messages, prefixed with "..."; a null name stays null.
    int idx = fname.lastIndexOf(File.separatorChar);
    if (idx < 0) return fname; // no separator meaning filename only 

    return "..." + File.separator + fname.substring(idx + 1);
  } // end of getFileBaseName

  /*
   *  Test harness
   *  command line:
   *  java -classpath xdo.jar oracle.xdo.template.fo.util.FOPMemRequirement
   *       xslfilename xmlfilename.
   */
  public static void main(String [] args) {
    // The template comes first and the data second, the reverse of the calculate parameters. The
    // output is always sized for PDF.
    if (args.length != 2) {
      System.out.println(
         "Usage: <XSL-Template-File> <XML-Data-File>");
      return;
    } // end of if

    String xslFilename = args[0];
    String xmlFilename = args[1];

    ArrayList<String> errors = new ArrayList<String>();
    long result = FOPMemRequirement.calculate(xmlFilename, xslFilename, 
                                              new Properties(), "PDF", errors);
    // The result is printed in megabytes, and -1 appears as a tiny negative value.
    System.out.format("Result: %5.2fM\n", result/MEGAF);

    for (String err:errors) {
      System.out.println(err);
    } // end of for loop
  } // end of main
} // end of FOPMemRequirement
