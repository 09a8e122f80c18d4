/*
 * Helpers for slash-separated paths written without a leading slash: splitting off the parent or
 * the last step, building a relative route between two paths, and joining or splitting path steps.
 */
package oracle.xdo.template.mobile.dms.dataset;

public class XmlUtil {

  public XmlUtil() {
    super();
  }

  /**
   * Cuts at the last slash: "DATA_DS/G_1" gives "DATA_DS", and a path with no slash gives "".
   */
  public static String parent(final String xpath) {
    if (xpath.contains("/"))
      return xpath.substring(0, xpath.lastIndexOf("/"));
    return "";
  }

  /**
   * "DATA_DS/G_1/COUNTRY_REGION" gives "COUNTRY_REGION"; a path with no slash is returned
   * unchanged.
   */
  public static String element(final String xpath) {
    if (xpath.contains("/"))
      return xpath.substring(xpath.lastIndexOf("/") + 1);
    return xpath;
  }

  /**
   * Counts the leading steps the two paths share, then gives one ".." per remaining source step
   * followed by the remaining destination steps. From "DATA_DS/G_1/COUNTRY_REGION" to
   * "DATA_DS/G_1/G2/NAME", common is 2, which gives {"..","G2","NAME"}.
   */
  public static String[] relativePath(final String source,
                                      final String destination) {
    String[] sourceParts = source.split("/");
    String[] destParts = destination.split("/");

    int common;
    int slen = sourceParts.length;
    int dlen = destParts.length;
    int minLen = Math.min(slen, dlen);

    for (common = 0; common < minLen; common++) {
      if (!sourceParts[common].equals(destParts[common]))
        break;
    }

    // Equals (slen - common) ".." steps plus (dlen - common) destination steps.
    int pathLen = slen + dlen - 2 * common;
    String[] path = new String[pathLen];
    int i = 0;
    String up = "..";

    for (i = 0; i < slen - common; i++)
      path[i] = up;

    for (int j = common; j < dlen; j++)
      path[i++] = destParts[j];

    return path;
  }

  /**
   * Puts a slash after every element, including the last, so {"..","G2","NAME"} becomes
   * "../G2/NAME/" and an empty array becomes "".
   */
  public static String joinXPath(String[] elements) {
    String s = "";

    for (int i = 0; i < elements.length; i++)
      s = s.concat(elements[i].concat("/"));

    return s;
  }

  /**
   * String.split drops trailing empty strings, but a leading slash yields an empty first element.
   */
  public static String[] splitXPath(final String xpath) {
    return xpath.split("/");
  }

  /**
   * Prints sample results of parent, element and relativePath joined with joinXPath.
   */
  public static void main(String[] args) {
    String result = parent("DATA_DS");
    System.out.println(result);
    result = parent("DATA_DS/G_1");
    System.out.println(result);
    result = parent("DATA_DS/G_1/COUNTRY_REGION");
    System.out.println(result);
    result = element("DATA_DS/G_1/COUNTRY_REGION");
    System.out.println(result);

    String[] parts = null;

    parts = relativePath("DATA_DS/G_1", "DATA_DS/G_1/G2/NAME");
    System.out.println(joinXPath(parts));

    parts =
        relativePath("DATA_DS/G_1/COUNTRY_REGION", "DATA_DS/G_1/G2/NAME");
    System.out.println(joinXPath(parts));

  }

}
