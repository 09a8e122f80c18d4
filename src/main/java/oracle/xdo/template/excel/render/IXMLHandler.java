package oracle.xdo.template.excel.render;

/// IXMLHandler interface defines what is an expected to register
///  any XML handler with the XML parser
///
/// The interface should be the callback handler to the parseing engine

public interface IXMLHandler
{
  /**
   * The level is the element's nesting depth, so a handler can act only at the depth it expects.
   */
  public boolean interestedStartElement(final String name, final int level);
  public boolean interestedEndElement(final String name, final int level);
  public boolean interestedChars(final String name, final int level);

  public void startElement(final String name, final org.xml.sax.AttributeList atts);
  public void endElement(final String name);
  public void characters(final String chars);
  /**
   * Called before parsing so the handler can reach the shared workbook state and the output
   * writer.
   */
  public void setContext(BookDataParser p, BookDataWriter w);
}
