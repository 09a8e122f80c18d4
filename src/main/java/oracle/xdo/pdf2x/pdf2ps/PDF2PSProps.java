/*
 * Holds the options for converting a PDF to PostScript. The constructor fills in defaults through
 * init, setProperty maps string keys onto the public fields, and getProperties turns the fields
 * back into a Properties object under the same keys. Numbers and booleans are parsed when set, so
 * a bad number fails inside setProperty rather than later.
 */
package oracle.xdo.pdf2x.pdf2ps;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

public class PDF2PSProps
{
  public PDF2PSProps()
  {
    init();
  }


  /**
   * Resets only the temp directory, both passwords, the copy count, the CID conversion type and
   * the version flag. The media, page, sheet and sides fields keep whatever they hold, which is
   * null on a new object.
   */
  public void init()
  {
    mSystemTempDir = System.getProperty("java.io.tmpdir");

    mUserPass = "";

    mOwnerPass = "";

    mCopies = 1;

    // 42 makes embedded TrueType CID fonts print as Type 42 fonts over an sfnts array; 3 makes
    // them print as Type 3 fonts.
    mCIDFontConvType = 42;
    mHideBIPVersionNumber = false;
  }


  public void setProperty(String key, String val)
  {
    // An empty value is ignored, so this method cannot clear a field back to empty, and a null
    // value throws NullPointerException here. A key that matches none of the branches below is
    // ignored too.
    if ( val.length() <= 0 ) return;
    if ( key.equals("system-temp-dir") )
      mSystemTempDir = val;
    else if ( key.equals("pdf-open-password") )
      mUserPass = val;
    else if ( key.equals("pdf-permissions-password") )
      mOwnerPass = val;
    else if (key.equals("pdf2x-copies") )
      mCopies = Integer.parseInt(val);
    else if ( key.equals("pdf2x-media-size-name") )
      mMediaSizeName = val;
    else if ( key.equals("pdf2x-media-tray") )
      mMediaTray = val;
    else if ( key.equals("pdf2x-page-orientation") )
      mPageOrientation = val;
    else if ( key.equals("pdf2x-page-ranges") )
      mPageRanges = val;
    else if ( key.equals("pdf2x-sheet-collate") )
      mSheetCollate = val;
    else if ( key.equals("pdf2x-sides") )
      mSides = val;
    else if ( key.equals("pdf2x-ps-cid-font-convtype") )
    {
      // Integer.parseInt throws NumberFormatException for non-numeric text, and the previous value
      // then stays.
      mCIDFontConvType = Integer.parseInt(val);
    }
    else if ( key.equals("pdf2x-page-width") )
    {
      mPageWidth = val;
    }
    else if ( key.equals("pdf2x-page-height") )
    {
      mPageHeight = val;
    }
    else if ( key.equals("hide-bip-version-number") )
    {
      // Boolean.parseBoolean gives true only for "true" in any letter case; any other text sets
      // false.
      mHideBIPVersionNumber = Boolean.parseBoolean(val);
    }
  }


  public Properties getProperties()
  {
    Properties props = new Properties();

    // These six entries are always written, taking the init defaults when nothing was set.
    PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
    PropsUtil.putString(props, "pdf-open-password", mUserPass);
    PropsUtil.putString(props, "pdf-permissions-password", mOwnerPass);

    PropsUtil.putInt(props, "pdf2x-copies", mCopies);
    PropsUtil.putInt(props, "pdf2x-ps-cid-font-convtype", mCIDFontConvType);
    PropsUtil.putBoolean(props, "hide-bip-version-number", mHideBIPVersionNumber);


    // The optional fields are written only once set, so a key never passed to setProperty is
    // absent rather than present with a null value.
    if ( mMediaSizeName != null )
      PropsUtil.putString(props, "pdf2x-media-size-name", mMediaSizeName);
    if ( mMediaTray != null )
      PropsUtil.putString(props, "pdf2x-media-tray", mMediaTray);
    if ( mPageOrientation != null )
      PropsUtil.putString(props, "pdf2x-page-orientation", mPageOrientation);
    if ( mPageRanges != null )
      PropsUtil.putString(props, "pdf2x-page-ranges", mPageRanges);
    if ( mSheetCollate != null )
      PropsUtil.putString(props, "pdf2x-sheet-collate", mSheetCollate);
    if ( mSides != null )
      PropsUtil.putString(props, "pdf2x-sides", mSides);

    if ( mPageWidth != null )
      PropsUtil.putString(props, "pdf2x-page-width", mPageWidth);

    if ( mPageHeight != null )
      PropsUtil.putString(props, "pdf2x-page-height", mPageHeight);


    return props;
  }


  @Override
  public String toString()
  {
    String rtn = "CIDFontConvType=" + mCIDFontConvType + "\n";
    rtn += "Copies=" + Integer.toString(mCopies) + "\n";
    rtn += "MediaSizeName=" + mMediaSizeName + "\n";
    rtn += "MediaTray=" + mMediaTray + "\n";
    rtn += "OwnerPass=" + mOwnerPass + "\n";
    rtn += "PageHeight=" + mPageHeight + "\n";
    rtn += "PageOrientation=" + mPageOrientation + "\n";
    rtn += "PageRanges=" + mPageRanges + "\n";
    rtn += "PageWidth=" + mPageWidth + "\n";
    rtn += "SheetCollate=" + mSheetCollate + "\n";
    rtn += "Sides=" + mSides + "\n";
    rtn += "SystemTempDir=" + mSystemTempDir + "\n";
    rtn += "UserPass=" + mUserPass + "\n";
    rtn += "HideBIPVersionNumber=" + mHideBIPVersionNumber;
    return rtn;
  }


  public String mUserPass;
  public String mOwnerPass;

  public String mSystemTempDir;

  public int    mCopies;

  public String mMediaSizeName;
  public String mMediaTray;

  public String mPageOrientation;
  public String mPageRanges;

  public String mSheetCollate;
  public String mSides;

  public int mCIDFontConvType;

  public String mPageWidth;

  public String mPageHeight;
  
  public boolean mHideBIPVersionNumber;
}
