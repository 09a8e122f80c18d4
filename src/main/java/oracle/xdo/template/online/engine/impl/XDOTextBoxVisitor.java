/*
 * Converts the rich-text markup inside a text box into XSL-FO inline and block elements that are
 * appended to the output tree. The markup covered is paragraphs, divs, spans, fonts, bold, italic,
 * underline, breaks, links and GIF objects. Each visit method creates an FO node, pushes it on the
 * model manager's stack, calls explore to walk the source children, then pops it, so the FO
 * element being filled is always the manager's top. explore turns text into inline runs and links
 * into basic-link, hands fields to the main visitor and sends other elements back into this
 * visitor. A font-size stack and a font-color stack carry inherited values down the nesting, and
 * the TextBoxHelper set up in visit(XDOTextBox) is shared with the FO elements and images created
 * below it.
 */
package oracle.xdo.template.online.engine.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oracle.xdo.template.online.common.XDOEngineException;
import oracle.xdo.template.online.engine.util.XDOAbstractNodeVisitor;
import oracle.xdo.template.online.engine.util.XDODecorator;
import oracle.xdo.template.online.model.dom.XDOBold;
import oracle.xdo.template.online.model.dom.XDOBr;
import oracle.xdo.template.online.model.dom.XDODiv;
import oracle.xdo.template.online.model.dom.XDOField;
import oracle.xdo.template.online.model.dom.XDOFont;
import oracle.xdo.template.online.model.dom.XDOIMG;
import oracle.xdo.template.online.model.dom.XDOItalic;
import oracle.xdo.template.online.model.dom.XDOObject;
import oracle.xdo.template.online.model.dom.XDOPara;
import oracle.xdo.template.online.model.dom.XDOSpan;
import oracle.xdo.template.online.model.dom.XDOTextBox;
import oracle.xdo.template.online.model.dom.XDOUnderline;
import oracle.xdo.template.online.model.fo.FoBlock;
import oracle.xdo.template.online.model.fo.FoFlow;
import oracle.xdo.template.online.model.fo.FoInline;
import oracle.xdo.template.online.model.fo.FoTableCell;
import oracle.xdo.template.online.model.shared.XDOElement;
import oracle.xdo.template.online.model.util.BaseNodeHelper;
import oracle.xdo.template.online.model.util.TextBoxHelper;
import oracle.xdo.template.online.model.util.XDONodeInterface;
import oracle.xdo11g.parser.v2.XMLAttr;
import oracle.xdo11g.parser.v2.XMLDocument;
import oracle.xdo11g.parser.v2.XMLElement;
import oracle.xdo11g.parser.v2.XMLNode;
import oracle.xdo11g.parser.v2.XMLText;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The visitor for processing the eText DOM in the output FO tree.
 */

class XDOTextBoxVisitor extends XDODecorator {

    /**
     * Embedding HTML tag font and font-size to attribute map 
     * 
     */  
    static class FontSizeMap extends HashMap{        
        /**
         * Maps the HTML font size numbers 1 to 7 to point sizes, for example size "5" becomes
         * "18pt"; any other key yields null from get.
         */
        public FontSizeMap(){
            super.put("1", "8pt");
            super.put("2", "10pt");
            super.put("3", "12pt");
            super.put("4", "14pt");
            super.put("5", "18pt");
            super.put("6", "24pt");
            super.put("7", "36pt");
        }
        
        /**
         * Typed lookup used with String keys; an unmapped key such as "0" or "8" returns null
         * rather than throwing.
         */
        public String get(String key) throws XDOEngineException{
            return (String)super.get(key);
        }
    }

    
    /**
     * Embedding HTML tag font attribute name to Style name map
     * 
     */  
    static class FontAttrMap extends HashMap{        
        /**
         * Maps font tag attribute names to FO property names, for example face to font-family,
         * while color keeps its name.
         */
        public FontAttrMap(){
            super.put("size", "font-size");
            super.put("face", "font-family");
            super.put("color", "color");
        }
        
        public String get(String key) throws XDOEngineException{
            return (String)super.get(key);
        }
    }
    
    
    /**
     * Maps the class names found on eText objects to the class name given to the IMG built from
     * them; several spellings share one target, e.g. inline_object_num_pages and
     * inline_obj_nums_pages both map to inline_obj_page_total.
     */
    static Map<String, String> Object2ImgMap = new HashMap<String, String>();
    
    static {
        Object2ImgMap.put("inline_obj_page_total", "inline_obj_page_total");
        Object2ImgMap.put("inline_obj_nums_pages", "inline_obj_page_total");
        Object2ImgMap.put("inline_obj_num_pages", "inline_obj_page_total");
        Object2ImgMap.put("inline_object_num_pages", "inline_obj_page_total");
        Object2ImgMap.put("inline_obj_page_number", "inline_obj_page_number");
        Object2ImgMap.put("inline_object_page_number", "inline_obj_page_number");
        Object2ImgMap.put("inline_obj_date", "inline_obj_date");
        Object2ImgMap.put("inline_object_date", "inline_obj_date");
        Object2ImgMap.put("inline_obj_time", "inline_obj_time");
        Object2ImgMap.put("inline_object_time", "inline_obj_time");
    }

    
    /**
     * Shared, read-only after class loading, used by makeInlineText and visit(XDOFont) to turn
     * size numbers into point sizes.
     */
    static FontSizeMap sFontSizeMap = new FontSizeMap();
    
    static FontAttrMap sFontAttrMap = new FontAttrMap();

    
    /**
     * Font sizes of the enclosing markup, innermost on top; pushed by font and span handling and
     * by block text boxes, and handed to TextBoxHelper instances so images created below see the
     * same live stack.
     */
    private Stack<String> mFontSizeStack = new Stack<String>();
    
    
    
    /**
     * Colors of enclosing font elements, innermost on top; makeInlineText uses the top when the
     * current node sets no color of its own.
     */
    private Stack<String> mFontColorStack = new Stack<String>();
    
    /**
     * Fallback size returned by peek on an empty stack and written on new non-inline text box
     * blocks.
     */
    private String mDefaultFontSize = "10pt";

    /**
     * Set per text box from the helper; while true, explore passes text runs through exactly as
     * given instead of trimming surrounding whitespace.
     */
    private boolean bIsPageInfoBox = false;
    
    /**
     * True when the current text box's helper display is inline; a newly created text box block
     * only gets linefeed preservation and the default font size when this is false.
     */
    private boolean bIsInline = false;
    
    /**
     * Test if the font size stack is empty.
     * 
     * @return  true if the stack is empty
     */
    public boolean isStackEmpty(){
        return mFontSizeStack.empty();
    }
    
    /**
     * Peeks the top of the font size stack
     * 
     * @return the top size element, (Default 10pt if the stack is empty)
     */
    public String peek(){
        // An empty stack falls back to 10pt, so callers always get a size even outside any font or
        // span element.
        if(mFontSizeStack.empty()){
            return mDefaultFontSize;
        }
        return mFontSizeStack.peek();
    }

    /**
     * Gets size of the font size stack
     * 
     * @return the stack size.
     */
    public int stackSize(){
        return mFontSizeStack.size();
    }

    /**
     * Prints out the font size stack in the sequence from bottom to the top.
     */  
    public void printStack(){
        System.out.println(mFontSizeStack.toString());
    }

    /**
     * Pops a font size element from the stack, which is decreased by 1.
     *
     * @return the font size element removed from the top
     */  
    public String pop(){
        // Throws EmptyStackException when nothing was pushed, so each pop must match an earlier
        // push in the same visit.
        return mFontSizeStack.pop();
    }

    /**
     * Pushes a font size element to the stack, which is increased by 1.
     * @param elem the font size element to the stack
     * @return the string of the new element at the top.
     */
    public String push(String elem){
        return mFontSizeStack.push(elem);
    }

    private void applyStyle(String styleValue, Element tgtNode){
        // Parses a CSS-like declaration list into attributes on the target: "Color: red;
        // font-weight:bold" sets color="red" and font-weight="bold", with the key lowercased and
        // both parts trimmed; declarations without exactly one colon, such as a value containing a
        // second colon, are skipped.
        if(styleValue != null && styleValue.length() > 0){
            String[] styles = styleValue.split(";");
            for(int i=0; i < styles.length; i++){
                String[] prop = styles[i].split(":");
                if(prop != null && prop.length == 2){
                    String k = prop[0].trim();
                    tgtNode.setAttribute(k.toLowerCase(), prop[1].trim());
                }
            }
        }
    }
    
    private void applyStyle(XDOElement styleNode, Element tgtNode){
        // Reads the source node's style attribute; an absent or empty style leaves the target
        // untouched.
        applyStyle(styleNode.getAttribute("style"), tgtNode);
    }
    
    private XDOElement getFoElement(XDOElement inputNode, String name){
        // Creates an FO element as the last child of the current top, giving it the top's
        // TextBoxHelper (or the visitor's current helper) and the top's underline, then the source
        // node's inline style; the new element is pushed, so each caller must pop the model
        // manager when done with it.
        XDOElement foElem = mFoNodeFactory.createElement(name);
        
        try{
            preVisitProcess(inputNode);
            XDOElement top = (XDOElement)mModelMgr.peek();
            
            TextBoxHelper helper = null;
            Object obj = top.getUserObject();
            if(obj != null && (obj instanceof TextBoxHelper)){
                helper = (TextBoxHelper)obj;
            }else{
                helper = mTextBoxHelper;
            }

            foElem.setUserObject(helper);
            
            // Underline is the only text decoration copied down from the parent here; other
            // decoration values are not inherited.
            String decoration = top.getAttribute("text-decoration");
            if(decoration != null && decoration.equals("underline")){
                foElem.setAttribute("text-decoration", "underline");
            }
            
            applyStyle(inputNode, foElem);
            
            // The push happens before appendChild, and both happen only if no earlier step threw.
            mModelMgr.push(foElem);
            top.appendChild(foElem);
        }catch(Exception e){
            // On failure the error is logged and the element is still returned to the caller.
            sLog.severe("MakeFoElement failed for text input " + inputNode.getNodeName()+ " failed!");
        }
        
        return foElem;
    }
    
    /**
     * Helper for the text box being converted; assigned in visit(XDOTextBox) and attached to
     * images and FO elements created below it.
     */
    TextBoxHelper mTextBoxHelper = null;

    protected XDOTextBoxVisitor(XDOAbstractNodeVisitor visitor) {
        super(visitor);
        // The FO document is kept so explore and makeInlineText can create text nodes and
        // basic-link elements in the output tree.
        mXslfoDoc = mModelMgr.getXslfoDocumentNode();
    }
    
    
    /**
     * Adds one text run under the current top: inside an fo:block a new fo:inline carrying the
     * source node's style wraps the text, otherwise the text and attributes are placed directly on
     * the top element itself.
     */
    private void makeInlineText(Node srcNode, String txt){
        String nstr = txt;
        String fontSize = peek();

        // Captured before any change, so a font nested inside another font inherits the outer
        // color when it sets none.
        String parentColor = mFontColorStack.isEmpty() ? null: mFontColorStack.peek(); 
        
        XDOElement top = (XDOElement) mModelMgr.peek();
        XDOElement elem = null;
        boolean bInline = top instanceof FoBlock;
        elem = bInline ? mFoNodeFactory.createElement("inline") : top;
        
        if(bInline){
            applyStyle((XDOElement)srcNode, elem);
        }
        
        // Underline source nodes force underline on whichever element receives the text, wrapper
        // or top.
        if(srcNode instanceof XDOUnderline){
            elem.setAttribute("text-decoration", "underline");
        }
    
        // peek only yields an empty value if an empty size was pushed, in which case the default
        // size is written.
        if (fontSize == null || fontSize.length() == 0) {
            elem.setAttribute("font-size", mDefaultFontSize);
        }

        String val = null;
        String color = null;
        
        // Only font source nodes contribute a size number and a color; other source nodes rely on
        // the stacks.
        if(srcNode instanceof XDOFont){
            XDOFont ft = (XDOFont)srcNode;
            val = ft.getAttribute("size");
            color = ft.getAttribute("color");
        }

        
        // The node's own color wins; otherwise the innermost enclosing font color is inherited.
        if(parentColor != null && (color == null || color.length() == 0)){
            color = parentColor;
        }

        String fts = elem.getAttribute("font-size");
            
        // The size is only resolved when the receiving element has none yet; a size number goes
        // through sFontSizeMap, e.g. "3" to "12pt".
        if(fts == null || fts.length() == 0){
            try{
                if(val != null && val.length() > 0){
                    val = sFontSizeMap.get(val);
                }
            }catch(Exception e){
                sLog.warning("Get font size failed!");
            }
                
            // When no size number was given or it did not map, the stack top is written, e.g. 10pt
            // when the stack is empty.
            if(val == null || val.length() == 0){
                val = peek();
                elem.setAttribute("font-size", val);
            }
        }
            
        if (color != null && color.length() > 0) {
            elem.setAttribute("color", color);
        }


        XMLText txtNode = mXslfoDoc.createTextNode(nstr);
        elem.appendChild(txtNode);
        // The wrapper inline is attached last, after its attributes and text are set.
        if(bInline){
            top.appendChild(elem);
        }
    }
    
    /**
     * Walks the source node's children in order, emitting text runs, whitespace and links directly
     * and dispatching every other element to a visit method, all under the FO element that is on
     * top when exploring starts.
     */
    @Override
    public void explore(Node node) {

        // Nested elements push their own tops during their visits, but text and links at this
        // level always go into this captured top or via makeInlineText into the current one.
        XMLElement top = mModelMgr.peek();
    
        Node child = node.getFirstChild();
        
        String txtTmp = null;

        try {
            while (child != null) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    String txt = ((Text) child).getData();
                    String tr0 = txt.trim();
                    String tr = txt;
                    
                    // Surrounding whitespace is only trimmed when it totals more than two
                    // characters: "   a   " (7 against 1) is trimmed, while " a " or a one- or
                    // two-space run keeps its spaces.
                    if(txt.length() > tr0.length() + 2){
                        tr = txt.trim();
                    }
                    
                    // Reached for empty text or for whitespace of three or more characters;
                    // makeInlineSpaceChild keeps runs shorter than four, so three spaces survive
                    // as a preserved inline and longer runs are dropped.
                    if (tr.length() == 0) {
                        makeInlineSpaceChild(top, txt);
                        child = child.getNextSibling();
                        continue;
                    }else{
                        txtTmp = txt;
                        
                        if (!bIsPageInfoBox) {
                            // Keep a single trailing space where surrounding whitespace was trimmed.
                            int L1 = txt.length();
                            int L2 = tr.length();
                            
                            // Example: "   a   " gives L1 7 and L2 1, so the run becomes "a " with
                            // one space kept to separate it from the next run; untrimmed text such
                            // as " a " has L1 equal to L2 and is emitted as is.
                            if (L1 == L2 + 1) {
                                txtTmp = txt;
                            } else {
                                txtTmp = (L1 > L2) ? (tr + " ") : tr;
                            }
                        }
                    }


                    Element elem = top;

                    if (txtTmp.length() > 0) {
                        // The enclosing node, not the text child, is passed, so style, underline
                        // and font attributes come from the element that owns the text.
                        makeInlineText(node, txtTmp);
                    }
                } else if(child.getNodeType() == Node.ELEMENT_NODE) {
    
                    String tag = child.getNodeName();
                    XDOElement childElem = (XDOElement) child;

                    // The IMG node is given the helper holding the live font size stack, so it
                    // sees the sizes of the text around it when visited.
                    if (tag != null &&  tag.equals("IMG")) {
                        mTextBoxHelper.setFontSizeStack(mFontSizeStack);
                        childElem.setUserObject(mTextBoxHelper);
                    }  
                    
                    // A link becomes fo:basic-link with the href as external destination and the
                    // current stack font size; only its text is copied, so markup inside the link
                    // is not visited.
                    if (tag.equalsIgnoreCase("a")) {
                        String fntSize = peek();
                        XMLElement alink = mXslfoDoc.createElementNS("http://www.w3.org/1999/XSL/Format", "basic-link");
                        top.appendChild(alink);
                        String txt = childElem.getText();
                        String ref = childElem.getAttribute("href");
                        alink.setAttribute("external-destination", ref);
                        alink.setAttribute("font-size", fntSize);
                        alink.addText(txt);
                    } else if (child instanceof XDOField){
                        // Fields are handed to the main visitor; all other elements are dispatched
                        // back to this visitor's visit methods.
                        XDONodeVisitor mainVisitor = (XDONodeVisitor)getMainNodeVisitor();    
                        ((XDONodeInterface) child).accept(mainVisitor);
                    } else {
                        ((XDONodeInterface) child).accept(this);   
                    }
                   
                }
                child = child.getNextSibling();
            }
        } catch (Exception e) {
        	// An exception stops the walk for the remaining siblings; it is logged and not
        	// rethrown to the caller.
        	e.printStackTrace();
            sLog.severe("Text item exploring failed at " + node.getNodeName());
        }
    }



    /**
     * Processes a Break node on output FO tree.
     * 
     * A space, a line-feed character and another space are inserted into a
     * space-preserving inline to represent a line break.
     * 
     * @param node the Break node to be processed.
     */
    @Override
    public void visit(XDOBr node){
        // The line feed is produced at transform time by an xsl value-of calling xdoxslt:chr with
        // code 10, not by literal text in the template.
        preVisitProcess(node);
        XMLElement top = mModelMgr.peek();    
        String sel = "xdoxslt:chr('10', 'utf-8')";
        XDOElement valOf = mXslNodeFactory.createValueOfElement(sel, false);
        
        XDOElement inline = null;
        inline = (XDOElement)top;
        // When the top is already an fo:inline the break goes into it; otherwise a fresh inline is
        // appended so the break is not placed directly in a block.
        if(top instanceof FoInline){
            inline = (XDOElement)top;    
        }else{
            inline = mFoNodeFactory.createElement("inline");
            top.appendChild(inline);
        }
        
        inline.setAttribute("xml:space", "preserve");
        inline.addText(" ");
        inline.appendChild(valOf);
        inline.addText(" ");
        
        postVisitProcess(node);
    }
    
    
    /**
     * Copies the align attribute to the current top only when it is an fo:block, so it must run
     * after getFoElement has pushed the paragraph's block.
     */
    private void setTextAlign(XDOElement node){
        String text_align = node.getAttribute("align");
        if(text_align != null && text_align.length() > 0){
            Element blk = mModelMgr.peek();
            if(blk instanceof FoBlock){
                blk.setAttribute("text-align", text_align);
            }
        }
	}

	/**
     * Visiting the Para element
     *
     * @param node the Para element
     */
    @Override
    public void visit(XDOPara node) {
        XMLElement top = mModelMgr.peek();
        XDOElement elem = null;
        
        // Pushes a new fo:block; it stays on top while explore fills it and is popped right after,
        // before postVisitProcess.
        elem = getFoElement(node, "block");
        
        setTextAlign(node);
        explore(node);
        
        mModelMgr.pop();
        postVisitProcess(node);
    }
    
    
    @Override
    public void visit(XDODiv node) {
        NodeList nl = node.getChildNodes();
        int len = nl.getLength();
    
        // The div becomes a block only if it holds an element or text that is not all whitespace;
        // otherwise nothing is emitted and postVisitProcess is not called.
        boolean bNeedDive = false;
        
        for(int j=0; j < nl.getLength(); j++){
            Node nd = nl.item(j);
            
            if(nd instanceof Element){
                bNeedDive = true;
                break;
            }else if(nd instanceof XMLText){
                String text = ((XMLText)nd).getData();
                
                if(text != null && text.length() > 0){
                    String strTmp = text.trim();
                    if(strTmp.length() > 0){
                        bNeedDive = true;
                        break;
                    }
                }
            }
        }

        if(!bNeedDive){
            return;
        }
        
        XDOElement elem = getFoElement(node, "block");

        String align = node.getAttribute("align");
        if(align != null && align.length() > 0){
            elem.setAttribute("text-align", align);
        }
        
        explore(node);
        
        mModelMgr.pop();
        postVisitProcess(node);
    }

    

    
    /**
     * A node whose direct parent is a font element takes that font's style declarations onto its
     * own FO element; any other parent leaves the element unchanged.
     */
    private void applyFontInlineStyle(XDOElement node, XDOElement elem){
        Node parent = node.getParentNode(); 
        if(parent instanceof XDOFont){
            applyStyle((XDOElement)parent, elem);
        }
        
    }
    
    
    
    /**
     * Pushes the first font-size declaration found in the span's style, e.g. "color:red;
     * font-size: 12pt" pushes "12pt", and returns true so visit(XDOSpan) pops it after its
     * children; false means nothing was pushed.
     */
    private boolean checkFontSize(XDOSpan node){
        String style = node.getAttribute("style");
        
        String[] jsn = style.split(";");
        boolean bHasFontSize = false;
        
        if(jsn != null){
            for(int i=0; i < jsn.length; i++){
                String k = jsn[i].trim();
                
                if(k.startsWith("font-size")){
                    int ind = jsn[i].indexOf(":");
                    
                    if(ind >= 0){
                        String v = jsn[i].substring(ind +1);
                        
                        int endInd = v.indexOf(";");
                        if(endInd > -1){
                            v = v.substring(0, endInd);
                        }
                        
                        v = v.trim();
                        
                        mFontSizeStack.push(v);
                        bHasFontSize = true;
                        
                        return bHasFontSize;
                    }
                }
            }
        }
        return bHasFontSize;
    }
    

    
    /**
     * Processes a XDOSpan node.
     *
     * @param node the Span node to be processed.
     */
    @Override
    public void visit(XDOSpan node) {
        // The span's inline is created and pushed by getFoElement with its own style already
        // applied; a parent font's style is layered on top of it.
        XDOElement elem = getFoElement(node, "inline");
        applyFontInlineStyle(node, elem);
        
        // The size pushed here applies only to text explored inside the span and is removed before
        // the span's FO element is popped.
        boolean pusshed = checkFontSize(node); 

        explore(node);
        
        if(pusshed){
            mFontSizeStack.pop();
        }
        
        mModelMgr.pop();
        postVisitProcess(node);
    }

    
    
    
    
    /**
     * Processes a Bold node, which is represented by inserting an new
     * inline element into the output FO DOM in the place of
     * the Bold node.
     *
     * @param node the Bold node to be processed.
     */
    @Override
    public void visit(XDOBold node) {
        // Created directly rather than via getFoElement, so no preVisitProcess, helper or
        // inherited underline is applied; only a parent font's style and the bold weight are set
        // before it becomes the top.
        XDOElement elem = mFoNodeFactory.createElement("inline");
        applyFontInlineStyle(node, elem);
        
        elem.setAttribute("font-weight", "bold");
        Element top = mModelMgr.peek();
        top.appendChild(elem);
        mModelMgr.push(elem);
        explore(node);
        mModelMgr.pop();
        postVisitProcess(node);
    }

    
    private void convertProperties(Element srcNode, Element tgtNode) {

    }
    
    /**
     * Process an object in eText tree.
     * 
     * A GIF object is converted to an IMG node, which is then visited.
     * 
     * @param node the object node to be processed.
     */
    @Override
    public void visit(XDOObject node) {
        
        // Only objects of type image/gif are converted; each attribute is copied to a new IMG,
        // with data renamed to src and class mapped through Object2ImgMap, and the IMG is then
        // handed to the IMG visit method.
        preVisitProcess(node);
        
        String type = node.getAttribute("type");
        if(type != null && type.equals("image/gif")){
            XMLDocument doc = (XMLDocument) node.getOwnerDocument();
              XDOIMG img = (XDOIMG) getModelStateManager().getXDONodeFactory().createElement("IMG");
              
              NamedNodeMap attrMap = node.getAttributes();
              int len = attrMap.getLength();
              
              for(int i=0; i < len; i++){
                  Attr attr = (Attr)attrMap.item(i);
                  String name = attr.getName();
                  String value = attr.getValue();
                  
                  if(name.equals("data")){
                      name = "src";
                  }else if(name.equals("class")){
                      value = Object2ImgMap.get(value);
                  }                  
                  img.setAttribute(name, value);
                  // The helper is attached so the IMG carries the same text box settings as the
                  // surrounding text.
                  img.setUserObject(mTextBoxHelper);  
              }
              
              visit(img);
        }
        
        postVisitProcess(node);

    }


    
    /**
     * Processes an Italic node, which is represented by inserting an new
     * inline element into the output FO DOM in the place of
     * the Italic node.
     *
     * @param node the Italic node to be processed.
     */
    @Override
    public void visit(XDOItalic node) {
        // Same pattern as bold: the inline becomes the top while the italic node's children are
        // explored, then is popped.
        XDOElement elem = mFoNodeFactory.createElement("inline");
        applyFontInlineStyle(node, elem);
        
        elem.setAttribute("font-style", "italic");
        Element top = mModelMgr.peek();
        top.appendChild(elem);
        mModelMgr.push(elem);
        explore(node);
        mModelMgr.pop();
        postVisitProcess(node);
    }
    
    
    /**
     * Processes an underline node, which is represented by inserting an new
     * inline element into the output FO DOM in the place of
     * the UnderLine node.
     *
     * @param node the UnderLine node to be processed.
     */
    @Override
    public void visit(XDOUnderline node) {
        // Besides this explicit underline, elements created later through getFoElement copy it
        // from this inline while it is on top.
        XDOElement elem = mFoNodeFactory.createElement("inline");
        applyFontInlineStyle(node, elem);

        elem.setAttribute("text-decoration", "underline");
        Element top = mModelMgr.peek();
        top.appendChild(elem);
        mModelMgr.push(elem);
        explore(node);
        mModelMgr.pop();
        postVisitProcess(node);
    }


    /**
     * Processes a Font node.
     * 
     * The font attributes are mapped to an inline element, or to a block
     * when the font is not placed in inline context.
     *
     * @param node the Font node to be processed.
     */
    @Override
    public void visit(XDOFont node) {
            // Builds an fo:inline from the font attributes: style declarations are applied, face
            // and color are set, and a size number is mapped through sFontSizeMap, e.g. "7" to
            // "36pt".
            try {
                Element parent = mModelMgr.peek();
                NamedNodeMap attrMap = node.getAttributes();
                int len = attrMap.getLength();

                Map params = getParameterMap();
                // Iteration over font attributes: size, style,face ...
                
                String current_font_size = null;
                String colorValue = null;
                String font_face_value = null;
        
                XDOElement il = mFoNodeFactory.createElement("inline");
                for (int j = 0; j < len; j++) {
                    XMLAttr attr = (XMLAttr) attrMap.item(j);
                    String name = attr.getName();
                    String val = attr.getValue();
                    if(("style").equals(name)){
                        applyStyle(val, il);    
                    } else {
                    
                    if (name.equals("face")) {
                        font_face_value = val;
                        il.setAttribute("face", font_face_value);
                    }
                    if (name.equals("size")) {
                        val = sFontSizeMap.get(val);
                        
                        if (val == null) {
                            val = (String) params.get("9pt");
                        }
                        current_font_size = val;
                    }
                    if (name.equals("color")) {
                        colorValue = val;
                        il.setAttribute("color", colorValue);
                    }
                   }
                }
                // End of iteration
                
                
                if(current_font_size == null){
                    // Without a size attribute the inline takes the stack top, so the same size is
                    // pushed again below and nested text keeps it.
                    current_font_size = peek();
                }
                il.setAttribute("font-size", current_font_size);

                
                // The parent's user object decides the display mode; a helper whose type is 140 is
                // read as a TextBoxHelper and supplies its display, otherwise display stays
                // inline.
                BaseNodeHelper helper = (BaseNodeHelper)((XDOElement)parent).getUserObject();

                String display = "inline";
                if(helper != null && helper.getHelperType() == 140){
                    TextBoxHelper h = (TextBoxHelper)helper;
                    display = h.getDisplay();
                }
                

                // Inside a block or inline, or whenever display is inline, the content goes into
                // the new inline; size and color are pushed around explore and popped in reverse
                // order so later siblings are not affected.
                if(parent instanceof FoBlock || parent instanceof FoInline || display.equals("inline")){
                    push(current_font_size);
                    if(font_face_value != null && font_face_value.length() > 0){
                        // The face is also set as font-family on the parent element, so it applies
                        // to the parent's other content as well.
                        parent.setAttribute("font-family", font_face_value);
                        il.setAttribute("font-family", font_face_value);
                    }
                    
                    if(colorValue != null && colorValue.length() > 0){
                        mFontColorStack.push(colorValue);
                    }
                    
                    parent.appendChild(il);

                    mModelMgr.push(il);
                
                    explore(node);

                    mModelMgr.pop();
                    
                    if(colorValue != null && colorValue.length() > 0){
                        mFontColorStack.pop();
                    }
                    
                    pop();
                    return;
                }
                
                // Reached only when the parent is neither FoBlock nor FoInline and the display is
                // not inline, so a new block carries the font size for the explored content.
                boolean bIsParentInline = parent instanceof FoInline;

                XDOElement closeElem = null;
                if(bIsParentInline){
                    closeElem = (XDOElement)parent;
                }else{
                    closeElem = getFoElement(node, "block");
                }
                
                closeElem.setAttribute("font-size", current_font_size);
                push(current_font_size);
                explore(node);
                pop();
                
                if(!bIsParentInline){
                    mModelMgr.pop();
                }
                
                postVisitProcess(node);
                
            } catch (XDOEngineException e) {
                // Only the typed map lookups declare this exception; it is logged and the font's
                // content is not converted further.
                sLog.severe("Font Exception!");
            }
    }
    
    /**
     * Returns the text box's div and paragraph children only when they are its sole content
     * besides whitespace text; any other element or non-blank text yields an empty list, e.g.
     * [Div, " ", Para] gives [Div, Para] but [Div, "x"] gives [].
     */
    private List getBlockList(XDOTextBox node){
        List blockList = new ArrayList();
        NodeList nl = node.getChildNodes();
        
        int len = nl.getLength();
        for(int j = 0; j < len; j++){
            Node nd = nl.item(j);
            if(nd instanceof XMLText){
                String txt = ((XMLText)nd).getData().trim();
                if(txt.length() > 0){
                    blockList.clear();
                    return blockList;
                }
            }else if(nd instanceof XDODiv || nd instanceof XDOPara){
                blockList.add(nd);
            }else{
                blockList.clear();
                return blockList;
            }
        }
        return blockList;
    }
    
    
    
    /**
     * Reads the display and headerLevel Property children, removes them from the source so explore
     * never emits them as content, and returns {display, headerLevel} with empty strings for
     * missing keys.
     */
    private String[] getDisplayProperty(XDOTextBox node){
        String display = "";
        String hdrLevel = "";
        
        Element property = null;
        NodeList props = node.getChildrenByTagName("Property");
        int len = props.getLength();
        
        for(int i =0; i < len; i++){
            Element elem = (Element)props.item(i);    
            if("display".equals(elem.getAttribute("key"))){
                display = elem.getAttribute("value");
                node.removeChild(elem);
                continue;
            }else if("headerLevel".equals(elem.getAttribute("key"))){
                hdrLevel = elem.getAttribute("value");
                node.removeChild(elem);
                continue;
            }
        }
        String[] disp = new String[2];
        disp[0] = display;
        disp[1] = hdrLevel;
        
        return disp;
    }
    
    /**
     * Simple content means this text box sits directly inside another element named TextBox and
     * has no element children; the parent is cast to an element before its name is checked.
     */
    private boolean isSimpleContent(XDOTextBox node){
        boolean bSimpleContent = true;
        XMLElement parent = (XMLElement)node.getParentNode();
        
        NodeList children = node.getChildNodes();
        if(!parent.getNodeName().equals("TextBox")){
            return false;
        }

        int len = children.getLength();
        for(int i=0; i < len; i++){
            if(children.item(i) instanceof Element){
                bSimpleContent = false;
                break;
            }
        }
        return bSimpleContent;
    }
    
    
    

    /**
     * Chooses how a text box maps onto FO: nested plain text becomes a fixed-style inline;
     * otherwise a helper is set up and the content becomes break-separated inlines, plain inline
     * text, visited divs and paragraphs, or explored children inside a new or reused block.
     */
    @Override
    public void visit(XDOTextBox node) {
        XDOElement top = (XDOElement) mModelMgr.peek();

        if(isSimpleContent(node)){
            // Nested text-only boxes use a fixed Tahoma 9pt inline and skip all helper, display
            // and stack handling.
            XDOElement inline = mFoNodeFactory.createElement("inline");
            
            String txt = node.getText();
            inline.addText(txt);
            
            inline.setAttribute("font-family", "Tahoma");
            inline.setAttribute("font-size", "9pt");
            
            top.appendChild(inline);
            return;
        }
        
        
        Object userObj = top.getUserObject();

        // Read before anything is explored, because getDisplayProperty removes the Property
        // children from the node.
        String[] disp = getDisplayProperty(node);
        
        // Text boxes not nested in another TextBox take the display property if present and
        // otherwise default to block display.
        if(!"TextBox".equals(node.getParentNode().getNodeName())){
            String disp0 = disp[0];
            if(disp0 != null && disp0.length() > 0){
                node.setAttribute("display", disp0);
            }  
            
            disp0 = node.getAttribute("display"); 
            if(disp0 == null || disp0.length()== 0){
                node.setAttribute("display", "block");
            }
        }
        

        // A helper already attached to the top element is reused; otherwise a new one starts as
        // inline, switches to block for display block, and takes its date and time masks and
        // styles from the node's properties.
        if(userObj != null && (userObj instanceof TextBoxHelper)){
            mTextBoxHelper = (TextBoxHelper)userObj;
        }else{
            mTextBoxHelper = new TextBoxHelper(mXslNodeFactory, mFontSizeStack);
    
            try{
                mTextBoxHelper.setDisplay("inline");
    
                String display = node.getAttribute("display");
                if("block".equals(display)){
                    mTextBoxHelper.setDisplay("block");
                }
    
                String d1 = getPropertyValueByKey(node, "dateFormatMask");
                mTextBoxHelper.setDateFormatMask(d1);
        
                String d2 = getPropertyValueByKey(node, "timeFormatMask");
                mTextBoxHelper.setTimeFormatMask(d2);
    
                String dStyle = getPropertyValueByKey(node, "dateFormatStyle");
                mTextBoxHelper.setDateFormatStyle(dStyle);
    
                String tStyle = getPropertyValueByKey(node, "timeFormatStyle");
                mTextBoxHelper.setTimeFormatStyle(tStyle);
    
            }catch(XDOEngineException e){
                e.printStackTrace();
            }
        }
        
        TextBoxHelper helper = mTextBoxHelper;

        // Stored on the visitor as well as the helper, because explore reads it to decide whether
        // text runs are trimmed.
        bIsPageInfoBox = helper.isPageInfoTextBox(node);

        helper.setPageInfoBox(bIsPageInfoBox);

        String bi = helper.getDisplay();
        bIsInline = "inline".equals(bi);
    
        helper.setDisplay(bi);
        
        /*
         * A block text box placed directly under the flow gets its own block.
         */
        Node topParent = top.getParentNode();
        // The block pushed here is popped before this method returns.
        if(topParent instanceof FoFlow && "block".equals(bi)){
            // A block box directly under the flow gets a wrapper block on the model stack; every
            // return path below pops it.
            XDOElement blk = mFoNodeFactory.createElement("block");
            top.appendChild(blk);
            mModelMgr.push(blk);
        }
      
        /*
         * A text box whose non-trivial children are only line breaks is
         * emitted as inline text pieces separated by breaks.
         */
        List li = helper.getAllNontrivialChildren(node);
        // getAllNontrivialChildren decides the layout: when every one of them is a line break, the
        // text children and breaks are emitted in order straight under the top and the method
        // returns.
        int sz = li.size();
        
        boolean done = true;
 
        if(li != null && li.size() > 0){
            Iterator it = li.iterator(); 
            
            int brCnt = 0;
            while(it.hasNext()){
                Element elm = (Element)it.next();
                if(!(elm instanceof XDOBr)){
                    done = false;
                    break;
                }
                brCnt ++;
            }
            
            // Text nodes become plain inlines and breaks go through visit(XDOBr), so the original
            // order of text and breaks is kept.
            if(done){
                NodeList txtList = node.getChildNodes();
                int txtListSize = txtList.getLength();
                
                for(int j=0; j < txtListSize; j++){
                    Node nd = txtList.item(j);
                    if(nd.getNodeType() == Node.TEXT_NODE){
                        String ntxt = ((XMLNode)nd).getText();
                        XDOElement t = mFoNodeFactory.createElementWithChildText("inline", ntxt);
                        top.appendChild(t);
                    }else if(nd instanceof XDOBr){
                        visit((XDOBr)nd);
                    }
                }
                if(topParent instanceof FoFlow && "block".equals(bi)){
                    mModelMgr.pop();
                }
                return;
            }
        }else{
            // With no nontrivial children, an inline box's whole text becomes one inline under the
            // top; block boxes are only logged here and continue below.
            if(bi.equals("inline")){
                String txt = node.getText();
                XDOElement foElem = mFoNodeFactory.createElementWithChildText("inline", txt);  
                top.appendChild(foElem);
            }else{
                sLog.finer("Need to create block in this unsupported case.");
            }
        }

        /*
         * An inline text box holding text only is added as fo:inline
         * to the preceding block.
         */
        boolean bNoChildElements = true;
    
        // An inline box holding only text is appended to the top's last child when that is an
        // fo:block, joining an earlier box's content; otherwise it is logged and nothing more is
        // emitted.
        if(bi.equals("inline")){
            NodeList nl = node.getChildNodes();
            int len = nl.getLength();
            
            for(int i =0; i < len; i++){
                if(nl.item(i) instanceof Element){
                    bNoChildElements = false;
                    break;
                }
            }
            
            
            if(bNoChildElements){
                XDOElement child = (XDOElement)top.getLastChild();
                if(child instanceof FoBlock){
                    String txt = node.getText();
                    XDOElement foElem = mFoNodeFactory.createElementWithChildText("inline", txt);
                    child.appendChild(foElem);
                }else{
                    sLog.fine("No block for this inline!");
                }
                return;    
            }
        }
        
        
        
        // Boxes made solely of divs and paragraphs visit each of them, with the helper attached to
        // the top so getFoElement hands it to their new blocks.
        List bl = getBlockList(node);
        
        
        if(bl.size() > 0){
            top.setUserObject(helper);
            
            int len = bl.size();
            for(int k=0; k < len; k++ ){
                Node nd = (Node)bl.get(k);
                
                if(nd instanceof XDODiv){
                    visit((XDODiv)nd);
                }
                
                if(nd instanceof XDOPara){
                    visit((XDOPara)nd);
                }
            }
              
        }else{
            // Reuse a pending block left by a previous inline text box,
            // unless that block belongs to a non-inline text box.
    
            boolean bNeedBlock = false;
            FoBlock blk = null;
            
            Node lastNode = top.getLastChild();
    
            // An inline box reuses a trailing fo:block of the top, unless that block's helper has
            // a non-inline display, which forces a new block instead.
            if(!"block".equals(bi) && lastNode instanceof FoBlock){
                if(lastNode instanceof FoBlock){
                    blk = (FoBlock)lastNode;
                    Object obj = blk.getUserObject();
                    
                    if(obj instanceof TextBoxHelper){
                        TextBoxHelper h = (TextBoxHelper)obj;
                        String dis = h.getDisplay();
                        if(!"inline".equals(dis)){
                            bNeedBlock = true;
                        }    
                    }
                }
            }else if("block".equals(bi)){
                // Block display always gets its own new block.
                bNeedBlock = true;
            }else{
    
                // For other inline cases a new block is needed as soon as any nontrivial child is
                // a div or paragraph.
                Iterator it = li.iterator();
        
                while(it.hasNext()){
                    Node nn = (Node)it.next();
                    
                    if((nn instanceof XDODiv || nn instanceof XDOPara )){
                        bNeedBlock = true;
                    }else{
                        continue;
                    }
                }
            }
    
            if(bNeedBlock){
                XDOElement foElem = mFoNodeFactory.createElement("block");
                Element top0 = mModelMgr.peek();
                
                // Non-inline boxes preserve line feeds and start from the default size, which is
                // also pushed so text explored inside sees it on the stack.
                if(!bIsInline){
                    foElem.setAttribute("linefeed-treatment", "preserve");
                    foElem.setAttribute("font-size", mDefaultFontSize);
                    push(mDefaultFontSize);
                }
                
                if(disp[1] != null && disp[1].length() > 0){
                    // The header level from the Property children is written as an xdofo attribute
                    // on the new block.
                    foElem.setAttribute("xdofo:header-level", disp[1]);
                }
                
                foElem.setUserObject(helper);
                preVisitProcess(node);
                
                // A table cell parent is recorded on the helper before the content is explored.
                if(top instanceof FoTableCell){
                    helper.setTableCellParent(top);
                }
                
                
                // The new block is pushed before it is attached, and explore fills it while it is
                // on top.
                mModelMgr.push(foElem);
                top0.appendChild(foElem);
                
                explore(node);
                
                mModelMgr.pop();
                postVisitProcess(node);
                
            }else if(blk != null){
                // The reused block is pushed again so explore appends to it without creating a new
                // element.
                XDOElement foElem = blk;
                preVisitProcess(node);
    
                if(top instanceof FoTableCell){
                    helper.setTableCellParent(top);
                }
    
                mModelMgr.push(foElem);
                explore(node);
                mModelMgr.pop();
                postVisitProcess(node);
            }else{
                // Without any block, children are explored straight into the current top element.
                explore(node);
            }
        }
        
        // Balances the wrapper block pushed for flow-level block boxes near the start of this
        // method.
        if(topParent instanceof FoFlow && "block".equals(bi)){
            mModelMgr.pop();
        }
    }
    
    
    
    /**
     * Whitespace-only runs shorter than four characters are kept in a space-preserving inline;
     * longer runs and null are dropped.
     */
    private void makeInlineSpaceChild(XMLElement parent, String txt){
        if(txt != null && txt.length() < 4){
            XDOElement inline = mFoNodeFactory.createElement("inline");
            inline.setAttribute("xml:space", "preserve");
            inline.addText(txt);
            parent.appendChild(inline);    
        }
    }

    /**
     * 'z' (code 122) counts as a display character and '{' (code 123) does not, as do all
     * characters above it.
     */
    private boolean isDisplayChar(char ch){
        return (ch < 123);
    }
}
