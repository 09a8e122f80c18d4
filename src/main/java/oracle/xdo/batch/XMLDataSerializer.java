package oracle.xdo.batch;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.xml.sax.AttributeList;

/**
 * Writes the data section of a batch file, SAX event by SAX event, to its own XML file (UTF-8).
 * Character data comes already escaped by the caller.
 */
public class XMLDataSerializer
{
  private Writer mWriter;

  public XMLDataSerializer(String fileName) throws IOException
  {
    mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));
    // The declaration must come first and matches the UTF-8 encoding of the writer.
    mWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
  }

  public void serializeStartElement(String name, AttributeList atts) throws IOException
  {
    mWriter.write('<');
    mWriter.write(name);
    for (int i = 0; atts != null && i < atts.getLength(); i++)
    {
      mWriter.write(' ');
      mWriter.write(atts.getName(i));
      mWriter.write("=\"");
      String v = atts.getValue(i);
      // Attribute values are escaped here, unlike character data, which the caller escapes; a null
      // value would throw a NullPointerException.
      mWriter.write(new BatchUtil().substituteChars(v.toCharArray(), 0, v.length()));
      mWriter.write('"');
    }
    mWriter.write('>');
  }

  public void serializeEndElement(String name) throws IOException
  {
    mWriter.write("</");
    mWriter.write(name);
    mWriter.write('>');
  }

  public void serializeCData(String text) throws IOException
  {
    if (text != null)
      mWriter.write(text);
  }

  public void close()
  {
    try
    {
      // Closing also flushes the buffered output to the file.
      mWriter.close();
    }
    catch (IOException e)
    {
      // nothing more can be written
    }
  }
}
