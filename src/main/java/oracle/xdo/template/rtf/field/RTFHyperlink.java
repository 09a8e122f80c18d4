/*
 * Parses the text of an RTF HYPERLINK field into a link, an optional target frame and
 * "??"-separated attributes, then builds a basic-link element from them. The constructor does all
 * the parsing: a "\l" switch marks a local bookmark link, a "\t" switch or a "target" attribute
 * sets the frame, and %7b/%7d become braces. getTransformedFO moves the children of current, from
 * mStartPoint on, into the link, unwraps basic-links nested inside it, and for local links toggles
 * the bookmark's entry in a per-document table.
 */
package oracle.xdo.template.rtf.field;

import java.util.Hashtable;

import oracle.xdo.template.rtf.FOReferencable;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.XSLTFunctions;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RTFHyperlink implements FOReferencable, XSLFOConstants
{
  public static final String HYPERLINK_SIG = "HYPERLINK ";

  protected String mLink      = "";
  protected String mTarget    = "";
  protected boolean         mIsLocal = false;
  /**
   * Index of the first child of the current node that getTransformedFO moves into the link.
   */
  protected int mStartPoint   = 0;  
  
  /**
   * Stays null unless the URL holds "??" after its first character.
   */
  protected Hashtable mAttributes;
  
  public final static String ATTRIBUTE_SEPARATOR = "??";
  public final static String ATTRIBUTE_TARGET_NAME = "target";
  
  public RTFHyperlink(String text)
  {
    String link="";
    if(text.startsWith(HYPERLINK_SIG))
    {
      link = text.substring(HYPERLINK_SIG.length(),text.length()).trim();
      if(link.startsWith("\\l "))
      {
        mIsLocal = true;
        // Only the switch characters are cut; the leading space left behind goes in the trim after
        // stripQuote.
        link = link.substring(2,link.length());
      }
      else
      {
        // \t (target frame)
        int i = link.indexOf(" \\t ");
        // Only the text before " \t " stays as the link; e.g. "page.htm \t \"frame1\"" gives link
        // "page.htm" and target "frame1".
        if(i > 0)
        {
          mTarget = parseTarget(link.substring(i+4,link.length()));
          link = link.substring(0,i);
        }
      }
    }
    // unescape encoded curly braces
    link = XSLTFunctions.replace(XSLTFunctions.replace(stripQuote(link).trim(),"%7b","{"),"%7d","}");
    
    parseTargetInURL(link);
    
  }


  private static final String parseTarget(String s)
  {
    int i = s.indexOf(" ");
    if(i>0) s = s.substring(0,i);
    return stripQuote(s);
  }

  private static final String stripQuote(String s)
  {
    int i = s.indexOf("\"");
    // With a single quote the end index equals the start, giving an empty string; without quotes
    // the text is cut at its first space unless that space is at index 0.
    if(i>=0) return s.substring(i+1,Math.max(i+1,s.lastIndexOf("\"")));
    else {
      i = s.indexOf(" ");
      if(i>0) return s.substring(0,i);
    }
    return s;
  }
  
  private void parseTargetInURL(String url)
  {
      int i = url.indexOf(ATTRIBUTE_SEPARATOR);
      // A separator at index 0 is not read as attributes, so the whole URL stays the link.
      if(i > 0)
      {
          mLink = url.substring(0,i);
          mAttributes = parseURLBasedAttributes(url.substring(i,url.length()));
          if(mAttributes.containsKey(ATTRIBUTE_TARGET_NAME))
          {
              mTarget = (String)mAttributes.get(ATTRIBUTE_TARGET_NAME);
          }
          
      }
      else
      {
          // No parameter found in the URL
          // leave the URL as it is.
          mLink = url;
      }

  }
  
  /**
   * Parse a string in the form of: abc??name1=value1??name2=value2 ...
   * @return A hastable includeing all parameters paseed in.
   */
  private static final Hashtable parseURLBasedAttributes(String url)
  {
     Hashtable ht = new Hashtable(3);
     // The appended separator makes the last pair get flushed; e.g. "??target=_blank??x=1" yields
     // {target=_blank, x=1}. Parts without '=' after their first character are dropped, and a
     // repeated name keeps its last value.
     char []cs = (url + ATTRIBUTE_SEPARATOR).toCharArray();
     final int l = cs.length;
     StringBuffer sb = new StringBuffer(l);
     final char c1 = ATTRIBUTE_SEPARATOR.charAt(0);
     final char c2 = ATTRIBUTE_SEPARATOR.charAt(1);
     
     for(int i=0;i<l-1;i++)
     {
        if(cs[i] == c1 && cs[i+1] == c2)
        {
            if(sb.length()>0)
            {
                String s = sb.toString();
                int j = s.indexOf("=");
                if(j>0)
                {
                    ht.put(s.substring(0,j),s.substring(j+1,s.length()));
                }
                sb.setLength(0);
            }
            
            // to skip the position.
            i++;

        }
        else
        {
            // not a parameter of our complern.
            sb.append(cs[i]);
        }

     }
     

    return ht;
  }

  public void setStartPoint(int i)
  {
    mStartPoint = i;
  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node current)
  {
    Element e = FOTemplate.createFOElement(doc,"basic-link");
    String v = mLink;
    if(mIsLocal)
      v = RTFBookmark.wrapBookmark(v);
    e.setAttribute((mIsLocal)?"internal-destination":"external-destination",v);
    // use target-frame as for variable definition
    if(mTarget.length()>0) {
      e.setAttribute("xdofo:target-frame",mTarget);
    }
    Node child=null;
    // The list is live: in the loop below i--,i++ leaves i unchanged, so each removal brings the
    // next node to index mStartPoint, and the loop ends when only mStartPoint nodes remain.
    NodeList list = current.getChildNodes();

    // push items in current into basic-link
    for(int i=mStartPoint;i<list.getLength();i--,i++) {
      child = list.item(i);
      current.removeChild(child);
      e.appendChild(child);
    }
    current.appendChild(e);
    // remove nested basic-link in the case of
    // {HYPERLINK <link>}{}xxx{HYPERLINK <link>}{}...
    removeNestedLinks(e);

    if(mIsLocal) {
      // A second local link to the same wrapped name removes the entry the first one put.
      Hashtable bookmarks = (Hashtable)ContextPool.getContext(doc,28);
      if(bookmarks.containsKey(v))
        bookmarks.remove(v);
      else
        bookmarks.put(v,FOTemplate.createFOElement(doc,"inline"));
    }
    return e;
  }

  // removes nested basic-link
  protected final static void removeNestedLinks(Element e) {
    NodeList nl = e.getElementsByTagName("fo:basic-link");

    int l = nl.getLength();
    if(l>0) {
      // Going backward unwraps inner links before the links that contain them.
      for(int i=l-1;i>=0;i--) {
        if(nl.item(i)!=e) // e is ancestor, don't remove
          removeContext((Element)nl.item(i));
      }
    }
  }

  // removes context
  protected final static void removeContext(Element e) {
    NodeList nl = e.getChildNodes();
    int l = nl.getLength();
    Node p = e.getParentNode();
    Node top = e;
    // Each child is inserted before the one moved just before it, so children a, b, c end up as a,
    // b, c, e under the parent before e is removed.
    for(int i=l-1;i>=0;i--) {
      Node cur = nl.item(i);
      p.insertBefore(nl.item(i),top);
      top = cur;
    }
    p.removeChild(e);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(20);
    sb.append(mIsLocal?"local:":"external:");
    sb.append(mLink);
    return sb.toString();
  }
}
