/*
 * Holds the PDF output settings as public fields; init resets them to defaults, setProperty
 * changes one key at a time, and getProperties writes a subset back. Boolean keys follow one of
 * two rules: bool turns anything but "true" into false, while keys tested with !"false".equals
 * stay true for any value other than exactly "false". getPermissions turns the permission fields
 * into a bit mask through PDFPermissions and picks the field set by encryption level.
 */
package oracle.xdo.generator.pdf;

import java.util.Properties;

import oracle.xdo.common.security.PDFPermissions;

/**
 * The PDF output settings, read from the configuration properties ("pdf-security",
 * "pdf-open-password", "pdf-encryption-level", "pdf-compression", ...).
 */
public class PDFProperties
{
  public boolean mDoCompress;
  public boolean mDoEncrypt;
  public String  mUserPass;
  public String  mOwnerPass;
  /**
   * 0 selects the 40-bit permission fields in getPermissions, and any other value selects the
   * 128-bit ones; the default is 2.
   */
  public int     mEncryptionLevel;
  public boolean mNoPrinting, mNoChanging, mNoCCEDA, mNoACCFF;
  public int     mPrintingAllowed, mChangesAllowed;
  public boolean mEnableCopying, mEnableAccessibility;
  public boolean mTaggedOutput;
  public boolean mFontEmbedding;
  public boolean mReplaceSmartQuotes;
  public boolean mUseOneResources;
  public boolean mNoOpacityGradientShading;
  public boolean mDisplayDocTitle;
  public String  mDocumentTitle;
  public String  mPageMode;
  public boolean mHideVersionNumber;
  public boolean mIncludeCreationAndModDate;
  public float   mPDFVersion;
  public String  mFileID;

  public PDFProperties()
  {
    init();
  }

  /**
   * Public, so a caller can return to the defaults; this discards every value applied through
   * setProperty.
   */
  public void init()
  {
    mDoCompress = true;
    mDoEncrypt = false;
    // The open password defaults to empty while the permissions password stays null, so
    // getProperties writes no pdf-permissions-password until one is set.
    mUserPass = "";
    mOwnerPass = null;
    mEncryptionLevel = 2;
    mNoPrinting = mNoChanging = mNoCCEDA = mNoACCFF = false;
    mPrintingAllowed = 0;
    mChangesAllowed = 0;
    mEnableCopying = false;
    mEnableAccessibility = true;
    mTaggedOutput = false;
    mFontEmbedding = true;
    mReplaceSmartQuotes = true;
    mUseOneResources = false;
    mNoOpacityGradientShading = false;
    mDisplayDocTitle = false;
    mDocumentTitle = null;
    mPageMode = null;
    mHideVersionNumber = false;
    mIncludeCreationAndModDate = true;
    mPDFVersion = 1.4f;
    mFileID = null;
  }

  /**
   * Trims and ignores case, so " TRUE " is true; null and any other text are false.
   */
  private static boolean bool(String val)
  {
    return val != null && "true".equalsIgnoreCase(val.trim());
  }

  /**
   * Returns def for null, blank or non-numeric text, because both trim on null and parseInt throw
   * into the catch: "3 " gives 3 and "x" gives def.
   */
  private static int num(String val, int def)
  {
    try
    {
      return Integer.parseInt(val.trim());
    }
    catch(Exception e)
    {
      return def;
    }
  }

  public void setProperty(String key, String val)
  {
    // A null value leaves the setting unchanged rather than resetting it.
    if(val == null) return;
    // Keys are compared exactly and case-sensitively, and unknown keys are ignored.
    // make-accessible and pdf-tagged both set the same field, so the one applied last wins.
    if(key.equals("pdf-compression")) mDoCompress = bool(val);
    else if(key.equals("pdf-security")) mDoEncrypt = bool(val);
    else if(key.equals("pdf-open-password")) mUserPass = val;
    else if(key.equals("pdf-permissions-password")) mOwnerPass = val;
    else if(key.equals("pdf-encryption-level")) mEncryptionLevel = num(val, 2);
    else if(key.equals("pdf-no-printing")) mNoPrinting = bool(val);
    else if(key.equals("pdf-no-changing-the-document")) mNoChanging = bool(val);
    else if(key.equals("pdf-no-cceda")) mNoCCEDA = bool(val);
    else if(key.equals("pdf-no-accff")) mNoACCFF = bool(val);
    else if(key.equals("pdf-printing-allowed")) mPrintingAllowed = num(val, 0);
    else if(key.equals("pdf-changes-allowed")) mChangesAllowed = num(val, 0);
    else if(key.equals("pdf-enable-copying")) mEnableCopying = bool(val);
    else if(key.equals("pdf-enable-accessibility")) mEnableAccessibility = !"false".equals(val);
    else if(key.equals("make-accessible") || key.equals("pdf-tagged")) mTaggedOutput = bool(val);
    else if(key.equals("pdf-font-embedding")) mFontEmbedding = !"false".equals(val);
    else if(key.equals("pdf-replace-smartquotes")) mReplaceSmartQuotes = !"false".equals(val);
    else if(key.equals("pdf-use-one-resources")) mUseOneResources = bool(val);
    else if(key.equals("pdf-no-opacity-gradient-shading")) mNoOpacityGradientShading = bool(val);
    else if(key.equals("pdf-display-doc-title")) mDisplayDocTitle = bool(val);
    else if(key.equals("pdf-document-title")) mDocumentTitle = val;
    else if(key.equals("pdf-page-mode")) mPageMode = val;
    else if(key.equals("hide-bip-version-number")) mHideVersionNumber = bool(val);
    else if(key.equals("pdf-include-creation-and-mod-date")) mIncludeCreationAndModDate = !"false".equals(val);
    else if(key.equals("pdf-version"))
    {
      // An unparsable version keeps the previous value, which is 1.4 after init.
      try { mPDFVersion = Float.parseFloat(val.trim()); } catch(NumberFormatException e) { }
    }
    else if(key.equals("pdf-fileid")) mFileID = val;
  }

  /** Writes the settings back under the keys setProperty reads. */
  public void getProperties(Properties props)
  {
    // Only these keys are written. The security restriction flags, permission counts, copying and
    // accessibility flags, shading, title display and date options are not among them, so they are
    // absent from the result.
    PropsUtil.putBoolean(props, "pdf-compression", mDoCompress);
    PropsUtil.putBoolean(props, "pdf-security", mDoEncrypt);
    // putString skips null values, so the permissions password, title, page mode and file ID
    // appear only once they are set.
    PropsUtil.putString(props, "pdf-open-password", mUserPass);
    PropsUtil.putString(props, "pdf-permissions-password", mOwnerPass);
    PropsUtil.putString(props, "pdf-encryption-level", String.valueOf(mEncryptionLevel));
    // Written under make-accessible, one of the two keys that setProperty accepts for tagged
    // output.
    PropsUtil.putBoolean(props, "make-accessible", mTaggedOutput);
    PropsUtil.putBoolean(props, "pdf-font-embedding", mFontEmbedding);
    PropsUtil.putBoolean(props, "pdf-replace-smartquotes", mReplaceSmartQuotes);
    PropsUtil.putBoolean(props, "pdf-use-one-resources", mUseOneResources);
    PropsUtil.putBoolean(props, "hide-bip-version-number", mHideVersionNumber);
    PropsUtil.putString(props, "pdf-version", String.valueOf(mPDFVersion));
    PropsUtil.putString(props, "pdf-document-title", mDocumentTitle);
    PropsUtil.putString(props, "pdf-page-mode", mPageMode);
    PropsUtil.putString(props, "pdf-fileid", mFileID);
  }

  /** The permission bits of the encryption dictionary for the chosen encryption level. */
  public int getPermissions()
  {
    // Level 0 reads only the four no-* flags, and every other level reads only the allowed counts
    // and the enable flags; the other set has no effect.
    if(mEncryptionLevel == 0)
      return PDFPermissions.get40BitPermissions(mNoPrinting, mNoChanging, mNoCCEDA, mNoACCFF);
    return PDFPermissions.get128BitPermissions(mPrintingAllowed, mChangesAllowed, mEnableCopying,
                                               mEnableAccessibility);
  }
}
