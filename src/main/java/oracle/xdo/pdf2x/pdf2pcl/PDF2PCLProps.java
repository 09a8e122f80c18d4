/*
 * Collects the settings for PDF-to-PCL conversion as public fields. setProperty fills them from
 * string keys, and fields whose key never comes keep their defaults. getProperties hands three of
 * them on as a Properties object.
 */
package oracle.xdo.pdf2x.pdf2pcl;

import java.util.Properties;

import oracle.xdo.generator.pdf.PropsUtil;

/**
 * PDF-to-PCL conversion settings as public fields, filled from the same string keys as the
 * PostScript converter plus the pcl- keys.
 */
public class PDF2PCLProps
{
  /**
   * Empty until pdf-open-password is given.
   */
  public String mUserPass = "";
  /**
   * Defaults to the JVM's temporary directory.
   */
  public String mSystemTempDir = System.getProperty("java.io.tmpdir");
  public int mCopies = 1;
  public String mMediaSizeName;
  public String mMediaTray;
  public String mPageOrientation;
  public String mPageRanges;
  public String mSides;
  public String mPageWidth;
  public String mPageHeight;
  public boolean mHideBIPVersionNumber = false;
  public boolean mEdgeToEdgeSupported = false;
  public boolean mColorSupported = false;
  public double mPageScale = 0;
  public int mXAdjustment = 0;
  public int mYAdjustment = 0;
  /**
   * Graphics resolution, 600 unless pcl-graphics-resolution sets it.
   */
  public int mResolution = 600;
  public String mFontMapConfigFile;

  /** An empty value is ignored; unknown keys are skipped. */
  public void setProperty(String key, String val)
  {
    // Null or empty values leave the field as it is, so a value once set cannot be cleared this
    // way.
    if (val == null || val.length() <= 0) return;
    // A key given twice keeps the later value. Numeric keys throw NumberFormatException on text
    // that does not parse, and the field stays unchanged. Boolean keys give false for anything but
    // "true" in any case.
    if (key.equals("system-temp-dir")) mSystemTempDir = val;
    else if (key.equals("pdf-open-password")) mUserPass = val;
    else if (key.equals("pdf2x-copies")) mCopies = Integer.parseInt(val);
    else if (key.equals("pdf2x-media-size-name")) mMediaSizeName = val;
    else if (key.equals("pdf2x-media-tray")) mMediaTray = val;
    else if (key.equals("pdf2x-page-orientation")) mPageOrientation = val;
    else if (key.equals("pdf2x-page-ranges")) mPageRanges = val;
    else if (key.equals("pdf2x-sides")) mSides = val;
    else if (key.equals("pdf2x-page-width")) mPageWidth = val;
    else if (key.equals("pdf2x-page-height")) mPageHeight = val;
    else if (key.equals("hide-bip-version-number")) mHideBIPVersionNumber = Boolean.parseBoolean(val);
    else if (key.equals("pcl-edge-to-edge-supported")) mEdgeToEdgeSupported = Boolean.parseBoolean(val);
    else if (key.equals("pcl-color-supported")) mColorSupported = Boolean.parseBoolean(val);
    else if (key.equals("pcl-page-scale")) mPageScale = Double.parseDouble(val);
    else if (key.equals("pcl-x-adjustment")) mXAdjustment = Integer.parseInt(val);
    else if (key.equals("pcl-y-adjustment")) mYAdjustment = Integer.parseInt(val);
    else if (key.equals("pcl-graphics-resolution")) mResolution = Integer.parseInt(val);
    else if (key.equals("pcl-fontmap-config-file")) mFontMapConfigFile = val;
  }

  /** The settings the PDF reader and the font handler read. */
  public Properties getProperties()
  {
    // Only the temp dir, the password and the font map file go in; the other fields are not passed
    // on here.
    Properties props = new Properties();
    PropsUtil.putString(props, "system-temp-dir", mSystemTempDir);
    PropsUtil.putString(props, "pdf-open-password", mUserPass);
    PropsUtil.putString(props, "pcl-fontmap-config-file", mFontMapConfigFile);
    return props;
  }
}
