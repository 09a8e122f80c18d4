/*
 * Turns the text runs and embedded XSL instructions of an RTF template into nodes of the XSL-FO
 * document held by an FOTemplate, tracking nested contexts as it goes. handleText tokenizes each
 * run and dispatches every token by its numeric type: text and simple elements go into the current
 * FOContext node, while opening and closing tokens go through setContextOpen and setContextClose,
 * which rewire the FOContext and push or pop entries on the shared mContextSwitch stack. Elements
 * that belong elsewhere (global templates and variables, movable contexts, sections, adjustable
 * wrappers, header/footer separators, bookmark sources) are only collected in fields during
 * parsing and moved in finalize, so finalize must run after all text has been handled.
 * createBookmarkTree later builds an fo:bookmark-tree from the collected bookmark sources, and an
 * XML mode lets tokens between a start token and an end marker be gathered raw in mXmlBuffer, even
 * across calls.
 */
package oracle.apps.xdo.template.rtf;

import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.template.rtf.field.RTFToc;
import oracle.apps.xdo.template.rtf.group.RTFGroupProvider;
import oracle.apps.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.template.rtf.util.ContextStack;
import oracle.apps.xdo.template.rtf.util.XDOBarcodeUtil;
import oracle.apps.xdo.template.rtf.util.XDOFormatterUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//-----------------------------------------------------------------------------

/**
 * A helper class to handle text contents of RTF document.
 *
 */
public final class RTFTextParser
  implements RTFTextTokenTypes, RTF2FOTextFilter, XSLFOConstants
{
  /**
   * Version string registered with VersionInfo.recordClassVersion when the class is initialized;
   * RCS_ID_RECORDED keeps the result of that call.
   */
  public static final String RCS_ID =
    "$Header: /export/home/builder/cvsroot/ej/java/rtf/RTFTextParser.java,v 1.67 2005/06/22 22:50:29 cvs.user Exp $";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.rtf");

  /**
   * The XSL document of mFoTemplate; every node this parser creates, appends or moves belongs to
   * this one document, as DOM requires for insertion.
   */
  protected XMLDocument                         mXslDocument;

  /**
   * Passed to both tokenizers on every handleText call; the same buffer instance is kept across
   * calls rather than created per run.
   */
  protected StringBuffer                        mTagBuffer = new StringBuffer(40);

  /**
   * Holds the last random number drawn for a type 9 token; the name given to setSQLElement is sql
   * followed by this value.
   */
  protected int                                 mSqlTemplateCount = 0;

  /**
   * Filled in pairs by type 6 tokens: first the target parent, then the element to move. finalize
   * pops element first and parent second, so the parent-then-element push order must be kept.
   */
  protected Stack                               mMovableContextElements =
    new Stack();
  /**
   * Receives wrapper xsl:variable elements closed in setContextClose; setSpecialTreatment takes
   * them back out at index 0 for xdofo:pop-adjustable-context, so they leave in the order they
   * were added even though this is a Stack.
   */
  protected Stack                               mAdjustableContextElements =
    new Stack();
  /**
   * Elements moved under the root element in finalize: type 8 tokens, every xsl:template opened as
   * a context, and whatever the XML tokenizer adds to it.
   */
  protected Vector                              mMovableGlobalElements =
    new Vector(20);
  /**
   * Section elements (context type 22) in opening order; finalize runs RTFFixUp.fixUpSections on
   * each, and a movable context whose target parent is listed here is also recorded in
   * mMovableSectionCtxElements.
   */
  protected Vector                              mMovableSectionElements =
    new Vector(5);
  /**
   * Maps a section element to the Vector of movable contexts finalize inserted into it; a section
   * that received none has no entry, so fixUpSections is then given null.
   */
  protected Hashtable                           mMovableSectionCtxElements =
    new Hashtable(10);

  /**
   * Stack of open contexts with their types; setContextOpen pushes and setContextClose pops, and
   * its top type decides how a close is undone.
   */
  protected ContextStack                        mContextSwitch =
    new ContextStack();
  /**
   * Plain stack of the elements opened by handleText; its top is the target parent recorded for a
   * type 6 movable context.
   */
  protected Stack                               mContextStack =
    new Stack();

  protected FOTemplate                          mFoTemplate;
  protected RTFGroupProvider                    mGroupProvider;
  protected RTFContextProvider                  mContextProvider;
  protected RTFXMLTokenizer                     mXmlTokenizer;

  /**
   * xdofo start elements named body, gathered when their context closes and fixed up only in
   * finalize.
   */
  protected Vector                              mHfSeperators = new Vector(1);
  /**
   * Bookmark source elements whose tag ends with -to-bookmark, gathered when their context closes
   * and turned into a bookmark tree by createBookmarkTree.
   */
  protected Vector                              mTocBookmarks = new Vector(1);
  /**
   * Values of the act instruction read by parseXMLContext; an act matching none of these leaves
   * the default insert mode.
   */
  protected static final String                 ADJ_CTX_APPEND = "append";
  protected static final String                 ADJ_CTX_INSERT = "insert";
  protected static final String                 ADJ_CTX_INSERT_AT_FIRST = "first";
  protected static final String                 ADJ_CTX_WRAP = "wrap";
  protected static final String                 ADJ_CTX_COPY_ATTRIBUTE = "attribute";

  /**
   * Values of mTextMode; MODE_XML is entered by a type 18 token and left again inside
   * loadTokensToXMLBuffer.
   */
  protected static final int                    MODE_TEXT = 0;
  protected static final int                    MODE_XML = 1;
  protected int                                 mTextMode = MODE_TEXT;
  /**
   * Raw original token values gathered while in XML mode; cleared each time a type 18 token starts
   * a new block.
   */
  protected StringBuffer                        mXmlBuffer =
    new StringBuffer(1024);

  //---------------------------------------------------------------------------

  public RTFTextParser (FOTemplate foTemplate,
                        RTFGroupProvider groupProvider,
                        RTFContextProvider contextProvider)
  {
    // The template and both providers are kept by reference and shared with their owner, not
    // copied.
    mFoTemplate = foTemplate;
    mGroupProvider = groupProvider;
    mContextProvider = contextProvider;

    mXslDocument = foTemplate.getDocument();
    // The tokenizer is bound to the same document so the elements it returns can be appended to
    // this document's nodes directly.
    mXmlTokenizer = new RTFXMLTokenizer(mXslDocument);
  }

  //---------------------------------------------------------------------------

  public XMLDocument getDocument()
  {
    return mXslDocument;
  }

  //---------------------------------------------------------------------------

  public ContextStack getContextSwitch()
  {
    return mContextSwitch;
  }

  //---------------------------------------------------------------------------

  public void setMode(int mode)
  {
    // Any int is stored; only MODE_XML is ever tested, so every other value behaves as text mode.
    mTextMode = mode;
  }

  //---------------------------------------------------------------------------

  public int getMode()
  {
    return mTextMode;
  }

  //---------------------------------------------------------------------------

  public boolean isXMLMode()
  {
    return getMode() == MODE_XML;
  }

  //---------------------------------------------------------------------------

  public void handleText(FOContext context, String s,
                         boolean ignoreText, boolean applyTextFormat,
                         boolean xsl)
  {
    Vector tokens;

    // xsl selects the XML tokenizer, which may also add elements to mMovableGlobalElements;
    // otherwise the text tokenizer builds tokens from the plain text. Either way the result is a
    // Vector of RTFTextToken.
    if (xsl)
    {
      tokens = mXmlTokenizer.tokenize(s, mTagBuffer, applyTextFormat,
                                      mMovableGlobalElements);
    }
    else
    {
      tokens = RTFTextToken.tokenizeText(mTagBuffer, s, applyTextFormat,
                                         mXslDocument);
    }

    // Check if a XML block is sent to this method
    int i = 0;

    // If an earlier call left XML mode on, the run's tokens continue that block and are buffered
    // first. With no end marker the result is tokens.size(), so the loop below does nothing; when
    // the marker is found the returned index is the start value 0, so the loop then walks every
    // token from the first, including those just buffered.
    if (isXMLMode())
    {
      i = loadTokensToXMLBuffer(tokens, 0);
    }

    // Written only by the token types that copy lastologicalToken into it, so the last such token
    // processed decides; it is true only when that token was the final one of the run.
    boolean ignoreReturn = false;

    // Start of a wrapper
    int ctxCount = 0;

    // These four hold a pending wrapper taken from a type 17 (or type 8) token whose xdofo:ctx2 is
    // wrapper: the token, its element, the detached first child later passed to
    // setSpecialTreatment, and the detached second child appended when the wrapper closes.
    RTFTextToken tempToken = null;
    Element tempContextNode = null;
    Element tempParentElement = null;
    Element wrapper = null;

    for (; i < tokens.size(); ++i)
    {
      // True only for the final token of this run; several cases copy it into ignoreReturn.
      boolean lastologicalToken = (i == tokens.size() - 1);
      RTFTextToken rtfToken = (RTFTextToken) tokens.elementAt(i);
      Element to = rtfToken.getElement(mXslDocument);
      int tt = rtfToken.getType();
      // Read again on each token because setContextOpen, setContextClose and setBlockElement
      // replace the context node.
      Element ctx = context.getContextNode();

      switch(tt)
      {
        // Type 0 is text and becomes a text node unless ignoreText is set; types 2 and 5 append
        // the token's element itself.
        case 0:
        case 2:
        case 5:
        {
          if (tt == 0)
          {
            if (ignoreText == false)
            {
              String str = rtfToken.getValue();

              // trim only strips characters up to U+0020, so a full-width space at either end is
              // tested separately; any of these makes the context node keep whitespace. Example: "
              // a" has length 2 but trimmed length 1, so xml:space=preserve is set.
              if ((str.length() > str.trim().length()) || str.startsWith("　") ||
                  str.endsWith("　"))
              {
                ctx.setAttribute("xml:space", "preserve");
              }

              ctx.appendChild(mXslDocument.createTextNode(str));
            }
          }
          else
          {
            ctx.appendChild(to);
          }
        }
        break;

        // Type 8 records its element as a global element and then falls through into the type 17
        // handling, so it is also checked for a wrapper and opened as a context.
        case 8:
        {
          mMovableGlobalElements.addElement(to);
        }
        case 17:
        {
          // A wrapper element arrives with two leading children: the first is detached as the
          // special-treatment element and the second as the wrapper content appended when the
          // matching closes bring ctxCount below zero.
          if ("wrapper".equals(to.getAttribute("xdofo:ctx2")))
          {
            tempToken = rtfToken;
            tempContextNode = to;
            tempParentElement = (Element) tempContextNode.getFirstChild();
            tempContextNode.removeChild(tempParentElement);
            wrapper = (Element) tempContextNode.getFirstChild();
            tempContextNode.removeChild(wrapper);
          }
        }
        // Context-opening types. While a wrapper is pending, every later opening token takes the
        // wrapper token's type, records it as xdofo:ctx and raises ctxCount; the wrapper token
        // itself is not counted.
        case 3:
        case 14:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        {
          ignoreReturn = lastologicalToken;

          if (tempToken != null)
          {
            if (tempContextNode != to)
            {
              tt = tempToken.getType();
              rtfToken.setType(tt);
              ++ctxCount;

              String ctxString = String.valueOf(tt);
              to.setAttribute("xdofo:ctx", ctxString);
            }
          }

          // The element is opened and remembered; when RTFFixUp.ignoreChildNode reports it takes
          // no children, control falls through into the type 4 close so the element is opened and
          // closed at once.
          setContextOpen(context, to, tt);
          mContextStack.push(to);

          if (RTFFixUp.ignoreChildNode(to) == false)
          {
            break;
          }
        }

        // Type 4 closes the innermost context; mContextStack is popped only when non-empty, so a
        // close with nothing open does not throw here.
        case 4:
        {
          ignoreReturn = lastologicalToken;

          setContextClose(context, to, rtfToken.getValue());

          if (mContextStack.size() > 0)
          {
            mContextStack.pop();
          }

          // The close replaced the context node, so ctx is read again before a finished wrapper is
          // appended to it.
          ctx = context.getContextNode();

          // Each close inside a pending wrapper lowers ctxCount, and the close that reaches -1
          // ends the wrapper. Example: wrapper opens (count 0), one nested open (1), then closes
          // give 0 and -1; at -1 the special-treatment child is applied and the wrapper child
          // appended to the current context node.
          if (tempToken != null)
          {
            --ctxCount;

            if (ctxCount < 0)
            {
              setSpecialTreatment(context, tempParentElement);
              ctx.appendChild(wrapper);

              tempToken = null;
              tempContextNode = null;
            }
          }
        }

        break;
        // Type 6 is a movable context: the top of mContextStack, or the page-sequence element when
        // nothing is open, is pushed as its target parent, then the element itself, for finalize
        // to move. An element that can hold children is opened as a context; otherwise it is
        // appended to the context's parent node.
        case 6:
        {
          ignoreReturn = lastologicalToken;

          if (mContextStack.size() > 0)
          {
            mMovableContextElements.push(mContextStack.peek());
            mMovableContextElements.push(to);
          }
          else
          {
            mMovableContextElements.push(mFoTemplate.getPageSequenceElement());
            mMovableContextElements.push(to);
          }

          if (RTFFixUp.ignoreChildNode(to, rtfToken.isEmptyTag()) == false)
          {
            setContextOpen(context, to, tt);
            mContextStack.push(to);
          }
          else
          {
            ctx = context.getParentNode();
            ctx.appendChild(to);
          }
        }

        break;
        // Type 7 is a block-level element that takes over as the container for following content,
        // see setBlockElement.
        case 7:
        {
          setBlockElement(context, to);
        }

        break;
        // Type 9 gets the name sql plus a random number; nextInt(10000) returns a value from 0 to
        // 9999.
        case 9:
        {
          // Get SQL Template Context
          mSqlTemplateCount = new Random().nextInt(10000);

          if (mSqlTemplateCount < 0)
          {
            mSqlTemplateCount = 0 - mSqlTemplateCount;
          }

          // The import element goes under the document element while the call and value elements
          // go into the current context node, all sharing the same name.
          setSQLElement(mXslDocument, rtfToken, context,
                        "sql" + String.valueOf(mSqlTemplateCount));
        }

        break;
        // Type 10 elements are dispatched on their tag name by setSpecialTreatment.
        case 10:
        {
          setSpecialTreatment(context, to);
        }

        break;
        // Types 11 and 12 place their element at root level: type 11 appends it to the root
        // element, type 12 inserts it before the root template.
        case 11:
        {
          ignoreReturn = lastologicalToken;
          mFoTemplate.getRootElement().appendChild(to);
        }

        break;
        case 12:
        {
          ignoreReturn = lastologicalToken;
          mFoTemplate.getRootElement().insertBefore(to,
                                                    mFoTemplate.getRootTemplate());
        }

        break;
        case 13:
        {
          // Nothing to do
          ignoreReturn = lastologicalToken;
        }

        break;
        // Type 15 sets an attribute on the root element; an element name of xmlns goes through
        // setNameSpace, which splits the value into prefix and namespace value.
        case 15:
        {
          ignoreReturn = lastologicalToken;

          String sName = rtfToken.getElementName();

          if ("xmlns".equals(sName))
          {
            setNameSpace(mFoTemplate.getRootElement(), rtfToken);
          }
          else
          {
            mFoTemplate.getRootElement().setAttribute(sName,
                                                      rtfToken.getValue());
          }
        }

        break;
        // Type 16 is an XML context block: createXMLContext wraps it in an adjctx element and
        // registers the wrapper in context slot 9, and the wrapper is appended here until finalize
        // moves its contents.
        case 16:
        {
          ignoreReturn = lastologicalToken;
          ctx.appendChild(createXMLContext(mXslDocument,
                                           rtfToken.getElement(mXslDocument),
                                           rtfToken));
        }

        break;
        // Type 18 starts an XML block: the buffer is cleared and the following tokens are
        // buffered. If the end marker is in this run the result is i+1, so after the loop's
        // increment processing resumes at i+2, the token after the first buffered one; otherwise
        // the loop ends and XML mode stays on for the next call.
        case 18:
        {
          setMode(MODE_XML);
          mXmlBuffer.setLength(0);
          // Check if an end marker found
          i = loadTokensToXMLBuffer(tokens, i+1);
        }

        break;
        // Type 30 is an element that must not sit inside a block, see setBlockFreeElement.
        case 30:
        {
          setBlockFreeElement(context, to);
        }

        break;
        default:
          break;
      }
    }

    // Check return type
    if (ignoreReturn == true)
    {
      context.setIgnoreReturn(true);
    }
    else
    {
      context.setIgnoreReturn(false);
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Load tokens into the XML buffer, starting at the given index.<br>
   * Loading stops, and text mode is restored, at an end-of-XML-block token
   * or at a token whose original value is <code>end xml</code>.
   *
   * @param tokens list of tokens
   * @param i index to start loading from
   * @return the start index if loading stopped, otherwise the size of the list
   */
  final protected int loadTokensToXMLBuffer(Vector tokens, int i)
  {
    int result = tokens.size();

    for (int j = i; j < tokens.size(); ++j)
    {
      RTFTextToken rt = (RTFTextToken) tokens.elementAt(j);

      // Type 19 and a token whose original value is "end xml" both end loading and restore text
      // mode. The returned value is then the starting index i, not j.
      if (rt.getType() == 19 ||
          "end xml".equals(rt.getOriginalValue()))
      {
        // Reset the XML text block
        setMode(MODE_TEXT);
        result = i;
        break;
      }

      // Original values are appended unchanged. Example: start 3 with tokens 3 and 4 ordinary and
      // token 5 the end marker: tokens 3 and 4 are appended, text mode is restored and 3 is
      // returned.
      mXmlBuffer.append(rt.getOriginalValue());
    }

    return result;
  }

  //---------------------------------------------------------------------------

  protected static final void parseRuntimeVariables(Object document,
                                                    Element targetElement)
  {
    // Only xsl:variable elements with a non-empty xdofo:select are changed: the value is resolved
    // through RTFProperty.getRuntimeObjValue and, when that gives non-null, copied into select;
    // xdofo:select itself stays on the element.
    if ("xsl:variable".equals(targetElement.getTagName()))
    {
      String sTempValue = targetElement.getAttribute("xdofo:select");

      // Check runtime function
      if (sTempValue.length() > 0)
      {
        sTempValue = RTFProperty.getRuntimeObjValue(document, sTempValue);

        if (sTempValue != null)
        {
          targetElement.setAttribute("select", sTempValue);
        }
      }
    }
  }

  //---------------------------------------------------------------------------

  protected static final Element createXMLContext(XMLDocument document,
                                                  Element xsl,
                                                  RTFTextToken token)
  {
    // The xsl element becomes the only child of a new adjctx wrapper; finalize later unwraps it
    // and passes it to parseXMLContext, which reads the xdofo:ctx, xdofo:act and xdofo:wrp
    // attributes set here.
    Element ctxxsl = FOTemplate.createXDOFOElement(document, "adjctx");
    // The token's instruction map supplies ctx, act and wrp; a missing key leaves its attribute
    // unset, which parseXMLContext then reads as an empty string.
    Hashtable hTemp = token.getInstructions();
    // ctx=...
    String sContextType = (String) hTemp.get("ctx");
    // act=...
    String sActionType = (String) hTemp.get("act");
    // wrp=...
    String sWrapper = (String) hTemp.get("wrp");

    // Check runtime functions
    NodeList nNodes = ((XMLElement) xsl).getChildrenByTagName("xsl:variable");

    // Each xsl:variable returned by getChildrenByTagName has its runtime select resolved before
    // the element is stored.
    for (int i = 0; i < nNodes.getLength(); ++i)
    {
      parseRuntimeVariables(document, (Element) nNodes.item(i));
    }

    // Filling settings
    if (null != sContextType)
    {
      xsl.setAttribute("xdofo:ctx", sContextType);
    }

    if (null != sActionType)
    {
      xsl.setAttribute("xdofo:act", sActionType);
    }

    if (null != sWrapper)
    {
      xsl.setAttribute("xdofo:wrp", sWrapper);
    }

    ctxxsl.appendChild(xsl);

    // Add to context table
    Vector vTemp = (Vector) ContextPool.getContext(document, 9);
    // Context slot 9 of the document is a Vector that finalize walks, so every wrapper registered
    // here is processed there.
    vTemp.addElement(ctxxsl);

    return ctxxsl;
  }

  //---------------------------------------------------------------------------

  protected static final void parseXMLContext(Object document, Element xsl)
  {
    // DOM getAttribute returns an empty string for a missing attribute, so wrp is never null here;
    // an empty wrp fails parseInt below and falls back to index 0.
    String ctx = xsl.getAttribute("xdofo:ctx");
    String act = xsl.getAttribute("xdofo:act");
    String wrp = xsl.getAttribute("xdofo:wrp");

    // The xsl element must already have an Element parent; finalize appends it to the wrapper's
    // former parent just before calling this.
    Element parentContext = (Element) xsl.getParentNode();

    // Check upper level context
    Element context = parentContext;
    Element newContext = null;
    boolean contextNotFound = false;

    // With a ctx tag the walk climbs ancestors until one has that tag name, keeping in newContext
    // the child of that ancestor on the path. Example: xsl under fo:block under fo:table-cell with
    // ctx fo:table-cell: context becomes the cell and newContext the block. Reaching a non-Element
    // parent or an element with no parent falls back to the immediate parent with no reference
    // node.
    if (ctx.length() > 0)
    {
      // Walk up until the requested context tag is found
      while (ctx.equals(context.getTagName()) == false)
      {
        // Check up layer
        newContext = context;

        if (!(context.getParentNode() instanceof Element))
        {
          contextNotFound = true;
          break;
        }

        context = (Element) context.getParentNode();

        if (context.getParentNode() == null)
        {
          contextNotFound = true;
          break;
        }
      }

      if (contextNotFound == true)
      {
        context = parentContext;
        newContext = null;
      }
    }

    // Check insert action:
    // 0 = append, 1 = insert (default), 2 = wrap, 3 = copy attributes
    int insert = 1;

    // first always inserts before the target's first child; insert and wrap use newContext only
    // when the walk produced one, otherwise the default insert uses a null reference, which DOM
    // insertBefore treats as an append.
    if (ADJ_CTX_APPEND.equals(act))
    {
      insert = 0;
    }
    else if (ADJ_CTX_COPY_ATTRIBUTE.equals(act))
    {
      insert = 3;
    }
    else if (ADJ_CTX_INSERT_AT_FIRST.equals(act))
    {
      newContext = (Element) context.getFirstChild();
      insert = 1;
    }
    else if (newContext != null)
    {
      if (ADJ_CTX_INSERT.equals(act))
      {
        insert = 1;
      }
      else if (ADJ_CTX_WRAP.equals(act))
      {
        insert = 2;
      }
    }

    // Parse child nodes
    if (insert == 3)
    {
      // Mode 3 copies every attribute of xsl onto the target, including the xdofo:ctx, xdofo:act
      // and xdofo:wrp settings themselves, and moves no children.
      NamedNodeMap nnmAttrs = xsl.getAttributes();
      int attrCount = nnmAttrs.getLength();

      Attr originalAttr;

      for (int i = 0; i < attrCount; ++i)
      {
        originalAttr = (Attr) nnmAttrs.item(i);
        context.setAttribute(originalAttr.getName(), originalAttr.getValue());
      }
    }
    else
    {
      // The count is taken once because each pass removes the current first child; a count read
      // inside the loop would shrink as children leave.
      int nodeCount = xsl.getChildNodes().getLength();
      Node node = null;
      Node wrapNode = null;

      int wrapIndex = 0;

      if (wrp != null)
      {
        try
        {
          // wrp is one-based: wrp 2 marks the second moved child, index 1, as the node that
          // receives newContext in wrap mode; a value that is not a number gives 0, the first
          // child.
          wrapIndex = Integer.parseInt(wrp) - 1;
        }
        catch(Exception e)
        {
          wrapIndex = 0;
        }
      }

      for (int i = 0; i < nodeCount; ++i)
      {
        node = xsl.getFirstChild();

        xsl.removeChild(node);

        // Only modes 0, 1 and 2 reach here; modes 1 and 2 insert each child before newContext, so
        // the moved children keep their original order ahead of it.
        switch(insert)
        {
          case 0:
          {
            context.appendChild(node);
          }

          break;
          case 1:
          case 2:
          {
            context.insertBefore(node, newContext);
          }

          break;
          default:
            break;
        }

        if (i == wrapIndex)
        {
          wrapNode = node;
        }
      }

      // Wrap moves newContext into the chosen child, so that child ends up enclosing the original
      // sibling; mode 2 is only chosen when newContext is set, and no wrap happens when wrp points
      // past the last child.
      if ((insert == 2) && (wrapNode != null))
      {
        context.removeChild(newContext);
        wrapNode.appendChild(newContext);
      }
    }
  }

  //---------------------------------------------------------------------------

  protected static final void setNameSpace(Element root, RTFTextToken token)
  {
    // The attribute name is the element name plus, when an = appears after the first character of
    // the value, a colon and the text before it; the text after the = is the value. Example: name
    // xmlns and value fo=x give xmlns:fo set to x. With no =, indexOf is -1 and substring(0) keeps
    // the whole value under the bare name.
    StringBuffer sb = new StringBuffer(10);

    String content = token.getValue();
    int sepIndex = content.indexOf("=");

    sb.append(token.getElementName());

    if (sepIndex > 0)
    {
      sb.append(":");
      sb.append(content.substring(0, sepIndex));
    }

    root.setAttribute(sb.toString(),
                      content.substring(sepIndex + 1, content.length()));
  }

  //---------------------------------------------------------------------------

  protected static final void setSQLElement(XMLDocument xsl,
                                            RTFTextToken token,
                                            FOContext context, String name)
  {
    // All three elements are built by the token under the same name, which ties the imported sheet
    // to its call and value elements.
    Element importSQLSheet = token.getSQLElement(xsl, name);
    Element callSQLSheet = token.getSQLCallElement(xsl, name);
    Element insertSQLResultSheet = token.getSQLValueElement(xsl, name);

    xsl.getDocumentElement().appendChild(importSQLSheet);
    context.getContextNode().appendChild(callSQLSheet);
    context.getContextNode().appendChild(insertSQLResultSheet);
  }

  //---------------------------------------------------------------------------

  protected void setContextOpen(FOContext context, Element xsl, int contextType)
  {
    // Type 17 hangs the element under the current parent node and makes it the new parent, with a
    // shallow copy of the old context node as the new context node, so later content lands inside
    // it; the element is pushed with its type so the close sees 17 on top.
    if (contextType == 17)
    {
      // Move to upper layer
      context.joinContextToParent();
      Node parent = context.getParentNode();
      Node child = context.getContextNode();

      // Add to context
      parent.appendChild(xsl);

      // Set child node to top node
      context.setParentNode(xsl);
      context.setContextNode(child.cloneNode(false));
      context.joinContextToParent();

      mContextSwitch.pushItem(xsl, contextType);

      // for-each elements get a position variable from FOTemplate here and in the regular branch
      // below.
      if (xsl.getTagName().startsWith("xsl:for-each"))
      {
        FOTemplate.addPositionVariable(mXslDocument, xsl);
      }
    }
    else if (contextType == 28)
    {
      // Move to upper layer
      context.joinContextToParent();

      // Type 28 nests the element inside the current context node and makes it the context node;
      // the old context node is pushed so the type 28 close can restore it with popNode.
      Node child = context.getContextNode();

      // Add to context
      child.appendChild(xsl);
      context.setContextNode(xsl);

      mContextSwitch.pushItem(child, contextType);
    }
    // Special context check
    else if ("fo:table-cell".equals(context.getRootNode().getTagName()))
    {
      // Inside a table cell the element is not nested: it is stored in an xdo-context-open marker
      // appended to the cell, with its hash code as xdo-id, and the matching close writes an
      // xdo-context-close marker with the hash code of the same popped element.
      appendTempContextToCell(context.getContextNode(),
                              "xdo-context-open", xsl, contextType,
                              String.valueOf(xsl.hashCode()));
      mContextSwitch.pushItem(xsl, contextType);
    }
    // LIST-BODY
    else if ("fo:list-item-body".equals(context.getRootNode().getTagName()))
    {
      // In a list item body the element is appended to the body's parent and pushed; the matching
      // close moves it in front of its own parent and calls FOContext.moveNodes.
      context.getRootNode().getParentNode().appendChild(xsl);
      mContextSwitch.pushItem(xsl, contextType);
    }
    else
    {
      // Regular XSL build up
      Node rTempNode = context.getRootNode();

      // Move to upper layer
      context.joinContextToParent();
      rTempNode.appendChild(xsl);

      // The element becomes the new root and the parent and context nodes are rebuilt beneath it,
      // while the previous root is pushed so the close can restore it. The element also becomes
      // the provider's start context, which the close reads to choose a fix-up.
      context.setRootNode(xsl);
      context.cloneParentAndContext(true);

      mContextSwitch.pushItem(rTempNode, contextType);

      // Set global level root context
      mContextProvider.setStartContext(xsl);

      // Add to section table if it's section
      if (contextType == 22)
      {
        // A section also records itself as its item's ref node, which switchSection and
        // setContextClose read for the xdofo:wrp counter.
        mContextSwitch.peekItem().setRefNode(xsl);
        mMovableSectionElements.addElement(xsl);
      }
      else if (xsl.getTagName().startsWith("xsl:for-each"))
      {
        FOTemplate.addPositionVariable(mXslDocument, xsl);
      }
    }

    // An xsl:template opened through any branch is also queued for the move to the root in
    // finalize.
    if ("xsl:template".equals(xsl.getTagName()) == true)
    {
      mMovableGlobalElements.addElement(xsl);
    }
  }

  //---------------------------------------------------------------------------

  protected void setContextClose(FOContext context, Element xsl, String rtfText)
  {
    Element topTemplate = null;

    // The type on top of mContextSwitch, not the closing token, decides how the close is undone;
    // the -1 branch only logs a missing-begin message.
    int topType = mContextSwitch.peekType();

    if (topType == 17)
    {
      // Check context swith point
      context.joinContextToParent();

      Node contextNode = context.getContextNode();
      Node contextParent = context.getParentNode();
      Element contextRoot = context.getRootNode();
      Node root = contextParent.getParentNode();

      // contextParent is the element opened by the matching type 17; its parent becomes the new
      // parent node unless it is the root node, and a shallow copy of the context node continues
      // after the closed element.
      if (contextRoot != root)
      {
        // Move to upper layer
        context.setParentNode(root);
      }

      // Fall back to parent context
      context.setContextNode(contextNode.cloneNode(false));
      context.joinContextToParent();

      mContextSwitch.popNode();

      // A closed xsl:variable has its xdofo:add-page-total descendants moved in front of it. A
      // wrapper variable also loses its fo:inline descendants, removed last to first, and is kept
      // for xdofo:pop-adjustable-context.
      if ("xsl:variable".equals(((Element) contextParent).getTagName()) == true)
      {
        XMLElement element = (XMLElement) contextParent;

        NodeList list = element.getElementsByTagName("xdofo:add-page-total");
        int len = list.getLength();

        for (int i = 0; i < len; ++i)
        {
          root.insertBefore(list.item(i), element);
        }

        // Wrapper check
        if ("wrapper".equals(element.getAttribute("xdofo:ctx2")) ==
            true)
        {
          list = element.getElementsByTagName("fo:inline");
          len = list.getLength();

          for (int i = len - 1; i >= 0; --i)
          {
            FOContext.removeContext(list.item(i));
          }

          mAdjustableContextElements.addElement(element);
        }
      }

      topTemplate = (Element) contextParent;
    }
    else if (topType == 28)
    {
      // Restores the context node pushed by the type 28 open.
      context.setContextNode(mContextSwitch.popNode());
    }
    else if (topType == -1)
    {
      if ("fo:table-cell".equals(context.getRootNode().getTagName()))
      {
        ContextPool.log(mXslDocument,
                        "Missing table begin XSL context for: <?" + rtfText +
                        "?>", 5);
      }
      else
      {
        ContextPool.log(mXslDocument,
                        "Missing body begin XSL context for: <?" + rtfText +
                        "?>", 5);
      }
    }
    else if ("fo:table-cell".equals(context.getRootNode().getTagName()))
    {
      // Check context swith point
      if (mContextSwitch.size() > 0)
      {
        // The popped element is stored as a deep copy inside an xdo-context-close marker with the
        // same xdo-id as its opening marker and a ctx of 4; a popped element that is neither xsl
        // nor xdofo yields a comment instead.
        Element child = (Element) mContextSwitch.popNode();

        String sChildTagName = child.getTagName();

        if (sChildTagName.startsWith("xsl:") ||
            sChildTagName.startsWith("xdofo:"))
          appendTempContextToCell(context.getContextNode(),
                                  "xdo-context-close",
                                  (Element) child.cloneNode(true),
                                  4, String.valueOf(child.hashCode()));
        else
          context.getContextNode().appendChild(context.getContextNode().getOwnerDocument().
                  createComment("Bogus command found: <?" + rtfText + "?>"));
      }
    }
    else if ("fo:list-item-body".equals(context.getRootNode().getTagName()))
    {
      // Check context switch point
      if (mContextSwitch.size() > 0)
      {
        Element child = (Element) mContextSwitch.popNode();

        // Only a popped xsl element is moved; anything else leaves a comment in the context node
        // and the element stays where it was.
        if (child.getTagName().startsWith("xsl:"))
        {
          Node listItem = child.getParentNode();

          Node rootNode = context.getRootNode().getParentNode();
          Node rootParent = listItem.getParentNode();

          rootParent.insertBefore(child, listItem);
          FOContext.moveNodes(child, rootParent, listItem, rootNode, null);
        }
        else
          context.getContextNode().appendChild(context.getContextNode().getOwnerDocument().
                  createComment("Bogus command <?" + rtfText +
                                "?> found: ignored"));
      }
    }
    else
    {
      // Check context swith point
      context.joinContextToParent();

      if (mContextSwitch.size() > 0)
      {
        // With properly nested contexts the start context read here is the element being closed,
        // so it is captured before setStartContext resets it to the saved root.
        Element rootTemplate = mContextProvider.getStartContext();
        ContextStack.ContextStackItem switchItem = mContextSwitch.popItem();
        // Condition xsl:end
        if (switchItem.getType() == 22)
        {
          // Do not set root node if it is wrapped
          if (((Element) switchItem.getRefNode()).
              getAttribute("xdofo:wrp").length() > 0)
          {
            return;
          }
        }

        Element contextRoot = (Element) switchItem.getNode();

        // Reset context switch
        mContextProvider.setStartContext(contextRoot);

        // Context fall back
        context.setRootNode(contextRoot);
        context.cloneParentAndContext(true);

        // Check if XDOFO-CONTEXT-START - END clause
        // ==> decoration

        if (rootTemplate.getTagName().startsWith("xdofo:"))
        {
          if (rootTemplate.getTagName().endsWith("start") &&
              rootTemplate.getAttribute("name").equals("body"))
          {
            mHfSeperators.addElement(rootTemplate);
          }
          else if (rootTemplate.getTagName().endsWith("-to-bookmark"))
          {
            mTocBookmarks.addElement(rootTemplate);
          }
          else
          {
            RTFFixUp.fixUpElements(mXslDocument, rootTemplate, mGroupProvider,
                                   mMovableSectionElements);
          }
        }

        topTemplate = rootTemplate;
      }
    }

    // Every branch that set topTemplate strips fo:block and fo:inline descendants when the element
    // is marked purexsl.
    if (topTemplate != null)
    {
      // Remove FOTAGS
      removeFOElements(topTemplate);
    }
  }

  //---------------------------------------------------------------------------

  final protected void setSpecialTreatment(FOContext context, Element xsl)
  {
    // Most branches build formatted output with the utility classes and append it to the context
    // node; others change the page sequence, open a context or relocate the element, and any
    // unmatched tag is appended unchanged.
    Element contextNode = context.getContextNode();
    XMLDocument document = (XMLDocument) contextNode.getOwnerDocument();
    String specialTag = xsl.getTagName();

    if ("xdofo:pop-adjustable-context".equals(specialTag))
    {
      // Takes the oldest stored wrapper variable; a wrapper close must have stored one before, as
      // elementAt(0) on an empty stack throws.
      Node temp = (Node) mAdjustableContextElements.elementAt(0);
      contextNode.appendChild(temp);
      mAdjustableContextElements.removeElementAt(0);
    }
    else if ("xdofo:format-date".equals(specialTag))
    {
      Element foElement = XDOFormatterUtil.createFormatDateElement(document,
                                                                   xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:format-date-and-calendar".equals(specialTag))
    {
      Element foElement =
        XDOFormatterUtil.createFormatDateAndCalendarElement(document, xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:format-number".equals(specialTag))
    {
      Element foElement = XDOFormatterUtil.createFormatNumberElement(document,
          xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:format-currency".equals(specialTag))
    {
      String mask = xsl.getAttribute("select");
      mask = xsl.getAttribute("mask");

      // Currency output is wrapped in an fo:inline kept together on one line, and the formatted
      // element goes inside that inline rather than straight into the context node.
      Element pad = FOTemplate.createFOElement(document, "inline");
      pad.setAttribute("keep-together.within-line", "always");
      contextNode.appendChild(pad);

      contextNode = (Element) pad;

      Element foElement =
        XDOFormatterUtil.createFormatCurrencyElement(document, xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:format-barcode".equals(specialTag))
    {
      Element foElement =
        XDOBarcodeUtil.createFormatBarcodeElement(document, xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:register-barcode-vendor".equals(specialTag))
    {
      Element foElement =
        XDOBarcodeUtil.createRegisterBarcodeVendorElement(document, xsl);

      contextNode.appendChild(foElement);
    }
    else if ("xdofo:split-by-page-break".equals(specialTag))
    {
      // A page break becomes the first child of the enclosing fo:block; nothing happens without
      // one. When that block belongs to a for-each-group, a reset element also goes right after
      // the enclosing xsl:for-each-group, or at the end of its parent when it is the last child.
      Element blockElement = FOContext.findContext(contextNode, "fo:block");

      if (blockElement != null)
      {
        boolean bGroup = FOContext.isForEachGroupContext(blockElement);
        blockElement.insertBefore(RTFFixUp.createPageBreakElement(document,
                                                                  bGroup),
                                  blockElement.getFirstChild());

        Element eGroup = FOContext.findContext(contextNode,
                                               "xsl:for-each-group");

        if (bGroup && (eGroup != null))
        {
          Element table = (Element) eGroup.getParentNode();
          Node next = eGroup.getNextSibling();

          Element pbr = RTFFixUp.createPageBreakResetElement(document);

          if (next != null)
          {
            table.insertBefore(pbr, next);
          }
          else
          {
            table.appendChild(pbr);
          }
        }
      }
    }
    else if ("xdofo:initial-page-number".equals(specialTag))
    {
      // Page-sequence attributes are written inside braces as attribute value templates; for
      // example a select of 5 becomes {5}.
      String select = xsl.getAttribute("select");
      mFoTemplate.getPageSequenceElement().setAttribute("initial-page-number",
                                                        wrapBraces(select));
    }
    else if ("xdofo:section".equals(specialTag))
    {
      mFoTemplate.getPageSequenceElement().
        setAttribute(xsl.getAttribute("name"),
                     wrapBraces(xsl.getAttribute("value")));
    }
    else if ("xdofo:inline-total".equals(specialTag))
    {
      // An inline total braces its display condition, saves the current context node on
      // mContextStack and opens as a type 28 context, so following content nests inside it until
      // the type 28 close.
      String displayCondition = xsl.getAttribute("display-condition");

      if (displayCondition.length() > 0)
      {
        xsl.setAttribute("display-condition",
                         wrapBraces(displayCondition));
      }

      mContextStack.push(context.getContextNode());
      setContextOpen(context, xsl, 28);
    }
    else if ("xdofo:show-page-total".equals(specialTag) ||
             "xdofo:show-carry-forward".equals(specialTag) ||
             "xdofo:show-brought-forward".equals(specialTag))
    {
      String def = xsl.getAttribute("format");
      String style = xsl.getAttribute("style");

      // A blank format falls back to a fixed mask literal; format and a non-blank style are
      // braced, number-separators is bound to the XDONFSEPARATORS variable, and the element is
      // appended.
      if (def.trim().length() == 0)
      {
        def = "'FM9G990D00'";
      }

      xsl.setAttribute("format", wrapBraces(def));

      if (style.trim().length() > 0)
      {
        xsl.setAttribute("style", wrapBraces(style));
      }
      xsl.setAttribute("number-separators", "{$_XDONFSEPARATORS}");

      contextNode.appendChild(xsl);
    }
    else if ("xsl:variable".equals(specialTag))
    {
      // The variable is placed just before the enclosing fo:block, outside the block content;
      // without an enclosing block it is not added anywhere.
      Element blockElement = FOContext.findContext(contextNode, "fo:block");

      if (blockElement != null)
      {
        Node parent = blockElement.getParentNode();

        if (parent != null)
        {
          parent.insertBefore(xsl, blockElement);
        }
      }
    }
    else if ("xdofo:collapse-bookmark".equals(specialTag))
    {
      // starting-state and level, when present, are copied only onto item 0 of the
      // copy-to-bookmark and convert-to-bookmark lists of the whole document.
      NodeList nl =
        document.getElementsByTagName("xdofo:copy-to-bookmark");

      if (nl != null)
      {
        Element elem = (Element) nl.item(0);

        if (elem != null)
        {
          if (xsl.hasAttribute("starting-state"))
            elem.setAttribute("starting-state",
                              xsl.getAttribute("starting-state"));

          if (xsl.hasAttribute("level"))
            elem.setAttribute("level",
                              xsl.getAttribute("level"));
        }
      }

      nl = document.getElementsByTagName("xdofo:convert-to-bookmark");

      if (nl != null)
      {
        Element elem = (Element) nl.item(0);

        if (elem != null)
        {
          if (xsl.hasAttribute("starting-state"))
            elem.setAttribute("starting-state",
                              xsl.getAttribute("starting-state"));

          if (xsl.hasAttribute("level"))
            elem.setAttribute("level",
                              xsl.getAttribute("level"));
        }
      }
    } else if ("xdofo:pdf-named-destination".equals(specialTag))
    {
      // A named destination is placed before the enclosing fo:block like a variable; without an
      // enclosing block it is not added anywhere.
      Element blockElement = FOContext.findContext(contextNode, "fo:block");

      if (blockElement != null)
      {
        Node parent = blockElement.getParentNode();

        if (parent != null)
        {
          parent.insertBefore(xsl, blockElement);
        }
      }
    }
    else if ("fo:basic-link".equalsIgnoreCase(specialTag)) {
        Element parentElem = null;
        Element childElem = null;

        // When both the link's parent and its first child are fo:inline, the link takes its
        // parent's place in the grandparent and the parent is removed along with anything else it
        // held; the first child must be an Element for the cast.
        contextNode.appendChild(xsl);
        parentElem = (Element)xsl.getParentNode();
        childElem = (Element)(xsl.getChildNodes().item(0));

        if(parentElem.getTagName().equalsIgnoreCase("fo:inline") && childElem.getTagName().equalsIgnoreCase("fo:inline")) {
          Element grandParentElem = null;
          grandParentElem = (Element)((xsl.getParentNode()).getParentNode());
          grandParentElem.insertBefore(xsl,parentElem);
          grandParentElem.removeChild(parentElem);
        }
    }
    else
    {
      contextNode.appendChild(xsl);
    }
  }

  //---------------------------------------------------------------------------

  private static final String wrapBraces(String s)
  {
    // Capacity is exactly the result length: the input plus two braces.
    StringBuffer sb = new StringBuffer(s.length() + 2);
    sb.append('{');
    sb.append(s);
    sb.append('}');

    return sb.toString();
  }

  //---------------------------------------------------------------------------

  final protected static void setBlockElement(FOContext context, Element xsl)
  {
    // Regular fo elements

    // Move to upper layer
    context.joinContextToParent();

    // Append Block Element
    context.getParentNode().appendChild(xsl);

    // Set current node to the block node
    context.setContextNode((Element) context.getContextNode().cloneNode(false));

    // The block goes under the parent node and a shallow copy of the old context node carries on;
    // resetSwitch resets FOContext state, not mContextSwitch.
    context.joinContextToParent();

    context.resetSwitch();
  }

  //---------------------------------------------------------------------------

  final protected static void setBlockFreeElement(FOContext context,
                                                  Element xsl)
  {
    // Regular fo elements
    Element inlineContainingBlock;

    // If the parent node is an fo:block, compared ignoring case, the element takes that block's
    // place and the block with its content is dropped; otherwise the element is appended to the
    // parent.
    inlineContainingBlock = context.getParentNode();

    if (inlineContainingBlock.getTagName().equalsIgnoreCase("fo:block"))
    {
      // Cleanup empty fo:block node for block-free element
      Node parent = inlineContainingBlock.getParentNode();
      parent.insertBefore(xsl, inlineContainingBlock);
      parent.removeChild(inlineContainingBlock);
    }
    else
    {
      // Append Block Element
      inlineContainingBlock.appendChild(xsl);
    }
  }

  //---------------------------------------------------------------------------

  protected static final void appendTempContextToCell(Element page,
                                                      String wrapper,
                                                      Element xsl,
                                                      int type, String id)
  {
    // page: table-cell

    Element insertElement = page.getOwnerDocument().createElement(wrapper);
    // The marker is a plain DOM element named by wrapper, created without a namespace; the xsl
    // element inside carries the pairing id and its type as xdofo:ctx.
    page.appendChild(insertElement);

    xsl.setAttribute("xdo-id", id);
    xsl.setAttribute("xdofo:ctx", String.valueOf(type));
    insertElement.appendChild(xsl);
  }

  //---------------------------------------------------------------------------

  // Increments the wrap counter of open section contexts and drops all
  // other open contexts
  public final void switchSection()
  {
    // Walks mContextSwitch from the bottom; a removed item shifts the next one into slot i, so i
    // and len step back to avoid skipping it. A section's wrp starts at 2 when unset and otherwise
    // rises by one, e.g. 2 becomes 3; a stored wrp must parse as an int.
    int len = mContextSwitch.size();
    ContextStack.ContextStackItem item = null;
    Element root = null;

    String mark = null;
    int cnt = 0;

    for (int i = 0; i < len; ++i)
    {
      item = (ContextStack.ContextStackItem) mContextSwitch.elementAt(i);

      if (item.getType() == 22)
      {
        root = (Element) item.getRefNode();
        mark = root.getAttribute("xdofo:wrp");

        if (mark.length() > 0)
        {
          cnt = Integer.parseInt(mark);
          ++cnt;
        }
        else
        {
          cnt = 2;
        }

        root.setAttribute("xdofo:wrp", String.valueOf(cnt));
      }
      else
      {
        mContextSwitch.removeElementAt(i);
        --i;
        --len;
      }
    }
  }

  //---------------------------------------------------------------------------

  public static final String getContextString(Element element)
  {
    // The element is looked up in the document's context slot 42 map of source tokens; a found
    // token adds its source in <? ?> with the summary in parentheses. Example: an xsl:if with test
    // a>1 and no token gives <xsl:if test="a>1">, and other tags end with a space before >.
    RTFTextToken token = (RTFTextToken) ((Hashtable)ContextPool.getContext(element.
                                                   getOwnerDocument(),
                                                   42)).get(element);

    StringBuffer sb = new StringBuffer(256);
    if (token != null)
      sb.append("<?").append(token.getSource()).append("?>").append(" (");
    String tagname = element.getTagName();
    sb.append("<").append(tagname).append(" ");
    if (tagname.startsWith("xsl:for-each"))
      sb.append("select=\"").append(element.getAttribute("select")).append("\"");
    else if (tagname.equals("xsl:if") || tagname.equals("xsl:when"))
      sb.append("test=\"").append(element.getAttribute("test")).append("\"");
    else if (tagname.equals("xsl:attribute") || tagname.equals("xsl:template"))
      sb.append("name=\"").append(element.getAttribute("name")).append("\"");
    sb.append(">");
    if (token != null)
      sb.append(")");

    return sb.toString();
  }

  /**
   * Logs the contexts that were not closed and moves the collected
   * movable elements to their final positions.
   */
  @Override
  public void finalize()
  {
    // Items from index 1 up are reported, so the bottom entry is never listed; each unclosed item
    // gets its own log line with its stored line number.
    if (mContextSwitch.size()>1)
    {
      StringBuffer sb = new StringBuffer(256);
      for (int i = 1; i < mContextSwitch.size(); i++)
      {
        ContextStack.ContextStackItem item = (ContextStack.ContextStackItem) mContextSwitch.elementAt(i);
        sb.append("[Line ").append(item.getLineNumber()).append("] ").
                append(getContextString((Element) item.getNode())).append(" not closed.");
        Logger.log(sb.toString(), 5);
        sb.setLength(0);
      }
    }

    Element adTemp = null;
    Element parent = null;
    Node toFO = null;

    while (mMovableContextElements.size() > 0)
    {
      // Popped element first, then its target parent, mirroring the push in handleText; the
      // element is detached, then an xsl:otherwise is appended to its target and anything else
      // becomes the target's first child.
      adTemp = (Element) mMovableContextElements.pop();
      parent = (Element) mMovableContextElements.pop();

      toFO = adTemp.getParentNode();

      if (toFO != null)
      {
        // Gather=wrap
        adTemp.getParentNode().removeChild(adTemp);
      }

      // Check special for if-else-extending-when
      if ("xsl:otherwise".equals(adTemp.getTagName()) == true)
      {
        parent.appendChild(adTemp);
      }
      else
      {
        // Check if parent is fo:page-sequence
        if ("fo:page-sequence".equals(parent.getTagName()))
        {
          // A context aimed at the page sequence moves instead to the context
          // FOContext.findContext reports from its old position when that is an fo:table.
          Element table = FOContext.findContext((Element) toFO, "fo:table");

          if ("fo:table".equals(table.getTagName()))
          {
            parent = table;
          }
        }

        parent.insertBefore(adTemp, parent.getFirstChild());

        // Store section if whole section is mergable
        if (mMovableSectionElements.indexOf(parent) >= 0)
        {
          Vector children =
            (Vector) mMovableSectionCtxElements.get(parent);

          if (children == null)
          {
            children = new Vector(5);
            mMovableSectionCtxElements.put(parent, children);
          }

          children.addElement(adTemp);
        }
      }
    }

    // Add all movable nodes to root context
    Element root = mFoTemplate.getRootElement();
    Element rootTemplate = mFoTemplate.getRootTemplate();

    for (int i = 0; i < mMovableGlobalElements.size(); ++i)
    {
      // Each global element is detached; a variable goes before the root template after
      // FOTemplate.removeElements for xsl:variable, and with a select all its children are
      // dropped, while any other element is appended at the end of the root.
      adTemp = (Element) mMovableGlobalElements.elementAt(i);
      adTemp.getParentNode().removeChild(adTemp);

      // Reposition non-temp context
      if ("xsl:variable".equals(adTemp.getTagName()))
      {
        FOTemplate.removeElements(adTemp, "xsl:variable");
        root.insertBefore(adTemp, rootTemplate);

        // Regular context
        if (adTemp.getAttribute("select").length() > 0)
        {
          FOContext.removeAllChildren(adTemp);
        }
      }
      else
      {
        root.appendChild(adTemp);
      }

      // Remove FOTAGS
      removeFOElements(adTemp);
    }

    // Process housekeep&start&end tags (XSL)
    for (int i = 0; i < mHfSeperators.size(); ++i)
    {
      // Body start elements are fixed up only now, after the global moves.
      RTFFixUp.fixUpElements(mXslDocument, (Element) mHfSeperators.elementAt(i),
                             mGroupProvider, mMovableSectionElements);
    }

    // Fix XML-Syntax-Tag
    Vector vTemp = (Vector) ContextPool.getContext(mXslDocument, 9);

    for (int i = 0; i < vTemp.size(); ++i)
    {
      // Each adjctx wrapper is replaced by its inner element, appended as the last child of the
      // wrapper's parent so parseXMLContext sees that parent; the inner element is then removed,
      // leaving only its moved children or copied attributes.
      adTemp = (Element) vTemp.elementAt(i);
      parent = (Element) adTemp.getParentNode();

      // Replace the wrapper by its first child, then apply the context
      Element inner = (Element) adTemp.getFirstChild();
      adTemp.removeChild(inner);
      parent.removeChild(adTemp);
      parent.appendChild(inner);

      parseXMLContext(mXslDocument, inner);

      parent.removeChild(inner);
    }

    // Re-processing the TOC
    RTFToc.finalizeTOC((Hashtable) ContextPool.getContext(mXslDocument, 2));

    // Fix up section movement
    for (int i = 0; i < mMovableSectionElements.size(); ++i)
    {
      // Section fix-up runs last, with the movable contexts placed into each section, or null when
      // it received none.
      adTemp = (Element) mMovableSectionElements.elementAt(i);
      RTFFixUp.fixUpSections(mXslDocument, adTemp,
                             (Vector) mMovableSectionCtxElements.get(adTemp));
    }
  }

  //---------------------------------------------------------------------------

  private static final void removeFOElements(Element xsl)
  {
    // Context two
    NodeList nl;

    // Only elements whose xdofo:ctx2 is purexsl are changed: their fo:block and then fo:inline
    // descendants each go through FOContext.removeContext, last to first.
    if ("purexsl".equals(xsl.getAttribute("xdofo:ctx2")) == true)
    {
      nl = ((XMLElement) xsl).getElementsByTagName("fo:block");
      int len = nl.getLength();

      for (int i = len - 1; i >= 0; --i)
      {
        FOContext.removeContext(nl.item(i));
      }

      nl = ((XMLElement) xsl).getElementsByTagName("fo:inline");
      len = nl.getLength();

      for (int i = len - 1; i >= 0; --i)
      {
        FOContext.removeContext(nl.item(i));
      }
    }
  }

  //---------------------------------------------------------------------------

   /*
   * Creates the TOC Tree, from the captured TOCBookmark Anchors
   *
   */

   public final void createBookmarkTree()
  {

      Element tocNode = null;

   // Retrieve the Correct Element (First fo-page-sequence) to
   // add the table of contents

   // Start Bookmark Tree...

      Element firstPageNode = mFoTemplate.getFirstPageSequenceElement();
      // One bookmark-tree element serves every source; each pass derives entries into it and
      // inserts it before the first page sequence, and inserting a node already in the tree moves
      // it rather than copying it.
      Element bookmarkTree = FOTemplate.createFOElement(mXslDocument,
                                                 "bookmark-tree");

      // Both values carry over from one source to the next unless a later copy- or
      // convert-to-bookmark element sets them; single quotes are stripped, so 'hide' becomes hide.
      String startingState = "";
      String level = "";

      for (int inx = 0 ; inx < mTocBookmarks.size(); inx++)
          {
              tocNode = (Element) mTocBookmarks.elementAt(inx);

              if ( tocNode.getTagName().equals("xdofo:copy-to-bookmark") ||
                   tocNode.getTagName().equals("xdofo:convert-to-bookmark")
                 )
                 {
                   if (tocNode.hasAttribute("starting-state"))
                   {
                     startingState = tocNode.getAttribute("starting-state").replaceAll("'","");
                   }
                   if (tocNode.hasAttribute("level"))
                   {
                     level = tocNode.getAttribute("level").replaceAll("'","");
                   }
                 }

              // When either value is set, a missing level defaults to 1 and a missing state to
              // show, and the level is written on the tree; with both empty no state or level is
              // applied.
              if (startingState.equalsIgnoreCase("") &&
                  level.equalsIgnoreCase(""))
              {
                // Do Nothing
                startingState = "";
                level = "";
              }
              else
              {
                  if (level.equalsIgnoreCase(""))
                  {
                    level = "1";
                  }

                  if (startingState.equalsIgnoreCase(""))
                  {
                    startingState = "show";
                  }
                  bookmarkTree.setAttribute("level", level );
              }
              RTFFixUp.deriveBookmarkTree(mXslDocument, bookmarkTree, tocNode);

              if (bookmarkTree != null)
              {
              // Insert the bookmark tree before the first fo:page-sequence
                  firstPageNode.getParentNode().insertBefore(bookmarkTree, firstPageNode);

              // TOC Source should be removed/disposed..
                  if (tocNode.getTagName().endsWith("convert-to-bookmark"))
                    {
                      // Remove the Original Source..
                      tocNode.getParentNode().removeChild(tocNode);
                    }
                  else
                    FOContext.removeContext(tocNode);
              }

              // State and level are applied after each source, then repeated top-level bookmarks
              // are pruned.
              setBookmarkStateLevel(bookmarkTree, startingState, level);

              // Remove consecutive repeating bookmarks..
              cleanupBookmarkTree();
          }

  }

     private final void setBookmarkStateLevel(Element bookmarkTree,String startingState, String level){

         // Start the State and Level Settings:

         NodeList nl = bookmarkTree.getElementsByTagName("fo:bookmark");
         String oppStartingState="";
         // With show, bookmarks at depth up to level are shown and get the level, deeper ones
         // hidden. With hide, bookmarks at depth level or deeper are hidden, shallower ones shown;
         // level is written on the shallower ones and those exactly at level. Example: show with
         // level 2 shows depths 1 and 2 and hides depth 3. level must parse as an int whenever a
         // state is set.
         if (startingState.equalsIgnoreCase("show"))
             oppStartingState = "hide";
         else if (startingState.equalsIgnoreCase("hide"))
              oppStartingState = "show";

         // Go thru all bookmarks and set their state and level

         for (int k=0; k < nl.getLength(); k++)
         {
             Element bm1 = (Element)nl.item(k);

             // determine the bookmark level, this is the nesting level
             // in the tree.

             int bLevel = getLevel(bookmarkTree, bm1);

             if (startingState.equalsIgnoreCase("show"))
             {
                 if (bLevel <= Integer.parseInt(level))
                 {
                     bm1.setAttribute("starting-state", startingState);
                     bm1.setAttribute("level", level);
                 }
                 else
                     bm1.setAttribute("starting-state", oppStartingState);
             }
             else if (startingState.equalsIgnoreCase("hide"))
             {
                 if (bLevel >= Integer.parseInt(level))
                 {
                     bm1.setAttribute("starting-state", startingState);
                     if (bLevel == Integer.parseInt(level))
                         bm1.setAttribute("level", level);
                 }
                 else
                 {
                     bm1.setAttribute("starting-state", oppStartingState);
                     bm1.setAttribute("level", level);
                 }

             }

         }

     }

     private final int getLevel(Element bookmarkTree, Element bm)
     {
         int myLevel, tempLevel;

         // Counts fo:bookmark ancestors up to the tree, starting at 1 for the bookmark itself: a
         // bookmark directly under the tree is level 1, one inside it level 2. bm must lie inside
         // bookmarkTree.
         tempLevel = 1;

         Element tParent = bm;

         while (!tParent.getParentNode().equals(bookmarkTree))
         {
             tParent = (Element)tParent.getParentNode();
             if (tParent.getTagName().equalsIgnoreCase("fo:bookmark"))
                 tempLevel++;
         }

         myLevel = tempLevel;

         return myLevel;

     } // end of getLevel..


     private final void cleanupBookmarkTree()
     {

         // Works on the first fo:bookmark-tree of the document. Among its direct children the
         // first fo:bookmark sets the reference destination, and a later fo:bookmark with the same
         // internal-destination, compared ignoring case, is removed.
         NodeList nlBT = mXslDocument.getElementsByTagName("fo:bookmark-tree");
         NodeList nl = null;
         Element tempElem = null, ste = null;
         String iDestination = "";

         if (nlBT != null)
         {
             ste = (Element)nlBT.item(0);
             nl = ste.getChildNodes();
         }

         if (nl != null)
         {
             // Go thru New Bookmark Tree and clear out same Destination elements.

             for ( int k=0; k<nl.getLength(); k++)
             {
                 // Check each child element of the bookmark tree

                 ste = (Element) nl.item(k);

                 if (ste.getTagName().equals("fo:bookmark"))
                 {
                     if (tempElem==null)
                     {
                         tempElem = ste;
                         iDestination = ste.getAttribute("internal-destination").toString();
                     }
                     else
                     {
                         if (ste.getAttribute("internal-destination").equalsIgnoreCase(iDestination))
                         {
                             // Remove the Bookmark Element
                             Node sParent = ste.getParentNode();
                             sParent.removeChild(ste);
                       }                                       // internal destinations not same..
                     }
                 }                                             // Element is a fo:bookmark
                 else
                   if (!ste.getTagName().equals("fo:bookmark"))
                       {
                       // A child that is not a bookmark has its first nested fo:bookmark compared
                       // with the reference; on a match the reference bookmark itself is removed
                       // and the method returns at once.
                       NodeList childElems = ste.getElementsByTagName("fo:bookmark");

                       if (childElems != null)
                       {
                           Element querryElem = (Element)childElems.item(0);
                           if (querryElem.getAttribute("internal-destination").equalsIgnoreCase(iDestination))
                           {

                               Node dParent = tempElem.getParentNode();
                               dParent.removeChild(tempElem);
                               return;

                           }
                       }

                       }
             }       // for loop
         }           // nl !=null


     }

}


// ------------------------------------------------------------------------------------
