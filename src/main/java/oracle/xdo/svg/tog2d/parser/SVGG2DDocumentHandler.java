/*
 * Adapts SAX 1 document callbacks to SVG tag handlers that all draw through one G2DWriter. Each
 * start tag fetches a handler and pushes it, each end tag pops it, and character data goes to the
 * handler on top, so the stack mirrors the nesting of open elements.
 */
package oracle.xdo.svg.tog2d.parser;

import java.util.Stack;

import oracle.xdo.svg.tog2d.G2DWriter;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class SVGG2DDocumentHandler implements DocumentHandler
{
  G2DWriter mG2dWriter = null;
  Stack<SVGAbstractTagHandler> mStack = new Stack<SVGAbstractTagHandler>();

  public SVGG2DDocumentHandler(G2DWriter g2d)
  {
    super();
    mG2dWriter = g2d;
  }

  public void startElement(String name, AttributeList atts)
    throws SAXException
  {
    SVGAbstractTagHandler h = SVGAbstractTagHandler.createSVGTagHandler(name);
    h.startElement(mG2dWriter,atts);
    // The push comes after startElement returns, so an exception thrown there leaves the stack
    // unchanged.
    mStack.push(h);   
  }

  public void endElement(String name)
    throws SAXException
  {
   // Relies on the parser's balanced tags: the popped handler is the one pushed for this element's
   // start tag.
   SVGAbstractTagHandler h = mStack.pop();
   h.endElement(name); 
   
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
   SVGAbstractTagHandler h = mStack.peek();
   h.setText(ch,start,length);
    
  }

  public void startDocument()
    throws SAXException
  {
  }

  public void endDocument()
    throws SAXException
  {
  }

  public void ignorableWhitespace(char[] ch, int start, int length)
    throws SAXException
  {
  }

  public void processingInstruction(String target, String data)
    throws SAXException
  {
  }

  public void setDocumentLocator(Locator locator)
  {
  }
}
