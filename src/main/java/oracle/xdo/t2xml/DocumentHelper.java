/*
 * Static helpers for reading, searching and editing a W3C DOM tree, with no state shared between
 * calls. Name lookups walk child lists; most check every direct child before descending.
 * getAllNodes follows a path whose segments end at '@', '[' or '/', and getFullNodeName builds a
 * "$var/a/b" path back from a node, which getDocumentVarName splits again. Value setters write an
 * element's first child or an attribute. The DocumentType helpers fall back to reflection when the
 * notations hold no identifier, and NodeListImpl is the Vector-backed list that the name filters
 * return.
 */
package oracle.xdo.t2xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentHelper
{
	public static final String RCS_ID = "$Header: DocumentHelper.java 30-jan-2008.16:32:46 tjones Exp $";


	/**
	 * Only the first child counts for an element, so <a>x<b/>y</a> gives "x"; an entity-reference
	 * first child is read through its own first child. The result is null only for a null node; a
	 * missing value becomes "".
	 */
	public static String getNodeStringValue(Node aNode)
	{
        String lsStringValue = null;
        if (aNode == null) return null;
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
			lsStringValue = aNode.getNodeValue();
        if (lsStringValue == null) lsStringValue = "";
		return lsStringValue;
	}


	/**
	 * Null when the node is null or has no attribute of that exact name.
	 */
	public static String getNodeAttributeValue(Node aNode, String asAtt)
	{
        if (aNode != null)
        {
            NamedNodeMap lNm = aNode.getAttributes();
            Node lNode = lNm.getNamedItem(asAtt);
            if(lNode != null)
                return lNode.getNodeValue();
        }
		return null;
	}


	/**
	 * Index of the first '@', '[' or '/', or the length when none occurs: "row/col" and "row" both
	 * give 3.
	 */
	public static int getElementEndOffset(String asNodeName)
	{
		char[] lChars = asNodeName.toCharArray();
		int i;
		for (i = 0; i < lChars.length; i++)
		{
			if (lChars[i] == '@' || lChars[i] == '[' || lChars[i] == '/')
				break;
		}
		return i;
	}


	/**
	 * The first segment is resolved with getChildNodes. If it ends in '@' or '/', each match is
	 * searched again with the rest of the path: "a/b" finds the "a" nodes, then the "b" nodes
	 * under each. A segment ending at '[' or at the path end adds its matches, and the text after
	 * '[' is not read. With abStopAtFirst, the check at the top lets nested calls return once
	 * anything is found.
	 */
	public static void getAllNodes(Node aElement, String asNodeName, Vector aNodeList, boolean abStopAtFirst)
	{
		if (abStopAtFirst)
			if (aNodeList.size() >= 1)
				return;

		char[] lChars = asNodeName.toCharArray();
		int liNextOffset = getElementEndOffset(asNodeName);
		String asElementName = asNodeName.substring(0, liNextOffset);

		Vector lChildNodes = new Vector();
		getChildNodes(aElement, asElementName, lChildNodes);
		Enumeration e = lChildNodes.elements();
		while (e.hasMoreElements())
		{
			Node ln = (Node)e.nextElement();
			String lsName = ln.getNodeName();
			if (liNextOffset < asNodeName.length() &&
							(lChars[liNextOffset] == '@' || lChars[liNextOffset] == '/'))
			{
				getAllNodes(ln, String.valueOf(lChars, liNextOffset + 1, lChars.length - (liNextOffset + 1)), aNodeList, abStopAtFirst);
			} else
			{
				aNodeList.addElement(ln);
				if (abStopAtFirst)
					if (aNodeList.size() >= 1)
						break;
			}
		}
	}


	/**
	 * Ancestors are stacked so that popping starts at the root. The node with no parent is
	 * skipped, so a row under root element doc with variable "data" gives "$data/doc/row". A
	 * detached node gives just "$data/".
	 */
	public static String getFullNodeName(String asDocVarName, Node aNode)
	{
		Stack lStack = new Stack();
		Node lParent = aNode;
		while (lParent != null)
		{
			lStack.push(lParent);
			lParent = lParent.getParentNode();
		}

		StringBuffer lsFullNodeName = new StringBuffer();
		lsFullNodeName.append("$");
		lsFullNodeName.append(asDocVarName);
		lsFullNodeName.append("/");
		boolean lbFirst = true;
		while (!lStack.empty())
		{
			if (!lbFirst)
				lsFullNodeName.append("/");
			Node lCurrentNode = (Node)lStack.pop();
			if (lCurrentNode.getParentNode() != null)
			{
				lsFullNodeName.append(lCurrentNode.getNodeName());
				lbFirst = false;
			}
		}
		return lsFullNodeName.toString();
	}


	/**
	 * Takes the text before the first '/' and drops a leading '$': "$data/doc/row" gives "data".
	 * Input with no '/' and null input are returned unchanged.
	 */
	public static String getDocumentVarName(String asFullName)
	{
		if (asFullName != null)
		{
			int liOffset = asFullName.indexOf("/");
			if (liOffset > -1)
			{
				if (asFullName.charAt(0) == '$')
					return new String(asFullName.toCharArray(), 1, liOffset - 1);
				else
					return new String(asFullName.toCharArray(), 0, liOffset);
			}
		}
		return asFullName;
	}


	/**
	 * All direct children are checked before any deeper level, so a direct child wins over a
	 * deeper match. The deeper search then runs depth-first in child order and always recurses
	 * fully, since it passes false for abDontRecurse.
	 */
	public static Node findDescendentNode(Node aParentNode, String asChildNodeName, boolean abDontRecurse, boolean abIgnoreCase)
	{
		NodeList nl = aParentNode.getChildNodes();
		int size = nl.getLength();
		if (size > 0)
		{
			int i = 0;
			for (i = 0; i < size; i++)
			{
				Node ln = nl.item(i);
                String     lsChildName = ln.getNodeName();
				if (lsChildName != null)                                
				{
					if ( !abIgnoreCase && lsChildName.equals(asChildNodeName))
						return ln;
					if ( abIgnoreCase && lsChildName.equalsIgnoreCase(asChildNodeName))
						return ln;
				}
			}
			// not found among the direct children: search their descendants
			if (!abDontRecurse && i == size)
			{
				for (i = 0; i < size; i++)
				{
					Node lDescendentNode = findDescendentNode(nl.item(i), asChildNodeName, false, abIgnoreCase);
					if (lDescendentNode != null)
						return lDescendentNode;
				}
			}
		}
		return null;
	}

	/**
	 *  Finds a descendernt node recursively.
	 */
	public static Node findDescendentNode(Node aParentNode, String asChildNodeName)
	{
		// Full recursive search with case-sensitive names.
		return findDescendentNode(aParentNode, asChildNodeName, false);

	}

	/**
	 *  Finds a descendernt node recursively.
	 */
	public static Node findDescendentNode(Node aParentNode, String asChildNodeName, boolean abDontRecurse)
	{
		// Names must match exactly; a true abDontRecurse limits the search to direct children.
		return findDescendentNode(aParentNode, asChildNodeName, abDontRecurse, false);
	}

	/**
	 *  Finds a node's only local descendernt.
	 */
	public static Node findLocalDescendentNode(Node aParentNode, String asChildNodeName)
	{
		return findLocalDescendentNode(aParentNode, asChildNodeName, false);
	}

	/**
	 *  Finds a node's only local descendernt.
	 */
	public static Node findLocalDescendentNode(Node aParentNode, String asChildNodeName,
					boolean abDontRecurse)
	{
        // Only the part after the last ':' is searched for, compared without case against each
        // child's full node name. So "ns:Item" matches a child named "item", but not one named
        // "x:item". Deeper levels go through the two-argument overload and therefore always
        // recurse.
        String lsSrchName = asChildNodeName;

        int liPos = asChildNodeName.lastIndexOf(':');
        if (liPos != -1)
            lsSrchName = asChildNodeName.substring(liPos + 1);

		NodeList  lList = aParentNode.getChildNodes();
		int         lSize = 0;

		lSize = lList.getLength();
		if (lSize > 0)
		{
			Node      lNode = null;
			int       i = 0;
			for (i = 0; i < lSize; i++)
			{
				lNode = lList.item(i);
				String lsChildName = lNode.getNodeName();
				if ( lsChildName == null )
                  lsChildName = lNode.getNodeName();
                  
				if (lsChildName != null && lsChildName.equalsIgnoreCase(lsSrchName))
					return lNode;
			}
            //child 의 maxCount 수만큼 루프를 돌아도 찾지 못하면 
            //child 의 자식들을 검색함
			if(!abDontRecurse && i == lSize)
			{
				for (i = 0; i < lSize; i++)            
				{
					lNode = lList.item(i);
					Node lDescendentNode =
					       findLocalDescendentNode(lNode, lsSrchName);
					if (lDescendentNode != null)
					{
						return lDescendentNode;
					}
				}
			}
        }
		return null;
	}


	public
        static NodeList getElementsByName(Node aParentNode, String asChildNodeName)
	{
		// Direct children only, exact name, in document order; a null parent yields an empty list,
		// never null.
		NodeListImpl lNodeList = new NodeListImpl();
        if (aParentNode != null)
        {
            NodeList nl = aParentNode.getChildNodes();
            int size = nl.getLength();
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    Node ln = nl.item(i);
                    if (ln.getNodeName().equals(asChildNodeName))
                        lNodeList.addNode(ln);
                }
            }
        }
		return lNodeList;
	}


	public static NodeListImpl getElementsByLocalName(Node aParentNode, String asChildNodeName)
	{
		// Compares the full node name exactly, so a prefixed child matches only when the prefix is
		// given.
		NodeListImpl lNodeList = new NodeListImpl();

		String   lsNodeName = null;
        if (aParentNode != null)
        {
            NodeList nl = aParentNode.getChildNodes();
            int size = nl.getLength();
            if (size > 0)
            {
                for (int i = 0; i < size; i++)
                {
                    Node ln = nl.item(i);
                    lsNodeName = ln.getNodeName();
                    if ( lsNodeName == null )
                      lsNodeName = ln.getNodeName();
                
                    if (lsNodeName.equals(asChildNodeName))
                        lNodeList.addNode(ln);
                }
            }
        }
		return lNodeList;
	}


	/**
	 * Follows only the first element child at each level. When that child has no element children,
	 * the child list of its parent is returned, including text and sibling nodes:
	 * <a><b><c/></b><d/></a> gives b's children [c]. Null when no element child exists.
	 */
	public static NodeList getFirstDeepLeafElementChilds(Node aNode)
	{
		NodeList lNodeList = aNode.getChildNodes();

		for (int i = 0; i < lNodeList.getLength(); i++)
		{
            if ( lNodeList.item(i) instanceof Element)
            {
                if (isLeafElement((Element)lNodeList.item(i)))
                {               
                    return lNodeList;
                }
                else
                {
                    return getFirstDeepLeafElementChilds( (Element)lNodeList.item(i) );
                }
            }
		}

		return null;
	}


	/**
	 * Text, comment and other non-element children do not stop a node being a leaf.
	 */
	public static boolean isLeafElement(Element aElem)
	{
		boolean res = true;
		for (int i = 0; i < aElem.getChildNodes().getLength(); i++)
		{
			if (aElem.getChildNodes().item(i) instanceof Element)
				return false;
		}

		return res;
	}


	/**
	 * A node whose own name matches is added alone, without its subtree. Otherwise all matching
	 * direct children are taken, and only when none match does the search go down into every
	 * child. For <doc><g><row/></g><h><row/></h></doc>, searching "row" from doc returns both
	 * rows.
	 */
	public static void getChildNodes(Node aParentNode, String asNodeName, Vector aChildNodeList)
	{
		if (aParentNode == null)
			return;

        if (aParentNode.getNodeName() !=null && 
            aParentNode.getNodeName().equals(asNodeName))
        {
            aChildNodeList.addElement(aParentNode);
            return;
        }

		NodeList nl = aParentNode.getChildNodes();
		int size = nl.getLength();
		if (size > 0)
		{
			boolean lbFound = false;
			for (int i = 0; i < size; i++)
			{
				Node ln = nl.item(i);

				if (ln.getNodeName() != null && ln.getNodeName().equals(asNodeName))
				{
					aChildNodeList.addElement(ln);
					lbFound = true;
				}
			}
            //child 들의 element 중 찾는 상황이 없으면 (maxcount 만큼 루프를 돌았으면)
            //하부 child 들을 찾아 본다.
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


	public static void setNodeStringValue(Node aNode, String asNewValue)
	{
		// A text first child is overwritten in place; otherwise a new text node is appended after
		// the existing children, so <a><b/></a> becomes <a><b/>v</a>. Attr nodes get setValue;
		// other node types are left unchanged.
		if (aNode instanceof Element)
		{
			if (aNode.getFirstChild() != null)
			{
				if (aNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
				{
					aNode.getFirstChild().setNodeValue(asNewValue);
				} else
				{
					aNode.appendChild(aNode.getOwnerDocument().createTextNode(asNewValue));
				}
			} else
			{
				aNode.appendChild(aNode.getOwnerDocument().createTextNode(asNewValue));
			}
		} else
			if (aNode instanceof Attr)
			{
				Attr lAttr = (Attr)aNode;
				lAttr.setValue(asNewValue);
			}
	}


	public static void setNodeStringCDValue(Node aCDataSectionNode, String asNewValue)
	{
		// Like setNodeStringValue, except that the appended node is a CDATA section; a text first
		// child is still overwritten.
		if (aCDataSectionNode.getFirstChild() != null)
		{
			if (aCDataSectionNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
			{
				aCDataSectionNode.getFirstChild().setNodeValue(asNewValue);
			} else
			{
				aCDataSectionNode.appendChild(aCDataSectionNode.getOwnerDocument().createCDATASection(asNewValue));
			}
		} else
		{
			aCDataSectionNode.appendChild(aCDataSectionNode.getOwnerDocument().createCDATASection(asNewValue));
		}
	}


	public static String getSystemId(DocumentType aDocType)
	{
		// The reflective fallback calls a public no-argument getSystemId on the runtime class. Any
		// reflection failure, or a non-String result, leaves the value null.
		NamedNodeMap aMaps = aDocType.getNotations();
		String lsSystemId = null;
		if (aMaps != null)
		{
			Attr lSystemIdAttr = (Attr)aMaps.getNamedItem("SystemId");
			if (lSystemIdAttr != null)
			{
				lsSystemId = lSystemIdAttr.getValue();
			}
		}
		if (lsSystemId == null)
		{
			Class lcDocType = aDocType.getClass();
			try
			{
				Method lmGetSysId = lcDocType.getMethod("getSystemId");
				Object loSystemId = lmGetSysId.invoke(aDocType);
				if (loSystemId instanceof String)
					lsSystemId = (String)loSystemId;
			}catch (NoSuchMethodException nsme)
			{
			}
			catch (InvocationTargetException ite)
			{
			}
			catch (IllegalAccessException ite)
			{
			}


		}
		return lsSystemId;
	}


	public static String getPublicId(DocumentType aDocType)
	{
		// The same two-step lookup as getSystemId, for the public identifier.
		NamedNodeMap aMaps = aDocType.getNotations();
		String lsPublicId = null;
		if (aMaps != null)
		{
			Attr lPublicIdAttr = (Attr)aMaps.getNamedItem("PublicId");
			if (lPublicIdAttr != null)
			{
				lsPublicId = lPublicIdAttr.getValue();
			}
		}
		if (lsPublicId == null)
		{
			Class lcDocType = aDocType.getClass();
			try
			{
				Method lmGetPublidId = lcDocType.getMethod("getPublicId");
				Object loPublicId = lmGetPublidId.invoke(aDocType);
				if (loPublicId instanceof String)
					lsPublicId = (String)loPublicId;
			}catch (NoSuchMethodException nsme)
			{
			}
			catch (InvocationTargetException ite)
			{
			}
			catch (IllegalAccessException ite)
			{
			}
		}
		return lsPublicId;
	}

	/**
     * a boolean indicator that child element exists or not.
	 */
	public static boolean hasChildElement(Node aNode)
	{
		boolean lbRetInd = false;
		if (aNode != null && aNode.getNodeType() == Node.ELEMENT_NODE )
		{
            NodeList lList = aNode.getChildNodes();
            // Stops at the first element child; null and non-element nodes give false.
            for (int i = 0; i<lList.getLength() && !lbRetInd; i++)
            {
                Node lChildNode = lList.item(i);
                if (lChildNode.getNodeType() == Node.ELEMENT_NODE)
                {
                    lbRetInd = true;
                }
            }
		}
		
		return lbRetInd;
	}
    
	/**
     * create new Element.
	 */
	public static Element createElement(Document aDoc, String asNameSpaceURI, String asLocalName)
    {
        Element     lNewElem = null;
        // asNameSpaceURI is not used; the element is created without a namespace.
        lNewElem = aDoc.createElement(asLocalName);
        return lNewElem;
    }

	/**
     * create new Attribute.
	 */
    public static Attr createAttribute(Document aDoc, String asNameSpaceURI, String asLocalName)
    {
        Attr            lNewAttr = null;
        // asNameSpaceURI is not used here either.
        lNewAttr = aDoc.createAttribute(asLocalName);
        return lNewAttr;
    }

    public static void setAttr(Element aElem, Attr aAttr)
    {
        // DOM replaces an existing attribute of the same name.
        aElem.setAttributeNode (aAttr);
    }
    
	/**
	 * Returns the attribute of the specified element.
	 */
	public static Attr getAttribute(
                        Element     aElement,
                        String      asAttributeName,
                        boolean     abUseNS)
	{
        // With abUseNS the qualified name, prefix included, is compared. Otherwise the local name
        // is used, falling back to the text after the first ':' when the local name is empty, so
        // "xml:lang" matches "lang". The first match wins, and the result is null when there is
        // none.
        Attr            lRetAttr    = null;
		NamedNodeMap    lAttrList   = aElement.getAttributes();
        
        int             i = 0;
        for (i = 0; i < lAttrList.getLength(); i++)
        {
            String lsName = null;
            if (abUseNS)
            {
                lsName = lAttrList.item(i).getNodeName();
            }
            else
            {
                lsName = lAttrList.item(i).getLocalName();
                if (isEmpty(lsName))
                {
                    lsName = lAttrList.item(i).getNodeName();
                    int liPos = lsName.indexOf(':');
                    lsName = lsName.substring(liPos+1);
                }
            }

            if (lsName.equals(asAttributeName))
            {   
                lRetAttr = (Attr)lAttrList.item(i);
                break;
            }
        }
        
		return lRetAttr;
	}
    
	/**
	 * Determine whether it is an empty string.
	 */
	public static boolean isEmpty(String aString)
	{
		// Whitespace-only strings do not count as empty.
		boolean lbRetInd = true;
		if ( aString != null && aString.length() > 0 )
		{
			lbRetInd = false;
		}

		return lbRetInd;
	}
    
	/**
	 * Stores the Vector given to its constructor, not a copy, so later changes to that Vector show
	 * in the list.
	 */
	static class NodeListImpl implements NodeList
	{
        
        private Vector  mNodeList = null;
        
        public NodeListImpl( Vector aList )
        {
            this.mNodeList = aList;
        }
		public NodeListImpl()
        {
            this.mNodeList = new Vector();
        }


		public void addNode(Node aNode)
		{
			mNodeList.addElement(aNode);
		}


		public Enumeration getElements()
		{
			return mNodeList.elements();
		}


		public int getLength()
		{
			return mNodeList.size();
		}


		public Node item(int aiIndex)
		{
			// Out-of-range indices give null rather than an exception.
			if (aiIndex < 0 || aiIndex >= mNodeList.size())
				return null;
			else
				return (Node)mNodeList.elementAt(aiIndex);
		}
	}

}
