package oracle.xdo.template.pdf.duplicate;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;

/**
 * Copies a page of a form in its page tree. Copy i follows the page (copy 0 first) and its fields
 * are renamed "name_xdo_dup_i", each with its own appearance stream, so that they can be filled
 * apart from the fields of the page.
 */
public class PageDuplicate
{
  private PDFParser mParser;
  private PDFObjectDictionary mDic;
  private Hashtable mObjects;

  public PageDuplicate(PDFParser parser, FontController fontCtr)
  {
    mParser = parser;
    mDic = parser.getPDFObjectDictionary();
    mObjects = mDic.getObjectStorage();
  }

  public void cloneNewPage(Integer pageKey, Integer count) throws Exception
  {
    cloneNewPage(pageKey, count.intValue());
  }

  /** Adds count copies of the page right after it. */
  public void cloneNewPage(Integer pageKey, int count) throws Exception
  {
    String pageStr = (String)mObjects.get(pageKey);
    Page page = (Page)Page.createInstance(pageStr, mObjects);
    // /Parent looks like "12 0 R"; its first token is the parent's number.
    Integer parentKey = new Integer(new StringTokenizer(page.getParent()).nextToken());
    // the copies go before the kid that follows the page
    Vector kidKeys = FormUtil.getKidsObjNo((String)mObjects.get(parentKey));
    // beforeRef stays null when the page is the last kid, or when it is not among the kids.
    int at = kidKeys.indexOf(pageKey);
    String beforeRef = null;
    if (at >= 0 && at + 1 < kidKeys.size())
    {
      Integer next = (Integer)kidKeys.elementAt(at + 1);
      // The generation comes from the reuse numbers, which are kept at the same index as the
      // object numbers.
      beforeRef = next + " " + gen(next) + " R";
    }
    Vector widgets = page.getAnnots() == null ? new Vector() : FormUtil.getWidgetKeys(pageKey, mObjects);
    Integer acroFormKey = FormUtil.getAcroFormKey(mParser.getRootKey(), mDic);

    for (int i = 0; i < count; i++)
    {
      // The number is taken right before addNewObject, which is relied on to give the object that
      // number. The page text added here is replaced below once its widgets are copied.
      Integer newPage = nextKey();
      FormUtil.addNewObject(pageStr, mDic);
      // Each copy gets its own copies of the parent fields.
      mParentCopies.clear();
      StringBuffer annots = new StringBuffer("[");
      for (int w = 0; w < widgets.size(); w++)
      {
        // For example, the field Name becomes Name_xdo_dup_1 on copy 1.
        Integer field = cloneAnnot((Integer)widgets.elementAt(w), newPage, "_xdo_dup_" + i);
        annots.append(' ').append(field).append(" 0 R");
      }
      // The copy is made from the page's original text. /Annots is set only when the page had one,
      // so a page without annotations gets none.
      Page copy = (Page)Page.createInstance(pageStr, mObjects);
      if (page.getAnnots() != null)
        copy.setAnnots(annots.append(" ]").toString());
      // The copy gets its own number with generation 0; for example, "12 0 obj" becomes "40 0
      // obj".
      mObjects.put(newPage, renumber(copy.toString(), newPage));
      FormUtil.addKidToPages(parentKey, newPage, 1, beforeRef, mDic);
    }
    // The new fields of all copies are added to /Fields in one step.
    if (acroFormKey != null)
      addFields(acroFormKey);
  }

  private Vector mNewFields = new Vector();
  private Hashtable mParentCopies = new Hashtable();

  /**
   * Copies an annotation for the page newPage. A widget named by itself, or by its parent field,
   * gets the name with the suffix; the new field is returned by its widget's number.
   */
  private Integer cloneAnnot(Integer key, Integer newPage, String suffix) throws Exception
  {
    String obj = (String)mObjects.get(key);
    // /P now points to the new page. Copying the appearance adds an object, so newKey is taken
    // only after it.
    obj = copyAppearance(FormUtil.changeAttrP(newPage, obj));
    Integer newKey = nextKey();
    // A named widget is renamed and listed as a field itself.
    if (FormUtil.getFormName(key, mObjects) != null)
    {
      FormUtil.addNewObject(rename(obj, suffix), mDic);
      mNewFields.addElement(newKey);
    }
    else if (FormUtil.isAnnotationObject(obj) && FormUtil.getParentKey(key, mObjects).intValue() > 0)
    {
      // a kid widget: its named parent is copied once per copy, with the copied widgets as its kids
      Integer parentKey = FormUtil.getParentKey(key, mObjects);
      FormUtil.addNewObject(obj, mDic);
      Integer newParent = (Integer)mParentCopies.get(parentKey);
      // The parent is already copied for this copy, so the widget joins its /Kids and points to
      // it.
      if (newParent != null)
      {
        String copied = (String)mObjects.get(newParent);
        int k = copied.indexOf("/Kids");
        String kids = FormUtil.getArray(k + 5, copied);
        int ks = copied.indexOf(kids, k);
        mObjects.put(newParent, copied.substring(0, ks) + FormUtil.addRefToArray(kids, newKey + " 0 R") + copied.substring(ks + kids.length()));
        FormUtil.changeAttrParent(newKey, newParent + " 0 R", mObjects);
        return newKey;
      }
      // This is the first kid of a parent on this copy. The parent is copied with only this widget
      // in /Kids, renamed, and listed as the field in place of the widget.
      newParent = nextKey();
      String parent = (String)mObjects.get(parentKey);
      int k = parent.indexOf("/Kids");
      String kids = FormUtil.getArray(k + 5, parent);
      int ks = parent.indexOf(kids, k);
      parent = parent.substring(0, ks) + "[ " + newKey + " 0 R ]" + parent.substring(ks + kids.length());
      FormUtil.addNewObject(rename(parent, suffix), mDic);
      mParentCopies.put(parentKey, newParent);
      FormUtil.changeAttrParent(newKey, newParent + " 0 R", mObjects);
      mNewFields.addElement(newParent);
    }
    else
      FormUtil.addNewObject(obj, mDic);
    return newKey;
  }

  private String rename(String obj, String suffix) throws Exception
  {
    // Without a name, the object is returned unchanged.
    int s = FormUtil.getFormNameStartIndex(obj);
    if (s < 0)
      return obj;
    int e = FormUtil.getFormNameEndIndex(s, obj);
    // The suffix goes right at the end index of the name.
    return obj.substring(0, e) + suffix + obj.substring(e);
  }

  /** Gives the annotation its own copy of a normal appearance stream that it refers to. */
  private String copyAppearance(String obj)
  {
    Integer ap = FormUtil.getAPRef(obj);
    // Only a reference to a stored stream is copied; otherwise the annotation keeps its
    // appearance.
    if (ap == null || mObjects.get(ap) == null)
      return obj;
    Integer newAp = nextKey();
    FormUtil.addNewObject((String)mObjects.get(ap), mDic);
    String changed = FormUtil.changeAPRef(obj, newAp);
    return changed == null ? obj : changed;
  }

  private void addFields(Integer acroFormKey)
  {
    String acro = (String)mObjects.get(acroFormKey);
    int f = acro.indexOf("/Fields");
    if (f < 0)
      return;
    String fields = FormUtil.getArray(f + 7, acro);
    // Only an inline array can take the new references; otherwise nothing is added.
    if (fields == null || fields.indexOf('[') < 0)
    {
      Logger.log("PageDuplicate: /Fields is not an inline array, the copies are not listed", 4);
      return;
    }
    int s = acro.indexOf(fields, f);
    String newFields = fields;
    for (int i = 0; i < mNewFields.size(); i++)
      newFields = FormUtil.addRefToArray(newFields, mNewFields.elementAt(i) + " 0 R");
    mObjects.put(acroFormKey, acro.substring(0, s) + newFields + acro.substring(s + fields.length()));
    // The list is cleared so that a later call adds only its own fields.
    mNewFields.removeAllElements();
  }

  private Integer nextKey()
  {
    return FormUtil.getNextObjectNo(mDic.getObjectNumbers());
  }

  private Object gen(Integer key)
  {
    return mDic.getReuseNumbers().elementAt(mDic.getObjectNumbers().indexOf(key));
  }

  private static String renumber(String obj, Integer key)
  {
    // Everything before the first "obj" is replaced.
    int o = obj.indexOf("obj");
    return key + " 0 " + obj.substring(o);
  }
}
