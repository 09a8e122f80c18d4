package oracle.xdo.template.fo.datatype;

/**
 * A named paper size (fo-papersize-override), in millipoints. "auto" picks Letter for
 * US, Canadian and other North/Central American locales and A4 elsewhere.
 */
public class Papersize
{
  private static final String[] NAMES = { "letter", "legal", "a3", "a4", "a5", "b5", "executive", "tabloid" };
  /**
   * Width and height pairs in millipoints, in the same order as NAMES; 612000 x 792000 is 8.5 x 11
   * inches at 72000 per inch.
   */
  private static final int[][]  SIZES = { {612000, 792000}, {612000, 1008000}, {841890, 1190551},
                                          {595276, 841890}, {419528, 595276}, {498898, 708661},
                                          {522000, 756000}, {792000, 1224000} };
  private String  mLocale;
  private int     mWidth;
  private int     mHeight;
  public boolean mScreen;

  public Papersize(String name, String locale)
  {
    mLocale = locale;
    setPaperSize(name);
  }

  public void setPaperSize(String name)
  {
    // Null is treated as auto.
    String n = name == null ? "auto" : name.trim().toLowerCase();
    if("auto".equals(n))
    {
      // A locale such as en_US becomes EN-US; only its country suffix decides.
      String c = mLocale == null ? "" : mLocale.replace('_', '-').toUpperCase();
      boolean letter = c.endsWith("-US") || c.endsWith("-CA") || c.endsWith("-MX")
                       || c.endsWith("-PH") || c.endsWith("-CL") || c.endsWith("-CO");
      n = letter ? "letter" : "a4";
    }
    // An unknown name keeps index 3, A4.
    int idx = 3;
    for(int i = 0; i < NAMES.length; i++)
      if(NAMES[i].equals(n)) idx = i;
    mWidth = SIZES[idx][0];
    mHeight = SIZES[idx][1];
  }

  /** Marks screen output (the flowing formats); the paper size itself stays the same. */
  public void setScreenFlag(boolean screen)
  {
    mScreen = screen;
  }

  public int getPageWidth()
  {
    return mWidth;
  }

  public int getPageHeight()
  {
    return mHeight;
  }
}
