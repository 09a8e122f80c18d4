package oracle.apps.xdo.flowgenerator;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.flowgenerator.chunks.Chunk;
import oracle.apps.xdo.flowgenerator.chunks.Comment;
import oracle.apps.xdo.flowgenerator.chunks.EmbedObject;
import oracle.apps.xdo.flowgenerator.chunks.FlashObject;
import oracle.apps.xdo.flowgenerator.chunks.Image;
import oracle.apps.xdo.flowgenerator.chunks.Leader;
import oracle.apps.xdo.flowgenerator.chunks.LineBreak;
import oracle.apps.xdo.flowgenerator.chunks.LinkDest;
import oracle.apps.xdo.flowgenerator.chunks.LinkSrc;
import oracle.apps.xdo.flowgenerator.chunks.LinkURI;
import oracle.apps.xdo.flowgenerator.chunks.PageNumber;
import oracle.apps.xdo.flowgenerator.chunks.PageRef;
import oracle.apps.xdo.flowgenerator.chunks.Tab;
import oracle.apps.xdo.flowgenerator.chunks.Text;
import oracle.apps.xdo.flowgenerator.chunks.TextField;
import oracle.apps.xdo.flowgenerator.chunks.TotalNumberOfPages;

public class Paragraph 
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.flowgenerator");

  public static final int DIRECTION_LTR = 0;
  public static final int DIRECTION_RTL = 1;
  public static final int DIRECTION_AUTO = 2;
  private int mDirection = DIRECTION_AUTO;

  public static final int ALIGN_START = 0;
  public static final int ALIGN_END = 1;
  public static final int ALIGN_CENTER = 2;
  public static final int ALIGN_RIGHT = 3;
  public static final int ALIGN_JUSTIFY = 4;

  private int mAlignment;
  private Vector mContents = new Vector();
  /**
   * The not-set markers equal 0, so an explicit zero indent or margin cannot be told apart from an
   * unset one.
   */
  public static final float INDENT_NOT_SET = 0.0f;
  private float mFirstLineIndent;
  public static final float MARGIN_NOT_SET = 0.0f;
  private float mSpaceBefore;
  private float mSpaceAfter;
  private float mStartMargin;
  private float mEndMargin;
  private float mLineHeight;

  public static final int LINE_SPACING_NOT_SET   = 0;
  public static final int LINE_SPACING_MULTIPLE  = 1;
  public static final int LINE_SPACING_AT_LEAST  = 2;
  public static final int LINE_SPACING_EXACTLY   = 3;

  private int mLineSpacingType;

  //
  // Border properties
  //
  public static final int BORDER_NONE        =  0;
  public static final int BORDER_HIDDEN      =  1;
  public static final int BORDER_DOTTED      =  2;
  public static final int BORDER_DASHED      =  3;
  public static final int BORDER_SMALLDASH   =  4;
  public static final int BORDER_DASHDOT     =  5;
  public static final int BORDER_DASHDOT2    =  6;
  public static final int BORDER_SOLID       =  7;
  public static final int BORDER_DOUBLE      =  8;
  public static final int BORDER_GROOVE      =  9;
  public static final int BORDER_RIDGE       = 10;
  public static final int BORDER_INSET       = 11;
  public static final int BORDER_OUTSET      = 12;
  public static final int BORDER_TRIPPLE     = 13;

  //
  // Border type
  private int mTopBorderType;
  private int mBottomBorderType;
  private int mStartBorderType;
  private int mEndBorderType;

  //
  // Border width
  private float mTopBorderWidth;
  private float mBottomBorderWidth;
  private float mStartBorderWidth;
  private float mEndBorderWidth;

  //
  // Border color
  private int mTopBorderColor;
  private int mBottomBorderColor;
  private int mStartBorderColor;
  private int mEndBorderColor;

  //
  // Header
  //
  private int mHeaderLevel;

  //
  // TAB
  //
  public static final int TAB_LEFT    = 0;
  public static final int TAB_CENTER  = 1;
  public static final int TAB_RIGHT   = 2;
  public static final int TAB_DECIMAL = 3;
  public static final int TAB_BAR     = 4;
  public static final int TAB_STYLE_SPACE   = 0;
  public static final int TAB_STYLE_DOTS    = 1;
  public static final int TAB_STYLE_RULE    = 2;
  public static final int TAB_STYLE_MIDDLEDOTS   = 3;
  public static final int TAB_STYLE_HYPHEN  = 4;

  //
  // TAB stops
  private float[] mTabStops;
  private int[] mTabStopTypes;
  private int[] mTabStopStyles;

  /*
   * keepTogether and keepWithNext
   */
  private boolean mKeepTogether = false; // keep this paragraph together
  private boolean mKeepWithNext = false; // keep next paragraph together with this paragraph

  private Font mCurrentFont = null;

  /**
   * -1 until setLastLine is called; the class never reads the value itself.
   */
  private int mIsLastLine = -1;
  public int isLastLine()
  {
    return mIsLastLine;
  }

  public void setLastLine(int islast)
  {
    mIsLastLine = islast;
  }

  /**
   * Copies the formatting only. The copy starts with empty contents and no tab stops, because
   * init() clears the tab stop arrays and mContents is not copied. The font reference is shared,
   * not duplicated.
   */
  public Paragraph cloneMe()
  {
    return new Paragraph(this);
  }

  private Paragraph(Paragraph p)
  {
    // init() runs first so the field copies below overwrite its defaults. The tab stop arrays are
    // not copied, so they stay null.
    init();
    mCurrentFont = p.mCurrentFont;
    mKeepTogether = p.mKeepTogether;
    mKeepWithNext = p.mKeepWithNext;
    mBottomBorderWidth = p.mBottomBorderWidth;
    mEndBorderWidth = p.mEndBorderWidth;
    mEndMargin = p.mEndMargin;
    mFirstLineIndent = p.mFirstLineIndent;
    mLineHeight = p.mLineHeight;
    mSpaceAfter = p.mSpaceAfter;
    mSpaceBefore = p.mSpaceBefore;
    mStartBorderWidth = p.mStartBorderWidth;
    mStartMargin = p.mStartMargin;
    mTopBorderWidth = p.mTopBorderWidth;

    mAlignment = p.mAlignment;
    mBottomBorderColor = p.mBottomBorderColor;
    mBottomBorderType = p.mBottomBorderType;
    mDirection = p.mDirection;
    mEndBorderColor = p.mEndBorderColor;
    mEndBorderType = p.mEndBorderType;
    mHeaderLevel = p.mHeaderLevel;
    mIsLastLine  = p.mIsLastLine;
    mLineSpacingType = p.mLineSpacingType;
    mStartBorderColor = p.mStartBorderColor;
    mStartBorderType = p.mStartBorderType;
    mTopBorderColor = p.mTopBorderColor;
    mTopBorderType = p.mTopBorderType;
  }

  public Paragraph()
  {
    init();
  }

  public Paragraph(String text, Font defaultFont)
  {
    init();
    addText(text, defaultFont, null);
  }

  private void init()
  {
    mAlignment = ALIGN_START;
    mFirstLineIndent = INDENT_NOT_SET;
    mSpaceBefore = MARGIN_NOT_SET;
    mSpaceAfter = MARGIN_NOT_SET;
    mStartMargin = MARGIN_NOT_SET;
    mEndMargin = MARGIN_NOT_SET;

    // -1 marks the line height, border widths and border colours as not set. A zero width or
    // colour is therefore an explicit value, unlike the zero indent and margins.
    mLineHeight = -1.0f;
    mLineSpacingType = LINE_SPACING_NOT_SET;

    // The border style defaults to solid, but with width -1 a border only appears once a width is
    // set.
    mTopBorderType = BORDER_SOLID;
    mTopBorderWidth = -1.0f;
    mTopBorderColor = -1;

    mBottomBorderType = BORDER_SOLID;
    mBottomBorderWidth = -1.0f;
    mBottomBorderColor = -1;

    mStartBorderType = BORDER_SOLID;
    mStartBorderWidth = -1.0f;
    mStartBorderColor = -1;

    mEndBorderType = BORDER_SOLID;
    mEndBorderWidth = -1.0f;
    mEndBorderColor = -1;

    //
    // Header
    //
    mHeaderLevel = 0;
    //
    // TAB STOPS
    //
    mTabStops = null;
    mTabStopTypes = null;
    mTabStopStyles = null;
    mCurrentFont = null;
  }


  /**
  **  Checks if it does not contain anything more than blanks.
  */
  public boolean isBlank()
  {
    // Blank means no chunks at all, or exactly one text chunk whose text is null or empty.
    // Whitespace-only text and a single chunk of any other type count as not blank.
    int count = mContents.size();
    if(count == 0)
    {
      return true;
    }
    else if(count == 1)
    {
      Chunk prevChunk = (Chunk)mContents.elementAt(0);
      // type 0: text chunk
      if(prevChunk.getType() == 0)
      {
        String text = ((Text)prevChunk).getText();
        if(text == null || text.equals(""))
        {
          return true;
        }
      }
    }

    return false;
  } // isBlank()


  public Font getCurrentFont()
  {
    return mCurrentFont;
  }

  public void setAlignment(int alignment)
  {
    mAlignment = alignment;
  }

  public int getAlignment()
  {
    return mAlignment;
  }

  public void setFirstLineIndent(float firstLineIndent)
  {
    mFirstLineIndent = firstLineIndent;
  }

  public float getFirstLineIndent()
  {
    return mFirstLineIndent;
  }

  public void setSpaceBefore(float spaceBefore)
  {
    mSpaceBefore = spaceBefore;
  }

  public float getSpaceBefore()
  {
    return mSpaceBefore;
  }

  public void setSpaceAfter(float spaceAfter)
  {
    mSpaceAfter = spaceAfter;
  }

  public float getSpaceAfter()
  {
    return mSpaceAfter;
  }

  public void setEndMargin(float endMargin)
  {
    mEndMargin = endMargin;
  }

  public float getEndMargin()
  {
    return mEndMargin;
  }

  public void setStartMargin(float startMargin)
  {
    mStartMargin = startMargin;
  }

  public float getStartMargin()
  {
    return mStartMargin;
  }

  /**
   * Applies to all four sides at once; a per-side setter called afterwards overrides a single
   * side.
   */
  public void setBorderType(int borderType)
  {
    setTopBorderType(borderType);
    setBottomBorderType(borderType);
    setStartBorderType(borderType);
    setEndBorderType(borderType);
  }

  public void setBorderWidth(float borderWidth)
  {
    setTopBorderWidth(borderWidth);
    setBottomBorderWidth(borderWidth);
    setStartBorderWidth(borderWidth);
    setEndBorderWidth(borderWidth);
  }

  public void setBorderColor(int borderColor)
  {
    setTopBorderColor(borderColor);
    setBottomBorderColor(borderColor);
    setStartBorderColor(borderColor);
    setEndBorderColor(borderColor);
  }

  public void setTopBorderType(int topBorderType)
  {
    mTopBorderType = topBorderType;
  }

  public int getTopBorderType()
  {
    return mTopBorderType;
  }

  public void setTopBorderWidth(float topBorderWidth)
  {
    mTopBorderWidth = topBorderWidth;
  }

  public float getTopBorderWidth()
  {
    return mTopBorderWidth;
  }

  public void setTopBorderColor(int topBorderColor)
  {
    mTopBorderColor = topBorderColor;
  }

  public int getTopBorderColor()
  {
    return mTopBorderColor;
  }

  public void setBottomBorderType(int bottomBorderType)
  {
    mBottomBorderType = bottomBorderType;
  }

  public int getBottomBorderType()
  {
    return mBottomBorderType;
  }

  public void setBottomBorderWidth(float bottomBorderWidth)
  {
    mBottomBorderWidth = bottomBorderWidth;
  }

  public float getBottomBorderWidth()
  {
    return mBottomBorderWidth;
  }

  public void setBottomBorderColor(int bottomBorderColor)
  {
    mBottomBorderColor = bottomBorderColor;
  }

  public int getBottomBorderColor()
  {
    return mBottomBorderColor;
  }

  public void setStartBorderType(int startBorderType)
  {
    mStartBorderType = startBorderType;
  }

  public int getStartBorderType()
  {
    return mStartBorderType;
  }

  public void setStartBorderWidth(float startBorderWidth)
  {
    mStartBorderWidth = startBorderWidth;
  }

  public float getStartBorderWidth()
  {
    return mStartBorderWidth;
  }

  public void setStartBorderColor(int startBorderColor)
  {
    mStartBorderColor = startBorderColor;
  }

  public int getStartBorderColor()
  {
    return mStartBorderColor;
  }

  public void setEndBorderType(int endBorderType)
  {
    mEndBorderType = endBorderType;
  }

  public int getEndBorderType()
  {
    return mEndBorderType;
  }

  public void setEndBorderWidth(float endBorderWidth)
  {
    mEndBorderWidth = endBorderWidth;
  }

  public float getEndBorderWidth()
  {
    return mEndBorderWidth;
  }

  public void setEndBorderColor(int endBorderColor)
  {
    mEndBorderColor = endBorderColor;
  }

  public int getEndBorderColor()
  {
    return mEndBorderColor;
  }

  /**
   * Pairs with setLineHeight; the type decides how the height is read, for example as a multiple
   * or a minimum.
   */
  public void setLineLineSpacingType(int lineSpacingType)
  {
    mLineSpacingType = lineSpacingType;
  }

  public int getLineLineSpacingType()
  {
    return mLineSpacingType;
  }

  public void setLineHeight(float lineHeight)
  {
    mLineHeight = lineHeight;
  }

  public float getLineHeight()
  {
    return mLineHeight;
  }

  /**
   * The current font tracks only the most recent text chunk. Images, tabs, page numbers and other
   * font-bearing chunks leave it unchanged.
   */
  public void addText(String text, Font font)
  {
    mContents.addElement(new Text(text, font, null));
    mCurrentFont = font;
  }

  public void addText(String text, Font font, VerticalAlign vAlign)
  {
    mContents.addElement(new Text(text, font, vAlign));
    mCurrentFont = font;
  }

  public void addImage(String file, float width, float height)
  {
    mContents.addElement(new Image(file, width, height, null, null));
  }

  public void addImage(String file, float width, float height, String formatId)
  {
    mContents.addElement(new Image(file, width, height, formatId, null));
  }

  public void addImage(String file, float width, float height, String formatId, VerticalAlign vAlign)
  {
    mContents.addElement(new Image(file, width, height, formatId, vAlign));
  }

  public void addImage(byte[] data, float width, float height)
  {
    mContents.addElement(new Image(data, width, height, null, null));
  }

  public void addImage(byte[] data, float width, float height, String formatId)
  {
    mContents.addElement(new Image(data, width, height, formatId, null));
  }

  public void addImage(byte[] data, float width, float height, String formatId, VerticalAlign vAlign)
  {
    mContents.addElement(new Image(data, width, height, formatId, vAlign));
  }

  public void addFlash(String file, float width, float height)
  {
    mContents.addElement(new FlashObject(file, width, height));
  }

  public void addFlash(byte[] data, float width, float height)
  {
    mContents.addElement(new FlashObject(data, width, height));
  }

  /**
   * Uses style 1; the same default applies to the total page count.
   */
  public void addPageNumber(Font font)
  {
    addPageNumber(font, 1);
  }

  public void addPageNumber(Font font, int style)
  {
    mContents.addElement(new PageNumber(font, style));
  }

  public void addTotalNumberOfPages(Font font)
  {
    addTotalNumberOfPages(font, 1);
  }

  public void addTotalNumberOfPages(Font font, int style)
  {
    mContents.addElement(new TotalNumberOfPages(font, style));
  }

  // Link markers: 0 starts a link, 1 ends it
  public void startLinkURI(String uri)
  {
    // Each start needs a later matching end in this same contents list; nothing here checks that
    // they pair up.
    mContents.addElement(new LinkURI(uri, 0));
  }

  public void startLinkURI(String uri, String rel)
  {
    mContents.addElement(new LinkURI(uri, rel, 0));
  }

  public void endLinkURI()
  {
    // The end marker carries no URI, so links close in order rather than by name.
    mContents.addElement(new LinkURI(null, 1));
  }

  public void startLinkSrc(String id)
  {
    mContents.addElement(new LinkSrc(id, 0));
  }

  public void endLinkSrc(String id)
  {
    mContents.addElement(new LinkSrc(id, 1));
  }

  public void startLinkDest(String id)
  {
    mContents.addElement(new LinkDest(id, 0));
  }

  public void endLinkDest(String id)
  {
    mContents.addElement(new LinkDest(id, 1));
  }

  public void addLeader(int length)
  {
    mContents.addElement(new Leader(length));
  }
  public void addPageRef(String refId, Font font)
  {
    mContents.addElement(new PageRef(refId, font));
  }

  public void addLineBreak()
  {
    mContents.addElement(new LineBreak());
  }

  public void addTextField(String type, String name, Font font, String defValue)
  {
    mContents.addElement(new TextField(type, name, font, defValue));
  }

  public void addComment(String type, String name, Font font)
  {
    mContents.addElement(new Comment(type, name, font));
  }

  public void setDirection(int direction)
  {
    mDirection = direction;
  }

  public int getDirection()
  {
    return mDirection;
  }

  public void setHeaderLevel(int headerLevel)
  {
    mHeaderLevel = headerLevel;
  }

  public int getHeaderLevel()
  {
    return mHeaderLevel;
  }
  
  /**
   * Returns the live Vector, so changes made by the caller change this paragraph. Changes there
   * also bypass the current-font tracking.
   */
  public Vector getContents()
  {
    return mContents;
  }

  public void addTab(Font font)
  {
    mContents.addElement(new Tab(font));
  }

  public float[] getTabStops()
  {
    return mTabStops;
  }

  /**
   * Stops, types and styles are stored as separate arrays with no length check; index i of each is
   * assumed to describe the same stop. The arrays are kept by reference, not copied.
   */
  public void setTabStops(float[] tabStops)
  {
    mTabStops = tabStops;
  }

  public int[] getTabStopTypes()
  {
    return mTabStopTypes;
  }

  public void setTabStopTypes(int[] tabStopTypes)
  {
    mTabStopTypes = tabStopTypes;
  }

  public int[] getTabStopStyles()
  {
    return mTabStopStyles;
  }

  public void setTabStopStyles(int[] tabStopStyles)
  {
    mTabStopStyles = tabStopStyles;
  }

  public void addEmbededObject(String file, float width, float height, String mime, String filename)
  {
    mContents.addElement(new EmbedObject(file, width, height, mime, filename));
  }

  public boolean getKeepTogether()
  {
    return mKeepTogether;
  }

  public void setKeepTogether(boolean keepTogether)
  {
    mKeepTogether = keepTogether;
  }

  public boolean getKeepWithNext()
  {
    return mKeepWithNext;
  }

  public void setKeepWithNext(boolean keepWithNext)
  {
    mKeepWithNext = keepWithNext;
  }

}
