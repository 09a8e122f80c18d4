/*
 * Flattens each page's form widgets through one shared object storage. For every page with
 * /Annots, visible widgets that have both an appearance form and a rectangle get a drawing command
 * that maps the form's box onto the rectangle. Those commands go into one new content stream
 * appended to the page, and the forms are registered as named XObjects in the page's resources.
 * /AcroForm is removed from the catalog only after all pages are done.
 */
package oracle.xdo.template.pdf.convert;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * Makes a filled form flat: the normal appearance of each visible widget is drawn into its page,
 * the widgets leave the pages and the catalog loses its form.
 */
public class PDFConverter
{
  private PDFParser mParser;
  private PDFObjectDictionary mDic;
  private Hashtable mObjects;

  public PDFConverter(PDFParser parser)
  {
    mParser = parser;
    mDic = parser.getPDFObjectDictionary();
    mObjects = mDic.getObjectStorage();
  }

  public void convertToFlat() throws Exception
  {
    Vector pages = FormUtil.getPageKeys(mParser.getRootKey(), mObjects);
    for (int p = 0; p < pages.size(); p++)
    {
      Integer pageKey = (Integer)pages.elementAt(p);
      Page page = (Page)Page.createInstance((String)mObjects.get(pageKey), mObjects);
      if (page.getAnnots() == null)
        continue;
      Vector annots = FormUtil.getWidgetKeys(pageKey, mObjects);
      // Only entries that are not annotation objects are written back into /Annots, so every
      // widget leaves the page whether it is drawn or not.
      StringBuffer keep = new StringBuffer("[");
      StringBuffer draw = new StringBuffer();
      StringBuffer xobjects = new StringBuffer();
      for (int i = 0; i < annots.size(); i++)
      {
        Integer key = (Integer)annots.elementAt(i);
        String annot = (String)mObjects.get(key);
        if (!FormUtil.isAnnotationObject(annot))
        {
          keep.append(' ').append(key).append(" 0 R");
          continue;
        }
        int f = FormUtil.getAttrIndex("/F", annot);
        // Bit value 2 of /F is the annotation Hidden flag: /F 6 gives 6 & 2 = 2, so the widget is
        // skipped, and an absent or empty /F counts as 0.
        boolean hidden = f != -1 && (intOf(FormUtil.getInteger(f + 2, annot)) & 2) != 0;
        Integer ap = hidden ? null : FormUtil.getAPKey(annot, mObjects);
        String form = ap == null ? null : (String)mObjects.get(ap);
        String[] rect = FormUtil.getCoords(key, mObjects);
        if (form == null || rect == null)
          continue;
        int b = form.indexOf("/BBox");
        // Without a /BBox the rectangle itself serves as the box, which yields scale 1 and no
        // shift.
        String[] box = b == -1 ? rect : FormUtil.getRectangle(FormUtil.getArray(b + 5, form));
        float rx0 = Math.min(num(rect[0]), num(rect[2])), ry0 = Math.min(num(rect[1]), num(rect[3]));
        float bx0 = Math.min(num(box[0]), num(box[2])), by0 = Math.min(num(box[1]), num(box[3]));
        float bw = Math.abs(num(box[2]) - num(box[0])), bh = Math.abs(num(box[3]) - num(box[1]));
        // A zero-width or zero-height box keeps scale 1 instead of dividing by zero. Example: rect
        // [100 200 300 220] and BBox [0 0 100 10] give sx 2, sy 2 and a shift of 100 200, so "q
        // 2.0 0 0 2.0 100.0 200.0 cm /XDOFlat<key> Do Q".
        float sx = bw == 0 ? 1 : Math.abs(num(rect[2]) - num(rect[0])) / bw;
        float sy = bh == 0 ? 1 : Math.abs(num(rect[3]) - num(rect[1])) / bh;
        String name = "/XDOFlat" + key;
        draw.append("q " + sx + " 0 0 " + sy + " " + (rx0 - bx0 * sx) + " " + (ry0 - by0 * sy)
                    + " cm " + name + " Do Q\n");
        xobjects.append(' ').append(name).append(' ').append(ap).append(" 0 R");
        // Do needs a form XObject, so a stream dictionary lacking /Subtype gets /Type /XObject
        // /Subtype /Form inserted after its first "<<".
        if (form.indexOf("/Subtype") == -1)
        {
          int d = form.indexOf("<<");
          mObjects.put(ap, form.substring(0, d + 2) + " /Type /XObject /Subtype /Form" + form.substring(d + 2));
        }
      }
      page.setAnnots(keep.append(" ]").toString());
      if (draw.length() > 0)
      {
        FormUtil.reInitToPage(page, mDic);
        Integer contentKey = FormUtil.getNextObjectNo(mDic.getObjectNumbers());
        Contents contents = new Contents(contentKey + " 0 obj");
        contents.addContent(draw.toString());
        FormUtil.addNewObject(contents.toString(), mDic);
        page.addContent(contentKey + " 0 R");
      }
      // The page must be stored before addXObjects, which reads it back from storage and may add a
      // /Resources entry to it.
      mObjects.put(pageKey, page.toString());
      if (xobjects.length() > 0)
        addXObjects(pageKey, xobjects.toString());
    }
    FormUtil.dropDictionaryEntry(mParser.getRootKey(), "/AcroForm", mObjects);
  }

  /** Adds the named forms to the /XObject resources of the page. */
  private void addXObjects(Integer pageKey, String entries) throws Exception
  {
    Integer resKey = FormUtil.getResourceKey(pageKey, mDic);
    // A page without its own resources object gets a new empty dictionary, referenced from the
    // page right after its first "<<".
    if (resKey == null)
    {
      resKey = FormUtil.getNextObjectNo(mDic.getObjectNumbers());
      FormUtil.addNewObject(resKey + " 0 obj\r<< >>\rendobj\r", mDic);
      String page = (String)mObjects.get(pageKey);
      int d = page.indexOf("<<");
      mObjects.put(pageKey, page.substring(0, d + 2) + " /Resources " + resKey + " 0 R" + page.substring(d + 2));
    }
    String res = (String)mObjects.get(resKey);
    int x = res.indexOf("/XObject");
    String at = entries + " ";
    if (x == -1)
      at = " /XObject <<" + entries + " >> ";
    else if (FormUtil.getInteger(x + 8, res).length() > 0)
    {
      // the forms are in an object of their own
      resKey = new Integer(FormUtil.getInteger(x + 8, res));
      res = (String)mObjects.get(resKey);
      x = -1;
    }
    StringBuffer sb = new StringBuffer(res);
    sb.insert(res.indexOf("<<", x == -1 ? 0 : x) + 2, at);
    mObjects.put(resKey, sb.toString());
  }

  private static float num(String s)
  {
    return VersionUtil.parseFloat(s.trim());
  }

  /**
   * An empty integer text, as when /F has no number, counts as 0.
   */
  private static int intOf(String s)
  {
    return s.length() == 0 ? 0 : Integer.parseInt(s);
  }
}
