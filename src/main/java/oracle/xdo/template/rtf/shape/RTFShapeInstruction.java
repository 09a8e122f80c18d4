/*
 * Collects the instruction part of an RTF shape. Position and wrap settings arrive through
 * setters, while property name and value pairs arrive as text: setSn and setSv switch parseText
 * between name mode and value mode, and setSp closes a pair. Values are stored in an
 * RTFShapeSVGTranscoder as strings, text properties, images or integer keywords. Pictures, fill
 * images and shape text are parsed by extension handlers held in mExt, which receive all text and
 * group events until endgroup drops them at the level where they began.
 */
package oracle.xdo.template.rtf.shape;

import oracle.xdo.template.rtf.RTF2FOTextFilter;
import oracle.xdo.template.rtf.RTFExtensionHandler;
import oracle.xdo.template.rtf.RTFFixUp;
import oracle.xdo.template.rtf.RTFParagraph;
import oracle.xdo.template.rtf.RTFProperty;
import oracle.xdo.template.rtf.img.RTFImage;

public class RTFShapeInstruction	extends RTFProperty
			implements RTFExtensionHandler
{
  // shpbxpage/shpby
  public static final int RELATIVE_PAGE = 0;
  public static final int RELATIVE_MARGIN = 1;
  public static final int RELATIVE_COLUMN = 2;
  public static final int RELATIVE_POS = 3;
  public static final int RELATIVE_PARA = 4;

  protected int mShpleft=-1;
  protected int mShptop=-1;
  protected int mShpright=-1;
  protected int mShpbottom=-1;
  protected int mShpfhdr=-1;
  protected int mRx, mRy;
	/**
	 * Nesting level at which mExt began; endgroup releases mExt once the level drops below it.
	 */
	protected int mExtLevel = 100;

  protected boolean mShpbxcolumn = false;
  protected boolean mShpbxignore = false;
  protected boolean mShpbypara = false;
  protected boolean mShpbyignore = false;
  protected int mShpwr=-1;
  protected int mShpwrk=-1;
  protected int mShpfblwtxt=-1;
  protected int mShpz=-1;
  protected int mShplid=-1;

  protected boolean mUnicode = false;
  protected boolean mShplockanchor;
  protected StringBuffer mCurrentStringBuffer;
  protected RTFShapeProperties  mSps;
  protected String  mCurrentSn;
  protected boolean mInSn=false;
  protected boolean mInSv=false;

  protected RTFImage mPict = null;
	/**
	 * Shape text paragraph, created in the constructor and replaced by setShptxt; each new one
	 * takes its character formatting from the one before.
	 */
	protected RTFShapeParagraph mShptxt;
	protected Object mProvider;

  public RTFShapeInstruction(Object provider)
  {
	super();
    mProvider = provider;
		mShptxt = new RTFShapeParagraph(provider);
    // With a provider, the text starts with the bold, italic, underline, colour, font and size of
    // the document's current paragraph, if one is registered.
    if(mProvider != null) {
      RTFParagraph ctxpara =
          (RTFParagraph) getRuntimeObj(((RTF2FOTextFilter)provider).getDocument(),
                                       "paragraph");
      if(ctxpara != null) {
        copyParagraphProperties(mShptxt, ctxpara);
      }
    }
    mSps=new RTFShapeSVGTranscoder(mProvider);
	}

  private static final void
      copyParagraphProperties(RTFParagraph dest, RTFParagraph src)
  {
    if(src.getB()) dest.setB();
    if(src.getI()) dest.setI();
    if(src.getUl()) dest.setUl();
    dest.setCf(src.getCf());
    dest.setF(src.getF());
    dest.setFs(src.getFs());
  }

  public void setShpleft(int value){mShpleft=value;}
  public void setShptop(int value){mShptop=value;}
  public void setShpright(int value){mShpright=value;}
  public void setShpbottom(int value){mShpbottom=value;}
  public void setShpfhdr(int value){mShpfhdr=value;}
  public void setShplid(int value){mShplid=value;}
  // shpbxpage/shpby
  public void setShpbxpage(){mRx=0;}
  public void setShpbxmargin(){mRx = RELATIVE_MARGIN;}
  public void setShpbxcolumn(){mRx=RELATIVE_COLUMN;}
  public void setShpbxignore(){mRx = RELATIVE_POS;}
  public void setShpz(int value){mShpz=value;}
  public void setShpbypage(){mRy=0;}
  public void setShpbymargin(){mRy = RELATIVE_MARGIN;}
  public void setShpbypara(){mRy = RELATIVE_PARA;}
  public void setShpbyignore(){mRy = RELATIVE_POS;}

  public void setShpwr(int value){ mShpwr=value; }
  public void setShpwrk(int value){ mShpwrk=value; }
  public void setShpfblwtxt(int value){ mShpfblwtxt=value; }
  public void setShplockanchor(){ mShplockanchor=true; }

  public void setPict()
  {
    // The picture is both the extension that receives text and the value that setSp later stores
    // under the current property name.
    mExt = mPict = new RTFImage();
    ((RTFImage)mExt).setProvider(mProvider);
    mExtLevel = mLevel;
  }

  public void setU(){ mUnicode = true; }

  public final void setHlEX()
  {
    // Acts only while the current property name is pihlShape.
    if("pihlShape".equals(mCurrentSn)) {
      mSps.setProperty("hlEX", "true");
    }
  }
  public final void setHlsrc()
  {

    // Removes pihlShape and enters value mode, so the following text is stored again under
    // pihlShape, which stays the current name.
    if("pihlShape".equals(mCurrentSn)) {
      mSps.removeProperty("pihlShape");
      mInSv = true;
    }
  }

  public int getShplid(){ return mShplid; }
  public int getShptop(){ return mShptop; }
  public int getShpbottom(){ return mShpbottom; }
  public int getShpleft(){ return mShpleft; }
  public int getShpright(){ return mShpright; }
  public int getShpwr(){ return mShpwr; }
  public RTFShapeParagraph getShptxt(){ return mShptxt; }
  public int getRx(){ return mRx; }
  public int getRy(){ return mRy; }
  public int getShpz(){ return mShpz; }
  public int getShpfhdr(){ return mShpfhdr; }

  public void setSp()
  {
    mInSn = false;
    mInSv = false;

    // Stores a finished picture under the current name and clears it, so the next property starts
    // without one.
    if(mPict != null) {
      mSps.setProperty(mCurrentSn, mPict);
      mPict = null;
    }
  }

	public void setShptxt()
	{
		// The new text paragraph takes the previous one's bold, italic, underline, colour, font
		// and size.
		RTFShapeParagraph para = new RTFShapeParagraph(mProvider);
		copyParagraphProperties(para, mShptxt);
		mExt = mShptxt= para;
		mExtLevel = mLevel;
	}

  public void begingroup()
  {
		super.begingroup();
		if(mExt!=null)
			mExt.begingroup();
	}
  public void endgroup()
  {
		super.endgroup();
		// With an extension, the group end goes to it unless the level has fallen below where it
		// began, in which case it is released; without one, ending a group while reading a value
		// leaves value mode.
		if(mExt!=null)
			if(mLevel < mExtLevel)
				mExt=null;
			else
				mExt.endgroup();
    else if(mInSv) {
      mInSv = false;
    }
  }
  public void setSn()
  {
    mInSn=true;
  }
  public void setSv()
  {
    mInSn=false;
    mInSv=true;
    // A fillBlip value is an image: it is stored as the property at once and then filled by the
    // text forwarded through mExt.
    if("fillBlip".equals(mCurrentSn)) {
      RTFImage img = new RTFImage();
      mExt = img;
      mExtLevel = mLevel;
      mSps.setProperty(mCurrentSn,img);
    }
  }

  public RTFShapeProperties getSps() { return mSps; }
  public boolean parseText(String text)
  {
    if(mExt != null) {
      return mExt.parseText(text);
    }
    // In name mode, the text becomes the current property name for the value that follows.
    if(mInSn) {
      mCurrentSn = text;
    }
    else if(mInSv) {
      if(mPict != null) {
        mPict.parseText(text);
      }
      else if(mCurrentSn.startsWith("gtext")) {
        if(mUnicode) {
          mSps.setTextProperty(mCurrentSn, text);
          mUnicode = false;
        }
        else {
          mSps.setTextProperty(mCurrentSn, RTFFixUp.decodeString(
              ((RTF2FOTextFilter)mProvider).getDocument(), text));
        }
      }
      else if(mCurrentSn.startsWith("wz") || !isNumber(text)) {
        if(mUnicode) {
          mSps.setProperty(mCurrentSn, text);
          mUnicode = false;
        }
        else {
          mSps.setProperty(mCurrentSn, RTFFixUp.decodeString(
              ((RTF2FOTextFilter)mProvider).getDocument(), text));
        }
      }
      else {
        String param = text.toString();
        // Values above the largest int lose their last digit before parsing, so 4294967295 becomes
        // 429496729; others, such as -12, go straight to parseKeyword.
        long checknumber = Long.parseLong("2147483647");
        if(Long.parseLong(text) > checknumber) {
          int length = text.length();
          param = param.substring(0, length - 1);
          mSps.parseKeyword(mCurrentSn, Integer.parseInt(param));
        }
        else
          mSps.parseKeyword(mCurrentSn, Integer.parseInt(text));
      }
    }
    // True while a name or value is being read, meaning the text was consumed here.
    return mInSn || mInSv;
  }

  /**
   * Accepts digits, with a minus sign allowed only in the first position: -12 passes, while 1-2
   * and 1.5 fail.
   */
  private static final boolean isNumber(String s)
  {
    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if(c < '0' || c > '9') {
        if(c != '-' || i != 0)
          return false;
      }
    }
    return true;
  }

}
