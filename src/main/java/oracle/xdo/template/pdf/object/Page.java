package oracle.xdo.template.pdf.object;

import java.util.Hashtable;

import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * A page object, edited in its text: its entries other than those changed here stay as they are.
 */
public class Page
{
  protected StringBuffer mObj;

  /**
   * The object's text, edited in place. Everything outside a changed value keeps its original text
   * and order.
   */
  protected Page(String obj)
  {
    mObj = new StringBuffer(obj);
  }

  /**
   * @param pageObject the text "n g obj << ... >> endobj" of a page
   * @param objects the object storage of the document
   */
  public static Object createInstance(String pageObject, Hashtable objects)
  {
    return new Page(pageObject);
  }

  public String getAnnots() { return getEntry(mObj, "/Annots"); }

  public String getContents() { return getEntry(mObj, "/Contents"); }

  public void setAnnots(String annots) { setEntry(mObj, "/Annots", annots); }

  public String getParent() { return getEntry(mObj, "/Parent"); }

  public void setParent(String parent) { setEntry(mObj, "/Parent", parent); }

  /** Sets the /Contents value (a reference or an array of references). */
  public void setContent(String contents) { setEntry(mObj, "/Contents", contents); }

  /** Adds a content stream reference after the others. */
  public void addContent(String ref) { addToContents(ref, false); }

  /** Adds a content stream reference before the others. */
  public void addContentToFirst(String ref) { addToContents(ref, true); }

  private void addToContents(String ref, boolean first)
  {
    String c = getContents();
    // /Contents may hold one reference or an array; either way the result is an array. For
    // example, "5 0 R" plus "9 0 R" gives "[ 5 0 R 9 0 R ]".
    if (c == null || c.trim().length() == 0)
      c = "[ " + ref + " ]";
    else if (c.trim().startsWith("["))
    {
      c = c.trim();
      // For an array, the new reference goes after '[' or before the final ']'. For example, "[5 0
      // R]" with first set gives "[ 9 0 R 5 0 R]".
      c = first ? "[ " + ref + " " + c.substring(1) : c.substring(0, c.length() - 1) + " " + ref + " ]";
    }
    else
      c = first ? "[ " + ref + " " + c + " ]" : "[ " + c + " " + ref + " ]";
    setContent(c);
  }

  public String toString() { return mObj.toString(); }

  private static int dictStart(CharSequence obj)
  {
    // The dictionary is the first "<<" after the first "obj"; without "obj" the search starts at
    // the beginning.
    int o = obj.toString().indexOf("obj");
    return obj.toString().indexOf("<<", o < 0 ? 0 : o);
  }

  /** [start, end) of the value of a top-level key of the object's dictionary, or null. */
  private static int[] find(CharSequence obj, String key)
  {
    int d = dictStart(obj);
    if (d < 0)
      return null;
    // The -2 steps back over the closing ">>", so the scan and any insertion stay inside the
    // dictionary.
    int end = PDFObjectTokenizer.getDictionaryEndIdx(d, obj.length(), obj) - 2;
    for (int i = d + 2; i < end; )
    {
      char ch = obj.charAt(i);
      if (ch != '/')
      {
        i++;
        continue;
      }
      int k = PDFObjectTokenizer.getNameEndIdx(i, end, obj);
      int v = k;
      while (v < end && obj.charAt(v) <= 0x20)
        v++;
      int ve = valueEnd(v, end, obj);
      // The key must equal the whole name token, so "/Contents" does not match "/ContentsX".
      if (key.equals(obj.subSequence(i, k).toString()))
        return new int[] { v, ve };
      // Each value is skipped as a whole, so names inside nested arrays or dictionaries are never
      // taken for top-level keys.
      i = ve;
    }
    return null;
  }

  private static int valueEnd(int v, int end, CharSequence s)
  {
    if (v >= end)
      return end;
    char ch = s.charAt(v);
    switch (ch)
    {
    case '/': return PDFObjectTokenizer.getNameEndIdx(v, end, s);
    case '(': return PDFObjectTokenizer.getStringEndIdx(v, end, s);
    case '[': return PDFObjectTokenizer.getArrayEndIdx(v, end, s);
    case '<':
      return v + 1 < end && s.charAt(v + 1) == '<'
        ? PDFObjectTokenizer.getDictionaryEndIdx(v, end, s)
        : PDFObjectTokenizer.getHexaStringEndIdx(v, end, s);
    default:
      // A number or an "n g R" reference is read as one value; any other start is handed to
      // getBooleanEndIdx.
      if (Character.isDigit(ch) || ch == '-' || ch == '+' || ch == '.')
        return PDFObjectTokenizer.getRefOrNumberEndIdx(v, end, s);
      return PDFObjectTokenizer.getBooleanEndIdx(v, end, s);
    }
  }

  /** The value text of a top-level entry, or null. */
  static String getEntry(StringBuffer obj, String key)
  {
    int[] r = find(obj, key);
    return r == null ? null : obj.substring(r[0], r[1]);
  }

  /** Replaces the value of an entry, or adds the entry at the end of the dictionary. */
  static void setEntry(StringBuffer obj, String key, String value)
  {
    int[] r = find(obj, key);
    if (r != null)
      obj.replace(r[0], r[1], value);
    else
    {
      int d = dictStart(obj);
      int e = PDFObjectTokenizer.getDictionaryEndIdx(d, obj.length(), obj) - 2;
      // The spaces around the new entry keep it from running into the last value or the ">>".
      obj.insert(e, " " + key + " " + value + " ");
    }
  }
}
