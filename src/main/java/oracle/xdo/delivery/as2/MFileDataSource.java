/*
 * Lets a file be read as MIME data under a content-type header supplied by the caller, which is
 * used in place of any multipart type the file type map reports.
 */
package oracle.xdo.delivery.as2;

import java.io.File;

import javax.activation.FileDataSource;

public class MFileDataSource extends FileDataSource
{
  public static final String RCS_ID =
      "$Header: /vob/tmp/xdo/src/oracle/xdo/delivery/as2/MFileDataSource.java,v 1.4 2007/08/08 21:45:54 usertwo Exp $";

  private String contentTypeHeader;

  public MFileDataSource(File file)
  {
    super(file);
  }

  public MFileDataSource(String name)
  {
    super(name);
  }

  public void setContentType(String contentTypeHeader)
  {
    this.contentTypeHeader = contentTypeHeader;
  }

  @Override
  public String getContentType()
  {
    String s = super.getContentType();

    // Until setContentType is called, a multipart file reports a null type.
    if (s.startsWith("multipart"))
      return contentTypeHeader;
    else
      return s;
  }
}
