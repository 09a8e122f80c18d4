package oracle.xdo.template.eftin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.XDOException;
import oracle.xdo.t2xml.parser.Schema2XMLBuilder;
import oracle.xdo.template.RTFProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads text files with an inbound eText template: an RTF document whose tables describe the
 * file. A setup table holds "&lt;KEY&gt;" / value rows (TEMPLATE TYPE INBOUND_DELIMITER_BASED
 * or INBOUND_FIXED_POSITION_BASED, FIELD SEPARATORS, RECORD TERMINATOR, ROOT ELEMENT ...); each
 * record table starts with "&lt;NEW RECORD&gt;" / name and "&lt;RECORD ID&gt;" / the value that
 * starts such a line in the file, then a row of column titles (&lt;POSITION&gt; &lt;LENGTH&gt;
 * &lt;FORMAT&gt; &lt;DATA&gt; ...) and one row per field, DATA naming the field's element.
 * "&lt;LEVEL&gt;" and "&lt;END LEVEL&gt;" rows group records. The template is read as the RTF
 * processor turns it into XSL-FO; its tables give the schema (RTF2SchemaParser) and a stylesheet
 * that turns the intermediate XML into the output.
 */
public class RTF2EFTINParser implements EFTINTextTokenTypes
{
  /**
   * The tables are read from the XSL-FO that the RTF processor writes.
   */
  private static final String FO = "http://www.w3.org/1999/XSL/Format";

  /** The template's tables: rows of cell texts. */
  static Vector readTables(InputStream rtf) throws XDOException
  {
    try
    {
      // The whole FO is buffered in memory before it is parsed.
      ByteArrayOutputStream fo = new ByteArrayOutputStream();
      RTFProcessor p = new RTFProcessor(rtf);
      p.setOutput(fo);
      p.process();
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // This is needed for getElementsByTagNameNS to match the fo elements.
      f.setNamespaceAware(true);
      Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(fo.toByteArray()));
      Vector tables = new Vector();
      NodeList tl = doc.getElementsByTagNameNS(FO, "table");
      for (int t = 0; t < tl.getLength(); t++)
      {
        Vector rows = new Vector();
        // getElementsByTagNameNS searches all descendants, so the rows of a nested table also
        // count among the outer table's rows.
        NodeList rl = ((Element)tl.item(t)).getElementsByTagNameNS(FO, "table-row");
        for (int r = 0; r < rl.getLength(); r++)
        {
          Vector cells = new Vector();
          NodeList cl = ((Element)rl.item(r)).getElementsByTagNameNS(FO, "table-cell");
          for (int c = 0; c < cl.getLength(); c++)
            cells.addElement(cl.item(c).getTextContent().replace('\u00a0', ' ').trim());
          rows.addElement(cells);
        }
        tables.addElement(rows);
      }
      return tables;
    }
    catch (XDOException e)
    {
      // An XDOException is rethrown as it is so it is not wrapped twice.
      throw e;
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }

  public void buildXSDFile(InputStream template, OutputStream xsd) throws XDOException
  {
    RTF2SchemaParser sp = new RTF2SchemaParser();
    sp.parse(readTables(template));
    sp.write(xsd);
  }

  /**
   * The stylesheet copies the intermediate XML under the root element, leaving out empty
   * elements and the spaces around values.
   */
  public void buildXSLFile(InputStream template, OutputStream xsl) throws XDOException
  {
    RTF2SchemaParser sp = new RTF2SchemaParser();
    sp.parse(readTables(template));
    // Uses the same "DATA" default as RTF2SchemaParser.write, and the two must agree.
    String root = sp.getSettings().containsKey(ROOT_ELEMENT)
      ? RTF2SchemaParser.name((String)sp.getSettings().get(ROOT_ELEMENT)) : "DATA";
    PrintWriter w = new PrintWriter(new OutputStreamWriter(xsl, java.nio.charset.StandardCharsets.UTF_8));
    // Priority 1 lets /ROOT win over the predicate template, which has the same default priority
    // of 0.5. Elements whose text is only whitespace hit the empty template and are dropped.
    w.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      + "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:output method=\"xml\" indent=\"yes\"/>"
      + "<xsl:template match=\"/ROOT\" priority=\"1\"><" + root + "><xsl:apply-templates select=\"*\"/></" + root + "></xsl:template>"
      + "<xsl:template match=\"*[normalize-space(.) != '']\"><xsl:copy><xsl:apply-templates select=\"*\"/>"
      + "<xsl:if test=\"not(*)\"><xsl:value-of select=\"normalize-space(.)\"/></xsl:if></xsl:copy></xsl:template>"
      + "<xsl:template match=\"*\"/></xsl:stylesheet>");
    // The writer is flushed but not closed, so the caller keeps the stream.
    w.flush();
  }

  /** The setup values kept in the schema's annotation. */
  static Hashtable readSettings(byte[] schema) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    NodeList l = f.newDocumentBuilder().parse(new ByteArrayInputStream(schema)).getElementsByTagNameNS(T2XML_NS, "setting");
    Hashtable settings = new Hashtable();
    for (int i = 0; i < l.getLength(); i++)
    {
      Element e = (Element)l.item(i);
      String value = e.getAttribute("value");
      // Separators written as backslash n, r or t become the control characters again; other
      // settings stay as written.
      if (RECORD_TERMINATOR.equals(e.getAttribute("name")) || FIELD_SEPARATORS.equals(e.getAttribute("name")))
        value = value.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
      settings.put(e.getAttribute("name"), value);
    }
    // Without this setting, records end at line feeds.
    if (!settings.containsKey(RECORD_TERMINATOR))
      settings.put(RECORD_TERMINATOR, "\n");
    return settings;
  }

  /** Reads the text file against the schema into the intermediate XML. */
  public void buildInitialXMLInstance(InputStream schema, InputStream txt, OutputStream xml) throws IOException
  {
    // The schema is read twice, by the builder and by readSettings, so it is buffered.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    byte[] b = new byte[4096];
    int n;
    while ((n = schema.read(b)) > 0)
      buf.write(b, 0, n);
    Schema2XMLBuilder builder = new Schema2XMLBuilder(txt, new ByteArrayInputStream(buf.toByteArray()), xml);
    try
    {
      builder.setGlobalSettings(readSettings(buf.toByteArray()));
    }
    catch (Exception e)
    {
      // The exception is wrapped so the method keeps its IOException signature.
      throw new IOException(e);
    }
    builder.process();
    // The output is flushed, not closed.
    xml.flush();
  }

  /** Applies the stylesheet to the intermediate XML. */
  public void buildFinalXMLInstance(InputStream xml, InputStream xsl, OutputStream out) throws XDOException
  {
    try
    {
      // The stylesheet is the one buildXSLFile writes.
      TransformerFactory.newInstance().newTransformer(new StreamSource(xsl))
        .transform(new StreamSource(xml), new StreamResult(out));
      out.flush();
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }
}
