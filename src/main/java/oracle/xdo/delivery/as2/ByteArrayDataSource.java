/*
 * Serves a byte array under a fixed content type as a JavaBeans Activation Framework data source,
 * so MIME data already in memory can be parsed without a file.
 */
package oracle.xdo.delivery.as2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import oracle.xdo.delivery.DeliveryException;

public class ByteArrayDataSource implements DataSource
{
  private byte[] data;
  private String mContentType;
  private ByteArrayOutputStream mOut;

  public ByteArrayDataSource(byte[] mData,
                             String pContentType) throws DeliveryException
  {
    // The array is kept, not copied, so later changes the caller makes show up in every stream.
    data = mData;
    mContentType = pContentType;
  }

  @Override
  public InputStream getInputStream() throws IOException
  {
    // Each call returns a new stream over the same array, so every read starts at the first byte.
    return new ByteArrayInputStream(data);
  }

  @Override
  public OutputStream getOutputStream() throws IOException
  {
    mOut = new ByteArrayOutputStream();
    return mOut;
  }

  /* returns the ContentType property passed to
        *  the constructor of this DataSource.
     */
  @Override
  public String getContentType()
  {
    return mContentType;
  }

  /* returns a fixed name. */
  @Override
  public String getName()
  {
    return "dummy";
  }
}
