package oracle.xdo.template.rtf.field;

import java.lang.reflect.Method;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.template.eft.func.SqlExpComponent;
import oracle.xdo.template.eft.func.XSLFunction;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.FOTransformable;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns an RTF "=..." formula into XSL: each operand and each parenthesised group is bound to a
 * generated xsl:variable under the current element, and the operators are rewritten in XPath form.
 */
public class RTFFormula implements FOTransformable
{
  public static final String RTF_FORMULA_SIG = "FORMULA ";
  
  private static char characters[] = new char[] 
    {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };



  protected String                        mContent              = null;
  protected String                        mFormulaKeyWord       = null;
  protected Vector                        mParameters           = new Vector(4);    
  protected boolean                       mIsFormula            = false;  
  
  /**Counter used to seed the generation of variable names*/
  private static long mVarCount = 0;
  
  /*By default no result is available*/
  private String mFinalResult = "";

  /**
   * Typed marker for the parser state; the three constants are compared with equals(ScopeState),
   * which looks only at the int state.
   */
  public static class ScopeState
  {
    int state;
    private ScopeState (int i) {
        state = i;
    }
    public boolean equals (ScopeState s) {
        if (state==s.state) return true;
        else return false;
    }
    
    public static final ScopeState SCOPE_START = new ScopeState(0);
    public static final ScopeState SCOPE_END = new ScopeState(1);
    public static final ScopeState SCOPE_UNINITIALIZED = new ScopeState(2);
  }
  
  /**
   * Only content that starts with "=" after trimming is treated as a formula; anything else makes
   * getTransformedFO return a "not-properly-initialized" element.
   */
  public RTFFormula(String text)
  {
    mContent = text.trim();
    if(mContent.startsWith("="))
    {
      mIsFormula = true;
    }
  }

  /**
   * Walks the formula one char at a time, sending operands to tokenBuffer and operators to the
   * result. A caller-supplied aTokenBuffer is used as the token buffer; a nested group gets its
   * own, holding only the pending token after the last comma (its keyword). Returns the XPath text
   * built so far, with group results appearing as "$varN" references.
   */
  public String parseFormula(String aFormula, XMLDocument doc, Node start, Node current, StringBuffer aTokenBuffer)
  {

    
    StringBuffer tokenBuffer = null;
    if(aTokenBuffer == null)
    {
      tokenBuffer = new StringBuffer();
    }
    else
    {
      tokenBuffer = aTokenBuffer;
    }
    ScopeState scopeState = ScopeState.SCOPE_UNINITIALIZED;
    StringBuffer  keywordBuffer = new StringBuffer();
    StringBuffer  fullResultBuffer = new StringBuffer();
    StringBuffer  scopeResultBuffer = new StringBuffer();
    StringBuffer  resultBuffer = null;
    String aVarName = "";
    
    
    //parse through the string buffer
    int index= 0;
    
    while(index < aFormula.length())
    {
      // Inside an open group, text collects in scopeResultBuffer, so handleScopeEnd can turn it
      // into a single variable.
      if(scopeState.equals(ScopeState.SCOPE_START))
        resultBuffer = scopeResultBuffer; //initialized foa an inside scope
      else
        resultBuffer = fullResultBuffer;

        
      char aChar = aFormula.charAt(index);
      
      switch(aChar)
      {
        case '='://ignore
             index ++;
             break;
        case ' ': 
            index++; 
            break;
        case '(': 
            // A "(" inside an open group is parsed recursively over its own substring, and the
            // returned text is appended in its place.
            if(scopeState.equals(ScopeState.SCOPE_START))
            {
              //if we pass an opening brace while inside a scope, we need to parse the nested scope first
              //find the index of the closing brace
              int endIndex = findClosingBraceIndex(aFormula,index);
              String aNestedScope = aFormula.substring(index,endIndex + 1);   
              int comma = tokenBuffer.toString().lastIndexOf(',') + 1;
              StringBuffer nestedToken = new StringBuffer(tokenBuffer.substring(comma));
              tokenBuffer.setLength(comma);
              String aVarName4nestedScope = parseFormula(aNestedScope, doc, start, current, nestedToken);
              // In a keyword call the nested result is one more argument.
              if(keywordBuffer.length() > 0)
                tokenBuffer.append(aVarName4nestedScope);
              else
                resultBuffer.append(aVarName4nestedScope);
              // Set to the closing brace, so the index++ below moves past it.
              index = endIndex;//increment beyond the scope position
            }
            else
            {
              scopeState = ScopeState.SCOPE_START;  
              // Whatever token sits right before "(" becomes the keyword, e.g. "SUM(" makes "SUM"
              // the function name.
              handleScopeStart(tokenBuffer, keywordBuffer);
            }
            index++;
            break;
        // A ")" turns the finished group into a variable, and later text goes back to the outer
        // buffer as "$name". Note that handleScopeEnd clears the buffer it is given before the
        // reference is added.
        case ')': aVarName = handleScopeEnd(doc, current, tokenBuffer, keywordBuffer, resultBuffer);
                  scopeState = ScopeState.SCOPE_END;
                  resultBuffer = fullResultBuffer;
                  resultBuffer.append("$"+ aVarName);
                  index++;
                  break;
                  //we append the named variable + sign as we continue building up the expression
                  
        case '%': handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
                  resultBuffer.append(" mod ");
                  index ++;
                  break;
        case '-': handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
                  resultBuffer.append(" - ");
                  index ++;
                  break;
        case '+': handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
                  resultBuffer.append("+");
                  index ++;
                  break;        
        // Inside a keyword call, a slash stays part of the argument text rather than becoming an
        // XPath "div".
        case '/':
             // no inner function level processing, parse slash only if we are not in
             //a keyword mode i.e. When parsing things like ABBOVE etc..
             if(keywordBuffer.length() > 0)
               tokenBuffer.append(aChar);
             else
             {
               handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
               resultBuffer.append(" div ");//OK
             }
             index++;
             break;
        case '<':
             handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
             resultBuffer.append("<");//OK
             index++;
             break;
        case '>':
             handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
             resultBuffer.append(">");//OK
             index++;
             break; 
        case '^':
             handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
             // XPath has no power operator: the operand before the caret and the one after it (a
             // number, a cell, a group or a function call) become xdoxslt:pow(base, exponent).
             int from = resultBuffer.length();
             for(int depth = 0; from > 0 && (depth > 0 || " +*<>".indexOf(resultBuffer.charAt(from - 1)) < 0); from--)
             {
               if(resultBuffer.charAt(from - 1) == ')') depth++;
               else if(resultBuffer.charAt(from - 1) == '(') depth--;
             }
             int end = index + 1;
             while(end < aFormula.length() && "+-*/%<>^),".indexOf(aFormula.charAt(end)) < 0)
             {
               if(aFormula.charAt(end) == '(')
                 end = Math.max(findClosingBraceIndex(aFormula, end), end);
               end++;
             }
             resultBuffer.insert(from, "xdoxslt:pow(").append(", ")
               .append(parseFormula(aFormula.substring(index + 1, end).trim(), doc, start, current, null)).append(")");
             index = end;
             break;
        case '*':
             handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
             resultBuffer.append("*");//OK
             index++;
             break;
        default:
               tokenBuffer.append(aChar);
                      
               //check if this is the last character in the string buffer
               if(index == ( aFormula.length() -1))
                  handleTokenIfAny(tokenBuffer, resultBuffer, doc,current);
               index++;//loop for more tokens
               break;
      }
    }
    return resultBuffer.toString();
  }

  /**
   * Finds the ")" that matches the "(" at aStartIndex. When another "(" appears before the first
   * ")", the search starts again after that ")". Returns -1 when there is none.
   */
  private int findClosingBraceIndex(String aString, int aStartIndex)
  {

    //search for an opening brace
    int closeIndex = aString.indexOf(")", aStartIndex);
    int openIndex  = aString.indexOf("(",  aStartIndex + 1);

    //if the open index comes after the current closingIndex, search for the next nested brace
    if((closeIndex > openIndex) && openIndex != -1 && closeIndex != -1)
      return findClosingBraceIndex(aString, closeIndex + 1);
    else
      return closeIndex;
  }

  /**
   * On any exception it returns a "<keyword>-not-implemented" element. mFormulaKeyWord is never
   * assigned here, so the text reads "null-not-implemented".
   */
  public Node getTransformedFO(XMLDocument doc, Node start, Node current)
  {
    if(mIsFormula)
    {
        try
        {
            String aRes = parseFormula(mContent, doc, start, current,null);
            //allocate a variable to have the result. It's like a Register
            String aResVar = generateVarName("resVar");
            //reference the result in case of need, in Table field context.
            mFinalResult = aResVar;
            return XSLFunction.appendVariable(doc, (Element)current, aResVar, aRes);

        }catch(Exception e)
        {
            return FOTemplate.createFOElement(doc, mFormulaKeyWord + "-not-implemented");
        }
    }
    else
    {
        Element e = FOTemplate
                    .createFOElement(doc, "not-properly-initialized");
        return e;
    }

  }
  
  public String getFinalResultVar()
  {
    return mFinalResult;
  }

  public boolean ismIsFormula()
  {
    return mIsFormula;
  }
  public String toString()
  {
    return mContent;
  }

  /**
   * Operands of digits and dots become number(n), e.g. "12" becomes "number(12)". Anything else is read as
   * a cell reference, bound to a new variable and referenced as "$varN". The token buffer is
   * emptied afterwards.
   */
  private void handleTokenIfAny(StringBuffer tokenBuffer, StringBuffer resultBuffer, XMLDocument doc, Node current)
  {
    //if there is something to process in the token buffer
    if(tokenBuffer.length() > 0 )
    {
      boolean isNumber = true;
      for(int i=0; i < tokenBuffer.length(); i++)
      {
        if(!Character.isDigit(tokenBuffer.charAt(i)) && tokenBuffer.charAt(i) != '.')
        {
          isNumber = false;
          break;
        }
      }

      if(isNumber)
      {
        resultBuffer.append("number("+tokenBuffer.toString()+")");
      }
      else
      {
        String aGenExpression = generateXSLForRTFTableCell(tokenBuffer.toString());
        String aVarName = generateVarName("var");
        XSLFunction.appendVariable(doc,(Element)current, aVarName, aGenExpression);
        resultBuffer.append("$"+ aVarName);
      }
      //flush the token buffer
      tokenBuffer.setLength(0);
    }

  }

  /**
   * Maps a reference like "B3" to getCellValue(...,3,2): the letter gives the 1-based column and
   * the digits after it give the row. A token shorter
   * than 2 chars, or one whose second char is not a digit, returns "cell-out-of-index". A first
   * char that is not a-z leaves col at 0.
   */
  private String generateXSLForRTFTableCell(String aRTFCellValue)
  {
    String aToken = aRTFCellValue.trim();
    String aGenExpression = "cell-out-of-index";
    int row = 0;
    int col = 0;


    //the column discovery.
    if (aToken.length() > 1 && Character.isDigit(aToken.charAt(1)))
    {

        for (int k = 0; k < characters.length; k++)
        {
          if (characters[k] == Character.toLowerCase(aToken.charAt(0)))
          {
            col = k + 1;//to count the position
            break;
          }
        }
        

        int rowEnd = 1;
        while (rowEnd < aToken.length() && Character.isDigit(aToken.charAt(rowEnd)))
          rowEnd++;
        row = Integer.parseInt(aToken.substring(1, rowEnd));
        //how to give the row
        aGenExpression = "xdoxslt:getCellValue($var-table/fo:table," + row + "," + col + ")";
        return aGenExpression;
    }
    
    return aGenExpression;

  }

  /**
   * Moves the pending token into keywordBuffer; a "(" with no token before it leaves the keyword
   * empty.
   */
  private void handleScopeStart(StringBuffer tokenBuffer, StringBuffer keywordBuffer)
  {

      if(tokenBuffer.length() > 0)
      {
        String aToken = tokenBuffer.toString();
        tokenBuffer.setLength(0);
        keywordBuffer.append(aToken);
      }
      //else - an error
    
  }

  /**
   * With a keyword, the text inside the parentheses is split on commas, and each part becomes a
   * number, a keyword such as ABOVE or a nested group's "$varN", or a cell variable. These are
   * passed to the RTF_<keyword> class. Without a keyword, the group's own expression is used. Either way the result is bound
   * to a fresh variable whose name is returned, and all three buffers are cleared.
   */
  private String handleScopeEnd(XMLDocument doc, Node current, StringBuffer tokenBuffer, StringBuffer keywordBuffer, StringBuffer resultBuffer)
  {
    String aGenExpression = null;
    //if we had some keywordBuffer pending
    if(keywordBuffer.length() > 0)
    {

      String aKeyWord = keywordBuffer.toString();
      StringTokenizer aParamTokens = new StringTokenizer(tokenBuffer.toString(), ",");
      Vector          aParameters  = new Vector();
      while(aParamTokens.hasMoreTokens())
      {
        String aParam = aParamTokens.nextToken();
        //discover parameter type, the first 2 cases are the number parameter OR an implemented parameter (i.e. ABOVE etc.. )
        SqlExpComponent aSqlParam = null;
        if(isNumber(aParam))
        {
          // The numeric codes 23 and 0 passed to SqlExpComponent mark the parameter kind used by
          // that class.
          aSqlParam = new SqlExpComponent(aParam, 23);
        }
        else if(isImplementedRTFKeyword(aParam) || aParam.startsWith("$"))
        {
          aSqlParam = new SqlExpComponent(aParam, 0);
        } 
        else 
        {
          //if non of the above was true, just assume this is a table cell parameter.
          String aGenExpr = generateXSLForRTFTableCell(aParam);
          String varName  = generateVarName("var");
          XSLFunction.appendVariable(doc, (Element)current, varName, aGenExpr);
          aSqlParam = new SqlExpComponent("$"+varName, 0);//as refference
        }
        aParameters.addElement(aSqlParam);

      }


      //hand over the parameters to the machinery that will generate the final result
      aGenExpression = generateRTFFormulaExpression(aKeyWord, aParameters);
    }
    else//meaning there was no keyword before the token buffer then we should discover the token
    {
     handleTokenIfAny(tokenBuffer, resultBuffer, doc, current);
     aGenExpression = resultBuffer.toString(); 
    }
    
    //take the expression value and put it in a variable. 
    String aVarName = generateVarName("var");
    XSLFunction.appendVariable(doc,(Element)current, aVarName, aGenExpression);
    
    //clear-out all pending buffers before we continue
    resultBuffer.setLength(0);
    keywordBuffer.setLength(0);
    tokenBuffer.setLength(0);

    return aVarName;
  }

  private boolean isImplementedRTFKeyword(String aStr)
  {
    boolean lRes = false;
    if(aStr.trim().equals("ABOVE"))
      lRes =  true;
    return lRes;
  }

  /**
   * Accepts digits and dots only, so "1.2.3" passes; an empty string returns true.
   */
  private boolean isNumber(String aString)
  {
    for(int i=0; i < aString.length(); i++)
    {
      char aChar = aString.charAt(i);
      if(aChar == '.')
        continue;//a double parsing problem
      if(!Character.isDigit(aChar))
         return false;
    }
    return true;
  }

  /**
   * The function class is found by name, e.g. keyword SUM loads
   * oracle.xdo.template.rtf.field.function.RTF_SUM, which must have a no-arg constructor and
   * evaluateExpression(Vector). Any reflection or evaluation failure returns
   * "<keyword>-not-implemented" instead of throwing.
   */
  private String generateRTFFormulaExpression(String aKeyWord, Vector aParameters)
  {
    String aClassName = "oracle.xdo.template.rtf.field.function.RTF_" + aKeyWord;
    try         
    {
      Class  aClass =  Class.forName(aClassName);
      Object aObj   =  aClass.newInstance();      
      Method aMethod = aClass.getMethod("evaluateExpression", new Class[]{aParameters.getClass()});//this gets a function that receives a vector as a parameter.

      Object aretObj = aMethod.invoke(aObj,  new Object[]{aParameters});      

      return aretObj.toString();
    }catch(Exception e)
    {
      return aKeyWord + "-not-implemented";
    } 

  }
  
  
    /**
     * The variable names generator.
     * @param aVarName
     * @return var name that should be passed as an array into xsl:variable
     * context
     */
    public static String generateVarName(String aVarName)
    {
        // Seeded with a static counter shared by all instances, so the name sequence repeats on
        // each class load. Two different seeds can still give the same nextInt, and the counter
        // update is not synchronized.
        java.util.Random aRandomNumber = new java.util.Random(mVarCount);
        mVarCount = mVarCount + 1;

        //the name of variable to be allocated. 
        return aVarName+Math.abs(aRandomNumber.nextInt());
    }
    
    
  /**
   * Calculates the order of column of a current cell node.
   * Can be used in discovering table cell node hierarchy.
   * To get a current column,:
   * <ul>
   * <li>get a parent instance which is a cell, because it may have inner field
   * <li>get a parent for a cell and find out that index of the cell
   * </ul>
   */
  public static int getContainingTableColumnIndex(Node aCurrentCellNode)
  {
      int index = 0;
      Node aCellNode = getCellInstance(aCurrentCellNode);
      Node aRowNode = getRowInstance(aCellNode.getParentNode());
      NodeList aCols = aRowNode.getChildNodes();
      for(int i=0; i<aCols.getLength(); i++)
      {
          Node aCol = aCols.item(i);
          if(aCol == aCellNode)// == is safe to Nodes
              return i+1;
      }
      return index;
  }
  
  
  /**
   * An accessor for a cell tag.
   * This might has an impact by recorsion level since
   * it looks for a cell for an any kind of parent
   * @param aNode a cell or field under it
   * @return a cell node. Might be depends 
   * from what kind of a node we start
   */
  public static Node getCellInstance(Node aNode)
  {
      Node node = null;
      if(aNode.getNodeName().equals("fo:table-cell"))
          return aNode;
      
      if(aNode.getParentNode() != null)
          return getCellInstance(aNode.getParentNode());
      return node;
  }
  
  /**
   * An accessor for a row tag.
   * This might has an impact by recorsion level since
   * * it looks for a line for an any kind of parent
   * @param aNode a row or field under it
   * @return a row node. Might be depends 
   * from what kind of a node we start
   */
  public static Node getRowInstance(Node aNode)
  {
      Node node = null;
      if(aNode.getNodeName().equals("fo:table-row"))
          return aNode;
      
      if(aNode.getParentNode() != null)
          return getRowInstance(aNode.getParentNode());
      return node;
  }
  
  /**
   * Processes a current table to conform the 
   * structure needed for table operations.
   *
   * @param aTable
   * @return a node for consequent insertions. 
   */
  public static Node processVariableTable(Node aTable)
  {
        Node aVarTable = aTable.cloneNode(true);
        
        // .. we have a first row
        Vector lfoBloks = new Vector();
        getChildNodes(aVarTable, "fo:block", lfoBloks);
       
       for (int i = 0; i < lfoBloks.size(); i++)
       {
            Node lfoBlok = (Node) lfoBloks.elementAt(i);
            NodeList lChilds = lfoBlok.getChildNodes();

            for (int j = 0; j < lChilds.getLength(); j++)
            {
                Node lChild = lChilds.item(j);

                // well according spec we can have an any declaration.
                if (lChild.getNodeName().equals("xsl:variable"))
                {
                    //in which cell the var is?
                    NamedNodeMap aAttribMap = lChild.getAttributes();
                    // A variable with no select attribute gives null here, and indexOf below then
                    // throws.
                    String aNodeVal = getNodeStringValue(aAttribMap.getNamedItem("select"));

                    //clean up fo:blok with $var-table
                    if (aNodeVal.indexOf("$var-table") != -1)
                    {
                        lfoBlok.getParentNode().removeChild(lfoBlok);

                        break;
                    }
                }
            }
        
        }
        return aVarTable;
  }
  
  /**
   * Tunes a current table by changing index of a columns.
   * Assumes that all columns will presented later in formulas
   *
   * @param aTable
   * @return a node for consequent insertions. 
   */
  public static Node replaceCellIndexInTable(Node aTable)
  {
        Node aVarTable = aTable;
        
        // .. we have a first row
        Vector lfoBloks = new Vector();
        getChildNodes(aVarTable, "fo:block", lfoBloks);
       
       for (int i = 0; i < lfoBloks.size(); i++)
       {
            Node lfoBlok = (Node) lfoBloks.elementAt(i);
            NodeList lChilds = lfoBlok.getChildNodes();

            for (int j = 0; j < lChilds.getLength(); j++)
            {
                Node lChild = lChilds.item(j);

                // well according spec we can have an any declaration.
                if (lChild.getNodeName().equals("xsl:variable"))
                {
                    //in which cell the var is?
                    NamedNodeMap aAttribMap = lChild.getAttributes();
                    String aNodeVal = getNodeStringValue(aAttribMap.getNamedItem("select"));

                    //replace the column placeholder in expressions using $var-table
                    if (aNodeVal.indexOf("$var-table") != -1)
                    {
                        //TODO find out the row index too
                        int cellIndex = getContainingTableColumnIndex(lChild);
                        aNodeVal = replaceAll(aNodeVal, "xxxx",new Integer(cellIndex).toString()); 
                        aAttribMap.getNamedItem("select").setNodeValue(aNodeVal);
                        break;
                    }
                }
            }
        
        }
        return aVarTable;
  }
    
  /**
   * An impl. of recursive implementation of 
   * SubString replacement.
   * @param aContainer
   * @param aReplaeStr
   * @param aTargetStr
   * @return A stringBuffer bufferized string. 
   */
  private static String replaceAll(String aContainer, String aReplaeStr, String aTargetStr)
  {
      StringBuffer aRetBuffer = new StringBuffer();

      int index = aContainer.indexOf(aReplaeStr);
      if (index != -1)
      {
          //append the string preceding
          aRetBuffer.append(aContainer.substring(0, index));
          // append the replacement
          aRetBuffer.append(aTargetStr);
          //append the string to follow
          aRetBuffer.append(aContainer.substring(index + aReplaeStr.length()));
          //look for other appearances of the replacement string
          if (aRetBuffer.toString().indexOf(aReplaeStr) != -1)
          {
              //replace the remaining appearances as well
              return replaceAll(aRetBuffer.toString(), aReplaeStr, aTargetStr);
          }
          else
              return aRetBuffer.toString();
      }
      else

          return aContainer;
  }


  
  /**
   * Gets a string value for a node.
   * 
   * @param aNode The DOM node to get the node value for
   * 
   * @return The string value. null if aNode is null, "" (empty string) if there
   *         are no values at the specified Node or Element.
   */
  public static String getNodeStringValue(Node aNode)
  {
        String lsStringValue = null;

        if (aNode == null)
        {
            return null;
        }

        if (aNode instanceof Element)
        {
            Node lChild = aNode.getFirstChild();

            if (lChild != null)
            {
                if (lChild.getNodeType() == Node.ENTITY_REFERENCE_NODE)
                {
                    if (lChild.getChildNodes().getLength() > 0)
                    {
                        lsStringValue = lChild.getChildNodes().item(0).getNodeValue();
                    }
                }
                else
                {
                    lsStringValue = lChild.getNodeValue();
                }
            }
        }
        else
        {
            lsStringValue = aNode.getNodeValue();
        }

        if (lsStringValue == null)
        {
            lsStringValue = "";
        }

        return lsStringValue;

  }

  
  /**
   * A matching node is collected without searching inside it. If any direct child matches, deeper
   * levels are skipped for this parent; otherwise each child is searched recursively.
   */
  public static void getChildNodes(Node aParentNode, String asNodeName,
            java.util.Vector aChildNodeList)
  {
    if (aParentNode == null) {
        return;
    }
    if (aParentNode.getNodeName() != null
          && aParentNode.getNodeName().equals(asNodeName))
    {
        aChildNodeList.addElement(aParentNode);
        return;
      }
    
    NodeList nl = aParentNode.getChildNodes();
    
    int size    = nl.getLength();
    
    if (size > 0)
    {
          boolean lbFound = false;
          //First, let's go through nodes' first level descendants to see
          //if the request node is one of them
          
          for (int i = 0; i < size; i++)
          {
            Node ln = nl.item(i);
              
            if (ln.getNodeName() != null
              && ln.getNodeName().equals(asNodeName))
            {
              aChildNodeList.addElement(ln);
              lbFound = true;
            }
          }
          
          //If no match is found among first-level descendants,
          //then let's go down level by level
          if (!lbFound)
          {
                for (int i = 0; i < size; i++)
                {
                  Node ln = nl.item(i);
                    
                  getChildNodes(ln, asNodeName, aChildNodeList);
                  
                } 
          }        
    } 
    
    
    
  }

  /**
   * Gets the value of an attribute of a specified Element node.
   * 
   * @param aNode The DOM node to get the node value for
   * @param asAtt The DOM attribute enetered for
   * @return The string value. null if aNode is null or the attribute
   *         is not present.
   */
  public static String getNodeAttributeValue(Node aNode, String asAtt)
  {
    if (aNode != null)
    {
            NamedNodeMap lNm = aNode.getAttributes();

            // well according spec we can have an any declaration.
            Node lNode = lNm.getNamedItem(asAtt);

            if (lNode != null)
            {
                return lNode.getNodeValue();
            }

    }
    
    return null;

  }
}
