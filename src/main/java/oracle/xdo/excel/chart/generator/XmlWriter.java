package oracle.xdo.excel.chart.generator;

import java.util.Hashtable;
import java.util.Stack;

/** 
 * This class is used to write the xml to a string buffer. It ensures that
 * the xml is well formed and properly indented.
 * 
*/

class XmlWriter
{
    /**
     * Line separator written after tags. It is empty when not pretty printing, so the whole
     * document stays on one line.
     */
    private static String mNewLine;
    
    // Main string buffer where strings would be written to.
    private StringBuffer mStrBuff;
    
    // Stack to hold the current elements.
    private Stack mStack = new Stack(); 
    
    // Level of the xml tree.
    private int mLevel = 0;
    
    // To track if a start tag has been opened but not closed.
    // Note: this is set to 'false' after the attributes also.
    private boolean mOpenState = false;

    // Name of the current tag being processed.
    private String mCurrTag = null;
    
    // To track if a value is added to the element at the top of the stack.
    private boolean mAddedValue = false;
    
    // Whether the output will be 'pretty printed'.
    // Might not want extra space/whitespace in output. Then, this can be set
    // to false to have the output in one line.
    private boolean mPrettyPrint = true;
    
    // HashMap with mapping between write-out attribute name and XML attribute
    private Hashtable mAttrMapping = null;
    
    // Attributes that re written out
    private Hashtable mAttrs = new Hashtable();
    
    /**
     * Creates a new XML writer.
     * @param sb String buffer for the main output.
     */
    public XmlWriter(StringBuffer sb, boolean prettyPrint)
    {
        mStrBuff = sb;
        mPrettyPrint = prettyPrint;
        if (mPrettyPrint)
        {
            mNewLine = System.getProperty("line.separator");
        }
        else
        {
            mNewLine = "";
        }
    }
    
    /**
     * Call for each element starting tag.
     * @param name
     */
    public void elementStart (String name)
    {
        // A parent still waiting for '>' is closed with a newline first, so the child starts on
        // its own indented line.
        checkAndCloseOpenElem (true);
        mStrBuff.append (getLeadingSpace(mLevel));        
        mStrBuff.append ('<');
        mStrBuff.append (name);
        
        // While open, addAttribute may append to this tag. A value or a child element ends the
        // open state.
        mOpenState = true;        
        mLevel++;
        mStack.addElement (name);
        mCurrTag = name;
        mAddedValue = false;

        // Clean attributes
        mAttrs.clear();
    }

    /**
     * Call for each element's value. Value added only if state is open.
     * @param value
     */
    public void elementValue(String value)
    {
        // A value is accepted only straight after elementStart or addAttribute. A second value, or
        // a value after a child element, throws because the tag is already closed.
        if (mOpenState)
        {
            // No newline here, so the value sits right after '>', e.g. <a>text</a>.
            checkAndCloseOpenElem(false);
            mStrBuff.append (value == null ? value
                             : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            mAddedValue = true;
        }
        else
        {
            // Throw an exception.
            throw new RuntimeException ("Error: Can't add value \'" + value +  "\' to a closed tag \'" + mCurrTag + "\'.");
        }
    }
    
    /**
     * Call for each element ending tag.
     * @param name 
     */
    public void elementEnd(String name)
    {
        // Only the innermost open element can be closed, which keeps nesting well formed. After
        // the root is closed mCurrTag is null, so any further call throws.
        if (name.equals (mCurrTag))
        {
            mStack.pop();
            mLevel--;
            
            if (mStack.empty())
            {
                mCurrTag = null;
            }
            else
            {
                mCurrTag = (String) mStack.peek();
            } 
            
            // Still open means no value or child was written, so the short form is used, e.g. <a
            // x="1"/>.
            if (mOpenState)
            {
                // Element is opened and directly closed.
                // => Then, put short closing.
                mStrBuff.append ("/>");
                mStrBuff.append (mNewLine);
                mOpenState = false;
            }
            else
            {
                // After a value the closing tag stays on the same line. After children it is
                // indented to the element's own level, since mLevel was already decremented.
                if (!mAddedValue)
                {
                    mStrBuff.append (getLeadingSpace(mLevel));
                }
                mStrBuff.append ("</");                                    
                mStrBuff.append (name);
                mStrBuff.append ('>');
                mStrBuff.append (mNewLine);
            }
            // Reset so the parent's closing tag is indented after this child.
            mAddedValue = false;
        }
        else
        {
            // Throw exception.
            throw new RuntimeException ("Error: Invalid closing tag \'" + name + "\'. Expected \'" + mCurrTag + "\'");
        }
        
    }
    
    /**
     * Call for each attribute of an element.
     * @param name
     * @param val
     */
    public void addAttribute (String name, String val)
    {
        if (mOpenState)
        {
            // Null attribute values are dropped without output.
            if (val == null)
                return;
            String attrName = name;
            // Names missing from the mapping are written unchanged.
            if (mAttrMapping != null)
            {
                attrName = (String)mAttrMapping.get(name);
                if (attrName == null)
                    attrName = name;
            }
            // The first attribute with a given written name wins. Later ones in the same element
            // are ignored, since XML forbids a repeated attribute.
            if (!mAttrs.containsKey(attrName))
            {
                mAttrs.put(attrName, attrName);
                mStrBuff.append (' ');
                mStrBuff.append (attrName);
                mStrBuff.append ('=');
                mStrBuff.append (quoteAndEscape(val, false));
            }
        }
        else
        {
            // throw an exception.
            throw new RuntimeException ("Error: Can't add attribute \'" + name 
                                        + "\' to a closed element \'" + mCurrTag + "\'");
        }
    }

    /**
     * @param map Hashtable with attr name mapping
     */
    public void setAttrMapping(Hashtable map)
    {
        mAttrMapping = map;
    }

    
    /** 
     * Add quotes to the string and escape is required.
     * 'preserveWhiteSpace' is to indicate if required to keep the white space:
     * a space followed by another space is written as {@code &nbsp;}.
     * 
     * Note: this can be for attribute values and also other values.
     *  
     * @param s Input string value to which the double quotes are to be added
     * and also the input string is escaped, if required.
     * @param preserveWhiteSpace
     * @return Escaped string.
     */
    private String quoteAndEscape (String s, boolean preserveWhiteSpace)
    {
        StringBuffer buf = new StringBuffer();
        // Null input yields null, not an empty quoted string.
        if (s == null)
            return null;
        buf.append ('"');
        
        int len = s.length();
        for (int i = 0; i < len; i++)
        {    
            char c = s.charAt(i);            
            switch (c) 
            {
                case '<': buf.append("&lt;"); break;              
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                // U+00A0 is always written as &nbsp;, whatever preserveWhiteSpace says.
                case '\u00A0': buf.append("&nbsp;"); break;
                case ' ': 
                    // Each space followed by another space becomes &nbsp; and the last space of a
                    // run stays plain, e.g. "a   b" gives "a&nbsp;&nbsp; b". Attributes pass
                    // false, so they are never affected.
                    if (preserveWhiteSpace && i+1 < len && s.charAt(i+1) == ' ')
                    {
                        // Keep the whitespace.
                        buf.append ("&nbsp;"); 
                    }
                    else
                    {
                        buf.append (" ");
                    }
                    break;
                default: buf.append (c); break;
            }
        }
        buf.append('"');
        return buf.toString();
    }
    
    
    /**
     * Checks if there was already an start element opend and not closed,
     * If so, then add the '>' at the end and change the state to 'close'.
     * (can't close the tag unless value/element is added).
     * '\n' is added to the end, if 'addNL == true'. Otherwise no.
     * 
     * @param addNL
     */
    private void checkAndCloseOpenElem (boolean addNL)
    {
        if (mOpenState)
        {
            mStrBuff.append ('>');
            if (addNL)
                mStrBuff.append (mNewLine); 
            mOpenState = false;
        }
    }
      
    /**
     * Returns the leading space depending on the level. Each element/level
     * will have two spaces more than its parent, when pretty printing.
     * 
     * @param level 
     * @return The space to the beginning of the line, depending on the element level.
     */
    private String getLeadingSpace (int level)
    {
        String s = "";
        if (mPrettyPrint)
        {
            // Two spaces per level, e.g. level 3 gives six spaces.
            for (int i = 0; i < level; i++)
            {
                s += "  ";                 
            }
        }
        return s;
    }    
}
