/*
 * Describes an image placed in the box x, y, w, h, taken either from raw bytes or from a URI and
 * tagged with a uid; an optional transform command string can be attached.
 */
package oracle.xdo.svg;

public class PDFSVGImage extends PDFCommandString 
{
  protected double _x;
  protected double _y;
  protected double _w;
  protected double _h;
  /**
   * Each constructor sets only one of _data and _uri and leaves the other null; toString checks
   * _data first.
   */
  protected byte[] _data;
  protected String _uri;
  protected String _transformCmd;
  protected String _uid;

  /**
   * Creates a new PDFSVGImage object from image data.
   */
  public PDFSVGImage(double x, double y, double w, double h, 
                     byte[] data, String uid)
  {
    super(TYPE_IMAGE_COMMAND);
    _x = x;
    _y = y;
    _w = w;
    _h = h;
    _data = data;
    _uid = uid;
  }

  /**
   * Creates a new PDFSVGImage object from an image URI.
   */
  public PDFSVGImage(double x, double y, double w, double h, String uri,
                     String uid)
  {
    super(TYPE_IMAGE_COMMAND);
    _x = x;
    _y = y;
    _w = w;
    _h = h;
    _uri = uri;
    _uid = uid;    
  }

  public final double getX()
  {
    return _x;
  }

  public final double getY()
  {
    return _y;
  }

  public final double getW()
  {
    return _w;
  }

  public final double getH()
  {
    return _h;
  }

  public byte[] getData()
  {
    return _data;
  }

  public String getUid()
  {
    return _uid;
  }

  public final String getUri()
  {
    return _uri;
  }

  public void setTransform(String cmd)
  {
    _transformCmd = cmd;
  }

  public String getTransform()
  {
    return _transformCmd;
  }

  /**
   * The values run together with no separators: x 1, y 2, w 3, h 4 with 10 bytes gives
   * "x:1.0y:2.0w:3.0h:4.0data size:10". When neither source is set, only the box is shown.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(80);
    sb.append("x:").append(_x)
      .append("y:").append(_y)
      .append("w:").append(_w)
      .append("h:").append(_h);
    if (_data != null)
      sb.append("data size:").append(_data.length);
    else if (_uri != null)
      sb.append("uri:").append(_uri);
    return sb.toString();
  }
}
