package oracle.xdo.template.pdf.util;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.PDFParser;

/**
 * The objects of a parsed PDF: the object texts by object number, and the object numbers,
 * generation (reuse) numbers and allocation flags of the cross-reference table, index by index.
 */
public class PDFObjectDictionary
{
  private Hashtable mObjectStorage;
  private Vector mObjectNumbers;
  private Vector mReuseNumbers;
  private Vector mAllocFlags;

  public PDFObjectDictionary(PDFParser parser)
  {
    // Both constructors store the given table and vectors as they are, without copying them, so
    // later changes by the parser show through this object.
    this(parser.getObjectStorage(), parser.getObjectNumbers(), parser.getReuseNumbers(),
         parser.getAllocFlags());
  }

  public PDFObjectDictionary(Hashtable objectStorage, Vector objectNumbers,
                             Vector reuseNumbers, Vector allocFlags)
  {
    mObjectStorage = objectStorage;
    mObjectNumbers = objectNumbers;
    mReuseNumbers = reuseNumbers;
    mAllocFlags = allocFlags;
  }

  public Hashtable getObjectStorage() { return mObjectStorage; }
  public Vector getObjectNumbers() { return mObjectNumbers; }
  public Vector getReuseNumbers() { return mReuseNumbers; }
  public Vector getAllocFlags() { return mAllocFlags; }

  /**
   * The same as a table with the keys ObjectStorage, ObjectNumbers, ObjectReuseNumbers and
   * ObjectAllocationFlags.
   */
  public Hashtable getObjectDictionary()
  {
    // A new table on each call that holds the same four objects. Putting into the table leaves
    // this dictionary unchanged, but changing one of the vectors changes it too.
    Hashtable h = new Hashtable();
    h.put("ObjectStorage", mObjectStorage);
    h.put("ObjectNumbers", mObjectNumbers);
    h.put("ObjectReuseNumbers", mReuseNumbers);
    h.put("ObjectAllocationFlags", mAllocFlags);
    return h;
  }
}
