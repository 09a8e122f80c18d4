package oracle.xdo.generator.pptmht;

/**
 * Escapes text for the HTML of a slide.
 */
public class HTMLEscape
{
  /**
   * Replaces &amp;, &lt;, &gt; and &quot; with entities; with keepSpaces, a space that follows
   * another space becomes &amp;nbsp; so that HTML does not collapse it.
   */
  public static String escape(String s, boolean keepSpaces)
  {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case ' ':
          // The first space of a run stays a plain space. With keepSpaces, three spaces give "
          // &nbsp;&nbsp;".
          sb.append(keepSpaces && i > 0 && s.charAt(i - 1) == ' ' ? "&nbsp;" : " ");
          break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
