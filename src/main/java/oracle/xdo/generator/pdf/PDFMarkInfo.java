package oracle.xdo.generator.pdf;

/** The mark information dictionary of a tagged document. */
public class PDFMarkInfo extends PDFDict
{
  private boolean mMarked;

  public PDFMarkInfo(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void setMarked(boolean marked) { mMarked = marked; }

  String getEntries()
  {
    // Java prints the boolean as true or false, which are the PDF keywords.
    return "/Marked " + mMarked;
  }
}
