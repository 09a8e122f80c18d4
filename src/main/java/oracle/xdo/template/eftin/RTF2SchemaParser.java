package oracle.xdo.template.eftin;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the annotated schema that the t2xml builder reads a text file with, from the tables of
 * an inbound eText template (see RTF2EFTINParser). Each level becomes an element holding its
 * records (t2xml:containing_records); each record an element (t2xml:container, with its record
 * ID as t2xml:container_def_id) whose fields are empty elements, with their position and length
 * in a fixed-position template. The setup values are kept in the schema's annotation.
 */
public class RTF2SchemaParser implements EFTINTextTokenTypes
{
  private Hashtable mSettings = new Hashtable();
  /** Lines of the schema body, built in template order. */
  private StringBuffer mBody = new StringBuffer();

  public Hashtable getSettings()
  {
    return mSettings;
  }

  /**
   * Escapes attribute values in double quotes. Line ends become character references so that
   * attribute normalisation doesn't turn them into spaces.
   */
  static String esc(String s)
  {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
  }

  /** An XML name from a template name: characters that can't stand in a name become '_'. */
  static String name(String s)
  {
    // Example: " 1st rec" becomes "_1st_rec", and an empty name becomes "_".
    StringBuffer sb = new StringBuffer(s.trim());
    for (int i = 0; i < sb.length(); i++)
      if (!Character.isLetterOrDigit(sb.charAt(i)) && "_-.".indexOf(sb.charAt(i)) < 0) sb.setCharAt(i, '_');
    if (sb.length() == 0 || !Character.isLetter(sb.charAt(0)) && sb.charAt(0) != '_') sb.insert(0, '_');
    return sb.toString();
  }

  /**
   * Reads the template's tables: a Vector of tables, each a Vector of rows, each a Vector of cell
   * texts. A two-cell row starting with "&lt;KEY&gt;" is a keyword row: NEW RECORD, RECORD ID,
   * LEVEL, END LEVEL, or a setting. In a record's table the first row of three cells or more
   * names the columns (&lt;POSITION&gt;, &lt;LENGTH&gt;, &lt;DATA&gt;, ...) and each later one is
   * a field, named by its DATA cell.
   */
  public void parse(Vector tables)
  {
    // per open level (the bottom entry is the root): its content and its record names
    Vector content = new Vector();
    // Names are comma separated in template order, for the enclosing level's
    // t2xml:containing_records.
    Vector names = new Vector();
    Vector levels = new Vector();
    content.addElement(new StringBuffer());
    names.addElement(new StringBuffer());
    String record = null, recordId = null;
    StringBuffer fields = null;
    for (int t = 0; t <= tables.size(); t++)
    {
      Vector rows = t < tables.size() ? (Vector)tables.elementAt(t) : new Vector();
      Hashtable columns = null;
      // One step past the last row, with cells null, closes the open record, so a record's fields
      // must share its table.
      for (int r = 0; r <= rows.size(); r++)
      {
        Vector cells = r < rows.size() ? (Vector)rows.elementAt(r) : null;
        // Only two-cell rows can be keyword rows; any other row gets an empty key.
        String key = cells != null && cells.size() == 2 ? ((String)cells.elementAt(0)).trim().toUpperCase() : "";
        String value = cells != null && cells.size() == 2 ? ((String)cells.elementAt(1)).trim() : "";
        // A record ends at the next NEW RECORD, LEVEL or END LEVEL row or at its table's end. A
        // RECORD ID row or a setting row doesn't end it. Any other bracketed key is kept as a
        // setting, and a later row with that key replaces it.
        boolean ends = cells == null || key.equals(NEW_RECORD) || key.equals(LEVEL) || key.equals(END_LEVEL);
        if (ends && record != null)
        {
          // the record is complete: it joins the innermost open level
          ((StringBuffer)content.lastElement()).append("<xs:element name=\"").append(record)
            .append("\" t2xml:container=\"true\" t2xml:container_def_id=\"").append(esc(recordId))
            .append("\" t2xml:container_type=\"").append(isFixed() ? "fixed" : "delimited")
            .append("\"><xs:complexType><xs:sequence>").append(fields).append("</xs:sequence></xs:complexType></xs:element>");
          ((StringBuffer)names.lastElement()).append(names.lastElement().toString().length() > 0 ? "," : "").append(record);
          record = null;
        }
        if (cells == null)
          break;
        if (key.equals(NEW_RECORD))
        {
          // The record ID is the record name until a RECORD ID row follows.
          record = recordId = name(value);
          fields = new StringBuffer();
          // The next row of three cells or more is read as the column titles.
          columns = null;
        }
        else if (key.equals(RECORD_ID))
          recordId = value;
        else if (key.equals(LEVEL))
        {
          levels.addElement(name(value));
          content.addElement(new StringBuffer());
          names.addElement(new StringBuffer());
        }
        else if (key.equals(END_LEVEL) && levels.size() > 0)
        {
          String level = (String)levels.remove(levels.size() - 1);
          StringBuffer inner = (StringBuffer)content.remove(content.size() - 1);
          StringBuffer innerNames = (StringBuffer)names.remove(names.size() - 1);
          ((StringBuffer)content.lastElement()).append("<xs:element name=\"").append(level)
            .append("\" t2xml:containing_records=\"").append(innerNames).append("\" t2xml:container_def_id=\"")
            .append(level).append("\"><xs:complexType><xs:sequence>").append(inner)
            .append("</xs:sequence></xs:complexType></xs:element>");
          ((StringBuffer)names.lastElement()).append(names.lastElement().toString().length() > 0 ? "," : "").append(level);
        }
        else if (key.startsWith("<"))
          mSettings.put(key, value);
        else if (cells.size() >= 3 && record != null)
        {
          // Column titles are matched upper case, so "<Data>" and "<DATA>" both work. The title
          // row adds no field.
          if (columns == null)
          {
            columns = new Hashtable();
            for (int c = 0; c < cells.size(); c++)
              columns.put(((String)cells.elementAt(c)).trim().toUpperCase(), new Integer(c));
            continue;
          }
          String data = cell(cells, columns, "<DATA>");
          // Rows without a DATA value, such as blank rows, add no field.
          if (data == null || data.length() == 0) continue;
          fields.append("<xs:element name=\"").append(name(data)).append('"');
          if (isFixed())
            fields.append(" t2xml:object_position=\"").append(cell(cells, columns, "<POSITION>"))
                  .append("\" t2xml:object_len=\"").append(cell(cells, columns, "<LENGTH>")).append('"');
          fields.append("/>");
        }
      }
    }
    // Only the root entry's content is written.
    mBody = (StringBuffer)content.firstElement();
  }

  private boolean isFixed()
  {
    String type = (String)mSettings.get(TEMPLATE_TYPE);
    // Any type containing FIXED, in any case, counts as fixed position; any other type, or none,
    // counts as delimited.
    return type != null && type.toUpperCase().indexOf("FIXED") >= 0;
  }

  private static String cell(Vector cells, Hashtable columns, String title)
  {
    Integer i = (Integer)columns.get(title);
    // Gives null when the title is missing or the row is shorter than the title row.
    return i == null || i.intValue() >= cells.size() ? null : ((String)cells.elementAt(i.intValue())).trim();
  }

  public void write(OutputStream out)
  {
    PrintWriter w = new PrintWriter(new OutputStreamWriter(out, java.nio.charset.StandardCharsets.UTF_8));
    w.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:t2xml=\""
            + T2XML_NS + "\"><xs:annotation><xs:appinfo>");
    // Hashtable order, so settings come out in no fixed order.
    java.util.Enumeration keys = mSettings.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      w.print("<t2xml:setting name=\"" + esc(key) + "\" value=\"" + esc((String)mSettings.get(key)) + "\"/>");
    }
    // Uses the same default as RTF2EFTINParser.buildXSLFile, and the two must agree.
    String root = mSettings.containsKey(ROOT_ELEMENT) ? name((String)mSettings.get(ROOT_ELEMENT)) : "DATA";
    w.print("</xs:appinfo></xs:annotation><xs:element name=\"" + root + "\"><xs:complexType><xs:sequence>");
    w.print(mBody);
    w.print("</xs:sequence></xs:complexType></xs:element></xs:schema>");
    w.flush();
  }
}
