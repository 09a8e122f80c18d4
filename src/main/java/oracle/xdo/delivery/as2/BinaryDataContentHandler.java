/*
 * Reads and writes binary MIME content for JavaBeans Activation. Reading copies the whole data
 * source into a byte array, and writing accepts a byte array, a stream or a string, so an AS2
 * payload passes through unchanged.
 */
package oracle.xdo.delivery.as2;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import oracle.xdo.delivery.DeliveryUtil;

/**
 * Content handler (named in AS2Util's mailcap) for binary MIME types such as
 * application/EDIFACT: the content is a byte array, written as it is.
 */
public class BinaryDataContentHandler implements DataContentHandler
{
  public DataFlavor[] getTransferDataFlavors()
  {
    // No transfer flavors are offered, so callers get the bytes through getContent rather than by
    // flavor.
    return new DataFlavor[0];
  }

  public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException
  {
    return getContent(ds);
  }

  public Object getContent(DataSource ds) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The whole content is held in memory before it is returned.
    DeliveryUtil.readWrite(ds.getInputStream(), out);
    return out.toByteArray();
  }

  public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException
  {
    // A String is written as ISO-8859-1, one byte per character. Any type other than byte[],
    // InputStream or String raises an IOException that names its class.
    if (obj instanceof byte[])
      os.write((byte[]) obj);
    else if (obj instanceof InputStream)
      DeliveryUtil.readWrite((InputStream) obj, os);
    else if (obj instanceof String)
      os.write(((String) obj).getBytes("ISO-8859-1"));
    else
      throw new IOException("Unsupported content for " + mimeType + " : " + obj.getClass().getName());
  }
}
