package oracle.xdo.common.xml.extractnodes;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.template.rtf.xpath2.ParseException;
import oracle.xdo.template.rtf.xpath2.Token;
import oracle.xdo.template.rtf.xpath2.XPathParser;

/**
 * Compiler callbacks that turn a parsed XPath back into text while collecting the element paths it
 * names; each path is recorded once in mNodes, which keeps growing across parse() calls until
 * clear() is called.
 */
public class XPathExtractNodes implements oracle.xdo.template.rtf.xpath2.Compiler {

    private enum TKN_TYPE { NODE_NAME, PI, NODE_FUNC, NODE_NONE, NODE_STAR };
    
    private ArrayList<String>             mErrors = new ArrayList<String>();
    private XPathParser                   mParser;
    private PrintWriter                   mLog;
    
    private HashMap<String, String>       mNodes = new HashMap<String, String>( );
    
    public XPathExtractNodes( ) {
        // The parser needs a reader to be built; parse() swaps in the real input through ReInit,
        // so this placeholder is never parsed.
        StringReader r = new StringReader("0");
        mParser = new XPathParser(r);
        mParser.setCompiler(this);
        mLog = null;
    }
    
    private static boolean sInTestMode = false;

    static void setInTestMode ( ) {
        sInTestMode = true;
    }

    private void addToNodes( String name ) {
        if ( !mNodes.containsKey(name) ) {
            mNodes.put(name, name);
        }
    }

    public void setLog( PrintWriter l ) {
        mLog = l;
    }
    
    public String[] getErrors() {
        return mErrors.toArray(new String[mErrors.size()]);
    }

    /**
     * Returns the rebuilt expression text, or "null" when exp is null or the parser gives back
     * null. Errors are cleared on each call, but collected node names are not.
     */
    public String parse(String exp) throws ParseException {
        Object out = null;
        String src = exp;
        mErrors.clear();
        if ( src != null ) {
            try {
                // Every ".//node()" is shortened to "node()" before parsing, so both the parsed
                // text and the returned text use the short form.
                src = StringUtil.replaceString(src, ".//node()", "node()");
                StringReader r = new StringReader(src);
                mParser.ReInit(r);
                out = mParser.Expression();
            } finally {
                // This runs in finally, so errors gathered so far are logged even when
                // Expression() throws; nothing is logged without a log writer.
                if ( mErrors.size() > 0 && mLog != null ) {
                    mLog.println("Error parsing '" + src + "' caused by:");
                    for ( int i=0; i<mErrors.size(); i++ ) {
                        mLog.println("   " + mErrors.get(i));
                    }
                }
            }
        }
        return String.valueOf(out);
    }

    /**
     * The order of names follows the HashMap, not the order in which they appeared in the
     * expression.
     */
    public String[] getNodeNames( ) {
        String [] r = null;
        ArrayList<String> arr = new ArrayList<String>(mNodes.size());
        for ( String str: mNodes.values() ) {
            arr.add(str);
        }
        r = arr.toArray(new String[arr.size()]);
        return r;
    }
    
    public void clear( ) {
        mNodes.clear();
    }
    
    /** qname returns a string for namespace prefix/localname such as "ta:project"
     * @param prefix -- namespace prefix
     * @param localName -- localname
     * @return a string such as in printer prefix:localname -- "ta:project"
     */
    public Object qname(String prefix, String localName) {
        String s;
        if ( prefix != null && prefix.length() > 0 ) {
            s = prefix + ":" + localName;
        } else {
            s = localName;
        }
        return s;
    }

    /** locationPath returns a string for location path objects, such as "section/table/pagebreak
     * @param isAbsolute -- if "/" is in the front of names, absolute=true should be set.
     * @param steps a list of objects for a location path
     * @return a string such as in printer "sec/tab/pagebreak", "/sec/tab/pagebreak"
     */
    public Object locationPath(boolean isAbsolute, java.lang.Object[] steps) {
        return inspectSteps(steps);
    }

    /** nodeNameTest returns a token for node name
     * @param name -- name of node "ta:project"
     * @return a token which prints such as "ta:project"
     */
    public Object nodeNameTest(java.lang.Object name) {
        String s = String.valueOf(name);
        TokenInfo r = null;
        if ( "*".equals(s) ) {
            r = new TokenInfo(TKN_TYPE.NODE_STAR,s);
        } else {
            r = new TokenInfo(TKN_TYPE.NODE_NAME,s);
        }
        return r;
    }

    /** processingInstructionTest returns a token for instruction such as "PI"
     * @param instruction -- instruction such as "PI"
     * @return a token which prints such as "PI"
     */
    public Object processingInstructionTest(String instruction) {
        TokenInfo r = new TokenInfo(TKN_TYPE.PI,instruction);
        return r;
    }


    /** nodeTypeTest returns a token for node type test such as "node()"
     * @param ntype -- token code of the node type
     * @return a token for the node type such as "node()"
     */
    public Object nodeTypeTest ( int ntype ) {
        TokenInfo r = null;
        String ntypetest = (ntype>=0)?XPathParser.getTokenImage(ntype)+"()":"";
        if ( ntypetest.length(   ) > 0 ) {
            r = new TokenInfo(TKN_TYPE.NODE_FUNC,ntypetest);
        } else {
            r = new TokenInfo(TKN_TYPE.NODE_NONE,ntypetest);
        }
        return r;
    }

    /** literal returns a string for literal
     * @param strVal -- literal string
     */
    public Object literal(String strVal) {
        return strVal;
    }

    public Object number( String strVal ) {
        return strVal;
    }

    /** function returns a string for function such as "aaa(p1, p2, p3)"
     * @param name -- name of function such as "aaa"
     * @param params -- list of parameters
     * @return a string such as in printer "aaa(p1,p2,p3)"
     */
    public Object function(Object name, Object[] params) {
        return "" + name + "(" + concatObj(params,", ") + ")";
    }

    /** function returns a string for string function such as "string-length(p1, p2, p3)" as token
     * @param code -- token of function such as "string-length"
     * @param params -- list of parameters
     * @return a string such as in printer "string-length(p1,p2,p3)"
     */
    public Object function( int code, Object[] params) {
        return XPathParser.getTokenImage(code)+"("+concatObj(params,", ")+")";
    }

    /** union returns a string for union
     * @param params -- list of parameters
     * @return a string such as in printer "p1|p2|p3"
     */
    public Object union(java.lang.Object[] params) {
        return concatObj(params,"|");
    }

    /**
     * The brackets are written only when there are predicates, so with none the primary
     * expression is followed directly by the steps.
     */
    public Object expressionPath( Object primaryExpr
                                  , Object[] predicates
                                  , Object[] steps ) {
        return 
            primaryExpr
            + ((predicates!=null && predicates.length>0)?
               ("[" + concatObj(predicates,"][") + "]"):"")
            + inspectSteps(steps);
    }
    

    /** or returns a string for "or"
     * @param params -- list of parameters
     * @return a string such as in printer "p1 or p2 or p3..."
     */
    public Object or(java.lang.Object[] params) {
        return concatObj(params," or ");
    }

    /** and returns a string for and
     * @param params -- list of parameters
     * @return a string such as in printer "p1 and p2 and p3..."
     */
    public Object and(java.lang.Object[] params) {
        return concatObj(params," and ");
    }

    /** binaryOper returns a string for operation such as "+"
     * @param oper -- token of operation such as "-"
     * @param param1 -- first parameter
     * @param param2 -- second parameter
     * @return a string such as in printer "p1=p2"
     */
    public Object binaryOper(Token oper, java.lang.Object param1
                             , java.lang.Object param2) {
        return param1 + oper.toString() + param2;
    }

    /** sum returns a string for "+"
     * @param params -- list of parameters
     * @return a string such as in printer "p1+p2"
     */
    public Object sum(java.lang.Object[] params) {
        return concatObj(params,"+");
    }

    public Object minus(java.lang.Object ex) {
        return "-" + ex;
    }

    /** variableReference returns a string for variable name
     * @param ex -- variable name
     * @return a string such as "$var"
     */
    public Object variableReference(java.lang.Object ex) {
        return "$" + ex;
    }

    /** step returns a token or a string for location step
     * @param axis -- axis in token
     * @param node -- node name, node-type-test or *
     * @param predicates -- list of predicates
     * @return the node token with axis and predicates set, or a string such as "@element[attr=value]"
     */
    public Object step( int axis
                        , java.lang.Object node
                        , java.lang.Object[] predicates) {
        String axisStr = (axis>=0)?XPathParser.getTokenImage(axis):"";
        String preStr
            = ((predicates!=null && predicates.length>0)?
               ("[" + concatObj(predicates,"][") + "]"):"");
        if ( node instanceof TokenInfo ) {
            TokenInfo tkn = (TokenInfo) node;
            tkn.setAxis(axis);
            tkn.setPredStr(preStr);
            return tkn;
        } else {
            return axisStr + node + preStr;
        }
    }

    /** braket returns a string for bracketed expression
     * @param obj -- object for surrounded by bracket
     * @return a string such as in printer "(p1)"
     */
    public Object braket(java.lang.Object obj) {
        return "(" + obj + ")";
    }

    /** Start predicate
     * @return A object which is returned when predicate ends
     */
    public Object intoPredicate(  ) { 
        return null;
    }

    /** End predicate with data object which is returned when strats predicate
     * @param state -- state object which is returned when intoPredicate() is called
     */
    public void outofPredicate( Object state ) { }

    /**
     * Null or empty arrays give "". Null elements print as "null". The separator goes only between
     * items, so "a", "b" with ", " gives "a, b".
     */
    private String concatObj( Object []objs, String dmt ) {
        StringBuilder sb = new StringBuilder();
        if ( objs != null ) {
            for ( int idx = 0; idx < objs.length; idx++ ) {
                if ( sb.length(   ) > 0 ) sb.append(dmt);
                sb.append(String.valueOf(objs[idx]));
            }
        }
        return sb.toString(   );
    }

    /**
     * Walks the steps of one location path, building slash-joined runs of element names such as
     * "a/b/c" in nodeListSb and recording each finished run. Any run equal to "/" alone is never
     * recorded. Whatever the steps hold, the returned text is their string forms joined with no
     * separator.
     */
    private String inspectSteps( Object []steps ) {
        StringBuilder nodeListSb = new StringBuilder( );
        final int EXPECT_SLASH = 1;
        final int EXPECT_NODE  = 2;
        int expectMode   = EXPECT_SLASH;

        StringBuilder sb = new StringBuilder();
        if ( steps != null) {
            String s;
            for ( int idx = 0; idx < steps.length; idx++ ) {
                if ( steps[idx] instanceof TokenInfo ) {
                    TokenInfo tkn = (TokenInfo)steps[idx];
                    switch ( tkn.getType(   ) ) {
                    case NODE_STAR:
                    // A star step, a name on axis 46, or any non-name step such as a type test, PI
                    // or plain string step ends the current run.
                    case NODE_NAME:
                        // axis token 46 ends the current node path
                        if ( tkn.getType(   ) == TKN_TYPE.NODE_NAME 
                             && tkn.getAxis(   ) != 46 ) {
                            // Two names in a row with no slash step between them start a new run,
                            // so the previous one is recorded first.
                            if ( expectMode == EXPECT_NODE ) {
                                if ( nodeListSb.length(   ) > 0) {
                                    String name = nodeListSb.toString( );
                                    if ( !"/".equals(name) ) 
                                        addToNodes(name);
                                }
                                nodeListSb.setLength(   0 );
                            }
                            nodeListSb.append(tkn.getText( ) );
                            expectMode = EXPECT_NODE;
                        } else {
                            if ( nodeListSb.length(   ) > 0 ) {
                                String name = nodeListSb.toString( );
                                if ( !"/".equals(name) ) addToNodes(name);
                            }
                            nodeListSb.setLength(   0 );
                            expectMode   = EXPECT_SLASH;
                        }
                        break;
                    default:
                        // axis token 6 continues the current node path with "/"
                        if ( tkn.getAxis(   ) == 6 ) {
                            if ( expectMode == EXPECT_SLASH ) {
                                if ( nodeListSb.length(   ) > 0 ) {
                                    String name = nodeListSb.toString( );
                                    if ( !"/".equals(name) ) addToNodes(name);
                                }
                                nodeListSb.setLength(   0 );
                            } else {
                                nodeListSb.append("/");
                            }
                            expectMode = EXPECT_SLASH;
                        } else {
                            if ( nodeListSb.length(   ) > 0 ) {
                                String name = nodeListSb.toString( );
                                if ( !"/".equals(name) ) addToNodes(name);
                            }
                            nodeListSb.setLength(   0 );
                            expectMode   = EXPECT_SLASH;
                        }
                        break;
                    }
                }
                // Non-TokenInfo steps, such as step() strings for elements with other nodes, are
                // written to the output but never reset the run.
                s = String.valueOf(steps[idx]);
                sb.append( s );
            }
        }
        // The trailing run has no later step to close it, so it is recorded here.
        if ( nodeListSb.length(   ) > 0 ) {
            String name = nodeListSb.toString( );
            if ( !"/".equals(name) ) addToNodes(name);
        }
        return sb.toString();
    }
    
    // ------------------------------------------------
    // TokenInfo
    // ------------------------------------------------
    
    private static class TokenInfo {
        private String mText;
        private TKN_TYPE mType;
        private int    mAxis;
        /**
         * This stays null until step() sets it; toString on a token never passed through step()
         * ends with "null".
         */
        private String mPredStr;
        public TokenInfo( TKN_TYPE type, String txt ) {
            mType = type;
            mText = txt;
            mAxis = -1;
        }
        public void setAxis( int axis ) {
            mAxis = axis;
        }
        public int getAxis( ) {
            return mAxis;
        }
        public String getPredStr( ) {
            return mPredStr;
        }
        public void setPredStr( String str ) {
            mPredStr = str;
        }
        public String getText( ) {
            return mText;
        }
        public TKN_TYPE getType( ) {
            return mType;
        }
        public String toString( ) {
            return ((mAxis>=0)?XPathParser.getTokenImage(mAxis):"") 
                + mText 
                + mPredStr;
        }
    }

    // Testing  
    public static void doParse ( XPathExtractNodes me, String src ) {
        try {
            System.out.println("doParse src=" + src);
            String out = me.parse(src);
            System.out.println("        out=" + out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
        
    /**
     * Passes only when the count matches and every expected name is present. The line headed
     * "expected=" prints the actual results, four per row, for pasting into a test.
     */
    public static boolean checkResults( XPathExtractNodes me, String []expected ) {
        boolean status = true;
        System.out.println("--------- Check Results ------------");
        final String []resultNames = me.getNodeNames(   );
        System.out.print("expected={");
        for ( int idx = 0; idx < resultNames.length; idx++ ) {
            if ( idx > 0 ) { 
                if ( (idx%4) == 0 ) {
                    System.out.println(","); 
                    System.out.print("          "); 
                } else {
                    System.out.print(", ");
                }
            }
            System.out.print("\"" + resultNames[idx] + "\"");
        }
        System.out.println("};");
        if ( resultNames.length != expected.length ) {
            System.out.println("Failed: length is different, result=" 
                               + resultNames.length + ", expected=" 
                               + expected.length);
            status = false;
        }
        for ( int idx = 0; idx < expected.length; idx++ ) {
            String nm = expected[idx];
            if ( !me.mNodes.containsKey(nm) ) {
                System.out.println("Failed: field \"" + nm + "\" is not found.");
                status = false;
            }
        }
        System.out.println("--------- Check Results is " 
                           + (status?"PASS":"FAIL") 
                           + " ------------");
        return status;
    }
    
    /**
     * Merges the names found in the template with fromBV. The type is matched ignoring case: rtf,
     * xpt or xpa, and xsl are supported; any other type throws before anything is merged.
     */
    public static String [] extractNodeNames( InputStream template    ,
                                              String              ttype       ,
                                              Properties          props       ,
                                              String                 []fromBV) 
    throws XDOException 
    {
        String [] results = null;
    
        if (template == null) {
            throw new XDOException("Input parameter template is null");
        }
            
        if (props == null) {
            throw new XDOException("Input parameter props is null");
        }

        /* Load template into a TemplateLoader. */
        TemplateLoader tl = new TemplateLoader(props, null);

        String []fromTemplate = null;

        // In test mode a null fromBV throws NullPointerException here.
        if ( sInTestMode ) {
            System.out.println("XPathExtractNodes: XPATHS from BusinessView");
            for (int i = 0; i < fromBV.length; i++) {
                System.out.format("XPathExtractNodes: %3d %s\n", i, fromBV[i]);
            }
        }

        if ("rtf".equalsIgnoreCase(ttype)) {
            fromTemplate = tl.loadRTFTemplate(template);
        } else if ("xpt".equalsIgnoreCase(ttype) || "xpa".equalsIgnoreCase(ttype)) {
            fromTemplate = tl.loadXPTTemplate(template);
        } else if ("xsl".equalsIgnoreCase(ttype)) {
            fromTemplate = tl.loadXSLTemplate(template);
        } else {
            throw new XDOException("Template type '" + ttype + "' is not yet supported.");
        }

        if ( sInTestMode ) {
            System.out.println("XPathExtractNodes: Element Names from Template" );
            for (int i = 0; i < fromTemplate.length; i++ ) {
                System.out.format("XPathExtractNodes: %3d %s\n", i, fromTemplate[i]);
            }
        }

        results = tl.mergeXPaths(fromTemplate, fromBV);

        if ( sInTestMode ) {
            System.out.println("XPathExtractNodes: Merged Results" );
            for (int i = 0; i < results.length; i++ ) {
                System.out.format("XPathExtractNodes: %3d %s\n", i, results[i]);
            }
        }

        return results;
    }
}
