/*
 * Wraps one zip entry of a package and hands out either its raw stream or a StAX reader over that
 * stream, with at most one of each open at a time. Both getters go through close first, so asking
 * for a new stream ends the previous one, and close can be called any number of times.
 */
package oracle.xdo.common.ooxml;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;

/**
 * One part (zip entry) of an Open Packaging package, read as a stream or with StAX.
 */
public class Part
{
  private ZipFile mZip;
  private ZipEntry mEntry;
  private InputStream mIn = null;
  private XMLStreamReader mReader = null;

  public Part(ZipFile zip, ZipEntry entry)
  {
    mZip = zip;
    mEntry = entry;
  }

  public String getName()
  {
    return mEntry.getName();
  }

  public InputStream getInputStream() throws IOException
  {
    // Any stream or reader handed out earlier is closed here, so a caller must stop using it once
    // a new one is requested.
    close();
    mIn = mZip.getInputStream(mEntry);
    return mIn;
  }

  public XMLStreamReader getXMLStreamReader() throws IOException, XMLStreamException
  {
    XMLInputFactory f = XMLInputFactory.newInstance();
    // With DTD support off, the reader does not process DOCTYPE declarations in the part.
    f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
    mReader = f.createXMLStreamReader(getInputStream());
    return mReader;
  }

  public void close()
  {
    try {
      // The reader is closed before the stream because closing an XMLStreamReader does not close
      // the stream under it.
      if (mReader != null) mReader.close();
      if (mIn != null) mIn.close();
    } catch (Exception e) {
      Logger.log(e);
    }
    // The fields are cleared even when a close threw, so a later close does not try again.
    mReader = null;
    mIn = null;
  }
}
