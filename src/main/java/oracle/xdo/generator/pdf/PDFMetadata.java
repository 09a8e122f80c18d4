/*
 * Builds an XMP packet that carries the document title as dc:title. It then writes the packet
 * through PDFStream.output as an uncompressed stream of type Metadata/XML.
 */
package oracle.xdo.generator.pdf;

/** An XMP metadata stream holding the document title. */
public class PDFMetadata extends PDFStream
{
  private String mTitle;

  public PDFMetadata(int objNo, int genNo)
  {
    super(objNo, genNo, 0);
  }

  public void setDocumentTitle(String title) { mTitle = title; }

  public long output(java.io.OutputStream out) throws java.io.IOException
  {
    // & is escaped before <, so the &lt; added for < is not escaped a second time; a null title
    // gives an empty dc:title.
    String t = mTitle == null ? "" : mTitle.replace("&", "&amp;").replace("<", "&lt;");
    append("<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
           + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\""
           + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">"
           + t + "</rdf:li></rdf:Alt></dc:title></rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>");
    // Turns compression off for this object whatever was set earlier, so the packet is written as
    // plain bytes.
    doCompress(false);
    setAdditionalEntries("/Type/Metadata/Subtype/XML");
    return super.output(out);
  }
}
