package oracle.xdo.generator.pdf;

/** An object reference (OBJR) of the structure tree, pointing at an annotation on a page. */
public class PDFObjectReference extends PDFDict
{
  private String mTargetID;
  private String mPageID;

  public PDFObjectReference(int objNo, int genNo, String targetID)
  {
    super(objNo, genNo);
    mTargetID = targetID;
  }

  public void setPageID(String pageID) { mPageID = pageID; }

  String getEntries()
  {
    // IDs are getIDString values ending in a space, e.g. "12 0 ", so "R" completes the reference.
    // The page is optional.
    return "/Type/OBJR/Obj " + mTargetID + "R" + (mPageID != null ? "/Pg " + mPageID + "R" : "");
  }
}
