package oracle.apps.xdo.generator.pseudo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.flowgenerator.CellAttribute;
import oracle.apps.xdo.flowgenerator.FlowGenerator;
import oracle.apps.xdo.flowgenerator.Font;
import oracle.apps.xdo.flowgenerator.List;
import oracle.apps.xdo.flowgenerator.ListItem;
import oracle.apps.xdo.flowgenerator.ListStyleManager;
import oracle.apps.xdo.flowgenerator.PageInfo;
import oracle.apps.xdo.flowgenerator.Paragraph;
import oracle.apps.xdo.flowgenerator.RowAttribute;
import oracle.apps.xdo.flowgenerator.TableAttribute;
import oracle.apps.xdo.flowgenerator.VerticalAlign;
import oracle.apps.xdo.generator.Generator;
import oracle.apps.xdo.generator.Image;
import oracle.apps.xdo.generator.nullg.NullImage;

/**
 * Abstract adaptor class that forwards layout generator calls to a FlowGenerator.
 */
public abstract class FlowLayoutGenerator extends Generator 
{
    public static final String RCS_ID = "$Header$";
    public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,
                                                                      "oracle.apps.xdo.generator.pseudo");
  // Flow generator
  FlowGenerator mFlow;

  // Page information
  PageInfo mPInfo = null;

  // Paragraph that is active between start/end of paragraph
  Paragraph mCurParagraph = null;

  // Table attributes collected before start of table
  TableAttribute mTableAttr;

  // Cell attributes collected before start of cell
  CellAttribute mCellAttr;

  // List/ListItem that are active between start/end of
  // list/listItem
  List mCurList = null;
  ListItem mCurListItem = null;

  // Class to manage margins
  MarginManager mMManager;

  // Current RGB - default is black
  private int mColor;

  // Background color. Cleared to -1 every time we close flow area.
  // If this is -1, it means no background.
  private int mBgColor = -1;
  
  // Pending border settings for the next paragraph or cell
  private FlowBorder mBorderTop;
  private FlowBorder mBorderBottom;
  private FlowBorder mBorderStart;
  private FlowBorder mBorderEnd;

  // Locale 
  String mLocaleStr;
  
  String mTitle = null;
  
  private String mCurLinkDest = null;

  // Images loaded by URI
  private Hashtable mImageHash = new Hashtable(5);

  private int mLoadImgs = 0;

  private boolean mKeepPage = false;

  private boolean mInTableHeader = false;
  
  // Number of row header cells for every table row
  private int mRowHeaderCount = 0;

  // Cell index of given row
  private int mCellIndex = 0;

  // Most recent flow area (Paragraph or List or Table)
  private Vector mBlockAreaStack = new Vector();

  Font mCurFlowFont = null;
  
  VerticalAlign mCurVAlign = null;

    
  /**
   * @param fileName output file name.
   * @throws IOException
   */
  @Override
  public void open(String fileName) throws IOException
  {
    mBorderTop    = new FlowBorder();
    mBorderBottom = new FlowBorder();
    mBorderStart  = new FlowBorder();
    mBorderEnd    = new FlowBorder();
    mFlow.open(fileName);
    initManager();
  }
  
  @Override
  public void open(OutputStream os)
  {
    mBorderTop    = new FlowBorder();
    mBorderBottom = new FlowBorder();
    mBorderStart  = new FlowBorder();
    mBorderEnd    = new FlowBorder();
    mFlow.open(os);
    initManager();
  }
    

  private void initManager()
  {
    mMManager = new MarginManager();
  }


  /**
     * Appends the title to the accumulated document title.
     * @param title Document title
     */
  public void setDocumentTitle(String title)
  {
      if( mTitle == null )
      {
          mTitle = title;
      }
      else
      {
          mTitle = mTitle + "/" + title;
      }      
      // Only the new part of the title is sent to the flow. The joined "a/b" form is kept locally
      // in mTitle.
      mFlow.setDocumentTitle(title);
  }
      
  @Override
  public void close()
  {
    // Close open paragraph.
    if (mCurParagraph != null) {
      mFlow.addParagraph(mCurParagraph);
    }

    mFlow.close();

    mMManager = null;
  }
    
  @Override
  public void newPage()
  {
    // paper size - hard coded for now
    newPage((float) 612.0, (float) 792.0,   // page width
            (float) 36.0, (float) 36.0,
            (float) 36.0, (float) 36.0);
  }
    
  /**
   * @param pw page width
   * @param ph page height
   */
  @Override
  public void newPage(float pw, float ph)
  {
    // margins - hard coded for now
    newPage(pw, ph,   // page width
            (float) 36.0, (float) 36.0,
            (float) 36.0, (float) 36.0);
  }


  /**
   * @param pw width
   * @param ph height
   * @param mt Top margin
   * @param mb bottom margin
   * @param ms start margin
   * @param me end margin
   */        
  public void newPage(float pw, float ph,
                      float mt, float mb,
                      float ms, float me)
  {
    // When keep-page is set, this call only clears the flag and any pending page info and starts
    // no page. The flag therefore suppresses exactly one newPage call.
    if( mKeepPage )
    {
      setKeepPage(false); // reset keep page exception
      mPInfo = null; // reset page info
      return;
    }

    // Set current margins to margin manager
    mMManager.pushMargin(pw, ph, mt,mb, ms,me);

      
    if (mPInfo == null) {
      mPInfo = new PageInfo(pw, ph, (float) 0.0, (float) 0.0,
                            (float) 0.0, (float) 0.0);
    }
    mPInfo.setTopMargin(mt);
    mPInfo.setBottomMargin(mb);
    mPInfo.setStartMargin(ms);
    mPInfo.setEndMargin(me);

    // mPInfo is consumed by this page and reset to null. Attributes set in the long overload
    // before this call, such as columns, background and bin, therefore apply only to the page
    // started here.
    mFlow.newPage(mPInfo);

    mPInfo = null;
  }

  
    public void insertNewPage()
    {
        mFlow.newPage();
    }

    
  /**
   * @param pw width
   * @param ph height
   * @param mt top margin
   * @param mb bottom margin
   * @param ms start margin
   * @param me end margin
   * @param ncol number of columns
   * @param cgap column gap
   * @param color color
   * @param bgimage background image
   * @param bin bin tray
   * @param headerMinHeight headerMinHeight
   * @param footerMinHeight footerMinHeight
   */
  public void newPage(float pw, float ph, 
                        float mt,float mb, float ms,float me,
                        int ncol, int cgap, 
                        int color,  String bgimage, 
                        String bin,
                        float headerMinHeight, float footerMinHeight )
  {
    // Set page info in case this isn't set
    if (mPInfo == null) {
      mPInfo = new PageInfo(pw, ph, (float) 0.0, (float) 0.0,
                            (float) 0.0, (float) 0.0);
    }

    if (ncol > 1)
    {
      mPInfo.setColumnCount(ncol);
      // The column gap arrives in 1/1000 point and is divided as an int, so 12500 becomes 12.
      mPInfo.setColumnGap(cgap/1000);
    }
    if (color != -1)
      mPInfo.setBackgroundColor(color);

    if (bgimage != null)
      mPInfo.setBackgroundImage(bgimage);

    if( bin != null )
    {
        mPInfo.setBinTray( bin );
    }
    
    if( !Float.isNaN(headerMinHeight) )
    {
      mPInfo.setHeaderFromEdge( headerMinHeight);
    }


    if( !Float.isNaN(footerMinHeight) )
    {
        mPInfo.setFooterFromEdge( footerMinHeight );
    }
    
    newPage( pw, ph, mt,mb, ms,me);
    if (ncol > 1)
      {
        // Column gap is given in 1/1000 point
        float flowWidth = (pw - ms - me) - (cgap/1000)*(ncol-1);
        flowWidth  = flowWidth / ncol;
        mMManager.pushMargin(flowWidth, ph, mt,mb, ms,me);
      }        
  }

  /**
   * Does nothing.
   */
  @Override
  public void newOutline(String title, String destTitle, 
                         String ancestorTitle, int level,
                         int pageno, String srcFileName,
                         String dest, int displaystyle,
                         int color)
  {
    // no interface on this API
  }
    
  /**
   * Method does nothing.
   */
  @Override
  public void startRotation(float angle,
                            float llx, float lly,
                            float width, float height)
  {
    // no interface on this API
  }

    
  /**
   * Method does nothing.
   */
  @Override
  public void endRotation()
  {
    // no interface on this API
  }


  /**
   * @param keepPage keepPage
   */
  public void setKeepPage(boolean keepPage)
  {
    mKeepPage = keepPage;
  }


  /**
   * @param pw        page width
   * @param ph        page height
   * @param mt        top margin
   * @param mb        bottom margin
   * @param ms        start margin
   * @param me        end margin
   * @param type      type of header
   */
  public void startHeader(float pw, float ph,
                          float mt,float mb, float ms, float me,
                          int type)
  {
      mMManager.pushMargin(pw, ph, mt,mb, ms,me);
      
      mFlow.startHeader(type);
  }

  
  public void endHeader()
  {
    // The margin set is read before the pop so that, when no page info is pending, the header's
    // own box becomes the next page's page info.
    MarginSet ms=mMManager.getCurMarginSet();
    mMManager.popMargin();
      
    if (mPInfo == null) {
      mPInfo = new PageInfo(ms.mPageWidth,
                            ms.mPageHeight,
                            ms.mTopMargin,
                            ms.mBottomMargin,
                            ms.mStartMargin,
                            ms.mEndMargin);
    }
    
    mFlow.endHeader();
  }


  /**
   * @param pw        page width
   * @param ph        page height
   * @param mt        top margin
   * @param mb        bottom margin
   * @param ms        start margin
   * @param me        end margin
   * @param type      type of footer
   */
  public void startFooter(float pw, float ph,
                          float mt,float mb, float ms, float me, 
                          int type)
  {
    // Set current margins to margin manager            
    mMManager.pushMargin(pw, ph, mt,mb, ms,me);
    
    mFlow.startFooter(type);
  }

    
  public void endFooter()
  {
    // Same as endHeader: the footer's box seeds mPInfo when none is pending.
    MarginSet ms=mMManager.getCurMarginSet();
    mMManager.popMargin();
      
    if (mPInfo == null) {
      mPInfo = new PageInfo(ms.mPageWidth,
                            ms.mPageHeight,
                            ms.mTopMargin,
                            ms.mBottomMargin,
                            ms.mStartMargin,
                            ms.mEndMargin);
    }
    mFlow.endFooter();
  }


  public void addLeader(byte leaderType, float length)
  {
    if (mCurParagraph == null) {
      return;
    }

    // In case paragraph is empty and length is set,
    // this is first line indent.
   
    int type = 0;
    switch( leaderType ) {
      case 0:
        // Leader type 0 in a paragraph with no content sets the first-line indent instead of
        // adding a leader. Any other type adds a type-0 leader.
        if( mCurParagraph.getContents().size() == 0 ) {
          mCurParagraph.setFirstLineIndent(length);
          return;
        }
        break;
      case 2:
        type = 0;
        break;
    }
    mCurParagraph.addLeader(type);
  }

  
  public void addTab()
  {
    mCurParagraph.addTab(mCurFlowFont);
  }


  /**
   * @param w tab width
   */
  public void setDefaultTabWidth(float w)
  {
    mFlow.setDefaultTabWidth(w);
  }


  /**
   * Maps tab stop types to Paragraph tab stop types.
   * Unknown types become 0.
   *
   * @param tabStopTypes
   * @return mapped tab stop types
   */
  public int[] getTabStopTypes( int[] tabStopTypes )
  {
      int[] outTypes = (int[])tabStopTypes.clone();
      for( int i=0; i < tabStopTypes.length; i ++ )
      {
          int outType = 0;
          int inType = tabStopTypes[i];
          switch( inType )
          {
              case 0:
                  outType = 0;
                  break;
              case 1:
                  outType = 1;
                  break;
              case 2:
                  outType = 2;
                  break;
              case 3:
                  outType = 3;
                  break;
              case 4:
                  outType = 4;
                  break;
          }
          outTypes[i] = outType;
      }
      return outTypes;
  }

  
  public int[] getTabStopStyles(  String[] tabStopStyles )
  {
      int[] retArr = new int[tabStopStyles.length];
      for( int i=0; i < tabStopStyles.length; i ++ )
      {
          String style = tabStopStyles[i];

          int curStyle = 0;
          if( style.equals("space") ) {
              curStyle = 0;
          }
          else if( style.equals("dots") ) {
              curStyle = 1;
          }
          else if( style.equals("rule") ) {
              curStyle = 2;
          }
          else if( style.equals("middle-dots") ) {
              curStyle = 3;
          }
          else if( style.equals("hyphen") ) {
              curStyle = 4;
          }
          retArr[i] = curStyle;
      }
      return retArr;
  }



  public void addPageReference(String pageRef)
  {
    // Special label.
    if ( pageRef.startsWith("xdofo:lastpage-") ) {
      mCurParagraph.addTotalNumberOfPages(mCurFlowFont);
    } else {       
      mCurParagraph.addPageRef(pageRef, mCurFlowFont);
    }
  }


  public void addPageNumber()
  {
    mCurParagraph.addPageNumber(mCurFlowFont);
  }


  /**
   * @param linkName name of link
   */
  public void startLinkSrc(String linkName)
  {
    if( linkName == null )
    {
        return;
    }
    mCurParagraph.startLinkSrc( linkName );
  }

  /**
   * @param linkName name of link
   */
  public void endLinkSrc(String linkName)
  {
      if (mCurParagraph == null) {
          return;
      }
    if( linkName == null )
      {
        return;
      }

      mCurParagraph.endLinkSrc( linkName );
  }


  /**
   * @param uri URI
   */
  public void startLinkURI(String uri)
  {
    if( uri == null )
      {
        return;   // ignore
      }
    mCurParagraph.startLinkURI( uri );
  }


  /**
   * @param uri URI
   * @param baseURI base URI 
   */
  public void startLinkURI(String uri, String baseURI)
  {
    if( uri == null )
    {
        return;   // ignore
    }
    mCurParagraph.startLinkURI( uri, baseURI );
  }
    

  /**
   * @param uri URI
   */
  public void endLinkURI(String uri)
  {
      if (mCurParagraph == null) {
          return;
      }
      if (uri == null) {
          return;
      }
      mCurParagraph.endLinkURI();
  }


  /**
   * @param linkName name of link
   */
  public void startLinkDest(String linkName)
  {
    // If new anchor occurs before end anchor of
    // current anchor do adjustment.
    if( mCurLinkDest != null )
    {
      endLinkDest( mCurLinkDest );
      mCurLinkDest = null;
    }
    if( linkName == null || mCurParagraph==null)
    {
      return;
    }

    mCurParagraph.startLinkDest( linkName );
    mCurLinkDest = linkName;
  }


  /**
   * @param linkName name of link
   */
  public void endLinkDest(String linkName)
  {
    if( mCurLinkDest != null && mCurParagraph != null && linkName!= null)
    {
      mCurParagraph.endLinkDest( linkName );
    }
    mCurLinkDest = null;
  }


  /**
   * @param direction        direction
   * @param topMargin        top margin
   * @param bottomMargin     bottom margin
   * @param startEdge        start edge
   * @param endEdge          end edge
   * @param tabWidth         tab width
   * @param tabTypes         tab types
   * @param tabLeaderStyles  tab leader styles
   */
  public void startParagraph(byte direction, float topMargin,
                             float bottomMargin,
                             float startEdge,
                             float endEdge,
                             float[] tabWidth,
                             int[] tabTypes,
                             String[] tabLeaderStyles)
  {
    // End most recent object if it is top object
    flushTopLevelObjects();
    mCurParagraph = new Paragraph();

    MarginSet marginSet = mMManager.getCurMarginSet();
    float startXPos = marginSet.mStartMargin;
    float endXPos   = marginSet.mEndMargin;

    mCurParagraph.setSpaceBefore(topMargin);
    mCurParagraph.setSpaceAfter(bottomMargin);
    // The start edge is absolute and becomes relative to the current box's start margin.
    mCurParagraph.setStartMargin(startEdge-startXPos);

    // End margin at top level is 0. We need to make adjustment here
    // to the end margin.
    mCurParagraph.setEndMargin(Math.max( (marginSet.mPageWidth-endEdge)-endXPos, 0));
    mCurParagraph.setDirection(getFlowDirection(direction));

    // Apply pending border settings
    if( mBorderTop.hasValue() )
    {
      mCurParagraph.setTopBorderColor( mBorderTop.getColor() );
      mCurParagraph.setTopBorderType( mBorderTop.getType() );
      mCurParagraph.setTopBorderWidth( mBorderTop.getWidth() );
      mBorderTop.clear();
    }
      
    if( mBorderBottom.hasValue()  )
    {
      mCurParagraph.setBottomBorderColor( mBorderBottom.getColor() );
      mCurParagraph.setBottomBorderType( mBorderBottom.getType() );
      mCurParagraph.setBottomBorderWidth( mBorderBottom.getWidth() );
      mBorderBottom.clear();
    }
      
    if( mBorderStart.hasValue()  )
    {
      mCurParagraph.setStartBorderColor( mBorderStart.getColor() );
      mCurParagraph.setStartBorderType( mBorderStart.getType() );
      mCurParagraph.setStartBorderWidth( mBorderStart.getWidth() );
      mBorderStart.clear();
    }
      
    if( mBorderEnd.hasValue()  )
    {
      mCurParagraph.setEndBorderColor( mBorderEnd.getColor() );
      mCurParagraph.setEndBorderType( mBorderEnd.getType() );
      mCurParagraph.setEndBorderWidth( mBorderEnd.getWidth() );
      mBorderEnd.clear();
    }

    mCurParagraph.setTabStops( tabWidth );
    mCurParagraph.setTabStopTypes( getTabStopTypes(tabTypes) );
    mCurParagraph.setTabStopStyles( getTabStopStyles(tabLeaderStyles) );
  }


  /**
   * @param headerLevel header level
   */
  public void setHeaderLevel(String headerLevel)
  {
    if(headerLevel == null || mCurParagraph == null )
    {
      return;
    }
    try
    {
      // A header level that is not a number is ignored.
      int hLevel = Integer.valueOf(headerLevel).intValue();
      mCurParagraph.setHeaderLevel( hLevel );
    } catch (Exception e)
    {
      // ignore
    }
  }

    /**
     * Set initial page number
     * @param start Initial page number
     */
    public void setInitialPageNumber( int start )
    {
        mFlow.setInitialPageNumber( start );
    }

    
    
  /**
   * @param lastLine last line
   */
  public void setParagraphLastLine(int lastLine)
  {
    if( mCurParagraph != null )
    {
      mCurParagraph.setLastLine( lastLine );
    }
  }


  /**
   * @param height height
   */
  public void setParagraphLineHeight(float height)
  {
    if( mCurParagraph != null )
    {
      mCurParagraph.setLineHeight( height );
    }
  }


  /**
   * @param keep keep together
   */
  public void setParagraphKeepTogether(boolean keep)
  {
    if( mCurParagraph != null )
    {
      mCurParagraph.setKeepTogether( keep );
    }
  }


  /**
   * @param keep KeepWithNext
   */

  public void setParagraphKeepWithNext(boolean keep)
  {
    if( mCurParagraph != null )
    {
      mCurParagraph.setKeepWithNext( keep );
    }
  }


  public void setParagraphLineSpacingType(byte spacingType)
  {
    int type = 0;
    switch( spacingType )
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
      // Spacing type 4 maps to 3. Type 3 and any unknown type map to 0.
      case 4:
        type = 3;
        break;
    }
    if( mCurParagraph != null )
    {
      mCurParagraph.setLineLineSpacingType( type );
    }
  }


  public void setTopBorder(int color, byte style, float width)
  {
    int type = getBorderType(style);
    mBorderTop.setBorder(color, type, width);

  }


  public void setBottomBorder(int color, byte style, float width)
  {
    int type = getBorderType(style);
    mBorderBottom.setBorder(color, type, width );
  }


  public void setStartBorder(int color, byte style, float width)
  {
    int type = getBorderType(style);
    mBorderStart.setBorder(color, type, width);
  }


  public void setEndBorder(int color, byte style, float width)
  {
    int type = getBorderType(style);
    mBorderEnd.setBorder(color, type, width);
  }

  // Styles 0-13 map to themselves, anything else to 7.
  private int getBorderType(byte style)
  {
    switch( style )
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
      default:
        return 7;
    }
  }

  /**
   * @param red red
   * @param green green
   * @param blue blue
   */
  public void setBackgroundColor(int red, int green, int blue )
  {
    // Clear background color
    if( red==-1 && green==-1 && blue==-1 )
    {
      mBgColor = -1;
    } else {
      // Packs the colour as 0xRRGGBB. Example: (255,0,0) gives 16711680. All three values -1 means
      // no background.
      mBgColor = red*256*256+green*256+blue; // 8 bit per color
    }
  }
    
  public void endParagraph()
  {
    // Flush link destination start/end if exists.
    endLinkDest(mCurLinkDest);

    if (mCurParagraph != null) {
      // Inside a list item, the first paragraph becomes the item's label and every later paragraph
      // becomes part of its body.
      if (mCurListItem != null) {
        if( mCurListItem.getListLabel() == null )
        {
          mCurListItem.addListLabel(mCurParagraph);
        } else
        {
          mCurListItem.addListBody(mCurParagraph);
        }
      } else {
        mFlow.addParagraph(mCurParagraph);
      }
      // clear current paragraph
      mCurParagraph = null;
    }
    // Background colour applies only up to the end of the current flow area and is reset to no
    // background here.
    mBgColor = -1;
    popBlockArea();
  }
    
  /**
   * @param direction direction
   * @param topMargin top margin
   * @param bottomMargin bottommargin
   * @param startEdge start edge 
   * @param endEdge end edge
   */
  public void startTable(byte direction, float topMargin,
			 float bottomMargin,
			 float startEdge,
			 float endEdge)
  {
    // End most recent object if it is top object
    flushTopLevelObjects();
    
    MarginSet marginSet = mMManager.getCurMarginSet();
    float startXPos = marginSet.mStartMargin;
    float endXPos   = marginSet.mEndMargin;
    // mTableAttr must have been created by a setTableSummary, setTableColumnWidth or setTableAlign
    // call before this point. It is consumed and set to null so the next table starts with fresh
    // attributes.
    mTableAttr.setSpaceBefore(topMargin);
    mTableAttr.setSpaceAfter(bottomMargin);
    mTableAttr.setStartMargin(startEdge-startXPos);
    // End margin at top level is 0. We need to make adjustment here
    // to the end margin.
    mTableAttr.setEndMargin(Math.max( (marginSet.mPageWidth - endEdge)-endXPos, 0));
    mTableAttr.setDirection(getFlowDirection(direction));

    mFlow.startTable(mTableAttr);

    mTableAttr = null;
  }


  /**
   * @param countRow count row
   */
  public void setTableRowHeaderCount(int countRow)
  {
    mRowHeaderCount = countRow;
  }


  public void startTableHeader()
  {
    mInTableHeader = true;
  }


  public void endTableHeader()
  {
    mInTableHeader = false;
  }


  /**
   * @param summary summary
   */
  public void setTableSummary(String summary)
  {
    if( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    if( summary == null ) summary = "";
    mTableAttr.setSummary(summary);
  }

  /**
   * @param columnWidth columnwidth
   */
  public void setTableColumnWidth(float columnWidth)
  {
    if( mTableAttr == null )
    {
      mTableAttr = new TableAttribute();
    }
    mTableAttr.setColumnWidth(columnWidth);
  }

  
  public void endTable()
  {
      mFlow.endTable();
      setTableRowHeaderCount(0); // reset
      mBgColor = -1;
      popBlockArea();
  }

  
  /**
   * Pop most recent block area.
   * Paragraph and List has this.
   */
    private void popBlockArea()
    {
        if( mBlockAreaStack.isEmpty() )
        {
            return; // no area to pop
        }
        
        // Restores the block area that an inner paragraph, list or table interrupted.
        // flushTopLevelObjects pushed it. A list is left on the stack while another list is
        // active, so only the outermost interrupted list is restored.
        Object lastObj = mBlockAreaStack.lastElement();
        if( lastObj instanceof List && mCurList != null  )
        {
            // If List is already active, don't return last one.
            return; 
        }
        mBlockAreaStack.removeElement( lastObj );
        if( lastObj instanceof Paragraph )
        {
            Paragraph p = (Paragraph)lastObj;
            // An interrupted paragraph whose text was already emitted is resumed as a clone, so
            // the remaining text goes into a new paragraph instead of being added to the flushed
            // one. An empty paragraph was never added to the flow and is reused as is.
            if( p.getContents().isEmpty() )
            {
                mCurParagraph = p;
            }
            else
            {
                mCurParagraph = p.cloneMe();
            }
        }
        else if( lastObj instanceof List )
        {
            List list = (List)lastObj;
            // A fresh List copies only the spacing, margins and direction. Items already added
            // stay with the list that was handed to the flow.
            mCurList = new List();
            mCurList.setSpaceBefore(list.getSpaceBefore());
            mCurList.setSpaceAfter(list.getSpaceAfter());
            mCurList.setStartMargin(list.getStartMargin() );
            mCurList.setEndMargin(list.getEndMargin());
            mCurList.setDirection(list.getDirection());
        }
    }
    

  public void startList(byte direction, float topMargin,
                        float bottomMargin,
                        float startEdge,
                        float endEdge)
  {
      // End most recent object if it is top object
      flushTopLevelObjects();
    mCurList = new List();
    MarginSet marginSet = mMManager.getCurMarginSet();
    float startXPos = marginSet.mStartMargin;
    float endXPos   = marginSet.mEndMargin;

    mCurList.setSpaceBefore(topMargin);
    mCurList.setSpaceAfter(bottomMargin);
    mCurList.setStartMargin(startEdge-startXPos);

    // End margin at top level is 0. We need to make adjustment here
    // to the end margin.
    mCurList.setEndMargin(Math.max( (marginSet.mPageWidth-endEdge)-endXPos, 0));
    mCurList.setDirection(getFlowDirection(direction));
  }


  public void endList()
  {
    if( mCurList != null )
    {
      mFlow.addList( mCurList );
      mCurList = null;
    }
    mBgColor = -1;
    popBlockArea();
  }


  public void startListItem(int level, int numstyle,
                            float leftIndent, float labelOffset)
  {
    if( mCurList != null )
    {
      mCurListItem = new ListItem();
      mCurListItem.addListLevel( level );
      mCurListItem.addListStyle( numstyle );
      mCurListItem.setLeftIndent( leftIndent );
      mCurListItem.setLabelOffset( labelOffset );
    }
  }


  public void endListItem()
  {
    if( mCurListItem != null && mCurList != null )
    {
      mCurList.addListItem( mCurListItem );
      mCurListItem = null;
    }
    mBgColor = -1;
  }


  /**
   * Flush current paragraph and/or current list
   */
  private void flushTopLevelObjects()
  {
    // End current paragraph if this is a staying object
    if( mCurParagraph != null )
    {
      endLinkDest(mCurLinkDest); // flush end of anchor

      if( !mCurParagraph.getContents().isEmpty() )
      {
        mFlow.addParagraph(mCurParagraph);
      }
      mBlockAreaStack.addElement(mCurParagraph);
      mCurParagraph = null;
    }

    // Close List
    if( mCurList != null && mCurListItem == null )
    {
      mFlow.addList(mCurList);
      mBlockAreaStack.addElement(mCurList);
      mCurList = null;
    }
  }
    
    public void startTableRow(float rowHeight, float maxRowHeight,
                              boolean keepTogether)
    {
        RowAttribute rowAttr = new RowAttribute();
        // Heights of 2100000 or more are treated as unset and are not passed on. maxRowHeight must
        // also be positive.
        if( rowHeight < 2100000 )
        {
            rowAttr.setRowHeight(rowHeight);
        }
        if( maxRowHeight > 0 && maxRowHeight < 2100000 )
        {
            rowAttr.setMaxRowHeight( maxRowHeight );
        }
        // Set header flag. When table header is specified, this should be true.
        rowAttr.setIsHeader(mInTableHeader);
        rowAttr.setKeepTogether( keepTogether );
        mCellIndex = 0;
        mFlow.startRow( rowAttr );
    }


  public void startTableRow(float rowHeight)
  {
    startTableRow(rowHeight, 0, false);
  }


  public void endTableRow()
  {
    mFlow.endRow();
  }


  public void startTableCell(float x, float y,
                             float width, float height,
                             int numberOfColumns,
                             int numberOfRows,
                             String verticalAlign,
                             int textRotation)
  {
    if( mCellAttr == null )  mCellAttr = new CellAttribute();

    if( mBgColor != -1 )
    {
      mCellAttr.setBackGroundColor( mBgColor );
    }

    // Apply pending border settings
    if( mBorderTop.hasValue() )
    {
      mCellAttr.setTopBorderColor( mBorderTop.getColor() );
      mCellAttr.setTopBorderType( mBorderTop.getType() );
      mCellAttr.setTopBorderWidth( mBorderTop.getWidth() );
      mBorderTop.clear();
    }
      
    if( mBorderBottom.hasValue()  )
    {
      mCellAttr.setBottomBorderColor( mBorderBottom.getColor() );
      mCellAttr.setBottomBorderType( mBorderBottom.getType() );
      mCellAttr.setBottomBorderWidth( mBorderBottom.getWidth() );
      mBorderBottom.clear();
    }
      
    if( mBorderStart.hasValue()  )
    {
      mCellAttr.setStartBorderColor( mBorderStart.getColor() );
      mCellAttr.setStartBorderType( mBorderStart.getType() );
      mCellAttr.setStartBorderWidth( mBorderStart.getWidth() );
      mBorderStart.clear();
    }
      
    if( mBorderEnd.hasValue()  )
    {
      mCellAttr.setEndBorderColor( mBorderEnd.getColor() );
      mCellAttr.setEndBorderType( mBorderEnd.getType() );
      mCellAttr.setEndBorderWidth( mBorderEnd.getWidth() );
      mBorderEnd.clear();
    }

    mCellIndex ++;
    
      // In a header row, cells past the row-header count get type 0. In a body row, the first
      // mRowHeaderCount cells get type 1. mCellIndex is 1-based after the increment and is reset
      // by startTableRow.
      if( mInTableHeader )
      {
          // Cells after the row header cells
          if( mCellIndex > mRowHeaderCount )
          {
              mCellAttr.setType(0);     
          }
      }
      else
      {
          if( mCellIndex <= mRowHeaderCount )
          {
              mCellAttr.setType(1);     
          }
      }

    // Baseline alignment is treated as top. An unknown value leaves the alignment unset. A null
    // verticalAlign would throw here.
    if( verticalAlign.equals("top") || verticalAlign.equals("baseline") )
    {   // Substitute baseline with top
      mCellAttr.setVerticalAlignment( 0 );
    } else   
      if( verticalAlign.equals("middle") )
      {
        mCellAttr.setVerticalAlignment( 1 );
      } else    
	if( verticalAlign.equals("bottom") )
        {
          mCellAttr.setVerticalAlignment( 2 );
        }

    if( textRotation == 90 ) {  // Clockwise
      mCellAttr.setTextOrientation(2);
    }
    else if ( textRotation == 270 ) { // Counterclockwise
      mCellAttr.setTextOrientation(1);
    }
      
    // Grow the page box if the cell is larger than it.
    MarginSet ms = mMManager.getCurMarginSet();
    float newPageWidth = ms.mPageWidth;
    float newPageHeight = ms.mPageHeight;  
    // A cell wider or taller than the current box widens the box to the cell size. This keeps the
    // derived bottom and end margins from going negative because the cell is oversized.
    if( width > newPageWidth )
    {
      newPageWidth = width;
    }      

    if( height > newPageHeight )
    {
      newPageHeight = height;
    }      
      
    // Pushes a margin set for the cell box so nested paragraphs, lists and tables measure their
    // margins against the cell. The end margin is the page width minus the cell's right edge.
    // Example: page width 612, x=100, width=200 gives an end margin of 312. The matching pop
    // happens in endTableCell, so every startTableCell must be paired with endTableCell or the
    // margin stack drifts.
    mMManager.pushMargin( newPageWidth, newPageHeight,  //page width , page height
                          y, newPageHeight-(y+height) ,   // top, bottom
                          x, newPageWidth - (x+width)  );     // start , end

    mCellAttr.setColSpan( numberOfColumns );
    mCellAttr.setRowSpan( numberOfRows );
    mFlow.startCell(mCellAttr);
    mCellAttr = null;
  }

  
    public void endTableCell()
    {
        mMManager.popMargin();
      mFlow.endCell();
      mBgColor = -1;
    }

    
    @Override
    public void setCoordinateSystem(int coord)
    {
        // Do nothing
    }
    
    
/**
 * Set current text position
 */
@Override
public void setTextPosition( float x, float y )
{
    // do nothing
}
    
  public void setVerticalAlign(int verticalAlign, String value)
  {
      // An alignment of 0 clears the vertical-align override for the text that follows.
      if( verticalAlign != 0 )
      {
          mCurVAlign = new VerticalAlign( verticalAlign, value );
      }
      else{
          mCurVAlign = null;
      }
  }


  @Override
  public void setFont(oracle.apps.xdo.common.font.Font font)
  {
      String fontName = font.getFamilyName();
      if( fontName.equalsIgnoreCase("fallback") )
      {
          fontName = "Helvetica";
      }
      
    setFont(fontName, font.getStyle(),
            font.getSize(), (byte)0);
  }

    
  /**
   * @param fontName font name
   * @param fontStyle font style
   * @param fontSize font size
   * @param otherStyle other style flags
   */
  public void setFont(String fontName,  // font name
                      int fontStyle,    // font style
                      float fontSize,   // font size
                      byte otherStyle)  // other style
  {
      // The otherStyle bits 0x01, 0x04 and 0x10 add 4, 8 and 16 to the base style. Example: style
      // 1 with 0x05 gives 13.
      int newFontStyle = fontStyle;
      if( (otherStyle & 0x01 ) != 0 ){
          newFontStyle += 4;
      }
    
      if( (otherStyle & 0x04 ) != 0 ){
          newFontStyle += 8;
      }

      if( (otherStyle & 0x10 ) != 0 ){
          newFontStyle += 16;
      }

      // An empty name, a style of -1 or a size of -1 inherit from the current font. This requires
      // a font to have been set before.
      if( fontName == null || fontName.length() == 0 )
      {
          fontName = mCurFlowFont.getFamily();
      }

      if( newFontStyle == -1 )
      {
          newFontStyle = mCurFlowFont.getStyle();
      }

      if( fontSize == -1.0f )
      {
          fontSize = mCurFlowFont.getSize();
      }
      
      mCurFlowFont = mFlow.getFont(fontName, newFontStyle, fontSize, mColor, mBgColor );
  }


  public void setAlignment(byte align)
  {
      int outAlignment;
      switch( align )
      {
      // Input alignments 2 to 6 map to the flow values shown. Anything else maps to 0. With no
      // open paragraph or list, the alignment is passed to the pending table.
      case 2:
          outAlignment = 3;
          break;
      case 3:
          outAlignment = 0;
          break;
      case 4:
          outAlignment = 2;
          break;
      case 5:
          outAlignment = 1;
          break;
      case 6:
          outAlignment = 4;
          break;

          default:
              outAlignment = 0;
              break;
      }
        
      if( mCurParagraph != null) // Paragraph
      {
          mCurParagraph.setAlignment(outAlignment );
      }
      else if (mCurList != null) // List
      {
          mCurList.setAlignment(outAlignment );
      } else { // Table
          setTableAlign(align);
      }
  }


  public void setTableAlign(byte align)
  {
      int outAlignment;
      switch( align )
      {
      case 2:
          outAlignment = 3;
          break;
      case 3:
          outAlignment = 0;
          break;
      case 4:
          outAlignment = 2;
          break;
      case 5:
          outAlignment = 1;
          break;

          // Unlike setAlignment, this has no mapping for 6, so it falls to 0.
          default:
              outAlignment = 0;
              break;
      }
        
      if( mTableAttr == null )
      {
          mTableAttr = new TableAttribute();
      }
      mTableAttr.setAlignment( outAlignment );
  }


  @Override
  public void drawText(String str)
  {
    if (mCurParagraph != null) {
      mCurParagraph.addText(str, mCurFlowFont, mCurVAlign );
    }
  }


  public void addForceLineBreak()
  {
    if( mCurParagraph != null) {
      mCurParagraph.addLineBreak();
    }
  }


    /**
     * set text line height
     * @param lineHeight
     */
    @Override
    public void setTextLineHeight( float lineHeight )
    {
        // do nothing
    }
    
  @Override
  public void newLine()
  {
    // do nothing
  }
    
  /**
   * Method drawSVG.
   * @param x        x position
   * @param y        y position
   * @param svgDoc   svgDoc
   */
  @Override
  public void drawSVG ( float x, float y,
			float width, float height,
			String svgDoc )
  {
    // does nothing in Flow
  }
	

   /**
    * Draw Indirected Object
    */
   public void drawIndirectObject( float x, float y, float width, float height,
                                   String objName )
   {
       // does nothing
   }


  /**
   * Method drawFlash.
   * @param x
   * @param y
   * @param width
   * @param height
   * @param flashDoc
   */
  @Override
  public void drawFlash (float x, float y,
			 float width, float height,
			 byte[] flashDoc )

  {
    // does nothing in Flow 
  }

 
  /**
   * Method drawLine.
   * @param x1
   * @param y1
   * @param x2
   * @param y2
   */
  @Override
  public void drawLine( float x1, float y1, float x2, float y2 )
  {
    // does nothing in Flow
  }
    

  /**
   * Method drawRect.
   * @param x
   * @param y
   * @param width
   * @param height
   */
  @Override
  public void drawRect( float x, float y, float width, float height )
  {
    // does nothing in Flow
  }
 

  /**
   * Method fillRect.
   * @param x
   * @param y
   * @param width
   * @param height
   */
  @Override
  public void fillRect( float x, float y,  float width, float height )
  {
    // does nothing in Flow
  }

	
  /**
   * Method drawPath.
   * @param xPoints
   * @param yPoints
   */
  @Override
  public void drawPath( float[] xPoints, float[] yPoints, int length)
  {
    // does nothing in Flow
  }


  /**
   * Method fillPath.
   * @param xPoints
   * @param yPoints
   */
  @Override
  public void fillPath(float[] xPoints, float[] yPoints, int length)
  {
    // does nothing in Flow
  }

    
   /**
    * Fill the path using EO fill rule
    */
   @Override
   public void fillPathEO(float[] x, float[] y, int length)
   {
       // does nothing in Flow
   }

    
  /**
   * Method setGray.
   * @param g
   */
  @Override
  public void setGray( float g )
  {
    // does nothing in Flow  
  }
    

  @Override
  public void setColor(float r, float g, float b)
  {
    // Float components are packed as if they were in 0-255. Values in the 0-1 range therefore
    // collapse to a near-black colour.
    mColor = (int)(r*256.0f*256.0f + g*256.0f + b); // 8 bit per color
  }


  /**
   * @param r red
   * @param g green
   * @param b blue
   */
  @Override
  public void setColor(int r, int g, int b)
  {
    mColor = r*256*256 + g*256 + b; // 8 bit per color
  }
    

  /**
   * Method setLineWidth.
   * @param lineWidth
   */
  @Override
  public void setLineWidth( float lineWidth )
  {
    // does nothing in Flow
  }


  /**
   * @param uri URI of graphics
   * @return Image instance
   */
  @Override
  public Image getImage(String uri)
  {
      if( uri == null )
      {
          return null;
      }
      // Images are cached per URI, so repeat requests return the same instance.
      Image img = (Image)mImageHash.get(uri);
      if( img == null )
      {
          img = new FlowImage( uri );
          if( img != null )
          {
              mImageHash.put(uri, img);
          }
          else
          {
              // this is missing image
              mImageHash.put(uri, NullImage.MISSING_IMAGE);
          }
      }
      else {
          // If null image (missing) return null
          if( img == NullImage.MISSING_IMAGE )
          {
              img =  null;
          }
      }
      
      return img;
  }


  /**
   * @param archive byte array of graphics
   * @return Image instance
   */
  @Override
  public Image getImage(byte[] archive)
  {
      // In memory images are not cached.
      // No name, so create with temporary name 
      String name = "memory@" + mLoadImgs;
      FlowImage img = new FlowImage( archive, name );
      mLoadImgs ++;
      return img;
  }
    
  /**
   * @param x x position
   * @param y y position
   * @param width width
   * @param height height
   * @param image img
   */
  @Override
  public void drawImage(float x, float y,
                        float width, float height,
                        Image image)
  {
    drawImage(x, y, width, height, image, "");
  }

    
  /**
   * @param x x position
   * @param y y position
   * @param width width
   * @param height height
   * @param image img
   * @param alternativeText alternativeText
   */
  public void drawImage(float x, float y,
                        float width, float height,
                        Image image, String alternativeText)
  {
    if( mCurParagraph != null )
    {
      String uri = image.getURI();
      if( uri.startsWith("memory@") )
      {
        FlowImage fImage = (FlowImage)image;
        mCurParagraph.addImage( fImage.getImageBytes(), 
                            width, height, alternativeText, mCurVAlign );
      } else {
          mCurParagraph.addImage( uri, 
                                  width, height, alternativeText, mCurVAlign );
      }


      // If border width is 0 or less, don't let XSL engine draw outline
      boolean anyZeroBorder = false;
      // A pending border of width 0 or less is dropped, and the image just added is marked
      // borderless.
      if( mBorderTop.hasValue() && mBorderTop.getWidth() <= 0 )
      {
          mBorderTop.clear();
          anyZeroBorder = true;
      }
      if( mBorderStart.hasValue() && mBorderStart.getWidth() <= 0 )
      {
          mBorderStart.clear();
          anyZeroBorder = true;
      }
      
      if( mBorderEnd.hasValue() && mBorderEnd.getWidth() <= 0 )
      {
          mBorderEnd.clear();
          anyZeroBorder = true;
      }

      if( mBorderBottom.hasValue() && mBorderBottom.getWidth() <= 0 )
      {
          mBorderBottom.clear();
          anyZeroBorder = true;
      }

        
      if( anyZeroBorder )
      {
          // The image was appended just above, so the last content element is that image chunk.
          Vector contents = mCurParagraph.getContents();
          Object last = contents.lastElement();
          if( last instanceof oracle.apps.xdo.flowgenerator.chunks.Image )
          {
              oracle.apps.xdo.flowgenerator.chunks.Image tmpImage = (oracle.apps.xdo.flowgenerator.chunks.Image)last;
              tmpImage.setNoBorder(true) ; // clear border
          }
      }
    }
  }

    
  /**
   * Method setLinkSrc.
   * @param linkResolver
   * @param startX
   * @param startY
   * @param endX
   * @param endY
   * @param borderColor
   */
  @Override
  public void setLinkSrc(String linkResolver,
                         float startX,  float startY,
                         float endX,    float endY,
                         int borderColor)
  {
    // does nothing in Flow
  }
    

  /**
   * Method setLinkDest.
   * @param name
   * @param startX
   * @param startY
   * @param viewType
   */
  @Override
  public void setLinkDest( String name,
                           float startX, float startY,
                           int viewType )
  {
    // does nothing in Flow
  }

 
  /**
   * Method setLinkURI.
   * @param startX
   * @param startY
   * @param endX
   * @param endY
   * @param uri
   */
  @Override
  public void setLinkURI( float startX, float startY,
                          float endX, float endY,
                          String uri)
  {
    // does nothing in Flow
  }


  /**
   * Method initProperties.
   */
  @Override
  public void initProperties () 
  {
    // does nothing in Flow
  }


  /**
   * Pass the generator properties to FlowGenerator.
   */
  @Override
  public void setProperties(Properties props)
  {
      if( mFlow != null )
      {
          mFlow.setProperties( props );
      }
  }


   /**
    * Does nothing. Always returns null.
    */
   @Override
   public Properties getProperties()
   {
       return null;
   }

  /**
   * Method setDashPattern.
   * @param dashPattern
   * @param dashPhase
   */
  @Override
  public void setDashPattern(int[] dashPattern, int dashPhase)
  {
    // does nothing in Flow
  }


  /**
   * Method startClip.
   * @param x
   * @param y
   * @param w
   * @param h
   */
  @Override
  public void startClip(float x, float y, float w, float h)
  {
    // does nothing
  }
  @Override
  public void endClip()
  {
    // does nothing
  }



  /**
   * Set Locale to FlowGenerator.
   * @param locale
   */
  @Override
  public void setLocale( String locale )
  {
      mLocaleStr = locale;
      mFlow.setLocale( mLocaleStr );
  }


  /**
   * Method setListStyles.
   * @param listStyles
   */
  public void setListStyles( ListStyleManager listStyles )
  {
      mFlow.setListStyles( listStyles );
  }


   /**
    * Returns list styles
    */
   public ListStyleManager getListStyles()
   {
       return mFlow.getListStyles();
   }

  /**
   * Maps a direction to a flow direction:
   * 2 gives 1 (right-to-left), anything else 0 (left-to-right).
   */
    private int getFlowDirection( byte inDirection)
    {
        // Direction 2 maps to 1 (right-to-left). Everything else maps to 0.
        if( inDirection == 0 )
        {
            return 0;
        }
        else if( inDirection == 2 )
        {
            return 1;
        }
        return 0;
    }

    /**
     * Utility class.
     *
     * Holds a pending border setting until it is applied.
     */
    private class FlowBorder 
    {
        private int mColor;
        private int mType;
        private float mWidth;
        private boolean mHasValue;

        public FlowBorder()
        {
            clear();
        }
        
        public FlowBorder(int color, int type, float width )
        {
            setBorder( color, type, width );
        }

        
        public void setBorder( int color, int type, float width )
        {
            mColor = color;
            mType = type;
            mWidth = width;
            mHasValue =true;
        }
        public int getColor()
        {
            return mColor;
        }
        public int getType()
        {
            return mType;
        }
        public float getWidth()
        {
            return mWidth;
        }
        public boolean hasValue()
        {
            return mHasValue;
        }
        
        /**
         * Resets the border by clearing the has-value flag.
         */
        public void clear()
        {
            // Only the flag is reset. The old values stay but are ignored until setBorder is
            // called again.
            mHasValue = false;
        }
    }
    
    
  /**
   * Utility class
   */
  private class MarginSet
  {
    float mTopMargin;
    float mBottomMargin;
    float mStartMargin;
    float mEndMargin;
    float mPageWidth;
    float mPageHeight;

    public MarginSet( float pageWidth, float pageHeight,
                      float topMargin, float bottomMargin,
                      float startMargin, float endMargin  )
    {
      setMargins(pageWidth, pageHeight, topMargin, bottomMargin, startMargin, endMargin);
    }

    public void setMargins( float pageWidth, float pageHeight,
                            float topMargin, float bottomMargin,
                            float startMargin, float endMargin  )
    {
      mPageWidth = pageWidth;
      mPageHeight =pageHeight;
      mTopMargin =topMargin;
      mBottomMargin =bottomMargin;
      mStartMargin =startMargin;
      mEndMargin =endMargin;
    }
  }

  /**
   * This class handles managements of margins
   */
  private class MarginManager
  {
    Vector mMarginStack = new Vector(5);
    MarginSet mStackTopMargin = null;

    public MarginManager()
    {
    }

    public void pushMargin( float pageWidth, float pageHeight,
                            float topMargin, float bottomMargin,
                            float startMargin, float endMargin )
    {
      MarginSet ms = new MarginSet( pageWidth, pageHeight, topMargin, bottomMargin, startMargin, endMargin);
      mMarginStack.addElement( ms );
      mStackTopMargin = ms;
    }

    public void popMargin()
    {
      // Can't accept to pop zero element
      if( mMarginStack.isEmpty() ) {
        return;
      }
      // The removed top is read first. Afterwards the current set is the new top, or null once the
      // stack is empty, so callers of getCurMarginSet must have pushed a set first.
      mStackTopMargin =  (MarginSet) mMarginStack.lastElement();
      mMarginStack.removeElementAt(mMarginStack.size()-1);
      // If empty, current margin should be null
      if( mMarginStack.isEmpty() ) {
        mStackTopMargin  = null;
      } else {
        mStackTopMargin = (MarginSet)mMarginStack.lastElement();
      }
    }

    public MarginSet getCurMarginSet()
    {
      return mStackTopMargin;
    }
  }

}
