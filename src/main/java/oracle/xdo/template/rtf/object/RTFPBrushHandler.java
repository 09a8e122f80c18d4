/*
 * Handler for PBrush objects that produces no node, so RTFObject always falls back to the object's
 * stored pictures.
 */
package oracle.xdo.template.rtf.object;

import java.io.IOException;
import java.io.InputStream;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class RTFPBrushHandler extends RTFObjectHandler {

  public Node transformObject(XMLDocument doc, Node root, Node ctx, InputStream objStream, float wPoints, float hPoints) throws IOException {
    return null;
  }
}
