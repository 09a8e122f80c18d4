/*
 * Escapes &, <, >, double and single quotes as entities, and drops control characters below 0x20
 * other than tab, newline and carriage return; null gives an empty string.
 */
package oracle.xdo.generator.util;

/**
 * Escapes text for XML content and attribute values.
 */
public class XMLEscape
{
  public static String escape(String s)
  {
    if (s == null)
      return "";
    StringBuffer sb = null;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      String r = null;
      switch (c)
      {
        case '&': r = "&amp;"; break;
        case '<': r = "&lt;"; break;
        case '>': r = "&gt;"; break;
        case '"': r = "&quot;"; break;
        case '\'': r = "&apos;"; break;
        default:
          // characters XML does not allow are left out
          if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
            r = "";
      }
      // The buffer starts at the first changed character, seeded with the prefix, so input needing
      // no change returns the same String.
      if (r != null && sb == null)
        sb = new StringBuffer(s.substring(0, i));
      if (sb != null)
      {
        if (r != null)
          sb.append(r);
        else
          sb.append(c);
      }
    }
    return sb == null ? s : sb.toString();
  }
}
