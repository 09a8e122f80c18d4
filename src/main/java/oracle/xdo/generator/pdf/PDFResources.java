package oracle.xdo.generator.pdf;

import java.util.Hashtable;
import java.util.Enumeration;

/** A resource dictionary: fonts, XObjects, graphic states and patterns by name. */
public class PDFResources extends PDFDict
{
  /**
   * Each table maps a resource name to its "objNo genNo R" reference. A second entry with the same
   * name replaces the first.
   */
  private Hashtable mFonts = new Hashtable();
  private Hashtable mXObjects = new Hashtable();
  private Hashtable mExtGStates = new Hashtable();
  private Hashtable mPatterns = new Hashtable();
  private Hashtable mShadings = new Hashtable();

  public PDFResources(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  /**
   * Fonts are keyed by display name, so two fonts with one display name share a single entry.
   */
  public void addFont(PDFFont font) { mFonts.put(font.getFontDisplayName(), ref(font)); }

  /** @param id "objNo genNo " of the XObject, @param name its name with the slash */
  public void addXObject(String id, String name) { if(name != null) mXObjects.put(name, id + "R"); }

  public void addExtGState(PDFExtGState state) { mExtGStates.put(state.getName(), ref(state)); }

  public void addPattern(PDFPattern pattern) { mPatterns.put(pattern.getName(), ref(pattern)); }

  /** @param id "objNo genNo " of the shading, @param name its name with the slash */
  public void addShading(String id, String name) { mShadings.put(name, id + "R"); }

  private static String dict(String key, Hashtable h)
  {
    // An empty category is left out entirely rather than written as an empty dictionary.
    if(h.isEmpty()) return "";
    StringBuffer sb = new StringBuffer(key + "<<");
    // Hashtable order is not fixed, so entry order in the output can vary between runs.
    for(Enumeration e = h.keys(); e.hasMoreElements();)
    {
      String k = (String)e.nextElement();
      sb.append(k + " " + h.get(k));
    }
    return sb.append(">>").toString();
  }

  String getEntries()
  {
    return "/ProcSet[/PDF/Text/ImageB/ImageC/ImageI]" + dict("/Font", mFonts)
           + dict("/XObject", mXObjects) + dict("/ExtGState", mExtGStates) + dict("/Pattern", mPatterns) + dict("/Shading", mShadings);
  }
}
