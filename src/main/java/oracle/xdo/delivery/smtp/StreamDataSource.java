/*
 * Wraps a fixed byte array and content type as a JavaBeans Activation DataSource for a mail part.
 * It keeps the caller's array without copying it, so later changes to that array show in the data.
 */
package oracle.xdo.delivery.smtp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A read-only data source over the bytes of a message part.
 */
public class StreamDataSource implements DataSource
{
  private final byte[] mData;
  private final String mContentType;

  public StreamDataSource(byte[] data, String contentType)
  {
    mData = data;
    mContentType = contentType;
  }

  public String getContentType()
  {
    return mContentType;
  }

  /**
   * Returns a new stream each time, so the part can be read more than once, each time from the
   * first byte.
   */
  public InputStream getInputStream()
  {
    return new ByteArrayInputStream(mData);
  }

  public String getName()
  {
    return "dummy";
  }

  /**
   * Writing is refused, so the part can only be read.
   */
  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException("StreamDataSource is read-only");
  }
}
