/*
 * Turns each text run of an RTF template into XSL and XSL-FO nodes in the stylesheet document held
 * by the FOTemplate. handleText tokenizes a run as XML or plain text and dispatches each token by
 * type. Plain text goes to the current context node. Opening commands go through setContextOpen,
 * which records them on mContextSwitch and mContextStack, and closing commands go through
 * setContextClose, which pops them. Elements that must end up elsewhere (global elements, movable
 * contexts, sections, adjustable contexts, bookmark commands) are queued in fields; finalize() and
 * createBookmarkTree() later move them, and they depend on everything queued by earlier handleText
 * calls. Flags and buffers kept in ContextPool under the stylesheet document carry xslcode text
 * across handleText calls.
 */
package oracle.xdo.template.rtf;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.UniqueID;
import oracle.xdo.common.util.Utils;
import oracle.xdo.template.rtf.field.RTFField;
import oracle.xdo.template.rtf.field.RTFToc;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xdo.template.rtf.util.ContextStack;
import oracle.xdo.template.rtf.util.XDOBarcodeUtil;
import oracle.xdo.template.rtf.util.XDOFormatterUtil;
import oracle.xdo.template.rtf.xpath2.Token;
import oracle.xdo.template.rtf.xpath2.XPathParser;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateful per template: the stacks, vectors and text mode persist across handleText calls, so one
 * instance must see every run of a template in document order before finalize() runs.
 */
public final class RTFTextParser implements RTFTextTokenTypes, RTF2FOTextFilter, XSLFOConstants
{
  /**
   * Passed to both tokenizers on every handleText call, so one buffer object is reused for the
   * whole template rather than being created per run.
   */
  protected StringBuffer        mTagBuffer                = new StringBuffer(40);  
  
  /**
   * Incremented after each SQL command, so two SQL commands with identical source still get
   * distinct names, e.g. sql_<hash>_0 and sql_<hash>_1.
   */
  protected int                 mSqlTemplateCount         = 0;
  /**
   * Holds pairs: the target parent is pushed first and the element second, so finalize() pops the
   * element first and then its parent; pushing in any other order would swap them.
   */
  protected Stack               mMovableContextElements   = new Stack();
  /**
   * Filled with wrapper xsl:variable elements when their context closes; setSpecialTreatment takes
   * entries from index 0, so they are consumed oldest first.
   */
  protected Stack               mAdjustableContextElements= new Stack();
  /**
   * Elements detached from their place in finalize() and moved to the stylesheet root, or placed
   * before the root template if they are xsl:variable.
   */
  protected Vector              mMovableGlobalElements    = new Vector(20);
  /**
   * Section commands (context type 22) whose bodies finalize() hands to RTFFixUp.fixUpSections.
   */
  protected Vector              mMovableSectionElements   = new Vector(5);
  /**
   * Maps a section command element to the Vector of movable context elements that finalize() moved
   * into it.
   */
  protected Hashtable           mMovableSectionCtxElements= new Hashtable(10);
  /**
   * Open contexts with their types; setContextClose decides how to close by peeking the type on
   * top.
   */
  protected ContextStack        mContextSwitch            = new ContextStack();    
  /**
   * Opened command elements; checkIllegal*Command compares against the top, and case 6 uses the
   * top as the parent for a movable context.
   */
  protected Stack               mContextStack             = new Stack();
      
  protected FOTemplate          mFoTemplate;
  protected RTFGroupProvider    mGroupProvider;
  protected RTFContextProvider  mContextProvider;
  protected XMLDocument         mXslDocument;  
  protected RTFXMLTokenizer     mXmlTokenizer;
  
  /**
   * Body start commands whose fix-up waits until finalize(), after all runs have been parsed.
   */
  protected Vector              mHfSeperators             = new Vector(1);
  /**
   * Bookmark commands found on close; createBookmarkTree turns each into bookmark-tree entries.
   */
  protected Vector              mTocBookmarks             = new Vector(1);
  
  /**
   * Accepted values of the xdofo:act attribute read by parseXMLContext; any other value falls back
   * to insert-before behaviour.
   */
  protected final static String ADJ_CTX_APPEND         = "append";
  protected final static String ADJ_CTX_INSERT         = "insert";
  protected final static String ADJ_CTX_INSERT_AT_FIRST= "first";
  protected final static String ADJ_CTX_WRAP           = "wrap";
  protected final static String ADJ_CTX_COPY_ATTRIBUTE = "attribute";
  
  /**
   * In MODE_XML, the original text of tokens is collected into mXmlBuffer instead of being
   * dispatched.
   */
  protected final static int MODE_TEXT=0;
  protected final static int MODE_XML =1;
  
  protected int           mTextMode       = MODE_TEXT;
  protected StringBuffer  mXmlBuffer      = new StringBuffer(1024);

  /**
   * Gives each command copied into a table cell an xdo-id; an id is requested for the same command
   * element when its context opens and when it closes.
   */
  private UniqueID mUniqueID = new UniqueID();
  
  /**
   * The tokenizer is bound to the template's document, so the elements it creates belong to the
   * same document they are appended into.
   */
  public RTFTextParser(FOTemplate template, 
                       RTFGroupProvider groupProvider,
                       RTFContextProvider contextProvider)
  {
    mFoTemplate=template;
    mGroupProvider=groupProvider;
    mContextProvider=contextProvider;
    mXslDocument = template.getDocument();  
    mXmlTokenizer= new RTFXMLTokenizer(mXslDocument); 
  }
  
  @Override
  public XMLDocument getDocument()
  {
    return mXslDocument;
  }
  
  public ContextStack getContextSwitch()
  {
    return mContextSwitch;
  }
    
  public void setMode(int mode)
  {
    mTextMode=mode;
  }
  
  public int getMode()
  {
    return mTextMode;
  }

  public boolean isXMLMode()
  {
    return getMode()==MODE_XML;
  }
    
  /**
   * Parses one text run in order: resolves a <?ref:key?> run to its stored text, tokenizes it, and
   * walks the tokens, dispatching on type. Many cases share code through deliberate fall-through,
   * so changing a break changes several token types. After the loop, foc learns whether the run
   * ended with a command so the following return can be ignored.
   */
  @Override
  public void handleText(FOContext foc, String text,  boolean hidden, boolean cleanup, boolean isxml)
  {
 
		String doctext = text;

		boolean foundxslcode = false;
		String startxslcode = "<?xslcode:?>";
		String endxslcode = "<?end xslcode?>";
		// A run such as "<?ref:abc?>" is replaced by the property "abc" from the Properties held
		// in pool slot 47; the key runs from after "<?ref:" to the first "?>".
		if (doctext.startsWith("<?ref")) {
			
			Properties docvarprop = (Properties) ContextPool.getContext(
					mXslDocument, 47);
			String refkey = text, starttoken = "<?ref:", endtoken = "?>";
			if (refkey.startsWith(starttoken)) {
				int startpos = starttoken.length();
				refkey = refkey.substring(startpos, refkey.indexOf(endtoken));
				doctext = docvarprop.getProperty(refkey);
			}
			
		}
	  // isxml selects the XML tokenizer, which can also add elements to mMovableGlobalElements;
	  // otherwise the plain-text tokenizer is used.
	  Vector tokens=(isxml)?
                      mXmlTokenizer.tokenize(doctext,mTagBuffer,cleanup,mMovableGlobalElements):
                      RTFTextToken.tokenizeText(mTagBuffer,doctext,cleanup,mXslDocument);
    int i=0;
    // A run arriving while XML mode is still on is first buffered; loadTokensToXMLBuffer returns
    // tokens.size() when no end token is present, which skips the loop entirely.
    if(isXMLMode())
    {
      i=loadTokensToXMLBuffer(tokens,0);
    }
    // ic is true only for the last token; command cases assign ignore=ic, so ignore ends true only
    // when the last token handled was one of those commands.
    boolean ic/*last one?*/,ignore=false;
    RTFTextToken t=null,wt=null;
    Element e=null,we=null,wpe=null,wve=null;        
 
		// Only a run holding both the start and end xslcode markers lets the xslcode cases cut its
		// body out directly.
		if (doctext != null && doctext.startsWith("<?xslcode") && doctext.contains("<?end xslcode")) {
			foundxslcode = true;
		}
    // Counts contexts opened while a wrapper token is active; each close decrements it, and when
    // it drops below zero the wrapper's own close has been reached and its saved children are
    // restored.
    int wrapCount=0;
    for(/*i*/;i<tokens.size();i++)
    {
      ic=(i==tokens.size()-1);            
      t=(RTFTextToken)tokens.elementAt(i);
      e=t.getElement(mXslDocument);
      int type=t.getType();      
      Element ctx=foc.getContextNode();
 
      switch(type)  
      {
        case 0:
          // inside an xslcode section the raw text is collected
					if (ContextPool.getContext(mXslDocument, 49).toString().equalsIgnoreCase("true")) {
						
						StringBuffer xslcode = new StringBuffer();
						 xslcode = (StringBuffer) ContextPool.getContext(mXslDocument, 48);
						 StringBuffer doctext_sb = new StringBuffer(doctext);
						 xslcode.append(doctext_sb);
						 ContextPool.addContext(mXslDocument, 48, xslcode);
					}
        case 2:
        case 5:                        
          if(type==0)
          {
            if(!hidden)
            {
              String v=t.getValue();
              
              // trim() removes leading or trailing characters up to U+0020, so a length change
              // means the text has outer whitespace that must be kept.
              if(v.length()>v.trim().length())
              {
                ctx.setAttribute("xml:space","preserve");
              }
              else if(v.startsWith("\u3000")||v.endsWith("\u3000"))
              {
                ctx.setAttribute("xml:space","preserve");
              } 
              
              ctx.appendChild(mXslDocument.createTextNode(v));
            }            
          }
          else
          {
            ctx.appendChild(e);
          }
          break;            
        // Type 8 elements are queued for the stylesheet root and then handled exactly like type
        // 17.
        case 8:
          mMovableGlobalElements.addElement(e);
        case 17:
          //fall through
          if("wrapper".equals(e.getAttribute("xdofo:ctx2")))
          {
            wt=t;
            we=e;                
            wpe=(Element)we.getFirstChild();  
            we.removeChild(wpe);
            wve=(Element)we.getFirstChild();          
            we.removeChild(wve);          
          }
        case 14:
        case 20:
        case 21:
        case 23:
        {         
          foc.getRootNode();        
          // An xdofo:xslcode element turns on collection (slot 49 = "true"). If the run holds the
          // whole block, i jumps so that the loop's next step is the last token, and the text
          // between markers is stored. For "<?xslcode:?>ABC<?end xslcode?>" start is 12 and the
          // stored text is "ABC".
          if(e.getTagName().equalsIgnoreCase("xdofo:xslcode")){           
              setSpecialTreatment(foc,e);
              ContextPool.addContext(mXslDocument, 49,"true");
              if(foundxslcode){
                 i = tokens.size() - 2;
                 startxslcode = "<?xslcode:?>";
                 String doctext_value = doctext;
                 int start = startxslcode.length();
                  int end = doctext.indexOf(endxslcode);
                  doctext_value = doctext_value.substring(start, end);
                  ContextPool.addContext(mXslDocument, 48, 
                                         new StringBuffer(doctext_value));
                }
                break;
          }

        }
        case 3:
        case 22:
        case 24:
        {            
            // Any other element of these types falls through here and opens a new context.
            ignore=ic;
            // While a wrapper is active, each nested command takes the wrapper's type and records
            // it in xdofo:ctx, so it is opened and closed the same way.
            if(wt!=null)
            {
              if(we!=e)
              {
                type=wt.getType();
                t.setType(type);
                wrapCount++;
                e.setAttribute("xdofo:ctx",String.valueOf(type));
              }
            }
            setContextOpen(foc,e,type);  
   

            mContextStack.push(e);
            // When RTFFixUp.ignoreChildNode reports the element cannot hold children, there is no
            // break and control falls into case 4, closing the context it just opened.
            if(!RTFFixUp.ignoreChildNode(e))
            {
              break;
            }          
        }
        case 4:
        {
			// Closing while xslcode collection is on: the collected text is compiled by
			// handleXslCode if an xdofo:xslcode element exists under the root. The buffer is then
			// emptied, slot 49 is reset to "false" and slot 50 to "local".
			if (ContextPool.getContext(mXslDocument, 49).toString().equalsIgnoreCase("true")) {
				StringBuffer xslSB = (StringBuffer) ContextPool.getContext(	mXslDocument, 48);
				NodeList list = null;
				Element xslcode = null;
				Element test = foc.getRootNode();
				list = test.getElementsByTagName("xdofo:xslcode");
				if (list.getLength() > 0) {
					xslcode = (Element) list.item(0);
					handleXslCode(foc, xslSB.toString());
					ContextPool.addContext(mXslDocument, 48, new StringBuffer());
					setContextClose(foc, e, t.getSource());
				} else {
					setContextClose(foc, e, t.getSource());
				}

				ContextPool.addContext(mXslDocument,
						49, "false");
				ContextPool.addContext(mXslDocument,
						50, "local");

				if (mContextStack.size() > 0) {
					e = (Element) mContextStack.pop();
				}
				break;
			} else {
				ignore = ic;
				// Normal close: restores the FO context, pops the matching opener, and re-reads
				// the context node, which setContextClose may have changed.
				setContextClose(foc, e, t.getSource());
				if (mContextStack.size() > 0) {
					e = (Element) mContextStack.pop();
				}               	
				ctx = foc.getContextNode();
				// The wrapper's close is the one that drives wrapCount below zero; only then are
				// the saved children put back and the wrapper state cleared.
				if (wt != null) {
					wrapCount--;
					// already removed the wrapper elements
					if (wrapCount < 0) {
						setSpecialTreatment(foc, wpe);
						ctx.appendChild(wve);
						wt = null;
						we = null;
					}
				}
				break;
			}

        }
        case 6:
        {
          // The element and its intended parent are remembered now but moved only in finalize(),
          // once the parent's content is complete; with no open command the page sequence becomes
          // the parent.
          ignore=ic;
          //remember the target parent and the element; they are moved in finalize()
          if(mContextStack.size()>0)
          {
            mMovableContextElements.push(mContextStack.peek());
            mMovableContextElements.push(e);
          } 
          else
          {
            mMovableContextElements.push(mFoTemplate.getPageSequenceElement());
            mMovableContextElements.push(e);
          }                      
          
          // Elements that can hold children open a context like any command; others are appended
          // to the current parent at once.
          if(!RTFFixUp.ignoreChildNode(e, t.isEmptyTag()))
          {
            setContextOpen(foc,e,type);            
            mContextStack.push(e);
            break;
          }
          else
          {
            foc.getParentNode().appendChild(e);
            break;
          }
        }
        case 7:
        {
          setBlockElement(foc,e);
          break;
        }
        case 9:
        { 
            // The SQL name combines a hash of the token source with the running counter.
            String sqlID=RTFField.hashValueHex(t.getSource());
            setSQLElement(mXslDocument,t,foc,"sql_"+sqlID+"_"+(mSqlTemplateCount++));
          break;
        }  
        case 10:
        { 
          setSpecialTreatment(foc,e);          
  
          break;
        }
        case 11:            
        {
          ignore=ic;
          // Appended at the end of the stylesheet root, outside any template.
          mFoTemplate.getRootElement().appendChild(e);
         
          break;
        }
        case 12:
        {
          // Same as the xslcode branch of case 14, except that slot 50 is set to "begin" so
          // handleXslCode places the code at stylesheet level; "<?xslcode@begin:?>" is 18
          // characters, so the body starts after them.
          if(e.getTagName().equalsIgnoreCase("xdofo:xslcode")){
              setSpecialTreatment(foc,e);
              ContextPool.addContext(mXslDocument, 49,"true");
              ContextPool.addContext(mXslDocument, 50,"begin");
              if(foundxslcode){
                 i = tokens.size() - 2;
                 startxslcode = "<?xslcode@begin:?>";
                 String doctext_value = doctext;
                 int start = startxslcode.length();
                 int end = doctext.indexOf(endxslcode);
                 doctext_value = doctext_value.substring(start, end);
                 ContextPool.addContext(mXslDocument, 48,
                                        new StringBuffer(doctext_value));
              }
              break;
          }
          ignore=ic;
          // Other type 12 elements go to the stylesheet root ahead of the root template.
          mFoTemplate.getRootElement().insertBefore(e, mFoTemplate.getRootTemplate());
          break;
        }
        case 13:
        {
          ignore=ic;
          break;
        }
        
        // An xmlns token becomes a namespace declaration on the stylesheet root; any other name is
        // set as a plain attribute of the root.
        case 15:
        { 
            ignore=ic;
            String name=t.getElementName();            
          if("xmlns".equals(name))
          {
            setNameSpace(mFoTemplate.getRootElement(),t);                
          }
          else
          {
            mFoTemplate.getRootElement().setAttribute(name,t.getValue());
          }
          break;
        }
        case 16:
        {
                ignore=ic;
                // The XML element is wrapped in an xdofo:adjctx holder and registered for
                // relocation by parseXMLContext in finalize().
                ctx.appendChild(createXMLContext(mXslDocument,t.getElement(mXslDocument),t));          
                break;
         }               
        // Switches to XML mode and starts buffering from the next token; the returned index is
        // assigned to i before the loop's i++.
        case 18:
        {          
          setMode(MODE_XML);
          mXmlBuffer.setLength(0);         
          RTFTextToken tt=null;          
          i=loadTokensToXMLBuffer(tokens,i+1);
          break;
        }
        case 30:
        {
          setBlockFreeElement(foc,e);
          break;
        }
        default:
          break;
      }
    }
    
    // Tells the context whether the return following this run should be ignored.
    foc.setIgnoreReturn(ignore);
  }

	@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
	private void handleXslCode(FOContext foc,String xslcode){
	  	  Element focRoot = foc.getRootNode();
	  	  foc.getContextNode();
		  Element xslcodeElement=null, xslcodeStartElem = null;
		  String xslcodeString = null;
		  boolean startToRetrieve = false;
		  Element parent =null;
		  Element startBlock = null;
		  Vector blocksToRemove = new Vector();


          String FO_NAMESPACE = "xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" ";
          String XSL_NAMESPACE = "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" ";
          String XDOFO_NAMESPACE = "xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\" ";
          String ORAXDK_NAMESPACE = "xmlns:oraxdk=\"http://www.oracle.com/XSL/Transform/java/\" ";
          String XDOXSLT_NAMESPACE = "xmlns:xdoxslt=\"oracle.xdo.template.rtf.XSLTFunctions\" ";
          String XLINK_NAMESPACE = "xmlns:xlink=\"http://www.w3.org/1999/xlink\" ";
          String XDOXLIFF_NAMESPACE = "xmlns:xdoxliff=\"urn:oasis:names:tc:xliff:document:1.1\" ";
          String SVG_NAMESPACE = "xmlns:svg=\"http://www.w3.org/2000/svg\" ";
          
          if(xslcode!=null){
        	  xslcodeString=xslcode;
          }
          String ns = FO_NAMESPACE + XSL_NAMESPACE + SVG_NAMESPACE + XDOFO_NAMESPACE
          +  XDOXLIFF_NAMESPACE + XLINK_NAMESPACE + ORAXDK_NAMESPACE + ">";
          
          // The stylesheet wrapper makes the collected fragment a well-formed document with every
          // prefix used by the templates declared.
          xslcodeString =
              "<?xml version = '1.0' encoding = 'utf-8'?> \n" +
                  "<xsl:stylesheet " + ns + "\n" +
              		xslcodeString + "\n" +
		            "</xsl:stylesheet>";

		  try {
		        ByteArrayInputStream bis = new ByteArrayInputStream(xslcodeString.getBytes("UTF-8"));
		        DOMParser parser = new DOMParser();
		        parser.parse(bis);
		        XMLDocument doc = parser.getDocument();
		        xslcodeElement = doc.getDocumentElement();

		  }catch(Exception ex){
			  throw new IllegalArgumentException(ex.getMessage(), ex);
		  }
		  
		   // The first xdofo:xslcode element under the root marks the start; its grandparent is
		   // taken as the starting block, and that block's parent receives the parsed code.
		   NodeList list = focRoot.getElementsByTagName("xdofo:xslcode");
		   if(list!=null){
			   xslcodeStartElem = (Element)list.item(0);
		   }
	       if(xslcodeStartElem!=null){		   
		    startBlock =(Element)xslcodeStartElem.getParentNode().getParentNode();
		    parent = (Element)startBlock.getParentNode();
	      }

	       // getElementsByTagName returns blocks in document order, so every fo:block from the
	       // starting block onward is collected for removal.
	       list = focRoot.getElementsByTagName("fo:block");
		   for(int i=0;i<list.getLength();i++){
			   Element currentBlock=(Element)list.item(i);
			   if(currentBlock.equals(startBlock)){
				   startToRetrieve=true;
                   blocksToRemove.add(currentBlock);
			   }else if(startToRetrieve){
				   blocksToRemove.add(currentBlock);
			   }
		   }

           if(xslcodeElement!=null){
          // In "begin" mode the parsed elements go to the stylesheet root ahead of the root
          // template, making them top-level XSL; other modes insert them in the body before the
          // starting block.
          if(ContextPool.getContext(mXslDocument, 50).toString().equalsIgnoreCase("begin")){
           XMLDocument foDoc = (XMLDocument)mFoTemplate.getRootElement().getOwnerDocument();
           Node temp,cloneNode=null;
           xslcodeElement = (Element)foDoc.adoptNode(xslcodeElement);
           Element rootTemplate  = mFoTemplate.getRootTemplate();
           Element foRoot = mFoTemplate.getRootElement();
           NodeList childNodes = xslcodeElement.getChildNodes();
           // Each child is deep-cloned and adopted into the target document; only Element nodes
           // are inserted, so whitespace text between them is dropped.
           for(int j=0;j<childNodes.getLength();j++){
        	   temp =  childNodes.item(j);
        	   cloneNode = temp.cloneNode(true);
        	   cloneNode = foDoc.adoptNode(cloneNode);
        	   if(cloneNode instanceof Element){
    	           foRoot.insertBefore(cloneNode, rootTemplate);
        	   }
           }

          }else {


        	XMLDocument focDoc = (XMLDocument)foc.getContextNode().getOwnerDocument();
        	Node temp,cloneNode;
        	xslcodeElement = (Element)focDoc.adoptNode(xslcodeElement);
        	 NodeList childNodes = xslcodeElement.getChildNodes();
        	  for(int j=0;j<childNodes.getLength();j++){
         	   temp =  childNodes.item(j);
         	   cloneNode = temp.cloneNode(true);
         	   cloneNode = focDoc.adoptNode(cloneNode);
         	   if(cloneNode instanceof Element){
        	           parent.insertBefore(cloneNode , startBlock);
               	   }
                  }	
           }
		 }
         // The collected blocks are removed last, after the new code has been inserted before the
         // starting block.
         for(int i=0;i<blocksToRemove.size();i++){
      	   Element currentBlock = (Element)blocksToRemove.elementAt(i);
      	   parent.removeChild(currentBlock);
		  }
	}
	

  /**
   * Appends the original text of tokens from idx onward to mXmlBuffer. On a type 19 token or an
   * "end xml" token, it switches back to text mode and returns idx; without one it returns
   * tokens.size(), and XML mode stays on for the next run.
   */
  protected final int loadTokensToXMLBuffer(Vector tokens,int idx)
  {
    int result=tokens.size();
    RTFTextToken tt=null;
    for(int i=idx;i<tokens.size();i++)
    {
      tt=(RTFTextToken)tokens.elementAt(i);
      if(tt.getType()==19||"end xml".equals(tt.getOriginalValue()))
      {
        setMode(MODE_TEXT);
        result=idx;
        break;
      }
      else
      {
        mXmlBuffer.append(tt.getOriginalValue());
      }      
    }
    return result;
  }
  
  /**
   * For an xsl:variable with a non-empty xdofo:select, the select attribute is replaced by the
   * runtime value found for that path; when no value is found, select is left as it was.
   */
  protected final static void parseRuntimeVariables(Object key, Element ctx)
  {
    if("xsl:variable".equals(ctx.getTagName()))
    {
      String objpath=ctx.getAttribute("xdofo:select");
      if(objpath.length()>0)
      {
        String v=RTFProperty.getRuntimeObjValue(key,objpath);
        if(v!=null)
        {          
          ctx.setAttribute("select",v);
        }
      }
    }
  }
  
  /**
   * Wraps an XML token's element in a new xdofo:adjctx holder. The token's ctx, act and wrp
   * instructions are copied onto the element as xdofo:ctx, xdofo:act and xdofo:wrp. Direct
   * xsl:variable children get their runtime selects resolved. The holder is added to the Vector in
   * pool slot 9, which finalize() walks.
   */
  protected final static Element createXMLContext(XMLDocument doc, Element root, RTFTextToken t)
  {    
    Element temp=FOTemplate.createXDOFOElement(doc,"adjctx");
    
    Hashtable instructions=t.getInstructions();
    
    String ctx=(String)instructions.get("ctx");
    String action=(String)instructions.get("act");
    String wrapSeq=(String)instructions.get("wrp");
       
    NodeList nl=((XMLElement)root).getChildrenByTagName("xsl:variable");
    for(int i=0;i<nl.getLength();i++)
    {
      parseRuntimeVariables(doc,(Element)nl.item(i));
    }
    
    if(ctx!=null)
    {
      root.setAttribute("xdofo:ctx",ctx);
    }
    
    if(action!=null)
    {
      root.setAttribute("xdofo:act",action);
    }
    
    if(wrapSeq!=null)
    {
      root.setAttribute("xdofo:wrp",wrapSeq);
    }
    
    temp.appendChild(root);    
     
    ((Vector)ContextPool.getContext(doc,9)).addElement(temp);
     
    return temp;
  }
  
  /**
   * Moves the children of root to the context named by xdofo:ctx. It walks up from root's parent
   * until a tag matches; last is the child of the match on that path. If the walk reaches a node
   * whose parent is null, it falls back to the direct parent with last null.
   */
  protected final static void parseXMLContext(Object key, Element root)
  {      
    String ctxname=root.getAttribute("xdofo:ctx");    //get target specified by ctx
    String actionString=root.getAttribute("xdofo:act");
    String wrapSeq     =root.getAttribute("xdofo:wrp");
    Element ctx=(Element)root.getParentNode();
    Element last=null;
    Element current=ctx;    
    boolean found=true;   //so far so good
    if(ctxname.length()>0 && !ctxname.equals(current.getTagName()))
    {    
      do
      {     
        last=current;
        current=(Element)current.getParentNode();     
        if(current.getParentNode()==null)
        {     
          //bad 
          found=false;
          break;
        }
        else if(current.getTagName().equals(ctxname))
        {     
          //good 
          break;
        }      
      } while(true);
    }      
    
    if(!found)
    {       
      current=ctx;
      last=null;      
    }
       
    //copy root to the final destination;
    int action=1;    
    
    if(ADJ_CTX_APPEND.equals(actionString))
    {
      action=0;
    }
    else if(ADJ_CTX_COPY_ATTRIBUTE.equals(actionString))
    {
      action=3;
      
    }
    else if(ADJ_CTX_INSERT_AT_FIRST.equals(actionString))
    {
      last=(Element)current.getFirstChild();
      action=1;
    }    
    else if(last!=null)
    {            
      if(ADJ_CTX_INSERT.equals(actionString))
      {
        action=1;
      }
      else if(ADJ_CTX_WRAP.equals(actionString))
      {
        action=2;
      }     
    }
    
    if(action==3)
    {
       NamedNodeMap nnm=root.getAttributes();
       int l=nnm.getLength();
       Attr attr=null;
       for(int i=0;i<l;i++)
       {
         attr=(Attr)nnm.item(i);
         current.setAttribute(attr.getName(),attr.getValue());                
       }                             
    }
    else
    {
      // The count is taken before the loop because each step removes root's first child, so the
      // live child list shrinks while nodes move in their original order.
      int l=root.getChildNodes().getLength();        
      
      Node wrapContext=null;
      Node child=null;
      int seq=0;
      if(wrapSeq!=null)
      {
        try
        {
          // xdofo:wrp is 1-based: "2" selects the second moved child as the wrapper; a non-numeric
          // value selects the first.
          seq=Integer.parseInt(wrapSeq)-1;
        }
        catch(Exception e)
        {
          seq=0;
        }      
      }
      for(int i=0;i<l;i++)
      {           
        child=root.getFirstChild();
        root.removeChild(child);
        switch(action)
        {
          case 0:
          {
            current.appendChild(child);
            break;
          }

          case 1:
          case 2:
          { 
            current.insertBefore(child,last);
            break;
          }
          default:
            break;
        }  
                                     
        if(i==seq)
        {
          wrapContext=child;
        }
      }      
      
      // Wrapping moves the original target child (last) inside the chosen inserted node.
      if(action==2&&wrapContext!=null)
      {
        current.removeChild(last);
        wrapContext.appendChild(last);
      }
    }        
  }
  
  /**
   * A value "prefix=uri" becomes the attribute xmlns:prefix="uri". Without '=' indexOf gives -1,
   * so the whole value is used as the uri of a plain xmlns attribute. For "x=urn:y" the result is
   * xmlns:x="urn:y".
   */
  protected final static void setNameSpace(Element stylesheet, RTFTextToken t)
  {
    StringBuffer sb=new StringBuffer(10);
    String v=t.getValue(); //name=namespace 
    int i=v.indexOf("=");  //namespace is prefix+=+uri
 
    sb.append(t.getElementName());
    if(i>0)
    {
      sb.append(":");
      sb.append(v.substring(0, i)); //prefix
    }

    stylesheet.setAttribute(sb.toString(), v.substring(i+1, v.length()));
  }
  
  /**
   * The named template goes into the stylesheet root, while the call and the value element go into
   * the current context, in that order.
   */
  protected final static void setSQLElement(XMLDocument doc, RTFTextToken t, FOContext foc, String name)
  {
    Element te=t.getSQLElement(doc, name);
    Element ce=t.getSQLCallElement(doc,name);
    Element ve=t.getSQLValueElement(doc,name);
    doc.getDocumentElement().appendChild(te);
    foc.getContextNode().appendChild(ce);
    foc.getContextNode().appendChild(ve);    
  }
      
  /**
   * Opens a context for command and records on mContextSwitch what setContextClose needs to undo
   * it. Type 17 nests the command under the current parent. Type 28 makes the command the inline
   * context. Cells and list-item bodies get special placement. Otherwise the command becomes the
   * new root with a fresh parent and context beneath it.
   */
  protected void setContextOpen(FOContext foc, Element command, int type)
  { 
    // The pending inline is joined first so earlier text stays outside; a shallow clone of the
    // inline then continues inside the command.
    if(type==17)
    {
      foc.joinContextToParent();      
      Node parent=foc.getParentNode();
      Node ctx=foc.getContextNode();
      parent.appendChild(command);      
      foc.setParentNode(command);      
      foc.setContextNode(ctx.cloneNode(false));
      foc.joinContextToParent();  
      mContextSwitch.pushItem(command,type);   
      
      if(command.getTagName().startsWith("xsl:for-each"))
      {
        FOTemplate.addPositionVariable(mXslDocument,command);
      }
    }
    else if(type==28)
    {
      foc.joinContextToParent();  
      Node ctx=foc.getContextNode();      
      ctx.appendChild(command);
      foc.setContextNode(command);      
      // The previous context node is recorded, so the type 28 close sets it back as the context.
      mContextSwitch.pushItem(ctx,type);
    }
    else if ("fo:table-cell".equals(foc.getRootNode().getTagName()))
    {
      checkIllegalBeginCommand(command);
      appendTempContextToCell(foc.getContextNode(), "xdo-context-open", command, type, mUniqueID.getID(command));      
      mContextSwitch.pushItem(command, type);
    } 
    else if ("fo:list-item-body".equals(foc.getRootNode().getTagName()))
    {
      // In a list-item body the command is appended as the last child of the list item, outside
      // the body.
      foc.getRootNode().getParentNode().appendChild(command);      
      mContextSwitch.pushItem(command,type);      
    } 
    else
    {               
      checkIllegalBeginCommand(command);
      // xdofo:xslcode is appended to the root without becoming the new root, so content parsed
      // until the close stays where it is.
      if (command.getTagName().equalsIgnoreCase("xdofo:xslcode")) {
         foc.getRootNode().appendChild(command);
         mContextSwitch.pushItem(command,type);
       }else{
         // The old root is what gets recorded, so setContextClose can restore it; the context
         // provider tracks the command as the current start context.
         Node switchPoint=foc.getRootNode();        
         foc.joinContextToParent();            
         switchPoint.appendChild(command);
         foc.setRootNode(command);
         foc.cloneParentAndContext(true);
         mContextSwitch.pushItem(switchPoint,type);            
         mContextProvider.setStartContext(command);
       }
      
      //could be nested section: e.g. <?section-begin?>...<?header-begin?>
      if(type==22)
      {                  
        // For a section, the command is kept as the item's ref node so switchSection and
        // setContextClose can read its xdofo:wrp attribute.
        mContextSwitch.peekItem().setRefNode(command);
        mMovableSectionElements.addElement(command);
      }
      else if(command.getTagName().startsWith("xsl:for-each"))
      {
        FOTemplate.addPositionVariable(mXslDocument,command);
      }                     
    }            
            
    // Any opened xsl:template is also queued for relocation to the stylesheet root in finalize().
    if("xsl:template".equals(command.getTagName()))
    {
      mMovableGlobalElements.addElement(command); 
    }  
    
  }

  /**
   * Checks xsl:choose nesting and only logs level 5 messages; nothing is thrown or changed. A
   * non-when/otherwise command directly under xsl:choose is reported, and so is a when/otherwise
   * whose parent is not xsl:choose. Token sources come from the element-to-token Hashtable in pool
   * slot 42.
   */
  protected void checkIllegalBeginCommand(Element command)
  {
    if ((!command.getTagName().equalsIgnoreCase("xsl:when"))
        && (!command.getTagName().equalsIgnoreCase("xsl:otherwise")))
    {
      // NOT in xsl:when or xsl:otherwise
      if (mContextStack.size() > 0)
      {
        Element parentCommand = (Element) mContextStack.peek();
        if (parentCommand.getTagName().equalsIgnoreCase("xsl:choose")
            && mContextSwitch.size() > 0)
        {
          // the selfCommand is a child of <xsl:choose> so only
          // <xsl:when> or <xsl:otherwise> are allowed, error out.
          RTFTextToken parentToken = (RTFTextToken) ((Hashtable) ContextPool
              .getContext(parentCommand.getOwnerDocument(),
                  42))
              .get(parentCommand);
          String parentSrc = parentToken.getSource();
          RTFTextToken selfToken = (RTFTextToken) ((Hashtable) ContextPool
              .getContext(command.getOwnerDocument(),
                  42)).get(command);
          String selfSrc = selfToken.getSource();
          ContextStack.ContextStackItem parentItem = mContextSwitch
              .peekItem();
          StringBuffer sb = new StringBuffer();
          sb.append("[Line ").append(mContextProvider.getLineNumber())
              .append("] ").append("<?" + selfSrc + "?>").append(
                  " should not be a direct child of ").append(
                  "<?" + parentSrc + "?>").append(" at [Line ").append(
                  parentItem.getLineNumber()).append("]");
          Logger.log(this, sb.toString(), 5);
        }
      }
    }
    else
    { // in xsl:when or xsl:otherwise
      if (mContextStack.size() > 0)
      {
        Element parentCommand = (Element) mContextStack.peek();
        if (!parentCommand.getTagName().equalsIgnoreCase("xsl:choose")
            && mContextSwitch.size() > 0)
        {
          // the parent of the selfCommand should be <xsl:choose>
          RTFTextToken parentToken = (RTFTextToken) ((Hashtable) ContextPool
              .getContext(parentCommand.getOwnerDocument(),
                  42))
              .get(parentCommand);
          String parentSrc = parentToken.getSource();
          RTFTextToken selfToken = (RTFTextToken) ((Hashtable) ContextPool
              .getContext(command.getOwnerDocument(),
                  42)).get(command);
          String selfSrc = selfToken.getSource();
          ContextStack.ContextStackItem parentItem = mContextSwitch
              .peekItem();
          StringBuffer sb = new StringBuffer();
          sb.append("[Line ").append(mContextProvider.getLineNumber())
              .append("] ").append("<?" + selfSrc + "?>").append(
                  " should not be a direct child of ").append(
                  "<?" + parentSrc + "?>").append(" at [Line ").append(
                  parentItem.getLineNumber()).append("]");
          Logger.log(this, sb.toString(), 5);
        }
      }
      else
      {
        RTFTextToken selfToken = (RTFTextToken) ((Hashtable) ContextPool
            .getContext(command.getOwnerDocument(),
                42)).get(command);
        String selfSrc = selfToken.getSource();
        StringBuffer sb = new StringBuffer();
        sb.append("[Line ").append(mContextProvider.getLineNumber())
            .append("] ").append("<?" + selfSrc + "?>").append(
                " should be a direct child of <?choose:?>");
        Logger.log(this, sb.toString(), 5);
      }       
    }
  }
  
  /**
   * Closes the context on top of mContextSwitch and undoes what setContextOpen did for that type.
   * Type 17 returns the context to the level above. Type 28 restores the saved context node. An
   * empty switch (-1) only logs. Cells and list bodies get marker or move handling. Otherwise the
   * previous root is restored and the closing start command is routed to a fix-up.
   */
  protected void setContextClose(FOContext foc, Element command, String ev)
  {    
    Node commandElement=null;
    // special situation. there is no child elements above this xsl:variable so
    // there is no need to switch the top elements (e.g. fo:block, fo:page-sequence)
    // but sometimes, other elements (e.g. fo:basic-link) are children of the
    // xsl:variable so we need to switch them too.
    int peekType=mContextSwitch.peekType();
    if(peekType==17)
    {      
      foc.joinContextToParent();
      Node ctx=foc.getContextNode(); 
      Node parent=foc.getParentNode(); 
      Node start=foc.getRootNode();
      Node upper=parent.getParentNode();
      
      // The parent moves up one level only when that level is not the root; otherwise the parent
      // stays as it is.
      if(start!=upper)
      {
        foc.setParentNode(upper);
      }
      foc.setContextNode(ctx.cloneNode(false));
      foc.joinContextToParent();      
      mContextSwitch.popNode();
      // xdofo:add-page-total elements inside a closing xsl:variable are moved in front of the
      // variable. A wrapper variable also has its fo:inline descendants removed, from last to
      // first, before being queued for pop-adjustable-context.
      if("xsl:variable".equals(((Element)parent).getTagName()))
      {
        XMLElement e = (XMLElement)parent;
        NodeList nl=e.getElementsByTagName("xdofo:add-page-total");
        int l=nl.getLength();
        for(int i=0;i<l;i++)
        {
          upper.insertBefore(nl.item(i),e);
        }        
        if("wrapper".equals(e.getAttribute("xdofo:ctx2")))
        {
          nl=e.getElementsByTagName("fo:inline");
          l=nl.getLength();
          for(int i=l-1;i>=0;i--)
          {
            FOContext.removeContext(nl.item(i));
          }
          mAdjustableContextElements.addElement(e);          
        }
      }
			commandElement=parent;
    }
  	else if (peekType==28) 
	{     	
         // Restores the context node that the type 28 open recorded.
         foc.setContextNode(mContextSwitch.popNode());
  	}
    else if (peekType==-1)
    {
      if ("fo:table-cell".equals(foc.getRootNode().getTagName()))
      {
        ContextPool.log(mXslDocument, "Missing table begin XSL context for: <?"+ ev + "?>" ,5);
      }
      else
      {
        ContextPool.log(mXslDocument, "Missing body begin XSL context for: <?"+ ev + "?>" ,5);
      }      
    }
    else if ("fo:table-cell".equals(foc.getRootNode().getTagName()))
    {
      checkIllegalEndCommand(ev);
      // append everything up to the start of the context but not
      // the block element so as to complete this context.
      // keep in mind that the prev. element could be a block element such
      // as fo:list-block or even the last element like xsl:when
      if (mContextSwitch.size() > 0)
      {
        // A cell close copies the opener into an xdo-context-close marker with type 4 and the same
        // id source. A non-XSL and non-xdofo opener only leaves a comment in the output.
        Element beginNode = (Element) mContextSwitch.popNode();
        if (!beginNode.getTagName().startsWith("xsl:")
            && !beginNode.getTagName().startsWith("xdofo:"))
        {
          // inline elements (e.g. fo:inline) in FO cell need to 
          // also keep track of;            
          foc.getContextNode().appendChild(foc.getContextNode()
              .getOwnerDocument().createComment(
                  "Bogus command found: <?" + ev + "?>"));
        }
        else
        {            
          appendTempContextToCell(foc.getContextNode(), "xdo-context-close",
              (Element) beginNode.cloneNode(true), 4, mUniqueID
                  .getID(beginNode));
        }
      }
    }
    else if ("fo:list-item-body".equals(foc.getRootNode().getTagName()))
    {
      if (mContextSwitch.size() > 0)
      {
        Element beginNode = (Element) mContextSwitch.popNode();
        if (beginNode.getTagName().startsWith("xsl:"))
        {
          // the prev. element could be a block inside the cell (e.g. fo:list-block)            
          Node start = beginNode.getParentNode();
          Node end = foc.getRootNode().getParentNode(); // list-item
          Node root = start.getParentNode();
          root.insertBefore(beginNode, start);           
          FOContext.moveNodes(beginNode, root, start, end, null);
        }
        else
        {
          // inline elements (e.g. fo:inline) in FO cell need to
          // also keep track of;              
          foc.getContextNode().appendChild(foc.getContextNode()
              .getOwnerDocument().createComment(
                  "Bogus command <?" + ev + "?>" + " found: ignored"));
        }
      }
    }
    else
    {            
      //only closing context can adjust elements
      //will adjust top down in the hieramachy, from parent to descendent
      checkIllegalEndCommand(ev);                          
      foc.joinContextToParent();
                        
      if(mContextSwitch.size()>0)
      {
        Element startcmd = mContextProvider.getStartContext();
        ContextStack.ContextStackItem item=mContextSwitch.popItem();
        // A section already repeated by switchSection (non-empty xdofo:wrp) returns here without
        // restoring the root.
        if(item.getType()==22&&((Element)item.getRefNode()).getAttribute("xdofo:wrp").length()>0)
        {
           return;
        }
        
        Element oldStartContext = (Element) item.getNode();
        // Closing xdofo:xslcode keeps the current root and only refreshes parent and context; any
        // other command restores the root recorded at open.
        if(oldStartContext.getTagName().equalsIgnoreCase("xdofo:xslcode")){
        	mContextProvider.setStartContext(foc.getRootNode());
        	foc.setRootNode(foc.getRootNode());
        	foc.cloneParentAndContext(true);
        }else{
        mContextProvider.setStartContext(oldStartContext);        
        foc.setRootNode(oldStartContext);
        foc.cloneParentAndContext(true);        
          // The start command captured before the pop decides the fix-up. A "start" command named
          // body is deferred to finalize(), a "*-to-bookmark" command is kept for
          // createBookmarkTree, and any other xdofo command is fixed up immediately.
          if(startcmd.getTagName().startsWith("xdofo:"))
          {
        //the following cases are based on knowledge of xdofo implmentation
        //so we need to adjust this is the xdofo changes the implementation    
        //or new elements are added
            
          if(startcmd.getTagName().endsWith("start") && startcmd.getAttribute("name").equals("body"))
            {                   
              //to be fixed in the end;
              mHfSeperators.addElement(startcmd);
            }
            else if(startcmd.getTagName().endsWith("-to-bookmark"))
            {
              mTocBookmarks.addElement(startcmd);
            }
            else
            {
          RTFFixUp.fixUpElements(mXslDocument,startcmd,mGroupProvider,mMovableSectionElements);
            }           
          } 
      commandElement=startcmd;
        }
      }
    }    
    
    // A command marked xdofo:ctx2="purexsl" then has its fo:block and fo:inline descendants
    // removed.
    if(commandElement!=null)
    {
      removeFOElements((Element)commandElement);
    }
    
  }

  /**
   * sanity check of end FO command (e.g. <?end block?>)
   * print out warning message when <?end something?> 
   * does not have <?something?> context.
   * @param es 
   */
  protected void checkIllegalEndCommand(String es)
  {
	if(es.toLowerCase().startsWith("end") && mContextStack.size()>0)
	{        
		Element beginElement = (Element)mContextStack.peek();
		RTFTextToken beginToken = (RTFTextToken) ( ( Hashtable )ContextPool.getContext( beginElement.getOwnerDocument(),
			42 ) ).get( beginElement );
		String beginSrc = beginToken.getSource();        
		// The end text is normalised before comparison: "end for-each" becomes "for-each", and
		// "END:IF" becomes "if" through the "end:" rule. Non-breaking spaces become spaces, and
		// ALIAS may map the name to its canonical form.
		String endCmd = es.toLowerCase().replaceFirst( "end ", "" ).replaceAll( "\u00a0", " " ).trim().replaceFirst(
			"end:", "" );
		String endCmdOrg = (String)RTFTextToken.ALIAS.get( endCmd );
		if(endCmdOrg != null)
		{
			endCmd = endCmdOrg;
		}
		if( beginElement.getTagName().startsWith( "xsl:" ))
		{
			String beginCmd = beginElement.getTagName().replaceFirst("xsl:","");
			if ( !endCmd.equals( beginCmd ) && mContextSwitch.size()>0 )
			{
				ContextStack.ContextStackItem beginItem = mContextSwitch.peekItem();                                               
				StringBuffer sb = new StringBuffer();
				sb.append( "[Line " ).append( mContextProvider.getLineNumber() ).append( "] " ).append( "<?"+ es +"?>" )
					.append(" cannot close ").append("<?"+ beginSrc + "?>").append(" at [Line ").append( beginItem.getLineNumber() ).append( "]" );                                            
				Logger.log(this,sb.toString(),5);
			}
		}
		else if ( beginSrc.equalsIgnoreCase( "start:body" )
			|| beginSrc.equalsIgnoreCase( "start@last-page:body" )
			|| beginSrc.equalsIgnoreCase( "start@last-page-first:body" ) ) 
		{
			if ( !endCmd.equals( "body" ) && mContextSwitch.size()>0  ) 
			{
				ContextStack.ContextStackItem beginItem = mContextSwitch.peekItem();
				StringBuffer sb = new StringBuffer();
				sb.append( "[Line " ).append( mContextProvider.getLineNumber() ).append( "] " ).append( "<?" + es + "?>" )
					.append( " cannot close " ).append( "<?" + beginSrc + "?>" ).append( " at [Line " ).append( beginItem.getLineNumber() ).append(
					"]" );
				Logger.log(this,sb.toString(),5);
			}       
		}        
	}
 }

  /**
   * Handles an element that cannot be appended as is. Each tag is dispatched to its own treatment,
   * which either builds a replacement element, sets attributes elsewhere, moves the element, or
   * opens a context. Unknown tags are appended to the current context.
   */
  protected final void setSpecialTreatment(FOContext foc,Element e)
  {
    Element ctx=foc.getContextNode();
    XMLDocument doc=(XMLDocument)ctx.getOwnerDocument();    
    String tagName=e.getTagName();
    if(("xdofo:pop-adjustable-context".equals(tagName)))
    {
      // Appends the oldest wrapper variable queued by setContextClose.
      ctx.appendChild((Node)mAdjustableContextElements.elementAt(0));
      mAdjustableContextElements.removeElementAt(0);
    }        
      else if("xdofo:format-date".equals(tagName))
      {
        ctx.appendChild(XDOFormatterUtil.createFormatDateElement(doc, e));
      }
      else if("xdofo:format-date-nt".equals(tagName))
      {
        ctx.appendChild(XDOFormatterUtil.createFormatDateNTElement(doc, e));
      }
      else if ("xdofo:format-date-and-calendar".equals(tagName))
      {
         ctx.appendChild(XDOFormatterUtil.createFormatDateAndCalendarElement(doc, e));
      }
      else if("xdofo:format-number".equals(tagName))
      {
        ctx.appendChild(XDOFormatterUtil.createFormatNumberElement(doc, e));
      }
      else if("xdofo:format-currency".equals(tagName))
      {
        e.getAttribute("select");
        e.getAttribute("mask");
        // Currency output sits in an inline with keep-together.within-line="always", so the value
        // is not split across lines.
        Element inline = FOTemplate.createFOElement(doc, "inline");
        inline.setAttribute("keep-together.within-line", "always");
        ctx.appendChild(inline);
        inline.appendChild(XDOFormatterUtil.createFormatCurrencyElement(doc, e));
      } 
      else if ("xdofo:catalog-index-info".equalsIgnoreCase(tagName))
      {
          String name = e.getAttribute("name");
          // The value is wrapped in braces so it becomes an attribute value template; e.g. value
          // "a" is written as "{a}".
          String value = "{" + e.getAttribute("value") + "}";
          Element elem = FOTemplate.createXDOFOElement(doc, "catalog-index-info");
          elem.setAttribute("name", name);
          elem.setAttribute("value", value);          
          ctx.appendChild(elem);
      }
      else if ("xdofo:document-split".equalsIgnoreCase(tagName))
      {
          Element elem = FOTemplate.createXDOFOElement(doc, "document-split");
          ctx.appendChild(elem);
      }
      else if("xdofo:format-barcode".equals(tagName))
      {        
        ctx.appendChild(XDOBarcodeUtil.createFormatBarcodeElement(doc, e));
      }
      
      else if("xdofo:register-barcode-vendor".equals(tagName))
      {
        ctx.appendChild(XDOBarcodeUtil.createRegisterBarcodeVendorElement(doc, e));
      }
      else if("xdofo:split-by-page-break".equals(tagName))
      {
         // insert a page break element at the start of the enclosing block
        Element e1 = FOContext.findContext(ctx, "fo:block");
        if ( e1 != null )
        {
          boolean flag = FOContext.isForEachGroupContext(e1);
          e1.insertBefore(RTFFixUp.createPageBreakElement(doc, flag), e1.getFirstChild());
          Element e2 = FOContext.findContext(ctx, "xsl:for-each-group");
          if (flag && e2 != null ) 
          {
            Node parent = ( Element )e2.getParentNode();
            Node next =   e2.getNextSibling();

            Element resetElement = RTFFixUp.createPageBreakResetElement(doc);
            if (next != null)
            {
              parent.insertBefore(resetElement, next);
            }
            else
            {
              parent.appendChild(resetElement);
            }
          } 
        }
      }
      else if("xdofo:initial-page-number".equals(tagName))
      {
        String select=e.getAttribute("select");
        // Sets initial-page-number on the page sequence as an attribute value template built from
        // select.
        mFoTemplate.getPageSequenceElement().setAttribute("initial-page-number",wrapBraces(select));
      }
      else if("xdofo:section".equals(tagName))
      {
        // Copies an arbitrary name/value pair onto the page sequence, with the value braced.
        mFoTemplate.getPageSequenceElement().setAttribute(e.getAttribute("name"),wrapBraces(e.getAttribute("value")));
      }
      else if("xdofo:inline-total".equals(tagName))
      {                
        String display=e.getAttribute("display-condition");
        if(display.length()>0)
        {
          e.setAttribute("display-condition",wrapBraces(display));
        }        
        // The current context is pushed so the later close has a matching stack entry; the element
        // then becomes the context through type 28.
        mContextStack.push(foc.getContextNode());
        setContextOpen(foc,e,28);        
      }   
      else if ("xdofo:show-page-total".equals(tagName)
        || "xdofo:show-carry-forward".equals(tagName) 
        || "xdofo:show-brought-forward".equals(tagName))
      {
        String format = e.getAttribute("format");
        String style = e.getAttribute("style");
        // An empty format defaults to 'FM9G990D00'. Format and a non-empty style are braced, and
        // number separators come from $_XDONFSEPARATORS.
        if (format.trim().length() == 0)
        {
          format ="'FM9G990D00'";
        }
        e.setAttribute("format", wrapBraces(format));
        if (style.trim().length()>0)
        {
          e.setAttribute("style", wrapBraces(style));
        }

        e.setAttribute("number-separators","{$_XDONFSEPARATORS}");
        ctx.appendChild(e);
      }
      else if("xsl:variable".equals(tagName)){
         // A variable is placed before the enclosing fo:block. If there is no block, or the block
         // has no parent, it is not inserted.
         Element e1 = FOContext.findContext(ctx, "fo:block");
         if(e1!=null)
         {
           Node parent = e1.getParentNode();
           if(parent!=null)
           {
             parent.insertBefore(e, e1);
           }
         }
      }
      else if("xdofo:collapse-bookmark".equals(tagName))
      {
    	  //add properties from <xdofo:collapse-bookmark> to <xdofo:copy-to-bookmark> or <xdofo:convert-to-bookmark>.
    	  NodeList list = null;
    	  Element elem = null;
    	  // The starting-state and level attributes present on the collapse element are copied to
    	  // the first copy-to-bookmark and the first convert-to-bookmark in the document, which
    	  // createBookmarkTree reads later.
    	  list = doc.getElementsByTagName("xdofo:copy-to-bookmark");
    	  if(list!=null)
    	  {    		  
    		  elem = (Element)list.item(0);
    		  if(elem!=null)
    		  {
    			  if (e.hasAttribute("starting-state"))
    			  {
    				  elem.setAttribute("starting-state",e.getAttribute("starting-state"));
    			  }   			  
    			  if (e.hasAttribute("level"))
    			  {
    				  elem.setAttribute("level",e.getAttribute("level"));  				 
    			  }
    		  }    			  
    	  }
    	  list = doc.getElementsByTagName("xdofo:convert-to-bookmark");
    	  if(list!=null)
    	  {    		  
    		  elem = (Element)list.item(0);
    		  if(elem!=null)
    		  {
    			  if (e.hasAttribute("starting-state"))
    			  {
    				  elem.setAttribute("starting-state",e.getAttribute("starting-state"));
    			  }
    			  if (e.hasAttribute("level"))
    			  {
    				  elem.setAttribute("level",e.getAttribute("level"));
    			  }
    		  }    			  
    	  }    	 	    	 
      }
      else if("xdofo:pdf-named-destination".equals(tagName))
      {
          // Placed before the enclosing fo:block, like xsl:variable.
          Element e1 = FOContext.findContext(ctx, "fo:block");
             if(e1!=null)
             {
          Node parent = e1.getParentNode();
             if(parent!=null)
             parent.insertBefore(e, e1);
             }
      }     
     else if("fo:basic-link".equalsIgnoreCase(tagName))
      {

          ctx.appendChild(e);
          Element parent = (Element) e.getParentNode();
          Element child =  (Element) e.getChildNodes().item(0);
          // When the link sits in an fo:inline and its first child is also an fo:inline, the link
          // takes the outer inline's place, and that inline is removed along with anything else it
          // held.
          if(parent.getTagName().equalsIgnoreCase("fo:inline") && child.getTagName().equalsIgnoreCase("fo:inline"))
          {
             Element grandparent =  (Element)  e.getParentNode().getParentNode();
             grandparent.insertBefore(e, parent);
             grandparent.removeChild(parent);
           }
      }
      else if("xdofo:xslcode".equals(tagName))
      {
       
        // The context is pushed and then opened as type 14, matching the close path in handleText.
        mContextStack.push(foc.getContextNode());
        setContextOpen(foc,e,14);
        ctx.appendChild(e);
        foc.setParentNode(foc.getParentNode());
        foc.joinContext();
       
      }
      else if("xdofo:spreadsheet".equals(tagName))
      {
          Node parent = ctx.getParentNode();
          Node grandParent = parent.getParentNode();
          // Only when the context is an fo:inline is the element moved before that inline's parent
          // in the grandparent.
          if(parent!=null && ctx.getTagName().equalsIgnoreCase("fo:inline")) {
            Element e1 = (Element)doc.adoptNode(e);
            if(grandParent!=null)
            grandParent.insertBefore(e1, parent);
          }
      }
      else if("xdofo:html2fo".equals(tagName))
      {
    	// The created element replaces e. An xsl:attribute setting xml:space="preserve" and the
    	// element (output escaping disabled) go into the context's parent before the context, and
    	// block properties are then reapplied.
    	Element html2FOElement = XDOFormatterUtil.createHTML2FOElement(doc, e);
    	e = html2FOElement;
    	// find the parent <fo:block>, it is where the variable will be append
	    foc.getContextNode();
	              
	    Element foBlock = (Element)ctx.getParentNode();
	           
	    if(foBlock!=null)
	     {
	    	// set the"xml:space" attribute of the subroot block to "preserve" ...
	        Element xmlSpaceElem = FOTemplate.createXSLAttributeElement( doc, "xml:space", "preserve" );            
	    	foBlock.insertBefore( xmlSpaceElem, ctx );
		          
	        // insert the variable definition inside the block
	    	e.setAttribute( "disable-output-escaping", "yes");
	        foBlock.insertBefore( e, ctx);

		    foc.mOwner.setBlockInlineProperties(doc, foBlock, foBlock, true);
	     }

      }
      else if("xdofo:list-item-label-width".equals(tagName))
      {
          String attr_value = e.getAttribute("value");
          
          // Quotes are stripped, so "'2in'" becomes "2in", which is then set as
          // provisional-distance-between-starts on the enclosing list item.
          attr_value = attr_value.replaceAll("'","");
          //get the <fo:list-item-body> element 
          Element listItemBody = foc.getRootNode();
          // then get the parent <fo:list-item> element
          Element listItem = (Element)listItemBody.getParentNode();
          
          if(listItem!=null)
          {          
              //set the attribute of provisional-distance-between-starts of this item to be the 
              //new value (specified in xdofo:list-item-label-width)
              listItem.setAttribute("provisional-distance-between-starts",attr_value);
          }
          // If start-indent is specified in list-item-body then add start-indent = body-start().
          //get the start-indent attribute
          if(listItemBody.getAttribute("start-indent")!=null)
          listItemBody.setAttribute("start-indent","body-start()");            
       
      }
      else if("xdofo:doc-index".equals(tagName))
      {
    	  //xdofo:doc-index will be persisted in the XSL-FO template.
    	  Node parent = ctx.getParentNode();
    	  String attr_value =e.getAttribute("value");
    	  if (attr_value!=null)
    		  attr_value = attr_value.replaceAll("\"","");
          // Non-empty values lose their double quotes and are rewritten to a relative path and
          // braced. Name and command only lose their quotes. The element is appended to the
          // context's parent only when the context is an fo:inline.
          if (!attr_value.equals(""))
          { 
        	  attr_value = rewriteXpath(attr_value);
        	  attr_value = wrapBraces(attr_value);
  	        e.setAttribute("value",attr_value);        
          }
          
    	  String attr_name = e.getAttribute("name");
    	  if (attr_name!=null)
    		  attr_name = attr_name.replaceAll("\"","");
          if (!attr_name.equals(""))
          {    	        
	        e.setAttribute("name",attr_name);
          }
          String attr_command = e.getAttribute("command");
    	  if (attr_command!=null)
  		    attr_command = attr_command.replaceAll("\"","");
          if (!attr_command.equals(""))
          {
        	  e.setAttribute("command",attr_command);
          }
           
    	  parent.getParentNode();
          if(parent!=null && ctx.getTagName().equalsIgnoreCase("fo:inline")) {
             parent.appendChild(e);
          }
      } 
      else if("xdofo:qrcode".equals(tagName))
      {
    	  Node parent = ctx.getParentNode();
    	  String select = e.getAttribute("select");
    	  String charset="";
    	  String dimSize=e.getAttribute("size");
    	  dimSize = dimSize.replaceAll("'","");
          Element isfo = (Element)doc.createElement("fo:instream-foreign-object"); 
          isfo.setAttribute( "content-type", "image/png" );
          // Size quotes are stripped and braced, e.g. size "'1in'" gives width and height "{1in}".
          // The call passes charset as given or '' when empty, and the object is added only when
          // the context's parent is an fo:block.
          isfo.setAttribute( "width", "{"+ dimSize + "}" );
          isfo.setAttribute( "height", "{"+ dimSize + "}" );
          charset = e.getAttribute("charset");
          String qrcode=null;
          if(charset!=null && !"".equals(charset))
          {
          qrcode="xdoxslt:qrcode("+select+","+charset+")";
          }
          else
          {
          qrcode = "xdoxslt:qrcode("+select+","+"''"+")";            		  
          }
          Element xslValueOf = FOTemplate.createXSLValueOfElement( doc, qrcode );
          xslValueOf.setAttribute( "xdofo:field-name", qrcode );                            

          isfo.appendChild( xslValueOf );          
          if(parent.getNodeName().equalsIgnoreCase("fo:block"))
          {
          parent.appendChild(isfo);
          }
      }
      else if("xdofo:pdf417".equals(tagName))
      {
        Node parent = ctx.getParentNode();
        String select = e.getAttribute("select");
        String xScale,columns,rows,charset;
        xScale = e.getAttribute("xscale");
        // Empty attributes default to xscale 1, columns -1, rows -1 and charset ''. The call is
        // written as xdoxslt:pdf417(select,xscale,columns,rows,charset).
        if (xScale == null || xScale.isEmpty()) xScale = "1";
        columns = e.getAttribute("columns");
        if (columns == null || columns.isEmpty()) columns = "-1";
        rows = e.getAttribute("rows");
        if (rows == null || rows.isEmpty()) rows = "-1";
        charset = e.getAttribute("charset");
        if (charset == null || charset.isEmpty() ) charset = "''";
        Element isfo = (Element)doc.createElement("fo:instream-foreign-object"); 
        isfo.setAttribute( "content-type", "image/png" );
        String pdf417 = "xdoxslt:pdf417("+select+","+xScale+","+columns+","+rows+","+charset+")";
        Element xslValueOf = FOTemplate.createXSLValueOfElement( doc, pdf417 );
        xslValueOf.setAttribute( "xdofo:field-name", pdf417 );                            
        isfo.appendChild( xslValueOf );          
        if(parent.getNodeName().equalsIgnoreCase("fo:block"))
        {
          parent.appendChild(isfo);
        }
      } 
      else          
      {
        ctx.appendChild(e);      
      }  
	    
  }

	/**
	 * Re-joins the tokens of an XPath expression without whitespace. When the first token is of
	 * kind 85 and the result starts with neither '/' nor '.', "./" is prefixed. On any exception
	 * or error the original xpath is returned unchanged.
	 */
	private static final String rewriteXpath(String xpath)
  {
	  InputStream is = null;
	  String result = xpath;
	  boolean reWrite = false;
	  boolean isQnameFirstToken = true;
	 
	  String fieldName = "";
	  try {
		 is = new ByteArrayInputStream(xpath.getBytes("UTF-8"));
		 XPathParser parser = new XPathParser(is);
		 
		 Token t = null;
	   	 t= parser.getNextToken();
	   	 
	   	 int count = 0;
	   	 while ((t != null) && (t.kind!=0)) {
	   	     switch (t.kind) {	    
	       	 case 85:	   	     
	   	         if(isQnameFirstToken)
	   	         {
	   	        	reWrite = true;
	   	         }
	   	   	     fieldName = fieldName+t.toString();
	   	         break;
	   	     default:
	   	    	 isQnameFirstToken = false;
	   	    	 fieldName = fieldName+t.toString();
	   	     }
	   	          t = parser.getNextToken();
	   	    }
  	
	  char c = fieldName.charAt(0);
 	
	  if(reWrite && '/'!=c && '.'!=c)
 	  {
 	   	fieldName = "./"+fieldName; 	
	  }
	              
	  result = fieldName;
	      
	  } catch(Exception e) {
		  Logger.log(e.getMessage(),4);
	  } catch(Throwable e) {
		  // parser errors keep the original xpath
	  }
	  finally {
		  Utils.safeClose( is );
	  }
	  return result;


  }
  
	/**
	 * Makes an attribute value template: "a" becomes "{a}".
	 */
	private static final String wrapBraces(String s)
  {
    StringBuffer sb=new StringBuffer(s.length()+2);
    return sb.append('{').append(s).append('}').toString();
  }
  
  /*
   * append the block command to the parent and continue with a fresh inline context
   */
  protected final static void setBlockElement(FOContext foc, Element command)
  {
    // The current inline is joined first, so the block command lands after the text that came
    // before it.
    foc.joinContextToParent();
    foc.getParentNode().appendChild(command);
    Element inline = (Element)foc.getContextNode().cloneNode(false);   
    foc.setContextNode(inline); 
    foc.joinContextToParent();
    foc.resetSwitch();
  }
  
  /**
   * Inside an fo:block the command replaces the whole block, including the block's content;
   * elsewhere it is appended to the parent.
   */
  protected final static void setBlockFreeElement(FOContext foc, Element command)
  {
    Element parent = foc.getParentNode();
    if (parent.getTagName().equalsIgnoreCase("fo:block"))
    {
       Node grandParent =  parent.getParentNode();
       grandParent.insertBefore(command, parent);
       grandParent.removeChild(parent);
    }
    else
    {
       parent.appendChild(command);
    }
  }
 
  /**
   * The marker element (xdo-context-open or xdo-context-close) holds the command, which carries
   * its xdo-id and its context type in xdofo:ctx.
   */
  protected final static void appendTempContextToCell(Element ctx, String name, Element command, int type,String id)
  {
    Element temp=null;
    temp=ctx.getOwnerDocument().createElement(name);
    ctx.appendChild(temp);                 
    command.setAttribute("xdo-id",id);      
    command.setAttribute("xdofo:ctx",String.valueOf(type)); //preserve wrapper type
    temp.appendChild(command);
  }
  
 
  /**
   * Prepares for a new section. Every switch item that is not a section is dropped, with i--
   * compensating for the shift after removal. Each section's xdofo:wrp count is raised: absent
   * becomes 2, and "2" becomes 3.
   */
  public final void switchSection()
  {
    for(int i=0;i<mContextSwitch.size();i++)
    {
      ContextStack.ContextStackItem item=( ContextStack.ContextStackItem)mContextSwitch.elementAt(i);
      if(item.getType()==22)
      {
        Element command=(Element)item.getRefNode();
        String s=command.getAttribute("xdofo:wrp");
        int count;
        if(s.length()>0)
        {
          count=Integer.parseInt(s)+1;
        }
        else
        {
          count=2;
        }
        
        command.setAttribute("xdofo:wrp",String.valueOf(count));
      }
      else
      {
        mContextSwitch.removeElementAt(i--);
      }      
    }
  }
    
  /**
   * Builds a message like <?S?> (<xsl:if test="T">) from the token source in pool slot 42. select
   * is shown for for-each, test for if/when, and name for attribute/template; without a token only
   * the tag part is returned.
   */
  public final static String getContextString(Element e)
  {
    RTFTextToken t = (RTFTextToken) (((Hashtable) ContextPool.getContext(e.getOwnerDocument(),42)).get(e));    
    StringBuffer sb = new StringBuffer(256);    
    if(t!=null)
    {
      sb.append("<?").append(t.getSource()).append("?>").append(" (");
    }
    
    String tagName = e.getTagName();
    sb.append("<").append(tagName).append(" ");
    
      if(tagName.startsWith("xsl:for-each"))
      {
        sb.append("select=\"").append(e.getAttribute("select")).append("\"");
      }
      else if(tagName.equals("xsl:if")||tagName.equals("xsl:when"))
      {
        sb.append("test=\"").append(e.getAttribute("test")).append("\"");
      }
      else if(tagName.equals("xsl:attribute")||tagName.equals("xsl:template"))
      {
        sb.append("name=\"").append(e.getAttribute("name")).append("\"");      
      }
 
    
    sb.append(">");
    
    if(t!=null)
    {
      sb.append(")");
    }
    return sb.toString();
  }
  
  @Override
  public void finalize()
  {
    if(mContextSwitch.size()>1)
    {
          ContextStack.ContextStackItem item=null;
          StringBuffer sb = new StringBuffer(256);    
          
          for(int i = 1;i<mContextSwitch.size();i++)
          {
            item=(ContextStack.ContextStackItem)mContextSwitch.elementAt(i);
            sb.append("[Line ").append(item.getLineNumber()).append("] ").append(getContextString(((Element)item.getNode()))).append(" not closed.");
            Logger.log(sb.toString(),5);
            sb.setLength(0);
          }       

    }
    
    Element parent=null;

    Element child=null;
    Node temp=null;
    
    //mark expanded contexts    
    while(mMovableContextElements.size()>0)
    {       
      // The child is popped before its parent because pairs were pushed as parent then child.
      child=(Element)mMovableContextElements.pop();
      parent=(Element)mMovableContextElements.pop();

      temp=child.getParentNode();
      if(temp!=null)
      {
        temp.removeChild(child);        
      }
      
      
      // xsl:otherwise goes to the end of its parent so that it comes after the xsl:when elements.
      if("xsl:otherwise".equals(child.getTagName()))
      {
        parent.appendChild(child);
        continue;        
      }
      
      // A context targeted at the page sequence goes instead into the fo:table that enclosed it,
      // when one is found.
      if("fo:page-sequence".equals(parent.getTagName()))
      {                          
        Element te=FOContext.findContext((Element)temp,"fo:table");
        if("fo:table".equals(te.getTagName()))
        {
          parent=te;
        }
      }
     
      {
        // Other movable contexts become the first child of their target.
        parent.insertBefore(child,parent.getFirstChild());
      }
      
      // Elements moved into a section command are recorded for that section's fix-up below.
      if(mMovableSectionElements.indexOf(parent)>=0)
      {
        Vector ctxs=(Vector)mMovableSectionCtxElements.get(parent);
        if(ctxs==null)
        {
          ctxs=new Vector(5);  
          mMovableSectionCtxElements.put(parent,ctxs);              
        }
        ctxs.addElement(child);
      }             
    }

    Element root=mFoTemplate.getRootElement();
    Element rt=mFoTemplate.getRootTemplate();
    
    for(int i=0;i<mMovableGlobalElements.size();i++)
    {
      Element e=(Element)mMovableGlobalElements.elementAt(i);      
      e.getParentNode().removeChild(e);      
      // A global variable loses nested xsl:variable elements first and goes before the root
      // template; if it has a select attribute, its children are removed as well. Other globals
      // are appended at the end of the root.
      if("xsl:variable".equals(e.getTagName()))
      {
        // always remove non-expanded sub-variables first
        FOTemplate.removeElements(e, "xsl:variable");
          
        root.insertBefore(e,rt);
        // remove all children if select="xpath"
        if(e.getAttribute("select").length()>0)
        {
          FOContext.removeAllChildren(e);
        }
      }
      else
      {      
      root.appendChild(e);
      }      
      removeFOElements(e);
    }    

    for(int i=0;i<mHfSeperators.size();i++)
    {     
      RTFFixUp.fixUpElements(mXslDocument,(Element)mHfSeperators.elementAt(i),mGroupProvider,mMovableSectionElements);
    }
    
    Vector adjctxs=(Vector)ContextPool.getContext(mXslDocument,9);
    for(int i=0;i<adjctxs.size();i++)
    {
      child=(Element)adjctxs.elementAt(i);     
      parent=(Element)child.getParentNode();

      // The wrapped element is unwrapped and appended to its holder's parent, so the upward walk
      // in parseXMLContext starts from that parent. After its children have moved, the element is
      // removed.
      root=(Element)child.getFirstChild();
      child.removeChild(root);
      parent.removeChild(child);
      parent.appendChild(root);
      parseXMLContext(mXslDocument,root);
      parent.removeChild(root);    
    }
    
    //here mMovableSectionElements should have some expanded elements now        
    for(int i=0;i<mMovableSectionElements.size();i++)
    {
      Element cmd=(Element)mMovableSectionElements.elementAt(i);      
      // Runs after the movable contexts have been recorded, so each section receives the list of
      // contexts moved into it.
      RTFFixUp.fixUpSections(mXslDocument,cmd,(Vector)mMovableSectionCtxElements.get(cmd)); 
    }
    RTFToc.finalizeTOC((Hashtable)ContextPool.getContext(mXslDocument,2));
    
  }
  
  /**
   * Only elements marked xdofo:ctx2="purexsl" are affected; their fo:block and then fo:inline
   * descendants are removed in reverse document order.
   */
  private final static void removeFOElements(Element element)
  {
    if("purexsl".equals(element.getAttribute("xdofo:ctx2")))
    {    
      NodeList nl=((XMLElement)element).getElementsByTagName("fo:block");
      int l=nl.getLength();
      for(int j=l-1;j>=0;j--)
      {
        FOContext.removeContext(nl.item(j));      
      }            
      nl=((XMLElement)element).getElementsByTagName("fo:inline");
      l=nl.getLength();
      for(int j=l-1;j>=0;j--)
      {
        FOContext.removeContext(nl.item(j));
      }
      
    }  
  }
  
  /**
   * Builds a single fo:bookmark-tree element and reuses it for every queued bookmark command,
   * inserting it before the first page sequence. The level and starting-state values persist from
   * one command to the next because they are declared outside the loop.
   */
  public final void createBookmarkTree()
  {
    
    //search for the elements
    Element fps=mFoTemplate.getFirstPageSequenceElement();
    Element root=FOTemplate.createFOElement(mXslDocument,"bookmark-tree");
    String attrStartingState="";
    String attrLevel="";
    
    for(int i=0;i<mTocBookmarks.size();i++)
    {
      Element ctx=(Element)mTocBookmarks.elementAt(i);
      if(ctx.getTagName().equals("xdofo:copy-to-bookmark") || ctx.getTagName().equals("xdofo:convert-to-bookmark"))
      {
          if (ctx.hasAttribute("starting-state"))
          {
           attrStartingState = ctx.getAttribute("starting-state");
           attrStartingState =attrStartingState.replaceAll("'","");
          }
          if (ctx.hasAttribute("level"))
          {
            attrLevel = ctx.getAttribute("level");
            attrLevel =attrLevel.replaceAll("'","");
          }
      }    
      
      // neither level nor starting-state is given
      if(attrLevel.equalsIgnoreCase("") && attrStartingState.equalsIgnoreCase(""))
      {
        attrLevel = "";
        attrStartingState = ""; 
      }

      // at least one of level and starting-state is given; default the other
      else 
      {
        if(attrLevel.equalsIgnoreCase(""))
        {
          attrLevel = "1";
        }
        if(attrStartingState.equalsIgnoreCase(""))
        {
          attrStartingState = "show";    
        }
        root.setAttribute("level",attrLevel);
      }
            
      
      RTFFixUp.deriveBookmarkTree(mXslDocument,root,ctx);
          
      if(root!=null)
      {
        fps.getParentNode().insertBefore(root,fps);        
        // A convert command is removed from the document; a copy command is removed through
        // FOContext.removeContext.
        if(ctx.getTagName().endsWith("convert-to-bookmark")) 
        { 
            ctx.getParentNode().removeChild(ctx);
         }
        else
        { //remove the <?copy to bookmark="ref"?> and <? start:insert-copy-of?> tags from transformed XML
        FOContext.removeContext(ctx);
        }
      }
      //we've finally got the properties of state/level from both <xdofo:collapse-bookmark> and one of <xdofo:copy-to-bookmark> or
      //<xdofo:convert-to-bookmark>
      //set the attribute 'start-state' and 'level' of fo:bookmarks

      setBookmarkStateLevel(root,attrStartingState,attrLevel);
      //check if there are two first bookmark items whose @internal-destination values are the same
      //if yes, cleanup <fo:bookmark-tree>

      cleanupBookmarkTree();
    }
  }
  
  /**
   * With state show, bookmarks at depth up to level are shown and the deeper ones hidden. With
   * hide, bookmarks at depth level and deeper are hidden and the shallower ones shown. For level 2
   * and show, depths 1 and 2 show and depth 3 hides.
   */
  private final void setBookmarkStateLevel(Element tree, String state, String level )
  {
    NodeList list =tree.getElementsByTagName("fo:bookmark");
    Element child = null;
    String oppositeState="";    
    
    if (state.equalsIgnoreCase("show")) {
        oppositeState = "hide";
    }
    else if (state.equalsIgnoreCase("hide")) {
        oppositeState = "show";
    }
    
    for(int i = 0; i < list.getLength(); i++)
    {
      child = (Element)list.item(i);
      int curLevel = getLevel(tree, child);
      
      if (state.equalsIgnoreCase("show")) {
        if(curLevel<=Integer.parseInt(level)) {
            child.setAttribute("starting-state",state);
            child.setAttribute("level",level);
        }
        else {
            child.setAttribute("starting-state", oppositeState);
        }
     }
     else if (state.equalsIgnoreCase("hide")) {
        if(curLevel>=Integer.parseInt(level)) {
            child.setAttribute("starting-state",state);
            if (curLevel == Integer.parseInt(level))
            {
                child.setAttribute("level",level);
            }
        }
        else {
            child.setAttribute("starting-state",oppositeState);
            child.setAttribute("level",level);
        }
     }         
    }
  }
  
  /**
   * Depth is one plus the number of fo:bookmark ancestors below the tree; a bookmark inside a
   * bookmark directly under the tree is at level 2.
   */
  private final int getLevel(Element parent, Element child)
  {
    int level = 1;
    Element temp = child;
    while (!temp.getParentNode().equals(parent))
    {
        temp=(Element)temp.getParentNode();
        if(temp.getTagName().equalsIgnoreCase("fo:bookmark"))
        {
            level++;
        }
    }
    
    return level;
  }
  
  /**
   * Looks at the first fo:bookmark-tree in the document. Later top-level bookmarks whose
   * internal-destination matches the first one (ignoring case) are removed. A non-bookmark child
   * whose first bookmark matches causes the first bookmark itself to be removed, and the scan
   * stops.
   */
  private final void cleanupBookmarkTree()
  {
    NodeList bmtList = this.mXslDocument.getElementsByTagName("fo:bookmark-tree");
    NodeList bookmarks = null;
    NodeList children=null;
    Element child,bookmarktree=null,rootbookmark=null;
    Node parent=null;
    String first_internaldest="";
    if (bmtList!=null)
    {
      bookmarktree = (Element)bmtList.item(0);
      children = bookmarktree.getChildNodes();
    }
    if (children!=null)
    {
      for(int i = 0; i < children.getLength(); i++)
      {
          child = (Element)children.item(i);
          if(child.getTagName().equals("fo:bookmark"))
          {
              if(rootbookmark==null)
              {
                  rootbookmark = child;
                  first_internaldest= child.getAttribute("internal-destination").toString();
              }
              else 
              {
                  if (child.getAttribute("internal-destination").equalsIgnoreCase(first_internaldest))
                  {
                       parent = child.getParentNode();
                       parent.removeChild(child);
                  }
              }
          }
          else if(!child.getTagName().equals("fo:bookmark"))
          {
              NodeList list = child.getElementsByTagName("fo:bookmark");
              if (list!=null)
              {
                Element fo_bookmark = (Element) list.item(0);
                if (fo_bookmark.getAttribute("internal-destination").equalsIgnoreCase(first_internaldest))
                {
                    parent = rootbookmark.getParentNode();
                    parent.removeChild(rootbookmark);
                    break;
                }
             }
          }
      } // end of the outer-loop
    }           
 }

}
