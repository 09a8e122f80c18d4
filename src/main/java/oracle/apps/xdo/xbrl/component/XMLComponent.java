/*
 * Abstract base for mapping components compiled into XSL. Each instance keeps the parsed mapping
 * object, a TYPE_ kind code, its nesting level, and the element its buildXSL produced (stored with
 * setElement and read by parents through getElement). It also keeps an error flag that parents
 * check before reusing that element. getContext pulls per-document tables from the ContextPool
 * before a build needs namespaces. Static helpers issue variable and template names from counters
 * shared by all components and print elements for debugging.
 */
package oracle.apps.xdo.xbrl.component;

import java.util.Hashtable;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.apps.xdo.xbrl.XMLMappingException;
import oracle.apps.xdo.xbrl.XMLMappingTokenTypes;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XMLComponent implements XMLMappingTokenTypes
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion("$Header$", "oracle.apps.xdo.xbrl");
  /**
   * Shared by every component and every getVariable call; only the wrap past 50000 resets it.
   */
  public static int VARIABLE_COUNT = 0;
  public static int TEMPLATE_COUNT = 0;
  
  /**
   * Kind codes spaced by 1000; getVariable maps some to name letters, and toString maps them to
   * labels.
   */
  public final static int TYPE_INVALID              = 0;
  public final static int TYPE_FUNCTION             = 1000;
  public final static int TYPE_FUNCTION_PARAM       = 2000;
  public final static int TYPE_FUNCTION_PARAM_DATA_TYPE = 3000;
  public final static int TYPE_NAMESPACE            = 4000;
  public final static int TYPE_SOURCE               = 5000;
  public final static int TYPE_CONSTANT             = 6000;
  public final static int TYPE_ENUMERATION          = 7000;
  public final static int TYPE_ENUMERATION_VALUE    = 8000;
  public final static int TYPE_ATTRIBUTE_NAME       = 9000;
  public final static int TYPE_ATTRIBUTE_VALUE      = 10000;
  public final static int TYPE_ATTRIBUTE            = 11000;
  public final static int TYPE_ELEMENT             = 12000;
  public final static int TYPE_ELEMENT_NAME         = 13000;
  public final static int TYPE_ELEMENT_VALUE        = 14000;
  public final static int TYPE_ROOT                 = 15000;
  public final static int TYPE_MAPPING              = 16000;
  public final static int TYPE_DOCUMENT_PARAM       = 17000;
  public final static int TYPE_SOURCE_ELEMENT       = 18000;
  public final static int TYPE_ROOT_ATTRIBUTE       = 19000;
  public final static int TYPE_ROOT_ATTRIBUTE_NAME  = 20000;
  public final static int TYPE_ROOT_ATTRIBUTE_VALUE = 21000;

  public final static int TYPE_BASE_NODE            = 22000;
  
  /**
   * The parsed mapping data, such as a SAX AttributeList in XMLAttributeComponent.
   */
  protected Object _component;
  protected int _kind = TYPE_INVALID;
  protected Element _context;
  /**
   * Result of the last buildXSL; when a build fails it holds the empty template.
   */
  protected Element _xmlElement;
  protected String _componentString;
  protected int _level;
  protected boolean _isError = false;
  protected boolean _debugMode = false;
  protected Hashtable _documents;
  /**
   * Maps a mapping namespaceId to its namespace string; filled by getContext and read by
   * XMLAttributeComponent.
   */
  protected Hashtable _namespaces;
  protected Hashtable _xpathContexts;

  
  public Object getComponent()
  {
    return _component;
  }
  
  public void setComponent(Object component)
  {
    _component =  component;
  }
  
  public int getType()
  {
    return _kind;
  }

  public void setType(int type)
  {
    _kind =  type;
  }
  
  public int getLevel()
  {
    return _level;
  }
  
  public void setLevel(int level)
  {
    _level =  level;
  }

  public boolean isDebugMode()
  {
     return _debugMode;
  }

  public void setComponentString(String componentString)
  {
    _componentString =  componentString;
  }

  public String getComponentString()
  {
    return _componentString;
  }

  public void setElement(Element node)
  {
    _xmlElement =  node;
  }

  public Element getElement()
  {
    return _xmlElement;
  }
 
  public abstract Element buildXSL(XMLDocument master); 

  protected abstract String getXMLSourceString(boolean print)
    throws XMLMappingException; 
  
  public boolean isError()
  {
    return _isError;
  }
  
  public void setError(boolean error)
  {
      _isError = error;
  }

  /**
   * Loads the documents, namespaces, XPath contexts and debug flag
   * stored in the context pool of the given document
   */
 public void getContext (XMLDocument master)
  {
    _documents = (Hashtable)ContextPool.getContext(master, 200);
    _namespaces = (Hashtable)ContextPool.getContext(master, 202);
    _xpathContexts = (Hashtable)ContextPool.getContext(master, 201);
    // Unboxed directly, so a Boolean must be stored under this key before a build calls
    // getContext.
    _debugMode = (Boolean)ContextPool.getContext(master, 203);
  }
  
  /**
   * Builds names as "L" + level + kind code + "V" + counter. Example: level 2, TYPE_SOURCE,
   * nextVal true and VARIABLE_COUNT 7 give "L2SV8". With nextVal false the count stays, so the
   * same call gives "L2SV7", the name last issued. Kinds without a case add no code, as in "L1V7".
   */
  public static String getVariable(int level, int type, boolean nextVal)
  {
    StringBuffer varName = new StringBuffer(6);
    varName.append("L").append(level);
    switch (type)
    {
          case XMLComponent.TYPE_FUNCTION :{
            varName.append("F");
            break;
          }
          case XMLComponent.TYPE_FUNCTION_PARAM :{
            varName.append("FP");
            break;
          }
          case XMLComponent.TYPE_SOURCE :{
            varName.append("S");
            break;
          }
          case XMLComponent.TYPE_CONSTANT :{
              varName.append("C");
              break;
          }
          case XMLComponent.TYPE_ENUMERATION :
          case XMLComponent.TYPE_ENUMERATION_VALUE :{
            varName.append("ENUM");
            break;
          }
          case XMLComponent.TYPE_ATTRIBUTE_NAME :{
            varName.append("AN");
            break;
            }
            case XMLComponent.TYPE_ATTRIBUTE_VALUE :{
            varName.append("AV");
            break;
            }
            case XMLComponent.TYPE_ELEMENT_NAME :{
            varName.append("EN");
            break;
          }
          case XMLComponent.TYPE_ELEMENT_VALUE :{
            varName.append("EV");
            break;
        }

    }
     varName.append("V").append(String.valueOf((nextVal ? ++VARIABLE_COUNT : VARIABLE_COUNT )));
            
    //max factored value available 
    if(VARIABLE_COUNT > 50000)
        VARIABLE_COUNT=1;
    return varName.toString();
  }

  /**
   * Names are "T" + the next count, then "MAPPING" when type is 100, then "L" + level; for
   * example, count 4, type 100 and level 0 give "T5MAPPINGL0".
   */
  public static String nextTemplate(int level, int type)
  {
      StringBuffer varName = new StringBuffer(10);
      varName.append("T").append(String.valueOf((++TEMPLATE_COUNT)));
      
      //max factored value available 
      if(TEMPLATE_COUNT > 50000)
          TEMPLATE_COUNT=1;
       varName.append(type==100?"MAPPING":"").append("L").append(level);
       return varName.toString();
  }


  public final static void printElement(Element e)
  {
    System.out.println(printElementString(e));
  }

  /**
   * Renders an element and its subtree as tag text: attributes appear as name=value without
   * quotes, children are rendered recursively, and a closing tag is added only when there are
   * children. An empty x element with a="1" therefore renders as "<x a=1>". Each level also prints
   * its opening tag to standard output as it goes.
   */
  public final static String printElementString(Element e)
  {
    StringBuffer strBuf = new StringBuffer(100);
    // print current node
    strBuf.append("<").append(e.getTagName());
    // print attributes
    NamedNodeMap attrs = e.getAttributes();
    int count = attrs.getLength();
    for(int i=0; i<count; i++)
    {
        Node attr = attrs.item(i);
        strBuf.append(" ").append(attr.getNodeName()).append("=").append(attr.getNodeValue());
    }   
    strBuf.append(">");
    System.out.println(strBuf.toString());
    //print children
    if(e.hasChildNodes())
    {
        NodeList nl = e.getChildNodes();
        count = nl.getLength();
        for(int i=0; i<count; i++)
        {
            // Every child is cast to Element, so text or comment children are not supported.
            strBuf.append(printElementString((Element)nl.item(i)));
        }
        // print last closing tag
        strBuf.append("</").append(e.getTagName()).append(">");
    }        

    return strBuf.toString();
  }

  /**
   * Labels the component by kind; unknown kinds show their number, so TYPE_BASE_NODE prints as
   * "TYPE(22000): ".
   */
  public String toString()
  {
    StringBuffer toString = new StringBuffer();
    switch(_kind)
    {
        case TYPE_FUNCTION: toString.append("FUNCTION: "); break;
        case TYPE_FUNCTION_PARAM: toString.append("FUNCTION_PARAM: "); break;
        case TYPE_FUNCTION_PARAM_DATA_TYPE: toString.append("PARAM_DATA_TYPE: "); break;
        case TYPE_NAMESPACE: toString.append("NAMESPACE: "); break;
        case TYPE_SOURCE: toString.append("SOURCE: "); break;
        case TYPE_CONSTANT: toString.append("CONSTANT: "); break;
        case TYPE_ENUMERATION: toString.append("ENUMERATION: "); break;
        case TYPE_ENUMERATION_VALUE: toString.append("ENUMERATION_VALUE: "); break;
        case TYPE_ATTRIBUTE_NAME: toString.append("ATTRIBUTE_NAME: "); break;
        case TYPE_ATTRIBUTE_VALUE: toString.append("ATTRIBUTE_VALUE: "); break;
        case TYPE_ATTRIBUTE: toString.append("ATTRIBUTE: "); break;
        case TYPE_ELEMENT: toString.append("ELEMENT: "); break;
        case TYPE_ELEMENT_NAME: toString.append("ELEMENT_NAME: "); break;
        case TYPE_ELEMENT_VALUE: toString.append("ELEMENT_VALUE: "); break;
        case TYPE_ROOT: toString.append("ROOT: "); break;
        case TYPE_MAPPING: toString.append("MAPPING: "); break;
        case TYPE_DOCUMENT_PARAM: toString.append("DOCUMENT_PARAM: "); break;
        case TYPE_SOURCE_ELEMENT: toString.append("SOURCE ELEMENT: "); break;
        case TYPE_ROOT_ATTRIBUTE: toString.append("ROOT_ATTRIBUTE"); break;
        case TYPE_ROOT_ATTRIBUTE_NAME: toString.append("ROOT_ATTRIBUTE_NAME"); break;
        case TYPE_ROOT_ATTRIBUTE_VALUE: toString.append("ROOT_ATTRIBUTE_VALUE"); break;
        default: toString.append("TYPE(").append(_kind).append("): "); break;
    }
        
    return toString.toString();
  }
}
