package oracle.xdo.template.pdf.object;

import java.util.StringTokenizer;

/**
 * A node of the page tree (/Type /Pages), edited in its text.
 */
public class Pages extends Page
{
  protected Pages(String obj)
  {
    super(obj);
  }

  /**
   * A new page tree node.
   * @param objHeader "n g obj"
   * @param kids the array of its kids' references
   */
  public Pages(String objHeader, String kids, String count)
  {
    // For example, ("3 0 obj", "[ 4 0 R ]", "1") gives "3 0 obj", then "<< /Type /Pages /Kids [ 4
    // 0 R ] /Count 1 >>", then "endobj", each line ending in CR LF.
    super(objHeader + "\r\n<< /Type /Pages /Kids " + kids + " /Count " + count
          + " >>\r\nendobj\r\n");
  }

  public static Object createInstance(String pagesObject)
  {
    return new Pages(pagesObject);
  }

  public String getCount()
  {
    String c = getEntry(mObj, "/Count");
    // A missing /Count counts as 0, so adding kids to a new node starts from zero.
    return c == null ? "0" : c.trim();
  }

  public void setCount(String count) { setEntry(mObj, "/Count", count); }

  public String getKids() { return getEntry(mObj, "/Kids"); }

  /**
   * Adds the root node of another page tree as a kid.
   * @param kidRef reference to the kid, "n g R"
   * @param kidObject text of the kid, whose /Count is added to this node's
   */
  public void addKid(String kidRef, String kidObject)
  {
    insertKid(kidRef, null);
    String c = ((Pages)createInstance(kidObject)).getCount();
    setCount(Integer.toString(Integer.parseInt(getCount()) + Integer.parseInt(c)));
  }

  /**
   * Adds the kid "kidKey gen R" before the kid referred to by beforeRef (at the end if there is
   * no such kid), and count pages to /Count.
   */
  public void addKid(Integer kidKey, Integer gen, int count, String beforeRef)
  {
    insertKid(kidKey + " " + gen + " R", beforeRef);
    setCount(Integer.toString(Integer.parseInt(getCount()) + count));
  }

  private void insertKid(String ref, String beforeRef)
  {
    String kids = getKids();
    // Only the text between the first '[' and the last ']' is read; without /Kids a new array is
    // built.
    String inner = kids == null ? "" : kids.substring(kids.indexOf('[') + 1, kids.lastIndexOf(']'));
    StringBuffer sb = new StringBuffer("[");
    boolean done = false;
    for (StringTokenizer t = new StringTokenizer(inner); t.hasMoreTokens(); )
    {
      // Kids are read three tokens at a time as "n g R", so the array must hold only references.
      String r = t.nextToken() + " " + t.nextToken() + " " + t.nextToken();
      // beforeRef is trimmed and then matched against "n g R" written with single spaces.
      if (!done && beforeRef != null && r.equals(beforeRef.trim()))
      {
        sb.append(' ').append(ref);
        done = true;
      }
      sb.append(' ').append(r);
    }
    if (!done)
      sb.append(' ').append(ref);
    setEntry(mObj, "/Kids", sb.append(" ]").toString());
  }

  /** Removes the kid with this object number; /Count is one page less. */
  public void deleteKid(Integer kidKey)
  {
    String kids = getKids();
    StringBuffer sb = new StringBuffer("[");
    StringTokenizer t = new StringTokenizer(kids.substring(kids.indexOf('[') + 1, kids.lastIndexOf(']')));
    while (t.hasMoreTokens())
    {
      String n = t.nextToken(), g = t.nextToken();
      t.nextToken();
      // Only the object number is compared, so a kid is removed whatever its generation.
      if (!n.equals(kidKey.toString()))
        sb.append(' ').append(n).append(' ').append(g).append(" R");
    }
    setEntry(mObj, "/Kids", sb.append(" ]").toString());
    // /Count falls by one, as for a single page.
    setCount(Integer.toString(Integer.parseInt(getCount()) - 1));
  }
}
