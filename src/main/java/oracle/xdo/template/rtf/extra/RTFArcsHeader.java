package oracle.xdo.template.rtf.extra;

import oracle.xdo.template.rtf.FOTransformable;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

/**
 * Collects the ARCS header text of a template and registers it as context data.
 */
public class RTFArcsHeader extends RTFProperty
  implements FOTransformable
{
  /** Control word of the ARCS header */
  public static final String CONTROLWORD = "oraclearcsheaderEX";


  protected StringBuffer  mArcsHeader;

  public RTFArcsHeader()
  {
    mArcsHeader = new StringBuffer(100);
  }


  public boolean parseText(String text)
  {
    mArcsHeader.append(text);
    return true;
  }



  /*
   * CONTEXT DATA PRODUCER
   */

  /**
   * Constructs the FO transformation.
   */
  public Node getTransformedFO( XMLDocument doc, Node newchild, Node fochild )
  {
    String    arcsHeader = mArcsHeader.toString().trim();

    // comment for developer.
    fochild.appendChild( new XMLComment("RTF Template: "+arcsHeader) );

    ContextPool.addContext(doc,
                           16,
                           arcsHeader);

    return fochild;
  }

}
