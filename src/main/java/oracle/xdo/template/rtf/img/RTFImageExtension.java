package oracle.xdo.template.rtf.img;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * A plug-in, named in a picture's description as "extension(class):code", that draws the
 * picture at run time.
 */
public interface RTFImageExtension
{
  /** the content type of what getXMLCode and renderImage give, e.g. "image/svg+xml" */
  String getContentType(Hashtable ctx, String code, float width, float height);

  /** the XSL code placed in the template for the picture */
  String getXMLCode(Hashtable ctx, String code, float width, float height);

  /** the picture for the data node, base64 encoded */
  String renderImage(Hashtable ctx, Node node, float width, float height);
}
