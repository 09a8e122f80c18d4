/*
 * Builds and rearranges XSL-FO DOM trees as a three-level cursor: a context node inside a parent
 * node, and the parent inside a root node. The setters swap nodes and raise a switched flag, which
 * callers read with isSwitched and clear with resetSwitch. joinContext attaches the levels to each
 * other. cloneParentAndContext and seperateContextAt split the current parent and context so that
 * later content lands in fresh copies. The static helpers do the DOM work: moving runs of
 * siblings, splitting a node's children at a marker, unwrapping nested fo:block elements, walking
 * up to a named ancestor and moving attributes; handleXslCode replaces the blocks between two
 * xdofo:xslcode markers with parsed XSL elements.
 */
package oracle.xdo.template.rtf;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FOContext
  implements XSLFOConstants
{
  protected Node       mRootNode;
  protected Node       mParentNode;
  protected Node       mContextNode;
  /**
   * Raised by the three node setters only when the new node differs by reference from the stored
   * one, and cleared by resetSwitch; the constructor starts it false.
   */
  protected boolean    mSwitched;
  /**
   * Plain flag read through getIgnoreReturn and set by setIgnoreReturn; resetSwitch clears it
   * together with mSwitched.
   */
  protected boolean    mIgnoreReturn;
  protected RTFParagraph mOwner;

  public FOContext( Node root, Node parent, Node context )
  {
    mRootNode = root;
    mParentNode = parent;
    mContextNode = context;
    mSwitched = false;
  }

  /**
   * Each setter compares by reference, so passing the three nodes already held leaves the switched
   * flag untouched.
   */
  public void setContext( Node root, Node parent, Node context )
  {
    setRootNode(root);
    setParentNode(parent);
    setContextNode(context);
  }

  public void setRootNode( Node n )
  {
    if (mRootNode != n)
    {
      mRootNode = n;
      mSwitched = true;
    }
  }

  public void setParentNode( Node n )
  {
    if (mParentNode != n)
    {
      mParentNode = n;
      mSwitched = true;
    }
  }

  public void setContextNode( Node n )
  {
    if (mContextNode != n)
    {
      mContextNode = n;
      mSwitched = true;
    }
  }

  public void joinContextToParent()
  {
    // Does nothing when either node is null; DOM appendChild detaches the context from any earlier
    // parent first, so a repeated call moves it to the end of the parent's children.
    if (mParentNode != null && mContextNode != null)
    {
      mParentNode.appendChild(mContextNode);
    }
  }

  public void joinParentToRoot()
  {
    if (mParentNode != null && mRootNode != null)
    {
      mRootNode.appendChild(mParentNode);
    }
  }

  protected void cloneParentAndContext( boolean remove )
  {
    // Both nodes must be XMLElement instances, or these casts fail before anything changes.
    XMLElement parent = (XMLElement)getParentNode();
    XMLElement context = (XMLElement)getContextNode();

    // Shallow copies keep the element name and attributes but no children, so following content
    // starts in empty nodes.
    Node newContext = context.cloneNode(false);
    Node newParent = parent.cloneNode(false);

    // Swapping in the copies always raises the switched flag, because they are new objects.
    setParentNode(newParent);
    setContextNode(newContext);

    if (remove)
    {
      // Only an empty old context is dropped from the old parent; one that already holds content
      // stays where it is.
      if (context.getChildNodes().getLength() == 0)
      { parent.removeChild(context); }
      // The new parent loses break-before, text-indent, top and bottom borders and the xliff
      // attributes, which must not repeat on the continuation.
      removeUndupProperties(newParent);
    }

    // Appends the new parent to the end of root, then the new context to the new parent.
    joinContext();
  }

  /**
   * Raises the parent's height to the context's when the context is taller: parent "10.0pt" and
   * context "12.0pt" parse to 10 and 12, so the parent becomes "12.0pt". Equal strings skip
   * parsing, and a lower context leaves the parent as it is.
   */
  public void resetParentHeight()
  {
    String blockHeight = getParentNode().getAttribute("height");
    String inlineHeight = getContextNode().getAttribute("height");
    if (!blockHeight.equals(inlineHeight))
    {
      if (parsePointValue(blockHeight) < parsePointValue(inlineHeight))
      {
        getParentNode().setAttribute("height", inlineHeight);
      }
    }
  }

  /**
   * Drops the last two characters as a unit suffix and parses the rest as a float, so "12.5pt"
   * gives 12.5. Strings of two characters or fewer, such as "" or "pt", and anything that does not
   * parse give 0.
   */
  public static float parsePointValue( String ps )
  {
    if (ps.length() > 2)
    {
      try 
      { return Float.valueOf(ps.substring(0, ps.length() - 2)).floatValue(); }
      catch (Exception e)
      { return 0.0f; }
    }
    else
    return 0.0f;
  }

  /**
   * Moves the inclusive run start..end of from's children into to, keeping their order, inserting
   * each before before, or appending when before is null. A null start means the first child and a
   * null end means the last child, but when both are null nothing moves. Example: for children A B
   * C D with start B and end C, B and then C are moved.
   */
  public static void moveNodes(Node to, Node from, Node start, Node end, Node before )
  {
    if (start == null && end == null) return;
    Node current = (start != null)?start:from.getFirstChild();
    Node last = (end != null)?end:from.getLastChild();
    // next is read before current is detached, because a detached node has no siblings.
    Node next = current.getNextSibling();

    while (true)
    {
      from.removeChild(current);
      if (before != null)
      { to.insertBefore(current, before); }
      else
      to.appendChild(current);

      // Stops after moving last, or when the run reaches the end of from's children.
      if (next != null && current != last)
      {
        current = next;
        next = next.getNextSibling();
      }
      else
      break;
    }
  }

  /**
   * Separate nodes in source node after the point(point is an element of the source node) 
   * from the source node and append them to the destination node.
   * @return the point node.
   */
  public static Node seperateNode( Node src, Node dest, Node point )
  {
    NodeList list = src.getChildNodes();
    Node n = null;
    Node p = null;

    // Children up to and including the match stay in src; after the match each element and text
    // child moves to dest, while other kinds of node stay.
    for (int i = 0; i < list.getLength(); i++)
    {
      n = list.item(i);
      switch (n.getNodeType() )
      {
        case Node.ELEMENT_NODE:
          if (p == null)
          {
            // Matches by identity or by an equal, non-empty xdo-id attribute.
            if (sameNode(n, point))
            { p = n; }
          }
          else
          {
            src.removeChild(n);
            dest.appendChild(n);
            // getChildNodes is live, so removing a child shifts the next one into index i, and
            // stepping back keeps it from being skipped. Example: for children P X Y with point P,
            // X is moved at i=1; Y then slides to index 1 and is moved next.
            i--;
          }
          break;

        case Node.TEXT_NODE:
          if (p != null)
          {
            src.removeChild(n);
            dest.appendChild(n);
            i--;
          }
          break;
      }
    }

    return p;
  }

  public static final float parseAttributePointValue( Element e,
                                                      String attributeName )
  {
    return parsePointValue(e.getAttribute(attributeName));
  }

  public static final String removeAttribute( Element e, String name )
  {
    // DOM getAttribute gives an empty string for a missing attribute, so the method then returns
    // "" and removes nothing.
    String v = e.getAttribute(name);
    if (v.length() > 0) e.removeAttribute(name);
    return v;
  }

  public final static String removeAllAttributes( Element e, String name )
  {
    // Clears the attribute depth first through every element descendant and then on e, and returns
    // only e's own former value.
    NodeList nl = e.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++)
    {
      Node n = nl.item(i);
      if (n instanceof Element)
      {
        removeAllAttributes( (Element)n, name );
      }
    }
    return removeAttribute(e,name);
  }

  public final static void removeAllChildren( Node n )
  {
    Node first;

    while ((first = n.getFirstChild()) != null)
    {
      n.removeChild(first);
    }
  }

  protected final static void removeProperties( Node n )
  {
    Element e = (Element)n;
    // A height of exactly "0.0pt" is kept; any other height is removed.
    if (!"0.0pt".equals(e.getAttribute("height")))
    {
      removeAttribute(e,"height");
    }
  }

  protected final static void removeSideBorders( Node n )
  {
    Element e = (Element)n;
    removeAttribute(e,"border-start-width");
    removeAttribute(e,"border-start-style");
    removeAttribute(e,"border-start-color");
    removeAttribute(e,"border-end-width");
    removeAttribute(e,"border-end-style");
  }

  protected final static void removeUndupProperties( Node n )
  {
    Element e = (Element)n;
    removeAttribute(e,"break-before");
    removeAttribute(e,"text-indent");
    removeAttribute(e,"border-top");
    removeAttribute(e,"border-bottom");
    removeAttribute(e,"xdofo:xliff-note");
    removeAttribute(e,"xdofo:xliff-ignore");
  }

  public final static void removeBlockLayer( Node ctx )
  {
    // getElementsByTagName returns the blocks as found; unwrapping one does not change the list.
    NodeList nl = ((Element)ctx).getElementsByTagName("fo:block");
    NodeList children = null;

    for(int i=0; i<nl.getLength(); i++)
    {
      Element block = (Element)nl.item(i);

      // the context block itself is kept; only nested blocks are unwrapped
      if (block != ctx)
      {
        Node parent = block.getParentNode();
        children = block.getChildNodes();
        int l = children.getLength();
        // Children are taken from the end, so index j always names a child still inside the block.
        for(int j=l-1; j>=0; j--)
        {
          Node inline = children.item(j);
          block.removeChild(inline);
          parent.insertBefore(inline, block);
        }
        parent.removeChild(block);
      }
    }
  }

  public final static boolean mergeContextToInline( Element mergeTo,
                                                    Element context )
  {
    // A null context returns false and changes nothing; otherwise its inner blocks are flattened
    // before it is appended to mergeTo.
    if (context != null)
    {
      removeBlockLayer(context);
      mergeTo.appendChild(context);
      return true;
    }
    else
    return false;
  }

  /*
   * utilities
   */
  public void seperateContextAt( Node point, Node end )
  {
    // Splits the tree so that point wraps the content from point to end. Context children after
    // point move to a fresh copy of the context; point is lifted into root just after the parent,
    // and a trimmed copy of the parent holding that context goes inside point. Nothing changes
    // when no element child of the context matches point, and the parent must be a child of root.
    Node newContext = mContextNode.cloneNode(false);
    Node p = seperateNode(mContextNode, newContext, point);
    if (p == null) return;

    Node newParent = mParentNode.cloneNode(false);

    removeUndupProperties(newParent);
    newParent.appendChild(newContext);
    Node next = mParentNode.getNextSibling();
    // Inserting p into root detaches it from the context, since a DOM node has only one parent.
    if (next != null)
    { mRootNode.insertBefore(p, next); }
    else
    { mRootNode.appendChild(p); }
    p.appendChild(newParent);

    // Siblings after the old context in the old parent follow it into the new parent, in document
    // order.
    seperateNode(mParentNode, newParent, mContextNode);

    Element endContext = (Element)end.getParentNode();
    Element endParent = (Element)endContext.getParentNode();
    Node temp = null;

    /*
     * extract and append operation is needed if the point and end are in
     * different fo:block statement.
     */
    if (endParent != newParent)
    {
      // When end lies in a later block, the root siblings after p, up to and including end's
      // block, are pulled into p; endParent must then be a later sibling of p under root.
      do
      {
        temp = p.getNextSibling();
        mRootNode.removeChild(temp);
        p.appendChild(temp);
      }
      while (temp != endParent);
    }

    Node newEndContext = endContext.cloneNode(false);
    // end's context is split the same way, and end itself is then removed, so it does not appear
    // in the output.
    Node np = seperateNode(endContext, newEndContext, end);
    if (np == null) return;

    endContext.removeChild(np);
    Node nextToPoint = p.getNextSibling();
    Node newEndParent = endParent.cloneNode(false);
    removeUndupProperties(newEndParent);
    newEndParent.appendChild(newEndContext);

    // The copy holding the content after end goes right after p, or at the end of root when p is
    // last.
    if (nextToPoint != null)
    { mRootNode.insertBefore(newEndParent, nextToPoint); }
    else
    { mRootNode.appendChild(newEndParent); }
    seperateNode(endParent, newEndParent, endContext);
  }

  /*
   * context hierarchy
   *
   * root
   *  -parent
   *    -context
   *
   */
  public void joinContext()
  {
    /* add parent to root first, then join context to parent */
    joinParentToRoot();
    // Both steps skip null nodes; because appendChild relocates a node that is already attached,
    // repeating the join moves parent to the end of root and context to the end of parent.
    joinContextToParent();
  }

  protected final static boolean sameNode( Node src, Node check)
  {
    // Nodes that are not identical but share a node type are cast to Element, so both must be
    // elements. A match also needs a non-empty xdo-id on src, so two elements without that
    // attribute never match.
    if (src == null || check == null) return false;
    if (src == check) return true;

    if (check.getNodeType() == src.getNodeType())
    {
      String attribute = ((Element)src).getAttribute("xdo-id");
      if (attribute != null && attribute.length() > 0 &&
          ((Element)check).getAttribute("xdo-id").equals(attribute))
      {
        return true;
      }
    }
    return false;
  }

  public final static Element findFOBlock( Element e )
  {
    return findContext(e, "fo:block");
  }

  public final static Element findFOListBlock( Element e )
  {
    return findContext(e, "fo:list-block");
  }

  /**
   * Finds and return the top most XSL Context from e. 
   * for example,
   *   <xsl:for-each>
   *     <xsl:if>
   *       <fo:table-row />
   *     </xsl:if>
   *   </xsl:for-each>
   * findTopXSLContext(fo:table-row) is xsl:for-each.
   */
  public final static Element findTopXSLContext( Element e )
  {
    // Climbs while the ancestors are xsl: elements and returns the outermost of that unbroken run;
    // the result is null when e's own parent is not an xsl: element.
    Element last = null;
    Element current = (Element)e.getParentNode();
    while (current.getTagName().startsWith( "xsl:" ))
    {
      last = current;
      current = (Element)current.getParentNode();
    }
    return last;
  }

  public final static boolean isForEachGroupContext( Element e )
  {
    // Walks up from e itself: reaching xsl:for-each-group first gives true, while meeting
    // xsl:for-each first or running out of parents gives false. Example: an fo:block inside
    // xsl:for-each inside xsl:for-each-group gives false.
    Element current = e;
    while (!"xsl:for-each-group".equals(current.getTagName()))
    {
      current = (Element)current.getParentNode();
      if (current == null) return false;
      if ("xsl:for-each".equals(current.getTagName())) return false;
    }
    return true;
  }

  public final static Element findContext( Element e, String name )
  {
    // Returns e or its nearest ancestor with tag name; when no such ancestor exists the result is
    // e itself rather than null, so a miss looks like a match on e.
    Element current = e;
    while (!name.equals(current.getTagName()))
    {
      current = (Element)current.getParentNode();
      if (current == null)
      {
        return e;
      }
    }
    return current;
  }

  public final static void moveAttribute( Element dest,Element src, 
                                            String name )
  {
    // The attribute is copied only when src has a non-empty value, and it is removed from src in
    // the same step; an empty value leaves both elements untouched.
    if (src.getAttribute(name).length() > 0)
    {
      dest.setAttribute(name, FOContext.removeAttribute(src, name));
    }
  }

  public final static void moveBorders( Element dest, Element src )
  {
    // Moves src's border-bottom onto dest, or onto the last fo:block inside dest when dest is a
    // list block. The move is skipped when either element is null, when the target is src itself,
    // when src has no border-bottom, or when the target has a non-empty xdofo:alt.
    if( src == null || dest == null )
    {
      return;
    }
    Element destblock = getItemBody (dest);
    Boolean altapp =
      Boolean.valueOf(
        destblock.getAttribute ("xdofo:alt").length() > 0);
    // We dont put border if inline does not contain list item label.
    // In that case destblock = current ie. inline
    if (destblock != src)
    {
      if (src.getAttribute ("border-bottom").length() > 0)
      {
        if(!altapp.booleanValue())
        {
          destblock.setAttribute("border-bottom",
                               src.getAttribute ("border-bottom"));
          /* and then remove the border from the list-block */
          src.removeAttribute ("border-bottom");
        }
      }
    }
  }

  /**
   * in case dest is a list block, the actual block in which the border is
   * to be applied is the last block in the list-body.
   */
  private final static Element getItemBody( Element listbody )
  {
    if ("fo:list-block".equals(listbody.getTagName()))
    {
      // getElementsByTagName lists descendants in document order, so the last item is the last
      // block in the list; a list block with no blocks, or any other element, returns itself.
      NodeList nl = listbody.getElementsByTagName( "fo:block" );
      int i=nl.getLength();
      if(i>0)
      {
        return (Element)nl.item(i-1);
      }
    }
    return listbody;
  }

  public void resetSwitch()
  {
    // Clears both flags, so that isSwitched then reports only changes made by later setter calls.
    mIgnoreReturn = false;
    mSwitched = false;
  }

  public Element getRootNode()
  {
    return (Element)mRootNode;
  }

  public Element getParentNode()
  {
    return (Element)mParentNode;
  }

  public Element getContextNode()
  {
    return (Element)mContextNode;
  }

  public boolean isSwitched()
  {
    return mSwitched;
  }

  public boolean getIgnoreReturn()
  {
    return mIgnoreReturn;
  }

  public void setIgnoreReturn( boolean ignore )
  {
    mIgnoreReturn = ignore;
  }

  public static void insertContextBefore( Element newNode, Element currentNode )
  {
    insertContextBefore( newNode, currentNode, 1);
  }
  public static void insertContextBefore( Element newNode, 
                                   Element currentNode, final int count )
  {
    // Places newNode before currentNode, then moves currentNode and up to count-1 of its following
    // siblings into newNode, stopping early after the last sibling. Example: with count 2, A B C
    // with currentNode A becomes newNode(A B) C. A count of zero or less moves every following
    // sibling, because the decremented counter never reaches zero before the siblings run out.
    currentNode.getParentNode().insertBefore(newNode, currentNode);
    Node current = currentNode;
    int cnt = count;

    do
    {
      // next is taken before current is detached, since a detached node has no siblings.
      Node next = current.getNextSibling();

      current.getParentNode().removeChild(current);
      newNode.appendChild(current);

      if (next == null) break;
      current = next;
    }
    while (--cnt != 0);
  }

  public static final void adoptChildren(Node ce, Node current, boolean remove )
  {
    // Moves all children of current into ce, in order. Each pass takes item(0) because the live
    // list shrinks as children leave, and the count is read once beforehand. An xml:space value of
    // preserve is carried over to ce, and remove then detaches current from its parent.
    NodeList nl = current.getChildNodes();
    int l = nl.getLength();
    for ( int j = 0; j < l; j++)
    {
      ce.appendChild( nl.item(0) );
    }
    if ("preserve".equals(((Element)current).getAttribute("xml:space"))) 
    {
      ((Element)ce).setAttribute("xml:space", "preserve");
    }
    if( remove )
    {
      current.getParentNode().removeChild(current);
    }
  }
  public static final void adoptChildren( Node ce, Node current )
  {
    adoptChildren( ce, current, true );
  }

  public static void removeContext( Node child )
  {
    // Unwraps child: its children move in order to just before it in its parent, and then child is
    // removed; parent(X child(A B) Y) becomes parent(X A B Y).
    Node parent = child.getParentNode();
    NodeList nl = child.getChildNodes();
    int l = nl.getLength();
    for ( int i = 0; i < l; i++)
    {
      parent.insertBefore( nl.item(0), child );
    }
    parent.removeChild( child );
  }

  /*
   * debug operation
   */
  public String toString()
  {
    // Joins the root, parent and context names with "->"; all three nodes must be set.
    StringBuffer sb = new StringBuffer(30);

    sb.append(mRootNode.getNodeName()).append("->");
    sb.append(mParentNode.getNodeName()).append("->");
    sb.append(mContextNode.getNodeName());
    return sb.toString();
  }

  public static final void handleXslCode( FOContext foc, 
                                          String xslcode )
  {
    
    String FO_NAMESPACE = 
        "xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" ";
    String XSL_NAMESPACE = 
        "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ";
    String XDOFO_NAMESPACE = 
        "xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\" ";
    String ORAXDK_NAMESPACE = 
        "xmlns:oraxdk=\"http://www.oracle.com/XSL/Transform/java/\" ";
    String XDOXSLT_NAMESPACE = 
        "xmlns:xdoxslt=\"oracle.xdo.template.rtf.XSLTFunctions\" ";
    String XLINK_NAMESPACE = 
        "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";
    String XDOXLIFF_NAMESPACE =
        "xmlns:xdoxliff=\"urn:oasis:names:tc:xliff:document:1.1\" ";
    String SVG_NAMESPACE = 
        "xmlns:svg=\"http://www.w3.org/2000/svg\" ";
    
    Element openContext = null; //context where "<xdofo:xslcode>/*xsl:code*/</xdofo:xslcode>" end
    Element closeContext = null;//context where "<xdofo:xslcode>/*/xsl:code*/</xdofo:xslcode>" start
    Element startBlock = null;
    Element endBlock = null;
    NodeList list = null;
    String xslcodeString = xslcode;
    boolean startToRetrieve = false;
    boolean start = false;
    Vector blocksToRemove = new Vector(1);
    Element rootContext = foc.getRootNode();
    Element parentContext = null;
    // A marker whose xdofo:ctx is 14 makes its grandparent the start block and that block's parent
    // the container; a marker whose value is 4 sets the end block. Later markers overwrite earlier
    // ones, and a ctx value that is not an integer makes parseInt throw NumberFormatException.
    list = rootContext.getElementsByTagName("xdofo:xslcode");
    if (list != null && list.getLength() > 0){
      for (int i = 0; i<list.getLength(); i++){
        Element elem = (Element)list.item(i);
        if (elem.getAttribute("xdofo:ctx")  != null) {  
          int value = Integer.parseInt(elem.getAttribute("xdofo:ctx").toString());  
          if (value == 14){ 
            startBlock = (Element)elem.getParentNode().getParentNode();
            parentContext = (Element)startBlock.getParentNode();
            
          }else if (value == 4) { 
            endBlock = (Element)elem.getParentNode().getParentNode();
          }
        }
      }
      if (xslcode != null) {
        xslcodeString = xslcode;
      }
      StringBuffer tagStringBuffer = new StringBuffer();
      // Collects the start block, every fo:block after it in document order, and the end block;
      // setting i to the list length ends the scan at the end block.
      list = rootContext.getElementsByTagName("fo:block");
      for(int i=0; i < list.getLength(); i++){
        Element currentBlock = (Element)list.item(i);
        if (currentBlock.equals(startBlock)){
          startToRetrieve = true;
          blocksToRemove.add(currentBlock);
        } else if (currentBlock.equals(endBlock)){
          i = list.getLength();
          blocksToRemove.add(currentBlock);
        } else if (startToRetrieve){
          blocksToRemove.add(currentBlock);
        }
      }
      String ns = FO_NAMESPACE+XSL_NAMESPACE+SVG_NAMESPACE+XDOFO_NAMESPACE+
      XDOXLIFF_NAMESPACE+XLINK_NAMESPACE+ORAXDK_NAMESPACE+
          ">";
          // The fragment is wrapped in an xsl:stylesheet root that declares the namespace
          // prefixes, so prefixed elements in it can be parsed.
          String test = "<?xml version = '1.0' encoding = 'utf-8'?> \n"+
          "<xsl:stylesheet "+ns+"\n"+
          xslcodeString+"\n"+
          "</xsl:stylesheet>";
          
          try{      
            ByteArrayInputStream bis = new ByteArrayInputStream(test.getBytes("UTF-8")); 
            DOMParser parser = new DOMParser();
            parser.parse(bis);
            
            XMLDocument doc = parser.getDocument();
            Element xslcodeElem = doc.getDocumentElement();
            XMLDocument focDoc = (XMLDocument)foc.getContextNode().getOwnerDocument();
            xslcodeElem = (Element)focDoc.adoptNode(xslcodeElem);
            
            NodeList l1 = xslcodeElem.getChildNodes();
            // Only element children are inserted, each placed before the start block, so their
            // order is kept and text between them is dropped.
            for (int j =0;j<l1.getLength();j++){
              Node temp = l1.item(j).cloneNode(true);
              temp = focDoc.adoptNode(temp);
              if (temp instanceof Element ){
                parentContext.insertBefore(temp,startBlock);
              }
            }           
          }catch(Exception eee){
            // Any parse or DOM failure is rethrown as IllegalArgumentException with the same
            // message, before any block is removed.
            throw new IllegalArgumentException(eee.getMessage(), eee);
          }
          // Each collected block must be a direct child of the container, since DOM removeChild
          // fails for a node with another parent.
          for (int i =0; i<blocksToRemove.size();i++){
            Element currentBlock = (Element)blocksToRemove.elementAt(i);
            parentContext.removeChild(currentBlock);
          }
    }

  }
  public static void printNode(Element test){
    Element r;
    // Deep-copies the element into a new document under a "root" element and prints it to standard
    // output; the original tree is untouched and exceptions are ignored.
    Element temp = (Element)test.cloneNode(true);
    try {
      XMLDocument doc = new XMLDocument();
      temp = (Element)doc.adoptNode(temp);
      r = doc.createElement("root");
      r.appendChild(temp);
      doc.appendChild(r);
      doc.print(System.out); 
    } catch (Exception e2) {}
  }//end printNode
}
