/*
 * Adds a bookmark outline to a parsed PDF, taking the bookmark tree from an OutlineItem root whose
 * direct children become top-level entries. createOutline does the work in a fixed order. It
 * allocates the /Outlines object and gives every item an empty object in a first recursive pass. A
 * second pass, run once all keys exist, fills in each item's links, title and action. It then
 * points the outline at its first and last children and rewrites the catalog to reference it. All
 * edits go into the parser's object storage as text or byte arrays, which generatePDF then
 * serializes.
 */
package oracle.xdo.template.pdf.book;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.util.PDFUtil;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.PDFWriter;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * Builds a document outline (bookmarks) in a parsed PDF from a tree of
 * OutlineItems and writes the resulting PDF.
 */
public class OutlineEditor
{

  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/book/OutlineEditor.java /main/10 2013/10/17 17:48:34 jsmith Exp $";
  // the parser holding the PDF being edited
  protected PDFParser mPDFParser = null;

  // object store of the parsed PDF
  protected Hashtable mObjectStorage = null;

  // object numbers of the parsed PDF
  protected Vector mObjectNumbers = null;

  // a PDFObjectDictionary
  protected PDFObjectDictionary mObjectDictionary = null;

  /**
   * Root whose children are the top-level bookmarks; it must be set, with at least one child,
   * before createOutline runs.
   */
  protected OutlineItem mRootItem;
  /**
   * Stays -1 until createOutline reads the page count from the catalog.
   */
  protected int mNumPages;
  /**
   * Turned on by createJavaScript; when true, the catalog rewrite also drops /OutputIntents and
   * the /Metadata reference.
   */
  protected boolean mUseJavascript;
  private Properties mProps =null;

  /**
   * The wrapped stream is closed once parsing finishes, and from then on the editor works only
   * from the parsed objects.
   */
  public OutlineEditor(InputStream inStream) throws Exception
  {

    InputStream wrappedStream = PDFUtil.getInputStream(inStream);

    mPDFParser = new PDFParser(wrappedStream);
    wrappedStream.close();
    mObjectStorage = mPDFParser.getObjectStorage();
    mObjectNumbers = mPDFParser.getObjectNumbers();
    mObjectDictionary = new PDFObjectDictionary(mPDFParser);

    mRootItem = null;
    mNumPages = -1;
    mUseJavascript=false;

  }


  /**
   * Reuses an already parsed document and its existing object dictionary instead of parsing again.
   */
  public OutlineEditor(PDFParser pdfParser) throws Exception
  {
    mPDFParser = pdfParser;
    mObjectStorage = mPDFParser.getObjectStorage();
    mObjectNumbers = mPDFParser.getObjectNumbers();
    mObjectDictionary = mPDFParser.getPDFObjectDictionary();
    mRootItem = null;
    mNumPages = -1;
    mUseJavascript=false;

  }


  public void setRootItem(OutlineItem rootItem)
  {
    mRootItem = rootItem;
  }


  public int getNumberPages()
  {
    return mNumPages;
  }

/**
 * Creates a GoTo action object. Its key is one past the last number in mObjectNumbers, so calls
 * get distinct keys only if that list grows as objects are added. With key 43 and reference "5 0
 * R" it writes "43 0 obj << /D [ 5 0 R /XYZ 0 10000 0] /S /GoTo >>". In this /XYZ destination,
 * 10000 is the top coordinate and zoom 0 keeps the viewer's current zoom.
 */
protected Integer createAction(String pageReference)
    {

    int lastKey =  ((Integer)mObjectNumbers.lastElement()).intValue();
    int jsKey = lastKey+1;


    StringBuffer javascriptBuffer = new StringBuffer();
    javascriptBuffer.append(jsKey);
    javascriptBuffer.append(" 0 obj << /D [ ");
    javascriptBuffer.append(pageReference);
    javascriptBuffer.append(" /XYZ 0 10000 0] /S /GoTo >>\r");
    javascriptBuffer.append("endobj\r");
    FormUtil.addNewObject(javascriptBuffer.toString(), mObjectDictionary);

    return new Integer(jsKey);

    }

  /**
   * Creates a JavaScript action object with the script escaped as a PDF literal string. It also
   * records that JavaScript is in use, so the catalog rewrite will strip output intents and
   * metadata.
   */
  protected Integer createJavaScript(String javascript)
  {
    int lastKey =  ((Integer)mObjectNumbers.lastElement()).intValue();
    int jsKey = lastKey+1;


    StringBuffer javascriptBuffer = new StringBuffer();
    javascriptBuffer.append(jsKey);
    javascriptBuffer.append(" 0 obj<</S/JavaScript/JS(");
    javascriptBuffer.append(PDFString.escape(javascript));
    javascriptBuffer.append(")>>\r");
    javascriptBuffer.append("endobj\r");
    FormUtil.addNewObject(javascriptBuffer.toString(), mObjectDictionary);

    mUseJavascript = true;

    return new Integer(jsKey);

  }

  /**
   * Fills an empty item object made by createOutlineItem. The body between the first "<<" and ">>"
   * is replaced by the link entries, the action and an empty "/Title ()". The title is then
   * spliced in as raw bytes: the FE FF byte order mark followed by the escaped UTF-16BE text. The
   * result is stored back as a byte array rather than a String, so a second call for the same key
   * would fail at the String cast. Any exception leaves the item as it was stored.
   */
  protected void setItemAttributes(Integer itemKey, Integer parentIndex,
                                   int descendentCount, Integer firstChildIndex,
                                   Integer lastChildIndex, Integer previousIndex,
                                   Integer nextIndex, String title, Integer actionIndex)
  {

    // first get the current contents of item
    String itemObj = (String) mObjectStorage.get(itemKey);
    StringBuffer itemBuffer = new StringBuffer(itemObj);

    // insert the new data
    StringBuffer itemAttrs = new StringBuffer();

    // /Count is the total of all descendants, not only direct children. It is left out when the
    // item has none or when the config asks for collapsed outlines.
    if (descendentCount>0 && isExpanded()) {
      itemAttrs.append("/Count ");
      itemAttrs.append(descendentCount);
    }
    if (parentIndex != null) {
      itemAttrs.append("/Parent ");
      itemAttrs.append(PDFUtil.getObjectRef(parentIndex, mObjectDictionary));
    }
    if (firstChildIndex != null) {
      itemAttrs.append("/First ");
      itemAttrs.append(PDFUtil.getObjectRef(firstChildIndex, mObjectDictionary));
    }
    if (lastChildIndex != null) {
      itemAttrs.append("/Last ");
      itemAttrs.append(PDFUtil.getObjectRef(lastChildIndex, mObjectDictionary));
    }
    if (previousIndex != null) {
      itemAttrs.append("/Prev ");
      itemAttrs.append(PDFUtil.getObjectRef(previousIndex, mObjectDictionary));
    }
    if (nextIndex != null) {
      itemAttrs.append("/Next ");
      itemAttrs.append(PDFUtil.getObjectRef(nextIndex, mObjectDictionary));
    }

    // /A is written for every item, using whatever key createOutlineAttributes chose.
    itemAttrs.append("/A ");
    itemAttrs.append(PDFUtil.getObjectRef(actionIndex, mObjectDictionary));

    itemAttrs.append("/Title ()");


    // Offsets from the original string stay valid for the buffer, because the replaced range
    // starts after "<<" and so "<<" does not move.
    int startIndex = itemObj.indexOf("<<");
    int endIndex = itemObj.indexOf(">>", startIndex+2);

    itemBuffer = VersionUtil.replace(itemBuffer, startIndex+2, endIndex, itemAttrs.toString());

    // Skips the 8 characters of "/Title (" so that the title bytes land between the two
    // parentheses.
    endIndex = itemBuffer.toString().indexOf("/Title (",startIndex+2);
    endIndex = endIndex + "/Title (".length();

    try {

      byte[] utf16Title = PDFString.escape(title.getBytes("UTF-16BE"));
      byte[] utf16Data = new byte[2+utf16Title.length];
      // utf-16 bom
      utf16Data[0] = (byte)0xfe;
      utf16Data[1] = (byte)0xff;

      for (int i=0;i<utf16Title.length;i++)
      {
        utf16Data[i+2] = utf16Title[i];
      }

      // The text around the title is UTF-8 while the title is UTF-16, which is why the pieces are
      // joined as bytes rather than as a String.
      byte[] beforeStrBytes = itemBuffer.toString().substring(0,endIndex).getBytes("utf-8");
      byte[] afterStrBytes = itemBuffer.toString().substring(endIndex).getBytes("utf-8");

      byte[] entireData = new byte[beforeStrBytes.length+utf16Data.length+afterStrBytes.length];
      int j=0;
      for (int i=0;i<beforeStrBytes.length;j++,i++)
      {
        entireData[j] = beforeStrBytes[i];
      }

      for (int i=0;i<utf16Data.length;j++,i++)
      {
        entireData[j] = utf16Data[i];
      }

      for (int i=0;i<afterStrBytes.length;j++,i++)
      {
        entireData[j] = afterStrBytes[i];
      }

      mObjectStorage.put(itemKey, entireData);


    }
    catch(Exception e)
    {
    }

    
  }

  /**
   * Allocates an empty dictionary object "N 0 obj<<>>", which setItemAttributes fills later; N is
   * one past the last known object number.
   */
  protected Integer createOutlineItem()
  {
    int lastKey =  ((Integer)mObjectNumbers.lastElement()).intValue();
    int itemKey = lastKey+1;

    StringBuffer itemBuffer = new StringBuffer();
    itemBuffer.append(itemKey);
    itemBuffer.append(" 0 obj<<>>\r");
    itemBuffer.append("endobj\r");
    FormUtil.addNewObject(itemBuffer.toString(), mObjectDictionary);

    return new Integer(itemKey);

  }

  protected void removeExistingOutline(int outlineKey)
  {
    PDFUtil.cleanObject(outlineKey,  mObjectDictionary);

  }


  /**
   * Creates the outline root as "N 0 obj<</Type/Outlines>>"; setOutlineChildren adds /First and
   * /Last later.
   */
  protected Integer createOutlineObject()
  {

    int lastKey =  ((Integer)mObjectNumbers.lastElement()).intValue();
    int outlineKey = lastKey+1;

    StringBuffer outlineObj = new StringBuffer();
    outlineObj.append(outlineKey);
    outlineObj.append(" 0 obj<</Type/Outlines>>\r");
    outlineObj.append("endobj\r");
    FormUtil.addNewObject(outlineObj.toString(), mObjectDictionary);

    return new Integer(outlineKey);

  }


  /**
   * Inserts /First and /Last right after the "/Outlines" name. In the object made by
   * createOutlineObject nothing follows but ">>", so the search for a next "/" fails and the
   * entries go just before ">>". This gives "<</Type/Outlines/First a 0 R/Last b 0 R>>".
   */
  protected void setOutlineChildren(Integer outlineKey, Integer firstChildKey, Integer lastChildKey)
  {

    // first get the current contents of Outline
    String outlineObj = (String) mObjectStorage.get(outlineKey);
    StringBuffer outlineBuffer = new StringBuffer(outlineObj);

    // insert the new data
    StringBuffer outlineAttr = new StringBuffer();

    outlineAttr.append("/First ");
    outlineAttr.append(PDFUtil.getObjectRef(firstChildKey, mObjectDictionary));

    outlineAttr.append("/Last ");
    outlineAttr.append(PDFUtil.getObjectRef(lastChildKey, mObjectDictionary));

    // figure out where to insert this
    int indexOfOutlines = outlineObj.indexOf("/Outlines");
    // 9 is the length of "/Outlines", so the search starts just past that name.
    int insertionPoint = outlineObj.indexOf("/", indexOfOutlines+9);

    if (insertionPoint ==-1) {
      // there must be no other attributes
      insertionPoint = outlineObj.indexOf(">>", indexOfOutlines+9);
    }

    outlineBuffer = VersionUtil.replace(outlineBuffer, insertionPoint, insertionPoint,
                                        outlineAttr.toString());

    // set into object store
    mObjectStorage.put(outlineKey, outlineBuffer.toString());

  }

  /**
   * Points the catalog at the new outline and sets /PageMode to /UseOutlines. When any JavaScript
   * action was created, it also removes /OutputIntents and the /Metadata reference. All positions
   * are found by plain text search in the catalog string.
   */
  protected void updateCatalogWithNewOutline(Integer catalogKey, Integer outlineKey)
  {
    String catalogObj = (String) mObjectStorage.get(catalogKey);
    int indexOfOutlines = catalogObj.indexOf("/Outlines");
    StringBuffer catalogBuffer = new StringBuffer(catalogObj);

    // With no outline yet, the entry goes before the next key after "/Pages" (6 is the length of
    // "/Pages"). When /Pages is the final key, it goes before the catalog's last ">>".
    if (indexOfOutlines ==-1) {
      int indexOfPages = catalogObj.indexOf("/Pages");
      int nextAttrIndex = catalogObj.indexOf("/", indexOfPages+6);

      // in case the Pages Object is the last key in the Catalog

      if (nextAttrIndex == -1) {
        // there must be no other attributes
        nextAttrIndex = catalogObj.lastIndexOf(">>");
      }

      String outlineRef = PDFUtil.getObjectRef(outlineKey, mObjectDictionary);

      catalogBuffer = VersionUtil.replace(catalogBuffer, nextAttrIndex, nextAttrIndex,
                                          "/Outlines " + outlineRef);

    } else {

      // The old outline root object is cleaned. Its whole catalog entry, from "/Outlines" up to
      // the next "/" or ">>", is then replaced with the new reference.
      int existingOutlineKey = PDFUtil.getChildKey(catalogObj, "/Outlines");
      removeExistingOutline(existingOutlineKey);


      int nextAttrIndex = catalogObj.indexOf("/", indexOfOutlines+9);


       // in case the Outlines Object is the last key in the Catalog
       if (nextAttrIndex ==-1) {
         nextAttrIndex = catalogObj.indexOf(">>", indexOfOutlines+9);
       }

      String outlineRef = PDFUtil.getObjectRef(outlineKey, mObjectDictionary);

      String catalogEntry = "/Outlines " + outlineRef;
      catalogBuffer = VersionUtil.replace(catalogBuffer, indexOfOutlines, nextAttrIndex, catalogEntry);
    }

    // The searches below must run on the updated text, so catalogObj is refreshed to match
    // catalogBuffer.
    catalogObj =catalogBuffer.toString();


    // now add the pagemode attribute
    int indexOfPageMode = catalogObj.indexOf("/PageMode");

    // The first "/" after "/PageMode" starts its value name, and that name, up to the next "/" or
    // ">>", is replaced. For "/PageMode/UseNone/Type" the range covers "/UseNone", which becomes
    // "/UseOutlines".
    if (indexOfPageMode != -1) {
      int indexOfNextAttr = catalogObj.indexOf("/", indexOfPageMode+9);

      // in case there are no other attributes
      // search for the next reference
      int indexOfNextNextAttr = catalogObj.indexOf("/", indexOfNextAttr+1);

      if (indexOfNextNextAttr == -1) {
        indexOfNextNextAttr = catalogObj.indexOf(">>", indexOfNextAttr+1);
      }

      catalogBuffer = VersionUtil.replace(catalogBuffer, indexOfNextAttr,
                                          indexOfNextNextAttr, "/UseOutlines");

    } else {

      // Without /PageMode, the entry is placed just before the /Outlines entry; both branches
      // above guarantee that entry is present.
      int insertionPoint = catalogObj.indexOf("/Outlines");

      catalogBuffer = VersionUtil.replace(catalogBuffer, insertionPoint,
                                          insertionPoint, "/PageMode/UseOutlines");

    }

    if (mUseJavascript) {

      catalogObj = catalogBuffer.toString();

      // /Metadata is looked for only when /OutputIntents is present. The 14 skips
      // "/OutputIntents", and the array found after it is removed together with its key.
      int indexOfOutputIntents = catalogObj.indexOf("/OutputIntents");

      if (indexOfOutputIntents!=-1)
      {
        String intents = FormUtil.getArray(indexOfOutputIntents+14, catalogObj);

        if (intents!=null) {

          int indexOfArray = catalogObj.indexOf(intents, indexOfOutputIntents+14);
          catalogBuffer = VersionUtil.replace(catalogBuffer, indexOfOutputIntents,
                                              indexOfArray+intents.length(), "");
        }

        catalogObj = catalogBuffer.toString();
        // also remove the metadata
        int indexOfMetadata = catalogObj.indexOf("/Metadata");

        if (indexOfMetadata!=-1) {
          // The 9 skips "/Metadata", and the reference found after it is removed together with the
          // key.
          String ref = FormUtil.getReference(indexOfMetadata+9, catalogObj);

          if (ref != null) {
            int indexOfRef = catalogObj.indexOf(ref, indexOfMetadata+9);
            catalogBuffer = VersionUtil.replace(catalogBuffer, indexOfMetadata,
                                                indexOfRef+ref.length(), "");
          }
        }
      }
    }


    // set into object store
    mObjectStorage.put(catalogKey, catalogBuffer.toString());

  }

  /**
   * First pass: gives every item in the subtree, parent before children, a fresh empty object. The
   * second pass can then refer to any parent, sibling or child key.
   */
  protected void createOutlineItems(OutlineItem outlineItem)
  {

    Integer itemKey = createOutlineItem();
    outlineItem.setKey(itemKey);

    Vector children = outlineItem.getChildren();


    for (int i=0; i<children.size(); i++) {
      createOutlineItems((OutlineItem) children.elementAt(i));
    }

  }


  /**
   * Second pass: picks the item's action, writes its links and title, then recurses into its
   * children. A script takes precedence, then a remote file with a page other than -1, then a page
   * reference action. Action objects are therefore numbered after all item objects.
   */
  protected void createOutlineAttributes(OutlineItem outlineItem, Integer outlineKey)
  {

    Integer itemKey =  outlineItem.getKey();
    Vector children = outlineItem.getChildren();

    OutlineItem parent = outlineItem.getParent();
    OutlineItem next = outlineItem.getNext();
    OutlineItem previous = outlineItem.getPrevious();
    OutlineItem firstChild = outlineItem.getFirstChild();
    OutlineItem lastChild = outlineItem.getLastChild();

    Integer parentIndex = null;
    Integer nextIndex = null;
    Integer previousIndex = null;
    Integer firstChildIndex = null;
    Integer lastChildIndex = null;

    String script =  outlineItem .getScript();
    String action = outlineItem.getAction();

    String remoteFile = outlineItem.getRemoteFile();
    int remotePage = outlineItem.getRemotePage();
    Integer actionIndex = null;

    if (script != null) {
        actionIndex = createJavaScript(script);
    } else if (remoteFile!=null && remotePage != -1) {
        actionIndex = PDFUtil.createRemotePageAction(remotePage, remoteFile, mObjectDictionary);
    } else if (action != null) {
      actionIndex = createAction(action);
    }

    int descendantCount = outlineItem.getDescendantCount();

    // Top-level items already have mRootItem as parent, and createOutline sets that item's key to
    // outlineKey; this branch covers items with no parent at all.
    if (  parent == null ) {
      // hook this up to the Outline !
      parentIndex = outlineKey;
    } else {
      parentIndex =  parent.getKey();
    }

    if (  next != null ) {
      nextIndex = next.getKey();
    }

    if (  previous != null ) {
      previousIndex = previous.getKey();
    }

    if (  firstChild != null ) {
      firstChildIndex = firstChild.getKey();
    }

    if (  lastChild != null ) {
      lastChildIndex = lastChild.getKey();
    }

    setItemAttributes(itemKey, parentIndex, descendantCount, firstChildIndex,
                      lastChildIndex, previousIndex, nextIndex,
                      outlineItem.getName(), actionIndex);

    for (int i=0; i<children.size(); i++) {
      createOutlineAttributes((OutlineItem) children.elementAt(i), outlineKey);
    }

  }


  /**
   * Requires a root item with at least one child, because firstElement throws on an empty child
   * list. The two loops must run in this order, since the attribute pass reads keys that the first
   * pass assigns.
   */
  public void createOutline()
  {

    Vector rootChildren = mRootItem.getChildren();

    Integer outlineKey = createOutlineObject();
    mRootItem.setKey(outlineKey);


    for (int i=0; i<rootChildren.size(); i++) {
      createOutlineItems((OutlineItem) rootChildren.elementAt(i));
    }

    for (int i=0; i<rootChildren.size(); i++) {
      createOutlineAttributes((OutlineItem) rootChildren.elementAt(i), outlineKey);
    }

    OutlineItem firstChild = (OutlineItem) rootChildren.firstElement();
    OutlineItem lastChild = (OutlineItem) rootChildren.lastElement();


    Integer firstChildKey = firstChild.getKey();
    Integer lastChildKey = lastChild.getKey();

    setOutlineChildren(outlineKey, firstChildKey, lastChildKey);

    Integer catalogKey =  mPDFParser.getRootKey();

    updateCatalogWithNewOutline(catalogKey, outlineKey);

    mNumPages = PDFUtil.getPageCount(catalogKey, mObjectStorage);

  }


  /**
   * Serializes the parser's object storage, edits included, then calls clean on the parser. Any
   * exception is logged and reported as false instead of being thrown.
   */
  public boolean generatePDF(OutputStream outStream)
  {

    try {

      PDFWriter pdfWriter = new PDFWriter(mPDFParser);
      pdfWriter.generatePDF(outStream);
      mPDFParser.clean();

    } catch (  Exception exc ) {
      Logger.log(exc);
      return false;
    }

    return true;

  }

  /**
   * Outlines are expanded unless the collapseOutlines property equals "true", ignoring case; with
   * no config they are expanded.
   */
  private boolean isExpanded() {
    if (null==mProps) {
      return true;
    }

    String value = mProps.getProperty("collapseOutlines");
    if (null!=value && "true".equalsIgnoreCase(value)) {
      return false;
    }

    return true;
  }

  public void setConfig(Properties props){
    mProps=props;
  }


  /**
   * Demo: reads the PDF named by args[0], attaches a three-level JavaScript bookmark tree and
   * writes the result to args[1]. It exits with status 1 on failure.
   */
  public static void main(String[] args)
  {

    FileInputStream inStream = null;
    FileOutputStream outStream = null;

    try {

      inStream = new FileInputStream(args[0]);
      outStream = new FileOutputStream(args[1]);

      OutlineEditor jsBookmarkEditor = new OutlineEditor(inStream);

      OutlineItem root = new OutlineItem();
      OutlineItem child1 = new OutlineItem("child 1", "app.alert(\"You selected: 1!\");\n");
      OutlineItem child2 = new OutlineItem("child 2", "app.alert(\"You selected: 2!\");\n");
      OutlineItem child3 = new OutlineItem("child 3", "app.alert(\"You selected: 3!\");\n");
      OutlineItem child4 = new OutlineItem("child 4", "app.alert(\"You selected: 4!\");\n");
      OutlineItem child5 = new OutlineItem("child 5", "app.alert(\"You selected: 5!\");\n");

      OutlineItem child1a = new OutlineItem("child 1a", "app.alert(\"You selected: 1a!\");\n");
      OutlineItem child1b = new OutlineItem("child 1b", "app.alert(\"You selected: 1b!\");\n");
      OutlineItem child1c = new OutlineItem("child 1c", "app.alert(\"You selected: 1c!\");\n");

      OutlineItem child3a = new OutlineItem("child 3a", "app.alert(\"You selected: 3a!\");\n");
      OutlineItem child3b = new OutlineItem("child 3b", "app.alert(\"You selected: 3b!\");\n");
      OutlineItem child3c = new OutlineItem("child 3c", "app.alert(\"You selected: 3c!\");\n");

      OutlineItem child3b1 = new OutlineItem("child 3b1", "app.alert(\"You selected: 3b1!\");\n");
      OutlineItem child3b2 = new OutlineItem("child 3b2", "app.alert(\"You selected: 3b2!\");\n");
      OutlineItem child3b3 = new OutlineItem("child 3b3", "app.alert(\"You selected: 3b3!\");\n");

      root.addChild(child1);
      root.addChild(child2);
      root.addChild(child3);
      root.addChild(child4);
      root.addChild(child5);

      child1.addChild(child1a);
      child1.addChild(child1b);
      child1.addChild(child1c);

      child3.addChild(child3a);
      child3.addChild(child3b);
      child3.addChild(child3c);

      child3b.addChild(child3b1);
      child3b.addChild(child3b2);
      child3b.addChild(child3b3);

      jsBookmarkEditor.setRootItem(root);

      jsBookmarkEditor.createOutline();
      jsBookmarkEditor.generatePDF(outStream);

    } catch (  Exception exc ) {
      // catch exceptions in demo only.

      Logger.log(exc);
      System.exit(1);

    } finally {

      try {

        if (inStream != null) {
          inStream.close();
        }

      } catch (  Exception iexc ) {
      }

      try {

        if (outStream != null) {
          outStream.close();
        }

      } catch (  Exception oexcp ) {}

    }

  }

}
