/*
 * Turns the position-based Generator calls into a flow document built through a FlowGenerator held
 * in mFlow. Paragraphs, lists, list items, tables, rows, cells, headers and footers are built up
 * and handed to mFlow, while lines, rectangles, paths, clipping and rotation do nothing. Pending
 * state such as the four borders, the background colour, the font, the vertical alignment and the
 * table attributes is set by setter calls and used up by the next paragraph, table, cell or image
 * that starts. A margin stack turns absolute x positions into margins relative to the current page
 * or cell. open must run first, a newPage or startHeader must push margins before any block
 * starts, and close ends the output.
 */
package oracle.xdo.generator.pseudo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.FlowGenBorder;
import oracle.xdo.flowgenerator.FlowGenerator;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.ListStyleManager;
import oracle.xdo.flowgenerator.PageInfo;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.VerticalAlign;
import oracle.xdo.flowgenerator.spreadsheet.SpreadsheetGenerator;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.nullg.NullImage;

public
abstract class FlowLayoutGenerator extends Generator
{
  /**
   * Boxed -1 stored in the table background stack for a table without its own colour;
   * getTableBgColor also returns it, unboxed, when no level has a colour.
   */
  private static Integer INT_NO_COLOR = new Integer(-1);

  /**
   * Target document builder; it is not assigned in this class and must be set before open is
   * called.
   */
  FlowGenerator mFlow;
  private int mPageCount;
  /**
   * Page settings waiting for the next newPage; built by the column-aware newPage or by
   * endHeader/endFooter, and set to null again once newPage uses or discards them.
   */
  PageInfo mPInfo = null; 
  /**
   * Paragraph now being filled by text, images, fields and links; null between paragraphs, and the
   * content methods that check it do nothing then.
   */
  Paragraph mCurParagraph = null;
  /**
   * Table settings gathered by the setTable* calls; startTable hands them to mFlow and drops them,
   * so every table begins with a fresh object.
   */
  TableAttribute mTableAttr;
  CellAttribute mCellAttr;
  List mCurList = null;
  ListItem mCurListItem = null;
  /**
   * Stack of page and cell margin sets; created in open and dropped in close.
   */
  MarginManager mMManager;

  /**
   * Text colour packed as r*65536 + g*256 + b, read by setFont when it asks mFlow for a font.
   */
  private int mColor;
  
  // default bgcolor
  private int mBgColor = -1; 
  // background color of tables, used for table cells
  private java.util.Vector<Integer> mTableBgColor = new java.util.Vector<Integer>();

  /**
   * Pending borders set by setTopBorder and the like; the next paragraph, table cell or image
   * copies each one that has a value and then clears it.
   */
  private FlowBorder mBorderTop;
  private FlowBorder mBorderBottom;
  private FlowBorder mBorderStart;
  private FlowBorder mBorderEnd;

  String mLocaleStr;
  
  // Titles of all documents, joined by "/"
  String mTitle = null;

  // Current link destination id
  private String mCurLinkDest = null;
  
  /**
   * Cache of images by URI; a missing image is stored as NullImage.MISSING_IMAGE so getImage
   * returns null for it.
   */
  private Hashtable mImageHash = new Hashtable(5);
  /**
   * Counter that gives each in-memory image its own "memory@N" URI.
   */
  private int mLoadImgs = 0;

  
  // When set, the next newPage call is skipped
  private boolean mKeepPage = false;
  /**
   * True between startTableHeader and endTableHeader; rows and cells started then are marked as
   * header rows and header cells.
   */
  private boolean mInTableHeader = false;
  
  // Row header map of the current table
  private int[] mRowHeaderCount = new int[1];

  // Block areas interrupted by inlined tables
  private java.util.Vector mBlockAreaStack = new java.util.Vector();

  /**
   * Current font, used for text, tabs, fields and page numbers, and read by setFont for any
   * family, style or size that is not given.
   */
  Font mCurFlowFont = null;

  /**
   * Vertical alignment applied to text and images added after setVerticalAlign; null means none.
   */
  VerticalAlign mCurVAlign = null;
  
  /**
   * Value of the "rtf-protect-forms" property, or null until a form field or setProperties sets
   * it.
   */
  private String mRtfProtectForm = null;
  /**
   * Line break asked for while no paragraph was open; startParagraph adds it to the next
   * paragraph.
   */
  private boolean mAddLineBreak = false;
  
  public
  FlowLayoutGenerator()
  {
  }

  public
  void open( String filepath )
    throws IOException
  {
    // Every open creates fresh borders and a fresh margin stack, so state left by earlier output
    // does not carry over.
    mBorderTop = new FlowBorder();
    mBorderBottom = new FlowBorder();
    mBorderStart = new FlowBorder();
    mBorderEnd = new FlowBorder();
    mFlow.open( filepath );
    initManager();
  }

  public
  void open( OutputStream out )
  {
    mBorderTop = new FlowBorder();
    mBorderBottom = new FlowBorder();
    mBorderStart = new FlowBorder();
    mBorderEnd = new FlowBorder();
    mFlow.open( out );
    initManager();
  }

  private
  void initManager()
  {
    mMManager = new MarginManager();
  }

  /**
   * Collects each title into mTitle, joined by "/", for example "A" then "B" gives "A/B", while
   * mFlow receives only the latest title.
   */
  public
  void setDocumentTitle( String title )
  {
    if ( mTitle == null )
    {
      mTitle = title;
    }
    else 
    {
      mTitle = mTitle + "/" + title;
    }
    mFlow.setDocumentTitle( title );
  }

  public
  void close()
  {
    // A paragraph still open at close is written out before the flow closes; after close the
    // margin stack is gone, so layout calls must not follow.
    if ( mCurParagraph != null )
    {
      mFlow.addParagraph( mCurParagraph );
    }

    mFlow.close();
    mMManager = null;
  }

  public
  void newPage()
  {
    // Uses a 612 by 792 page with 36 on every side when no size is given.
    newPage( 612, 792, 36, 36, 36, 36 );
  }

  public
  void newPage( float width, float height )
  {
    newPage( width, height, 36, 36, 36, 36 );
  }

  public
  void newPage( float width, float height, float top,
                float bottom, float start, float end )
  {
    // A keep-page request cancels this one page start and throws away any pending page info,
    // including settings made by the column-aware newPage.
    if ( mKeepPage )
    {
      setKeepPage(false);
      mPInfo = null;
      return;
    }
    
    // Each page start pushes its margin set; block and table starts read margins from the top of
    // this stack.
    mMManager.pushMargin( width, height, top, bottom, start, end );

    if ( mPInfo == null )
    {
      // Pending info from the column-aware newPage or from endHeader/endFooter is reused and keeps
      // its columns, background and bin tray; otherwise a new one is made, and the four margins
      // are then set from the arguments.
      mPInfo = new PageInfo(width, height, 0, 0, 0, 0);
    }
    mPInfo.setTopMargin( top );
    mPInfo.setBottomMargin( bottom );
    mPInfo.setStartMargin( start );
    mPInfo.setEndMargin( end );
    mFlow.newPage(mPInfo);
    mPageCount++;
    mPInfo = null;
  }

  
  // insert PageBreak but do not re-calculate margin
  public
  void insertNewPage() {
    // Adds a page break inside the flow without pushing new margins, so the current margin set
    // stays on top.
    mFlow.newPage();
    mPageCount++;
  }

  /** Pages begun: one for each page and each page break of the flow. */
  public int getTotalPageNumber()
  {
    return mPageCount;
  }
    
  /**
   * Stores the extra page settings in the pending page info, then starts the page with the plain
   * newPage.
   */
  public
  void newPage( float width, float height, float top,
                float bottom, float start, float end, int columnCount,
                int columnGap, int col, String img,
                String binTray, float headerFromEdge, float footerFromEdge)
  {
    // Create the page info if none is pending yet
    if (mPInfo == null )
    {
      mPInfo = new PageInfo(width, height, 0, 0, 0, 0);
    }
    if (columnCount > 1)
    {
      mPInfo.setColumnCount(columnCount);
      // columnGap is divided by 1000 in integer arithmetic, so 18500 becomes 18.
      mPInfo.setColumnGap(columnGap / 1000);
    }
    if (col != -1)
    {
      mPInfo.setBackgroundColor(col);
    }
    if (img != null)
    {
      mPInfo.setBackgroundImage(img);
    }
    if (binTray != null)
    {
      mPInfo.setBinTray(binTray);
    }
    // NaN means the header or footer distance was not given and the page info keeps its own value.
    if (!Float.isNaN(headerFromEdge))
    {
      mPInfo.setHeaderFromEdge(headerFromEdge);
    }
    if (!Float.isNaN(footerFromEdge))
    {
      mPInfo.setFooterFromEdge(footerFromEdge);
    }

    newPage(width, height, top, bottom, start, end);

    if (columnCount > 1 )
    {
      // Example: width 612, start 36, end 36, gap 18000 and 2 columns give (612 - 72 - 18) / 2 =
      // 261; that column width is pushed over the page margins so blocks measure against one
      // column.
      float columnWidth = (width - start - end - (columnGap/1000) * (columnCount - 1)) / columnCount;
      mMManager.pushMargin( columnWidth, height, top, bottom, start, end );
    }
  }

  public
  void newOutline( String thisID, String parentID, String title,
                   int titleStyle, int titleColor,
                   String internalDest, String externalDest, int showContent,
                   int usePdfNamedDest)
  {
  }

  public
  void startRotation(float angle, float centerX, float centerY,
      float moveX, float moveY)
  {
  }

  public
  void endRotation()
  {
  }

  public void setKeepPage(boolean val )
  {
    mKeepPage = val;
  }
  
  public
  void startHeader(float width, float height, float top, float bottom, float start, float end, int hdFtType) {
    // Header content is laid out against its own margins, which endHeader pops again.
    mMManager.pushMargin(width, height, top, bottom, start, end);
    if((mFlow) instanceof SpreadsheetGenerator)
    {
      // A spreadsheet builder also receives the header's full page info.
      PageInfo pinfo = new PageInfo(width, height, top, bottom, start, end);
      ((SpreadsheetGenerator)mFlow).setPageInfo(pinfo); // for Spreadsheet
    }
    mFlow.startHeader(hdFtType);
  }

  public
  void endHeader()
  {
    // Takes the header's margin set before popping it, so it can serve as the page info if none is
    // pending yet.
    MarginSet m = mMManager.getCurMarginSet();
    mMManager.popMargin();

    if ( mPInfo == null )
    {
      // The next newPage reuses this object, keeping the header's page size but replacing its
      // margins with the ones newPage is given.
      mPInfo = new PageInfo( m.mPageWidth, m.mPageHeight, m.mTopMargin,
                             m.mBottomMargin, m.mStartMargin, m.mEndMargin );
    }

    mFlow.endHeader();
  }

  public
  void startFooter( float width, float height, float top, float bottom, float start, float end, int hdFtType)
  {
    mMManager.pushMargin( width, height, top, bottom, start, end );
    if((mFlow) instanceof SpreadsheetGenerator)
    {      
      PageInfo pinfo = new PageInfo(width, height, top, bottom, start, end);
      ((SpreadsheetGenerator)mFlow).setPageInfo(pinfo); // for Spreadsheet      
    }      
    mFlow.startFooter(hdFtType);
  }

  public
  void endFooter()
  {
    // Works like endHeader: the footer's margin set becomes the pending page info when none is
    // waiting.
    MarginSet m = mMManager.getCurMarginSet();
    mMManager.popMargin();

    if ( mPInfo == null )
    {
      mPInfo = new PageInfo( m.mPageWidth, m.mPageHeight, m.mTopMargin,
                             m.mBottomMargin, m.mStartMargin, m.mEndMargin );
    }

    mFlow.endFooter();
  }

  public
  void addLeader( byte pattern, float length )
  {
    // Leaders need an open paragraph; without one the call is ignored.
    if ( mCurParagraph == null )
    {
      return;
    }
    int style = 0;
    switch ( pattern )
    {
    case 0:
      // A pattern-0 leader at the very start of a paragraph becomes a first-line indent of the
      // given length instead of a leader.
      if ( mCurParagraph.getContents().size() == 0 )
      {
        mCurParagraph.setFirstLineIndent( length );
        return;
      }
      break;
    case 2:
      style = 0;
      break;
    }

    // style stays 0 on every path that reaches this call.
    mCurParagraph.addLeader( style );
  }

  public
  void addTab()
  {
    // Needs an open paragraph; the tab is measured with the current font.
    mCurParagraph.addTab( mCurFlowFont );
  }

  /**
   * Sets "rtf-protect-forms" once, on the first form field; setProperties then reads the value
   * back into mRtfProtectForm, so later fields skip this.
   */
  private void turnOnRtfProtectForm()
  {
    if ( mRtfProtectForm == null )
    {
      mRtfProtectForm = "true";
      Properties props = new Properties();
      props.setProperty( "rtf-protect-forms", mRtfProtectForm );
      setProperties( props );
    }
  }
  
  /**
   * Form fields need an open paragraph and turn on form protection before they are added.
   */
  public
  void addComboxBoxField( String fieldName, Vector lov, int dIndex )
  {
    turnOnRtfProtectForm();
    mCurParagraph.addDropDownField( fieldName, lov, dIndex, mCurFlowFont );
  }

  public
  void addTextField( String fieldName, String defaultValue, String helpText)
  {
    turnOnRtfProtectForm();
    mCurParagraph.addTextField( fieldName, defaultValue, mCurFlowFont, helpText );
  }
    
  public
  void addCheckBoxField( String fieldName, boolean checked )
  {
    turnOnRtfProtectForm();
    mCurParagraph.addCheckBoxField( fieldName, checked, mCurFlowFont );
  }

  public
  void setDefaultTabWidth( float defaultTabWidth )
  {
    mFlow.setDefaultTabWidth( defaultTabWidth );
  }

  /**
   * Copies the types 0 to 4 unchanged and turns every other value into 0, for example {1, 3, 7}
   * gives {1, 3, 0}.
   */
  public
  int[] getTabStopTypes( int[] tabStopTypes )
  {
    int[] newTabStopTypes = tabStopTypes.clone();

    for ( int index = 0; index < tabStopTypes.length; index++ )
    {
      int type = 0;
      switch ( tabStopTypes[index] )
      {
      case 0:
        type = 0;
        break;
      case 1:
        type = 1;
        break;
      case 2:
        type = 2;
        break;
      case 3:
        type = 3;
        break;
      case 4:
        type = 4;
        break;
      }

      newTabStopTypes[index] = type;
    }

    return newTabStopTypes;
  }

  /**
   * Maps each style name to a number: "space" 0, "dots" 1, "rule" 2, "middle-dots" 3, "hyphen" 4;
   * unknown names give 0 and a null entry throws.
   */
  public
  int[] getTabStopStyles( String[] tabStopStyles )
  {
    int[] newTabStopStyles = new int[tabStopStyles.length];

    for ( int index = 0; index < tabStopStyles.length; index++ )
    {
      String style = tabStopStyles[index];
      int newStyle = 0;

      if ( style.equals( "space" ) )
      {
        newStyle = 0;
      }
      else if ( style.equals( "dots" ) )
      {
        newStyle = 1;
      }
      else if ( style.equals( "rule" ) )
      {
        newStyle = 2;
      }
      else if ( style.equals( "middle-dots" ) )
      {
        newStyle = 3;
      }
      else if ( style.equals( "hyphen" ) )
      {
        newStyle = 4;
      }

      newTabStopStyles[index] = newStyle;
    }

    return newTabStopStyles;
  }
  
  public
  void addPageReference( String target )
  {
    // Targets that start with "xdofo:lastpage-" become a total page count field; any other target
    // becomes a reference to that target's page.
    if ( target.startsWith("xdofo:lastpage-") )
    {
      mCurParagraph.addTotalNumberOfPages( mCurFlowFont );
    }
    else 
    {
      mCurParagraph.addPageRef( target, mCurFlowFont );
    }
  }

  public
  void addPageNumber()
  {
    mCurParagraph.addPageNumber( mCurFlowFont );
  }

  /**
   * A null id is ignored; otherwise an open paragraph is needed.
   */
  public
  void startLinkSrc( String id )
  {
    if ( id == null )
    {
      return;
    }
    
    mCurParagraph.startLinkSrc( id );
  }

  public
  void endLinkSrc( String id )
  {
    if ( mCurParagraph != null )
    {
      if ( id == null )
      {
        return;
      }
      mCurParagraph.endLinkSrc( id );
    }
  }

  public
  void startLinkURI( String id )
  {
    if ( id == null )
    {
      return;
    }
    
    // Links are underlined unless a current font exists that lacks style bit 4, the bit setFont
    // adds for decoration bit 1.
    boolean underline = true;
    if ( mCurFlowFont != null )
    {
      if ( !((mCurFlowFont.getStyle() & 4) != 0) )
        underline = false;
    }

    mCurParagraph.startLinkURI( id, null, underline);
  }

  public
  void startLinkURI( String id, String targetFrame )
  {
    if ( id == null )
    {
      return;
    }
    
    boolean underline = true;
    if ( mCurFlowFont != null )
    {
      if ( !((mCurFlowFont.getStyle() & 4) != 0) )
        underline = false;
    }

    mCurParagraph.startLinkURI( id, targetFrame, underline);
  }

  public
  void endLinkURI( String id )
  {
    if ( mCurParagraph != null )
    {
      if ( id == null )
      {
        return;
      }
      mCurParagraph.endLinkURI();
    }
  }

  public
  void startLinkDest( String id )
  {
    // Only one link destination is open at a time: any open one is closed before a new one starts.
    if ( mCurLinkDest != null )
    {
      endLinkDest( mCurLinkDest );
      mCurLinkDest = null;
    }
    if ( id == null )
    {
      return;
    }
    // The id is only recorded when a paragraph is open to hold it.
    if ( mCurParagraph != null )
    {
      mCurParagraph.startLinkDest( id );
      mCurLinkDest = id;
    }
  }

  public
  void endLinkDest( String id )
  {
    // Nothing is open, so there is nothing to close.
    if ( mCurLinkDest == null )
    {
      return;
    }
    if ( mCurParagraph != null && id != null )
    {
      mCurParagraph.endLinkDest( id );
    }
    // The record is cleared even when no paragraph or id was available to close it.
    mCurLinkDest = null;
  }

  public
  void startParagraph( byte direction, float marginTop, float marginBottom,
                       float marginLeft, float marginRight,
                       float[] tabStops, int[] tabStopTypes,
                       String[] tabStopStyles)
  {
    // Paragraphs may contain inlined tables

    flushTopLevelObjects();

    mCurParagraph = new Paragraph();
    // Line break requested while no paragraph was open
    if ( mAddLineBreak )
    {
      mAddLineBreak = false;
      mCurParagraph.addLineBreak();
    }
    
    // Margins are measured against the top margin set, so a page, header or cell must already have
    // pushed one.
    MarginSet m = mMManager.getCurMarginSet();
    float start = m.mStartMargin;
    float end = m.mEndMargin;

    mCurParagraph.setSpaceBefore( marginTop );
    mCurParagraph.setSpaceAfter( marginBottom );
    // Example: page width 612, start and end 36, marginLeft 72, marginRight 540 give start margin
    // 72 - 36 = 36 and end margin 612 - 540 - 36 = 36.
    mCurParagraph.setStartMargin( marginLeft - start );
    // end margin is never negative
    mCurParagraph.setEndMargin( Math.max( (m.mPageWidth - marginRight - end), 0 ) );
    mCurParagraph.setDirection( getFlowDirection(direction) );

    // Pending borders go onto this paragraph and are cleared, so they do not also reach the next
    // block, cell or image.
    if ( mBorderTop.hasValue() )
    {
      mCurParagraph.setTopBorderColor( mBorderTop.getColor() );
      mCurParagraph.setTopBorderType( mBorderTop.getType() );
      mCurParagraph.setTopBorderWidth( mBorderTop.getWidth() );
      mBorderTop.clear();
    }
    if ( mBorderBottom.hasValue() )
    {
      mCurParagraph.setBottomBorderColor( mBorderBottom.getColor() );
      mCurParagraph.setBottomBorderType( mBorderBottom.getType() );
      mCurParagraph.setBottomBorderWidth( mBorderBottom.getWidth() );
      mBorderBottom.clear();
    }
    if ( mBorderStart.hasValue() )
    {
      mCurParagraph.setStartBorderColor( mBorderStart.getColor() );
      mCurParagraph.setStartBorderType( mBorderStart.getType() );
      mCurParagraph.setStartBorderWidth( mBorderStart.getWidth() );
      mBorderStart.clear();
    }
    if ( mBorderEnd.hasValue() )
    {
      mCurParagraph.setEndBorderColor( mBorderEnd.getColor() );
      mCurParagraph.setEndBorderType( mBorderEnd.getType() );
      mCurParagraph.setEndBorderWidth( mBorderEnd.getWidth() );
      mBorderEnd.clear();
    }

    mCurParagraph.setTabStops( tabStops );
    mCurParagraph.setTabStopTypes( getTabStopTypes(tabStopTypes) );
    mCurParagraph.setTabStopStyles( getTabStopStyles(tabStopStyles) );

    // The paragraph background is kept until endParagraph resets it, so fonts set meanwhile also
    // carry it.
    if (mBgColor != -1)
    {
        mCurParagraph.setBackgroundColor(mBgColor);
    }
  }

  public void setHeaderLevel( String level )
  {
    // A level that is not a number is silently ignored, as is a call with no open paragraph.
    if( level != null && mCurParagraph != null)
    {
      try
      {
        int l = Integer.valueOf(level).intValue();
        mCurParagraph.setHeaderLevel(l);
      }
      catch(Exception ex)
      {
      }
    }
  }

  public void setInitialPageNumber( int pageNum )
  {
    mFlow.setInitialPageNumber( pageNum );
  }

  public
  void setParagraphLineHeight( float rate )
  {
    if ( mCurParagraph != null )
    {
      mCurParagraph.setLineHeight( rate );
    }
  }

  public
  void setParagraphHeight( float pheight )
  {
    if ( mCurParagraph != null )
    {
      mCurParagraph.setParagraphHeight( pheight );
    }
  }

  public
  void setParagraphKeepTogether( boolean isTogether )
  {
    if ( mCurParagraph != null )
    {
      mCurParagraph.setKeepTogether( isTogether );
    }
  }

  public
  void setParagraphKeepWithNext( boolean isWithNext )
  {
    if ( mCurParagraph != null )
    {
      mCurParagraph.setKeepWithNext( isWithNext );
    }
  }

  /**
   * Maps 0, 1 and 2 unchanged and 4 to 3; any other value, including 3, becomes 0.
   */
  public
  void setParagraphLineSpacingType( byte spacingType )
  {
    int type = 0;
    switch ( spacingType )
    {
    case 0:
      type = 0;
      break;
    case 1:
      type = 1;
      break;
    case 2:
      type = 2;
      break;
    case 4:
      type = 3;
      break;
    }

    if ( mCurParagraph != null )
    {
      mCurParagraph.setLineLineSpacingType( type );
    }
  }

  public
  void setTopBorder( int color, byte type, float width )
  {
    mBorderTop.setBorder( color, getBorderType( type ), width );
  }

  public
  void setBottomBorder( int color, byte type, float width )
  {
    mBorderBottom.setBorder( color, getBorderType( type ), width );
  }

  public
  void setStartBorder( int color, byte type, float width )
  {
    mBorderStart.setBorder( color, getBorderType( type ), width );
  }

  public
  void setEndBorder( int color, byte type, float width )
  {
    mBorderEnd.setBorder( color, getBorderType( type ), width );
  }

  /**
   * Values 0 to 13 pass through unchanged and any other value becomes 7.
   */
  private
  int getBorderType( byte type )
  {
    switch ( type )
    {
    case 0:
      return 0;
    case 1:
      return 1;
    case 2:
      return 2;
    case 3:
      return 3;
    case 4:
      return 4;
    case 5:
      return 5;
    case 6:
      return 6;
    case 7:
      return 7;
    case 8:
      return 8;
    case 9:
      return 9;
    case 10:
      return 10;
    case 11:
      return 11;
    case 12:
      return 12;
    case 13:
      return 13;
    }

    return 7;
  }

  public
  void setBackgroundColor( int r, int g, int b )
  {
    // All three components at -1 clear the background; otherwise they are packed, for example
    // (255, 128, 0) gives 16711680 + 32768 + 0 = 16744448.
    if ( r == -1 && g == -1 && b == -1 )
    {
      mBgColor = -1;
    }
    else
    {
      mBgColor = r * 256 * 256 + g * 256 + b;
    }
  }

  public
  void endParagraph()
  {
    // Closes any link destination still open before the paragraph is handed on.
    endLinkDest( mCurLinkDest );
    if ( mCurParagraph != null )
    {
      // Inside a list item, the first paragraph becomes the item's label and later ones its body.
      if ( mCurListItem != null )
      {
        if ( mCurListItem.getListLabel() == null )
        {
          mCurListItem.addListLabel( mCurParagraph );
        }
        else
        {
          mCurListItem.addListBody(  mCurParagraph );
        }
      }
      else
      {
        mFlow.addParagraph( mCurParagraph );
      }
      mCurParagraph = null;
    }
    
    mBgColor = -1;
    
    // Resumes the paragraph or list that a nested block cut short, if one was saved.
    popBlockArea();
  }

  public
  void startTable( byte direction, float marginTop, float marginBottom,
                   float marginLeft, float marginRight )
  {
    // startTable needs mTableAttr to exist already, so one of the setTable* calls must come before
    // it.
    flushTopLevelObjects();
    
    MarginSet m = mMManager.getCurMarginSet();
    float start = m.mStartMargin;
    float end = m.mEndMargin;

    mTableAttr.setSpaceBefore( marginTop );
    mTableAttr.setSpaceAfter( marginBottom );
    // Same margin arithmetic as startParagraph: marginLeft less the start margin, and page width
    // less marginRight and the end margin, no less than 0.
    mTableAttr.setStartMargin( marginLeft - start );
    // end margin is never negative
    mTableAttr.setEndMargin( Math.max( (m.mPageWidth - marginRight - end), 0 ) );

    mTableAttr.setDirection( getFlowDirection(direction) );
    mFlow.startTable( mTableAttr );
    mTableAttr = null;

    // background color of table cell
    pushTableBgColor( mBgColor );
    mBgColor = -1;
  }

  public void setTableRowHeaderCount( int[] rowHeaders )
  {
    mRowHeaderCount = rowHeaders;
  }
  
  public
  void startTableHeader()
  {
    mInTableHeader = true;
  }

  public
  void endTableHeader()
  {
    mInTableHeader = false;
  }
  
  public
  void setTableSummary( String summary )
  {
    if ( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    if ( summary == null )
    {
      summary = "";
    }
    mTableAttr.setSummary( summary );
  }

  public
  void setTableWith( String width )
  {
    if ( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    mTableAttr.setWidth( width );
  }

  public
  void setTableColumnWidth( float width )
  {
    if ( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    mTableAttr.setColumnWidth( width );
  }

  // set original width
  public
  void setTableOriginalWidth( float twidth)
  {
      if ( mTableAttr == null )
      {
        mTableAttr = new TableAttribute();
      }
      mTableAttr.setTableOriginalWidth( twidth );
  }
  
  public
  void endTable()
  {
    mFlow.endTable();
    // reset the row header map
    setTableRowHeaderCount(new int[1]);

    // background color of table cell
    mBgColor = -1;
    
    // resume the block area interrupted by the table
    popBlockArea();

    // background color of table cell
    popTableBgColor();
  }

  // Restores the block area interrupted by an inlined table
  private void popBlockArea()
  {
    if ( mBlockAreaStack.isEmpty() )
    {
      return;
    }
    Object obj = mBlockAreaStack.lastElement();
    if ( obj instanceof List )
    {
      if ( mCurList != null )
      {
        // keep using mCurList
        return;
      }
    }
    mBlockAreaStack.removeElement( obj );
    
    if ( obj instanceof Paragraph )
    {
      Paragraph prevPara = (Paragraph)obj;
      // An empty saved paragraph was never written out, so it is simply reused; a non-empty one
      // was, so a new paragraph with the same spacing, margins, direction, header level and
      // alignment takes its place.
      if ( prevPara.getContents().isEmpty() )
      {
        mCurParagraph = prevPara;
      }
      else
      {
        mCurParagraph = new Paragraph();
        mCurParagraph.setSpaceBefore( prevPara.getSpaceBefore() );
        mCurParagraph.setSpaceAfter( prevPara.getSpaceAfter() );
        mCurParagraph.setStartMargin( prevPara.getStartMargin() );
        mCurParagraph.setEndMargin( prevPara.getEndMargin() );
        mCurParagraph.setDirection( prevPara.getDirection() );
        mCurParagraph.setHeaderLevel( prevPara.getHeaderLevel() );
        mCurParagraph.setAlignment( prevPara.getAlignment() );
      }
    }
    else if ( obj instanceof List )
    {
      // The saved list was already written out, so a new list with its spacing, margins and
      // direction continues it.
      List prevList = (List)obj;
      mCurList = new List();
      mCurList.setSpaceBefore( prevList.getSpaceBefore() );
      mCurList.setSpaceAfter( prevList.getSpaceAfter() );
      mCurList.setStartMargin( prevList.getStartMargin() );
      mCurList.setEndMargin( prevList.getEndMargin() );
      mCurList.setDirection( prevList.getDirection() );
    }
  }
  
  public
  void startList( byte direction, float marginTop, float marginBottom,
                  float marginLeft, float marginRight )
  {
    flushTopLevelObjects();
    
    // Any list open here was flushed and saved above only if it had no open item; otherwise this
    // new list replaces it.
    mCurList = new List();

    MarginSet m = mMManager.getCurMarginSet();
    float start = m.mStartMargin;
    float end = m.mEndMargin;

    mCurList.setSpaceBefore( marginTop );
    mCurList.setSpaceAfter( marginBottom );
    // Same margin arithmetic as startParagraph.
    mCurList.setStartMargin( marginLeft - start );
    // end margin is never negative
    mCurList.setEndMargin( Math.max( (m.mPageWidth - marginRight - end), 0 ) );
    mCurList.setDirection( getFlowDirection(direction) );
  }

  public
  void endList()
  {
    if ( mCurList != null )
    {
      mFlow.addList( mCurList );
      mCurList = null;
    }
    
    mBgColor = -1;
    popBlockArea();
  }

  public
  void startListItem( int listLevel, int listStyle, float leftIndent,
                      float labelOffset )
  {
    if ( mCurList != null )
    {
      // Items are only made while a list is open; paragraphs ended inside the item become its
      // label and body.
      mCurListItem = new ListItem();
      mCurListItem.addListLevel(listLevel);
      mCurListItem.addListStyle(listStyle);
      mCurListItem.setLeftIndent( leftIndent );
      mCurListItem.setLabelOffset( labelOffset );
    }
  }

  public
  void endListItem()
  {
    if ( mCurListItem != null )
    {
      if ( mCurList != null )
      {
        mCurList.addListItem( mCurListItem );
        mCurListItem = null;
      }
    }
    
    mBgColor = -1;
  }

  private void flushTopLevelObjects()
  {
    // Only a non-empty paragraph is written to the flow, but it is saved on the block stack even
    // when empty, so popBlockArea can reuse an empty one.
    if ( mCurParagraph != null )
    {
      endLinkDest( mCurLinkDest );
      if ( !mCurParagraph.getContents().isEmpty() )
      {
        mFlow.addParagraph( mCurParagraph );
      }
      
      mBlockAreaStack.addElement( mCurParagraph );
      mCurParagraph = null;
    }
    if ( mCurList != null )
    {
      // flush list in case of list item does not exist
      if ( mCurListItem == null )
      {
        mFlow.addList( mCurList );
        mBlockAreaStack.addElement( mCurList );
        mCurList = null;
      }
    }    
  }
  
  public
  void startTableRow( float height, float maxHeight, boolean isKeepTogether )
  {
    RowAttribute attr = new RowAttribute();
    // A height at or above this limit is left unset, as is a maximum height that is zero or less.
    float MAX_ROW_HEIGHT = 2100000;
    if ( height < MAX_ROW_HEIGHT )
    {
      attr.setRowHeight( height );
    }
    if ( maxHeight > 0 && maxHeight < MAX_ROW_HEIGHT )
    {
      attr.setMaxRowHeight( maxHeight );
    }
    
    attr.setIsHeader( mInTableHeader );
    attr.setKeepTogether( isKeepTogether );
    
    mFlow.startRow( attr );
  }

  public
  void startTableRow( float height )
  {
    startTableRow( height, 0f, false );
  }

  public
  void endTableRow()
  {
    mFlow.endRow();
  }

  public
  void startTableCell( float x, float y, float width, float height,
                       int colSpan, int rowSpan, String valign,
                       int textOrientation, int columnIndex, boolean wrapOption)
  {
    // keep a cell attribute object for the cell creation
    if (mCellAttr == null)
        mCellAttr = new CellAttribute();
    
    mCellAttr.setColumnIndex(columnIndex);
    // A cell's own pending background wins and is used up here; otherwise the closest table level
    // on the colour stack that has a colour applies.
    if (mBgColor != -1)
    {
      mCellAttr.setBackGroundColor( mBgColor );
      mBgColor = -1;
    }
    // without a cell level color, use the table's background color
    else 
    {
      int tblColor = getTableBgColor();
      if (tblColor != -1)
      {
        mCellAttr.setBackGroundColor( tblColor );
      }
    }

    if ( mBorderTop.hasValue() )
    {
      mCellAttr.setTopBorderColor( mBorderTop.getColor() );
      mCellAttr.setTopBorderType( mBorderTop.getType() );
      mCellAttr.setTopBorderWidth( mBorderTop.getWidth() );
      mBorderTop.clear();
    }
    if ( mBorderBottom.hasValue() )
    {
      mCellAttr.setBottomBorderColor( mBorderBottom.getColor() );
      mCellAttr.setBottomBorderType( mBorderBottom.getType() );
      mCellAttr.setBottomBorderWidth( mBorderBottom.getWidth() );
      mBorderBottom.clear();
    }
    if ( mBorderStart.hasValue() )
    {
      mCellAttr.setStartBorderColor( mBorderStart.getColor() );
      mCellAttr.setStartBorderType( mBorderStart.getType() );
      mCellAttr.setStartBorderWidth( mBorderStart.getWidth() );
      mBorderStart.clear();
    }
    if ( mBorderEnd.hasValue() )
    {
      mCellAttr.setEndBorderColor( mBorderEnd.getColor() );
      mCellAttr.setEndBorderType( mBorderEnd.getType() );
      mCellAttr.setEndBorderWidth( mBorderEnd.getWidth() );
      mBorderEnd.clear();
    }

    // Cells in the table header get type 0; other cells get type 1 when the row header map marks
    // their column as a header column.
    if ( mInTableHeader )
    {
      mCellAttr.setType( 0 );
    }
    else if ( isHeaderCell(columnIndex, false) )
    {
      mCellAttr.setType( 1 );
    }

    // valign must not be null; any value other than those below leaves the alignment unset.
    if ( valign.equals("top") || valign.equals("baseline") )
    {
      mCellAttr.setVerticalAlignment( 0 );
    }
    else if ( valign.equals("middle") || valign.equals("center") )
    {
      mCellAttr.setVerticalAlignment( 1 );
    }
    else if ( valign.equals("bottom") )
    {
      mCellAttr.setVerticalAlignment( 2 );
    }
    
    // 90 degrees maps to orientation 2 and 270 to 1; other angles are left unset.
    if ( textOrientation == 90 )
    {
      mCellAttr.setTextOrientation(2);
    }
    else if ( textOrientation == 270 )
    {
      mCellAttr.setTextOrientation(1);
    }

    // The page size grows to fit a cell larger than the current margin set.
    float curWidth = mMManager.getCurMarginSet().mPageWidth;
    float curHeight = mMManager.getCurMarginSet().mPageHeight;
    if ( width > curWidth )
    {
      curWidth = width;
    }
    if ( height > curHeight )
    {
      curHeight = height;
    }

    // Pushes margins that frame the cell, so blocks inside measure from its edges; example: page
    // width 612, x 100, width 200 give start 100 and end 612 - 300 = 312.
    mMManager.pushMargin( curWidth, curHeight, (y),
                          (curHeight - (y + height)),
                          x, (curWidth - (x + width)) );

    mCellAttr.setColSpan( colSpan );
    mCellAttr.setRowSpan( rowSpan );
    mCellAttr.setWrapOption( wrapOption );
    
    mFlow.startCell( mCellAttr );
    mCellAttr = null;
  }

  public
  void endTableCell()
  {
    // Drops the cell margins pushed by startTableCell.
    mMManager.popMargin();
    mFlow.endCell();
    
    // reset the background color
    mBgColor = -1;
  }

  public
  void setCoordinateSystem( int coordinateSyetem )
  {
  }

  public
  void setTextPosition( float x, float y )
  {
    // Ignored: text is laid out by paragraphs, not by position.
  }

  public void setVerticalAlign(int vaType, String distance)
  {
    // Type 0 clears the alignment; any other type applies to later text and images.
    if(vaType != 0)
      mCurVAlign = new oracle.xdo.flowgenerator.VerticalAlign(vaType, distance);
    else
      mCurVAlign = null;
  }

  /** The font whose metrics the layout measures text with. */
  public
  oracle.xdo.common.font.Font getFont( String family, int style, float size )
  {
    return mFontFactory.getFont( family, style, size );
  }

  public
  void setFont( oracle.xdo.common.font.Font font )
  {
    String family = font.getFamilyName();
    // map the fallback family to Helvetica
    if ( family.equalsIgnoreCase("fallback") )
    {
      family = "Helvetica";
    }
    
    setFont( family, font.getStyle(), font.getSize(),
             (byte) 0 );
  }
  
  public
  void setFont( String family, int style, float size, byte decolation )
  {
    int flowStyle = style; // possibly contains STYLE_BOLD/ITALIC
    // Decoration bits raise the style: bit 1 adds 4, bit 4 adds 8 and bit 0x10 adds 16, for
    // example style 1 with decoration 5 gives 13.
    if ( (decolation & 1) != 0 )
    {
      style += 4;
    }
    if ( (decolation & 4) != 0 )
    {
      style += 8;
    }
    if ( (decolation & 0x10) != 0 )
    {
      style += 16;
    }


    // A missing family, a style of -1 or a size of -1 take the value from the current font, which
    // must exist for that.
    if ( family == null || family.length() == 0 )
    {
      family = mCurFlowFont.getFamily();
    }
    if ( style == -1 )
    {
      style = mCurFlowFont.getStyle();
    }
    if ( size == -1.0f )
    {
      size = mCurFlowFont.getSize();
    }

    // The font also captures the text colour and pending background at this moment, so later
    // colour changes need a new setFont.
    mCurFlowFont = mFlow.getFont( family,style, size, mColor, mBgColor);
  }
  
  public void setTableLayout( short foTableLayout )
  {
    short tableLayout = 0;
    // Layouts 0 and 1 pass through and any other value becomes 0.
    switch ( foTableLayout )
    {
    case 0:
      tableLayout = 0;
      break;
    case 1:
      tableLayout = 1;
      break;
    }

    if ( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    mTableAttr.setTableLayout( tableLayout );
  }

  public void setAlignment( byte foAlign )
  {
    int align;

    // Maps 2 to 3, 3 to 0, 4 to 2, 5 to 1 and 6 to 4; any other value becomes 0.
    switch ( foAlign )
    {
    case 2:
      align = 3;
      break;
    case 3:
      align = 0;
      break;
    case 4:
      align = 2;
      break;
    case 5:
      align = 1;
      break;
    case 6:
      align = 4;
      break;
    default:
      align = 0;
    }

    // Applies to the open paragraph, else the open list; with neither, the value is kept for the
    // next table.
    if ( mCurParagraph != null )
    {
      mCurParagraph.setAlignment( align );
    }
    else if ( mCurList != null )
    {
      mCurList.setAlignment( align );
    }
    else {
        setTableAlign(foAlign);
    }
    
     
  }

  public void setTableAlign( byte foAlign )
  {
    int align;

    // Same mapping as setAlignment except that 6 is not mapped here and becomes 0.
    switch ( foAlign )
    {
    case 2:
      align = 3;
      break;
    case 3:
      align = 0;
      break;
    case 4:
      align = 2;
      break;
    case 5:
      align = 1;
      break;
    default:
      align = 0;
    }

    if ( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    mTableAttr.setAlignment( align );
  }
 
  public
  void drawText( String str )
  {
    // Text outside a paragraph is dropped.
    if ( mCurParagraph != null )
    {
      mCurParagraph.addText(str, mCurFlowFont, mCurVAlign );
    }
  }
  public void addForceLineBreak()
  {
    if ( mCurParagraph != null )
    {
      mCurParagraph.addLineBreak();
    }
    else {
        // mCurParagraph may be null, e.g. after a column break;
        // remember the line break and add it to the next paragraph
        mAddLineBreak = true;
    }
      
  }


  public
  void setTextLineHeight( float lineheight )
  {
  }

  public
  void newLine()
  {
  }

  public
  void drawSVG( float x, float y, float width, float height, String svg )
  {
    // SVG is not drawn; in debug mode only its position, size, first 40 characters and length are
    // logged.
    if(Logger.isDebugMode())
      Logger.log("not yet support FlowLayoutGenerator.drawSVG(" + x + "" + y + "" + width + "" + height + "" + svg.substring(0, Math.min(40, svg.length())) + "[length=" + svg.length() + "])", 1);
  }
  
  public void drawFlash( float x, float y, float width, float height,
                         byte [] flash )
  {
    // Flash content needs an open paragraph; only its width and height are kept, not its position.
    if ( mCurParagraph != null )
    {
      mCurParagraph.addFlash( flash, width, height );
    }
  }

  public void drawFlash( float x, float y, float width, float height,
          String flashURI )
  {
    if ( mCurParagraph != null )
    {
      // String URI can also be handled.
      mCurParagraph.addFlash( flashURI, width, height );
    }
  }
  
  public void drawIndirectObject( float x, float y, float width,
                                  float height, String url )
  {
    
  }
  
  public void drawLine( float x0, float y0, float x1, float y1 )
  {
  }
  
  public void drawRect( float x, float y, float width, float height )
  {
  }

  public void fillRect( float x, float y, float width, float height )
  {
  }

  public void drawPath( float[] x, float[] y, int numPoints )
  {
  }

  public
  void fillPath( float[] x, float[] y, int numPoints )
  {
  }

  public
  void fillPathEO( float[] x, float[] y, int numPoints )
  {
  }


  public
  void setGray( float level )
  {
  }
    
  public
  void setColor( float r, float g, float b )
  {
    // Packs the components the same way as the int version, then cuts the result to an int.
    mColor = (int)( (r * 256 * 256) + (g * 256) + b );
  }

  public
  void setColor( int r, int g, int b )
  {
    mColor = r * 256 * 256 + g * 256 + b;
  }

  public
  void setLineWidth( float width )
  {
  }

  public
  Image getImage( String uri )
  {
    if ( uri == null )
    {
      return null;
    }
    // Each URI is loaded once and then served from the cache.
    Image img = (Image)mImageHash.get( uri );
    if ( img == null )
    {
      img = new FlowImage( uri );
      if ( img != null )
      {
        mImageHash.put( uri, img );
      }
      else
      {
        mImageHash.put( uri, NullImage.MISSING_IMAGE );
      }
    }
    else if ( img == NullImage.MISSING_IMAGE )
    {
      // A URI stored as missing gives null.
      img = null;
    }
    
    return img;
  }
  
  public
  Image getImage( byte[] data )
  {
    // In-memory images get a new "memory@N" URI on each call and are not cached, so the same bytes
    // loaded twice give two images.
    String uri = "memory@" + mLoadImgs;
    FlowImage img = new FlowImage( data, uri );
    ++mLoadImgs;
    return img;
  }
  
  public
  void drawImage( float x, float y, float width, float height, Image image )
  {
    drawImage( x, y, width, height, image, "" );
  }

  public
  void drawImage( float x, float y, float width, float height, Image image,
                  String altText )
  {
    // Images outside a paragraph are dropped; position is ignored, only size is kept.
    if ( mCurParagraph != null )
    {
      String uri = image.getURI();
      // pass the pending borders with the image
      FlowGenBorder fgBorder = new FlowGenBorder();
      if ( mBorderTop.hasValue() )
      {
        fgBorder.setTopBorderColor( mBorderTop.getColor() );
        fgBorder.setTopBorderType( mBorderTop.getType() );
        fgBorder.setTopBorderWidth( mBorderTop.getWidth() );
        mBorderTop.clear();
      }
      if ( mBorderBottom.hasValue() )
      {
        fgBorder.setBottomBorderColor( mBorderBottom.getColor() );
        fgBorder.setBottomBorderType( mBorderBottom.getType() );
        fgBorder.setBottomBorderWidth( mBorderBottom.getWidth() );
        mBorderBottom.clear();
      }
      if ( mBorderStart.hasValue() )
      {
        fgBorder.setStartBorderColor( mBorderStart.getColor() );
        fgBorder.setStartBorderType( mBorderStart.getType() );
        fgBorder.setStartBorderWidth( mBorderStart.getWidth() );
        mBorderStart.clear();
      }
      if ( mBorderEnd.hasValue() )
      {
        fgBorder.setEndBorderColor( mBorderEnd.getColor() );
        fgBorder.setEndBorderType( mBorderEnd.getType() );
        fgBorder.setEndBorderWidth( mBorderEnd.getWidth() );
        mBorderEnd.clear();
      }
      // With no pending border the image gets none at all.
      if ( !fgBorder.hasValue() )
      {
        fgBorder = null;
      }
      
      // A "memory@" URI marks an image made from bytes, so its data and id go into the chunk;
      // other images are added by URI.
      if( uri.startsWith( "memory@" ) )
      {
        FlowImage fi = (FlowImage)image;
        oracle.xdo.flowgenerator.chunks.Image chuckImage =
          new oracle.xdo.flowgenerator.chunks.Image(
            fi.getImageBytes(), width, height, altText, mCurVAlign, fgBorder);
        chuckImage.setID(fi.getID());
        mCurParagraph.addImage( chuckImage );
      }
      else
      {
        oracle.xdo.flowgenerator.chunks.Image chuckImage =
          new oracle.xdo.flowgenerator.chunks.Image( uri, width, height,
                                                     altText, mCurVAlign, fgBorder);
        mCurParagraph.addImage( chuckImage );
      }
    }
  }
  
  public void setLinkSrc( String linkID, float x, float y, float width,
                          float height, int usePdfNamedDest )
  {
  }

  public
  void setLinkDest( String linkID, float x, float y, int usePdfNamedDest )
  {
  }

  public
  void setLinkURI( float x, float y, float width, float height, String uri)
  {
  }

  public
  void initProperties()
  {
  }

  public
  void setProperties(Properties props)
  {
    // Properties are only passed on when mFlow exists, but the protect-forms value is always read
    // back.
    if( mFlow != null )
      mFlow.setProperties( props );
    mRtfProtectForm = props.getProperty("rtf-protect-forms",null);
  }

  public
  Properties getProperties()
  {
   
    return null;
  }
  
  public
  void setDashPattern( int[] dashPattern, int dashPhase )
  {
  }


  public
  void startClip(float x, float y, float width, float height)
  {
  }

  public  
  void endClip()
  {
  }

  
  public
  void setLocale( String locale )
  {
    mLocaleStr = locale;
    mFlow.setLocale( locale );
  }

  public void setListStyles( ListStyleManager listStyleManager )
  {
    mFlow.setListStyles( listStyleManager );
  }
  
  public ListStyleManager getListStyles()
  {
      return mFlow.getListStyles();
  }
    
  /**
     Check if current paragraph exists or not */
  public boolean hasParagraph()
  {
    return mCurParagraph != null;
  }
  
  // Looks up the row header map: mRowHeaderCount[0] is the header count,
  // the remaining entries are indexes beyond it
  private boolean isHeaderCell(int idx, boolean isColumn)
  {
    // With isColumn false, indexes up to mRowHeaderCount[0] are headers and higher ones only when
    // listed; with true the result is reversed above the count and false up to it. Example: map
    // {2, 5} gives 1 true, 3 false, 5 true; the default {0} makes only index 0 a header.
    boolean result = false;
    if(isColumn)
    {
      if(idx > mRowHeaderCount[0])
      {
        result = true;
        for(int i=1; i<mRowHeaderCount.length; i++)
        {
          if(idx == mRowHeaderCount[i])
          {
            result = false;
            break;
          }
        }
      }
    } else {
      if(idx > mRowHeaderCount[0])
      {
        for(int i=1; i<mRowHeaderCount.length; i++)
        {
          if(idx == mRowHeaderCount[i])
          {
            result = true;
            break;
          }
        }
      } else {
        result = true;
      }
    }
    return result;
  }
  
  // background color of table
  private void pushTableBgColor(int tblColor) {
    // An entry is pushed for every table, even without a colour, so endTable's pop always matches
    // its own table.
    if (tblColor != -1)
    {
      mTableBgColor.add( new Integer( tblColor ) );
    }
    else 
    {
      mTableBgColor.add( INT_NO_COLOR );
    } 
  }
  
  private void popTableBgColor() {
    int stackSize = mTableBgColor.size();
    if (stackSize > 0)
    {
      mTableBgColor.removeElementAt( stackSize - 1 );
    }
  }
  
  private int getTableBgColor() {
    int stackSize = mTableBgColor.size();
    // Searches from the innermost table outward, so a nested table without a colour takes its
    // outer table's colour.
    for (int i = stackSize - 1; i >= 0; --i)
    {
      int c = mTableBgColor.get(i).intValue();
      if (c != -1)
      {
        return c;
      }
    }
    return INT_NO_COLOR;
  }
  
  private static 
  class MarginManager
  {
    /**
     * Holds the margin sets in push order; mStackTopMargin mirrors the last one, or null when the
     * stack is empty.
     */
    java.util.Vector mMarginStack = new java.util.Vector(5);
    MarginSet mStackTopMargin = null;

    public
    MarginManager()
    {}

    public
    void pushMargin( float width, float height, float top, float bottom,
                     float start, float end )
    {
      
      MarginSet m = new MarginSet( width, height, top, bottom, start, end );
      mMarginStack.addElement( m );
      mStackTopMargin = m;
    }

    public
    void popMargin()
    {
      // Popping an empty stack does nothing.
      if ( mMarginStack.isEmpty() )
      {
        return;
      }

      mStackTopMargin = (MarginSet)mMarginStack.lastElement();
      mMarginStack.removeElementAt( mMarginStack.size() - 1 );
      if ( mMarginStack.isEmpty() )
      {
        mStackTopMargin = null;
      }
      else
      {
        mStackTopMargin = (MarginSet)mMarginStack.lastElement();
      }
    }

    public
    MarginSet getCurMarginSet()
    {
      // Returns null when nothing is pushed, and callers that read margins would then fail.
      return mStackTopMargin;
    }
  }
  
  private static
  class MarginSet
  {
    float mTopMargin;
    float mBottomMargin;
    float mStartMargin;
    float mEndMargin;
    float mPageWidth;
    float mPageHeight;

    public
    MarginSet( float width, float height, float top, float bottom, float start,
               float end )
    {
      setMargins( width, height, top, bottom, start, end );
    }

    public
    void setMargins( float width, float height, float top, float bottom,
                     float start, float end )
    {
      mPageWidth = width;
      mPageHeight = height;
      mTopMargin = top;
      mBottomMargin = bottom;
      mStartMargin = start;
      mEndMargin = end;
    }
  }
  
  private
  int getFlowDirection(byte foDirection)
  {
    // Direction 2 maps to 1; every other value maps to 0.
    if(foDirection == 0)
      return 0;
    else if(foDirection == 2)
      return 1;
    else
      return 0;
  }
    
  private
  static class
  FlowBorder
  {
    private int mColor;
    private int mType;
    private float mWidth;
    private boolean mHasValue;

    public
    FlowBorder()
    {
      // A new border starts with no value.
      clear();
    }

    public
    FlowBorder( int col, int type, float width )
    {
      setBorder( col, type, width );
    }

    public
    void setBorder( int col, int type, float width )
    {
      mColor = col;
      mType = type;
      mWidth = width;
      mHasValue = true;
    }

    public
    int getColor()
    {
      return mColor;
    }

    public
    int getType()
    {
      return mType;
    }

    public
    float getWidth()
    {
      return mWidth;
    }

    public
    boolean hasValue()
    {
      return mHasValue;
    }

    public
    void clear()
    {
      // Only the flag is reset; the old colour, type and width stay until the next setBorder.
      mHasValue = false;
    }
  }

  public Vector getErrors()
  {
    return mFlow.getErrors();
  }

  public void setWrapOption(int wrapOption)
  {
  }
}
