package oracle.xdo.template.rtf;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.rtf.basic.RTFBorder;
import oracle.xdo.template.rtf.basic.RTFText;
import oracle.xdo.template.rtf.field.RTFField;
import oracle.xdo.template.rtf.field.RTFFieldInstruction;
import oracle.xdo.template.rtf.group.RTFColor;
import oracle.xdo.template.rtf.group.RTFFont;
import oracle.xdo.template.rtf.group.RTFGroupProvider;
import oracle.xdo.template.rtf.group.RTFStyleSheetGroup;
import oracle.xdo.template.rtf.img.RTFImage;
import oracle.xdo.template.rtf.object.RTFObject;
import oracle.xdo.template.rtf.shape.RTFShape;
import oracle.xdo.template.rtf.shape.RTFShapeGroup;
import oracle.xdo.template.rtf.util.ContextPool;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A paragraph of the RTF body: its paragraph (block) and character (inline) formatting, and the
 * content read since it was last published: text, paragraph and line breaks, tabs, and the
 * objects (fields, shapes, pictures, ...) that keywords start. An object is an extension: while
 * it is open (mExt), keywords, text and groups go to it; it closes with the group that opened it.
 * getTransformedFO writes the content into the current fo:block, the text through the template
 * text parser, and continues in a new block after each paragraph break.
 */
public class RTFParagraph extends RTFProperty implements FOTransformable
{
  /** content markers kept in the text */
  private static final char PAR = '\n';
  private static final char LINE = '\r';
  private static final char TAB = '\t';
  private static final char OBJECT = '\u0000';

  protected RTFGroupProvider mGroupProvider;
  protected RTF2FOTextFilter mTextFilter;
  protected Object mProvider;

  protected int mExtLevel = 0;
  protected Vector mObjects = new Vector(2);
  protected StringBuffer mText = new StringBuffer(64);
  protected boolean mUnicode = false;
  protected boolean mXMLText = false;
  protected boolean mFinal = false;

  // paragraph formatting (twips)
  protected int mLi, mRi, mFi, mSb, mSa, mSl, mSbauto, mSaauto;
  protected int mSlmult = 0;
  protected int mHAlign = 0;
  protected int mCbpat = 0;
  protected boolean mKeep, mKeepn, mPagebb;
  protected Vector mBorders = new Vector(0);
  protected RTFBorder mCurrentBorder = null;
  protected Vector mTabStops = new Vector(0);
  protected String mStyleName = "";

  // character formatting
  protected boolean mB, mI, mUl, mStrike, mV, mCaps, mOutl;
  protected int mF = -1;
  protected int mFs = 24;
  protected int mCf = 0;
  protected int mHighlight = 0;
  protected int mCb = 0;
  protected int mSuper = 0;

  // table and list state
  protected boolean mIntbl = false;
  protected boolean mTrowd = false;
  protected int mItap = 0;
  protected int mLs = 0;
  protected int mIlvl = 0;
  protected int mListStatus = 0;
  protected boolean mMeetTab = false;
  protected boolean mFootnote = false;

  public RTFParagraph()
  {
    this(null);
  }

  public RTFParagraph(Object provider)
  {
    mProvider = provider;
    if (provider instanceof RTFGroupProvider)
    {
      mGroupProvider = (RTFGroupProvider) provider;
    }
    if (provider instanceof RTF2FOTextFilter)
    {
      mTextFilter = (RTF2FOTextFilter) provider;
    }
  }

  /* ------------------------------------------------------------------
   * Parsing
   * ------------------------------------------------------------------ */

  public boolean parseKeyword(String keyword)
  {
    if (mExt != null)
    {
      return mExt.parseKeyword(keyword);
    }
    if (invoke(this, keyword, null))
    {
      return true;
    }
    if (keyword.startsWith("brdr"))
    {
      return parseBorderKeyword(keyword, null);
    }
    return parseDefaultKeyword(keyword);
  }

  public boolean parseKeyword(String keyword, int parameter)
  {
    if (mExt != null)
    {
      return mExt.parseKeyword(keyword, parameter);
    }
    Integer p = new Integer(parameter);
    return invoke(this, keyword, p) || (keyword.startsWith("brdr") && parseBorderKeyword(keyword, p))
        || parseDefaultKeyword(keyword, parameter);
  }

  /**
   * Starts the object of a keyword: a field, shape, picture or OLE object, one of the extensions
   * that RTFObjectFactory knows, or, for any other destination (\*\name), an object that drops
   * its content.
   */
  protected boolean parseDefaultKeyword(String keyword)
  {
    RTFProperty ext = null;
    if ("field".equals(keyword) || "fieldEX".equals(keyword))
    {
      ext = new RTFField(this);
    }
    else if ("shp".equals(keyword) || "shpgrp".equals(keyword))
    {
      RTFShape shape = "shp".equals(keyword) ? new RTFShape() : new RTFShapeGroup();
      shape.setProvider(mProvider);
      if (mIntbl)
      {
        shape.setIntbl();
      }
      ext = shape;
      setRuntimeObj(getDocument(), "paragraph", this);
    }
    else if ("pict".equals(keyword))
    {
      RTFImage img = new RTFImage();
      img.setProvider(mProvider);
      ext = img;
    }
    else if ("object".equals(keyword))
    {
      RTFObject obj = new RTFObject();
      obj.setProvider(mProvider);
      ext = obj;
    }
    else if (keyword.endsWith("EX") || "nonshppict".equals(keyword) || "xe".equals(keyword) || "tc".equals(keyword))
    {
      ext = RTFObjectFactory.getInstance("oracle.xdo.template.rtf", keyword);
      if (ext instanceof RTFImage)
      {
        ((RTFImage) ext).setProvider(mProvider);
      }
      mExt = ext;
      setCallBack();
      ext.parseKeyword(keyword);
      return true;
    }
    if (ext == null)
    {
      return false;
    }
    mExt = ext;
    setCallBack();
    return true;
  }

  /** hands the providers of this paragraph to its extension */
  protected void setCallBack()
  {
    mExtLevel = mLevel;
    if (mExt instanceof RTFParagraph)
    {
      RTFParagraph p = (RTFParagraph) mExt;
      if (p.mProvider == null)
      {
        p.mProvider = mProvider;
        p.mGroupProvider = mGroupProvider;
        p.mTextFilter = mTextFilter;
      }
    }
  }

  public boolean parseText(String text)
  {
    if (mExt != null)
    {
      return mExt.parseText(text);
    }
    if (mUnicode)
    {
      mUnicode = false;
      appendText(text);
    }
    else
    {
      appendText(decode(text));
    }
    return true;
  }

  /** decodes byte text with the charset of the current font or the document code page */
  protected String decode(String text)
  {
    XMLDocument doc = getDocument();
    String enc = "windows-1252";
    if (doc != null)
    {
      Hashtable gs = (Hashtable) ContextPool.getContext(doc, 7);
      if (gs != null && gs.get("rtf:ansicpg") != null)
      {
        enc = (String) gs.get("rtf:ansicpg");
      }
    }
    int charset = 0;
    RTFFont font = getFont();
    if (font != null)
    {
      charset = font.getFcharset();
    }
    return RTFText.convertString(text, 1033, enc, charset);
  }

  protected void appendText(String text)
  {
    mText.append(mCaps ? text.toUpperCase() : text);
  }

  public boolean inExtension()
  {
    return mExt != null;
  }

  /** the open extension, else the last object of the content */
  public RTFProperty getExtension()
  {
    if (mExt != null || mObjects.isEmpty())
    {
      return mExt;
    }
    return (RTFProperty) mObjects.lastElement();
  }

  public void begingroup()
  {
    super.begingroup();
    if (mExt != null)
    {
      mExt.begingroup();
    }
  }

  /** an extension that closes becomes part of the content */
  public void endgroup()
  {
    super.endgroup();
    if (mExt != null)
    {
      if (mLevel < mExtLevel)
      {
        if (!(mExt instanceof RTFObjectFactory.DummyProperty) && !(mExt instanceof RTFFieldInstruction))
        {
          mObjects.addElement(mExt);
          mText.append(OBJECT);
        }
        mExt = null;
      }
      else
      {
        mExt.endgroup();
      }
    }
  }

  /* ------------------------------------------------------------------
   * Keywords: content
   * ------------------------------------------------------------------ */

  public void setPar() { mText.append(PAR); }
  public void setLine() { mText.append(LINE); }
  public void setTab() { mText.append(TAB); mMeetTab = true; }
  public void setU() { mUnicode = true; }
  public void setEmdash() { mText.append('\u2014'); }
  public void setEndash() { mText.append('\u2013'); }
  public void setBullet() { mText.append('\u2022'); }
  public void setLquote() { mText.append('\u2018'); }
  public void setRquote() { mText.append('\u2019'); }
  public void setLdblquote() { mText.append('\u201c'); }
  public void setRdblquote() { mText.append('\u201d'); }
  public void setEmspace() { mText.append('\u2003'); }
  public void setEnspace() { mText.append('\u2002'); }
  public void setPage() { mPagebb = true; }

  /* ------------------------------------------------------------------
   * Keywords: paragraph formatting
   * ------------------------------------------------------------------ */

  public void setPard()
  {
    mLi = mRi = mFi = mSb = mSa = mSl = mSbauto = mSaauto = mSlmult = 0;
    mHAlign = 0;
    mCbpat = 0;
    mKeep = mKeepn = mPagebb = false;
    mBorders = new Vector(0);
    mTabStops = new Vector(0);
    mCurrentBorder = null;
    mStyleName = "";
  }

  public void setQl() { mHAlign = 0; }
  public void setQc() { mHAlign = 1; }
  public void setQr() { mHAlign = 2; }
  public void setQj() { mHAlign = 3; }
  public void setQd() { mHAlign = 3; }
  public void setLi(int v) { mLi = v; }
  public void setLin(int v) { mLi = v; }
  public void setRi(int v) { mRi = v; }
  public void setRin(int v) { mRi = v; }
  public void setFi(int v) { mFi = v; }
  public void setSb(int v) { mSb = v; }
  public void setSa(int v) { mSa = v; }
  public void setSbauto(int v) { mSbauto = v; }
  public void setSaauto(int v) { mSaauto = v; }
  public void setSl(int v) { mSl = v; }
  public void setSlmult(int v) { mSlmult = v; }
  public void setHAlign(int v) { mHAlign = v; }
  public void setCbpat(int v) { mCbpat = v; }
  public void setKeep() { mKeep = true; }
  public void setKeepn() { mKeepn = true; }
  public void setPagebb() { mPagebb = true; }
  public void setTx(int v) { mTabStops = (Vector) mTabStops.clone(); mTabStops.addElement(new Integer(v)); }
  public void setTabStops(Vector v) { mTabStops = v; }
  public void setStyleName(String name) { mStyleName = name; }

  public void setS(int v)
  {
    if (mGroupProvider != null)
    {
      RTFStyleSheetGroup sg = mGroupProvider.getStyleSheetGroup();
      String name = sg.applyStyleSheet("s" + v, this);
      if (name.length() > 0)
      {
        mStyleName = name;
      }
    }
  }

  public void setCsEX(int v)
  {
    if (mGroupProvider != null)
    {
      mGroupProvider.getStyleSheetGroup().applyStyleSheet("csEX" + v, this);
    }
  }

  private void newBorder(int location)
  {
    mCurrentBorder = new RTFBorder() { };
    mCurrentBorder.setLocation(location);
    mBorders = (Vector) mBorders.clone();
    mBorders.addElement(mCurrentBorder);
  }

  public void setBrdrt() { newBorder(RTFBorder.BORDER_TOP); }
  public void setBrdrb() { newBorder(RTFBorder.BORDER_BOTTOM); }
  public void setBrdrl() { newBorder(RTFBorder.BORDER_LEFT); }
  public void setBrdrr() { newBorder(RTFBorder.BORDER_RIGHT); }

  /** border styles (\brdrs, \brdrwN, ...) go to the current paragraph border */
  public boolean parseBorderKeyword(String keyword, Integer param)
  {
    return mCurrentBorder != null && invoke(mCurrentBorder, keyword, param);
  }

  /* ------------------------------------------------------------------
   * Keywords: character formatting
   * ------------------------------------------------------------------ */

  public void setPlain()
  {
    mB = mI = mUl = mStrike = mV = mCaps = mOutl = false;
    mF = mGroupProvider != null ? mF : -1;
    mFs = 24;
    mCf = mHighlight = mCb = mSuper = 0;
  }

  public void setB() { mB = true; }
  public void setB(int v) { mB = v != 0; }
  public void setI() { mI = true; }
  public void setI(int v) { mI = v != 0; }
  public void setUl() { mUl = true; }
  public void setUl(int v) { mUl = v != 0; }
  public void setUlnone() { mUl = false; }
  public void setUld() { mUl = true; }
  public void setUldb() { mUl = true; }
  public void setUlw() { mUl = true; }
  public void setStrike() { mStrike = true; }
  public void setStrike(int v) { mStrike = v != 0; }
  public void setV() { mV = true; }
  public void setV(int v) { mV = v != 0; }
  public void setCaps() { mCaps = true; }
  public void setCaps(int v) { mCaps = v != 0; }
  public void setOutl() { mOutl = true; }
  public void setOutl(int v) { mOutl = v != 0; }
  public void setSuper() { mSuper = 1; }
  public void setSub() { mSuper = -1; }
  public void setNosupersub() { mSuper = 0; }
  public void setF(int v) { mF = v; }
  public void setFs(int v) { mFs = v; }
  public void setCf(int v) { mCf = v; }
  public void setCb(int v) { mCb = v; }
  public void setChcbpat(int v) { mCb = v; }
  public void setHighlight(int v) { mHighlight = v; }

  /* ------------------------------------------------------------------
   * Keywords: tables, lists, footnotes
   * ------------------------------------------------------------------ */

  /** in a table cell; the nesting level is at least 1 */
  public void setIntbl() { mIntbl = true; if (mItap == 0) mItap = 1; }
  public void setItap(int v) { mItap = v; if (v > 0) mIntbl = true; }
  public void setTrowd() { mTrowd = true; }
  public void unsetTrowd() { mTrowd = false; }
  public void setLs(int v) { mLs = v; }
  public void setIlvl(int v) { mIlvl = v; }
  public void setListStatus(int v) { mListStatus = v; }
  public void setMeetTab(boolean b) { mMeetTab = b; }
  public void setFootnote() { mFootnote = true; }
  public void setXMLText(boolean b) { mXMLText = b; }
  public void markFinal() { mFinal = true; }

  /* ------------------------------------------------------------------
   * Getters
   * ------------------------------------------------------------------ */

  public boolean getB() { return mB; }
  public boolean getI() { return mI; }
  public boolean getUl() { return mUl; }
  public boolean getV() { return mV; }
  public int getF() { return mF; }
  public int getFs() { return mFs; }
  public int getCf() { return mCf; }
  public int getCbpat() { return mCbpat; }
  public int getHighlight() { return mHighlight; }
  public int getLi() { return mLi; }
  public int getRi() { return mRi; }
  public int getFi() { return mFi; }
  public int getSb() { return mSb; }
  public int getSa() { return mSa; }
  public int getSbauto() { return mSbauto; }
  public int getSaauto() { return mSaauto; }
  public int getSl() { return mSl; }
  public int getSlmult() { return mSlmult; }
  public int getHAlign() { return mHAlign; }
  public Vector getTabStops() { return mTabStops; }
  public String getStyleName() { return mStyleName; }
  public boolean getIntbl() { return mIntbl; }
  public boolean getTrowd() { return mTrowd; }
  public int getItap() { return mItap; }
  public int getLs() { return mLs; }
  public int getIlvl() { return mIlvl; }
  public int getListStatus() { return mListStatus; }
  public boolean getMeetTab() { return mMeetTab; }
  public boolean getFootnote() { return mFootnote; }

  /** the text read so far, without the markers of breaks and objects */
  public String getText()
  {
    return getText(false);
  }

  /** @param keepBreaks keep paragraph and line breaks as '\n' */
  public String getText(boolean keepBreaks)
  {
    StringBuffer sb = new StringBuffer(mText.length());
    for (int i = 0; i < mText.length(); i++)
    {
      char c = mText.charAt(i);
      if (c == PAR || c == LINE)
      {
        if (keepBreaks)
        {
          sb.append('\n');
        }
      }
      else if (c != OBJECT)
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void cleanText()
  {
    mText.setLength(0);
    mObjects.removeAllElements();
  }

  public RTFFont getFont()
  {
    if (mGroupProvider == null || mF < 0)
    {
      return null;
    }
    return (RTFFont) mGroupProvider.getFontGroup().getFonts().get(String.valueOf(mF));
  }

  public String getFontName()
  {
    RTFFont f = getFont();
    return f != null ? f.toFontString() : (mF == -2 ? "Albany WT J" : "Times New Roman");
  }

  public int getFontFormat()
  {
    return (mB ? 1 : 0) | (mI ? 2 : 0);
  }

  /** the width of the text in twips with the font of this paragraph */
  public float getLayoutLength(String text)
  {
    if (mTextFilter instanceof PDFPropertyProvider && text != null && text.length() > 0)
    {
      return ((PDFPropertyProvider) mTextFilter).getLayoutStrlen(new RTFText(text, getFontName(), mFs / 2f, getFontFormat()));
    }
    return 0f;
  }

  protected XMLDocument getDocument()
  {
    return mTextFilter != null ? mTextFilter.getDocument() : null;
  }

  public Object clone()
  {
    try
    {
      RTFParagraph p = (RTFParagraph) super.clone();
      p.mText = new StringBuffer(64);
      p.mObjects = new Vector(2);
      p.mExt = null;
      p.mLevel = 0;
      p.mFinal = false;
      p.mUnicode = false;
      return p;
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }

  /* ------------------------------------------------------------------
   * FO output
   * ------------------------------------------------------------------ */

  private String getColor(int idx)
  {
    if (mGroupProvider == null)
    {
      return null;
    }
    Vector colors = mGroupProvider.getColorGroup().getColors();
    return idx > 0 && idx <= colors.size() ? ((RTFColor) colors.elementAt(idx - 1)).toHexString() : null;
  }

  /**
   * Writes the paragraph formatting on the block and the character formatting on the inline.
   * @param first true when the block starts with this content (first-line indent, breaks)
   */
  public void setBlockInlineProperties(XMLDocument doc, Element block, Element inline, boolean first)
  {
    if (block != null)
    {
      if (mLi != 0) block.setAttribute("start-indent", twipToPointString(mLi));
      if (mRi != 0) block.setAttribute("end-indent", twipToPointString(mRi));
      if (mFi != 0 && first) block.setAttribute("text-indent", twipToPointString(mFi));
      block.setAttribute("padding-top", twipToPointString(mSb));
      block.setAttribute("padding-bottom", twipToPointString(mSa));
      switch (mHAlign)
      {
        case 1: block.setAttribute("text-align", "center"); break;
        case 2: block.setAttribute("text-align", "end"); break;
        case 3: block.setAttribute("text-align", "justify"); break;
        default: block.setAttribute("text-align", "start");
      }
      if (mSl > 0 && mSlmult == 0)
      {
        block.setAttribute("line-height", twipToPointString(mSl));
      }
      else if (mSl > 0 && mSlmult == 1)
      {
        block.setAttribute("line-height", String.valueOf(mSl / 240f));
      }
      if (mKeep) block.setAttribute("keep-together.within-page", "always");
      if (mKeepn) block.setAttribute("keep-with-next.within-page", "always");
      if (mPagebb && first) block.setAttribute("break-before", "page");
      String bg = getColor(mCbpat);
      if (bg != null) block.setAttribute("background-color", bg);
      if (mBorders.size() > 0 && mGroupProvider != null)
      {
        RTFBorder.setBorderAttributes(block, mBorders, mGroupProvider.getColorGroup().getColors());
      }
    }
    if (inline != null)
    {
      inline.setAttribute("font-family", getFontName());
      inline.setAttribute("font-size", (mFs / 2f) + "pt");
      if (mB) inline.setAttribute("font-weight", "bold");
      if (mI) inline.setAttribute("font-style", "italic");
      if (mUl || mStrike) inline.setAttribute("text-decoration", mUl ? "underline" : "line-through");
      String c = getColor(mCf);
      if (c != null) inline.setAttribute("color", c);
      String bg = getColor(mHighlight > 0 ? mHighlight : mCb);
      if (bg != null) inline.setAttribute("background-color", bg);
      if (mSuper != 0) inline.setAttribute("baseline-shift", mSuper > 0 ? "super" : "sub");
    }
  }

  public Node getTransformedFO(XMLDocument doc, Node start, Node current)
  {
    Element block = (Element) current;
    if (block == null)
    {
      block = FOTemplate.createFOBlockElement(doc);
      start.appendChild(block);
    }
    boolean first = block.getFirstChild() == null;
    boolean empty = mText.length() == 0 || mText.charAt(0) == PAR;
    Element inline = FOTemplate.createFOElement(doc, "inline");
    setBlockInlineProperties(doc, block, inline, first);
    FOContext foc = new FOContext(start, block, inline);
    foc.mOwner = this;

    StringBuffer seg = new StringBuffer(mText.length());
    int obj = 0;
    for (int i = 0; i <= mText.length(); i++)
    {
      char c = i < mText.length() ? mText.charAt(i) : PAR;
      if (c != PAR && c != LINE && c != TAB && c != OBJECT)
      {
        seg.append(c);
        continue;
      }
      boolean end = i == mText.length();
      if (seg.length() > 0 || (end && mFinal))
      {
        flushText(foc, seg.toString(), c == PAR && (!end || mFinal));
        seg.setLength(0);
      }
      if (end)
      {
        break;
      }
      Element ctx = foc.getContextNode();
      switch (c)
      {
        case LINE:
          ctx.appendChild(FOTemplate.createFOBlockElement(doc));
          joinInline(foc);
          break;
        case TAB:
          Element leader = FOTemplate.createFOElement(doc, "leader");
          leader.setAttribute("leader-pattern", "space");
          leader.setAttribute("leader-length", "36.0pt");
          ctx.appendChild(leader);
          joinInline(foc);
          break;
        case OBJECT:
          joinInline(foc);
          Node r = ((FOTransformable) mObjects.elementAt(obj++)).getTransformedFO(doc, foc.getRootNode(), foc.getParentNode());
          if (r instanceof Element && r != foc.getParentNode() && "fo:block".equals(((Element) r).getTagName()))
          {
            foc.setParentNode(r);
          }
          foc.setContextNode(inline = (Element) inline.cloneNode(false));
          break;
        default:
          // paragraph break: an empty paragraph keeps its line
          Element b = foc.getParentNode();
          if (empty && b.getFirstChild() == null)
          {
            b.appendChild(doc.createTextNode("\u00a0"));
          }
          Element nb = FOTemplate.createFOBlockElement(doc);
          foc.getRootNode().appendChild(nb);
          foc.setParentNode(nb);
          foc.setContextNode(inline = (Element) inline.cloneNode(false));
          empty = true;
          break;
      }
    }
    cleanText();
    mFinal = false;
    return foc.getParentNode();
  }

  private void flushText(FOContext foc, String text, boolean cleanup)
  {
    if (mTextFilter != null)
    {
      mTextFilter.handleText(foc, text, mV, cleanup, mXMLText);
    }
    else if (!mV)
    {
      foc.getContextNode().appendChild(foc.getContextNode().getOwnerDocument().createTextNode(text));
    }
    joinInline(foc);
  }

  /** attaches the inline to its block once it has content, then continues in a fresh one */
  private static void joinInline(FOContext foc)
  {
    Element ctx = foc.getContextNode();
    if (ctx.getParentNode() == null && ctx.getFirstChild() != null)
    {
      foc.joinContextToParent();
      foc.setContextNode(ctx.cloneNode(false));
    }
  }

  public String toString()
  {
    return getText();
  }
}
