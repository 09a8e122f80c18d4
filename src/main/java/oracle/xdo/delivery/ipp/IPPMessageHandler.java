/*
 * Both directions use one layout: version, operation or status code, request id, then for each
 * attribute a one-byte value tag, a name and a value that each carry a two-byte length, with a
 * group tag byte whenever the attribute set changes and an end tag last. Nothing after the end tag
 * is read or written, so any document data that follows is left to the caller.
 */
package oracle.xdo.delivery.ipp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IPP binary encoding (RFC 8010): writes requests and reads responses.
 */
public class IPPMessageHandler implements IPPConstants
{
  private IPPMessageHandler()
  {
  }

  /** Writes the request header and attributes up to the end-of-attributes tag. */
  public static void writeMessage(IPPRequest pReq, OutputStream pOut) throws IOException
  {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeShort(pReq.getVersion());
    out.writeShort(pReq.getOperationId());
    out.writeInt(pReq.getRequestId());
    int group = -1;
    String prev = null;
    for (int i = 0; i < pReq.getAttributes().size(); i++)
    {
      IPPAttribute a = (IPPAttribute) pReq.getAttributes().elementAt(i);
      // A change of attribute set id writes its group tag and resets prev, so the first attribute
      // of each group always carries its name.
      if (a.getAttributeSetId() != group)
      {
        out.writeByte(group = a.getAttributeSetId());
        prev = null;
      }
      out.writeByte(a.getValueTag());
      // a further value of the same attribute has an empty name
      writeBytes(out, a.getName().equals(prev) ? new byte[0] : a.getName().getBytes("UTF-8"));
      prev = a.getName();
      writeBytes(out, encodeValue(a));
    }
    out.writeByte(TAG_END_OF_ATTRIBUTES);
    out.flush();
  }

  /** Reads a message (normally a response) up to the end-of-attributes tag. */
  public static IPPMessage generateIPPMessage(InputStream pIn) throws IOException
  {
    DataInputStream in = new DataInputStream(pIn);
    int version = in.readUnsignedShort();
    IPPMessage msg = new IPPMessage(in.readUnsignedShort(), in.readInt());
    msg.setVersion(version);
    int group = 0;
    String name = null;
    int tag;
    while ((tag = in.readUnsignedByte()) != TAG_END_OF_ATTRIBUTES)
    {
      // Tags below 0x10 are group delimiters, so they only switch the group id for the attributes
      // that follow.
      if (tag < 0x10)
      {
        group = tag;
        continue;
      }
      byte[] n = readBytes(in);
      // An empty name keeps the previous name, so an additional value becomes a further attribute
      // of the same name.
      if (n.length > 0)
        name = new String(n, "UTF-8");
      IPPAttribute a = new IPPAttribute(tag, name, null, group);
      decodeValue(a, readBytes(in));
      msg.addAttribute(a);
    }
    return msg;
  }

  private static byte[] encodeValue(IPPAttribute a) throws IOException
  {
    int tag = a.getValueTag();
    Object v = a.getValue();
    // A byte[] value is written as it is, whatever the tag.
    if (v instanceof byte[])
      return (byte[]) v;
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bout);
    if (tag < 0x20)
      ; // out-of-band values have no bytes
    else if (tag == TAG_INTEGER || tag == TAG_ENUM)
      out.writeInt(Integer.parseInt(v.toString().trim()));
    else if (tag == TAG_BOOLEAN)
      out.writeByte(Boolean.valueOf(v.toString()).booleanValue() ? 1 : 0);
    else if (tag == TAG_TEXT_WITH_LANGUAGE || tag == TAG_NAME_WITH_LANGUAGE)
    {
      // The language and the text each get their own two-byte length inside the value.
      writeBytes(out, a.getLanguage().getBytes("UTF-8"));
      writeBytes(out, v.toString().getBytes("UTF-8"));
    }
    else
      out.write(v.toString().getBytes("UTF-8"));
    return bout.toByteArray();
  }

  private static void decodeValue(IPPAttribute a, byte[] b) throws IOException
  {
    int tag = a.getValueTag();
    DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(b));
    if (tag < 0x20)
      a.setValue(null);
    else if ((tag == TAG_INTEGER || tag == TAG_ENUM) && b.length == 4)
      a.setValue(new Integer(in.readInt()));
    else if (tag == TAG_BOOLEAN && b.length == 1)
      a.setValue(Boolean.valueOf(b[0] != 0));
    else if (tag == TAG_TEXT_WITH_LANGUAGE || tag == TAG_NAME_WITH_LANGUAGE)
    {
      a.setLangauge(new String(readBytes(in), "UTF-8"));
      a.setValue(new String(readBytes(in), "UTF-8"));
    }
    else if (tag >= TAG_TEXT_WITHOUT_LANGUAGE && tag <= TAG_MIME_MEDIA_TYPE)
      a.setValue(new String(b, "UTF-8"));
    else
      a.setValue(b);
  }

  private static void writeBytes(DataOutputStream out, byte[] b) throws IOException
  {
    // The length is written as a two-byte prefix before the bytes.
    out.writeShort(b.length);
    out.write(b);
  }

  private static byte[] readBytes(DataInputStream in) throws IOException
  {
    byte[] b = new byte[in.readUnsignedShort()];
    in.readFully(b);
    return b;
  }
}
